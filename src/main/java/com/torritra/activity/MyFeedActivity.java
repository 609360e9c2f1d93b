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
 * A user's posts, opened from a profile ("camefrom", "target": the user, "title": the label the
 * profile showed, "my activities" or the user's).
 */
public class MyFeedActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GeneralHelper(getApplicationContext()).initActivity(this, this);
        setContentView(R.layout.activity_titled_screen);

        String title = getIntent() != null ? getIntent().getStringExtra("title") : null;
        if (title == null || title.isEmpty()) {
            title = getResources().getString(R.string.my_activities);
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
