package com.torritra.activity;

import com.torritra.preview.R;

/**
 * The notes the user took, opened from the own profile ("camefrom", "targetId").
 */
public class NoteListActivity extends TitledScreenActivity {

    @Override
    protected String screenTitle() {
        return getResources().getString(R.string.profile_my_notes);
    }
}
