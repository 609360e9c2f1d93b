/*
 * Looks up one stored agenda session in Realm and fills a padded list, built in code, with its
 * exhibitors and sponsors through ScheduleAdapter. The Realm opened in onCreate stays open until
 * onDestroy because the adapter reads the session's managed lists.
 */
package com.torritra.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.agenda.ScheduleAdapter;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;

import io.realm.Realm;

/**
 * Every sponsor and exhibitor of the stored session "agenda_id", under "title".
 */
public class AgendaSponsorByActivity extends AppCompatActivity {

    private Realm realm;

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
        helper.setThemedToolbar(this, title == null || title.isEmpty() ? getResources().getString(R.string.sponsors) : title);

        realm = Realm.getDefaultInstance();
        // Besides the session id, the event and organiser ids from preferences must match, so a
        // session with the same id stored for another event is not shown; with no match the list
        // gets no adapter and stays empty.
        Agenda agenda = realm.where(Agenda.class)
                .equalTo("id", getIntent().getStringExtra("agenda_id"))
                .equalTo("eventId", helper.getPreference(Utility.EVENT_ID))
                .equalTo("organiserId", helper.getPreference(Utility.ORGANISER_ID))
                .findFirst();
        RecyclerView partnerList = new RecyclerView(this);
        partnerList.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // 16 dp is converted to pixels for the current screen density and applied on all four
        // sides.
        int padding = helper.dpToPx(this, 16);
        partnerList.setPadding(padding, padding, padding, padding);
        if (agenda != null) {
            partnerList.setAdapter(new ScheduleAdapter(this, this, "AgendaSponsorByActivity", agenda.getExhibitors(), agenda.getSponsors(), ScheduleAdapter.ALL));
        }
        ((FrameLayout) findViewById(R.id.container_body)).addView(partnerList);
    }

    @Override
    protected void onDestroy() {
        // Closing invalidates the managed agenda objects, so it waits until the screen is gone;
        // nulling the field marks it as closed.
        if (realm != null) {
            realm.close();
            realm = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
