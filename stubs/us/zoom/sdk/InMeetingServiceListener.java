// Stand-in for Zoom's meeting SDK: what a meeting tells the app while the user is in it.
package us.zoom.sdk;

import java.util.List;

/**
 * Callbacks an in-meeting listener must implement. Of these, InMeetingService here calls just
 * four: onJoinWebinarNeedUserNameAndEmail, onMeetingUserJoin, onMeetingUserLeave and
 * onMeetingLeaveComplete.
 */
public interface InMeetingServiceListener {
    void onMeetingNeedPasswordOrDisplayName(boolean needPassword, boolean needDisplayName, InMeetingEventHandler inMeetingEventHandler);

    void onWebinarNeedRegister();

    void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler inMeetingEventHandler);

    void onMeetingNeedColseOtherMeeting(InMeetingEventHandler inMeetingEventHandler);

    void onMeetingFail(int errorCode, int internalErrorCode);

    void onMeetingLeaveComplete(long result);

    void onMeetingUserJoin(List<Long> userList);

    void onMeetingUserLeave(List<Long> userList);

    void onMeetingUserUpdated(long userId);

    void onMeetingHostChanged(long userId);

    void onMeetingCoHostChanged(long userId);

    void onActiveVideoUserChanged(long userId);

    void onActiveSpeakerVideoUserChanged(long userId);

    void onSpotlightVideoChanged(boolean on);

    void onUserVideoStatusChanged(long userId);

    void onUserNetworkQualityChanged(long userId);

    void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError error);

    void onUserAudioStatusChanged(long userId);

    void onHostAskUnMute(long userId);

    void onHostAskStartVideo(long userId);

    void onUserAudioTypeChanged(long userId);

    void onMyAudioSourceTypeChanged(int type);

    void onLowOrRaiseHandStatusChanged(long userId, boolean isRaiseHand);

    void onMeetingSecureKeyNotification(byte[] key);

    void onChatMessageReceived(InMeetingChatMessage message);

    void onSilentModeChanged(boolean inSilentMode);

    void onFreeMeetingReminder(boolean isOriginalHost, boolean canUpgrade, boolean isFirstGift);

    void onMeetingActiveVideo(long userId);

    void onSinkAttendeeChatPriviledgeChanged(int privilege);

    void onSinkAllowAttendeeChatNotification(int privilege);
}
