/*
 * Shows one contest's entry feed. It reads the contest's identity, title and time window from the
 * launch Intent and derives an UPCOMING, ONGOING or ENDED status from start and end millis. It
 * then requests pages of entries through ApiService2, with a FeedResponseCallback that writes the
 * results back into this activity's fields. The paging state (currentPage, totalPages, isLoading,
 * isLastPage) and sortOrder are shared by the scroll listener, swipe-to-refresh, the sort sheet
 * and the callback; refresh and sort both set feedAdapter to null so the next response builds a
 * fresh adapter. Locally stored pending posts and new posts reported through onPostAdded appear as
 * uploading items. The static listener fields expose this instance to other screens until
 * onDestroy clears them.
 */
package com.torritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.torritra.agenda.FeedAdapter2;
import com.torritra.api.ApiService2;
import com.torritra.application.ChatApplication;
import com.torritra.listener.CommentListener;
import com.torritra.listeners.FeedActionListener;
import com.torritra.listeners.FeedLoadListener;
import com.torritra.helper.ContestPostStore;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.TwoLevelCircularProgressBar;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.ContestPost;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Feed;

import java.util.ArrayList;
import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;

public class ContestFeedPostActivity extends AppCompatActivity implements CommentListener, FeedActionListener, FeedLoadListener {
    /**
     * Static handles set to this instance in onCreate; onDestroy clears each one only if it still
     * points here, so a newer instance's registration is kept.
     */
    public static CommentListener postCreatedListener;
    public static FeedActionListener feedActionListener;
    public static FeedLoadListener feedLoadListener;
    ImageView photoCardImage;
    TextView captionText;
    TextView expandText;
    LinearLayout photoCardLayout;
    LinearLayout contestImageTextLayout;
    MenuItem documentMenuItem;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Starts empty and is filled from the "title" extra, then replaced by "title_to_display" or
     * "contest_name" when present; initViews copies it into the toolbar.
     */
    private String contestTitle = "";
    TextView toolbarSubTitle;
    /**
     * Toolbar subtitle text; replaced by a "starts at", time-left or "ended on" line whenever the
     * status is derived, both in onCreate and in the response callback.
     */
    String subTitle = "";
    /**
     * Filled from the "contestId" extra and then overwritten by the "id" extra when both are
     * present.
     */
    String contestId = "";
    String contestStatus = "";
    String attachmentType = "";
    RequestOptions requestOptions;
    /**
     * Sent to the create-entry screen; stays "15" unless the contest info in a response supplies a
     * non-empty value.
     */
    String videoDuration = "15";
    RecyclerView feedRecycler;
    SwipeRefreshLayout swipeRefresh;
    LinearLayoutManager layoutManager;
    LinearLayout participateLayout;
    Activity activity;
    Context context;
    /**
     * Set when the participate button is hidden; showParticipateButton reveals the button only
     * while this is true.
     */
    boolean participateHidden = false;
    /**
     * When false, hideParticipateButton hides the button; the response callback sets it from the
     * contest's multiple-entries rule.
     */
    boolean multipleEntriesAllowed = false;
    /**
     * Entry text limits passed as strings to the create screen; the callback sets "0" when the
     * response lacks a value.
     */
    String maxChar = "";
    String minChar = "";
    int attachmentMandatory = 0;
    int attendeeCanComment = 0;
    /**
     * Next page to request; it starts at 0 and the callback increments it after each page that is
     * not the last.
     */
    int currentPage = 0;
    int totalPages = 0;
    boolean isLoading = false;
    boolean isLastPage = false;
    /**
     * Number of remaining rows at which scrolling triggers the next page. With 20 items and the
     * last visible at index 15, 20 <= 15 + 5 holds, so a load starts.
     */
    private int loadThreshold = 5;
    private ApiService2 apiHelper;
    GeneralHelper generalHelper;
    ProgressBar progressBar;
    LinearLayout noSearchResultLayout;
    private TextView emptyText;
    private ImageView emptyImage;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    private NestedScrollView nestedScrollView;
    FeedAdapter2 feedAdapter;
    TwoLevelCircularProgressBar photoProgressBar;
    private ContestPostStore contestPostStore;
    /**
     * The entry list that every FeedAdapter2 here is built around; onFeedAction edits it by index,
     * and a page 0 response clears it.
     */
    List<Feed> feeds = new ArrayList<>();
    /**
     * Contest end time in epoch millis as a string; an empty value means no end time is known, and
     * PendingPostsRunnable then treats the contest as not ended.
     */
    String endMilli = "";
    String startMilli = "";
    private MenuItem filterMenuItem;
    /**
     * Holds "YES" when the Intent asks for the winner animation; the callback forces the animation
     * once on page 0 and then sets this to "NO".
     */
    String showWinnerAnimation = "";
    /**
     * Posts kept in ContestPostStore for this event and contest; loaded before the first request
     * and reloaded on each pull-to-refresh.
     */
    private List<ContestPost> pendingPosts = new ArrayList<>();
    /**
     * Document kind parsed from the contest's custom_web_link; -1 when the contest has no
     * document. It is passed to ContestDocumentActivity.
     */
    int documentType = -1;
    String documentUrl = "";
    boolean hasDocument = false;
    /**
     * Set when the Intent-forced winner animation has played in this instance; while true, the
     * animation is not recorded in ActivityLogHelper.
     */
    boolean winnerAnimationShown = false;

