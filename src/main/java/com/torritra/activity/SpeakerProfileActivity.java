package com.torritra.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.models.statecall.offline.Exhibitor;
import com.torritra.models.statecall.offline.Sponsor;
import com.torritra.preview.R;

/**
 * The profile of an exhibitor ("exhibitor") or a sponsor ("sponsor"), opened from their lists and
 * cards ("cameFrom", "position", "type"). The toolbar carries the name.
 */
public class SpeakerProfileActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GeneralHelper(getApplicationContext()).initActivity(this, this);
        setContentView(R.layout.activity_titled_screen);

        String title = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getSerializableExtra("exhibitor") != null) {
                title = ((Exhibitor) getIntent().getSerializableExtra("exhibitor")).getName();
            } else if (getIntent().getSerializableExtra("sponsor") != null) {
                title = ((Sponsor) getIntent().getSerializableExtra("sponsor")).getName();
            }
        }
        if (title == null || title.isEmpty()) {
            title = getResources().getString(R.string.speaker_profile);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
