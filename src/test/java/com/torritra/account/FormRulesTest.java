/*
 * Checks form rules that act on the screen before anything is sent. The sign-up test fills fields
 * one at a time and expects the message for the first check that still fails, in this order: last
 * name, password strength, phone, password match, country code. Throughout, the sign-up request
 * count stays unchanged. The keypad test shows that a three-digit code is refused without a
 * request, that delete and digits move through the four boxes, and that a full code is sent as one
 * value. @After closes screens so forms from these tests do not stay alive into the next test.
 */
package com.torritra.account;

import static com.torritra.account.Steps.backend;
import static com.torritra.account.Steps.keyIn;
import static com.torritra.account.Steps.shown;
import static com.torritra.account.Steps.tap;
import static com.torritra.account.Steps.type;
import static com.torritra.account.Steps.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {

    @After
    public void closeOpenForms() {
        AppDriver.closeScreens();
    }

    @Test
    public void signUpFormShowsTheFirstFailingCheckAndSendsNothing() {
        // The baseline is taken first because the backend keeps requests from earlier tests; only
        // the difference is asserted.
        int signUps = backend().state().requests("sign_up").size();
        Activity login = AppDriver.launch();
        // nanoTime makes the email unique on every run, so the backend does not know it and the
        // login screen moves on to sign-up.
        type(login, R.id.etEmailLogin, "new" + System.nanoTime() + "@example.com");
        tap(login, R.id.btnLogin);
        Activity signUp = AppDriver.next(login);
        type(signUp, R.id.etFirstName, "Ines");
        tap(signUp, R.id.btnSignUp);
        waitForMessage(signUp, signUp.getString(R.string.last_name_blank_signup_msg));

        type(signUp, R.id.etLastName, "Silva");
        type(signUp, R.id.etPassword, "secretpass");
        tap(signUp, R.id.btnSignUp);
        // A letters-only password is rejected for strength even though the confirm field is still
        // empty, so strength is checked before the match.
        waitForMessage(signUp, signUp.getString(R.string.pass_strength_msg));

        type(signUp, R.id.etPassword, "secret123");
        type(signUp, R.id.etConfirmPassword, "secret124");
        tap(signUp, R.id.btnSignUp);
        // The passwords differ here, yet the phone message comes first, which shows phone is
        // checked before the match.
        waitForMessage(signUp, signUp.getString(R.string.phone_no_blank_signup_msg));

        type(signUp, R.id.etPhone, "911222333");
        tap(signUp, R.id.btnSignUp);
        waitForMessage(signUp, signUp.getString(R.string.confirm_password_not_match_signup_msg));

        type(signUp, R.id.etConfirmPassword, "secret123");
        // The country code field held a value until now; emptying it last shows it is checked
        // after all the other fields.
        type(signUp, R.id.etPhoneCode, "");
        tap(signUp, R.id.btnSignUp);
        waitForMessage(signUp, signUp.getString(R.string.country_code_blank_signup_msg));
        // None of the five refused taps may have reached the backend.
        assertEquals(signUps, backend().state().requests("sign_up").size());
    }

    @Test
    public void otpKeypadFillsFourBoxesAndSendsOnlyAFullCode() {
        Activity login = AppDriver.launch();
        type(login, R.id.etEmailLogin, "ben@example.com");
        tap(login, R.id.btnLogin);
        // The OTP link appears only after the email check.
        AppDriver.idleUntil(() -> shown(login, R.id.tvLoginViaOtp));
        tap(login, R.id.tvLoginViaOtp);
        waitForMessage(login, "We have sent a code to ben@example.com.");
        // The code screen is taken only after 1.5 s of simulated time have passed.
        Steps.passTime(1500);
        Activity otp = AppDriver.next(login);
        // The count is taken once the code screen is open, so only sends from this screen are
        // compared.
        int sent = backend().state().requests("login_with_email_otp").size();
        keyIn(otp, "123");
        tap(otp, R.id.btnDone);
        waitForMessage(otp, otp.getString(R.string.otp_blank_msg));
        assertEquals(sent, backend().state().requests("login_with_email_otp").size());

        // Delete clears the box before the focused one; a digit on the full last box replaces it.
        tap(otp, R.id.ivDeleteButton);
        // With "123" in boxes one to three and box four focused but empty, delete clears box three
        // and moves focus there.
        assertTrue(box(otp, R.id.etotp3).isEmpty() && otp.findViewById(R.id.etotp3).isFocused());
        keyIn(otp, "456");
        // Trace: boxes one and two keep 1 and 2, "4" fills box three, "5" fills box four, and "6"
        // replaces box four, giving 1246.
        assertEquals("1246", box(otp, R.id.etotp1) + box(otp, R.id.etotp2) + box(otp, R.id.etotp3) + box(otp, R.id.etotp4));
        tap(otp, R.id.btnDone);
        // The send is awaited by idling until the count has risen by exactly one.
        AppDriver.idleUntil(() -> backend().state().requests("login_with_email_otp").size() == sent + 1);
        List<JsonObject> bodies = backend().state().requests("login_with_email_otp");
        // The newest recorded body must carry the whole code under otp_password.
        assertEquals("1246", bodies.get(bodies.size() - 1).get("otp_password").getAsString());
    }

    private static String box(Activity otp, int id) {
        return ((EditText) otp.findViewById(id)).getText().toString();
    }
}
