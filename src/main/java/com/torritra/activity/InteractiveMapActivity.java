/*
 * A single centered line naming the requested map location is shown under a themed toolbar. The
 * text view is created in code and added to the layout's body frame, and the toolbar's up action
 * closes the screen.
 */
package com.torritra.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.preview.R;

/**
 * The event's map at a location ("map_location_id"), opened from a session's place under "title".
 */
public class InteractiveMapActivity extends AppCompatActivity {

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

        String title = getIntent().getStringExtra("title");
        // A missing or empty title falls back to the generic interactive-map label.
        helper.setThemedToolbar(this, title == null || title.isEmpty() ? getResources().getString(R.string.interactive_map) : title);

        TextView locationText = new TextView(this);
        locationText.setGravity(Gravity.CENTER);
        // The location id is passed as the format argument of the map_location string, exactly as
        // it came in the intent.
        locationText.setText(getResources().getString(R.string.map_location, getIntent().getStringExtra("map_location_id")));
        ((FrameLayout) findViewById(R.id.container_body)).addView(locationText);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells AppCompat that the up navigation was handled here.
        finish();
        return true;
    }
}
