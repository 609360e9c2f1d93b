/*
 * Lists the lounge tables returned by "lounge_tables" and reloads them whenever the "LOUNGE" node
 * in the Firebase database changes. onCreateView adds that listener and sets the two static hooks;
 * onDestroyView removes them. Tapping a row calls "join_lounge_table", stores the seat's ids in
 * preferences and starts forwarding child events of the table's database node to
 * AgoraCallingActivity.chatChildListener. It then opens AgoraCallingActivity with the seat's
 * extras. onClose stops the forwarding and reloads the tables. At most one table is forwarded at a
 * time, because forwardEvents removes the earlier listener first.
 */
package com.torritra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.torritra.agora.activity.AgoraCallingActivity;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiService2;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.LoungeTable;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The lounge's tables. A table call tells it when the call screen closes, and asks it to leave the
 * table at the given position when an exhibitor's or sponsor's call runs out.
 * Each row shows a table with who sits there; a tap takes a seat and opens the table's call, which
 * hears of the table's users in the database through the lounge while it runs.
 */
public class LoungeFragment extends Fragment implements AgoraCallingActivity.CallCloseCallback {

    public interface TableLeaveListener {
        void onTableLeave(int tablePosition, String loungeChannelId, String loungeChannelUserId, String agoraJoinId, String sourceId);
    }

    /**
     * Read by the call screen. Both are set in onCreateView and cleared in onDestroyView only
     * while they still hold this fragment's objects.
     */
    public static AgoraCallingActivity.CallCloseCallback callCloseCallback;
    public static TableLeaveListener tableLeaveListener;

