/*
 * Shows one contest as a header card (photo, video or link, caption, like and comment counts)
 * above a paged list of responses, and lets the user like it, post responses and re-sort them.
 * Data arrives through loadContest. A page "0" call refreshes the header, the status and the menu
 * and clears the list. Later pages are requested by the scroll listener in initViews and appended
 * to the shared comments list that CommentAdapter renders. onCreate must read the extras and run
 * initViews before the first loadContest, because every view field is assigned in initViews.
 */
package com.torritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.torritra.agenda.CommentAdapter;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.application.ChatApplication;
import com.torritra.application.ImageDisplayer;
import com.torritra.listener.CommentActionListener;
import com.torritra.listener.CommentListener;
import com.torritra.helper.ActivityLogHelper;
import com.torritra.helper.CircularImageView;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.TwoLevelCircularProgressBar;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.helper.webview.VideoChromeClient;
import com.torritra.helper.webview.VideoWebViewClient;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Comment;
import com.torritra.reponsemodels.ContestInfo;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.Option;
import com.torritra.reponsemodels.ProfilePictures;
import com.torritra.reponsemodels.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import okhttp3.OkHttpClient;

public class ContestResponseActivity extends AppCompatActivity implements CommentListener, CommentActionListener {
    /**
     * sInstance is set in onCreate and cleared in onDestroy while it still refers to this screen;
     * sVisibleInstance is cleared there too.
     */
    public static CommentListener sInstance;
    /**
     * Both statics point at this screen as soon as onCreate runs, so other components can call the
     * CommentListener and CommentActionListener methods below without holding a reference to the
     * activity.
     */
    public static CommentActionListener sVisibleInstance;
    private ProgressBar footerProgressBar, webViewProgress;
    private CommentAdapter commentAdapter;
    private OkHttpClient okHttpClient;
    private Activity activity;
    private Context context;
    private WrapContentLinearLayoutManager layoutManager;
    private MenuItem documentMenuItem, filterMenuItem;
    private Toolbar toolbar;
    private NestedScrollView nestedScrollView;
    private String userName = "";
    private String profilePicUrl = "";
    private String avatarUrl = "";
    private String organisation = "";
    private String time = "";
    private String caption = "";
    private String feedType = "";
    private String commentCount = "0";
    private String likeCount = "0";
    private String imageUrl = "";
    private int imageWidth = 0, imageHeight = 0;
    /**
     * likedStatus holds "YES" or "NO" and is the value sent as isLike to like_feed. status becomes
     * "UPCOMING", "ONGOING" or "ENDED" from the start and end times. startMilli and endMilli hold
     * epoch milliseconds as strings and must parse as longs wherever they are compared.
     */
    private String likedStatus = "NO", subTitle = "", status = "", title = "", contestId = "", endMilli = "", linkUrlValue = "", description = "";
    private String videoSubType = "", video = "", videoUrl, feedId = "", targetId = "";
    /**
     * showWinnerAnimation is "YES" only when the launching intent asks for confetti, and it is
     * reset to "NO" after the first page-0 load. minChar and maxChar fall back to "0" when the
     * contest gives no limit, and they are forwarded to CreateResponseActivity.
     */
    private String startMilli = "", showWinnerAnimation = "", minChar = "", maxChar = "";
    /**
     * This is the single list the CommentAdapter renders. It is mutated in place (clear, addAll,
     * add(0), remove), and every change is followed by a notify call, so the adapter and this list
     * stay the same object.
     */
    private List<Comment> comments = new ArrayList<>();
    private LinearLayout bottomLoaderLayout;
    private RelativeLayout mainLayout;
    /**
     * loadingMore blocks the scroll listener from starting a second page load while one is
     * pending. allPagesLoaded stops further paging once the last page index has been reached.
     */
    private boolean loadingMore = false, allPagesLoaded = false;
    /**
     * currentPage is the index of the next page to request, not the last one loaded. It only
     * advances after a page arrives and totalPages shows more remain.
     */
    private int currentPage = 0, totalPages = 0;
    /**
     * responseVisibleFlag is true when responseLayout has been hidden and false when it is shown.
     * responseHiddenFlag is true for contests allowing multiple entries, which makes
     * setResponseVisible always show the button and keeps postComment from hiding it.
     */
    private boolean responseVisibleFlag = true, responseHiddenFlag = false;
    /**
     * hasError is set by failed loads before the menu is invalidated. commentPosted is set
     * whenever the post-comment callback reports success, whatever status the response carries.
     */
    private boolean hasError, commentPosted;
    private ApiService2 apiManager;
    private GeneralHelper helper;
    private Typeface typeface;
    private int themeColor;
    private TextView expandText, expandIntroText, pollQuestion;
    private LinearLayout noSearchResultLayout, responseLayout, topRowLayout, bottomRowLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private EditText commentInput;
    private Button postButton;
    /**
     * Stays -1 when the contest has no documentation file, otherwise holds the integer parsed from
     * custom_web_link. It is passed as typeOfDoc when the document screen opens.
     */
    private int documentTypeInt = -1;
    private String documentUrlValue = "";
    private LinearLayout postCommentLayout;
    private LoadingDialog loadingDialog;
    private LinearLayout photoCardLayout, videoCardLayout, linkCardLayout, lookingForCardLayout;
    private ProgressBar progressBar;
    private TwoLevelCircularProgressBar videoProgressBar, photoProgress, linkProgress;
    private RequestOptions requestOptions;
    private ImageView linkImage, likeIcon;
    private TextView linkTitle, linkDescription;
    private TextView linkUrl;
    private ContestInfo contestInfo;
    private View spaceView;
    /**
     * Read by onCreateOptionsMenu, so the document item's visibility survives the menu being
     * rebuilt by invalidateOptionsMenu.
     */
    private boolean hasDocument = false;
    /**
     * Set only when the intent forced the animation, which keeps that forced run from also writing
     * an ActivityLogHelper entry.
     */
    private boolean winnerAnimationShown = false;
    private KonfettiView konfettiView;
    /**
     * "" sends no sort parameter, "1" is the recent-first choice and "2" the most-liked choice
     * from the sort sheet. The value is reused by every later page and refresh load.
     */
    private String sortOrderValue = "";
    private CircularImageView profileImage;
    private ImageView photoCard, playButton, videoImage;
    private WebView webView;
    private TextView nameText;
    private TextView organisationText;
    private TextView timeText;
    private TextView captionText, captionIntroText;
    private TextView offeringText;
    private ImageView offeringIcon;
    private RelativeLayout offeringLayout;
    private LinearLayout likeLayout;

    private TextView commentCountText, likeCountText, peopleLikedText;
    private Animation slideUpAnim, slideDownAnim;
    private TextView toolbarTitle, toolbarSubTitle;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView commentList;

