package com.torritra.contest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.preview.R;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendState;

/** Steps the contest tests share: logging in, reaching a contest from the side panel, finding rows. */
final class ContestSteps {

    private static final String[] LISTS = {"contests", "feeds", "comments"};
    private static JsonArray[] saved;
    private static JsonObject savedLikes;

    private ContestSteps() {
    }

    /** Keeps the backend's contests, entries, comments and likes, for restore(). */
    static void keep() {
        BackendState state = AppDriver.backend().state();
        saved = new JsonArray[LISTS.length];
        for (int i = 0; i < LISTS.length; i++) {
            saved[i] = state.list(LISTS[i]).deepCopy();
        }
        savedLikes = likes().deepCopy();
    }

    static void restore() {
        BackendState state = AppDriver.backend().state();
        for (int i = 0; i < LISTS.length; i++) {
            JsonArray list = state.list(LISTS[i]);
            while (list.size() > 0) {
                list.remove(0);
            }
            list.addAll(saved[i]);
        }
        JsonObject likes = likes();
        for (String key : likes.deepCopy().keySet()) {
            likes.remove(key);
        }
        for (String key : savedLikes.keySet()) {
            likes.add(key, savedLikes.get(key).deepCopy());
        }
    }

    /** The backend's likes by id (the data file's "likes"). */
    static JsonObject likes() {
        return AppDriver.backend().state().map("likes");
    }

    /**
     * Runs the main looper, moving its clock on 100 ms at a time (the screens post delayed steps),
     * until the condition holds; at most ten seconds.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the app from its start and logs in with email and password; the main screen. */
    static Activity logIn(String email, String password) {
        AppDriver.backend().state().logoutEverywhere(email);
        return AppDriver.logIn(email, password);
    }

    /** Logs in as Asha, opens "Contests" from the side panel and then the contest named name. */
    static Activity openContest(String name) {
        return openFromPanel(logIn("asha@example.com", "asha123"), name);
    }

    /** Opens "Contests" from the main screen's side panel and then the contest named name. */
    static Activity openFromPanel(Activity main, String name) {
        // The side panel is closed, so its rows are found without checking that they are shown.
        AppDriver.tapRow(main, main.getString(R.string.contests));
        Activity list = AppDriver.next(main);
        AppDriver.idleUntil(() -> texts(list).contains(name));
        AppDriver.tap(list.getWindow().getDecorView(), name);
        return AppDriver.next(list);
    }

    static List<String> texts(Activity activity) {
        return AppDriver.visibleTexts(activity.getWindow().getDecorView());
    }

    /** The backend's entry (or other object of list) with id. */
    static JsonObject find(String list, String field, String value) {
        for (JsonElement element : AppDriver.backend().state().list(list)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(field) && value.equals(item.get(field).getAsString())) {
                return item;
            }
        }
        return null;
    }
}
