/*
 * Binds the detached copies in agendaList to row_agenda_list rows and hands each row's listeners
 * the stored Realm agenda at the same position. Each bind resets the row through bindRegistration,
 * which picks a branch from is_registered and registration_status. For unregistered sessions it
 * weighs the registration window and the seat limit. Accepted, streamed sessions get a session
 * button from bindSession, sometimes driven by a SessionCountDownTimer that lives on the holder
 * and is cancelled on the next bind. Formatting and the reminder dialog reuse AgendaAdapter's
 * static helpers.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.api.ApiService2;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.OfflineHelper;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;

import java.util.List;

/**
 * The sessions that take registrations, one row each with its registration state and buttons:
 * register (RegisterClickListener), cancel a pending registration (CancelClickListener), join or
 * watch once accepted, and the row menu (AgendaMenuClickListener). A button's tag is the state its
 * listener acts on ("Clickable", "NonClickable", "ClickableButCancel"). agendaList holds detached
 * copies; the listeners get the row's stored Realm agenda.
 */
public class AgendaListAdapter extends StoredAgendaAdapter<AgendaListAdapter.AgendaViewHolder> {

    Context context;
    Activity activity;
    // The row listeners reach the same helper under both names.
    GeneralHelper prefs;
    GeneralHelper utility;
    ApiService2 apiManager;
    // Shared by the bookmark and reminder requests of every row.
    BodyParameterClass bodyParams;
    OfflineHelper offlineHelper;

    public AgendaListAdapter(Activity activity, List<Agenda> storedAgenda) {
        this.activity = activity;
        this.context = activity;
        this.prefs = new GeneralHelper(activity);
        this.utility = prefs;
        this.apiManager = ApiService2.getInstance(activity);
        // Built once and reused for every row's request.
        this.bodyParams = new BodyParameterClass(prefs);
        this.offlineHelper = new OfflineHelper(activity);
        setAgenda(storedAgenda);
    }

