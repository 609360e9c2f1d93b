package com.torritra.activity;

import android.app.Activity;
import android.view.ViewGroup;

import com.torritra.helper.GeneralHelper;
import com.torritra.preview.R;

import us.zoom.sdk.ZoomError;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * Hears the result of starting Zoom before a session is joined; a failure is shown on the screen
 * that asked.
 */
class ZoomInitListener implements ZoomSDKInitializeListener {
    private final Activity activity;

    ZoomInitListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        if (errorCode != ZoomError.ZOOM_ERROR_SUCCESS && !activity.isFinishing()) {
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            new GeneralHelper(activity).showSnackbar(viewGroup, activity.getResources().getString(R.string.zoom_init_failed, errorCode));
        }
    }

    @Override
    public void onZoomAuthIdentityExpired() {
    }
}
