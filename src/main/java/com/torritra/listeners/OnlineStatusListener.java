/*
 * Single callback for a named online-status event with its JSON payload.
 */
package com.torritra.listeners;

import org.json.JSONObject;

public interface OnlineStatusListener {
    void onOnlineEvent(String event, JSONObject data);
}
