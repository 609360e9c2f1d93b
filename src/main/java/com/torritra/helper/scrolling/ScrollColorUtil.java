package com.torritra.helper.scrolling;

import android.graphics.Color;

/**
 * Colour arithmetic for toolbars that fade in while a page scrolls.
 */
public class ScrollColorUtil {

    /**
     * Returns baseColor with its alpha replaced by alpha (0 transparent .. 1 opaque; values
     * outside are clamped).
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        float clamped = Math.max(0f, Math.min(1f, alpha));
        int a = Math.round(clamped * 255);
        return Color.argb(a, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
    }
}
