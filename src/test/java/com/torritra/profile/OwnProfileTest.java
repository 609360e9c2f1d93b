/*
 * Tests the user's own profile screen: what it shows, that edits made in its editor and in the
 * looking-for picker reach the backend and show on the still-open profile, and that a guest is
 * sent to login instead. The event's loginRequired value is read before each test and written back
 * after, because the guest test changes it. Editor screens are closed afterwards through
 * ProfileDriver.forgetEditor.
 */
package com.torritra.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torritra.AppDriver;
import com.torritra.activity.EditProfileActivityWithFragment;
import com.torritra.activity.LoginActivity;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {
    @Rule
    public final TestRule keepGrace = AppDriver.keepUser("grace@example.com");
    /**
     * The loginRequired setting as it was before the test, written back in restoreUser.
     */
    private String loginRequired;

    @Before
    public void keepUser() {
        loginRequired = AppDriver.backend().state().event().get("loginRequired").getAsString();
    }

    @After
    public void restoreUser() {
        AppDriver.backend().state().setEventSetting("loginRequired", loginRequired);
        ProfileDriver.forgetEditor();
    }

    @Test
    public void ownProfileShowsTheUserAndWhatItsEditorSaved() {
        // The expected texts include the activity score line and the phone number; a miss prints
        // every visible text.
        Activity profile = ProfileDriver.openOwnProfile(AppDriver.logIn("grace@example.com", "grace2024"));
        AppDriver.idleUntil(() -> ProfileDriver.texts(profile).contains("Research for mobile apps."));
        assertTrue(ProfileDriver.texts(profile).toString(), ProfileDriver.texts(profile).containsAll(Arrays.asList("Grace Kim", "UX Researcher",
                "Proseware", "Activity score : MEDIUM", "Design", "Mobile apps", "Mentors", "Research", "Software", "Phone", "82 1012345678")));

        profile.findViewById(R.id.tvEditProfile).performClick();
        Activity edit = AppDriver.next(profile);
        // Waiting for the adapter is enough here, because only a fixed field, looked up by id, is
        // edited.
        AppDriver.idleUntil(() -> ((RecyclerView) edit.findViewById(R.id.recycleForm)).getAdapter() != null);
        ((EditText) edit.findViewById(R.id.etDesignation)).setText("Design Lead");
        edit.findViewById(R.id.btnSaveChanges).performClick();
        AppDriver.idleUntil(edit::isFinishing);

        assertEquals("Design Lead", AppDriver.backend().user("grace@example.com").get("designation").getAsString());
        // The profile under the editor shows the new designation without being reopened.
        assertEquals("Design Lead", ((TextView) profile.findViewById(R.id.tvDesignation)).getText().toString());

        // Looking-for opens a screen whose row opens a filter picker. The choice is filtered,
        // clicked at position 0 and saved when Done finishes the picker.
        profile.findViewById(R.id.ivLookingFor).performClick();
        Activity lookingForOffering = AppDriver.next(profile);
        lookingForOffering.findViewById(R.id.linLookingForRow).performClick();
        Activity picker = AppDriver.next(lookingForOffering);
        ((EditText) picker.findViewById(R.id.etFilterSearch)).setText("Co-founders");
        shadowOf((ListView) picker.findViewById(R.id.lvFilterChoices)).performItemClick(0);
        picker.findViewById(R.id.btnFilterDone).performClick();
        AppDriver.idleUntil(picker::isFinishing);
        assertEquals("Co-founders", AppDriver.backend().user("grace@example.com").get("lookingfor").getAsString());
        assertEquals("Co-founders", ((TextView) profile.findViewById(R.id.tvLookingForDetail)).getText().toString());
    }

    @Test
    public void guestAskingForTheOwnProfileIsSentToLogin() {
        // An event that lets guests in: the login screen can be closed to the main screen.
        AppDriver.backend().state().setEventSetting("loginRequired", "NO");
        Activity login = AppDriver.launch();
        login.findViewById(R.id.ivCloseLogin).performClick();
        // Cast to its class so that its fragments can be counted. For a guest it starts
        // LoginActivity and adds no fragment.
        EditProfileActivityWithFragment profile = (EditProfileActivityWithFragment) ProfileDriver.openOwnProfile(AppDriver.next(login));
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, profile.getSupportFragmentManager().getFragments().size());
    }
}
