/*
 * Robolectric tests of how event settings in the fake backend decide which onboarding steps Ben
 * sees and which steps hold him back. They also cover back, skip and logout. Each test changes
 * flags or profile fields in the shared backend state, and restore undoes this after every test.
 * It sets the four section flags to YES and industryIsMandatory to NO, and appends back any fields
 * a test removed. walk reads the step order by pressing Next until the Next button reads Finish.
 */
package com.torritra.onboarding;

import static com.torritra.onboarding.Onboarding.BEN;
import static com.torritra.onboarding.Onboarding.heading;
import static com.torritra.onboarding.Onboarding.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.activity.LoginActivity;
import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.activity.OnBoardingActivity;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendState;

@RunWith(RobolectricTestRunner.class)
public class OnboardingRulesTest {
    /**
     * The first four entries are in the order setSections takes its arguments. The mandatory flag
     * is set only by a test and by restore.
     */
    private static final String[] SECTIONS = {"industryIsActive", "interestIsActive", "lookingForIsActive", "offeringIsActive",
            "industryIsMandatory"};
    /**
     * Profile fields a test takes out of the backend, kept so restore can append them again. They
     * return at the end of the list, not in their old places.
     */
    private final JsonArray removedFields = new JsonArray();
    @Rule
    public final TestRule keepBen = AppDriver.keepUser(BEN);

    @After
    public void restore() {
        BackendState state = AppDriver.backend().state();
        for (String section : SECTIONS) {
            // Flags ending in "Mandatory" go back to NO and the section flags go back to YES.
            state.setEventSetting(section, section.endsWith("Mandatory") ? "NO" : "YES");
        }
        state.list("profileFields").addAll(removedFields);
    }

