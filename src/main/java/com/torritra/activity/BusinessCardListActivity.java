package com.torritra.activity;

import com.torritra.preview.R;

/**
 * The business cards the user received, opened from the own profile ("camefrom").
 */
public class BusinessCardListActivity extends TitledScreenActivity {

    @Override
    protected String screenTitle() {
        return getResources().getString(R.string.profile_my_business_card);
    }
}
