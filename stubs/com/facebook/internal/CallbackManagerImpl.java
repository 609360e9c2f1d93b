// Stand-in for Facebook's SDK: the CallbackManager that keeps one callback per request code.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    /**
     * Request code of the login screen (the SDK's 0xface offset).
     */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null)
            return false;
        return callback.onActivityResult(resultCode, data);
    }
}
