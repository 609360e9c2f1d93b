// Stand-in for Google Play services: the sign-in screen that Auth.GoogleSignInApi.getSignInIntent
// opens. It signs in with GoogleTestAccount.chooseAccount() and finishes with the result, or is
// cancelled when the device has no account.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleTestAccount;
import com.google.android.gms.common.api.Status;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_CONFIG = "config";
    public static final String EXTRA_STATUS = "googleSignInStatus";
    public static final String EXTRA_STATUS_MESSAGE = "googleSignInStatusMessage";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle config = getIntent().getBundleExtra(EXTRA_CONFIG);
        Intent result = new Intent();
        if (config == null) {
            result.putExtra(EXTRA_STATUS, Status.DEVELOPER_ERROR);
            result.putExtra(EXTRA_STATUS_MESSAGE, "Sign-in intent has no configuration");
            setResult(RESULT_CANCELED, result);
            finish();
            return;
        }
        GoogleSignInOptions options = GoogleSignInOptions.fromBundle(config);
        GoogleTestAccount account = GoogleTestAccount.chooseAccount();
        if (account == null) {
            result.putExtra(EXTRA_STATUS, Status.SIGN_IN_CANCELLED);
            result.putExtra(EXTRA_STATUS_MESSAGE, "Sign in cancelled");
            setResult(RESULT_CANCELED, result);
        } else {
            GoogleTestAccount.rememberDefaultAccount(account);
            result.putExtra(EXTRA_STATUS, Status.SUCCESS);
            result.putExtra(EXTRA_ACCOUNT, account.toSignInAccount(options).toBundle());
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
