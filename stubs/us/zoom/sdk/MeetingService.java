// Stand-in for Zoom's meeting SDK: joins a meeting and tells the in-meeting listeners about it.
package us.zoom.sdk;

import android.content.Context;

public class MeetingService {

    private final ZoomSDK sdk;

    MeetingService(ZoomSDK sdk) {
        this.sdk = sdk;
    }

    /**
     * Joins at once: the in-meeting listeners hear that the user joined, or, when the options leave
     * a webinar's registration to the app, are asked for the user's name and email first.
     */
    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        if (!sdk.isInitialized() || context == null || params == null) {
            return MeetingError.MEETING_ERROR_INVALID_ARGUMENTS;
        }
        if (params.meetingNo == null || params.meetingNo.trim().isEmpty()) {
            return MeetingError.MEETING_ERROR_INCORRECT_MEETING_NUMBER;
        }
        boolean askForRegistration = options != null && options.no_webinar_register_dialog;
        sdk.getInMeetingService().join(params, askForRegistration);
        return MeetingError.MEETING_ERROR_SUCCESS;
    }
}
