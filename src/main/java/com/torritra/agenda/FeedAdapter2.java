/*
 * Lists a contest's entries on top of FeedAdapter's upload-row handling. Binding fills the author,
 * time, badges, caption, media and counters, then hands the row to bindUploadState, which may call
 * startUpload for a new post. startUpload sends native videos through the video upload with a
 * cached thumbnail and everything else through the file upload, and both carry the form built by
 * postFields. The owning screen drives paging through showLoading, hideLoading and setPagination,
 * and the last of these decides the bottom padding. addFeed and pinItem reorder rows at the top,
 * and likes show the server's returned count.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torritra.activity.ContestFeedPostActivity;
import com.torritra.activity.EntryFeedPostInfoActivity;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.application.ChatApplication;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.UploadStatusTracker;
import com.torritra.helper.Utility;
import com.torritra.listeners.FeedLoadListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.MainResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A contest's entries. A tap opens the entry, the heart likes it; the user's own new entries show
 * their upload at the top. A null item in feeds is the loading row shown while the next page
 * loads.
 */
public class FeedAdapter2 extends FeedAdapter {

    private static final int TYPE_ENTRY = 0;
    private static final int TYPE_LOADING = 1;

    /**
     * Guards showLoading and hideLoading so that at most one null loading row is added.
     */
    public boolean isLoadingShown = false;

    /**
     * Only passed on to the entry screen.
     */
    private final int attendeeCanComment;
    /**
     * May be null; addFeed checks for that before scrolling.
     */
    private final LinearLayoutManager layoutManager;
    /**
     * Null values become empty strings here, so the "ENDED" check and the intent extras never see
     * null.
     */
    private final String contestStatus;
    private final String endMilli;
    private final String contestId;
    /**
     * Paging state from setPagination. While totalPages is 0, no row gets the bottom padding.
     */
    private int currentPage = 0;
    private int totalPages = 0;

    public static class PostViewHolder extends FeedViewHolder {
        ImageView profileImage, photoImage, playIcon, likeIcon;
        TextView nameText, timeText, pinnedText, winnerText, captionText, pollText, linkTitleText, linkUrlText,
                likeCountText, commentCountText;
        LinearLayout linkLayout, likeLayout;