    /**
     * Sends a new response for the given feed id and, when the server accepts it unmoderated,
     * shows it at the top of the list without reloading. Both the post button and
     * onCommentSubmitted route here.
     */
    private void postComment(final String feedId, final String comment) {
        // Without a connection no request is made and nothing on screen changes.
        if (NetworkUtil.isConnected(activity)) {
            BodyParameterClass params = new BodyParameterClass(helper);
            params.feedId = feedId;
            params.comment = comment;
            apiManager.callApi(activity, "create_contest_feed_comment", params, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {
                    // This is set before the status is checked, so it also becomes true for
                    // non-200 responses.
                    commentPosted = true;
                    if (response != null) {
                        if (response.getStatus() == 200) {
                            // A moderated response is not inserted locally. The server's message,
                            // when it is non-blank, is shown in a snackbar instead.
                            if (response.getIs_moderated() != null && response.getIs_moderated().equals("YES")) {
                                if (response.getMessage() != null && !response.getMessage().trim().isEmpty()) {
                                    // The snackbar is attached to the first child of the window's
                                    // content frame, meaning the root of
                                    // activity_contest_response.
                                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                    helper.showSnackbar(viewGroup, response.getMessage().trim());
                                }
                            } else {
                                // The local Comment is built from the user fields stored in
                                // preferences so it renders like a server comment. Its id is the
                                // slotid the server returned, and its timestamp is the current
                                // device time.
                                Comment newComment = new Comment();
                                newComment.setComment(comment);
                                newComment.setFeedId(feedId);
                                newComment.setLocalCreatedAt(String.valueOf(helper.getCurrentTimeMillis()));
                                newComment.setId(response.getData().getSlotid());
                                User user = new User();
                                user.setId(helper.getPreference(Utility.USER_ID));
                                user.setFirstName(helper.getPreference(Utility.FIRST_NAME));
                                user.setLastName(helper.getPreference(Utility.LAST_NAME));
                                user.setDesignation(helper.getPreference(Utility.DESIGNATION));
                                user.setOrganisationName(helper.getPreference(Utility.ORGANISATION_NAME));
                                ProfilePictures profilePictures = new ProfilePictures();
                                profilePictures.setThumb(helper.getPreference(Utility.PROFILE_THUMB));
                                profilePictures.setOrignal(helper.getPreference(Utility.PROFILE_ORIGINAL));
                                user.setProfilePictures(profilePictures);
                                newComment.setUser(user);
                                // Inserting at index 0 and notifying position 0 puts the new
                                // response at the top while leaving the other rows untouched.
                                comments.add(0, newComment);
                                // The count text must hold a plain integer. A padded "05" parses
                                // to 5 and becomes "6", so the leading zero added by loadContest
                                // is dropped after a post.
                                commentCountText.setText(String.valueOf(Integer.parseInt(commentCountText.getText().toString().trim()) + 1));
                                if (commentAdapter != null) {
                                    commentAdapter.notifyItemInserted(0);
                                } else {
                                    // When the list was empty, no adapter existed yet. One is
                                    // created here with the current status and endMilli, as
                                    // loadContest would have done.
                                    commentAdapter = new CommentAdapter(activity, context, comments, "FEED_COMMENT", status, endMilli);
                                    commentList.setAdapter(commentAdapter);
                                }
                            }
                            // Only the single-entry, not-yet-commented, ongoing case leaves both
                            // flags false, so after a successful post the response button is
                            // hidden, the spacer collapses and the button is recorded as hidden.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!responseVisibleFlag && !responseHiddenFlag) {
                                        if (responseLayout.getVisibility() == View.VISIBLE) {
                                            responseLayout.setVisibility(View.GONE);
                                            spaceView.getLayoutParams().height = 0;
                                        }
                                        responseVisibleFlag = true;
                                    }
                                }
                            });
                        } else {
                            // Status and message are concatenated with "" so null values reach
                            // showApiError as the text "null" rather than as null references.
                            helper.showApiError(activity, context, response.getStatus() + "", response.getMessage() + "");
                        }
                    }
                }

                // A failed request leaves the list, the count and the button state as they were.
                @Override
                public void onError(String error) {

                }
            });
        }
    }

    /**
     * page is a decimal string. "0" refreshes the header, status, menu and response button and
     * empties the list, while any other page only appends comments. sort is sent only when
     * non-empty, so "" requests the server's default order.
     */
    public void loadContest(final String page, final String sort) {
        // Clears any offline message from a previous attempt before the new request decides what
        // the empty state should say.
        emptyText.setText("");
        if (NetworkUtil.isConnected(activity)) {
            emptyImage.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_contest_icon));
            // The full-screen spinner is used only for a first-page load that was not started by
            // pull-to-refresh, which already shows its own indicator.
            if (page.equalsIgnoreCase("0") && !swipeRefresh.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }
            BodyParameterClass params = new BodyParameterClass(helper);
            params.contestId = contestId;
            params.status = status;
            params.current_page = page;
            if (!sort.isEmpty()) {
                params.sort = sort;
            }
            // The empty state is hidden while loading and shown again only by the error branches
            // below.
            noSearchResultLayout.setVisibility(View.GONE);
            apiManager.callApi(activity, "contest_by_id", params, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {
                    if (response != null) {
                        if (response.getStatus() != null && response.getStatus() == 200) {
                            if (response.getData() != null) {
                                // An empty or missing role leaves the stored USER_ROLE preference
                                // unchanged.
                                if (response.getData().getUserRole() != null && !response.getData().getUserRole().equalsIgnoreCase("")) {
                                    helper.setPreference(Utility.USER_ROLE, response.getData().getUserRole());
                                }
                                contestInfo = response.getData().getContestInfo();
                                if (contestInfo != null) {
                                    // Header fields are refreshed only from the first page, so
                                    // scrolling through later pages never resets the card, the
                                    // toolbar or the response button.
                                    if (page.equalsIgnoreCase("0")) {
                                        if (contestInfo.getContestName() != null && !contestInfo.getContestName().trim().isEmpty()) {
                                            toolbarTitle.setText(contestInfo.getContestName());
                                        }
                                        // Status is rederived from the server times. UPCOMING
                                        // applies when isInFuture(start) holds, ONGOING when
                                        // isOngoing(start, end) holds, and ENDED when
                                        // hasTimePassed(end) holds. The checks run in that order,
                                        // so a later match overwrites an earlier one along with
                                        // the subtitle.
                                        if (contestInfo.getStartMili() != null && !contestInfo.getStartMili().isEmpty()) {
                                            startMilli = contestInfo.getStartMili();
                                            if (helper.isInFuture(Long.parseLong(startMilli))) {
                                                status = "UPCOMING";
                                                subTitle = getResources().getString(R.string.starts_at) + " " + helper.formatMillis(startMilli, helper.getPreference(Utility.DATE_FORMAT));
                                                toolbarSubTitle.setText(subTitle);
                                            }
                                        }
                                        if (contestInfo.getEndMili() != null && !contestInfo.getEndMili().isEmpty()) {
                                            endMilli = contestInfo.getEndMili();
                                            // startMilli may still be empty if neither the extras
                                            // nor this response supplied it. The emptiness checks
                                            // keep Long.parseLong from receiving "".
                                            if (!startMilli.isEmpty() && !endMilli.isEmpty() && helper.isOngoing(Long.parseLong(startMilli), Long.parseLong(endMilli))) {
                                                status = "ONGOING";
                                                subTitle = helper.getTimeLeftText(ContestResponseActivity.this, Long.valueOf(endMilli.trim()), true);
                                                toolbarSubTitle.setText(subTitle);
                                            }
                                            if (!endMilli.isEmpty() && helper.hasTimePassed(Long.parseLong(endMilli))) {
                                                status = "ENDED";
                                                subTitle = getResources().getString(R.string.ended_on) + " " + helper.formatMillis(endMilli, helper.getPreference(Utility.DATE_FORMAT));
                                                toolbarSubTitle.setText(subTitle);
                                            }
                                        }
                                        // A document makes the toolbar item visible straight away
                                        // when the menu already exists. hasDocument plus
                                        // invalidateOptionsMenu cover the case where
                                        // documentMenuItem is still null because the menu has not
                                        // been created yet.
                                        if (contestInfo.getDocumentationFile() != null && !contestInfo.getDocumentationFile().isEmpty()) {
                                            documentUrlValue = contestInfo.getDocumentationFile();
                                            if (documentMenuItem != null) {
                                                documentMenuItem.setVisible(true);
                                            }
                                            hasDocument = true;
                                            invalidateOptionsMenu();
                                            if (contestInfo.getCustom_web_link() != null && !contestInfo.getCustom_web_link().isEmpty()) {
                                                // custom_web_link must be an integer string here,
                                                // and Integer.parseInt throws otherwise. Without a
                                                // link the previous documentTypeInt is kept.
                                                documentTypeInt = Integer.parseInt(contestInfo.getCustom_web_link());
                                            }
                                        } else {
                                            // The reset keeps a document from an earlier load from
                                            // staying reachable after a refresh that returns none.
                                            documentTypeInt = -1;
                                            documentUrlValue = "";
                                            if (documentMenuItem != null) {
                                                documentMenuItem.setVisible(false);
                                            }
                                            hasDocument = false;
                                            invalidateOptionsMenu();
                                        }
                                        if (contestInfo.getMaxChar() != null && !contestInfo.getMaxChar().isEmpty()) {
                                            maxChar = contestInfo.getMaxChar();
                                        } else {
                                            maxChar = "0";
                                        }
                                        if (contestInfo.getMinChar() != null && !contestInfo.getMinChar().isEmpty()) {
                                            minChar = contestInfo.getMinChar();
                                        } else {
                                            minChar = "0";
                                        }
                                        // The response button is only offered while the contest is ongoing
                                        if (contestInfo.getIsMultipleEntries() != null) {
                                            // With IsMultipleEntries 0 and IsCommented "YES", the
                                            // button is hidden. With 0 and "NO", it shows only
                                            // while ONGOING. Any other IsMultipleEntries value
                                            // sets responseHiddenFlag and also shows only while
                                            // ONGOING. The spacer height of 250 or 0 reserves room
                                            // under the list for the button.
                                            if (contestInfo.getIsMultipleEntries() == 0 && (contestInfo.getIsCommented() != null && contestInfo.getIsCommented().equalsIgnoreCase("YES"))) {
                                                responseVisibleFlag = true;
                                                responseHiddenFlag = false;
                                                responseLayout.setVisibility(View.GONE);
                                                spaceView.getLayoutParams().height = 0;
                                            } else if (contestInfo.getIsMultipleEntries() == 0 && (contestInfo.getIsCommented() != null && contestInfo.getIsCommented().equalsIgnoreCase("NO"))) {
                                                responseHiddenFlag = false;
                                                if (status.equalsIgnoreCase("ONGOING")) {
                                                    responseVisibleFlag = false;
                                                    responseLayout.setVisibility(View.VISIBLE);
                                                    spaceView.getLayoutParams().height = 250;
                                                } else {
                                                    responseVisibleFlag = true;
                                                    responseLayout.setVisibility(View.GONE);
                                                    spaceView.getLayoutParams().height = 0;
                                                }
                                            } else {
                                                responseHiddenFlag = true;
                                                if (status.equalsIgnoreCase("ONGOING")) {
                                                    responseVisibleFlag = false;
                                                    responseLayout.setVisibility(View.VISIBLE);
                                                    spaceView.getLayoutParams().height = 250;
                                                } else {
                                                    responseVisibleFlag = true;
                                                    responseLayout.setVisibility(View.GONE);
                                                    spaceView.getLayoutParams().height = 0;
                                                }
                                            }
                                        } else {
                                            // Without IsMultipleEntries the button stays hidden
                                            // and responseHiddenFlag keeps its previous value.
                                            responseVisibleFlag = true;
                                            responseLayout.setVisibility(View.GONE);
                                            spaceView.getLayoutParams().height = 0;
                                        }
                                        // feedType drives which card is shown further down. The
                                        // menu is invalidated again so the filter item can reflect
                                        // the adapter and status.
                                        feedType = contestInfo.getFeedType();
                                        invalidateOptionsMenu();
                                        // targetId is later passed to the profile screen. The name
                                        // is the first name, followed by a space and the last name
                                        // when one exists. For example, first "A" and last "B"
                                        // give "A B".
                                        if (contestInfo.getUserId() != null) {
                                            targetId = contestInfo.getUserId().getId();
                                            if (contestInfo.getUserId().getFirstName() != null && !contestInfo.getUserId().getFirstName().isEmpty()) {
                                                userName = contestInfo.getUserId().getFirstName();
                                            }
                                            if (contestInfo.getUserId().getLastName() != null && !contestInfo.getUserId().getLastName().isEmpty()) {
                                                userName = userName + " " + contestInfo.getUserId().getLastName();
                                            }
                                        }

                                        if (!userName.isEmpty()) {
                                            nameText.setText(Html.fromHtml(userName));
                                        } else {
                                            nameText.setText("");
                                        }
                                        // Newlines become <br> before links are gathered. The
                                        // visible caption itself goes through toClickableText, and
                                        // LinkMovementMethod makes its spans respond to taps.
                                        if (contestInfo.getInfo() != null && !contestInfo.getInfo().isEmpty()) {
                                            captionText.setVisibility(View.VISIBLE);
                                            List<String> tags = helper.extractLinks(contestInfo.getInfo().replace("\n", "<br>"));
                                            GeneralHelper.collectLinks(contestInfo.getInfo().replace("\n", "<br>"), tags);
                                            captionText.setText(GeneralHelper.toClickableText(contestInfo.getInfo().trim()));
                                            captionText.setMovementMethod(LinkMovementMethod.getInstance());
                                        } else {
                                            captionText.setText("");
                                            captionText.setVisibility(View.GONE);
                                        }

                                        if (contestInfo.getCommentCount() != null && !contestInfo.getCommentCount().isEmpty()) {
                                            String comment = "";
                                            // Counts below 10 get a leading zero, so "7" shows as
                                            // "07" while "12" stays "12". The value must parse as
                                            // an integer.
                                            if (Integer.valueOf(contestInfo.getCommentCount()) < 10) {
                                                comment = "0";
                                            }
                                            comment = comment + contestInfo.getCommentCount() + "";

                                            commentCountText.setText(comment);
                                        } else {
                                            commentCountText.setText("0");
                                        }
                                        if (contestInfo.getLikes() != null && !contestInfo.getLikes().isEmpty()) {
                                            String like = "";
                                            if (Integer.valueOf(contestInfo.getLikes()) < 10) {
                                                like = "0";
                                            }
                                            like = like + contestInfo.getLikes() + "";

                                            likeCountText.setText(like);
                                        } else {
                                            likeCountText.setText("0");
                                        }

                                        // A liked contest shows the red heart tinted with the
                                        // theme colour, and any other value shows the grey heart,
                                        // keeping likedStatus in step for the next tap.
                                        if (contestInfo.getIsLiked() != null && contestInfo.getIsLiked().equalsIgnoreCase("YES")) {
                                            likedStatus = "YES";
                                            likeIcon.setImageResource(R.drawable.heart_red);
                                            likeIcon.setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                                        } else {
                                            likedStatus = "NO";
                                            likeIcon.setImageResource(R.drawable.heart_grey);
                                            likeIcon.setColorFilter(context.getResources().getColor(R.color.event_feed_textPrimaryDark1));
                                        }


                                        // Exactly one media card stays visible for each handled
                                        // feed type. PHOTO and SELFIE use the photo card, VIDEO
                                        // the video card and LINKS the link card. Other types
                                        // leave the card visibility as it was.
                                        if (contestInfo.getFeedType().equalsIgnoreCase("PHOTO") || contestInfo.getFeedType().equalsIgnoreCase("SELFIE")) {
                                            photoCardLayout.setVisibility(View.VISIBLE);
                                            videoCardLayout.setVisibility(View.GONE);
                                            lookingForCardLayout.setVisibility(View.GONE);
                                            linkCardLayout.setVisibility(View.GONE);
                                            captionText.setVisibility(View.VISIBLE);
                                            if (contestInfo.getLocalCreatedAt() != null && !contestInfo.getLocalCreatedAt().isEmpty()) {
                                                timeText.setVisibility(View.VISIBLE);
                                                timeText.setText(helper.formatRelativeTime(context, Long.valueOf(contestInfo.getLocalCreatedAt())));
                                            } else {
                                                timeText.setVisibility(View.GONE);
                                            }
                                            if (contestInfo.getImage() != null) {
                                                if (contestInfo.getImage().getWidth() != null && !contestInfo.getImage().getWidth().isEmpty()) {
                                                    imageWidth = Integer.valueOf(contestInfo.getImage().getWidth());
                                                }
                                                if (contestInfo.getImage().getHeight() != null && !contestInfo.getImage().getHeight().isEmpty()) {
                                                    imageHeight = Integer.valueOf(contestInfo.getImage().getHeight());
                                                }
                                                // The image box is sized from the server's width and
                                                // height before the image loads, so the layout does
                                                // not jump. Missing dimensions keep the previous
                                                // values, which start at 0.
                                                photoCard.getLayoutParams().height = helper.getScaledHeight(activity, imageHeight, imageWidth);
                                                if (contestInfo.getImage().getOrignal() != null && !contestInfo.getImage().getOrignal().isEmpty()) {
                                                    // Photo URLs are built as BASE_URL + "contest/" +
                                                    // the stored event id + "/" + the original file
                                                    // name. The same value is kept in imageUrl for the
                                                    // full-screen viewer.
                                                    imageUrl = ApiClient.BASE_URL + "contest" + "/" + helper.getPreference(Utility.EVENT_ID) + "/" + contestInfo.getImage().getOrignal();
                                                    ImageDisplayer imageDisplayer = new ImageDisplayer(photoCard, photoProgress);
                                                    imageDisplayer.display(imageUrl, requestOptions, activity, context);
                                                }
                                            }
                                        } else if (contestInfo.getFeedType().equalsIgnoreCase("VIDEO")) {
                                            photoCardLayout.setVisibility(View.GONE);
                                            videoCardLayout.setVisibility(View.VISIBLE);
                                            lookingForCardLayout.setVisibility(View.GONE);
                                            linkCardLayout.setVisibility(View.GONE);
                                            captionText.setVisibility(View.VISIBLE);
                                            playButton.setVisibility(View.VISIBLE);
                                            if (contestInfo.getLocalCreatedAt() != null && !contestInfo.getLocalCreatedAt().isEmpty()) {
                                                timeText.setVisibility(View.VISIBLE);
                                                timeText.setText(helper.formatRelativeTime(context, Long.valueOf(contestInfo.getLocalCreatedAt())));
                                            } else {
                                                timeText.setVisibility(View.GONE);
                                            }
                                            if (contestInfo.getImage() != null) {
                                                if (contestInfo.getImage().getWidth() != null && !contestInfo.getImage().getWidth().isEmpty()) {
                                                    imageWidth = Integer.valueOf(contestInfo.getImage().getWidth());
                                                }
                                                if (contestInfo.getImage().getHeight() != null && !contestInfo.getImage().getHeight().isEmpty()) {
                                                    imageHeight = Integer.valueOf(contestInfo.getImage().getHeight());
                                                }
                                            }

                                            // The thumbnail and the web view get the same scaled
                                            // height, so swapping the thumbnail for the embedded
                                            // player keeps the card size.
                                            videoImage.getLayoutParams().height = helper.getScaledHeight(activity, imageHeight, imageWidth);
                                            webView.getLayoutParams().height = helper.getScaledHeight(activity, imageHeight, imageWidth);

                                            if (contestInfo.getImageUrl() != null && !contestInfo.getImageUrl().isEmpty()) {
                                                ImageDisplayer imageDisplayer;
                                                // NATIVE videos keep their thumbnails under
                                                // contest/<event>/videos/thumb/, while other
                                                // sub-types supply a ready URL. The placeholder and
                                                // error changes go into the shared requestOptions
                                                // and so also apply to later loads through it.
                                                if (contestInfo.getVideoSubType() != null && contestInfo.getVideoSubType().equalsIgnoreCase("NATIVE")) {
                                                    imageUrl = ApiClient.BASE_URL + "contest" + "/" + helper.getPreference(Utility.EVENT_ID) + "/videos/thumb/" + contestInfo.getImageUrl();
                                                    requestOptions.placeholder(R.drawable.no_video);
                                                    requestOptions.error(R.drawable.no_video);
                                                    imageDisplayer = new ImageDisplayer(videoImage, videoProgressBar);
                                                } else {
                                                    imageUrl = contestInfo.getImageUrl();
                                                    requestOptions.placeholder(R.drawable.no_video);
                                                    requestOptions.error(R.drawable.no_video);
                                                    imageDisplayer = new ImageDisplayer(videoImage, videoProgressBar);
                                                }
                                                imageDisplayer.display(imageUrl, requestOptions, activity, context);
                                            }
                                            // The final copy lets the click listener read this
                                            // response's info. setOnClickListener keeps only the
                                            // last listener, so whichever of this call and
                                            // onCreate's runs later decides what a tap does.
                                            final ContestInfo contestInfo1 = contestInfo;
                                            playButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (contestInfo1.getVideoSubType() != null) {
                                                        if (contestInfo1.getVideoSubType().equalsIgnoreCase("FACEBOOK") || contestInfo1.getVideoSubType().equalsIgnoreCase("VIMEO")) {
                                                            String url = contestInfo1.getVideo();
                                                            if (url != null && !url.isEmpty()) {
                                                                if (!url.startsWith("http://") && !url.startsWith("https://"))
                                                                    url = "http://" + url;
                                                                try {
                                                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                                    // context is the application context, and starting
                                                                    // an activity from a non-activity context requires
                                                                    // FLAG_ACTIVITY_NEW_TASK.
                                                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    context.startActivity(i);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        } else if (contestInfo1.getVideoSubType().equalsIgnoreCase("NATIVE")) {
                                                            if (contestInfo1.getVideo() != null && !contestInfo1.getVideo().isEmpty()) {
                                                                // Native video files are fetched from the
                                                                // feed/<event>/videos/ path, which differs from the
                                                                // contest path used for their thumbnails. The same
                                                                // URL is also stored in the videoUrl field.
                                                                String videoUrl = ApiClient.BASE_URL + "feed" + "/" + helper.getPreference(Utility.EVENT_ID) + "/videos/" + contestInfo1.getVideo();
                                                                ContestResponseActivity.this.videoUrl = ApiClient.BASE_URL + "feed" + "/" + helper.getPreference(Utility.EVENT_ID) + "/videos/" + contestInfo1.getVideo();
                                                                Intent intent = new Intent(context, FullScreenVideoPlay.class);
                                                                intent.putExtra("videoUrl", videoUrl);
                                                                intent.putExtra("camefrom", "native");
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                context.startActivity(intent);
                                                            }
                                                        } else if (contestInfo1.getVideoSubType().equalsIgnoreCase("YOUTUBE")) {
                                                            if (contestInfo1.getVideo() != null && !contestInfo1.getVideo().isEmpty()) {
                                                                // For this sub-type the video value is handed to
                                                                // loadYoutubeVideo as the id, and the web view and
                                                                // its progress bar are revealed before loading
                                                                // starts.
                                                                videoUrl = contestInfo1.getVideo();
                                                                webView.setVisibility(View.VISIBLE);
                                                                webViewProgress.setVisibility(View.VISIBLE);
                                                                loadYoutubeVideo(webView, contestInfo1.getVideo());
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                        } else if (contestInfo.getFeedType().equalsIgnoreCase("LINKS")) {
                                            // Title, description and URL are kept in fields as
                                            // well as shown, because the link card's click handler
                                            // reads linkUrlValue. An empty value hides its view.
                                            if (contestInfo.getTitle() != null && !contestInfo.getTitle().isEmpty()) {
                                                title = "" + contestInfo.getTitle();
                                                linkTitle.setText(Html.fromHtml(contestInfo.getTitle()));
                                                linkTitle.setVisibility(View.VISIBLE);
                                            } else {
                                                title = "";
                                                linkTitle.setText("");
                                                linkTitle.setVisibility(View.GONE);
                                            }
                                            if (contestInfo.getDescription() != null && !contestInfo.getDescription().isEmpty()) {
                                                description = "" + contestInfo.getDescription();
                                                linkDescription.setText(Html.fromHtml(contestInfo.getDescription()));
                                                linkDescription.setVisibility(View.VISIBLE);
                                            } else {
                                                description = "";
                                                linkDescription.setText("");
                                                linkDescription.setVisibility(View.GONE);
                                            }
                                            if (contestInfo.getUrl() != null && !contestInfo.getUrl().isEmpty()) {
                                                linkUrlValue = "" + contestInfo.getUrl();
                                                linkUrl.setText(Html.fromHtml(contestInfo.getUrl()));
                                                linkUrl.setVisibility(View.VISIBLE);
                                            } else {
                                                linkUrlValue = "";
                                                linkUrl.setText("");
                                                linkUrl.setVisibility(View.GONE);
                                            }
                                            // The shared requestOptions is replaced, not adjusted,
                                            // so later image loads through this field use the link
                                            // placeholders.
                                            requestOptions = new RequestOptions();
                                            requestOptions.placeholder(R.drawable.default_bg_feed);
                                            requestOptions.error(R.drawable.section_image_placeholde_wide);
                                            requestOptions.priority(Priority.HIGH);

                                            if (contestInfo.getImage() != null) {
                                                if (contestInfo.getImage().getWidth() != null && !contestInfo.getImage().getWidth().isEmpty()) {
                                                    imageWidth = Integer.valueOf(contestInfo.getImage().getWidth());
                                                }
                                                if (contestInfo.getImage().getHeight() != null && !contestInfo.getImage().getHeight().isEmpty()) {
                                                    imageHeight = Integer.valueOf(contestInfo.getImage().getHeight());
                                                }
                                            }

                                            if (contestInfo.getImageUrl() != null && !contestInfo.getImageUrl().isEmpty()) {
                                                linkImage.setVisibility(View.VISIBLE);
                                                ImageDisplayer linkImageDisplayer = new ImageDisplayer(linkImage, linkProgress);
                                                linkImageDisplayer.display(contestInfo.getImageUrl(), requestOptions, activity, context);
                                            } else {
                                                linkImage.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }

                                // A first-page result empties the list before adding, so a refresh
                                // or re-sort never shows stale rows above the new ones.
                                if (page.equalsIgnoreCase("0") && comments != null) {
                                    comments.clear();
                                }

                                // loadingMore is cleared here and again once the response has
                                // been handled.
                                if (response.getData().getComments() != null && response.getData().getComments().size() > 0) {
                                    comments.addAll(response.getData().getComments());
                                    if (commentAdapter == null) {
                                        commentAdapter = new CommentAdapter(activity, context, comments, "FEED_COMMENT", status, endMilli);
                                        commentList.setAdapter(commentAdapter);

                                    } else {
                                        // The new rows are announced as a range at the end of the
                                        // list. For example, 20 existing rows plus 10 new give
                                        // size 30, start 20 and count 10.
                                        commentAdapter.notifyItemRangeInserted(comments.size() - response.getData().getComments().size(),
                                                response.getData().getComments().size());
                                    }

                                    loadingMore = false;
                                }

                                // The footer loader only appears for later pages, so it is hidden
                                // here. Page 0 instead resets totalPages before the server value
                                // is read.
                                if (Integer.parseInt(page) == 0) {
                                    totalPages = 0;
                                } else {
                                    bottomLoaderLayout.setVisibility(View.GONE);
                                }

                                if (response.getData().getTotalPages() != null) {
                                    totalPages = response.getData().getTotalPages();
                                }
                                // When the response button is hidden, the adapter gets page 1 of
                                // 0. Otherwise it gets the real page and page count.
                                if (commentAdapter != null) {
                                    if (responseLayout.getVisibility() == View.GONE) {
                                        commentAdapter.setPageInfo(1, 0);
                                    } else {
                                        commentAdapter.setPageInfo(Integer.parseInt(page), totalPages);
                                    }
                                }

                                // With totalPages 3, loading page 0 moves currentPage to 1 and
                                // page 1 moves it to 2. Page 2 then matches totalPages - 1 and
                                // sets allPagesLoaded. A totalPages of 0 stops paging at once.
                                if (totalPages != 0 && totalPages - 1 != currentPage) {
                                    currentPage++;
                                } else {
                                    allPagesLoaded = true;
                                }
                            }

                            // getLineCount is only meaningful after layout, hence post. A caption
                            // over five lines shows the toggle with the "less" label because it is
                            // currently fully expanded.
                            captionText.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (captionText.getLineCount() > 5) {
                                        expandText.setText(getResources().getString(R.string.less));
                                        expandText.setVisibility(View.VISIBLE);
                                    } else {
                                        expandText.setVisibility(View.GONE);
                                    }
                                }
                            });

                            captionIntroText.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (captionIntroText.getLineCount() > 5) {
                                        expandIntroText.setText(getResources().getString(R.string.less));
                                        expandIntroText.setVisibility(View.VISIBLE);
                                    } else {
                                        expandIntroText.setVisibility(View.GONE);
                                    }
                                }
                            });
                            ActivityLogHelper activityLogHelper = ActivityLogHelper.getInstance(context);
                            // The log entry records that the confetti has already played for this
                            // contest, so it does not replay on later visits.
                            boolean isShown = activityLogHelper.hasEntry("WINNER_ANIMATION", contestId, "CONTEST_RESPOND");
                            boolean isWinnerDeclared = response.getData().getContestInfo() != null && response.getData().getContestInfo().getIsWinnerDeclared() != null && response.getData().getContestInfo().getIsWinnerDeclared().equalsIgnoreCase("1");
                            // Confetti plays on a first-page load when the intent forced it, or
                            // once when the contest has ENDED with a winner declared ("1"), has no
                            // log entry, and has not already played on this screen.
                            if (page.equalsIgnoreCase("0") && (showWinnerAnimation.equalsIgnoreCase("YES") ||
                                    (!winnerAnimationShown && !isShown && status.equalsIgnoreCase("ENDED") && isWinnerDeclared))) {

                                if (showWinnerAnimation.equalsIgnoreCase("YES")) {
                                    winnerAnimationShown = true;
                                    showWinnerAnimation = "NO";
                                }
                                // Only the automatic case writes the log entry. A forced run has
                                // just set winnerAnimationShown and leaves the log alone.
                                if (!winnerAnimationShown) {
                                    activityLogHelper.addEntry("WINNER_ANIMATION", contestId, "CONTEST_RESPOND");
                                }

                                showWinnerAnimation = "NO";
                                // Confetti: first a stream from the top edge, then a burst from the centre
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ParticleSystem party = konfettiView.build();
                                        party.addColors(Color.parseColor("#ffc65b"), Color.parseColor("#7ac6a3"), Color.parseColor("#4cc1d8"), Color.parseColor("#93638c"));
                                        party.setDirection(0.0, 359.0);
                                        party.setSpeed(1f, 5f);
                                        party.setFadeOutEnabled(true);
                                        party.setTimeToLive(2000L);
                                        party.addShapes(Shape.CIRCLE);
                                        party.addSizes(new Size(12, 5f));
                                        party.setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f);
                                        party.streamFor(100, 2000L);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ParticleSystem party = konfettiView.build();
                                                party.addColors(Color.parseColor("#ffc65b"), Color.parseColor("#7ac6a3"), Color.parseColor("#4cc1d8"), Color.parseColor("#93638c"));
                                                party.setDirection(0.0, 359.0);
                                                party.setSpeed(1f, 5f);
                                                party.setFadeOutEnabled(true);
                                                party.setTimeToLive(2000L);
                                                party.addShapes(Shape.CIRCLE);
                                                party.addSizes(new Size(12, 5f));
                                                // The centre is computed from the view's position
                                                // plus half its size, so it follows wherever the
                                                // confetti view sits in its parent.
                                                party.setPosition(konfettiView.getX() + konfettiView.getWidth() / 2, konfettiView.getY() + konfettiView.getHeight() / 2);
                                                party.burst(100);

                                            }
                                        }, 700);
                                    }
                                }, 500);
                            }
                        } else {
                            // A non-200 status hides every card and the caption and shows the
                            // empty state. The API error dialog appears only when a status was
                            // returned.
                            hasError = true;
                            invalidateOptionsMenu();
                            noSearchResultLayout.setVisibility(View.VISIBLE);
                            photoCardLayout.setVisibility(View.GONE);
                            videoCardLayout.setVisibility(View.GONE);
                            lookingForCardLayout.setVisibility(View.GONE);
                            linkCardLayout.setVisibility(View.GONE);
                            captionText.setVisibility(View.GONE);
                            if (response.getStatus() != null) {
                                helper.showApiError(activity, context, response.getStatus() + "", response.getMessage() + "");
                            }
                        }
                    }
                    // This runs for every success callback, including a null response, so the
                    // refresh indicator, the spinner and the paging guard never stay stuck.
                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    loadingMore = false;

                }

                @Override
                public void onError(String error) {
                    // A transport failure shows the empty state and clears every loading
                    // indicator, including the footer loader, so the next scroll to the bottom can
                    // try again.
                    hasError = true;
                    loadingMore = false;
                    swipeRefresh.setRefreshing(false);
                    invalidateOptionsMenu();
                    progressBar.setVisibility(View.GONE);
                    bottomLoaderLayout.setVisibility(View.GONE);
                    noSearchResultLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Offline, no request is made. The empty state switches to the internet icon and
            // message, loading state is cleared and a snackbar repeats the message.
            emptyText.setText(getResources().getString(R.string.internet_err));
            emptyImage.setImageDrawable(context.getResources().getDrawable(R.drawable.internet));
            swipeRefresh.setRefreshing(false);
            loadingMore = false;
            progressBar.setVisibility(View.GONE);
            bottomLoaderLayout.setVisibility(View.GONE);
            invalidateOptionsMenu();
            emptyImage.setImageResource(R.drawable.internet);
            noSearchResultLayout.setVisibility(View.VISIBLE);
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            helper.showSnackbar(viewGroup, getResources().getString(R.string.internet_err));
        }
    }

    /**
     * Assigns every view field and attaches the listeners that do not depend on contest data.
     * onCreate runs it after setContentView and before the first loadContest, which reads these
     * fields.
     */
    public void initViews() {
        loadingDialog = new LoadingDialog(context, false);
        loadingDialog.setCancelable(false);
        // This shared instance is used for photo loads and for onCreate's image display.
        // loadContest later modifies or replaces it.
        requestOptions = new RequestOptions();
        requestOptions.priority(Priority.HIGH);
        requestOptions.error(R.drawable.section_image_placeholde_wide);

        toolbar = findViewById(R.id.toolbar);
        spaceView = findViewById(R.id.spaceView);
        konfettiView = findViewById(R.id.viewKonfetti);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarSubTitle = findViewById(R.id.toolbar_sub_title);
        swipeRefresh = findViewById(R.id.swipeToRefresh);
        mainLayout = findViewById(R.id.relMain);

        // The THEME_COLOR preference must be a string Color.parseColor accepts, otherwise it
        // throws IllegalArgumentException. Here the local value colours the refresh spinner, the
        // toolbar, the post button and the offering border.
        int themeColor = Color.parseColor(helper.getPreference(Utility.THEME_COLOR));
        swipeRefresh.setColorSchemeColors(themeColor);
        toolbarTitle.setText(title);
        toolbarSubTitle.setText(subTitle);

        commentList = findViewById(R.id.commentList);
        commentInput = findViewById(R.id.etComment);
        helper.setCursorColor(commentInput, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        postButton = findViewById(R.id.btnPost);

        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);
        nestedScrollView = findViewById(R.id.nested_scroll_view);

        toolbar.setBackgroundColor(themeColor);
        postButton.setTextColor(themeColor);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar, so this call
        // depends on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        expandText = findViewById(R.id.txtExpandText);
        expandIntroText = findViewById(R.id.txtExpandTextIntro);
        noSearchResultLayout = findViewById(R.id.lin_no_search_result_found);
        emptyText = findViewById(R.id.txtEmpty);
        emptyImage = findViewById(R.id.imgEmpty);

        webViewProgress = findViewById(R.id.webviewProgress);
        profileImage = findViewById(R.id.ivProfileImage);
        organisationText = findViewById(R.id.txtOrganization);
        nameText = findViewById(R.id.txtName);
        captionText = findViewById(R.id.txtCaption);
        timeText = findViewById(R.id.txtTime);
        commentCountText = findViewById(R.id.txtCommentCounts);
        likeCountText = findViewById(R.id.txtLikeCounts);
        peopleLikedText = findViewById(R.id.txtPeopleLiked);
        photoCard = findViewById(R.id.ivPhotoCard);
        likeIcon = findViewById(R.id.ivLike);
        playButton = findViewById(R.id.ivPlay);
        videoImage = findViewById(R.id.ivVideoImage);
        webView = findViewById(R.id.wvVideo);
        videoProgressBar = findViewById(R.id.circularProgressBarVideo);
        photoProgress = findViewById(R.id.circularProgressBarPhoto);
        linkProgress = findViewById(R.id.circularProgressBarLink);

        // Each circular loader starts with its first value at 0 and its second at 100, tinted with
        // the theme colour.
        linkProgress.setProgressValue(0);
        linkProgress.setProgressValue2(100);
        linkProgress.setProgressColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        photoProgress.setProgressValue(0);
        photoProgress.setProgressValue2(100);
        photoProgress.setProgressColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        videoProgressBar.setProgressValue(0);
        videoProgressBar.setProgressValue2(100);
        videoProgressBar.setProgressColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));

        offeringIcon = findViewById(R.id.ivOfferingLookingFor);
        offeringLayout = findViewById(R.id.relOfferingLookingFor);
        captionIntroText = findViewById(R.id.txtCaptionIntro);
        offeringText = findViewById(R.id.txtOfferingLookingFor);
        likeLayout = findViewById(R.id.linearLike);

        captionText.setMovementMethod(LinkMovementMethod.getInstance());
        captionIntroText.setMovementMethod(LinkMovementMethod.getInstance());

        // The cast requires offeringLayout's background to be a GradientDrawable shape. Its border
        // becomes the theme colour at the converted one-dp width.
        GradientDrawable gradientDrawable = (GradientDrawable) offeringLayout.getBackground();
        gradientDrawable.setStroke((int) helper.dpToPx(context, context.getResources().getDimension(R.dimen._1dp)), themeColor);
        offeringText.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        offeringIcon.setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));

        topRowLayout = findViewById(R.id.linearTopRow);
        bottomRowLayout = findViewById(R.id.linearBottomRow);
        photoCardLayout = findViewById(R.id.linearPhotoCard);
        videoCardLayout = findViewById(R.id.linearVideoCard);
        linkCardLayout = findViewById(R.id.linearLinkCard);
        lookingForCardLayout = findViewById(R.id.linearLookingForCard);
        footerProgressBar = findViewById(R.id.progressBarFooter);
        bottomLoaderLayout = findViewById(R.id.linBottomLoader);
        footerProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);
        topRowLayout.setVisibility(View.GONE);
        bottomRowLayout.setVisibility(View.GONE);
        linkImage = findViewById(R.id.imgLink);
        linkTitle = findViewById(R.id.txtTitle);
        linkDescription = findViewById(R.id.txtDesc);
        linkUrl = findViewById(R.id.txtUrl);

        postCommentLayout = findViewById(R.id.linearPostComment);
        responseLayout = findViewById(R.id.linResponse);
        pollQuestion = findViewById(R.id.tvPollQuestion);

        // The inline comment box starts hidden, and postButton lives in it.
        postCommentLayout.setVisibility(View.GONE);
        layoutManager = new WrapContentLinearLayoutManager(context);
        commentList.setLayoutManager(layoutManager);
        // With nested scrolling off, the list scrolls as part of nestedScrollView, whose listener
        // below drives paging.
        commentList.setNestedScrollingEnabled(false);

        new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        Color.parseColor("#BDBDBD"),
                        Color.parseColor(helper.getPreference(Utility.THEME_COLOR))
                }
        );

        slideUpAnim = AnimationUtils.loadAnimation(context, R.anim.slide_up_fast);
        slideDownAnim = AnimationUtils.loadAnimation(context, R.anim.slide_down_fast);

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The post button is enabled only while the formatted text is non-blank, so
                // whitespace alone can never be posted.
                if (helper.formatPostText(s.toString()).trim().isEmpty()) {
                    postButton.setClickable(false);
                    postButton.setEnabled(false);
                } else {
                    postButton.setClickable(true);
                    postButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the request to block double posting. The text
                // watcher re-enables it on the next edit.
                if (!helper.formatPostText(commentInput.getText().toString()).trim().equalsIgnoreCase("")) {
                    postButton.setClickable(false);
                    postButton.setEnabled(false);
                    postComment(feedId, helper.formatPostText(commentInput.getText().toString()).trim());
                }
            }
        });

        likeCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like list is opened only once contestInfo has loaded, since it needs the
                // contest's id.
                if (contestInfo != null && contestInfo.getId() != null) {
                    Intent intent = new Intent(activity, FeedLikeListActivity.class);
                    intent.putExtra("cameFrom", "feedLikeList");
                    intent.putExtra("feedId", contestInfo.getId());
                    activity.startActivity(intent);
                }
            }
        });
        linkCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Uri uri = Uri.parse(linkUrl.getText().toString().trim());
                    if (!linkUrlValue.trim().startsWith("http://") && !linkUrlValue.trim().startsWith("https://")) {
                        uri = Uri.parse("http://" + linkUrlValue.trim());
                    }
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    launchBrowser.setData(uri);
                    launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // resolveActivity returning null means no app can open the link, and the tap
                    // is then ignored rather than throwing ActivityNotFoundException.
                    if (launchBrowser.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(launchBrowser);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    helper.printLog("Error_loading_url", e.getMessage() + " ");
                }
            }
        });

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollView.getChildAt(scrollView.getChildCount() - 1) != null) {
                    // The bottom is reached when scrollY is at least the content height minus the
                    // viewport height, while scrolling down. For example, 3000 px of content in a
                    // 1200 px view triggers from scrollY 1800.
                    if ((scrollY >= (scrollView.getChildAt(scrollView.getChildCount() - 1).getMeasuredHeight() - scrollView.getMeasuredHeight())) &&
                            (scrollY > oldScrollY)) {
                        //code to fetch more data for endless scrolling
                        if (!allPagesLoaded && !loadingMore) {
                            // loadingMore is set at once, before the delayed call, so the stream
                            // of scroll events during the 500 ms wait cannot queue more loads.
                            loadingMore = true;
                            bottomLoaderLayout.setVisibility(View.VISIBLE);

                            //service call to fetch more data
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadContest(String.valueOf(currentPage), sortOrderValue);
                                }
                            }, 500);
                        }
                    }
                }
            }
        });
    }

    /**
     * Plays the video in the web view from HTML built by buildVideoHtml(id, "90"). The base URL is
     * youtube.com, so the embedded player loads in that origin. JavaScript is enabled for the
     * player, and the page is never cached.
     */
    public void loadYoutubeVideo(WebView webView, String id) {
        String html = helper.buildVideoHtml(id, "90");
        VideoWebViewClient webViewClient = new VideoWebViewClient(webViewProgress, webView);
        webViewProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);
        webView.setWebViewClient(webViewClient);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and later, playback may start without a tap once the page is ready.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setBackgroundColor(getResources().getColor(R.color.black));
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new VideoChromeClient(this));
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL("https://youtube.com/", html, "text/html", "utf-8", null);
    }

    /**
     * Sends a like ("YES") or unlike for feedId and, on success, adjusts counter in place. type
     * "heart" also writes the new count into contestInfo. button is read only on the "interest"
     * error path, so the heart caller passes null.
     */
    public void sendLike(final String type, final Button button, final TextView counter, final String feedId, final String isLike) {
        if (NetworkUtil.isConnected(context)) {
            final BodyParameterClass params = new BodyParameterClass(helper);
            params.feedId = feedId;
            params.isLike = isLike;
            apiManager.callApi(activity, "like_feed", params, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {
                    if (response != null) {
                        if (response.getStatus() == 200) {
                            if (isLike.equals("YES")) {
                                // An empty counter becomes "00". A counter containing "-" is left
                                // alone, since it would not parse as a count.
                                if (counter.getText().toString().trim().equals("")) {
                                    counter.setText("00");
                                } else if (!counter.getText().toString().trim().contains("-")) {
                                    String likeCount = "";
                                    // Single-digit results get a leading zero, so "08" becomes
                                    // "09", while "09" becomes "10".
                                    if (String.valueOf(Integer.parseInt(counter.getText().toString().trim()) + 1).length() == 1) {
                                        likeCount = "0";
                                        likeCount = likeCount + String.valueOf(Integer.parseInt(counter.getText().toString().trim()) + 1);
                                        counter.setText(likeCount);
                                    } else {
                                        counter.setText(String.valueOf(Integer.parseInt(counter.getText().toString().trim()) + 1));
                                    }
                                }
                            } else if (counter.getText().toString().trim().equals("") || counter.getText().toString().trim().equals("0")) {
                                counter.setText("0");
                            } else if (!counter.getText().toString().trim().contains("-")) {
                                String likeCount = "";
                                if (String.valueOf(Integer.parseInt(counter.getText().toString().trim()) - 1).length() == 1) {
                                    if (Integer.parseInt(counter.getText().toString().trim()) - 1 >= 0) {
                                        likeCount = "0";
                                        likeCount = likeCount + String.valueOf(Integer.parseInt(counter.getText().toString().trim()) - 1);
                                        counter.setText(likeCount);
                                    }
                                } else {
                                    if (Integer.parseInt(counter.getText().toString().trim()) - 1 >= 0) {
                                        counter.setText(String.valueOf(Integer.parseInt(counter.getText().toString().trim()) - 1));
                                    }
                                }

                            }

                            // The counter text must be a plain integer here, and the padded "05"
                            // also parses.
                            if (type.equals("heart")) {
                                int likeCount = Integer.parseInt(counter.getText().toString());
                                contestInfo.setLikes(likeCount + "");
                            }
                            if (response.getMessage() != null && !response.getMessage().isEmpty()) {

                                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                            }
                        } else {
                            helper.showApiError(activity, context, response.getStatus() + "", response.getMessage() + "");
                        }
                    }
                }

                // The caller flipped the like state before sending, so a failed request restores
                // the opposite of what was sent. For hearts that means likedStatus, contestInfo
                // and the icon. For interest it means the button colour and label.
                @Override
                public void onError(String error) {
                    // Revert the optimistic like state
                    if (type.equals("interest")) {
                        if (params.isLike.equals("YES")) {
                            ((GradientDrawable) button.getBackground()).setColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                            button.setText(getResources().getString(R.string.i_m_interested));
                        } else {
                            ((GradientDrawable) button.getBackground()).setColor(context.getResources().getColor(R.color.disabled_button_color));
                            button.setText(getResources().getString(R.string.interested));
                        }
                    } else {
                        if (params.isLike.equals("YES")) {
                            likedStatus = "NO";
                            contestInfo.setIsLiked("NO");
                            likeIcon.setImageResource(R.drawable.heart_grey);
                            likeIcon.setColorFilter(context.getResources().getColor(R.color.event_feed_textPrimaryDark1));
                        } else {
                            likedStatus = "YES";
                            contestInfo.setIsLiked("YES");
                            likeIcon.setImageResource(R.drawable.heart_red);
                            likeIcon.setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                        }
                    }
                }
            });
        }
    }

    /**
     * Toggles the response button. When the button is marked hidden, or multiple entries are
     * allowed, it is shown and the spacer set to 250. Otherwise it is hidden with the spacer at 0.
     * isVisible does not influence the outcome.
     */
    @Override
    public void setResponseVisible(boolean isVisible) {
        if (responseVisibleFlag || responseHiddenFlag) {
            responseVisibleFlag = false;
            if (responseLayout.getVisibility() == View.GONE) {
                responseLayout.setVisibility(View.VISIBLE);
                spaceView.getLayoutParams().height = 250;
            }
        } else {
            responseVisibleFlag = true;
            if (responseLayout.getVisibility() == View.VISIBLE) {
                responseLayout.setVisibility(View.GONE);
                spaceView.getLayoutParams().height = 0;
            }
        }
    }

    /**
     * Opens the sort sheet, whose two checkboxes behave as a pair of radio buttons mapped onto
     * sortOrderValue. Choosing one resets paging and reloads from page 0.
     */
    public void showSortSheet() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_agenda_sort, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);

        final TextView sortTitle = (TextView) view.findViewById(R.id.tvHeader);
        final CheckBox mostLiked = (CheckBox) view.findViewById(R.id.rdMostLiked);
        final CheckBox recentFirst = (CheckBox) view.findViewById(R.id.rdRecentFirst);

        sortTitle.setText(getResources().getString(R.string.sort_responses_by));
        recentFirst.setText(getResources().getString(R.string.recent));
        // Unchecked boxes use the fixed grey and checked boxes use the theme colour.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        Color.parseColor("#C8C8C8"),

                        Color.parseColor(helper.getPreference(Utility.THEME_COLOR))
                }
        );
        sortTitle.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        CompoundButtonCompat.setButtonTintList(mostLiked, colorStateList);
        CompoundButtonCompat.setButtonTintList(recentFirst, colorStateList);
        // The boxes are pre-checked from the current order, "1" for recent and "2" for most liked,
        // and any other value leaves both unchecked.
        if (sortOrderValue.equalsIgnoreCase("1")) {
            recentFirst.setChecked(true);
            mostLiked.setChecked(false);
        } else {
            recentFirst.setChecked(false);
        }
        if (sortOrderValue.equalsIgnoreCase("2")) {
            mostLiked.setChecked(true);
            recentFirst.setChecked(false);
        } else {
            mostLiked.setChecked(false);
        }

        recentFirst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // isPressed separates user taps from setChecked calls made in code, such as
                // unchecking the other box, so only real taps trigger a reload.
                if (compoundButton.isPressed()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Paging restarts at 0 and the adapter is dropped, so the first-page result
                    // builds a fresh adapter with the new order. Unchecking the chosen box returns
                    // to the default order "".
                    currentPage = 0;
                    loadingMore = false;
                    allPagesLoaded = false;
                    totalPages = 0;
                    commentAdapter = null;
                    if (isChecked) {
                        sortOrderValue = "1";
                        mostLiked.setChecked(false);
                    } else {
                        sortOrderValue = "";
                    }
                    loadContest(String.valueOf(currentPage), sortOrderValue);
                }
            }
        });
        mostLiked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (compoundButton.isPressed()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    currentPage = 0;
                    loadingMore = false;
                    allPagesLoaded = false;
                    totalPages = 0;
                    commentAdapter = null;
                    if (isChecked) {
                        sortOrderValue = "2";
                        recentFirst.setChecked(false);
                    } else {
                        sortOrderValue = "";
                    }
                    loadContest(String.valueOf(currentPage), sortOrderValue);
                }
            }
        });
        dialog.show();

    }

    /**
     * Posts against the loaded contest's id, so contestInfo must have arrived from loadContest
     * first.
     */
    @Override
    public void onCommentSubmitted(String comment) {
        postComment(contestInfo.getId(), comment);
    }

    @Override
    public void onFeedAction(int whichCommentListInstance, String message, String tag, Feed feed) {
        // Only "comment_delete" is handled. The row at that position is removed from the shared
        // list and the adapter redraws. The index must lie within the list, or comments.get
        // throws.
        if (tag.equalsIgnoreCase("comment_delete")) {
            if (comments.get(whichCommentListInstance) != null) {
                comments.remove(whichCommentListInstance);
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper so resources resolve in the app's chosen
        // language.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        // When this screen is the root of the task, as when opened directly from outside the app,
        // back goes to the main screen instead of leaving the app. Otherwise back behaves
        // normally.
        String activityName = ((ChatApplication) getApplication()).getRootActivityName(ContestResponseActivity.class.getName());
        if (activityName.equalsIgnoreCase(ContestResponseActivity.class.getName())) {
            finishAffinity();
            Intent afterLoginIntent = new Intent(this, MainActivityWithSidePanel.class);
            startActivity(afterLoginIntent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // activity, context and helper are set first because helper and the preferences are needed
        // by everything after, including initViews.
        super.onCreate(savedInstanceState);
        activity = this;
        context = getApplicationContext();
        helper = new GeneralHelper(context);
        helper.initActivity(this, this);
        setContentView(R.layout.activity_contest_response);
        sInstance = this;
        sVisibleInstance = this;


        okHttpClient = new OkHttpClient();
        // Requests go through ApiService2, whose instance is bound to this activity.
        okHttpClient.newBuilder().connectTimeout(30L, TimeUnit.SECONDS);
        apiManager = ApiService2.getInstance(this);

        themeColor = Color.parseColor(helper.getPreference(Utility.THEME_COLOR));

        typeface = helper.getTypeface(Utility.FONT_REGULAR);

        // The flags let the layout draw under a status bar coloured with the theme. The negative
        // top margin applied after initViews pulls the content up to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(themeColor);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        // Extras are read in order, so "id" overrides "contestId" and "contest_name" overrides
        // either title key. Start and end extras derive status and subtitle with the same rules as
        // loadContest. Both time extras must parse as longs.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.get("sub_title") != null) {
                subTitle = bundle.getString("sub_title", "");
            }
            if (bundle.get("status") != null) {
                status = bundle.getString("status", "");
            }
            if (bundle.get("contestId") != null) {
                contestId = bundle.getString("contestId", "");
            }
            if (bundle.get("endMilli") != null) {
                endMilli = bundle.getString("endMilli", "");
            }
            if (bundle.get("screen_from") != null) {
                bundle.getString("screen_from", "");
            }
            if (bundle.get("cameFromScreen") != null) {
                bundle.getString("cameFromScreen", "");
            }
            if (bundle.get("title_to_display") != null && !bundle.getString("title_to_display", "").isEmpty()) {
                title = bundle.getString("title_to_display", "");
            } else if (bundle.get("title") != null) {
                title = bundle.getString("title", "");
            }
            if (bundle.get("id") != null) {
                contestId = bundle.getString("id", "");
            }
            if (bundle.get("contest_name") != null) {
                title = bundle.getString("contest_name", "");
            }
            if (bundle.get("start_milli") != null) {
                startMilli = bundle.getString("start_milli", "");
                if (helper.isInFuture(Long.parseLong(startMilli))) {
                    status = "UPCOMING";
                    subTitle = getResources().getString(R.string.starts_at) + " " + helper.formatMillis(startMilli, helper.getPreference(Utility.DATE_FORMAT));
                }
            }
            if (bundle.get("end_milli") != null) {
                endMilli = bundle.getString("end_milli", "");
                if (!startMilli.isEmpty() && !endMilli.isEmpty() && helper.isOngoing(Long.parseLong(startMilli), Long.parseLong(endMilli))) {
                    status = "ONGOING";
                    subTitle = helper.getTimeLeftText(ContestResponseActivity.this, Long.valueOf(endMilli.trim()), true);
                }
                if (!endMilli.isEmpty() && helper.hasTimePassed(Long.parseLong(endMilli))) {
                    status = "ENDED";
                    subTitle = getResources().getString(R.string.ended_on) + " " + helper.formatMillis(endMilli, helper.getPreference(Utility.DATE_FORMAT));

                }
            }

            if (bundle.get("show_winner_animation") != null) {
                showWinnerAnimation = bundle.getString("show_winner_animation", "");
            }
        }
        // initViews must come before anything that touches views, including the margin change and
        // the first load.
        initViews();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
        layoutParams.setMargins(0, -helper.getStatusBarHeight(getApplicationContext()), 0, 0);

        // The response screen receives endMilli and the character limits. Before the first page-0
        // load, minChar and maxChar are still empty strings.
        responseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CreateResponseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("endMilli", endMilli);
                intent.putExtra("minChar", minChar);
                intent.putExtra("maxChar", maxChar);
                startActivity(intent);
            }
        });
        // The first load requests page 0 in the current sort order, which fills the header and the
        // first page of responses.
        loadContest(String.valueOf(currentPage), sortOrderValue);

        toolbarTitle.setTypeface(typeface);
        toolbarSubTitle.setTypeface(typeface);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // feedType is assigned only in loadContest's page-0 handling. These branches use whatever
        // it holds when onCreate reaches them, and with the initial empty value none of them
        // match.
        if (feedType.equals("PHOTO") || feedType.equals("SELFIE")) {
            photoCardLayout.setVisibility(View.VISIBLE);
            videoCardLayout.setVisibility(View.GONE);
            lookingForCardLayout.setVisibility(View.GONE);
            linkCardLayout.setVisibility(View.GONE);
            captionText.setVisibility(View.VISIBLE);
        } else if (feedType.equals("DISCUSSION")) {
            photoCardLayout.setVisibility(View.GONE);
            videoCardLayout.setVisibility(View.GONE);
            lookingForCardLayout.setVisibility(View.GONE);
            linkCardLayout.setVisibility(View.GONE);
            captionText.setVisibility(View.VISIBLE);
        } else if (feedType.equals("VIDEO")) {
            photoCardLayout.setVisibility(View.GONE);
            videoCardLayout.setVisibility(View.VISIBLE);
            lookingForCardLayout.setVisibility(View.GONE);
            linkCardLayout.setVisibility(View.GONE);
            captionText.setVisibility(View.VISIBLE);
        } else if (feedType.equals("INTRO")) {
            photoCardLayout.setVisibility(View.GONE);
            videoCardLayout.setVisibility(View.GONE);
            lookingForCardLayout.setVisibility(View.VISIBLE);
            linkCardLayout.setVisibility(View.GONE);
            captionText.setVisibility(View.VISIBLE);
        } else if (feedType.equals("LINKS")) {
            photoCardLayout.setVisibility(View.GONE);
            videoCardLayout.setVisibility(View.GONE);
            lookingForCardLayout.setVisibility(View.GONE);
            linkCardLayout.setVisibility(View.VISIBLE);
            captionText.setVisibility(View.VISIBLE);
        } else if (feedType.equals("POLLS")) {
            photoCardLayout.setVisibility(View.GONE);
            videoCardLayout.setVisibility(View.GONE);
            lookingForCardLayout.setVisibility(View.GONE);
            linkCardLayout.setVisibility(View.GONE);
            captionText.setVisibility(View.GONE);
        }
        if (!userName.isEmpty()) {
            nameText.setText(Html.fromHtml(userName));
        } else {
            nameText.setText("");
        }
        // With no organisation the line is hidden rather than left blank.
        if (!organisation.isEmpty()) {
            organisationText.setText(Html.fromHtml(organisation.replace("\n", "<br>") + ""));
        } else {
            organisationText.setVisibility(View.GONE);
        }
        if (!time.isEmpty()) {
            timeText.setText(Html.fromHtml(time));
        }


        // A name starting with a letter gets a placeholder avatar for that uppercase letter.
        // Otherwise the generic placeholder URL is used.
        if (!userName.trim().equals("") && GeneralHelper.isLetter((userName.trim().charAt(0)) + "")) {
            avatarUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, (userName.trim().charAt(0) + "").toUpperCase(), true);
        } else {
            avatarUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
        }
        // When a profile picture exists, its thumb is loaded with the avatar as the Glide
        // thumbnail, so a placeholder shows until the photo arrives.
        if (!avatarUrl.isEmpty()) {
            if (!profilePicUrl.isEmpty()) {
                Glide.with(activity).asBitmap().load(ApiClient.BASE_URL + "profile" + "/thumb/" + profilePicUrl).thumbnail(Glide.with(activity).asBitmap().load(avatarUrl)).into(profileImage);
            } else {
                Glide.with(activity).asBitmap().load(avatarUrl).thumbnail(Glide.with(activity).asBitmap().load(avatarUrl)).into(profileImage);
            }
        } else if (!profilePicUrl.isEmpty()) {
            Glide.with(activity).asBitmap().load(profilePicUrl).into(profileImage);
        }

        // INTRO posts show their caption in captionIntroText, and every other type uses
        // captionText.
        if (feedType.equals("INTRO")) {
            captionText.setVisibility(View.GONE);
            captionIntroText.setVisibility(View.VISIBLE);
        } else {
            captionText.setVisibility(View.VISIBLE);
            captionIntroText.setVisibility(View.GONE);
        }
        if (!caption.isEmpty()) {
            List<String> tags;
            if (feedType.equals("INTRO")) {
                tags = helper.extractLinks(caption.replace("\n", "<br>"));
                GeneralHelper.collectLinks(caption.replace("\n", "<br>"), tags);
                captionIntroText.setText(GeneralHelper.toClickableText(caption.trim()));
            } else {
                tags = helper.extractLinks(caption.replace("\n", "<br>"));
                captionText.setText(GeneralHelper.toClickableText(caption.trim()));
            }
        } else {
            captionText.setText("");
            pollQuestion.setText("");
            captionIntroText.setText("");
            captionText.setVisibility(View.GONE);
            captionIntroText.setVisibility(View.GONE);
        }


        if (!commentCount.isEmpty()) {
            commentCountText.setText(commentCount);
        } else {
            commentCountText.setText("0");
        }
        if (!likeCount.isEmpty()) {
            likeCountText.setText(likeCount);
        } else {
            likeCountText.setText("00");
        }

        if (feedType.equals("VIDEO")) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }
        if (!description.isEmpty()) {
            linkDescription.setVisibility(View.VISIBLE);
            linkDescription.setText(Html.fromHtml(description));
        } else {
            linkDescription.setText("");
            linkDescription.setVisibility(View.GONE);
        }
        if (!title.isEmpty()) {
            linkTitle.setVisibility(View.VISIBLE);
            linkTitle.setText(Html.fromHtml(title));
        } else {
            linkTitle.setText("");
            linkTitle.setVisibility(View.GONE);
        }
        if (!linkUrlValue.isEmpty()) {
            linkUrl.setVisibility(View.VISIBLE);
            linkUrl.setText(Html.fromHtml(linkUrlValue));
        } else {
            linkUrl.setText("");
            linkUrl.setVisibility(View.GONE);
        }
        // With no image, only the like row is prepared, using contestInfo's like state when it is
        // already present.
        if (!imageUrl.isEmpty()) {
            ImageDisplayer imageDisplayer;
            if (feedType.equals("PHOTO") || feedType.equals("SELFIE")) {
                imageDisplayer = new ImageDisplayer(photoCard, photoProgress);
                imageDisplayer.display(imageUrl, requestOptions, activity, context);
            } else if (feedType.equals("VIDEO")) {
                requestOptions.error(R.drawable.no_video);
                imageDisplayer = new ImageDisplayer(videoImage, videoProgressBar);
                imageDisplayer.display(imageUrl, requestOptions, activity, context);
            } else if (feedType.equals("LINKS")) {
                imageDisplayer = new ImageDisplayer(linkImage, linkProgress);
                imageDisplayer.display(imageUrl, requestOptions, activity, context);
            }
        } else {
            likeLayout.setVisibility(View.VISIBLE);
            // contestInfo may still be null here because the first load has not finished. The grey
            // heart is then shown.
            if (contestInfo != null && contestInfo.getIsLiked() != null && contestInfo.getIsLiked().equalsIgnoreCase("YES")) {
                likeIcon.setImageResource(R.drawable.heart_red);
                likeIcon.setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
            } else {
                likeIcon.setImageResource(R.drawable.heart_grey);
                likeIcon.setColorFilter(context.getResources().getColor(R.color.event_feed_textPrimaryDark1));
            }
        }
        // The icon and likedStatus flip before the request, and a missing isLiked counts as "NO".
        // sendLike reverts them if the request fails. The like is sent against contestId.
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contestInfo != null) {
                    if (contestInfo.getIsLiked() == null) {
                        contestInfo.setIsLiked("NO");
                    }
                    if (contestInfo.getIsLiked().equals("YES")) {
                        likedStatus = "NO";
                        contestInfo.setIsLiked("NO");
                        likeIcon.setImageResource(R.drawable.heart_grey);
                        likeIcon.setColorFilter(context.getResources().getColor(R.color.event_feed_textPrimaryDark1));
                    } else {
                        likedStatus = "YES";
                        contestInfo.setIsLiked("YES");
                        likeIcon.setImageResource(R.drawable.heart_red);
                        likeIcon.setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                    }
                    sendLike("heart", null, likeCountText, contestId, likedStatus);
                }
            }
        });
        // FLAG_ACTIVITY_NEW_TASK is required because context is the application context. The
        // current caption text travels with the image.
        photoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!imageUrl.isEmpty()) {
                    Intent intent = new Intent(activity, FullScreenImageActivity.class);
                    intent.putExtra("image_url", imageUrl);
                    intent.putExtra("caption", captionText.getText().toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        // Chooses playback by the videoSubType field. The two external sub-types open in a
        // browser, NATIVE opens the full-screen player, and the embed id loads inline. Any other
        // non-empty value is also opened as a URL.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoSubType != null && !videoSubType.isEmpty()) {
                    if (videoSubType.equalsIgnoreCase("FACEBOOK") || videoSubType.equalsIgnoreCase("VIMEO")) {
                        String url = video;
                        if (url != null && !url.isEmpty()) {
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                context.startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (videoSubType.equalsIgnoreCase("NATIVE")) {
                        if (video != null && !video.isEmpty()) {
                            String videoUrl = ApiClient.BASE_URL + "feed" + "/" + helper.getPreference(Utility.EVENT_ID) + "/videos/" + video;
                            ContestResponseActivity.this.videoUrl = ApiClient.BASE_URL + "feed" + "/" + helper.getPreference(Utility.EVENT_ID) + "/videos/" + video;
                            Intent intent = new Intent(context, FullScreenVideoPlay.class);
                            intent.putExtra("videoUrl", videoUrl);
                            intent.putExtra("camefrom", "native");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } else if (videoSubType.equalsIgnoreCase("YOUTUBE")) {
                        if (video != null && !video.isEmpty()) {
                            videoUrl = video;
                            // Inline playback hides the play button and both image views so the
                            // web view takes their place.
                            playButton.setVisibility(View.GONE);
                            photoCard.setVisibility(View.GONE);
                            videoImage.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            webViewProgress.setVisibility(View.VISIBLE);
                            loadYoutubeVideo(webView, video);
                        }
                    } else {
                        if (video != null && !video.equals("")) {
                            String url = video;
                            if (url != null && !url.isEmpty()) {
                                if (!url.startsWith("http://") && !url.startsWith("https://"))
                                    url = "http://" + url;
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    context.startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });

        // The profile screen gets the poster's name, organisation, thumbnail URL and targetId,
        // which comes from the contest's user once loaded.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AttendeeProfileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("cameFrom", "FeedPostInfoActivity");
                intent.putExtra("name", userName);
                intent.putExtra("organisation", "" + organisation);
                intent.putExtra("profileImg", ApiClient.BASE_URL + "profile" + "/thumb/" + profilePicUrl);
                intent.putExtra("targetId", targetId);
                context.startActivity(intent);
            }
        });

        if (contestInfo != null) {
            if (contestInfo.getOption() != null && contestInfo.getOption().size() > 0) {
                for (int i = 0; i < contestInfo.getOption().size(); i++) {
                    if (contestInfo.getOption().get(i) != null && ((Option) contestInfo.getOption().get(i)).getHits() != null && !((Option) contestInfo.getOption().get(i)).getHits().isEmpty()) {
                        Integer.valueOf(((Option) contestInfo.getOption().get(i)).getHits()).intValue();
                    }
                }
            }
        }

        // Runs after the first layout pass. Text arriving later from loadContest is measured again
        // there.
        captionText.post(new Runnable() {
            @Override
            public void run() {
                if (captionText.getLineCount() > 5) {
                    expandText.setText(getResources().getString(R.string.less));
                    expandText.setVisibility(View.VISIBLE);
                } else {
                    expandText.setVisibility(View.GONE);
                }
            }
        });

        captionIntroText.post(new Runnable() {
            @Override
            public void run() {
                if (captionIntroText.getLineCount() > 5) {
                    expandIntroText.setText(getResources().getString(R.string.less));
                    expandIntroText.setVisibility(View.VISIBLE);
                } else {
                    expandIntroText.setVisibility(View.GONE);
                }
            }
        });
        expandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A "less" label means the caption is expanded, so a tap collapses it to five
                // lines and offers "more". The opposite tap removes the line limit.
                if (expandText.getText().equals(getResources().getString(R.string.less))) {
                    captionText.setMaxLines(5);
                    captionText.setSelected(false);
                    expandText.setText(getResources().getString(R.string.more));
                } else {
                    captionText.setSelected(true);
                    captionText.setMaxLines(Integer.MAX_VALUE);
                    expandText.setText(getResources().getString(R.string.less));
                }
            }
        });
        expandIntroText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandIntroText.getText().equals(getResources().getString(R.string.less))) {
                    captionIntroText.setMaxLines(5);
                    captionIntroText.setSelected(false);
                    expandIntroText.setText(getResources().getString(R.string.more));
                } else {
                    captionIntroText.setSelected(true);
                    captionIntroText.setMaxLines(Integer.MAX_VALUE);
                    expandIntroText.setText(getResources().getString(R.string.less));
                }
            }
        });
        // Refresh restarts paging at page 0. loadingMore stays true until the reload returns, so the
        // scroll listener cannot start a second load meanwhile. Pending API calls are cancelled
        // before the reload.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 0;
                totalPages = 0;
                allPagesLoaded = false;
                loadingMore = true;
                // The old adapter is told the list is empty before being discarded, so the screen
                // does not keep showing rows that are no longer in the list.
                if (comments != null) {
                    comments.clear();
                    if (commentAdapter != null) {
                        commentAdapter.notifyDataSetChanged();
                    }
                }
                // commentAdapter is nulled after pending calls are cancelled, so the page-0 result
                // creates a new adapter with the current status and endMilli.
                apiManager.cancelAll();
                commentAdapter = null;
                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                helper.showSnackbar(viewGroup, getResources().getString(R.string.syncing) + "");
                loadContest(String.valueOf(currentPage), sortOrderValue);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The leaderboard item is always hidden. The filter appears only when responses are listed
        // and the contest has not ENDED. The document item follows hasDocument, and
        // invalidateOptionsMenu reruns this after each load.
        getMenuInflater().inflate(R.menu.menu_contest, menu);
        MenuItem leaderBoardMenuItem = menu.findItem(R.id.leaderboard);
        documentMenuItem = menu.findItem(R.id.document);
        filterMenuItem = menu.findItem(R.id.filter);
        leaderBoardMenuItem.setVisible(false);

        if (commentAdapter != null && commentAdapter.getItemCount() > 0 && !status.equalsIgnoreCase("ENDED")) {
            filterMenuItem.setVisible(true);
        } else {
            filterMenuItem.setVisible(false);
        }

        if (hasDocument) {
            documentMenuItem.setVisible(true);
        } else {
            documentMenuItem.setVisible(false);
        }

        return true;
    }

    /**
     * sVisibleInstance is cleared here, and sInstance too while it still refers to this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sVisibleInstance = null;
        if (sInstance == this) {
            sInstance = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // typeOfDoc is -1 and url is empty when no document was returned, although the item is
        // hidden in that case.
        if (id == R.id.document) {
            Intent intent1 = new Intent(context, ContestDocumentActivity.class);
            intent1.putExtra("title", getResources().getString(R.string.respond_document));
            intent1.putExtra("camefrom", "quiz");
            intent1.putExtra("contestId", contestId);
            intent1.putExtra("typeOfDoc", documentTypeInt);
            intent1.putExtra("url", documentUrlValue);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent1);
        } else if (id == R.id.filter) {
            showSortSheet();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The locale is reapplied on resume so a language change made on another screen takes
        // effect here.
        LocaleHelper.setLocale(this);
    }
}
