/*
 * Robolectric tests that drive the app through AppDriver to an attendee's profile and check both
 * the screen and the backend state it changes. The profile is reached in two ways: from the author
 * of a contest entry, or from the profile image on an entry screen. Every test logs in as the same
 * viewer, the user the keepViewer rule is built for, and reads that user's backend bookmarks and
 * notes back after acting. Loading is asynchronous, so each check that depends on data waits with
 * AppDriver.idleUntil. The offline cases cut the network on the shadow ConnectivityManager and
 * count view_profile_v2 requests, or delete the stored Attendee row in Realm.
 */
package com.torritra.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.torritra.AppDriver;
import com.torritra.activity.SetMeetingActivity;
import com.torritra.activity.SingleUserChatActivity;
import com.torritra.models.statecall.offline.Attendee;
import com.torritra.preview.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class AttendeeProfileTest {
    /**
     * The rule is made for the same account every test logs in with, so the bookmark and note
     * writes below land on the user it covers.
     */
    @Rule
    public final TestRule keepViewer = AppDriver.keepUser("elena@example.com");

    /**
     * True only when the viewer's backend record has a bookmarks object with an ATTENDEE array
     * holding id as a JSON string. A missing bookmarks object or ATTENDEE key gives false instead
     * of throwing.
     */
    private static boolean bookmarked(String id) {
        JsonObject bookmarks = AppDriver.backend().user("elena@example.com").getAsJsonObject("bookmarks");
        return bookmarks != null && bookmarks.has("ATTENDEE") && bookmarks.getAsJsonArray("ATTENDEE").contains(new JsonPrimitive(id));
    }

    @Test
    public void attendeeProfileLoadsAndOffersBookmarkNoteChatAndMeeting() {
        Activity main = AppDriver.logIn("elena@example.com", "elena2024");
        // The author of this entry is att-4, as the bookmark, note and intent checks below show.
        Activity profile = AppDriver.openAuthorProfile(main, "Photo contest", "Sunrise over the venue");
        // Waits for the about text before asserting the rest. The visible text list is passed as
        // the failure message, so a miss prints everything on screen.
        AppDriver.idleUntil(() -> ProfileDriver.texts(profile).contains("Sustainable retail."));
        assertTrue(ProfileDriver.texts(profile).toString(), ProfileDriver.texts(profile).containsAll(Arrays.asList("Dana Okafor", "Founder",
                "Greenleaf", "Sustainability", "Startups", "Investors", "Partnership", "Retail")));

        // The view is already selected right after the click, before any reply; the snackbar and
        // the backend list are checked only once the request has been answered.
        profile.findViewById(R.id.linearAttendeeBookmark).performClick();
        assertTrue(profile.findViewById(R.id.linearAttendeeBookmark).isSelected());
        AppDriver.idleUntil(() -> "Dana Okafor has been added to your favourites.".equals(ProfileDriver.snackbar(profile)));
        assertTrue(bookmarked("att-4"));

        profile.findViewById(R.id.linearAttendeeTakeNote).performClick();
        // The note dialog's EditText is filled, and the main looper is idled so the change is
        // processed before the positive button submits it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AppDriver.find(dialog.getWindow().getDecorView(), EditText.class).setText("Ask about the cloud talk");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A saved note turns the take-note label to the event's themeColor, so the expected colour
        // is parsed from the backend event rather than fixed. The note is stored under the key
        // ATTENDEE:att-4.
        int theme = Color.parseColor(AppDriver.backend().state().event().get("themeColor").getAsString());
        AppDriver.idleUntil(() -> ((TextView) profile.findViewById(R.id.tvTakeNote)).getCurrentTextColor() == theme);
        assertEquals("Ask about the cloud talk", AppDriver.backend().user("elena@example.com").getAsJsonObject("notes").get("ATTENDEE:att-4").getAsString());

        profile.findViewById(R.id.btnChat).performClick();
        // getNextStartedActivity consumes each intent, so the second call below sees the meeting
        // intent. Joining targetId and name into one string checks both extras in one assertion.
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(SingleUserChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("att-4 Dana Okafor", chat.getStringExtra("targetId") + " " + chat.getStringExtra("name"));
        profile.findViewById(R.id.btnMeet).performClick();
        Intent meeting = shadowOf(profile).getNextStartedActivity();
        assertEquals(SetMeetingActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals("att-4 Dana Okafor", meeting.getStringExtra("targetId") + " " + meeting.getStringExtra("name"));
    }

    @Test
    public void bookmarkFlipsAtOnceAndFlipsBackWhenTheServerFails() {
        Activity main = AppDriver.logIn("elena@example.com", "elena2024");
        // The author of this entry is att-6. Its profile has a Twitter link, so a Connect heading
        // shows but no Facebook row.
        Activity profile = AppDriver.openAuthorProfile(main, "Ideas board", "Which track should we add?");
        AppDriver.idleUntil(() -> ProfileDriver.texts(profile).contains("Consulting"));
        assertTrue(ProfileDriver.texts(profile).containsAll(Arrays.asList("Connect", "Twitter")));
        assertFalse(ProfileDriver.texts(profile).contains("Facebook"));
        View bookmark = profile.findViewById(R.id.linearAttendeeBookmark);
        assertFalse(bookmark.isSelected());

        // Queues a 500 with this message for the bookmark request. The click must still select the
        // view at once, then show the server's message, deselect it and leave att-6 out of the
        // backend bookmarks.
        AppDriver.backend().state().failNext("bookmark", 500, "The server is busy.");
        bookmark.performClick();
        assertTrue(bookmark.isSelected());
        AppDriver.idleUntil(() -> "The server is busy.".equals(ProfileDriver.snackbar(profile)));
        assertFalse(bookmark.isSelected());
        assertFalse(bookmarked("att-6"));
    }

    @Test
    public void offlineTheStoredCopyIsShownWithoutAsking() {
        Activity main = AppDriver.logIn("elena@example.com", "elena2024");
        Activity entry = AppDriver.openEntry(main, "Photo contest", "Sunrise over the venue");
        // The entry must show its author name before its profile image is tapped.
        AppDriver.idleUntil(() -> ((TextView) entry.findViewById(R.id.txtName)).length() > 0);
        // The request count is taken before going offline; an equal count afterwards shows the
        // profile came from the stored copy without a request.
        int asked = AppDriver.backend().state().requests("view_profile_v2").size();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        entry.findViewById(R.id.ivProfileImage).performClick();
        Activity profile = AppDriver.next(entry);
        assertTrue(ProfileDriver.texts(profile).toString(), ProfileDriver.texts(profile).containsAll(Arrays.asList("Dana Okafor", "Founder", "Greenleaf",
                "Sustainable retail.", "Sustainability", "Startups", "Investors", "Partnership", "Retail")));
        assertEquals(asked, AppDriver.backend().state().requests("view_profile_v2").size());
        // Dana has no links: no connect heading and no link rows
        for (String link : new String[]{"Connect", "Facebook", "Twitter", "LinkedIn"}) {
            assertFalse(ProfileDriver.texts(profile).contains(link));
        }
    }

    @Test
    public void aProfileLoadedWithoutAStoredCopyIsStoredForOffline() {
        Activity main = AppDriver.logIn("elena@example.com", "elena2024");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Deleting att-4's stored Attendee rows in a transaction makes the first open fetch
        // online. Opening again offline then shows that the fetch was stored.
        realm.where(Attendee.class).equalTo("id", "att-4").findAll().deleteAllFromRealm();
        realm.commitTransaction();
        Activity entry = AppDriver.openEntry(main, "Photo contest", "Sunrise over the venue");
        AppDriver.idleUntil(() -> ((TextView) entry.findViewById(R.id.txtName)).length() > 0);
        entry.findViewById(R.id.ivProfileImage).performClick();
        Activity online = AppDriver.next(entry);
        AppDriver.idleUntil(() -> ProfileDriver.texts(online).contains("Sustainable retail."));
        // The online profile is finished so the next tap opens a fresh screen that has to load
        // offline.
        online.finish();

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        entry.findViewById(R.id.ivProfileImage).performClick();
        Activity offline = AppDriver.next(entry);
        assertTrue(ProfileDriver.texts(offline).toString(), ProfileDriver.texts(offline).containsAll(Arrays.asList("Dana Okafor", "Sustainable retail.", "Investors")));
    }
}
