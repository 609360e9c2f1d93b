package com.torritra.fragment;

import androidx.fragment.app.Fragment;

import com.torritra.binding.MeetingBinding;

/**
 * The list of meetings by slot. SetMeetingActivity tells it when a meeting was rescheduled.
 */
public class MeetingSlotFragment extends Fragment {

    public static MeetingBinding meetingBinding;
}
