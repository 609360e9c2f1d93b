// Stand-in for Agora's RtcChannel (SDK 3.x): one more connection of the engine, to a channel of ChannelHub under an
// account of its own, as a screen share joins the call's channel.
package io.agora.rtc;

import io.agora.rtc.models.ChannelMediaOptions;

/**
 * Made by RtcEngine.createRtcChannel; the others in the channel see it as one more user. Methods answer 0
 * when done and a negative error code otherwise.
 */
public class RtcChannel {

    private final RtcEngine engine;
    private final String channelId;
    String token;
    private int uid = -1;
    private boolean destroyed;
    IRtcChannelEventHandler handler;

    RtcChannel(RtcEngine engine, String channelId) {
        this.engine = engine;
        this.channelId = channelId;
    }

    public String channelId() {
        return channelId;
    }

    public synchronized void setRtcChannelEventHandler(IRtcChannelEventHandler handler) {
        this.handler = handler;
    }

    public synchronized int joinChannelWithUserAccount(String token, String userAccount, ChannelMediaOptions options) {
        if (destroyed || engine.destroyed) {
            return -Constants.ERR_NOT_INITIALIZED;
        }
        if (userAccount == null || userAccount.isEmpty()) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        if (uid != -1) {
            return -Constants.ERR_JOIN_CHANNEL_REJECTED;
        }
        this.token = token;
        uid = ChannelHub.join(channelId, userAccount);
        return 0;
    }

    public synchronized int leaveChannel() {
        if (uid == -1) {
            return -Constants.ERR_LEAVE_CHANNEL_REJECTED;
        }
        ChannelHub.leave(channelId, uid);
        uid = -1;
        return 0;
    }

    public synchronized int renewToken(String token) {
        this.token = token;
        return 0;
    }

    /** Leaves the channel and lets the connection go. */
    public synchronized int destroy() {
        leaveChannel();
        destroyed = true;
        engine.channels.remove(this);
        return 0;
    }
}
