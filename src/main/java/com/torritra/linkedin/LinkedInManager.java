package com.torritra.linkedin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientException;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceException;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.google.code.linkedinapi.schema.Person;
import com.torritra.linkedin.model.LinkedInPerson;

import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * LinkedIn sign-in over OAuth 1.0a: request token, the member's authorization (LinkedInAuthManager),
 * access token, then the member's profile, which goes to the LinkedInCallback. The OAuth values are
 * kept in the "LIKEDIN_OAUTH" preferences (requestTokenSecret, token, tokenSecret). Calls to
 * LinkedIn run on a background thread; the callbacks come on the main thread.
 */
public class LinkedInManager {
    static final String CONSUMER_KEY = "torritra-event-app";
    static final String CONSUMER_SECRET = "torritra-event-app-secret";
    static final String CALLBACK_URL = "torritra-linkedin://oauth-callback";
    private static final String PREFERENCES = "LIKEDIN_OAUTH";
    private static final Set<ProfileField> PROFILE_FIELDS = EnumSet.of(ProfileField.ID, ProfileField.FIRST_NAME,
            ProfileField.LAST_NAME, ProfileField.EMAIL_ADDRESS, ProfileField.PICTURE_URL, ProfileField.HEADLINE);
    private static final ExecutorService linkedInCalls = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "linkedin-calls");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface LinkedInCallback {
        void onPersonFetched(LinkedInPerson person);
    }

    private final SharedPreferences preferences;
    private final LinkedInAuthManager authManager;
    private final LinkedInOAuthService oAuthService;
    private final LinkedInApiClientFactory apiClientFactory;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LinkedInCallback linkedInCallback;
    private volatile LinkedInRequestToken requestToken;
    private volatile LinkedInAuthManager.CancelListener cancelListener;

    public LinkedInManager(Activity activity, LinkedInAuthManager.AuthListener authListener) {
        preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        authManager = new LinkedInAuthManager(activity, authListener);
        oAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(CONSUMER_KEY, CONSUMER_SECRET);
        apiClientFactory = LinkedInApiClientFactory.newInstance(CONSUMER_KEY, CONSUMER_SECRET);
    }

    public void setLinkedInCallback(LinkedInCallback linkedInCallback) {
        this.linkedInCallback = linkedInCallback;
    }

    /**
     * With a stored access token and secret the profile is fetched at once, and a token LinkedIn
     * no longer accepts starts a new authorization. Otherwise a request token is taken and its
     * authorization page opened; closing that page reaches cancelListener.
     */
    public void login(final String token, final String tokenSecret, final LinkedInAuthManager.CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        linkedInCalls.execute(new Runnable() {
            @Override
            public void run() {
                if (token != null && tokenSecret != null) {
                    try {
                        fetchPerson(new LinkedInAccessToken(token, tokenSecret));
                        return;
                    } catch (LinkedInApiClientException e) {
                        preferences.edit().remove("token").remove("tokenSecret").commit();
                    }
                }
                startAuthorization();
            }
        });
    }

    /**
     * The redirect from the authorization page: its oauth_verifier is exchanged for the access
     * token, and the profile is fetched with it. A redirect for another request token,
     * or without a verifier (the member refused), is an error.
     */
    public void handleRedirectUri(Uri uri) {
        final LinkedInRequestToken token = requestToken;
        final String verifier = uri.getQueryParameter("oauth_verifier");
        String problem = uri.getQueryParameter("oauth_problem");
        if (token == null || !token.getToken().equals(uri.getQueryParameter("oauth_token")) || verifier == null) {
            String message = problem != null ? "oauth_problem=" + problem : "Unexpected LinkedIn redirect: " + uri;
            authManager.reportError(message, new LinkedInOAuthServiceException(message));
            return;
        }
        requestToken = null;
        linkedInCalls.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchPerson(oAuthService.getOAuthAccessToken(token, verifier));
                } catch (LinkedInOAuthServiceException e) {
                    authManager.reportError(e.getMessage(), e);
                } catch (LinkedInApiClientException e) {
                    authManager.reportError(e.getMessage(), new LinkedInOAuthServiceException(e.getMessage(), e));
                }
            }
        });
    }

    private void startAuthorization() {
        try {
            LinkedInRequestToken token = oAuthService.getOAuthRequestToken(CALLBACK_URL);
            preferences.edit().putString("requestTokenSecret", token.getTokenSecret()).commit();
            requestToken = token;
            authManager.authorize(token.getAuthorizationUrl(), CALLBACK_URL, cancelListener);
        } catch (LinkedInOAuthServiceException e) {
            authManager.reportError(e.getMessage(), e);
        }
    }

    /**
     * The access token is stored before the callback runs, so that it can read it.
     */
    private void fetchPerson(LinkedInAccessToken accessToken) {
        LinkedInApiClient client = apiClientFactory.createLinkedInApiClient(accessToken);
        Person profile = client.getProfileForCurrentUser(PROFILE_FIELDS);
        final LinkedInPerson person = new LinkedInPerson(profile.getId(), profile.getFirstName(), profile.getLastName(),
                profile.getEmailAddress(), profile.getPictureUrl(), profile.getHeadline());
        preferences.edit().putString("token", accessToken.getToken())
                .putString("tokenSecret", accessToken.getTokenSecret()).commit();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (linkedInCallback != null && authManager.isActive())
                    linkedInCallback.onPersonFetched(person);
            }
        });
    }
}
