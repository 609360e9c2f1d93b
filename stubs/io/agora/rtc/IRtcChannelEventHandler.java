// Stand-in for Agora's RTC SDK channel event handler: the callbacks that a screen share overrides for its own channel.
package io.agora.rtc;

public abstract class IRtcChannelEventHandler {

    public void onTokenPrivilegeWillExpire(RtcChannel rtcChannel, String token) {
    }

    public void onChannelError(RtcChannel rtcChannel, int err) {
    }
}
