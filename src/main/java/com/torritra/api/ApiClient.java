package com.torritra.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one place that knows where the backend is. Every request and every media URL (profile
 * pictures, feed and contest media, exhibitor images, avatars) starts from BASE_URL, which is read
 * from the system property "torritra.api.url" when the class loads.
 */
public class ApiClient {

    public static final String BASE_URL = readBaseUrl();
    public static final String POLL_VOTE_URL = BASE_URL + "poll_vote";

    static final Gson GSON = new GsonBuilder().setLenient().create();

    private static Retrofit retrofit;

    private static String readBaseUrl() {
        String url = System.getProperty("torritra.api.url", "http://127.0.0.1:8089/").trim();
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    /**
     * Callbacks of every call made through this client run on the main thread.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            Executor mainThread = new Executor() {
                @Override
                public void execute(Runnable command) {
                    mainHandler.post(command);
                }
            };
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(okHttpClient)
                    .callbackExecutor(mainThread)
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .build();
        }
        return retrofit;
    }
}
