package com.torritra.activity;

import com.torritra.preview.R;

/**
 * What the user bookmarked, opened from the own profile ("camefrom").
 */
public class FavouriteActivity extends TitledScreenActivity {

    @Override
    protected String screenTitle() {
        return getResources().getString(R.string.profile_my_favourites);
    }
}
