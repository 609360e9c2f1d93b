// Stand-in for Agora's servers: the channels of this process, who is in them under which uid and account, and their
// mute states; engines in a channel hear of the others through their event handlers, on the main thread.
package io.agora.rtc;

import android.os.Handler;
import android.os.Looper;

import io.agora.rtc.models.UserInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides the engines of this process, a channel holds the other users: the devices of other attendees
 * (which a test adds with join) and a screen share's own connection. Uids are handed out in join order.
 */
public final class ChannelHub {

    static final class Member {
        final int uid;
        final String account;
        final RtcEngine engine;
        boolean audioMuted;
        boolean videoMuted;

        Member(int uid, String account, RtcEngine engine) {
            this.uid = uid;
            this.account = account;
            this.engine = engine;
        }
    }

    private static final Map<String, Map<Integer, Member>> channels = new LinkedHashMap<>();
    private static int nextUid = 1001;
    private static Handler mainHandler;

    private ChannelHub() {
    }

    /** Another user's device joins the channel with audio and video on; its uid. */
    public static synchronized int join(String channel, String account) {
        return add(channel, account, null).uid;
    }

    /** That user leaves: the engines see its audio and video stop with reason "offline". */
    public static synchronized void leave(String channel, int uid) {
        Map<Integer, Member> members = channels.get(channel);
        Member member = members == null ? null : members.remove(uid);
        if (member == null) {
            return;
        }
        if (members.isEmpty()) {
            channels.remove(channel);
        }
        for (Member other : others(channel, uid)) {
            RtcEngine engine = other.engine;
            post(engine, channel, () -> {
                engine.handler.onRemoteVideoStateChanged(uid, Constants.REMOTE_VIDEO_STATE_STOPPED, Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_OFFLINE, 0);
                engine.handler.onRemoteAudioStateChanged(uid, Constants.REMOTE_AUDIO_STATE_STOPPED, Constants.REMOTE_AUDIO_REASON_REMOTE_OFFLINE, 0);
            });
        }
    }

    /** A user of the channel turns its microphone off or on. */
    public static synchronized void muteAudio(String channel, int uid, boolean muted) {
        Member member = member(channel, uid);
        if (member == null || member.audioMuted == muted) {
            return;
        }
        member.audioMuted = muted;
        int state = audioState(member);
        for (Member other : others(channel, uid)) {
            RtcEngine engine = other.engine;
            post(engine, channel, () -> engine.handler.onRemoteAudioStateChanged(uid, state, muted ? Constants.REMOTE_AUDIO_REASON_REMOTE_MUTED : Constants.REMOTE_AUDIO_REASON_REMOTE_UNMUTED, 0));
        }
    }

    /** A user of the channel turns its camera off or on. */
    public static synchronized void muteVideo(String channel, int uid, boolean muted) {
        Member member = member(channel, uid);
        if (member == null || member.videoMuted == muted) {
            return;
        }
        member.videoMuted = muted;
        int state = videoState(member);
        for (Member other : others(channel, uid)) {
            RtcEngine engine = other.engine;
            post(engine, channel, () -> engine.handler.onRemoteVideoStateChanged(uid, state, muted ? Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED : Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED, 0));
        }
    }

    /** The accounts in the channel, in join order. */
    public static synchronized List<String> accounts(String channel) {
        List<String> accounts = new ArrayList<>();
        Map<Integer, Member> members = channels.get(channel);
        if (members != null) {
            for (Member member : members.values()) {
                accounts.add(member.account);
            }
        }
        return accounts;
    }

    /** Whether the user with that account sends no audio (false when it isn't in the channel). */
    public static synchronized boolean isAudioMuted(String channel, String account) {
        Member member = byAccount(channel, account);
        return member != null && member.audioMuted;
    }

    /** Whether the user with that account sends no video (false when it isn't in the channel). */
    public static synchronized boolean isVideoMuted(String channel, String account) {
        Member member = byAccount(channel, account);
        return member != null && member.videoMuted;
    }

