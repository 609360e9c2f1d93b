// Stand-in for Agora's RTC SDK ChannelMediaOptions: whether a channel connection receives the others' audio and video.
package io.agora.rtc.models;

public class ChannelMediaOptions {
    public boolean autoSubscribeAudio = true;
    public boolean autoSubscribeVideo = true;
}
