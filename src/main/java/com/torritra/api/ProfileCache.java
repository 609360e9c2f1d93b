package com.torritra.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A named store of profile values kept between screens ("user_profile" for the signed-in user's
 * profile), backed by a private preferences file of the same name.
 */
public class ProfileCache {

    private static final Map<String, ProfileCache> instances = new HashMap<>();

    private final Context context;
    private final String name;
    private SharedPreferences store;
    private final Map<String, String> values = new HashMap<>();

    private ProfileCache(Context context, String name) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
    }

    public static synchronized ProfileCache getInstance(Context context, String name) {
        ProfileCache cache = instances.get(name);
        if (cache == null) {
            cache = new ProfileCache(context, name);
            instances.put(name, cache);
        }
        return cache;
    }

    public void open() {
        if (store == null) {
            store = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    /**
     * Reads the stored values into memory, replacing what was there.
     */
    public Map<String, String> load() {
        open();
        values.clear();
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            if (entry.getValue() != null) {
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return values;
    }

    /**
     * Empties the cache, in memory and on disk.
     */
    public void clear() {
        open();
        values.clear();
        store.edit().clear().apply();
    }
}
