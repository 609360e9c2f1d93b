/*
 * Covers creating accounts. An unknown email leads to a sign-up form with the email filled in and
 * locked. After a blank first name is refused, the full form logs in and opens onboarding, and the
 * backend record holds the profile id, phone code and password. The terms link opens an in-app
 * browser screen. A known account goes straight to an emailed code and then a set-password screen,
 * where a mismatch is refused. @After clears that account's password, closes screens and closes
 * the socket.
 */
package com.torritra.account;

import static com.torritra.account.Steps.backend;
import static com.torritra.account.Steps.keyIn;
import static com.torritra.account.Steps.opened;
import static com.torritra.account.Steps.preferences;
import static com.torritra.account.Steps.screenName;
import static com.torritra.account.Steps.tap;
import static com.torritra.account.Steps.type;
import static com.torritra.account.Steps.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.helper.Utility;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @After
    public void restore() {
        // Emptying the password makes the code-and-set-password route apply again on the next run.
        backend().state().setPassword("chen@example.com", "");
        // Screens left open by the test would keep answering the phone code picker of later tests.
        AppDriver.closeScreens();
        Steps.closeSocket();
    }

    @Test
    public void unknownEmailSignsUpWithTheFormAndOpensOnboarding() {
        // A unique email per run keeps the backend from knowing it.
        String email = "new" + System.nanoTime() + "@example.com";
        Activity login = AppDriver.launch();
        type(login, R.id.etEmailLogin, email);
        tap(login, R.id.btnLogin);
        Activity signUp = AppDriver.next(login);
        EditText emailField = signUp.findViewById(R.id.etEmail);
        assertEquals(email, emailField.getText().toString());
        // The field is disabled, so the checked address cannot change on the form.
        assertFalse(emailField.isEnabled());

        // With every field empty, first name is the first check reported.
        tap(signUp, R.id.btnSignUp);
        waitForMessage(signUp, signUp.getString(R.string.first_name_blank_signup_msg));

        type(signUp, R.id.etFirstName, "Ines");
        type(signUp, R.id.etLastName, "Silva");
        type(signUp, R.id.etPassword, "secret123");
        type(signUp, R.id.etConfirmPassword, "secret123");
        // The country code field is never typed; the assertion on phoneCode below shows which
        // value was sent.
        type(signUp, R.id.etPhone, "911222333");
        tap(signUp, R.id.btnSignUp);

        assertEquals("OnBoardingActivity", screenName(opened(signUp)));
        assertTrue(preferences().getBooleanPreference(Utility.IS_LOGGED_IN));
        JsonObject user = backend().user(email);
        assertEquals(user.get("_id").getAsString(), preferences().getPreference(Utility.PROFILE_ID));
        assertEquals("351", user.get("phoneCode").getAsString());
        assertEquals("secret123", user.get("password").getAsString());
    }

    @Test
    public void termsLinkOpensTheTermsPage() {
        Activity login = AppDriver.launch();
        type(login, R.id.etEmailLogin, "new" + System.nanoTime() + "@example.com");
        tap(login, R.id.btnLogin);
        Activity signUp = AppDriver.next(login);
        tap(signUp, R.id.tvTerms);
        assertEquals("TermAndConditionsInAppBrowserActivity", screenName(opened(signUp)));
    }

    @Test
    public void preRegisteredAccountSignsUpWithTheEmailedCodeAndSetsItsPassword() {
        backend().state().logoutEverywhere("chen@example.com");
        Activity login = AppDriver.launch();
        type(login, R.id.etEmailLogin, "chen@example.com");
        tap(login, R.id.btnLogin);
        // This account skips the sign-up form and opens the code screen directly.
        Activity otp = AppDriver.next(login);
        keyIn(otp, backend().lastOtpFor("chen@example.com"));
        tap(otp, R.id.btnDone);

        Activity setPassword = AppDriver.next(otp);
        type(setPassword, R.id.etNewPassword, "chen2024x");
        type(setPassword, R.id.etConfirmNewPassword, "chen2024y");
        tap(setPassword, R.id.btnSetPassword);
        // Confirm differs by one character and is refused.
        waitForMessage(setPassword, setPassword.getString(R.string.confirm_password_not_match_signup_msg));

        type(setPassword, R.id.etConfirmNewPassword, "chen2024x");
        tap(setPassword, R.id.btnSetPassword);
        assertEquals("MainActivityWithSidePanel", screenName(opened(setPassword)));
        assertTrue(preferences().getBooleanPreference(Utility.IS_LOGGED_IN));
        assertEquals("att-3", preferences().getPreference(Utility.PROFILE_ID));
        // The backend record must now hold the newly set password.
        assertEquals("chen2024x", backend().user("chen@example.com").get("password").getAsString());
    }
}
