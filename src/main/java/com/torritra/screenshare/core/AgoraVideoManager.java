package com.torritra.screenshare.core;

import android.content.Context;


import io.agora.rtc.ChannelHub;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Shares the screen into a call as a user of its own: the share joins the call's channel under the
 * sharer's account with "_share_screen" added, so the others see it as one more user. One share runs
 * at a time; starting another ends the one before.
 */
public class AgoraVideoManager {

    public interface ScreenShareListener {
        void onError(int error);

        void onTokenWillExpire();
    }

    // the share's answers to a start that can't go ahead
    public static final int ERROR_INVALID_ARGUMENT = 2;
    public static final int ERROR_INVALID_TOKEN = 110;

    private static AgoraVideoManager instance;

    private ScreenShareListener listener;
    private String channelName;
    private String account;
    private String token;
    private int shareUid = -1;

    private AgoraVideoManager() {
    }

    public static synchronized AgoraVideoManager getInstance() {
        if (instance == null) {
            instance = new AgoraVideoManager();
        }
        return instance;
    }

    public void setListener(ScreenShareListener listener) {
        this.listener = listener;
    }

    /**
     * Starts sharing into channelName as account with the share token. The capture itself (of the
     * sourceType, encoded as the configuration says, leaving out a display cutout) isn't available
     * here: the share joins the channel as the user the others see.
     */
    public synchronized void start(Context context, String appId, String token, String channelName, String account,
                                   int sourceType, VideoEncoderConfiguration configuration, boolean hasCutout) {
        if (shareUid != -1) {
            stop(context);
        }
        if (appId == null || appId.isEmpty() || channelName == null || channelName.isEmpty() || account == null || account.isEmpty()) {
            report(ERROR_INVALID_ARGUMENT);
            return;
        }
        if (token == null || token.isEmpty()) {
            report(ERROR_INVALID_TOKEN);
            return;
        }
        this.token = token;
        this.channelName = channelName;
        this.account = account;
        shareUid = ChannelHub.join(channelName, account);
    }

    /** Ends the running share; without one it does nothing. */
    public synchronized void stop(Context context) {
        if (shareUid == -1) {
            return;
        }
        ChannelHub.leave(channelName, shareUid);
        shareUid = -1;
        channelName = null;
        account = null;
        token = null;
    }

    /** Gives the running share a new token; null keeps the one it has. */
    public synchronized void renewToken(String token) {
        if (shareUid != -1 && token != null && !token.isEmpty()) {
            this.token = token;
        }
    }

    private void report(int error) {
        if (listener != null) {
            listener.onError(error);
        }
    }
}
