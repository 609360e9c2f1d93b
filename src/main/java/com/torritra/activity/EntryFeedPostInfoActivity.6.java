/*
 * Shows one feed entry in detail and lets the user like it, pin it, share it and delete its
 * comments. Each change is sent to the server through apiService, and the screen then updates its
 * own views. The change is also passed back to the list that opened this screen through static
 * listeners on ContestFeedPostActivity and the feed fragments. likeCount, entryCommentCount, feed
 * and position carry the entry's state between these calls. context, activity, apiService and
 * generalHelper must be non-null before any of these methods runs.
 */
package com.torritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.agenda.CommentAdapter;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.api.ApiCallback;
import com.torritra.fragment.feed.AllFeedFragment;
import com.torritra.fragment.feed.DiscussionFeedFragment;
import com.torritra.fragment.feed.IntroFeedFragment;
import com.torritra.fragment.feed.LinksFeedFragment;
import com.torritra.fragment.feed.PhotoFeedFragment;
import com.torritra.fragment.feed.FeedHomeFragment;
import com.torritra.fragment.feed.SelfieFeedFragment;
import com.torritra.fragment.feed.VideoFeedFragment;
import com.torritra.listener.CommentListener;
import com.torritra.listener.ActivityCallback;
import com.torritra.helper.CircularImageView;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.LocaleHelper;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Comment;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.MainResponse;
import java.text.DecimalFormat;
import java.util.List;

public class EntryFeedPostInfoActivity extends AppCompatActivity implements ActivityCallback, CommentListener {

