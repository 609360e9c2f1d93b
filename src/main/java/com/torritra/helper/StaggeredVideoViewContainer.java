package com.torritra.helper;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torritra.agora.controls.VideoTileAdapter;
import com.torritra.agora.models.UsersChatList;

import java.util.HashMap;
import java.util.List;

/**
 * The breakout room's video grid. One user fills the area, two share it, more go two to a row (three
 * in landscape) and scroll; while a shared screen is shown the grid is a single strip beside it. The
 * local user's tile is addressed with uid 0.
 */
public class StaggeredVideoViewContainer extends RecyclerView {

    private final VideoTileAdapter tileAdapter;
    private List<UsersChatList> users;

    public StaggeredVideoViewContainer(@NonNull Context context) {
        this(context, null);
    }

    public StaggeredVideoViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaggeredVideoViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tileAdapter = new VideoTileAdapter(context);
        setNestedScrollingEnabled(false);
        setLayoutManager(new StaggeredGridLayoutManager(1, VERTICAL));
        setAdapter(tileAdapter);
    }

    /**
     * Lays the users out in width x height. The toolbar's width and height bound the tiles: none is
     * wider than toolbarWidth nor lower than toolbarHeight. A moderator (allowAvRequests "YES") sees
     * raised hands on the tiles.
     */
    public void setupVideoViews(Activity activity, Context context, List<UsersChatList> users, HashMap<Integer, UsersChatList> usersById,
                                boolean isLandscape, int height, int width, int toolbarWidth, int toolbarHeight,
                                String allowAvRequests, boolean isRemoteViewShown) {
        this.users = users;
        int count = users == null ? 0 : users.size();
        int maxWidth = toolbarWidth > 0 ? Math.min(width, toolbarWidth) : width;
        int columns;
        int rows;
        if (isRemoteViewShown) {
            // one strip: a row under the shared screen, a column beside it
            columns = isLandscape ? 1 : Math.max(count, 1);
            rows = isLandscape ? Math.max(count, 1) : 1;
            setLayoutManager(new StaggeredGridLayoutManager(1, isLandscape ? VERTICAL : HORIZONTAL));
        } else {
            int[] shape = VideoTileAdapter.gridShape(count, isLandscape);
            columns = shape[0];
            rows = shape[1];
            setLayoutManager(new StaggeredGridLayoutManager(columns, VERTICAL));
        }
        int tileWidth = columns == 1 && !isRemoteViewShown ? ViewGroup.LayoutParams.MATCH_PARENT : Math.max(maxWidth / Math.min(columns, 3), 1);
        int tileHeight = Math.max(height / rows, toolbarHeight);
        tileAdapter.setShowHands("YES".equalsIgnoreCase(allowAvRequests));
        tileAdapter.setTiles(users, tileWidth, tileHeight);
    }

    /** The number of users in the call's list (0 before the grid was first laid out). */
    public int getTotalItems() {
        return users == null ? 0 : users.size();
    }

    public UsersChatList getUserAt(int position) {
        return tileAdapter.getItem(position);
    }

    /** The microphone mark of the user's tile. */
    public void setVideoEnabled(int uid, boolean audioMuted) {
        tileAdapter.setAudioMuted(uid, audioMuted);
    }

    /** Whether the user's tile shows their video or, with the camera off, their picture. */
    public void setUserAudioEnabled(int uid, boolean videoMuted) {
        tileAdapter.setVideoMuted(uid, videoMuted);
    }

    /** The frame around the tile of a user who is speaking. */
    public void setUserVideoMuted(int uid, boolean speaking, boolean isLocal) {
        tileAdapter.setSpeaking(uid, speaking, isLocal);
    }

    public void updateUserDetails(boolean isLocalUser, int uid, String name, String company, String designation,
                                  String profileThumb, String profileOriginal, String raiseHandStatus) {
        tileAdapter.setProfile(isLocalUser, uid, name, company, designation, profileThumb, profileOriginal, raiseHandStatus);
    }

    public void refreshItem(int position) {
        tileAdapter.notifyItemChanged(position);
    }

    /** Takes the video views out and empties the grid, when the call ends. */
    public void release() {
        tileAdapter.clear();
        users = null;
    }
}