        PostViewHolder(@NonNull View itemView, FeedAdapter adapter) {
            super(itemView, adapter);
            profileImage = itemView.findViewById(R.id.ivEntryProfile);
            nameText = itemView.findViewById(R.id.tvEntryName);
            timeText = itemView.findViewById(R.id.tvEntryTime);
            pinnedText = itemView.findViewById(R.id.tvEntryPinned);
            winnerText = itemView.findViewById(R.id.tvEntryWinner);
            captionText = itemView.findViewById(R.id.tvEntryCaption);
            photoImage = itemView.findViewById(R.id.ivEntryPhoto);
            playIcon = itemView.findViewById(R.id.ivEntryPlay);
            pollText = itemView.findViewById(R.id.tvEntryPoll);
            linkLayout = itemView.findViewById(R.id.linEntryLink);
            linkTitleText = itemView.findViewById(R.id.tvEntryLinkTitle);
            linkUrlText = itemView.findViewById(R.id.tvEntryLinkUrl);
            likeLayout = itemView.findViewById(R.id.linEntryLike);
            likeIcon = itemView.findViewById(R.id.ivEntryLike);
            likeCountText = itemView.findViewById(R.id.tvEntryLikes);
            commentCountText = itemView.findViewById(R.id.tvEntryComments);
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * cameFrom becomes the feed tag, which the base constructor also writes into the application's
     * current feed type.
     */
    public FeedAdapter2(List<Feed> feeds, Activity activity, Context context, int attendeeCanComment,
                        RecyclerView recyclerView, LinearLayoutManager layoutManager, String cameFrom,
                        String contestStatus, String endMilli, String contestId) {
        super(feeds, activity, context, cameFrom);
        this.attendeeCanComment = attendeeCanComment;
        this.layoutManager = layoutManager;
        this.contestStatus = contestStatus == null ? "" : contestStatus;
        this.endMilli = endMilli == null ? "" : endMilli;
        this.contestId = contestId;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row; every other entry is a post.
        return feeds.get(position) == null ? TYPE_LOADING : TYPE_ENTRY;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return feeds == null ? 0 : feeds.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING) {
            return new LoadingViewHolder(inflater.inflate(R.layout.item_feed_loading, parent, false));
        }
        // Post rows get this adapter, so their retry control can restart uploads through it.
        return new PostViewHolder(inflater.inflate(R.layout.item_contest_entry, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Loading rows have nothing to bind.
        if (!(viewHolder instanceof PostViewHolder)) {
            return;
        }
        final PostViewHolder holder = (PostViewHolder) viewHolder;
        final Feed feed = feeds.get(position);
        // A null type becomes empty, so every type comparison below is simply false and no media
        // view is shown.
        String type = feed.getFeedType() == null ? "" : feed.getFeedType();

        String name;
        // The author comes from the feed's user. Without one, the name falls back to the signed-in
        // user's first and last names from preferences.
        if (feed.getUserId() != null) {
            name = ((feed.getUserId().getFirstName() == null ? "" : feed.getUserId().getFirstName()) + " "
                    + (feed.getUserId().getLastName() == null ? "" : feed.getUserId().getLastName())).trim();
        } else {
            name = (helper.getPreference(Utility.FIRST_NAME) + " " + helper.getPreference(Utility.LAST_NAME)).trim();
        }
        holder.nameText.setText(Html.fromHtml(name));
        // The initial is the first character only when it is a letter, e.g. "anna lee" gives "A".
        // A name such as "1st" gives "", and the placeholder is then requested without a letter.
        String letter = !name.isEmpty() && GeneralHelper.isLetter(name.substring(0, 1)) ? name.substring(0, 1).toUpperCase() : "";
        Glide.with(context).load(GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, letter, !letter.isEmpty())).into(holder.profileImage);

        // The time shows only for posts that are not uploading and have a local creation value,
        // which is parsed as a long.
        if (feed.getLocalCreatedAt() != null && !feed.getLocalCreatedAt().isEmpty() && !feed.isUploading()) {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(helper.formatRelativeTime(context, Long.parseLong(feed.getLocalCreatedAt())));
        } else {
            holder.timeText.setVisibility(View.GONE);
        }
        // A post counts as pinned when the flag is "YES" in any case or exactly "1".
        holder.pinnedText.setVisibility(feed.getIsPinned() != null && (feed.getIsPinned().equalsIgnoreCase("YES") || feed.getIsPinned().equals("1")) ? View.VISIBLE : View.GONE);
        // The null check comes first because getIsWinner is compared to 1 after unboxing.
        holder.winnerText.setVisibility(feed.getIsWinner() != null && feed.getIsWinner() == 1 ? View.VISIBLE : View.GONE);

        // Polls show their text in pollText instead, and bindMedia falls back to info there, so
        // the caption is hidden to avoid showing it twice.
        if (feed.getInfo() != null && !feed.getInfo().isEmpty() && !type.equalsIgnoreCase("POLLS")) {
            holder.captionText.setVisibility(View.VISIBLE);
            holder.captionText.setText(feed.getInfo());
        } else {
            holder.captionText.setVisibility(View.GONE);
        }

        bindMedia(holder, feed, type);

        // Null or empty counts become "0" before Integer.parseInt reads the comment count.
        String likes = feed.getLikes() == null || feed.getLikes().isEmpty() ? "0" : feed.getLikes();
        String comments = feed.getCommentCount() == null || feed.getCommentCount().isEmpty() ? "0" : feed.getCommentCount();
        holder.likeCountText.setText(likes);
        // The count selects the plural form, e.g. "1" picks the singular wording.
        holder.commentCountText.setText(context.getResources().getQuantityString(R.plurals.entry_comments, Integer.parseInt(comments), Integer.parseInt(comments)));
        if ("YES".equalsIgnoreCase(feed.getIsLiked())) {
            holder.likeIcon.setImageResource(R.drawable.heart_red);
            // A liked heart uses the theme colour, or "#E53935" when none is stored.
            holder.likeIcon.setColorFilter(Color.parseColor(helper.getPreferenceOrDefault(Utility.THEME_COLOR, "#E53935")));
        } else {
            holder.likeIcon.setImageResource(R.drawable.heart_grey);
            holder.likeIcon.setColorFilter(context.getResources().getColor(R.color.event_feed_textPrimaryDark1));
        }
        // The counters belong to posts that are on the server.
        holder.likeLayout.setVisibility(feed.isUploading() ? View.GONE : View.VISIBLE);

        // Only the last row of the last page gets 72dp of room. For example, currentPage 2 of
        // totalPages 3 gives 2 >= 2, so it gets the room; totalPages 0 gives none.
        int room = position == feeds.size() - 1 && totalPages > 0 && currentPage >= totalPages - 1
                ? helper.dpToPx(context, 72) : 0;
        // The padding is set on every bind, including to zero, because recycled rows keep whatever
        // padding they had.
        holder.itemView.setPadding(0, 0, 0, room);

        // Runs after the content is bound. For a "Posting" row it may start the upload the first
        // time the row is bound.
        bindUploadState(holder, feed);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // The position is read at tap time, and rows still uploading do not open.
                if (pos != RecyclerView.NO_POSITION && !feeds.get(pos).isUploading()) {
                    openEntry(feeds.get(pos), pos);
                }
            }
        });
        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // Likes are refused once the contest status is "ENDED" (ignoring case). Otherwise
                // the request asks for the opposite of the current isLiked value.
                if (pos != RecyclerView.NO_POSITION && !contestStatus.equalsIgnoreCase("ENDED")) {
                    Feed item = feeds.get(pos);
                    like(item, "YES".equalsIgnoreCase(item.getIsLiked()) ? "NO" : "YES");
                }
            }
        });
    }

    /**
     * Hides all four media views first, so a recycled row shows only the view for its own type.
     */
    private void bindMedia(PostViewHolder holder, Feed feed, String type) {
        holder.photoImage.setVisibility(View.GONE);
        holder.playIcon.setVisibility(View.GONE);
        holder.linkLayout.setVisibility(View.GONE);
        holder.pollText.setVisibility(View.GONE);
        // For example, event id "9" gives BASE_URL + "contest/9/".
        String eventFolder = ApiClient.BASE_URL + "contest/" + helper.getPreference(Utility.EVENT_ID) + "/";
        if (type.equalsIgnoreCase("PHOTO") || type.equalsIgnoreCase("SELFIE")) {
            holder.photoImage.setVisibility(View.VISIBLE);
            // While uploading, the photo comes from the local file; once posted, it loads the
            // original image name from the event folder.
            if (feed.isUploading() && feed.getMediaPath() != null && !feed.getMediaPath().isEmpty()) {
                Glide.with(context).load(new File(feed.getMediaPath())).into(holder.photoImage);
            } else if (feed.getImage() != null && feed.getImage().getOrignal() != null) {
                Glide.with(context).load(eventFolder + feed.getImage().getOrignal()).into(holder.photoImage);
            } else {
                // Clearing the pending Glide request stops a late load from another row landing in
                // this view.
                Glide.with(context).clear(holder.photoImage);
                holder.photoImage.setImageDrawable(null);
            }
        } else if (type.equalsIgnoreCase("VIDEO")) {
            holder.photoImage.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.VISIBLE);
            // An uploading native video has no server thumbnail yet. A posted one loads
            // eventFolder + "videos/thumb/" + imageUrl, and other videos use imageUrl as a
            // complete URL.
            if (isNativeVideo(feed) && feed.isUploading()) {
                holder.photoImage.setImageResource(R.drawable.no_video);
            } else if (isNativeVideo(feed)) {
                Glide.with(context).load(eventFolder + "videos/thumb/" + feed.getImageUrl()).error(R.drawable.no_video).into(holder.photoImage);
            } else {
                Glide.with(context).load(feed.getImageUrl()).error(R.drawable.no_video).into(holder.photoImage);
            }
        } else if (type.equalsIgnoreCase("LINKS")) {
            holder.linkLayout.setVisibility(View.VISIBLE);
            // The link title is rendered as HTML, like the author name.
            holder.linkTitleText.setText(feed.getTitle() == null ? "" : Html.fromHtml(feed.getTitle()));
            holder.linkUrlText.setText(feed.getUrl() == null ? "" : feed.getUrl());
        } else if (type.equalsIgnoreCase("POLLS")) {
            holder.pollText.setVisibility(View.VISIBLE);
            // Shows the poll question, or the post's info when there is no question.
            holder.pollText.setText(feed.getPollQuestion() != null ? feed.getPollQuestion() : feed.getInfo());
        }
    }

    private void openEntry(Feed feed, int position) {
        Intent intent = new Intent(activity, EntryFeedPostInfoActivity.class);
        // Passes the feed tag, the contest context, the row position and the entry's values.
        // Counts default to "0" and the flags to "NO".
        intent.putExtra("type", feedTag);
        intent.putExtra("feedId", feed.getId());
        intent.putExtra("contestId", contestId);
        intent.putExtra("status", contestStatus);
        intent.putExtra("endMilli", endMilli);
        intent.putExtra("isAttendeeCanComment", attendeeCanComment);
        intent.putExtra("position", position);
        intent.putExtra("feedType", feed.getFeedType());
        intent.putExtra("caption", feed.getInfo() == null ? "" : feed.getInfo());
        intent.putExtra("comment_count", feed.getCommentCount() == null ? "0" : feed.getCommentCount());
        intent.putExtra("like_count", feed.getLikes() == null ? "0" : feed.getLikes());
        intent.putExtra("is_like", feed.getIsLiked() == null ? "NO" : feed.getIsLiked());
        intent.putExtra("isPinned", feed.getIsPinned() == null ? "NO" : feed.getIsPinned());
        // The author extras are added only when the feed carries a user.
        if (feed.getUserId() != null) {
            String name = ((feed.getUserId().getFirstName() == null ? "" : feed.getUserId().getFirstName()) + " "
                    + (feed.getUserId().getLastName() == null ? "" : feed.getUserId().getLastName())).trim();
            intent.putExtra("name", name);
            intent.putExtra("postedby", name);
            intent.putExtra("organization", feed.getUserId().getOrganisationName() == null ? "" : feed.getUserId().getOrganisationName());
        }
        // The whole Feed object is also sent as "feedData".
        intent.putExtra("feedData", feed);
        activity.startActivity(intent);
    }

    /**
     * Likes or unlikes an entry; the row shows the server's count once it answers.
     */
    private void like(final Feed feed, final String isLike) {
        // Offline, no request is made and the heart stays as it was.
        if (!NetworkUtil.isConnected(context)) {
            helper.showSnackbar(null, context.getResources().getString(R.string.internet_err));
            return;
        }
        BodyParameterClass body = new BodyParameterClass(helper);
        body.feedId = feed.getId();
        body.isLike = isLike;
        ApiService2.getInstance(context).callApi(activity, "like_contest_feed", body, new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                // Only a 200 status with data updates the model, so the heart changes only after
                // the server answers.
                if (response.getStatus() != null && response.getStatus() == 200 && response.getData() != null) {
                    feed.setLikes(response.getData().getLikes());
                    feed.setIsLiked(response.getData().getIsLike());
                    // The row is looked up again because the list may have changed during the
                    // request; a feed that has since been removed gives -1 and no refresh.
                    int position = feeds.indexOf(feed);
                    if (position >= 0) {
                        notifyItemChanged(position);
                    }
                } else {
                    // Any other status is passed to showApiError as text, so a missing status
                    // arrives as "null".
                    helper.showApiError(activity, context, "" + response.getStatus(), response.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                helper.showSnackbar(null, error);
            }
        });
    }

    /**
     * The form of a post the user just sent, as create_contest_feed takes it.
     */
    private BodyParameterClass postFields(Feed feed) {
        BodyParameterClass body = new BodyParameterClass(helper);
        body.contestId = contestId;
        body.uploadId = feed.getUploadId();
        body.feedType = feed.getFeedType();
        body.info = feed.getInfo();
        // Links send their url, title, description and image. Videos send the sub type in upper
        // case, plus the video and image only when they are not native. Other types send just the
        // common fields.
        if ("LINKS".equalsIgnoreCase(feed.getFeedType())) {
            body.url = feed.getUrl();
            body.title = feed.getTitle();
            body.description = feed.getDescription();
            body.imageUrl = feed.getImageUrl();
        } else if ("VIDEO".equalsIgnoreCase(feed.getFeedType())) {
            body.videoSubType = feed.getVideoSubType() == null ? "" : feed.getVideoSubType().toUpperCase();
            if (!isNativeVideo(feed)) {
                body.video = feed.getVideo();
                body.imageUrl = feed.getImageUrl();
            }
        }
        return body;
    }

    @Override
    protected void startUpload(FeedViewHolder holder, Feed feed) {
        ChatApplication application = (ChatApplication) activity.getApplication();
        String type = feed.getFeedType() == null ? "" : feed.getFeedType();
        // Both static upload flags are raised before either upload path starts.
        ApiService2.uploadActive = true;
        Utility.contestUploadActive = true;
        // A native video uploads its local file together with a thumbnail Uri, which may be null,
        // under the "VIDEOTHUMB" tag.
        if (isNativeVideo(feed)) {
            application.uploadVideo(activity, Uri.fromFile(new File(feed.getMediaPath())), videoThumbnail(feed.getMediaPath()),
                    "VIDEOTHUMB", holder, feed, postFields(feed));
        } else {
            // Only photos and selfies pass a file path; other types pass "", so only the form is
            // sent.
            String filePath = type.equalsIgnoreCase("PHOTO") || type.equalsIgnoreCase("SELFIE") ? feed.getMediaPath() : "";
            application.uploadFile(activity, context, 0, 1, feed.getUploadId(), new UploadStatusTracker(context),
                    null, null, holder, feed, postFields(feed), feed, filePath);
        }
    }

    /**
     * A frame of the video as a JPEG in the cache, or null when none can be read.
     */
    private Uri videoThumbnail(String videoPath) {
        // Returns null when the file cannot be decoded, and the method then returns null too.
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            return null;
        }
        // The cache file is named after the video, e.g. "clip.mp4" becomes "thumb_clip.mp4.jpg",
        // so a retry of the same file overwrites it.
        File thumb = new File(context.getCacheDir(), "thumb_" + new File(videoPath).getName() + ".jpg");
        try (OutputStream out = new FileOutputStream(thumb)) {
            // Saved as JPEG at quality 80, and try-with-resources closes the stream. A write
            // failure returns null instead of a Uri.
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return Uri.fromFile(thumb);
        } catch (IOException e) {
            return null;
        }
    }

    public void showLoading() {
        if (!isLoadingShown) {
            isLoadingShown = true;
            // The null entry is appended last and is shown with the loading layout.
            feeds.add(null);
            notifyItemInserted(feeds.size() - 1);
        }
    }

    public void hideLoading() {
        if (isLoadingShown) {
            isLoadingShown = false;
            // lastIndexOf finds the loading row even after addFeed has inserted rows at the top.
            int last = feeds.lastIndexOf(null);
            if (last >= 0) {
                feeds.remove(last);
                notifyItemRemoved(last);
            }
        }
    }

    /**
     * The page just shown and the number of pages. The last row of the last page leaves room for
     * the participate button over it; (1, 0) means no button and no more pages.
     */
    public void setPagination(int currentPage, int totalPages) {
        this.currentPage = currentPage;
        this.totalPages = totalPages;
        // Rebinds the last row so its bottom padding follows the new page values.
        if (!feeds.isEmpty()) {
            notifyItemChanged(feeds.size() - 1);
        }
    }

    /**
     * A post the user just sent: it goes to the top, where the list is scrolled to.
     */
    public void addFeed(Feed feed) {
        feeds.add(0, feed);
        notifyItemInserted(0);
        if (layoutManager != null) {
            // Scrolls to the top so the new post is visible.
            layoutManager.scrollToPosition(0);
        }
    }

    /**
     * The entry at position was pinned: it moves to the top and the screen shows the list from
     * there.
     */
    public void pinItem(int position) {
        if (position < 0 || position >= feeds.size() || feeds.get(position) == null) {
            return;
        }
        // For example, pinning position 4 moves it to 0 and shifts rows 0 to 3 down by one. The
        // move notice animates the change, and the change notice rebinds row 0 to show the pinned
        // badge.
        Feed feed = feeds.remove(position);
        feed.setIsPinned("YES");
        feeds.add(0, feed);
        notifyItemMoved(position, 0);
        notifyItemChanged(0);
        FeedLoadListener listener = ContestFeedPostActivity.feedLoadListener;
        if (listener != null) {
            // The listener receives a copy, so later changes to feeds do not alter the list it was
            // given.
            listener.onFeedsLoaded(0, "YES", new ArrayList<>(feeds));
        }
    }

    @Override
    public void updateItemStatus(boolean success, int position, Feed feed, String status, String message) {
        // The base method updates the row. Failed uploads also arrive here but leave the
        // participate button shown.
        super.updateItemStatus(success, position, feed, status, message);
        // One entry per attendee: once it is posted the participate button goes.
        if (success && activity instanceof ContestFeedPostActivity) {
            ((ContestFeedPostActivity) activity).hideParticipateButton();
        }
    }
}
