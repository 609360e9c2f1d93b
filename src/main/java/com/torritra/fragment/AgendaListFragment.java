/*
 * Shows the sessions of the current event and organiser that are open for attendee registration,
 * earliest start first, from a live Realm query that stays open while the view exists. A change
 * listener on the query results pushes each new result set to the adapter and updates the empty
 * text. While the view lives, the fragment sits in three static listener slots. When the session
 * screen reports a registration change, the stored session is updated in its own Realm
 * transaction, and the query's change listener then updates the list. onDestroyView removes the
 * listener, closes the Realm and empties each slot that still holds this instance.
 */
package com.torritra.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.activity.ScheduleInfoActivity;
import com.torritra.agenda.AgendaListAdapter;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * The sessions that take registrations, with their registration state, in the order they start.
 * The session screen tells it when the user registered or cancelled there.
 */
public class AgendaListFragment extends Fragment implements ScheduleInfoActivity.AgendaActionListener {

    // This list while it is shown; the session screen reports register and unregister to it.
    public static ScheduleInfoActivity.AgendaActionListener actionListener;
    /**
     * A second static slot for the same listener, set and cleared together with actionListener.
     */
    public static ScheduleInfoActivity.AgendaActionListener agendaActionListener;

    private GeneralHelper helper;
    private AgendaListAdapter adapter;
    private RealmResults<Agenda> storedAgenda;
    /**
     * Kept open from onCreateView to onDestroyView, because storedAgenda and the adapter read live
     * objects from it.
     */
    private Realm listRealm;
    private TextView emptyText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_list, container, false);
        emptyText = view.findViewById(R.id.tvScheduleEmpty);
        RecyclerView recyclerView = view.findViewById(R.id.rvSchedule);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(requireContext()));

        helper = new GeneralHelper(requireContext());
        listRealm = Realm.getDefaultInstance();
        // Every filter value is compared as a string, including the registration flag "1", so a
        // session stored with any other value is left out of the list.
        storedAgenda = listRealm.where(Agenda.class)
                .equalTo("eventId", helper.getPreference(Utility.EVENT_ID))
                .equalTo("organiserId", helper.getPreference(Utility.ORGANISER_ID))
                .equalTo("is_attendee_registration", "1")
                .sort("startTimeMilli", Sort.ASCENDING)
                .findAll();
        adapter = new AgendaListAdapter(requireActivity(), storedAgenda);
        recyclerView.setAdapter(adapter);
        // The results are live: a commit that touches a matching stored session, such as the one
        // in onAgendaAction, makes this listener hand the adapter the new results.
        storedAgenda.addChangeListener(results -> {
            adapter.setAgenda(results);
            showEmpty();
        });
        // Called once here because the listener only fires on later changes, so a list that is
        // empty from the start still shows its empty text.
        showEmpty();
        actionListener = this;
        agendaActionListener = this;
        ScheduleFragmentHolder.agendaActionListener = this;
        return view;
    }

    private void showEmpty() {
        emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Package-private, so only code in this package can call it; the adapter refreshes the row for
     * the given session id.
     */
    void refreshAgenda(String sessionId) {
        adapter.refreshAgenda(sessionId);
    }

    /**
     * The user registered or cancelled on the session screen ("register" either way): the stored
     * session takes the new registration state, and the list follows it.
     */
    @Override
    public void onAgendaAction(String eventId, Agenda agenda, String action, int position) {
        if (agenda == null || !action.equalsIgnoreCase("register")) {
            return;
        }
        // A separate instance from listRealm, opened and closed within this call.
        Realm realm = Realm.getDefaultInstance();
        // Realm refuses to begin a transaction while one is already open on this thread, so any
        // open transaction is dropped first.
        if (realm.isInTransaction()) {
            realm.cancelTransaction();
        }
        realm.beginTransaction();
        RealmQuery<Agenda> query = realm.where(Agenda.class);
        query.equalTo("id", agenda.getId());
        query.equalTo("eventId", helper.getPreference(Utility.EVENT_ID));
        query.equalTo("organiserId", helper.getPreference(Utility.ORGANISER_ID));
        // Matched by id as well as by event and organiser; if no stored session matches, the
        // transaction commits with no change.
        Agenda savedAgenda = query.findFirst();
        if (savedAgenda != null && savedAgenda.isValid()) {
            savedAgenda.setIs_registered(agenda.getIs_registered());
            savedAgenda.setRegistration_status(agenda.getRegistration_status());
            savedAgenda.setRegistration_limit(agenda.getRegistration_limit());
        }
        realm.commitTransaction();
        realm.close();
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before listRealm is closed, so it cannot fire on results whose
        // Realm is closed.
        storedAgenda.removeAllChangeListeners();
        listRealm.close();
        // Each slot is cleared only if it still points at this instance, so a newer list that has
        // already registered itself keeps its slot.
        if (actionListener == this) {
            actionListener = null;
        }
        if (agendaActionListener == this) {
            agendaActionListener = null;
        }
        if (ScheduleFragmentHolder.agendaActionListener == this) {
            ScheduleFragmentHolder.agendaActionListener = null;
        }
        super.onDestroyView();
    }
}
