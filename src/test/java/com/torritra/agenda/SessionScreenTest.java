/*
 * Walks one session screen through what it accepts: its details, a like, a star rating, posting,
 * editing and deleting a question, sorting the questions, and a 15-minute reminder that also
 * starts a calendar insert. Each action is checked against the requests or state the backend
 * recorded; the like is also checked on the agenda row behind, which shows the new count.
 * AgendaScreens saves the backend data before the test and restores it after.
 */
package com.torritra.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.torritra.AppDriver;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest {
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

    /**
     * Returns the newest recorded request of that kind; with none recorded it throws, so it is
     * called only after waiting for the request.
     */
    private static JsonObject last(String request) {
        List<JsonObject> requests = AgendaScreens.backend().requests(request);
        return requests.get(requests.size() - 1);
    }

    @Test
    public void sessionShowsItsDetailsAndTakesLikesRatingsQuestionsAndAReminder() {
        // Two hours ahead, so the calendar event for a 15-minute reminder begins at start minus
        // 900000 ms.
        long start = System.currentTimeMillis() + 2 * 3600_000L;
        AgendaScreens.session("ag1").addProperty("startTimeMilli", String.valueOf(start));
        AgendaScreens.session("ag1").addProperty("endTimeMilli", String.valueOf(start + 3600_000L));
        Activity agenda = AgendaScreens.openAgenda(AgendaScreens.logIn("farid@example.com", "farid2024"));
        Activity session = AgendaScreens.openSession(agenda, "Opening keynote: Events that people remember");
        assertTrue(AgendaScreens.texts(session).toString(), AgendaScreens.texts(session).containsAll(Arrays.asList("Main hall", "Keynote slides.pdf",
                "keynote", "Keynote speakers", "Chen Li", "Engineering Lead, Fabrikam", "Northwind Cloud", "Dana Okafor")));

        session.findViewById(R.id.ivLikeSchedule).performClick();
        // The like adds att-6 to ag1's likes and moves the zero-padded count to 03, which the
        // agenda row must show as "03 likes".
        AppDriver.idleUntil(() -> AgendaScreens.backend().map("likes").getAsJsonArray("ag1").contains(new JsonPrimitive("att-6")));
        assertEquals("03", ((TextView) session.findViewById(R.id.tvLikeScheduleCount)).getText().toString());
        AppDriver.idleUntil(() -> "03 likes".contentEquals(((TextView) AgendaScreens.row(agenda, "Opening keynote: Events that people remember").findViewById(R.id.tvAgendaLikes)).getText()));

        int ratings = AgendaScreens.backend().requests("user_rating").size();
        View stars = session.findViewById(R.id.ratingBar1);
        // An ACTION_UP at 70 percent of the bar's width and 5 pixels down, which the test expects
        // to be sent as rating 4.
        stars.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, 5, 0));
        AppDriver.waitFor(session.getWindow().getDecorView(), "Thank you for rating Opening keynote: Events that people remember.");
        assertEquals(ratings + 1, AgendaScreens.backend().requests("user_rating").size());
        assertEquals("4", last("user_rating").get("rating").getAsString());

        // Posting waits until the backend lists this user as online.
        AppDriver.idleUntil(() -> AppDriver.backend().onlineUsers().contains("att-6"));
        ((EditText) session.findViewById(R.id.etAskQue)).setText("Is there a recording?");
        session.findViewById(R.id.btnPost).performClick();
        RecyclerView questions = session.findViewById(R.id.rvAgendaQuestion);
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(questions).contains("Is there a recording?"));
        // The newest question is expected at child 0; the popup's listener is called directly with
        // the edit item.
        questions.getChildAt(0).findViewById(R.id.ivCommentMore).performClick();
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menuEditComment));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etCommentEdit)).setText("Is there a recording afterwards?");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(questions).contains("Is there a recording afterwards?"));
        questions.getChildAt(0).findViewById(R.id.ivCommentMore).performClick();
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menuDeleteComment));
        // Deleting asks for confirmation; afterwards no comment in the backend mentions the
        // recording.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppDriver.idleUntil(() -> !AppDriver.visibleTexts(questions).contains("Is there a recording afterwards?"));
        assertFalse(AgendaScreens.backend().list("comments").toString().contains("recording"));

        session.findViewById(R.id.linQuestions).performClick();
        View mostLiked = ShadowDialog.getLatestDialog().findViewById(R.id.rdMostLiked);
        // The radio button is set pressed before the click, as a real tap would leave it; the wait
        // then expects a paginate_comment request with sort 2.
        mostLiked.setPressed(true);
        mostLiked.performClick();
        AppDriver.idleUntil(() -> last("paginate_comment").has("sort") && last("paginate_comment").get("sort").getAsString().equals("2")
                && !session.findViewById(R.id.progressBar).isShown());

        session.findViewById(R.id.ivToolbarBell).performClick();
        AgendaScreens.chooseReminder(R.id.radio15Min);
        AppDriver.idleUntil(() -> "\"15\"".equals(String.valueOf(AppDriver.backend().user("farid@example.com").getAsJsonObject("reminders").get("ag1"))));
        Intent[] started = new Intent[1];
        // The reminder also starts a calendar insert, whose begin time is the start minus 15
        // minutes.
        AppDriver.idleUntil(() -> (started[0] = shadowOf(session).getNextStartedActivity()) != null);
        Intent calendar = started[0];
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(start - 15 * 60_000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }
}
