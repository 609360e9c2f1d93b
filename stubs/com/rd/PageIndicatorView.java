// Stand-in for the PageIndicatorView library: a row of dots, one per page, the selected one in its
// own colour. Layouts may set app:piv_count, app:piv_selectedColor and app:piv_unselectedColor.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PageIndicatorView extends View {
    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count;
    private int selection;
    private int selectedColor = Color.parseColor("#616161");
    private int unselectedColor = Color.parseColor("#D6D6D6");

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        paint.setStyle(Paint.Style.FILL);
        if (attrs != null) {
            count = Math.max(0, attrs.getAttributeIntValue(APP_NAMESPACE, "piv_count", 0));
            selectedColor = readColor(attrs, "piv_selectedColor", selectedColor);
            unselectedColor = readColor(attrs, "piv_unselectedColor", unselectedColor);
        }
    }

    private int readColor(AttributeSet attrs, String name, int fallback) {
        int resId = attrs.getAttributeResourceValue(APP_NAMESPACE, name, 0);
        if (resId != 0)
            return getResources().getColor(resId, getContext().getTheme());
        return attrs.getAttributeIntValue(APP_NAMESPACE, name, fallback);
    }

    /**
     * The number of dots. The selection is kept when still in range, else moved to the last dot.
     */
    public void setCount(int count) {
        this.count = Math.max(0, count);
        if (selection > this.count - 1)
            selection = Math.max(0, this.count - 1);
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    /**
     * Selects the dot at position, clamped to the dots there are.
     */
    public void setSelected(int position) {
        selection = Math.max(0, Math.min(position, count - 1));
        invalidate();
    }

    public int getSelection() {
        return selection;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float diameter = radius * 2;
        int width = (int) Math.ceil(count * diameter + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(diameter) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0)
            return;
        float diameter = radius * 2;
        float rowWidth = count * diameter + (count - 1) * spacing;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float x = getPaddingLeft() + Math.max(0, (contentWidth - rowWidth) / 2) + radius;
        float y = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? selectedColor : unselectedColor);
            canvas.drawCircle(x, y, radius, paint);
            x += diameter + spacing;
        }
    }
}
