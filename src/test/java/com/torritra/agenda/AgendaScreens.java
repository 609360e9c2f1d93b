package com.torritra.agenda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import backend.BackendState;

/** Steps the agenda tests share: logging in, opening the agenda and its rows, and putting the backend's sessions back. */
final class AgendaScreens {
    private static JsonArray agenda;
    private static JsonArray comments;
    private static JsonArray speakers;
    private static JsonObject likes;

    private AgendaScreens() {
    }

    static BackendState backend() {
        return AppDriver.backend().state();
    }

    /** Keeps the backend's sessions, speakers, questions and likes, for restore(). */
    static void keep() {
        agenda = backend().list("agenda").deepCopy();
        comments = backend().list("comments").deepCopy();
        speakers = backend().list("speakers").deepCopy();
        likes = backend().map("likes").deepCopy();
    }

    static void restore() {
        replace(backend().list("agenda"), agenda);
        replace(backend().list("comments"), comments);
        replace(backend().list("speakers"), speakers);
        JsonObject now = backend().map("likes");
        for (String key : now.keySet().toArray(new String[0])) {
            now.remove(key);
        }
        for (Map.Entry<String, JsonElement> entry : likes.entrySet()) {
            now.add(entry.getKey(), entry.getValue());
        }
    }

    private static void replace(JsonArray target, JsonArray copy) {
        while (target.size() > 0) {
            target.remove(0);
        }
        target.addAll(copy);
    }

    /** The backend's session with the id, to change it in a test. */
    static JsonObject session(String id) {
        for (JsonElement element : backend().list("agenda")) {
            if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no session " + id);
    }

    /** Runs the app from its start, logs in with email and password, and returns the main screen. */
    static Activity logIn(String email, String password) {
        // A session left open elsewhere would make the login ask to log the other device out.
        AppDriver.backend().state().logoutEverywhere(email);
        return AppDriver.logIn(email, password);
    }

    /** Taps "Agenda" in the side panel and waits until the agenda has the backend's sessions. */
    static Activity openAgenda(Activity main) {
        int asked = backend().requests("agenda_list").size();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.tap(main.findViewById(R.id.linearDrawerMenu), main.getString(R.string.side_panel_agenda));
        shadowOf(Looper.getMainLooper()).idle();
        Activity agenda = AppDriver.next(main);
        AppDriver.idleUntil(() -> backend().requests("agenda_list").size() > asked && !agenda.findViewById(R.id.progressSchedule).isShown());
        return agenda;
    }

    static List<String> texts(Activity activity) {
        return AppDriver.visibleTexts(activity.getWindow().getDecorView());
    }

    /** The row of the shown list whose session is called name, scrolled into view. */
    static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rvSchedule);
        List<Agenda> sessions = list.getAdapter() instanceof AgendaAdapter ? ((AgendaAdapter) list.getAdapter()).agendaList
                : ((AgendaListAdapter) list.getAdapter()).agendaList;
        for (int i = 0; i < sessions.size(); i++) {
            if (name.equals(sessions.get(i).getName())) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + name + " in " + texts(activity));
    }

    /** Taps the row of the session called name and waits until its screen has loaded the session and its questions. */
    static Activity openSession(Activity agenda, String name) {
        int fetched = backend().requests("agenda_by_id").size();
        int questions = backend().requests("paginate_comment").size();
        row(agenda, name).performClick();
        Activity session = AppDriver.next(agenda);
        AppDriver.idleUntil(() -> backend().requests("agenda_by_id").size() > fetched && backend().requests("paginate_comment").size() > questions
                && !session.findViewById(R.id.progressBar).isShown());
        return session;
    }

    /** Opens the row's menu and taps the item with the id. */
    static void tapMenuItem(View row, int itemId) {
        row.findViewById(R.id.ivAgendaMenu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(itemId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In the reminder dialog that is open, picks the choice with the id and confirms. */
    static void chooseReminder(int choiceId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choiceId).performClick();
        dialog.findViewById(R.id.btnOkay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text field of a dialog. */
    static EditText editText(Dialog dialog) {
        return AppDriver.find(dialog.getWindow().getDecorView(), EditText.class);
    }
}
