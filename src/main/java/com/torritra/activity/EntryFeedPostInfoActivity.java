/*
 * Backs a screen that shows a single feed entry. The shown method draws a poll's options into a
 * given layout, one checkbox and result bar per option. It restores each option's saved selection
 * and result percentage from the feed. When the user taps an option, it updates the feed's hit
 * counts, the total-vote label and the selected options, then starts a PollVoteTask. It reads the
 * generalHelper, context, activity, voteCountText and pollStatusText fields, so these must be set
 * before addPollOptions is called.
 */
package com.torritra.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.agenda.CommentAdapter;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.application.ImageDisplayer;
import com.torritra.fragment.FeedFilterFragment;
import com.torritra.fragment.feed.AllFeedFragment;
import com.torritra.fragment.feed.DiscussionFeedFragment;
import com.torritra.fragment.feed.FeedHomeFragment;
import com.torritra.fragment.feed.IntroFeedFragment;
import com.torritra.fragment.feed.LinksFeedFragment;
import com.torritra.fragment.feed.PhotoFeedFragment;
import com.torritra.fragment.feed.SelfieFeedFragment;
import com.torritra.fragment.feed.VideoFeedFragment;
import com.torritra.helper.CircularImageView;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.ProgressBarAnimation;
import com.torritra.helper.TwoLevelCircularProgressBar;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.helper.webview.VideoChromeClient;
import com.torritra.helper.webview.VideoWebViewClient;
import com.torritra.interfaces.ActivityCallback;
import com.torritra.interfaces.ScreenSettings;
import com.torritra.listener.CommentListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Comment;
import com.torritra.reponsemodels.Data;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.LikedBy;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.PollResult;
import com.torritra.reponsemodels.ProfilePictures;
import com.torritra.reponsemodels.SelectedOption;
import com.torritra.reponsemodels.User;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActivityCallback and CommentListener, so this activity can be handed to code that
 * calls back through either interface.
 */
public class EntryFeedPostInfoActivity extends AppCompatActivity implements ActivityCallback, CommentListener {
    /**
     * Both callback fields are static, so one value is shared by every instance of this activity;
     * onDestroy clears a field that still points at the destroyed instance.
     */
    public static ActivityCallback staticCallback;
    /**
     * Set to this activity in onCreate so other classes can reach its CommentListener methods. It
     * points at the most recently created instance until that instance is destroyed.
     */
    public static CommentListener postListener;
    private RadioGroup pollRadioGroup;
    private ImageView flagImage;
    private TextView pollQuestionText;
    private LinearLayout pollOptionsLayout;
    private LinearLayout photoCardLayout;
    private ImageView emptyImage;
    private LinearLayout pollCardLayout;
    private ImageView likeIcon;
    private LinearLayout nonWinnerContainer;
    /**
     * Glide options shared by image loads. The video branch adds a no_video placeholder and error
     * image to this object, and the link branch swaps in a new object, so later loads inherit
     * whatever was set last.
     */
    private RequestOptions glideOptions;
    private LinearLayout topRow;
    private LinearLayout bottomRow;
    /**
     * Its text starts with the running vote total as the first space-separated token, for example
     * "12 votes . <status>"; the option listener parses that token and writes the label back in
     * the same form.
     */
    private TextView voteCountText;
    private ImageView mainImage;
    private OkHttpClient httpClient;
    /**
     * Embedded player. In this code it becomes visible only when the play button of a YouTube
     * video post is tapped.
     */
    private WebView videoView;
    private Button postButton;
    private ImageView linkImage;
    /**
     * Built in initViews: grey when an option is unchecked and the theme color when it is checked.
     */
    private ColorStateList checkedColors;
    private WrapContentLinearLayoutManager layoutManager;
    private ProgressBar webProgressBar;
    private Activity activity;
    private GradientDrawable buttonBackground;
    private Context context;
    /**
     * Names from the "likedby" serializable extra. The interested text built in onCreate reads
     * feed.getLikedBy() instead.
     */
    private ArrayList<LikedBy> likedByList;
    private boolean actionInProgress;
    private ProgressBar progressBar;
    private ApiService2 apiService;
    private TextView emptyStateText;
    private GeneralHelper generalHelper;
    private TextView nameText;
    private Typeface typeface;
    private TextView organizationText;
    private int themeColor;
    private TextView timeText;
    private RecyclerView commentList;
    private TextView captionText;
    private View bottomDivider;
    private CommentAdapter commentAdapter;
    private LinearLayout emptyLayout;
    private FrameLayout winnerContainer;
    private Toolbar toolbar;
    private LinearLayout commentContainer;
    private TextView likeCountText;
    private LinearLayout imageLayout;
    private LinearLayout introLayout;
    private NestedScrollView scrollView;
    private LinearLayout ongoingContainer;
    private EditText commentInput;
    private LinearLayout linksLayout;
    private CircularImageView profileImage;
    private TextView commentCountText;
    private TextView likedByText;
    private TextView captionIntroText;
    private TextView descriptionText;
    private TextView introToggleText;
    private TextView linkTitleText;
    private TextView linkUrlText;
    private ImageView introIcon;
    /**
     * Feed from the most recent successful contest_feed_by_id reply. Each load that returns a feed
     * replaces it.
     */
    private Feed feed;
    /**
     * Origin screen. "type" is read after "screen_from", so when both extras exist the "type"
     * value wins. The values "notification_list", "1" and "EntryContest" make onCreate call
     * loadFeed.
     */
    private String screenFrom = "";
    private String contestId = "";
    /**
     * Holds the "status" extra. The value "ONGOING", compared without case, enables the like icon
     * and shows ongoingContainer.
     */
    private String contestTitle = "";
    private String attendeeName = "";
    private String profileImageUrl = "";
    private String organisation = "";
    private String postTime = "";
    /**
     * Comment and like counts are kept as strings, starting at "0", rather than as ints.
     */
    private String commentCount = "0";
    /**
     * Holds the like count read from the "like_count" extra, which is shown in likeCountText.
     */
    private String likeCount = "0";
    private String caption = "";
    /**
     * Width and height of the post image. The "width" and "height" extras set them first, and the
     * image dimensions inside feed replace them when those are present and non-empty.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * List position from the "position" extra, -1 when the extra is absent. It is passed on to the
     * poll option builders.
     */
    private int position = -1;
    /**
     * Like state as "YES" or "NO". The heart and interest handlers flip it and send it to
     * likeContest.
     */
    private String isLiked = "NO";
    /**
     * The id that the confirm button in showDeleteDialog sends to deletePost.
     */
    private String feedId = "";
    private String entryId = "";
    private String cameFromScreen = "";
    private String introType = "";
    private String linkTitle = "";
    private String linkUrl = "";
    private String description = "";
    private String imageUrl = "";
    private String videoUrl = "";
    /**
     * Full server address of a native video, built as BASE_URL + "contest/" + event id +
     * "/videos/" + videoUrl.
     */
    private String videoFullUrl = "";
    /**
     * Sent as feedType when pinning.
     */
    private String postType = "";
    private String ownerId = "";
    /**
     * One list is shared with commentAdapter, so loadComments appends to it and postComment
     * inserts at index 0 before notifying the adapter.
     */
    private List<Comment> comments = new ArrayList<>();
    /**
     * isLoadingMore and hasReachedLastPage gate scroll pagination: a new page is requested only
     * when both are false, and isLoadingMore is set to true before the delayed request is queued.
     */
    private boolean isLoadingMore = false;
    private boolean hasReachedLastPage = false;
    /**
     * Page index for loadComments. onCreate sends it as a string, which is "0" while it still has
     * its default value.
     */
    private int currentPage = 0;
    /**
     * Holds the video type from the "videotype" extra. The play button compares it with FACEBOOK,
     * VIMEO, NATIVE and YOUTUBE, ignoring case.
     */
    private String commentDraft = "";
    /**
     * Holds the "isPinned" extra, read with "NO" as its default.
     */
    private String feedKey = "";
    /**
     * Initial-letter avatar URL built from attendeeName. It serves as the Glide thumbnail, and as
     * the main picture when no profile image name is given.
     */
    private String fallbackAvatarUrl = "";
    /**
     * Holds the "endMilli" extra.
     */
    private String contestStatus = "";
    /**
     * A value of 1 shows the comment list; any other value hides it. initViews reads it once, so
     * it must be set before that call.
     */
    private int canComment = 1;
    /**
     * Holds either the lowercased closed string or the time-left text from getTimeLeft. It is
     * shown after the vote count and compared to set hasVoted.
     */
    private String pollStatusText = "";
    /**
     * True when poll options must be drawn in their voted state. onCreate sets it to true whenever
     * the poll status text equals the lowercased closed string, so a closed poll looks like one
     * already voted on.
     */
    boolean hasVoted = false;
    private TextView captionToggleText;
    private TextView introLabel;
    private int pageIndex;
    private TextView postByText;
    private ImageView videoThumbnail;
    private ImageView playButton;
    private Button interestButton;
    private TwoLevelCircularProgressBar outerProgressBar;
    private TwoLevelCircularProgressBar imageProgressBar;
    private TwoLevelCircularProgressBar linkImageProgress;
    private LoadingDialog loadingDialog;
    private TextView rankText;
    private LinearLayout likeContainer;
    private RelativeLayout offeringLayout;
    private View topDivider;
    private String pinnedStatus;
    private String postedBy;

