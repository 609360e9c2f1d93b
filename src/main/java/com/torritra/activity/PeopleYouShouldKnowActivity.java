package com.torritra.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.listeners.BookmarkUpdateListener;
import com.torritra.preview.R;

/**
 * The attendees suggested to a user, opened from a profile's "view all" ("targetId").
 */
public class PeopleYouShouldKnowActivity extends AppCompatActivity {

    // Told by the profile screens when an attendee of this list was bookmarked or un-bookmarked.
    public static BookmarkUpdateListener bookmarkUpdateListener;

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
        getSupportActionBar().setTitle(getResources().getString(R.string.people_you_should_know));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
