// Stand-in for Agora's RTC SDK event handler: the callbacks the call screens override; the engine stand-in calls them on the main thread.
package io.agora.rtc;

import io.agora.rtc.models.UserInfo;

public abstract class IRtcEngineEventHandler {

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
        public int vad;
        public String channelId;
    }

    public void onWarning(int warn) {
    }

    public void onError(int err) {
    }

    public void onConnectionLost() {
    }

    public void onLocalUserRegistered(int uid, String userAccount) {
    }

    public void onUserInfoUpdated(int uid, UserInfo userInfo) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }
}
