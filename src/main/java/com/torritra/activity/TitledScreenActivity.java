/*
 * Base for screens that wrap their context through LocaleHelper, use the activity_titled_screen
 * layout and show a subclass's screenTitle() in the toolbar. The up arrow finishes the screen.
 */
package com.torritra.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.preview.R;

/**
 * A screen that shows only its title in a toolbar with a back arrow.
 */
public abstract class TitledScreenActivity extends AppCompatActivity {

    /**
     * Called once in onCreate, after the layout is set. A subclass must be able to return its
     * title by then, because fields it sets after calling super.onCreate are not yet assigned.
     */
    protected abstract String screenTitle();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GeneralHelper(getApplicationContext()).initActivity(this, this);
        setContentView(R.layout.activity_titled_screen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(screenTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The screen finishes rather than navigating to a declared parent activity.
        finish();
        return true;
    }
}
