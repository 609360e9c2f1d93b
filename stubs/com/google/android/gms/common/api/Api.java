// Stand-in for Google Play services: an API that a GoogleApiClient can be built with, and the check
// its client makes when connecting with the given options.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class Api<O> {
    private final String name;
    private final ClientBuilder<O> clientBuilder;

    public interface ClientBuilder<O> {
        ConnectionResult connect(Context context, O options);
    }

    public Api(String name, ClientBuilder<O> clientBuilder) {
        this.name = name;
        this.clientBuilder = clientBuilder;
    }

    public String getName() {
        return name;
    }

    ConnectionResult connect(Context context, Object options) {
        @SuppressWarnings("unchecked")
        O typed = (O) options;
        return clientBuilder.connect(context, typed);
    }
}
