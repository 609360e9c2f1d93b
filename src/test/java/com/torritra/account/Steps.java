package com.torritra.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.torritra.AppDriver;
import com.torritra.application.ChatApplication;
import com.torritra.helper.GeneralHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import backend.BackendServer;

/** What the account tests do on the screens: type, tap, read the message shown, follow to the next screen. */
final class Steps {
    private Steps() {
    }

    static BackendServer backend() {
        return AppDriver.backend();
    }

    static GeneralHelper preferences() {
        return new GeneralHelper(RuntimeEnvironment.getApplication());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits until the screen shows the message (the backend's answer or a check of the form). */
    static void waitForMessage(Activity screen, String expected) {
        String[] last = {""};
        try {
            AppDriver.idleUntil(() -> {
                if ((last[0] = AppDriver.message(screen)).equals(expected)) {
                    return true;
                }
                // The clock moves on, so a message still showing times out and the next one shows.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return false;
            });
        } catch (AssertionError e) {
            throw new AssertionError("expected the message \"" + expected + "\" but the screen shows \"" + last[0] + "\"");
        }
    }

    static String text(Activity screen, int stringId) {
        return screen.getString(stringId);
    }

    /** Waits until the screen starts another one and returns what it asked for, without showing it. */
    static Intent opened(Activity from) {
        Intent[] started = new Intent[1];
        AppDriver.idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    static String screenName(Intent intent) {
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /** Runs the screen that from started for a result (a sign-in screen) and hands its result back. */
    static void returnResult(Activity from) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        AppDriver.idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        // It is also the last started activity; taken off that list so that opened() sees what comes after.
        shadowOf(from).getNextStartedActivity();
        Activity screen = AppDriver.start(started[0].intent);
        shadowOf(from).callOnActivityResult(started[0].requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (delayed screen changes, the resend countdown). */
    static void passTime(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Gives a background thread of the app (the LinkedIn sign-in) a moment to post its step, then runs it. */
    static void settle() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the digits of code on OTPActivity's keypad. */
    static void keyIn(Activity otpScreen, String code) {
        int[] keys = {com.torritra.preview.R.id.tv0, com.torritra.preview.R.id.tv1, com.torritra.preview.R.id.tv2,
                com.torritra.preview.R.id.tv3, com.torritra.preview.R.id.tv4, com.torritra.preview.R.id.tv5,
                com.torritra.preview.R.id.tv6, com.torritra.preview.R.id.tv7, com.torritra.preview.R.id.tv8,
                com.torritra.preview.R.id.tv9};
        for (char digit : code.toCharArray()) {
            tap(otpScreen, keys[digit - '0']);
        }
    }

    /** Closes the application socket of the test, which the login steps connected. */
    static void closeSocket() {
        ((ChatApplication) RuntimeEnvironment.getApplication()).getSocket().disconnect();
    }
}
