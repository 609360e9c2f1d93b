package com.torritra.fragment;

import androidx.fragment.app.Fragment;

import com.torritra.listeners.BookmarkUpdateListener;

/**
 * The agenda list. The session screens, the agenda row menus and the profile screens tell it when
 * a bookmark or a reminder changed.
 */
public class ScheduleFragment extends Fragment {

    public static BookmarkUpdateListener bookmarkUpdateListener;
}
