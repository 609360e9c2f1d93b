package com.torritra.activity;

import android.view.View;

import com.torritra.preview.R;

/**
 * Posted to the caption after its text is set, so the line count is known. A caption of more than
 * five lines gets the toggle, labelled "less" since the caption starts expanded.
 */
class CaptionPostRunnable implements Runnable {
    final FeedResponseCallback callback;

    CaptionPostRunnable(FeedResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ContestFeedPostActivity owner = callback.owner;
        if (owner.captionText.getLineCount() > 5) {
            owner.expandText.setText(owner.getResources().getString(R.string.less));
            owner.expandText.setVisibility(View.VISIBLE);
        } else {
            owner.expandText.setVisibility(View.GONE);
        }
    }
}
