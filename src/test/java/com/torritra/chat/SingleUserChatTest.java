/*
 * Robolectric tests of one-to-one chat. A second participant, ChatDriver.OtherUser, acts through
 * the fake backend while the chat activity returned by openChat is watched. The tests cover the
 * online and typing indicators, messages in both directions, paged loading of older messages, the
 * first message of a new chat, and block, unblock and clear, each behind a confirm dialog. The
 * field other holds that second user for the current test so that the @After method can call leave
 * on them. confirm answers a menu item's dialog, and chatBetween searches the backend's chats.
 */
package com.torritra.chat;

import static com.torritra.chat.ChatDriver.openChat;
import static com.torritra.chat.ChatDriver.shown;
import static com.torritra.chat.ChatDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SingleUserChatTest {

    /**
     * Set only by tests that need a second user, and null otherwise.
     */
    private ChatDriver.OtherUser other;

    /**
     * Runs after each test, whether or not it passed, so a second user is never left behind for
     * the next test.
     */
    @After
    public void leave() {
        if (other != null) {
            other.leave();
        }
    }

    @Test
    public void chatWithAnAttendeeFromTheirProfile() {
        // Asha's chat already holds messages in the backend data. The test waits for the later
        // message before checking that the earlier one is there.
        Activity chat = openChat(AppDriver.logIn("asha@example.com", "asha123"), "Photo contest", "Sunrise over the venue", "Founder");
        AppDriver.idleUntil(() -> texts(chat).contains("Yes, front row!"));
        assertTrue(texts(chat).contains("Hi Asha, see you at the keynote?"));
        // Waits until the backend lists att-1, the logged-in user, as online, so the other user's
        // events reach a chat that is listening.
        AppDriver.idleUntil(() -> AppDriver.backend().onlineUsers().contains("att-1"));

        other = new ChatDriver.OtherUser("dana@example.com");
        other.goOnline();
        AppDriver.idleUntil(() -> shown(chat, R.id.linearOnline));
        // The typing event is for chat "ch1". The typing row appears, and the arriving message
        // hides it again, as checked below.
        other.typing("ch1", true);
        AppDriver.idleUntil(() -> shown(chat, R.id.linearTyping));
        other.send("att-1", "Coffee after the keynote?");
        AppDriver.idleUntil(() -> texts(chat).contains("Coffee after the keynote?"));
        assertFalse(shown(chat, R.id.linearTyping));

        ((EditText) chat.findViewById(R.id.etSendMessage)).setText("Sure, see you there");
        chat.findViewById(R.id.ivSendMessage).performClick();
        // Two waits: one until the other user has received the message through the backend, and
        // one until it is listed on the sender's own screen.
        AppDriver.idleUntil(() -> other.receivedTexts().contains("Sure, see you there"));
        AppDriver.idleUntil(() -> texts(chat).contains("Sure, see you there"));
        other.goOffline();
        // Going offline hides the online row.
        AppDriver.idleUntil(() -> !shown(chat, R.id.linearOnline));
    }

    @Test
    public void olderMessagesLoadPageByPageAboveTheShownOnes() {
        other = new ChatDriver.OtherUser("elena@example.com");
        // All 120 messages are in the backend before the chat opens.
        for (int i = 1; i <= 120; i++) {
            other.send("att-7", "Note " + i);
        }
        Activity chat = openChat(AppDriver.logIn("grace@example.com", "grace2024"), "Photo contest", "Our team at booth A12", "Marketing Director");
        RecyclerView messages = chat.findViewById(R.id.recycleChat);
        AppDriver.idleUntil(() -> texts(chat).contains("Note 120"));
        // The first page holds the newest 100 of the 120 messages, Note 21 to Note 120. The
        // load-more row stays hidden until the user scrolls past the top.
        assertEquals(100, messages.getAdapter().getItemCount());
        assertFalse(shown(chat, R.id.tvLoadMore));

        // Position 0 is the oldest loaded message, which is Note 21 (120 − 100 + 1).
        messages.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(chat).contains("Note 21"));
        // A further small upward scroll at the top, followed by a second of looper time, brings up
        // the load-more row.
        messages.smoothScrollBy(0, -10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(chat, R.id.tvLoadMore));
        chat.findViewById(R.id.tvLoadMore).performClick();
        // The click loads the remaining 20 messages, for 120 in total.
        AppDriver.idleUntil(() -> messages.getAdapter().getItemCount() == 120);
        messages.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<String> top = texts(chat);
        // The older messages go above the shown ones and keep their order, so Note 1 comes before
        // Note 2. indexOf on a list matches whole strings only.
        assertTrue(top.indexOf("Note 1") >= 0 && top.indexOf("Note 1") < top.indexOf("Note 2"));
        java.util.List<JsonObject> requests = AppDriver.backend().state().requests("message_list");
        // The load-more request is sent with current_page "1".
        assertEquals("1", requests.get(requests.size() - 1).get("current_page").getAsString());
    }

    @Test
    public void theFirstMessageOfANewChatShowsAtOnceAndStartsTheChat() {
        Activity chat = openChat(AppDriver.logIn("grace@example.com", "grace2024"), "Ideas board", "Which track should we add?", "Security Architect");
        // The template row is shown while a chat has no messages, both here and after a clear.
        AppDriver.idleUntil(() -> shown(chat, R.id.linearChatTemplate));
        RecyclerView messages = chat.findViewById(R.id.recycleChat);

        ((EditText) chat.findViewById(R.id.etSendMessage)).setText("Hello Farid");
        chat.findViewById(R.id.ivSendMessage).performClick();
        // Checked without idling, so the message must appear at once, before any server answer,
        // and the template must be gone.
        assertEquals(1, messages.getAdapter().getItemCount());
        assertFalse(shown(chat, R.id.linearChatTemplate));
        // The server starts the chat between the two.
        AppDriver.idleUntil(() -> chatBetween("att-7", "att-6") != null);
    }

    @Test
    public void blockAndClearAskFirstThenReachTheServer() {
        // Farid writes to att-5, Elena, before she logs in, so the chat opens with a message in
        // it.
        other = new ChatDriver.OtherUser("farid@example.com");
        other.send("att-5", "Are you coming to the workshop?");
        Activity main = AppDriver.logIn("elena@example.com", "elena2024");
        Activity chat = openChat(main, "Ideas board", "Which track should we add?", "Security Architect");
        AppDriver.idleUntil(() -> texts(chat).contains("Are you coming to the workshop?"));
        Menu menu = ((Toolbar) chat.findViewById(R.id.toolbar_chat)).getMenu();
        EditText input = chat.findViewById(R.id.etSendMessage);

        // Blocking disables the input, changes its hint, and retitles the same menu item to
        // unblock. The backend's blocked field for Elena then holds att-6, Farid.
        confirm(menu, R.id.block_user, "Block Farid?");
        AppDriver.idleUntil(() -> !input.isEnabled());
        assertEquals(chat.getString(R.string.unblock_to_send_msg), input.getHint().toString());
        assertEquals(chat.getString(R.string.unblock), menu.findItem(R.id.block_user).getTitle().toString());
        assertTrue(AppDriver.backend().user("elena@example.com").get("blocked").toString().contains("att-6"));
        // The same menu item now asks to unblock, and confirming it enables the input again.
        confirm(menu, R.id.block_user, "Unblock Farid?");
        AppDriver.idleUntil(input::isEnabled);
        assertFalse(AppDriver.backend().user("elena@example.com").get("blocked").toString().contains("att-6"));

        confirm(menu, R.id.clear_chat, "Clear chat with Farid?");
        // Clearing empties the list and shows the template again. The reopened chat is also empty,
        // which shows that the clear reached the server.
        AppDriver.idleUntil(() -> shown(chat, R.id.linearChatTemplate));
        assertFalse(texts(chat).contains("Are you coming to the workshop?"));
        Activity again = openChat(main, "Ideas board", "Which track should we add?", "Security Architect");
        AppDriver.idleUntil(() -> shown(again, R.id.linearChatTemplate));
        assertFalse(texts(again).contains("Are you coming to the workshop?"));
    }

    private static void confirm(Menu menu, int itemId, String question) {
        // Fires the item as if it had been chosen from the toolbar menu, and the dialog it opens
        // is the latest one shown.
        menu.performIdentifierAction(itemId, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.tvAlertTitle)).getText().toString());
        // The confirming button has the id btnDeletePost for block, unblock and clear alike.
        dialog.findViewById(R.id.btnDeletePost).performClick();
    }

    /**
     * Returns the _id of the first backend chat whose participants include both ids, or null if
     * there is none.
     */
    private static String chatBetween(String a, String b) {
        for (JsonElement chat : AppDriver.backend().state().list("chats")) {
            // The participants are matched as JSON text, so an id matches as a substring. For
            // example, "att-1" would also match inside "att-10".
            String participants = chat.getAsJsonObject().get("participants").toString();
            if (participants.contains(a) && participants.contains(b)) {
                return chat.getAsJsonObject().get("_id").getAsString();
            }
        }
        return null;
    }
}
