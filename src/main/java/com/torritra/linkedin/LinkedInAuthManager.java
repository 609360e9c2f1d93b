package com.torritra.linkedin;

import android.app.Activity;
import android.net.Uri;

import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceException;
import com.linkedin.service.LinkedInService;

/**
 * The member's side of a LinkedIn sign-in: opens LinkedIn's authorization page for a request token
 * and reports where it ends, a redirect to the callback URL, a closed page or an error. Every
 * listener call is made on the main thread, and none once the activity is finishing.
 */
public class LinkedInAuthManager {

    public interface AuthListener {
        void onRedirect(Uri url);

        void onError(String response, LinkedInOAuthServiceException error);
    }

    public interface CancelListener {
        void onCancel();
    }

    private final Activity activity;
    private final AuthListener authListener;

    public LinkedInAuthManager(Activity activity, AuthListener authListener) {
        this.activity = activity;
        this.authListener = authListener;
    }

    /**
     * Only a redirect to callbackUrl goes to onRedirect. A page closed without one goes to the
     * cancel listener; a page LinkedIn refuses to show goes to onError.
     */
    public void authorize(final String authorizationUrl, final String callbackUrl, final CancelListener cancelListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing())
                    return;
                String redirect;
                try {
                    redirect = LinkedInService.openAuthorizationPage(authorizationUrl);
                } catch (IllegalArgumentException e) {
                    authListener.onError(e.getMessage(), new LinkedInOAuthServiceException(e.getMessage(), e));
                    return;
                }
                if (redirect != null && redirect.startsWith(callbackUrl)) {
                    authListener.onRedirect(Uri.parse(redirect));
                } else if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void reportError(final String response, final LinkedInOAuthServiceException error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing())
                    authListener.onError(response, error);
            }
        });
    }

    public boolean isActive() {
        return !activity.isFinishing();
    }
}