    @NonNull
    @Override
    public AgendaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_agenda_list, parent, false);
        return new AgendaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AgendaViewHolder holder, int position) {
        Agenda agenda = agendaList.get(position);
        // Both lists are read at the same index, so they must be the same length and in the same
        // order.
        Agenda storedRow = storedAgenda.get(position);
        holder.nameText.setText(agenda.getName() == null ? "" : agenda.getName().trim());
        holder.timeText.setText(AgendaAdapter.timeRange(prefs, agenda));
        holder.placeText.setText(AgendaAdapter.placeOf(agenda));
        bindRegistration(holder, agenda);

        // New listeners are made on every bind, so each carries the current Realm row; the
        // register and cancel listeners act on the button tag that bindRegistration sets.
        holder.menuButton.setOnClickListener(new AgendaMenuClickListener(this, holder, storedRow, position));
        holder.registerButton.setOnClickListener(new RegisterClickListener(this, holder, storedRow));
        holder.cancelButton.setOnClickListener(new CancelClickListener(this, holder, storedRow));
        // One listener serves both the row and the session button, so tapping Join or Watch opens
        // the session screen. The position is read at tap time, and NO_POSITION ignores the tap.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    AgendaAdapter.openSession(activity, agendaList.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            }
        };
        holder.itemView.setOnClickListener(open);
        holder.sessionButton.setOnClickListener(open);
    }

    /**
     * Draws the row's registration state: pending (cancel offered), accepted (confirmed, join or
     * watch), rejected (nothing), or not registered, where the registration window and the seats
     * left decide whether Register can be tapped.
     */
    void bindRegistration(AgendaViewHolder holder, Agenda agenda) {
        // A recycled holder may still run the timer of the session it showed before; without
        // cancelling, that timer would keep writing its countdown on this row's button.
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
            holder.countDownTimer = null;
        }
        // Every view is reset to its default first, because a recycled holder keeps whatever the
        // last bind showed.
        holder.registerButton.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.GONE);
        holder.sessionButton.setVisibility(View.GONE);
        holder.noStreamLayout.setVisibility(View.GONE);
        holder.statusText.setVisibility(View.GONE);
        holder.registrationStatusLayout.setVisibility(View.VISIBLE);
        holder.actionButtonsLayout.setVisibility(View.VISIBLE);
        holder.statusText.setTextColor(context.getResources().getColor(R.color.textLight));

        // A null status counts as "". is_registered "YES" with a status other than the three below
        // falls through to the Register branch.
        String status = agenda.getRegistration_status() == null ? "" : agenda.getRegistration_status();
        boolean registered = agenda.getIs_registered() != null && agenda.getIs_registered().equalsIgnoreCase("YES");
        if (registered && status.equalsIgnoreCase("PENDING")) {
            showStatus(holder, context.getResources().getString(R.string.registration_pending));
            holder.cancelButton.setText(context.getResources().getString(R.string.cancel).toUpperCase());
            holder.cancelButton.setTextColor(Color.parseColor(prefs.getPreference(Utility.THEME_COLOR)));
            ((GradientDrawable) holder.cancelButton.getBackground()).setColor(Color.WHITE);
            holder.cancelButton.setTag("ClickableButCancel");
            holder.cancelButton.setVisibility(View.VISIBLE);
        } else if (registered && status.equalsIgnoreCase("ACCEPTED")) {
            showStatus(holder, context.getResources().getString(R.string.registration_confirmed));
            bindSession(holder, agenda);
        } else if (registered && status.equalsIgnoreCase("REJECTED")) {
            // Rejected hides both layouts, so the row shows no status and no buttons.
            holder.registrationStatusLayout.setVisibility(View.GONE);
            holder.actionButtonsLayout.setVisibility(View.GONE);
        } else {
            bindRegisterButton(holder, agenda);
        }
    }

    /**
     * The checks run in order: closed when the window is missing or its end has passed, starting
     * soon before its start, no seats when the limit is "0" with no waitlist, else open. For
     * example, limit "3" inside the window shows the hurry text with "3" and the seats-left string
     * in red, and tags the button Clickable. Limit "" shows no status and stays Clickable. Limit
     * "0" with a waitlist flag of "1" is Clickable with no hurry text.
     */
    private void bindRegisterButton(AgendaViewHolder holder, Agenda agenda) {
        holder.registerButton.setVisibility(View.VISIBLE);
        holder.registerButton.setText(context.getResources().getString(R.string.register).toUpperCase());
        // Read from the helper's getCurrentTimeMillis, whereas bindSession reads
        // System.currentTimeMillis.
        long now = prefs.getCurrentTimeMillis();
        boolean hasWindow = agenda.getRegistration_start_time_milli() != null && !agenda.getRegistration_start_time_milli().isEmpty()
                && agenda.getRegistration_end_time_milli() != null && !agenda.getRegistration_end_time_milli().isEmpty();
        String limit = agenda.getRegistration_limit() == null ? "" : agenda.getRegistration_limit();
        boolean waitlist = "1".equals(agenda.getIs_waitlist_registration()) || "1".equals(agenda.getIs_waitlist_after_limit());
        // hasWindow is tested first, so the end time is parsed only when present; both window
        // values must be numeric millisecond strings, or Long.parseLong throws
        // NumberFormatException.
        if (!hasWindow || now > Long.parseLong(agenda.getRegistration_end_time_milli())) {
            showStatus(holder, context.getResources().getString(R.string.closed));
            disableRegisterButton(holder);
        } else if (now < Long.parseLong(agenda.getRegistration_start_time_milli())) {
            showStatus(holder, context.getResources().getString(R.string.starting_soon));
            disableRegisterButton(holder);
        } else if (limit.equals("0") && !waitlist) {
            showStatus(holder, context.getResources().getString(R.string.no_seats_left));
            disableRegisterButton(holder);
        } else {
            // A non-empty limit other than "0" must be an integer string, or Integer.parseInt
            // throws; exactly 1 picks the singular seat_left string.
            if (!limit.isEmpty() && !limit.equals("0") && Integer.parseInt(limit) < 15) {
                showStatus(holder, context.getResources().getString(R.string.hurry) + " " + limit + " "
                        + context.getResources().getString(Integer.parseInt(limit) == 1 ? R.string.seat_left : R.string.seats_left));
                // Overrides the textLight colour set during the reset.
                holder.statusText.setTextColor(Color.RED);
            }
            holder.registerButton.setTextColor(Color.WHITE);
            holder.registerButton.setBackgroundColor(Color.parseColor(prefs.getPreference(Utility.THEME_COLOR)));
            holder.registerButton.setTag("Clickable");
        }
    }

    /**
     * The button stays visible with its listener set; only the NonClickable tag and the grey
     * colours mark it as closed.
     */
    private void disableRegisterButton(AgendaViewHolder holder) {
        holder.registerButton.setTextColor(context.getResources().getColor(R.color.textColor38));
        holder.registerButton.setBackgroundColor(context.getResources().getColor(R.color.btn_register_disable));
        holder.registerButton.setTag("NonClickable");
    }

    private static void showStatus(AgendaViewHolder holder, String text) {
        holder.statusText.setText(text);
        holder.statusText.setVisibility(View.VISIBLE);
    }

    /**
     * The session button of a streamed session: a countdown before the start, join until the end,
     * then watch when there is a recording. A session that is not streamed shows the no-stream
     * note.
     */
    private void bindSession(AgendaViewHolder holder, Agenda agenda) {
        // Only is_stream "1" counts as streamed; null or anything else shows the no-stream note.
        if (agenda.getIs_stream() == null || !agenda.getIs_stream().equalsIgnoreCase("1")) {
            holder.noStreamLayout.setVisibility(View.VISIBLE);
            return;
        }
        long now = System.currentTimeMillis();
        // The end time must be a numeric string; a session still counts as running at the exact
        // end millisecond, since the test is >=.
        if (Long.parseLong(agenda.getEndTimeMilli()) >= now) {
            // The button is joinable when the session is not self-hosted ("0") or has a stream
            // link. If it is not joinable, the button stays hidden, but the label, tag and timer
            // below are still set.
            boolean joinable = (agenda.getIs_self_hosted() != null && agenda.getIs_self_hosted().equalsIgnoreCase("0"))
                    || (agenda.getStream_link() != null && !agenda.getStream_link().isEmpty());
            holder.sessionButton.setVisibility(joinable ? View.VISIBLE : View.GONE);
            holder.sessionButton.setTag("JOIN SESSION");
            // Example: a start 90,000 ms away starts a 90 s timer that ticks every 1000 ms.
            if (now < Long.parseLong(agenda.getStartTimeMilli())) {
                long milliSec = Long.parseLong(agenda.getStartTimeMilli()) - now;
                // Kept on the holder so the next bindRegistration can cancel it.
                holder.countDownTimer = new SessionCountDownTimer(milliSec, 1000L, holder.sessionButton, agenda.getStartTimeMilli(), agenda).start();
                // The label is set here because the timer's first tick arrives later through its
                // handler, and the button would otherwise keep its old text until then.
                holder.sessionButton.setText(utility.formatCountdown(activity, milliSec));
                setUpcomingButtonStyle(holder.sessionButton);
            } else {
                setSessionButton(holder.sessionButton, agenda, activity.getResources().getString(R.string.join_session));
            }
        } else if (agenda.getStream_recording_link() != null && !agenda.getStream_recording_link().isEmpty()) {
            holder.sessionButton.setTag("WATCH SESSION");
            holder.sessionButton.setVisibility(View.VISIBLE);
            setSessionButton(holder.sessionButton, agenda, activity.getResources().getString(R.string.watch_session));
        } else {
            holder.noStreamLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A session button that can be tapped: label in capitals on the theme colour.
     */
    void setSessionButton(Button button, Agenda agenda, String label) {
        // Re-enables the button that setUpcomingButtonStyle disabled.
        button.setText(label.toUpperCase());
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor(prefs.getPreference(Utility.THEME_COLOR)));
        button.setEnabled(true);
    }

    /**
     * The session button while the session has not started: greyed out and not tappable.
     */
    void setUpcomingButtonStyle(Button button) {
        // setEnabled(false) makes the button ignore taps until setSessionButton enables it again.
        button.setTextColor(Color.BLACK);
        button.setBackgroundColor(context.getResources().getColor(R.color.disabled_button_color));
        button.setEnabled(false);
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
        // The dialog's look comes from AgendaAdapter and uses this adapter's prefs; OK goes to
        // ReminderDurationClickListener with the context passed in.
        Dialog dialog = AgendaAdapter.reminderDialog(activity, prefs, reminderTime);
        dialog.findViewById(R.id.btnOkay).setOnClickListener(new ReminderDurationClickListener(this, dialog.findViewById(R.id.radio5Min),
                dialog.findViewById(R.id.radio10Min), dialog.findViewById(R.id.radio15Min), context, agendaId, reminderIcon, position, dialog));
        dialog.show();
    }

    /**
     * Counts down on the session button to the start, then offers joining.
     */
    class SessionCountDownTimer extends CountDownTimer {
        private final Button button;
        private final String startTimeMilli;
        private final Agenda agenda;

        SessionCountDownTimer(long millisInFuture, long countDownInterval, Button button, String startTimeMilli, Agenda agenda) {
            super(millisInFuture, countDownInterval);
            this.button = button;
            this.startTimeMilli = startTimeMilli;
            this.agenda = agenda;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick compares the system clock with the start time itself. Once the start is
            // reached early, it finishes at once, and cancel removes the pending messages so
            // onFinish does not run a second time.
            if (System.currentTimeMillis() < Long.parseLong(startTimeMilli)) {
                button.setText(utility.formatCountdown(activity, millisUntilFinished));
            } else {
                onFinish();
                cancel();
            }
        }

        @Override
        public void onFinish() {
            // Changes only the label, colours and enabled state; a button hidden as not joinable
            // stays hidden.
            setSessionButton(button, agenda, activity.getResources().getString(R.string.join_session));
        }
    }

    /**
     * countDownTimer is null whenever no countdown runs for the row shown.
     */
    public static class AgendaViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, timeText, placeText, statusText;
        Button registerButton, cancelButton, sessionButton;
        LinearLayout noStreamLayout, actionButtonsLayout, registrationStatusLayout;
        View menuButton;
        CountDownTimer countDownTimer;

        AgendaViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvAgendaName);
            timeText = itemView.findViewById(R.id.tvAgendaTime);
            placeText = itemView.findViewById(R.id.tvAgendaPlace);
            statusText = itemView.findViewById(R.id.tvRegistrationStatus);
            registerButton = itemView.findViewById(R.id.btnAgendaRegister);
            cancelButton = itemView.findViewById(R.id.btnAgendaCancel);
            sessionButton = itemView.findViewById(R.id.btnAgendaSession);
            noStreamLayout = itemView.findViewById(R.id.linNoStream);
            actionButtonsLayout = itemView.findViewById(R.id.linAgendaActions);
            registrationStatusLayout = itemView.findViewById(R.id.linRegistrationStatus);
            menuButton = itemView.findViewById(R.id.ivAgendaMenu);
        }
    }
}
