package com.torritra.fragment;

import androidx.fragment.app.Fragment;

import com.torritra.agora.activity.AgoraCallingActivity;

/**
 * The lounge's tables. A table call tells it when the call screen closes, and asks it to leave the
 * table at the given position when an exhibitor's or sponsor's call runs out.
 */
public class LoungeFragment extends Fragment {

    public interface TableLeaveListener {
        void onTableLeave(int tablePosition, String loungeChannelId, String loungeChannelUserId, String agoraJoinId, String sourceId);
    }

    public static AgoraCallingActivity.CallCloseCallback callCloseCallback;
    public static TableLeaveListener tableLeaveListener;
}
