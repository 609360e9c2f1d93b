package com.torritra.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.torritra.api.ApiCallback2;
import com.torritra.api.StateCallManager;
import com.torritra.fragment.FragmentDrawer;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.Utility;
import com.torritra.interfaces.EventRefreshListener;
import com.torritra.interfaces.ScreenSettings;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.preview.R;

/**
 * The hub after login and onboarding: a toolbar over the body, and the side panel (FragmentDrawer)
 * that lists the app's sections. Guests reach it too when the event does not require a login.
 */
public class MainActivityWithSidePanel extends AppCompatActivity implements EventRefreshListener, ScreenSettings {

    // Read by the section fragments to open and close the side panel, by StateCallManager to
    // report event updates, and by screens that show a message here after they finish.
    public static DrawerLayout drawerLayout;
    public static EventRefreshListener eventRefreshListener;
    public static ScreenSettings screenSettings;

    public Toolbar toolbar;
    private TextView welcomeText;
    private FragmentDrawer drawerFragment;
    private GeneralHelper helper;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);
        setContentView(R.layout.activity_main_with_side_panel);

        drawerLayout = findViewById(R.id.drawer_layout);
        welcomeText = findViewById(R.id.tvWelcome);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        toolbar.setNavigationIcon(R.drawable.ic_hamburger);
        toolbar.setNavigationContentDescription(R.string.side_panel_open);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        String themeColor = helper.getPreference(Utility.THEME_COLOR);
        if (themeColor.startsWith("#")) {
            try {
                toolbar.setBackgroundColor(Color.parseColor(themeColor));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // The panel is added once; after a recreation the fragment manager restores it.
        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        if (drawerFragment == null) {
            drawerFragment = new FragmentDrawer();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_navigation_drawer, drawerFragment)
                    .commit();
        }

        showWelcome();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.setLocale(this);
        helper.updateCurrentActivity(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        eventRefreshListener = this;
        screenSettings = this;
        showWelcome();
    }

    @Override
    protected void onDestroy() {
        if (eventRefreshListener == this) {
            eventRefreshListener = null;
        }
        if (screenSettings == this) {
            screenSettings = null;
        }
        if (drawerLayout == findViewById(R.id.drawer_layout)) {
            drawerLayout = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A section's state request found the event changed since the stored update time: the state is
     * loaded and stored again as at the start, and the side panel is built again from it. The
     * state call's own reply (the start's or this one's) loads nothing more.
     */
    @Override
    public void onEventUpdated(boolean isUpdated, String url) {
        if (isUpdated && !"state_call".equals(url)) {
            StateCallManager.getInstance(this).loadState(new ApiCallback2() {
                @Override
                public void onSuccess(StateCallResponse response) {
                    if (drawerFragment != null && drawerFragment.getView() != null) {
                        drawerFragment.refreshPanel();
                    }
                }

                @Override
                public void onError(String error) {
                }
            });
        }
    }

    /**
     * Shows a message that a finished screen left for this one.
     */
    public void showMessage(String sender, String message) {
        ViewGroup content = findViewById(android.R.id.content);
        helper.showSnackbar(content.getChildAt(0), message);
    }

    /**
     * Shows a section of the side panel in the body, in place of the one shown before.
     */
    public void showSection(Fragment section) {
        welcomeText.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_body, section)
                .commit();
    }

    private void showWelcome() {
        String firstName = helper.getPreference(Utility.FIRST_NAME);
        // A section shown in the body takes the welcome's place.
        if (getSupportFragmentManager().findFragmentById(R.id.container_body) != null) {
            welcomeText.setVisibility(View.GONE);
        } else if (helper.getBooleanPreference(Utility.IS_LOGGED_IN) && !firstName.isEmpty()) {
            welcomeText.setText(getResources().getString(R.string.hey, firstName));
            welcomeText.setVisibility(View.VISIBLE);
        } else {
            welcomeText.setVisibility(View.GONE);
        }
    }
}
