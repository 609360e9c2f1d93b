package com.torritra.onboarding;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torritra.AppDriver;
import com.torritra.preview.R;

/** Steps that the onboarding tests share: logging in from the start and reading the step shown. */
final class Onboarding {
    static final String BEN = "ben@example.com";

    private Onboarding() {
    }

    /** Logs in from the app's start with email and password, and shows the screen that the login opens. */
    static Activity login(String email, String password) {
        // A personal info form left open by another test would take the country and drop-down picks.
        AppDriver.closeScreens();
        return AppDriver.logIn(email, password);
    }

    /** Ben's onboarding, once his profile has been loaded into its first step. */
    static Activity benOnboarding() {
        int loads = AppDriver.backend().state().requests("my_profile_v2").size();
        Activity onboarding = login(BEN, "ben12345");
        AppDriver.idleUntil(() -> AppDriver.backend().state().requests("my_profile_v2").size() > loads
                && !text(onboarding, R.id.etFirstName).isEmpty() && onboarding.findViewById(R.id.editProfileProgressBar).getVisibility() == View.GONE);
        return onboarding;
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
