/*
 * Hosts the edit-profile screen. After styling the status bar and toolbar with the stored theme
 * colour, it builds an AttendeeProfileFragment from the signed-in user's saved preferences and
 * places it in the container. When the user is not logged in, it starts LoginActivity instead and
 * attaches no fragment.
 */
package com.torritra.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torritra.api.ApiClient;
import com.torritra.fragment.AttendeeProfileFragment;
import com.torritra.listener.ProfileRefreshListener;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.LocaleHelper;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Data;

public class EditProfileActivityWithFragment extends AppCompatActivity implements ProfileRefreshListener {
    private Toolbar toolbar;
    private GeneralHelper generalHelper;
    /**
     * Stays null when the user is not logged in, which skips the fragment transaction in onCreate.
     */
    private Fragment profileFragment = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The theme colour is a stored colour string parsed by Color.parseColor; onCreate uses the
        // same preference for the status bar.
        toolbar.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
    }

    @Override
    public void onProfileUpdated(Data data, Bitmap bitmap) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generalHelper = new GeneralHelper(getApplicationContext());
        generalHelper.initActivity(EditProfileActivityWithFragment.this, this);
        // setContentView must come before setupToolbar, because the toolbar is looked up in this
        // layout.
        setContentView(R.layout.activity_notelist);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flags);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window w = getWindow();
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Unlike a transparent bar, the status bar here takes the theme colour, so it
                // matches the toolbar.
                w.setStatusBarColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                w.getDecorView().setSystemUiVisibility(flags);
            }
        }
        setupToolbar();
        if (generalHelper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
            String profileFileName = generalHelper.getPreference(Utility.PROFILE_ORIGINAL);
            // An empty stored file name gives the fragment an empty string instead of BASE_URL +
            // "profile/" + name.
            if (!profileFileName.equalsIgnoreCase("")) {
                String profileImageUrl = ApiClient.BASE_URL + "profile/" + profileFileName;
                // The full name is the first and last name joined by a space; the fragment also
                // receives the caller tag, the localized title and the values 21 and -1.
                profileFragment = AttendeeProfileFragment.newInstance("EditProfileActivityWithFragment", getResources().getString(R.string.edit_profile),
                        21, -1, generalHelper.getPreference(Utility.USER_ID),
                        generalHelper.getPreference(Utility.FIRST_NAME) + " " + generalHelper.getPreference(Utility.LAST_NAME),
                        generalHelper.getPreference(Utility.DESIGNATION), generalHelper.getPreference(Utility.ORGANISATION_NAME),
                        profileImageUrl);
            } else {
                profileFileName = "";
                profileFragment = AttendeeProfileFragment.newInstance("EditProfileActivityWithFragment", getResources().getString(R.string.edit_profile),
                        21, -1, generalHelper.getPreference(Utility.USER_ID),
                        generalHelper.getPreference(Utility.FIRST_NAME) + " " + generalHelper.getPreference(Utility.LAST_NAME),
                        generalHelper.getPreference(Utility.DESIGNATION), generalHelper.getPreference(Utility.ORGANISATION_NAME),
                        profileFileName);
            }
        } else {
            // This activity is not finished here, so it remains beneath the login screen with no
            // fragment attached.
            startActivity(new Intent(EditProfileActivityWithFragment.this, LoginActivity.class));
        }
        if (profileFragment != null) {
            try {
                FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                // replace swaps out any fragment in container_body, and the toolbar title is set
                // only if beginning, replacing and committing the transaction all return without
                // throwing.
                fm.replace(R.id.container_body, profileFragment, "Fragment Opened");
                fm.commit();
                getSupportActionBar().setTitle(getResources().getString(R.string.edit_profile));
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The locale is applied through LocaleHelper again each time the screen resumes.
        LocaleHelper.setLocale(this);
    }
}
