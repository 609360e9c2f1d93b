/*
 * Setters clamp each percentage to 0–100 and request a redraw, and onDraw fits a square oval
 * inside the padding and sweeps both arcs clockwise from the top. The track colour is derived from
 * the progress colour, so every colour change goes through applyColor.
 */
package com.torritra.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring drawn in two levels, both in percent and starting at twelve o'clock: the second value
 * as a faint track, the first value over it in the progress colour. Shown while an image or
 * video loads.
 */
public class TwoLevelCircularProgressBar extends View {

    /**
     * Alpha out of 255 for the track, which makes it a roughly quarter-opaque copy of the progress
     * colour.
     */
    private static final int TRACK_ALPHA = 64;

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private float progressValue = 0;
    private float progressValue2 = 100;
    private int progressColor = Color.GRAY;

    public TwoLevelCircularProgressBar(Context context) {
        this(context, null);
    }

    public TwoLevelCircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoLevelCircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 3dp in pixels (6px at density 2). Both paints share it so the two arcs
        // overlap exactly.
        float strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        // Sets both paint colours from the default gray before the first draw.
        applyColor();
    }

    public void setProgressValue(float percent) {
        // Out-of-range input is clamped: 130 becomes 100 and -5 becomes 0.
        progressValue = clamp(percent);
        invalidate();
    }

    public void setProgressValue2(float percent) {
        progressValue2 = clamp(percent);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        applyColor();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the stroke lies outside the oval's edge, so the stroke width is subtracted to keep
        // the line inside. A 100x80 content area with a 6px stroke gives a 74px diameter.
        float diameter = Math.min(width, height) - progressPaint.getStrokeWidth();
        if (diameter <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - diameter) / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f;
        oval.set(left, top, left + diameter, top + diameter);

        // The track is drawn first so progress paints over it. Sweep is 360 * percent / 100, so 25
        // gives 90 degrees. A zero value draws nothing.
        if (progressValue2 > 0) {
            canvas.drawArc(oval, -90, 360 * progressValue2 / 100f, false, trackPaint);
        }
        if (progressValue > 0) {
            canvas.drawArc(oval, -90, 360 * progressValue / 100f, false, progressPaint);
        }
    }

    private void applyColor() {
        progressPaint.setColor(progressColor);
        trackPaint.setColor(Color.argb(TRACK_ALPHA, Color.red(progressColor), Color.green(progressColor), Color.blue(progressColor)));
    }

    private static float clamp(float percent) {
        return Math.max(0, Math.min(100, percent));
    }
}
