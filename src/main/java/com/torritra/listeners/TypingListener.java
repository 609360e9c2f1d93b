/*
 * Single callback for a named typing event with its JSON payload.
 */
package com.torritra.listeners;

import org.json.JSONObject;

public interface TypingListener {
    void onTypingEvent(String event, JSONObject data);
}
