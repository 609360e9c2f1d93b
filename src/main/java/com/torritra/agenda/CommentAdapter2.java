/*
 * Shows a session's questions and lets the signed-in author edit or delete their own from a popup
 * menu. Each row is built from a Comment and its User. The menu icon shows only when the user id
 * matches the stored USER_ID preference. A menu pick opens a dialog (an edit box or a
 * confirmation) and then an ApiService2 call. Only a status of 200 changes the shared list,
 * notifies the affected row and calls the matching static listener on ScheduleInfoActivity. Other
 * statuses go to showApiError, and a failed call is only logged.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torritra.activity.ScheduleInfoActivity;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.listener.DialogActionListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Comment;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.User;

import java.util.List;

/**
 * The questions asked on a session, newest first: author, time and text. The author of a question
 * can edit or delete it from its menu; the session screen hears of both. The list is the screen's
 * own, which it fills page by page.
 */
public class CommentAdapter2 extends RecyclerView.Adapter<CommentAdapter2.CommentViewHolder> {

    // A page of older questions is on its way; the screen clears this when the page arrives.
    public boolean isLoading = false;

    /**
     * The activity anchors the popup menu and the dialogs and is passed to the API calls, while
     * context serves inflation, strings and image loading.
     */
    private final Activity activity;
    private final Context context;
    /**
     * Held by reference: removals and text changes made here change the screen's own list, and
     * pages the screen appends show once it notifies.
     */
    private final List<Comment> comments;
    private final GeneralHelper helper;
    private final ApiService2 apiService;

    public CommentAdapter2(Activity activity, Context context, List<Comment> comments, String commentType) {
        this.activity = activity;
        this.context = context;
        this.comments = comments;
        this.helper = new GeneralHelper(context);
        this.apiService = ApiService2.getInstance(context);
    }

