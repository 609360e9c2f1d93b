package com.torritra.fragment;

import androidx.fragment.app.Fragment;

/**
 * The breakout rooms' participants. A room screen hands it the moderator's message when the user is
 * removed from the room.
 */
public class ParticipantFragment extends Fragment {

    public interface RoomMessageHandler {
        void onRemovedFromRoom(String message);
    }

    public static RoomMessageHandler roomMessageHandler;
}
