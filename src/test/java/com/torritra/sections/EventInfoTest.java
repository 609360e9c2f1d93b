/*
 * Checks the event info section against event settings written into the shared backend state. That
 * state outlives a single test, so the keys in SETTINGS are copied before each test and written
 * back after it, and the screens are closed so the banner timer stops. One test places the start a
 * month ahead and checks the title, date range, address, countdown and banner dots; the other
 * empties fields and expects their rows to be hidden.
 */
package com.torritra.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import backend.BackendState;

@RunWith(RobolectricTestRunner.class)
public class EventInfoTest {
    /**
     * Only these keys are written back after a test, so a test that changes any other event
     * setting leaves it changed for later tests.
     */
    private static final String[] SETTINGS = {"startTimeMilli", "endTimeMilli", "address", "description", "showCountdown"};
    private final BackendState state = AppDriver.backend().state();
    private JsonObject saved;

    @Before
    public void keepSettings() {
        // A deep copy keeps the saved values apart from the object that event() returns.
        saved = state.event().deepCopy();
    }

    @After
    public void restoreSettings() {
        for (String key : SETTINGS) {
            // Each value goes back as a string, the same form the tests use to set them.
            state.setEventSetting(key, saved.get(key).getAsString());
        }
        // Closing the app's screens stops the section's banner timer.
        AppDriver.closeScreens();
    }

    @Test
    public void eventInfoShowsBannersCountdownAndDetails() {
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // One month ahead, on day 10 at 10:00 UTC, gives a start that lies in the future, and an
        // end one day later. The range therefore reads "10 - 11" followed by the month and year.
        start.add(Calendar.MONTH, 1);
        start.set(Calendar.DAY_OF_MONTH, 10);
        start.set(Calendar.HOUR_OF_DAY, 10);
        state.setEventSetting("startTimeMilli", String.valueOf(start.getTimeInMillis()));
        state.setEventSetting("endTimeMilli", String.valueOf(start.getTimeInMillis() + TimeUnit.DAYS.toMillis(1)));
        // toDays truncates, and the screen computes its count a moment later. At 30.0001 days this
        // gives 30, while the screen may already see 29.9999 and show 29, so the assertion accepts
        // daysLeft or one less.
        long daysLeft = TimeUnit.MILLISECONDS.toDays(start.getTimeInMillis() - System.currentTimeMillis());

        Activity main = Sections.logInAsAsha();
        Fragment info = AppDriver.openSection(main, "Event info");
        View view = info.getView();
        // The month is formatted in UTC, like the calendar above, so month and year match the
        // start even near a month boundary.
        SimpleDateFormat month = new SimpleDateFormat("MMM, yyyy", Locale.getDefault());
        month.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(Sections.texts(view).toString(), Sections.texts(view).containsAll(Arrays.asList("Torritra Summit",
                "10 - 11 " + month.format(start.getTime()), "Harbour Convention Centre, 1 Quay Street, Lisbon", "Get directions")));
        String days = ((TextView) view.findViewById(R.id.tvCounterDaysHead)).getText().toString();
        assertTrue(days, days.equals("" + daysLeft) || days.equals("" + (daysLeft - 1)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.tableTimeCounter).getVisibility());

        // The banner timer's first run moves to the second banner, and its dot is the selected one.
        ViewPager banners = view.findViewById(R.id.viewPagerInfo);
        // Two banners are expected, and the timer's first run moves from index 0 to index 1.
        assertEquals(2, banners.getAdapter().getCount());
        AppDriver.idleUntil(() -> banners.getCurrentItem() == 1);
        ViewGroup dots = view.findViewById(R.id.pager_dots);
        // Each dot is identified by the drawable resource it was created from: after the move,
        // index 0 must be unselected and index 1 selected.
        assertEquals(R.drawable.unselected_indicator_dot, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.selected_indicator_dot, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void absentFieldsHideTheirRows() {
        // Empty strings and "NO" mark the fields as absent. The date row stays visible because the
        // start and end settings are left as they were.
        state.setEventSetting("address", "");
        state.setEventSetting("description", "");
        state.setEventSetting("showCountdown", "NO");
        Activity main = Sections.logInAsAsha();
        View view = AppDriver.openSection(main, "Event info").getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.linInfoData).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.linInfoAddress).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.linInfoDirection).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.webviewInfoAboutDescription).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tableTimeCounter).getVisibility());
    }
}
