package com.torritra.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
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

    private ActivityController<AgoraCallingActivity> call;
    private ChildEventListener lounge;
    private int chen = -1;

    @After
    public void leaveTable() {
        if (call != null) {
            call.pause().stop().destroy();
        }
        if (lounge != null) {
            CallDriver.stopLoungeEvents("lc1", lounge);
        }
        if (chen != -1) {
            ChannelHub.leave("t1", chen);
        }
        for (String user : new String[]{CallDriver.EMAIL, "chen@example.com"}) {
            AppDriver.backend().calls().leaveTable(user, "lc1");
            AppDriver.backend().state().logoutEverywhere(user);
        }
        RtcEngine.destroy();
    }

    @Test
    public void tableCallShowsWhoSitsThereSharesTheScreenAndLeaves() {
        lounge = CallDriver.forwardLoungeEvents("lc1");
        call = CallDriver.openTable(CallDriver.logIn(), "lc1");
        AgoraCallingActivity table = call.get();
        ViewGroup grid = table.findViewById(R.id.mGridVideoViewContainer);
        String account = CallDriver.USER_ID + "_t1";
        CallDriver.waitFor(() -> CallDriver.tileNames(grid).equals(Collections.singletonList("Dana Okafor")));
        assertTrue(((TextView) table.findViewById(R.id.txtTimer)).getText().toString().matches("29:5\\d"));
        assertTrue(ChannelHub.accounts("t1").contains(account));

        AppDriver.backend().calls().joinTable("chen@example.com", "lc1");
        chen = ChannelHub.join("t1", "usr-3_t1");
        CallDriver.waitFor(() -> CallDriver.tileNames(grid).equals(Arrays.asList("Dana Okafor", "Chen Li")));
        assertEquals(View.GONE, table.findViewById(R.id.default_avatar).getVisibility());
        ChannelHub.muteAudio("t1", chen, true);
        CallDriver.waitFor(() -> grid.getChildAt(1).findViewById(R.id.tileMicOff).getVisibility() == View.VISIBLE);

        View shareScreen = table.findViewById(R.id.shareVideoBtn);
        String shareAccount = account + "_share_screen";
        shareScreen.performClick();
        CallDriver.waitFor(() -> ChannelHub.accounts("t1").contains(shareAccount));
        assertTrue(shareScreen.isSelected());
        shareScreen.performClick();
        CallDriver.waitFor(() -> !ChannelHub.accounts("t1").contains(shareAccount));
        assertFalse(shareScreen.isSelected());

        AppDriver.backend().calls().leaveTable("chen@example.com", "lc1");
        CallDriver.waitFor(() -> CallDriver.tileNames(grid).equals(Collections.singletonList("Dana Okafor")));

        int leaves = AppDriver.backend().state().requests("leave_lounge_table").size();
        ((ViewGroup) table.findViewById(R.id.linCutCall)).getChildAt(0).performClick();
        assertTrue(table.isFinishing());
        call.pause().stop().destroy();
        call = null;
        assertFalse(ChannelHub.accounts("t1").contains(account));
        CallDriver.waitFor(() -> AppDriver.backend().state().requests("leave_lounge_table").size() > leaves);
        assertEquals("lc1", AppDriver.backend().state().requests("leave_lounge_table").get(leaves).get("loungeChannelId").getAsString());
    }

    @Test
    public void callEndsWhenTheTableTimeRunsOut() {
        call = CallDriver.openTable(CallDriver.logIn(), "lc1");
        AgoraCallingActivity table = call.get();
        int leaves = AppDriver.backend().state().requests("leave_lounge_table").size();
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.MINUTES);
        CallDriver.waitFor(() -> AppDriver.backend().state().requests("leave_lounge_table").size() > leaves);
        AlertDialog ended = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ended.isShowing());
        assertFalse(ChannelHub.accounts("t1").contains(CallDriver.USER_ID + "_t1"));
        ended.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CallDriver.waitFor(table::isFinishing);
    }
}
