/*
 * Binds the detached copies in agendaList to row_agenda rows. Each row's menu gets the stored
 * Realm agenda at the same position. updateAgenda writes an action's result first into the Realm
 * agenda found by id, event and organiser, inside a transaction. It then writes the same result
 * into the row's copy and redraws that row. The static helpers reminderDialog, openSession,
 * timeRange and placeOf are also used by AgendaListAdapter.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.activity.ScheduleInfoActivity;
import com.torritra.api.ApiService2;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;

import java.util.List;

import io.realm.RealmQuery;

/**
 * The event's sessions, one row each: time, name, track and place, what the user did with the
 * session, and the row menu (AgendaMenuListener: note, reminder, bookmark). agendaList holds
 * detached copies that the row actions change at once; the row's stored Realm agenda is handed to
 * the menu, so a failed request can be undone from it. A tap on a row opens the session.
 */
public class AgendaAdapter extends StoredAgendaAdapter<AgendaAdapter.AgendaViewHolder> {

    /**
     * Holds the same object as activity; both are used by the row listeners.
     */
    Context context;
    Activity activity;
    GeneralHelper helper;
    ApiService2 apiService;
    // Shared by the bookmark and reminder requests of every row.
    BodyParameterClass bodyParameters;

    public AgendaAdapter(Activity activity, List<Agenda> storedAgenda) {
        this.activity = activity;
        this.context = activity;
        this.helper = new GeneralHelper(activity);
        this.apiService = ApiService2.getInstance(activity);
        this.bodyParameters = new BodyParameterClass(helper);
        // After this, agendaList and storedAgenda must line up by position, since a bind pairs
        // them by index.
        setAgenda(storedAgenda);
    }

