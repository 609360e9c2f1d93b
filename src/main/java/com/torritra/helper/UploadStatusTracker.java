package com.torritra.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Follows the uploads of the user's feed posts on the device: for each upload key, the post's
 * type, its last status ("Posting", "Failed", "Posted") and whether it is uploading right now.
 * A post that reached its final "Posted" is forgotten, so what stays is what still needs a retry.
 */
public class UploadStatusTracker {

    private static final String PREFS_NAME = "feed_upload_status";
    private static final String STATUS_POSTED = "Posted";
    private static final Object LOCK = new Object();

    private final SharedPreferences preferences;

    public UploadStatusTracker(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setUploading(String uploadKey, boolean uploading) {
        if (uploadKey == null) {
            return;
        }
        synchronized (LOCK) {
            JsonObject entry = read(uploadKey);
            entry.addProperty("uploading", uploading);
            write(uploadKey, entry);
        }
    }

    public void recordStatus(String uploadKey, String feedType, String status) {
        if (uploadKey == null) {
            return;
        }
        synchronized (LOCK) {
            JsonObject entry = read(uploadKey);
            entry.addProperty("status", status);
            if (feedType != null && (!entry.has("feedType") || entry.get("feedType").getAsString().isEmpty())) {
                entry.addProperty("feedType", feedType);
            }
            entry.addProperty("updatedAt", System.currentTimeMillis());
            write(uploadKey, entry);
        }
    }

    /**
     * Ends an upload: "Posted" removes its record, any other status is kept with the upload no
     * longer running.
     */
    public void recordFinalStatus(String uploadKey, String feedType, String status) {
        if (uploadKey == null) {
            return;
        }
        synchronized (LOCK) {
            if (STATUS_POSTED.equalsIgnoreCase(status)) {
                preferences.edit().remove(uploadKey).commit();
                return;
            }
        }
        recordStatus(uploadKey, feedType, status);
        setUploading(uploadKey, false);
    }

    private JsonObject read(String uploadKey) {
        String json = preferences.getString(uploadKey, null);
        if (json != null) {
            try {
                JsonElement parsed = JsonParser.parseString(json);
                if (parsed.isJsonObject()) {
                    return parsed.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                // An unreadable record is replaced by a new one.
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("uploadKey", uploadKey);
        return entry;
    }

    private void write(String uploadKey, JsonObject entry) {
        preferences.edit().putString(uploadKey, entry.toString()).commit();
    }
}
