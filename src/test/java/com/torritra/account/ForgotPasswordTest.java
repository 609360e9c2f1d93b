/*
 * Walks the password reset end to end. The email goes into the login screen, and the
 * forgot-password link leads to a code screen. The code the backend issued is keyed in and a new
 * password is set, after which the login screen returns with the email filled in. The first test
 * then shows the old password is refused and the new one logs in. The second test checks where a
 * repeated entry starts in the code boxes. @After restores the password and closes the socket,
 * because both tests change backend or connection state.
 */
package com.torritra.account;

import static com.torritra.account.Steps.backend;
import static com.torritra.account.Steps.keyIn;
import static com.torritra.account.Steps.opened;
import static com.torritra.account.Steps.preferences;
import static com.torritra.account.Steps.screenName;
import static com.torritra.account.Steps.shown;
import static com.torritra.account.Steps.tap;
import static com.torritra.account.Steps.type;
import static com.torritra.account.Steps.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.torritra.AppDriver;
import com.torritra.helper.Utility;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @After
    public void restorePassword() {
        // Puts back the password the first test replaces, so test order and re-runs do not matter.
        backend().state().setPassword("dana@example.com", "dana2024");
        Steps.closeSocket();
    }

    @Test
    public void resetCodeThenNewPasswordThenLoginWithIt() {
        // Ends the account's open sessions first, because logging in while a session is open
        // elsewhere brings up a confirmation dialog (see PasswordLoginTest).
        backend().state().logoutEverywhere("dana@example.com");
        Activity otp = resetCodeScreen();
        // The code is read from the backend's record of what it sent, so the test relies on no
        // fixed value.
        keyIn(otp, backend().lastOtpFor("dana@example.com"));
        tap(otp, R.id.btnDone);

        Activity newPassword = AppDriver.next(otp);
        type(newPassword, R.id.etNewPassword, "dana2025x");
        type(newPassword, R.id.etConfirmNewPassword, "dana2025x");
        tap(newPassword, R.id.btnSetPassword);

        Activity loginAgain = AppDriver.next(newPassword);
        assertEquals("dana@example.com", ((EditText) loginAgain.findViewById(R.id.etEmailLogin)).getText().toString());
        tap(loginAgain, R.id.btnLogin);
        // Login takes two taps: the first checks the email and reveals the password row, and the
        // test waits for that row before typing.
        AppDriver.idleUntil(() -> shown(loginAgain, R.id.linear_Password));
        type(loginAgain, R.id.etPasswordLogin, "dana2024");
        tap(loginAgain, R.id.btnLogin);
        // The old password must now fail, which proves the reset replaced it.
        waitForMessage(loginAgain, "The password is incorrect.");
        type(loginAgain, R.id.etPasswordLogin, "dana2025x");
        tap(loginAgain, R.id.btnLogin);

        assertEquals("MainActivityWithSidePanel", screenName(opened(loginAgain)));
        assertTrue(preferences().getBooleanPreference(Utility.IS_LOGGED_IN));
        assertEquals("att-4", preferences().getPreference(Utility.PROFILE_ID));
    }

    @Test
    public void codeEnteredAgainAfterAValidResetCodeStartsInTheFirstBox() {
        Activity otp = resetCodeScreen();
        keyIn(otp, backend().lastOtpFor("dana@example.com"));
        tap(otp, R.id.btnDone);
        // The password screen is recognised by the class name in the intent the code screen
        // started.
        assertEquals("ConfirmPassword", screenName(opened(otp)));

        // The same code screen is used again even though all four boxes were filled, and "12" must
        // land in boxes one and two.
        keyIn(otp, "12");
        assertEquals("1", ((EditText) otp.findViewById(R.id.etotp1)).getText().toString());
        assertEquals("2", ((EditText) otp.findViewById(R.id.etotp2)).getText().toString());
    }

    // Dana asks for a password reset from the login screen; the code screen says where the code went.
    private static Activity resetCodeScreen() {
        Activity login = AppDriver.launch();
        type(login, R.id.etEmailLogin, "dana@example.com");
        tap(login, R.id.btnLogin);
        // The forgot-password link only appears after the email check, so the test waits for it
        // before tapping.
        AppDriver.idleUntil(() -> shown(login, R.id.tvForgotPassword));
        tap(login, R.id.tvForgotPassword);
        Activity otp = AppDriver.next(login);
        // Callers read the issued code from the backend only after this message has appeared.
        waitForMessage(otp, "We have sent a code to dana@example.com to reset your password.");
        return otp;
    }
}
