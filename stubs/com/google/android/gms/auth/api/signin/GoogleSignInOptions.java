// Stand-in for Google Play services: what a Google sign-in asks for (id, email, profile, scopes,
// an ID token for a server client id).
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();

    private final Set<Scope> scopes;
    private final boolean idRequested;
    private final boolean emailRequested;
    private final boolean profileRequested;
    private final String serverClientId;

    private GoogleSignInOptions(Set<Scope> scopes, boolean idRequested, boolean emailRequested, boolean profileRequested,
                                String serverClientId) {
        this.scopes = Collections.unmodifiableSet(new LinkedHashSet<>(scopes));
        this.idRequested = idRequested;
        this.emailRequested = emailRequested;
        this.profileRequested = profileRequested;
        this.serverClientId = serverClientId;
    }

    /**
     * Only scopes added through requestScopes appear here, whereas in Play services requestId,
     * requestEmail and requestProfile also add the openid, email and profile scopes.
     */
    public ArrayList<Scope> getScopes() {
        return new ArrayList<>(scopes);
    }

    public boolean isIdRequested() {
        return idRequested;
    }

    public boolean isEmailRequested() {
        return emailRequested;
    }

    public boolean isProfileRequested() {
        return profileRequested;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        ArrayList<String> scopeUris = new ArrayList<>();
        for (Scope scope : scopes)
            scopeUris.add(scope.getScopeUri());
        bundle.putStringArrayList("scopes", scopeUris);
        bundle.putBoolean("idRequested", idRequested);
        bundle.putBoolean("emailRequested", emailRequested);
        bundle.putBoolean("profileRequested", profileRequested);
        bundle.putString("serverClientId", serverClientId);
        return bundle;
    }

    public static GoogleSignInOptions fromBundle(Bundle bundle) {
        Set<Scope> scopes = new LinkedHashSet<>();
        ArrayList<String> scopeUris = bundle.getStringArrayList("scopes");
        if (scopeUris != null)
            for (String uri : scopeUris)
                scopes.add(new Scope(uri));
        return new GoogleSignInOptions(scopes, bundle.getBoolean("idRequested"), bundle.getBoolean("emailRequested"),
                bundle.getBoolean("profileRequested"), bundle.getString("serverClientId"));
    }

    public static final class Builder {
        private final Set<Scope> scopes = new LinkedHashSet<>();
        private boolean idRequested;
        private boolean emailRequested;
        private boolean profileRequested;
        private String serverClientId;

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            idRequested = options.idRequested;
            emailRequested = options.emailRequested;
            profileRequested = options.profileRequested;
            serverClientId = options.serverClientId;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            Collections.addAll(this.scopes, scopes);
            return this;
        }

        public Builder requestId() {
            idRequested = true;
            return this;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public Builder requestProfile() {
            profileRequested = true;
            return this;
        }

        /**
         * An ID token is issued for this server client id; a different id than an earlier call
         * is refused, as the SDK does.
         */
        public Builder requestIdToken(String serverClientId) {
            // This stub accepts a null or empty id, which Play services rejects here with an
            // IllegalArgumentException.
            if (this.serverClientId != null && !this.serverClientId.equals(serverClientId))
                throw new IllegalArgumentException("two different server client ids provided");
            idRequested = true;
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, idRequested, emailRequested, profileRequested, serverClientId);
        }
    }
}
