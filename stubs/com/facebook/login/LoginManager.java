// Stand-in for Facebook's SDK: starts the login screen (FacebookActivity) for a result and turns
// that result, routed back through the CallbackManager, into the registered FacebookCallback call.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginManager {
    private static LoginManager instance;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl))
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        ArrayList<String> requested = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (permission.startsWith("publish") || permission.startsWith("manage"))
                    throw new FacebookException("Cannot pass a publish or manage permission (" + permission
                            + ") to a request for read authorization");
                requested.add(permission);
            }
        }
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, requested);
        intent.putExtra(FacebookActivity.EXTRA_APPLICATION_ID, FacebookSdk.getApplicationId());
        try {
            activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            throw new FacebookException("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.", e);
        }
    }

    public void logOut() {
        // Only the access token is cleared in this stub; the SDK's logOut also sets the current
        // Profile to null.
        AccessToken.setCurrentAccessToken(null);
    }

    boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null)
                callback.onCancel();
            return true;
        }
        if (data == null || data.getStringExtra(FacebookActivity.EXTRA_TOKEN) == null) {
            String message = data != null ? data.getStringExtra(FacebookActivity.EXTRA_ERROR) : null;
            if (callback != null)
                callback.onError(new FacebookException(message != null ? message : "Unexpected call to LoginManager.onActivityResult"));
            return true;
        }
        List<String> granted = data.getStringArrayListExtra(FacebookActivity.EXTRA_GRANTED);
        List<String> declined = data.getStringArrayListExtra(FacebookActivity.EXTRA_DECLINED);
        List<String> requested = data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
        AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
                data.getStringExtra(FacebookActivity.EXTRA_APPLICATION_ID),
                data.getStringExtra(FacebookActivity.EXTRA_USER_ID), granted, declined,
                new Date(data.getLongExtra(FacebookActivity.EXTRA_EXPIRES, Long.MAX_VALUE)), new Date());
        AccessToken.setCurrentAccessToken(token);
        // "Recently" granted or denied: the permissions of this request, split by the outcome.
        Set<String> recentlyGranted = new HashSet<>();
        Set<String> recentlyDenied = new HashSet<>();
        if (requested != null) {
            for (String permission : requested) {
                if (token.getPermissions().contains(permission))
                    recentlyGranted.add(permission);
                else if (token.getDeclinedPermissions().contains(permission))
                    recentlyDenied.add(permission);
            }
        }
        if (callback != null)
            callback.onSuccess(new LoginResult(token, recentlyGranted, recentlyDenied));
        return true;
    }
}
