package com.torritra.helper;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView that doesn't crash when the focused view is removed or replaced while the
 * page changes (onboarding swaps whole steps in and out): NestedScrollView then throws
 * "parameter must be a descendant of this view" while scrolling to the old focus. That scroll
 * is skipped.
 */
public class FixFocusErrorNestedScrollView extends NestedScrollView {

    public FixFocusErrorNestedScrollView(Context context) {
        super(context);
    }

    public FixFocusErrorNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixFocusErrorNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        try {
            super.requestChildFocus(child, focused);
        } catch (IllegalArgumentException e) {
            // The focused view is no longer inside this scroll view.
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        try {
            return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            super.onSizeChanged(w, h, oldw, oldh);
        } catch (IllegalArgumentException e) {
            // Same as above: the old focus was detached while the size changed.
        }
    }
}
