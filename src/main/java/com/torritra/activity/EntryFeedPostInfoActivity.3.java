/*
 * Shows one contest entry's feed post with its paged comments, and lets the user add a comment or
 * report the post. loadComments fetches one page of comments and appends it to the shared comments
 * list. The CommentAdapter is created on the first non-empty page, and the currentPage, pageIndex
 * and hasReachedLastPage fields track paging between calls. postComment sends the text and, on
 * success, inserts a locally built Comment at the top, raises the visible count and notifies
 * ContestFeedPostActivity.postCreatedListener. showReportDialog collects a reason and hands a code
 * to reportFeed. Each request is skipped without any message when NetworkUtil reports no
 * connection.
 */
package com.torritra.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.torritra.agenda.CommentAdapter;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiService;
import com.torritra.helper.CircularImageView;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.interfaces.ActivityCallback;
import com.torritra.interfaces.CommentListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Comment;
import com.torritra.reponsemodels.Data;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.ProfilePictures;
import com.torritra.reponsemodels.User;
import java.util.List;

/**
 * Hosts the post screen and implements ActivityCallback and CommentListener; the views and paging
 * fields below are shared by the request callbacks.
 */
public class EntryFeedPostInfoActivity extends AppCompatActivity implements ActivityCallback, CommentListener {
    private GeneralHelper generalHelper;
    private ApiService apiService;
    private Context context;
    private Activity activity;
    private EditText autoComplete;
    private CircularImageView profileImage;
    private ImageView mainImage, likeIcon, moreIcon, backBtn;
    private TextView likedByText, commentCountText, organizationText, dateText, introLabel;
    private RecyclerView commentList;
    private Button postButton;
    private ProgressBar progressBar;
    private String feedId, entryId;
    private CommentAdapter commentAdapter;
    /**
     * One list is shared with commentAdapter, so loadComments appends to it and postComment
     * inserts at index 0 before notifying the adapter.
     */
    private List<Comment> comments;
    private boolean isLoadingMore;
    private ProgressBar webProgressBar;
    private String contestId, contestTitle, contestStatus;
    private Feed feed;
    private String postType = "";
    private String postTitle = "";
    private String postLink = "";
    private String postDescription = "";
    /**
     * Kept as a string because postComment parses it with Integer.parseInt and stores the
     * incremented value back here.
     */
    private String commentCount = "0";
    /**
     * Passed unchanged to the listener in postComment; it stays -1 unless set elsewhere.
     */
    private int position = -1;
    private WebView videoView;
    /**
     * pageIndex holds the server's total page count; currentPage is the index of the page just
     * loaded and moves forward after each successful response.
     */
    private int pageIndex, currentPage;
    private boolean hasReachedLastPage;
    boolean hasVoted = false;
    private ColorStateList checkedColors;
    private Typeface typeface;

