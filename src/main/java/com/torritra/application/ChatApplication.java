package com.torritra.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.torritra.activity.SingleUserChatActivity;
import com.torritra.api.ApiClient;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.listeners.MessageListener;
import com.torritra.listeners.OnlineStatusListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

public class ChatApplication extends Application {
    public static final String GOOGLE_CLIENT_ID = "torritra-google-client";
    public static final String GOOGLE_SERVER_CLIENT_ID = "torritra-google-server-client";

    public boolean callLeaveApiOnExit = false;
    public boolean hasLeftCall = false;

    public GeneralHelper utils;

    private Socket socket;
    private final List<Activity> activities = new ArrayList<>();

    public Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            getSocket().emit("community", sessionPayload());
        }
    };

    public Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            getSocket().emit("disconnect_user", sessionPayload());
        }
    };

    public Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            MessageListener listener = SingleUserChatActivity.messageListener;
            if (listener != null && args.length > 0 && args[0] instanceof JSONObject) {
                listener.onMessageEvent("applicationClass", (JSONObject) args[0]);
            }
        }
    };

    public Emitter.Listener onOnlineStatus = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            OnlineStatusListener listener = SingleUserChatActivity.onlineListener;
            if (listener != null && args.length > 0 && args[0] instanceof JSONObject) {
                listener.onOnlineEvent("applicationClassOnline", (JSONObject) args[0]);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        utils = new GeneralHelper(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public Socket getSocket() {
        if (socket == null) {
            try {
                IO.Options options = new IO.Options();
                options.reconnection = true;
                socket = IO.socket(ApiClient.BASE_URL, options);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return socket;
    }

    private JSONObject sessionPayload() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("event_id", utils.getPreference(Utility.EVENT_ID));
            payload.put("organiser_id", utils.getPreference(Utility.ORGANISER_ID));
            payload.put("api_key", utils.getPreference(Utility.API_KEY));
            payload.put("access_token", utils.getPreference(Utility.ACCESS_TOKEN));
            payload.put("device_type", Utility.DEVICE_TYPE);
            payload.put("current_time_stamp", String.valueOf(utils.getCurrentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    /**
     * The class name of the activity at the bottom of the app's back stack, or the given name when
     * no activity is open.
     */
    public String getRootActivityName(String className) {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                return activity.getClass().getName();
            }
        }
        return className;
    }
}
