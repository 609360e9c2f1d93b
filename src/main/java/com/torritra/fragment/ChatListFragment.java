package com.torritra.fragment;

import androidx.fragment.app.Fragment;

import com.torritra.listeners.ChatUpdateNotifier;

/**
 * The list of the user's chats. SingleUserChatActivity tells it when a chat changed (unread count,
 * last message, blocked, cleared).
 */
public class ChatListFragment extends Fragment {

    public static ChatUpdateNotifier chatUpdateNotifier;
}
