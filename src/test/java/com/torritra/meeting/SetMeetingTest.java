/*
 * Checks the screen for requesting a meeting with another attendee, reached from her contest
 * entry's author profile through its meet button. Tests pick a day in the date strip, an hour, a
 * half-hour minute, a title and a location, then tap apply, and check which picks are enabled, the
 * messages shown and the meetings stored in the backend. Some tests seed meetings or change event
 * settings. @Before snapshots the meetings list, the event start and the overbooking setting, and
 * @After puts all three back.
 */
package com.torritra.meeting;

import static com.torritra.AppDriver.waitFor;
import static com.torritra.meeting.MeetingScreens.at;
import static com.torritra.meeting.MeetingScreens.hour;
import static com.torritra.meeting.MeetingScreens.pickDay;
import static com.torritra.meeting.MeetingScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;

import backend.BackendState;

@RunWith(RobolectricTestRunner.class)
public class SetMeetingTest {
    /**
     * These fields are the backend state and the values taken from it before each test, which
     * restoreMeetings writes back.
     */
    private BackendState state;
    private JsonArray meetings;
    private String eventStart;
    private String overbooking;

    @Before
    public void keepMeetings() {
        state = AppDriver.backend().state();
        // The meetings list is deep-copied, so meetings the test adds or changes do not reach the
        // snapshot.
        meetings = state.list("meetings").deepCopy();
        eventStart = state.event().get("startTimeMilli").getAsString();
        overbooking = state.event().getAsJsonObject("meetingSettings").get("allowOverBooking").getAsString();
    }

    @After
    public void restoreMeetings() {
        // Restoring runs under the lock on state, the same lock MeetingScreens.meeting takes when
        // it adds a meeting.
        synchronized (state) {
            JsonArray list = state.list("meetings");
            // The array from state.list is emptied in place and then refilled from the snapshot,
            // so the list object held by state stays the same.
            while (list.size() > 0) {
                list.remove(0);
            }
            list.addAll(meetings);
            state.event().getAsJsonObject("meetingSettings").addProperty("allowOverBooking", overbooking);
        }
        // The event's end time is not kept here, so the one test that changes it puts it back
        // itself.
        state.setEventSetting("startTimeMilli", eventStart);
    }

    private static JsonObject meetingOf(String senderId, long start) {
        for (JsonElement element : AppDriver.backend().state().list("meetings")) {
            JsonObject meeting = element.getAsJsonObject();
            // Start times are stored as decimal strings, as MeetingScreens.meeting writes them, so
            // the match compares them as strings. If no meeting matches, the method returns null
            // and a caller reading fields fails.
            if (meeting.get("senderId").getAsString().equals(senderId) && meeting.get("meetingStartTimeMilli").getAsString().equals(String.valueOf(start))) {
                return meeting;
            }
        }
        return null;
    }

    @Test
    public void applySendsTheMeetingRequestAndClosesWithTheBackendsMessage() {
        Activity main = AppDriver.logIn("asha@example.com", "asha123");
        Activity screen = MeetingScreens.setMeetingWithDana(main);
        View root = screen.getWindow().getDecorView();
        // The test takes strip position 1 to be the day after today, which is what at(1, …)
        // computes.
        pickDay(root, 1);
        hour(root, 15).performClick();
        root.findViewById(R.id.tvMinute30).performClick();
        type(root, R.id.etMeetingTitle, "Product roadmap");
        type(root, R.id.etMeetingLocation, "Hall B");
        // The summary shows the picked 15:30 with tomorrow's date in the "dd MMMM, yyyy" format
        // before anything is sent.
        assertTrue(AppDriver.visibleTexts(root).contains("Your meeting request will be sent to Dana for 15:30 on "
                + android.text.format.DateFormat.format("dd MMMM, yyyy", at(1, 15, 30))));
        root.findViewById(R.id.btnApply).performClick();

        waitFor(root, "Your meeting request has been sent to Dana Okafor.");
        assertTrue(screen.isFinishing());
        JsonObject meeting = meetingOf("att-1", at(1, 15, 30));
        assertEquals("att-4", meeting.get("targetId").getAsString());
        // A meeting lasts 30 minutes here, so a 15:30 start ends at 16:00. The title is sent as
        // the meeting's message.
        assertEquals(String.valueOf(at(1, 16, 0)), meeting.get("meetingEndTimeMilli").getAsString());
        assertEquals("Product roadmap", meeting.get("message").getAsString());
        assertEquals("Hall B", meeting.get("meetingLocation").getAsString());
    }

    @Test
    public void applySaysWhatIsMissingAndAnotherHourOrDayDropsTheChosenTime() {
        int sent = state.requests("send_meeting").size();
        Activity main = AppDriver.logIn("asha@example.com", "asha123");
        View root = MeetingScreens.setMeetingWithDana(main).getWindow().getDecorView();
        View apply = root.findViewById(R.id.btnApply);
        // With nothing picked, the first message asks for the date, hour and minute.
        apply.performClick();
        waitFor(root, "Please choose a date, an hour and a minute for the meeting");

        pickDay(root, 1);
        hour(root, 15).performClick();
        root.findViewById(R.id.tvMinute30).performClick();
        type(root, R.id.etMeetingTitle, "Intro");
        // The title is typed and then cleared, so the field is empty at apply time and the title
        // message is what shows.
        type(root, R.id.etMeetingTitle, "");
        apply.performClick();
        waitFor(root, "Please enter a title for the meeting");

        // Another hour, or another day, needs its time picked again.
        hour(root, 16).performClick();
        type(root, R.id.etMeetingTitle, "Intro");
        assertFalse(apply.isEnabled());
        root.findViewById(R.id.tvMinutes0).performClick();
        assertTrue(apply.isEnabled());
        pickDay(root, 0);
        type(root, R.id.etMeetingTitle, "Intro call");
        assertFalse(apply.isEnabled());
        // None of these refused applies sent a send_meeting request.
        assertEquals(sent, state.requests("send_meeting").size());
    }

