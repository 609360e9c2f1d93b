package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.application.ChatApplication;
import com.torritra.helper.GeneralHelper;
import com.torritra.listeners.UploadRetryListener;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Feed;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the feed lists: the posts, and the upload state of the posts the user has just sent. Such
 * a row shows its upload running, a retry control once it failed and a tick once it is posted; the
 * upload callbacks update the row and then hand the finished post back through updateItemStatus.
 */
public abstract class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Feed> feeds;
    protected final Activity activity;
    protected final Context context;
    protected final GeneralHelper helper;
    /**
     * The feed these rows belong to ("EntryContest" for a contest's entries). It becomes the
     * application's current feed.
     */
    protected final String feedTag;
    // Upload ids whose upload has been started by this list, so a re-bind does not send them twice.
    private final Set<String> startedUploads = new HashSet<>();

    /**
     * A row with the upload views. retryListener is the running upload's; the retry control hands
     * the tap to it, or starts a new upload when the row has none (a post left over from an
     * earlier visit).
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout uploadLayout;
        public ProgressBar progressView;
        public ImageView retryView;
        public ImageView successView;
        public TextView statusText;
        public UploadRetryListener retryListener;
        final FeedAdapter adapter;

        public FeedViewHolder(@NonNull View itemView, FeedAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            uploadLayout = itemView.findViewById(R.id.linUploadStatus);
            progressView = itemView.findViewById(R.id.pbUpload);
            retryView = itemView.findViewById(R.id.ivUploadRetry);
            successView = itemView.findViewById(R.id.ivUploadDone);
            statusText = itemView.findViewById(R.id.tvUploadStatus);
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Feed feed = FeedViewHolder.this.adapter.feeds.get(position);
                    showPosting(v.getContext());
                    feed.setUploadStatus("Posting");
                    if (retryListener != null) {
                        retryListener.onRetry(FeedViewHolder.this.adapter.isNativeVideo(feed));
                    } else {
                        FeedViewHolder.this.adapter.startedUploads.add(feed.getUploadId());
                        FeedViewHolder.this.adapter.startUpload(FeedViewHolder.this, feed);
                    }
                }
            });
        }

        public FeedAdapter getAdapter() {
            return adapter;
        }

        void showPosting(Context context) {
            uploadLayout.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.GONE);
            successView.setVisibility(View.GONE);
            statusText.setText(context.getResources().getString(R.string.posting));
        }
    }

    protected FeedAdapter(List<Feed> feeds, Activity activity, Context context, String feedTag) {
        this.feeds = feeds;
        this.activity = activity;
        this.context = context;
        this.feedTag = feedTag;
        this.helper = new GeneralHelper(context);
        ((ChatApplication) activity.getApplication()).currentFeed.feedType = feedTag;
    }

    public String getFeedTag() {
        return feedTag;
    }

    /**
     * Sends the post of this row: its media file, or just its text and link when it has none.
     */
    protected abstract void startUpload(FeedViewHolder holder, Feed feed);

    boolean isNativeVideo(Feed feed) {
        return "VIDEO".equalsIgnoreCase(feed.getFeedType()) && "NATIVE".equalsIgnoreCase(feed.getVideoSubType());
    }

    /**
     * Shows the upload state of a post the user sent, and starts its upload the first time a
     * "Posting" row is bound. Rows of posts that are on the server hide the upload views.
     */
    protected void bindUploadState(FeedViewHolder holder, Feed feed) {
        if (!feed.isUploading()) {
            holder.uploadLayout.setVisibility(View.GONE);
            return;
        }
        holder.uploadLayout.setVisibility(View.VISIBLE);
        if ("Failed".equalsIgnoreCase(feed.getUploadStatus())) {
            holder.progressView.setVisibility(View.GONE);
            holder.retryView.setVisibility(View.VISIBLE);
            holder.successView.setVisibility(View.GONE);
            holder.statusText.setText(context.getResources().getString(R.string.failed));
        } else if ("Posted".equalsIgnoreCase(feed.getUploadStatus())) {
            holder.progressView.setVisibility(View.GONE);
            holder.retryView.setVisibility(View.GONE);
            holder.successView.setVisibility(View.VISIBLE);
            holder.statusText.setText(context.getResources().getString(R.string.posted_successfully));
        } else {
            holder.showPosting(context);
            if (feed.getUploadId() != null && startedUploads.add(feed.getUploadId())) {
                startUpload(holder, feed);
            }
        }
    }

    /**
     * A post the server held back for moderation: its upload callback has already taken it out of
     * feeds, so the row goes and the server's message is shown.
     */
    public void markModerated(int position, String status, String message) {
        if (position >= 0) {
            notifyItemRemoved(position);
        } else {
            notifyDataSetChanged();
        }
        helper.showSnackbar(null, message);
    }

    /**
     * The upload of feed ended. On success the row turns into the posted entry; position is the
     * row's position, or NO_POSITION when the row was not bound any more, in which case the post is
     * found by its upload id.
     */
    public void updateItemStatus(boolean success, int position, Feed feed, String status, String message) {
        if (position < 0 || position >= feeds.size() || feeds.get(position) != feed) {
            position = feeds.indexOf(feed);
        }
        if (position < 0) {
            return;
        }
        if (success) {
            feed.setUploading(false);
            feed.setUploadStatus("Posted");
        }
        notifyItemChanged(position);
    }
}
