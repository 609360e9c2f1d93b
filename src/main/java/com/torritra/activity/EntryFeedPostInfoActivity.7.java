/*
 * Shows one contest entry post in full: author, caption, media, like or interest state, poll
 * options and comments. onCreate does all the work in one pass. It reads the intent extras into
 * string and int fields, takes the serialized Feed from the "feedData" extra, then picks a card
 * layout from postType and fills it. The extras drive the header, caption and media, while the
 * Feed object drives rank, winner state, like state, the interested names and the poll totals.
 * Click listeners set up at the end change feed and isLiked and pass the new state to toggleLike;
 * the last step loads the first page of comments.
 */
package com.torritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.agenda.CommentAdapter;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.application.ImageDisplayer;
import com.torritra.helper.CircularImageView;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.TwoLevelCircularProgressBar;
import com.torritra.helper.Utility;
import com.torritra.listeners.ActivityCallback;
import com.torritra.listeners.CommentListener;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.LikedBy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;

/**
 * Acts as its own ActivityCallback and CommentListener, and onCreate publishes this instance
 * through the static postListener and staticCallback fields.
 */
public class EntryFeedPostInfoActivity extends AppCompatActivity
        implements ActivityCallback, CommentListener {
    /**
     * True when poll options must be drawn in their voted state. onCreate sets it to true whenever
     * the poll status text equals the lowercased closed string, so a closed poll looks like one
     * already voted on.
     */
    boolean hasVoted = false;
    /**
     * Fields for initialization
     */
    private Feed feed;
    private FrameLayout winnerContainer;
    private LinearLayout nonWinnerContainer;
    private LinearLayout likeContainer;
    private GradientDrawable buttonBackground;
    private String attendeeName = "";
    private String profileImageUrl = "";
    /**
     * Initial-letter avatar URL built from attendeeName. It serves as the Glide thumbnail, and as
     * the main picture when no profile image name is given.
     */
    private String fallbackAvatarUrl = "";
    private String organisation = "";
    private String postTime = "";
    private String caption = "";
    private String postType = "";
    /**
     * Counts stay as strings from the extras and go to formatCount, which gets "00" instead when a
     * string is empty.
     */
    private String commentCount = "0";
    /**
     * Holds the like count read from the "like_count" extra, which is shown in likeCountText.
     */
    private String currentPage2 = "0";
    private String imageUrl = "";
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
     * toggleLike.
     */
    private String isLiked = "NO";
    private String videoUrl = "";
    /**
     * Full server address of a native video, built as BASE_URL + "contest/" + event id +
     * "/videos/" + videoUrl.
     */
    private String videoFullUrl = "";
    private String introType;
    private String linkTitle;
    private String linkUrl;
    private String description;
    /**
     * Initialization for the views
     */
    // Circular progress bar
    private TwoLevelCircularProgressBar outerProgressBar;
    private TwoLevelCircularProgressBar imageProgressBar;
    private TwoLevelCircularProgressBar linkImageProgress;
    // Card wrappers
    private LinearLayout photoCardLayout;
    private LinearLayout imageLayout;
    private LinearLayout pollCardLayout;
    private LinearLayout introLayout;
    private LinearLayout linksLayout;
    // Common views
    private CircularImageView profileImage;
    private TextView nameText;
    private TextView organizationText;
    private TextView timeText;
    private TextView captionText;
    private TextView commentCountText;
    private TextView likeCountText;
    private ImageView likeIcon;
    private Button submitButton;
    // video type
    private WebView videoView;
    private ImageView videoImage;
    private ProgressBar webProgressBar;
    private ImageView playButton;
    private LoadingDialog imageHelper;
    // photo/selfie type
    private ImageView mainImage;
    /**
     * Holds the video type from the "videotype" extra. The play button compares it with FACEBOOK,
     * VIMEO, NATIVE and YOUTUBE, ignoring case.
     */
    private String commentDraft = "";
    // poll type
    private TextView voteCountText;
    private RadioGroup pollRadioGroup;
    private TextView pollQuestionText;
    private TextView rankText;
    private ImageView flagImage;
    private View topDivider;
    private View bottomDivider;
    private TextView likedByText;
    // intro type
    private TextView captionIntroText;
    private TextView introLabel;
    private ImageView introIcon;
    private TextView descriptionText;
    private TextView descriptionText2;
    private Button interestButton;
    private TextView postByText;
    // links type
    private ImageView linkImage;
    private TextView linkTitleText;
    private TextView linkUrlText;
    private LinearLayout pollOptionsLayout;
    private RequestOptions glideOptions;
    private Toolbar toolbar;
    private TextView dateText;
    /**
     * Holds either the lowercased closed string or the time-left text from getTimeLeft. It is
     * shown after the vote count and compared to set hasVoted.
     */
    private String pollStatusText;
    /**
     * Set to this activity in onCreate so other classes can reach its CommentListener methods. It
     * always points at the most recently created instance.
     */
    public static CommentListener postListener;
    private String contestId;
    /**
     * Holds the "status" extra. The value "ONGOING", compared without case, enables the like icon
     * and shows ongoingContainer.
     */
    private String contestTitle;
    /**
     * Holds the "endMilli" extra.
     */
    private String contestStatus;
    private String ownerId;
    private LinearLayout ongoingContainer;
    private LinearLayout commentContainer;
    private ProgressBar progressBar;
    private String feedId;
    private String postedBy;
    private String entryId;
    private GeneralHelper generalHelper;
    private OkHttpClient httpClient;
    private Typeface typeface;
    private Context context;
    private Activity activity;
    private ApiService2 apiService;
    private int themeColor;
    private CommentAdapter commentAdapter;
    /**
     * Comment permission from the "isAttendeeCanComment" extra. Only 1 shows the comment area; any
     * other value, or the default 0 when the extra is absent, hides it.
     */
    private int canComment;
    private String cameFromScreen;
    /**
     * Holds the "isPinned" extra, read with "NO" as its default.
     */
    private String feedKey;
    /**
     * Page index for loadComments. onCreate sends it as a string, which is "0" while it still has
     * its default value.
     */
    private int currentPage;
    /**
     * Origin screen. "type" is read after "screen_from", so when both extras exist the "type"
     * value wins. The values "notification_list", "1" and "EntryContest" make onCreate call
     * loadFeed.
     */
    private String screenFrom;
    private boolean isLoadingMore;

    public static ActivityCallback staticCallback;
    /**
     * Names from the "likedby" serializable extra. The interested text built in onCreate reads
     * feed.getLikedBy() instead.
     */
    private ArrayList<LikedBy> likedByList;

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
        httpClient.newBuilder().connectTimeout(30, TimeUnit.SECONDS);
        apiService = ApiService2.getInstance(this);
        // The theme colour is stored as a preference string. Color.parseColor throws
        // IllegalArgumentException if that string is not a valid colour.
        themeColor = Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR));
        typeface = generalHelper.getTypeface(Utility.FONT);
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
                currentPage2 = extras.getString("like_count", "");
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
        // parsed and displayed; for example "3" becomes "#" followed by formatRank(3).
        if (feed.getShortlistPosition() != null && !feed.getShortlistPosition().equalsIgnoreCase("") && !feed.getShortlistPosition().equalsIgnoreCase("0") && !feed.getShortlistPosition().equalsIgnoreCase("999999")) {
            rankText.setVisibility(View.VISIBLE);
            rankText.setText("#" + formatRank(Integer.parseInt(feed.getShortlistPosition())));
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
        if (feed.getIsWinner() != null && feed.getIsWinner() == 1 && hasRank) {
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
                ? GeneralHelper.getInitialAvatarUrl(ApiClient.BASE_URL, ("" + attendeeName.charAt(0)).toUpperCase(), true)
                : GeneralHelper.getInitialAvatarUrl(ApiClient.BASE_URL, "", false);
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
                List<String> mentedUserIds = generalHelper.getMentionedUserIds(caption.replace("\n", "<br>"));
                GeneralHelper.parseMentions(caption.replace("\n", "<br>"), mentedUserIds);
                captionIntroText.setText(GeneralHelper.formatCaption(caption.trim()));
            } else {
                generalHelper.getMentionedUserIds(caption.replace("\n", "<br>"));
                captionText.setText(GeneralHelper.formatCaption(caption.trim()));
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
            List<String> mentedUserIds = generalHelper.getMentionedUserIds(caption.replace("\n", "<br>"));
            GeneralHelper.parseMentions(caption.replace("\n", "<br>"), mentedUserIds);
            pollQuestionText.setText(GeneralHelper.formatCaption(caption.trim()));
            captionText.setVisibility(View.GONE);
            pollQuestionText.setVisibility(View.VISIBLE);
        }
        // An empty count string is replaced by "00" before formatting, so an empty "comment_count"
        // extra still shows a value.
        commentCountText.setText(generalHelper.formatCount(!commentCount.isEmpty() ? commentCount : "00"));
        likeCountText.setText(generalHelper.formatCount(!currentPage2.isEmpty() ? currentPage2 : "00"));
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
                new ImageDisplayer(mainImage, imageProgressBar).load(imageUrl, glideOptions, activity, context);
            } else if (postType.equals("VIDEO")) {
                // Video posts switch the shared glideOptions to the no_video placeholder and error
                // image. The preview and the WebView are sized the same way.
                glideOptions.placeholder(R.drawable.no_video);
                glideOptions.error(R.drawable.no_video);
                videoImage.getLayoutParams().height = generalHelper.getScaledHeight(activity, imageHeight, imageWidth);
                videoView.getLayoutParams().height = generalHelper.getScaledHeight(activity, imageHeight, imageWidth);
                new ImageDisplayer(videoImage, outerProgressBar).load(imageUrl, glideOptions, activity, context);
            } else if (postType.equals("LINKS")) {
                new ImageDisplayer(linkImage, linkImageProgress).load(imageUrl, glideOptions, activity, context);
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
                // immediately, and then toggleLike receives the new value with the type "heart".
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
                    toggleLike("heart", null, likeCountText, feedId, isLiked);
                }

            }
        });
        interestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping interest flips the same shared isLiked state, restyles the button, then
                // calls toggleLike with the type "interest".
                if (feed != null) {
                    if (feed.getIsLiked().equals("YES")) {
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
                    toggleLike("interest", null, likeCountText, feedId, isLiked);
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
                            videoImage.setVisibility(View.GONE);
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
                    dateText.setText(getResources().getString(R.string.less));
                    dateText.setVisibility(View.VISIBLE);
                } else {
                    dateText.setVisibility(View.GONE);
                }
            }
        });

        // The same deferred line check applies to the intro caption, with descriptionText2 as its
        // toggle.
        captionIntroText.post(new Runnable() {
            @Override
            public void run() {
                if (captionIntroText.getLineCount() > 5) {
                    descriptionText2.setText(getResources().getString(R.string.less));
                    descriptionText2.setVisibility(View.VISIBLE);
                } else {
                    descriptionText2.setVisibility(View.GONE);
                }
            }
        });


        // The toggle reads its own label. When it says "less", the caption collapses to five lines
        // and the label changes to "more"; otherwise the line limit is lifted and the label
        // changes back to "less".
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateText.getText().equals(getResources().getString(R.string.less))) {
                    captionText.setMaxLines(5);
                    captionText.setSelected(false);
                    dateText.setText(getResources().getString(R.string.more));
                } else {
                    captionText.setSelected(true);
                    captionText.setMaxLines(Integer.MAX_VALUE);
                    dateText.setText(getResources().getString(R.string.less));
                }
            }
        });

        // Same collapse and expand toggle for captionIntroText, keyed on the label of
        // descriptionText2.
        descriptionText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (descriptionText2.getText().equals(getResources().getString(R.string.less))) {
                    captionIntroText.setMaxLines(5);
                    captionIntroText.setSelected(false);
                    descriptionText2.setText(getResources().getString(R.string.more));
                } else {
                    captionIntroText.setSelected(true);
                    captionIntroText.setMaxLines(Integer.MAX_VALUE);
                    descriptionText2.setText(getResources().getString(R.string.less));
                }
            }
        });

        // Comments are requested last, with the page index as a string.
        loadComments(String.valueOf(currentPage));
    }

}
