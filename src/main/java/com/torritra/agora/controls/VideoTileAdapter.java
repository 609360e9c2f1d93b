/*
 * Holds a list of UsersChatList entries and binds each one to an inflated call_video_tile layout,
 * moving the user's SurfaceView into the tile on every bind. Updates go through change, which
 * finds the tile with positionOf and rebinds only that row, or else queues a PendingChange that
 * setTiles replays once a matching tile exists. setTiles also sets the pixel size that
 * onBindViewHolder applies to every row. Updates edit the UsersChatList objects themselves, so any
 * other list holding the same objects sees the new values.
 */
package com.torritra.agora.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torritra.agora.models.UsersChatList;
import com.torritra.api.ApiClient;
import com.torritra.helper.GeneralHelper;
import com.torritra.preview.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

/**
 * The tiles of a call's video grid: each user's video view, or their picture while the camera is off,
 * with name, company, microphone and raised-hand marks and a frame while they speak. The local user's
 * tile is addressed with uid 0. A change for a user whose tile isn't in the grid yet is kept and made
 * when the tile arrives.
 */
public class VideoTileAdapter extends RecyclerView.Adapter<VideoTileAdapter.TileHolder> {

    /**
     * local marks a change meant for the local user's tile, whatever its uid is.
     */
    private static final class PendingChange {
        final boolean local;
        final int uid;
        final Consumer<UsersChatList> change;

        PendingChange(boolean local, int uid, Consumer<UsersChatList> change) {
            this.local = local;
            this.uid = uid;
            this.change = change;
        }
    }

    private final Context context;
    private final List<UsersChatList> tiles = new ArrayList<>();
    /**
     * Changes wait here until setTiles finds their tile or clear drops them. A change for a user
     * who never gets a tile stays in this list until clear.
     */
    private final List<PendingChange> pendingChanges = new ArrayList<>();
    /**
     * The tile size is MATCH_PARENT in both directions until the first setTiles call.
     */
    private int tileWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int tileHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private boolean showHands = true;

    public VideoTileAdapter(Context context) {
        this.context = context;
    }

    /** Whether tiles mark a raised hand. */
    public void setShowHands(boolean showHands) {
        this.showHands = showHands;
    }

    /** Shows these users, each tile width x height pixels (MATCH_PARENT for a full row). */
    /**
     * The columns and rows of a grid of count tiles: one fills the area, two share it, more go two
     * to a row (three in landscape), up to three rows (two in landscape) in view.
     */
    public static int[] gridShape(int count, boolean isLandscape) {
        if (count <= 1) {
            return new int[]{1, 1};
        } else if (count == 2) {
            // Two users are stacked in portrait and placed side by side in landscape.
            return isLandscape ? new int[]{2, 1} : new int[]{1, 2};
        }
        int columns = isLandscape ? 3 : 2;
        // Rows round up and are capped. For 7 users in landscape: columns 3, rows min((7+2)/3, 2)
        // = min(3, 2) = 2, giving {3, 2}; the rest scroll.
        return new int[]{columns, Math.min((count + columns - 1) / columns, isLandscape ? 2 : 3)};
    }

