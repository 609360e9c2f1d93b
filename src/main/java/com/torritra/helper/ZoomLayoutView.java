package com.torritra.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that lets the user zoom its content (the full-screen image) with two fingers, pan it
 * with one finger while zoomed, and toggle between fit and double size with a double tap. The
 * content never leaves the frame's edges.
 */
public class ZoomLayoutView extends FrameLayout {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private float scale = 1f;
    private float translateX = 0f;
    private float translateY = 0f;
    private float lastX;
    private float lastY;
    private boolean panning = false;

    public ZoomLayoutView(Context context) {
        this(context, null);
    }

    public ZoomLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(scale > MIN_ZOOM ? MIN_ZOOM : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Two fingers always zoom; one finger pans only when there is something to pan.
        return ev.getPointerCount() > 1 || scale > MIN_ZOOM;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                panning = true;
                getParent().requestDisallowInterceptTouchEvent(scale > MIN_ZOOM);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                panning = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (panning && event.getPointerCount() == 1 && !scaleDetector.isInProgress() && scale > MIN_ZOOM) {
                    translateX += event.getX() - lastX;
                    translateY += event.getY() - lastY;
                    applyTransform();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the pan from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                panning = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                panning = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    // Zooms keeping the point under (focusX, focusY) in place.
    private void zoomTo(float newScale, float focusX, float focusY) {
        float clamped = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newScale));
        float factor = clamped / scale;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The content is scaled about the frame's centre, so the focus offset is taken from it.
        translateX = (focusX - centerX) - factor * (focusX - centerX - translateX);
        translateY = (focusY - centerY) - factor * (focusY - centerY - translateY);
        scale = clamped;
        applyTransform();
    }

    private void applyTransform() {
        // At scale s the content overflows the frame by (s - 1) * size, split over both sides.
        float maxX = (scale - 1f) * getWidth() / 2f;
        float maxY = (scale - 1f) * getHeight() / 2f;
        translateX = Math.max(-maxX, Math.min(maxX, translateX));
        translateY = Math.max(-maxY, Math.min(maxY, translateY));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setPivotX(getWidth() / 2f - child.getLeft());
            child.setPivotY(getHeight() / 2f - child.getTop());
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(translateX);
            child.setTranslationY(translateY);
        }
    }
}
