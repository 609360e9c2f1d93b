package com.torritra.helper.scrolling.callback;

import com.torritra.helper.scrolling.ScrollState;

/**
 * What an ObservableScrollView reports to the screen that observes it.
 */
public interface ScrollCallbacks {

    /**
     * @param scrollY     the new vertical scroll offset in pixels
     * @param firstScroll true for the first scroll event after the finger went down
     * @param dragging    true while the finger is on the screen, false during a fling
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onUpOrCancelMotionEvent();

    void onScrollStateChanged(ScrollState scrollState);
}
