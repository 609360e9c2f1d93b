/*
 * Drives the breakout room screen under Robolectric. Each test logs in as Dana, opens the rooms
 * section of the side panel, taps a room row and builds the conference screen from the intent the
 * main screen started. Other attendees act through the backend, posting to its endpoints under
 * their own login, and through the channel hub. The tests then wait on the room's texts, its video
 * grid, its dialogs and the hub's accounts. join pauses the main screen and closeRoom destroys the
 * room and resumes the main screen, as Android would when switching between them, so that the
 * rooms list refreshes between rooms. The controller, the main screen and the uids that others
 * hold in r1 and r2 are kept in fields so that leaveRooms can undo what a test left behind.
 */
package com.torritra.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torritra.AppDriver;
import com.torritra.activity.BreakoutRoomConferenceActivity;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.agora.rtc.ChannelHub;
import io.agora.rtc.RtcEngine;

@RunWith(RobolectricTestRunner.class)
public class BreakoutRoomTest {

    /**
     * Set by join and cleared by closeRoom, so leaveRooms only destroys a room that is still open.
     */
    private ActivityController<BreakoutRoomConferenceActivity> call;
    private Activity main;
    /**
     * Hub uids that other attendees hold in r1 and r2. Tests add a uid when that attendee joins
     * and remove it when they make the attendee leave, so leaveRooms only leaves the ones still
     * inside.
     */
    private final List<Integer> othersInR1 = new ArrayList<>();
    private final List<Integer> othersInR2 = new ArrayList<>();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The side panel's rooms list row of the room, once the list shows it. */
    private TextView roomRow(String name) {
        ViewGroup rooms = main.findViewById(R.id.linearBreakoutRooms);
        // The list may not exist yet, so the method returns null until a row starting with "name
        // (" appears.
        for (int i = 0; rooms != null && i < rooms.getChildCount(); i++) {
            if (((TextView) rooms.getChildAt(i)).getText().toString().startsWith(name + " (")) {
                return (TextView) rooms.getChildAt(i);
            }
        }
        return null;
    }

    /** Logs in, opens the rooms from the side panel and joins the room named name. */
    private BreakoutRoomConferenceActivity open(String name) {
        main = CallDriver.logIn();
        AppDriver.openSection(main, "Breakout rooms");
        return join(name);
    }