    @Test
    public void hoursAndMinutesFollowBusyAllocatedAndPastTimes() {
        // With the event starting three days back, the strip must still begin at today in UTC, as
        // the two-digit day check below shows.
        state.setEventSetting("startTimeMilli", String.valueOf(at(-3, 9, 0)));
        state.event().getAsJsonObject("meetingSettings").addProperty("allowOverBooking", "YES");
        // busy1 runs from 9:45 to 11:15 tomorrow with no location, and room1 runs from 11:50 to
        // 13:10 in Room 2. Both involve att-4, who is the meeting's target.
        MeetingScreens.meeting("busy1", "att-4", "att-3", at(1, 9, 45), at(1, 11, 15), "");
        MeetingScreens.meeting("room1", "att-3", "att-4", at(1, 11, 50), at(1, 13, 10), "Room 2");
        Activity main = AppDriver.logIn("asha@example.com", "asha123");
        View root = MeetingScreens.setMeetingWithDana(main).getWindow().getDecorView();

        // The event's past days are left out, and the hours of today that have passed are taken.
        pickDay(root, 0);
        RecyclerView dates = root.findViewById(R.id.recycleSelectDate);
        TextView firstDay = dates.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvDayNumber);
        assertEquals(String.format("%02d", LocalDate.now(ZoneOffset.UTC).getDayOfMonth()), firstDay.getText().toString());
        // Every hour before the current UTC hour must be disabled; just after midnight the loop
        // checks nothing.
        for (int past = 0; past < LocalTime.now(ZoneOffset.UTC).getHour(); past++) {
            assertFalse(hour(root, past).isEnabled());
        }

        pickDay(root, 1);
        // Hour 10 lies wholly inside busy1, so it is disabled. At hour 11, 11:00 falls inside
        // busy1 and is disabled, while 11:30 is enabled.
        assertFalse(hour(root, 10).isEnabled());
        hour(root, 11).performClick();
        assertFalse(root.findViewById(R.id.tvMinutes0).isEnabled());
        assertTrue(root.findViewById(R.id.tvMinute30).isEnabled());

        // A slot taken by a meeting with a room can be overbooked, after a warning.
        assertTrue(hour(root, 12).isEnabled());
        hour(root, 12).performClick();
        root.findViewById(R.id.tvMinutes0).performClick();
        waitFor(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "This slot is already booked. Do you want to overbook it?");
    }

    @Test
    public void aMeetingInTheDaysLastSlotEndsAtMidnightOfTheNextDay() {
        // An event of three days, so that the second day offers all its hours.
        String eventEnd = state.event().get("endTimeMilli").getAsString();
        // The end is moved three days out so tomorrow offers every hour. The finally block puts it
        // back, since @After does not restore the end.
        state.setEventSetting("endTimeMilli", String.valueOf(at(3, 18, 0)));
        try {
            Activity main = AppDriver.logIn("asha@example.com", "asha123");
            View root = MeetingScreens.setMeetingWithDana(main).getWindow().getDecorView();
            pickDay(root, 1);
            hour(root, 23).performClick();
            root.findViewById(R.id.tvMinute30).performClick();
            type(root, R.id.etMeetingTitle, "Late call");
            root.findViewById(R.id.btnApply).performClick();

            waitFor(root, "Your meeting request has been sent to Dana Okafor.");
            // A 23:30 start plus 30 minutes ends at midnight, which is at(2, 0, 0), the start of
            // the next day.
            assertEquals(String.valueOf(at(2, 0, 0)), meetingOf("att-1", at(1, 23, 30)).get("meetingEndTimeMilli").getAsString());
        } finally {
            state.setEventSetting("endTimeMilli", eventEnd);
        }
    }

    @Test
    public void aDeclinedOverbookingLeavesNoMinuteToSend() {
        int sent = state.requests("send_meeting").size();
        state.event().getAsJsonObject("meetingSettings").addProperty("allowOverBooking", "YES");
        MeetingScreens.meeting("room1", "att-3", "att-4", at(1, 11, 50), at(1, 13, 10), "Room 2");
        Activity main = AppDriver.logIn("asha@example.com", "asha123");
        View root = MeetingScreens.setMeetingWithDana(main).getWindow().getDecorView();
        pickDay(root, 1);
        type(root, R.id.etMeetingTitle, "Intro");
        hour(root, 12).performClick();
        root.findViewById(R.id.tvMinutes0).performClick();
        View warning = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(warning, "This slot is already booked. Do you want to overbook it?");
        // Cancelling the warning drops the 12:00 pick, so apply asks for a time again and no
        // send_meeting request is made.
        warning.findViewById(R.id.btnCancel).performClick();

        root.findViewById(R.id.btnApply).performClick();
        waitFor(root, "Please choose a date, an hour and a minute for the meeting");
        assertEquals(sent, state.requests("send_meeting").size());
    }
}