    private TextView nameTv, organisationNameTv, timeTv, commentCountTv;
    private CircularImageView userImg;
    private Activity activity;
    private ImageView postThumbnailIv, likeImageView, playIcon;
    private FrameLayout twoButtonLayout;
    private RequestOptions requestOptions;
    private Context context;
    private ProgressBar progressBar;
    private TextView likeCountTxt;
    private ApiService2 apiService;
    private CommentAdapter commentAdapter;
    private GeneralHelper generalHelper;
    private String entryId;
    private String ownerId;
    /**
     * Sent as feedType when pinning.
     */
    private String postType = "";
    private View divider;
    /**
     * Last known comment count as text; it is used only when it matches what commentCountTv shows
     * once formatted.
     */
    private String entryCommentCount = "0";
    private String entryFeedId;
    boolean entryIsVoted = false;
    /**
     * Last known like count as text; only a successful heart like or unlike writes the new total
     * back here.
     */
    private String likeCount = "0";
    /**
     * pinnedStatus takes the value sent by pinPost once the server accepts it. cameFromScreen
     * picks which fragment listener hears about pin changes, and it must be non-null before a pin
     * request succeeds.
     */
    private String pinnedStatus, cameFromScreen;
    private TextView winner;
    private TextView pollTitleTxt;
    /**
     * The entry being shown; it is passed to every listener call and takes the new like total
     * after a heart action.
     */
    private Feed feed;
    /**
     * Index of this entry in the list that opened the screen, -1 by default; listeners receive it
     * so they can update that row.
     */
    private int position = -1;
    /**
     * Backs commentAdapter; onFeedAction removes items from it by index.
     */
    private List<Comment> commentList;
    /**
     * Empty means shareFeed does nothing.
     */
    private String videoFullUrl = "";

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
                public void onResponse(MainResponse mainResponse) {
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
                            likeImageView.setImageResource(R.drawable.heart_red);
                            likeImageView.setColorFilter(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                        } else {
                            likeImageView.setImageResource(R.drawable.heart_grey);
                            likeImageView.setColorFilter(context.getResources().getColor(R.color.event_feed_unlike_color));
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
                public void onResponse(MainResponse mainResponse) {
                    if (mainResponse != null) {
                        if (mainResponse.getStatus() != null) {
                            if (mainResponse.getStatus().intValue() == 200) {
                                // The server's message is shown only when it is non-empty.
                                if (mainResponse.getMessage() != null && !mainResponse.getMessage().equals("")) {
                                    ViewGroup viewGroup = activity.findViewById(android.R.id.content);
                                    viewGroup = (ViewGroup) viewGroup.getChildAt(0);
                                    generalHelper.showMessage(null, mainResponse.getMessage().trim());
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
                    generalHelper.showMessage(viewGroup, getResources().getString(R.string.something_went_wrong_plz_try_again));
                }
            });
        } else {
            // When offline, an internet error is shown in the same place and no request is made.
            ViewGroup viewGroup = activity.findViewById(android.R.id.content);
            viewGroup = (ViewGroup) viewGroup.getChildAt(0);
            generalHelper.showMessage(viewGroup, getResources().getString(R.string.internet_err));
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
            nameTv.setVisibility(View.VISIBLE);
            nameTv.setText(Html.fromHtml(fullName));
        } else {
            nameTv.setVisibility(View.INVISIBLE);
        }


        if ((feedItem.getUserId().getOrganisationName() != null) && !feedItem.getUserId().getOrganisationName().isEmpty()) {

            organisationNameTv.setText(Html.fromHtml(feedItem.getUserId().getOrganisationName()));
            organisationNameTv.setVisibility(View.VISIBLE);
        } else {
            organisationNameTv.setText("");
            organisationNameTv.setVisibility(View.GONE);
        }
        userImg.setBorderColor(context.getResources().getColor(R.color.speaker_agenda_border_color));
        userImg.setBorderWidth((int) context.getResources().getDimension(R.dimen._1dp));

        // With a thumbnail on record, the server image loads with the default avatar shown as a
        // low-cost preview. Without one, only the default avatar is loaded.
        if ((feedItem.getUserId().getProfilePictures() != null) && (feedItem.getUserId().getProfilePictures().getThumb() != null) && (!feedItem.getUserId().getProfilePictures().getThumb().isEmpty())) {


            String profilePicUrl = "";

            // The avatar letter is the upper-cased first character when it is a letter, so "anna"
            // gives "A". A name starting with a space or a digit gets the generic avatar.
            if (!fullName.equals("")) {
                if (GeneralHelper.isAlphabetic(fullName.charAt(0) + ""))
                    profilePicUrl = GeneralHelper.getDefaultAvatarUrl(ApiClient.BASE_URL, (fullName.charAt(0) + "").toUpperCase(), true);
                else
                    profilePicUrl = GeneralHelper.getDefaultAvatarUrl(ApiClient.BASE_URL, "", false);

            } else {
                profilePicUrl = GeneralHelper.getDefaultAvatarUrl(ApiClient.BASE_URL, "", false);
            }

            Glide.with(context)
                    .asBitmap()
                    .load(ApiClient.BASE_URL + "profile/thumb/" + feedItem.getUserId().getProfilePictures().getThumb())
                    .thumbnail(Glide.with(context).asBitmap().load(profilePicUrl))
                    .into(userImg);
        } else {
            String profilePicUrl = "";

            if (!fullName.equals("")) {
                if (GeneralHelper.isAlphabetic(fullName.charAt(0) + ""))
                    profilePicUrl = GeneralHelper.getDefaultAvatarUrl(ApiClient.BASE_URL, (fullName.charAt(0) + "").toUpperCase(), true);
                else
                    profilePicUrl = GeneralHelper.getDefaultAvatarUrl(ApiClient.BASE_URL, "", false);

            } else {
                profilePicUrl = GeneralHelper.getDefaultAvatarUrl(ApiClient.BASE_URL, "", false);
            }


            Glide.with(context)
                    .asBitmap()
                    .load(profilePicUrl)
                    .into(userImg);
        }
        // localCreatedAt must be a numeric string; it is parsed as a long and formatted for
        // display.
        if ((feedItem.getLocalCreatedAt() != null) && !feedItem.getLocalCreatedAt().isEmpty()) {
            timeTv.setVisibility(View.VISIBLE);
            timeTv.setText(generalHelper.formatTime(context, Long.valueOf(feedItem.getLocalCreatedAt()).longValue()));
        } else {
            timeTv.setVisibility(View.GONE);
        }
        // The listener below needs a final copy of the name.
        final String finalUserName = fullName;
        userImg.setOnClickListener(new View.OnClickListener() {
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
     * index in commentList and must be in range, while this.position and this.feed are the
     * entry's.
     */
    @Override
    public void onFeedAction(int position, String wallId, String type, Feed feed) {
        if (type.equalsIgnoreCase("comment_delete")) {
            if (commentList.get(position) != null) {
                commentList.remove(position);
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }
                // The base count comes from entryCommentCount when it matches the shown text, then
                // from feed.getCommentCount(), and otherwise "0". A shown "5" from
                // entryCommentCount becomes 4, with no zero padding, unlike likes.
                String l = "0";
                if (!entryCommentCount.isEmpty() && commentCountTv.getText().toString().equals(generalHelper.formatNumber("" + entryCommentCount))) {
                    l = entryCommentCount;
                } else if (this.feed != null && this.feed.getCommentCount() != null && !this.feed.getCommentCount().isEmpty() &&
                        commentCountTv.getText().toString().equals(generalHelper.formatNumber(this.feed.getCommentCount()))) {
                    l = this.feed.getCommentCount();
                }
                entryCommentCount = String.valueOf(Integer.parseInt(l.trim()) - 1);
                commentCountTv.setText(generalHelper.formatNumber(entryCommentCount));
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
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
