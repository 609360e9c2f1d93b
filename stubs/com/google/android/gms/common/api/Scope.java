// Stand-in for Google Play services: an OAuth scope asked for at sign-in.
package com.google.android.gms.common.api;

public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        // Unlike Play services, this rejects whitespace-only URIs too, not only empty ones.
        if (scopeUri == null || scopeUri.trim().isEmpty())
            throw new IllegalArgumentException("scopeUri must not be null or empty");
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && ((Scope) o).scopeUri.equals(scopeUri);
    }

    @Override
    public int hashCode() {
        return scopeUri.hashCode();
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
