package com.torritra.sections;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torritra.AppDriver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** What the section tests do on the screens: log in, wait for and read lists, texts and rows. */
final class Sections {

    private Sections() {
    }

    /** Runs the app from its start, logs in with email and password, and returns the main screen. */
    static Activity logIn(String email, String password) {
        // A session left open elsewhere would make the login ask to log the other device out.
        AppDriver.backend().state().logoutEverywhere(email);
        return AppDriver.logIn(email, password);
    }

    static Activity logInAsAsha() {
        return logIn("asha@example.com", "asha123");
    }

    /** Waits until the condition holds; a time-out says what shown tells. */
    static void await(BooleanSupplier condition, Supplier<Object> shown) {
        try {
            AppDriver.idleUntil(condition);
        } catch (AssertionError e) {
            throw new AssertionError("timed out; the screen shows " + shown.get());
        }
    }

    /** The texts of the text view textId in each shown row of the list. */
    static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && text.isShown()) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The shown row of the list whose text view textId says text. */
    static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView found = list.getChildAt(i).findViewById(textId);
            if (found != null && text.contentEquals(found.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + rowTexts(list, textId));
    }

    /** Drags the list at its end, as a user's swipe does, so that it asks for the next page. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // A frame passes, in which the list lays out its last rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long time = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y - 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y - 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> texts(View view) {
        return AppDriver.visibleTexts(view);
    }

    static List<String> texts(Activity activity) {
        return AppDriver.visibleTexts(activity.getWindow().getDecorView());
    }
}
