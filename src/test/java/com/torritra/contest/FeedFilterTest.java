package com.torritra.contest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.torritra.AppDriver;
import com.torritra.activity.AttendeeFilterActivity;
import com.torritra.fragment.FeedFilterFragment;
import com.torritra.helper.GeneralHelper;
import com.torritra.preview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedFilterTest {

    /** From the filter screen, opens the tags and ticks the one named name. */
    private static void pickTag(Activity filter, String name) {
        filter.findViewById(R.id.linearTags).performClick();
        Activity tags = AppDriver.next(filter);
        ListView list = tags.findViewById(R.id.lvFilterChoices);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        tags.findViewById(R.id.btnFilterDone).performClick();
    }

    @Test
    public void feedFilterChoicesReachTheRealKeysOnlyOnApply() {
        // The feed's filter bar opens the filter screen; the event's state comes with the login.
        ContestSteps.logIn("asha@example.com", "asha123");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FeedFilterFragment()).commitNow();
        View applied = host.findViewById(R.id.tvFeedFilterApplied);
        assertEquals(View.GONE, applied.getVisibility());
        GeneralHelper prefs = new GeneralHelper(host);

        host.findViewById(R.id.linFeedFilter).performClick();
        Activity filter = AppDriver.next(host);
        assertEquals(AttendeeFilterActivity.class, filter.getClass());
        pickTag(filter, "networking");
        assertEquals("[\"tg7\"]", prefs.getPreference("selected_feed_custom_tag_tmp"));
        assertEquals("", prefs.getPreference("selected_feed_custom_tag"));
        filter.finish();

        // Leaving without Apply drops the choice: the next visit starts from the real keys.
        host.findViewById(R.id.linFeedFilter).performClick();
        Activity again = AppDriver.next(host);
        assertEquals("", prefs.getPreference("selected_feed_custom_tag_tmp"));
        assertEquals(View.GONE, applied.getVisibility());
        pickTag(again, "networking");
        again.findViewById(R.id.btnApply).performClick();
        assertEquals("[\"tg7\"]", prefs.getPreference("selected_feed_custom_tag"));
        assertEquals(View.VISIBLE, applied.getVisibility());
    }
}
