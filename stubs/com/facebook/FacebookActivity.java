// Stand-in for Facebook's SDK: the login screen that LoginManager starts for a result. It signs in
// with FacebookTestAccount.getSignedIn(), or is cancelled when no account is set.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    public static final String EXTRA_APPLICATION_ID = "com.facebook.login.application_id";
    public static final String EXTRA_TOKEN = "com.facebook.login.token";
    public static final String EXTRA_USER_ID = "com.facebook.login.user_id";
    public static final String EXTRA_GRANTED = "com.facebook.login.granted";
    public static final String EXTRA_DECLINED = "com.facebook.login.declined";
    public static final String EXTRA_EXPIRES = "com.facebook.login.expires";
    public static final String EXTRA_ERROR = "com.facebook.login.error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The result is settled and the screen finished within onCreate, with no login interface
        // ever shown, unlike the SDK's activity, which displays the Facebook login dialog. Only
        // "email" can come back declined here, and only for an account without an email.
        super.onCreate(savedInstanceState);
        ArrayList<String> requested = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        String applicationId = getIntent().getStringExtra(EXTRA_APPLICATION_ID);
        FacebookTestAccount account = FacebookTestAccount.getSignedIn();
        Intent result = new Intent();
        if (account == null) {
            // Nobody signs in: the user closes the dialog.
            setResult(RESULT_CANCELED);
        } else if (requested == null || applicationId == null) {
            result.putExtra(EXTRA_ERROR, "Login request is missing its permissions or application id");
            setResult(RESULT_OK, result);
        } else {
            ArrayList<String> granted = new ArrayList<>();
            ArrayList<String> declined = new ArrayList<>();
            for (String permission : requested) {
                if (permission.equals("email") && account.email == null)
                    declined.add(permission);
                else
                    granted.add(permission);
            }
            result.putExtra(EXTRA_TOKEN, FacebookTestAccount.issueToken(account));
            result.putExtra(EXTRA_APPLICATION_ID, applicationId);
            result.putExtra(EXTRA_USER_ID, account.id);
            result.putStringArrayListExtra(EXTRA_PERMISSIONS, requested);
            result.putStringArrayListExtra(EXTRA_GRANTED, granted);
            result.putStringArrayListExtra(EXTRA_DECLINED, declined);
            result.putExtra(EXTRA_EXPIRES, new Date().getTime() + TimeUnit.DAYS.toMillis(60));
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
