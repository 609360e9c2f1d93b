/*
 * Robolectric tests that drive an attendee's meeting slot settings through the app and check what
 * the fake backend stores for user att-1. Each test logs in and opens the settings through
 * openFromSidePanel, which returns only once the loaded duration is shown. The closing tests then
 * open the close-slots dialog with openCloseSlots and fill a range with pickRange. Backend request
 * counts are read before acting, so a test can prove that a step sent nothing.
 */
package com.torritra.meeting;

import static com.torritra.AppDriver.waitFor;
import static com.torritra.meeting.MeetingScreens.at;
import static com.torritra.meeting.MeetingScreens.hour;
import static com.torritra.meeting.MeetingScreens.pickDay;
import static com.torritra.meeting.MeetingScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.preview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SlotSettingsTest {

    /**
     * Reads a field of the backend's att-1 user as plain text. The JSON text has its quotes
     * stripped, so a stored string "15" and a number 15 both read "15". A missing key reads "",
     * which lets idleUntil poll before the field exists.
     */
    private static String ashas(String key) {
        JsonObject user = AppDriver.backend().user("att-1");
        return user.has(key) ? user.get(key).toString().replace("\"", "") : "";
    }

    /** Logs in and opens the slot settings from the main screen's side panel. */
    private static Activity openFromSidePanel() {
        Activity main = AppDriver.logIn("asha@example.com", "asha123");
        AppDriver.tapRow(main, "Meeting slot settings");
        Activity settings = AppDriver.next(main);
        TextView duration = settings.findViewById(R.id.tvSlotDurationMin);
        // The duration label fills only after the settings have loaded, so waiting for it keeps
        // assertions off an empty screen.
        AppDriver.idleUntil(() -> duration.getText().length() > 0);
        return settings;
    }

    private static View openCloseSlots(Activity settings) {
        settings.findViewById(R.id.rowClosedSlot).performClick();
        // The row's click shows a dialog, and ShadowDialog hands back the latest one. Its decor
        // view is returned so ids inside the dialog can be found.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Picks day, hour and minute for "From", which moves on to "To", then for "To". */
    private static void pickRange(View dialog, int fromHour, int fromMinute, int toHour, int toMinute) {
        // The steps must run in this order: the first day, hour and minute fill From, and the
        // second set fills To. Both use day index 1, so the range lies within one day. fromMinute
        // and toMinute are view ids, not minute counts: for example, R.id.tvMinutes0 picks :00.
        dialog.findViewById(R.id.rowSelectSlot).performClick();
        pickDay(dialog, 1);
        hour(dialog, fromHour).performClick();
        dialog.findViewById(fromMinute).performClick();
        pickDay(dialog, 1);
        hour(dialog, toHour).performClick();
        dialog.findViewById(toMinute).performClick();
    }

    @Test
    public void busySwitchAndSlotDurationAreSaved() {
        // Counted before the screen opens, so the check that follows proves that opening it saved
        // nothing.
        int saved = AppDriver.backend().state().requests("meeting_settings").size();
        Activity settings = openFromSidePanel();
        View root = settings.getWindow().getDecorView();
        Spinner duration = settings.findViewById(R.id.spinnerSlotDuration);
        assertEquals("30 minutes", duration.getSelectedItem());
        assertEquals(saved, AppDriver.backend().state().requests("meeting_settings").size());

        // Position 0 is expected to store 15 and position 1 to store 30. Selecting 1 afterwards
        // puts back the default the first assertion saw.
        duration.setSelection(0, false);
        AppDriver.idleUntil(() -> ashas("slotDuration").equals("15"));
        duration.setSelection(1, false);
        AppDriver.idleUntil(() -> ashas("slotDuration").equals("30"));

        View busy = settings.findViewById(R.id.switchSlot);
        tap(busy);
        // Turning busy on is confirmed by this message, and the slot container is then hidden.
        waitFor(root, "You will not receive meeting requests.");
        assertEquals("YES", ashas("meetingBusy"));
        assertEquals(View.GONE, settings.findViewById(R.id.linearSlotContainer).getVisibility());
        tap(busy);
        // The second tap must both store NO and show the container again, which leaves att-1 as
        // the test found it.
        AppDriver.idleUntil(() -> ashas("meetingBusy").equals("NO")
                && settings.findViewById(R.id.linearSlotContainer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void slotsAreClosedListedAndReopened() {
        Activity settings = openFromSidePanel();
        View root = settings.getWindow().getDecorView();
        View dialog = openCloseSlots(settings);
        // Closes 10:00 to 11:30 on day 1.
        pickRange(dialog, 10, R.id.tvMinutes0, 11, R.id.tvMinute30);
        // The toolbar subtitle acts as the save button for the chosen range.
        dialog.findViewById(R.id.toolbar_sub_title).performClick();
        waitFor(root, "The slot has been closed.");
        JsonObject closed = ((JsonArray) AppDriver.backend().user("att-1").get("closedSlots")).get(0).getAsJsonObject();
        // The backend keeps the times as millisecond strings, so the expected values from at() are
        // turned into strings before comparing.
        assertEquals(String.valueOf(at(1, 10, 0)), closed.get("meetingStartTimeMilli").getAsString());
        assertEquals(String.valueOf(at(1, 11, 30)), closed.get("meetingEndTimeMilli").getAsString());

        // Closed and opened again, the dialog lists the range from the backend.
        ViewGroup toolbar = dialog.findViewById(R.id.toolbar);
        // Clicks each ImageButton in the toolbar, which closes the dialog, so the reopened dialog
        // has to list the range from the backend.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        View again = openCloseSlots(settings);
        waitFor(again, "10:00 AM - 11:30 AM");
        // Reopening asks for confirmation in an AlertDialog; its positive button confirms.
        again.findViewById(R.id.tvReopenSlot).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(root, "The slot has been reopened.");
        // Reopening empties the user's closedSlots array.
        assertEquals(0, ((JsonArray) AppDriver.backend().user("att-1").get("closedSlots")).size());
        // The dialog still open drops the row without being reopened.
        assertFalse(AppDriver.visibleTexts(again).contains("10:00 AM - 11:30 AM"));
    }

    @Test
    public void aFromAfterItsToIsRefusedAndTheBackgroundResetsThePicker() {
        // Counted first, so the test can show that the refused range sent no close_slot request.
        int closing = AppDriver.backend().state().requests("close_slot").size();
        Activity settings = openFromSidePanel();
        View dialog = openCloseSlots(settings);
        // From 12:00 is later than To 10:30 on the same day.
        pickRange(dialog, 12, R.id.tvMinutes0, 10, R.id.tvMinute30);
        dialog.findViewById(R.id.toolbar_sub_title).performClick();
        waitFor(settings.getWindow().getDecorView(), "The start of the slots must be before their end");
        // The refusal happens in the app: no close_slot request reached the backend.
        assertEquals(closing, AppDriver.backend().state().requests("close_slot").size());

        // Tapping the dialog's background resets the picker. Both labels go back to From and To,
        // the To time is hidden and save is disabled.
        dialog.findViewById(R.id.relContainer).performClick();
        assertEquals("From", ((TextView) dialog.findViewById(R.id.tvFromShow)).getText().toString());
        assertEquals("To", ((TextView) dialog.findViewById(R.id.tvToShow)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.tvToShowTime).getVisibility());
        assertFalse(dialog.findViewById(R.id.toolbar_sub_title).isEnabled());

        // The next range starts again with "From".
        dialog.findViewById(R.id.rowSelectSlot).performClick();
        // After the reset, the first pick fills From again. Its time reads "9:00", and the To view
        // becomes visible for the next pick.
        pickDay(dialog, 1);
        hour(dialog, 9).performClick();
        dialog.findViewById(R.id.tvMinutes0).performClick();
        assertEquals("9:00", ((TextView) dialog.findViewById(R.id.tvFromShowTime)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.viewTo).getVisibility());
    }
}
