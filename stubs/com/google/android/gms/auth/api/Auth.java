// Stand-in for Google Play services: the Auth entry points, the sign-in API and its client.
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class Auth {
    /**
     * A client of this API connects only with a server client id that is not blank, when one is
     * asked for: an unregistered OAuth client is a developer error.
     */
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API",
            new Api.ClientBuilder<GoogleSignInOptions>() {
                @Override
                public ConnectionResult connect(Context context, GoogleSignInOptions options) {
                    if (options.getServerClientId() != null && options.getServerClientId().trim().isEmpty())
                        return new ConnectionResult(ConnectionResult.DEVELOPER_ERROR, "Blank server client id");
                    return new ConnectionResult(ConnectionResult.SUCCESS, null);
                }
            });

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            GoogleSignInOptions options = client.getOptions(GOOGLE_SIGN_IN_API);
            Intent intent = new Intent(client.getContext(), SignInHubActivity.class);
            intent.setAction("com.google.android.gms.auth.GOOGLE_SIGN_IN");
            intent.putExtra(SignInHubActivity.EXTRA_CONFIG, options.toBundle());
            return intent;
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || !data.hasExtra(SignInHubActivity.EXTRA_STATUS))
                return new GoogleSignInResult(null, new Status(Status.INTERNAL_ERROR, null));
            Status status = new Status(data.getIntExtra(SignInHubActivity.EXTRA_STATUS, Status.INTERNAL_ERROR),
                    data.getStringExtra(SignInHubActivity.EXTRA_STATUS_MESSAGE));
            Bundle account = data.getBundleExtra(SignInHubActivity.EXTRA_ACCOUNT);
            return new GoogleSignInResult(account != null ? GoogleSignInAccount.fromBundle(account) : null, status);
        }
    };

    private Auth() {
    }
}
