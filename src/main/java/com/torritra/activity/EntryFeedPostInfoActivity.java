/*
 * Backs a screen that shows a single feed entry. The shown method draws a poll's options into a
 * given layout, one checkbox and result bar per option. It restores each option's saved selection
 * and result percentage from the feed. When the user taps an option, it updates the feed's hit
 * counts, the total-vote label and the selected options, then starts a PollVoteTask. It reads the
 * generalHelper, context, activity, voteCountText and pollStatusText fields, so these must be set
 * before addPollOptions is called.
 */
package com.torritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.agenda.CommentAdapter;
import com.torritra.api.ApiClient;
import com.torritra.listener.ActivityCallback;
import com.torritra.listener.CommentListener;
import com.torritra.helper.CircularImageView;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.ProgressBarAnimation;
import com.torritra.helper.TwoLevelCircularProgressBar;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.helper.LoadingDialog;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Comment;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.LikedBy;
import com.torritra.reponsemodels.SelectedOption;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActivityCallback and CommentListener, so this activity can be handed to code that
 * calls back through either interface.
 */
public class EntryFeedPostInfoActivity extends AppCompatActivity implements ActivityCallback, CommentListener {
    /**
     * Both callback fields are static, so one value is shared by every instance of this activity
     * and stays set after any single instance is gone.
     */
    public static ActivityCallback staticCallback;
    public static CommentListener postListener;
    private RadioGroup pollRadioGroup;
    private ImageView flagImage;
    private ImageView actionIcon;
    private TextView pollQuestionText;
    private LinearLayout pollOptionsLayout;
    private LinearLayout photoCardLayout;
    private ImageView emptyImage;
    private LinearLayout pollCardLayout;
    private ImageView likeIcon;
    private LinearLayout nonWinnerContainer;
    private RequestOptions glideOptions;
    private LinearLayout winnerMainLayout;
    private LinearLayout topRow;
    private LinearLayout bottomRow;
    private TextView voteCountText;
    private TextView nameTextWinner;
    private ImageView mainImage;
    private TextView postDateWinner;
    private OkHttpClient httpClient;
    private WebView videoView;
    private Button postButton;
    private ImageView linkImage;
    private ColorStateList checkedColors;
    private RelativeLayout interestLayout;
    private TextView interestText2;
    private WrapContentLinearLayoutManager layoutManager;
    private TextView interestCountText2;
    private ProgressBar webProgressBar;
    private Activity activity;
    private GradientDrawable buttonBackground;
    private Context context;
    private ArrayList<LikedBy> likedByList;
    private boolean actionInProgress;
    private ProgressBar progressBar;
    private ImageView shareImage;
    private ApiClient apiService;
    private TextView emptyStateText;
    private TwoLevelCircularProgressBar twoLevelcircularProgress;
    private GeneralHelper generalHelper;
    private TextView nameText;
    private TwoLevelCircularProgressBar secondCircularProgress;
    private Typeface typeface;
    private TextView organizationText;
    private TwoLevelCircularProgressBar thirdCircularProgress;
    private int themeColor;
    private TextView timeText;
    private View dividerView;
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
    private Button buttonBack;
    private LoadingDialog imageHelper;
    private CircularImageView profileImage;
    private TextView commentCountText;
    private TextView likedByText;
    private TextView captionIntroText;
    private TextView descriptionText;
    private TextView descriptionText2;
    private TextView linkTitleText;
    private TextView linkUrlText;
    private ImageView introIcon;
    private Feed feed;
    boolean isFeedUpdated = false;
    private String screenFrom = "";
    private String contestId = "";
    private String contestTitle = "";
    private String attendeeName = "";
    private String profileImageUrl = "";
    private String organisation = "";
    private String postTime = "";
    /**
     * Comment and like counts are kept as strings, starting at "0", rather than as ints.
     */
    private String commentCount = "0";
    private String likeCount = "0";
    private String caption = "";
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int position = -1;
    private String isLiked = "NO";
    private String feedId = "";
    private String entryId = "";
    private String cameFromScreen = "";
    private String introType = "";
    private String introUrl = "";
    private String linkTitle = "";
    private String linkUrl = "";
    private String description = "";
    private String imageUrl = "";
    private String videoUrl = "";
    private String videoFullUrl = "";
    private String postType = "";
    private String ownerId = "";
    private List<Comment> comments = new ArrayList<>();
    private boolean isLoadingMore = false;
    private boolean hasReachedLastPage = false;
    private int currentPage = 0;
    private String commentDraft = "";
    private String feedKey = "";
    private String fallbackAvatarUrl = "";
    private String contestStatus = "";
    private int canComment = 1;
    private String pollStatusText = "";
    private int pageNumber = 0;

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
        RadioGroup.LayoutParams cbParam2 = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cbParam2.setMargins(0, generalHelper.dpToPx(context, 3), 0, generalHelper.dpToPx(context, 3));
        // Zero width with weight 1 makes each bar fill whatever width the 35dp percentage label
        // leaves, at a height of 5dp.
        LinearLayout.LayoutParams tvParam2 = new LinearLayout.LayoutParams(0, generalHelper.dpToPx(context, 5), 1);
        tvParam2.setMargins(0, 0, generalHelper.dpToPx(context, 8), 0);
        // All three arrays are indexed by option position, which is also the id given to each
        // checkbox, so the listener can find the matching bar.
        final CheckBox[] cb = new CheckBox[feed.getOption().size()];
        TextView[] votePercentage = new TextView[feed.getOption().size()];
        ProgressBar[] progressBar = new ProgressBar[feed.getOption().size()];


