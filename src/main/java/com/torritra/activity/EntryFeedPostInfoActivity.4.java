/*
 * Shows one event feed post. loadFeed sends the feed id and the current post type to the
 * contest_feed_by_id endpoint. On a 200 reply it stores the returned Feed and fills the shared
 * view fields for its kind: photo or selfie, video, poll, intro or link. Each kind shows its own
 * card and hides the others, and the video kind wires the play button to an outside viewer, a
 * full-screen player or an embedded web view, chosen by sub type. Fields such as postType,
 * isLiked, feedKey, hasVoted and the image size carry state from one response to the next request.
 * Every view and helper field must be assigned before loadFeed runs, because it dereferences them
 * all.
 */
package com.torritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.api.ApiCallback;
import com.torritra.application.ImageDisplayer;
import com.torritra.interfaces.CommentListener;
import com.torritra.interfaces.ActivityCallback;
import com.torritra.helper.CircularImageView;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.TwoLevelCircularProgressBar;
import com.torritra.helper.Utility;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.LoadingDialog;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.LikedBy;
import com.torritra.reponsemodels.MainResponse;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that renders a single feed post and also serves as the ActivityCallback and
 * CommentListener for code that calls those interfaces. All rendering state lives in the fields
 * below, and each successful loadFeed overwrites it.
 */
public class EntryFeedPostInfoActivity extends AppCompatActivity implements ActivityCallback, CommentListener {

