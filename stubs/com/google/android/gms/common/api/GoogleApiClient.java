// Stand-in for Google Play services: a client of the APIs it was built with. Auto-managed clients
// connect when their activity starts and disconnect when it stops.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.auth.api.signin.GoogleTestAccount;
import com.google.android.gms.common.ConnectionResult;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleApiClient {
    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final OnConnectionFailedListener connectionFailedListener;
    private boolean connected;

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult connectionResult);
    }

    private GoogleApiClient(Context context, Map<Api<?>, Object> apis, OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.apis = apis;
        this.connectionFailedListener = connectionFailedListener;
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new LinkedHashMap<>();
        private FragmentActivity autoManageActivity;
        private OnConnectionFailedListener connectionFailedListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(@NonNull FragmentActivity activity, OnConnectionFailedListener listener) {
            this.autoManageActivity = activity;
            this.connectionFailedListener = listener;
            return this;
        }

        public <O> Builder addApi(@NonNull Api<O> api, @NonNull O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty())
                throw new IllegalArgumentException("must call addApi() to add at least one API");
            final GoogleApiClient client = new GoogleApiClient(context, new LinkedHashMap<>(apis), connectionFailedListener);
            if (autoManageActivity != null) {
                autoManageActivity.getLifecycle().addObserver(new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_START)
                            client.connect();
                        else if (event == Lifecycle.Event.ON_STOP)
                            client.disconnect();
                        else if (event == Lifecycle.Event.ON_DESTROY)
                            source.getLifecycle().removeObserver(this);
                    }
                });
            }
            return client;
        }
    }

    /**
     * This stub connects synchronously, so isConnected() is true on return once every API accepts
     * its options; Play services connects asynchronously and reports the outcome through
     * callbacks.
     */
    public void connect() {
        if (connected)
            return;
        for (Map.Entry<Api<?>, Object> entry : apis.entrySet()) {
            ConnectionResult result = entry.getKey().connect(context, entry.getValue());
            if (!result.isSuccess()) {
                if (connectionFailedListener != null)
                    connectionFailedListener.onConnectionFailed(result);
                return;
            }
        }
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Forgets the account remembered by the last sign-in, so the next one asks again, and
     * reconnects.
     */
    public void clearDefaultAccountAndReconnect() {
        // Play services returns a PendingResult of Status from this call, while this stub runs at
        // once and returns nothing.
        if (!connected)
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        GoogleTestAccount.clearDefaultAccount();
        disconnect();
        connect();
    }

    public Context getContext() {
        return context;
    }

    public <O> O getOptions(Api<O> api) {
        @SuppressWarnings("unchecked")
        O options = (O) apis.get(api);
        if (options == null)
            throw new IllegalStateException("GoogleApiClient is not configured to use " + api.getName());
        return options;
    }
}