    /**
     * Builds one checkbox row with a result bar per poll option and sends a vote when an option is toggled.
     */
    private void addPollOptions(Feed feed, final LinearLayout optionLayout, boolean isAlreadyVoted, final int position) {
        // A null feed or option list returns before the removeAllViews call below, so any rows
        // already in optionLayout stay on screen.
        if (feed == null || feed.getOption() == null) {
            return;
        }

        // Rows are added in option order, so a row's index equals its checkbox id; the listener
        // uses that id to recolour the tapped row. The list is complete before any tap can happen.
        ArrayList<LinearLayout> optionLayoutArray = new ArrayList<>();
        // cbParam is shared by every row, and tvParam is shared by every result strip; tvParam's
        // margins are set again on each pass with the same values.
        LinearLayout.LayoutParams cbParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RadioGroup.LayoutParams checkBoxParams = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkBoxParams.setMargins(0, generalHelper.dpToPx(context, 3), 0, generalHelper.dpToPx(context, 3));
        // Zero width with weight 1 makes each bar fill whatever width the 35dp percentage label
        // leaves, at a height of 5dp.
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(0, generalHelper.dpToPx(context, 5), 1);
        barParams.setMargins(0, 0, generalHelper.dpToPx(context, 8), 0);
        // All three arrays are indexed by option position, which is also the id given to each
        // checkbox, so the listener can find the matching bar.
        final CheckBox[] cb = new CheckBox[feed.getOption().size()];
        TextView[] votePercentage = new TextView[feed.getOption().size()];
        ProgressBar[] progressBar = new ProgressBar[feed.getOption().size()];


        // selectedValueByOptionId maps option id to its saved selection value, checked below for "YES". A repeated
        // id keeps the last value, and a put that throws is logged and skipped.
        JSONObject selectedValueByOptionId = new JSONObject();
        for (int i = 0; i < feed.getSelectedOptions().size(); i++) {
            try {
                selectedValueByOptionId.put(feed.getSelectedOptions().get(i).getId(), feed.getSelectedOptions().get(i).getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // resultPercentByOptionId maps option id to its result percentage, kept as the raw string used for both
        // the label and the bar.
        JSONObject resultPercentByOptionId = new JSONObject();
        for (int i = 0; i < feed.getPollResult().size(); i++) {
            try {
                resultPercentByOptionId.put(feed.getPollResult().get(i).getId(), feed.getPollResult().get(i).getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Clearing first lets the method be called again for the same layout without drawing each
        // option twice.
        optionLayout.removeAllViews();

        for (int i = 0; i < feed.getOption().size(); i++) {
            LinearLayout optionRowlayout = new LinearLayout(context);
            optionRowlayout.setOrientation(LinearLayout.VERTICAL);
            optionRowlayout.setPadding(generalHelper.dpToPx(context, 11), 0, 0, 0);
            optionRowlayout.setLayoutParams(cbParam);

            LinearLayout resultRow = new LinearLayout(context);
            resultRow.setGravity(Gravity.CENTER);
            tvParam.setMargins(generalHelper.dpToPx(context, 5), 0, generalHelper.dpToPx(context, 16), generalHelper.dpToPx(context, 8));
            resultRow.setLayoutParams(tvParam);
            resultRow.setOrientation(LinearLayout.HORIZONTAL);

            votePercentage[i] = new TextView(context);
            votePercentage[i].setTextSize(12);
            votePercentage[i].setGravity(Gravity.CENTER);
            votePercentage[i].setTextColor(context.getResources().getColor(R.color.colorPrimary));
            votePercentage[i].setSingleLine();
            votePercentage[i].setWidth(generalHelper.dpToPx(context, 35));
            // Placeholder text; the try block at the end of the loop replaces it when the option
            // has a result.
            votePercentage[i].setText("0.00" + "%");

            progressBar[i] = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar[i].setLayoutParams(barParams);

            // The custom progress drawable is applied only on API level 16 and higher; older
            // devices keep the default horizontal style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                progressBar[i].setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_deselected));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The stored theme colour must be a string Color.parseColor accepts, or it throws
                // and building the rows stops.
                progressBar[i].setProgressTintList(ColorStateList.valueOf(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR))));
            }
            votePercentage[i].setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));

            resultRow.addView(progressBar[i]);
            resultRow.addView(votePercentage[i]);

            cb[i] = new CheckBox(context);
            // A null or empty option title is shown as "Others".
            cb[i].setText(feed.getOption().get(i).getTitle() != null && !feed.getOption().get(i).getTitle().isEmpty() ? feed.getOption().get(i).getTitle() : "Others");
            cb[i].setTextSize(16);
            cb[i].setLayoutParams(checkBoxParams);
            // A single-state list, so the theme colour tints the checkbox whenever it is enabled.
            ColorStateList colorStateList =
                    new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_enabled} // enabled
                            },
                            new int[]{
                                    Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR))
                            }
                    );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cb[i].setButtonTintList(colorStateList);
            }
            cb[i].setTextColor(activity.getResources().getColor(R.color.textPrimary1));

            // The view id holds the array index, and the tag holds the option id that is sent with
            // the vote.
            cb[i].setId(i);
            cb[i].setTag(feed.getOption().get(i).getId());
            final CheckBox[] finalCb = cb;
            final ProgressBar[] finalProgressBar = progressBar;

            final int finalI = i;
            cb[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // setChecked calls made in code also fire this listener, including the state
                    // restore further down. This guard means only a real tap changes counts or
                    // sends a vote; without it, restoring a saved selection would post a vote.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    List<SelectedOption> selectedOption = new ArrayList<>();

                    boolean voted = false;
                    for (int x = 0; x < feed.getSelectedOptions().size(); x++) {
                        if (feed.getSelectedOptions().get(x).getValue().equalsIgnoreCase("YES")) {
                            voted = true;
                            break;
                        }
                    }
                    // Only the option whose id matches the tapped one has its hits moved by one.
                    // The total is moved the same way, and the label switches between the singular
                    // and plural vote string.
                    if (feed.getOption() != null && feed.getOption().size() > 0) {
                        for (int j = 0; j < feed.getOption().size(); j++) {
                            if (feed.getOption().get(j) != null) {
                                if (feed.getOption().get(j).getId().equalsIgnoreCase(feed.getOption().get(finalI).getId())) {
                                    if (isChecked) {
                                        feed.getOption().get(j).setHits(Integer.valueOf(feed.getOption().get(j).getHits()) + 1 + "");
                                        // The total is read back from the label's first word, so
                                        // the label must begin with an integer. For example, "12
                                        // votes . Live" gives 12, and a check rewrites it as "13
                                        // votes . Live".
                                        String checkTotalCount = voteCountText.getText().toString().split(" ")[0];
                                        int vote = Integer.valueOf(checkTotalCount);
                                        vote = vote + 1;
                                        if (vote == 1) {
                                            voteCountText.setText(vote + " " + getResources().getString(R.string.vote)+" . "+pollStatusText);
                                        } else {
                                            voteCountText.setText(vote + " " + getResources().getString(R.string.votes) +" . "+pollStatusText);
                                        }
                                    } else {
                                        // Unchecking subtracts one from the option's hits and from
                                        // the label's total. For example, "5 votes" becomes "4
                                        // votes".
                                        feed.getOption().get(j).setHits(Integer.valueOf(feed.getOption().get(j).getHits()) - 1 + "");
                                        String checkTotalCount = voteCountText.getText().toString().split(" ")[0];
                                        int vote = Integer.valueOf(checkTotalCount);
                                        vote = vote - 1;
                                        if (Integer.valueOf(checkTotalCount) - 1  == 1) {
                                            voteCountText.setText(vote + " " + getResources().getString(R.string.vote)+" . "+pollStatusText);
                                        } else {
                                            voteCountText.setText(vote + " " + getResources().getString(R.string.votes)+" . "+pollStatusText);
                                        }
                                        if (vote == 1) {
                                            voteCountText.setText(vote + " " + getResources().getString(R.string.vote)+" . "+pollStatusText);
                                        } else {
                                            voteCountText.setText(vote + " " + getResources().getString(R.string.votes)+" . "+pollStatusText);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Rebuilds the whole selection list. The tapped option gets YES or NO, and
                    // every other option copies the value at the same index. The feed's selected
                    // options must therefore line up with its options and be at least as long, or
                    // get(j) throws.
                    for (int j = 0; j < feed.getOption().size(); j++) {
                        SelectedOption op = new SelectedOption();
                        if (feed.getOption().get(j).getId().equalsIgnoreCase(buttonView.getTag().toString())) {
                            op.setId(feed.getOption().get(j).getId());
                            if (isChecked)
                                op.setValue("YES");
                            else
                                op.setValue("NO");
                        } else {
                            op.setId(feed.getOption().get(j).getId());
                            op.setValue(feed.getSelectedOptions().get(j).getValue());
                        }
                        selectedOption.add(op);
                    }

                    // Storing the new list on the feed means the next tap, and the alreadyVoted
                    // check on a later render, see this change.
                    feed.setSelectedOptions(selectedOption);

                    // setChecked with the value the box already has does not notify listeners, so
                    // these calls never re-enter the handler. A selected row gets the theme colour
                    // with alpha "27" and the selected bar drawable; a deselected row goes back to
                    // white with the plain drawable.
                    if (isChecked) {
                        finalCb[buttonView.getId()].setChecked(true);
                        optionLayoutArray.get(buttonView.getId()).setBackgroundColor(Color.parseColor(generalHelper.getColorWithAlpha("27")));
                        finalProgressBar[buttonView.getId()].setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_selected));
                    } else {
                        finalCb[buttonView.getId()].setChecked(false);

                        finalProgressBar[buttonView.getId()].setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_deselected));

                        optionLayoutArray.get(buttonView.getId()).setBackgroundColor(Color.WHITE);
                    }

                    // Only the tapped option's id is sent, with the "CHECKBOX" mode, the feed and
                    // its list position; the request runs on the shared thread pool.
                    String selectedOptionJSON = finalCb[buttonView.getId()].getTag().toString();

                    if (feed != null && feed.getId() != null) {
                        new PollVoteTask("CHECKBOX", feed.getId(), selectedOptionJSON, feed,position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });

            optionRowlayout.addView(cb[i]);
            optionRowlayout.addView(resultRow);
            optionLayout.addView(optionRowlayout);
            optionLayoutArray.add(optionRowlayout);

            // Read-only mode applies when the caller says the user has voted or the
            // "vote_functionality" preference is "NO". The checkbox mark is hidden, taps are
            // disabled and results are always shown.
            if (isAlreadyVoted || generalHelper.getPreference("vote_functionality").equalsIgnoreCase("NO")) {
                cb[i].setPadding(generalHelper.dpToPx(context, 8), generalHelper.dpToPx(context, 0), generalHelper.dpToPx(context, 0), generalHelper.dpToPx(context, 0));
                cb[i].setButtonDrawable(android.R.color.transparent);
                cb[i].setEnabled(false);
                cb[i].setClickable(false);
                resultRow.setVisibility(View.VISIBLE);
            } else {
                cb[i].setEnabled(true);
                cb[i].setClickable(true);
                cb[i].setPadding(generalHelper.dpToPx(context, 10), generalHelper.dpToPx(context, 10), generalHelper.dpToPx(context, 16), generalHelper.dpToPx(context, 9));

                // Any "YES" in the feed's saved selections counts as having voted, which decides
                // whether results are visible in editable mode.
                boolean alreadyVoted = false;
                for (int alr = 0; alr < feed.getSelectedOptions().size(); alr++) {
                    if (feed.getSelectedOptions().get(alr).getValue().equalsIgnoreCase("YES")) {
                        alreadyVoted = true;
                        break;
                    }
                }

                if (alreadyVoted == false) {

                    String pagePostUserId = "";
                    // Each link in the chain is null-checked, so a feed without a poster id leaves
                    // pagePostUserId empty.
                    if(feed!=null && feed.getUserId()!=null && feed.getUserId().getId()!=null && !feed.getUserId().getId().equals("")){
                        pagePostUserId = feed.getUserId().getId();
                    }

                    // Results stay hidden from users who have not voted, except for the post's owner
                    if(!pagePostUserId.equals(generalHelper.getPreference(Utility.USER_ID))){
                        resultRow.setVisibility(View.GONE);
                    }else{
                        resultRow.setVisibility(View.VISIBLE);
                    }

                } else {
                    resultRow.setVisibility(View.VISIBLE);
                }
            }

            // Restores the saved selection for this option: "YES" checks the box and tints its
            // row, and anything else, or no entry, leaves it white and unchecked. The isPressed
            // guard keeps these calls from sending votes.
            try {
                if (selectedValueByOptionId.length() != 0 && selectedValueByOptionId.has(feed.getOption().get(i).getId())) {
                    if (selectedValueByOptionId.getString(feed.getOption().get(i).getId()).equalsIgnoreCase("YES")) {
                        cb[i].setChecked(true);
                        optionLayoutArray.get(cb[i].getId()).setBackgroundColor(Color.parseColor(generalHelper.getColorWithAlpha("27")));
                    } else {
                        optionLayoutArray.get(cb[i].getId()).setBackgroundColor(context.getResources().getColor(R.color.white));
                        cb[i].setChecked(false);
                    }
                } else {
                    optionLayoutArray.get(cb[i].getId()).setBackgroundColor(context.getResources().getColor(R.color.white));
                    cb[i].setChecked(false);
                }

                Animation barAnimation = null;
                // Results longer than four characters are cut for the label. For example, "33.333"
                // shows as "33.3%", and the bar animates from 0 to Math.round(33.333) = 33. A
                // ProgressBar's default maximum is 100, so a percentage maps straight onto the
                // bar.
                if (resultPercentByOptionId.length() != 0 && resultPercentByOptionId.has(feed.getOption().get(i).getId())) {
                    if (resultPercentByOptionId.getString(feed.getOption().get(i).getId()).length() > 4) {
                        votePercentage[i].setText(resultPercentByOptionId.getString(feed.getOption().get(i).getId()).substring(0, 4) + "%");
                        // The value must parse as a float. Float.parseFloat throws
                        // NumberFormatException, which the JSONException catch below does not
                        // handle.
                        if (Math.round(Float.parseFloat(resultPercentByOptionId.getString(feed.getOption().get(i).getId()))) != 0) {
                            barAnimation = new ProgressBarAnimation(progressBar[i], (float) 0, Math.round(Float.parseFloat(resultPercentByOptionId.getString(feed.getOption().get(i).getId()))));
                        } else {
                            barAnimation = new ProgressBarAnimation(progressBar[i], 0, 0);
                            progressBar[i].startAnimation(barAnimation);
                        }
                    } else {
                        // Short values such as "50" or "0.0" are shown unchanged, followed by "%".
                        votePercentage[i].setText(resultPercentByOptionId.getString(feed.getOption().get(i).getId()) + "%");
                        if (Math.round(Float.parseFloat(resultPercentByOptionId.getString(feed.getOption().get(i).getId()))) != 0) {
                            barAnimation = new ProgressBarAnimation(progressBar[i], (float) 0, Math.round(Float.parseFloat(resultPercentByOptionId.getString(feed.getOption().get(i).getId()))));
                        } else {
                            barAnimation = new ProgressBarAnimation(progressBar[i], (float) 0, 0);
                        }
                    }
                } else {
                    // An option with no result entry shows "0.00%" and an empty bar.
                    barAnimation = new ProgressBarAnimation(progressBar[i], (float) 0, 0);
                    votePercentage[i].setText("0.00" + "%");
                }

                // Every branch above assigns an animation, so barAnimation is never null here. The run lasts
                // one second.
                barAnimation.setDuration(1000);
                progressBar[i].startAnimation(barAnimation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears rgPollFeedInfo and adds one row per option: a radio button on top and a bar with a
     * percentage label below it. It returns at once if feed or its option list is null, but
     * getSelectedOptions and getPollResult are walked without null checks. showResultOnly, or a
     * "vote_functionality" preference of "NO", disables voting and always shows results; pos is
     * passed through to PollVoteTask.
     */
    private void showPollOptions(Feed feed, RadioGroup rgPollFeedInfo, boolean showResultOnly, final int pos) {

        if (feed == null || feed.getOption() == null) {
            return;
        }

        // Holds the rows in the same order as the options, so index i, radio id i and array slot i
        // all refer to one option; the click listener looks rows up through this list.
        List<LinearLayout> children = new ArrayList<>();
        LinearLayout.LayoutParams linearLayoutParamsFeed = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams linearLayoutParamsLLPoll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        RadioGroup.LayoutParams radioGroupFeed = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // One params object is shared by every radio button, giving each a 3dp margin above and
        // below.
        radioGroupFeed.setMargins(0, generalHelper.dpToPx(context, 3), 0, generalHelper.dpToPx(context, 3));

        // Zero width with weight 1 makes the bar take whatever row width the fixed 35dp percentage
        // label leaves free.
        LinearLayout.LayoutParams weightParams =
                new LinearLayout.LayoutParams(0, generalHelper.dpToPx(context, 5), 1f);
        weightParams.setMargins(0, 0, generalHelper.dpToPx(context, 8), 0);


        // These three arrays run parallel to the option list and are final so the click listener
        // can reach every option's views, not just its own.
        final RadioButton rbPollOptions[] = new RadioButton[feed.getOption().size()];
        final TextView tvHits[] = new TextView[feed.getOption().size()];
        final ProgressBar pbHits[] = new ProgressBar[feed.getOption().size()];

        // Maps each option id to its "YES"/"NO" value. If an id appears twice, the later entry
        // replaces the earlier one.
        JSONObject selected_options = new JSONObject();
        for (int pollOption = 0; pollOption < feed.getSelectedOptions().size(); pollOption++) {
            try {
                selected_options.put(feed.getSelectedOptions().get(pollOption).getId(),
                        feed.getSelectedOptions().get(pollOption).getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Maps each option id to its percentage string, which is read below for the label text and
        // the bar length.
        JSONObject pollResult = new JSONObject();
        for (int pollOption = 0; pollOption < feed.getPollResult().size(); pollOption++) {
            try {

                pollResult.put(feed.getPollResult().get(pollOption).getId(),
                        feed.getPollResult().get(pollOption).getValue());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Clearing first keeps a rebuild from stacking a second copy of the rows under the first.
        rgPollFeedInfo.removeAllViews();
        for (int i = 0; i < feed.getOption().size(); i++) {

            final LinearLayout childLayout = new LinearLayout(context);
            childLayout.setOrientation(LinearLayout.VERTICAL);
            childLayout.setPadding(generalHelper.dpToPx(context, 11), 0, 0, 0);
            childLayout.setLayoutParams(linearLayoutParamsFeed);


            final LinearLayout linearLayoutPoll = new LinearLayout(context);
            linearLayoutPoll.setGravity(Gravity.CENTER);
            // This params object is shared across rows, so each pass sets the same margins again
            // on the same instance.
            linearLayoutParamsLLPoll.setMargins(generalHelper.dpToPx(context, 5), 0, generalHelper.dpToPx(context, 16), generalHelper.dpToPx(context, 8));
            linearLayoutPoll.setLayoutParams(linearLayoutParamsLLPoll);
            linearLayoutPoll.setOrientation(LinearLayout.HORIZONTAL);

            tvHits[i] = new TextView(context);
            tvHits[i].setTextSize(12);
            tvHits[i].setGravity(Gravity.CENTER);
            tvHits[i].setTextColor(context.getResources().getColor(R.color.colorPrimary));
            tvHits[i].setSingleLine();
            tvHits[i].setWidth(generalHelper.dpToPx(context, 35));
            // Placeholder text, replaced below when results exist for this option.
            tvHits[i].setText("0.00%");

            pbHits[i] = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            pbHits[i].setLayoutParams(weightParams);
            // The progress drawable is swapped only from API 16 and the tint only from API 21, so
            // older devices keep the default look.
            if (Build.VERSION.SDK_INT >= 16)
                pbHits[i].setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_deselected));

            if (Build.VERSION.SDK_INT >= 21) {
                pbHits[i].setProgressTintList(ColorStateList.valueOf(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR))));
            }

            tvHits[i].setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));

            linearLayoutPoll.addView(pbHits[i]);
            linearLayoutPoll.addView(tvHits[i]);

            rbPollOptions[i] = new RadioButton(context);

            // A null or empty title shows as "Others".
            if (feed.getOption().get(i).getTitle() != null && !feed.getOption().get(i).getTitle().isEmpty())
                rbPollOptions[i].setText(feed.getOption().get(i).getTitle());
            else
                rbPollOptions[i].setText("Others");

            rbPollOptions[i].setTextSize(16.0f);
            rbPollOptions[i].setLayoutParams(radioGroupFeed);

            ColorStateList colorStateList1;
            // A single enabled-state entry, so the radio indicator always takes the theme color.
            colorStateList1 = new ColorStateList(
                    new int[][]{

                            new int[]{android.R.attr.state_enabled}, //enabled

                    },
                    new int[]{

                            Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR))

                    }
            );

            if (Build.VERSION.SDK_INT >= 21) {
                rbPollOptions[i].setButtonTintList(colorStateList1);//set the color tint list
            }
            rbPollOptions[i].setTextColor(activity.getResources().getColor(R.color.textPrimary1));
            // The view id is the option's index, and the listener uses it to index rbPollOptions,
            // pbHits and children; the tag carries the option's server id for the selection list
            // and the vote request.
            rbPollOptions[i].setId(i);
            rbPollOptions[i].setTag(feed.getOption().get(i).getId());
            final int optionIndex = i;
            rbPollOptions[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Only real taps pass this check. The setChecked calls made while rebuilding
                    // or resetting buttons also fire this listener, and without the check each of
                    // them would send another vote.
                    if (!buttonView.isPressed()) return;

                    List<SelectedOption> selectedOptions = new ArrayList<>();

                    // Counts are raised only when the feed had no "YES" selection before this tap,
                    // so moving an existing vote to another option leaves hits and the total
                    // unchanged.
                    boolean hasVoted = false;
                    for (int k = 0; k < feed.getSelectedOptions().size(); k++) {
                        if (feed.getSelectedOptions().get(k).getValue().equalsIgnoreCase("YES")) {
                            hasVoted = true;
                            break;
                        }
                    }

                    if (!hasVoted) {


                        if (feed.getOption() != null && feed.getOption().size() > 0)
                            for (int ii = 0; ii < feed.getOption().size(); ii++) {

                                if (feed.getOption().get(ii) != null
                                        && (feed.getOption().get(ii).getId()).equalsIgnoreCase(feed.getOption().get(optionIndex).getId())) {
                                    // Hits are stored as a string, so the value is parsed, raised
                                    // and written back; "4" becomes "5".
                                    feed.getOption().get(ii).setHits("" + (Integer.valueOf(feed.getOption().get(ii).getHits()) + 1));

                                    // Worked example: a label of "12 votes . <status>" yields the
                                    // token "12", so the label becomes 13 followed by the wording
                                    // and pollStatusText.
                                    String votesStr = voteCountText.getText().toString();
                                    String votesCount = votesStr.split(" ")[0];
                                    int totalVotes = Integer.valueOf(votesCount);

                                    votesCount = "" + (totalVotes + 1);

                                    // Picks the R.string.vote or R.string.votes wording from the
                                    // new total.
                                    if (totalVotes + 1 == 1)
                                        voteCountText.setText(votesCount + " " + getResources().getString(R.string.vote) + " . " + pollStatusText);
                                    else
                                        voteCountText.setText(votesCount + " " + getResources().getString(R.string.votes) + " . " + pollStatusText);
                                }

                            }

                    }

                    // Unchecks every other button, shows each row's result bar (child index 1), resets
                    // row backgrounds to white, and rebuilds the selection with "YES" only for the
                    // tapped button's tag and "NO" for all others.
                    for (int j = 0; j < feed.getOption().size(); j++) {
                        if (rbPollOptions[j] != null) {
                            if (j != buttonView.getId())
                                rbPollOptions[j].setChecked(false);

                            // Child 1 is the bar layout added after the radio button below, so
                            // results become visible for every option once a vote is cast.
                            children.get(j).getChildAt(1).setVisibility(View.VISIBLE);
                            children.get(j).setBackgroundColor(Color.WHITE);
                        }

                        SelectedOption selectedOption = new SelectedOption();

                        if ((feed.getOption().get(j).getId()).equalsIgnoreCase(buttonView.getTag().toString())) {
                            selectedOption.setId(feed.getOption().get(j).getId());
                            selectedOption.setValue("YES");
                        } else {
                            selectedOption.setId(feed.getOption().get(j).getId());
                            selectedOption.setValue("NO");
                        }

                        selectedOptions.add(selectedOption);
                    }

                    // Replacing the selection means later hasVoted scans find a "YES", so a second
                    // tap does not add to the counts again.
                    feed.setSelectedOptions(selectedOptions);


                    // The reset loop above skips the tapped button, so it keeps its state, and
                    // here its row and bar are highlighted.
                    if (isChecked) {
                        rbPollOptions[buttonView.getId()].setChecked(true);
                        children.get(buttonView.getId()).setBackgroundColor(Color.parseColor(generalHelper.getColorWithAlpha("27")));
                        pbHits[buttonView.getId()].setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_selected));
                    } else {
                        rbPollOptions[buttonView.getId()].setChecked(false);
                        pbHits[buttonView.getId()].setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_deselected));
                    }

                    String selectedPollOptionId = rbPollOptions[buttonView.getId()].getTag().toString();

                    // call api to update values
                    if (feed != null && feed.getId() != null)
                        new PollVoteTask("RADIO", feed.getId(), selectedPollOptionId, feed, pos).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                }
            });


            // Order matters: the radio is child 0 and the bar layout child 1, which the listener
            // depends on.
            childLayout.addView(rbPollOptions[i]);
            childLayout.addView(linearLayoutPoll);


            rgPollFeedInfo.addView(childLayout);
            // Appended in the same order as the radio ids, so children.get(id) returns that
            // option's row.
            children.add(childLayout);

            // Result-only mode hides the radio indicator with a transparent drawable and disables
            // the button, leaving a plain label above a visible bar.
            if (showResultOnly || generalHelper.getPreference("vote_functionality").equalsIgnoreCase("NO")) {
                linearLayoutPoll.setVisibility(View.VISIBLE);
                rbPollOptions[i].setPadding(generalHelper.dpToPx(context, 8), generalHelper.dpToPx(context, 0), generalHelper.dpToPx(context, 0), generalHelper.dpToPx(context, 0));
                rbPollOptions[i].setButtonDrawable(android.R.color.transparent);

                rbPollOptions[i].setEnabled(false);
                rbPollOptions[i].setClickable(false);
            } else {

                rbPollOptions[i].setPadding(generalHelper.dpToPx(context, 10), generalHelper.dpToPx(context, 10), generalHelper.dpToPx(context, 16), generalHelper.dpToPx(context, 9));

                rbPollOptions[i].setEnabled(true);
                rbPollOptions[i].setClickable(true);

                boolean hasVoted = false;

                for (int k = 0; k < feed.getSelectedOptions().size(); k++) {
                    if (feed.getSelectedOptions().get(k).getValue().equalsIgnoreCase("YES")) {
                        hasVoted = true;
                        break;
                    }
                }

                if (hasVoted) {
                    linearLayoutPoll.setVisibility(View.VISIBLE);
                } else {
                    // results stay visible to the poll's own author before voting
                    String userId = "";
                    // userId stays "" if the feed, its user or the user id is missing or empty,
                    // and then it is compared with the stored USER_ID.
                    if (feed != null)
                        if (feed.getUserId() != null)
                            if (feed.getUserId().getId() != null)
                                if (!feed.getUserId().getId().equals(""))
                                    userId = feed.getUserId().getId();

                    if (!userId.equals(generalHelper.getPreference(Utility.USER_ID))) {
                        linearLayoutPoll.setVisibility(View.GONE);
                    } else {
                        linearLayoutPoll.setVisibility(View.VISIBLE);
                    }

                }
            }
            try {

                // Restores the checked state and highlight from the saved selection. These
                // setChecked calls are not presses, so they send no vote.
                if (selected_options.length() != 0) {

                    if (selected_options.has(feed.getOption().get(i).getId())) {

                        if (selected_options.getString(feed.getOption().get(i).getId()).equalsIgnoreCase("YES")) {
                            rbPollOptions[i].setChecked(true);
                            children.get(rbPollOptions[i].getId()).setBackgroundColor(
                                    Color.parseColor(generalHelper.getColorWithAlpha("27")));
                        } else {
                            children.get(rbPollOptions[i].getId()).setBackgroundColor(context.getResources().getColor(R.color.white));
                            rbPollOptions[i].setChecked(false);
                        }
                    } else {
                        children.get(rbPollOptions[i].getId()).setBackgroundColor(context.getResources().getColor(R.color.white));
                        rbPollOptions[i].setChecked(false);
                    }
                } else {

                    children.get(rbPollOptions[i].getId()).setBackgroundColor(context.getResources().getColor(R.color.white));
                    rbPollOptions[i].setChecked(false);
                }


                // An option that has a result gets its label and an animated bar; an option with
                // no result, or an empty result map, shows "0.00%" and a bar animated to 0.
                if (pollResult.length() != 0) {
                    if (pollResult.has(feed.getOption().get(i).getId())) {

                        // Longer values are cut to four characters before "%" is added: "33.333"
                        // shows as "33.3%", and the bar animates over 1000ms from 0 to
                        // Math.round(33.333) = 33.
                        if (pollResult.getString(feed.getOption().get(i).getId()).length() > 4) {
                            tvHits[i].setText(pollResult.getString(feed.getOption().get(i).getId()).substring(0, 4) + "%");
                            float num = Float.parseFloat(pollResult.getString(feed.getOption().get(i).getId()));

                            int intVal = Math.round(num);
                            if (intVal != 0) {
                                ProgressBarAnimation anim = new ProgressBarAnimation(pbHits[i], 0, Math.round(Float.parseFloat(pollResult.getString(feed.getOption().get(i).getId()))));
                                anim.setDuration(1000);
                                pbHits[i].startAnimation(anim);
                            } else {
                                ProgressBarAnimation anim = new ProgressBarAnimation(pbHits[i], 0, 0);
                                pbHits[i].startAnimation(anim);
                                anim.setDuration(1000);
                                pbHits[i].startAnimation(anim);
                            }
                        } else {
                            // Short values are shown as they are: "50" shows as "50%", and the bar
                            // runs to 50.
                            tvHits[i].setText(pollResult.getString(feed.getOption().get(i).getId()) + "%");
                            float num = Float.parseFloat(pollResult.getString(feed.getOption().get(i).getId()));

                            int intVal = Math.round(num);
                            if (intVal != 0) {
                                ProgressBarAnimation anim = new ProgressBarAnimation(pbHits[i], 0, Math.round(Float.parseFloat(pollResult.getString(feed.getOption().get(i).getId()))));
                                anim.setDuration(1000);
                                pbHits[i].startAnimation(anim);

                            } else {
                                ProgressBarAnimation anim = new ProgressBarAnimation(pbHits[i], 0, 0);
                                anim.setDuration(1000);
                                pbHits[i].startAnimation(anim);

                            }
                        }
                    } else {
                        ProgressBarAnimation anim = new ProgressBarAnimation(pbHits[i], 0, 0);
                        tvHits[i].setText("0.00%");
                        anim.setDuration(1000);
                        pbHits[i].startAnimation(anim);
                    }
                } else {

                    ProgressBarAnimation anim = new ProgressBarAnimation(pbHits[i], 0, 0);
                    tvHits[i].setText("0.00%");
                    anim.setDuration(1000);
                    pbHits[i].startAnimation(anim);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Shows a full-screen confirmation dialog. Delete sends the feedId field to deletePost and
     * then closes the dialog; Cancel only closes it.
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_delete_post);
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own views are drawn over
        // the screen.
        dialog.getWindow().
                setBackgroundDrawable(
                        new ColorDrawable(0));

        dialog.show();

        TextView tvAlertTitle = (TextView) dialog.findViewById(R.id.tvAlertTitle);

        TextView tvAlertInfo = (TextView) dialog.findViewById(R.id.tvAlertInfo);

        Button btnCancelDelete = (Button) dialog.findViewById(R.id.btnCancelDelete);

        Button btnDeletePost = (Button) dialog.findViewById(R.id.btnDeletePost);
        btnDeletePost.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        btnCancelDelete.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        btnDeletePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePost(feedId);
                dialog.dismiss();
            }
        });

        btnCancelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Sends the request only when a network connection is present; offline, nothing happens and
     * nothing is shown. The post is deactivated by sending deactivate "YES" rather than a separate
     * delete call.
     */
    private void deletePost(String feedId) {
        if (NetworkUtil.isConnected(activity)) {

            BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
            bodyParameterClass.feedId = feedId;
            bodyParameterClass.deactivate = "YES";
            apiService.callApi(activity, "delete_contest_feed", bodyParameterClass, new ApiCallback() {

                @Override
                public void onSuccess(MainResponse response) {
                    // A null response is ignored. Status 200 notifies the listener, closes the
                    // screen and later shows the server message; any other status goes to
                    // showApiError with the status and message.
                    if (response != null) {
                        if (response.getStatus() == 200) {

                            // The listener is a static field on ContestFeedPostActivity, so it is
                            // notified only if that screen set it; it receives the post's position
                            // and the "delete" action.
                            if (ContestFeedPostActivity.postCreatedListener != null)
                                ContestFeedPostActivity.postCreatedListener.onFeedAction(position, "", "delete", feed);

                            // The message is posted 500ms after finish(), through the static
                            // screenSettings on MainActivityWithSidePanel, and is skipped if that
                            // field is null.
                            finish();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ScreenSettings screenSettings = MainActivityWithSidePanel.screenSettings;
                                    if (screenSettings != null)
                                        screenSettings.showMessage("generalHelper", "" + response.getMessage());
                                }
                            },500);
                        } else
                            generalHelper.showApiError(activity, context, "" + response.getStatus(), "" + response.getMessage());
                    }
                }

                @Override
                public void onError(String response) {
                    ViewGroup viewGroup = activity.findViewById(android.R.id.content);
                    viewGroup = (ViewGroup) viewGroup.getChildAt(0);
                    generalHelper.showSnackbar(viewGroup, getResources().getString(R.string.something_went_wrong_plz_try_again));

                }
            });
        }
    }

    /**
     * Sends a form POST with the poll type, feed id, option id and the session and device fields
     * from BodyParameterClass, then returns the response body as a string. execute() blocks, so it
     * must not run on the main thread. Any exception, during building or the call, is logged and
     * the result stays "".
     */
    private String postPollVote(String pollType, String feedId, String pollOptionId) {

        String result = "";
        BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
        try {

            FormBody formBody = new FormBody.Builder()
                    .add("pollType", pollType)
                    .add("feedId", feedId)
                    .add("optionId", pollOptionId)
                    .add("event_id", bodyParameterClass.event_id).add("organiser_id", bodyParameterClass.organiser_id)
                    .add("api_key", bodyParameterClass.api_key).add("access_token", bodyParameterClass.access_token)
                    .add("device_token", bodyParameterClass.device_token).add("device_type", bodyParameterClass.device_type)
                    .add("device_name", bodyParameterClass.device_name)
                    .add("app_version", bodyParameterClass.app_version)
                    .add("ip", bodyParameterClass.ip).add("lat", bodyParameterClass.lat)
                    .add("lng", bodyParameterClass.lng)
                    .add("current_time_stamp", bodyParameterClass.current_time_stamp)
                    .build();
            Request request = new Request.Builder()
                    .url(ApiClient.POLL_VOTE_URL)
                    .post(formBody)
                    .build();
            try {
                Response response = httpClient.newCall(request).execute();
                // Reads the whole body into memory; if the call throws an IOException, result
                // stays empty.
                result = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * current_page is a decimal page index as a string; a non-numeric value throws
     * NumberFormatException when the response is handled.
     */
    private void loadComments(String current_page) {
        if (NetworkUtil.isConnected(context)) {
            BodyParameterClass c = new BodyParameterClass(generalHelper);
            c.feedId = feedId;
            c.contestId = contestId;
            c.current_page = current_page;
            // The spinner is shown here and hidden in both onResponse and onError, so it never
            // stays on after a reply.
            progressBar.setVisibility(View.VISIBLE);
            apiService.callApi(activity, "paginate_contest_feed_comment", c, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse mainResponse) {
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
                                        generalHelper.setPreference(Utility.USER_ROLE, data.getUserRole());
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
                                            commentAdapter.notifyItemRangeInserted(comments.size() - data.getComments().size(), data.getComments().size());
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
                            generalHelper.showApiError(activity, context, "" + mainResponse.getStatus(), "" + mainResponse.getMessage());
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
        if (NetworkUtil.isConnected(activity)) {

            BodyParameterClass c = new BodyParameterClass(generalHelper);
            c.feedId = feedId;
            c.comment = comment;
            apiService.callApi(activity, "create_contest_feed_comment", c, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse mainResponse) {
                    if (mainResponse != null) {
                        postButton.setClickable(true);
                        postButton.setEnabled(true);
                        if (mainResponse.getStatus() == 200) {
                            // The new comment is built locally instead of reloading the list; its
                            // id comes from the slot id in the response data.
                            Comment cm = new Comment();
                            cm.setComment(comment);
                            cm.setFeedId(feedId);
                            cm.setLocalCreatedAt("" + generalHelper.getCurrentTimeMillis());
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
                            String commentCounts = (!commentCount.isEmpty() && commentCountText.getText().toString().equals(generalHelper.formatNumber("" + commentCount)) ? commentCount : (feed != null && feed.getCommentCount() != null && !feed.getCommentCount().isEmpty() && commentCountText.getText().toString().equals(generalHelper.formatNumber(feed.getCommentCount())) ? feed.getCommentCount() : "0")).trim();
                            commentCount = String.valueOf(Integer.parseInt(commentCounts) + 1);
                            commentCountText.setText(generalHelper.formatNumber(commentCount));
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
                            commentInput.setText("");
                            commentInput.requestFocus();
                        } else {
                            // A non-200 reply shows the server message; the comment list and count
                            // stay as they were.
                            generalHelper.showApiError(activity, context, "" + mainResponse.getStatus(), "" + mainResponse.getMessage());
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
        final Dialog reportDialog = new Dialog(this);
        reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportDialog.setContentView(R.layout.alert_set_reminder);
        reportDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        reportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        reportDialog.show();

        TextView titleText = reportDialog.findViewById(R.id.tvAlertTitle);
        Button reportButton = reportDialog.findViewById(R.id.btnOkay);
        Button cancelButton = reportDialog.findViewById(R.id.btnCancel);
        titleText.setText(getResources().getString(R.string.report_title));
        RadioButton inappropriateOption = reportDialog.findViewById(R.id.radio5Min);
        RadioButton irrelevantOption = reportDialog.findViewById(R.id.radio10Min);
        RadioButton spamOption = reportDialog.findViewById(R.id.radio15Min);
        RadioButton radioNone = reportDialog.findViewById(R.id.radioNone);

        inappropriateOption.setTypeface(typeface);
        irrelevantOption.setTypeface(typeface);
        spamOption.setTypeface(typeface);
        radioNone.setTypeface(typeface);

        // Only three report reasons exist, so the fourth radio button is hidden.
        radioNone.setVisibility(View.GONE);

        // The reminder layout is reused: its radio buttons carry the report reasons
        inappropriateOption.setText(getResources().getString(R.string.inappropriate_post));
        irrelevantOption.setText(getResources().getString(R.string.irrelevant_post));
        spamOption.setText(getResources().getString(R.string.spam_post));


        // All four buttons get the same checked-state tint, including the hidden one.
        CompoundButtonCompat.setButtonTintList(inappropriateOption, checkedColors);
        CompoundButtonCompat.setButtonTintList(irrelevantOption, checkedColors);
        CompoundButtonCompat.setButtonTintList(spamOption, checkedColors);
        CompoundButtonCompat.setButtonTintList(radioNone, checkedColors);

        titleText.setTypeface(typeface);
        reportButton.setTypeface(typeface);
        cancelButton.setTypeface(typeface);

        // Color.parseColor throws IllegalArgumentException if the stored theme colour preference
        // is not a parseable colour string.
        reportButton.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        cancelButton.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String reportCode = "";
                // The first, second and third buttons map to "INA", "IR" and "SPAM". With nothing
                // checked no request is sent, but the dialog is still dismissed.
                if (inappropriateOption.isChecked()) {

                    reportCode = "INA";
                    reportFeed(feedId, reportCode);

                } else if (irrelevantOption.isChecked()) {

                    reportCode = "IR";
                    reportFeed(feedId, reportCode);

                } else if (spamOption.isChecked()) {

                    reportCode = "SPAM";
                    reportFeed(feedId, reportCode);

                }


                reportDialog.dismiss();

            }
        });

    }

    /**
     * Sends the feed id and reason code. Whatever status comes back, the server's message is
     * shown, and errors are dropped without notice.
     */
    private void reportFeed(String feedId, String reportCode) {

        if (NetworkUtil.isConnected(activity)) {
            BodyParameterClass c = new BodyParameterClass(generalHelper);
            c.feedId = feedId;
            c.reportType = reportCode;
            apiService.callApi(activity, "report_feed", c, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse mainResponse) {

                    if (mainResponse != null) {
                        generalHelper.showApiError(activity, context, "" + mainResponse.getStatus(), "" + mainResponse.getMessage());
                    }
                }

                @Override
                public void onError(String errorMessage) {

                }
            });
        }

    }

    /**
     * Fetches the post with the given id and renders it; all view work happens inside the
     * callback. A 200 status with a feed fills the views by type. Any other status shows the
     * not-found state and an error dialog, and onError shows the not-found state. With no
     * connection nothing is sent; an internet error and a snackbar appear instead.
     */
    public void loadFeed(String feedId) {
        // Cleared first so an earlier offline message does not linger while the new request is
        // pending.
        emptyStateText.setText("");
        if (NetworkUtil.isConnected(activity)) {
            emptyImage.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_contest_icon));
            // Request body built from the helper's stored values. feedType carries the type from
            // the previous load, or the empty string on the first call.
            BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
            bodyParameterClass.feedId = feedId;
            bodyParameterClass.feedType = postType;
            emptyImage.setImageResource(R.drawable.event_feed_empty_icon);
            // Hidden while the request runs; every failure path below makes it visible again.
            emptyLayout.setVisibility(View.GONE);
            apiService.callApi(activity, "contest_feed_by_id", bodyParameterClass, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {
                    // A null response fails every check, so the screen stays as it was.
                    if (response != null) {
                        if (response.getStatus() != null && response.getStatus() == 200) {
                            if (response.getData() != null) {
                                // A non-empty role from the reply is saved under USER_ROLE_KEY; an
                                // empty or missing role leaves the stored preference alone.
                                if (response.getData().getUserRole() != null && !response.getData().getUserRole().equalsIgnoreCase("")) {
                                    generalHelper.setPreference(Utility.USER_ROLE, response.getData().getUserRole());
                                }
                                if (response.getData().getFeed() != null) {
                                    feed = response.getData().getFeed();
                                    // postType is updated before any branch runs, so the poll test
                                    // further down and the next request both use the returned
                                    // type.
                                    postType = feed.getFeedType();

                                    bindUserHeader(feed);
                                    // The options menu is rebuilt now that the feed is known.
                                    invalidateOptionsMenu();

                                    // attendeeName becomes the first name, then a space and the
                                    // last name when each is present. For first name First and
                                    // last name Last the result is First Last.
                                    if (feed.getUserId() != null) {
                                        if (feed.getUserId().getFirstName() != null && !feed.getUserId().getFirstName().isEmpty()) {
                                            attendeeName = feed.getUserId().getFirstName();
                                        }

                                        if (feed.getUserId().getLastName() != null && !feed.getUserId().getLastName().isEmpty()) {
                                            attendeeName = attendeeName + " " + feed.getUserId().getLastName();
                                        }
                                    }

                                    // The by-line fills the post_by_msg format string with
                                    // attendeeName as its single argument.
                                    postByText.setText(getResources().getString(R.string.post_by_msg, attendeeName));

                                    if (!attendeeName.isEmpty()) {
                                        // The name is parsed as HTML, so any markup or entities in
                                        // it are rendered rather than shown raw.
                                        nameText.setText(Html.fromHtml(attendeeName));
                                    } else {
                                        nameText.setText("");
                                    }

                                    // Newlines become <br> before the text reaches splitText and
                                    // collectLinks. The caption actually shown is the trimmed text
                                    // passed through toSpannedText, and LinkMovementMethod lets
                                    // any link spans in it respond to taps.
                                    if (feed.getInfo() != null && !feed.getInfo().isEmpty()) {
                                        captionText.setVisibility(View.VISIBLE);
                                        List<String> links = generalHelper.extractLinks(feed.getInfo().replace("\n", "<br>"));
                                        generalHelper.collectLinks(feed.getInfo().replace("\n", "<br>"), links);
                                        captionText.setText(generalHelper.toClickableText(feed.getInfo().trim()));
                                        captionText.setMovementMethod(LinkMovementMethod.getInstance());
                                    } else {
                                        captionText.setText("");
                                        captionText.setVisibility(View.GONE);
                                    }

                                    // The post counts as pinned when the flag is 1 or YES, in any
                                    // letter case. Any other value, including null, gives NO.
                                    if (feed.getIsPinned() != null && (feed.getIsPinned().equalsIgnoreCase("1") || feed.getIsPinned().equalsIgnoreCase("YES"))) {
                                        feedKey = "YES";
                                    } else {
                                        feedKey = "NO";
                                    }

                                    // Counts below ten get a leading zero, so 7 shows as 07 and 12
                                    // stays 12; a missing or empty count shows 0. The count has to
                                    // parse as an int, because Integer.valueOf throws
                                    // NumberFormatException otherwise.
                                    if (feed.getCommentCount() != null && !feed.getCommentCount().isEmpty()) {
                                        commentCountText.setText((Integer.valueOf(feed.getCommentCount()) < 10 ? "0" : "") + feed.getCommentCount() + "");
                                    } else {
                                        commentCountText.setText("0");
                                    }

                                    if (feed.getLikes() != null && !feed.getLikes().isEmpty()) {
                                        likeCountText.setText((Integer.valueOf(feed.getLikes()) < 10 ? "0" : "") + feed.getLikes() + "");
                                    } else {
                                        likeCountText.setText("0");
                                    }

                                    // A liked post shows the red heart tinted with the primary
                                    // colour preference, which has to be a string Color.parseColor
                                    // accepts. An unliked post shows the grey heart in the unlike
                                    // colour.
                                    if (feed.getIsLiked() != null && feed.getIsLiked().equalsIgnoreCase("YES")) {
                                        isLiked = "YES";
                                        likeIcon.setImageResource(R.drawable.heart_red);
                                        likeIcon.setColorFilter(Color.parseColor(generalHelper.getPreference(Utility.PRIMARY_COLOR)));
                                    } else {
                                        isLiked = "NO";
                                        likeIcon.setImageResource(R.drawable.heart_grey);
                                        likeIcon.setColorFilter(context.getResources().getColor(R.color.event_feed_unlike_color));
                                    }

                                    // The type test ignores case. Each of the photo, video, poll
                                    // and intro branches sets every card's visibility, so only
                                    // that branch's card stays on screen.
                                    if (feed.getFeedType().equalsIgnoreCase("PHOTO") || feed.getFeedType().equalsIgnoreCase("SELFIE")) {
                                        photoCardLayout.setVisibility(View.VISIBLE);
                                        imageLayout.setVisibility(View.GONE);
                                        introLayout.setVisibility(View.GONE);
                                        linksLayout.setVisibility(View.GONE);
                                        pollCardLayout.setVisibility(View.GONE);
                                        captionText.setVisibility(View.VISIBLE);
                                        // localCreatedAt is parsed as a long and turned into
                                        // relative time text. Without it the time line is hidden.
                                        if (feed.getLocalCreatedAt() != null && !feed.getLocalCreatedAt().isEmpty()) {
                                            timeText.setVisibility(View.VISIBLE);
                                            timeText.setText(generalHelper.formatRelativeTime(context, Long.valueOf(feed.getLocalCreatedAt())));
                                        } else {
                                            timeText.setVisibility(View.GONE);
                                        }

                                        // Only dimensions that are present and non-empty overwrite
                                        // the stored width and height. computeImageHeight then
                                        // turns the stored pair into the image view's height.
                                        if (feed != null && feed.getImage() != null) {
                                            if (feed.getImage().getWidth() != null && !feed.getImage().getWidth().isEmpty()) {
                                                imageWidth = Integer.valueOf(feed.getImage().getWidth());
                                            }

                                            if (feed.getImage().getHeight() != null && !feed.getImage().getHeight().isEmpty()) {
                                                imageHeight = Integer.valueOf(feed.getImage().getHeight());
                                            }

                                            mainImage.getLayoutParams().height = generalHelper.getScaledHeight(activity, imageHeight, imageWidth);

                                            if (feed.getImage().getOrignal() != null && !feed.getImage().getOrignal().isEmpty()) {
                                                // The photo URL is BASE_URL, then contest/, the
                                                // stored contest id, a slash, then the image's
                                                // original file name.
                                                imageUrl = ApiClient.BASE_URL + "contest/" + generalHelper.getPreference(Utility.EVENT_ID) + "/" + feed.getImage().getOrignal();
                                                // ImageDisplayer receives the target view and its
                                                // progress bar, then loads the URL with the shared
                                                // Glide options.
                                                ImageDisplayer helper = new ImageDisplayer(mainImage, imageProgressBar);
                                                helper.display(imageUrl, glideOptions, activity, context);
                                            }
                                        }

                                    } else if (feed.getFeedType().equalsIgnoreCase("VIDEO")) {
                                        photoCardLayout.setVisibility(View.GONE);
                                        imageLayout.setVisibility(View.VISIBLE);
                                        introLayout.setVisibility(View.GONE);
                                        linksLayout.setVisibility(View.GONE);
                                        pollCardLayout.setVisibility(View.GONE);
                                        captionText.setVisibility(View.VISIBLE);

                                        // The play button appears on every video post; what a tap
                                        // does is decided by the sub type at tap time.
                                        playButton.setVisibility(View.VISIBLE);

                                        if (feed.getLocalCreatedAt() != null && !feed.getLocalCreatedAt().isEmpty()) {
                                            timeText.setVisibility(View.VISIBLE);
                                            timeText.setText(generalHelper.formatRelativeTime(context, Long.valueOf(feed.getLocalCreatedAt())));
                                        } else {
                                            timeText.setVisibility(View.GONE);
                                        }

                                        if (feed != null && feed.getImage() != null) {
                                            if (feed.getImage().getWidth() != null && !feed.getImage().getWidth().isEmpty()) {
                                                imageWidth = Integer.valueOf(feed.getImage().getWidth());
                                            }

                                            if (feed.getImage().getHeight() != null && !feed.getImage().getHeight().isEmpty()) {
                                                imageHeight = Integer.valueOf(feed.getImage().getHeight());
                                            }
                                        }

                                        // The thumbnail and the web view get the same computed
                                        // height, so the embedded player fills exactly the area
                                        // the thumbnail used.
                                        videoThumbnail.getLayoutParams().height = generalHelper.getScaledHeight(activity, imageHeight, imageWidth);
                                        videoView.getLayoutParams().height = generalHelper.getScaledHeight(activity, imageHeight, imageWidth);

                                        if (feed.getImageUrl() != null && !feed.getImageUrl().isEmpty()) {
                                            // Thumbnails for NATIVE videos sit under the contest's
                                            // videos/thumb/ path on BASE_URL. For other sub types
                                            // imageUrl is used exactly as given. Both paths set
                                            // no_video as the placeholder and error image on the
                                            // shared options before loading.
                                            if (feed.getVideoSubType() != null && feed.getVideoSubType().equalsIgnoreCase("NATIVE")) {
                                                imageUrl = ApiClient.BASE_URL + "contest/" + generalHelper.getPreference(Utility.EVENT_ID) + "/videos/thumb/" + feed.getImageUrl();
                                                glideOptions.placeholder(R.drawable.no_video);
                                                glideOptions.error(R.drawable.no_video);
                                                ImageDisplayer helper = new ImageDisplayer(videoThumbnail, outerProgressBar);
                                                helper.display(imageUrl, glideOptions, activity, context);
                                            } else {
                                                imageUrl = feed.getImageUrl();
                                                glideOptions.placeholder(R.drawable.no_video);
                                                glideOptions.error(R.drawable.no_video);
                                                ImageDisplayer helper = new ImageDisplayer(videoThumbnail, outerProgressBar);
                                                helper.display(imageUrl, glideOptions, activity, context);
                                            }
                                        }

                                        // Captures this response's feed, so a tap acts on this
                                        // post even if a later load replaces the field.
                                        Feed videoFeed = feed;
                                        playButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A null sub type makes the tap do nothing, and so
                                                // does any sub type other than FACEBOOK, VIMEO,
                                                // NATIVE or YOUTUBE.
                                                if (videoFeed.getVideoSubType() != null) {
                                                    if (videoFeed.getVideoSubType().equalsIgnoreCase("FACEBOOK") || videoFeed.getVideoSubType().equalsIgnoreCase("VIMEO")) {
                                                        String videoUrl = videoFeed.getVideo();
                                                        if (videoUrl != null && !videoUrl.isEmpty()) {
                                                            if (!videoUrl.startsWith("http://") && !videoUrl.startsWith("https://"))
                                                                videoUrl = "http://" + videoUrl;

                                                            // Any exception from startActivity, such as no app
                                                            // able to handle the URI, is printed and dropped, so
                                                            // the tap does not crash the screen.
                                                            try {
                                                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                                                                context.startActivity(i);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    } else if (videoFeed.getVideoSubType().equalsIgnoreCase("NATIVE")) {
                                                        if (videoFeed.getVideo() != null && !videoFeed.getVideo().isEmpty()) {

                                                            // Native videos play from the contest's videos/ path
                                                            // in FullScreenVideoPlay. The extras carry that
                                                            // address and native as the source.
                                                            String fullVideoUrl = ApiClient.BASE_URL + "contest/" + generalHelper.getPreference(Utility.EVENT_ID) + "/videos/" + videoFeed.getVideo();
                                                            videoFullUrl = ApiClient.BASE_URL + "contest/" + generalHelper.getPreference(Utility.EVENT_ID) + "/videos/" + videoFeed.getVideo();

                                                            Intent videoIntent = new Intent(context, FullScreenVideoPlay.class);
                                                            videoIntent.putExtra("videoUrl", fullVideoUrl);
                                                            videoIntent.putExtra("camefrom", "native");
                                                            videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            context.startActivity(videoIntent);
                                                        }
                                                    } else if (videoFeed.getVideoSubType().equalsIgnoreCase("YOUTUBE")) {
                                                        if (videoFeed.getVideo() != null && !videoFeed.getVideo().isEmpty()) {
                                                            // YouTube videos play in place: the web view and its
                                                            // progress bar are shown, and setupVideoWebView
                                                            // receives the raw video value.
                                                            videoFullUrl = videoFeed.getVideo();
                                                            videoView.setVisibility(View.VISIBLE);
                                                            webProgressBar.setVisibility(View.VISIBLE);
                                                            setupVideoWebView(videoView, videoFeed.getVideo());
                                                        }

                                                    }
                                                }
                                            }
                                        });

                                    } else if (feed.getFeedType().equalsIgnoreCase("POLLS")) {
                                        photoCardLayout.setVisibility(View.GONE);
                                        imageLayout.setVisibility(View.GONE);
                                        introLayout.setVisibility(View.GONE);
                                        linksLayout.setVisibility(View.GONE);
                                        pollCardLayout.setVisibility(View.VISIBLE);
                                        captionText.setVisibility(View.GONE);

                                        // The question goes through the same newline-to-<br> and
                                        // span conversion as the caption. It is hidden when empty.
                                        if (feed.getPollQuestion() != null && !feed.getPollQuestion().isEmpty()) {
                                            pollQuestionText.setVisibility(View.VISIBLE);
                                            List<String> links = generalHelper.extractLinks(feed.getPollQuestion().replace("\n", "<br>"));
                                            generalHelper.collectLinks(feed.getPollQuestion().replace("\n", "<br>"), links);
                                            pollQuestionText.setText(generalHelper.toClickableText(feed.getPollQuestion().trim()));
                                        } else {
                                            pollQuestionText.setVisibility(View.GONE);
                                        }

                                        // Total votes is the sum of each option's hits, skipping
                                        // null options and empty counts. Options with hits 3, 0
                                        // and 5 give 8.
                                        int totalVotes = 0;
                                        if (feed != null && feed.getOption() != null && feed.getOption().size() > 0) {
                                            for (int i = 0; i < feed.getOption().size(); i++) {
                                                if (feed.getOption().get(i) != null && feed.getOption().get(i).getHits() != null && !feed.getOption().get(i).getHits().isEmpty()) {
                                                    totalVotes = totalVotes + Integer.valueOf(feed.getOption().get(i).getHits());
                                                }
                                            }
                                        }

                                        // The status starts as the lower-cased closed string. It
                                        // becomes the formatPollEnd text when an end time in
                                        // milliseconds is present.
                                        pollStatusText = getResources().getString(R.string.closed).toLowerCase();

                                        if (feed != null && feed.getPollEndMilli() != null && !feed.getPollEndMilli().isEmpty()) {
                                            pollStatusText = generalHelper.getTimeLeft(EntryFeedPostInfoActivity.this, Long.valueOf(feed.getPollEndMilli()));
                                        } else {
                                            pollStatusText = getResources().getString(R.string.closed).toLowerCase();
                                        }

                                        // The vote line joins the count, the singular or plural
                                        // word, and the status. A total of 1 gives 1, vote, a dot,
                                        // then the status; a total of 8 uses votes instead.
                                        voteCountText.setText(totalVotes == 1 ? totalVotes + " " + getResources().getString(R.string.vote) + " . " + pollStatusText : totalVotes + " " + getResources().getString(R.string.votes) + " . " + pollStatusText);

                                        // hasVoted is true only when the status text equals the
                                        // closed string, ignoring case. A formatPollEnd result
                                        // that matches it therefore also counts as closed.
                                        if (pollStatusText.equalsIgnoreCase(getResources().getString(R.string.closed).toLowerCase())) {
                                            hasVoted = true;
                                        } else {
                                            hasVoted = false;
                                        }

                                        // postType was set from this same feed above, so this test
                                        // holds here. RADIO polls are drawn in the radio group and
                                        // every other poll type as a plain option list; each
                                        // choice hides the other view.
                                        if (postType.equalsIgnoreCase("POLLS")) {
                                            if (feed != null && feed.getPollType() != null && feed.getPollType().equalsIgnoreCase("RADIO")) {
                                                pollOptionsLayout.setVisibility(View.GONE);
                                                pollRadioGroup.setVisibility(View.VISIBLE);
                                                showPollOptions(feed, pollRadioGroup, hasVoted, position);
                                            } else {
                                                pollOptionsLayout.setVisibility(View.VISIBLE);
                                                pollRadioGroup.setVisibility(View.GONE);
                                                addPollOptions(feed, pollOptionsLayout, hasVoted, position);
                                            }
                                        }

                                    } else if (feed.getFeedType().equalsIgnoreCase("INTRO")) {
                                        photoCardLayout.setVisibility(View.GONE);
                                        imageLayout.setVisibility(View.GONE);
                                        introLayout.setVisibility(View.VISIBLE);
                                        linksLayout.setVisibility(View.GONE);
                                        pollCardLayout.setVisibility(View.GONE);
                                        captionText.setVisibility(View.VISIBLE);

                                        List<LikedBy> likedByList = new ArrayList<>();

                                        // The button background is cast to GradientDrawable and
                                        // recoloured, so the layout must give it that drawable
                                        // type. Liked posts get the disabled colour and the
                                        // interested text; others get the primary colour and the
                                        // i_m_interested text.
                                        if (feed.getIsLiked() != null && feed.getIsLiked().equalsIgnoreCase("YES")) {
                                            ((GradientDrawable) interestButton.getBackground()).setColor(context.getResources().getColor(R.color.disabled_button_color));
                                            interestButton.setText(getResources().getString(R.string.interested));
                                        } else {
                                            ((GradientDrawable) interestButton.getBackground()).setColor(Color.parseColor(generalHelper.getPreference(Utility.PRIMARY_COLOR)));
                                            interestButton.setText(getResources().getString(R.string.i_m_interested));
                                        }

                                        introIcon.setColorFilter(Color.parseColor(generalHelper.getPreference(Utility.PRIMARY_COLOR)));
                                        // LOOK and OFFER each pick a label and an icon. Any other
                                        // intro type leaves both as they were.
                                        if (feed.getIntroType() != null && feed.getIntroType().equalsIgnoreCase("LOOK")) {
                                            introLabel.setText(getResources().getString(R.string.looking_for));
                                            introIcon.setImageResource(R.drawable.looking_for_icon);
                                        } else if (feed.getIntroType() != null && feed.getIntroType().equalsIgnoreCase("OFFER")) {
                                            introLabel.setText(getResources().getString(R.string.offering));
                                            introIcon.setImageResource(R.drawable.offering_icon);
                                        }

                                        if (feed.getLocalCreatedAt() != null && !feed.getLocalCreatedAt().isEmpty()) {
                                            timeText.setVisibility(View.VISIBLE);
                                            timeText.setText(generalHelper.formatRelativeTime(context, Long.valueOf(feed.getLocalCreatedAt())));
                                        } else {
                                            timeText.setVisibility(View.GONE);
                                        }

                                        boolean owner = false;

                                        // The viewer owns the post when the post's user id matches
                                        // the stored USER_ID_KEY, ignoring case. Owners get no
                                        // interest button.
                                        if (feed.getUserId() != null && feed.getUserId().getId() != null && feed.getUserId().getId().equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                            interestButton.setVisibility(View.GONE);
                                            owner = true;
                                        } else {
                                            interestButton.setVisibility(View.VISIBLE);
                                            owner = false;
                                        }

                                        // Only the post's owner sees who is interested
                                        if (owner && feed.getLikedBy() != null && feed.getLikedBy().size() > 0) {
                                            likedByText.setVisibility(View.VISIBLE);
                                            // With three or more people, the text names the first
                                            // two, then adds and, the remaining count, then the
                                            // verb. Five people give name0, name1 and 3 others
                                            // are_interested. Smaller lists go to the else branch
                                            // below.
                                            if (feed.getLikedBy().size() > 2) {
                                                likedByList.addAll(feed.getLikedBy());

                                                SpannableStringBuilder ssb = new SpannableStringBuilder();
                                                for (int i = 0; i < 2; i++) {
                                                    if (feed.getLikedBy().get(i) != null) {
                                                        // Only the first entry falls back to the last name
                                                        // alone when its first name is empty. The second
                                                        // entry joins its first and last names with a space.
                                                        String likedByName = "";

                                                        if (feed.getLikedBy().get(i).getFirstName() != null && !feed.getLikedBy().get(i).getFirstName().isEmpty()) {
                                                            likedByName = feed.getLikedBy().get(i).getFirstName();
                                                        }

                                                        if (feed.getLikedBy().get(i).getLastName() != null && !feed.getLikedBy().get(i).getLastName().isEmpty()) {
                                                            if (i == 0 && likedByName.isEmpty()) {
                                                                likedByName = feed.getLikedBy().get(i).getLastName();
                                                            } else {
                                                                likedByName = likedByName + " " + feed.getLikedBy().get(i).getLastName();
                                                            }
                                                        }

                                                        // A comma and a space after the first name separate
                                                        // it from the second name.
                                                        if (i == 0) {
                                                            likedByName = likedByName + ", ";
                                                        }

                                                        // Names use the dark text colour and the joining
                                                        // words use the normal text colour, so the names
                                                        // stand out in the summary.
                                                        SpannableString spannableString = new SpannableString(likedByName);
                                                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimaryDark));
                                                        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), 0);
                                                        ssb.append(spannableString);
                                                    }
                                                }


                                                if (feed.getLikedBy().size() > 2) {
                                                    SpannableString and = new SpannableString(" " + getResources().getString(R.string.and) + " ");
                                                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimary));
                                                    and.setSpan(foregroundColorSpan, 0, and.length(), 0);
                                                    ssb.append(and);

                                                    // With 3 extra people this builds 3 others and
                                                    // are_interested. With exactly 1 extra it builds 1
                                                    // other and is_interested.
                                                    String others = (feed.getLikedBy().size() - 2) == 1 ? (feed.getLikedBy().size() - 2) + " " + getResources().getString(R.string.other) + " " : (feed.getLikedBy().size() - 2) + " " + getResources().getString(R.string.others) + " ";
                                                    SpannableString othersSpannable = new SpannableString(others);
                                                    ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimaryDark));
                                                    othersSpannable.setSpan(foregroundColorSpan1, 0, others.length(), 0);
                                                    ssb.append(othersSpannable);

                                                    String interested = (feed.getLikedBy().size() - 2) == 1 ? getResources().getString(R.string.is_interested) : getResources().getString(R.string.are_interested);
                                                    SpannableString interestedSpanned = new SpannableString(interested);
                                                    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimary));
                                                    interestedSpanned.setSpan(foregroundColorSpan2, 0, interestedSpanned.length(), 0);
                                                    ssb.append(interestedSpanned);
                                                } else {
                                                    String interested = getResources().getString(R.string.are_interested);
                                                    SpannableString interestedSpanned = new SpannableString(" " + interested);
                                                    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimary));
                                                    interestedSpanned.setSpan(foregroundColorSpan2, 0, interestedSpanned.length(), 0);
                                                    ssb.append(interestedSpanned);
                                                }

                                                // Tapping the summary opens FeedLikeListActivity
                                                // with this feed id and the interests title, so the
                                                // full list of people can be seen.
                                                likedByText.setText(ssb, TextView.BufferType.SPANNABLE);
                                                likedByText.setMovementMethod(LinkMovementMethod.getInstance());
                                                likedByText.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent feedLikeListIntent = new Intent(activity, FeedLikeListActivity.class);
                                                        feedLikeListIntent.putExtra("cameFrom", "feedLikeList");
                                                        feedLikeListIntent.putExtra("feedId", feedId);
                                                        feedLikeListIntent.putExtra("title", getResources().getString(R.string.interests));
                                                        startActivity(feedLikeListIntent);
                                                    }
                                                });

                                            } else {
                                                // For one or two people, every name is listed. With
                                                // two, and goes between the names and the verb is
                                                // are_interested; one person gets is_interested.
                                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                                                for (int i = 0; i < feed.getLikedBy().size(); i++) {
                                                    String likedByName = "";
                                                    if (feed.getLikedBy().get(i).getFirstName() != null && !feed.getLikedBy().get(i).getFirstName().isEmpty()) {
                                                        likedByName = feed.getLikedBy().get(i).getFirstName();
                                                    }

                                                    if (feed.getLikedBy().get(i).getLastName() != null && !feed.getLikedBy().get(i).getLastName().isEmpty()) {
                                                        if (i == 0 && likedByName.isEmpty()) {
                                                            likedByName = feed.getLikedBy().get(i).getLastName();
                                                        } else {
                                                            likedByName = likedByName + " " + feed.getLikedBy().get(i).getLastName();
                                                        }
                                                    }

                                                    SpannableString nameString = null;
                                                    ForegroundColorSpan foregroundColorSpan = null;

                                                    // For the first of two entries, the name is appended
                                                    // here. nameString then switches to the joining
                                                    // word, which the shared append below adds.
                                                    if (feed.getLikedBy().size() > 1 && i == 0) {
                                                        nameString = new SpannableString(likedByName);
                                                        foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimaryDark));
                                                        nameString.setSpan(foregroundColorSpan, 0, nameString.length(), 0);
                                                        spannableStringBuilder.append(nameString);

                                                        if (feed.getLikedBy().size() > 1) {
                                                            nameString = new SpannableString(" " + getResources().getString(R.string.and) + " ");
                                                            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimary));
                                                        }
                                                    } else {
                                                        nameString = new SpannableString(likedByName);
                                                        foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimaryDark));
                                                    }

                                                    nameString.setSpan(foregroundColorSpan, 0, nameString.length(), 0);
                                                    spannableStringBuilder.append(nameString);
                                                }

                                                SpannableString is = new SpannableString(" " + getResources().getString(R.string.is_interested));
                                                if (feed.getLikedBy().size() > 1) {
                                                    is = new SpannableString(" " + getResources().getString(R.string.are_interested));
                                                }
                                                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimary));
                                                is.setSpan(foregroundColorSpan, 0, is.length(), 0);
                                                spannableStringBuilder.append(is);

                                                likedByText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
                                                likedByText.setMovementMethod(LinkMovementMethod.getInstance());
                                                likedByText.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent feedLikeListIntent = new Intent(activity, FeedLikeListActivity.class);
                                                        feedLikeListIntent.putExtra("cameFrom", "feedLikeList");
                                                        feedLikeListIntent.putExtra("feedId", feedId);
                                                        feedLikeListIntent.putExtra("title", getResources().getString(R.string.interests));
                                                        startActivity(feedLikeListIntent);
                                                    }
                                                });
                                            }
                                        } else {
                                            // Non-owners, and posts with nobody interested, get no
                                            // summary line.
                                            likedByText.setVisibility(View.GONE);
                                        }

                                    } else if (feed.getFeedType().equalsIgnoreCase("LINKS")) {
                                        // Title, description and URL are each rendered from HTML
                                        // when present and hidden when absent. The matching field
                                        // keeps the raw string, or the empty string.
                                        if (feed.getTitle() != null && !feed.getTitle().isEmpty()) {
                                            linkTitle = "" + feed.getTitle();
                                            linkTitleText.setText(Html.fromHtml(feed.getTitle()));
                                            linkTitleText.setVisibility(View.VISIBLE);
                                        } else {
                                            linkTitle = "";
                                            linkTitleText.setText("");
                                            linkTitleText.setVisibility(View.GONE);
                                        }

                                        if (feed.getDescription() != null && !feed.getDescription().isEmpty()) {
                                            description = "" + feed.getDescription();
                                            descriptionText.setText(Html.fromHtml(feed.getDescription()));
                                            descriptionText.setVisibility(View.VISIBLE);
                                        } else {
                                            description = "";
                                            descriptionText.setText("");
                                            descriptionText.setVisibility(View.GONE);
                                        }

                                        if (feed.getUrl() != null && !feed.getUrl().isEmpty()) {
                                            linkUrl = "" + feed.getUrl();
                                            linkUrlText.setText(Html.fromHtml(feed.getUrl()));
                                            linkUrlText.setVisibility(View.VISIBLE);
                                        } else {
                                            linkUrl = "";
                                            linkUrlText.setText("");
                                            linkUrlText.setVisibility(View.GONE);
                                        }

                                        // A new RequestOptions replaces the shared field. This
                                        // drops the no_video images and gives link previews a wide
                                        // placeholder on error and high load priority.
                                        glideOptions = new RequestOptions();
                                        glideOptions.error(R.drawable.section_image_placeholde_wide);
                                        glideOptions.priority(Priority.HIGH);

                                        if (feed != null && feed.getImage() != null) {
                                            if (feed.getImage().getWidth() != null && !feed.getImage().getWidth().isEmpty()) {
                                                imageWidth = Integer.valueOf(feed.getImage().getWidth());
                                            }

                                            if (feed.getImage().getHeight() != null && !feed.getImage().getHeight().isEmpty()) {
                                                imageHeight = Integer.valueOf(feed.getImage().getHeight());
                                            }
                                        }

                                        // The link preview image loads from the feed's image URL
                                        // exactly as given, and is hidden when there is none.
                                        if (feed.getImageUrl() != null && !feed.getImageUrl().isEmpty()) {
                                            linkImage.setVisibility(View.VISIBLE);
                                            ImageDisplayer helper = new ImageDisplayer(linkImage, linkImageProgress);
                                            helper.display(feed.getImageUrl(), glideOptions, activity, context);
                                        } else {
                                            linkImage.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }

                            // Show the "less" toggle only for captions longer than five lines
                            captionText.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted so it runs after layout, because getLineCount reports
                                    // 0 before the text has been laid out. It runs for every 200
                                    // reply, even one without data.
                                    if (captionText.getLineCount() > 5) {
                                        captionToggleText.setText(getResources().getString(R.string.less));
                                        captionToggleText.setVisibility(View.VISIBLE);
                                    } else {
                                        captionToggleText.setVisibility(View.GONE);
                                    }
                                }
                            });

                            // Same check for captionIntroText, with introToggleText acting as its
                            // less toggle.
                            captionIntroText.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (captionIntroText.getLineCount() > 5) {
                                        introToggleText.setText(getResources().getString(R.string.less));
                                        introToggleText.setVisibility(View.VISIBLE);
                                    } else {
                                        introToggleText.setVisibility(View.GONE);
                                    }
                                }
                            });

                        } else {
                            // Any status other than 200, including a missing one, shows the
                            // not-found state. actionInProgress is set before the menu is rebuilt,
                            // and every card is hidden.
                            postByText.setText(getResources().getString(R.string.post_not_found));
                            actionInProgress = true;
                            invalidateOptionsMenu();
                            emptyLayout.setVisibility(View.VISIBLE);

                            photoCardLayout.setVisibility(View.GONE);
                            imageLayout.setVisibility(View.GONE);
                            introLayout.setVisibility(View.GONE);
                            linksLayout.setVisibility(View.GONE);
                            pollCardLayout.setVisibility(View.GONE);
                            captionText.setVisibility(View.GONE);

                            // The dialog shows the status and message, each converted to a string
                            // by concatenation. The dialog is skipped when there is no status.
                            if (response.getStatus() != null) {
                                generalHelper.showApiError(activity, context, response.getStatus() + "", response.getMessage() + "");
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // Request failures set actionInProgress, rebuild the menu, and show the
                    // not-found text over the empty layout.
                    actionInProgress = true;
                    invalidateOptionsMenu();
                    postByText.setText(getResources().getString(R.string.post_not_found));
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Offline: no request is sent. The empty layout shows the internet icon and message,
            // the by-line is cleared, and a snackbar repeats the message.
            invalidateOptionsMenu();
            emptyStateText.setText(getResources().getString(R.string.internet_err));
            emptyImage.setImageResource(R.drawable.internet);
            postByText.setText("");
            emptyLayout.setVisibility(View.VISIBLE);
            // The snackbar is attached to the first child of the activity's content frame, which
            // is the root view of the layout passed to setContentView.
            ViewGroup view = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            generalHelper.showSnackbar(view, getResources().getString(R.string.internet_err));
        }
    }

    /**
     * Binds views, applies the theme color to the toolbar, post button, spinners and progress
     * rings, and attaches the comment, like, link and scroll listeners. Calling it twice would
     * stack a second TextWatcher on the comment input.
     */
    public void initViews() {

        // The loading dialog cannot be dismissed by the user, so it stays up until code closes it.
        loadingDialog = new LoadingDialog(context, false);
        loadingDialog.setCancelable(false);

        // Image loads using these options get high priority and fall back to the wide placeholder
        // drawable when they fail.
        glideOptions = new RequestOptions();
        glideOptions.priority(Priority.HIGH);
        glideOptions.error(com.torritra.preview.R.drawable.section_image_placeholde_wide);

        toolbar = findViewById(R.id.toolbar);
        winnerContainer = findViewById(R.id.frmWinner);
        flagImage = findViewById(R.id.imgFlag);
        nonWinnerContainer = findViewById(R.id.linTime);
        rankText = findViewById(R.id.txtWinnerRank);
        topDivider = findViewById(R.id.winnerDividerTop);
        bottomDivider = findViewById(R.id.winnerDividerBottom);
        postByText = findViewById(R.id.toolbar_title);
        // The title starts blank.
        postByText.setText("");
        commentList = findViewById(R.id.commentList);
        commentInput = findViewById(R.id.etComment);
        // Color.parseColor throws IllegalArgumentException when the stored theme color string is
        // not a parseable color, so the preference must hold a value such as #RRGGBB before this
        // screen opens.
        generalHelper.setCursorColor(commentInput,
                Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));

        postButton = findViewById(R.id.btnPost);
        progressBar = findViewById(R.id.progressBar);
        // SRC_IN keeps the spinner's own shape and replaces only its color with the theme color.
        progressBar.getIndeterminateDrawable().setColorFilter(
                Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)),
                android.graphics.PorterDuff.Mode.SRC_IN);
        scrollView = findViewById(R.id.nested_scroll_view);

        toolbar.setBackgroundColor(themeColor);
        postButton.setTextColor(themeColor);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these two
        // lines must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        captionToggleText = findViewById(R.id.txtExpandText);
        introToggleText = findViewById(R.id.txtExpandTextIntro);
        emptyLayout = findViewById(R.id.lin_no_search_result_found);
        emptyStateText = findViewById(R.id.txtEmpty);
        emptyImage = findViewById(R.id.imgEmpty);
        webProgressBar = findViewById(R.id.webviewProgress);
        profileImage = findViewById(R.id.ivProfileImage);
        organizationText = findViewById(R.id.txtOrganization);
        nameText = findViewById(R.id.txtName);
        captionText = findViewById(R.id.txtCaption);
        timeText = findViewById(R.id.txtTime);
        commentCountText = findViewById(R.id.txtCommentCounts);
        likeCountText = findViewById(R.id.txtLikeCounts);
        likedByText = findViewById(R.id.txtPeopleLiked);
        mainImage = findViewById(R.id.ivPhotoCard);
        likeIcon = findViewById(R.id.ivLike);
        playButton = findViewById(R.id.ivPlay);
        videoThumbnail = findViewById(R.id.ivVideoImage);
        videoView = findViewById(R.id.wvVideo);
        outerProgressBar = findViewById(R.id.circularProgressBarVideo);
        imageProgressBar = findViewById(R.id.circularProgressBarPhoto);

        linkImageProgress = findViewById(R.id.circularProgressBarLink);
        // Each ring starts with a primary value of 0 and a secondary value of 100.
        linkImageProgress.setProgressValue(0);
        linkImageProgress.setProgressValue2(100);
        linkImageProgress.setProgressColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));

        imageProgressBar.setProgressValue(0);
        imageProgressBar.setProgressValue2(100);
        imageProgressBar.setProgressColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));

        outerProgressBar.setProgressValue(0);
        outerProgressBar.setProgressValue2(100);
        outerProgressBar.setProgressColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));

        interestButton = findViewById(R.id.btnOfferingLookingFor);
        introIcon = findViewById(R.id.ivOfferingLookingFor);
        offeringLayout = findViewById(R.id.relOfferingLookingFor);
        captionIntroText = findViewById(R.id.txtCaptionIntro);
        introLabel = findViewById(R.id.txtOfferingLookingFor);
        likeContainer = findViewById(R.id.linearLike);
        // LinkMovementMethod lets taps on links inside both caption texts be handled as link
        // clicks instead of plain text.
        captionText.setMovementMethod(LinkMovementMethod.getInstance());
        captionIntroText.setMovementMethod(LinkMovementMethod.getInstance());

        ((GradientDrawable) offeringLayout.getBackground()).setStroke(
                (int) generalHelper.dpToPx(context,
                        context.getResources().getDimension(com.torritra.preview.R.dimen._1dp)),
                themeColor);
        // The stroke call above casts the box background to GradientDrawable, so the layout must
        // give it a shape drawable. Its 1dp dimension is converted to pixels first. The label and
        // icon then take the theme color.
        introLabel.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        introIcon.setColorFilter(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));

        photoCardLayout = findViewById(R.id.linearPhotoCard);
        imageLayout = findViewById(R.id.linearVideoCard);
        linksLayout = findViewById(R.id.linearLinkCard);
        pollCardLayout = findViewById(R.id.linearPollCard);
        introLayout = findViewById(R.id.linearLookingForCard);
        linkImage = findViewById(R.id.imgLink);
        linkTitleText = findViewById(R.id.txtTitle);
        descriptionText = findViewById(R.id.txtDesc);
        linkUrlText = findViewById(R.id.txtUrl);
        pollRadioGroup = findViewById(R.id.radioGroupPoll);
        pollOptionsLayout = findViewById(R.id.linearCheckBox);
        topRow = findViewById(R.id.linearTopRow);
        bottomRow = findViewById(R.id.linearBottomRow);
        ongoingContainer = findViewById(R.id.linearPostComment);
        commentContainer = findViewById(R.id.linearComment);

        voteCountText = findViewById(R.id.txtVoteCountWithTime);
        pollQuestionText = findViewById(R.id.tvPollQuestion);
        bottomRow.setVisibility(View.VISIBLE);
        topRow.setVisibility(View.VISIBLE);

        // Nested scrolling is turned off so the list scrolls with the outer NestedScrollView,
        // which lets that view's scroll listener detect the bottom of the comments.
        layoutManager = new WrapContentLinearLayoutManager(context);
        commentList.setLayoutManager(layoutManager);
        commentList.setNestedScrollingEnabled(false);

        if (canComment == 1) {
            commentList.setVisibility(View.VISIBLE);
        } else {
            commentList.setVisibility(View.GONE);
        }

        // A negative attribute means "state not checked", so the first state set matches unchecked
        // buttons and the second matches checked ones.
        checkedColors = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{
                        Color.parseColor("#BDBDBD"),
                        Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR))
                });

        // The post button is enabled only while the normalized, trimmed text is non-empty; typing
        // only spaces keeps it disabled.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (generalHelper.formatPostText(charSequence.toString()).trim().isEmpty()) {
                    postButton.setClickable(false);
                    postButton.setEnabled(false);
                } else {
                    postButton.setClickable(true);
                    postButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Scrolls to the end first so the input is not hidden at the bottom of the page when it
        // gets focus.
        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.fullScroll(View.FOCUS_DOWN);
                commentInput.requestFocus();
            }
        });
        // Posting disables the button before the request is sent, so repeated taps cannot send the
        // same comment twice. The keyboard is hidden, and the same normalized, trimmed text that
        // the TextWatcher checked is sent.
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(generalHelper.formatPostText(commentInput.getText().toString()).trim()
                        .equalsIgnoreCase(""))) {
                    postButton.setClickable(false);
                    postButton.setEnabled(false);
                    generalHelper.hideKeyboard(activity);
                    postComment(feedId, generalHelper.formatPostText(commentInput.getText().toString())
                            .trim());
                }
            }
        });
        likeCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A count shown as "00" means no likes, so no list is opened; otherwise the like
                // list opens with this feed id and the cameFrom tag.
                if (!(likeCountText.getText().toString().equalsIgnoreCase("00"))) {
                    if (feed != null && feed.getId() != null) {
                        Intent intent = new Intent(activity, FeedLikeListActivity.class);
                        intent.putExtra("cameFrom", "entryContestAdapter");
                        intent.putExtra("feedId", feed.getId());
                        activity.startActivity(intent);
                    }
                }
            }
        });

        linksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Uri webpage = Uri.parse(linkUrlText.getText().toString().trim());
                    if (!linkUrl.trim().startsWith("http://")
                            && !linkUrl.trim().startsWith("https://")) {
                        webpage = Uri.parse("http://" + linkUrl.trim());
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.setData(webpage);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // resolveActivity returns null when no app can handle the intent; skipping
                    // startActivity then avoids ActivityNotFoundException.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    generalHelper.printLog("Error_loading_url", ex.getMessage() + " ");
                }
            }
        });

        // Detects the bottom of the page for loading more comments. The largest possible scrollY
        // is the last child's height minus the viewport height. For example, with a 3000px child
        // and a 1200px view, loading starts once scrollY reaches 1800 while scrolling down.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX
                    , int oldScrollY) {
                // The null check covers the case where the scroll view has no child yet, so
                // getMeasuredHeight is never called on null.
                if (v.getChildAt(v.getChildCount() - 1) != null) {

                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() -
                            v.getMeasuredHeight())) && scrollY > oldScrollY) {

                        if (!hasReachedLastPage && !isLoadingMore) {
                            isLoadingMore = true;
                            progressBar.setVisibility(View.VISIBLE);
                            // The scroll callback runs on the main thread, so this Handler posts
                            // there. loadComments runs 500 ms later, after the progress bar is
                            // already visible.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadComments(String.valueOf(currentPage));
                                }
                            }, 500);
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles server events by method name; names other than POLL_RESULT and POLL_DELETED are
     * ignored. An event changes this screen only when its id matches the shown feed's id, compared
     * ignoring case.
     */
    @Override
    public void onApiResponse(String methodName, JSONObject response) {
        if (methodName.equalsIgnoreCase(Utility.POLL_RESULT)) {
            try {
                if (response == null) {
                    return;
                }
                if (response.has("_id")) {
                    String id = response.getString("_id");
                    if (feed != null && feed.getId() != null && feed.getId()
                            .equalsIgnoreCase(id)) {
                        // The result object maps option ids to new values. Only options found in
                        // it are updated. For example, a result with key a set to "3" changes
                        // option a to "3" and leaves option b as it was.
                        if (response.has("result")) {
                            JSONObject jsonObject = response.getJSONObject("result");
                            for (int i = 0; i < feed.getPollResult().size(); i++) {
                                if (jsonObject.has(feed.getPollResult()
                                        .get(i).getId())) {
                                    feed.getPollResult().get(i).setValue(jsonObject.getString(
                                            feed.getPollResult().get(i).getId()));
                                }
                            }
                        }
                        // All view changes go through runOnUiThread because views may only be
                        // touched on the main thread; if the caller is already on it, the runnable
                        // runs at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A poll type of RADIO, in any case, redraws the options in the
                                // radio group; any other type, or null, uses the checkbox layout.
                                // The unused container is hidden.
                                if (feed.getPollType() != null && feed.getPollType()
                                        .equalsIgnoreCase("RADIO")) {
                                    pollOptionsLayout.setVisibility(View.GONE);
                                    pollRadioGroup.setVisibility(View.VISIBLE);
                                    showPollOptions(feed, pollRadioGroup, hasVoted, position);
                                } else {
                                    pollOptionsLayout.setVisibility(View.VISIBLE);
                                    pollRadioGroup.setVisibility(View.GONE);
                                    addPollOptions(feed, pollOptionsLayout, hasVoted, position);
                                }
                                // The updated feed and its position go to every listener that is
                                // registered: the home feed, the all-feed list and each filter
                                // tab. Each listener is null-checked first.
                                if (FeedHomeFragment.feedUpdateListener != null) {
                                    FeedHomeFragment.feedUpdateListener.onFeedUpdated(position, feed);
                                }
                                if (AllFeedFragment.feedUpdateListener != null) {
                                    AllFeedFragment.feedUpdateListener.onFeedUpdated(position, feed);
                                }

                                if (FeedFilterFragment.feedItems != null && FeedFilterFragment.feedItems.size() > 0) {
                                    for (int i = 0; i < FeedFilterFragment.feedItems.size(); i++) {
                                        if (FeedFilterFragment.feedItems.get(i).listener != null) {
                                            FeedFilterFragment.feedItems.get(i).listener.onFeedUpdated(position, feed);
                                        }
                                    }
                                }

                            }
                        });
                    }
                }
            } catch (JSONException e) {
                // A JSON error is printed and the event dropped. Option values already copied
                // before the error stay in the feed, but the redraw and listener calls are
                // skipped.
                e.printStackTrace();
            }
        } else if (methodName.equalsIgnoreCase(Utility.POLL_DELETED)) {

            // A deletion event carries the poll id inside a nested response object. When it
            // matches this post, the screen closes, since the post no longer exists.
            try {
                if (response == null) {
                    return;
                }
                if (response.has("response")) {
                    JSONObject jsonObject = response.getJSONObject("response");
                    if (jsonObject.has("poll_id")) {
                        String id = jsonObject.getString("poll_id");
                        if (feed != null && feed.getId() != null && feed.getId()
                                .equalsIgnoreCase(id)) {
                            finish();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the video HTML from url with generalHelper.buildVideoHtml and loads it into
     * videoWebView. The page-load progress is shown on webProgressBar, tinted with the theme
     * color.
     */
    public void setupVideoWebView(WebView videoWebView, String url) {

        String frameVideo = generalHelper.buildVideoHtml(url,
                "90");
        VideoWebViewClient webViewClient = new VideoWebViewClient(webProgressBar
                , videoWebView
        );

        webProgressBar.getIndeterminateDrawable().setColorFilter(
                Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)),
                android.graphics.PorterDuff.Mode.SRC_IN);
        videoWebView.setWebViewClient(webViewClient);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the version check;
        // turning it off lets the video start without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        videoWebView.setBackgroundColor(getResources().getColor(
                R.color.black));
        // JavaScript stays enabled because the video page is HTML that needs scripts to play.
        // VideoChromeClient receives this activity.
        videoWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        videoWebView.setWebChromeClient(new VideoChromeClient(this));
        videoWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        videoWebView.getSettings().setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE, each load fetches fresh content instead of using a cached copy.
        videoWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        videoWebView.getSettings().setBuiltInZoomControls(false);
        videoWebView.getSettings().setSupportZoom(false);
        // Overview mode with a wide viewport scales the page to fit the view width, and zoom is
        // off so the user cannot rescale the player.
        videoWebView.getSettings().setLoadWithOverviewMode(true);
        videoWebView.getSettings().setUseWideViewPort(true);
        // The HTML is loaded with the YouTube site as its base URL, so relative references and the
        // page origin resolve against that host rather than a blank origin.
        videoWebView.loadDataWithBaseURL("https://youtube.com/", frameVideo, "text/html", "utf-8",
                null);
    }

    /**
     * Sends a like or unlike (isLike "YES" or anything else) for feed id. On success it rewrites
     * likeCountText from the count it already knows rather than from the server's reply. On
     * failure it resets the button or heart to the look that matches the opposite of the request.
     * feedType "heart" also updates likeCount and feed; "interest" changes only how failure is
     * shown.
     */
    public void likeContest(String feedType, final Button button, final TextView likeCountText, String id, final String isLike) {

        // When offline, nothing is sent and no message is shown.
        if (NetworkUtil.isConnected(context)) {
            final BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
            bodyParameterClass.feedId = id;
            bodyParameterClass.isLike = isLike;

            apiService.callApi(activity, "like_contest_feed", bodyParameterClass, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse mainResponse) {
                    if (mainResponse != null) {
                        if (mainResponse.getStatus().intValue() == 200) {
                            // Stays "0" when the shown text matches neither likeCount nor
                            // feed.getLikes(), so a like then shows 1 whatever the real total is.
                            String commentCount = "0";
                            if (isLike.equals("YES")) {
                                // An empty count on a like is set to "00" and not counted up, so
                                // commentCount stays "0" for the heart write-back below.
                                if (likeCountText.getText().toString().trim().equals("")) {
                                    likeCountText.setText(generalHelper.formatNumber("00"));
                                } else if (!likeCountText.getText().toString().trim().contains("-")) {
                                    // The base count is taken from whichever known source, once
                                    // formatted, equals the shown text: likeCount first, then
                                    // feed.getLikes().
                                    if (!likeCount.isEmpty() && likeCountText.getText().toString().equals(generalHelper.formatNumber("" + likeCount))) {
                                        commentCount = likeCount;
                                    } else if (feed != null && feed.getLikes() != null && !feed.getLikes().isEmpty() &&
                                            likeCountText.getText().toString().equals(generalHelper.formatNumber(feed.getLikes()))) {
                                        commentCount = feed.getLikes();
                                    }
                                    // Totals below 10 are padded to two digits: a base of "4"
                                    // becomes 5 and then "05", while "9" becomes "10" with no
                                    // padding.
                                    if (String.valueOf(Integer.parseInt(commentCount.trim()) + 1).length() == 1) {
                                        commentCount = "0" + String.valueOf(Integer.parseInt(commentCount.trim()) + 1);
                                    } else {
                                        commentCount = String.valueOf(Integer.parseInt(commentCount.trim()) + 1);
                                    }
                                    likeCountText.setText(generalHelper.formatNumber(commentCount));
                                }
                            } else {
                                // An unlike when the text is empty or "0" just shows "00", and the
                                // count is not lowered below zero.
                                if (!likeCountText.getText().toString().trim().equals("") && !likeCountText.getText().toString().trim().equals("0")) {
                                    if (!likeCountText.getText().toString().trim().contains("-")) {
                                        if (!likeCount.isEmpty() && likeCountText.getText().toString().equals(generalHelper.formatNumber("" + likeCount))) {
                                            commentCount = likeCount;
                                        } else if (feed != null && feed.getLikes() != null && !feed.getLikes().isEmpty() &&
                                                likeCountText.getText().toString().equals(generalHelper.formatNumber(feed.getLikes()))) {
                                            commentCount = feed.getLikes();
                                        }
                                        // The new total is padded the same way as a like: a base
                                        // of "10" gives 9, shown as "09", and "12" gives "11". The
                                        // guard reads the shown text itself, so a shown "00" is
                                        // left as it is.
                                        if (String.valueOf(Integer.parseInt(commentCount.trim()) - 1).length() == 1) {
                                            if (Integer.parseInt(likeCountText.getText().toString().trim()) - 1 >= 0) {
                                                commentCount = "0" + String.valueOf(Integer.parseInt(commentCount.trim()) - 1);
                                                likeCountText.setText(generalHelper.formatNumber(commentCount));
                                            }
                                        } else {
                                            if (Integer.parseInt(likeCountText.getText().toString().trim()) - 1 >= 0) {
                                                commentCount = String.valueOf(Integer.parseInt(commentCount.trim()) - 1);
                                                likeCountText.setText(generalHelper.formatNumber(commentCount));
                                            }
                                        }
                                    }
                                } else {
                                    likeCountText.setText(generalHelper.formatNumber("00"));
                                }
                            }
                            // Tells the listener whether a like was added or removed.
                            String storeId = isLike.equals("YES") ? "like_add" : "like_remove";
                            // Only heart likes store the new total, and this path needs feed to be
                            // non-null. An unlike that lowered nothing leaves commentCount at "0",
                            // so 0 is stored.
                            if (feedType.equals("heart")) {
                                int likeCnt = Integer.parseInt(commentCount);
                                likeCount = commentCount;
                                feed.setLikes(likeCnt + "");
                            }

                            // Called on every successful response, whatever the feed type, with
                            // this entry's position and feed.
                            if (ContestFeedPostActivity.postCreatedListener != null) {
                                ContestFeedPostActivity.postCreatedListener.onFeedAction(position, "", storeId, feed);
                            }
                        } else {
                            // A non-200 status shows the server's status and message; a null
                            // response is ignored.
                            generalHelper.showApiError(activity, context, mainResponse.getStatus() + "", mainResponse.getMessage() + "");
                        }
                    }

                }

                @Override
                public void onError(String error) {

                    if (feedType.equals("interest")) {
                        if (!bodyParameterClass.isLike.equals("YES")) {
                            ((GradientDrawable) button.getBackground()).setColor(context.getResources().getColor(R.color.disabled_button_color));
                            button.setText(getResources().getString(R.string.interested));
                        } else {
                            ((GradientDrawable) button.getBackground()).setColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                            button.setText(getResources().getString(R.string.i_m_interested));
                        }
                    } else {
                        // For hearts, a failed unlike shows the red heart tinted in the theme
                        // color again. A failed like shows the grey unliked heart.
                        if (!bodyParameterClass.isLike.equals("YES")) {
                            likeIcon.setImageResource(R.drawable.heart_red);
                            likeIcon.setColorFilter(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                        } else {
                            likeIcon.setImageResource(R.drawable.heart_grey);
                            likeIcon.setColorFilter(context.getResources().getColor(R.color.event_feed_unlike_color));
                        }
                    }
                }
            });
        }
    }

    /**
     * Toggles the pin on a feed entry. An isPinned of "1" or "YES" (any case) sends "NO", and any
     * other value, such as "0" or "NO", sends "YES". On success the screen tells the matching feed
     * fragment and closes.
     */
    public void pinPost(final String feedId, final String isPinned) {
        if (NetworkUtil.isConnected(activity)) {
            final BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
            bodyParameterClass.feedId = feedId;
            bodyParameterClass.feedType = postType;
            bodyParameterClass.isPinned = (isPinned.equalsIgnoreCase("1") ? "NO" : (isPinned.equalsIgnoreCase("YES") ? "NO" : "YES"));
            apiService.callApi(activity, "pin_post", bodyParameterClass, new ApiCallback() {

                @Override
                public void onSuccess(MainResponse mainResponse) {
                    if (mainResponse != null) {
                        if (mainResponse.getStatus() != null) {
                            if (mainResponse.getStatus().intValue() == 200) {
                                // The server's message is shown only when it is non-empty.
                                if (mainResponse.getMessage() != null && !mainResponse.getMessage().equals("")) {
                                    ViewGroup viewGroup = activity.findViewById(android.R.id.content);
                                    viewGroup = (ViewGroup) viewGroup.getChildAt(0);
                                    generalHelper.showSnackbar(null, mainResponse.getMessage().trim());
                                }
                                // Updated only after the server accepts the change, so a failed
                                // request leaves the old pin state in place.
                                pinnedStatus = bodyParameterClass.isPinned;
                                // cameFromScreen, compared without regard to case, picks one
                                // fragment's listener, which gets "updatePosition" with the new
                                // pin value. An unknown value notifies no one, but the screen
                                // still closes.
                                if (cameFromScreen.equalsIgnoreCase("POLLS")) {
                                    if (FeedHomeFragment.feedActionListener != null) {
                                        FeedHomeFragment.feedActionListener.onFeedAction(position, bodyParameterClass.isPinned, "updatePosition", null);
                                    }
                                } else if (cameFromScreen.equalsIgnoreCase("LINKS")) {
                                    if (LinksFeedFragment.feedActionListener != null) {
                                        LinksFeedFragment.feedActionListener.onFeedAction(position, bodyParameterClass.isPinned, "updatePosition", null);
                                    }
                                } else if (cameFromScreen.equalsIgnoreCase("DISCUSSION")) {
                                    if (DiscussionFeedFragment.feedActionListener != null) {
                                        DiscussionFeedFragment.feedActionListener.onFeedAction(position, bodyParameterClass.isPinned, "updatePosition", null);
                                    }
                                } else if (cameFromScreen.equalsIgnoreCase("PHOTO")) {
                                    if (PhotoFeedFragment.feedActionListener != null) {
                                        PhotoFeedFragment.feedActionListener.onFeedAction(position, bodyParameterClass.isPinned, "updatePosition", null);
                                    }
                                } else if (cameFromScreen.equalsIgnoreCase("VIDEO")) {
                                    if (VideoFeedFragment.feedActionListener != null) {
                                        VideoFeedFragment.feedActionListener.onFeedAction(position, bodyParameterClass.isPinned, "updatePosition", null);
                                    }
                                } else if (cameFromScreen.equalsIgnoreCase("SELFIE")) {
                                    if (SelfieFeedFragment.feedActionListener != null) {
                                        SelfieFeedFragment.feedActionListener.onFeedAction(position, bodyParameterClass.isPinned, "updatePosition", null);
                                    }
                                } else if (cameFromScreen.equalsIgnoreCase("INTRO")) {
                                    if (IntroFeedFragment.feedActionListener != null) {
                                        IntroFeedFragment.feedActionListener.onFeedAction(position, bodyParameterClass.isPinned, "updatePosition", null);
                                    }
                                } else if (cameFromScreen.equalsIgnoreCase("AllFeed")) {
                                    if (AllFeedFragment.feedActionListener != null) {
                                        AllFeedFragment.feedActionListener.onFeedAction(position, bodyParameterClass.isPinned, "updatePosition", null);
                                    }
                                }
                                // Closes the detail screen after any successful pin change.
                                finish();
                            } else {
                                generalHelper.showApiError(activity, context, mainResponse.getStatus() + "", mainResponse.getMessage() + "");
                            }
                        }
                    }

                }

                @Override
                public void onError(String error) {
                    // Failures show a generic retry message inside the first child of the content
                    // view.
                    ViewGroup viewGroup = activity.findViewById(android.R.id.content);
                    viewGroup = (ViewGroup) viewGroup.getChildAt(0);
                    generalHelper.showSnackbar(viewGroup, getResources().getString(R.string.something_went_wrong_plz_try_again));
                }
            });
        } else {
            // When offline, an internet error is shown in the same place and no request is made.
            ViewGroup viewGroup = activity.findViewById(android.R.id.content);
            viewGroup = (ViewGroup) viewGroup.getChildAt(0);
            generalHelper.showSnackbar(viewGroup, getResources().getString(R.string.internet_err));
        }

    }

    /**
     * Fills the author row (name, organisation, avatar, time) from the entry's user and makes the
     * avatar open that user's profile. Nothing is bound when the entry or its user is null.
     */
    public void bindUserHeader(final Feed feedItem) {
        if (feedItem == null || feedItem.getUserId() == null) {
            return;
        }
        // ownerId is overwritten only by a non-empty id, so an entry without one keeps the earlier
        // owner.
        if ((feedItem.getUserId().getId() != null) && !feedItem.getUserId().getId().equals("")) {
            ownerId = feedItem.getUserId().getId();
        }

        // A user with only a last name gives a name with a leading space, for example " Doe".
        String fullName = "";
        if (feedItem.getUserId().getFirstName() != null && !feedItem.getUserId().getFirstName().isEmpty()) {
            fullName = "" + feedItem.getUserId().getFirstName();
        }
        if (feedItem.getUserId().getLastName() != null && !feedItem.getUserId().getLastName().isEmpty()) {
            fullName = fullName + " " + feedItem.getUserId().getLastName();
        }


        // INVISIBLE keeps the name's space in the layout, while a missing organisation below uses
        // GONE and gives up its space.
        if (!fullName.isEmpty()) {
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(Html.fromHtml(fullName));
        } else {
            nameText.setVisibility(View.INVISIBLE);
        }


        if ((feedItem.getUserId().getOrganisationName() != null) && !feedItem.getUserId().getOrganisationName().isEmpty()) {

            organizationText.setText(Html.fromHtml(feedItem.getUserId().getOrganisationName()));
            organizationText.setVisibility(View.VISIBLE);
        } else {
            organizationText.setText("");
            organizationText.setVisibility(View.GONE);
        }
        profileImage.setBorderColor(context.getResources().getColor(R.color.speaker_agenda_border_color));
        profileImage.setBorderWidth((int) context.getResources().getDimension(R.dimen._1dp));

        // With a thumbnail on record, the server image loads with the default avatar shown as a
        // low-cost preview. Without one, only the default avatar is loaded.
        if ((feedItem.getUserId().getProfilePictures() != null) && (feedItem.getUserId().getProfilePictures().getThumb() != null) && (!feedItem.getUserId().getProfilePictures().getThumb().isEmpty())) {


            String profilePicUrl = "";

            // The avatar letter is the upper-cased first character when it is a letter, so "anna"
            // gives "A". A name starting with a space or a digit gets the generic avatar.
            if (!fullName.equals("")) {
                if (GeneralHelper.isLetter(fullName.charAt(0) + ""))
                    profilePicUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, (fullName.charAt(0) + "").toUpperCase(), true);
                else
                    profilePicUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);

            } else {
                profilePicUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
            }

            Glide.with(context)
                    .asBitmap()
                    .load(ApiClient.BASE_URL + "profile/thumb/" + feedItem.getUserId().getProfilePictures().getThumb())
                    .thumbnail(Glide.with(context).asBitmap().load(profilePicUrl))
                    .into(profileImage);
        } else {
            String profilePicUrl = "";

            if (!fullName.equals("")) {
                if (GeneralHelper.isLetter(fullName.charAt(0) + ""))
                    profilePicUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, (fullName.charAt(0) + "").toUpperCase(), true);
                else
                    profilePicUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);

            } else {
                profilePicUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
            }


            Glide.with(context)
                    .asBitmap()
                    .load(profilePicUrl)
                    .into(profileImage);
        }
        // localCreatedAt must be a numeric string; it is parsed as a long and formatted for
        // display.
        if ((feedItem.getLocalCreatedAt() != null) && !feedItem.getLocalCreatedAt().isEmpty()) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(generalHelper.formatRelativeTime(context, Long.valueOf(feedItem.getLocalCreatedAt()).longValue()));
        } else {
            timeText.setVisibility(View.GONE);
        }
        // The listener below needs a final copy of the name.
        final String finalUserName = fullName;
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping opens the profile only when the user has a non-empty id.
                if ((feedItem.getUserId().getId() != null) && !feedItem.getUserId().getId().equals("")) {

                    Intent it = new Intent(context, AttendeeProfileActivity.class);
                    it.putExtra("cameFrom", "AllEventFeedAdapter");
                    it.putExtra("name", finalUserName);
                    it.putExtra("organisation", feedItem.getUserId().getOrganisationName() + "");
                    it.putExtra("profileImg", ApiClient.BASE_URL + "profile/orignal/" + feedItem.getUserId().getProfilePictures().getOrignal());
                    it.putExtra("targetId", feedItem.getUserId().getId());
                    // NEW_TASK is set because the activity is started through a Context rather
                    // than this Activity.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                }
            }
        });


    }

    /**
     * Offers videoFullUrl as plain text through the system share chooser and does nothing when the
     * URL is empty.
     */
    public void shareFeed() {

        if (!videoFullUrl.equalsIgnoreCase("")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, videoFullUrl);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        }

    }

    /**
     * Values over 999 become "999+" and anything else is written out in full: 5 gives "5", 250
     * gives "250" and 1200 gives "999+". The "00" pattern only applies from 100 up, where numbers
     * already have three digits.
     */
    public String formatCount(int count) {
        return count > 999
                ? "999+"
                : (count < 100
                ? new DecimalFormat("0").format(count) + ""
                : new DecimalFormat("00").format(count) + "");
    }

    /**
     * Handles only "comment_delete" and ignores every other type. Here position is the comment's
     * index in comments and must be in range, while this.position and this.feed are the
     * entry's.
     */
    @Override
    public void onFeedAction(int position, String wallId, String type, Feed feed) {
        if (type.equalsIgnoreCase("comment_delete")) {
            if (comments.get(position) != null) {
                comments.remove(position);
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }
                // The base count comes from commentCount when it matches the shown text, then
                // from feed.getCommentCount(), and otherwise "0". A shown "5" from
                // commentCount becomes 4, with no zero padding, unlike likes.
                String l = "0";
                if (!commentCount.isEmpty() && commentCountText.getText().toString().equals(generalHelper.formatNumber("" + commentCount))) {
                    l = commentCount;
                } else if (this.feed != null && this.feed.getCommentCount() != null && !this.feed.getCommentCount().isEmpty() &&
                        commentCountText.getText().toString().equals(generalHelper.formatNumber(this.feed.getCommentCount()))) {
                    l = this.feed.getCommentCount();
                }
                commentCount = String.valueOf(Integer.parseInt(l.trim()) - 1);
                commentCountText.setText(generalHelper.formatNumber(commentCount));
                // The contest listener is told with the entry's position and feed, not the
                // comment's index.
                if (ContestFeedPostActivity.postCreatedListener != null) {
                    ContestFeedPostActivity.postCreatedListener.onFeedAction(this.position, "", "comment_delete", this.feed);
                }

            }
        }
    }

    /**
     * Wraps the base context through LocaleHelper before the activity builds anything, so
     * resources use the locale the app has chosen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created first because the preferences, typeface and theme colour below all
        // come from it.
        generalHelper = new GeneralHelper(this);
        generalHelper.initActivity(this, this);
        setContentView(R.layout.activity_contestpost_detail);
        // Default poll status. The later steps compare the status against this same lowercased
        // closed string.
        pollStatusText = getResources().getString(R.string.closed).toLowerCase();
        // Both static fields hold this instance so that code outside the activity can call back
        // into it.
        postListener = this;
        staticCallback = this;
        activity = this;
        // The application context is used for several startActivity calls below. That is why those
        // intents carry FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from a
        // non-activity context.
        context = getApplicationContext();
        httpClient = new OkHttpClient();
        httpClient = httpClient.newBuilder().connectTimeout(30, TimeUnit.SECONDS).build();
        apiService = ApiService2.getInstance(this);
        // The theme colour is stored as a preference string. Color.parseColor throws
        // IllegalArgumentException if that string is not a valid colour.
        themeColor = Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR));
        typeface = generalHelper.getTypeface(Utility.FONT_REGULAR);
        // On Jelly Bean and above the layout is drawn behind the status bar. On Lollipop and above
        // the translucent status flag is also cleared and the status bar takes the theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Status bar transparency setting
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Setting status bar color only for lollipop and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(themeColor);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        // Retrieve extras from the intent passed while initializing
        Bundle extras = getIntent().getExtras();
        // Each extra is read only when it is present, so otherwise the fields keep their initial
        // values, often "" or "0". Some keys fill the same field and the later read wins: "id"
        // overrides "feedId", and "posttype" overrides "feedType".
        if (extras != null) {
            if (extras.get("postedby") != null) {
                postedBy = extras.getString("postedby", "");
            }
            if (extras.get("target_id") != null) {
                entryId = extras.getString("target_id", "");
            }
            if (extras.get("isWinner") != null) {
                extras.getInt("isWinner", 0);
            }
            if (extras.get("screen_from") != null) {
                screenFrom = extras.getString("screen_from", "");
            }
            if (extras.get("type") != null) {
                screenFrom = extras.getString("type", "");
            }
            if (extras.get("feedId") != null) {
                feedId = extras.getString("feedId", "");
            }
            if (extras.get("contestId") != null) {
                contestId = extras.getString("contestId", "");
            }
            if (extras.get("status") != null) {
                contestTitle = extras.getString("status", "");
            }
            if (extras.get("endMilli") != null) {
                contestStatus = extras.getString("endMilli", "");
            }
            if (extras.get("isAttendeeCanComment") != null) {
                canComment = extras.getInt("isAttendeeCanComment");
            }
            if (extras.get("cameFromScreen") != null) {
                cameFromScreen = extras.getString("cameFromScreen", "");
            }
            if (extras.get("isPinned") != null) {
                feedKey = extras.getString("isPinned", "NO");
            }
            if (extras.get("name") != null) {
                attendeeName = extras.getString("name", "");
            }
            if (extras.get("organization") != null) {
                organisation = extras.getString("organization", "");
            }
            if (extras.get("posttime") != null) {
                postTime = extras.getString("posttime", "");
            }
            if (extras.get("profileimg") != null) {
                profileImageUrl = extras.getString("profileimg", "");
            }
            if (extras.get("feedType") != null) {
                postType = extras.getString("feedType", "");
            }
            if (extras.get("id") != null) {
                feedId = extras.getString("id", "");
            }
            if (extras.get("posttype") != null) {
                postType = extras.getString("posttype", "");
            }
            if (extras.get("caption") != null) {
                caption = extras.getString("caption", "");
            }
            if (extras.get("comment_count") != null) {
                commentCount = extras.getString("comment_count", "");
            }
            if (extras.get("like_count") != null) {
                likeCount = extras.getString("like_count", "");
            }
            if (extras.get("width") != null) {
                imageWidth = extras.getInt("width", 0);
            }
            if (extras.get("height") != null) {
                imageHeight = extras.getInt("height", 0);
            }
            if (extras.get("position") != null) {
                position = extras.getInt("position", -1);
            }
            if (extras.get("image") != null) {
                imageUrl = extras.getString("image", "");
            }
            if (extras.get("is_like") != null) {
                isLiked = extras.getString("is_like", "");
            }
            if (extras.get("videotype") != null) {
                commentDraft = extras.getString("videotype", "");
            }
            if (extras.get("videourl") != null) {
                videoUrl = extras.getString("videourl", "");
                // The native video address is built as soon as the file name arrives, using the
                // event id stored in preferences.
                videoFullUrl = ApiClient.BASE_URL + "contest/" + generalHelper.getPreference(Utility.EVENT_ID) + "/videos/" + videoUrl;
            }
            // default values for intro feed
            if (extras.get("introtype") != null) {
                introType = extras.getString("introtype", "");
            }
            // default values for link feed
            if (extras.get("title") != null) {
                linkTitle = extras.getString("title", "");
            }
            if (extras.get("desc") != null) {
                description = extras.getString("desc", "");
            }
            if (extras.get("url") != null) {
                linkUrl = extras.getString("url", "");
            }


            if( getIntent().getSerializableExtra("likedby") != null)
            {
                // Unchecked cast of the serializable extra to a list of LikedBy.
                likedByList = (ArrayList<LikedBy>) getIntent().getSerializableExtra("likedby");
            }

            if (extras.get("feedData") != null) {
                // The image width and height in the Feed are strings. Integer.valueOf turns them
                // into ints and throws NumberFormatException on text that is not numeric.
                feed = (Feed) extras.getSerializable("feedData");
                if (feed != null && feed.getImage() != null && feed.getImage().getWidth() != null && !feed.getImage().getWidth().isEmpty()) {
                    imageWidth = Integer.valueOf(feed.getImage().getWidth());
                }
                if (feed != null && feed.getImage() != null && feed.getImage().getHeight() != null && !feed.getImage().getHeight().isEmpty()) {
                    imageHeight = Integer.valueOf(feed.getImage().getHeight());
                }
            }
        }

        // Every view field is null until initViews runs, so this call must come before any view is
        // touched below.
        initViews();

        boolean hasRank = false;
        // A shortlist position of "", "0" or "999999" means no rank is shown. Any other value is
        // parsed and displayed; for example "3" becomes "#" followed by formatCount(3).
        if (feed != null && feed.getShortlistPosition() != null && !feed.getShortlistPosition().equalsIgnoreCase("") && !feed.getShortlistPosition().equalsIgnoreCase("0") && !feed.getShortlistPosition().equalsIgnoreCase("999999")) {
            rankText.setVisibility(View.VISIBLE);
            rankText.setText("#" + formatCount(Integer.parseInt(feed.getShortlistPosition())));
            hasRank = true;
        } else {
            rankText.setVisibility(View.GONE);
            hasRank = false;
        }
        flagImage.setColorFilter(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        topDivider.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        bottomDivider.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        // Winner styling needs both isWinner == 1 and a visible rank. A winner without a rank gets
        // the non-winner layout with the dividers hidden.
        if (feed != null && feed.getIsWinner() != null && feed.getIsWinner() == 1 && hasRank) {
            winnerContainer.setVisibility(View.VISIBLE);
            nonWinnerContainer.setVisibility(View.GONE);
            topDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
        } else {
            winnerContainer.setVisibility(View.GONE);
            nonWinnerContainer.setVisibility(View.VISIBLE);
            topDivider.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
        }

        if (postedBy != null && !postedBy.equals("")) {
            postByText.setText(getResources().getString(R.string.post_by_msg, postedBy));
        }

        // The comment area appears only when canComment is 1. ongoingContainer also needs
        // contestTitle to equal "ONGOING", ignoring case; otherwise it keeps the visibility set in
        // the layout.
        if (canComment == 1) {
            if (contestTitle.equalsIgnoreCase("ONGOING")) {
                ongoingContainer.setVisibility(View.VISIBLE);
            }
            commentContainer.setVisibility(View.VISIBLE);
        } else {
            ongoingContainer.setVisibility(View.GONE);
            commentContainer.setVisibility(View.GONE);
        }

        // For polls the caption is replaced by the poll question, so the caption steps below
        // render the question.
        if (postType.equals("POLLS")) {
            if (feed != null && feed.getPollQuestion() != null) {
                caption = feed.getPollQuestion();
            }
        }

        // Entries opened from a notification, from "1" or from the contest list fetch their
        // details from the server by feedId.
        if (screenFrom.equalsIgnoreCase("notification_list") || screenFrom.equalsIgnoreCase("1") || screenFrom.equalsIgnoreCase("EntryContest")) {
            // Call the api for getting the feed details
            loadFeed(feedId);
        }

        if (feed != null) {
            // Owner id is taken from the user object of the feed.
            ownerId = feed.getUserId().getId();
        }

        postByText.setTypeface(typeface);
        // Header clicks
        // On back pressing
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntryFeedPostInfoActivity.this.onBackPressed();
            }
        });

        // At most one card matches postType. An unlisted type leaves every card with the
        // visibility set in the layout. Only POLLS hides captionText, because a poll shows its
        // question in pollQuestionText instead.
        if (postType.equals("PHOTO") || postType.equals("SELFIE")) {
            photoCardLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
            introLayout.setVisibility(View.GONE);
            linksLayout.setVisibility(View.GONE);
            pollCardLayout.setVisibility(View.GONE);
            captionText.setVisibility(View.VISIBLE);
        } else if (postType.equals("DISCUSSION")) {
            photoCardLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            introLayout.setVisibility(View.GONE);
            linksLayout.setVisibility(View.GONE);
            pollCardLayout.setVisibility(View.GONE);
            captionText.setVisibility(View.VISIBLE);
        } else if (postType.equals("VIDEO")) {
            photoCardLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            introLayout.setVisibility(View.GONE);
            linksLayout.setVisibility(View.GONE);
            pollCardLayout.setVisibility(View.GONE);
            captionText.setVisibility(View.VISIBLE);
        } else if (postType.equals("INTRO")) {
            photoCardLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            introLayout.setVisibility(View.VISIBLE);
            linksLayout.setVisibility(View.GONE);
            pollCardLayout.setVisibility(View.GONE);
            captionText.setVisibility(View.VISIBLE);
        } else if (postType.equals("LINKS")) {
            photoCardLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            introLayout.setVisibility(View.GONE);
            linksLayout.setVisibility(View.VISIBLE);
            pollCardLayout.setVisibility(View.GONE);
            captionText.setVisibility(View.VISIBLE);
        } else if (postType.equals("POLLS")) {
            photoCardLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            introLayout.setVisibility(View.GONE);
            linksLayout.setVisibility(View.GONE);
            pollCardLayout.setVisibility(View.VISIBLE);
            captionText.setVisibility(View.GONE);
        }

        // Common data
        if (!attendeeName.isEmpty()) {
            nameText.setText(Html.fromHtml(attendeeName));
        } else {
            nameText.setText("");
        }
        if (!organisation.isEmpty()) {
            organizationText.setText(Html.fromHtml(organisation.replace("\n", "<br>")));
        } else {
            organizationText.setVisibility(View.GONE);
        }
        if (!postTime.isEmpty()) {
            timeText.setText(Html.fromHtml(postTime));
        }
        // Profile Image
        fallbackAvatarUrl = !attendeeName.equals("") && GeneralHelper.isLetter("" + attendeeName.charAt(0))
                ? GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, ("" + attendeeName.charAt(0)).toUpperCase(), true)
                : GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
        // Glide loading of the profile image, with the fallback avatar as thumbnail
        if (!fallbackAvatarUrl.isEmpty()) {
            // The remote thumbnail address is BASE_URL + "profile/thumb/" + profileImageUrl. The
            // fallback avatar loads as a thumbnail so something shows while the real image
            // arrives, and it becomes the main image when profileImageUrl is empty.
            Glide.with(activity).asBitmap()
                    .load(!profileImageUrl.isEmpty() ? ApiClient.BASE_URL + "profile/thumb/" + profileImageUrl : fallbackAvatarUrl)
                    .thumbnail(Glide.with(activity).asBitmap().load(fallbackAvatarUrl))
                    .into(profileImage);
        } else {
            // Without a fallback URL, profileImageUrl is loaded exactly as given, with no base
            // prefix.
            if (!profileImageUrl.isEmpty()) {
                Glide.with(activity).asBitmap().load(profileImageUrl).into(profileImage);
            }
        }
        // Introduction intent
        boolean looking = introType != null && introType.equalsIgnoreCase("LOOK");
        if (looking) {
            introType = "LOOK";
            introLabel.setText(getResources().getString(R.string.looking_for));
            introIcon.setImageResource(R.drawable.looking_for_icon);
        } else {
            if (introType != null && introType.equalsIgnoreCase("OFFER")) {
                introType = "OFFER";
                introLabel.setText(getResources().getString(R.string.offering));
                introIcon.setImageResource(R.drawable.offering_icon);
            }
        }
        // Caption
        if (postType.equals("INTRO")) {
            captionText.setVisibility(View.GONE);
            captionIntroText.setVisibility(View.VISIBLE);
        } else {
            captionText.setVisibility(View.VISIBLE);
            captionIntroText.setVisibility(View.GONE);
        }
        // Newlines become <br> before the mention lookup, and the text shown is formatCaption of
        // the trimmed caption. An empty caption clears all three caption views and hides two of
        // them.
        if (!caption.isEmpty()) {
            if (postType.equals("INTRO")) {
                List<String> mentedUserIds = generalHelper.extractLinks(caption.replace("\n", "<br>"));
                GeneralHelper.collectLinks(caption.replace("\n", "<br>"), mentedUserIds);
                captionIntroText.setText(GeneralHelper.toClickableText(caption.trim()));
            } else {
                generalHelper.extractLinks(caption.replace("\n", "<br>"));
                captionText.setText(GeneralHelper.toClickableText(caption.trim()));
            }
        } else {
            captionText.setText("");
            pollQuestionText.setText("");
            captionIntroText.setText("");
            captionText.setVisibility(View.GONE);
            captionIntroText.setVisibility(View.GONE);
        }
        // For polls the question is rendered again into pollQuestionText and made visible. This
        // also happens when the caption was empty and cleared above.
        if (postType.equals("POLLS")) {
            List<String> mentedUserIds = generalHelper.extractLinks(caption.replace("\n", "<br>"));
            GeneralHelper.collectLinks(caption.replace("\n", "<br>"), mentedUserIds);
            pollQuestionText.setText(GeneralHelper.toClickableText(caption.trim()));
            captionText.setVisibility(View.GONE);
            pollQuestionText.setVisibility(View.VISIBLE);
        }
        // An empty count string is replaced by "00" before formatting, so an empty "comment_count"
        // extra still shows a value.
        commentCountText.setText(generalHelper.formatNumber(!commentCount.isEmpty() ? commentCount : "00"));
        likeCountText.setText(generalHelper.formatNumber(!likeCount.isEmpty() ? likeCount : "00"));
        // Play button visibility
        playButton.setVisibility(postType.equals("VIDEO") ? View.VISIBLE : View.GONE);
        // Description
        if (!description.isEmpty()) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(Html.fromHtml(description));
        } else {
            descriptionText.setText("");
            descriptionText.setVisibility(View.GONE);
        }
        // Link title
        if (!linkTitle.isEmpty()) {
            linkTitleText.setVisibility(View.VISIBLE);
            linkTitleText.setText(Html.fromHtml(linkTitle));
        } else {
            linkTitleText.setText("");
            linkTitleText.setVisibility(View.GONE);
        }
        // Url link
        if (!linkUrl.isEmpty()) {
            linkUrlText.setVisibility(View.VISIBLE);
            linkUrlText.setText(Html.fromHtml(linkUrl));
        } else {
            linkUrlText.setText("");
            linkUrlText.setVisibility(View.GONE);
        }
        // Image loading for the view
        if (!imageUrl.isEmpty()) {
            if (postType.equals("PHOTO") || postType.equals("SELFIE")) {
                mainImage.getLayoutParams().height = generalHelper.getScaledHeight(activity, imageHeight, imageWidth);
                new ImageDisplayer(mainImage, imageProgressBar).display(imageUrl, glideOptions, activity, context);
            } else if (postType.equals("VIDEO")) {
                // Video posts switch the shared glideOptions to the no_video placeholder and error
                // image. The preview and the WebView are sized the same way.
                glideOptions.placeholder(R.drawable.no_video);
                glideOptions.error(R.drawable.no_video);
                videoThumbnail.getLayoutParams().height = generalHelper.getScaledHeight(activity, imageHeight, imageWidth);
                videoView.getLayoutParams().height = generalHelper.getScaledHeight(activity, imageHeight, imageWidth);
                new ImageDisplayer(videoThumbnail, outerProgressBar).display(imageUrl, glideOptions, activity, context);
            } else if (postType.equals("LINKS")) {
                new ImageDisplayer(linkImage, linkImageProgress).display(imageUrl, glideOptions, activity, context);
            }
        }
        if (postType.equals("INTRO")) {
            likeContainer.setVisibility(View.GONE);
            if (feed != null && feed.getIsLiked() != null && feed.getIsLiked().equalsIgnoreCase("YES")) {
                // The button background is cast to GradientDrawable, so the layout must give
                // interestButton a shape drawable or this cast throws.
                buttonBackground = (GradientDrawable) interestButton.getBackground();
                buttonBackground.setColor(context.getResources().getColor(R.color.disabled_button_color));
                interestButton.setText(getResources().getString(R.string.interested));
            } else {
                buttonBackground = (GradientDrawable) interestButton.getBackground();
                buttonBackground.setColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                interestButton.setText(getResources().getString(R.string.i_m_interested));
            }

            // The interest button is hidden when the post's user id matches the logged-in user id,
            // ignoring case. Only in that case is the list of interested people shown.
            boolean isMyPost = false;
            ArrayList<LikedBy> likedBies = new ArrayList<>();
            if (feed != null) {
                if (feed.getUserId() != null && feed.getUserId().getId() != null && feed.getUserId().getId().equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                    interestButton.setVisibility(View.GONE);
                    isMyPost = true;
                } else {
                    interestButton.setVisibility(View.VISIBLE);
                    isMyPost = false;
                }
                if (isMyPost && feed.getLikedBy() != null && feed.getLikedBy().size() > 0) {
                    likedByText.setVisibility(View.VISIBLE);
                    // With more than two interested people, the first two names are shown and then
                    // a count. For example, four people give "First1 Last1, First2 Last2 and 2
                    // others" followed by are_interested. Three people give "1 other" followed by
                    // is_interested.
                    if (feed.getLikedBy().size() > 2) {
                        likedBies.addAll(feed.getLikedBy());
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        for (int i = 0; i < 2; i++) {
                            if (feed.getLikedBy().get(i) != null) {
                                SpannableString spanString = null;
                                // Each name is the first name, then the last name after a space.
                                // At index 0, a missing first name leaves the last name alone with
                                // no space.
                                String fullName = "";
                                if (feed.getLikedBy().get(i).getFirstName() != null && !feed.getLikedBy().get(i).getFirstName().isEmpty()) {
                                    fullName = feed.getLikedBy().get(i).getFirstName();
                                }
                                if (feed.getLikedBy().get(i).getLastName() != null && !feed.getLikedBy().get(i).getLastName().isEmpty()) {
                                    if (i == 0 && fullName.isEmpty()) {
                                        fullName = fullName + feed.getLikedBy().get(i).getLastName();
                                    } else {
                                        fullName = fullName + " " + feed.getLikedBy().get(i).getLastName();
                                    }
                                }
                                // Only the first name gets ", " appended, which joins it to the
                                // second name.
                                if (i == 0) {
                                    fullName = fullName + ", ";
                                }
                                spanString = new SpannableString(fullName);
                                spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimaryDark)), 0, spanString.length(), 0);
                                builder.append(spanString);
                            }
                        }
                        SpannableString fullTextSpan = null;
                        if (feed.getLikedBy().size() > 2) {
                            SpannableString andSpan = new SpannableString(" " + getResources().getString(R.string.and) + " ");
                            andSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimary)), 0, andSpan.length(), 0);
                            String fullTextLine = "";
                            builder.append(andSpan);
                            if ((feed.getLikedBy().size() - 2) == 1) {
                                fullTextLine = (feed.getLikedBy().size() - 2) + " " + getResources().getString(R.string.other) + " ";
                                fullTextSpan = new SpannableString(fullTextLine);
                                fullTextSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimaryDark)), 0, fullTextLine.length(), 0);
                                builder.append(fullTextSpan);
                            } else {
                                fullTextLine = (feed.getLikedBy().size() - 2) + " " + getResources().getString(R.string.others) + " ";
                                fullTextSpan = new SpannableString(fullTextLine);
                                fullTextSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimaryDark)), 0, fullTextLine.length(), 0);
                                builder.append(fullTextSpan);
                            }

                            String interestedString = (feed.getLikedBy().size() - 2) == 1 ? getResources().getString(R.string.is_interested) : getResources().getString(R.string.are_interested);

                            fullTextSpan = new SpannableString(interestedString);
                            fullTextSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimary)), 0, fullTextSpan.length(), 0);
                            builder.append(fullTextSpan);
                        } else{
                            fullTextSpan = new SpannableString(" " + getResources().getString(R.string.are_interested));
                            fullTextSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimary)), 0, fullTextSpan.length(), 0);
                            builder.append(fullTextSpan);
                        }

                        // The text is set as SPANNABLE so the colour spans on names and joining
                        // words are kept.
                        likedByText.setText(builder, TextView.BufferType.SPANNABLE);
                        likedByText.setMovementMethod(LinkMovementMethod.getInstance());
                        // Tapping the text opens FeedLikeListActivity for this feedId, titled with
                        // the interests string.
                        likedByText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, FeedLikeListActivity.class);
                                intent.putExtra("cameFrom", "feedLikeList");
                                intent.putExtra("feedId", feedId);
                                intent.putExtra("title", getResources().getString(R.string.interests));
                                startActivity(intent);
                            }
                        });
                    } else {
                        // With one or two interested people, every name is listed. Two names are
                        // joined by "and", as in "A and B" followed by are_interested; a single
                        // name is followed by is_interested.
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        for (int i = 0; i < feed.getLikedBy().size(); i++) {
                            SpannableString spanString = null;
                            String fullName = "";
                            if (feed.getLikedBy().get(i).getFirstName() != null && !feed.getLikedBy().get(i).getFirstName().isEmpty()) {
                                fullName = feed.getLikedBy().get(i).getFirstName();
                            }
                            if (feed.getLikedBy().get(i).getLastName() != null && !feed.getLikedBy().get(i).getLastName().isEmpty()) {
                                if (i == 0 && fullName.isEmpty()) {
                                    fullName = fullName + feed.getLikedBy().get(i).getLastName();
                                } else {
                                    fullName = fullName + " " + feed.getLikedBy().get(i).getLastName();
                                }
                            }
                            if (feed.getLikedBy().size() > 1 && i == 0) {
                                spanString = new SpannableString(fullName);
                                spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimaryDark)), 0, spanString.length(), 0);
                                builder.append(spanString);
                                if (feed.getLikedBy().size() > 1) {
                                    SpannableString andSpan = new SpannableString(" " + getResources().getString(R.string.and) + " ");
                                    andSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimary)), 0, andSpan.length(), 0);
                                    builder.append(andSpan);
                                }
                            } else {
                                spanString = new SpannableString(fullName);
                                spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimaryDark)), 0, spanString.length(), 0);
                                builder.append(spanString);
                            }
                        }
                        SpannableString fullTextSpan = new SpannableString(" " + getResources().getString(R.string.is_interested));
                        if (feed.getLikedBy().size() > 1) {
                            fullTextSpan = new SpannableString(" " + getResources().getString(R.string.are_interested));
                        }
                        fullTextSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimary)), 0, fullTextSpan.length(), 0);
                        builder.append(fullTextSpan);
                        likedByText.setText(builder, TextView.BufferType.SPANNABLE);
                        likedByText.setMovementMethod(LinkMovementMethod.getInstance());
                        likedByText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, FeedLikeListActivity.class);
                                intent.putExtra("cameFrom", "feedLikeList");
                                intent.putExtra("feedId", feedId);
                                intent.putExtra("title", getResources().getString(R.string.interests));
                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    likedByText.setVisibility(View.GONE);
                }
            }
        } else {
            // Non-intro posts show the heart. A liked post gets the red drawable tinted with the
            // theme colour, and any other state gets the grey drawable tinted with the unlike
            // colour.
            likeContainer.setVisibility(View.VISIBLE);
            if (feed != null && feed.getIsLiked() != null && feed.getIsLiked().equalsIgnoreCase("YES")) {
                likeIcon.setImageResource(R.drawable.heart_red);
                likeIcon.setColorFilter(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
            }
            else
            {
                likeIcon.setImageResource(R.drawable.heart_grey);
                likeIcon.setColorFilter(context.getResources().getColor(R.color.event_feed_unlike_color));
            }
        }
        // The like icon is enabled only while contestTitle is "ONGOING", ignoring case.
        if (contestTitle.equalsIgnoreCase("ONGOING")) {
            likeIcon.setEnabled(true);
        } else {
            likeIcon.setEnabled(false);
        }
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null like state is treated as "NO" before the comparison. The icon flips
                // immediately, and then likeContest receives the new value with the type "heart".
                if (feed != null) {
                    if (feed.getIsLiked() == null) {
                        feed.setIsLiked("NO");
                    }

                    if (feed.getIsLiked().equals("YES")) {
                        isLiked = "NO";
                        feed.setIsLiked("NO");
                        likeIcon.setImageResource(R.drawable.heart_grey);
                        likeIcon.setColorFilter(context.getResources().getColor(R.color.event_feed_unlike_color));
                    } else {
                        isLiked = "YES";
                        feed.setIsLiked("YES");
                        likeIcon.setImageResource(R.drawable.heart_red);
                        likeIcon.setColorFilter(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                    }
                    likeContest("heart", null, likeCountText, feedId, isLiked);
                }

            }
        });
        interestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping interest flips the same shared isLiked state, restyles the button, then
                // calls likeContest with the type "interest".
                if (feed != null) {
                    if ("YES".equals(feed.getIsLiked())) {
                        isLiked = "NO";
                        feed.setIsLiked("NO");
                        ((GradientDrawable) interestButton.getBackground()).setColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                        interestButton.setText(getResources().getString(R.string.i_m_interested));
                    } else {
                        isLiked = "YES";
                        feed.setIsLiked("YES");
                        ((GradientDrawable) interestButton.getBackground()).setColor(context.getResources().getColor(R.color.disabled_button_color));
                        interestButton.setText(getResources().getString(R.string.interested));
                    }
                    likeContest("interest", null, likeCountText, feedId, isLiked);
                }
            }
        });
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen viewer gets the image URL and the caption as currently
                // displayed. FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
                // application context.
                if (!imageUrl.isEmpty()) {
                    Intent intent = new Intent(activity, FullScreenImageActivity.class);
                    intent.putExtra("image_url", imageUrl);
                    intent.putExtra("caption", captionText.getText().toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentDraft != null && !commentDraft.isEmpty()) {
                    if (commentDraft.equalsIgnoreCase("FACEBOOK") || commentDraft.equalsIgnoreCase("VIMEO")) {
                        if (videoUrl != null && !videoUrl.equals("")) {
                            String url = videoUrl;
                            if (url != null && !url.isEmpty()) {
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    url = "http://" + url;
                                }
                                try {
                                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    context.startActivity(openUrlIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (commentDraft.equalsIgnoreCase("NATIVE")) {
                        if (videoUrl != null && !videoUrl.isEmpty()) {
                            String url = ApiClient.BASE_URL + "contest/" + generalHelper.getPreference(Utility.EVENT_ID) + "/videos/" + videoUrl;
                            videoFullUrl = ApiClient.BASE_URL + "contest/" + generalHelper.getPreference(Utility.EVENT_ID) + "/videos/" + videoUrl;
                            Intent intent1 = new Intent(context, FullScreenVideoPlay.class);
                            intent1.putExtra("videoUrl", url);
                            intent1.putExtra("camefrom", "native");
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent1);
                        }
                    } else if (commentDraft.equalsIgnoreCase("YOUTUBE")) {
                        if (videoUrl != null && !videoUrl.isEmpty()) {
                            videoFullUrl = videoUrl;
                            playButton.setVisibility(View.GONE);
                            mainImage.setVisibility(View.GONE);
                            videoThumbnail.setVisibility(View.GONE);
                            videoView.setVisibility(View.VISIBLE);
                            webProgressBar.setVisibility(View.VISIBLE);
                            setupVideoWebView(videoView, videoUrl);
                        }
                    } else {
                        if (videoUrl != null && !videoUrl.equals("")) {
                            String url = videoUrl;
                            if (url != null && !url.isEmpty()) {
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    url = "http://" + url;
                                }
                                try {
                                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    context.startActivity(openUrlIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });

        // Tapping the profile opens AttendeeProfileActivity with the author name, organisation and
        // thumbnail URL, and passes entryId as targetId.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AttendeeProfileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("cameFrom", "FeedPostInfoActivity");
                intent.putExtra("name", attendeeName);
                intent.putExtra("organisation", "" + organisation);
                intent.putExtra("profileImg", ApiClient.BASE_URL + "profile/thumb/" + profileImageUrl);
                intent.putExtra("targetId", entryId);
                context.startActivity(intent);
            }
        });

        // The vote total adds up each option's hits string, and null or empty hits count as zero.
        // For example, "2", "" and "3" give 5. A hits value that is not numeric makes
        // Integer.valueOf throw.
        int total = 0;
        if (feed != null && feed.getOption() != null && feed.getOption().size() > 0) {
            for (int i = 0; i < feed.getOption().size(); i++) {
                if (feed.getOption().get(i) != null) {
                    if (feed.getOption().get(i).getHits() != null && !feed.getOption().get(i).getHits().isEmpty()) {
                        total += Integer.valueOf(feed.getOption().get(i).getHits());
                    }
                }
            }
        }

        pollStatusText = getResources().getString(R.string.closed).toLowerCase();

        // When the poll has an end time in milliseconds, the status becomes the time-left text
        // from getTimeLeft; otherwise it stays closed.
        if (feed != null && feed.getPollEndMilli() != null && !feed.getPollEndMilli().isEmpty()) {
            pollStatusText = generalHelper.getTimeLeft(EntryFeedPostInfoActivity.this, Long.valueOf(feed.getPollEndMilli()));
        } else {
            pollStatusText = getResources().getString(R.string.closed).toLowerCase();
        }

        // Example: a total of 1 shows "1" plus the vote string, then " . " and the status. A total
        // of 5 uses the votes string instead.
        voteCountText.setText((total == 1 ? total + " " + getResources().getString(R.string.vote) : total + " " + getResources().getString(R.string.votes)) + " . " + pollStatusText);

        // A closed poll is shown like an already voted one
        if (pollStatusText.equalsIgnoreCase(getResources().getString(R.string.closed).toLowerCase())) {
            hasVoted = true;
        } else {
            hasVoted = false;
        }

        // Poll type
        if (postType.equalsIgnoreCase("POLLS")) {
            if (feed != null && feed.getPollType() != null && feed.getPollType().equalsIgnoreCase("RADIO")) {
                pollOptionsLayout.setVisibility(View.GONE);
                pollRadioGroup.setVisibility(View.VISIBLE);
                showPollOptions(feed, pollRadioGroup, hasVoted, position);
            } else {
                pollOptionsLayout.setVisibility(View.VISIBLE);
                pollRadioGroup.setVisibility(View.GONE);
                addPollOptions(feed, pollOptionsLayout, hasVoted, position);
            }
        }

        // post defers the check until captionText has been laid out, because getLineCount returns
        // 0 before layout. A caption longer than five lines shows the toggle labelled "less".
        captionText.post(new Runnable() {
            @Override
            public void run() {
                if (captionText.getLineCount() > 5) {
                    captionToggleText.setText(getResources().getString(R.string.less));
                    captionToggleText.setVisibility(View.VISIBLE);
                } else {
                    captionToggleText.setVisibility(View.GONE);
                }
            }
        });

        // The same deferred line check applies to the intro caption, with introToggleText as its
        // toggle.
        captionIntroText.post(new Runnable() {
            @Override
            public void run() {
                if (captionIntroText.getLineCount() > 5) {
                    introToggleText.setText(getResources().getString(R.string.less));
                    introToggleText.setVisibility(View.VISIBLE);
                } else {
                    introToggleText.setVisibility(View.GONE);
                }
            }
        });


        // The toggle reads its own label. When it says "less", the caption collapses to five lines
        // and the label changes to "more"; otherwise the line limit is lifted and the label
        // changes back to "less".
        captionToggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (captionToggleText.getText().equals(getResources().getString(R.string.less))) {
                    captionText.setMaxLines(5);
                    captionText.setSelected(false);
                    captionToggleText.setText(getResources().getString(R.string.more));
                } else {
                    captionText.setSelected(true);
                    captionText.setMaxLines(Integer.MAX_VALUE);
                    captionToggleText.setText(getResources().getString(R.string.less));
                }
            }
        });

        // Same collapse and expand toggle for captionIntroText, keyed on the label of
        // introToggleText.
        introToggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (introToggleText.getText().equals(getResources().getString(R.string.less))) {
                    captionIntroText.setMaxLines(5);
                    captionIntroText.setSelected(false);
                    introToggleText.setText(getResources().getString(R.string.more));
                } else {
                    captionIntroText.setSelected(true);
                    captionIntroText.setMaxLines(Integer.MAX_VALUE);
                    introToggleText.setText(getResources().getString(R.string.less));
                }
            }
        });

        // Comments are requested last, with the page index as a string.
        loadComments(String.valueOf(currentPage));
    }

    /**
     * Returning false suppresses the whole menu. Report and pin are always hidden here. A post
     * passes the first check if the current user owns it or if it is a VIDEO post. For example,
     * another user's VIDEO post gets share and delete, while the owner's TEXT post gets delete
     * only.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feed_detail, menu);

        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        MenuItem reportItem = menu.findItem(R.id.action_report);
        MenuItem pinItem = menu.findItem(R.id.action_pin_post);
        MenuItem shareBtn = menu.findItem(R.id.action_share);

        reportItem.setVisible(!ownerId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID)));
        pinItem.setVisible(generalHelper.getPreference(Utility.USER_ROLE).equalsIgnoreCase("MODERATOR") || generalHelper.getPreference(Utility.USER_ROLE).equalsIgnoreCase("ORGANISER"));

        if (ownerId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))||postType.equalsIgnoreCase("VIDEO")){
            if(postType.equalsIgnoreCase("VIDEO")){
                shareBtn.setVisible(true);
            }else {
                shareBtn.setVisible(false);
            }

            // Once the contest title reads ENDED, no menu is shown at all, even for the owner.
            if (contestTitle.equalsIgnoreCase("ENDED")) {
                return false;
            }
            deleteItem.setVisible(true);
        }else {
            deleteItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown ids do nothing, and every branch still falls through to the superclass result.
        switch (item.getItemId()){
            case R.id.action_delete:
                showDeleteDialog();
                break;

            case R.id.action_pin_post:
                pinPost(feedId, feedKey);
                break;

            case R.id.action_report:
                showReportDialog();
                break;

            case R.id.action_share:
                shareFeed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so the LocaleHelper setting is applied each
        // time the screen comes back to the foreground.
        LocaleHelper.setLocale(this);
    }

    @Override
    protected void onDestroy() {
        if (postListener == this) {
            postListener = null;
        }
        if (staticCallback == this) {
            staticCallback = null;
        }
        super.onDestroy();
    }

    /**
     * The execute arguments are ignored. All inputs come from the constructor, and the position is
     * only forwarded to the renderers and listeners.
     */
    class PollVoteTask extends AsyncTask<String, String, String> {

        private String baseUrl;
        private String authToken;
        private String eventId;
        private Feed feed;
        private int position;

        public PollVoteTask(String baseUrl, String authToken, String eventId, Feed feed, int position) {
            this.baseUrl = baseUrl;
            this.authToken = authToken;
            this.eventId = eventId;
            this.feed = feed;
            this.position = position;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread. An empty response skips parsing and is still handed on to
            // onPostExecute.
            String response = postPollVote(baseUrl, authToken, eventId);
            if (!response.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(response);

                    if (json.has("status")) {
                        json.getString("status");
                        // The status is compared as the text "200". Any other value leaves the
                        // feed's poll results as they were.
                        if (json.getString("status").equalsIgnoreCase("200")) {
                            if (json.has("data")) {
                                JSONObject data = json.getJSONObject("data");

                                // Keep only the results of options this feed actually has
                                List<PollResult> pollResults = new ArrayList<>();
                                // Each of the feed's own option ids is looked up as a key in data.
                                // For example, options A, B and C against data holding A and C
                                // give two results in option order. Extra keys in data are
                                // ignored. If nothing matches, an empty list replaces any earlier
                                // results.
                                for (int i = 0; i < feed.getOption().size(); i++) {
                                    if (data.has(feed.getOption().get(i).getId())) {
                                        PollResult pollResult = new PollResult();
                                        pollResult.setId(feed.getOption().get(i).getId());
                                        pollResult.setValue(data.getString(feed.getOption().get(i).getId()));
                                        pollResults.add(pollResult);
                                    }
                                }

                                feed.setPollResult(pollResults);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, and the poll is still redrawn afterwards
                    // with whatever results the feed already held.
                    e.printStackTrace();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // Only RADIO polls use the radio group. Every other poll type uses the linear layout,
            // so exactly one of the two views is visible.
            if (feed.getPollType() != null && feed.getPollType().equalsIgnoreCase("RADIO")) {
                pollOptionsLayout.setVisibility(View.GONE);
                pollRadioGroup.setVisibility(View.VISIBLE);
                showPollOptions(feed, pollRadioGroup, hasVoted, position);


            } else {
                pollOptionsLayout.setVisibility(View.VISIBLE);
                pollRadioGroup.setVisibility(View.GONE);
                addPollOptions(feed, pollOptionsLayout, hasVoted, position);
            }
            // These listeners are static on the fragments and stay null when no screen has
            // registered them. Each registered listener gets the same position and Feed.
            if (FeedHomeFragment.feedUpdateListener!=null){
                FeedHomeFragment.feedUpdateListener.onFeedUpdated(position,feed);
            }

            if (AllFeedFragment.feedUpdateListener!=null){
                AllFeedFragment.feedUpdateListener.onFeedUpdated(position,feed);
            }

            // Every filter item that has a listener is notified, so all filtered lists update the
            // same entry.
            if (FeedFilterFragment.feedItems != null && FeedFilterFragment.feedItems.size() > 0) {
                for (int i = 0; i < FeedFilterFragment.feedItems.size(); i++) {
                    if (FeedFilterFragment.feedItems.get(i).listener != null) {
                        FeedFilterFragment.feedItems.get(i).listener.onFeedUpdated(position, feed);
                    }
                }
            }
        }
    }
}
