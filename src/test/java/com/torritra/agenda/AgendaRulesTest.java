/*
 * Covers agenda rules that show only in edge cases: what each reminder choice sends and schedules,
 * undoing a like or reminder the backend dropped, a session removed from the backend, how speakers
 * are grouped, and a guest setting a reminder without a network. Tests change backend sessions or
 * settings directly, then check the requests the backend recorded, the Realm copy, the alarm
 * manager and the views. The event's loginRequired setting is read before each test and written
 * back after it, along with AgendaScreens' snapshot of sessions, speakers, comments and likes.
 */
package com.torritra.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.activity.LoginActivity;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class AgendaRulesTest {
    @Rule
    public final TestRule keepFarid = AppDriver.keepUser("farid@example.com");
    /**
     * The setting as it stood before the test; only the guest test changes it.
     */
    private String loginRequired;

    @Before
    public void keep() {
        AgendaScreens.keep();
        loginRequired = AppDriver.backend().state().event().get("loginRequired").getAsString();
    }

    @After
    public void restore() {
        AgendaScreens.restore();
        AgendaScreens.backend().setEventSetting("loginRequired", loginRequired);
    }

    @Test
    public void reminderChoicesSendFiveTenFifteenOrNoAndSetTheDevicesAlarm() {
        // One day ahead, so the alarm set 15 minutes before the start still lies in the future
        // when it is scheduled.
        long start = System.currentTimeMillis() + 24 * 3600_000L;
        AgendaScreens.session("ag2").addProperty("startTimeMilli", String.valueOf(start));
        AgendaScreens.session("ag2").addProperty("endTimeMilli", String.valueOf(start + 3600_000L));
        Activity agenda = AgendaScreens.openAgenda(AgendaScreens.logIn("farid@example.com", "farid2024"));
        ((TabLayout) agenda.findViewById(R.id.tabSchedule)).getTabAt(1).select();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) agenda.getSystemService(Context.ALARM_SERVICE));
        List<Integer> choices = Arrays.asList(R.id.radio5Min, R.id.radio10Min, R.id.radio15Min, R.id.radioNone);
        List<String> sent = Arrays.asList("5", "10", "15", "NO");
        // asked counts the agenda_reminder requests recorded before this pass, so get(asked) is
        // exactly the request this pass's choice sent.
        for (int i = 0; i < choices.size(); i++) {
            int asked = AgendaScreens.backend().requests("agenda_reminder").size();
            AgendaScreens.tapMenuItem(AgendaScreens.row(agenda, "Live now: Designing for busy people"), R.id.menuReminder);
            AgendaScreens.chooseReminder(choices.get(i));
            AppDriver.idleUntil(() -> AgendaScreens.backend().requests("agenda_reminder").size() > asked);
            assertEquals(sent.get(i), AgendaScreens.backend().requests("agenda_reminder").get(asked).get("duration").getAsString());
            String duration = sent.get(i);
            AppDriver.idleUntil(() -> duration.equals(Realm.getDefaultInstance().where(Agenda.class).equalTo("id", "ag2").findFirst().getDuration()));
            // The first three choices store reminder YES; the last, NO, stores NO in both reminder
            // and duration.
            assertEquals(i < 3 ? "YES" : "NO", Realm.getDefaultInstance().where(Agenda.class).equalTo("id", "ag2").findFirst().getReminder());
            if (i == 2) {
                // For example, with start at now plus 86400000 ms, the alarm must fire at start
                // minus 900000 ms.
                assertEquals(start - 15 * 60_000L, alarms.getNextScheduledAlarm().triggerAtTime);
            }
        }
        // After the NO choice, no alarm is left and the backend holds no reminder for ag2.
        assertNull(alarms.getNextScheduledAlarm());
        assertNull(AppDriver.backend().user("farid@example.com").getAsJsonObject("reminders").get("ag2"));
    }

    @Test
    public void failedLikeAndReminderAreUndoneOnTheSessionScreen() {
        Activity agenda = AgendaScreens.openAgenda(AgendaScreens.logIn("farid@example.com", "farid2024"));
        Activity session = AgendaScreens.openSession(agenda, "Panel: Security at scale");

        // dropNext makes the backend fail the next like request; the like icon is not clickable
        // while the request is pending, so becoming clickable marks the end.
        AgendaScreens.backend().dropNext("like_feed");
        View like = session.findViewById(R.id.ivLikeSchedule);
        like.performClick();
        AppDriver.idleUntil(like::isClickable);
        assertFalse(like.isSelected());

        AgendaScreens.backend().dropNext("agenda_reminder");
        View bell = session.findViewById(R.id.ivToolbarBell);
        bell.performClick();
        AgendaScreens.chooseReminder(R.id.radio5Min);
        AppDriver.idleUntil(() -> !bell.isSelected());
        // The dropped requests left nothing behind: ag3 has no likes entry and the user has no
        // reminder for it.
        assertFalse(AgendaScreens.backend().map("likes").has("ag3"));
        assertNull(AppDriver.backend().user("farid@example.com").getAsJsonObject("reminders").get("ag3"));
    }

    @Test
    public void aFailedLikeShowsTheCountAsItWas() {
        Activity agenda = AgendaScreens.openAgenda(AgendaScreens.logIn("farid@example.com", "farid2024"));
        Activity session = AgendaScreens.openSession(agenda, "Panel: Security at scale");
        TextView count = session.findViewById(R.id.tvLikeScheduleCount);
        // Read before the tap, so the check covers both the optimistic rise and its undo.
        String before = count.getText().toString();

        AgendaScreens.backend().dropNext("like_feed");
        View like = session.findViewById(R.id.ivLikeSchedule);
        like.performClick();
        AppDriver.idleUntil(like::isClickable);
        assertEquals(before, count.getText().toString());
    }

    @Test
    public void aSessionTheBackendNoLongerHasLeavesTheAgenda() {
        Activity main = AgendaScreens.logIn("farid@example.com", "farid2024");
        // Showing the agenda once first makes ag3 known to the app; the second opening must then
        // leave it out.
        AgendaScreens.row(AgendaScreens.openAgenda(main), "Panel: Security at scale");
        AgendaScreens.backend().list("agenda").remove(AgendaScreens.session("ag3"));
        Activity agenda = AgendaScreens.openAgenda(main);
        // The adapter's list is checked instead of the visible rows so that rows off screen count
        // too.
        for (Agenda session : ((AgendaAdapter) ((RecyclerView) agenda.findViewById(R.id.rvSchedule)).getAdapter()).agendaList) {
            assertFalse(session.getName(), "ag3".equals(session.getId()));
        }
    }

    @Test
    public void speakersAreGroupedByCategoryWithTheUncategorisedLast() {
        for (JsonElement speaker : AgendaScreens.backend().list("speakers")) {
            if (speaker.getAsJsonObject().get("assign_id").getAsString().equals("sp3")) {
                // A blank category should put this speaker under the generic Speakers heading,
                // after the named group.
                speaker.getAsJsonObject().addProperty("categoryName", "");
            }
        }
        Activity agenda = AgendaScreens.openAgenda(AgendaScreens.logIn("farid@example.com", "farid2024"));
        Activity session = AgendaScreens.openSession(agenda, "Panel: Security at scale");
        List<String> texts = AgendaScreens.texts(session);
        int keynote = texts.indexOf("Keynote speakers");
        // Five visible texts from the keynote heading on: that group's speaker and title, then the
        // Speakers heading and its one speaker.
        assertEquals(Arrays.asList("Keynote speakers", "Chen Li", "Engineering Lead, Fabrikam", "Speakers", "Tom Becker"), texts.subList(keynote, keynote + 5));
    }

    @Test
    public void aGuestsReminderAsksForTheNetworkFirstThenForLogin() {
        // An event that lets guests in: the login screen can be closed to the main screen.
        AgendaScreens.backend().setEventSetting("loginRequired", "NO");
        // Closing the login screen leads to the main screen only because loginRequired is NO.
        Activity login = AppDriver.launch();
        login.findViewById(R.id.ivCloseLogin).performClick();
        Activity agenda = AgendaScreens.openAgenda(AppDriver.next(login));
        ConnectivityManager connectivity = (ConnectivityManager) agenda.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored later in the test; setting it to null makes the
        // device report no active network.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        View keynote = AgendaScreens.row(agenda, "Opening keynote: Events that people remember");
        AgendaScreens.tapMenuItem(keynote, R.id.menuReminder);
        // The clock moves on, so a message still showing from before times out and this one shows.
        AppDriver.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return agenda.getString(R.string.internet_err).equals(snackbar(agenda));
        });
        // Without a network the reminder tap shows the error and starts no login screen.
        assertNull(shadowOf(agenda).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        AgendaScreens.tapMenuItem(keynote, R.id.menuReminder);
        // With the network back, the same tap sends the guest to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(agenda).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the snackbar's text, or the empty string when none is shown, so that it can be
     * compared while polling.
     */
    private static String snackbar(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : ((TextView) text).getText().toString();
    }
}
