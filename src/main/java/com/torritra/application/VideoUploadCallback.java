/*
 * Handles the server's reply to a contest post upload shown in a FeedAdapter2 row. It keeps the
 * row's indicators, the Feed model and the ContestPostStore entry keyed by uploadKey and contestId
 * in step. A moderated reply removes the row. An accepted reply copies server fields into the Feed
 * and deletes the local file, and 700 ms later PostFeedRunnable refreshes the row and pushes the
 * post to the All feed and to matching filter tabs. Failures leave the row retryable and update
 * the static videoRetryPending flags on ApiService2 and Utility.
 */
package com.torritra.application;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.torritra.agenda.FeedAdapter2;
import com.torritra.agenda.FeedAdapter2.PostViewHolder;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiService2;
import com.torritra.fragment.FeedFilterFragment;
import com.torritra.fragment.feed.AllFeedFragment;
import com.torritra.helper.ContestPostStore;
import com.torritra.helper.Utility;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Data;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.ProfilePictures;
import com.torritra.reponsemodels.UserId;

import java.io.File;

class VideoUploadCallback implements ApiCallback {

    private final ChatApplication application;
    private final PostViewHolder holder;
    private final Activity activity;
    private final Feed feed;
    private final FeedAdapter2 adapter;
    /**
     * Row index captured when the upload started; it is used to remove a moderated post, and by
     * PostFeedRunnable only when holder is null.
     */
    private final int position;
    private final ContestPostStore contestStore;
    private final String uploadKey;
    /**
     * Second key for every contestStore call. It is also the tag compared with "AllFeed" and with
     * each filter tab's tag in PostFeedRunnable.
     */
    private final String contestId;
    private final String filePath;
    private final Context context;

    VideoUploadCallback(ChatApplication application,
                        PostViewHolder holder,
                        Activity activity,
                        Feed feed,
                        FeedAdapter2 adapter,
                        int position,
                        ContestPostStore contestStore,
                        String uploadKey,
                        String contestId,
                        String filePath,
                        Context context) {
        this.application = application;
        this.holder = holder;
        this.activity = activity;
        this.feed = feed;
        this.adapter = adapter;
        this.position = position;
        this.contestStore = contestStore;
        this.uploadKey = uploadKey;
        this.contestId = contestId;
        this.filePath = filePath;
        this.context = context;
    }

