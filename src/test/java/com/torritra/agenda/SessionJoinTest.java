/*
 * Follows the join button on the session screen through its states: disabled with a countdown
 * before the start, a recording after the end, and for a live session a join button that appears
 * only after registering and then connects a Zoom meeting. The test sets times and player settings
 * on backend sessions before logging in, so the app reads them on its first load. Afterwards the
 * meeting is left and AgendaScreens puts the sessions back.
 */
package com.torritra.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.torritra.AppDriver;
import com.torritra.activity.LiveSessionStreamingActivity;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import us.zoom.sdk.InMeetingService;
import us.zoom.sdk.ZoomSDK;

@RunWith(RobolectricTestRunner.class)
public class SessionJoinTest {
    @Rule
    public final TestRule keepFarid = AppDriver.keepUser("farid@example.com");

    @Before
    public void keep() {
        AgendaScreens.keep();
    }

    @After
    public void restore() {
        // ZoomSDK.getInstance() hands out one shared instance, so a meeting joined here would
        // otherwise still be connected in the next test.
        ZoomSDK.getInstance().getInMeetingService().leaveCurrentMeeting(false);
        AgendaScreens.restore();
    }

    @Test
    public void joinFollowsRegistrationAndTimeOpensTheStreamOrTheZoomWebinar() {
        // Starts one hour from now and ends two hours from now, so the join button counts down.
        AgendaScreens.session("ag1").addProperty("startTimeMilli", String.valueOf(System.currentTimeMillis() + 3600_000L));
        AgendaScreens.session("ag1").addProperty("endTimeMilli", String.valueOf(System.currentTimeMillis() + 7200_000L));
        // Player type 2 with a short video link; the stream screen is expected to receive the type
        // youtube and the link's path as the video id.
        AgendaScreens.session("ag4").addProperty("player_type_id", "2");
        AgendaScreens.session("ag4").addProperty("stream_recording_link", "https://youtu.be/a1B2c3D4e5F");
        Activity agenda = AgendaScreens.openAgenda(AgendaScreens.logIn("farid@example.com", "farid2024"));

        Activity upcoming = AgendaScreens.openSession(agenda, "Opening keynote: Events that people remember");
        Button join = upcoming.findViewById(R.id.btnJoinSession);
        assertEquals(View.VISIBLE, join.getVisibility());
        assertFalse(join.isEnabled());
        // Only the prefix is checked because the remaining time depends on the clock.
        assertTrue(join.getText().toString(), join.getText().toString().startsWith("Starts in"));

        Activity ended = AgendaScreens.openSession(agenda, "Yesterday's warm-up meetup");
        Button watch = ended.findViewById(R.id.btnJoinSession);
        assertEquals("WATCH NOW", watch.getText().toString());
        watch.performClick();
        Intent stream = shadowOf(ended).getNextStartedActivity();
        assertEquals(LiveSessionStreamingActivity.class.getName(), stream.getComponent().getClassName());
        assertEquals("youtube", stream.getStringExtra("videoType"));
        assertEquals("a1B2c3D4e5F", stream.getStringExtra("videoId"));

        Activity live = AgendaScreens.openSession(agenda, "Live now: Designing for busy people");
        Button liveJoin = live.findViewById(R.id.btnJoinSession);
        // For a live session the join button stays hidden until this account is registered.
        assertEquals(View.GONE, liveJoin.getVisibility());
        live.findViewById(R.id.btnRegister).performClick();
        AppDriver.idleUntil(() -> liveJoin.getVisibility() == View.VISIBLE);
        assertTrue(liveJoin.isEnabled());
        assertEquals("JOIN NOW", liveJoin.getText().toString());

        // Counted before the tap so that exactly one new join request can be asserted.
        int joins = AgendaScreens.backend().requests("agenda_join").size();
        liveJoin.performClick();
        InMeetingService meeting = ZoomSDK.getInstance().getInMeetingService();
        AppDriver.idleUntil(meeting::isMeetingConnected);
        assertEquals("web-ag2", meeting.getCurrentMeetingID());
        // The meeting takes its user name and email from the logged-in account.
        assertEquals("Farid Haddad", meeting.getMyUserInfo().getUserName());
        assertEquals("farid@example.com", meeting.getMyUserInfo().getEmail());
        assertEquals(joins + 1, AgendaScreens.backend().requests("agenda_join").size());

        // Once registered, the register button cancels, after a confirmation whose positive button
        // is button1.
        live.findViewById(R.id.btnRegister).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppDriver.idleUntil(() -> "Clickable".equals(live.findViewById(R.id.btnRegister).getTag()));
        // After cancelling, att-6 no longer appears in ag2's registrations.
        assertFalse(AgendaScreens.session("ag2").getAsJsonArray("registrations").toString().contains("att-6"));
    }
}
