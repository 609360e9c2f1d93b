/*
 * A RecyclerView adapter that binds each Speaker to a row_agenda_speaker row. Each bind builds the
 * name and the designation line from nullable fields and tints the star with the theme colour. It
 * loads the picture with Glide from ApiClient.BASE_URL + "speaker/" + the image file name. A null
 * list gives zero rows.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torritra.api.ApiClient;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.offline.Speaker;
import com.torritra.preview.R;

import java.util.List;

/**
 * The speakers of a session, one row each: picture, name, designation and organisation, and a
 * star when the user bookmarked the speaker. cameFrom and timeZone name the screen that shows them
 * and its time zone; the rows need neither.
 */
public class ActionHelper extends RecyclerView.Adapter<ActionHelper.SpeakerViewHolder> {

    private final Activity activity;
    private final List<Speaker> speakers;
    private final GeneralHelper helper;

    public ActionHelper(Activity activity, String cameFrom, List<Speaker> speakers, String timeZone) {
        this.activity = activity;
        // The caller's list is held as given; changes to it appear after a notify call on the
        // adapter.
        this.speakers = speakers;
        this.helper = new GeneralHelper(activity);
    }

    @NonNull
    @Override
    public SpeakerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SpeakerViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_agenda_speaker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SpeakerViewHolder holder, int position) {
        Speaker speaker = speakers.get(position);
        // A null part becomes empty and trim drops the spare space, so first "Ana" with a null
        // last name gives "Ana".
        String name = ((speaker.getFirstName() == null ? "" : speaker.getFirstName()) + " "
                + (speaker.getLastName() == null ? "" : speaker.getLastName())).trim();
        holder.nameText.setText(name);
        String designation = speaker.getDesignation() == null ? "" : speaker.getDesignation().trim();
        String organisation = speaker.getOrganisation_name() == null ? "" : speaker.getOrganisation_name().trim();
        // The comma appears only when both parts are non-empty: "Lead" and "" give "Lead", while
        // "Lead" and "Studio" give "Lead, Studio".
        holder.designationText.setText(designation.isEmpty() || organisation.isEmpty() ? designation + organisation : designation + ", " + organisation);
        // Hides the line when both designation and organisation were empty, so the row takes no
        // space for it.
        holder.designationText.setVisibility(holder.designationText.getText().length() == 0 ? View.GONE : View.VISIBLE);

        // Only "YES", in any case, counts as bookmarked; null or any other value hides the star.
        boolean isFav = speaker.getIsFav() != null && speaker.getIsFav().equalsIgnoreCase("YES");
        holder.bookmarkIcon.setVisibility(isFav ? View.VISIBLE : View.GONE);
        // The THEME_COLOR preference must hold a string that Color.parseColor accepts, or this
        // throws IllegalArgumentException.
        holder.bookmarkIcon.setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));

        if (speaker.getProfileImg() != null && !speaker.getProfileImg().isEmpty()) {
            Glide.with(activity).load(ApiClient.BASE_URL + "speaker/" + speaker.getProfileImg())
                    .placeholder(R.drawable.ic_user_not_found).into(holder.pictureImage);
        } else {
            // Set explicitly so a recycled holder does not keep the previous speaker's picture.
            holder.pictureImage.setImageResource(R.drawable.ic_user_not_found);
        }
    }

    @Override
    public int getItemCount() {
        return speakers == null ? 0 : speakers.size();
    }

    static class SpeakerViewHolder extends RecyclerView.ViewHolder {
        final ImageView pictureImage, bookmarkIcon;
        final TextView nameText, designationText;

        SpeakerViewHolder(View itemView) {
            super(itemView);
            pictureImage = itemView.findViewById(R.id.ivSpeakerPicture);
            bookmarkIcon = itemView.findViewById(R.id.ivSpeakerBookmark);
            nameText = itemView.findViewById(R.id.tvSpeakerName);
            designationText = itemView.findViewById(R.id.tvSpeakerDesignation);
        }
    }
}
