package com.torritra.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.torritra.activity.BreakoutRoomConferenceActivity;
import com.torritra.activity.ScheduleInfoActivity;
import com.torritra.activity.SingleUserChatActivity;
import com.torritra.agenda.FeedAdapter;
import com.torritra.api.ApiClient;
import com.torritra.fragment.LiveChatFragment;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.UploadStatusTracker;
import com.torritra.helper.Utility;
import com.torritra.listeners.ChannelListener;
import com.torritra.listeners.MessageListener;
import com.torritra.listeners.OnlineStatusListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.reponsemodels.Feed;
import com.torritra.listeners.TypingListener;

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

    public boolean callLeaveApiOnExit = false;
    public boolean hasLeftCall = false;

    public GeneralHelper utils;

    /**
     * The feed whose posts are on screen; feedType is its type ("EntryContest" for a contest's
     * entries), set by the feed's list.
     */
    public static class CurrentFeed {
        public String feedType = "";
    }

    public final CurrentFeed currentFeed = new CurrentFeed();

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

    // A question posted or deleted on a session, for the session screen that is open.
    public Emitter.Listener onNewComment = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            ChannelListener listener = ScheduleInfoActivity.channelListener;
            if (listener != null && args.length > 0 && args[0] instanceof JSONObject) {
                listener.onMessage((JSONObject) args[0], "sendNewCommentSocketResponse");
            }
        }
    };

    // A breakout room's chat message, for the room's open chat and for the room, which marks it
    // while the chat is closed.
    public Emitter.Listener onRoomChat = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length > 0 && args[0] instanceof JSONObject) {
                ChannelListener chat = LiveChatFragment.chatListener;
                if (chat != null) {
                    chat.onMessage((JSONObject) args[0], "CHAT_ADD");
                }
                ChannelListener room = BreakoutRoomConferenceActivity.currentInstance;
                if (room != null) {
                    room.onMessage((JSONObject) args[0], "CHAT_ADD");
                }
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

    public Emitter.Listener onTyping = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            TypingListener listener = SingleUserChatActivity.typingListener;
            if (listener != null && args.length > 0 && args[0] instanceof JSONObject) {
                listener.onTypingEvent("applicationClassTyping", (JSONObject) args[0]);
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
        // A user who is still logged in goes online again at the start; LoginActivity does it
        // after a login.
        if (utils.getBooleanPreference(Utility.IS_LOGGED_IN)) {
            getSocket().on("connect", connectListener);
            getSocket().connect();
        }
    }

    // Only an emulated process ends this way (a phone never calls it); its socket goes offline
    // with it.
    @Override
    public void onTerminate() {
        if (socket != null) {
            socket.disconnect();
        }
        super.onTerminate();
    }

    public Socket getSocket() {
        if (socket == null) {
            try {
                IO.Options options = new IO.Options();
                options.reconnection = true;
                // Its own connection, not one shared with other sockets to the same address.
                options.forceNew = true;
                socket = IO.socket(ApiClient.BASE_URL, options);
                socket.on("sendNewCommentSocketResponse", onNewComment);
                socket.on("CHAT_ADD", onRoomChat);
                // The chat screen hears the other user's messages, online and typing state
                // through its static listeners, whichever screen opened it.
                socket.on("sendNewMessageSocketResponse", onNewMessage);
                socket.on("isOnline", onOnlineStatus);
                socket.on("isTyping", onTyping);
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

    /**
     * Sends a post the user wrote, with the file at filePath ("" for none), and shows the upload on
     * its row. index and count number the file among the post's files; uploadKey and statusTracker
     * follow the upload's state.
     */
    public void uploadFile(Activity activity, Context context, int index, int count, String uploadKey,
                           UploadStatusTracker statusTracker, Uri videoUri, Uri thumbUri, FeedAdapter.FeedViewHolder holder,
                           Feed feed, BodyParameterClass options, Feed parentFeed, String filePath) {
        new UploadTask(this, activity, context, index, count, uploadKey, statusTracker, videoUri, thumbUri, holder,
                feed, options, parentFeed, "FILE").start(filePath);
    }

    /**
     * Sends a post with a video recorded or picked on the device, with its thumbnail when there is
     * one (uploadType "VIDEOTHUMB"). The upload is followed under the post's upload id.
     */
    public void uploadVideo(Activity activity, Uri videoUri, Uri thumbUri, String uploadType,
                            FeedAdapter.FeedViewHolder holder, Feed feed, BodyParameterClass options) {
        new UploadTask(this, activity, activity, 0, 1, feed.getUploadId(), new UploadStatusTracker(activity), videoUri,
                thumbUri, holder, feed, options, feed, uploadType).start(videoUri.getPath());
    }
}
