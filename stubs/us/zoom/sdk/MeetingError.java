// Stand-in for Zoom's meeting SDK: the result codes of joining a meeting.
package us.zoom.sdk;

public final class MeetingError {
    public static final int MEETING_ERROR_SUCCESS = 0;
    public static final int MEETING_ERROR_INCORRECT_MEETING_NUMBER = 1;
    public static final int MEETING_ERROR_INVALID_ARGUMENTS = 99;

    private MeetingError() {
    }
}
