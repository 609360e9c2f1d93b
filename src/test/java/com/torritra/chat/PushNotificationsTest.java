/*
 * Robolectric tests for the push, SMS and email notification settings screens, which are reached
 * from the side panel. They check which rows and boxes each screen shows, what an update_settings
 * request carries, and that a reopened screen shows what was saved. Each test logs in, opens a
 * screen through loaded() so that the settings answer is on screen, and presses boxes. Any step
 * that should save is wrapped in saving(), which compares the backend's update_settings count
 * before and after the step and returns the newest request. Every reopen starts again from the
 * same main activity.
 */
package com.torritra.chat;

import static com.torritra.chat.ChatDriver.press;
import static com.torritra.chat.ChatDriver.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.preview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    /**
     * Push box ids, listed in the same order as the rows in rowsShown. On first load the push
     * screen is expected to show each of them checked.
     */
    private static final int[] PUSH_BOXES = {R.id.checkAdminPollConducted, R.id.checkAdminPostConducted, R.id.checkNewActivity,
            R.id.checkOrganizerNotification, R.id.checkMeetingRequest, R.id.checkChatNotification, R.id.checkProfileView, R.id.checkBusinessCard};
    private static final int[] EMAIL_BOXES = {R.id.checkMeetingRequest, R.id.checkChatNotification, R.id.checkProfileView};

    @Test
    public void pushSettingsFromTheSidePanelAreSavedAndShownAgain() {
        Activity main = AppDriver.logIn("grace@example.com", "grace2024");
        Activity push = loaded(ChatDriver.openFromSidePanel(main, R.string.push_notifications));
        assertEquals(push.getString(R.string.push_notifications), ((TextView) push.findViewById(R.id.toolbar_title)).getText().toString());
        for (int box : PUSH_BOXES) {
            assertTrue(shown(push, box) && checked(push, box));
        }
        // With every box on, the master switch reads off. The second test shows that it turns on
        // only once every shown box is off.
        assertFalse(checked(push, R.id.swtchNotification));

        press(push.findViewById(R.id.checkAdminPostConducted));
        press(push.findViewById(R.id.checkBusinessCard));
        assertTrue(shown(push, R.id.linSave));
        // Saving goes through the save button. The payload holds one "YES" or "NO" string per
        // setting, and the push screen sends notificationType "DESKTOP".
        JsonObject saved = saving(push, () -> push.findViewById(R.id.btnSave).performClick());
        assertEquals("DESKTOP", saved.get("notificationType").getAsString());
        assertEquals("NO", saved.get("newPost").getAsString());
        assertEquals("NO", saved.get("businessCard").getAsString());
        assertEquals("YES", saved.get("newPoll").getAsString());

        // Opening the screen again fetches the settings again, so the two boxes pressed above must
        // show the saved off state rather than the all-on start.
        Activity again = loaded(ChatDriver.openFromSidePanel(main, R.string.push_notifications));
        assertFalse(checked(again, R.id.checkAdminPostConducted) || checked(again, R.id.checkBusinessCard));
        assertTrue(checked(again, R.id.checkAdminPollConducted) && checked(again, R.id.checkChatNotification));
    }

    @Test
    public void theMasterSwitchIsOnOnlyWhenEveryShownBoxIsOffAndFlipsThemAll() {
        Activity main = AppDriver.logIn("elena@example.com", "elena2024");
        Activity sms = loaded(ChatDriver.openFromSidePanel(main, R.string.sms_notifications));
        // The SMS screen shows only the meetings row, while the email screen shows meetings,
        // messages and profile views.
        assertEquals(List.of(false, false, false, false, true, false, false, false), rowsShown(sms));
        Activity email = loaded(ChatDriver.openFromSidePanel(main, R.string.email_notifications));
        assertEquals(List.of(false, false, false, false, true, true, true, false), rowsShown(email));

        // Turning off two of the three shown boxes leaves the switch off. Turning off the third
        // turns it on, so hidden boxes play no part.
        press(email.findViewById(R.id.checkMeetingRequest));
        press(email.findViewById(R.id.checkChatNotification));
        assertFalse(checked(email, R.id.swtchNotification));
        press(email.findViewById(R.id.checkProfileView));
        assertTrue(checked(email, R.id.swtchNotification));

        // Pressing the switch while it is on checks every shown box and saves straight away, with
        // no save button. The request is typed "EMAIL".
        JsonObject allOn = saving(email, () -> press(email.findViewById(R.id.swtchNotification)));
        for (int box : EMAIL_BOXES) {
            assertTrue(checked(email, box));
        }
        assertEquals("EMAIL", allOn.get("notificationType").getAsString());
        assertEquals("YES", allOn.get("newProfileView").getAsString());
        // A second press unchecks all three boxes and saves again, so newMeeting goes out as "NO".
        JsonObject allOff = saving(email, () -> press(email.findViewById(R.id.swtchNotification)));
        for (int box : EMAIL_BOXES) {
            assertFalse(checked(email, box));
        }
        assertEquals("NO", allOff.get("newMeeting").getAsString());

        // The last save left every email box off, so the reopened screen shows the master switch
        // on.
        Activity again = loaded(ChatDriver.openFromSidePanel(main, R.string.email_notifications));
        assertTrue(checked(again, R.id.swtchNotification));
    }

    /** Waits until the screen's get_settings answer is shown. */
    private static Activity loaded(Activity screen) {
        // A hidden progress bar is taken as the sign that the get_settings answer has been
        // handled.
        AppDriver.idleUntil(() -> !shown(screen, R.id.progressBar));
        return screen;
    }

    /** Does the step, waits until the screen has saved, and returns what it sent. */
    private static JsonObject saving(Activity screen, Runnable step) {
        // The count is taken before the step so that an older update_settings request is not
        // mistaken for this one. For example, with 2 stored requests, the wait lasts until a third
        // arrives.
        int before = AppDriver.backend().state().requests("update_settings").size();
        step.run();
        // The wait also needs the progress bar gone, so the screen has handled the answer before
        // the test asserts anything.
        AppDriver.idleUntil(() -> AppDriver.backend().state().requests("update_settings").size() > before && !shown(screen, R.id.progressBar));
        List<JsonObject> sent = AppDriver.backend().state().requests("update_settings");
        // The newest request is the one this step sent.
        return sent.get(sent.size() - 1);
    }

    private static boolean checked(Activity screen, int id) {
        // Works for both the check boxes and swtchNotification, since both are read as
        // CompoundButton.
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    /** Which of the rows (poll, post, activity, organiser, meetings, messages, profile views, business cards) are shown. */
    private static List<Boolean> rowsShown(Activity screen) {
        // The row ids are used exactly as spelled in the layout.
        return List.of(shown(screen, R.id.relAdminPollConducted), shown(screen, R.id.relAdminPostConducted), shown(screen, R.id.relNewActivityOnMyPost),
                shown(screen, R.id.relOrganizerNotificaion), shown(screen, R.id.relMeetingsNotificaion), shown(screen, R.id.relMessagesNotificaion),
                shown(screen, R.id.relProfileViews), shown(screen, R.id.relBusinesCards));
    }
}
