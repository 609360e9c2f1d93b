package com.torritra.activity;

import android.view.View;

import com.torritra.preview.R;

/**
 * The caption's toggle: its label carries the state. "less" collapses the caption to five lines
 * and relabels it "more"; "more" expands it again.
 */
class ExpandClickListener implements View.OnClickListener {
    final FeedResponseCallback callback;

    ExpandClickListener(FeedResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        ContestFeedPostActivity owner = callback.owner;
        if (owner.expandText.getText().toString().equals(owner.getResources().getString(R.string.less))) {
            owner.captionText.setMaxLines(5);
            owner.expandText.setText(owner.getResources().getString(R.string.more));
        } else {
            owner.captionText.setMaxLines(Integer.MAX_VALUE);
            owner.expandText.setText(owner.getResources().getString(R.string.less));
        }
    }
}
