/*
 * Checks the login screen's rules around its backend calls. An empty or malformed email is refused
 * without an email check, and a blank password is refused without a login request. Editing the
 * email after the check hides the password row and its links, so the next tap checks the new email
 * again. In one-time-code mode, phone and email ids are validated on the screen and an
 * unregistered phone is refused with a server-side text. The helpers read request counts and the
 * email of the last recorded body.
 */
package com.torritra.account;

import static com.torritra.account.Steps.backend;
import static com.torritra.account.Steps.shown;
import static com.torritra.account.Steps.tap;
import static com.torritra.account.Steps.type;
import static com.torritra.account.Steps.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @After
    public void restoreLoginSetup() {
        // Restores the default setup even after a failure, since the OTP test switches it to
        // phone.
        backend().state().setEventSetting("isOtpLogin", "NO");
        backend().state().setEventSetting("otpIdType", "email");
    }

    @Test
    public void emailAndPasswordAreCheckedBeforeTheBackendIsAsked() {
        // Counts are baselines because the backend keeps requests from earlier tests.
        int checks = requests("check_email");
        int logins = requests("login");
        Activity login = AppDriver.launch();
        tap(login, R.id.btnLogin);
        waitForMessage(login, login.getString(R.string.email_login_blank_msg));
        // The screen's format rule refuses this address, so no check request goes out.
        type(login, R.id.etEmailLogin, "ben@example");
        tap(login, R.id.btnLogin);
        waitForMessage(login, login.getString(R.string.email_invalid_format_login_msg));
        assertEquals(checks, requests("check_email"));

        type(login, R.id.etEmailLogin, "ben@example.com");
        tap(login, R.id.btnLogin);
        // A well-formed email is checked once, and this reveals the password row.
        AppDriver.idleUntil(() -> shown(login, R.id.linear_Password));
        tap(login, R.id.btnLogin);
        waitForMessage(login, login.getString(R.string.password_blank_login_msg));
        assertEquals(logins, requests("login"));
    }

    @Test
    public void changingTheEmailUndoesThePasswordStep() {
        Activity login = AppDriver.launch();
        type(login, R.id.etEmailLogin, "asha@example.com");
        tap(login, R.id.btnLogin);
        AppDriver.idleUntil(() -> shown(login, R.id.linear_Password));
        // The OTP and forgot-password links appear together with the password row.
        assertTrue(shown(login, R.id.tvLoginViaOtp) && shown(login, R.id.tvForgotPassword));
        type(login, R.id.etPasswordLogin, "asha123");

        // Typing a different email must undo the password step, hiding the row and both links
        // without any login attempt.
        type(login, R.id.etEmailLogin, "ben@example.com");
        assertFalse(shown(login, R.id.linear_Password) || shown(login, R.id.tvLoginViaOtp) || shown(login, R.id.tvForgotPassword));
        int checks = requests("check_email");
        int logins = requests("login");
        tap(login, R.id.btnLogin);
        AppDriver.idleUntil(() -> shown(login, R.id.linear_Password));
        // Exactly one new check goes out, and it is for the new email; the typed password is never
        // sent as a login.
        assertEquals(checks + 1, requests("check_email"));
        assertEquals("ben@example.com", last("check_email"));
        assertEquals(logins, requests("login"));
    }

    @Test
    public void otpIdsAreCheckedAndAnUnknownPhoneIsRefused() {
        int codeRequests = requests("request_otp");
        backend().state().setEventSetting("isOtpLogin", "YES");
        backend().state().setEventSetting("otpIdType", "phone");
        Activity login = AppDriver.launch();
        // With the country code cleared and the phone filled, the missing code is reported first.
        type(login, R.id.etPhoneCode, "");
        type(login, R.id.etPhone, "912345671");
        tap(login, R.id.btnLogin);
        waitForMessage(login, login.getString(R.string.country_code_blank_signup_msg));
        type(login, R.id.etPhoneCode, "+351");
        type(login, R.id.etPhone, "");
        tap(login, R.id.btnLogin);
        waitForMessage(login, login.getString(R.string.phone_login_otp_blank_msg));
        type(login, R.id.etPhone, "900000000");
        tap(login, R.id.btnLogin);
        // Unlike the earlier messages, this text is not a string resource; it comes back after the
        // code request for the unknown phone.
        waitForMessage(login, "This phone number is not registered for Torritra Summit.");

        backend().state().setEventSetting("otpIdType", "email");
        // A fresh launch after switching otpIdType to email brings up the email form.
        Activity emailLogin = AppDriver.launch();
        // This address has no @, so the OTP email format message shows without a request.
        type(emailLogin, R.id.etEmailLogin, "asha.example.com");
        tap(emailLogin, R.id.btnLogin);
        waitForMessage(emailLogin, emailLogin.getString(R.string.email_invalid_format_login_otp_msg));
        // Plus one: only the unknown phone made a code request, while both blank checks and the
        // bad email sent nothing.
        assertEquals(codeRequests + 1, requests("request_otp"));
    }

    private static int requests(String endpoint) {
        return backend().state().requests(endpoint).size();
    }

    private static String last(String endpoint) {
        List<JsonObject> bodies = backend().state().requests(endpoint);
        // Reads the email of the newest body and throws if the endpoint has no recorded request.
        return bodies.get(bodies.size() - 1).get("email").getAsString();
    }
}
