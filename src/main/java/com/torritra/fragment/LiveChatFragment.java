package com.torritra.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torritra.activity.BreakoutRoomConferenceActivity;
import com.torritra.preview.R;

/**
 * The chat panel of a breakout room, over the call. It names the room it belongs to; closing it
 * hands back to the call.
 */
public class LiveChatFragment extends Fragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CAME_FROM = "cameFrom";
    private static final String ARG_ROOM_ID = "roomId";
    private static final String ARG_ROOM_CHANNEL_ID = "roomChannelId";
    private static final String ARG_IS_MODERATOR = "isModerator";

    public static LiveChatFragment newInstance(String title, String cameFrom, String roomId, String roomChannelId, String isModerator) {
        LiveChatFragment fragment = new LiveChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAME_FROM, cameFrom);
        args.putString(ARG_ROOM_ID, roomId);
        args.putString(ARG_ROOM_CHANNEL_ID, roomChannelId);
        args.putString(ARG_IS_MODERATOR, isModerator);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_chat, container, false);
        String title = getArguments() != null ? getArguments().getString(ARG_TITLE, "") : "";
        ((TextView) view.findViewById(R.id.tvLiveChatTitle)).setText(getString(R.string.call_live_chat_title, title));
        view.findViewById(R.id.imgLiveChatClose).setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity instanceof BreakoutRoomConferenceActivity) {
                ((BreakoutRoomConferenceActivity) activity).hideFragment();
            }
        });
        return view;
    }
}
