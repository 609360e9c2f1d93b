/*
 * Drives the agenda list's row controls against the test backend: setting a reminder and taking a
 * note from a row's popup menu, then registering for a full session and cancelling that
 * registration. The test logs in, opens the agenda through AgendaScreens and taps the views. It
 * then checks the backend's stored user and session data and the app's local Realm copy. keep()
 * before the test and restore() after it put the backend's sessions, comments, speakers and likes
 * back, so changes such as the extra registration on ag2 do not carry into other tests.
 */
package com.torritra.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class AgendaRowMenuTest {
    @Rule
    public final TestRule keepFarid = AppDriver.keepUser("farid@example.com");

    @Before
    public void keep() {
        AgendaScreens.keep();
    }

    @After
    public void restore() {
        AgendaScreens.restore();
    }

    @Test
    public void rowMenusSetAReminderAndTakeANoteAndTheRowRegistersAndCancels() {
        Activity agenda = AgendaScreens.openAgenda(AgendaScreens.logIn("farid@example.com", "farid2024"));

        View keynote = AgendaScreens.row(agenda, "Opening keynote: Events that people remember");
        AgendaScreens.tapMenuItem(keynote, R.id.menuReminder);
        AgendaScreens.chooseReminder(R.id.radio10Min);
        // String.valueOf prints the stored JSON string with its quotes, which is why the expected
        // reminder value is "\"10\"".
        AppDriver.waitFor(agenda.getWindow().getDecorView(), "We will remind you 10 minutes before Opening keynote: Events that people remember.");
        assertEquals("\"10\"", String.valueOf(AppDriver.backend().user("farid@example.com").getAsJsonObject("reminders").get("ag1")));
        // The row is looked up again on every poll rather than reusing keynote, because the bell
        // icon shows only once the list has redrawn that row.
        AppDriver.idleUntil(() -> AgendaScreens.row(agenda, "Opening keynote: Events that people remember").findViewById(R.id.ivAgendaReminder).getVisibility() == View.VISIBLE);
        // The local copy keeps the choice in two fields: reminder YES, and the minutes as
        // duration.
        Agenda stored = Realm.getDefaultInstance().where(Agenda.class).equalTo("id", "ag1").findFirst();
        assertEquals("YES", stored.getReminder());
        assertEquals("10", stored.getDuration());

        // The workshop is full: a registration waits, and can be cancelled from the row.
        JsonObject seatTaken = new JsonObject();
        // The accepted registration of att-5 fills the seat, which is why the tap further down
        // leaves att-6 at PENDING rather than accepted.
        seatTaken.addProperty("userId", "att-5");
        seatTaken.addProperty("status", "ACCEPTED");
        AgendaScreens.session("ag2").getAsJsonArray("registrations").add(seatTaken);
        ((TabLayout) agenda.findViewById(R.id.tabSchedule)).getTabAt(1).select();
        // The list for the second tab loads after the tab is selected, so the row is used only
        // once its title is visible.
        AppDriver.idleUntil(() -> AgendaScreens.texts(agenda).contains("Live now: Designing for busy people"));
        AgendaScreens.tapMenuItem(AgendaScreens.row(agenda, "Live now: Designing for busy people"), R.id.menuTakeNote);
        AgendaScreens.editText(ShadowDialog.getLatestDialog()).setText("Ask about the templates");
        // button1 is the dialog's positive button, which saves the typed note.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppDriver.waitFor(agenda.getWindow().getDecorView(), "Your note has been saved.");
        // Notes are stored on the user under a key made of the item type and id, here AGENDA:ag2.
        assertTrue(String.valueOf(AppDriver.backend().user("farid@example.com").get("notes")).contains("\"AGENDA:ag2\":\"Ask about the templates\""));
        AgendaScreens.row(agenda, "Live now: Designing for busy people").findViewById(R.id.btnAgendaRegister).performClick();
        AppDriver.idleUntil(() -> AgendaScreens.texts(agenda).contains(agenda.getString(R.string.registration_pending)));
        assertEquals("PENDING", registration("att-6"));

        Button cancel = AgendaScreens.row(agenda, "Live now: Designing for busy people").findViewById(R.id.btnAgendaCancel);
        cancel.performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Cancelling removes the registration entirely, so the helper's empty result is what marks
        // completion.
        AppDriver.idleUntil(() -> registration("att-6").isEmpty());
        View workshop = AgendaScreens.row(agenda, "Live now: Designing for busy people");
        // The register button's tag becomes Clickable once registering is possible again.
        AppDriver.idleUntil(() -> "Clickable".equals(workshop.findViewById(R.id.btnAgendaRegister).getTag()));
        assertFalse(AgendaScreens.texts(agenda).contains(agenda.getString(R.string.registration_pending)));
    }

    /**
     * Returns the status of userId's registration on ag2, reading the backend's live array on
     * every call so that polling sees changes; returns the empty string when there is none.
     */
    private static String registration(String userId) {
        JsonArray registrations = AgendaScreens.session("ag2").getAsJsonArray("registrations");
        for (int i = 0; i < registrations.size(); i++) {
            if (userId.equals(registrations.get(i).getAsJsonObject().get("userId").getAsString())) {
                return registrations.get(i).getAsJsonObject().get("status").getAsString();
            }
        }
        return "";
    }
}
