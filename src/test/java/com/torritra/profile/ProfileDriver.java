package com.torritra.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritra.AppDriver;
import com.torritra.preview.R;

import java.util.List;

/** Steps the profile tests share: opening the own profile and reading its screens. */
final class ProfileDriver {

    private ProfileDriver() {
    }

    /** Taps "My profile" in the main screen's side panel and returns the screen it opens. */
    static Activity openOwnProfile(Activity main) {
        AppDriver.tapRow(main, main.getString(R.string.side_panel_my_profile));
        return AppDriver.next(main);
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
