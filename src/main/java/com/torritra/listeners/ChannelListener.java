/*
 * Single callback delivering a JSON message with the channel name it came on.
 */
package com.torritra.listeners;

import org.json.JSONObject;

public interface ChannelListener {
    void onMessage(JSONObject message, String channelName);
}
