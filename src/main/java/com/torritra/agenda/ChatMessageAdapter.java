/*
 * Lays out a chat's messages in a RecyclerView using three view types: sent, received and a single
 * loader row. When isLoaderAdded is true the loader takes position 0 and every message shifts down
 * by one, so all message lookups go through messageIndex. removeLoader clears the flag and reports
 * the removal of that top row. Sent or received is decided per message by comparing the sender id
 * with the stored user id, and times are stored epoch milliseconds formatted in the event's time
 * zone.
 */
package com.torritra.agenda;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Sender;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The messages of a one-to-one chat, oldest first. A message whose sender is the signed-in user
 * is drawn as a sent bubble on the right in the theme colour, any other as a received bubble on
 * the left; each carries its time (with the day when it is not from today). While older messages
 * load, a progress row stands above the list.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SENT = 0;
    private static final int TYPE_RECEIVED = 1;
    private static final int TYPE_LOADER = 2;

    /**
     * When true, position 0 is the loader and getItemCount adds one; removeLoader resets it.
     */
    public boolean isLoaderAdded = false;

    private Context context;
    private java.util.List<com.torritra.reponsemodels.List> messages;
    private GeneralHelper helper;
    /**
     * Resolved once in the constructor and reused for every sent bubble and the loader spinner.
     */
    private int themeColor;

    public ChatMessageAdapter(Context context, java.util.List<com.torritra.reponsemodels.List> messages) {
        this.context = context;
        this.messages = messages;
        this.helper = new GeneralHelper(context);
        // If the stored colour cannot be parsed, the accent colour from resources is used instead.
        try {
            this.themeColor = Color.parseColor(helper.getPreference(Utility.THEME_COLOR));
        } catch (Exception e) {
            this.themeColor = ContextCompat.getColor(context, R.color.accent);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoaderAdded && position == 0) {
            return TYPE_LOADER;
        }
        // With the loader shown, position 3 reads message 2.
        com.torritra.reponsemodels.List message = messages.get(messageIndex(position));
        return isSentByMe(message) ? TYPE_SENT : TYPE_RECEIVED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADER) {
            return new LoaderViewHolder(inflater.inflate(R.layout.item_chat_message_loader, parent, false));
        }
        int layout = viewType == TYPE_SENT ? R.layout.item_chat_message_sent : R.layout.item_chat_message_received;
        MessageViewHolder holder = new MessageViewHolder(inflater.inflate(layout, parent, false));
        // Fonts and the sent bubble's tint are set once per created holder, since they do not
        // depend on the message.
        holder.messageText.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));
        holder.timeText.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));
        if (viewType == TYPE_SENT) {
            // mutate gives this bubble its own drawable state, so tinting it does not recolour
            // other views that use the same background resource.
            holder.bubble.getBackground().mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof LoaderViewHolder) {
            ((LoaderViewHolder) viewHolder).progressBar.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
            return;
        }
        MessageViewHolder holder = (MessageViewHolder) viewHolder;
        com.torritra.reponsemodels.List message = messages.get(messageIndex(position));
        // A null text shows as empty; otherwise surrounding whitespace is trimmed.
        holder.messageText.setText(message.getInfo() == null ? "" : message.getInfo().trim());
        String time = formatTime(message.getLocalCreatedAt());
        holder.timeText.setText(time);
        // A missing or unparsable time hides the time view rather than leaving a blank line.
        holder.timeText.setVisibility(time.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        int count = messages == null ? 0 : messages.size();
        return count + (isLoaderAdded ? 1 : 0);
    }

    public void removeLoader() {
        if (isLoaderAdded) {
            isLoaderAdded = false;
            // The loader always sits at position 0, so that is the row reported as removed.
            notifyItemRemoved(0);
        }
    }

    private int messageIndex(int position) {
        // There is no bounds check: with the loader shown, position 0 would give -1, which is why
        // callers test for the loader first.
        return isLoaderAdded ? position - 1 : position;
    }

    private boolean isSentByMe(com.torritra.reponsemodels.List message) {
        Sender sender = message.getSender();
        String myId = helper.getPreference(Utility.USER_ID);
        // Ids are compared ignoring case. A missing sender or sender id, or a missing or empty
        // stored user id, makes the message count as received.
        return sender != null && sender.getId() != null && myId != null && !myId.isEmpty()
                && sender.getId().equalsIgnoreCase(myId);
    }

    // "10:42 AM" for today, "12 Mar, 10:42 AM" for other days, in the event's time zone.
    private String formatTime(String millis) {
        // A blank or non-numeric value gives an empty string, which onBindViewHolder turns into a
        // hidden time view.
        if (millis == null || millis.trim().isEmpty()) {
            return "";
        }
        long time;
        try {
            time = Long.parseLong(millis.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        TimeZone zone = eventTimeZone();
        Calendar sent = Calendar.getInstance(zone);
        sent.setTimeInMillis(time);
        Calendar now = Calendar.getInstance(zone);
        // Both calendars use the event zone, so "today" means the same calendar day there, not on
        // the device.
        boolean today = sent.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && sent.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        // hh is the 12-hour clock with a leading zero, for example 09:05 PM.
        SimpleDateFormat format = new SimpleDateFormat(today ? "hh:mm a" : "dd MMM, hh:mm a", Locale.getDefault());
        format.setTimeZone(zone);
        return format.format(new Date(time));
    }

    private TimeZone eventTimeZone() {
        String zoneId = helper.getPreference(Utility.TIMEZONE);
        // Without a stored zone the device's default zone is used.
        if (zoneId == null || zoneId.trim().isEmpty()) {
            return TimeZone.getDefault();
        }
        // An id that Java's TimeZone does not recognise yields GMT rather than an error.
        return TimeZone.getTimeZone(zoneId.trim());
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        View bubble;
        TextView messageText;
        TextView timeText;

        public MessageViewHolder(View itemView) {
            super(itemView);
            bubble = itemView.findViewById(R.id.linMessageBubble);
            messageText = itemView.findViewById(R.id.tvMessage);
            timeText = itemView.findViewById(R.id.tvMessageTime);
        }
    }

    public static class LoaderViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoaderViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pbChatLoader);
        }
    }
}
