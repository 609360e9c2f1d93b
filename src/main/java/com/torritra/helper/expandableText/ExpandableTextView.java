package com.torritra.helper.expandableText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.torritra.preview.R;

/**
 * A TextView that shows long text collapsed to a few lines, ending in an ellipsis, and toggles
 * between the collapsed and the full text when tapped. Text that fits is shown as it is and
 * taps do nothing. Each new text starts collapsed.
 */
public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int DEFAULT_COLLAPSED_LINES = 4;

    private int collapsedLines = DEFAULT_COLLAPSED_LINES;
    private boolean collapsed = true;
    private boolean collapsible = false;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView, defStyleAttr, 0);
            collapsedLines = a.getInt(R.styleable.ExpandableTextView_etv_collapsedLines, DEFAULT_COLLAPSED_LINES);
            a.recycle();
        }
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(this);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        collapsed = true;
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured in full first to learn whether the text needs more than the collapsed lines.
        setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        collapsible = getLineCount() > collapsedLines;
        if (collapsible && collapsed) {
            setMaxLines(collapsedLines);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onClick(View view) {
        if (collapsible) {
            collapsed = !collapsed;
            requestLayout();
        }
    }
}
