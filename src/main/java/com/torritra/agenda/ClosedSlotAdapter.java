/*
 * Lists closed slot ranges with an optional loading footer and lets the user reopen one. Items
 * come from the shared slots list; when isLoadingAdded is true, one extra row after the last slot
 * shows a spinner, and removeLoadingFooter takes it away. A tap on Reopen reads the row's current
 * slot, confirms in a dialog, then sends the range id while a blocking loading dialog shows. On a
 * 200 status the slot is removed and the listener is told whether any remain. Day and times are
 * formatted from millisecond fields in the chosen zone, or fall back to the backend's own text.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.api.ApiCallback;
import com.torritra.api.ApiService2;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.listener.DialogActionListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;

import java.util.List;

/**
 * The closed slot ranges of the slot settings dialog: day, from and to time and the number of
 * slots of each range. "Reopen" asks the backend to open a range again ("open_slot" with the
 * range's id) and drops it from the list; when the list runs empty the screen hides its
 * closed-slots label through SlotSelectListener. While a next page loads, a progress row is shown
 * under the list.
 */
public class ClosedSlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface SlotSelectListener {
        /**
         * true when no closed range is left.
         */
        void setClosedSlotsVisibility(boolean val);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;

    /**
     * When true, getItemCount adds one row at index slots.size() for the spinner.
     */
    public boolean isLoadingAdded = false;

    private Activity activity;
    private SlotSelectListener slotSelectListener;
    private List<com.torritra.reponsemodels.List> slots;
    /**
     * The zone id handed to the helper's date and time formatting, fixed at construction.
     */
    private String timeZone;
    private GeneralHelper helper;
    private Typeface typeface;

