package com.torritra.activity;

import com.torritra.preview.R;

/**
 * The sessions the user registered for, opened from the own profile ("camefrom",
 * "targetId").
 */
public class MySessionTabFragmentActivity extends TitledScreenActivity {

    @Override
    protected String screenTitle() {
        return getResources().getString(R.string.profile_my_sessions);
    }
}
