package com.torritra.fragment;

import androidx.fragment.app.Fragment;

import com.torritra.activity.AttendeeFilterActivity;
import com.torritra.listeners.BookmarkUpdateListener;

/**
 * The attendee list. The attendee filter tells it whether a filter is applied, and the profile
 * screens tell it when an attendee was bookmarked or un-bookmarked.
 */
public class AttendeeFragment extends Fragment {

    public static AttendeeFilterActivity.FilterAppliedListener filterAppliedListener;
    public static BookmarkUpdateListener bookmarkUpdateListener;
}
