/*
 * Logs in with one-time codes under two event setups chosen through the backend's settings. In the
 * phone setup, the country code is picked from a searchable list and a wrong code is refused.
 * After 30 simulated seconds a resend is tapped, the boxes are cleared and the new code logs in,
 * opening the main screen exactly once. In the custom-id setup with predefined codes, the box row
 * is hidden and the organiser's code is typed into a password field. @After restores all three
 * settings and closes the socket.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputLayout;

import com.torritra.AppDriver;
import com.torritra.helper.Utility;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtpLoginTest {

    @After
    public void restoreLoginSetup() {
        backend().state().setEventSetting("isOtpLogin", "NO");
        backend().state().setEventSetting("otpIdType", "email");
        backend().state().setEventSetting("otpType", "automate");
        Steps.closeSocket();
    }

    @Test
    public void phoneCodeFromTheKeypadLogsInAfterAWrongCodeAndAResend() {
        backend().state().logoutEverywhere("asha@example.com");
        backend().state().setEventSetting("isOtpLogin", "YES");
        backend().state().setEventSetting("otpIdType", "phone");
        Activity login = AppDriver.launch();
        type(login, R.id.etPhoneCode, "");
        // The field starts empty, and tapping it opens the country code picker as a separate
        // screen.
        tap(login, R.id.etPhoneCode);
        Activity picker = AppDriver.next(login);
        type(picker, R.id.etSearchSelection, "Portugal");
        ListView codes = picker.findViewById(R.id.lvSelection);
        // Position 0 is the first row left after the search filter.
        codes.performItemClick(null, 0, 0);
        assertEquals("+351", ((EditText) login.findViewById(R.id.etPhoneCode)).getText().toString());
        type(login, R.id.etPhone, "912345671");
        tap(login, R.id.btnLogin);
        waitForMessage(login, "We have sent a code to your phone number.");
        Steps.passTime(1500);
        Activity otp = AppDriver.next(login);
        // The first code is looked up under the bare number, while the resent one at the next
        // lookup is under the number with its country code in front.
        String code = backend().lastOtpFor("912345671");

        // Picks a code that must differ from the real one: 1111 if the real one is 0000, otherwise
        // 0000.
        keyIn(otp, code.equals("0000") ? "1111" : "0000");
        tap(otp, R.id.btnDone);
        waitForMessage(otp, "The code is incorrect or has expired.");

        // 30 s of simulated time pass before the resend link is tapped.
        Steps.passTime(30_000);
        tap(otp, R.id.tvResend);
        waitForMessage(otp, "We have sent a code to your phone number.");
        String resent = backend().lastOtpFor("351912345671");
        // Four deletes clear all four boxes of the wrong code so the new code starts in box one.
        for (int i = 0; i < 4; i++) {
            tap(otp, R.id.ivDeleteButton);
        }
        keyIn(otp, resent);
        tap(otp, R.id.btnDone);

        assertEquals("MainActivityWithSidePanel", screenName(opened(otp)));
        Steps.passTime(100);
        // After 100 ms more, no second start may be queued, which catches the main screen being
        // opened twice.
        assertNull("the main screen opens once", shadowOf(otp).getNextStartedActivity());
        assertTrue(preferences().getBooleanPreference(Utility.IS_LOGGED_IN));
        assertEquals("Asha", preferences().getPreference(Utility.FIRST_NAME));
    }

    @Test
    public void customIdWithTheOrganisersAccessCodeLogsInThroughThePasswordField() {
        backend().state().logoutEverywhere("asha@example.com");
        backend().state().setEventSetting("isOtpLogin", "YES");
        backend().state().setEventSetting("otpIdType", "other");
        backend().state().setEventSetting("otpType", "predefined");
        Activity login = AppDriver.launch();
        // The id field's hint shows the custom id label instead of an email hint.
        assertEquals("Employee ID", ((TextInputLayout) login.findViewById(R.id.input_layout_email)).getHint().toString());
        type(login, R.id.etEmailLogin, "EMP001");
        tap(login, R.id.btnLogin);
        // With predefined codes, the message asks for the organiser's code instead of saying one
        // was sent.
        waitForMessage(login, "Please enter the access code you received from the organiser.");
        Steps.passTime(1500);
        Activity otp = AppDriver.next(login);
        // The four-box row is gone; the code is entered in the password field instead.
        assertEquals(View.GONE, otp.findViewById(R.id.linearOTPBox).getVisibility());

        tap(otp, R.id.btnDone);
        // Done with the field empty shows the custom blank-code message.
        waitForMessage(otp, otp.getString(R.string.custom_otp_blank_msg2));
        type(otp, R.id.etPassword, "4417");
        tap(otp, R.id.btnDone);

        assertEquals("MainActivityWithSidePanel", screenName(opened(otp)));
        assertEquals("att-1", preferences().getPreference(Utility.PROFILE_ID));
    }
}