    /**
     * timeZone is the zone the ranges are shown in; an empty one means the event's zone.
     */
    public ClosedSlotAdapter(Activity activity, SlotSelectListener slotSelectListener,
                             List<com.torritra.reponsemodels.List> slots, String timeZone) {
        this.activity = activity;
        this.slotSelectListener = slotSelectListener;
        this.slots = slots;
        this.helper = new GeneralHelper(activity.getApplicationContext());
        // A null or blank argument means the stored event zone is used.
        this.timeZone = timeZone == null || timeZone.trim().isEmpty() ? helper.getPreference(Utility.TIMEZONE) : timeZone;
        this.typeface = helper.getTypeface(Utility.FONT_REGULAR);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 slots and the footer on, positions 0 to 2 are slots and position 3 is the footer.
        return isLoadingAdded && position == slots.size() ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING) {
            return new LoadingViewHolder(inflater.inflate(R.layout.layout_closed_slot_loading, parent, false));
        }
        SlotViewHolder holder = new SlotViewHolder(inflater.inflate(R.layout.layout_closed_slot_item, parent, false));
        holder.dateText.setTypeface(typeface);
        holder.timeText.setTypeface(typeface);
        holder.countText.setTypeface(typeface);
        holder.reopenText.setTypeface(typeface);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Read on each bind, falling back to a resource colour if the stored one cannot be parsed.
        int themeColor = themeColor();
        if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).progressBar.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
            return;
        }
        final SlotViewHolder holder = (SlotViewHolder) viewHolder;
        com.torritra.reponsemodels.List slot = slots.get(position);

        holder.dateText.setText(dayText(slot));
        // Each end of the range prefers its millisecond field, formatted in timeZone, and
        // otherwise uses its text field.
        holder.timeText.setText(activity.getResources().getString(R.string.slot_time_range,
                timeText(slot.getMeetingStartTimeMilli(), slot.getMeetingStartTime()),
                timeText(slot.getMeetingEndTimeMilli(), slot.getMeetingEndTime())));
        // The count line needs both the slot count and the duration; if either is missing, blank
        // or the text "null", the line is hidden.
        if (isSet(slot.getNumberOfSlots()) && isSet(slot.getSlotDuration())) {
            holder.countText.setText(activity.getResources().getString(R.string.slot_count_msg,
                    helper.localizeDigits(slot.getNumberOfSlots()), helper.localizeDigits(slot.getSlotDuration())));
            holder.countText.setVisibility(View.VISIBLE);
        } else {
            holder.countText.setVisibility(View.GONE);
        }
        holder.reopenText.setTextColor(themeColor);

        holder.reopenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, because earlier
                // reopens may have shifted the rows; a holder being removed, or one pointing past
                // the list, is ignored.
                int picked = holder.getAdapterPosition();
                if (picked == RecyclerView.NO_POSITION || picked >= slots.size()) {
                    return;
                }
                final com.torritra.reponsemodels.List pickedSlot = slots.get(picked);
                // The confirmation text repeats the slot's day and the time range already shown on
                // the row.
                helper.showPermissionDialog(activity, activity.getApplicationContext(),
                        activity.getResources().getString(R.string.slot_reopen_title),
                        activity.getResources().getString(R.string.slot_reopen_msg, dayText(pickedSlot),
                                holder.timeText.getText().toString()),
                        activity.getResources().getString(R.string.slot_reopen),
                        activity.getResources().getString(R.string.cancel), new DialogActionListener() {
                            @Override
                            public void onConfirm() {
                                reopenSlot(pickedSlot);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
    }

    @Override
    public int getItemCount() {
        if (slots == null) {
            return 0;
        }
        return slots.size() + (isLoadingAdded ? 1 : 0);
    }

    public void removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false;
            notifyItemRemoved(slots.size());
        }
    }

    private void reopenSlot(final com.torritra.reponsemodels.List slot) {
        // When offline, the request is not sent and nothing is shown to the user.
        if (!NetworkUtil.isConnected(activity)) {
            return;
        }
        // Not cancellable, so it stays up until the request ends; both callbacks dismiss it.
        final LoadingDialog loadingDialog = new LoadingDialog(activity, false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
        bodyParameterClass.id = slot.get_id();
        ApiService2.getInstance(activity.getApplicationContext()).callApi(activity, "open_slot", bodyParameterClass, new ApiCallback() {
            @Override
            public void onError(String msg) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(MainResponse response) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (response == null) {
                    return;
                }
                // Only status 200 changes the list; any other status is shown as an API error.
                if (response.getStatus() == 200) {
                    // The row is looked up again: the list may have changed while the request ran.
                    int position = slots.indexOf(slot);
                    if (position != -1) {
                        slots.remove(position);
                        notifyItemRemoved(position);
                    }
                    if (slotSelectListener != null) {
                        // Called even when the slot was no longer in the list, passing true once
                        // the list is empty.
                        slotSelectListener.setClosedSlotsVisibility(slots.isEmpty());
                    }
                    helper.showSnackbar(null, response.getMessage());
                } else {
                    helper.showApiError(activity, activity.getApplicationContext(), response.getStatus() + "", response.getMessage() + "");
                }
            }
        });
    }

    // The day of the range; without start millis the day text the backend sent.
    private String dayText(com.torritra.reponsemodels.List slot) {
        // Start millis, when set, are formatted as a date in timeZone.
        if (isSet(slot.getMeetingStartTimeMilli())) {
            return helper.formatDate(slot.getMeetingStartTimeMilli(), timeZone);
        }
        return isSet(slot.getMeetingDate()) ? slot.getMeetingDate() : "";
    }

    private String timeText(String millis, String fallback) {
        if (isSet(millis)) {
            return helper.formatTime(millis, timeZone);
        }
        return isSet(fallback) ? fallback : "";
    }

    private static boolean isSet(String value) {
        // Blank strings and the literal text "null" both count as unset.
        return value != null && !value.trim().isEmpty() && !value.trim().equals("null");
    }

    private int themeColor() {
        try {
            return Color.parseColor(helper.getPreference(Utility.THEME_COLOR));
        } catch (Exception e) {
            return ContextCompat.getColor(activity, R.color.textPrimaryDark);
        }
    }

    public static class SlotViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView timeText;
        TextView countText;
        TextView reopenText;

        public SlotViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tvClosedSlotDate);
            timeText = itemView.findViewById(R.id.tvClosedSlotTime);
            countText = itemView.findViewById(R.id.tvClosedSlotCount);
            reopenText = itemView.findViewById(R.id.tvReopenSlot);
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pbClosedSlotLoading);
        }
    }
}