        // mainObj maps option id to its saved selection value, checked below for "YES". A repeated
        // id keeps the last value, and a put that throws is logged and skipped.
        JSONObject mainObj = new JSONObject();
        for (int i = 0; i < feed.getSelectedOptions().size(); i++) {
            try {
                mainObj.put(feed.getSelectedOptions().get(i).getId(), feed.getSelectedOptions().get(i).getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // mainObj2 maps option id to its result percentage, kept as the raw string used for both
        // the label and the bar.
        JSONObject mainObj2 = new JSONObject();
        for (int i = 0; i < feed.getPollResult().size(); i++) {
            try {
                mainObj2.put(feed.getPollResult().get(i).getId(), feed.getPollResult().get(i).getValue());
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

            LinearLayout childLayout2 = new LinearLayout(context);
            childLayout2.setGravity(Gravity.CENTER);
            tvParam.setMargins(generalHelper.dpToPx(context, 5), 0, generalHelper.dpToPx(context, 16), generalHelper.dpToPx(context, 8));
            childLayout2.setLayoutParams(tvParam);
            childLayout2.setOrientation(LinearLayout.HORIZONTAL);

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
            progressBar[i].setLayoutParams(tvParam2);

            // The custom progress drawable is applied only on API level 16 and higher; older
            // devices keep the default horizontal style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                progressBar[i].setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_deselected));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The stored theme colour must be a string Color.parseColor accepts, or it throws
                // and building the rows stops.
                progressBar[i].setProgressTintList(ColorStateList.valueOf(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR_KEY))));
            }
            votePercentage[i].setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR_KEY)));

            childLayout2.addView(progressBar[i]);
            childLayout2.addView(votePercentage[i]);

            cb[i] = new CheckBox(context);
            // A null or empty option title is shown as "Others".
            cb[i].setText(feed.getOption().get(i).getTitle() != null && !feed.getOption().get(i).getTitle().isEmpty() ? feed.getOption().get(i).getTitle() : "Others");
            cb[i].setTextSize(16);
            cb[i].setLayoutParams(cbParam2);
            // A single-state list, so the theme colour tints the checkbox whenever it is enabled.
            ColorStateList colorStateList =
                    new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_enabled} // enabled
                            },
                            new int[]{
                                    Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR_KEY))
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
                                        if (Integer.valueOf(feed.getOption().get(j).getHits()) + 1 == 1) {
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
                                        if (Integer.valueOf(feed.getOption().get(j).getHits() ) - 1 == 1) {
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
            optionRowlayout.addView(childLayout2);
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
                childLayout2.setVisibility(View.VISIBLE);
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
                    if(!pagePostUserId.equals(generalHelper.getPreference(Utility.USER_ID_KEY))){
                        childLayout2.setVisibility(View.GONE);
                    }else{
                        childLayout2.setVisibility(View.VISIBLE);
                    }

                } else {
                    childLayout2.setVisibility(View.VISIBLE);
                }
            }

            // Restores the saved selection for this option: "YES" checks the box and tints its
            // row, and anything else, or no entry, leaves it white and unchecked. The isPressed
            // guard keeps these calls from sending votes.
            try {
                if (mainObj.length() != 0 && mainObj.has(feed.getOption().get(i).getId())) {
                    if (mainObj.getString(feed.getOption().get(i).getId()).equalsIgnoreCase("YES")) {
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

                Animation a = null;
                // Results longer than four characters are cut for the label. For example, "33.333"
                // shows as "33.3%", and the bar animates from 0 to Math.round(33.333) = 33. A
                // ProgressBar's default maximum is 100, so a percentage maps straight onto the
                // bar.
                if (mainObj2.length() != 0 && mainObj2.has(feed.getOption().get(i).getId())) {
                    if (mainObj2.getString(feed.getOption().get(i).getId()).length() > 4) {
                        votePercentage[i].setText(mainObj2.getString(feed.getOption().get(i).getId()).substring(0, 4) + "%");
                        // The value must parse as a float. Float.parseFloat throws
                        // NumberFormatException, which the JSONException catch below does not
                        // handle.
                        if (Math.round(Float.parseFloat(mainObj2.getString(feed.getOption().get(i).getId()))) != 0) {
                            a = new ProgressBarAnimation(progressBar[i], (float) 0, Math.round(Float.parseFloat(mainObj2.getString(feed.getOption().get(i).getId()))));
                        } else {
                            a = new ProgressBarAnimation(progressBar[i], 0, 0);
                            progressBar[i].startAnimation(a);
                        }
                    } else {
                        // Short values such as "50" or "0.0" are shown unchanged, followed by "%".
                        votePercentage[i].setText(mainObj2.getString(feed.getOption().get(i).getId()) + "%");
                        if (Math.round(Float.parseFloat(mainObj2.getString(feed.getOption().get(i).getId()))) != 0) {
                            a = new ProgressBarAnimation(progressBar[i], (float) 0, Math.round(Float.parseFloat(mainObj2.getString(feed.getOption().get(i).getId()))));
                        } else {
                            a = new ProgressBarAnimation(progressBar[i], (float) 0, 0);
                        }
                    }
                } else {
                    // An option with no result entry shows "0.00%" and an empty bar.
                    a = new ProgressBarAnimation(progressBar[i], (float) 0, 0);
                    votePercentage[i].setText("0.00" + "%");
                }

                // Every branch above assigns an animation, so a is never null here. The run lasts
                // one second.
                a.setDuration(1000);
                progressBar[i].startAnimation(a);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
