// Stand-in for Facebook's SDK: an access token issued by the login screen, and the current one.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final Date expires;
    private final Date lastRefresh;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, Date expirationTime, Date lastRefreshTime) {
        // Only the token string is checked here, whereas the SDK's constructor also rejects a null
        // or empty application id or user id with IllegalArgumentException, so tokens this stub
        // accepts may fail against the SDK.
        if (accessToken == null || accessToken.isEmpty())
            throw new IllegalArgumentException("Argument 'accessToken' cannot be null or empty");
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions != null ? new HashSet<>(permissions) : new HashSet<String>());
        this.declinedPermissions = Collections.unmodifiableSet(declinedPermissions != null ? new HashSet<>(declinedPermissions) : new HashSet<String>());
        this.expires = expirationTime != null ? expirationTime : new Date(Long.MAX_VALUE);
        this.lastRefresh = lastRefreshTime != null ? lastRefreshTime : new Date();
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
        FacebookSdk.cacheAccessToken(accessToken);
    }

    static synchronized void restoreCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", token);
        json.put("application_id", applicationId);
        json.put("user_id", userId);
        json.put("permissions", new JSONArray(permissions));
        json.put("declined_permissions", new JSONArray(declinedPermissions));
        json.put("expires_at", expires.getTime());
        json.put("last_refresh", lastRefresh.getTime());
        return json;
    }

    static AccessToken createFromJSONObject(JSONObject json) throws JSONException {
        return new AccessToken(json.getString("token"), json.optString("application_id", null),
                json.optString("user_id", null), toSet(json.optJSONArray("permissions")),
                toSet(json.optJSONArray("declined_permissions")), new Date(json.getLong("expires_at")),
                new Date(json.getLong("last_refresh")));
    }

    private static Set<String> toSet(JSONArray array) throws JSONException {
        Set<String> set = new HashSet<>();
        if (array != null)
            for (int i = 0; i < array.length(); i++)
                set.add(array.getString(i));
        return set;
    }

    @Override
    public String toString() {
        // The token itself is never written to logs.
        return "{AccessToken token:ACCESS_TOKEN_REMOVED permissions:" + permissions + "}";
    }
}
