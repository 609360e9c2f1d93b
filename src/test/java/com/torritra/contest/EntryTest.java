/*
 * Opens entries of the Ideas board in Robolectric and drives an entry's detail screen: voting in
 * polls, commenting, liking and the toolbar menu's report, pin and delete actions. Tests seed
 * extra feeds or comments into the backend's lists, open the board, then tap a row to reach
 * EntryFeedPostInfoActivity. Helpers read each poll option's share and the vote count from the
 * screen, while ContestSteps.find and likes read what the backend stored. ContestSteps.keep and
 * restore bracket every test.
 */
package com.torritra.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.activity.EntryFeedPostInfoActivity;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    @Before
    public void keep() {
        // keep runs before each test and restore runs after it, and restore runs even when the
        // test fails.
        ContestSteps.keep();
    }

    @After
    public void restore() {
        ContestSteps.restore();
    }

    /** Opens the Ideas board's entries. */
    static Activity openBoard(String rowText) {
        // Waiting for a known row text means the board's entries have loaded before any row is
        // tapped.
        Activity feed = ContestSteps.openContest("Ideas board");
        ContestSteps.waitFor(() -> ContestSteps.texts(feed).contains(rowText));
        return feed;
    }

    /** Opens the entry whose text is shown in its row. */
    static Activity openEntry(Activity feed, String rowText) {
        // The row is found by its visible text, and the next activity must be
        // EntryFeedPostInfoActivity or the test fails here.
        AppDriver.tap(feed.getWindow().getDecorView(), rowText);
        Activity entry = AppDriver.next(feed);
        assertTrue(entry instanceof EntryFeedPostInfoActivity);
        return entry;
    }

    /** Taps the poll option with title (radio or checkbox) as a finger would: pressed, then clicked. */
    static void vote(Activity entry, String title) {
        // The search stays inside linearPollCard, so a matching text elsewhere on the screen, such
        // as in a comment, is not picked.
        View option = AppDriver.find(entry.findViewById(R.id.linearPollCard), title);
        // The option is set to pressed before the click, as it is during a real touch.
        option.setPressed(true);
        option.performClick();
    }

    /** The share shown under the poll option with title. */
    static String share(Activity entry, String title) {
        View option = AppDriver.find(entry.findViewById(R.id.linearPollCard), title);
        // This relies on the option row's layout: the option's parent has a bar as its child at
        // index 1, and the bar's child at index 1 is the percentage text. If that layout changes,
        // these indices must change with it.
        ViewGroup bar = (ViewGroup) ((ViewGroup) option.getParent()).getChildAt(1);
        return ((TextView) bar.getChildAt(1)).getText().toString();
    }

    static String votes(Activity entry) {
        // The text begins with the count, such as "2 votes", and goes on after it, which is why
        // the tests compare with startsWith.
        return ((TextView) entry.findViewById(R.id.txtVoteCountWithTime)).getText().toString();
    }

    @Test
    public void aPollEntryTakesAVoteShowsTheResultsAndTakesCommentsAndLikes() {
        // A comment by att-4 on fd3, dated an hour back (3,600,000 ms), is seeded so the comment
        // list has an existing entry before the user adds one.
        JsonObject earlier = new JsonObject();
        earlier.addProperty("_id", "cm-fd3");
        earlier.addProperty("feedId", "fd3");
        earlier.addProperty("userId", "att-4");
        earlier.addProperty("comment", "Health tech gets my vote.");
        earlier.addProperty("localCreatedAt", String.valueOf(System.currentTimeMillis() - 3_600_000L));
        AppDriver.backend().state().list("comments").add(earlier);
        Activity entry = openEntry(openBoard("Which track should we add?"), "Which track should we add?");
        ContestSteps.waitFor(() -> AppDriver.find(entry.findViewById(R.id.radioGroupPoll), "Hardware") != null);
        ContestSteps.waitFor(() -> AppDriver.find(entry.findViewById(R.id.commentList), "Health tech gets my vote.") != null);
        // Before the vote, fd3 has two votes.
        assertTrue(votes(entry).startsWith("2 votes"));

        // After this vote the poll has 3 votes. Hardware's 1 of 3 shows as 33.3%, and Health
        // tech's 2 of 3, which is 66.66…, shows as 66.6%, so the expected text cuts to one decimal
        // instead of rounding. Games, with none, shows plain "0%".
        vote(entry, "Hardware");
        ContestSteps.waitFor(() -> "33.3%".equals(share(entry, "Hardware")));
        assertEquals("66.6%", share(entry, "Health tech"));
        assertEquals("0%", share(entry, "Games"));
        assertTrue(votes(entry).startsWith("3 votes"));
        JsonObject poll = ContestSteps.find("feeds", "_id", "fd3");
        // The vote is stored under the voter's id as a list of option ids, and the chosen Hardware
        // option is op1.
        assertEquals("[\"op1\"]", poll.getAsJsonObject("votes").get("att-1").toString());

        ((EditText) entry.findViewById(R.id.etComment)).setText("Hardware, with a maker space.");
        entry.findViewById(R.id.btnPost).performClick();
        ContestSteps.waitFor(() -> AppDriver.find(entry.findViewById(R.id.commentList), "Hardware, with a maker space.") != null);
        // The new comment is stored with feedId fd3, the entry it was written on.
        assertEquals("fd3", ContestSteps.find("comments", "comment", "Hardware, with a maker space.").get("feedId").getAsString());

        entry.findViewById(R.id.ivLike).performClick();
        // Likes are read keyed by feed id, each holding the list of users who liked it.
        ContestSteps.waitFor(() -> ContestSteps.likes().has("fd3"));
        assertEquals("[\"att-1\"]", ContestSteps.likes().get("fd3").toString());
    }

    @Test
    public void theMenuOffersPinToModeratorsReportToOthersAndDeleteToTheAuthor() {
        // fd-own is an entry by att-1 on contest c2, dated a minute back, so the board shows an
        // entry that belongs to the acting user.
        JsonObject own = new JsonObject();
        own.addProperty("_id", "fd-own");
        own.addProperty("contestId", "c2");
        own.addProperty("authorId", "att-1");
        own.addProperty("feedType", "DISCUSSION");
        own.addProperty("info", "Quiet rooms for calls");
        own.addProperty("localCreatedAt", String.valueOf(System.currentTimeMillis() - 60_000));
        AppDriver.backend().state().list("feeds").add(own);
        Activity feed = openBoard("Quiet rooms for calls");

        Activity entry = openEntry(feed, "The long lunch");
        // Waiting for the author line makes sure the entry has loaded before the menu items'
        // visibility is read.
        ContestSteps.waitFor(() -> ContestSteps.texts(entry).contains("Posted by Elena Garcia"));
        Menu menu = ((Toolbar) entry.findViewById(R.id.toolbar)).getMenu();
        // Asha runs the contest: she may pin it, and report it, but it is not hers to delete.
        assertTrue(menu.findItem(R.id.action_pin_post).isVisible());
        assertTrue(menu.findItem(R.id.action_report).isVisible());
        assertFalse(menu.findItem(R.id.action_delete).isVisible());

        shadowOf(entry).clickMenuItem(R.id.action_report);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radio15Min)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkay).performClick();
        ContestSteps.waitFor(() -> ContestSteps.find("feeds", "_id", "fd4").has("reports"));
        assertEquals("SPAM", ContestSteps.find("feeds", "_id", "fd4").getAsJsonObject("reports").get("att-1").getAsString());

        // Pinning closes the entry screen and sets fd4's isPinned to "YES".
        shadowOf(entry).clickMenuItem(R.id.action_pin_post);
        ContestSteps.waitFor(entry::isFinishing);
        assertEquals("YES", ContestSteps.find("feeds", "_id", "fd4").get("isPinned").getAsString());

        // Her own entry she may delete; it then leaves the contest's entries.
        Activity mine = openEntry(feed, "Quiet rooms for calls");
        ContestSteps.waitFor(() -> ContestSteps.texts(mine).contains("Posted by Asha Rao"));
        Menu mineMenu = ((Toolbar) mine.findViewById(R.id.toolbar)).getMenu();
        assertTrue(mineMenu.findItem(R.id.action_delete).isVisible());
        assertFalse(mineMenu.findItem(R.id.action_report).isVisible());
        shadowOf(mine).clickMenuItem(R.id.action_delete);
        // Once deletion is confirmed, the row leaves the board, but fd-own stays in the backend's
        // list, marked deleted "YES".
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDeletePost).performClick();
        ContestSteps.waitFor(() -> !ContestSteps.texts(feed).contains("Quiet rooms for calls"));
        assertEquals("YES", ContestSteps.find("feeds", "_id", "fd-own").get("deleted").getAsString());
    }

    @Test
    public void aRadioPollCountsOneVotePerVoterAndACheckboxPollOnePerTick() {
        // The checkbox poll is a deep copy of fd3, so it keeps the same options but gets its own
        // id, author att-5 and empty votes, and fd3 itself is left as it was.
        JsonObject poll = ContestSteps.find("feeds", "_id", "fd3").deepCopy();
        poll.addProperty("_id", "fd-cb");
        poll.addProperty("authorId", "att-5");
        poll.addProperty("pollType", "CHECKBOX");
        poll.addProperty("pollQuestion", "What should day two have more of?");
        poll.addProperty("info", "What should day two have more of?");
        poll.addProperty("isPinned", "NO");
        poll.add("votes", new JsonObject());
        AppDriver.backend().state().list("feeds").add(poll);
        Activity feed = openBoard("What should day two have more of?");

        // Moving a radio vote moves its share; the count stays at one per voter.
        Activity radio = openEntry(feed, "Which track should we add?");
        ContestSteps.waitFor(() -> AppDriver.find(radio.findViewById(R.id.radioGroupPoll), "Hardware") != null);
        // Moving the vote from Hardware to Games keeps the total at 3. Games then has 1 of 3
        // (33.3%), Hardware drops to 0%, and Health tech keeps 2 of 3 (66.6%).
        vote(radio, "Hardware");
        ContestSteps.waitFor(() -> "33.3%".equals(share(radio, "Hardware")));
        vote(radio, "Games");
        ContestSteps.waitFor(() -> "33.3%".equals(share(radio, "Games")));
        assertEquals("0%", share(radio, "Hardware"));
        assertEquals("66.6%", share(radio, "Health tech"));
        assertTrue(votes(radio).startsWith("3 votes"));
        radio.finish();

        // Each tick of a checkbox poll is a vote, and an untick takes it back.
        Activity boxes = openEntry(feed, "What should day two have more of?");
        ContestSteps.waitFor(() -> AppDriver.find(boxes.findViewById(R.id.linearCheckBox), "Hardware") != null);
        // Ticking Hardware gives 1 of 1, or 100%. Ticking Games makes 2 votes at 50% each.
        // Unticking Hardware leaves 1 vote, with Games at 100%, and att-1's stored list becomes
        // ["op3"].
        vote(boxes, "Hardware");
        ContestSteps.waitFor(() -> "100%".equals(share(boxes, "Hardware")));
        vote(boxes, "Games");
        ContestSteps.waitFor(() -> "50%".equals(share(boxes, "Games")));
        assertEquals("50%", share(boxes, "Hardware"));
        assertTrue(votes(boxes).startsWith("2 votes"));
        vote(boxes, "Hardware");
        ContestSteps.waitFor(() -> "100%".equals(share(boxes, "Games")));
        assertTrue(votes(boxes).startsWith("1 "));
        assertEquals("[\"op3\"]", ContestSteps.find("feeds", "_id", "fd-cb").getAsJsonObject("votes").get("att-1").toString());
    }

    @Test
    public void aFirstTickOnAPollWithoutAPollTypeCountsOneVote() {
        // This copy of fd3 has no pollType at all and starts with empty votes.
        JsonObject poll = ContestSteps.find("feeds", "_id", "fd3").deepCopy();
        poll.addProperty("_id", "fd-nt");
        poll.remove("pollType");
        poll.addProperty("pollQuestion", "Which room for the workshops?");
        poll.addProperty("info", "Which room for the workshops?");
        poll.addProperty("isPinned", "NO");
        poll.add("votes", new JsonObject());
        AppDriver.backend().state().list("feeds").add(poll);

        // Shown as a checkbox poll; the first tick makes one vote and the poll is drawn again.
        Activity entry = openEntry(openBoard("Which room for the workshops?"), "Which room for the workshops?");
        // Without a pollType the options show in linearCheckBox, so the poll is treated as a
        // checkbox poll.
        ContestSteps.waitFor(() -> AppDriver.find(entry.findViewById(R.id.linearCheckBox), "Hardware") != null);
        vote(entry, "Hardware");
        ContestSteps.waitFor(() -> "100%".equals(share(entry, "Hardware")));
        // One tick gives the singular "1 vote ." text, and if the check fails its message shows
        // the actual text.
        assertTrue(votes(entry), votes(entry).startsWith("1 vote ."));
    }
}
