/*
 * Single callback for a named message event with its JSON payload.
 */
package com.torritra.listeners;

import org.json.JSONObject;

public interface MessageListener {
    void onMessageEvent(String event, JSONObject data);
}
