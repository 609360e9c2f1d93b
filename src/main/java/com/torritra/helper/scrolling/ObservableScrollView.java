/*
 * Forwards each scroll offset of a ScrollView to a ScrollCallbacks and turns offset changes into a
 * ScrollState, reporting a state only when it differs from the last one. Touch events from both
 * the intercept path and the touch path feed handleMotion. handleMotion tracks whether a finger is
 * down, marks the first scroll after the down and remembers the offset at the down. On up or
 * cancel the callbacks hear onUpOrCancelMotionEvent, and STOP is reported only if the offset is
 * back where it was at the down.
 */
package com.torritra.helper.scrolling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.torritra.helper.scrolling.callback.ScrollCallbacks;

/**
 * A ScrollView that reports its scroll position, the end of each touch and the scroll direction
 * to a ScrollCallbacks, so a screen can fade its toolbar in as the header scrolls away.
 */
public class ObservableScrollView extends ScrollView {

    private ScrollCallbacks callbacks;
    private int currentScrollY;
    private int scrollYAtDown;
    private boolean firstScroll;
    private boolean dragging;
    private ScrollState scrollState = ScrollState.STOP;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewCallbacks(ScrollCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int getCurrentScrollY() {
        return currentScrollY;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The offset is stored even without callbacks, so getCurrentScrollY is correct once
        // callbacks are set.
        currentScrollY = t;
        if (callbacks == null) {
            return;
        }
        callbacks.onScrollChanged(t, firstScroll, dragging);
        // After the first report, later scroll events of the same gesture carry false.
        firstScroll = false;

        // Equal offsets, where only the horizontal position changed, leave the state alone.
        if (t > oldt) {
            changeState(ScrollState.UP);
        } else if (t < oldt) {
            changeState(ScrollState.DOWN);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleMotion(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleMotion(ev);
        return super.onTouchEvent(ev);
    }

    // A gesture that a child handles passes only through onInterceptTouchEvent; once this view
    // scrolls, the rest arrives in onTouchEvent. The down event can pass through both.
    private void handleMotion(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This guard keeps the second delivery of the same down from resetting
                // scrollYAtDown and firstScroll.
                if (!dragging) {
                    dragging = true;
                    firstScroll = true;
                    scrollYAtDown = getScrollY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    firstScroll = false;
                    if (callbacks != null) {
                        callbacks.onUpOrCancelMotionEvent();
                        // A drag that ends where it began, for example down at 300 and up at 300,
                        // reports STOP; otherwise the last direction stays.
                        if (getScrollY() == scrollYAtDown) {
                            changeState(ScrollState.STOP);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Callers check callbacks for null before calling; this method does not.
     */
    private void changeState(ScrollState newState) {
        if (newState != scrollState) {
            scrollState = newState;
            callbacks.onScrollStateChanged(newState);
        }
    }
}
