package com.torritra.onboarding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torritra.AppDriver;
import com.torritra.preview.R;

import org.robolectric.shadows.ShadowAlertDialog;

/** Steps that the onboarding tests share: logging in from the start and reading the step shown. */
final class Onboarding {
    static final String BEN = "ben@example.com";

    private Onboarding() {
    }

    /** Logs in from the app's start with email and password, and shows the screen that the login opens. */
    static Activity login(String email, String password) {
        // A personal info form left open by another test would take the country and drop-down picks.
        AppDriver.closeScreens();
        Activity login = AppDriver.launch();
        ((EditText) login.findViewById(R.id.etEmailLogin)).setText(email);
        login.findViewById(R.id.btnLogin).performClick();
        AppDriver.idleUntil(() -> login.findViewById(R.id.linear_Password).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.etPasswordLogin)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // A session that an earlier test left open asks whether to log the other device out.
        AppDriver.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null || openDialog() != null);
        if (openDialog() != null) {
            openDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return AppDriver.next(login);
    }

    /** Ben's onboarding, once his profile has been loaded into its first step. */
    static Activity benOnboarding() {
        int loads = AppDriver.backend().state().requests("my_profile_v2").size();
        Activity onboarding = login(BEN, "ben12345");
        AppDriver.idleUntil(() -> AppDriver.backend().state().requests("my_profile_v2").size() > loads
                && !text(onboarding, R.id.etFirstName).isEmpty() && onboarding.findViewById(R.id.editProfileProgressBar).getVisibility() == View.GONE);
        return onboarding;
    }

    static AlertDialog openDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String heading(Activity onboarding) {
        return text(onboarding, R.id.tvHeading);
    }

    /** Presses Next and waits until the step's save has been answered and another step shows. */
    static void next(Activity onboarding) {
        String before = heading(onboarding);
        onboarding.findViewById(R.id.tvNext).performClick();
        AppDriver.idleUntil(() -> !heading(onboarding).equals(before));
    }
}
