package com.torritra;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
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

    /** Opens, from the main screen's side panel, the contest named contest, then its entry whose row shows entry. */
    public static Activity openEntry(Activity main, String contest, String entry) {
        ViewGroup menu = main.findViewById(com.torritra.preview.R.id.linearDrawerMenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (main.getString(com.torritra.preview.R.string.contests).contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                menu.getChildAt(i).performClick();
            }
        }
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
        View[] found = new View[1];
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (found[0] = find(screen.getWindow().getDecorView(), text)) != null;
        });
        View target = found[0];
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    private static View find(View view, String text) {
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
