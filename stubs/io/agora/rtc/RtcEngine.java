// Stand-in for Agora's RTC engine (io.agora.rtc.RtcEngine, SDK 3.x): one engine per process that joins a channel of
// ChannelHub under a user account, keeps the local and remote video views and the mute and video switches.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Methods answer 0 when done and a negative error code otherwise, as the SDK's do. What other users
 * do reaches the event handler later, on the main thread.
 */
public class RtcEngine {

    private static RtcEngine instance;

    final IRtcEngineEventHandler handler;
    volatile boolean destroyed;
    volatile String channel;
    String account;
    String token;

    int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    VideoEncoderConfiguration encoderConfiguration;
    boolean videoEnabled;
    boolean localAudioMuted;
    boolean localAudioEnabled = true;
    boolean localVideoMuted;
    boolean localVideoEnabled = true;
    boolean previewing;
    boolean speakerphone;
    boolean frontCamera = true;
    int volumeIndicationInterval;
    int remoteFallbackOption = Constants.STREAM_FALLBACK_OPTION_DISABLED;
    VideoCanvas localCanvas;
    final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    final Map<Integer, Integer> remotePriorities = new HashMap<>();
    final List<RtcChannel> channels = new ArrayList<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** The process's engine; made on the first call, the same one until destroy. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || appId == null || appId.trim().isEmpty()) {
            throw new IllegalArgumentException("RtcEngine needs a context and an app id");
        }
        if (instance == null) {
            instance = new RtcEngine(handler);
        }
        return instance;
    }

    /** Leaves the channel the engine is in, and those of its RtcChannels, and lets the engine go. */
    public static synchronized void destroy() {
        if (instance != null) {
            for (RtcChannel rtcChannel : new ArrayList<>(instance.channels)) {
                rtcChannel.destroy();
            }
            instance.leaveChannel();
            instance.destroyed = true;
            instance = null;
        }
    }

    /**
     * The view is a plain SurfaceView that nothing draws into in this stub, unlike the SDK, which
     * renders video into the view it hands out.
     */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        if (profile != Constants.CHANNEL_PROFILE_COMMUNICATION && profile != Constants.CHANNEL_PROFILE_LIVE_BROADCASTING) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        channelProfile = profile;
        return 0;
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        clientRole = role;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        if (config == null) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        encoderConfiguration = config;
        return 0;
    }

    /**
     * Joins the channel as account; the handler hears onLocalUserRegistered with the uid it got, then
     * of each user already there. A second join before leaving is refused.
     */
    public synchronized int joinChannelWithUserAccount(String token, String channelName, String userAccount) {
        if (destroyed) {
            return -Constants.ERR_NOT_INITIALIZED;
        }
        if (channelName == null || channelName.isEmpty() || userAccount == null || userAccount.isEmpty()) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return -Constants.ERR_JOIN_CHANNEL_REJECTED;
        }
        // The token is only kept here and never checked, whereas the SDK verifies it with its
        // servers when joining.
        this.token = token;
        this.channel = channelName;
        this.account = userAccount;
        ChannelHub.add(channelName, userAccount, this);
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) {
            return -Constants.ERR_LEAVE_CHANNEL_REJECTED;
        }
        String left = channel;
        int uid = ChannelHub.uidOf(this);
        channel = null;
        account = null;
        remoteCanvases.clear();
        remotePriorities.clear();
        if (uid != -1) {
            ChannelHub.leave(left, uid);
        }
        return 0;
    }

    /** One more connection of this engine, to channelId, with an account of its own. */
    public synchronized RtcChannel createRtcChannel(String channelId) {
        if (destroyed || channelId == null || channelId.isEmpty()) {
            return null;
        }
        RtcChannel rtcChannel = new RtcChannel(this, channelId);
        channels.add(rtcChannel);
        return rtcChannel;
    }

    public int enableVideo() {
        videoEnabled = true;
        ChannelHub.localVideo(this, localVideoMuted || !localVideoEnabled);
        return 0;
    }

    /**
     * Only the interval is kept: smooth and reportVad are ignored in this stub, unlike the SDK,
     * which smooths the reported volumes and fills vad when reportVad is true.
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeIndicationInterval = interval;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        if (canvas.view == null) {
            remoteCanvases.remove(canvas.uid);
        } else {
            remoteCanvases.put(canvas.uid, canvas);
        }
        return 0;
    }

    public int setRemoteSubscribeFallbackOption(int option) {
        remoteFallbackOption = option;
        return 0;
    }

    public int setRemoteUserPriority(int uid, int userPriority) {
        remotePriorities.put(uid, userPriority);
        return 0;
    }

    /**
     * Sets a flag only; the SDK starts the camera and draws the preview into the local canvas.
     */
    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        ChannelHub.localAudio(this, localAudioMuted || !localAudioEnabled);
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        ChannelHub.localAudio(this, localAudioMuted || !localAudioEnabled);
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        ChannelHub.localVideo(this, localVideoMuted || !localVideoEnabled);
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        ChannelHub.localVideo(this, localVideoMuted || !localVideoEnabled);
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    /**
     * Only the flag changes here; the SDK also switches the audio route between speakerphone and
     * earpiece.
     */
    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }
}
