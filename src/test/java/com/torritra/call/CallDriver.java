package com.torritra.call;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritra.AppDriver;
import com.torritra.preview.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Steps the call tests share. The rooms' list and the lounge are sections of the side panel
 * (AppDriver.openSection). Other attendees act through the backend.
 */
final class CallDriver {
    static final String EMAIL = "dana@example.com";
    static final String USER_ID = "att-4";

    private CallDriver() {
    }

    /** Runs the app from its start and logs in with email and password; the main screen. */
    static Activity logIn() {
        return AppDriver.logIn(EMAIL, "dana2024");
    }

    /** The call screen that the app started from the screen, built with the app's intent. */
    static <T extends Activity> ActivityController<T> nextCall(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        AppDriver.idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    static void grantCallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Makes a request to the backend as another attendee (email), as that person's app would. */
    static JSONObject post(String email, String endpoint, String... fields) {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", AppDriver.backend().state().loginAs(email));
            for (int i = 0; i < fields.length; i += 2) {
                body.put(fields[i], fields[i + 1]);
            }
            return AppDriver.post(endpoint, body);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the call run, a second at a time, until the condition holds (ten seconds at most). The grids
     * redraw on the next layout pass, which the call's countdown brings each second.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the call");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The names on the tiles of a call's video grid. */
    static List<String> tileNames(ViewGroup grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tileName)).getText().toString());
        }
        return names;
    }
}
