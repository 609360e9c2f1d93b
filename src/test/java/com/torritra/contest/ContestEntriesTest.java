/*
 * Robolectric tests of a contest's entry feed, opened from the side panel. They cover entry order
 * and liking, failed entries that are stored on the device and merged with server pages, and the
 * winner confetti for a contest that has ended. Before each test, ContestSteps snapshots the
 * backend's contests, feeds, comments and likes, and restores them afterward, so the entries and
 * contests added here do not reach other tests. row and likesOf find an entry by its caption text,
 * and entry builds a backend feed object.
 */
package com.torritra.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.activity.ContestFeedPostActivity;
import com.torritra.agenda.FeedAdapter2;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Feed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;

@RunWith(RobolectricTestRunner.class)
public class ContestEntriesTest {

    @Before
    public void keep() {
        ContestSteps.keep();
    }

    @After
    public void restore() {
        ContestSteps.restore();
    }

    private static View row(Activity feed, String caption) {
        // The row is taken to be the direct parent of the view that shows the caption. That parent
        // must also hold the entry's like count and heart.
        return (View) AppDriver.find(feed.getWindow().getDecorView(), caption).getParent();
    }

    private static String likesOf(Activity feed, String caption) {
        return ((TextView) row(feed, caption).findViewById(R.id.tvEntryLikes)).getText().toString();
    }

    /**
     * Builds an entry by att-4 of type DISCUSSION, with localCreatedAt stored as a string of
     * milliseconds.
     */
    private static JsonObject entry(String id, String contestId, String info, long createdAt) {
        JsonObject entry = new JsonObject();
        entry.addProperty("_id", id);
        entry.addProperty("contestId", contestId);
        entry.addProperty("authorId", "att-4");
        entry.addProperty("feedType", "DISCUSSION");
        entry.addProperty("info", info);
        entry.addProperty("localCreatedAt", String.valueOf(createdAt));
        return entry;
    }

    @Test
    public void sidePanelOpensTheContestsEntriesAndAHeartLikesOne() {
        Activity feed = ContestSteps.openContest("Photo contest");
        assertTrue(feed instanceof ContestFeedPostActivity);
        AppDriver.idleUntil(() -> ContestSteps.texts(feed).contains("Sunrise over the venue"));
        List<String> texts = ContestSteps.texts(feed);
        // Newest first, under the contest's caption; the participate button is offered while it runs.
        assertTrue(texts.toString(), texts.indexOf("Our team at booth A12") < texts.indexOf("Sunrise over the venue"));
        assertTrue(texts.contains("Show us the summit"));
        assertEquals(View.VISIBLE, feed.findViewById(R.id.linParticipate).getVisibility());

        // The heart raises the count from 1 to 2, and the backend's likes for "fd2" then include
        // att-1.
        assertEquals("1", likesOf(feed, "Our team at booth A12"));
        row(feed, "Our team at booth A12").findViewById(R.id.ivEntryLike).performClick();
        AppDriver.idleUntil(() -> "2".equals(likesOf(feed, "Our team at booth A12")));
        assertTrue(ContestSteps.likes().getAsJsonArray("fd2").toString().contains("att-1"));
    }

