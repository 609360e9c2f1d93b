// Stand-in for Zoom's meeting SDK: the entry point that is initialised once and hands out the meeting services.
package us.zoom.sdk;

import android.content.Context;

public final class ZoomSDK {

    private static ZoomSDK instance;

    private final MeetingService meetingService = new MeetingService(this);
    private final InMeetingService inMeetingService = new InMeetingService();
    private boolean initialized;

    private ZoomSDK() {
    }

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) {
            instance = new ZoomSDK();
        }
        return instance;
    }

    /**
     * Like the SDK: the app key and secret must be given, and the listener hears the result at once.
     */
    public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        int error;
        if (context == null || params == null || isEmpty(params.appKey) || isEmpty(params.appSecret)) {
            error = ZoomError.ZOOM_ERROR_INVALID_ARGUMENTS;
        } else {
            initialized = true;
            error = ZoomError.ZOOM_ERROR_SUCCESS;
        }
        if (listener != null) {
            listener.onZoomSDKInitializeResult(error, 0);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public MeetingService getMeetingService() {
        return initialized ? meetingService : null;
    }

    public InMeetingService getInMeetingService() {
        return inMeetingService;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