    // An engine of this process joins: it learns its uid, then hears of everyone already there,
    // and they hear of it.
    static synchronized Member add(String channel, String account, RtcEngine engine) {
        Map<Integer, Member> members = channels.computeIfAbsent(channel, key -> new LinkedHashMap<>());
        Member joined = new Member(nextUid++, account, engine);
        if (engine != null) {
            joined.audioMuted = engine.localAudioMuted || !engine.localAudioEnabled;
            joined.videoMuted = engine.localVideoMuted || !engine.localVideoEnabled || !engine.videoEnabled;
            post(engine, channel, () -> engine.handler.onLocalUserRegistered(joined.uid, account));
            for (Member present : members.values()) {
                announce(engine, channel, present);
            }
        }
        members.put(joined.uid, joined);
        for (Member other : others(channel, joined.uid)) {
            announce(other.engine, channel, joined);
        }
        return joined;
    }

    static synchronized int uidOf(RtcEngine engine) {
        Member member = byEngine(engine);
        return member == null ? -1 : member.uid;
    }

    static synchronized void localAudio(RtcEngine engine, boolean muted) {
        Member member = byEngine(engine);
        if (member != null) {
            muteAudio(engine.channel, member.uid, muted);
        }
    }

    static synchronized void localVideo(RtcEngine engine, boolean muted) {
        Member member = byEngine(engine);
        if (member != null) {
            muteVideo(engine.channel, member.uid, muted);
        }
    }

    private static void announce(RtcEngine engine, String channel, Member member) {
        int uid = member.uid;
        int videoState = videoState(member);
        int audioState = audioState(member);
        int videoReason = member.videoMuted ? Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED : Constants.REMOTE_VIDEO_STATE_REASON_INTERNAL;
        int audioReason = member.audioMuted ? Constants.REMOTE_AUDIO_REASON_REMOTE_MUTED : Constants.REMOTE_AUDIO_REASON_INTERNAL;
        post(engine, channel, () -> {
            engine.handler.onUserJoined(uid, 0);
            engine.handler.onUserInfoUpdated(uid, new UserInfo(uid, member.account));
            engine.handler.onRemoteVideoStateChanged(uid, videoState, videoReason, 0);
            engine.handler.onRemoteAudioStateChanged(uid, audioState, audioReason, 0);
        });
    }

    private static int videoState(Member member) {
        return member.videoMuted ? Constants.REMOTE_VIDEO_STATE_STOPPED : Constants.REMOTE_VIDEO_STATE_DECODING;
    }

    private static int audioState(Member member) {
        return member.audioMuted ? Constants.REMOTE_AUDIO_STATE_STOPPED : Constants.REMOTE_AUDIO_STATE_DECODING;
    }

    private static Member member(String channel, int uid) {
        Map<Integer, Member> members = channels.get(channel);
        return members == null ? null : members.get(uid);
    }

    private static Member byAccount(String channel, String account) {
        Map<Integer, Member> members = channels.get(channel);
        if (members != null) {
            for (Member member : members.values()) {
                if (member.account.equals(account)) {
                    return member;
                }
            }
        }
        return null;
    }

    private static Member byEngine(RtcEngine engine) {
        Map<Integer, Member> members = engine.channel == null ? null : channels.get(engine.channel);
        if (members != null) {
            for (Member member : members.values()) {
                if (member.engine == engine) {
                    return member;
                }
            }
        }
        return null;
    }

    // The members of the channel that are engines of this process, but not uid itself.
    private static List<Member> others(String channel, int uid) {
        List<Member> others = new ArrayList<>();
        Map<Integer, Member> members = channels.get(channel);
        if (members != null) {
            for (Member member : members.values()) {
                if (member.uid != uid && member.engine != null && !member.engine.destroyed) {
                    others.add(member);
                }
            }
        }
        return others;
    }

    // Delivered later on the main thread, and only while the engine is still in that channel.
    private static void post(RtcEngine engine, String channel, Runnable callback) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(() -> {
            if (!engine.destroyed && channel.equals(engine.channel)) {
                callback.run();
            }
        });
    }
}