    @Test
    public void storedFailedEntriesJoinTheFirstPageOnly() {
        // "old" is two days ago, and each entry i is i minutes older than that, so fx12 is the
        // oldest of the twelve.
        long old = System.currentTimeMillis() - 2 * 86_400_000L;
        for (int i = 1; i <= 12; i++) {
            AppDriver.backend().state().list("feeds").add(entry("fx" + i, "c2", "Older entry " + i, old - i * 60_000L));
        }
        Activity main = ContestSteps.logIn("asha@example.com", "asha123");
        Activity first = ContestSteps.openFromPanel(main, "Ideas board");
        ContestSteps.waitFor(() -> ContestSteps.texts(first).contains("Which track should we add?"));
        Activity create = CreateEntryTest.participate(first);
        ((EditText) create.findViewById(R.id.etCreatePost)).setText("Sunset from the pier");
        // failNext makes the next create_contest_feed call answer 500, so the post fails and is
        // shown as failed on the first feed.
        AppDriver.backend().state().failNext("create_contest_feed", 500, "The server is busy.");
        create.findViewById(R.id.btnPost).performClick();
        ContestSteps.waitFor(() -> ContestSteps.texts(first).contains(first.getString(R.string.failed)));

        // The contest opened again shows the stored entry above its first page.
        Activity feed = ContestSteps.openFromPanel(main, "Ideas board");
        // Holds 11 items: the stored entry and ten from the server's first page.
        RecyclerView list = feed.findViewById(R.id.recycleContestFeed);
        ContestSteps.waitFor(() -> ContestSteps.texts(feed).contains("Sunset from the pier"));
        FeedAdapter2 adapter = (FeedAdapter2) list.getAdapter();
        assertEquals("Sunset from the pier", adapter.feeds.get(0).getInfo());
        assertEquals(11, adapter.feeds.size());
        assertTrue(ContestSteps.texts(feed).contains(feed.getString(R.string.failed)));

        // Scrolling to the end brings the second page; the stored post is not added again.
        NestedScrollView scroll = feed.findViewById(R.id.nestedScrollEntryContest);
        // Scrolling to the bottom of the content's measured height asks for the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        ContestSteps.waitFor(() -> ((FeedAdapter2) list.getAdapter()).feeds.size() == 15);
        // After the page arrives, the loading row is no longer shown.
        assertFalse(((FeedAdapter2) list.getAdapter()).isLoadingShown);
        int pending = 0;
        for (Feed item : ((FeedAdapter2) list.getAdapter()).feeds) {
            pending += "Sunset from the pier".equals(item.getInfo()) ? 1 : 0;
        }
        // The second page adds four entries, for 15 in total, while the stored entry still appears
        // only once.
        assertEquals(1, pending);
        // The oldest entry, Older entry 12, is last at index 14.
        assertEquals("Older entry 12", ((FeedAdapter2) list.getAdapter()).feeds.get(14).getInfo());
    }

    @Test
    public void theWinnerConfettiPlaysOnceWhenAnEndedContestHasAWinner() {
        // c9 is a copy of c1 that started ten days ago, ended yesterday, and has its winner
        // declared. Its entry fw1, from five days ago, is marked as the winner.
        JsonObject contest = ContestSteps.find("contests", "_id", "c1").deepCopy();
        contest.addProperty("_id", "c9");
        contest.addProperty("contestName", "Last year's photo contest");
        contest.addProperty("startMili", String.valueOf(System.currentTimeMillis() - 10 * 86_400_000L));
        contest.addProperty("endMili", String.valueOf(System.currentTimeMillis() - 86_400_000L));
        contest.addProperty("isWinnerDeclared", "1");
        AppDriver.backend().state().list("contests").add(contest);
        JsonObject winner = entry("fw1", "c9", "The harbour at dawn", System.currentTimeMillis() - 5 * 86_400_000L);
        winner.addProperty("isWinner", 1);
        AppDriver.backend().state().list("feeds").add(winner);

        Activity main = ContestSteps.logIn("asha@example.com", "asha123");
        Activity feed = ContestSteps.openFromPanel(main, "Last year's photo contest");
        KonfettiView confetti = feed.findViewById(R.id.viewKonfetti);
        // Waits for the confetti to play. Since the contest has ended, the winner label shows and
        // the participate bar is hidden.
        ContestSteps.waitFor(confetti::isActive);
        assertTrue(ContestSteps.texts(feed).contains(feed.getString(R.string.winner)));
        assertEquals(View.GONE, feed.findViewById(R.id.linParticipate).getVisibility());

        // Seen once, it does not play again.
        feed.finish();
        // After the first screen is finished and the contest is reopened, a second of looper time
        // passes without the confetti playing.
        Activity again = ContestSteps.openFromPanel(main, "Last year's photo contest");
        ContestSteps.waitFor(() -> ContestSteps.texts(again).contains("The harbour at dawn"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(((KonfettiView) again.findViewById(R.id.viewKonfetti)).isActive());
    }
}
