/*
 * The constructor fills the shared header once with the audio/video place count, and
 * onBindViewHolder builds each row from a LiveUserDatum. A row gets a joined name and details, a
 * status chosen by list type and moderator flag, accept/decline buttons and a Glide picture with a
 * letter placeholder. Both buttons go through answer, which posts the member's room, channel and
 * user ids with APPROVED or REJECTED; the member list itself is never changed here. Whether accept
 * shows rests on the activeAvCount and avLimit fixed at construction, so a new count takes a new
 * adapter.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.LiveUserDatum;
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;

import java.util.List;

/**
 * The people of a breakout room's members sheet: the spectators ("SPECTATOR_LIST"), the raised hands
 * ("RAISE_HAND_LIST") or the audio/video requests ("AV_LIST"). Each row has the picture, name, what
 * the person does and where, and for hands and requests what they asked. Above the hands and
 * requests the header tells how many of the room's audio/video places are taken, and the moderator
 * accepts (while places are left) or declines each through the backend.
 */
public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MemberViewHolder> {

    private final Activity activity;
    private final Context context;
    private final String type;
    private final String isModerator;
    private final List<LiveUserDatum> members;
    private final GeneralHelper helper;
    private final int activeAvCount;
    private final int avLimit;

    public MembersAdapter(RecyclerView recyclerView, Activity activity, Context context, String type, String isModerator,
                          List<LiveUserDatum> members, boolean isLiveSession, BottomSheetDialog dialog, int activeAvCount,
                          int avLimit, LinearLayout header) {
        this.activity = activity;
        this.context = context;
        this.type = type;
        this.isModerator = isModerator;
        this.members = members;
        this.helper = new GeneralHelper(context);
        this.activeAvCount = activeAvCount;
        this.avLimit = avLimit;

        TextView placesText = header.findViewById(R.id.tvAvPlaces);
        // A header without the places view is left untouched.
        if (placesText != null) {
            if (type.equalsIgnoreCase("RAISE_HAND_LIST") || type.equalsIgnoreCase("AV_LIST")) {
                placesText.setVisibility(View.VISIBLE);
                // The text switches to the "full" wording once taken places reach the limit: 4
                // taken of 4 gives call_av_places_full, while 3 of 4 gives call_av_places with "3"
                // and "4".
                placesText.setText(context.getString(activeAvCount >= avLimit ? R.string.call_av_places_full : R.string.call_av_places,
                        String.valueOf(activeAvCount), String.valueOf(avLimit)));
            } else {
                placesText.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_member_row, parent, false);
        MemberViewHolder holder = new MemberViewHolder(view);
        holder.nameText.setTypeface(helper.getTypeface(Utility.FONT_MEDIUM));
        holder.detailsText.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        LiveUserDatum member = members.get(position);
        // Null or invalid entries keep their slot but are hidden, and a recycled holder is made
        // visible again on its next valid bind below.
        if (member == null || !member.isValid()) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        // joined skips blank parts, so a member with only a last name shows just that name with no
        // leading space.
        String name = joined(" ", member.getFirstName(), member.getLastName());
        holder.nameText.setText(name);
        String details = joined(", ", member.getDesignation(), member.getOrganisationName());
        holder.detailsText.setText(details);
        // The details line disappears when both designation and organisation are blank.
        holder.detailsText.setVisibility(details.isEmpty() ? View.GONE : View.VISIBLE);

        String status = "";
        if (type.equalsIgnoreCase("RAISE_HAND_LIST")) {
            status = context.getString(R.string.call_member_hand_raised);
        } else if (type.equalsIgnoreCase("AV_LIST")) {
            status = context.getString(R.string.call_member_asks_av);
        } else if ("YES".equalsIgnoreCase(isModerator) && "ACTIVE".equalsIgnoreCase(member.getAvStatus())) {
            status = context.getString(R.string.call_member_on_av);
        }
        holder.statusText.setText(status);
        holder.statusText.setVisibility(status.isEmpty() ? View.GONE : View.VISIBLE);

        // Buttons appear only for a moderator on the hands or requests list; the spectator list
        // hides both.
        boolean answers = "YES".equalsIgnoreCase(isModerator) && (type.equalsIgnoreCase("RAISE_HAND_LIST") || type.equalsIgnoreCase("AV_LIST"));
        // Any type other than RAISE_HAND_LIST maps to answer_audio_video. That only takes effect
        // on AV_LIST, because the buttons are hidden on every other list.
        String action = type.equalsIgnoreCase("RAISE_HAND_LIST") ? "answer_raise_hand" : "answer_audio_video";
        // Accept hides once the places are full while decline stays, so with 4 of 4 taken the
        // moderator can only refuse.
        holder.acceptText.setVisibility(answers && activeAvCount < avLimit ? View.VISIBLE : View.GONE);
        holder.declineText.setVisibility(answers ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind, replacing those of the member a recycled row showed
        // before.
        holder.acceptText.setOnClickListener(v -> answer(member, action, "APPROVED"));
        holder.declineText.setOnClickListener(v -> answer(member, action, "REJECTED"));

        // The placeholder uses the name's first character, upper-cased, when it is a letter. An
        // empty name, or one starting with a digit or symbol, gets the generic placeholder.
        String placeholder = !name.isEmpty() && GeneralHelper.isLetter(name.substring(0, 1))
                ? GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, name.substring(0, 1).toUpperCase(), true)
                : GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
        String thumb = member.getProfilePictures() != null && member.getProfilePictures().getThumb() != null ? member.getProfilePictures().getThumb() : "";
        // The placeholder loads as the thumbnail request beside the real picture, and it is the
        // whole load when the member has no thumb.
        Glide.with(activity)
                .asBitmap()
                .load(thumb.isEmpty() ? placeholder : ApiClient.BASE_URL + "profile/thumb/" + thumb)
                .thumbnail(Glide.with(activity).asBitmap().load(placeholder))
                .into(holder.pictureImage);
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    /** The room's record of the member changes with the answer, and the sheet follows it. */
    private void answer(LiveUserDatum member, String action, String status) {
        // The request is built from the member record alone; the list type only chose the action
        // name.
        BodyParameterClass params = new BodyParameterClass(helper);
        params.roomId = member.getRoomId();
        params.roomChannelId = member.getRoomChannelId();
        params.user_id = member.getUserId();
        params.status = status;
        ApiService2.getInstance(context).callApi(activity, action, params, new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                // A missing status counts as a failure like any code other than 200, and then the
                // dialog receives "null" as the code. A success does nothing here.
                if (response.getStatus() == null || response.getStatus() != 200) {
                    helper.showApiError(activity, context, "" + response.getStatus(), response.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                // Transport failures show with an empty code and the error text.
                helper.showApiError(activity, context, "", error);
            }
        });
    }

    /**
     * Trims both parts and puts the separator only between two non-blank ones. For example ("Ann
     * ", null) gives "Ann", ("Ann", "Lee") with " " gives "Ann Lee", and two nulls give "".
     */
    private static String joined(String separator, String first, String second) {
        String a = first == null ? "" : first.trim();
        String b = second == null ? "" : second.trim();
        if (!a.isEmpty() && !b.isEmpty()) {
            return a + separator + b;
        }
        return a.isEmpty() ? b : a;
    }

    static class MemberViewHolder extends RecyclerView.ViewHolder {
        final ImageView pictureImage;
        final TextView nameText;
        final TextView detailsText;
        final TextView statusText;
        final TextView acceptText;
        final TextView declineText;

        MemberViewHolder(View itemView) {
            super(itemView);
            pictureImage = itemView.findViewById(R.id.ivMemberPicture);
            nameText = itemView.findViewById(R.id.tvMemberName);
            detailsText = itemView.findViewById(R.id.tvMemberDetails);
            statusText = itemView.findViewById(R.id.tvMemberStatus);
            acceptText = itemView.findViewById(R.id.tvMemberAccept);
            declineText = itemView.findViewById(R.id.tvMemberDecline);
        }
    }
}
