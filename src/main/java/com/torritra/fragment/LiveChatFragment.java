/*
 * Shows a breakout room's chat. onCreateView reads the room and channel ids from the arguments,
 * registers the fragment as the static chatListener and asks for the room's message list. Sending
 * goes through the same request method, and every successful reply's list is appended as text
 * lines. Socket events reach onMessage off the main thread; they are filtered to CHAT_ADD for this
 * room and channel, parsed with Gson and appended on the UI thread. onDestroyView clears the
 * listener only while it still points here.
 */
package com.torritra.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.torritra.activity.BreakoutRoomConferenceActivity;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiService2;
import com.torritra.helper.GeneralHelper;
import com.torritra.listeners.ChannelListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.List;
import com.torritra.reponsemodels.MainResponse;

import org.json.JSONObject;

/**
 * The chat panel of a breakout room, over the call: the room's messages, a field to write one, and
 * the new ones as they arrive. Closing it hands back to the call.
 */
public class LiveChatFragment extends Fragment implements ChannelListener {

    // The open chat, told of the socket's room chat messages (CHAT_ADD) by ChatApplication.
    public static ChannelListener chatListener;

    private static final String ARG_TITLE = "title";
    private static final String ARG_CAME_FROM = "cameFrom";
    private static final String ARG_ROOM_ID = "roomId";
    private static final String ARG_ROOM_CHANNEL_ID = "roomChannelId";
    private static final String ARG_IS_MODERATOR = "isModerator";

    /**
     * onCreateView reads these arguments back, and a missing string there becomes "".
     */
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

    private GeneralHelper helper;
    private LinearLayout messagesLayout;
    private EditText messageText;
    /**
     * Empty by default, so the equality checks in onMessage never compare against null.
     */
    private String roomId = "", roomChannelId = "";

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
        helper = new GeneralHelper(requireContext());
        roomId = getArguments() != null ? getArguments().getString(ARG_ROOM_ID, "") : "";
        roomChannelId = getArguments() != null ? getArguments().getString(ARG_ROOM_CHANNEL_ID, "") : "";
        messagesLayout = view.findViewById(R.id.linearLiveChatMessages);
        messageText = view.findViewById(R.id.etLiveChatMessage);
        view.findViewById(R.id.btnLiveChatSend).setOnClickListener(v -> send());
        // Registered before the first request, so socket messages that arrive while the list loads
        // are still appended.
        chatListener = this;
        // Reply lines are appended without clearing, so the loaded history and any socket lines
        // add up in the order they arrive.
        request("breakout_room_chat_list", roomParams());
        return view;
    }

    @Override
    public void onDestroyView() {
        if (chatListener == this) {
            chatListener = null;
        }
        super.onDestroyView();
    }

    private BodyParameterClass roomParams() {
        BodyParameterClass params = new BodyParameterClass(helper);
        params.roomId = roomId;
        params.roomChannelId = roomChannelId;
        return params;
    }

    private void send() {
        // Text that is only whitespace trims to empty and is not sent.
        String text = messageText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        BodyParameterClass params = roomParams();
        params.message = text;
        // The field is cleared before the reply arrives, so the text is gone even when sending
        // fails.
        messageText.setText("");
        // Nothing is added locally. The message appears only if it comes back in the reply's list
        // or as a CHAT_ADD event.
        request("send_breakout_room_chat", params);
    }

    /** Loads the room's messages or sends one; the messages of the reply are added to the chat. */
    private void request(String action, BodyParameterClass params) {
        ApiService2.getInstance(requireContext()).callApi(getActivity(), action, params, new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                // A null or non-200 status shows the error, and nothing is added.
                if (response.getStatus() == null || response.getStatus() != 200) {
                    helper.showApiError(getActivity(), getContext(), "" + response.getStatus(), response.getMessage());
                    return;
                }
                // The reply can arrive after the view is gone; lines are added only while it
                // exists.
                if (getView() != null && response.getData() != null && response.getData().getList() != null) {
                    for (List message : response.getData().getList()) {
                        addMessage(message);
                    }
                }
            }

            @Override
            public void onError(String error) {
                helper.showApiError(getActivity(), getContext(), "", error);
            }
        });
    }

    private void addMessage(List message) {
        // Without a sender the name is empty; trim drops the joining space when one name part is
        // empty.
        String name = message.getSender() == null ? ""
                : (message.getSender().getFirstName() + " " + message.getSender().getLastName()).trim();
        TextView line = new TextView(getContext());
        line.setText(getString(R.string.call_live_chat_message, name, message.getInfo()));
        messagesLayout.addView(line);
    }

    /** A message of this room from the socket, on its thread. */
    @Override
    public void onMessage(JSONObject message, String channelName) {
        JSONObject response = message.optJSONObject("response");
        // The event must be CHAT_ADD, and both ids must match this panel's as text. For example,
        // an event for roomId "7" is ignored by the panel of room "8".
        if (!channelName.equalsIgnoreCase("CHAT_ADD") || response == null || !roomId.equals(response.optString("roomId"))
                || !roomChannelId.equals(response.optString("roomChannelId"))) {
            return;
        }
        // The event's "response" object is mapped onto the same message model that the list
        // replies use.
        List chatMessage = new Gson().fromJson(response.toString(), List.class);
        Activity activity = getActivity();
        if (activity != null) {
            // Views may only be changed on the UI thread. The view is checked again there, because
            // it can be destroyed before the posted work runs.
            activity.runOnUiThread(() -> {
                if (getView() != null) {
                    addMessage(chatMessage);
                }
            });
        }
    }
}
