// Stand-in for Zoom's meeting SDK: the microphone errors that the meeting reports.
package us.zoom.sdk;

public class InMeetingAudioController {

    public enum MobileRTCMicrophoneError {
        MobileRTCMicrophoneError_MicMuted,
        MobileRTCMicrophoneError_FeedbackDetected,
        MobileRTCMicrophoneError_MicUnavailable
    }
}
