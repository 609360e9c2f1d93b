// Stand-in for Google Play services: the Google account on the device that the sign-in screen
// picks, which tests set (none set: the user cancels the sign-in), and the default account that a
// successful sign-in remembers until GoogleApiClient.clearDefaultAccountAndReconnect().
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class GoogleTestAccount {
    private static GoogleTestAccount signedIn;
    private static GoogleTestAccount defaultAccount;

    public final String id;
    public final String email;
    public final String givenName;
    public final String familyName;
    public final String photoUrl;

    public GoogleTestAccount(String id, String email, String givenName, String familyName, String photoUrl) {
        this.id = id;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    public static synchronized void setSignedIn(GoogleTestAccount account) {
        signedIn = account;
    }

    public static synchronized GoogleTestAccount getSignedIn() {
        return signedIn;
    }

    /**
     * The account a sign-in uses: the remembered default one, else the one the user picks; null
     * when there is no account on the device.
     */
    public static synchronized GoogleTestAccount chooseAccount() {
        if (signedIn == null)
            return null;
        return defaultAccount != null ? defaultAccount : signedIn;
    }

    public static synchronized void rememberDefaultAccount(GoogleTestAccount account) {
        defaultAccount = account;
    }

    public static synchronized void clearDefaultAccount() {
        defaultAccount = null;
    }

    public String getDisplayName() {
        return ((givenName != null ? givenName : "") + " " + (familyName != null ? familyName : "")).trim();
    }

    /**
     * The account as the options ask for it. The ID token is an unsigned JWT whose audience is the
     * server client id.
     */
    public GoogleSignInAccount toSignInAccount(GoogleSignInOptions options) {
        boolean profile = options.isProfileRequested();
        String idToken = options.getServerClientId() != null ? idToken(options.getServerClientId()) : null;
        return new GoogleSignInAccount(options.isIdRequested() ? id : null, idToken,
                options.isEmailRequested() ? email : null, profile ? getDisplayName() : null,
                profile ? givenName : null, profile ? familyName : null, profile ? photoUrl : null);
    }

    private String idToken(String audience) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject payload = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", audience)
                    .put("sub", id)
                    .put("email", email)
                    .put("email_verified", email != null)
                    .put("name", getDisplayName())
                    .put("given_name", givenName)
                    .put("family_name", familyName)
                    .put("picture", photoUrl)
                    .put("iat", now)
                    .put("exp", now + 3600);
            return encode(header) + "." + encode(payload) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
