/*
 * Handles the server's reply to a feed post upload and keeps three things in step: the row's
 * progress, retry and success views, the Feed model, and the UploadStatusTracker entry under
 * uploadKey. A moderated reply removes the row from the adapter. An accepted reply copies server
 * fields into the Feed and deletes the local file, and 700 ms later PostFeedRunnable refreshes the
 * row and pushes the post to other feed tabs through static listeners. Any other status, or a
 * transport error, leaves the row failed and retryable. The imageRetryPending flags on ApiService2
 * and Utility are shared static state.
 */
package com.torritra.application;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.torritra.agenda.FeedAdapter;
import com.torritra.agenda.FeedAdapter.FeedViewHolder;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiService2;
import com.torritra.fragment.FeedFilterFragment;
import com.torritra.fragment.feed.AllFeedFragment;
import com.torritra.fragment.feed.VideoFeedFragment;
import com.torritra.helper.UploadStatusTracker;
import com.torritra.helper.Utility;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Data;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.ProfilePictures;
import com.torritra.reponsemodels.UserId;

import java.io.File;

class ImageUploadCallback implements ApiCallback {

    private final ChatApplication application;
    private final FeedViewHolder holder;
    private final Activity activity;
    private final Feed feed;
    private final FeedAdapter adapter;
    /**
     * Row index captured when the upload started; the moderated branch removes this index from
     * adapter.feeds, and PostFeedRunnable falls back to it only when holder is null.
     */
    private final int position;
    private final UploadStatusTracker statusTracker;
    /**
     * Key under which statusTracker stores this upload's uploading flag and status; every path
     * except a null reply clears the flag under this key.
     */
    private final String uploadKey;
    private final String filePath;
    /**
     * Tag of the tab that started the upload; PostFeedRunnable skips tabs whose tag matches it, so
     * the post is pushed only to other lists.
     */
    private final String feedTag;
    private final Context context;

    ImageUploadCallback(ChatApplication application,
                               FeedViewHolder holder,
                               Activity activity,
                               Feed feed,
                               FeedAdapter adapter,
                               int position,
                               UploadStatusTracker statusTracker,
                               String uploadKey,
                               String filePath,
                               String feedTag,
                               Context context) {
        this.application = application;
        this.holder = holder;
        this.activity = activity;
        this.feed = feed;
        this.adapter = adapter;
        this.position = position;
        this.statusTracker = statusTracker;
        this.uploadKey = uploadKey;
        this.filePath = filePath;
        this.feedTag = feedTag;
        this.context = context;
    }

