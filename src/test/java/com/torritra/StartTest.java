/*
 * Checks that a launch opens the login screen and that its rows follow the event's login settings
 * held by the backend. In the default setup, email and Facebook are shown and phone is hidden.
 * After switching to one-time-code login by phone, email is gone, phone is shown and the Facebook
 * row is invisible. The @After step puts both settings back so later tests start from the default.
 */
package com.torritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.torritra.activity.LoginActivity;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void restoreLoginSetup() {
        // This runs even when an assertion fails, so a failed run does not leave phone OTP mode
        // switched on for other test classes.
        AppDriver.backend().state().setEventSetting("isOtpLogin", "NO");
        AppDriver.backend().state().setEventSetting("otpIdType", "email");
    }

    @Test
    public void startOpensLoginScreenWithTheEventsLoginSetup() {
        Activity login = AppDriver.launch();
        assertTrue(login instanceof LoginActivity);
        assertEquals(View.VISIBLE, login.findViewById(R.id.linear_Email).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.linear_Phone).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.linearFacebook).getVisibility());

        AppDriver.backend().state().setEventSetting("isOtpLogin", "YES");
        AppDriver.backend().state().setEventSetting("otpIdType", "phone");
        // The settings change before a second launch, and the assertions read this new screen
        // rather than the first one.
        Activity otpLogin = AppDriver.launch();
        assertEquals(View.GONE, otpLogin.findViewById(R.id.linear_Email).getVisibility());
        assertEquals(View.VISIBLE, otpLogin.findViewById(R.id.linear_Phone).getVisibility());
        // INVISIBLE rather than GONE means the Facebook row keeps its space in the layout while
        // hidden.
        assertEquals(View.INVISIBLE, otpLogin.findViewById(R.id.linearFacebook).getVisibility());
    }
}
