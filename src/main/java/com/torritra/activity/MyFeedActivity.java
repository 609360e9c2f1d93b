package com.torritra.activity;

import com.torritra.preview.R;

/**
 * A user's posts, opened from a profile ("camefrom", "target": the user, "title": the label the
 * profile showed, "my activities" or the user's).
 */
public class MyFeedActivity extends TitledScreenActivity {

    @Override
    protected String screenTitle() {
        String title = getIntent() != null ? getIntent().getStringExtra("title") : null;
        if (title == null || title.isEmpty()) {
            title = getResources().getString(R.string.my_activities);
        }
        return title;
    }
}
