/*
 * Robolectric tests of the personal info editor opened from the own profile's edit link. One test
 * fills fixed fields, configurable form rows and a file upload, then checks what the backend
 * stored. The other shows that a missing required value blocks saving. openEditor waits for the
 * profile text and then for the form RecyclerView to have children, because rows can only be found
 * once they are laid out. After each test the screens are closed through
 * ProfileDriver.forgetEditor.
 */
package com.torritra.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.api.ApiClient;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditPersonalInfoTest {
    @Rule
    public final TestRule keepGrace = AppDriver.keepUser("grace@example.com");

    @After
    public void forgetEditor() {
        ProfileDriver.forgetEditor();
    }

    /**
     * Logs in, opens the own profile and its editor, and returns the editor once the form has
     * rows.
     */
    private static Activity openEditor() {
        Activity profile = ProfileDriver.openOwnProfile(AppDriver.logIn("grace@example.com", "grace2024"));
        AppDriver.idleUntil(() -> ProfileDriver.texts(profile).contains("Research for mobile apps."));
        profile.findViewById(R.id.tvEditProfile).performClick();
        Activity edit = AppDriver.next(profile);
        AppDriver.idleUntil(() -> ((RecyclerView) edit.findViewById(R.id.recycleForm)).getChildCount() > 0);
        return edit;
    }

    /**
     * Types the item into the search box and clicks position 0, so it relies on the filter leaving
     * the wanted item first.
     */
    private static void pick(Activity list, String item) {
        ((EditText) list.findViewById(R.id.etSearchSelection)).setText(item);
        shadowOf((ListView) list.findViewById(R.id.lvSelection)).performItemClick(0);
    }

    @Test
    public void fixedAndConfigurableFieldsAreSaved() throws IOException {
        Activity edit = openEditor();
        // Country and state are each picked in their own selection screen, the next activity
        // started by the editor.
        edit.findViewById(R.id.etCountry).performClick();
        pick(AppDriver.next(edit), "Canada");
        edit.findViewById(R.id.etState).performClick();
        pick(AppDriver.next(edit), "Ontario");
        ((EditText) edit.findViewById(R.id.etCity)).setText("Toronto");
        ((EditText) ProfileDriver.formRow(edit, "Dietary needs").findViewById(R.id.etFieldValue)).setText("Vegetarian");
        // A select-type row opens a separate screen. The value is tapped and confirmed with Done,
        // then the test waits until the row shows it.
        ProfileDriver.formRow(edit, "T-shirt size").findViewById(R.id.tvFieldSelect).performClick();
        Activity sizes = AppDriver.next(edit);
        AppDriver.tap(sizes.getWindow().getDecorView(), "L");
        sizes.findViewById(R.id.btnDone).performClick();
        AppDriver.idleUntil(() -> "L".contentEquals(((TextView) ProfileDriver.formRow(edit, "T-shirt size").findViewById(R.id.tvFieldSelect)).getText()));

        // Both permissions are granted first so the upload is not held up asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ProfileDriver.formRow(edit, "CV").findViewById(R.id.btnFieldUpload).performClick();
        // Clicks item index 2 of the upload dialog, which starts an activity for result. The test
        // answers it with a file written to the cache directory.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        File cv = new File(edit.getCacheDir(), "grace-cv.pdf");
        Files.write(cv.toPath(), "%PDF-1.4 Grace Kim".getBytes(StandardCharsets.US_ASCII));
        // The file's Uri is delivered as that activity's result, and the row then shows the file
        // name.
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cv)));
        AppDriver.idleUntil(() -> "grace-cv.pdf".contentEquals(((TextView) ProfileDriver.formRow(edit, "CV").findViewById(R.id.tvFieldFileName)).getText()));

        // A successful save finishes the editor. The user record then holds country, state and
        // city, and fieldValues keyed by field id; the CV is stored as a URL under
        // ApiClient.BASE_URL plus files/.
        edit.findViewById(R.id.btnSaveChanges).performClick();
        AppDriver.idleUntil(edit::isFinishing);
        JsonObject saved = AppDriver.backend().user("grace@example.com");
        assertEquals("Canada / Ontario / Toronto", saved.get("country").getAsString() + " / " + saved.get("state").getAsString() + " / " + saved.get("city").getAsString());
        assertEquals("Vegetarian", saved.getAsJsonObject("fieldValues").get("pf102").getAsString());
        assertEquals("L", saved.getAsJsonObject("fieldValues").get("pf101").getAsString());
        assertTrue(saved.getAsJsonObject("fieldValues").get("pf104").getAsString().startsWith(ApiClient.BASE_URL + "files/"));
    }

    @Test
    public void nothingIsSavedWhileARequiredValueIsMissing() {
        Activity edit = openEditor();
        // The edit_profile_v2 count is taken now. An unchanged count at the end proves that
        // neither save attempt reached the server.
        int saves = AppDriver.backend().state().requests("edit_profile_v2").size();
        ((EditText) edit.findViewById(R.id.etFirstName)).setText(" ");
        edit.findViewById(R.id.btnSaveChanges).performClick();
        AppDriver.idleUntil(() -> "Please enter your First name.".equals(ProfileDriver.snackbar(edit)));
        // The first message times out before the next one shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        ((EditText) edit.findViewById(R.id.etFirstName)).setText("Grace");
        // Designation is a configurable row. Clearing it puts the required message in the row's
        // error view at once, before any save.
        View designation = ProfileDriver.formRow(edit, "Designation");
        ((EditText) designation.findViewById(R.id.etFieldValue)).setText("");
        assertEquals("Please enter your Designation.", ((TextView) designation.findViewById(R.id.tvFieldError)).getText().toString());
        edit.findViewById(R.id.btnSaveChanges).performClick();
        AppDriver.idleUntil(() -> "Please enter your Designation.".equals(ProfileDriver.snackbar(edit)));
        // The editor stays open and the save is refused with the same message as a snackbar.
        assertFalse(edit.isFinishing());
        assertEquals(saves, AppDriver.backend().state().requests("edit_profile_v2").size());
    }
}
