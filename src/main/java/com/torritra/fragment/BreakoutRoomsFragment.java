/*
 * Lists the event's breakout rooms as rows built from the "breakout_room_list" reply. Tapping a
 * row sends "join_breakout_room"; on success the room's member records replace all stored members
 * in Realm, the account preference is set, and the conference screen opens. The joined room is
 * kept in a field. On the next resume, if the application flag says the call was left,
 * "leave_breakout_room" is sent for that room. The room list is then reloaded whether leaving
 * succeeded or not.
 */
package com.torritra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torritra.activity.BreakoutRoomConferenceActivity;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiService2;
import com.torritra.application.ChatApplication;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.LiveUserDatum;
import com.torritra.preview.R;
import com.torritra.reponsemodels.BreakoutRoom;
import com.torritra.reponsemodels.MainResponse;

import io.realm.Realm;

/**
 * The event's breakout rooms, one row each with how many are in it. A tap joins the room and opens
 * its call; when the call is left, the user leaves the room and the list shows it again.
 */
public class BreakoutRoomsFragment extends Fragment {

    private GeneralHelper helper;
    private LinearLayout roomsLayout;
    // The room the user joined, left when its call closes.
    private BreakoutRoom joinedRoom;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_breakout_rooms, container, false);
        helper = new GeneralHelper(requireContext());
        roomsLayout = view.findViewById(R.id.linearBreakoutRooms);
        loadRooms();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ChatApplication application = (ChatApplication) requireActivity().getApplication();
        // Both the flag and a joined room are needed. The flag is reset and joinedRoom is cleared
        // before the request, so a later resume does not leave the same room twice. If joinedRoom
        // is null, the flag is left as it is.
        if (application.hasLeftCall && joinedRoom != null) {
            application.hasLeftCall = false;
            BodyParameterClass params = new BodyParameterClass(helper);
            params.roomId = joinedRoom.getRoomId();
            params.roomChannelId = joinedRoom.getRoomChannelId();
            joinedRoom = null;
            ApiService2.getInstance(requireContext()).callApi(getActivity(), "leave_breakout_room", params, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {
                    // The list is reloaded after both success and error, so the rows show the
                    // current counts either way.
                    loadRooms();
                }

                @Override
                public void onError(String error) {
                    loadRooms();
                }
            });
        }
    }

    private void loadRooms() {
        ApiService2.getInstance(requireContext()).callApi(getActivity(), "breakout_room_list", new BodyParameterClass(helper), new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                // The status is a boxed number: null, or anything other than 200, shows the error
                // and stops before the data is read.
                if (response.getStatus() == null || response.getStatus() != 200) {
                    helper.showApiError(getActivity(), getContext(), "" + response.getStatus(), response.getMessage());
                    return;
                }
                // A null view means the screen was torn down before the reply arrived, so no rows
                // are built.
                if (getView() == null || response.getData() == null || response.getData().getBreakoutRooms() == null) {
                    return;
                }
                // Rows are rebuilt from scratch on each load, so repeated loads do not add
                // duplicate rows.
                roomsLayout.removeAllViews();
                for (BreakoutRoom room : response.getData().getBreakoutRooms()) {
                    // The root of the row_drawer_menu layout must be a TextView for this cast to
                    // work.
                    TextView row = (TextView) getLayoutInflater().inflate(R.layout.row_drawer_menu, roomsLayout, false);
                    row.setText(getString(R.string.breakout_room_row, room.getName(), room.getMembers()));
                    // Each lambda captures its own room, so a tap joins the room that row shows.
                    row.setOnClickListener(v -> join(room));
                    roomsLayout.addView(row);
                }
            }

            @Override
            public void onError(String error) {
                helper.showApiError(getActivity(), getContext(), "", error);
            }
        });
    }

    /**
     * Joins the room; the reply's records of everyone in it go to Realm, where the call looks them
     * up, and the call opens with the room's extras.
     */
    private void join(BreakoutRoom room) {
        BodyParameterClass params = new BodyParameterClass(helper);
        params.roomId = room.getRoomId();
        params.roomChannelId = room.getRoomChannelId();
        ApiService2.getInstance(requireContext()).callApi(getActivity(), "join_breakout_room", params, new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                // Any missing status, a status other than 200, missing data or a missing room
                // counts as a failed join; nothing is stored and no screen opens.
                if (response.getStatus() == null || response.getStatus() != 200 || response.getData() == null || response.getData().getRoom() == null) {
                    helper.showApiError(getActivity(), getContext(), "" + response.getStatus(), response.getMessage());
                    return;
                }
                BreakoutRoom joined = response.getData().getRoom();
                // The instance is closed right after the commit, since nothing here keeps the
                // stored members.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                // The stored members are the reply's alone: the room takes every stored record as one of its own.
                realm.where(LiveUserDatum.class).findAll().deleteAllFromRealm();
                if (response.getData().getLiveUserData() != null) {
                    for (LiveUserDatum member : response.getData().getLiveUserData()) {
                        realm.insertOrUpdate(member);
                    }
                }
                realm.commitTransaction();
                realm.close();
                // The user's own Agora account is the join id without its channel part.
                helper.setPreference(Utility.ACCOUNT_KEY, joined.getAgoraJoinId().split("_")[0]);
                // Set before the conference screen opens, so the resume that follows its closing
                // knows which room to leave.
                joinedRoom = joined;

                // The extras keys, spelled as they are, must match the keys the conference screen
                // reads.
                Intent intent = new Intent(getActivity(), BreakoutRoomConferenceActivity.class);
                intent.putExtra("title", joined.getName());
                intent.putExtra("roomID", joined.getRoomId());
                intent.putExtra("roomChannelId", joined.getRoomChannelId());
                intent.putExtra("roomType", joined.getRoomType());
                intent.putExtra("roomExipryMilli", joined.getRoomExipryMilli());
                intent.putExtra("channelExipryMilli", joined.getChannelExipryMilli());
                intent.putExtra("agoraJoinId", joined.getAgoraJoinId());
                intent.putExtra("token", joined.getToken());
                intent.putExtra("maximumVideo", joined.getMaxUsers());
                intent.putExtra("activeAVCount", joined.getActiveAVCount());
                intent.putExtra("isModerator", joined.getIsModerator());
                intent.putExtra("shareAVPermission", joined.getShareAVPermission());
                intent.putExtra("joinPermission", joined.getJoinPermission());
                intent.putExtra("apiCurrentMilli", joined.getApiCurrentMilli());
                startActivity(intent);
            }

            @Override
            public void onError(String error) {
                // A failed join request shows the error text and leaves joinedRoom unchanged.
                helper.showApiError(getActivity(), getContext(), "", error);
            }
        });
    }
}
