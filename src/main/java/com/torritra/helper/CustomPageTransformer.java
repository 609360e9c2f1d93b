package com.torritra.helper;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * Carousel look for a pager whose neighbours peek in at the sides: the centred page is full
 * size and raised, the pages beside it shrink and fade as they move away from the centre.
 */
public class CustomPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.88f;
    private static final float MIN_ALPHA = 0.6f;

    private final float raisedElevation;

    public CustomPageTransformer(Context context) {
        raisedElevation = 4 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // position is 0 for the centred page, -1 / 1 for a page one full width to the left / right.
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
        ViewCompat.setElevation(page, raisedElevation * (1f - distance));
    }
}