    @Test
    public void stepsFollowTheEventsFlagsWithEditProfileFirstAndLookingForLast() {
        // Industry and offering on, interest and looking for off: the walk must end on the four
        // headings below.
        setSections("YES", "NO", "NO", "YES");
        assertEquals(Arrays.asList("Tell us about yourself", "A few more details", "Which industry do you work in?",
                "What are you looking for?"), walk(Onboarding.benOnboarding()));

        // Only interest is on for the second walk.
        setSections("NO", "YES", "NO", "NO");
        JsonArray fields = AppDriver.backend().state().list("profileFields");
        // The loop runs over a deep copy, so removing from the live array does not disturb it.
        // Each field whose isDefault is not "YES" is removed, and with them the expected walk
        // loses its "A few more details" step.
        for (JsonElement field : fields.deepCopy()) {
            if (!"YES".equals(field.getAsJsonObject().get("isDefault").getAsString())) {
                fields.remove(field);
                removedFields.add(field);
            }
        }
        // Ben is logged in now: the start loads the changed flags and opens the main screen.
        Activity main = AppDriver.launch();
        // Onboarding is opened directly with the cameFrom extra, the way the login screen opens
        // it.
        Activity onboarding = AppDriver.start(new Intent(main, OnBoardingActivity.class).putExtra("cameFrom", "LoginActivity"));
        // The progress bar goes away once the profile has loaded into the first step.
        AppDriver.idleUntil(() -> onboarding.findViewById(R.id.editProfileProgressBar).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Tell us about yourself", "What are you interested in?"), walk(onboarding));
    }

    @Test
    public void requiredFieldsAndSectionsHoldTheStep() {
        AppDriver.backend().state().setEventSetting("industryIsMandatory", "YES");
        Activity onboarding = Onboarding.benOnboarding();
        // Counted after loading, so the check that follows allows exactly one save for the first
        // step.
        int saves = AppDriver.backend().state().requests("on_board_v2").size();
        RecyclerView fields = onboarding.findViewById(R.id.recyclerViewDefault);
        EditText firstName = fields.getChildAt(0).findViewById(R.id.etFieldValue);
        // Emptying a required field shows its error in the form at once.
        firstName.setText("");
        assertTrue(AppDriver.visibleTexts(fields).contains("Please enter your First name."));
        // A plain click is used because Onboarding.next would wait for a heading change that must
        // not happen.
        onboarding.findViewById(R.id.tvNext).performClick();
        assertEquals("Tell us about yourself", heading(onboarding));
        firstName.setText("Benjamin");
        // With a first name again, Next saves the step once and stores the new name.
        Onboarding.next(onboarding);
        assertEquals(saves + 1, AppDriver.backend().state().requests("on_board_v2").size());
        assertEquals("Benjamin", AppDriver.backend().user(BEN).get("firstName").getAsString());

        Onboarding.next(onboarding);
        // With industry mandatory, its heading carries an asterisk and Skip is hidden but keeps
        // its space.
        assertEquals("Industry*", text(onboarding, R.id.txtIndustryHeading));
        assertEquals(View.INVISIBLE, onboarding.findViewById(R.id.tvSkip).getVisibility());
        // Next without a chosen industry must leave the industry step showing.
        onboarding.findViewById(R.id.tvNext).performClick();
        assertEquals("Which industry do you work in?", heading(onboarding));
    }

    @Test
    public void backReturnsAStepAndSkipMovesOnWithoutSavingUntilTheLastOneCompletes() {
        Activity onboarding = Onboarding.benOnboarding();
        Onboarding.next(onboarding);
        // The on-screen back button returns from the second step to the first.
        onboarding.findViewById(R.id.ivBackButton).performClick();
        assertEquals("Tell us about yourself", heading(onboarding));
        Onboarding.next(onboarding);
        Onboarding.next(onboarding);
        // Counted on the industry step, so the check that follows shows that skipping saved
        // nothing.
        int saves = AppDriver.backend().state().requests("on_board_v2").size();
        onboarding.findViewById(R.id.tvSkip).performClick();
        assertEquals("What are you interested in?", heading(onboarding));
        // The system back press also returns one step.
        onboarding.onBackPressed();
        assertEquals("Which industry do you work in?", heading(onboarding));
        onboarding.findViewById(R.id.tvSkip).performClick();
        onboarding.findViewById(R.id.tvSkip).performClick();
        assertEquals(saves, AppDriver.backend().state().requests("on_board_v2").size());
        // Skipping the last step still completes onboarding: the main screen opens and
        // onBoardingDone is stored as YES.
        onboarding.findViewById(R.id.tvSkip).performClick();
        assertTrue(AppDriver.next(onboarding) instanceof MainActivityWithSidePanel);
        assertEquals("YES", AppDriver.backend().user(BEN).get("onBoardingDone").getAsString());
    }

    @Test
    public void logoutOnTheFirstStepEndsTheSession() {
        Activity onboarding = Onboarding.benOnboarding();
        // On the first step the skip button reads Logout instead.
        assertEquals("Logout", text(onboarding, R.id.tvSkip));
        onboarding.findViewById(R.id.tvSkip).performClick();
        assertTrue(AppDriver.next(onboarding) instanceof LoginActivity);
        // Logging out removes Ben's sessions from the backend and leaves onboarding unfinished.
        assertTrue(AppDriver.backend().state().sessionsOf(BEN).isEmpty());
        assertFalse(AppDriver.backend().user(BEN).get("onBoardingDone").getAsString().equals("YES"));
    }

    /**
     * Writes the four section flags in the order of SECTIONS.
     */
    private static void setSections(String industry, String interest, String lookingFor, String offering) {
        String[] values = {industry, interest, lookingFor, offering};
        for (int i = 0; i < values.length; i++) {
            AppDriver.backend().state().setEventSetting(SECTIONS[i], values[i]);
        }
    }

    /** The headings of the steps from the first to the one whose Next reads Finish. */
    private static List<String> walk(Activity onboarding) {
        List<String> headings = new ArrayList<>();
        headings.add(heading(onboarding));
        // Stops on the step whose Next reads Finish, so that step's heading is the last one
        // collected.
        while (!text(onboarding, R.id.tvNext).equals("Finish")) {
            Onboarding.next(onboarding);
            headings.add(heading(onboarding));
        }
        return headings;
    }
}
