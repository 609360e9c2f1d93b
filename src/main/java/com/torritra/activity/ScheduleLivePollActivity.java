/*
 * Shows a screen in the app's locale with a themed toolbar and closes it when the up arrow is
 * pressed. The toolbar shows the "title" extra, or the session_polls string when that extra is
 * missing or empty.
 */
package com.torritra.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.preview.R;

/**
 * The live polls of a session ("agenda_id"), opened from the session's poll row under "title".
 */
public class ScheduleLivePollActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before the activity is built, so the resources it loads,
        // including the fallback title, come from the context that LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneralHelper helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);
        setContentView(R.layout.activity_titled_screen);

        String title = getIntent().getStringExtra("title");
        helper.setThemedToolbar(this, title == null || title.isEmpty() ? getResources().getString(R.string.session_polls) : title);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the framework the up press was handled, so the screen just closes
        // and no parent activity is opened.
        finish();
        return true;
    }
}
