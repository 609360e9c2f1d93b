/*
 * One end-to-end Robolectric test of Ben's onboarding, which ends by reading the user he is saved
 * as in the fake backend. In order, it changes his picture through the gallery and the crop
 * screen, picks a country and state from searchable lists and types into profile field rows. It
 * then picks an industry, ticks interests and picks an offering, and finishes. The helpers find
 * rows by their visible text, because the forms are lists. The list pickers type the wanted name
 * into the search first, so the item at position 0 is the one clicked.
 */
package com.torritra.onboarding;

import static com.torritra.onboarding.Onboarding.BEN;
import static com.torritra.onboarding.Onboarding.heading;
import static com.torritra.onboarding.Onboarding.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.preview.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Rule
    public final TestRule keepBen = AppDriver.keepUser(BEN);

    @Test
    public void stepsSaveWhatTheUserEntersAndTheLastOneOpensTheMainScreen() throws Exception {
        Activity onboarding = Onboarding.benOnboarding();
        // The first step opens with values loaded from Ben's stored profile.
        assertEquals("Data Scientist", text(onboarding, R.id.etDesignation));
        assertEquals("United Kingdom", text(onboarding, R.id.etCountry));
        changePicture(onboarding);
        // Ontario is picked only after Canada has been set as the country.
        pickFromList(onboarding, R.id.etCountry, "Canada");
        pickFromList(onboarding, R.id.etState, "Ontario");
        type(onboarding, R.id.recyclerViewDefault, "About", "Maps and rivers");
        ((EditText) onboarding.findViewById(R.id.etDesignation)).setText("Lead Data Scientist");
        Onboarding.next(onboarding);

        assertEquals("A few more details", heading(onboarding));
        type(onboarding, R.id.recyclerViewCustom, "Website", "https://ben.example.com");
        Onboarding.next(onboarding);

        choose(onboarding, R.id.relIndustrySpinner, R.id.txtIndustrySpinner, "Finance");
        Onboarding.next(onboarding);

        RecyclerView interests = onboarding.findViewById(R.id.rvInterests);
        // Waits until more than five interest rows are bound, so the wanted ones can be found by
        // text.
        AppDriver.idleUntil(() -> interests.getChildCount() > 5);
        tick(interests, "Cloud");
        tick(interests, "Security");
        // The counter reflects the two ticks just made.
        assertEquals("2/8 chosen", text(onboarding, R.id.txtChoosenCount));
        Onboarding.next(onboarding);

        // The step after interests is the last, since its Next reads Finish.
        assertEquals("Finish", text(onboarding, R.id.tvNext));
        choose(onboarding, R.id.relOfferingSpinner, R.id.txtOfferingSpinner, "Mentoring");
        // A plain click is used here: the last Next leaves the activity, so no new heading would
        // appear for Onboarding.next.
        onboarding.findViewById(R.id.tvNext).performClick();
        assertTrue(AppDriver.next(onboarding) instanceof MainActivityWithSidePanel);

        JsonObject saved = AppDriver.backend().user(BEN);
        assertEquals("Canada", saved.get("country").getAsString());
        assertEquals("Ontario", saved.get("state").getAsString());
        assertEquals("Maps and rivers", saved.get("about").getAsString());
        assertEquals("Lead Data Scientist", saved.get("designation").getAsString());
        assertEquals("https://ben.example.com", saved.getAsJsonObject("fieldValues").get("pf103").getAsString());
        assertEquals("Finance", saved.get("industry").getAsString());
        // Interests are stored under the key "intrests" as a JSON array in the order they were
        // ticked.
        assertEquals("[\"Cloud\",\"Security\"]", saved.get("intrests").toString());
        assertEquals("Mentoring", saved.get("offering").getAsString());
        assertFalse(picture(saved).isEmpty());
        assertEquals("YES", saved.get("onBoardingDone").getAsString());
    }

    /** Takes a picture from the gallery through the crop screen; waits until the upload is stored. */
    private static void changePicture(Activity onboarding) throws Exception {
        // Storage and camera permissions are granted first, so the picture menu can go on to start
        // the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        onboarding.findViewById(R.id.frmProfile).performClick();
        // The picture menu is a popup in its own window, so its item is found by searching all
        // window roots.
        popupView(R.id.menuSelectProfilePic).performClick();
        // The gallery intent the app started, kept so a result can be delivered for it.
        Intent gallery = shadowOf(onboarding).getNextStartedActivity();
        File photo = new File(onboarding.getCacheDir(), "ben.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 60 by 40 PNG in the cache directory stands as the photo picked from the gallery.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeding back RESULT_OK with the file's Uri makes the app open its crop screen.
        shadowOf(onboarding).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity cropScreen = AppDriver.next(onboarding);
        viewWithText(cropScreen.getWindow().getDecorView(), "Done").performClick();
        // Robolectric does not pass a finished activity's result back by itself, so the crop
        // screen's code and data are handed to onboarding here.
        shadowOf(onboarding).receiveResult(cropScreen.getIntent(), shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        // The upload is done once the backend has an original picture for Ben.
        AppDriver.idleUntil(() -> !picture(AppDriver.backend().user(BEN)).isEmpty());
    }

    private static String picture(JsonObject user) {
        // Reads the "orignal" entry of profilePictures; a user without profilePictures gives "".
        return user.has("profilePictures") ? user.getAsJsonObject("profilePictures").get("orignal").getAsString() : "";
    }

    private static View popupView(int id) {
        // Checks each window root in turn and returns the first view with the id.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View found = WindowManagerGlobal.getInstance().getRootView(name).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no popup shows " + id);
    }

    /**
     * Depth first, this returns the first TextView whose text equals the given text exactly, or
     * null. Because a CheckBox is a TextView, it can return the box itself.
     */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the country or state list from its input, searches for the name and picks it. */
    private static void pickFromList(Activity onboarding, int input, String name) {
        onboarding.findViewById(input).performClick();
        Activity list = AppDriver.next(onboarding);
        ((EditText) list.findViewById(R.id.etSearchSelection)).setText(name);
        ListView items = list.findViewById(R.id.lvSelection);
        items.performItemClick(null, 0, 0);
        // Returns once the onboarding input shows the chosen name.
        AppDriver.idleUntil(() -> text(onboarding, input).equals(name));
    }

    /** Types into the text row of a profile field form whose label is label. */
    private static void type(Activity onboarding, int form, String label, String value) {
        RecyclerView rows = onboarding.findViewById(form);
        // The label and its input share a parent row. A label not on screen gives null here and
        // fails the test.
        EditText input = ((View) viewWithText(rows, label).getParent()).findViewById(R.id.etFieldValue);
        // Focus is taken before typing and released after, so any handling tied to leaving the
        // field runs too.
        input.requestFocus();
        input.setText(value);
        input.clearFocus();
    }

    /** Opens a picker of the looking for / offering or industry step, picks choice and waits until the step shows it. */
    private static void choose(Activity onboarding, int spinner, int label, String choice) {
        onboarding.findViewById(spinner).performClick();
        Activity picker = AppDriver.next(onboarding);
        ListView choices = picker.findViewById(R.id.lvFilterChoices);
        ((EditText) picker.findViewById(R.id.etFilterSearch)).setText(choice);
        // Clicks the first filtered choice and confirms with Done before waiting for the step to
        // show it.
        choices.performItemClick(null, 0, 0);
        picker.findViewById(R.id.btnFilterDone).performClick();
        AppDriver.idleUntil(() -> text(onboarding, label).equals(choice));
    }

    private static void tick(RecyclerView interests, String interest) {
        ((View) viewWithText(interests, interest).getParent()).performClick();
        // Waits until the rebound row shows the box as checked; the cast holds because the match
        // is the CheckBox itself.
        AppDriver.idleUntil(() -> viewWithText(interests, interest) != null && ((CheckBox) viewWithText(interests, interest)).isChecked());
    }
}
