/*
 * Drives sign-in through Facebook, Google and LinkedIn, using test account classes whose static
 * signed-in account decides what each sign-in yields. A linked account logs in, and the recorded
 * social_login body names the provider. A new Google email signs up, opens onboarding and records
 * its Google id. Sign-ins with nobody signed in, or with a Facebook account lacking an email, must
 * send nothing and leave the login screen open and logged out. @After signs all three providers
 * out and closes the socket.
 */
package com.torritra.account;

import static com.torritra.account.Steps.backend;
import static com.torritra.account.Steps.opened;
import static com.torritra.account.Steps.preferences;
import static com.torritra.account.Steps.returnResult;
import static com.torritra.account.Steps.screenName;
import static com.torritra.account.Steps.tap;
import static com.torritra.account.Steps.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.FacebookTestAccount;
import com.google.android.gms.auth.api.signin.GoogleTestAccount;
import com.linkedin.service.LinkedInTestAccount;
import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.helper.Utility;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    @After
    public void signOutOfTheStandIns() {
        // Null leaves no one signed in, so a later test's tap finds no account, which the cancel
        // test relies on.
        FacebookTestAccount.setSignedIn(null);
        GoogleTestAccount.setSignedIn(null);
        LinkedInTestAccount.setSignedIn(null);
        Steps.closeSocket();
    }

    @Test
    public void facebookSignInLogsInTheLinkedAccount() {
        backend().state().logoutEverywhere("chen@example.com");
        FacebookTestAccount.setSignedIn(new FacebookTestAccount("fb-chen-003", "Chen", "Li", "chen@example.com", null));
        Activity login = AppDriver.launch();
        tap(login, R.id.linearFacebook);
        // Facebook and Google taps are followed by returnResult, but the LinkedIn tap is not.
        returnResult(login);

        assertEquals("MainActivityWithSidePanel", screenName(opened(login)));
        assertTrue(preferences().getBooleanPreference(Utility.IS_LOGGED_IN));
        assertEquals("att-3", preferences().getPreference(Utility.PROFILE_ID));
        // The newest social_login body must name the provider.
        assertEquals("FACEBOOK", last("social_login").get("socialMode").getAsString());
    }

    @Test
    public void googleSignInOfANewAccountSignsUpAndOpensOnboarding() {
        // A unique email makes this Google account new to the backend.
        String email = "ines" + System.nanoTime() + "@example.com";
        GoogleTestAccount.setSignedIn(new GoogleTestAccount("google-" + email, email, "Ines", "Silva", null));
        Activity login = AppDriver.launch();
        tap(login, R.id.linearGoogle);
        returnResult(login);

        assertEquals("OnBoardingActivity", screenName(opened(login)));
        assertEquals(email, preferences().getPreference(Utility.EMAIL));
        // The provider's id is stored on the new user under the GOOGLE key.
        assertEquals("google-" + email, backend().user(email).getAsJsonObject("social").get("GOOGLE").getAsString());
    }

    @Test
    public void linkedInSignInLogsInTheLinkedAccount() {
        backend().state().logoutEverywhere("chen@example.com");
        LinkedInTestAccount.setSignedIn(new LinkedInTestAccount("li-chen-003", "Chen", "Li", "chen@example.com", null, "Engineering Lead"));
        Activity login = AppDriver.launch();
        tap(login, R.id.linearLinkedIn);

        assertEquals("MainActivityWithSidePanel", screenName(opened(login)));
        assertEquals("att-3", preferences().getPreference(Utility.PROFILE_ID));
        assertEquals("LINKEDIN", last("social_login").get("socialMode").getAsString());
    }

    @Test
    public void cancelledOrEmailLessSignInsLeaveTheUserOnTheLoginScreen() {
        // The baseline is taken because earlier tests also made social_login requests.
        int requests = backend().state().requests("social_login").size();
        Activity login = AppDriver.launch();
        // No account is signed in for any provider, so each of these attempts must come to
        // nothing.
        tap(login, R.id.linearFacebook);
        returnResult(login);
        tap(login, R.id.linearGoogle);
        returnResult(login);
        tap(login, R.id.linearLinkedIn);
        // The sign-in keeps its request token before it opens LinkedIn's page, where nobody signs in.
        AppDriver.idleUntil(() -> login.getSharedPreferences("LIKEDIN_OAUTH", 0).getString("requestTokenSecret", null) != null);
        // Lets pending work finish after the LinkedIn page step before the next attempt.
        Steps.settle();

        // This account has no email, so sign-in must stop with the email-required message.
        FacebookTestAccount.setSignedIn(new FacebookTestAccount("fb-private-1", "Pat", "Doe", null, null));
        tap(login, R.id.linearFacebook);
        returnResult(login);
        waitForMessage(login, login.getString(R.string.login_failed_email_required));

        // None of the four attempts may have reached the backend.
        assertEquals(requests, backend().state().requests("social_login").size());
        // No screen was started, the login screen stays open, and nothing is stored as logged in.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(preferences().getBooleanPreference(Utility.IS_LOGGED_IN));
    }

    private static JsonObject last(String endpoint) {
        List<JsonObject> requests = backend().state().requests(endpoint);
        // Throws if the endpoint has no recorded request.
        return requests.get(requests.size() - 1);
    }
}
