/*
 * Drives the lounge's table calls end to end under Robolectric. Each test logs in as Dana, opens
 * the lounge from the side panel, taps a table row and builds the calling screen from the intent
 * the main screen started. Other attendees act through the backend and the channel hub. The tests
 * then wait on the video grid, the lounge rows and the hub's accounts. The call controller and
 * Chen's channel uid are kept in fields so that leaveTable can undo whatever a test left open,
 * even when an assertion fails midway.
 */
package com.torritra.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritra.AppDriver;
import com.torritra.agora.activity.AgoraCallingActivity;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.agora.rtc.ChannelHub;
import io.agora.rtc.RtcEngine;

@RunWith(RobolectricTestRunner.class)
public class AgoraCallingTest {

    /**
     * Set by sitAt. A test that destroys the call itself sets this back to null, so leaveTable
     * does not destroy it a second time.
     */
    private ActivityController<AgoraCallingActivity> call;
    /**
     * Chen's uid in channel t1; -1 means he never joined the hub, so there is nothing to leave.
     */
    private int chen = -1;

    @After
    public void leaveTable() {
        if (call != null) {
            call.pause().stop().destroy();
        }
        if (chen != -1) {
            ChannelHub.leave("t1", chen);
        }
        // Each user gives up both lounge seats and every session, so the next test starts with
        // empty tables and one login per user.
        for (String user : new String[]{CallDriver.EMAIL, "chen@example.com"}) {
            AppDriver.backend().calls().leaveTable(user, "lc1");
            AppDriver.backend().calls().leaveTable(user, "lc2");
            AppDriver.backend().state().logoutEverywhere(user);
        }
        RtcEngine.destroy();
    }

    /** The lounge's row of the table named name, once the lounge shows it. */
    private static TextView table(ViewGroup tables, String name) {
        // A one-element array lets the lambda hand back the row it found; if several rows match,
        // the last one wins.
        TextView[] row = new TextView[1];
        AppDriver.idleUntil(() -> {
            for (int i = 0; i < tables.getChildCount(); i++) {
                // Matching "name (" rather than the whole text leaves the seat count and the names
                // free to change, and "Table 1 (" does not match a row such as "Table 10 (".
                if (((TextView) tables.getChildAt(i)).getText().toString().startsWith(name + " (")) {
                    row[0] = (TextView) tables.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Waits until the lounge shows the table's row as text. */
    private static void seated(ViewGroup tables, String text) {
        // The table name is the text before " (", so "Table 1 (0 of 4 seats taken)" looks up the
        // row "Table 1"; the expected text must therefore contain " (".
        CallDriver.waitFor(() -> text.equals(table(tables, text.substring(0, text.indexOf(" ("))).getText().toString()));
    }

    /** Logs in, opens the lounge from the side panel and takes a seat at the table named name. */
    private ViewGroup sitAt(String name) {
        Activity main = CallDriver.logIn();
        ViewGroup tables = AppDriver.openSection(main, "Lounge").getView().findViewById(R.id.linearLoungeTables);
        CallDriver.grantCallPermissions();
        table(tables, name).performClick();
        // Kept in the field so that leaveTable destroys the call if the test fails before doing so
        // itself.
        call = CallDriver.nextCall(main, AgoraCallingActivity.class);
        return tables;
    }

    @Test
    public void tableCallShowsWhoSitsThereSharesTheScreenAndLeaves() {
        ViewGroup tables = sitAt("Table 1");
        AgoraCallingActivity table = call.get();
        ViewGroup grid = table.findViewById(R.id.mGridVideoViewContainer);
        // The hub account is the user id plus the channel's suffix, here "att-4_t1".
        String account = CallDriver.USER_ID + "_t1";
        CallDriver.waitFor(() -> CallDriver.tileNames(grid).equals(Collections.singletonList("Dana Okafor")));
        // The pattern accepts 29:50 to 29:59, so the timer must read under ten seconds below
        // thirty minutes.
        assertTrue(((TextView) table.findViewById(R.id.txtTimer)).getText().toString().matches("29:5\\d"));
        assertTrue(ChannelHub.accounts("t1").contains(account));

        // Chen takes the seat in the backend and joins the video channel under his own account;
        // his uid is kept for leaveTable.
        AppDriver.backend().calls().joinTable("chen@example.com", "lc1");
        chen = ChannelHub.join("t1", "att-3_t1");
        CallDriver.waitFor(() -> CallDriver.tileNames(grid).equals(Arrays.asList("Dana Okafor", "Chen Li")));
        seated(tables, "Table 1 (2 of 4 seats taken)\nDana Okafor, Chen Li");
        assertEquals(View.GONE, table.findViewById(R.id.default_avatar).getVisibility());
        ChannelHub.muteAudio("t1", chen, true);
        // Chen's tile is the second child, by the order checked above, so his muted microphone
        // shows there.
        CallDriver.waitFor(() -> grid.getChildAt(1).findViewById(R.id.tileMicOff).getVisibility() == View.VISIBLE);

        View shareScreen = table.findViewById(R.id.shareVideoBtn);
        // The screen share joins as a separate account, here "att-4_t1_share_screen".
        String shareAccount = account + "_share_screen";
        shareScreen.performClick();
        CallDriver.waitFor(() -> ChannelHub.accounts("t1").contains(shareAccount));
        assertTrue(shareScreen.isSelected());
        shareScreen.performClick();
        CallDriver.waitFor(() -> !ChannelHub.accounts("t1").contains(shareAccount));
        assertFalse(shareScreen.isSelected());

        AppDriver.backend().calls().leaveTable("chen@example.com", "lc1");
        CallDriver.waitFor(() -> CallDriver.tileNames(grid).equals(Collections.singletonList("Dana Okafor")));

        ((ViewGroup) table.findViewById(R.id.linCutCall)).getChildAt(0).performClick();
        assertTrue(table.isFinishing());
        // The test ends the call itself and clears the field, so leaveTable does not repeat this.
        call.pause().stop().destroy();
        call = null;
        assertFalse(ChannelHub.accounts("t1").contains(account));
        // The lounge shows its tables again, without Dana.
        seated(tables, "Table 1 (0 of 4 seats taken)");
    }

    @Test
    public void boothStaffLeaveTheirSeatWhenTheTimeRunsOut() {
        ViewGroup tables = sitAt("Greenleaf Market booth");
        seated(tables, "Greenleaf Market booth (1 of 2 seats taken)\nDana Okafor");
        AgoraCallingActivity table = call.get();
        CallDriver.waitFor(() -> ChannelHub.accounts("t2").contains(CallDriver.USER_ID + "_t2"));
        // The number of leave requests made so far is recorded first, so that the request made
        // when the time runs out is the one found at this index.
        int leaves = AppDriver.backend().state().requests("leave_exhibitor_lounge").size();
        // Moves the main looper fifteen minutes ahead so that the booth's seat time runs out
        // without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.MINUTES);
        seated(tables, "Greenleaf Market booth (0 of 2 seats taken)");
        assertEquals("ex1", AppDriver.backend().state().requests("leave_exhibitor_lounge").get(leaves).get("target").getAsString());
        AlertDialog ended = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ended.isShowing());
        assertFalse(ChannelHub.accounts("t2").contains(CallDriver.USER_ID + "_t2"));
        // Tapping the ended dialog's positive button closes the calling screen.
        ended.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CallDriver.waitFor(table::isFinishing);
    }
}
