package com.torritra.meeting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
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

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;

/** The steps the meeting tests share: logging in, the meeting screens' pickers, the backend's meetings. */
final class MeetingScreens {
    private MeetingScreens() {
    }

    /** Starts the app and logs in with email, then password; the main screen. Confirms the "other devices" question. */
    static Activity logIn(String email, String password) {
        Activity login = AppDriver.launch();
        ((EditText) login.findViewById(R.id.etEmailLogin)).setText(email);
        login.findViewById(R.id.btnLogin).performClick();
        AppDriver.idleUntil(() -> login.findViewById(R.id.linear_Password).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.etPasswordLogin)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent[] next = new Intent[1];
        AppDriver.idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            return (next[0] = shadowOf(login).getNextStartedActivity()) != null;
        });
        return AppDriver.start(next[0]);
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

    /**
     * Waits until the view tree shows the text (a snackbar's message, a dialog's text ...). The
     * clock moves on meanwhile, so that a snackbar still on screen can make way for the next.
     */
    static void waitFor(View root, String text) {
        AppDriver.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return AppDriver.visibleTexts(root).contains(text);
        });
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
