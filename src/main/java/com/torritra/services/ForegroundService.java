/*
 * Runs as a started-only foreground service that shows one ongoing, low-importance notification,
 * rebuilt each time a start command arrives.
 */
package com.torritra.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.torritra.preview.R;

/**
 * Keeps a call going while the app is in the background, with an ongoing notification that says so
 * ("inputExtra"). "serviceStartedFor" names the kind of call, such as "BreakoutRooms".
 */
public class ForegroundService extends Service {

    /**
     * The same channel id and notification id are used on every start, so a repeated start updates
     * the one notification instead of adding another.
     */
    private static final String CHANNEL_ID = "ongoing_call";
    private static final int NOTIFICATION_ID = 4101;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Falls back to call_ongoing when there is no intent or no inputExtra.
        String text = intent != null && intent.getStringExtra("inputExtra") != null ? intent.getStringExtra("inputExtra") : getString(R.string.call_ongoing);
        // Channels exist only from Android O; creating one again with an existing id adds no
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.call_channel_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        // Only the exact value BreakoutRooms picks the breakout title; anything else, or none,
        // gives the app name.
        String title = intent != null && "BreakoutRooms".equals(intent.getStringExtra("serviceStartedFor"))
                ? getString(R.string.call_breakout_room) : getString(R.string.app_name);
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.call_notification)
                .setOngoing(true)
                .build());
        // Not sticky: if the system kills the process, the service is not recreated until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
