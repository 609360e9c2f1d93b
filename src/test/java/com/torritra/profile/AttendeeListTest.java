/*
 * One Robolectric test through the Attendees section. It filters the list by industry with a
 * reversed name sort and clears the filter again. It then opens a profile with no network, and
 * checks that a bookmark set on the profile reaches the list row. names reads the name of each
 * bound row, and row finds a row by that name.
 */
package com.torritra.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torritra.AppDriver;
import com.torritra.activity.AttendeeProfileActivity;
import com.torritra.preview.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Tall enough to show every attendee's row.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class AttendeeListTest {
    @Rule
    public final TestRule keepUser = AppDriver.keepUser("asha@example.com");

    /**
     * Reads only rows that are bound as children, which is why the screen is made tall.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvAttendeeListName)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView list, String name) {
        // indexOf gives -1 for a name not shown, and getChildAt then returns null.
        return list.getChildAt(names(list).indexOf(name));
    }

    @Test
    public void attendeesAreFilteredSortedOpenedOfflineAndFollowTheProfilesBookmark() {
        Activity main = AppDriver.logIn("asha@example.com", "asha123");
        View view = AppDriver.openSection(main, "Attendees").getView();
        RecyclerView list = view.findViewById(R.id.recycleAttendee);
        List<String> everyone = Arrays.asList("Ben Carter", "Chen Li", "Dana Okafor", "Elena Garcia", "Farid Haddad", "Grace Kim");
        // With no filter, all six attendees are listed in name order.
        AppDriver.idleUntil(() -> names(list).equals(everyone));

        // Industry "Software", and the name sort clicked twice: by name backwards.
        view.findViewById(R.id.tvAttendeeFilter).performClick();
        Activity filter = AppDriver.next(main);
        filter.findViewById(R.id.linearIndustries).performClick();
        Activity industries = AppDriver.next(filter);
        ListView choices = industries.findViewById(R.id.lvFilterChoices);
        // Finds Software by its item text rather than a fixed position and clicks it through the
        // shadow.
        for (int i = 0; i < choices.getCount(); i++) {
            if ("Software".equals(choices.getItemAtPosition(i))) {
                shadowOf(choices).performItemClick(i);
            }
        }
        industries.findViewById(R.id.btnFilterDone).performClick();
        filter.findViewById(R.id.cardSortFilter).performClick();
        filter.findViewById(R.id.cardSortFilter).performClick();
        filter.findViewById(R.id.btnApply).performClick();
        // Only two attendees work in Software, and they are listed in reverse name order.
        AppDriver.idleUntil(() -> names(list).equals(Arrays.asList("Grace Kim", "Chen Li")));
        // A clear link shows while a filter is applied and hides again once it is cleared.
        assertEquals(View.VISIBLE, view.findViewById(R.id.tvAttendeeClearFilter).getVisibility());

        view.findViewById(R.id.tvAttendeeClearFilter).performClick();
        AppDriver.idleUntil(() -> names(list).equals(everyone));
        assertEquals(View.GONE, view.findViewById(R.id.tvAttendeeClearFilter).getVisibility());

        // Offline the profile shows the copy stored under the row's id.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline part.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the app counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row(list, "Dana Okafor").performClick();
        Activity profile = AppDriver.next(main);
        assertEquals(AttendeeProfileActivity.class, profile.getClass());
        // The profile must show Dana's stored name, about text and looking-for entry; the texts
        // found are printed if it fails.
        assertTrue(ProfileDriver.texts(profile).toString(), ProfileDriver.texts(profile).containsAll(Arrays.asList("Dana Okafor", "Sustainable retail.", "Investors")));

        // The network is restored before bookmarking, so the bookmark can be sent.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertTrue(!row(list, "Dana Okafor").findViewById(R.id.ivAttendeeListBookmark).isSelected());
        profile.findViewById(R.id.linearAttendeeBookmark).performClick();
        // The list row picks up the bookmark made on the profile screen.
        AppDriver.idleUntil(() -> row(list, "Dana Okafor").findViewById(R.id.ivAttendeeListBookmark).isSelected());
    }
}
