// Stand-in for Zoom's meeting SDK: the result codes of initialize.
package us.zoom.sdk;

public final class ZoomError {
    public static final int ZOOM_ERROR_SUCCESS = 0;
    public static final int ZOOM_ERROR_INVALID_ARGUMENTS = 1;

    private ZoomError() {
    }
}
