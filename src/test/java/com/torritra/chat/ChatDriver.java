package com.torritra.chat;

import android.app.Activity;
import android.view.View;

import com.torritra.AppDriver;
import com.torritra.preview.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;

/** Steps the chat and notification tests share: opening screens as their callers do, playing the other user. */
final class ChatDriver {

    private ChatDriver() {
    }

    /**
     * Opens the chat with the author of a contest entry as a user does: the contest from the side
     * panel, the entry, the author's profile (loaded once it shows designation), its chat button.
     */
    static Activity openChat(Activity main, String contest, String entry, String designation) {
        Activity profile = AppDriver.openAuthorProfile(main, contest, entry);
        AppDriver.idleUntil(() -> texts(profile).contains(designation));
        profile.findViewById(R.id.btnChat).performClick();
        return AppDriver.next(profile);
    }

    /** Taps the side panel row with the title and returns the screen it opens. */
    static Activity openFromSidePanel(Activity main, int titleId) {
        AppDriver.tapRow(main, main.getString(titleId));
        return AppDriver.next(main);
    }

    static List<String> texts(Activity activity) {
        return AppDriver.visibleTexts(activity.getWindow().getDecorView());
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A finger tap: the view is pressed while it is clicked. */
    static void press(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** The other side of a chat, played through the backend's API and its socket.io channel. */
    static final class OtherUser {
        final String id;
        private final String token;
        private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
        private Socket socket;

        OtherUser(String email) {
            id = AppDriver.backend().user(email).get("_id").getAsString();
            token = AppDriver.backend().state().loginAs(email);
        }

        /** Connects a socket of its own and says "community", as the app does. */
        void goOnline() {
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.reconnection = false;
            try {
                socket = IO.socket(AppDriver.backend().baseUrl(), options);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            socket.on(Socket.EVENT_CONNECT, args -> socket.emit("community", json("access_token", token)));
            socket.on("sendNewMessageSocketResponse", args -> received.add((JSONObject) args[0]));
            socket.connect();
        }

        void goOffline() {
            if (socket != null) {
                socket.disconnect();
                socket = null;
            }
        }

        /** Goes offline and ends its session, so that a later login of this user is the only one. */
        void leave() {
            goOffline();
            post("logout_user", json("access_token", token));
        }

        void typing(String chatId, boolean typing) {
            socket.emit("typing", json("chat_id", chatId, "status", typing ? "YES" : "NO"));
        }

        /** The texts of the messages that reached its socket. */
        List<String> receivedTexts() {
            List<String> texts = new ArrayList<>();
            synchronized (received) {
                for (JSONObject message : received) {
                    texts.add(message.optString("info"));
                }
            }
            return texts;
        }

        /** Sends a message through the API, as its own app would. */
        void send(String targetId, String text) {
            post("send_message", json("access_token", token, "target", targetId, "info", text));
        }

        private static void post(String endpoint, JSONObject body) {
            JSONObject reply = AppDriver.post(endpoint, body);
            if (reply.optInt("status") != 200) {
                throw new AssertionError(endpoint + " refused: " + reply);
            }
        }

        private static JSONObject json(String... keysAndValues) {
            JSONObject json = new JSONObject();
            try {
                for (int i = 0; i < keysAndValues.length; i += 2) {
                    json.put(keysAndValues[i], keysAndValues[i + 1]);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return json;
        }
    }
}