    @NonNull
    @Override
    public AgendaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_agenda, parent, false);
        return new AgendaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AgendaViewHolder holder, int position) {
        // Rows are drawn from the copy, not from the Realm object at the same position.
        final Agenda agenda = agendaList.get(position);
        holder.nameText.setText(agenda.getName() == null ? "" : agenda.getName().trim());
        holder.timeText.setText(timeRange(helper, agenda));
        holder.placeText.setText(placeOf(agenda));

        // Parsed once per bind and used for both icons.
        int themeColor = Color.parseColor(helper.getPreference(Utility.THEME_COLOR));
        boolean isFav = agenda.getIsFav() != null && agenda.getIsFav().equalsIgnoreCase("YES");
        holder.bookmarkIcon.setVisibility(isFav ? View.VISIBLE : View.GONE);
        holder.bookmarkIcon.setColorFilter(themeColor);
        // A reminder shows only when the flag is "YES", in any case.
        boolean isReminded = agenda.getReminder() != null && agenda.getReminder().equalsIgnoreCase("YES");
        holder.reminderIcon.setVisibility(isReminded ? View.VISIBLE : View.GONE);
        holder.reminderIcon.setColorFilter(themeColor);
        // The count goes through helper.formatNumber before it fills the agenda_likes string.
        holder.likeText.setText(context.getResources().getString(R.string.agenda_likes, helper.formatNumber(agenda.getLikeCount())));

        // A new menu listener is made on every bind, so it always carries the current bind
        // position and the Realm row stored there.
        holder.menuAnchor.setOnClickListener(new AgendaMenuListener(this, holder, storedAgenda.get(position), position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because rows can move after binding;
                // NO_POSITION, for a row being removed or laid out, ignores the tap.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    openSession(activity, agendaList.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Applies what the session screen changed (action "bookmark", "reminder", "like" or
     * "register") to the session's row and its stored agenda. The row is the one at position when
     * it shows that session, else the one of the same track and id. value is the new bookmark,
     * reminder or like flag ("" keeps agenda's); holder, when given, is redrawn at once.
     */
    public void updateAgenda(String trackName, int position, String value, String duration, String action, Agenda agenda, AgendaViewHolder holder) {
        // The given position wins when its row has the same id. Otherwise this takes the first row
        // whose id matches and whose track equals trackName; a null trackName accepts any track.
        // Every row's id must be non-null for equals to run.
        int index = -1;
        if (position >= 0 && position < agendaList.size() && agendaList.get(position).getId().equals(agenda.getId())) {
            index = position;
        } else {
            for (int i = 0; i < agendaList.size(); i++) {
                Agenda row = agendaList.get(i);
                if (row.getId().equals(agenda.getId()) && (trackName == null || trackName.equals(row.getTrackName()))) {
                    index = i;
                    break;
                }
            }
        }

        // beginTransaction throws if a transaction is already open on this Realm, so one left open
        // is cancelled first and its uncommitted changes are lost.
        if (realm.isInTransaction()) {
            realm.cancelTransaction();
        }
        realm.beginTransaction();
        // The event and organiser ids from preferences restrict the match, so a stored agenda of
        // another event with the same id is not touched.
        RealmQuery<Agenda> query = realm.where(Agenda.class);
        query.equalTo("id", agenda.getId());
        query.equalTo("eventId", helper.getPreference(Utility.EVENT_ID));
        query.equalTo("organiserId", helper.getPreference(Utility.ORGANISER_ID));
        Agenda savedAgenda = query.findFirst();
        // With no stored row found, the transaction commits with nothing written, and the list
        // copy is still updated below.
        if (savedAgenda != null && savedAgenda.isValid()) {
            applyAction(savedAgenda, value, duration, action, agenda);
        }
        realm.commitTransaction();

        // A session not shown in the list is updated in Realm only.
        if (index == -1) {
            return;
        }
        applyAction(agendaList.get(index), value, duration, action, agenda);
        // A given holder is rebound at once; otherwise notifyItemChanged has RecyclerView rebind
        // the row later.
        if (holder != null) {
            onBindViewHolder(holder, index);
        } else {
            notifyItemChanged(index);
        }
    }

    /**
     * value wins when non-empty, else the flag is copied from agenda. The duration and like count
     * are always copied, the four registration fields are copied together, and any other action
     * changes nothing. For example, "reminder" with value "" and duration "10" takes the reminder
     * from agenda and sets the duration to "10". action must be non-null.
     */
    private static void applyAction(Agenda row, String value, String duration, String action, Agenda agenda) {
        boolean hasValue = value != null && !value.isEmpty();
        if (action.equalsIgnoreCase("bookmark")) {
            row.setIsFav(hasValue ? value : agenda.getIsFav());
        } else if (action.equalsIgnoreCase("reminder")) {
            row.setReminder(hasValue ? value : agenda.getReminder());
            row.setDuration(duration);
        } else if (action.equalsIgnoreCase("like")) {
            row.setIsLiked(hasValue ? value : agenda.getIsLiked());
            row.setLikeCount(agenda.getLikeCount());
        } else if (action.equalsIgnoreCase("register")) {
            row.setIs_attendee_registration(agenda.getIs_attendee_registration());
            row.setIs_registered(agenda.getIs_registered());
            row.setRegistration_status(agenda.getRegistration_status());
            row.setRegistration_limit(agenda.getRegistration_limit());
        }
    }

    /**
     * The reminder choice for the session agendaId at position: 5, 10 or 15 minutes before it, or
     * none. reminderTime preselects the current choice.
     */
    void showReminderDialog(Context context, String reminderTime, int position, String agendaId, ImageView reminderIcon) {
        // A negative position, such as NO_POSITION, shows no dialog.
        if (position < 0) {
            return;
        }
        Dialog dialog = reminderDialog(activity, helper, reminderTime);
        // The context passed in, not the adapter's, goes to ReminderDialogListener, together with
        // the three radios and the dialog it must close.
        dialog.findViewById(R.id.btnOkay).setOnClickListener(new ReminderDialogListener(this, dialog.findViewById(R.id.radio5Min),
                dialog.findViewById(R.id.radio10Min), dialog.findViewById(R.id.radio15Min), context, agendaId, reminderIcon, position, dialog));
        dialog.show();
    }

    /**
     * The reminder dialog of a row, with reminderTime ("5", "10", "15") checked; its OK button is
     * left to the caller.
     */
    static Dialog reminderDialog(Activity activity, GeneralHelper helper, String reminderTime) {
        // reminderTime must be non-null; any value other than "5", "10" or "15" leaves every radio
        // unchecked.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_set_reminder);
        ((RadioButton) dialog.findViewById(R.id.radio5Min)).setChecked(reminderTime.equalsIgnoreCase("5"));
        ((RadioButton) dialog.findViewById(R.id.radio10Min)).setChecked(reminderTime.equalsIgnoreCase("10"));
        ((RadioButton) dialog.findViewById(R.id.radio15Min)).setChecked(reminderTime.equalsIgnoreCase("15"));
        Button btnOkay = dialog.findViewById(R.id.btnOkay);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnOkay.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        btnCancel.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        // Cancel only dismisses, so nothing is saved.
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    /**
     * Opens the session's screen, which finds the stored session by its id.
     */
    static void openSession(Activity activity, Agenda agenda, int position) {
        Intent intent = new Intent(activity, ScheduleInfoActivity.class);
        // Agenda must implement Parcelable, or this cast throws ClassCastException.
        intent.putExtra("agendaData", (Parcelable) agenda);
        intent.putExtra("cameFrom", "scheduleList");
        intent.putExtra("agenda_id_small", agenda.getId());
        intent.putExtra("position", position);
        // The time zone is read from preferences at the moment of the tap.
        intent.putExtra("timeZoneToSendInInfoScreen", new GeneralHelper(activity).getPreference(Utility.TIMEZONE));
        activity.startActivity(intent);
    }

    /**
     * With no start time this gives "". Otherwise it gives the date, two spaces and the start
     * time, plus " - " and the end time when there is one, all in the TIMEZONE preference. Any
     * letters the formatters return are upper-cased.
     */
    static String timeRange(GeneralHelper helper, Agenda agenda) {
        if (agenda.getStartTimeMilli() == null || agenda.getStartTimeMilli().isEmpty()) {
            return "";
        }
        String timeZone = helper.getPreference(Utility.TIMEZONE);
        String text = helper.formatDate(agenda.getStartTimeMilli(), timeZone) + "  " + helper.formatTime(agenda.getStartTimeMilli(), timeZone);
        if (agenda.getEndTimeMilli() != null && !agenda.getEndTimeMilli().isEmpty()) {
            text = text + " - " + helper.formatTime(agenda.getEndTimeMilli(), timeZone);
        }
        return text.toUpperCase();
    }

    /**
     * Each part is trimmed and null is treated as empty, so track "Hall A" with location "" gives
     * "Hall A", and both set give "Hall A · Floor 2".
     */
    static String placeOf(Agenda agenda) {
        String track = agenda.getTrackName() == null ? "" : agenda.getTrackName().trim();
        String location = agenda.getLocation() == null ? "" : agenda.getLocation().trim();
        if (track.isEmpty() || location.isEmpty()) {
            return track + location;
        }
        return track + " · " + location;
    }

    /**
     * The views are looked up once per holder and reused on every bind.
     */
    public static class AgendaViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, timeText, placeText, likeText;
        ImageView bookmarkIcon, reminderIcon;
        View menuAnchor;

        AgendaViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvAgendaName);
            timeText = itemView.findViewById(R.id.tvAgendaTime);
            placeText = itemView.findViewById(R.id.tvAgendaPlace);
            likeText = itemView.findViewById(R.id.tvAgendaLikes);
            bookmarkIcon = itemView.findViewById(R.id.ivAgendaBookmark);
            reminderIcon = itemView.findViewById(R.id.ivAgendaReminder);
            menuAnchor = itemView.findViewById(R.id.ivAgendaMenu);
        }
    }
}
