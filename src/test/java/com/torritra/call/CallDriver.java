package com.torritra.call;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.activity.BreakoutRoomConferenceActivity;
import com.torritra.agora.activity.AgoraCallingActivity;
import com.torritra.helper.GeneralHelper;
import com.torritra.models.statecall.LiveUserDatum;
import com.torritra.preview.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

/**
 * Steps the call tests share. The screens that open the calls (the rooms' and the lounge's lists)
 * aren't in the app: these steps do their part, joining through the backend, storing what they store
 * and opening the call with the extras they pass. Other attendees act through the backend.
 */
final class CallDriver {
    static final String EMAIL = "dana@example.com";
    static final String USER_ID = "usr-4";

    private CallDriver() {
    }

    /** Runs the app from its start and logs in with email and password; the main screen. */
    static Activity logIn() {
        Activity login = AppDriver.launch();
        ((EditText) login.findViewById(R.id.etEmailLogin)).setText(EMAIL);
        login.findViewById(R.id.btnLogin).performClick();
        AppDriver.idleUntil(() -> login.findViewById(R.id.linear_Password).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.etPasswordLogin)).setText("dana2024");
        login.findViewById(R.id.btnLogin).performClick();
        Intent[] started = new Intent[1];
        AppDriver.idleUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null || otherDeviceQuestion() != null);
        if (started[0] != null) {
            return AppDriver.start(started[0]);
        }
        otherDeviceQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppDriver.next(login);
    }

    private static AlertDialog otherDeviceQuestion() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void grantCallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Joins the room as the rooms' list does (the user's record into Realm) and opens its screen. */
    static ActivityController<BreakoutRoomConferenceActivity> openRoom(Activity from, String roomId) {
        JsonObject joined = AppDriver.backend().calls().joinRoom(EMAIL, roomId, false);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(new Gson().fromJson(joined.get("member"), LiveUserDatum.class));
        realm.commitTransaction();
        grantCallPermissions();
        Intent intent = new Intent(from, BreakoutRoomConferenceActivity.class);
        for (Map.Entry<String, JsonElement> extra : joined.getAsJsonObject("extras").entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue().getAsString());
        }
        ActivityController<BreakoutRoomConferenceActivity> room = Robolectric.buildActivity(BreakoutRoomConferenceActivity.class, intent).setup();
        AppDriver.idleUntil(() -> room.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return room;
    }

    /** Takes a seat at the table as the lounge does (its preferences) and opens the call. */
    static ActivityController<AgoraCallingActivity> openTable(Activity from, String loungeChannelId) {
        JsonObject joined = AppDriver.backend().calls().joinTable(EMAIL, loungeChannelId);
        GeneralHelper helper = new GeneralHelper(from);
        for (Map.Entry<String, JsonElement> preference : joined.getAsJsonObject("preferences").entrySet()) {
            helper.setPreference(preference.getKey(), preference.getValue().getAsString());
        }
        grantCallPermissions();
        Intent intent = new Intent(from, AgoraCallingActivity.class);
        for (Map.Entry<String, JsonElement> extra : joined.getAsJsonObject("extras").entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue().getAsString());
        }
        intent.putExtra("tablePosition", 0);
        return Robolectric.buildActivity(AgoraCallingActivity.class, intent).setup();
    }

    /**
     * Hands the lounge's user records to the open table call, as the lounge does while a call runs;
     * stop with stopLoungeEvents.
     */
    static ChildEventListener forwardLoungeEvents(String loungeChannelId) {
        ChildEventListener forward = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                if (AgoraCallingActivity.chatChildListener != null) {
                    AgoraCallingActivity.chatChildListener.onChildAdded(snapshot);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                if (AgoraCallingActivity.chatChildListener != null) {
                    AgoraCallingActivity.chatChildListener.onChildChanged(snapshot);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                if (AgoraCallingActivity.chatChildListener != null) {
                    AgoraCallingActivity.chatChildListener.onChildRemoved(snapshot);
                }
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        lounge(loungeChannelId).addChildEventListener(forward);
        return forward;
    }

    static void stopLoungeEvents(String loungeChannelId, ChildEventListener forward) {
        lounge(loungeChannelId).removeEventListener(forward);
    }

    private static DatabaseReference lounge(String loungeChannelId) {
        return FirebaseDatabase.getInstance().getReference().child("LOUNGE").child("ATTENDEE").child(loungeChannelId);
    }

    /** Makes a request to the backend as another attendee (email), as that person's app would. */
    static JSONObject post(String email, String endpoint, String... fields) {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", AppDriver.backend().state().loginAs(email));
            for (int i = 0; i < fields.length; i += 2) {
                body.put(fields[i], fields[i + 1]);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.backend().baseUrl() + endpoint).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the call run, a second at a time, until the condition holds (ten seconds at most). The grids
     * redraw on the next layout pass, which the call's countdown brings each second.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the call");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The names on the tiles of a call's video grid. */
    static List<String> tileNames(ViewGroup grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tileName)).getText().toString());
        }
        return names;
    }
}
