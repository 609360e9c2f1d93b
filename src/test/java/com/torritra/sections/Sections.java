package com.torritra.sections;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.AppDriver;
import com.torritra.preview.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** What the section tests do on the screens: log in, open a side panel row, read and tap texts. */
final class Sections {

    private Sections() {
    }

    /** Runs the app from its start, logs in with email and password, and returns the main screen. */
    static Activity logIn(String email, String password) {
        // A session left open elsewhere would make the login ask to log the other device out.
        AppDriver.backend().state().logoutEverywhere(email);
        Activity login = AppDriver.launch();
        ((EditText) login.findViewById(R.id.etEmailLogin)).setText(email);
        login.findViewById(R.id.btnLogin).performClick();
        AppDriver.idleUntil(() -> login.findViewById(R.id.linear_Password).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.etPasswordLogin)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return AppDriver.next(login);
    }

    static Activity logInAsAsha() {
        return logIn("asha@example.com", "asha123");
    }

    /** Taps the side panel's row named title. */
    static void tapRow(Activity main, String title) {
        ViewGroup menu = main.findViewById(R.id.linearDrawerMenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof TextView && title.contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + title + " row in the side panel: " + AppDriver.visibleTexts(menu));
    }

    /** Taps the side panel's row named title and returns the fragment it shows in the main screen. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T openSection(Activity main, String title) {
        tapRow(main, title);
        Fragment[] shown = new Fragment[1];
        AppDriver.idleUntil(() -> (shown[0] = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container_body)) != null
                && shown[0].getView() != null);
        return (T) shown[0];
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

    /** The text of the snackbar the screen shows now, "" when none. */
    static String message(Activity screen) {
        View text = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text instanceof TextView ? ((TextView) text).getText().toString() : "";
    }

    static List<String> texts(View view) {
        return AppDriver.visibleTexts(view);
    }

    static List<String> texts(Activity activity) {
        return AppDriver.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Taps the shown text view whose text is text, or the nearest clickable view holding it. */
    static void tap(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("no " + text + " in " + AppDriver.visibleTexts(root));
        }
        View target = found;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
