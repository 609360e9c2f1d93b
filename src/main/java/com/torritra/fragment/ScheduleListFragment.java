/*
 * Lists the current event's sessions by start time from a live Realm query. Writes to the stored
 * sessions, such as the sync ScheduleFragment commits, redraw the rows and the empty text through
 * the change listener. The Realm instance, the listener and the static agendaAdapter all live from
 * onCreateView to onDestroyView.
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

import com.torritra.agenda.AgendaAdapter;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Every session of the event in the order they start, as stored in Realm; the list follows the
 * stored sessions as they change.
 */
public class ScheduleListFragment extends Fragment {

    // The rows of the list while it is shown; the session screen updates them through it.
    public static AgendaAdapter agendaAdapter;

    private AgendaAdapter adapter;
    private Realm realm;
    private RealmResults<Agenda> storedAgenda;
    private TextView emptyText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_list, container, false);
        emptyText = view.findViewById(R.id.tvScheduleEmpty);
        RecyclerView recyclerView = view.findViewById(R.id.rvSchedule);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(requireContext()));

        GeneralHelper helper = new GeneralHelper(requireContext());
        realm = Realm.getDefaultInstance();
        // Scoped to the event and organiser saved in preferences; the results are live and are
        // brought up to date after each commit.
        storedAgenda = realm.where(Agenda.class)
                .equalTo("eventId", helper.getPreference(Utility.EVENT_ID))
                .equalTo("organiserId", helper.getPreference(Utility.ORGANISER_ID))
                .sort("startTimeMilli", Sort.ASCENDING)
                .findAll();
        adapter = new AgendaAdapter(requireActivity(), storedAgenda);
        agendaAdapter = adapter;
        recyclerView.setAdapter(adapter);
        storedAgenda.addChangeListener(results -> {
            adapter.setAgenda(results);
            showEmpty();
        });
        showEmpty();
        return view;
    }

    private void showEmpty() {
        // The empty text shows exactly when the adapter has no rows, both at creation and after
        // each change.
        emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    void refreshAgenda(String sessionId) {
        adapter.refreshAgenda(sessionId);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the instance is closed, since results of a closed Realm
        // can no longer be used.
        storedAgenda.removeAllChangeListeners();
        realm.close();
        // Cleared only while it still holds this adapter, so a newer list's adapter stays
        // published.
        if (agendaAdapter == adapter) {
            agendaAdapter = null;
        }
        super.onDestroyView();
    }
}
