/*
 * Covers email-and-password login. A wrong password is refused, while the right one opens the main
 * screen and stores the login flag, the profile id and an access token equal to the backend's
 * session. The user then shows as online. The second test shows that an open session elsewhere
 * makes login ask first, and accepting ends that session so only the new one remains. @After
 * closes the socket the logins open.
 */
package com.torritra.account;

import static com.torritra.account.Steps.backend;
import static com.torritra.account.Steps.opened;
import static com.torritra.account.Steps.preferences;
import static com.torritra.account.Steps.screenName;
import static com.torritra.account.Steps.shown;
import static com.torritra.account.Steps.tap;
import static com.torritra.account.Steps.type;
import static com.torritra.account.Steps.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.torritra.AppDriver;
import com.torritra.helper.Utility;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    @After
    public void closeSocket() {
        Steps.closeSocket();
    }

    @Test
    public void emailThenPasswordLogsInAndGoesOnline() {
        // Starting with no sessions makes the only session afterwards the one this login created.
        backend().state().logoutEverywhere("asha@example.com");
        Activity login = AppDriver.launch();
        type(login, R.id.etEmailLogin, "asha@example.com");
        tap(login, R.id.btnLogin);
        AppDriver.idleUntil(() -> shown(login, R.id.linear_Password));

        type(login, R.id.etPasswordLogin, "asha999");
        tap(login, R.id.btnLogin);
        waitForMessage(login, "The password is incorrect.");

        type(login, R.id.etPasswordLogin, "asha123");
        tap(login, R.id.btnLogin);
        Intent next = opened(login);
        assertEquals("MainActivityWithSidePanel", screenName(next));
        assertTrue(preferences().getBooleanPreference(Utility.IS_LOGGED_IN));
        assertEquals("att-1", preferences().getPreference(Utility.PROFILE_ID));
        // The stored token must equal the session the backend lists first for the account.
        assertEquals(backend().state().sessionsOf("asha@example.com").get(0), preferences().getPreference(Utility.ACCESS_TOKEN));
        // Online status is awaited rather than asserted at once.
        AppDriver.idleUntil(() -> backend().onlineUsers().contains("att-1"));
    }

    @Test
    public void loginWhileLoggedInElsewhereAsksThenEndsTheOtherSession() {
        backend().state().logoutEverywhere("elena@example.com");
        // The returned session belongs to a login made directly on the backend, as if from another
        // device.
        String otherDevice = backend().state().loginAs("elena@example.com");
        Activity login = AppDriver.launch();
        type(login, R.id.etEmailLogin, "elena@example.com");
        tap(login, R.id.btnLogin);
        AppDriver.idleUntil(() -> shown(login, R.id.linear_Password));
        type(login, R.id.etPasswordLogin, "elena2024");
        tap(login, R.id.btnLogin);
        AppDriver.idleUntil(() -> AppDriver.openDialog() != null);
        // While the dialog is open, nothing is stored as logged in.
        assertFalse(preferences().getBooleanPreference(Utility.IS_LOGGED_IN));

        // The positive button accepts ending the other session.
        AppDriver.openDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("MainActivityWithSidePanel", screenName(opened(login)));
        assertTrue(preferences().getBooleanPreference(Utility.IS_LOGGED_IN));
        List<String> sessions = backend().state().sessionsOf("elena@example.com");
        // Exactly one session remains, and it is not the other device's.
        assertEquals(1, sessions.size());
        assertFalse(sessions.contains(otherDevice));
    }
}
