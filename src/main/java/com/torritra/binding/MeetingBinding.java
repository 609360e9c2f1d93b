package com.torritra.binding;

/**
 * Told by SetMeetingActivity when a meeting has been rescheduled, so the list that opened it can
 * refresh the row at position in the given meeting tab.
 */
public interface MeetingBinding {

    void onMeetingRescheduled(int position, String meetingId, String meetingTab);
}
