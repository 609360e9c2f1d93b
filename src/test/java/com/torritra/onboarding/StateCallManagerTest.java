/*
 * Robolectric tests of how the main screen follows changes to the event in the fake backend. A new
 * section and a notice set after login must show up without restarting the app. A failing state
 * request at launch must keep the stored side panel rows. The stored settings must show the five
 * shortcuts on the user's own profile. Each test edits the shared backend state, and restore
 * removes the added section and blanks the notice settings afterwards. rows reads the side panel
 * as a list of texts.
 */
package com.torritra.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torritra.AppDriver;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendState;

@RunWith(RobolectricTestRunner.class)
public class StateCallManagerTest {

    /**
     * The same backend state that AppDriver serves, so edits here are what the app loads.
     */
    private final BackendState state = AppDriver.backend().state();
    /**
     * A custom section added by one test; restore removes it by JSON equality with this same
     * object.
     */
    private final JsonObject floorPlan = JsonParser.parseString(
            "{\"id\": \"90\", \"name\": \"Floor plan\", \"type\": \"CUSTOM\", \"sectionTypeId\": \"3\", \"customSectionId\": \"21\", \"position\": 90}").getAsJsonObject();

    @After
    public void restore() {
        state.list("sections").remove(floorPlan);
        state.setEventSetting("noticeFlag", "");
        state.setEventSetting("noticeTitle", "");
    }

    @Test
    public void aSectionsStateRequestFindsTheUpdateAndThePanelShowsTheNewSectionWithoutARestart() {
        Activity main = Onboarding.login("asha@example.com", "asha123");
        // Changed after login, so only a later state request can bring the section and notice to
        // the app.
        state.addSection(floorPlan);
        state.setEventSetting("noticeTitle", "Programme changed");
        state.setEventSetting("noticeFlag", "1");

        // Tapping a side panel row is the step after which the new row and the notice are
        // expected.
        AppDriver.tapRow(main, "Sponsors");
        AppDriver.idleUntil(() -> rows(main).contains("Floor plan"));
        // The notice title is expected as the title of the dialog that opens.
        assertEquals("Programme changed", shadowOf(AppDriver.openDialog()).getTitle().toString());
    }

    @Test
    public void aFailedStateRequestAtTheStartKeepsTheStoredSections() {
        Onboarding.login("asha@example.com", "asha123");
        // Only the next state_call answers 503 with this message.
        state.failNext("state_call", 503, "The event is being updated.");

        // The relaunch has to fall back on the sections stored from the earlier login.
        Activity main = AppDriver.launch();
        AppDriver.idleUntil(() -> !rows(main).isEmpty());
        assertTrue(rows(main).toString(), rows(main).contains("Sponsors"));
        // The failed request's message is shown as a toast.
        assertEquals("The event is being updated.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStoredSettingsShowTheOwnProfilesShortcuts() {
        Activity main = Onboarding.login("asha@example.com", "asha123");
        AppDriver.tapRow(main, main.getString(R.string.side_panel_my_profile));
        Activity profile = AppDriver.next(main);
        // Waits until the profile layout with the shortcuts has been inflated.
        AppDriver.idleUntil(() -> profile.findViewById(R.id.linearMySessions) != null);
        for (int id : new int[]{R.id.linearMyBusinessCard, R.id.linearMyFavourites, R.id.linearMySessions, R.id.linearMyNotes, R.id.linearMyMeetings}) {
            assertEquals(View.VISIBLE, profile.findViewById(id).getVisibility());
        }
    }

    private static List<String> rows(Activity main) {
        List<String> rows = new ArrayList<>();
        ViewGroup menu = main.findViewById(R.id.linearDrawerMenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Each child of the drawer menu is read as a TextView, so the menu must hold only text
            // rows.
            rows.add(((TextView) menu.getChildAt(i)).getText().toString());
        }
        return rows;
    }
}
