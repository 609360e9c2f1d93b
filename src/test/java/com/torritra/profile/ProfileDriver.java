package com.torritra.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torritra.AppDriver;
import com.torritra.preview.R;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Steps the profile tests share: logging in through the login screen and opening the own profile. */
final class ProfileDriver {

    private ProfileDriver() {
    }

    /** Runs the app from its start, logs in with email and password, and returns the main screen. */
    static Activity logIn(String email, String password) {
        Activity login = AppDriver.launch();
        ((EditText) login.findViewById(R.id.etEmailLogin)).setText(email);
        login.findViewById(R.id.btnLogin).performClick();
        AppDriver.idleUntil(() -> login.findViewById(R.id.linear_Password).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.etPasswordLogin)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // A user still logged in from an earlier test is asked whether to log the other device out.
        Intent[] started = new Intent[1];
        AppDriver.idleUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null || otherDeviceQuestion() != null);
        if (started[0] == null) {
            otherDeviceQuestion().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            return AppDriver.next(login);
        }
        return AppDriver.start(started[0]);
    }

    private static AlertDialog otherDeviceQuestion() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps "My profile" in the main screen's side panel and returns the screen it opens. */
    static Activity openOwnProfile(Activity main) {
        ViewGroup menu = main.findViewById(R.id.linearDrawerMenu);
        String title = main.getString(R.string.side_panel_my_profile);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof TextView && title.contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                menu.getChildAt(i).performClick();
                return AppDriver.next(main);
            }
        }
        throw new AssertionError("no " + title + " row in the side panel");
    }

    static List<String> texts(Activity activity) {
        return AppDriver.visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * Robolectric never destroys the finished personal info editor, whose onDestroy clears
     * the listener that the country and drop-down pickers report to; later tests would reach it.
     */
    static void forgetEditor() {
        AppDriver.closeScreens();
    }

    /** The text of the snackbar shown on the screen, or null. */
    static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null || !text.isShown() ? null : text.getText().toString();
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

    private static View find(View view, String text) {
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

    /** The row of the profile form whose label is label (a mandatory one ends in " *"). */
    static View formRow(Activity edit, String label) {
        ViewGroup form = edit.findViewById(R.id.recycleForm);
        for (int i = 0; i < form.getChildCount(); i++) {
            TextView rowLabel = form.getChildAt(i).findViewById(R.id.tvFieldLabel);
            if (rowLabel.getText().toString().replace(" *", "").equals(label)) {
                return form.getChildAt(i);
            }
        }
        throw new AssertionError("no form row " + label);
    }
}