    private int totalItemCount;
    KonfettiView konfettiView;

    /**
     * Current sort key: "" for none, "1" for recent first and "2" for most liked, as chosen in
     * showSortDialog.
     */
    private String sortOrder = "";

    /**
     * Binds views and applies the theme color. It must run after onCreate has set context and
     * generalHelper and after the extras have filled contestTitle and subTitle, because it copies
     * those into the toolbar.
     */
    private void initViews() {
        // Created here, so loadFeeds and the refresh listener's cancelAll can only run after
        // initViews.
        apiHelper = new ApiService2(context);
        noSearchResultLayout = findViewById(R.id.lin_no_search_result_found);
        emptyText = findViewById(R.id.txtEmpty);
        photoProgressBar = findViewById(R.id.circularProgressBarPhoto);
        photoCardLayout = findViewById(R.id.linearPhotoCard);
        contestImageTextLayout = findViewById(R.id.contestImageText);
        photoCardImage = findViewById(R.id.ivPhotoCard);

        emptyImage = findViewById(R.id.imgEmpty);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarSubTitle = toolbar.findViewById(R.id.toolbar_sub_title);
        captionText = findViewById(R.id.txtCaption);
        expandText = findViewById(R.id.txtExpandText);
        swipeRefresh = findViewById(R.id.swipeToRefresh);
        feedRecycler = findViewById(R.id.recycleContestFeed);
        participateLayout = findViewById(R.id.linParticipate);
        progressBar = findViewById(R.id.progressBar);
        nestedScrollView = findViewById(R.id.nestedScrollEntryContest);


        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // THEME_COLOR is parsed as a color string each time it is used; Color.parseColor throws
        // IllegalArgumentException if the stored preference is not a valid color.
        toolbar.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        setSupportActionBar(toolbar);


        //initalise the layout managers
        layoutManager = new LinearLayoutManager(context);
        feedRecycler.setLayoutManager(layoutManager);
        // The recycler sits inside a NestedScrollView that does the scrolling, which is why paging
        // listens to nestedScrollView instead of the RecyclerView.
        feedRecycler.setNestedScrollingEnabled(false);
        feedRecycler.setBackgroundColor(context.getResources().getColor(R.color.event_feed_color));

        //Image loading options
        requestOptions = new RequestOptions();
        requestOptions.priority(Priority.HIGH);
        requestOptions.error(R.drawable.section_image_placeholde_wide);

        // Tints the central loading spinner with the theme color; SRC_IN keeps the spinner's shape
        // and replaces its color.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);

        toolbarTitle.setTypeface(generalHelper.getTypeface(Utility.TITLE_FONT));
        toolbarSubTitle.setTypeface(generalHelper.getTypeface(Utility.TITLE_FONT));

        toolbarTitle.setText(contestTitle);
        toolbarSubTitle.setText(subTitle);

        //Setting colour to swipe to refresh
        int refreshColor = Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR));
        swipeRefresh.setColorSchemeColors(refreshColor);

        slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up_fast);
        slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down_fast);

        konfettiView = findViewById(R.id.viewKonfetti);

        if (endMilli != null && !endMilli.equalsIgnoreCase("")) {
            generalHelper.hasTimePassed(Long.valueOf(endMilli));
        }
    }

    /**
     * Requests one page of entries. Page 0 shows the central spinner unless pull-to-refresh
     * already shows its own indicator. Results arrive in a FeedResponseCallback bound to this
     * page. When offline, it ends every loading indicator and resets isLoading so a later scroll
     * can retry, then shows the list if entries exist and the empty layout otherwise.
     */
    public void loadFeeds(int page, String sortOrder) {
        emptyText.setText("");
        if (NetworkUtil.isConnected(context)) {
            emptyImage.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_contest_icon));
            if (page == 0) {
                if (!swipeRefresh.isRefreshing()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
            bodyParameterClass.status = contestStatus;
            bodyParameterClass.contestId = contestId;
            // The page number is sent as a string, for example page 2 becomes "2".
            bodyParameterClass.current_page = "" + page;

            // This sortOrder parameter shadows the field; an empty value leaves the request's sort
            // field unset.
            if (!sortOrder.isEmpty()) {
                bodyParameterClass.sort = sortOrder;
            }

            // "contest_by_id" returns both the contest info and a page of entries, and
            // FeedResponseCallback handles both.
            apiHelper.callApi(activity,
                    "contest_by_id", bodyParameterClass,
                    new FeedResponseCallback(this, page));
        } else {
            // The offline message and icon replace the empty-state content, so the empty layout
            // shows a connection error instead of the empty-contest icon.
            emptyText.setText(getResources().getString(R.string.internet_err));
            emptyImage.setImageDrawable(context.getResources().getDrawable(R.drawable.internet));
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            isLoading = false;
            if (feedAdapter != null) {
                if (feedAdapter.isLoadingShown)
                    feedAdapter.hideLoading();
            }
            if (feeds == null || feeds.size() == 0) {
                feedRecycler.setVisibility(View.GONE);
                noSearchResultLayout.setVisibility(View.VISIBLE);
            } else {
                feedRecycler.setVisibility(View.VISIBLE);
                noSearchResultLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the participate button only when a single entry is allowed, and records this in
     * participateHidden so showParticipateButton can undo it.
     */
    public void hideParticipateButton() {
        if (!multipleEntriesAllowed) {
            participateHidden = true;
            participateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a change reported for one entry to the matching item in feeds. It matches on id
     * case-insensitively and stops at the first match, then notifies the adapter at that index.
     * Every branch except the empty-state check after "delete" is skipped while feedAdapter is
     * null. Delete and comment actions compare case-insensitively; the like actions must match
     * exactly.
     */
    @Override
    public void onFeedAction(int position, String isPosition, String action, Feed feed) {

        if (action.equalsIgnoreCase("delete")) {

            if (feedAdapter != null) {
                for (int i = 0; i < feeds.size(); i++) {
                    if (feeds.get(i) != null && feeds.get(i).getId() != null) {
                        if (feeds.get(i).getId().equalsIgnoreCase(feed.getId())) {
                            // The item is removed from feeds and the adapter is told about the
                            // same index i, so both refer to the same row.
                            feeds.remove(i);
                            if (feedAdapter != null) {
                                feedAdapter.notifyItemRemoved(i);
                            }
                            // After a delete, the participate button returns if it had been
                            // hidden, for example after the user's only entry in a single-entry
                            // contest is removed.
                            showParticipateButton();
                            break;
                        }
                    }
                }
            }

            if (feeds == null || feeds.size() == 0) {
                feedRecycler.setVisibility(View.GONE);
                // The empty message appears only when the contest image and caption header is
                // hidden as well; otherwise the header alone fills the screen.
                if (contestImageTextLayout.getVisibility() == View.GONE)
                    noSearchResultLayout.setVisibility(View.VISIBLE);
                else
                    noSearchResultLayout.setVisibility(View.GONE);
            } else {
                feedRecycler.setVisibility(View.VISIBLE);
                noSearchResultLayout.setVisibility(View.GONE);
            }
        }

        if (action.equalsIgnoreCase("comment_add")) {
            if (feedAdapter != null) {
                for (int i = 0; i < feeds.size(); i++) {
                    if (feeds.get(i) != null && feeds.get(i).getId() != null) {
                        if (feeds.get(i).getId().equalsIgnoreCase(feed.getId())) {
                            // Comment counts are stored as strings, so "5" is parsed, incremented
                            // and stored as "6".
                            feeds.get(i).setCommentCount(String.valueOf(Integer.parseInt(feeds.get(i).getCommentCount()) + 1));
                            if (feedAdapter != null) {
                                feedAdapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }
        }

        if (action.equalsIgnoreCase("comment_delete")) {
            if (feedAdapter != null) {
                for (int i = 0; i < feeds.size(); i++) {
                    if (feeds.get(i) != null && feeds.get(i).getId() != null) {
                        if (feeds.get(i).getId().equalsIgnoreCase(feed.getId())) {
                            feeds.get(i).setCommentCount(String.valueOf(Integer.parseInt(feeds.get(i).getCommentCount()) - 1));
                            if (feedAdapter != null) {
                                feedAdapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }
        }

        if (action.equals("like_add")) {
            if (feedAdapter != null) {
                for (int i = 0; i < feeds.size(); i++) {
                    if (feeds.get(i) != null && feeds.get(i).getId() != null) {
                        if (feeds.get(i).getId().equalsIgnoreCase(feed.getId())) {
                            System.out.println("previous likes " + String.valueOf(Integer.parseInt(feeds.get(i).getLikes())));

                            // The like count comes from the incoming feed rather than being
                            // incremented here; a null count becomes "0".
                            if (feed.getLikes() != null) {
                                feeds.get(i).setLikes(String.valueOf(feed.getLikes()));
                            } else {
                                feeds.get(i).setLikes("0");
                            }

                            feeds.get(i).setIsLiked("YES");
                            if (feedAdapter != null) {
                                feedAdapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }
        }

        if (action.equals("like_remove")) {
            if (feedAdapter != null) {
                for (int i = 0; i < feeds.size(); i++) {
                    if (feeds.get(i) != null && feeds.get(i).getId() != null) {
                        if (feeds.get(i).getId().equalsIgnoreCase(feed.getId())) {
                            if (feed.getLikes() != null) {
                                feeds.get(i).setLikes(String.valueOf(feed.getLikes()));
                            } else {
                                feeds.get(i).setLikes("0");
                            }

                            feeds.get(i).setIsLiked("NO");
                            if (feedAdapter != null) {
                                feedAdapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // For "updatePosition", position is an index into feeds. An isPosition of "YES" or "1"
        // pins the item through the adapter's pinItem. Any other value marks the item as unpinned
        // with "0" and redraws the whole list.
        if (action.equalsIgnoreCase("updatePosition") && feedAdapter != null) {
            if (isPosition.equalsIgnoreCase("YES") || isPosition.equalsIgnoreCase("1")) {
                //pinned
                feedAdapter.pinItem(position);
            } else {
                //unpinned
                feeds.get(position).setIsPinned("0");
                feedAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Bottom sheet in which two checkboxes act as mutually exclusive sort choices. "1" means
     * recent first and "2" means most liked. Unchecking the active choice returns to "", no sort.
     * Any change resets paging and reloads from page 0.
     */
    public void showSortDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_agenda_sort, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        TextView tvHeader = view.findViewById(R.id.tvHeader);
        CheckBox rdMostLiked = view.findViewById(R.id.rdMostLiked);
        CheckBox rdRecentFirst = view.findViewById(R.id.rdRecentFirst);

        //set text
        tvHeader.setText(getResources().getString(R.string.sort_entries_by));
        rdRecentFirst.setText(getResources().getString(R.string.recent));

        // A negative state attribute matches views where that state is off, so the first row
        // colors unchecked boxes grey and the second colors checked boxes with the theme color.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };

        int[] colors = new int[]{
                Color.parseColor("#C8C8C8"),
                Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR))
        };
        tvHeader.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        CompoundButtonCompat.setButtonTintList(rdMostLiked, new ColorStateList(states, colors));
        CompoundButtonCompat.setButtonTintList(rdRecentFirst, new ColorStateList(states, colors));

        // The boxes are preset from sortOrder: "1" checks only recent, "2" checks only most liked,
        // and "" leaves both unchecked.
        if (sortOrder.equalsIgnoreCase("1")) {
            rdRecentFirst.setChecked(true);
            rdMostLiked.setChecked(false);
        } else {
            rdRecentFirst.setChecked(false);
        }

        if (sortOrder.equalsIgnoreCase("2")) {
            rdMostLiked.setChecked(true);
            rdRecentFirst.setChecked(false);
        } else {
            rdMostLiked.setChecked(false);
        }

        rdRecentFirst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only for a user tap, so the setChecked calls made in code,
                // here and on the other box, do not start a second reload.
                if (buttonView.isPressed()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //sort by most recent
                    currentPage = 0;
                    // Resetting the paging state and dropping the adapter makes the page 0
                    // response clear feeds and build a new adapter for the new order.
                    isLoading = false;
                    isLastPage = false;
                    totalPages = 0;
                    feedAdapter = null;
                    if (isChecked) {
                        sortOrder = "1";
                        // Unchecking the other box keeps the choices exclusive; its listener
                        // ignores this change because it was not pressed.
                        rdMostLiked.setChecked(false);
                    } else {
                        sortOrder = "";
                    }
                    loadFeeds(currentPage, sortOrder);
                }
            }
        });
        rdMostLiked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //sort for most liked
                    currentPage = 0;
                    isLoading = false;
                    isLastPage = false;
                    totalPages = 0;
                    feedAdapter = null;
                    if (isChecked) {
                        sortOrder = "2";
                        rdRecentFirst.setChecked(false);
                    } else {
                        sortOrder = "";
                    }
                    loadFeeds(currentPage, sortOrder);
                }
            }
        });

        dialog.show();
    }

    /**
     * Reverses hideParticipateButton; it acts only when participateHidden is set, so a button
     * hidden by other code paths is not forced visible.
     */
    public void showParticipateButton() {
        if (participateHidden) {
            participateHidden = false;
            participateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns each locally stored pending post into a Feed marked as uploading with status "Failed",
     * records that status in ContestPostStore, and appends the Feed to the list. With no pending
     * posts, it clears the two upload-active flags instead. It runs from PendingPostsRunnable
     * after a page 0 response, so these items follow the freshly loaded entries.
     */
    public void addPendingPosts() {
        if (pendingPosts != null && pendingPosts.size() > 0) {
            for (int i = 0; i < pendingPosts.size(); i++) {
                if (pendingPosts.get(i) != null) {
                    Feed feed = new Feed();
                    feed.setUploadId(pendingPosts.get(i).getUploadId());
                    feed.setFeedType(pendingPosts.get(i).getFeedType());
                    feed.setContestId(contestId);
                    feed.setInfo(pendingPosts.get(i).getInfo());

                    // Media fields depend on the feed type. For YOUTUBE videos the video id and
                    // the thumbnail in imageUrl are used; NATIVE videos and PHOTO use mediaPath;
                    // LINKS use imageUrl; INTRO takes its type from the video subtype; POLLS copy
                    // the poll fields.
                    if (pendingPosts.get(i).getFeedType() != null) {
                        if (pendingPosts.get(i).getFeedType().equals("VIDEO")) {
                            feed.setVideoSubType(pendingPosts.get(i).getVideoSubType());
                            if (pendingPosts.get(i).getVideoSubType().equals("YOUTUBE")) {
                                feed.setVideo(pendingPosts.get(i).getVideoId());
                                feed.setImageUrl(pendingPosts.get(i).getMediaPath());
                            } else if (pendingPosts.get(i).getVideoSubType().equalsIgnoreCase("NATIVE")) {
                                feed.setMediaPath(pendingPosts.get(i).getMediaPath());
                            }
                        }

                        if (pendingPosts.get(i).getFeedType().equals("LINKS")) {
                            feed.setImageUrl(pendingPosts.get(i).getMediaPath());
                        }

                        if (pendingPosts.get(i).getFeedType().equals("PHOTO")) {
                            feed.setMediaPath(pendingPosts.get(i).getMediaPath());
                        }

                        if (pendingPosts.get(i).getFeedType().equals("INTRO")) {
                            feed.setIntroType(pendingPosts.get(i).getVideoSubType());
                        }

                        if (pendingPosts.get(i).getFeedType().equalsIgnoreCase("POLLS")) {
                            //poll
                            feed.setPollQuestion(pendingPosts.get(i).getPollQuestion());
                            feed.setPollStartMilli(pendingPosts.get(i).getPollStartMilli());
                            feed.setPollEndMilli(pendingPosts.get(i).getPollEndMilli());
                            feed.setPollCommaSperatedOption(pendingPosts.get(i).getOptions());
                            feed.setPollIsOther(pendingPosts.get(i).getIsOther());
                            feed.setPollType(pendingPosts.get(i).getPollType());
                        }
                    }
                    feed.setUrl(pendingPosts.get(i).getUrl());
                    feed.setTitle(pendingPosts.get(i).getTitle());
                    feed.setDescription(pendingPosts.get(i).getDesc());

                    // Every branch below does the same thing: it marks the feed as uploading with
                    // "Failed", records that in the store, then creates the adapter or appends to
                    // it.
                    if (pendingPosts.get(i).getFeedType().equals("VIDEO")) {
                        if (pendingPosts.get(i).getVideoSubType().equalsIgnoreCase("NATIVE")) {

                            feed.setUploading(true);
                            feed.setUploadStatus("Failed");
                            contestPostStore.recordStatus(pendingPosts.get(i).getUploadId(),
                                    contestId,
                                    pendingPosts.get(i).getFeedType(),
                                    "Failed");

                            // With no adapter yet, for example when the response had no entries,
                            // feeds is cleared and the adapter is built around this first item;
                            // later items go through addFeed.
                            if (feedAdapter == null) {
                                feeds.clear();
                                feeds.add(feed);
                                feedAdapter = new FeedAdapter2(feeds, activity, context, attendeeCanComment, feedRecycler, layoutManager, "EntryContest", contestStatus, endMilli, contestId);

                                feedRecycler.setAdapter(feedAdapter);
                            } else {
                                feedAdapter.addFeed(feed);
                            }
                        } else {
                            feed.setUploading(true);
                            feed.setUploadStatus("Failed");
                            contestPostStore.recordStatus(pendingPosts.get(i).getUploadId(),
                                    contestId,
                                    pendingPosts.get(i).getFeedType(),
                                    "Failed");

                            if (feedAdapter == null) {
                                feeds.clear();
                                feeds.add(feed);
                                feedAdapter = new FeedAdapter2(feeds, activity, context, attendeeCanComment, feedRecycler, layoutManager, "EntryContest", contestStatus, endMilli, contestId);

                                feedRecycler.setAdapter(feedAdapter);
                            } else {
                                feedAdapter.addFeed(feed);
                            }
                        }
                    } else {
                        feed.setUploading(true);
                        feed.setUploadStatus("Failed");
                        contestPostStore.recordStatus(pendingPosts.get(i).getUploadId(),
                                contestId,
                                pendingPosts.get(i).getFeedType(),
                                "Failed");

                        if (feedAdapter == null) {
                            feeds.clear();
                            feeds.add(feed);
                            feedAdapter = new FeedAdapter2(feeds, activity, context, attendeeCanComment, feedRecycler, layoutManager, "EntryContest", contestStatus, endMilli, contestId);

                            feedRecycler.setAdapter(feedAdapter);
                        } else {
                            feedAdapter.addFeed(feed);
                        }
                    }
                    // Any pending post makes the list visible, even when the server returned no
                    // entries.
                    feedRecycler.setVisibility(View.VISIBLE);
                    noSearchResultLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // No stored posts means no upload is in progress, so both global upload flags are
            // cleared.
            ApiService2.uploadActive = false;
            Utility.contestUploadActive = false;
        }
    }

    /**
     * Passes the base context through LocaleHelper.setLocale before the activity uses it, so its
     * resources load in that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }


    /**
     * When listLoaded is "YES", sets the empty state from feeds, with the same header-aware rule
     * used after a delete; it first scrolls to the top whenever an adapter exists.
     */
    @Override
    public void onFeedsLoaded(int page, String listLoaded, List<Feed> feedList) {
        if (feedAdapter != null && feedRecycler != null) {
            feedRecycler.scrollToPosition(0);
        }

        if (listLoaded.equalsIgnoreCase("YES")) {
            if (feeds == null || feeds.size() <= 0) {
                feedRecycler.setVisibility(View.GONE);
                if (contestImageTextLayout.getVisibility() == View.GONE)
                    noSearchResultLayout.setVisibility(View.VISIBLE);
                else
                    noSearchResultLayout.setVisibility(View.GONE);
            } else {
                feedRecycler.setVisibility(View.VISIBLE);
                noSearchResultLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When ChatApplication reports this activity as the root of its task, it clears the task and
     * opens MainActivityWithSidePanel instead of simply finishing; otherwise the normal back
     * behavior applies.
     */
    @Override
    public void onBackPressed() {
        ChatApplication chatApplication = (ChatApplication) getApplication();
        String classNAme = ContestFeedPostActivity.class.getName();
        if (chatApplication.getRootActivityName(classNAme).equalsIgnoreCase(classNAme)) {
            finishAffinity();
            startActivity(new Intent(ContestFeedPostActivity.this, MainActivityWithSidePanel.class));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The order matters. generalHelper must exist before any theme or preference use. The extras
     * must be read before initViews copies title and subtitle into the toolbar. Pending posts must
     * be loaded before the first loadFeeds, so the response's PendingPostsRunnable finds them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // context is the application context; starting activities from it requires
        // FLAG_ACTIVITY_NEW_TASK, which the participate and document launches set.
        context = getApplicationContext();
        generalHelper = new GeneralHelper(context);
        generalHelper.initActivity(this, ContestFeedPostActivity.this);
        setContentView(R.layout.activity_contest_feed);
        generalHelper.getTypeface(Utility.TITLE_FONT);

        //Listeners
        postCreatedListener = this;
        feedLoadListener = this;
        feedActionListener = this;

        // Lets the layout draw behind the status bar; from Lollipop on, it also drops translucency
        // and paints the status bar with the theme color.
        if (Build.VERSION.SDK_INT >= 16) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }


        // Two key spellings are accepted for the end time ("endMilli" and "end_milli") and for the
        // id ("contestId" and "id"); the later key read wins.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.get("title") != null) {
                contestTitle = extras.getString("title", "");
            }
            if (extras.get("sub_title") != null) {
                subTitle = extras.getString("sub_title", "");
            }
            if (extras.get("contestId") != null) {
                contestId = extras.getString("contestId", "");
            }
            if (extras.get("status") != null) {
                contestStatus = extras.getString("status", "");
            }

            if (extras.get("endMilli") != null && !extras.get("endMilli").equals("")) {
                endMilli = extras.getString("endMilli", "");
            }
            if (extras.get("id") != null) {
                contestId = extras.getString("id", "");
            }
            // A non-empty "title_to_display" takes precedence; "contest_name" is used only when
            // that is missing or empty.
            if (extras.get("title_to_display") != null && !extras.getString("title_to_display", "").isEmpty()) {
                contestTitle = extras.getString("title_to_display", "");
            } else {
                if (extras.get("contest_name") != null) {
                    contestTitle = extras.getString("contest_name", "");
                }
            }
            // The status is derived in order: a future start gives UPCOMING, being between start
            // and end gives ONGOING, and a passed end gives ENDED. Each later match overwrites the
            // earlier one, so a passed end time always yields ENDED. Start values are parsed with
            // Long.parseLong.
            if (extras.get("start_milli") != null && !extras.get("start_milli").equals("")) {
                startMilli = extras.getString("start_milli", "0");
                boolean starts = generalHelper.isInFuture(Long.parseLong(startMilli));
                if (starts) {
                    contestStatus = "UPCOMING";
                    subTitle = getResources().getString(R.string.starts_at) + " " + generalHelper.formatMillis(startMilli, generalHelper.getPreference(Utility.DATE_FORMAT));
                }
            }
            // ONGOING and ENDED are derived only when "end_milli" is present; ONGOING also needs a
            // start time, while ENDED needs only the end time.
            if (extras.get("end_milli") != null && !extras.get("end_milli").equals("")) {
                endMilli = extras.getString("end_milli", "");
                if (!startMilli.isEmpty() && !endMilli.isEmpty()) {
                    boolean started = generalHelper.isOngoing(Long.parseLong(startMilli), Long.parseLong(endMilli));
                    if (started) {
                        contestStatus = "ONGOING";
                        subTitle = generalHelper.getTimeLeftText(context, Long.valueOf(endMilli.trim()), true);

                    }
                }

                if (!endMilli.isEmpty()) {
                    boolean ended = generalHelper.hasTimePassed(Long.parseLong(endMilli));
                    if (ended) {
                        contestStatus = "ENDED";
                        subTitle = getResources().getString(R.string.ended_on) + " " + generalHelper.formatMillis(endMilli, generalHelper.getPreference(Utility.DATE_FORMAT));
                    }
                }
            }
            if (extras.get("show_winner_animation") != null) {
                showWinnerAnimation = extras.getString("show_winner_animation", "");
            }
        }

        initViews();

        // Loads the next page when the user scrolls down to the bottom of the outer scroll view,
        // not of the recycler.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The last child holds the content, and its measured height decides where the
                // bottom lies.
                View view = v.getChildAt(v.getChildCount() - 1);
                if (view == null)
                    return;

                // The bottom is reached when scrollY covers the content height minus the viewport.
                // For example, content 3000 px high in a 1000 px view reaches it at scrollY 2000.
                // scrollY > oldScrollY limits this to downward scrolls.
                if (scrollY >= view.getMeasuredHeight() - v.getMeasuredHeight()
                        && scrollY > oldScrollY) {
                    totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (!isLastPage && !isLoading && totalItemCount <= (lastVisibleItem + loadThreshold)) {
                        // isLoading is set before the request so further scroll events cannot
                        // start a duplicate load; the callback resets it when entries arrive.
                        isLoading = true;
                        if (feedAdapter != null) {
                            if (!feedAdapter.isLoadingShown)
                                feedAdapter.showLoading();
                        }
                        loadFeeds(currentPage, sortOrder);
                    }
                }
            }
        });


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Opens the create-entry screen with the entry rules taken from the latest response: text
        // limits, attachment rules, commenting, allowed type, end time and video duration.
        participateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launcher = new Intent(context, CreateEntryContestPostActivity.class);
                launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launcher.putExtra("maxChar", maxChar);
                launcher.putExtra("minChar", minChar);
                launcher.putExtra("isAttachmentMandatory", attachmentMandatory);
                launcher.putExtra("isAttendeeCanComment", attendeeCanComment);
                launcher.putExtra("attachmentType", attachmentType);
                launcher.putExtra("endMilli", endMilli);
                launcher.putExtra("contestId", contestId);
                launcher.putExtra("videoDuration", videoDuration);
                startActivity(launcher);
            }
        });

        /*Swipe to refresh listener*/
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            // Refresh is refused while any stored post still has status "Posting"; the indicator
            // stops and the list stays as it is. Otherwise it clears the upload flags, resets
            // paging and reloads page 0.
            @Override
            public void onRefresh() {
                //fetching the list of pending posts
                pendingPosts = contestPostStore.getPosts(generalHelper.getPreference(Utility.EVENT_ID), contestId);
                boolean autoReloadDisabled = false;
                if (pendingPosts != null && pendingPosts.size() > 0) {
                    for (int i = 0; i < pendingPosts.size(); i++) {
                        // getStatus is compared without a null check, so every stored post is
                        // expected to carry a status.
                        if (pendingPosts.get(i).getStatus().equalsIgnoreCase("Posting")) {
                            autoReloadDisabled = true;
                            break;
                        }
                    }
                    if (!autoReloadDisabled) {
                        ApiService2.uploadActive = false;
                        Utility.contestUploadActive = false;
                    }
                } else {
                    ApiService2.uploadActive = false;
                    Utility.contestUploadActive = false;
                }

                if (!autoReloadDisabled) {
                    //reset paging
                    currentPage = 0;
                    // isLoading is set to true so scroll-triggered loads stay blocked until the
                    // page 0 response arrives.
                    totalPages = 0;
                    isLoading = true;
                    isLastPage = false;

                    //cancel pending API calls
                    apiHelper.cancelAll();

                    feedAdapter = null;
                    // The first child of the content frame is the activity's root layout, which
                    // anchors the "syncing" snackbar.
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    generalHelper.showSnackbar(viewGroup, "" + getResources().getString(R.string.syncing));
                    loadFeeds(currentPage, sortOrder);
                } else {
                    // The indicator must be stopped by hand here, because no request is made that
                    // would stop it.
                    swipeRefresh.setRefreshing(false);
                }
            }
        });


        /*Loading the pending posts of this contest*/
        contestPostStore = new ContestPostStore(context);
        // Uses the current event id from preferences together with contestId, so only this
        // contest's posts are loaded. The store is created here; the refresh listener registered
        // above uses it only when a refresh happens later.
        pendingPosts = contestPostStore.getPosts(generalHelper.getPreference(Utility.EVENT_ID), contestId);

        /*Calling function to load the list of posts*/
        ApiService2.uploadActive = false;
        // Both upload flags start cleared for this screen; addPendingPosts and refresh clear them
        // again when nothing is uploading.
        Utility.contestUploadActive = false;
        loadFeeds(currentPage, sortOrder);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contest, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Listener fields are cleared after super.onDestroy, and only when they still point to this
     * instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (postCreatedListener == this)
            postCreatedListener = null;
        if (feedLoadListener == this)
            feedLoadListener = null;
        if (feedActionListener == this)
            feedActionListener = null;
    }

    /**
     * The document item opens ContestDocumentActivity with the type and URL taken from the last
     * response; the filter item opens the sort sheet. Both then fall through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.document) {
            Intent launcher = new Intent(context, ContestDocumentActivity.class);
            launcher.putExtra("title", getResources().getString(R.string.entry_document));
            launcher.putExtra("camefrom", "quiz");
            launcher.putExtra("contestId", contestId);
            launcher.putExtra("typeOfDoc", documentType);
            launcher.putExtra("url", documentUrl);
            launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launcher);
        } else if (item.getItemId() == R.id.filter) {
            showSortDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputed whenever the callback calls invalidateOptionsMenu. The filter item shows only
     * when entries exist and the contest has not ended. The leaderboard item is always hidden on
     * this screen. The document item follows hasDocument.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem leaderBoardMenuItem = menu.findItem(R.id.leaderboard);
        documentMenuItem = menu.findItem(R.id.document);
        filterMenuItem = menu.findItem(R.id.filter);

        if (feedAdapter != null && feedAdapter.getItemCount() > 0) {
            if (!contestStatus.equalsIgnoreCase("ENDED")) {
                filterMenuItem.setVisible(true);
            } else {
                filterMenuItem.setVisible(false);
            }
        } else {
            filterMenuItem.setVisible(false);
        }

        if (leaderBoardMenuItem != null) {
            leaderBoardMenuItem.setVisible(false);
        }

        if (hasDocument) {
            documentMenuItem.setVisible(true);
        } else {
            documentMenuItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.setLocale(this);
    }

    /**
     * Receives a post that was just created elsewhere and shows it as an uploading item with the
     * given status text. For PHOTO and SELFIE, id_one and id_two are stored as height and width.
     * For YOUTUBE video, uri is the thumbnail and id is the video. Types without their own branch
     * put uri in imageUrl.
     */
    @Override
    public void onPostAdded(String uploadId,
                                    String header,
                                    String uri,
                                    String id_one,
                                    String id_two,
                                    String link,
                                    String title,
                                    String desc,
                                    String id,
                                    String provider,
                                    String typeOfFile,
                                    String feedType,
                                    String contestStatusText,
                                    String pollQ,
                                    String startTimeMilisecondThisTimeUTCPollStartTimeMilli,
                                    String endTimeMilisecondThisTimeUTCPollEndTimeMilli,
                                    String commaSeparatedOption,
                                    String isOtherChecked,
                                    String pollType,
                                    ArrayList<String> files) {

        Feed feed = new Feed();
        feed.setUploadId(uploadId);
        feed.setContestId(contestId);
        if (feedType.equals("PHOTO") || feedType.equals("SELFIE")) {
            feed.setMediaPath(uri);
            feed.setHeight(id_one);
            feed.setWidth(id_two);
            feed.setImageSubType("");
        } else if (feedType.equals("VIDEO")) {
            feed.setVideoSubType(provider);
            if (provider.equalsIgnoreCase("YOUTUBE")) {
                feed.setImageUrl(uri);
                feed.setVideo(id);
            } else if (provider.equalsIgnoreCase("NATIVE")) {
                feed.setMediaPath(uri);
            }
        } else if (feedType.equalsIgnoreCase("POLLS")) {
            //poll
            feed.setPollQuestion(pollQ);
            feed.setPollStartMilli(startTimeMilisecondThisTimeUTCPollStartTimeMilli);
            feed.setPollEndMilli(endTimeMilisecondThisTimeUTCPollEndTimeMilli);
            feed.setPollCommaSperatedOption(commaSeparatedOption);
            feed.setPollIsOther(isOtherChecked);
            feed.setPollType(pollType);
        } else if (feedType.equalsIgnoreCase("INTRO")) {
            feed.setIntroType(provider);
        } else {
            feed.setImageUrl(uri);
        }
        feed.setFeedType(feedType);
        feed.setInfo(header);
        feed.setUrl(link);
        feed.setTitle(title);
        feed.setDescription(desc);

        feed.setUploading(true);
        feed.setUploadStatus(contestStatusText);

        // With no adapter, feeds is cleared and a new adapter is built before the post is added,
        // so the new post becomes the only item until the next load.
        if (feedAdapter == null) {
            feeds.clear();
            feedAdapter = new FeedAdapter2(feeds, activity, context, attendeeCanComment, feedRecycler, layoutManager, "EntryContest", contestStatus, endMilli, contestId);
            feedRecycler.setAdapter(feedAdapter);
            if (feedAdapter != null)
                feedAdapter.addFeed(feed);
            // Checks the adapter's item count after the post was added, so the empty layout
            // appears only if addFeed left the adapter empty.
            if (feeds == null || feedAdapter.getItemCount() == 0) {
                emptyText.setText("");
                emptyImage.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_contest_icon));
                feedRecycler.setVisibility(View.GONE);
                noSearchResultLayout.setVisibility(View.VISIBLE);
            } else {
                feedRecycler.setVisibility(View.VISIBLE);
                noSearchResultLayout.setVisibility(View.GONE);
            }
        } else {
            feedAdapter.addFeed(feed);
        }
    }


}