    @Override
    public void onSuccess(MainResponse response) {
        // A null reply returns at once, so the row, Feed and tracker keep whatever uploading state
        // they already show.
        if (response == null) {
            return;
        }

        // Only status 200 counts as accepted; a null status or any other code, such as 401, goes
        // to the failure branch at the end.
        if (response.getStatus() != null && response.getStatus() == 200) {
            // A moderated reply hides all three indicators, labels the row cancelled and removes
            // the Feed from adapter.feeds before markModerated is called with the same position.
            // The size check skips removal when position is past the end, e.g. position 5 in a
            // list of 5.
            if (response.getIs_moderated() != null && response.getIs_moderated().equals("YES")) {
                holder.progressView.setVisibility(View.GONE);
                holder.retryView.setVisibility(View.GONE);
                holder.successView.setVisibility(View.GONE);
                holder.statusText.setText(activity.getResources().getString(R.string.cancelled));
                feed.setUploading(false);
                if (this.adapter.feeds != null && this.adapter.feeds.size() > position) {
                    this.adapter.feeds.remove(position);
                }
                adapter.markModerated(position, response.getStatus().toString(), response.getMessage());

                // The moderated case is still recorded as Posted in both the per-upload and the
                // final status, after the uploading flag is cleared.
                statusTracker.setUploading(this.uploadKey, false);
                statusTracker.recordStatus(uploadKey + "", feed.getFeedType(), "Posted");
                statusTracker.recordFinalStatus(uploadKey, application.currentFeed.feedType, "Posted");


                ApiService2.imageRetryPending = false;
            } else {
                holder.progressView.setVisibility(View.GONE);
                holder.retryView.setVisibility(View.GONE);
                holder.successView.setVisibility(View.VISIBLE);
                holder.statusText.setText(activity.getResources().getString(R.string.posted_successfully));
                // Only VIDEO posts clear the two retry flags here; other feed types leave them
                // unchanged.
                if (feed.getFeedType().equalsIgnoreCase("VIDEO")) {
                    Utility.imageRetryPending = false;
                    ApiService2.imageRetryPending = false;
                }
                statusTracker.setUploading(this.uploadKey, false);
                statusTracker.recordStatus(uploadKey + "", feed.getFeedType(), "Posted");
                // Each non-null server field overwrites the matching Feed field; fields the reply
                // leaves null keep their current values.
                if (response.getData() != null) {
                    Data data = response.getData();
                    if (data.getImage() != null)
                        feed.setImage(data.getImage());
                    if (data.getSlotid() != null)
                        feed.setId(data.getSlotid());
                    if (data.getFeedType() != null)
                        feed.setFeedType(data.getFeedType());
                    if (data.getUserId() != null)
                        feed.setUser_id(data.getUserId());
                    if (data.getVideoSubType() != null)
                        feed.setVideoSubType(data.getVideoSubType());
                    if (data.getVideo() != null)
                        feed.setVideo(data.getVideo());
                    if (data.getImageUrl() != null)
                        feed.setImageUrl(data.getImageUrl());
                    // The author object is built from values stored in preferences, not from the
                    // reply. Its userId comes from the Feed after the server's user id may have
                    // replaced it above.
                    UserId userId = new UserId();
                    userId.setFirstName(application.utils.getPreference(Utility.FIRST_NAME));
                    userId.setLastName(application.utils.getPreference(Utility.LAST_NAME));
                    userId.setId(application.utils.getPreference(Utility.USER_ID));
                    userId.setUserId(feed.getUser_id());
                    ProfilePictures profilePictures = new ProfilePictures();
                    profilePictures.setOrignal(application.utils.getPreference(Utility.PROFILE_ORIGINAL));
                    profilePictures.setThumb(application.utils.getPreference(Utility.PROFILE_THUMB));
                    userId.setProfilePictures(profilePictures);
                    userId.setOrganisationName(application.utils.getPreference(Utility.ORGANISATION_NAME));
                    feed.setUserId(userId);
                    if (data.getInfo() != null)
                        feed.setInfo(data.getInfo());
                    if (data.getLocalCreatedAt() != null)
                        feed.setLocalCreatedAt(data.getLocalCreatedAt());
                    // Missing comment and like counts become the string "0", so after a successful
                    // upload with data the Feed never holds null counts.
                    if (data.getCommentCount() != null) {
                        feed.setCommentCount(data.getCommentCount());
                    } else {
                        feed.setCommentCount("0");
                    }
                    feed.setLikes(data.getLikes() != null ? data.getLikes() : "0");
                    if (data.getFeedType() != null)
                        feed.setFeedType(data.getFeedType());

                }

                // The final status is recorded under application.currentFeed.feedType, while
                // recordStatus above used the post's own feed type.
                statusTracker.recordFinalStatus(uploadKey, application.currentFeed.feedType, "Posted");
                feed.setUploadStatus("Posted");

                feed.setUploading(false);

                // The local copy of the uploaded media is removed once the server has accepted it;
                // a path that no longer exists is skipped.
                File file = new File(filePath);
                if (file.exists()) {
                    Log.e("Deleted file path", " filePath+.." + filePath);

                    file.delete();
                }


                // A Handler made with no arguments binds to the calling thread's Looper, so the
                // runnable runs on that same thread 700 ms later, after the success state above is
                // already shown.
                Handler handler = new Handler();
                handler.postDelayed(new PostFeedRunnable(this, response), 700);
            }

        } else {
            // Non-200 replies show the retry view and mark the Feed as uploading with status
            // Failed, while the tracker's uploading flag is cleared.
            holder.progressView.setVisibility(View.GONE);
            holder.retryView.setVisibility(View.VISIBLE);
            holder.statusText.setText(activity.getResources().getString(R.string.failed));
            holder.successView.setVisibility(View.GONE);
            if (feed.getFeedType().equalsIgnoreCase("VIDEO")) {
                ApiService2.imageRetryPending = true;
            }
            statusTracker.setUploading(uploadKey, false);
            statusTracker.recordStatus(uploadKey, application.currentFeed.feedType, "Failed");

            feed.setUploading(true);
            feed.setUploadStatus("Failed");


            if (response.getStatus() != null) {
                String status = response.getStatus() + "";
                if (response.getMessage() != null) {
                    String message = response.getMessage() + "";
                    // Only a 401 reply that carries a message opens the logout dialog. Any other
                    // code, 400 included, shows the message in a snackbar, and a null status or
                    // message shows nothing.
                    if (!status.equalsIgnoreCase("400")
                            && status.equalsIgnoreCase("401")) {
                        application.utils.showDialog(context,
                                "",
                                "logout",
                                R.drawable.logout_icon,
                                activity.getResources().getString(R.string.logout_title),
                                message,
                                context.getResources().getString(R.string.login),
                                false);
                    } else {
                        application.utils.showSnackbar(null, message);
                    }
                }
            }

        }
    }

