/*
 * Draws a row of page dots for a ViewPager, at most visibleDotCount of them, and slides the window
 * of shown pages so that the selected page stays inside it. attachToPager registers listeners on
 * the pager and its adapter. Page selections go through select, adapter swaps through observe, and
 * data changes through refreshCount, which re-reads the page count and reselects the pager's
 * current item. select clamps the index and calls keepSelectedVisible, which moves firstVisible,
 * the state onDraw reads to decide which pages get dots.
 */
package com.torritra.helper.indicator_instagram;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Page dots for a ViewPager in the style of Instagram's carousel: at most visibleDotCount dots
 * are shown; with more pages the row of dots scrolls along with the selected page, and the dots
 * at an edge with more pages behind it are drawn smaller.
 */
public class ScrollingPagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These sizes are in pixels: the constructor multiplies 6, 4 and 8 by the screen density.
     */
    private final float dotSize;
    private final float smallDotSize;
    private final float spacing;

    private int dotColor = Color.LTGRAY;
    private int selectedDotColor = Color.DKGRAY;
    /**
     * onMeasure always reserves width for this many dots, even when there are fewer pages.
     */
    private int visibleDotCount = 5;

    private ViewPager pager;
    private PagerAdapter adapter;
    /**
     * This stays 0 until an adapter is observed; select clamps positions into 0..pageCount-1.
     */
    private int pageCount = 0;
    private int selected = 0;
    // Index of the first page whose dot is shown.
    private int firstVisible = 0;

    /**
     * Only the selection is followed, so the dots jump when a page is selected rather than moving
     * during a drag.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshCount();
        }
    };

    /**
     * When the pager gets a new adapter, the data observer moves to it and the count is re-read.
     */
    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            observe(newAdapter);
        }
    };

    public ScrollingPagerIndicator(Context context) {
        this(context, null);
    }

    public ScrollingPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // At density 2.0 the dots are 12 px wide, the edge dots 8 px and the gaps 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        dotSize = 6 * density;
        smallDotSize = 4 * density;
        spacing = 8 * density;
    }

    public void setDotColor(int color) {
        dotColor = color;
        invalidate();
    }

    public void setSelectedDotColor(int color) {
        selectedDotColor = color;
        invalidate();
    }

    public void setVisibleDotCount(int count) {
        // Values below 1 are raised to 1, so the row always has room for a dot.
        visibleDotCount = Math.max(1, count);
        // A smaller window can leave the selected page past its end, so firstVisible is pulled
        // back before the next draw.
        keepSelectedVisible();
        requestLayout();
        invalidate();
    }

    /**
     * Follows the pager's page changes and its adapter's data from now on; a pager attached
     * before is let go.
     */
    public void attachToPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
            pager.removeOnAdapterChangeListener(adapterListener);
        }
        // The pager is assigned before observe because refreshCount, which observe calls, reads
        // this pager's current item.
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        pager.addOnAdapterChangeListener(adapterListener);
        observe(pager.getAdapter());
        select(pager.getCurrentItem());
    }

    private void observe(PagerAdapter newAdapter) {
        // The old adapter is unregistered so that its data changes no longer reach this view.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        refreshCount();
    }

    private void refreshCount() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count != pageCount) {
            pageCount = count;
            requestLayout();
        }
        // Reselecting clamps the pager's item into the new count; for example, item 7 becomes 4
        // when the count drops to 5.
        select(pager == null ? 0 : pager.getCurrentItem());
    }

    private void select(int position) {
        // With pageCount 0 the upper bound is -1, and the max with 0 then leaves selected at 0.
        selected = Math.max(0, Math.min(position, pageCount - 1));
        keepSelectedVisible();
        invalidate();
    }

    private void keepSelectedVisible() {
        // The window moves only as far as needed to hold the selected page. For example, with 10
        // pages, 5 shown, firstVisible 0 and selected 6, firstVisible becomes 6-5+1 = 2 and pages
        // 2..6 are shown.
        int shown = Math.min(pageCount, visibleDotCount);
        if (selected < firstVisible) {
            firstVisible = selected;
        } else if (selected >= firstVisible + shown) {
            firstVisible = selected - shown + 1;
        }
        // This clamp keeps the window from running past the last page; with 3 pages and
        // visibleDotCount 5, the bound is 0.
        firstVisible = Math.max(0, Math.min(firstVisible, pageCount - shown));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 5 dots at density 2 need 5*12 + 4*16 = 124 px plus padding; resolveSize
        // lets the parent's spec override this.
        int width = Math.round(visibleDotCount * dotSize + (visibleDotCount - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(dotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A single page needs no indicator.
        if (pageCount < 2) {
            return;
        }
        int shown = Math.min(pageCount, visibleDotCount);
        float rowWidth = shown * dotSize + (shown - 1) * spacing;
        // The row is centred, and x starts at the first dot's centre: with width 200, no padding
        // and rowWidth 124, x = 38 + 6 = 44.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + dotSize / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < shown; i++) {
            int page = firstVisible + i;
            // With 10 pages, firstVisible 2 and 5 shown, the first dot (page 2) is small because
            // pages 0 and 1 are hidden. The last dot (page 6) is small because 7 < 10.
            boolean moreBefore = i == 0 && firstVisible > 0;
            boolean moreAfter = i == shown - 1 && firstVisible + shown < pageCount;
            // The selected dot stays full size even when it sits at an edge.
            float size = (moreBefore || moreAfter) && page != selected ? smallDotSize : dotSize;
            paint.setColor(page == selected ? selectedDotColor : dotColor);
            canvas.drawCircle(x, y, size / 2f, paint);
            // Each step uses the full dot size, so small dots keep the same centres that full dots
            // would have.
            x += dotSize + spacing;
        }
    }
}