    /**
     * Only clears the flag; it neither changes the list nor notifies.
     */
    public void removeLoading() {
        isLoading = false;
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.row_agenda_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        Comment comment = comments.get(position);
        User user = comment.getUser();
        // Joins first and last name with a space, treating a null half as empty, then trims. A
        // missing first name therefore gives "Last" with no leading space, and a null user gives
        // an empty name.
        String name = user == null ? "" : ((user.getFirstName() == null ? "" : user.getFirstName()) + " "
                + (user.getLastName() == null ? "" : user.getLastName())).trim();
        holder.nameText.setText(name);
        holder.commentText.setText(comment.getComment());
        String createdAt = comment.getLocalCreatedAt();
        // The stored creation time is parsed with Long.parseLong, so it must be digits only. A
        // null or empty value leaves the time blank.
        holder.timeText.setText(createdAt == null || createdAt.isEmpty() ? "" : helper.formatRelativeTime(context, Long.parseLong(createdAt)));

        String thumb = user == null || user.getProfilePictures() == null ? null : user.getProfilePictures().getThumb();
        if (thumb != null && !thumb.isEmpty()) {
            // The picture URL is BASE_URL + "profile/thumb/" + the file name. Without a thumb, the
            // placeholder is set directly so that a recycled row drops the previous author's
            // picture.
            Glide.with(context).load(ApiClient.BASE_URL + "profile/thumb/" + thumb).placeholder(R.drawable.ic_user_not_found).into(holder.pictureImage);
        } else {
            holder.pictureImage.setImageResource(R.drawable.ic_user_not_found);
        }

        // The row counts as the user's own only when its user id is non-empty and equals the
        // stored USER_ID. A question without a user never gets the menu.
        boolean own = user != null && user.getId() != null && !user.getId().isEmpty()
                && user.getId().equals(helper.getPreference(Utility.USER_ID));
        holder.moreIcon.setVisibility(own ? View.VISIBLE : View.GONE);
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(activity, holder.moreIcon);
                menu.getMenu().add(0, R.id.menuEditComment, 0, R.string.comment_edit);
                menu.getMenu().add(0, R.id.menuDeleteComment, 1, R.string.comment_delete);
                menu.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == R.id.menuEditComment) {
                        // The position is read when the item is tapped, not taken from the bind,
                        // so the row still maps correctly after earlier rows were inserted or
                        // removed.
                        showEditDialog(holder.getAdapterPosition());
                    } else {
                        // Any item other than edit is treated as delete; the menu is built with
                        // just these two entries.
                        confirmDelete(holder.getAdapterPosition());
                    }
                    return true;
                });
                menu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * The edit box is prefilled with the current text and padded 20dp at the sides and 8dp on top.
     */
    private void showEditDialog(final int position) {
        final Comment comment = comments.get(position);
        final EditText input = new EditText(activity);
        input.setId(R.id.etCommentEdit);
        input.setText(comment.getComment());
        LinearLayout container = new LinearLayout(activity);
        int padding = helper.dpToPx(activity, 20);
        container.setPadding(padding, helper.dpToPx(activity, 8), padding, 0);
        container.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.comment_edit)
                .setView(container)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.helper_save, (dialog, which) -> {
                    // The input goes through formatPostText and is trimmed before comparing.
                    // Nothing is sent when the result is empty or equals the current text; for
                    // example, saving "Hi" on a question reading "Hi" makes no call.
                    String text = helper.formatPostText(input.getText().toString()).trim();
                    if (!text.isEmpty() && !text.equals(comment.getComment())) {
                        editComment(comment, text);
                    }
                })
                .show();
    }

    /**
     * Sends the feed id, comment id and new text as "edit_comment". The Comment object, not its
     * row, is carried into the callback, where indexOf finds where it sits now.
     */
    private void editComment(final Comment comment, final String text) {
        BodyParameterClass params = new BodyParameterClass(helper);
        params.feedId = comment.getFeedId();
        params.commentId = comment.getId();
        params.comment = text;
        apiService.callApi(activity, "edit_comment", params, new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                if (response == null) {
                    return;
                }
                if (response.getStatus() != null && response.getStatus() == 200) {
                    // The local text changes only after the server answers 200.
                    comment.setComment(text);
                    int position = comments.indexOf(comment);
                    // If the question left the list while the call ran, nothing is redrawn and the
                    // screen is not told.
                    if (position != -1) {
                        notifyItemChanged(position);
                        if (ScheduleInfoActivity.agendaSortListener != null) {
                            ScheduleInfoActivity.agendaSortListener.onCommentEdited(comment.getFeedId(), "edit", position, comment);
                        }
                    }
                } else {
                    // Status and message are made into strings with "" +, so a null value appears
                    // as "null".
                    helper.showApiError(activity, context, "" + response.getStatus(), "" + response.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                // A failed call is only logged; the user sees nothing and the text stays as it
                // was.
                helper.printLog("Edit_comment_err", "" + error);
            }
        });
    }

    /**
     * The Comment is captured before the dialog, so confirming deletes this question even if rows
     * move meanwhile. Cancelling does nothing.
     */
    private void confirmDelete(final int position) {
        final Comment comment = comments.get(position);
        helper.showPermissionDialog(activity, context, context.getString(R.string.comment_delete),
                context.getString(R.string.comment_delete_message), context.getString(R.string.yes), context.getString(R.string.no),
                new DialogActionListener() {
                    @Override
                    public void onConfirm() {
                        deleteComment(comment);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void deleteComment(final Comment comment) {
        BodyParameterClass params = new BodyParameterClass(helper);
        params.feedId = comment.getFeedId();
        params.commentId = comment.getId();
        apiService.callApi(activity, "delete_comment", params, new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                if (response == null) {
                    return;
                }
                if (response.getStatus() != null && response.getStatus() == 200) {
                    // The row is found by identity at answer time rather than by the tapped
                    // position, and notifyItemRemoved then redraws only that row.
                    int position = comments.indexOf(comment);
                    if (position != -1) {
                        comments.remove(position);
                        notifyItemRemoved(position);
                    }
                    if (ScheduleInfoActivity.commentListener != null) {
                        // The screen gets the looked-up position, which is -1 if the question had
                        // already gone, plus the feed id and "comment_delete".
                        ScheduleInfoActivity.commentListener.onFeedAction(position, comment.getFeedId(), "comment_delete", null);
                    }
                } else {
                    helper.showApiError(activity, context, "" + response.getStatus(), "" + response.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                helper.printLog("Delete_comment_err", "" + error);
            }
        });
    }

    /**
     * Looks up the row's five views once per inflated row.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {
        final ImageView pictureImage, moreIcon;
        final TextView nameText, timeText, commentText;

        CommentViewHolder(View itemView) {
            super(itemView);
            pictureImage = itemView.findViewById(R.id.ivCommentUser);
            moreIcon = itemView.findViewById(R.id.ivCommentMore);
            nameText = itemView.findViewById(R.id.tvCommentUser);
            timeText = itemView.findViewById(R.id.tvCommentTime);
            commentText = itemView.findViewById(R.id.tvCommentText);
        }
    }
}
