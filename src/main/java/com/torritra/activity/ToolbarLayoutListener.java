package com.torritra.activity;

import android.os.Bundle;
import android.view.ViewTreeObserver;

/**
 * Waits for the breakout room's toolbar to be laid out once: records its width and height, which
 * bound the video grid's tiles (the grid is laid out only once they are known), then sets the room
 * up from the screen's extras.
 */
public class ToolbarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final Bundle bundle;

    public ToolbarLayoutListener(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void onGlobalLayout() {
        BreakoutRoomConferenceActivity activity = (BreakoutRoomConferenceActivity) BreakoutRoomConferenceActivity.currentInstance;
        if (activity == null || activity.toolbar.getWidth() == 0 || activity.toolbar.getHeight() == 0) {
            return;
        }
        activity.toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.joinedUserCount = activity.toolbar.getWidth();
        activity.localUid = activity.toolbar.getHeight();
        activity.initFromBundle(bundle);
    }
}