    @Override
    public void onSuccess(MainResponse response) {
        // A null reply is ignored, so the row and the store keep their current uploading state.
        if (response == null) {
            return;
        }

        // Only status 200 is treated as accepted; a null or other status goes to the failure
        // branch.
        if (response.getStatus() != null && response.getStatus() == 200) {
            // A moderated reply labels the row cancelled and removes the Feed from adapter.feeds
            // before markModerated receives the same position. The bounds check skips removal when
            // position is not below the list size.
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
                // The store records even the moderated post as Posted, both per upload and as the
                // final status, with uploading cleared first.
                contestStore.setUploading(uploadKey, contestId, false);
                contestStore.recordStatus(uploadKey + "",contestId,  feed.getFeedType(), "Posted");
                contestStore.recordFinalStatus(uploadKey,contestId, application.currentFeed.feedType, "Posted");

                ApiService2.videoRetryPending = false;
                Utility.videoRetryPending = false;
            } else {
                holder.progressView.setVisibility(View.GONE);
                holder.retryView.setVisibility(View.GONE);
                holder.successView.setVisibility(View.VISIBLE);
                holder.statusText.setText(activity.getResources().getString(R.string.posted_successfully));
                // Only VIDEO posts clear both videoRetryPending flags here.
                if (feed.getFeedType().equalsIgnoreCase("VIDEO")) {
                    Utility.videoRetryPending = false;
                    ApiService2.videoRetryPending = false;
                }
                contestStore.setUploading(uploadKey, contestId, false);
                contestStore.recordStatus(uploadKey + "",contestId,  feed.getFeedType(), "Posted");

                // Non-null fields from the reply overwrite the Feed; null ones leave the existing
                // values in place.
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
                    // The author details come from stored preferences, with userId read back from
                    // the Feed after the server's user id may have been applied.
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
                    // Comment and like counts fall back to "0" when the reply omits them.
                    if (data.getCommentCount() != null) {
                        feed.setCommentCount(data.getCommentCount());
                    } else {
                        feed.setCommentCount("0");
                    }
                    feed.setLikes(data.getLikes() != null ? data.getLikes() : "0");
                    if (data.getFeedType() != null)
                        feed.setFeedType(data.getFeedType());

                }

                // The final status uses application.currentFeed.feedType, whereas recordStatus
                // above used the post's own type.
                contestStore.recordFinalStatus(uploadKey,contestId, application.currentFeed.feedType, "Posted");
                feed.setUploadStatus("Posted");

                feed.setUploading(false);
                // After the server accepts the post, the local media file is deleted if it still
                // exists.
                File file = new File(filePath);
                if (file.exists()) {
                    Log.e("Deleted file path", " filePath+.." + filePath);
                    file.delete();
                }


                // The no-argument Handler posts to the calling thread's Looper, so the row refresh
                // and listener calls run 700 ms later on that thread.
                Handler handler = new Handler();
                handler.postDelayed(new PostFeedRunnable(this, response), 700);

            }
        } else {
            // A non-200 reply shows the retry view and leaves the Feed uploading with status
            // Failed, while the store's uploading flag is cleared.
            holder.progressView.setVisibility(View.GONE);
            holder.retryView.setVisibility(View.VISIBLE);
            holder.statusText.setText(activity.getResources().getString(R.string.failed));
            holder.successView.setVisibility(View.GONE);
            // For VIDEO posts the Utility flag is cleared and the ApiService2 flag is raised, so
            // the two end up with opposite values.
            if (feed.getFeedType().equalsIgnoreCase("VIDEO")) {
                Utility.videoRetryPending = false;
                ApiService2.videoRetryPending = true;
            }
            contestStore.setUploading(uploadKey, contestId, false);
            contestStore.recordStatus(uploadKey,contestId,  application.currentFeed.feedType, "Failed");

            feed.setUploading(true);
            feed.setUploadStatus("Failed");
            if (response.getStatus() != null) {
                String status = response.getStatus() + "";
                if (response.getMessage() != null) {
                    String message = response.getMessage() + "";
                    // Only a 401 with a message opens the logout dialog; other codes show the
                    // message as a snackbar, and a null status or message shows nothing.
                    if (!status.equalsIgnoreCase("400")
                            && status.equalsIgnoreCase("401")) {
                        application.utils.showDialog(context,
                                "",
                                "logout",
                                R.drawable.logout_icon,
                                activity.getResources().getString(R.string.logout_title),
                                message,
                                context.getResources().getString(R.string.login)
                                , false);
                    } else {
                        application.utils.showSnackbar(null, message);
                    }
                }
            }

        }
    }

    @Override
    public void onError(String errorMessage) {

        // A transport error gives the same failed state as a non-200 reply, without showing
        // errorMessage. For VIDEO posts only the ApiService2 flag is raised here.
        holder.progressView.setVisibility(View.GONE);
        holder.retryView.setVisibility(View.VISIBLE);
        holder.statusText.setText(activity.getResources().getString(R.string.failed));
        holder.successView.setVisibility(View.GONE);
        if (feed.getFeedType().equalsIgnoreCase("VIDEO")) {
            ApiService2.videoRetryPending = true;
        }

        feed.setUploading(true);
        feed.setUploadStatus("Failed");
        contestStore.setUploading(uploadKey, contestId, false);
        contestStore.recordStatus(uploadKey + "", contestId, application.currentFeed.feedType, "Failed");
    }

    /**
     * Runs after the 700 ms delay to refresh the posted row and share the new Feed with other
     * lists.
     */
    private class PostFeedRunnable implements Runnable {

        private final VideoUploadCallback callback;
        private final MainResponse response;

        PostFeedRunnable(VideoUploadCallback callback, MainResponse response) {
            this.callback = callback;
            this.response = response;
        }

        @Override
        public void run() {
            int pos = callback.position;
            // The live adapter position is used when a holder exists, because rows may have moved
            // since the upload began.
            if (callback.holder != null) {
                pos = callback.holder.getAdapterPosition();
            }
            callback.adapter.updateItemStatus(true, pos, callback.feed, response.getStatus() + "", response.getMessage());

            // The All feed listener is told unless contestId is "AllFeed"; unlike the image path,
            // no Video feed listener is called here.
            if (!callback.contestId.equals("AllFeed") && AllFeedFragment.allFeedListener != null) {
                AllFeedFragment.allFeedListener.onFeedUpdated(callback.feed);
            }

            // Push the new post to every other feed tab whose role or info key matches it
            if (FeedFilterFragment.feedItems != null && FeedFilterFragment.feedItems.size() > 0 && !callback.feed.getFeedType().equalsIgnoreCase("POLLS")) {

                // A tab gets the post when its tag is non-empty and differs from contestId
                // ignoring case, it has a listener, and either its role is ADMIN or matches the
                // current feed type, or the post's info contains its infoKey. Polls are never
                // pushed. With currentFeed.feedType "CONTEST", a tab with role "contest"
                // qualifies.
                for (int i = 0; i < FeedFilterFragment.feedItems.size(); i++) {
                    if (FeedFilterFragment.feedItems.get(i).tag != null && !FeedFilterFragment.feedItems.get(i).tag.isEmpty() && !FeedFilterFragment.feedItems.get(i).tag.equalsIgnoreCase(callback.contestId)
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
