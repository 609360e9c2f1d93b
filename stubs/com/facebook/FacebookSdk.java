// Stand-in for Facebook's SDK: initialisation, the app id from the manifest and the cached access token.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookSdk {
    static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
    private static final String CACHE_PREFERENCES = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final String CACHE_KEY = "com.facebook.AccessTokenManager.CachedAccessToken";

    private static Context applicationContext;
    private static String applicationId;

    private FacebookSdk() {
    }

    /**
     * Reads the app id ("com.facebook.sdk.ApplicationId" meta-data, else the package name) and
     * restores the access token cached by an earlier run of this application.
     */
    public static synchronized void sdkInitialize(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext == applicationContext)
            return;
        applicationContext = appContext;
        applicationId = readApplicationId(appContext);
        AccessToken.restoreCurrentAccessToken(loadCachedAccessToken());
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized String getApplicationId() {
        if (applicationContext == null)
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        return applicationId;
    }

    private static String readApplicationId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(APPLICATION_ID_PROPERTY) != null)
                return String.valueOf(metaData.get(APPLICATION_ID_PROPERTY));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Without the meta-data this stub falls back to the package name as the app id, whereas
        // the SDK is then left with no app id and its initialisation fails with a
        // FacebookException.
        return context.getPackageName();
    }

    private static AccessToken loadCachedAccessToken() {
        String json = preferences().getString(CACHE_KEY, null);
        if (json == null)
            return null;
        try {
            AccessToken token = AccessToken.createFromJSONObject(new JSONObject(json));
            return token.isExpired() ? null : token;
        } catch (JSONException e) {
            preferences().edit().remove(CACHE_KEY).apply();
            return null;
        }
    }

    static synchronized void cacheAccessToken(AccessToken token) {
        if (applicationContext == null)
            return;
        SharedPreferences.Editor editor = preferences().edit();
        if (token == null) {
            editor.remove(CACHE_KEY);
        } else {
            try {
                editor.putString(CACHE_KEY, token.toJSONObject().toString());
            } catch (JSONException e) {
                editor.remove(CACHE_KEY);
            }
        }
        editor.apply();
    }

    private static SharedPreferences preferences() {
        return applicationContext.getSharedPreferences(CACHE_PREFERENCES, Context.MODE_PRIVATE);
    }
}
