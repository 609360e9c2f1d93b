/*
 * Lays out a call's participants as a RecyclerView grid and passes every per-user update to the
 * VideoTileAdapter it owns. Each setupGrid call replaces the layout manager and gives the adapter
 * the user list together with the pixel size of every tile. The mute, speaking and profile calls
 * go straight to the adapter, which finds tiles by uid and holds changes for users that have no
 * tile yet. clearViews removes the video views from the tiles before the grid is emptied.
 */
package com.torritra.agora.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.agora.models.UsersChatList;

import java.util.HashMap;
import java.util.List;

/**
 * The lounge table's grid of camera tiles. One user fills the area, two share it, more go two to a
 * row (three in landscape); while a shared screen is shown the tiles are one strip under it (beside
 * it in landscape). The local user's tile is addressed with uid 0.
 */
public class GridVideoViewContainer extends RecyclerView {

    private final VideoTileAdapter tileAdapter;

    public GridVideoViewContainer(@NonNull Context context) {
        this(context, null);
    }

    public GridVideoViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridVideoViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tileAdapter = new VideoTileAdapter(context);
        setNestedScrollingEnabled(false);
        // This single-column manager only lasts until the first setupGrid call, which replaces it.
        setLayoutManager(new GridLayoutManager(context, 1));
        setAdapter(tileAdapter);
    }

    public void setupGrid(Activity activity, Context context, List<UsersChatList> users, HashMap<Integer, UsersChatList> usersByUid,
                          boolean isLandscape, int height, int width, boolean isScreenShareActive) {
        // A null list counts as zero users, and gridShape treats zero the same as one user: a
        // single full tile.
        int count = users == null ? 0 : users.size();
        int tileWidth;
        int tileHeight;
        if (isScreenShareActive) {
            // At least 1 so the division below never divides by zero. The strip fits at most three
            // tiles along its length, so 5 users in portrait with width 900 give tiles 900/3 = 300
            // px wide that scroll sideways.
            int strip = Math.max(count, 1);
            // One span in the scroll direction makes a single row in portrait and a single column
            // in landscape.
            setLayoutManager(new GridLayoutManager(context, 1, isLandscape ? VERTICAL : HORIZONTAL, false));
            tileWidth = isLandscape ? ViewGroup.LayoutParams.MATCH_PARENT : Math.max(width / Math.min(strip, 3), 1);
            tileHeight = isLandscape ? Math.max(height / Math.min(strip, 3), 1) : ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // shape is {columns, visible rows}. For 5 users in portrait it is {2, 3}, so a height
            // of 1200 gives tiles 400 px tall.
            int[] shape = VideoTileAdapter.gridShape(count, isLandscape);
            setLayoutManager(new GridLayoutManager(context, shape[0]));
            tileWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            // Math.max keeps the tile at least 1 px tall when the height passed in is 0.
            tileHeight = Math.max(height / shape[1], 1);
        }
        tileAdapter.setTiles(users, tileWidth, tileHeight);
    }

    public UsersChatList getItem(int position) {
        return tileAdapter.getItem(position);
    }

    public void updateAudioMute(int uid, boolean muted) {
        tileAdapter.setAudioMuted(uid, muted);
    }

    public void updateVideoMute(int uid, boolean muted) {
        tileAdapter.setVideoMuted(uid, muted);
    }

    public void setSpeaking(int uid, boolean isSpeaking, boolean isLocal) {
        tileAdapter.setSpeaking(uid, isSpeaking, isLocal);
    }

    public void updateUserProfile(boolean isLocalUser, int uid, String name, String company, String designation,
                                  String thumbUrl, String originalUrl) {
        // The hand status is passed as null, so a raised-hand mark already on the tile is kept.
        tileAdapter.setProfile(isLocalUser, uid, name, company, designation, thumbUrl, originalUrl, null);
    }

    public void refreshItem(int position) {
        // Rebinds the row from its current data without changing anything.
        tileAdapter.notifyItemChanged(position);
    }

    /** Takes the video views out and empties the grid, when the call ends. */
    public void clearViews() {
        tileAdapter.clear();
    }
}
