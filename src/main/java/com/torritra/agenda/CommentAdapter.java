/*
 * Shows a list of comments. Each row has the author name, relative time and avatar, plus a delete
 * icon for the signed-in user's own comments while the contest is open. A loader row may follow
 * the comments: isLoaderVisible adds one item at index comments.size(), and setPageInfo and
 * hideLoader switch it and report the insert or removal. Deleting first confirms in a dialog, then
 * calls "delete_contest_feed_comment" with the comment and feed ids. On a 200 status the adapter
 * does not remove the row itself; it passes the row's index to the CommentListener of the screen
 * chosen by type, and for "FEED_COMMENT" it also shows the response bar again.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torritra.activity.ContestResponseActivity;
import com.torritra.activity.EntryFeedPostInfoActivity;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.listener.CommentActionListener;
import com.torritra.listener.CommentListener;
import com.torritra.listener.DialogActionListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Comment;
import com.torritra.reponsemodels.MainResponse;

import java.util.List;

/**
 * The comments on a contest ("FEED_COMMENT", the contest's responses) or on one of its entries
 * ("ENTRY_CONTEST"). The user can remove their own comments while the contest has not ended; the
 * screen that shows the list takes the removed one out through its CommentListener. While more
 * pages of comments are to come, a loading row closes the list.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final Context context;
    private final List<Comment> comments;
    /**
     * Compared case-insensitively with "FEED_COMMENT" to pick which screen's listener hears of a
     * deletion.
     */
    private final String type;
    private final String status;
    /**
     * Epoch milliseconds as text; empty means the end-time check is skipped.
     */
    private final String endMilli;
    private final GeneralHelper helper;
    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_LOADER = 1;

    /**
     * When true, one extra row at index comments.size() is the loader.
     */
    public boolean isLoaderVisible = false;

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView profileImage, deleteIcon;
        TextView nameText, timeText, commentText;

        CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.ivCommentProfile);
            nameText = itemView.findViewById(R.id.tvCommentName);
            timeText = itemView.findViewById(R.id.tvCommentTime);
            commentText = itemView.findViewById(R.id.tvComment);
            deleteIcon = itemView.findViewById(R.id.ivCommentDelete);
        }
    }

    /**
     * status is the contest's (UPCOMING, ONGOING, ENDED) and endMilli its end; comments can be
     * removed until then.
     */
    public CommentAdapter(Activity activity, Context context, List<Comment> comments, String type, String status, String endMilli) {
        this.activity = activity;
        this.context = context;
        this.comments = comments;
        this.type = type;
        // Nulls become empty strings, so the checks in onBindViewHolder need no null tests.
        this.status = status == null ? "" : status;
        this.endMilli = endMilli == null ? "" : endMilli;
        this.helper = new GeneralHelper(context);
    }

    static class LoaderViewHolder extends RecyclerView.ViewHolder {
        LoaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any index past the comments is the loader; getItemCount allows at most one such row.
        return position < comments.size() ? TYPE_COMMENT : TYPE_LOADER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADER) {
            return new LoaderViewHolder(inflater.inflate(R.layout.item_feed_loading, parent, false));
        }
        return new CommentViewHolder(inflater.inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The loader row has nothing to bind.
        if (!(viewHolder instanceof CommentViewHolder)) {
            return;
        }
        final CommentViewHolder holder = (CommentViewHolder) viewHolder;
        Comment comment = comments.get(position);
        String name = "";
        String userId = "";
        if (comment.getUser() != null) {
            // First and last name are joined and trimmed, so a missing part leaves no stray space;
            // with no user the name stays empty.
            name = ((comment.getUser().getFirstName() == null ? "" : comment.getUser().getFirstName()) + " "
                    + (comment.getUser().getLastName() == null ? "" : comment.getUser().getLastName())).trim();
            userId = comment.getUser().getId() == null ? "" : comment.getUser().getId();
        }
        // The name is parsed as HTML, so entities in it are shown decoded.
        holder.nameText.setText(Html.fromHtml(name));
        holder.commentText.setText(comment.getComment());
        if (comment.getLocalCreatedAt() != null && !comment.getLocalCreatedAt().isEmpty()) {
            // localCreatedAt is read as epoch milliseconds and shown relative to now.
            holder.timeText.setText(helper.formatRelativeTime(context, Long.parseLong(comment.getLocalCreatedAt())));
        } else {
            holder.timeText.setText("");
        }
        // The avatar letter is the name's first character, upper-cased, but only if it is a
        // letter; otherwise it is empty, and the third argument tells the placeholder builder that
        // no letter was found.
        String letter = !name.isEmpty() && GeneralHelper.isLetter(name.substring(0, 1)) ? name.substring(0, 1).toUpperCase() : "";
        String avatar = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, letter, !letter.isEmpty());
        if (comment.getUser() != null && comment.getUser().getProfilePictures() != null
                && comment.getUser().getProfilePictures().getThumb() != null && !comment.getUser().getProfilePictures().getThumb().isEmpty()) {
            // The profile thumb loads with the placeholder avatar as its Glide thumbnail, so the
            // placeholder shows until the photo arrives.
            Glide.with(context).load(ApiClient.BASE_URL + "profile/thumb/" + comment.getUser().getProfilePictures().getThumb())
                    .thumbnail(Glide.with(context).load(avatar)).into(holder.profileImage);
        } else {
            Glide.with(context).load(avatar).into(holder.profileImage);
        }

        // Open means the status is not ENDED and either no end time is known or that time has not
        // yet passed.
        boolean open = !status.equalsIgnoreCase("ENDED")
                && (endMilli.isEmpty() || !helper.hasTimePassed(Long.parseLong(endMilli.trim())));
        // A comment without a user id is never treated as the user's own.
        boolean own = !userId.isEmpty() && userId.equals(helper.getPreference(Utility.USER_ID));
        holder.deleteIcon.setVisibility(own && open ? View.VISIBLE : View.GONE);
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so the dialog acts on the row's current index.
                final int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                helper.showPermissionDialog(activity, context, "",
                        context.getResources().getString(R.string.delete_comment_msg),
                        context.getResources().getString(R.string.delete), context.getResources().getString(R.string.cancel),
                        new DialogActionListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                // pos is the index read when the icon was tapped, before the
                                // dialog opened.
                                deleteComment(comments.get(pos));
                            }
                        });
            }
        });
    }

    private void deleteComment(final Comment comment) {
        if (!NetworkUtil.isConnected(context)) {
            helper.showSnackbar(null, context.getResources().getString(R.string.internet_err));
            return;
        }
        BodyParameterClass body = new BodyParameterClass(helper);
        body.id = comment.getId();
        body.feedId = comment.getFeedId();
        ApiService2.getInstance(context).callApi(activity, "delete_contest_feed_comment", body, new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                // A missing or non-200 status shows the API error and leaves the list unchanged.
                if (response.getStatus() == null || response.getStatus() != 200) {
                    helper.showApiError(activity, context, "" + response.getStatus(), response.getMessage());
                    return;
                }
                // The index is looked up again from the comment object because rows may have moved
                // while the request ran; -1 means it is gone, and then no listener is called.
                int index = comments.indexOf(comment);
                // The listener comes from a static field of the matching screen; if it is null,
                // nothing is removed from the list.
                CommentListener listener = type.equalsIgnoreCase("FEED_COMMENT")
                        ? ContestResponseActivity.sInstance : EntryFeedPostInfoActivity.postListener;
                if (listener != null && index >= 0) {
                    listener.onFeedAction(index, "", "comment_delete", null);
                }
                // A removed response frees the user to respond again.
                CommentActionListener responseBar = ContestResponseActivity.sVisibleInstance;
                if (type.equalsIgnoreCase("FEED_COMMENT") && responseBar != null) {
                    responseBar.setResponseVisible(true);
                }
            }

            @Override
            public void onError(String error) {
                helper.showSnackbar(null, error);
            }
        });
    }

    /**
     * The page shown last and the number of pages: the loading row shows while pages are left.
     * (1, 0) means none are.
     */
    public void setPageInfo(int currentPage, int totalPages) {
        // Pages count from 0: with currentPage 2 and totalPages 5 the loader shows, and with
        // currentPage 4 it hides.
        if (currentPage < totalPages - 1) {
            // Inserting only when the loader is not yet visible keeps repeated calls from
            // announcing a second loader row.
            if (!isLoaderVisible) {
                isLoaderVisible = true;
                notifyItemInserted(comments.size());
            }
        } else {
            hideLoader();
        }
    }

    public void hideLoader() {
        if (isLoaderVisible) {
            isLoaderVisible = false;
            // The loader sat at index comments.size(), so that is the position reported as
            // removed.
            notifyItemRemoved(comments.size());
        }
    }

    @Override
    public int getItemCount() {
        return comments.size() + (isLoaderVisible ? 1 : 0);
    }
}