    /**
     * True when the poll is treated as closed. loadFeed sets it by comparing pollStatusText with
     * the lower-cased closed string, then hands it to the poll option builders, so a closed poll
     * is drawn as already voted.
     */
    boolean hasVoted = false;
    private CircularImageView profileImage;
    /**
     * Text views filled by loadFeed. Which of them show depends on the feed type, because each
     * type branch switches its own card layouts on and off.
     */
    private TextView postByText, nameText, organizationText, captionText, timeText, captionIntroText, linkTitleText, linkUrlText, commentCountText, likeCountText, descriptionText, descriptionText2, introLabel, voteCountText, pollQuestionText, dateText, likedByText, emptyStateText;
    private View bottomDivider;
    /**
     * Card containers. For photo, video, poll and intro posts, loadFeed shows the matching one of
     * photoCardLayout, imageLayout, pollCardLayout or introLayout and hides the rest. emptyLayout
     * covers the not-found and offline states.
     */
    private LinearLayout pollOptionsLayout, introLayout, linksLayout, pollCardLayout, photoCardLayout, imageLayout, emptyLayout;
    private RadioGroup pollRadioGroup;
    private ImageView videoImage, playButton, mainImage, linkImage, introIcon, likeIcon, emptyImage;
    /**
     * Embedded player. In this code it becomes visible only when the play button of a YouTube
     * video post is tapped.
     */
    private WebView videoView;
    private ProgressBar progressBar, webProgressBar;
    private Button interestButton;
    private Context context;
    private Activity activity;
    /**
     * Feed from the most recent successful contest_feed_by_id reply. Each load that returns a feed
     * replaces it.
     */
    private Feed feed;
    private ApiService2 apiService;
    private boolean isLoadingMore, actionInProgress;
    /**
     * Glide options shared by image loads. The video branch adds a no_video placeholder and error
     * image to this object, and the link branch swaps in a new object, so later loads inherit
     * whatever was set last.
     */
    private RequestOptions glideOptions;
    private GeneralHelper generalHelper;
    /**
     * postType starts empty, is sent as feedType in the next request, then takes the returned
     * type. feedKey becomes YES or NO from the pin flag. linkTitle, description and linkUrl become
     * empty strings when a link post lacks them.
     */
    private String attendeeName = "", caption = "", postType = "", imageUrl = "", entryId, ownerId, pollStatusText, feedKey, linkTitle, description, linkUrl;
    /**
     * Image size parsed from the feed's image, in the units the server sends. A dimension missing
     * from a new feed keeps the value from an earlier load, and both are 0 before any load.
     */
    private int imageWidth = 0, imageHeight = 0;
    /**
     * Passed unchanged to the poll option builders. Nothing in this code moves it from -1.
     */
    private int position = -1;
    /**
     * isLiked mirrors the feed's like flag as YES or NO. videoFullUrl records the last native or
     * YouTube video address picked by a play-button tap.
     */
    private String isLiked = "NO", videoFullUrl = "";
    /**
     * Progress indicators handed to ImageDisplayer together with the video thumbnail, the main
     * photo and the link preview image.
     */
    private TwoLevelCircularProgressBar outerProgressBar, imageProgressBar, linkImageProgress;
    private LoadingDialog imageHelper;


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
            apiService.postData(activity, "contest_feed_by_id", bodyParameterClass, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {
                    // A null response fails every check, so the screen stays as it was.
                    if (response != null) {
                        if (response.getStatus() != null && response.getStatus() == 200) {
                            if (response.getData() != null) {
                                // A non-empty role from the reply is saved under USER_ROLE_KEY; an
                                // empty or missing role leaves the stored preference alone.
                                if (response.getData().getUserRole() != null && !response.getData().getUserRole().equalsIgnoreCase("")) {
                                    generalHelper.savePreference(Utility.USER_ROLE_KEY, response.getData().getUserRole());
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
                                        List<String> links = generalHelper.splitText(feed.getInfo().replace("\n", "<br>"));
                                        generalHelper.collectLinks(feed.getInfo().replace("\n", "<br>"), links);
                                        captionText.setText(generalHelper.toSpannedText(feed.getInfo().trim()));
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
                                        likeIcon.setColorFilter(Color.parseColor(generalHelper.getPreference(Utility.PRIMARY_COLOR_KEY)));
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

                                            mainImage.getLayoutParams().height = generalHelper.computeImageHeight(activity, imageHeight, imageWidth);

                                            if (feed.getImage().getOrignal() != null && !feed.getImage().getOrignal().isEmpty()) {
                                                // The photo URL is BASE_URL, then contest/, the
                                                // stored contest id, a slash, then the image's
                                                // original file name.
                                                imageUrl = ApiClient.BASE_URL + "contest/" + generalHelper.getPreference(Utility.CONTEST_ID_KEY) + "/" + feed.getImage().getOrignal();
                                                // ImageDisplayer receives the target view and its
                                                // progress bar, then loads the URL with the shared
                                                // Glide options.
                                                ImageDisplayer helper = new ImageDisplayer(mainImage, imageProgressBar);
                                                helper.load(imageUrl, glideOptions, activity, context);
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
                                        videoImage.getLayoutParams().height = generalHelper.computeImageHeight(activity, imageHeight, imageWidth);
                                        videoView.getLayoutParams().height = generalHelper.computeImageHeight(activity, imageHeight, imageWidth);

                                        if (feed.getImageUrl() != null && !feed.getImageUrl().isEmpty()) {
                                            // Thumbnails for NATIVE videos sit under the contest's
                                            // videos/thumb/ path on BASE_URL. For other sub types
                                            // imageUrl is used exactly as given. Both paths set
                                            // no_video as the placeholder and error image on the
                                            // shared options before loading.
                                            if (feed.getVideoSubType() != null && feed.getVideoSubType().equalsIgnoreCase("NATIVE")) {
                                                imageUrl = ApiClient.BASE_URL + "contest/" + generalHelper.getPreference(Utility.CONTEST_ID_KEY) + "/videos/thumb/" + feed.getImageUrl();
                                                glideOptions.placeholder(R.drawable.no_video);
                                                glideOptions.error(R.drawable.no_video);
                                                ImageDisplayer helper = new ImageDisplayer(videoImage, outerProgressBar);
                                                helper.load(imageUrl, glideOptions, activity, context);
                                            } else {
                                                imageUrl = feed.getImageUrl();
                                                glideOptions.placeholder(R.drawable.no_video);
                                                glideOptions.error(R.drawable.no_video);
                                                ImageDisplayer helper = new ImageDisplayer(videoImage, outerProgressBar);
                                                helper.load(imageUrl, glideOptions, activity, context);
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
                                                            String fullVideoUrl = ApiClient.BASE_URL + "contest/" + generalHelper.getPreference(Utility.CONTEST_ID_KEY) + "/videos/" + videoFeed.getVideo();
                                                            videoFullUrl = ApiClient.BASE_URL + "contest/" + generalHelper.getPreference(Utility.CONTEST_ID_KEY) + "/videos/" + videoFeed.getVideo();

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
                                            List<String> links = generalHelper.splitText(feed.getPollQuestion().replace("\n", "<br>"));
                                            generalHelper.collectLinks(feed.getPollQuestion().replace("\n", "<br>"), links);
                                            pollQuestionText.setText(generalHelper.toSpannedText(feed.getPollQuestion().trim()));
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
                                            pollStatusText = generalHelper.formatPollEnd(EntryFeedPostInfoActivity.this, Long.valueOf(feed.getPollEndMilli()));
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
                                            ((GradientDrawable) interestButton.getBackground()).setColor(Color.parseColor(generalHelper.getPreference(Utility.PRIMARY_COLOR_KEY)));
                                            interestButton.setText(getResources().getString(R.string.i_m_interested));
                                        }

                                        introIcon.setColorFilter(Color.parseColor(generalHelper.getPreference(Utility.PRIMARY_COLOR_KEY)));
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
                                        if (feed.getUserId() != null && feed.getUserId().getId() != null && feed.getUserId().getId().equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID_KEY))) {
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
                                            helper.load(feed.getImageUrl(), glideOptions, activity, context);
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
                                        dateText.setText(getResources().getString(R.string.less));
                                        dateText.setVisibility(View.VISIBLE);
                                    } else {
                                        dateText.setVisibility(View.GONE);
                                    }
                                }
                            });

                            // Same check for captionIntroText, with descriptionText2 acting as its
                            // less toggle.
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
                                generalHelper.showErrorDialog(activity, context, response.getStatus() + "", response.getMessage() + "");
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

}
