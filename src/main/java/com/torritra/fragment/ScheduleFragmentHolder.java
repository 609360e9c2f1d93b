/*
 * Hosts ScheduleFragment under a titled toolbar. The app's locale is applied to the base context
 * before anything is created, and the screen closes when the toolbar's up arrow is pressed.
 */
package com.torritra.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.torritra.activity.ScheduleInfoActivity;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.preview.R;

/**
 * The agenda screen, opened from the side panel: a toolbar over ScheduleFragment.
 */
public class ScheduleFragmentHolder extends AppCompatActivity {

    // The registration list of this screen while it is shown (AgendaListFragment sets it).
    public static ScheduleInfoActivity.AgendaActionListener agendaActionListener;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneralHelper helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);
        setContentView(R.layout.activity_titled_screen);

        helper.setThemedToolbar(this, getResources().getString(R.string.agenda_title));

        // After recreation the fragment manager restores the existing ScheduleFragment, so adding
        // one only on first creation avoids a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_body, new ScheduleFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the front, so the helper is given this activity
        // again after another screen was on top.
        new GeneralHelper(getApplicationContext()).updateCurrentActivity(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true reports the up navigation as handled.
        finish();
        return true;
    }
}