    /** Joins the room named name from the rooms list. */
    private BreakoutRoomConferenceActivity join(String name) {
        // The rows load after the section opens, so the method waits for one before granting
        // permissions and tapping it.
        AppDriver.idleUntil(() -> roomRow(name) != null);
        CallDriver.grantCallPermissions();
        roomRow(name).performClick();
        call = CallDriver.nextCall(main, BreakoutRoomConferenceActivity.class);
        // The conference screen is built apart from the main screen, so the main screen's pause is
        // done here by hand.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // The room counts as ready once its progress bar is gone.
        AppDriver.idleUntil(() -> call.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return call.get();
    }

    /** The room's screen goes and Android brings the list back. */
    private void closeRoom() {
        call.pause().stop().destroy();
        call = null;
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // callActivityOnResume runs only onResume, so the protected onPostResume is called by
        // reflection to complete the resume.
        instrumentation.callActivityOnResume(main);
        ReflectionHelpers.callInstanceMethod(main, "onPostResume");
    }

    @After
    public void leaveRooms() {
        if (call != null) {
            call.pause().stop().destroy();
        }
        othersInR1.forEach(uid -> ChannelHub.leave("r1", uid));
        othersInR2.forEach(uid -> ChannelHub.leave("r2", uid));
        // Every user leaves every room and ends all sessions, so seat counts and logins start
        // fresh in each test.
        for (String user : new String[]{CallDriver.EMAIL, "chen@example.com", "elena@example.com"}) {
            AppDriver.backend().calls().leaveRoom(user, "r1");
            AppDriver.backend().calls().leaveRoom(user, "r2");
            AppDriver.backend().calls().leaveRoom(user, "r3");
            AppDriver.backend().state().logoutEverywhere(user);
        }
        RtcEngine.destroy();
    }

    @Test
    public void spectatorRaisesHandSpeaksOnApprovalAndLeaves() {
        // Elena is in the room before Dana
        AppDriver.backend().calls().joinRoom("elena@example.com", "r1", false);
        BreakoutRoomConferenceActivity room = open("Design corner");
        // The hub account uses the room's channel id, not its room id, so it is "att-4_rc1" while
        // the hub channel is named "r1".
        String account = CallDriver.USER_ID + "_rc1";
        assertEquals("Design corner", text(room, R.id.toolbar_title));
        assertEquals("Welcome to Design corner", text(room, R.id.tvWelcomeText));
        // The pattern accepts 59:50 to 59:59, so the room's hour must have just begun.
        assertTrue(text(room, R.id.tvTimer).matches("59:5\\d"));
        // Two spectators, Elena and Dana, shown as a zero-padded two-digit count.
        assertEquals("02", text(room, R.id.tvLoungSpectators));
        assertTrue(ChannelHub.accounts("r1").contains(account));

        room.findViewById(R.id.linearSpectator).performClick();
        // The spectators sheet opens as a dialog, so the test reads its names from that dialog's
        // window.
        CallDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        CallDriver.waitFor(() -> AppDriver.visibleTexts(sheet).contains("Dana Okafor"));
        assertTrue(AppDriver.visibleTexts(sheet).contains("Elena Garcia"));
        assertTrue(AppDriver.visibleTexts(sheet).contains("People spectating"));
        ShadowDialog.getLatestDialog().dismiss();

        room.findViewById(R.id.linearRaiseHandBottom).performClick();
        CallDriver.waitFor(() -> text(room, R.id.tvRaiseHand).equals("Lower hand"));
        // The newest raise_hand request must carry the action ON.
        assertEquals("ON", AppDriver.backend().state().requests("raise_hand").get(AppDriver.backend().state().requests("raise_hand").size() - 1).get("action").getAsString());

        // The backend approves Dana's raised hand in r1, which puts her onto the grid.
        AppDriver.backend().calls().answerHand("r1", CallDriver.EMAIL, true);
        ViewGroup grid = room.findViewById(R.id.recycleAgoraMembers);
        CallDriver.waitFor(() -> CallDriver.tileNames(grid).equals(Collections.singletonList("Dana Okafor")));
        assertEquals("Leave audio/video", text(room, R.id.tvShareAv));
        assertEquals(View.GONE, room.findViewById(R.id.linearRaiseHandBottom).getVisibility());
        // on audio/video the camera starts off; the switches turn it on and the microphone off
        assertTrue(ChannelHub.isVideoMuted("r1", account));
        room.findViewById(R.id.videoBtn).performClick();
        room.findViewById(R.id.audioBtn).performClick();
        // Dana's tile is the only one, at index 0, and it shows her muted microphone once the
        // audio switch has taken effect.
        CallDriver.waitFor(() -> grid.getChildAt(0).findViewById(R.id.tileMicOff).getVisibility() == View.VISIBLE);
        assertFalse(ChannelHub.isVideoMuted("r1", account));
        assertTrue(ChannelHub.isAudioMuted("r1", account));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.tileVideo).getVisibility());

        room.findViewById(R.id.tvShareAv).performClick();
        // Leaving audio/video empties the grid and brings back the raise-hand button.
        CallDriver.waitFor(() -> grid.getChildCount() == 0 && text(room, R.id.tvRaiseHand).equals("Raise hand"));
        assertEquals(View.VISIBLE, room.findViewById(R.id.linearRaiseHandBottom).getVisibility());

