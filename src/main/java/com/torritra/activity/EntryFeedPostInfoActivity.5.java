/*
 * Shows one contest-entry feed post with its comments, and lets the user post comments, open the
 * post's link, see who liked it and page through more comments by scrolling. initViews looks up
 * every view and installs the listeners. It reads context, activity, generalHelper, themeColor and
 * canComment directly, so those must be set before it runs. onApiResponse takes poll events: it
 * copies new vote values into the shared feed, redraws the poll and pushes the updated feed to the
 * feed fragments' static listeners, or closes the screen when this post's poll is deleted.
 * setupVideoWebView sets up a WebView to play a video page built from a URL.
 */
package com.torritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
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
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.fragment.FeedFilterFragment;
import com.torritra.fragment.feed.AllFeedFragment;
import com.torritra.fragment.feed.FeedHomeFragment;
import com.torritra.interfaces.CommentListener;
import com.torritra.interfaces.ActivityCallback;
import com.torritra.helper.CircularImageView;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.TwoLevelCircularProgressBar;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.webview.VideoChromeClient;
import com.torritra.helper.webview.VideoWebViewClient;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Feed;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryFeedPostInfoActivity extends AppCompatActivity implements ActivityCallback,
        CommentListener {

    /**
     * Passed to showPollOptions and addPollOptions whenever poll results arrive, so the redrawn
     * poll reflects whether the user has already voted.
     */
    boolean hasVoted = false;
    private int themeColor;
    private LoadingDialog loadingDialog;
    /**
     * linkUrl is the raw link of the post; the link click handler checks it for an http or https
     * scheme before opening it.
     */
    private String entryId, feedId, linkUrl;
    private RequestOptions glideOptions;
    private Context context;
    private Activity activity;

    private RecyclerView commentList;
    private ProgressBar progressBar;
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * isLoadingMore and hasReachedLastPage gate scroll pagination: a new page is requested only
     * when both are false, and isLoadingMore is set to true before the delayed request is queued.
     */
    private boolean isLoadingMore;
    private boolean hasReachedLastPage;
    /**
     * A value of 1 shows the comment list; any other value hides it. initViews reads it once, so
     * it must be set before that call.
     */
    private int canComment;
    /**
     * Converted to a string and passed to loadComments as the page to fetch when the user scrolls
     * to the bottom.
     */
    private int currentPage;
    private String currentPage2 = "0";
    private EditText commentInput;
    private Button postButton;
    private NestedScrollView scrollView;
    /**
     * Index of this post in the calling feed list, -1 by default; it is sent with every feed
     * update so the fragments can find the row to refresh.
     */
    private int position = -1;
    /**
     * Built in initViews: grey when an option is unchecked and the theme color when it is checked.
     */
    private ColorStateList checkedColors;
    private String commentDraft = "";
    private Toolbar toolbar;

    private TextView nameText, captionText, likedByText, commentCountText, likeCountText,
            timeText, postByText, captionIntroText, introLabel, emptyStateText, voteCountText,
            pollQuestionText, rankText, organizationText;
    private LinearLayout emptyLayout, photoCardLayout, imageLayout, linksLayout,
            pollCardLayout, introLayout, pollOptionsLayout, topRow, bottomRow, likeContainer,
            ongoingContainer, commentContainer, nonWinnerContainer;
    private FrameLayout winnerContainer;
    private ImageView mainImage, likeIcon, videoThumbnail, playButton, emptyImage, introIcon,
            linkImage, flagImage;
    private TextView descriptionText, descriptionText2, linkTitleText, linkDescriptionText,
            linkUrlText;
    private ProgressBar webProgressBar;
    private TwoLevelCircularProgressBar outerProgressBar, imageProgressBar, linkImageProgress;
    private RadioGroup pollRadioGroup;
    private Button interestButton;
    private RelativeLayout offeringLayout;
    private View topDivider, bottomDivider;
    private CircularImageView profileImage;
    private GeneralHelper generalHelper;
    /**
     * The post being shown. The like-list click and both poll events do nothing unless it is
     * non-null and has an id.
     */
    private Feed feed;
    private WebView videoView;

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
                Color.parseColor(generalHelper.getPrefValue(Utility.THEME_COLOR)));

        postButton = findViewById(R.id.btnPost);
        progressBar = findViewById(R.id.progressBar);
        // SRC_IN keeps the spinner's own shape and replaces only its color with the theme color.
        progressBar.getIndeterminateDrawable().setColorFilter(
                Color.parseColor(generalHelper.getPrefValue(Utility.THEME_COLOR)),
                android.graphics.PorterDuff.Mode.SRC_IN);
        scrollView = findViewById(R.id.nested_scroll_view);

        toolbar.setBackgroundColor(themeColor);
        postButton.setTextColor(themeColor);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these two
        // lines must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        descriptionText = findViewById(R.id.txtExpandText);
        descriptionText2 = findViewById(R.id.txtExpandTextIntro);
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
        linkImageProgress.setProgressColor(Color.parseColor(generalHelper.getPrefValue(Utility.THEME_COLOR)));

        imageProgressBar.setProgressValue(0);
        imageProgressBar.setProgressValue2(100);
        imageProgressBar.setProgressColor(Color.parseColor(generalHelper.getPrefValue(Utility.THEME_COLOR)));

        linkImageProgress.setProgressValue(0);
        linkImageProgress.setProgressValue2(100);
        linkImageProgress.setProgressColor(Color.parseColor(generalHelper.getPrefValue(Utility.THEME_COLOR)));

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
                (int) generalHelper.convertToPixels(context,
                        context.getResources().getDimension(com.torritra.preview.R.dimen._1dp)),
                themeColor);
        // The stroke call above casts the box background to GradientDrawable, so the layout must
        // give it a shape drawable. Its 1dp dimension is converted to pixels first. The label and
        // icon then take the theme color.
        introLabel.setTextColor(Color.parseColor(generalHelper.getPrefValue(Utility.THEME_COLOR)));
        introIcon.setColorFilter(Color.parseColor(generalHelper.getPrefValue(Utility.THEME_COLOR)));

        photoCardLayout = findViewById(R.id.linearPhotoCard);
        imageLayout = findViewById(R.id.linearVideoCard);
        linksLayout = findViewById(R.id.linearLinkCard);
        pollCardLayout = findViewById(R.id.linearPollCard);
        introLayout = findViewById(R.id.linearLookingForCard);
        linkImage = findViewById(R.id.imgLink);
        linkTitleText = findViewById(R.id.txtTitle);
        linkDescriptionText = findViewById(R.id.txtDesc);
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
                        Color.parseColor(generalHelper.getPrefValue(Utility.THEME_COLOR))
                });

        // The post button is enabled only while the normalized, trimmed text is non-empty; typing
        // only spaces keeps it disabled.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (generalHelper.normalizeText(charSequence.toString()).trim().isEmpty()) {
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
                if (!(generalHelper.normalizeText(commentInput.getText().toString()).trim()
                        .equalsIgnoreCase(""))) {
                    postButton.setClickable(false);
                    postButton.setEnabled(false);
                    generalHelper.hideKeyboard(activity);
                    postComment(feedId, generalHelper.normalizeText(commentInput.getText().toString())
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
                    generalHelper.logMessage("Error_loading_url", ex.getMessage() + " ");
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
                Color.parseColor(generalHelper.getPrefValue(Utility.THEME_COLOR)),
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

}
