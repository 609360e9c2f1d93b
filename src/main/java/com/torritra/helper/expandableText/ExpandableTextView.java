package com.torritra.helper.expandableText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritra.preview.R;

/**
 * A block that shows long text collapsed to a few lines, ending in an ellipsis, with a toggle
 * below it that switches between the collapsed and the full text. The text sits in the child
 * TextView with the id expandable_text and the toggle is the child with the id expand_collapse;
 * a layout that gives neither gets them created. Text that fits is shown as it is, without the
 * toggle. Each new text starts collapsed.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int DEFAULT_COLLAPSED_LINES = 4;

    private int collapsedLines = DEFAULT_COLLAPSED_LINES;
    private boolean collapsed = true;
    private TextView textView;
    private View toggle;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
            collapsedLines = a.getInt(R.styleable.ExpandableTextView_etv_collapsedLines, DEFAULT_COLLAPSED_LINES);
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    private void findChildren() {
        if (textView != null) {
            return;
        }
        textView = findViewById(R.id.expandable_text);
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setId(R.id.expandable_text);
            addView(textView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        toggle = findViewById(R.id.expand_collapse);
        if (toggle == null) {
            ImageButton button = new ImageButton(getContext());
            button.setId(R.id.expand_collapse);
            button.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            button.setImageResource(R.drawable.ic_arrow_forward);
            toggle = button;
            addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        textView.setEllipsize(TextUtils.TruncateAt.END);
        toggle.setOnClickListener(this);
        toggle.setRotation(90);
        toggle.setVisibility(GONE);
    }

    public void setText(CharSequence text) {
        findChildren();
        collapsed = true;
        toggle.setRotation(90);
        textView.setText(text);
        requestLayout();
    }

    public CharSequence getText() {
        findChildren();
        return textView.getText();
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findChildren();
        // Measured in full first to learn whether the text needs more than the collapsed lines.
        textView.setMaxLines(Integer.MAX_VALUE);
        toggle.setVisibility(GONE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (textView.getLineCount() > collapsedLines) {
            toggle.setVisibility(VISIBLE);
            if (collapsed) {
                textView.setMaxLines(collapsedLines);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onClick(View view) {
        collapsed = !collapsed;
        toggle.setRotation(collapsed ? 90 : 270);
        requestLayout();
    }
}