    /**
     * Null users are skipped. After the list is rebuilt, each pending change whose tile now exists
     * is applied once and removed, and then a single full rebind follows.
     */
    public void setTiles(List<UsersChatList> users, int width, int height) {
        tiles.clear();
        if (users != null) {
            for (UsersChatList user : users) {
                if (user != null) {
                    tiles.add(user);
                }
            }
        }
        tileWidth = width;
        tileHeight = height;
        // The explicit iterator lets applied changes be removed during the loop.
        Iterator<PendingChange> it = pendingChanges.iterator();
        while (it.hasNext()) {
            PendingChange pending = it.next();
            int position = positionOf(pending.local, pending.uid);
            if (position != -1) {
                pending.change.accept(tiles.get(position));
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    public UsersChatList getItem(int position) {
        return position >= 0 && position < tiles.size() ? tiles.get(position) : null;
    }

    public int positionOf(boolean local, int uid) {
        for (int i = 0; i < tiles.size(); i++) {
            UsersChatList tile = tiles.get(i);
            // A local lookup takes the first tile flagged isLocalUser, whatever its uid. A remote
            // lookup needs a non-local tile with an equal uid.
            if (local ? tile.isLocalUser : (!tile.isLocalUser && tile.uid == uid)) {
                return i;
            }
        }
        return -1;
    }

    public void setAudioMuted(int uid, boolean muted) {
        // uid 0 stands for the local user's tile.
        change(uid == 0, uid, user -> user.isAudioMute = muted);
    }

    public void setVideoMuted(int uid, boolean muted) {
        change(uid == 0, uid, user -> user.isVideoMute = muted);
    }

    public void setSpeaking(int uid, boolean speaking, boolean isLocal) {
        // isLocal selects the local tile even when uid is not 0.
        int position = positionOf(isLocal || uid == 0, uid);
        // The row is rebound only when the value really changes. A user without a tile is ignored
        // here, not queued as change would do.
        if (position != -1 && tiles.get(position).isSpeaking != speaking) {
            tiles.get(position).isSpeaking = speaking;
            notifyItemChanged(position);
        }
    }

    /** The profile shown on a tile; raiseHandStatus null leaves the hand mark as it is. */
    public void setProfile(boolean isLocal, int uid, String name, String company, String designation, String thumb,
                           String original, String raiseHandStatus) {
        change(isLocal || uid == 0, uid, user -> {
            user.name = name;
            user.company = company;
            user.designation = designation;
            user.profileThumb = thumb;
            user.profileOrignal = original;
            // The other profile fields are always overwritten, null values included.
            if (raiseHandStatus != null) {
                user.raiseHandStatus = raiseHandStatus;
            }
        });
    }

    /** Takes every video view out of the grid and empties it. */
    public void clear() {
        for (UsersChatList tile : tiles) {
            // Removing each surface from its tile leaves it without a parent for later use.
            detach(tile.surfaceView);
        }
        tiles.clear();
        pendingChanges.clear();
        notifyDataSetChanged();
    }

    private void change(boolean local, int uid, Consumer<UsersChatList> change) {
        int position = positionOf(local, uid);
        // A missing tile turns the change into a pending one, which setTiles applies later.
        if (position == -1) {
            pendingChanges.add(new PendingChange(local, uid, change));
            return;
        }
        change.accept(tiles.get(position));
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies the layout params; RecyclerView attaches the view itself, so
        // attachToRoot is false.
        return new TileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.call_video_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        UsersChatList user = tiles.get(position);
        // The size is set again on every bind because recycled holders may have been sized by an
        // earlier setTiles call.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = tileWidth;
        params.height = tileHeight;
        holder.itemView.setLayoutParams(params);

        // Clears out a surface left from a user previously bound to this recycled holder.
        holder.video.removeAllViews();
        boolean showVideo = user.surfaceView != null && !user.isVideoMute;
        if (user.surfaceView != null) {
            // Android rejects adding a View that still has a parent, so the surface is taken from
            // any other tile first.
            detach(user.surfaceView);
            holder.video.addView(user.surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // A video-muted user's surface stays in the tile but is GONE, and the avatar shows
            // instead.
            user.surfaceView.setVisibility(showVideo ? View.VISIBLE : View.GONE);
        }
        holder.avatar.setVisibility(showVideo ? View.GONE : View.VISIBLE);
        if (!showVideo) {
            loadPicture(holder.avatar, user);
        }

        holder.name.setText(user.name == null ? "" : user.name.trim());
        String details = joined(user.designation, user.company);
        holder.company.setText(details);
        holder.company.setVisibility(details.isEmpty() ? View.GONE : View.VISIBLE);
        holder.micOff.setVisibility(user.isAudioMute ? View.VISIBLE : View.GONE);
        // PENDING or YES, in any case, counts as raised. A null status counts as not raised,
        // because equalsIgnoreCase returns false for null.
        boolean handRaised = "PENDING".equalsIgnoreCase(user.raiseHandStatus) || "YES".equalsIgnoreCase(user.raiseHandStatus);
        holder.hand.setVisibility(showHands && handRaised ? View.VISIBLE : View.GONE);
        holder.frame.setForeground(user.isSpeaking ? ContextCompat.getDrawable(context, R.drawable.call_tile_speaking) : null);
    }

    private void loadPicture(ImageView view, UsersChatList user) {
        String name = user.name == null ? "" : user.name.trim();
        // The placeholder carries the first character of the name only when it is a letter,
        // otherwise the generic one is used.
        String placeholder = !name.isEmpty() && GeneralHelper.isLetter("" + name.charAt(0))
                ? GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "" + name.charAt(0), true)
                : GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
        // The thumbnail is preferred, and the original is used when the thumbnail is null or
        // empty.
        String picture = user.profileThumb != null && !user.profileThumb.isEmpty() ? user.profileThumb : user.profileOrignal;
        // The folder depends on which picture was chosen: thumb "a.jpg" gives BASE_URL +
        // "profile/thumb/a.jpg", and an original alone gives BASE_URL + "profile/" + that name.
        String url = picture != null && !picture.isEmpty() ? ApiClient.BASE_URL + (picture.equals(user.profileThumb) ? "profile/thumb/" : "profile/") + picture : placeholder;
        // The placeholder loads as the thumbnail request, so it shows until the main image
        // arrives, and both are cropped to a circle.
        Glide.with(context).load(url).thumbnail(Glide.with(context).load(placeholder)).circleCrop().into(view);
    }

    /**
     * Each value is trimmed, and a comma appears only when both are non-empty: "Lead" and "Sales"
     * give "Lead, Sales", and "" with "Sales" gives "Sales".
     */
    private static String joined(String first, String second) {
        String a = first == null ? "" : first.trim();
        String b = second == null ? "" : second.trim();
        if (!a.isEmpty() && !b.isEmpty()) {
            return a + ", " + b;
        }
        return a.isEmpty() ? b : a;
    }

    /**
     * Removes the surface from whatever ViewGroup holds it. Null and a surface without a parent
     * are both ignored.
     */
    static void detach(SurfaceView surfaceView) {
        if (surfaceView != null) {
            ViewParent parent = surfaceView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(surfaceView);
            }
        }
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final FrameLayout frame;
        final FrameLayout video;
        final ImageView avatar;
        final TextView name;
        final TextView company;
        final ImageView micOff;
        final ImageView hand;

        TileHolder(View itemView) {
            super(itemView);
            // The layout's root view is cast to a FrameLayout, and its foreground draws the
            // speaking frame.
            frame = (FrameLayout) itemView;
            video = itemView.findViewById(R.id.tileVideo);
            avatar = itemView.findViewById(R.id.tileAvatar);
            name = itemView.findViewById(R.id.tileName);
            company = itemView.findViewById(R.id.tileCompany);
            micOff = itemView.findViewById(R.id.tileMicOff);
            hand = itemView.findViewById(R.id.tileHand);
        }
    }
}
