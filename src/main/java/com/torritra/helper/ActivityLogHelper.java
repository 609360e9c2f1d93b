package com.torritra.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, on the device, which one-time activities already happened: a session's VIEW or
 * PDFDOWNLOAD log, a product video view, a contest's winner animation. Entries are keyed by page
 * type, target id and action (and, for logActivity, the logged value) and survive restarts.
 */
public class ActivityLogHelper {

    private static final String PREFS_NAME = "activity_log";
    private static ActivityLogHelper instance;

    private final SharedPreferences preferences;

    private ActivityLogHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ActivityLogHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityLogHelper(context);
        }
        return instance;
    }

    public synchronized boolean hasEntry(String pageType, String targetId, String action) {
        return preferences.contains(key(pageType, targetId, action, ""));
    }

    public synchronized void addEntry(String pageType, String targetId, String action) {
        preferences.edit().putLong(key(pageType, targetId, action, ""), System.currentTimeMillis()).apply();
    }

    /**
     * Records the entry and tells whether it had been recorded before. false means this is the
     * first time: the caller still has to send the log to the server.
     */
    public synchronized boolean logActivity(String pageType, String targetId, String action, String value) {
        String key = key(pageType, targetId, action, value);
        if (preferences.contains(key)) {
            return true;
        }
        preferences.edit().putLong(key, System.currentTimeMillis()).apply();
        return false;
    }

    private static String key(String pageType, String targetId, String action, String value) {
        return nonNull(pageType).toUpperCase(java.util.Locale.ROOT) + "|" + nonNull(targetId) + "|" + nonNull(action).toUpperCase(java.util.Locale.ROOT) + "|" + nonNull(value);
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
