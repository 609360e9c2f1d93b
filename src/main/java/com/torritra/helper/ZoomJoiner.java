package com.torritra.helper;

import android.content.Context;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingError;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.ZoomSDK;

/**
 * Joins a session's Zoom webinar. The app answers the webinar's request for the attendee's name and
 * email itself (ScheduleInfoActivity.onJoinWebinarNeedUserNameAndEmail), so Zoom's own
 * registration dialog is turned off.
 */
public class ZoomJoiner {

    private static ZoomJoiner instance;

    private ZoomJoiner() {
    }

    public static synchronized ZoomJoiner getInstance() {
        if (instance == null) {
            instance = new ZoomJoiner();
        }
        return instance;
    }

    /**
     * Joins meetingNo as displayName with the join token (may be empty). Returns Zoom's result
     * code, MeetingError.MEETING_ERROR_SUCCESS when the join started.
     */
    public int joinMeeting(Context context, String meetingNo, String token, String displayName) {
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        if (meetingService == null) {
            return MeetingError.MEETING_ERROR_INVALID_ARGUMENTS;
        }
        JoinMeetingOptions options = new JoinMeetingOptions();
        options.no_webinar_register_dialog = true;

        JoinMeetingParams params = new JoinMeetingParams();
        params.meetingNo = meetingNo;
        params.displayName = displayName == null ? "" : displayName.trim();
        if (token != null && !token.isEmpty()) {
            params.join_token = token;
        }
        return meetingService.joinMeetingWithParams(context, params, options);
    }
}
