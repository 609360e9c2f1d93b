/*
 * Merges a session's exhibitors and sponsors into one list of Serializable items, exhibitors
 * first, and binds each item to a row with a logo and a name. The constructor fixes the order, and
 * the PREVIEW trim removes from the end, so sponsors are dropped before exhibitors. Binding tells
 * the two kinds apart with instanceof. A tap passes the same item and its type on to
 * SpeakerProfileActivity.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torritra.activity.SpeakerProfileActivity;
import com.torritra.api.ApiClient;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.offline.Exhibitor;
import com.torritra.models.statecall.offline.Sponsor;
import com.torritra.preview.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The sponsors and exhibitors of a session, exhibitors first, each a logo and a name that opens
 * its profile. With PREVIEW only the first five are shown (the screen offers "view all" for the
 * rest); with ALL every one.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.PartnerViewHolder> {

    /**
     * Modes for the constructor; only PREVIEW changes anything, so ALL and any other value keep
     * the whole list.
     */
    public static final int PREVIEW = 0;
    public static final int ALL = 1;
    private static final int PREVIEW_COUNT = 5;

    private final Activity activity;
    private final Context context;
    private final String cameFrom;
    /**
     * Holds only Exhibitor and Sponsor objects; the non-Exhibitor branches in binding cast to
     * Sponsor on that basis, and each item goes into the intent as a Serializable extra.
     */
    private final List<Serializable> partners = new ArrayList<>();
    private final GeneralHelper helper;

    public ScheduleAdapter(Activity activity, Context context, String cameFrom, List<Exhibitor> exhibitors, List<Sponsor> sponsors, int mode) {
        this.activity = activity;
        this.context = context;
        this.cameFrom = cameFrom;
        this.helper = new GeneralHelper(context);
        if (exhibitors != null) {
            partners.addAll(exhibitors);
        }
        if (sponsors != null) {
            partners.addAll(sponsors);
        }
        // Trims from the tail until at most five remain: with 3 exhibitors and 4 sponsors, the 7
        // items become the 3 exhibitors and the first 2 sponsors.
        while (mode == PREVIEW && partners.size() > PREVIEW_COUNT) {
            partners.remove(partners.size() - 1);
        }
    }

    @NonNull
    @Override
    public PartnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PartnerViewHolder(LayoutInflater.from(context).inflate(R.layout.row_agenda_partner, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final PartnerViewHolder holder, int position) {
        final Serializable partner = partners.get(position);
        String imageUrl;
        if (partner instanceof Exhibitor) {
            Exhibitor exhibitor = (Exhibitor) partner;
            holder.nameText.setText(exhibitor.getName());
            // A missing or empty image name gives an empty URL, which selects the placeholder
            // below; otherwise the URL is BASE_URL, the kind's folder, the stored event id, the
            // "/150/" segment and the file name.
            imageUrl = exhibitor.getProfileImg() == null || exhibitor.getProfileImg().isEmpty() ? ""
                    : ApiClient.BASE_URL + "exhibitor/" + helper.getPreference(Utility.EVENT_ID) + "/150/" + exhibitor.getProfileImg();
        } else {
            Sponsor sponsor = (Sponsor) partner;
            holder.nameText.setText(sponsor.getName());
            imageUrl = sponsor.getImgFileName() == null || sponsor.getImgFileName().isEmpty() ? ""
                    : ApiClient.BASE_URL + "sponsor/" + helper.getPreference(Utility.EVENT_ID) + "/150/" + sponsor.getImgFileName();
        }
        // With no URL the placeholder is set directly and no Glide request is made; with a URL,
        // Glide shows the same placeholder while the logo loads.
        if (imageUrl.isEmpty()) {
            holder.logoImage.setImageResource(R.drawable.exhibitor_placeholder);
        } else {
            Glide.with(context).load(imageUrl).placeholder(R.drawable.exhibitor_placeholder).into(holder.logoImage);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SpeakerProfileActivity.class);
                intent.putExtra("cameFrom", cameFrom);
                // The position is read when the row is tapped, not at bind time, so it matches the
                // row's current place in the adapter.
                intent.putExtra("position", holder.getAdapterPosition());
                // The extra key and the type string follow the item's class, so the receiving
                // screen gets both the object and the name it is stored under.
                if (partner instanceof Exhibitor) {
                    intent.putExtra("exhibitor", partner);
                    intent.putExtra("type", "exhibitor");
                } else {
                    intent.putExtra("sponsor", partner);
                    intent.putExtra("type", "sponsor");
                }
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return partners.size();
    }

    static class PartnerViewHolder extends RecyclerView.ViewHolder {
        final ImageView logoImage;
        final TextView nameText;

        PartnerViewHolder(View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(R.id.ivPartnerLogo);
            nameText = itemView.findViewById(R.id.tvPartnerName);
        }
    }
}
