package com.torritra;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.torritra.preview.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Runs the app as Android would, against the backend stand-in, for the tests and the start. */
public final class AppDriver {
    private static BackendServer server;
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    private AppDriver() {
    }

    public static BackendServer backend() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("torritra.api.url", server.baseUrl());
        }
        return server;
    }

    /** Starts the launcher activity that the manifest names and follows it to the screen it opens. */
    public static Activity launch() {
        backend();
        clearMessages();
        screens.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launcher);
        return next(splash);
    }

    /** Material keeps its message queue in a static: a message left showing by an earlier test would hold back the next. */
    private static void clearMessages() {
        try {
            Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
            // Messages come and go without their slide animations, so one can follow another at once.
            ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds and shows the activity that the intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            screens.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the screens started since the last launch, as Android does when the app's task goes: each one's onDestroy runs. */
    public static void closeScreens() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        screens.clear();
    }

    /** Waits until the activity starts another one, then shows that one. */
    public static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    /** Runs the app from its start, logs in with email and password, and returns the main screen. */
    public static Activity logIn(String email, String password) {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.etEmailLogin)).setText(email);
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> login.findViewById(R.id.linear_Password).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.etPasswordLogin)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // A user still logged in from an earlier test is asked whether to log the other device out.
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null || openDialog() != null);
        if (started[0] == null) {
            openDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            return next(login);
        }
        return start(started[0]);
    }

    /** The alert dialog showing now, or null. */
    public static AlertDialog openDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Keeps the backend's user with email before each test and puts it back after it (a @Rule). */
    public static TestRule keepUser(String email) {
        return new ExternalResource() {
            private JsonObject kept;

            @Override
            protected void before() {
                kept = backend().user(email);
            }

            @Override
            protected void after() {
                backend().state().restoreUser(kept);
            }
        };
    }

    /** Taps the side panel's row named title. */
    public static void tapRow(Activity main, String title) {
        ViewGroup menu = main.findViewById(R.id.linearDrawerMenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof TextView && title.contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + title + " row in the side panel: " + visibleTexts(menu));
    }

    /** Taps the side panel's row named title and returns the fragment it shows in the main screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T openSection(Activity main, String title) {
        tapRow(main, title);
        Fragment[] shown = new Fragment[1];
        idleUntil(() -> (shown[0] = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container_body)) != null
                && shown[0].getView() != null);
        return (T) shown[0];
    }

    /** Opens, from the main screen's side panel, the contest named contest, then its entry whose row shows entry. */
    public static Activity openEntry(Activity main, String contest, String entry) {
        tapRow(main, main.getString(R.string.contests));
        Activity list = next(main);
        tapText(list, contest);
        Activity feed = next(list);
        tapText(feed, entry);
        return next(feed);
    }

    /** Opens a contest's entry as openEntry does, then its author's profile by a tap on the author's picture. */
    public static Activity openAuthorProfile(Activity main, String contest, String entry) {
        Activity post = openEntry(main, contest, entry);
        idleUntil(() -> ((TextView) post.findViewById(com.torritra.preview.R.id.txtName)).length() > 0);
        post.findViewById(com.torritra.preview.R.id.ivProfileImage).performClick();
        return next(post);
    }

    /** Waits, with the clock moving, until the screen shows text, then taps it (or the clickable view holding it). */
    private static void tapText(Activity screen, String text) {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return find(screen.getWindow().getDecorView(), text) != null;
        });
        tap(screen.getWindow().getDecorView(), text);
    }

    /** Taps the shown text view whose text is text, or the nearest clickable view holding it. */
    public static void tap(View root, String text) {
        View target = find(root, text);
        if (target == null) {
            throw new AssertionError("no " + text + " in " + visibleTexts(root));
        }
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    /** The shown text view whose text is text, or null. */
    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Posts the body to the backend's endpoint, as another user's app would, and returns the reply. */
    public static JSONObject post(String endpoint, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend().baseUrl() + endpoint).openConnection();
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

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Waits until the view tree shows the text (a snackbar's message, a dialog's text ...). The
     * clock moves on meanwhile, so that a snackbar still on screen can make way for the next.
     */
    public static void waitFor(View root, String text) {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return visibleTexts(root).contains(text);
        });
    }

    /** The text of the snackbar the screen shows now, "" when none. */
    public static String message(Activity screen) {
        View text = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text instanceof TextView ? ((TextView) text).getText().toString() : "";
    }

    /** The texts and hints of the shown text views, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null) {
            texts.add("[" + ((TextInputLayout) view).getHint() + "]");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            } else if (text.getHint() != null && text.getHint().length() > 0) {
                texts.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