        // The number of status requests made so far is recorded first, so that the wait below
        // notices the new request sent after the rooms list returns.
        int statusChecks = AppDriver.backend().state().requests("breakout_room_status").size();
        ((ViewGroup) room.findViewById(R.id.linCutCall)).getChildAt(0).performClick();
        assertTrue(room.isFinishing());
        closeRoom();
        assertFalse(ChannelHub.accounts("r1").contains(account));
        CallDriver.waitFor(() -> AppDriver.backend().state().requests("breakout_room_status").size() > statusChecks);
        // Elena is still in the room after Dana leaves, so the row reads "(1 in the room)".
        CallDriver.waitFor(() -> roomRow("Design corner").getText().toString().equals("Design corner (1 in the room)"));
    }

    @Test
    public void aMemberComingFromTheRoomLeftBeforeIsCountedInTheNextOne() {
        AppDriver.backend().calls().joinRoom("elena@example.com", "r3", false);
        BreakoutRoomConferenceActivity first = open("Ask the speakers");
        ((ViewGroup) first.findViewById(R.id.linCutCall)).getChildAt(0).performClick();
        closeRoom();
        BreakoutRoomConferenceActivity room = join("Design corner");
        // Only Dana is counted; Elena is in r3, so she does not appear in the count for this room.
        assertEquals("01", text(room, R.id.tvLoungSpectators));

        AppDriver.backend().calls().leaveRoom("elena@example.com", "r3");
        AppDriver.backend().calls().joinRoom("elena@example.com", "r1", false);
        // Moving Elena into r1 raises the count to "02" while Dana's room is open.
        CallDriver.waitFor(() -> text(room, R.id.tvLoungSpectators).equals("02"));
        room.findViewById(R.id.linearSpectator).performClick();
        CallDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        CallDriver.waitFor(() -> AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Elena Garcia"));
    }

    @Test
    public void chatShowsTheRoomsMessagesAndNewOnes() {
        AppDriver.backend().calls().joinRoom("elena@example.com", "r1", false);
        BreakoutRoomConferenceActivity room = open("Design corner");
        room.findViewById(R.id.relLiveChat).performClick();
        // The chat list is checked for null first, because it exists only after the chat fragment
        // is shown.
        CallDriver.waitFor(() -> room.findViewById(R.id.linearLiveChatMessages) != null
                && AppDriver.visibleTexts(room.findViewById(R.id.linearLiveChatMessages)).contains("Asha Rao: Welcome, share your sketches here"));
        View messages = room.findViewById(R.id.linearLiveChatMessages);

        ((EditText) room.findViewById(R.id.etLiveChatMessage)).setText("Hello from Dana");
        room.findViewById(R.id.btnLiveChatSend).performClick();
        CallDriver.waitFor(() -> AppDriver.visibleTexts(messages).contains("Dana Okafor: Hello from Dana"));
        // Elena posts a chat message under her own login, naming both the room id and the room's
        // channel id.
        CallDriver.post("elena@example.com", "send_breakout_room_chat", "roomId", "r1", "roomChannelId", "rc1", "message", "Hi Dana");
        CallDriver.waitFor(() -> AppDriver.visibleTexts(messages).contains("Elena Garcia: Hi Dana"));

        // with the chat closed, a new message marks the chat button
        room.findViewById(R.id.imgLiveChatClose).performClick();
        // The chat counts as closed once the fragment with this tag has been removed.
        CallDriver.waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("Live chat fragment") == null);
        assertEquals(View.GONE, room.findViewById(R.id.ivNewMessage).getVisibility());
        CallDriver.post("elena@example.com", "send_breakout_room_chat", "roomId", "r1", "roomChannelId", "rc1", "message", "Are you there?");
        CallDriver.waitFor(() -> room.findViewById(R.id.ivNewMessage).getVisibility() == View.VISIBLE);
    }

    @Test
    public void moderatorAcceptsARaisedHand() {
        AppDriver.backend().calls().joinRoom("elena@example.com", "r3", false);
        // In this room the bottom button counts raised hands instead of raising one.
        BreakoutRoomConferenceActivity room = open("Ask the speakers");
        CallDriver.post("elena@example.com", "raise_hand", "roomId", "r3", "roomChannelId", "rc3", "action", "ON");
        CallDriver.waitFor(() -> text(room, R.id.tvRaiseHand).equals("Raised hands (01)"));

        room.findViewById(R.id.linearRaiseHandBottom).performClick();
        CallDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        CallDriver.waitFor(() -> AppDriver.visibleTexts(sheet).contains("Elena Garcia"));
        // If the assertion fails, the sheet's visible texts become its failure message.
        assertTrue(AppDriver.visibleTexts(sheet).toString(), AppDriver.visibleTexts(sheet).contains("On audio/video: 1 of 3"));
        sheet.findViewById(R.id.tvMemberAccept).performClick();
        CallDriver.waitFor(() -> text(room, R.id.tvRaiseHand).equals("Raised hands (00)"));
        // Accepting the hand clears the count and closes the sheet.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void attendeesJoiningAndLeavingUpdateTheGridAndTheSpectators() {
        BreakoutRoomConferenceActivity room = open("Design corner");
        ViewGroup grid = room.findViewById(R.id.recycleAgoraMembers);

        AppDriver.backend().calls().joinRoom("elena@example.com", "r1", false);
        CallDriver.waitFor(() -> text(room, R.id.tvLoungSpectators).equals("02"));
        // Unlike Elena, Chen joins with the flag set and enters the video channel, so he gets a
        // grid tile while the spectator count stays at "02".
        AppDriver.backend().calls().joinRoom("chen@example.com", "r1", true);
        int chen = ChannelHub.join("r1", "att-3_rc1");
        othersInR1.add(chen);
        CallDriver.waitFor(() -> CallDriver.tileNames(grid).equals(Collections.singletonList("Chen Li")));
        assertEquals(View.GONE, room.findViewById(R.id.relNoUsers).getVisibility());
        assertEquals("02", text(room, R.id.tvLoungSpectators));

        AppDriver.backend().calls().leaveRoom("elena@example.com", "r1");
        CallDriver.waitFor(() -> text(room, R.id.tvLoungSpectators).equals("01"));
        AppDriver.backend().calls().leaveRoom("chen@example.com", "r1");
        ChannelHub.leave("r1", chen);
        // The cast to Integer calls remove(Object), so the list drops the uid itself and not the
        // element at index chen.
        othersInR1.remove((Integer) chen);
        CallDriver.waitFor(() -> grid.getChildCount() == 0);
        assertEquals(View.VISIBLE, room.findViewById(R.id.relNoUsers).getVisibility());
    }

    @Test
    public void shareButtonGoesWhileTheAudioVideoPlacesAreTaken() {
        BreakoutRoomConferenceActivity room = open("Open stage");
        ViewGroup grid = room.findViewById(R.id.recycleAgoraMembers);
        View share = room.findViewById(R.id.tvShareAv);
        assertEquals("Share audio/video", text(room, R.id.tvShareAv));
        assertEquals(View.VISIBLE, share.getVisibility());

        AppDriver.backend().calls().joinRoom("chen@example.com", "r2", true);
        othersInR2.add(ChannelHub.join("r2", "att-3_rc2"));
        AppDriver.backend().calls().joinRoom("elena@example.com", "r2", true);
        int elena = ChannelHub.join("r2", "att-5_rc2");
        othersInR2.add(elena);
        // With two tiles on the grid, this room's audio/video places are full.
        CallDriver.waitFor(() -> grid.getChildCount() == 2);
        assertEquals(View.GONE, share.getVisibility());
        // The backend refuses Dana's request with status 409 while the places are full.
        assertEquals("409", CallDriver.post(CallDriver.EMAIL, "send_request_audio_video", "roomId", "r2", "roomChannelId", "rc2").optString("status"));

        AppDriver.backend().calls().leaveRoom("elena@example.com", "r2");
        ChannelHub.leave("r2", elena);
        othersInR2.remove((Integer) elena);
        CallDriver.waitFor(() -> grid.getChildCount() == 1);
        assertEquals(View.VISIBLE, share.getVisibility());

        // the user's own tile fills the places again, but a user on audio/video keeps the button to leave
        share.performClick();
        // Dana's own tile fills the second place again.
        CallDriver.waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Leave audio/video", text(room, R.id.tvShareAv));
        assertEquals(View.VISIBLE, share.getVisibility());
    }

    @Test
    public void screenSharesStartAndStop() {
        BreakoutRoomConferenceActivity room = open("Open stage");
        ViewGroup grid = room.findViewById(R.id.recycleAgoraMembers);
        room.findViewById(R.id.tvShareAv).performClick();
        // Dana shares audio/video first, so that her tile is on the grid before she shares her
        // screen.
        CallDriver.waitFor(() -> grid.getChildCount() == 1);

        View shareScreen = room.findViewById(R.id.shareVideoBtn);
        // Dana's screen share joins as its own account, here "att-4_rc2_share_screen".
        String shareAccount = CallDriver.USER_ID + "_rc2_share_screen";
        shareScreen.performClick();
        CallDriver.waitFor(() -> ChannelHub.accounts("r2").contains(shareAccount));
        assertTrue(shareScreen.isSelected());
        shareScreen.performClick();
        CallDriver.waitFor(() -> !ChannelHub.accounts("r2").contains(shareAccount));
        assertFalse(shareScreen.isSelected());

        // another user's share shows large above the grid, with their name, until it ends
        AppDriver.backend().calls().joinRoom("chen@example.com", "r2", true);
        othersInR2.add(ChannelHub.join("r2", "att-3_rc2"));
        // Chen's share is registered with the backend first and then joins the hub under its own
        // share account.
        assertEquals("200", CallDriver.post("chen@example.com", "screen_share_join", "roomId", "r2", "roomChannelId", "rc2").optString("status"));
        int chenShare = ChannelHub.join("r2", "att-3_rc2_share_screen");
        othersInR2.add(chenShare);
        View shared = room.findViewById(R.id.video_view_container);
        CallDriver.waitFor(() -> shared.getVisibility() == View.VISIBLE && text(room, R.id.tvAttendeeName).equals("Chen Li's screen"));
        // Dana's own share request is refused with status 409 while Chen's share is running.
        assertEquals("409", CallDriver.post(CallDriver.EMAIL, "screen_share_join", "roomId", "r2", "roomChannelId", "rc2").optString("status"));
        CallDriver.post("chen@example.com", "screen_share_leave", "roomId", "r2", "roomChannelId", "rc2");
        // Once Chen's share leaves, the large view is hidden again.
        CallDriver.waitFor(() -> shared.getVisibility() == View.GONE);
    }
}
