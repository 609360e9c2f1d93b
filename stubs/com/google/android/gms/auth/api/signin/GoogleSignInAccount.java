// Stand-in for Google Play services: the signed-in Google account, with what the options asked for.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final String photoUrl;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName, String givenName,
                               String familyName, String photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl != null ? Uri.parse(photoUrl) : null;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("idToken", idToken);
        bundle.putString("email", email);
        bundle.putString("displayName", displayName);
        bundle.putString("givenName", givenName);
        bundle.putString("familyName", familyName);
        bundle.putString("photoUrl", photoUrl);
        return bundle;
    }

    public static GoogleSignInAccount fromBundle(Bundle bundle) {
        return new GoogleSignInAccount(bundle.getString("id"), bundle.getString("idToken"), bundle.getString("email"),
                bundle.getString("displayName"), bundle.getString("givenName"), bundle.getString("familyName"),
                bundle.getString("photoUrl"));
    }
}
