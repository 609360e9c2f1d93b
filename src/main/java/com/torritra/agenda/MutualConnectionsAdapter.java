/*
 * onBindViewHolder turns each User into a row: fullName and thumbUrl derive the text and picture
 * URL, and Glide loads that URL with a first-letter placeholder as its thumbnail. The click
 * listener carries that same name, designation, organisation and URL into AttendeeProfileActivity,
 * so the opened profile receives what the row shows.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torritra.activity.AttendeeProfileActivity;
import com.torritra.api.ApiClient;
import com.torritra.helper.CircularImageView;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.preview.R;
import com.torritra.reponsemodels.ProfilePictures;
import com.torritra.reponsemodels.User;

import java.util.List;

/**
 * The connections two attendees share, on another attendee's profile: picture (or the letter
 * avatar), name and designation. A tap opens that person's profile.
 */
public class MutualConnectionsAdapter extends RecyclerView.Adapter<MutualConnectionsAdapter.ConnectionViewHolder> {

    private Activity activity;
    private List<User> connections;
    private GeneralHelper helper;

    public MutualConnectionsAdapter(Activity activity, List<User> connections) {
        this.activity = activity;
        this.connections = connections;
        this.helper = new GeneralHelper(activity);
    }

    @Override
    public ConnectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mutual_connection, parent, false);
        ConnectionViewHolder holder = new ConnectionViewHolder(view);
        holder.nameText.setTypeface(helper.getTypeface(Utility.FONT_MEDIUM));
        holder.designationText.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));
        return holder;
    }

    @Override
    public void onBindViewHolder(final ConnectionViewHolder holder, int position) {
        // Each entry is read without a null check, so the list has to hold non-null users.
        final User user = connections.get(position);
        final String name = fullName(user);
        holder.nameText.setText(name);
        // A blank designation hides its line. The click still passes the untrimmed value, with
        // null turned into "".
        String designation = user.getDesignation() == null ? "" : user.getDesignation().trim();
        holder.designationText.setText(designation);
        holder.designationText.setVisibility(designation.isEmpty() ? View.GONE : View.VISIBLE);

        // A name whose first character is a letter, say "m", asks for the "M" placeholder. An
        // empty name or a non-letter start gets the generic one.
        String placeholder = !name.isEmpty() && GeneralHelper.isLetter(name.substring(0, 1))
                ? GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, name.substring(0, 1).toUpperCase(), true)
                : GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
        // An empty result here makes Glide load only the placeholder, and the click pass "" as
        // profileImg.
        final String thumbUrl = thumbUrl(user.getProfilePictures());
        Glide.with(activity)
                .asBitmap()
                .load(thumbUrl.isEmpty() ? placeholder : thumbUrl)
                .thumbnail(Glide.with(activity).asBitmap().load(placeholder))
                .into(holder.profileImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user without an id is not opened, and the tap does nothing.
                if (user.getId() == null || user.getId().isEmpty()) {
                    return;
                }
                Intent intent = new Intent(activity, AttendeeProfileActivity.class);
                intent.putExtra("cameFrom", "mutualConnections");
                intent.putExtra("targetId", user.getId());
                intent.putExtra("name", name);
                intent.putExtra("designation", user.getDesignation() == null ? "" : user.getDesignation());
                intent.putExtra("organisation", user.getOrganisationName() == null ? "" : user.getOrganisationName());
                intent.putExtra("profileImg", thumbUrl);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return connections == null ? 0 : connections.size();
    }

    private static String fullName(User user) {
        String first = user.getFirstName() == null ? "" : user.getFirstName().trim();
        String last = user.getLastName() == null ? "" : user.getLastName().trim();
        // Joining then trimming drops the space when one part is blank: first "Sam" with last null
        // gives "Sam", and both blank gives "".
        return (first + " " + last).trim();
    }

    private static String thumbUrl(ProfilePictures pictures) {
        // Null pictures, a null thumb and an empty thumb all count as no picture; otherwise the
        // thumb name is appended to the server's profile/thumb/ path.
        if (pictures == null || pictures.getThumb() == null || pictures.getThumb().isEmpty()) {
            return "";
        }
        return ApiClient.BASE_URL + "profile/thumb/" + pictures.getThumb();
    }

    public static class ConnectionViewHolder extends RecyclerView.ViewHolder {
        CircularImageView profileImage;
        TextView nameText;
        TextView designationText;

        public ConnectionViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.ivMutualProfile);
            nameText = itemView.findViewById(R.id.tvMutualName);
            designationText = itemView.findViewById(R.id.tvMutualDesignation);
        }
    }
}
