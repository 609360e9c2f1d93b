/*
 * Shows the event's agenda in two tabs whose lists both read sessions from Realm, and refreshes
 * that store from the backend each time the view is created. onCreateView builds the tabs, puts
 * the list for the selected tab into the child container and starts loadAgenda. The callback of
 * loadAgenda replaces the event's stored sessions in one Realm transaction, and the child lists
 * pick up that change on their own. While resumed, the fragment is published in
 * bookmarkUpdateListener, and onBookmarkUpdated forwards a changed session id to whichever list is
 * in the container.
 */
package com.torritra.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.torritra.api.ApiCallback2;
import com.torritra.api.StateCallManager;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.listeners.BookmarkUpdateListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The agenda list. The session screens, the agenda row menus and the profile screens tell it when
 * a bookmark or a reminder changed.
 * <p>
 * Two tabs: every session (ScheduleListFragment) and the sessions that take registrations
 * (AgendaListFragment). Both show what is stored in Realm; the sessions are loaded from the
 * backend ("agenda_list") each time the screen opens.
 */
public class ScheduleFragment extends Fragment implements BookmarkUpdateListener {

    /**
     * Set in onResume and cleared in onDestroyView, so it is null while no agenda view exists;
     * callers have to check it first.
     */
    public static BookmarkUpdateListener bookmarkUpdateListener;

    private GeneralHelper helper;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        helper = new GeneralHelper(requireContext());
        progressBar = view.findViewById(R.id.progressSchedule);

        TabLayout tabs = view.findViewById(R.id.tabSchedule);
        tabs.addTab(tabs.newTab().setText(R.string.agenda_tab_all));
        tabs.addTab(tabs.newTab().setText(R.string.agenda_tab_registration));
        // After recreation the child fragment manager has already restored the previous list. The
        // matching tab is selected before the listener is attached, so the selection does not
        // replace the restored fragment.
        if (savedInstanceState != null
                && getChildFragmentManager().findFragmentById(R.id.scheduleContainer) instanceof AgendaListFragment) {
            tabs.getTabAt(1).select();
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showList(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener is attached after the tabs are added, so the initially selected first tab
        // never fires it; its list is placed here, on first creation only.
        if (savedInstanceState == null) {
            showList(0);
        }
        loadAgenda();
        return view;
    }

    private void showList(int tab) {
        // commitNow puts the new list in the container at once, which onBookmarkUpdated relies on
        // to find it.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.scheduleContainer, tab == 0 ? new ScheduleListFragment() : new AgendaListFragment())
                .commitNow();
    }

    /**
     * Stores the event's sessions as the backend has them now; the lists follow the stored ones.
     */
    private void loadAgenda() {
        if (!NetworkUtil.isConnected(requireContext())) {
            NetworkUtil.showNoConnection(requireActivity());
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        BodyParameterClass body = new BodyParameterClass(helper);
        body.time_zone = helper.getPreference(Utility.TIMEZONE);
        StateCallManager.getInstance(requireContext()).requestState("agenda_list", body, new ApiCallback2() {
            @Override
            public void onSuccess(StateCallResponse response) {
                // The response can arrive after the fragment was detached, and then
                // requireActivity and requireContext would throw.
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Any status other than the string "200", null included, is reported and leaves
                // the stored sessions untouched.
                if (!"200".equals(response.getStatus())) {
                    helper.showApiError(requireActivity(), requireContext(), response.getStatus(), response.getMessage());
                    return;
                }
                // A missing data or agenda list keeps the stored sessions, while an empty list
                // goes on to delete all of the event's sessions.
                if (response.getData() == null || response.getData().getAgenda() == null) {
                    return;
                }
                Realm realm = Realm.getDefaultInstance();
                // beginTransaction throws on an already open transaction, so an open one is
                // cancelled first and its uncommitted writes are dropped.
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.beginTransaction();
                // The event's stored sessions that the backend no longer has are removed.
                RealmQuery<Agenda> removed = realm.where(Agenda.class)
                        .equalTo("eventId", helper.getPreference(Utility.EVENT_ID))
                        .equalTo("organiserId", helper.getPreference(Utility.ORGANISER_ID));
                // Each notEqualTo is ANDed onto the query, so it ends up matching stored sessions
                // whose id is none of the received ones. For stored A, B, C and received A, C, D,
                // the loop adds D, updates A and C, and deletes B.
                for (Agenda agenda : response.getData().getAgenda()) {
                    removed.notEqualTo("id", agenda.getId());
                    realm.insertOrUpdate(agenda);
                }
                removed.findAll().deleteAllFromRealm();
                realm.commitTransaction();
                realm.close();
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                helper.printLog("Agenda_list_err", "" + error);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        bookmarkUpdateListener = this;
    }

    @Override
    public void onDestroyView() {
        // Clears only its own registration, so a newer instance that registered in its onResume
        // stays published.
        if (bookmarkUpdateListener == this) {
            bookmarkUpdateListener = null;
        }
        super.onDestroyView();
    }

    /**
     * A session's bookmark or reminder changed elsewhere: its row is drawn again from what is
     * stored.
     */
    @Override
    public void onBookmarkUpdated(String userType, String listType, int position, String id, String bookmark) {
        // Only the session id is passed on; if neither list is in the container, nothing is
        // refreshed.
        Fragment list = getChildFragmentManager().findFragmentById(R.id.scheduleContainer);
        if (list instanceof ScheduleListFragment) {
            ((ScheduleListFragment) list).refreshAgenda(id);
        } else if (list instanceof AgendaListFragment) {
            ((AgendaListFragment) list).refreshAgenda(id);
        }
    }
}
