package com.torritra.meeting;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.preview.R;

import java.time.LocalDate;
import java.time.ZoneOffset;

/** The steps the meeting tests share: the meeting screens' pickers, the backend's meetings. */
final class MeetingScreens {
    private MeetingScreens() {
    }

    /** Opens Dana Okafor's profile from her contest entry, and from it, with its meet button, SetMeetingActivity. */
    static Activity setMeetingWithDana(Activity main) {
        Activity profile = AppDriver.openAuthorProfile(main, "Photo contest", "Sunrise over the venue");
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(profile.getWindow().getDecorView()).contains("Founder"));
        profile.findViewById(R.id.btnMeet).performClick();
        return AppDriver.next(profile);
    }

    /** Taps a day of the date strip (0 is the first day shown) once the strip is filled. */
    static void pickDay(View root, int position) {
        RecyclerView dates = root.findViewById(R.id.recycleSelectDate);
        AppDriver.idleUntil(() -> dates.findViewHolderForAdapterPosition(position) != null);
        dates.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppDriver.idleUntil(() -> true);
    }

    /** The label of an hour in the hour row ("09" or "9" for 9). */
    static TextView hour(View root, int hour) {
        TableRow row = root.findViewById(R.id.rowHour);
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView label = (TextView) row.getChildAt(i);
            if (Integer.parseInt(label.getText().toString()) == hour) {
                return label;
            }
        }
        throw new AssertionError("no hour " + hour);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** A finger's tap: down and up on the view, as a switch needs to tell a user's change from the code's. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        AppDriver.idleUntil(() -> true);
    }

    /** The time of day in days from today, in the event's time zone (UTC), as millis. */
    static long at(int days, int hour, int minute) {
        return LocalDate.now(ZoneOffset.UTC).plusDays(days).atTime(hour, minute).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /** A meeting in the backend between two users, from start to end. */
    static JsonObject meeting(String id, String senderId, String targetId, long start, long end, String location) {
        JsonObject meeting = new JsonObject();
        meeting.addProperty("_id", id);
        meeting.addProperty("senderId", senderId);
        meeting.addProperty("targetId", targetId);
        meeting.addProperty("meetingStartTimeMilli", String.valueOf(start));
        meeting.addProperty("meetingEndTimeMilli", String.valueOf(end));
        meeting.addProperty("meetingLocation", location);
        meeting.addProperty("status", "ACCEPTED");
        synchronized (AppDriver.backend().state()) {
            AppDriver.backend().state().list("meetings").add(meeting);
        }
        return meeting;
    }
}
