package com.torritra.activity;

import com.torritra.preview.R;

/**
 * The user's meetings, opened from the own profile ("camefrom", "targetId").
 */
public class MeetingListActivity extends TitledScreenActivity {

    @Override
    protected String screenTitle() {
        return getResources().getString(R.string.profile_my_meetings);
    }
}