    @Override
    public void onError(String errorMessage) {

        // Transport errors get the same failed row, Feed and tracker state as a non-200 reply, but
        // errorMessage is not shown to the user.
        holder.progressView.setVisibility(View.GONE);
        holder.retryView.setVisibility(View.VISIBLE);
        holder.statusText.setText(activity.getResources().getString(R.string.failed));
        holder.successView.setVisibility(View.GONE);
        if (feed.getFeedType().equalsIgnoreCase("VIDEO")) {
            ApiService2.imageRetryPending = true;
        }

        feed.setUploading(true);
        feed.setUploadStatus("Failed");
        statusTracker.setUploading(uploadKey, false);
        statusTracker.recordStatus(uploadKey + "", application.currentFeed.feedType, "Failed");
    }

    /**
     * Carries out the delayed part of a successful post: refreshing the row in the adapter and
     * telling other feed lists about the new Feed.
     */
    private class PostFeedRunnable implements Runnable {

        private final ImageUploadCallback callback;
        private final MainResponse response;

        PostFeedRunnable(ImageUploadCallback callback, MainResponse response) {
            this.callback = callback;
            this.response = response;
        }

        @Override
        public void run() {
            int pos = callback.position;
            // The holder's live adapter position is preferred, because rows may have shifted
            // during the 700 ms wait.
            if (callback.holder != null) {
                pos = callback.holder.getAdapterPosition();
            }

            callback.adapter.updateItemStatus(true, pos, callback.feed, response.getStatus().toString(), response.getMessage());

            // The All feed listener is told unless the upload came from the AllFeed tab. The Video
            // listener is told only when the upload did not come from the VIDEO tab and the
            // current feed type is VIDEO.
            if (!callback.feedTag.equals("AllFeed") && AllFeedFragment.allFeedListener != null) {
                AllFeedFragment.allFeedListener.onFeedUpdated(callback.feed);
            }
            if (!callback.feedTag.equals("VIDEO") && callback.application.currentFeed.feedType.equals("VIDEO") && VideoFeedFragment.videoFeedListener != null) {
                VideoFeedFragment.videoFeedListener.onFeedUpdated(callback.feed);
            }

            // Push the new post to every other feed tab whose role or info key matches it
            if (FeedFilterFragment.feedItems != null && FeedFilterFragment.feedItems.size() > 0 && !callback.feed.getFeedType().equalsIgnoreCase("POLLS")) {

                // A tab qualifies when its tag is non-empty and differs from feedTag ignoring
                // case, it has a listener, and either its role is ADMIN or equals the current feed
                // type, or the post's info contains the tab's infoKey. With currentFeed.feedType
                // VIDEO, a tab with role "video" qualifies; a tab with role "GUEST" qualifies only
                // if, say, info "team-red" contains its infoKey "red".
                for (int i = 0; i < FeedFilterFragment.feedItems.size(); i++) {
                    if (FeedFilterFragment.feedItems.get(i).tag != null && !FeedFilterFragment.feedItems.get(i).tag.isEmpty() && !FeedFilterFragment.feedItems.get(i).tag.equalsIgnoreCase(callback.feedTag)
                            && FeedFilterFragment.feedItems.get(i).listener != null && (
                            (FeedFilterFragment.feedItems.get(i).role != null && !FeedFilterFragment.feedItems.get(i).role.isEmpty() && (FeedFilterFragment.feedItems.get(i).role.equalsIgnoreCase("ADMIN") ||
                                    (callback.application.currentFeed.feedType != null && !callback.application.currentFeed.feedType.isEmpty() && FeedFilterFragment.feedItems.get(i).role.equalsIgnoreCase(callback.application.currentFeed.feedType))))
                                    ||
                                    (callback.feed != null && callback.feed.getInfo() != null && !callback.feed.getInfo().isEmpty() && FeedFilterFragment.feedItems.get(i).infoKey != null && !FeedFilterFragment.feedItems.get(i).infoKey.isEmpty() && callback.feed.getInfo().contains(FeedFilterFragment.feedItems.get(i).infoKey)) && FeedFilterFragment.feedItems.get(i).listener != null)
                    ) {
                        FeedFilterFragment.feedItems.get(i).listener.onFeedUpdated(callback.feed);
                    }
                }
            }
        }
    }
}
