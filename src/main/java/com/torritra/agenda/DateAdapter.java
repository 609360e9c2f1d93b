/*
 * Draws a horizontal strip of days from the ScheduleDate list and lets the user pick one that
 * appears in availableDates. Availability is matched by calendar day through yyyyMMdd strings, so
 * the time of day plays no part. A tap on an available day moves a mark in markSelected, writes
 * "YES" or "NO" into every ScheduleDate and redraws the strip. Each tap is then reported, with
 * whether the day was pickable, to a static listener on SetMeetingActivity or SlotSettingsActivity
 * chosen by mode. If that listener is null, the tap is only marked.
 */
package com.torritra.agenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.activity.SetMeetingActivity;
import com.torritra.activity.SlotSettingsActivity;
import com.torritra.preview.R;
import com.torritra.reponsemodels.ScheduleDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The horizontal date strip of the meeting screens. Days of the meeting window can be picked;
 * the padding days after the window are shown greyed. A pick is reported to the screen that runs
 * the strip: SetMeetingActivity in "SETMEETING" mode, SlotSettingsActivity in "FROM"/"TO" mode.
 */
public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {

    /**
     * The mode is compared ignoring case; any other mode reports to SlotSettingsActivity.
     */
    public static final String MODE_SET_MEETING = "SETMEETING";

    public interface DateSelectListener {
        void onDateSelected(boolean isAvailable, Date date, int position, String mode);
    }

    private Context context;
    /**
     * Held by reference; markSelected writes the selection back into these same objects.
     */
    private ArrayList<ScheduleDate> dates;
    /**
     * Days that can be picked. A null list makes every day unavailable.
     */
    private List<Date> availableDates;
    private String mode;
    /**
     * Positions shown as chosen: the picked day, and in slot settings the "from" and "to" days.
     * -1 marks none.
     */
    private int firstSelected;
    private int secondSelected;
    /**
     * The day key uses Locale.US so keys compare alike whatever the device locale.
     */
    private SimpleDateFormat dayKey = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /**
     * These give the short weekday and the two-digit day of the month, such as "Mon" and "07", in
     * the device locale.
     */
    private SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.getDefault());
    private SimpleDateFormat dayNumber = new SimpleDateFormat("dd", Locale.getDefault());

    public DateAdapter(Context context, ArrayList<ScheduleDate> dates, int firstSelected, int secondSelected,
                       String mode, List<Date> availableDates) {
        this.context = context;
        this.dates = dates;
        this.firstSelected = firstSelected;
        this.secondSelected = secondSelected;
        this.mode = mode;
        this.availableDates = availableDates;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_date_item, parent, false);
        return new DateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, int position) {
        Date date = dates.get(position).getDateMeeting();
        holder.dayName.setText(dayName.format(date));
        holder.dayNumber.setText(dayNumber.format(date));

        boolean available = isAvailable(date);
        // A day shows as chosen whenever it sits at either mark, whether or not it is available.
        boolean selected = position == firstSelected || position == secondSelected;
        int textColor;
        if (selected) {
            holder.dateLayout.setBackgroundResource(R.drawable.meeting_date_selected);
            textColor = ContextCompat.getColor(context, R.color.white);
        } else {
            holder.dateLayout.setBackground(null);
            // Unchosen days are dark when available and light when not; chosen days get white text
            // on the selected background.
            textColor = ContextCompat.getColor(context, available ? R.color.textPrimaryDark : R.color.textLight);
        }
        holder.dayName.setTextColor(textColor);
        holder.dayNumber.setTextColor(textColor);
        // Unavailable rows are disabled; the click handler still rechecks availability against the
        // current data.
        holder.itemView.setEnabled(available);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int picked = holder.getAdapterPosition();
                // The position is NO_POSITION while the row is being removed or laid out again,
                // and the tap is then dropped.
                if (picked == RecyclerView.NO_POSITION) {
                    return;
                }
                Date pickedDate = dates.get(picked).getDateMeeting();
                boolean pickable = isAvailable(pickedDate);
                if (pickable) {
                    // Only an available day moves a mark, but the listener hears of every tap that
                    // gets this far.
                    markSelected(picked);
                }
                DateSelectListener listener = currentListener();
                if (listener != null) {
                    listener.onDateSelected(pickable, pickedDate, picked, mode);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    private boolean isAvailable(Date date) {
        if (date == null || availableDates == null) {
            return false;
        }
        // Two times on the same day, for example 9:00 and 17:30, give the same key. Each check
        // scans availableDates from the start.
        String key = dayKey.format(date);
        for (Date available : availableDates) {
            if (dayKey.format(available).equals(key)) {
                return true;
            }
        }
        return false;
    }

    // The "TO" step keeps the "from" day marked and moves only its own mark.
    private void markSelected(int position) {
        // "FROM", "SETMEETING" and any other mode move firstSelected. For example, FROM tapped at
        // 2 and then TO tapped at 5 leaves 2 and 5 both marked.
        if ("TO".equalsIgnoreCase(mode)) {
            secondSelected = position;
        } else {
            firstSelected = position;
        }
        for (int i = 0; i < dates.size(); i++) {
            // Mirrors the marks into the model: both marked positions get "YES" and every other
            // day gets "NO".
            dates.get(i).setDateSelected(i == firstSelected || i == secondSelected ? "YES" : "NO");
        }
        // Every row is redrawn because the row that lost its mark must clear as well.
        notifyDataSetChanged();
    }

    private DateSelectListener currentListener() {
        // The listener is read from the static field on each tap, so a listener set after the
        // adapter was created is still used.
        if (MODE_SET_MEETING.equalsIgnoreCase(mode)) {
            return SetMeetingActivity.dateSelectListener;
        }
        return SlotSettingsActivity.dateListener;
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {
        LinearLayout dateLayout;
        TextView dayName;
        TextView dayNumber;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateLayout = itemView.findViewById(R.id.layoutDate);
            dayName = itemView.findViewById(R.id.tvDayName);
            dayNumber = itemView.findViewById(R.id.tvDayNumber);
        }
    }
}
