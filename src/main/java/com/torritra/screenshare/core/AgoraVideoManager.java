package com.torritra.screenshare.core;

import android.content.Context;


import io.agora.rtc.IRtcChannelEventHandler;
import io.agora.rtc.RtcChannel;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Shares the screen into a call as a user of its own: the share joins the call's channel under the
 * account it is given, the sharer's with "_share_screen" added, so the others see it as one more
 * user. One share runs at a time; starting another ends the one before.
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
    private RtcChannel shareChannel;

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
        if (shareChannel != null) {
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
        // The call's engine makes the share's own connection to the channel, which receives nothing.
        try {
            shareChannel = RtcEngine.create(context, appId, null).createRtcChannel(channelName);
        } catch (Exception e) {
            report(ERROR_INVALID_ARGUMENT);
            return;
        }
        ChannelMediaOptions options = new ChannelMediaOptions();
        options.autoSubscribeAudio = false;
        options.autoSubscribeVideo = false;
        shareChannel.setRtcChannelEventHandler(new IRtcChannelEventHandler() {
            @Override
            public void onTokenPrivilegeWillExpire(RtcChannel rtcChannel, String token) {
                ScreenShareListener l = listener;
                if (l != null) {
                    l.onTokenWillExpire();
                }
            }

            @Override
            public void onChannelError(RtcChannel rtcChannel, int err) {
                report(err);
            }
        });
        shareChannel.joinChannelWithUserAccount(token, account, options);
    }

    /** Ends the running share; without one it does nothing. */
    public synchronized void stop(Context context) {
        if (shareChannel == null) {
            return;
        }
        shareChannel.leaveChannel();
        shareChannel.destroy();
        shareChannel = null;
        channelName = null;
        account = null;
        token = null;
    }

    /** Gives the running share a new token; null keeps the one it has. */
    public synchronized void renewToken(String token) {
        if (shareChannel != null && token != null && !token.isEmpty()) {
            this.token = token;
            shareChannel.renewToken(token);
        }
    }

    private void report(int error) {
        if (listener != null) {
            listener.onError(error);
        }
    }
}
