/*
 * Shows one row per speaker group: a title tinted with the theme color and a nested list whose
 * adapter is an ActionHelper built from that group's speakers. Each bind gives the nested list a
 * new ActionHelper together with the time zone passed in at construction.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.models.statecall.offline.SpeakerWithTitle;
import com.torritra.preview.R;

import java.util.List;

/**
 * A session's speakers grouped by category: the category's title, then its speakers (ActionHelper).
 */
public class SpeakerTitleAdapter extends RecyclerView.Adapter<SpeakerTitleAdapter.TitleViewHolder> {

    private final Activity activity;
    /**
     * The caller's list itself, not a copy, so changes to it show only after the caller notifies
     * this adapter; it may be null.
     */
    private final List<SpeakerWithTitle> groups;
    private final String timeZone;
    private final GeneralHelper helper;

    public SpeakerTitleAdapter(Activity activity, List<SpeakerWithTitle> groups, String timeZone) {
        this.activity = activity;
        this.groups = groups;
        this.timeZone = timeZone;
        this.helper = new GeneralHelper(activity);
    }

    @NonNull
    @Override
    public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_agenda_speaker_title, parent, false);
        TitleViewHolder holder = new TitleViewHolder(view);
        // The layout manager and the disabled nested scrolling are set once per holder, since a
        // recycled holder keeps them; the inner list then moves with the outer one instead of
        // scrolling on its own.
        holder.speakerList.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        holder.speakerList.setNestedScrollingEnabled(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull TitleViewHolder holder, int position) {
        SpeakerWithTitle group = groups.get(position);
        holder.titleText.setText(group.getTitle());
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so the
        // stored theme color must be a valid color string such as #RRGGBB.
        holder.titleText.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        // A new adapter on every bind makes a recycled row show only the speakers of its current
        // group.
        holder.speakerList.setAdapter(new ActionHelper(activity, "SpeakerTitleAdapter", group.getSpeakerList(), timeZone));
    }

    @Override
    public int getItemCount() {
        // A null group list counts as empty.
        return groups == null ? 0 : groups.size();
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final RecyclerView speakerList;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvSpeakerCategory);
            speakerList = itemView.findViewById(R.id.rvCategorySpeakers);
        }
    }
}