    /**
     * current_page is a decimal page index as a string; a non-numeric value throws
     * NumberFormatException when the response is handled.
     */
    private void loadComments(String current_page) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            BodyParameterClass c = new BodyParameterClass(generalHelper);
            c.feedId = feedId;
            c.contestId = contestId;
            c.current_page = current_page;
            // The spinner is shown here and hidden in both onResponse and onError, so it never
            // stays on after a reply.
            progressBar.setVisibility(View.VISIBLE);
            apiService.callApi(activity, "paginate_contest_feed_comment", c, new ApiCallback() {
                @Override
                public void onResponse(MainResponse mainResponse) {
                    progressBar.setVisibility(View.GONE);
                    // Hides the adapter's footer loader for any reply, including a null or non-200
                    // one.
                    if (commentAdapter != null && commentAdapter.isLoaderVisible) {
                        commentAdapter.hideLoader();
                    }
                    if (mainResponse != null) {
                        if (mainResponse.getStatus() == 200) {
                            if (mainResponse.getData() != null) {
                                Data data = mainResponse.getData();
                                if (data != null) {
                                    // Saving user role
                                    if (data.getUserRole() != null && !data.getUserRole().equalsIgnoreCase("")) {
                                        generalHelper.saveString(Utility.USER_ROLE, data.getUserRole());
                                    }

                                    // isLoadingMore is reset only when a page brings at least one
                                    // comment; an empty page leaves the flag as it was.
                                    if (data.getComments() != null && data.getComments().size() > 0) {
                                        comments.addAll(data.getComments());
                                        // The adapter is created lazily on the first non-empty
                                        // page and keeps a reference to the same comments list.
                                        if (commentAdapter == null) {
                                            commentAdapter = new CommentAdapter(activity, context, comments, "ENTRY_CONTEST", contestTitle, contestStatus);
                                            commentList.setAdapter(commentAdapter);
                                        } else {
                                            commentAdapter.notifyItemRangeInserted(commentAdapter.getItemCount() - 1, comments.size());
                                        }
                                        isLoadingMore = false;
                                    }

                                    // Requesting page 0 resets the total, so a response without
                                    // totalPages leaves pageIndex at 0 and marks the last page as
                                    // reached.
                                    if (Integer.parseInt(current_page) == 0) {
                                        pageIndex = 0;
                                    }

                                    if (data.getTotalPages() != null) {
                                        pageIndex = data.getTotalPages();
                                    }

                                    // Example: with totalPages 3 and currentPage 0, 3-1 is not 0,
                                    // so currentPage becomes 1; the next load makes it 2; on the
                                    // third, 3-1 equals 2 and hasReachedLastPage becomes true.
                                    if (pageIndex == 0 || pageIndex - 1 == currentPage) {
                                        hasReachedLastPage = true;
                                    } else {
                                        currentPage++;
                                    }
                                }
                            }
                        } else {
                            // A non-200 status shows the server's status and message and leaves
                            // the paging state untouched.
                            generalHelper.showResponseMessage(activity, context, "" + mainResponse.getStatus(), "" + mainResponse.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // On error only the loaders are hidden, and currentPage is not advanced, so
                    // the same page can be requested again.
                    progressBar.setVisibility(View.GONE);
                    if (commentAdapter != null && commentAdapter.isLoaderVisible) {
                        commentAdapter.hideLoader();
                    }
                }
            });
        }
    }

    /**
     * Post comments
     *
     * @param comment
     */
    private void postComment(String feedId, String comment) {
        // The post button is re-enabled in both callbacks; this method itself never disables it.
        if (NetworkUtil.isNetworkAvailable(activity)) {

            BodyParameterClass c = new BodyParameterClass(generalHelper);
            c.feedId = feedId;
            c.comment = comment;
            apiService.callApi(activity, "create_contest_feed_comment", c, new ApiCallback() {
                @Override
                public void onResponse(MainResponse mainResponse) {
                    if (mainResponse != null) {
                        postButton.setClickable(true);
                        postButton.setEnabled(true);
                        if (mainResponse.getStatus() == 200) {
                            // The new comment is built locally instead of reloading the list; its
                            // id comes from the slot id in the response data.
                            Comment cm = new Comment();
                            cm.setComment(comment);
                            cm.setFeedId(feedId);
                            cm.setLocalCreatedAt("" + generalHelper.getCurrentTime());
                            cm.setId(mainResponse.getData().getSlotid());

                            // The author is rebuilt from the signed-in user's stored preferences,
                            // so the row shows the current profile name, designation and pictures.
                            User user = new User();
                            user.setId(generalHelper.getPreference(Utility.USER_ID));
                            user.setFirstName(generalHelper.getPreference(Utility.FIRST_NAME));
                            user.setLastName(generalHelper.getPreference(Utility.LAST_NAME));
                            user.setDesignation(generalHelper.getPreference(Utility.DESIGNATION));
                            user.setOrganisationName(generalHelper.getPreference(Utility.ORGANISATION_NAME));

                            ProfilePictures profilePictures = new ProfilePictures();
                            profilePictures.setThumb(generalHelper.getPreference(Utility.PROFILE_THUMB));
                            profilePictures.setOrignal(generalHelper.getPreference(Utility.PROFILE_ORIGINAL));

                            user.setProfilePictures(profilePictures);
                            cm.setUser(user);
                            // Inserting at index 0 puts the new comment first, which matches the
                            // notifyItemInserted(0) call below.
                            comments.add(0, cm);

                            // The base count is taken from whichever source the label currently
                            // shows: commentCount if its formatted value matches the label,
                            // otherwise the feed's count if that matches, otherwise "0". For
                            // example, if commentCount holds "0" and the label shows the formatted
                            // feed count "12", the base is "12" and commentCount becomes "13".
                            String commentCounts = (!commentCount.isEmpty() && commentCountText.getText().toString().equals(generalHelper.formatCount("" + commentCount)) ? commentCount : (feed != null && feed.getCommentCount() != null && !feed.getCommentCount().isEmpty() && commentCountText.getText().toString().equals(generalHelper.formatCount(feed.getCommentCount())) ? feed.getCommentCount() : "0")).trim();
                            commentCount = String.valueOf(Integer.parseInt(commentCounts) + 1);
                            commentCountText.setText(generalHelper.formatCount(commentCount));
                            // The listener is a static field on ContestFeedPostActivity and may be
                            // null, so it is checked before being told about "comment_add".
                            CommentListener listener = ContestFeedPostActivity.postCreatedListener;
                            if (listener != null) {
                                listener.onFeedAction(position, "", "comment_add", feed);
                            }
                            // If no page had loaded yet, the adapter is created here so that the
                            // first comment still appears.
                            if (commentAdapter != null) {
                                commentAdapter.notifyItemInserted(0);
                            } else {
                                commentAdapter = new CommentAdapter(activity, context, comments, "ENTRY_CONTEST", contestTitle, contestStatus);
                                commentList.setAdapter(commentAdapter);
                            }
                            // The input is cleared only after a successful post, so the typed text
                            // survives an error.
                            autoComplete.setText("");
                            autoComplete.requestFocus();
                        } else {
                            // A non-200 reply shows the server message; the comment list and count
                            // stay as they were.
                            generalHelper.showResponseMessage(activity, context, "" + mainResponse.getStatus(), "" + mainResponse.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // Re-enabling the button on error lets the user send the same text again.
                    postButton.setClickable(true);
                    postButton.setEnabled(true);

                }
            });
        }
    }

    /**
     * The dialog fills the window with a transparent background. Its views are looked up after
     * show(), once the content view is in place.
     */
    private void showReportDialog() {
        final Dialog userExistDialog = new Dialog(this);
        userExistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        userExistDialog.setContentView(R.layout.alert_set_reminder);
        userExistDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        userExistDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        userExistDialog.show();

        TextView msgText = userExistDialog.findViewById(R.id.tvAlertTitle);
        Button addAlert = userExistDialog.findViewById(R.id.btnOkay);
        Button remindLater = userExistDialog.findViewById(R.id.btnCancel);
        msgText.setText(getResources().getString(R.string.report_title));
        RadioButton radio5Min = userExistDialog.findViewById(R.id.radio5Min);
        RadioButton radio10Min = userExistDialog.findViewById(R.id.radio10Min);
        RadioButton radio15Min = userExistDialog.findViewById(R.id.radio15Min);
        RadioButton radioNone = userExistDialog.findViewById(R.id.radioNone);

        radio5Min.setTypeface(typeface);
        radio10Min.setTypeface(typeface);
        radio15Min.setTypeface(typeface);
        radioNone.setTypeface(typeface);

        // Only three report reasons exist, so the fourth radio button is hidden.
        radioNone.setVisibility(View.GONE);

        // The reminder layout is reused: its radio buttons carry the report reasons
        radio5Min.setText(getResources().getString(R.string.inappropriate_post));
        radio10Min.setText(getResources().getString(R.string.irrelevant_post));
        radio15Min.setText(getResources().getString(R.string.spam_post));


        // All four buttons get the same checked-state tint, including the hidden one.
        CompoundButtonCompat.setButtonTintList(radio5Min, checkedColors);
        CompoundButtonCompat.setButtonTintList(radio10Min, checkedColors);
        CompoundButtonCompat.setButtonTintList(radio15Min, checkedColors);
        CompoundButtonCompat.setButtonTintList(radioNone, checkedColors);

        msgText.setTypeface(typeface);
        addAlert.setTypeface(typeface);
        remindLater.setTypeface(typeface);

        // Color.parseColor throws IllegalArgumentException if the stored theme colour preference
        // is not a parseable colour string.
        addAlert.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        remindLater.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));

        remindLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userExistDialog.dismiss();
            }
        });

        addAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String reportCode = "";
                // The first, second and third buttons map to "INA", "IR" and "SPAM". With nothing
                // checked no request is sent, but the dialog is still dismissed.
                if (radio5Min.isChecked()) {

                    reportCode = "INA";
                    reportFeed(feedId, reportCode);

                } else if (radio10Min.isChecked()) {

                    reportCode = "IR";
                    reportFeed(feedId, reportCode);

                } else if (radio15Min.isChecked()) {

                    reportCode = "SPAM";
                    reportFeed(feedId, reportCode);

                }


                userExistDialog.dismiss();

            }
        });

    }

    /**
     * Sends the feed id and reason code. Whatever status comes back, the server's message is
     * shown, and errors are dropped without notice.
     */
    private void reportFeed(String feedId, String reportCode) {

        if (NetworkUtil.isNetworkAvailable(activity)) {
            BodyParameterClass c = new BodyParameterClass(generalHelper);
            c.feedId = feedId;
            c.reportType = reportCode;
            apiService.callApi(activity, "report_feed", c, new ApiCallback() {
                @Override
                public void onResponse(MainResponse mainResponse) {

                    if (mainResponse != null) {
                        generalHelper.showResponseMessage(activity, context, "" + mainResponse.getStatus(), "" + mainResponse.getMessage());
                    }
                }

                @Override
                public void onError(String errorMessage) {

                }
            });
        }

    }

}
