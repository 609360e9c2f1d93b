/*
 * Draws the image center-cropped into the largest circle that fits inside the padding, with an
 * optional ring of set width and color on its outer edge. onDraw replaces ImageView's own drawing,
 * so the scale type is not applied. The drawable is turned into a bitmap by bitmapOf and painted
 * through a BitmapShader whose matrix scales and centers it. Ring width and color come from XML
 * attributes or from the setters, which redraw only on a change.
 */
package com.torritra.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.torritra.preview.R;

/**
 * An ImageView that draws its image center-cropped into a circle, with an optional ring around
 * it. Works with Glide, which sets drawables on it like on any ImageView.
 */
public class CircularImageView extends AppCompatImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    private int borderWidth = 0;
    private int borderColor = Color.WHITE;

    private Drawable cachedDrawable;
    private Bitmap cachedBitmap;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A view made from code has no attributes and keeps a width of 0, which means no ring, and
        // white.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyleAttr, 0);
            borderWidth = a.getDimensionPixelSize(R.styleable.CircularImageView_civ_border_width, 0);
            borderColor = a.getColor(R.styleable.CircularImageView_civ_border_color, Color.WHITE);
            a.recycle();
        }
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int borderWidth) {
        if (this.borderWidth != borderWidth) {
            this.borderWidth = borderWidth;
            invalidate();
        }
    }

    public void setBorderColor(int borderColor) {
        if (this.borderColor != borderColor) {
            this.borderColor = borderColor;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn while there is no room inside the padding.
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        // For a 100x80 view with no padding and a 4 px ring: radius 40, center (50, 40), image
        // radius 36. A ring as wide as the radius leaves no image, only the ring.
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        float centerX = getPaddingLeft() + contentWidth / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;
        float imageRadius = Math.max(0, radius - borderWidth);

        Bitmap bitmap = bitmapOf(getDrawable(), contentWidth, contentHeight);
        if (bitmap != null && imageRadius > 0) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Center-crop: the shorter side of the bitmap fills the circle's diameter.
            float diameter = imageRadius * 2;
            // With diameter 72 and a 200x100 bitmap the scale is max(0.36, 0.72) = 0.72, giving
            // 144x72. Translating by (-22, 4) centers it, so the circle spans x 14 to 86 and y 4
            // to 76.
            float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f, centerY - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            canvas.drawCircle(centerX, centerY, imageRadius, bitmapPaint);
        }

        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centered on its path, so 40 minus half of 4 draws it at 38, covering 36
            // to 40 and meeting the image's edge.
            canvas.drawCircle(centerX, centerY, radius - borderWidth / 2f, borderPaint);
        }
    }

    // Bitmap drawables are used as they are; other drawables (colors, vectors, transitions) are
    // rendered into a bitmap of their own size, or of the view's size when they have none.
    private Bitmap bitmapOf(Drawable drawable, int fallbackWidth, int fallbackHeight) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallbackWidth;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallbackHeight;
        // Animated and transition drawables change from frame to frame and are rendered again on
        // each draw. Others reuse the bitmap while the drawable and its size stay the same.
        if (drawable == cachedDrawable && cachedBitmap != null
                && cachedBitmap.getWidth() == width && cachedBitmap.getHeight() == height
                && !(drawable instanceof android.graphics.drawable.Animatable)
                && !(drawable instanceof android.graphics.drawable.TransitionDrawable)) {
            return cachedBitmap;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are restored after drawing into the bitmap, so the bounds the view
        // set on it are kept.
        android.graphics.Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        cachedDrawable = drawable;
        cachedBitmap = bitmap;
        return bitmap;
    }
}
