package com.torritra.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torritra.activity.ScheduleInfoActivity;
import com.torritra.models.statecall.offline.Agenda;

import java.util.concurrent.TimeUnit;

/**
 * What the device keeps for itself, so it works without the network: the session reminders,
 * each an alarm that opens the session's screen the chosen minutes before it starts.
 */
public class OfflineHelper {

    private final Context context;

    public OfflineHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Sets the session's reminder alarm for reminder "YES" (duration in minutes before the start)
     * and removes it for anything else. A reminder time already past sets nothing.
     */
    public void saveAgendaReminder(Agenda agenda, String reminder, String duration) {
        if (agenda == null || agenda.getId() == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ScheduleInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("cameFrom", "NotificationScreenPush");
        intent.putExtra("agendaId", agenda.getId());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, agenda.getId().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);

        if (reminder == null || !reminder.equalsIgnoreCase("YES") || agenda.getStartTimeMilli() == null) {
            return;
        }
        long minutes;
        try {
            minutes = Long.parseLong(duration);
        } catch (NumberFormatException e) {
            return;
        }
        long remindAt = Long.parseLong(agenda.getStartTimeMilli()) - TimeUnit.MINUTES.toMillis(minutes);
        if (remindAt > System.currentTimeMillis()) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, remindAt, pendingIntent);
        }
    }
}