    private GeneralHelper helper;
    private LinearLayout tablesLayout;
    // The table of the running call in the database, and what hands its events to the call.
    private DatabaseReference callTable;
    private ChildEventListener callEvents;
    /**
     * Kept in a field so onDestroyView compares the very object it registered. Each evaluation of
     * this::leaveTable makes a new object, so a fresh reference would never match.
     */
    private final TableLeaveListener leaveListener = this::leaveTable;
    // The lounge's seats in the database: the tables are shown again whenever someone sits or leaves.
    private final DatabaseReference seats = FirebaseDatabase.getInstance().getReference().child("LOUNGE");
    /**
     * The database delivers the current data as soon as this is added, so the first table list
     * comes from here.
     */
    private final ValueEventListener seatsChanged = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (getView() != null) {
                loadTables();
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lounge, container, false);
        helper = new GeneralHelper(requireContext());
        tablesLayout = view.findViewById(R.id.linearLoungeTables);
        callCloseCallback = this;
        tableLeaveListener = leaveListener;
        // This triggers the first load. Later seat changes reload the tables while the view
        // exists.
        seats.addValueEventListener(seatsChanged);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (callCloseCallback == this) {
            callCloseCallback = null;
        }
        if (tableLeaveListener == leaveListener) {
            tableLeaveListener = null;
        }
        // Stops any running table's forwarding, so it does not outlive the view.
        stopForwarding();
        seats.removeEventListener(seatsChanged);
        super.onDestroyView();
    }

    private void loadTables() {
        ApiService2.getInstance(requireContext()).callApi(getActivity(), "lounge_tables", new BodyParameterClass(helper), new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                if (response.getStatus() == null || response.getStatus() != 200) {
                    helper.showApiError(getActivity(), getContext(), "" + response.getStatus(), response.getMessage());
                    return;
                }
                if (getView() == null || response.getData() == null || response.getData().getLoungeTables() == null) {
                    return;
                }
                // The rows are cleared only after a good reply, so a failed reload keeps the old
                // ones.
                tablesLayout.removeAllViews();
                List<LoungeTable> tables = response.getData().getLoungeTables();
                for (int i = 0; i < tables.size(); i++) {
                    // The index within this reply goes to the call as "tablePosition", and the
                    // call hands it back through onTableLeave.
                    final int position = i;
                    final LoungeTable table = tables.get(i);
                    List<String> names = new ArrayList<>();
                    for (User user : table.getUsers()) {
                        names.add(user.getFirstName() + " " + user.getLastName());
                    }
                    TextView row = (TextView) getLayoutInflater().inflate(R.layout.row_drawer_menu, tablesLayout, false);
                    // For example, table "A" with 2 users and 6 seats formats the name, 2 and 6.
                    // When anyone sits there, their names follow on a second line, joined with
                    // commas.
                    String text = getString(R.string.lounge_table_row, table.getName(), names.size(), table.getSeats());
                    row.setText(names.isEmpty() ? text : text + "\n" + TextUtils.join(", ", names));
                    row.setOnClickListener(v -> takeSeat(position, table));
                    tablesLayout.addView(row);
                }
            }

            @Override
            public void onError(String error) {
                helper.showApiError(getActivity(), getContext(), "", error);
            }
        });
    }

    /**
     * Takes a seat at the table; what the call reads is stored, the table's users in the database
     * are handed to the call, and the call opens with the seat's extras.
     */
    private void takeSeat(int position, LoungeTable table) {
        BodyParameterClass params = new BodyParameterClass(helper);
        params.loungeChannelId = table.getLoungeChannelId();
        params.loungeTableId = table.getLoungeTableId();
        ApiService2.getInstance(requireContext()).callApi(getActivity(), "join_lounge_table", params, new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                // A reply without a table is reported like a failed status, and no call opens.
                if (response.getStatus() == null || response.getStatus() != 200 || response.getData() == null || response.getData().getLoungeTable() == null) {
                    helper.showApiError(getActivity(), getContext(), "" + response.getStatus(), response.getMessage());
                    return;
                }
                LoungeTable seat = response.getData().getLoungeTable();
                // Stored before the call opens, so the call can read these values from
                // preferences.
                helper.setPreference(Utility.AGORA_JOIN_ID, seat.getAgoraJoinId());
                helper.setPreference(Utility.LOUNGE_CHANNEL_USER_ID, seat.getLoungeChannelUserId());
                helper.setPreference(Utility.LOUNGE_NODE_KEY, seat.getLoungeChannelId());
                // Forwarding starts before the call screen opens. Events that arrive before the
                // call sets chatChildListener are dropped by the null checks below.
                forwardEvents(seat);

                Intent intent = new Intent(getActivity(), AgoraCallingActivity.class);
                intent.putExtra("userId", helper.getPreference(Utility.USER_ID));
                intent.putExtra("tablePosition", position);
                intent.putExtra("loungeAgoraJoinId", seat.getAgoraJoinId());
                intent.putExtra("loungeChannelUserId", seat.getLoungeChannelUserId());
                intent.putExtra("tableId", seat.getLoungeTableId());
                intent.putExtra("channelId", seat.getLoungeChannelId());
                intent.putExtra("token", seat.getToken());
                intent.putExtra("timeToExpireCall", seat.getTimeToExpireCall());
                intent.putExtra("from", seat.getFrom());
                intent.putExtra("sourceId", seat.getSourceId());
                intent.putExtra("userType", seat.getUserType());
                intent.putExtra("isScreenShareIntent", seat.getIsScreenShare());
                startActivity(intent);
            }

            @Override
            public void onError(String error) {
                helper.showApiError(getActivity(), getContext(), "", error);
            }
        });
    }

    // The users of a booth table are kept under its exhibitor or sponsor, the others under ATTENDEE.
    private void forwardEvents(LoungeTable seat) {
        stopForwarding();
        // For example, from "exhibitor" listens at LOUNGE/EXHIBITOR/<channel id>, and an empty or
        // null from listens at LOUNGE/ATTENDEE/<channel id>.
        String node = TextUtils.isEmpty(seat.getFrom()) ? "ATTENDEE" : seat.getFrom().toUpperCase(Locale.ROOT);
        callTable = FirebaseDatabase.getInstance().getReference().child("LOUNGE").child(node).child(seat.getLoungeChannelId());
        callEvents = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                // When no call is listening, the static is null and the event is dropped.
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
        callTable.addChildEventListener(callEvents);
    }

    private void stopForwarding() {
        // callTable is set together with callEvents in forwardEvents, so it is non-null whenever
        // callEvents is.
        if (callEvents != null) {
            callTable.removeEventListener(callEvents);
            callEvents = null;
        }
    }

    /**
     * The call screen closed: its events stop and the tables show who sits there now.
     */
    @Override
    public void onClose() {
        // The call has ended, so its table's events are no longer forwarded. The reload then shows
        // the seats as they are now.
        stopForwarding();
        if (getView() != null) {
            loadTables();
        }
    }

    /**
     * An exhibitor's or sponsor's time at its booth table ran out: the seat is left, and the seats'
     * change in the database shows the table free.
     */
    private void leaveTable(int tablePosition, String loungeChannelId, String loungeChannelUserId, String agoraJoinId, String sourceId) {
        // Failures are only reported. The tables refresh through the seats listener when the
        // database changes.
        ApiCallback left = new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                if (response.getStatus() == null || response.getStatus() != 200) {
                    helper.showApiError(getActivity(), getContext(), "" + response.getStatus(), response.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                helper.showApiError(getActivity(), getContext(), "", error);
            }
        };
        // A null or empty sourceId takes the plain lounge leave. Any other value takes the booth
        // leave and passes the source id on.
        if (TextUtils.isEmpty(sourceId)) {
            helper.leaveLoungeTable(getActivity(), loungeChannelId, loungeChannelUserId, agoraJoinId, left);
        } else {
            helper.leaveExhibitorLoungeTable(getActivity(), loungeChannelId, loungeChannelUserId, agoraJoinId, sourceId, left);
        }
    }
}
