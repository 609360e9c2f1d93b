package com.torritra.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue (link previews fetch their pages through it), made on first
 * use with the application context.
 */
public class AppDatabase {

    private static AppDatabase instance;

    private final RequestQueue requestQueue;

    private AppDatabase(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new AppDatabase(appContext);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
