/*
 * Shows one agenda session in detail and lets the user act on it: bookmark, like, rate, set a
 * reminder, register or unregister, read and post questions, and join or watch its stream.
 * onCreate reads the intent extras and looks the session up in the default Realm, keeping a
 * detached copy or else the parcelled "agendaData" extra. It then loads the speakers, binds the
 * views in initViews and fills them in populateAgendaDetails. For several entry points,
 * fetchAgenda then asks the server for the session and fills the screen again. Button tags such as
 * "Clickable", "UnRegister" and "JOIN SESSION" carry state from the populate code to the click
 * handlers. Changes go back to the list screens through static listeners and the shared
 * AgendaAdapter.
 */
package com.torritra.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.torritra.agenda.ActionHelper;
import com.torritra.agenda.AgendaAdapter;
import com.torritra.agenda.CommentAdapter2;
import com.torritra.agenda.InterestGridAdapter;
import com.torritra.agenda.ScheduleAdapter;
import com.torritra.agenda.SpeakerTitleAdapter;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiCallback2;
import com.torritra.api.ApiService2;
import com.torritra.api.StateCallManager;
import com.torritra.application.ChatApplication;
import com.torritra.fragment.AgendaListFragment;
import com.torritra.fragment.ExhibitorsListFragment;
import com.torritra.fragment.ScheduleFragment;
import com.torritra.fragment.ScheduleFragmentHolder;
import com.torritra.fragment.ScheduleListFragment;
import com.torritra.helper.ActivityLogHelper;
import com.torritra.helper.ExpandableGridView;
import com.torritra.helper.FlowLayout;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.helper.ZoomJoiner;
import com.torritra.helper.expandableText.ExpandableTextView;
import com.torritra.listener.CommentListener;
import com.torritra.listener.DialogActionListener;
import com.torritra.listeners.AgendaClickListener;
import com.torritra.listeners.AgendaSortListener;
import com.torritra.listeners.BookmarkUpdateListener;
import com.torritra.listeners.ChannelListener;
import com.torritra.listeners.DataRefreshListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.models.statecall.offline.Speaker;
import com.torritra.models.statecall.offline.SpeakerAgendaModel;
import com.torritra.models.statecall.offline.SpeakerWithTitle;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Comment;
import com.torritra.reponsemodels.Data;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.ProfilePictures;
import com.torritra.reponsemodels.User;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;
import us.zoom.sdk.InMeetingAnnotationController;
import us.zoom.sdk.InMeetingAudioController;
import us.zoom.sdk.InMeetingChatMessage;
import us.zoom.sdk.InMeetingEventHandler;
import us.zoom.sdk.InMeetingService;
import us.zoom.sdk.InMeetingServiceListener;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * Implements the listener interfaces so other screens, adapters and the socket layer can call into
 * this screen. Most of the in-meeting callbacks required by InMeetingServiceListener have empty
 * bodies. Only the webinar name-and-email request does real work, and the leave callbacks just
 * print.
 */
public class ScheduleInfoActivity extends AppCompatActivity implements View.OnClickListener, BookmarkUpdateListener,
        CommentListener, ChannelListener, AgendaClickListener, AgendaSortListener, InMeetingServiceListener, DataRefreshListener {

    private Toolbar toolbar;
    private ImageView surveyIcon;
    private TextView sessionNameText, dateText, timeText, locationText;
    private TextView tagHeaderText;
    private ExpandableGridView tagsGrid;
    public FlowLayout tagsFlow;
    /**
     * expandableText's links are tinted in the theme color. likeCountText also holds the raw like
     * count in its tag. seatsLeftText is the registration status line that every registration
     * branch rewrites.
     */
    private TextView expandableText, pollCountText, likeCountText, seatsLeftText, livePollTitleText, speakersLabel, viewAllText;
    private TextView surveyText, emptyView, titleText, attachmentText, questionsLabel, ratingCountView;
    private ExpandableTextView descriptionText;
    private EditText commentInput;
    private Button postButton;
    private TextView deleteCommentText;
    private ImageView emptyImage;
    private LinearLayout emptyLayout;
    private AppCompatCheckBox checkBox;
    /**
     * joinButton's tag, "JOIN SESSION" or "WATCH SESSION", decides whether its click plays the
     * live link or the recording. The tags on registerButton and closedButton ("Clickable",
     * "ClickableButCancel", "UnRegister", "NonClickable") decide what a tap on them does.
     */
    private Button joinButton, registerButton, closedButton;
    private ImageView registrationConfirmedIcon, livePollIcon, likeIcon, commentIcon, bookmarkIcon, takeNoteIcon, bellIcon;
    /**
     * actionLayout is the registration row, holding the status line and the register and closed
     * buttons. actionsLayout is the like row, shown only when toolbar icons are on. pollLayout,
     * commentsLayout, ratingLayout, tagsLayout and sponsorLayout are shown or hidden as whole
     * sections.
     */
    private LinearLayout dateLayout, pollLayout, commentsLayout, tagsLayout, actionLayout, questionsLayout, actionsLayout, ratingLayout, sponsorLayout;
    private View ratingDivider;
    private RatingBar ratingBar;
    private NestedScrollView scrollView;
    private Typeface regularFont, boldFont;
    /**
     * Built in populateAgendaDetails over agenda.getSpeakers() when the session has speakers, and
     * null otherwise. onBookmarkUpdated notifies it after a speaker's bookmark changes.
     */
    private ActionHelper actionHelper;
    private ProgressBar progressBar;
    /**
     * One request body reused by toggleBookmark and the reminder dialog. Each caller sets
     * agenda_id and user_type before sending, so fields set by an earlier request, such as
     * bookmark or duration, are still present in later ones.
     */
    private BodyParameterClass bodyParameters;
    private ApiService2 apiService;
    /**
     * Created on the first non-empty page or socket question, always over the comments list.
     * showSortOptions sets it back to null so the next page-0 load builds a fresh one.
     */
    private CommentAdapter2 commentAdapter;
    private RecyclerView commentList,speakerList,partnerList;
    private GeneralHelper helper;
    /**
     * themeColor is read once in onCreate from the theme color preference. cameFrom names the
     * opening screen and decides both what populateAgendaDetails fills and whether onCreate calls
     * fetchAgenda. agendaId starts as the "agenda_id" extra, which onCreate matches against _id.
     * populateAgendaDetails then replaces it with agenda.getId(), and bookmark, reminder, note and
     * poll actions send that value. commentFeedId is the feed comments are read from and posted
     * to. locationId opens the interactive map, and eventId holds the "status" extra.
     */
    private String themeColor, cameFrom = "", eventId = "", screenType = "", attachmentUrl = "", agendaId = "", commentFeedId = "", locationId = "";
    /**
     * duration and pendingCalendarText start as null.
     */
    private String duration, mNotificationAgendaId = "", agendaShortId = "", pendingCalendarText, timeZone = "";
    /**
     * The session shown. onCreate sets it from the "agendaData" extra and replaces it with a
     * detached Realm copy when a stored match exists. fetchAgenda replaces it with the first
     * agenda in the server's answer.
     */
    private Agenda agenda;
    private StateCallManager agendaService;
    private ZoomSDK zoomSdk;
    /**
     * Index of this session in the list that opened the screen, 0 when the extra is missing. It is
     * passed back unchanged through updateAgenda and the action listeners so the caller can
     * refresh that row.
     */
    private int position;
    /**
     * The same list object is handed to CommentAdapter2. loadComments appends pages to it, and
     * onMessage inserts at index 0 or removes. Each change is followed by an adapter notify so
     * positions stay in step.
     */
    private List<Comment> comments = new ArrayList<>();
    private boolean hasMorePages = false;
    /**
     * isLoading blocks a second scroll-triggered load until the current one answers, and both
     * loadComments callbacks clear it. isCommentsEnd stops paging once the last page has arrived.
     * showSortOptions resets it.
     */
    private boolean isLoading = false, isCommentsEnd = false;
    /**
     * Built in onCreate before initViews. The unchecked state gets a fixed color and the checked
     * state the theme color. It also tints the radio buttons in the reminder dialog.
     */
    private ColorStateList checkBoxTint;
    /**
     * pageNumber and lastCommentId together form the paging cursor passed to loadComments.
     */
    private int pageNumber = 0, commentCount = 0;
    /**
     * Despite its name, this holds the comment sort choice: "1" after picking recent first, "2"
     * after most liked, and "" for none. loadComments adds it to the request as sort only when it
     * is non-empty.
     */
    private String lastCommentId = "";
    private io.realm.Realm realm;
    /**
     * isRefreshing comes from the "show_toolbar_icon" extra and decides whether the bell, note and
     * like views show. anonymousChecked mirrors the ask-anonymously box and lets a logged-out user
     * post. commentsLoaded gates comment reloads in populateAgendaDetails and scroll paging.
     * isRemindedAlready only holds the result of the last activity-log lookup.
     */
    private boolean isRefreshing = false, anonymousChecked = false, commentsLoaded = false, isRemindedAlready = false;
    /**
     * The schedule list's adapter, taken from ScheduleListFragment in onCreate, and possibly null.
     * Bookmark, like, reminder and registration changes are pushed to it with the session's track
     * name and position.
     */
    private AgendaAdapter agendaTracker;
    /**
     * Rebuilt by loadSpeakers from the link rows in agendaSpeakerLinks. The list itself is
     * unmanaged, but its elements come from Realm queries, so changing them needs an open write
     * transaction.
     */
    private RealmList<Speaker> speakers;
    private RealmResults<SpeakerAgendaModel> agendaSpeakerLinks;
    private ActivityLogHelper activityLogHelper;
    /**
     * Last rating known to be accepted. The bar snaps back to it when a submit fails or the device
     * is offline. It only ever holds whole numbers, because it is set from intValue().
     */
    private float lastRating = 0;
    /**
     * Holds the one countdown allowed to run. Each new ScheduleCountdownTimer cancels the one
     * stored here and takes its place, and onDestroy cancels the last.
     */
    private CountDownTimer countdownTimer;

    /**
     * Callback for list screens after a registration change. This screen always passes the action
     * "register", for both registering and unregistering.
     */
    public interface AgendaActionListener {
        void onAgendaAction(String eventId, Agenda agenda, String action, int position);
    }

    /**
     * Set to this activity in onCreate so other components can call into the open screen.
     * onDestroy clears only bookmarkUpdateListener, so the others keep referring to the last
     * created instance.
     */
    public static AgendaSortListener agendaSortListener;
    public static AgendaClickListener agendaClickListener;
    public static BookmarkUpdateListener bookmarkUpdateListener;
    public static CommentListener commentListener;
    public static ChannelListener channelListener;
    public static DataRefreshListener dataRefreshListener;

    // Opens the calendar app to add the session, or deletes calendar events with the session's title.
    private void updateCalendarEvent(Agenda agenda, String shouldRemind, String reminderMinutes) {
        // Only "YES", in any case, takes the insert path. Every other value, including "NO", takes
        // the delete path.
        if (shouldRemind.equalsIgnoreCase("YES")) {
            try {
                long reminderStartTimeMillis = Long.parseLong(agenda.getStartTimeMilli());
                long sessionEndTimeMillis = Long.parseLong(agenda.getEndTimeMilli());
                // Example: a start of 1,700,000,000,000 ms with reminderMinutes "15" gives 900,000
                // ms, so the calendar event begins at 1,699,999,100,000, fifteen minutes early.
                // reminderMinutes must parse as a number, and the catch below handles only
                // ActivityNotFoundException.
                long reminderStartTimeMin = TimeUnit.MINUTES.toMillis(Long.parseLong(reminderMinutes));
                long removingMinFromStartTime = reminderStartTimeMillis - reminderStartTimeMin;
                System.out.println("Something with reminderStartTimemin - " + reminderStartTimeMin);
                System.out.println("Something with begin - " + reminderStartTimeMillis);
                System.out.println("Something with removingMinFromStartTime - " + removingMinFromStartTime);
                // ACTION_INSERT with the event item type hands the event to a calendar app. The
                // description is the session's HTML reduced to plain text, and the RRULE limits
                // the event to one occurrence.
                Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setType("vnd.android.cursor.item/event")
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, removingMinFromStartTime)
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, sessionEndTimeMillis)
                        .putExtra(CalendarContract.Events.TITLE, agenda.getName().trim())
                        .putExtra(CalendarContract.Events.DESCRIPTION, String.valueOf(Html.fromHtml(agenda.getDescription().trim())))
                        .putExtra(CalendarContract.Events.RRULE, "FREQ=DAILY;COUNT=1")
                        .putExtra(CalendarContract.Events._ID, agenda.getId())
                        .putExtra(CalendarContract.Events.CALENDAR_ID, 1);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Reached when no installed app accepts the insert intent.
                Toast.makeText(this, getResources().getString(R.string.error_while_adding_event), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Deletion matches every calendar event whose title equals the trimmed session name.
            // It returns quietly when the calendar write permission has not been granted.
            Uri eventsUri = CalendarContract.Events.CONTENT_URI;
            String[] eventArg = {agenda.getName().trim()};
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            getContentResolver().delete(eventsUri, CalendarContract.Events.TITLE+" = ?" , eventArg);
        }
    }

    /**
     * Flips the bookmark icon before the request so the change shows at once, then sends "YES" or
     * "NO" with user type AGENDA_FAV. On error it restores the icon from agenda.getIsFav(). A null
     * or empty id does nothing.
     */
    private void toggleBookmark(String agendaId) {
        if (agendaId != null && !agendaId.equals("")) {
            bodyParameters.agenda_id = agendaId;
            bodyParameters.user_type = "AGENDA_FAV";
            // The icon's selected flag, not agenda.getIsFav(), decides the direction, so the two
            // can disagree until the server answers.
            if (bookmarkIcon.isSelected()) {
                bodyParameters.bookmark = "NO";
                bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_white));
                bookmarkIcon.setColorFilter(Color.WHITE);
                bookmarkIcon.setSelected(false);
            } else {
                bodyParameters.bookmark = "YES";
                bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_agenda));
                bookmarkIcon.setColorFilter(Color.WHITE);
                bookmarkIcon.setSelected(true);
            }
            apiService.cancelAll();
            apiService.bookmarkUser(ScheduleInfoActivity.this, bodyParameters, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse mainResponse) {
                    if (mainResponse != null) {
                        if (mainResponse.getStatus() == 200) {
                            if (mainResponse.getMessage() != null && !mainResponse.getMessage().equals("")) {
                                // The first child of the content root is used as the snackbar
                                // anchor. The same lookup repeats in most handlers below.
                                ViewGroup view = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                                helper.showSnackbar(view, mainResponse.getMessage());
                                // The schedule and favourites listeners are told only when the
                                // answer carries a non-empty message. bodyParameters.bookmark
                                // still holds the value that was sent.
                                if (ScheduleFragment.bookmarkUpdateListener != null)
                                    ScheduleFragment.bookmarkUpdateListener.onBookmarkUpdated(bodyParameters.user_type, Utility.LIST_TYPE, position, "" + agendaId, bodyParameters.bookmark);
                                if (FavouriteListingActivity.bookmarkUpdateListener!=null){
                                    FavouriteListingActivity.bookmarkUpdateListener.onBookmarkUpdated(bodyParameters.user_type, Utility.LIST_TYPE, position, "" + agendaId, bodyParameters.bookmark);
                                }
                            }
                            // The isFav the server returns is set on agenda inside a transaction,
                            // then the list row at position is updated. Any transaction left open
                            // on realm is cancelled first, because Realm's beginTransaction throws
                            // while one is already open. The same pattern recurs below.
                            if (!(mainResponse.getData()==null)){
                                if (!(mainResponse.getData().getIsFav()==null)){
                                    if (agendaTracker != null){
                                        if (realm.isInTransaction()){
                                            realm.cancelTransaction();
                                        }
                                        realm.beginTransaction();
                                        agenda.setIsFav(mainResponse.getData().getIsFav());
                                        realm.commitTransaction();
                                        agendaTracker.updateAgenda(agenda.getTrackName(), position, mainResponse.getData().getIsFav(), "", "bookmark", agenda,null);
                                    }
                                }
                            }

                                helper.printLog("Bookmark_response", mainResponse.getMessage());
                        } else {
                            helper.showApiError(ScheduleInfoActivity.this, ScheduleInfoActivity.this, "" + mainResponse.getStatus(), "" + mainResponse.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    helper.printLog("Bookmark_response_err", "" + error);
                    // Undoes the optimistic flip made before the request, using the last stored
                    // state.
                    if (agenda.getIsFav() != null && agenda.getIsFav().equalsIgnoreCase("YES")) {
                        bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_agenda));
                        bookmarkIcon.setColorFilter(Color.WHITE);
                        bookmarkIcon.setSelected(true);
                    } else {
                        bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_white));
                        bookmarkIcon.setColorFilter(Color.WHITE);
                        bookmarkIcon.setSelected(false);
                    }
                }
            });
        }
    }

    /**
     * Shows the join button in the disabled color and blocks taps while the session has not
     * started. ScheduleCountdownTimer calls this on every tick after writing the remaining time as
     * the label.
     */
    private void disableJoinButton() {
        joinButton.setBackgroundColor(getResources().getColor(R.color.disabled_button_color));
        joinButton.setTextColor(Color.BLACK);
        joinButton.setEnabled(false);
        joinButton.setClickable(false);
    }

    /**
     * Enables the join button in the theme color and picks its label. While the end time is now or
     * later it reads "join now". After that it reads "watch now" only if a recording link exists.
     * Example: a session that ended at 10:00, viewed at 10:05 with a recording, shows WATCH NOW.
     * With no recording the previous label, such as the last countdown text, stays.
     */
    private void updateJoinButton() {
        joinButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        joinButton.setTextColor(Color.WHITE);
        joinButton.setEnabled(true);
        joinButton.setClickable(true);
        if (agenda != null && agenda.getEndTimeMilli() != null) {
            if (Long.parseLong(agenda.getEndTimeMilli()) >= System.currentTimeMillis())
                joinButton.setText(getResources().getString(R.string.join_now).toUpperCase());
            else if (agenda != null && agenda.getStream_recording_link() != null && !agenda.getStream_recording_link().isEmpty()) {
                joinButton.setText(getResources().getString(R.string.watch_now).toUpperCase());
            }
        } else if (agenda != null && agenda.getStream_recording_link() != null && !agenda.getStream_recording_link().isEmpty()) {
            joinButton.setText(getResources().getString(R.string.watch_now).toUpperCase());
        }
    }

    /**
     * Builds one centered tag label with the card background, regular font and 12sp text. The
     * padding comes from dimension resources: 12 left, 6 top, 10 right and 8 bottom, in their sdp
     * units.
     */
    private TextView createTagView(String tagText) {
        TextView textView = new TextView(this);
        textView.setTypeface(regularFont);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setBackground(getResources().getDrawable(R.drawable.attendee_profile_card));
        textView.setTextColor(getResources().getColor(R.color.event_feed_textPrimary));
        textView.setTextSize(12f);
        textView.setText(tagText);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding((int) getResources().getDimension(R.dimen._12sdp), (int) getResources().getDimension(R.dimen._6sdp), (int) getResources().getDimension(R.dimen._10sdp), (int) getResources().getDimension(R.dimen._8sdp));
        return textView;
    }

    /**
     * Binds the views, applies themeColor and the theme color preference, and wires the click and
     * touch handlers. helper, themeColor and checkBoxTint must be set before this runs. agenda is
     * read only when the handlers fire.
     */
    private void initViews ()
    {
        toolbar = findViewById ( R.id.toolbar );
        titleText = findViewById ( R.id.toolbar_title );
        bookmarkIcon = findViewById ( R.id.ivToolbarStar );
        bellIcon = findViewById ( R.id.ivToolbarBell );
        takeNoteIcon = findViewById ( R.id.ivToolbarTakeNote );
        // The toolbar icons are drawn white so they show on the theme-colored toolbar.
        takeNoteIcon.setColorFilter (getResources().getColor(R.color.white));

        titleText.setText ( getResources ().getString ( R.string.details ) );
        // themeColor must be a color string Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB". Otherwise it throws IllegalArgumentException, and initViews stops partway.
        // The same holds for the theme color preference read below.
        toolbar.setBackgroundColor ( Color.parseColor ( themeColor ) );
        setSupportActionBar ( toolbar );
        // setSupportActionBar must run first, or getSupportActionBar would return null.
        getSupportActionBar ().setDisplayHomeAsUpEnabled ( true );
        toolbar.setNavigationIcon ( R.drawable.ic_arrow_back );
        toolbar.setNavigationOnClickListener ( new View.OnClickListener ()
        {
            @Override
            public void onClick (View view)
            {
                onBackPressed ();
            }
        } );


        scrollView = findViewById ( R.id.nestedScrollSchedule );
        progressBar = findViewById ( R.id.progressBar );
        progressBar.getIndeterminateDrawable ().setColorFilter ( Color.parseColor ( helper.getPreference ( Utility.THEME_COLOR ) ), PorterDuff.Mode.SRC_IN );
        commentsLayout = findViewById ( R.id.linearPostComment );
        emptyLayout = findViewById ( R.id.lin_no_search_result_found );
        emptyView = findViewById ( R.id.txtEmpty );
        emptyImage = findViewById ( R.id.imgEmpty );
        surveyText = findViewById ( R.id.tvSurvey );
        dateText = findViewById ( R.id.tvScheduleDate );
        timeText = findViewById ( R.id.tvScheduleTime );
        sessionNameText = findViewById ( R.id.tvScheduleName );
        locationText = findViewById ( R.id.tvLocation );
        attachmentText = findViewById ( R.id.tvAttachment );
        descriptionText = findViewById ( R.id.tvDescription );


        livePollTitleText = findViewById ( R.id.livePollTitle );
        pollCountText = findViewById ( R.id.livePollCount );
        livePollIcon = findViewById ( R.id.imgLivePollIcon );
        expandableText = findViewById ( R.id.expandable_text );
        ratingLayout = findViewById ( R.id.linRating );
        ratingDivider = findViewById ( R.id.viewRating );
        ratingBar = findViewById ( R.id.ratingBar1 );
        ratingCountView = findViewById ( R.id.txtRating );
        actionsLayout = findViewById ( R.id.linLikeSchedule );
        likeIcon = findViewById ( R.id.ivLikeSchedule );
        likeCountText = findViewById ( R.id.tvLikeScheduleCount );
        likeIcon.setColorFilter ( getResources ().getColor ( R.color.white ) );

        expandableText.setClickable ( false );
        expandableText.setLinksClickable ( true );
        livePollTitleText.setTextColor ( Color.parseColor ( helper.getPreference ( Utility.THEME_COLOR ) ) );
        livePollIcon.setColorFilter ( Color.parseColor ( helper.getPreference ( Utility.THEME_COLOR ) ) );
        expandableText.setLinkTextColor ( Color.parseColor ( helper.getPreference ( Utility.THEME_COLOR ) ) );
        expandableText.setOnClickListener ( new View.OnClickListener ()
        {
            @Override
            public void onClick (View view)
            {
                // Intentionally does nothing
            }
        } );

        actionLayout = findViewById ( R.id.linearRegisterButton );
        dateLayout = findViewById ( R.id.linearDateContainer );
        pollLayout = findViewById ( R.id.linLivePoll );
        seatsLeftText = findViewById ( R.id.tvSeatLeftRegister );
        registrationConfirmedIcon = findViewById ( R.id.ivRegistrationConfirmed );
        registerButton = findViewById ( R.id.btnRegister );
        closedButton = findViewById ( R.id.btnRegisterDisable );
        speakersLabel = findViewById ( R.id.tvSpeakers );
        questionsLabel = findViewById ( R.id.tvQuestions );
        questionsLayout = findViewById ( R.id.linQuestions );
        deleteCommentText = findViewById ( R.id.tvDeleteComment );
        surveyIcon = findViewById ( R.id.ivSurvey );
        commentIcon = findViewById ( R.id.ivScheduleInfo );
        commentInput = findViewById ( R.id.etAskQue );
        checkBox = findViewById ( R.id.askAnonymouslyChckBx );

        // CompoundButton.setButtonTintList exists only from API 21, hence the version check.
        if ( Build.VERSION.SDK_INT >= 21 )
            checkBox.setButtonTintList ( checkBoxTint );

        // Opens the session poll list. agendaId is read when the tap happens, so it reflects what
        // populateAgendaDetails set.
        pollLayout.setOnClickListener ( new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                Intent intent = new Intent ( getApplicationContext (), ScheduleLivePollActivity.class );
                intent.setFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
                intent.putExtra ( "camefrom", "ScheduleInfoActivity" );
                intent.putExtra ( "title", getResources ().getString ( R.string.session_polls ) );
                intent.putExtra ( "agenda_id", agendaId );

                startActivity ( intent );
            }
        } );

        // When isRefreshing is true, the bell and the like row show, and the note icon shows only
        // when the "attendee_is_note_list_show" preference is "1". When it is false, all of them
        // are hidden. The bookmark icon is hidden in both cases.
        if ( isRefreshing )
        {
            bellIcon.setVisibility ( View.VISIBLE );
            bookmarkIcon.setVisibility ( View.GONE );
            actionsLayout.setVisibility ( View.VISIBLE );

            if ( helper.getPreference ( "attendee_is_note_list_show" ).equalsIgnoreCase ( "1" ) )
                takeNoteIcon.setVisibility ( View.VISIBLE );
            else takeNoteIcon.setVisibility ( View.GONE );
        }
        else
        {
            bellIcon.setVisibility ( View.GONE );
            bookmarkIcon.setVisibility ( View.GONE );
            actionsLayout.setVisibility ( View.GONE );
            takeNoteIcon.setVisibility ( View.GONE );

        }

        postButton = findViewById ( R.id.btnPost );
        joinButton = findViewById ( R.id.btnJoinSession );
        postButton.setTextColor ( Color.parseColor ( themeColor ) );
        joinButton.setBackgroundColor ( Color.parseColor ( themeColor ) );
        // Resolves which video to open, then lets the player type choose the screen that plays it.
        // Offline taps show a snackbar, and logged-out users are sent to login.
        joinButton.setOnClickListener ( view -> {
            if ( NetworkUtil.isConnected ( this ) )
            {
                if ( helper.getBooleanPreference ( Utility.IS_LOGGED_IN ) )
                {
                    String videoType = "", videoId = "", sessionType = "";

                    // The tag is compared with equals, so it must be set before the first tap.
                    // populateAgendaDetails and fetchAgenda set it only for streamed sessions.
                    if ( joinButton.getTag ().equals ( "JOIN SESSION" ) )
                    {
                        // A non-empty id from helper.getYoutubeId gives type "youtube" with that
                        // id. Otherwise a link containing "vimeo" keeps the whole link with type
                        // "vimeo". Any other link keeps the whole link with an empty type, which
                        // below means it opens in an outside app through ACTION_VIEW.
                        if ( !( helper.getYoutubeId ( agenda.getStream_link () ) == null || helper.getYoutubeId ( agenda.getStream_link () ).isEmpty () ) )
                        {
                            videoType = "youtube";
                            videoId = helper.getYoutubeId ( agenda.getStream_link () );
                        }
                        else
                        {
                            if ( agenda.getStream_link ().contains ( "vimeo" ) )
                            {
                                videoId = agenda.getStream_link ();
                                videoType = "vimeo";
                            }
                            else
                            {
                                videoId = agenda.getStream_link ();
                            }
                        }
                        sessionType = "JOIN";
                    }
                    else
                    {
                        // The recording link goes through the same classification. When it is
                        // empty, sessionType, videoType and videoId all stay empty.
                        if ( !( agenda.getStream_recording_link () == null || agenda.getStream_recording_link () .isEmpty () ) )
                        {
                            if ( !( helper.getYoutubeId ( agenda.getStream_recording_link () ) == null || helper.getYoutubeId ( agenda.getStream_recording_link () ) .isEmpty () ) )
                            {
                                videoType = "youtube";
                                videoId = helper.getYoutubeId ( agenda.getStream_recording_link () );
                            }
                            else
                            {
                                if ( agenda.getStream_recording_link () .contains ( "vimeo" ) )
                                {
                                    videoId = agenda.getStream_recording_link ();
                                    videoType = "vimeo";
                                }
                                else
                                {
                                    videoId = agenda.getStream_recording_link ();
                                }
                            }
                            sessionType = "WATCH";
                        }
                    }

                    Intent intent = null;
                    // Player type "2": a live session goes to the streaming screen with the fixed
                    // "epitome" type and the resolved videoId. A recording with a known type also
                    // goes there, while an untyped recording opens externally.
                    if ( agenda.getPlayer_type_id () != null && agenda.getPlayer_type_id () .equalsIgnoreCase ( "2" ) )
                    {

                        if ( !sessionType.equalsIgnoreCase ( "WATCH" ) )
                        {

                            intent = new Intent ( this, LiveSessionStreamingActivity.class );
                            intent.putExtra ( "agenda_id", agenda.getId () );
                            intent.putExtra ( "feedId", agenda.get_id () );
                            intent.putExtra ( "videoType", "epitome" );
                            intent.putExtra ( "videoId", videoId );
                            intent.putExtra ( "sessionType", sessionType );
                            intent.putExtra ( "timeZoneToSendInInfoScreen", timeZone );
                            intent.putExtra ( "agendaTrack", agenda.getTrackName () );
                            intent.putExtra ( "position", position );
                            startActivity ( intent );

                        }
                        else
                        {
                            if ( videoType.isEmpty () )
                            {
                                intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( videoId ) );
                                startActivity ( intent );

                            }
                            else
                            {
                                intent = new Intent ( this, LiveSessionStreamingActivity.class );
                                intent.putExtra ( "agenda_id", agenda.getId () );

                                intent.putExtra ( "feedId", agenda.get_id () );
                                intent.putExtra ( "videoType", videoType );
                                intent.putExtra ( "videoId", videoId );
                                intent.putExtra ( "sessionType", sessionType );
                                intent.putExtra ( "timeZoneToSendInInfoScreen", timeZone );
                                intent.putExtra ( "agendaTrack", agenda.getTrackName () );
                                intent.putExtra ( "position", position );
                                startActivity ( intent );
                            }
                        }
                    }
                    else if ( agenda.getPlayer_type_id () != null && agenda.getPlayer_type_id () .equalsIgnoreCase ( "1" ) )
                    {

                        // Player type "1": is_self_hosted values "1" and "2" behave the same,
                        // sending typed videos to the streaming screen and untyped links to an
                        // outside app. Any other value plays recordings in
                        // SessionStreamWebActivity and joins live sessions through ZoomSDK.
                        if ( agenda.getIs_self_hosted () != null && agenda.getIs_self_hosted ().equalsIgnoreCase ( "1" ) )
                        {
                            if ( videoType.isEmpty () )
                            {
                                intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( videoId ) );
                                startActivity ( intent );

                            }
                            else
                            {
                                intent = new Intent ( this, LiveSessionStreamingActivity.class );
                                intent.addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
                                intent.putExtra ( "agenda_id", agenda.getId () );
                                intent.putExtra ( "feedId", agenda.get_id () );
                                intent.putExtra ( "videoType", videoType );
                                intent.putExtra ( "videoId", videoId );
                                intent.putExtra ( "sessionType", sessionType );
                                intent.putExtra ( "timeZoneToSendInInfoScreen", timeZone );
                                intent.putExtra ( "agendaTrack", agenda.getTrackName () );
                                intent.putExtra ( "position", position );
                                startActivity ( intent );
                            }


                        }
                        else if ( agenda.getIs_self_hosted () != null && agenda.getIs_self_hosted ().equalsIgnoreCase ( "2" ) )
                        {
                            if ( videoType.isEmpty () )
                            {
                                intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( videoId ) );
                                startActivity ( intent );

                            }
                            else
                            {
                                intent = new Intent ( this, LiveSessionStreamingActivity.class );
                                intent.addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
                                intent.putExtra ( "agenda_id", agenda.getId () );
                                intent.putExtra ( "feedId", agenda.get_id () );
                                intent.putExtra ( "videoType", videoType );
                                intent.putExtra ( "videoId", videoId );
                                intent.putExtra ( "sessionType", sessionType );
                                intent.putExtra ( "timeZoneToSendInInfoScreen", timeZone );
                                intent.putExtra ( "agendaTrack", agenda.getTrackName () );
                                intent.putExtra ( "position", position );
                                startActivity ( intent );
                            }

                        }
                        else
                        {
                            if ( sessionType.equalsIgnoreCase ( "WATCH" ) )
                            {
                                if ( videoType.isEmpty () )
                                {
                                    intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( videoId ) );
                                    startActivity ( intent );

                                }
                                else
                                {
                                    intent = new Intent ( this, SessionStreamWebActivity.class );
                                    intent.putExtra ( "title", "Streaming now" );
                                    intent.putExtra ( "videoType", videoType );
                                    intent.putExtra ( "typeOfWebLink", 7 );
                                    intent.putExtra ( "link", videoId );
                                    startActivity ( intent );
                                    return;
                                }
                            }
                            else
                            {
                                // Live sessions of this type are joined through Zoom
                                if ( !zoomSdk.isInitialized () )
                                {
                                    // If the SDK is not yet initialized, it is initialized here
                                    // with the key, secret and domain from Utility. If
                                    // isInitialized() still reports false right after, the tap
                                    // ends, and a later tap tries again.
                                    zoomSdk = ZoomSDK.getInstance ();
                                    ZoomSDKInitParams params = new ZoomSDKInitParams ();

                                    params.appKey = Utility.zoomAppKey ();
                                    params.appSecret = Utility.zoomAppKeySecret ();

                                    params.domain = Utility.zoomWebDomain ();

                                    zoomSdk.initialize ( this, new ZoomInitListener ( this ), params );
                                }

                                if ( !zoomSdk.isInitialized () )
                                {
                                    return;
                                }

                                // The session is marked as joined before the join URL is fetched.
                                // Without a webinar id, only that mark is recorded.
                                helper.markSessionJoined ( this, agenda.getId (), null );

                                if ( agenda.getWebinar_id () != null && !agenda.getWebinar_id ().isEmpty () )
                                {
                                    fetchJoinUrl ( agenda.getWebinar_id () );
                                }
                            }
                        }
                    }
                    else if ( agenda.getPlayer_type_id () != null && agenda.getPlayer_type_id () .equalsIgnoreCase ( "3" ) )
                    {
                        // Player type "3" follows the same rules as type "2".
                        if ( !sessionType.equalsIgnoreCase ( "WATCH" ) )
                        {

                            intent = new Intent ( this, LiveSessionStreamingActivity.class );
                            intent.putExtra ( "agenda_id", agenda.getId () );
                            intent.putExtra ( "feedId", agenda.get_id () );
                            intent.putExtra ( "videoType", "epitome" );
                            intent.putExtra ( "videoId", videoId );
                            intent.putExtra ( "sessionType", sessionType );
                            intent.putExtra ( "timeZoneToSendInInfoScreen", timeZone );
                            intent.putExtra ( "agendaTrack", agenda.getTrackName () );
                            intent.putExtra ( "position", position );
                            startActivity ( intent );

                        }
                        else
                        {
                            if ( videoType.isEmpty () )
                            {
                                intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( videoId ) );
                                startActivity ( intent );

                            }
                            else
                            {
                                intent = new Intent ( this, LiveSessionStreamingActivity.class );
                                intent.putExtra ( "agenda_id", agenda.getId () );

                                intent.putExtra ( "feedId", agenda.get_id () );
                                intent.putExtra ( "videoType", videoType );
                                intent.putExtra ( "videoId", videoId );
                                intent.putExtra ( "sessionType", sessionType );
                                intent.putExtra ( "timeZoneToSendInInfoScreen", timeZone );
                                intent.putExtra ( "agendaTrack", agenda.getTrackName () );
                                intent.putExtra ( "position", position );
                                startActivity ( intent );
                            }
                        }
                    }
                    else
                    {
                        // A missing or unknown player type opens the resolved link with
                        // ACTION_VIEW, whatever its type.
                        intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( videoId ) );
                        startActivity ( intent );
                    }
                }
                else
                {
                    Intent intent = new Intent ( this, LoginActivity.class );
                    intent.putExtra ( "camefrom", "HeaderTabSingleFragment" );
                    startActivity ( intent );
                }
            }
            else
            {
                ViewGroup viewGroup = ( ( ViewGroup ) ( ( ViewGroup ) findViewById ( android.R.id.content ) ).getChildAt ( 0 ) );
                helper.showSnackbar ( viewGroup, getResources ().getString ( R.string.internet_err ) );
            }
        } );

        // Speaker and comment lists use a wrap-content layout manager, so they grow to full height
        // inside scrollView.
        speakerList = findViewById ( R.id.rvAgendaSpeaker );
        sponsorLayout = findViewById ( R.id.linSponsorBy );
        viewAllText = findViewById ( R.id.tvViewAll );
        viewAllText.setTextColor ( Color.parseColor ( helper.getPreference ( Utility.THEME_COLOR ) ) );
        partnerList = findViewById ( R.id.rvAgendaSponsor );
        speakerList.setLayoutManager ( new WrapContentLinearLayoutManager ( getApplicationContext () ) );

        commentList = findViewById ( R.id.rvAgendaQuestion );
        // With nested scrolling off, the comment list scrolls with the page, so paging is driven
        // by scrollView's listener in populateAgendaDetails rather than by the list itself.
        commentList.setNestedScrollingEnabled ( false );
        commentList.setLayoutManager ( new WrapContentLinearLayoutManager ( getApplicationContext () ) );

        tagsLayout = findViewById ( R.id.linearTags );
        tagHeaderText = findViewById ( R.id.tvTagHeader );
        tagsGrid = findViewById ( R.id.gridTags );
        tagsFlow = findViewById ( R.id.flow );
        tagsGrid.setExpanded ( true );
        tagsGrid.setColumnWidth ( GridView.AUTO_FIT );
        tagsGrid.setNumColumns ( 3 );
        tagsGrid.setStretchMode ( GridView.STRETCH_COLUMN_WIDTH );

        // The fonts must be loaded here, before createTagView and showReminderDialog read
        // regularFont and boldFont.
        regularFont = helper.getTypeface ( Utility.FONT_REGULAR );
        boldFont = helper.getTypeface ( Utility.BOLD_FONT );
        titleText.setTypeface ( regularFont );
        likeCountText.setTypeface ( regularFont );
        surveyText.setTypeface ( regularFont );
        dateText.setTypeface ( regularFont );
        timeText.setTypeface ( regularFont );
        sessionNameText.setTypeface ( regularFont );
        locationText.setTypeface ( regularFont );
        attachmentText.setTypeface ( regularFont );
        speakersLabel.setTypeface ( regularFont );
        questionsLabel.setTypeface ( regularFont );
        commentInput.setTypeface ( regularFont );
        tagHeaderText.setTypeface ( regularFont );
        postButton.setTypeface ( boldFont );
        joinButton.setTypeface ( boldFont );

        progressBar.setVisibility ( View.GONE );

        surveyText.setTextColor ( Color.parseColor ( themeColor ) );
        dateText.setTextColor ( Color.parseColor ( themeColor ) );
        timeText.setTextColor ( Color.parseColor ( themeColor ) );
        commentIcon.setColorFilter ( Color.parseColor ( themeColor ) );

        // Tints the compound drawables, the icons drawn beside the text, of these three labels.
        // Empty drawable slots are null and are skipped.
        for ( Drawable drawable : surveyText.getCompoundDrawables () )
        {
            if ( drawable != null )
                drawable.setColorFilter ( Color.parseColor ( themeColor ), PorterDuff.Mode.SRC_IN );
        }

        for ( Drawable drawable : attachmentText.getCompoundDrawables () )
        {
            if ( drawable != null )
                drawable.setColorFilter ( Color.parseColor ( themeColor ), PorterDuff.Mode.SRC_IN );
        }

        for ( Drawable drawable : locationText.getCompoundDrawables () )
        {
            if ( drawable != null )
                drawable.setColorFilter ( Color.parseColor ( themeColor ), PorterDuff.Mode.SRC_IN );
        }


            // The ask-anonymously box shows only when the anonymous-question preference is
            // non-empty.
            if ( helper.getPreference ( Utility.anonymousQuestionKey ) != null && !helper.getPreference ( Utility.anonymousQuestionKey ) .equalsIgnoreCase ( "" ) )
            {
                checkBox.setVisibility ( View.VISIBLE );
            }
            else
            {
                checkBox.setVisibility ( View.GONE );
            }


        checkBox.setOnCheckedChangeListener ( new CompoundButton.OnCheckedChangeListener ()
        {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
            {
                if ( isChecked )
                    anonymousChecked = true;
                else anonymousChecked = false;
            }
        } );


        // The rating bar's progress drawable is cast to LayerDrawable and needs at least three
        // layers. Layers 1 and 2, the secondary and filled progress, get the theme color. Layer 0,
        // the background, gets the primary text color.
        LayerDrawable stars = ( LayerDrawable ) ratingBar.getProgressDrawable ();
        stars.getDrawable ( 2 ).setColorFilter ( Color.parseColor ( helper.getPreference ( Utility.THEME_COLOR ) ), PorterDuff.Mode.SRC_ATOP );
        stars.getDrawable ( 1 ).setColorFilter ( Color.parseColor ( helper.getPreference ( Utility.THEME_COLOR ) ), PorterDuff.Mode.SRC_ATOP );
        stars.getDrawable ( 0 ).setColorFilter ( getResources ().getColor ( R.color.textPrimary ), PorterDuff.Mode.SRC_ATOP );


        questionsLayout.setOnClickListener ( new View.OnClickListener ()
        {
            @Override
            public void onClick (View view)
            {
                showSortOptions ();
            }
        } );


        // While online, every touch is consumed, so the bar never drags, and the rating is set and
        // sent only when the finger lifts. Offline, only the lift is consumed: the bar returns to
        // lastRating and a snackbar explains why.
        ratingBar.setOnTouchListener (
                new View.OnTouchListener ()
                {
                    @Override
                    public boolean onTouch (View v, MotionEvent event)
                    {
                        if ( NetworkUtil.isConnected ( getApplicationContext () ) )
                        {
                            if ( event.getAction () == MotionEvent.ACTION_UP )
                            {

                                // Map the touch position to one of the five stars
                                int indexAt = ( int ) ( ( event.getX () / ratingBar.getWidth () ) * 5.0f ) + 1;
                                ratingBar.setRating ( indexAt );

                                System.out.print ( "rating clicked " + indexAt );

                                if ( agenda != null )
                                {
                                    String agendaId = "" + agenda.getId ();
                                    // Math.round turns the bar's float rating into the integer
                                    // text that is sent, so 3.0 becomes "3".
                                    String ratingText = "" + Math.round ( ratingBar.getRating () );

                                    submitRating ( "SCHEDULE", agendaId, ratingText );
                                }
                            }
                            return true;
                        }
                        else if ( event.getAction () == MotionEvent.ACTION_UP )
                        {
                            if ( !NetworkUtil.isConnected ( getApplicationContext () ) )
                            {
                                ratingBar.setRating ( lastRating );
                                ViewGroup viewGroup = ( ( ViewGroup ) ( ( ViewGroup ) findViewById ( android.R.id.content ) ).getChildAt ( 0 ) );
                                helper.showSnackbar ( viewGroup, getResources ().getString ( R.string.internet_err ) );
                                return true;
                            }
                        }

                        return false;
                    }
                } );
    }

    // Fills the screen from the selected agenda and wires up the session actions.
    private void populateAgendaDetails() {
        String startTimeStr, endTimeStr, startDateStr;
        // The detail block runs only for these entry points or screen type "7". For any other
        // cameFrom, the views keep their layout defaults, and only the poll, question and listener
        // setup further down applies.
        if (cameFrom.equalsIgnoreCase("scheduleList") || cameFrom.equalsIgnoreCase("NoteListFragmentAdapter")
                || cameFrom.equalsIgnoreCase("InteractiveMapLocationAdatepterInner")
                || cameFrom.equalsIgnoreCase("FavouritesAdapter") || (cameFrom.equalsIgnoreCase("LiveSession")) || cameFrom.equalsIgnoreCase("NotificationScreenPush")
                || cameFrom.equalsIgnoreCase("MySessionListAdapter") || screenType.equalsIgnoreCase("7")) {
            if (agenda != null ) {
                agendaId = agenda.getId();
                commentFeedId = agenda.get_id();

                // When the selected language code is "ja", the default Locale is switched to
                // English for formatTime and formatDate, then set back to a "ja" Locale after the
                // date is written.
                if (helper.getPreference("selected_language_code").equalsIgnoreCase("ja")) {
                    Locale locale = new Locale("en"); // en locale code
                    Locale.setDefault(locale);
                }
                // A time range needs both start and end. A start with a null end shows the start
                // alone, and an empty end string falls through to the blank case.
                if (agenda.getStartTimeMilli() != null && agenda.getEndTimeMilli() != null && !agenda.getStartTimeMilli().isEmpty() && !agenda.getEndTimeMilli().isEmpty()) {
                    startTimeStr = agenda.getStartTimeMilli().trim();
                    endTimeStr = agenda.getEndTimeMilli().trim();
                    startTimeStr = helper.formatTime(startTimeStr, timeZone);
                    endTimeStr = helper.formatTime(endTimeStr, timeZone);
                    timeText.setText(startTimeStr.toUpperCase() + " - " + endTimeStr.toUpperCase());
                } else if (agenda.getStartTimeMilli() != null && agenda.getEndTimeMilli() == null) {
                    startTimeStr = agenda.getStartTimeMilli();
                    startTimeStr = helper.formatTime(startTimeStr, timeZone);
                    timeText.setText(startTimeStr.toUpperCase());
                } else {
                    timeText.setText("");
                }

                if (agenda.getStartTimeMilli() != null && !agenda.getStartTimeMilli().isEmpty()) {
                    startDateStr = agenda.getStartTimeMilli();
                    startDateStr = helper.formatDate(startDateStr, timeZone);
                    dateText.setText(startDateStr.toUpperCase());
                } else {
                    dateText.setText("");
                }

                if (helper.getPreference("selected_language_code").equalsIgnoreCase("ja")) {
                    Locale locale = new Locale(helper.getPreference("selected_language_code"));
                    Locale.setDefault(locale);
                }

                if (agenda.getName() != null && !agenda.getName().isEmpty()) {
                    sessionNameText.setText(agenda.getName().trim());
                    sessionNameText.setVisibility(View.VISIBLE);
                } else {
                    sessionNameText.setVisibility(View.GONE);
                }

                if (agenda.getLocation() != null && !agenda.getLocation().isEmpty()) {
                    locationText.setText(agenda.getLocation());
                    locationText.setVisibility(View.VISIBLE);
                } else {
                    locationText.setVisibility(View.GONE);
                }

                if (agenda.getRealFileName() != null && !agenda.getRealFileName().isEmpty()) {
                    attachmentText.setText(agenda.getRealFileName());
                    attachmentText.setVisibility(View.VISIBLE);
                } else {
                    attachmentText.setVisibility(View.GONE);
                }

                dateLayout.setVisibility(View.VISIBLE);

                if (agenda.getFileName() != null && !agenda.getFileName().isEmpty()) {
                    // The attachment URL is the file base URL, then the event path preference,
                    // then "/" and the file name. An empty URL makes the attachment tap do
                    // nothing.
                    attachmentUrl = Utility.FILE_BASE_URL + helper.getPreference(Utility.PREF_EVENT_PATH) + "/" + agenda.getFileName();
                } else {
                    attachmentUrl = "";
                }

                // The HTML description becomes plain text, since String.valueOf of the parsed
                // result drops its spans.
                if (agenda.getDescription() != null && !agenda.getDescription().isEmpty()) {
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    descriptionText.setText(String.valueOf(Html
                            .fromHtml(agenda.getDescription())));
                    descriptionText.setVisibility(View.VISIBLE);
                } else {
                    descriptionText.setVisibility(View.GONE);
                }

                // The rating row shows only for logged-in users, and only on sessions whose
                // is_rating is present and not "0".
                boolean isRating = agenda.getIs_rating() != null && !agenda.getIs_rating().equalsIgnoreCase("0");
                if (helper.getBooleanPreference(Utility.IS_LOGGED_IN) && isRating) {
                    ratingDivider.setVisibility(View.VISIBLE);
                    ratingLayout.setVisibility(View.VISIBLE);
                } else {
                    ratingLayout.setVisibility(View.GONE);
                    ratingDivider.setVisibility(View.GONE);
                }

                // intValue() drops any fraction of the stored rating, so the bar always starts on
                // a whole star.
                lastRating = (agenda.getRating() != null) ? agenda.getRating().intValue() : 0;
                ratingBar.setRating(lastRating);

                // The grouped list comes from speakers filled by loadSpeakers, while actionHelper
                // is built from agenda.getSpeakers(). The speakers heading is hidden either way.
                if (speakers != null && !speakers.isEmpty()) {
                    //Speakers
                    actionHelper = new ActionHelper(ScheduleInfoActivity.this, "ScheduleInfoActivity", agenda.getSpeakers(), timeZone);
                    speakersLabel.setText((speakers.size() == 1) ? getResources().getString(R.string.speaker_caps) : getResources().getString(R.string.speakers_caps));
                    speakersLabel.setVisibility(View.GONE);
                    speakerList.setVisibility(View.VISIBLE);

                    //Group Speakers by title
                    RealmList<Speaker> groupSpeaker = speakers;

                    // Sort by category, speakers without one go last
                    Collections.sort(groupSpeaker, new Comparator() {
                        // Each comparison opens a transaction because blank categories are
                        // rewritten to "zz" on the speaker objects, and setters on Realm-managed
                        // objects need a write transaction. groupSpeakersByCategory later turns
                        // "zz" into the speakers label.
                        public int compare(Object p1, Object p2) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                            realm.beginTransaction();
                            if (((Speaker) p1).getCategoryName() == null || ((Speaker) p1).getCategoryName().trim().equals("")) {
                                ((Speaker) p1).setCategoryName("zz");
                            }
                            if (((Speaker) p2).getCategoryName() == null || ((Speaker) p2).getCategoryName().trim().equals("")) {
                                ((Speaker) p2).setCategoryName("zz");
                            }
                            realm.commitTransaction();
                            return ((Speaker) p1).getCategoryName().trim().compareToIgnoreCase(((Speaker) p2).getCategoryName().trim());
                        }
                    });

                    // The sorted list goes through groupSpeakersByCategory, and the adapter then
                    // shows one titled block per category.
                    SpeakerTitleAdapter titleAdapter = new SpeakerTitleAdapter(ScheduleInfoActivity.this, groupSpeakersByCategory(groupSpeaker), timeZone);
                    speakerList.setAdapter(titleAdapter);

                } else {
                    speakersLabel.setVisibility(View.GONE);
                    speakerList.setVisibility(View.GONE);
                }

                // Example: 3 sponsors and 4 exhibitors make 7, which is more than 5, so "view all"
                // appears and gets its listener. With 5 or fewer it stays hidden.
                if ((agenda.getSponsors() != null && !agenda.getSponsors().isEmpty()) || (agenda.getExhibitors() != null && !agenda.getExhibitors().isEmpty())) {
                    sponsorLayout.setVisibility(View.VISIBLE);
                    int count = 0;
                    if (agenda.getSponsors() != null && agenda.getSponsors().size() > 0) {
                        count = count + agenda.getSponsors().size();
                    }
                    if (agenda.getExhibitors() != null && agenda.getExhibitors().size() > 0) {
                        count = count + agenda.getExhibitors().size();
                    }
                    if (count > 5) {
                        viewAllText.setVisibility(View.VISIBLE);
                        setSponsorButtonListener();
                    } else {
                        viewAllText.setVisibility(View.GONE);
                    }

                    ScheduleAdapter sponsorAdapter = new ScheduleAdapter(ScheduleInfoActivity.this,this,
                            "ScheduleInfoActivity", agenda.getExhibitors(), agenda.getSponsors(), ScheduleAdapter.PREVIEW);
                    partnerList.setAdapter(sponsorAdapter);
                } else {
                    sponsorLayout.setVisibility(View.GONE);
                }

                // The bell shows the active icon only when the stored reminder is "YES". Its
                // selected flag follows the same rule.
                if (agenda.getReminder() != null && agenda.getReminder().equalsIgnoreCase("YES")) {
                    bellIcon.setImageDrawable(getResources().getDrawable(R.drawable.bell_active));
                    bellIcon.setColorFilter(Color.WHITE);
                    bellIcon.setSelected(true);
                } else {
                    bellIcon.setImageDrawable(getResources().getDrawable(R.drawable.bell_white));
                    bellIcon.setColorFilter(Color.WHITE);
                    bellIcon.setSelected(false);
                }

                //Like Details
                if (agenda.getLikeCount() != null && !agenda.getLikeCount().isEmpty()) {
                    // The tag keeps the raw count, because the like handler parses it with
                    // Integer.parseInt. Here the tag is either the server's string or the Integer
                    // 0, and toString handles both.
                    likeCountText.setText(helper.formatNumber(agenda.getLikeCount()));
                    likeCountText.setTag(agenda.getLikeCount());
                } else {
                    likeCountText.setText(helper.formatNumber("0"));
                    likeCountText.setTag(0);
                }

                //Bookmark

                if (agenda.getIsFav() != null && agenda.getIsFav().equalsIgnoreCase("YES")) {
                    bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_agenda));
                    bookmarkIcon.setColorFilter(Color.WHITE);
                    bookmarkIcon.setSelected(true);
                } else {
                    bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_white));
                    bookmarkIcon.setColorFilter(Color.WHITE);
                    bookmarkIcon.setSelected(false);
                }

                if (agenda.getIsLiked() != null && agenda.getIsLiked().equalsIgnoreCase("YES")) {
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.heart_red));
                    likeIcon.setColorFilter(Color.WHITE);
                    likeIcon.setSelected(true);
                } else {
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.heart_grey));
                    likeIcon.setColorFilter(Color.WHITE);
                    likeIcon.setSelected(false);
                }


                // The tags are split on commas with any spaces around them, so "AI , Cloud,Data"
                // gives AI, Cloud and Data. Each tag becomes a view in tagsFlow, and the grid
                // stays hidden.
                if (agenda.getTags() != null && !agenda.getTags().isEmpty()) {
                    List<String> interestArr = Arrays.asList(
                            agenda.getTags().split("\\s*,\\s*")
                    );
                    if (interestArr != null && !interestArr.isEmpty()) {
                        InterestGridAdapter attendeesTagAdapter = new InterestGridAdapter(ScheduleInfoActivity.this, interestArr);
                        tagsGrid.setAdapter(attendeesTagAdapter);
                        tagsGrid.setVisibility(View.GONE);
                        tagsLayout.setVisibility(View.VISIBLE);
                        tagsFlow.setVisibility(View.VISIBLE);
                        tagsFlow.removeAllViews();
                        for (int i = 0; i < interestArr.size(); i++) {
                            String item = interestArr.get(i);
                            tagsFlow.addView(createTagView(item));
                        }


                    } else {
                        tagsFlow.setVisibility(View.GONE);
                        tagsGrid.setVisibility(View.GONE);
                        tagsLayout.setVisibility(View.GONE);
                    }

                } else {
                    tagsFlow.setVisibility(View.GONE);
                    tagsLayout.setVisibility(View.GONE);
                    tagsGrid.setVisibility(View.GONE);

                }

                // Sessions that need attendee registration show the registration row. The others
                // go straight to the join-button logic, which applies only to streamed sessions.
                if (agenda.getIs_attendee_registration() != null && !agenda.getIs_attendee_registration().equalsIgnoreCase("0")) {

                    actionLayout.setVisibility(View.VISIBLE);

                } else {

                    if (agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("1")) {
                        // Judged by the device clock. Before the end time, the button is tagged
                        // "JOIN SESSION" and shown when is_self_hosted is "0" or a stream link
                        // exists. After it, the tag becomes "WATCH SESSION" if a recording exists.
                        // Otherwise the button hides and the confirmed icon shows.
                        if (Long.parseLong(agenda.getEndTimeMilli()) >= System.currentTimeMillis()) {
                            if ((agenda.getIs_self_hosted() != null && agenda.getIs_self_hosted().equalsIgnoreCase("0")) || (!(agenda.getStream_link() == null) && !agenda.getStream_link().isEmpty())) {
                                joinButton.setVisibility(View.VISIBLE);
                            } else {
                                joinButton.setVisibility(View.GONE);
                            }
                            joinButton.setTag("JOIN SESSION");

                        } else {
                            if (!(agenda.getStream_recording_link() == null) && !agenda.getStream_recording_link().isEmpty()) {
                                joinButton.setTag("WATCH SESSION");
                                joinButton.setVisibility(View.VISIBLE);
                                joinButton.setText(getResources().getString(R.string.watch_now).toUpperCase());
                                updateJoinButton();
                            } else {
                                registrationConfirmedIcon.setVisibility(View.VISIBLE);
                                joinButton.setVisibility(View.GONE);
                            }
                        }

                        // get remaining millis
                        if (System.currentTimeMillis() < Long.parseLong(agenda.getStartTimeMilli())) {
                            // Example: a start at 10:00:00 with now at 09:58:30 gives 90,000 ms,
                            // so the countdown ticks each second and keeps the button disabled.
                            // Once the session has started, updateJoinButton enables it at once.
                            long millis = Long.parseLong(agenda.getStartTimeMilli()) - System.currentTimeMillis();
                            new ScheduleCountdownTimer((millis), 1000).start();
                            disableJoinButton();
                        } else {
                            updateJoinButton();
                        }
                    } else {
                        joinButton.setVisibility(View.GONE);
                    }
                    actionLayout.setVisibility(View.GONE);
                }

                long currentTimeInMillis = helper.getCurrentTimeMillis();
                if (agenda.getRegistration_start_time_milli() != null &&
                        !agenda.getRegistration_start_time_milli().isEmpty() &&
                        agenda.getRegistration_end_time_milli() != null &&
                        !agenda.getRegistration_end_time_milli().isEmpty()) {

                    long regStartTime = Long.parseLong(agenda.getRegistration_start_time_milli());
                    long regEndTime = Long.parseLong(agenda.getRegistration_end_time_milli());

                    // The registration window is judged against helper.getCurrentTimeMillis(), while the
                    // join and watch checks further down use the device clock. A server time
                    // exactly equal to regEndTime matches none of the three branches, so the
                    // registration views keep whatever state they already had.
                    if (currentTimeInMillis < regStartTime) {
                        // Registration not started yet
                        if (agenda.getIs_registered() == null || agenda.getIs_registered().isEmpty() ||
                                !agenda.getIs_registered().equalsIgnoreCase("YES")) {
                            // Not yet registered: the closed button looks disabled, is tagged
                            // "NonClickable" and carries the starting-soon note. Its click handler
                            // acts only on "ClickableButCancel", so taps do nothing.
                            seatsLeftText.setText(getResources().getString(R.string.starting_soon));
                            seatsLeftText.setVisibility(View.VISIBLE);
                            registrationConfirmedIcon.setVisibility(View.GONE);
                            seatsLeftText.setVisibility(View.VISIBLE);
                            registerButton.setVisibility(View.GONE);
                            closedButton.setVisibility(View.VISIBLE);
                            ((GradientDrawable) closedButton.getBackground()).setColor(getResources().getColor(R.color.btn_register_disable));
                            closedButton.setText(getResources().getString(R.string.register));
                            closedButton.setTextColor(getResources().getColor(R.color.textColor38));
                            closedButton.setTag("NonClickable");
                        } else if (agenda.getRegistration_status().equalsIgnoreCase("PENDING")) {
                            String pendingRegistartion = getResources().getString(R.string.registration_pending);
                            seatsLeftText.setText(pendingRegistartion);
                            seatsLeftText.setTextColor(getResources().getColor(R.color.textLight));
                            seatsLeftText.setVisibility(View.VISIBLE);
                            closedButton.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                            closedButton.setTag("ClickableButCancel");
                            closedButton.setText(getResources().getString(R.string.cancel_cap));
                            ((GradientDrawable) closedButton.getBackground()).setColor(Color.WHITE);
                            registerButton.setVisibility(View.GONE);
                            closedButton.setVisibility(View.VISIBLE);
                            actionLayout.setVisibility(View.VISIBLE);
                            registrationConfirmedIcon.setVisibility(View.GONE);
                        } else if (agenda.getRegistration_status().equalsIgnoreCase("ACCEPTED")) {
                            seatsLeftText.setText(getResources().getString(R.string.confirmed));
                            seatsLeftText.setVisibility(View.GONE);
                            seatsLeftText.setTextColor(getResources().getColor(R.color.textLight));
                            if (agenda.getIs_let_unregister() != null && agenda.getIs_let_unregister().equalsIgnoreCase("1")) {
                                registerButton.setVisibility(View.VISIBLE);
                            } else {
                                registerButton.setVisibility(View.GONE);
                            }
                            seatsLeftText.setVisibility(View.VISIBLE);
                            registrationConfirmedIcon.setVisibility(View.VISIBLE);
                            registerButton.setTextColor(getResources().getColor(R.color.white));
                            registerButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                            actionLayout.setVisibility(View.VISIBLE);
                            registerButton.setText(getResources().getString(R.string.session_unregister));
                            registerButton.setTag("UnRegister");
                            closedButton.setVisibility(View.GONE);

                            if (agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("1")) {
                                if (Long.parseLong(agenda.getEndTimeMilli()) >= System.currentTimeMillis()) {
                                    if ((agenda.getIs_self_hosted() != null && agenda.getIs_self_hosted().equalsIgnoreCase("0")) || (!(agenda.getStream_link() == null) && !agenda.getStream_link().isEmpty())) {
                                        joinButton.setVisibility(View.VISIBLE);
                                    } else {
                                        joinButton.setVisibility(View.GONE);
                                    }
                                    joinButton.setTag("JOIN SESSION");

                                } else {
                                    if (!(agenda.getStream_recording_link() == null) && !agenda.getStream_recording_link().isEmpty()) {
                                        joinButton.setTag("WATCH SESSION");
                                        joinButton.setVisibility(View.VISIBLE);
                                        joinButton.setText(getResources().getString(R.string.watch_now).toUpperCase());
                                        updateJoinButton();
                                    } else {
                                        registrationConfirmedIcon.setVisibility(View.VISIBLE);
                                        joinButton.setVisibility(View.GONE);
                                    }
                                }

                                // get remaining millis
                                if (System.currentTimeMillis() < Long.parseLong(agenda.getStartTimeMilli())) {
                                    long millis = Long.parseLong(agenda.getStartTimeMilli()) - System.currentTimeMillis();
                                    new ScheduleCountdownTimer((millis), 1000).start();
                                    disableJoinButton();
                                } else {
                                    updateJoinButton();
                                }
                            } else {
                                joinButton.setVisibility(View.GONE);
                            }

                        } else if (agenda.getRegistration_status().equalsIgnoreCase("REJECTED")) {
                            seatsLeftText.setText("");
                            seatsLeftText.setTextColor(getResources().getColor(R.color.textLight));
                            seatsLeftText.setVisibility(View.VISIBLE);
                            registrationConfirmedIcon.setVisibility(View.GONE);
                            seatsLeftText.setVisibility(View.GONE);
                            registerButton.setVisibility(View.GONE);
                            closedButton.setVisibility(View.GONE);
                            actionLayout.setVisibility(View.GONE);
                        }
                    } else if (currentTimeInMillis < regEndTime) {
                        // Registration is Open
                        if (agenda.getIs_registered() == null || agenda.getIs_registered().isEmpty() ||
                                !agenda.getIs_registered().equalsIgnoreCase("YES")) {
                            // Open window, not registered: a waitlist session always offers
                            // Register. Otherwise the number in registration_limit chooses the
                            // status note.
                            if (agenda.getIs_waitlist_registration() != null && agenda.getIs_waitlist_registration().equalsIgnoreCase("1")) {
                                seatsLeftText.setText("");
                                seatsLeftText.setTextColor(getResources().getColor(R.color.textLight));
                                seatsLeftText.setVisibility(View.GONE);
                                registerButton.setText(getResources().getString(R.string.register));
                                registerButton.setTextColor(getResources().getColor(R.color.white));
                                registerButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                                registerButton.setTag("Clickable");
                                closedButton.setVisibility(View.GONE);
                                registerButton.setVisibility(View.VISIBLE);
                            } else {
                                if (agenda.getRegistration_limit() != null && !agenda.getRegistration_limit().equalsIgnoreCase("")) {
                                    // A limit of 0 still offers Register when waitlisting after
                                    // the limit is "1". Otherwise it shows the no-seats note and a
                                    // non-clickable closed button.
                                    if (Integer.valueOf(agenda.getRegistration_limit()) == 0) {
                                        if (agenda.getIs_waitlist_after_limit() != null && agenda.getIs_waitlist_after_limit().equalsIgnoreCase("1")) {
                                            seatsLeftText.setText("");
                                            seatsLeftText.setTextColor(getResources().getColor(R.color.textLight));
                                            seatsLeftText.setVisibility(View.VISIBLE);
                                            registerButton.setText(getResources().getString(R.string.register));
                                            registerButton.setTextColor(getResources().getColor(R.color.white));
                                            registerButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                                            registerButton.setTag("Clickable");
                                            closedButton.setVisibility(View.GONE);
                                            registerButton.setVisibility(View.VISIBLE);
                                        } else {
                                            seatsLeftText.setText(getResources().getString(R.string.no_seats_left));
                                            seatsLeftText.setTextColor(getResources().getColor(R.color.textLight));
                                            seatsLeftText.setVisibility(View.VISIBLE);
                                            registerButton.setText(getResources().getString(R.string.register));
                                            closedButton.setText(getResources().getString(R.string.register));
                                            closedButton.setVisibility(View.VISIBLE);
                                            registerButton.setVisibility(View.GONE);
                                            ((GradientDrawable) closedButton.getBackground()).setColor(getResources().getColor(R.color.btn_register_disable));
                                            closedButton.setTextColor(getResources().getColor(R.color.textColor38));
                                            closedButton.setTag("NonClickable");
                                        }
                                    } else if (Integer.valueOf(agenda.getRegistration_limit()) < 15) {
                                        if (Integer.valueOf(agenda.getRegistration_limit()) == 1) {
                                            seatsLeftText.setText(getResources().getString(R.string.hurry) + " " + agenda.getRegistration_limit() + " " + getResources().getString(R.string.seat_left));
                                        } else {
                                            seatsLeftText.setText(getResources().getString(R.string.hurry) + " " + agenda.getRegistration_limit() + " " + getResources().getString(R.string.seats_left));
                                        }
                                        seatsLeftText.setVisibility(View.VISIBLE);
                                        registerButton.setText(getResources().getString(R.string.register));
                                        registerButton.setTextColor(getResources().getColor(R.color.white));
                                        registerButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                                        registerButton.setTag("Clickable");
                                        registerButton.setVisibility(View.VISIBLE);
                                        closedButton.setVisibility(View.GONE);
                                        seatsLeftText.setTextColor(Color.RED);
                                    } else {
                                        seatsLeftText.setText(getResources().getString(R.string.hurry_limited_seats));
                                        seatsLeftText.setTextColor(getResources().getColor(R.color.textLight));
                                        seatsLeftText.setVisibility(View.VISIBLE);
                                        registerButton.setText(getResources().getString(R.string.register));
                                        registerButton.setTextColor(getResources().getColor(R.color.white));
                                        registerButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                                        registerButton.setTag("Clickable");
                                        closedButton.setVisibility(View.GONE);
                                        registerButton.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    // With no limit given, Register is offered with an empty note.
                                    seatsLeftText.setText("");
                                    seatsLeftText.setTextColor(getResources().getColor(R.color.textLight));
                                    seatsLeftText.setVisibility(View.VISIBLE);
                                    registerButton.setText(getResources().getString(R.string.register));
                                    registerButton.setTextColor(getResources().getColor(R.color.white));
                                    registerButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                                    registerButton.setTag("Clickable");
                                    closedButton.setVisibility(View.GONE);
                                    registerButton.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (agenda.getRegistration_status().equalsIgnoreCase("PENDING")) {
                            String pendingRegistartion = getResources().getString(R.string.registration_pending);
                            seatsLeftText.setText(pendingRegistartion);
                            seatsLeftText.setTextColor(getResources().getColor(R.color.textLight));
                            seatsLeftText.setVisibility(View.VISIBLE);
                            closedButton.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                            closedButton.setTag("ClickableButCancel");
                            closedButton.setText(getResources().getString(R.string.cancel_cap));
                            ((GradientDrawable) closedButton.getBackground()).setColor(Color.WHITE);
                            registerButton.setVisibility(View.GONE);
                            closedButton.setVisibility(View.VISIBLE);
                            actionLayout.setVisibility(View.VISIBLE);
                            registrationConfirmedIcon.setVisibility(View.GONE);
                        } else if (agenda.getRegistration_status().equalsIgnoreCase("ACCEPTED")) {
                            seatsLeftText.setText(getResources().getString(R.string.confirmed));
                            seatsLeftText.setVisibility(View.GONE);
                            seatsLeftText.setTextColor(getResources().getColor(R.color.textLight));
                            if (agenda.getIs_let_unregister() != null && agenda.getIs_let_unregister().equalsIgnoreCase("1")) {
                                registerButton.setVisibility(View.VISIBLE);
                            } else {
                                registerButton.setVisibility(View.GONE);
                            }
                            seatsLeftText.setVisibility(View.VISIBLE);
                            registrationConfirmedIcon.setVisibility(View.VISIBLE);
                            registerButton.setTextColor(getResources().getColor(R.color.white));
                            registerButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                            actionLayout.setVisibility(View.VISIBLE);
                            registerButton.setText(getResources().getString(R.string.session_unregister));
                            registerButton.setTag("UnRegister");
                            closedButton.setVisibility(View.GONE);

                            if (agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("1")) {
                                if (Long.parseLong(agenda.getEndTimeMilli()) >= System.currentTimeMillis()) {
                                    if ((agenda.getIs_self_hosted() != null && agenda.getIs_self_hosted().equalsIgnoreCase("0")) || (!(agenda.getStream_link() == null) && !agenda.getStream_link().isEmpty())) {
                                        joinButton.setVisibility(View.VISIBLE);
                                    } else {
                                        joinButton.setVisibility(View.GONE);
                                    }
                                    joinButton.setTag("JOIN SESSION");

                                } else {
                                    if (!(agenda.getStream_recording_link() == null) && !agenda.getStream_recording_link().isEmpty()) {
                                        joinButton.setTag("WATCH SESSION");
                                        joinButton.setVisibility(View.VISIBLE);
                                        joinButton.setText(getResources().getString(R.string.watch_now).toUpperCase());
                                        updateJoinButton();
                                    } else {
                                        registrationConfirmedIcon.setVisibility(View.VISIBLE);
                                        joinButton.setVisibility(View.GONE);
                                    }
                                }

                                // get remaining millis
                                if (System.currentTimeMillis() < Long.parseLong(agenda.getStartTimeMilli())) {
                                    long millis = Long.parseLong(agenda.getStartTimeMilli()) - System.currentTimeMillis();
                                    new ScheduleCountdownTimer((millis), 1000).start();
                                    disableJoinButton();
                                } else {
                                    updateJoinButton();
                                }
                            } else {
                                joinButton.setVisibility(View.GONE);
                            }

                        } else if (agenda.getRegistration_status().equalsIgnoreCase("REJECTED")) {
                            seatsLeftText.setText("");
                            seatsLeftText.setTextColor(getResources().getColor(R.color.textLight));
                            seatsLeftText.setVisibility(View.VISIBLE);
                            registrationConfirmedIcon.setVisibility(View.GONE);
                            seatsLeftText.setVisibility(View.GONE);
                            registerButton.setVisibility(View.GONE);
                            closedButton.setVisibility(View.GONE);
                            actionLayout.setVisibility(View.GONE);
                        }
                    } else if (currentTimeInMillis > regEndTime) {
                        //Registration expired
                        if (agenda.getIs_registered() == null || agenda.getIs_registered().isEmpty() ||
                                !agenda.getIs_registered().equalsIgnoreCase("YES")) {
                            // Registration closed and not registered: the closed button looks
                            // disabled with the "closed" note, tagged so that taps do nothing.
                            seatsLeftText.setText(getResources().getString(R.string.closed));
                            seatsLeftText.setVisibility(View.VISIBLE);
                            registrationConfirmedIcon.setVisibility(View.GONE);
                            seatsLeftText.setVisibility(View.VISIBLE);
                            closedButton.setVisibility(View.VISIBLE);
                            ((GradientDrawable) closedButton.getBackground()).setColor(getResources().getColor(R.color.btn_register_disable));
                            registerButton.setVisibility(View.GONE);
                            closedButton.setText(getResources().getString(R.string.register));
                            closedButton.setTextColor(getResources().getColor(R.color.textColor38));
                            closedButton.setTag("NonClickable");
                        } else if (agenda.getRegistration_status().equalsIgnoreCase("PENDING")) {
                            String pendingRegistartion = getResources().getString(R.string.registration_pending);
                            seatsLeftText.setText(pendingRegistartion);
                            seatsLeftText.setTextColor(getResources().getColor(R.color.textLight));
                            seatsLeftText.setVisibility(View.VISIBLE);
                            closedButton.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                            closedButton.setTag("ClickableButCancel");
                            closedButton.setText(getResources().getString(R.string.cancel_cap));
                            ((GradientDrawable) closedButton.getBackground()).setColor(Color.WHITE);
                            registerButton.setVisibility(View.GONE);
                            closedButton.setVisibility(View.VISIBLE);
                            actionLayout.setVisibility(View.VISIBLE);
                            registrationConfirmedIcon.setVisibility(View.GONE);
                        } else if (agenda.getRegistration_status().equalsIgnoreCase("ACCEPTED")) {
                            seatsLeftText.setText(getResources().getString(R.string.confirmed));
                            seatsLeftText.setVisibility(View.GONE);
                            seatsLeftText.setTextColor(getResources().getColor(R.color.textLight));
                            if (agenda.getIs_let_unregister() != null && agenda.getIs_let_unregister().equalsIgnoreCase("1")) {
                                registerButton.setVisibility(View.VISIBLE);
                            } else {
                                registerButton.setVisibility(View.GONE);
                            }
                            seatsLeftText.setVisibility(View.VISIBLE);
                            registrationConfirmedIcon.setVisibility(View.VISIBLE);
                            registerButton.setTextColor(getResources().getColor(R.color.white));
                            registerButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                            actionLayout.setVisibility(View.VISIBLE);
                            registerButton.setText(getResources().getString(R.string.session_unregister));
                            registerButton.setTag("UnRegister");

                            if (agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("1")) {
                                if (Long.parseLong(agenda.getEndTimeMilli()) >= System.currentTimeMillis()) {
                                    if ((agenda.getIs_self_hosted() != null && agenda.getIs_self_hosted().equalsIgnoreCase("0")) || (!(agenda.getStream_link() == null) && !agenda.getStream_link().isEmpty())) {
                                        joinButton.setVisibility(View.VISIBLE);
                                    } else {
                                        joinButton.setVisibility(View.GONE);
                                    }
                                    joinButton.setTag("JOIN SESSION");

                                } else {
                                    if (!(agenda.getStream_recording_link() == null) && !agenda.getStream_recording_link().isEmpty()) {
                                        joinButton.setTag("WATCH SESSION");
                                        joinButton.setVisibility(View.VISIBLE);
                                        joinButton.setText(getResources().getString(R.string.watch_now).toUpperCase());
                                        updateJoinButton();
                                    } else {
                                        registrationConfirmedIcon.setVisibility(View.VISIBLE);
                                        joinButton.setVisibility(View.GONE);
                                    }
                                }

                                // get remaining millis
                                if (System.currentTimeMillis() < Long.parseLong(agenda.getStartTimeMilli())) {
                                    long millis = Long.parseLong(agenda.getStartTimeMilli()) - System.currentTimeMillis();
                                    new ScheduleCountdownTimer((millis), 1000).start();
                                    disableJoinButton();
                                } else {
                                    updateJoinButton();
                                }
                            } else {
                                joinButton.setVisibility(View.GONE);
                            }

                        } else if (agenda.getRegistration_status().equalsIgnoreCase("REJECTED")) {
                            seatsLeftText.setText("");
                            seatsLeftText.setTextColor(getResources().getColor(R.color.textLight));
                            seatsLeftText.setVisibility(View.VISIBLE);
                            registrationConfirmedIcon.setVisibility(View.GONE);
                            seatsLeftText.setVisibility(View.GONE);
                            registerButton.setVisibility(View.GONE);
                            closedButton.setVisibility(View.GONE);
                            actionLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Without both registration times, the row reads "closed" and both buttons are
                    // hidden.
                    seatsLeftText.setText(getResources().getString(R.string.closed));
                    seatsLeftText.setVisibility(View.VISIBLE);
                    closedButton.setVisibility(View.GONE);
                    ((GradientDrawable) closedButton.getBackground()).setColor(getResources().getColor(R.color.btn_register_disable));
                    registerButton.setVisibility(View.GONE);
                    closedButton.setText(getResources().getString(R.string.register));
                    seatsLeftText.setVisibility(View.VISIBLE);
                    registrationConfirmedIcon.setVisibility(View.GONE);
                    closedButton.setTextColor(getResources().getColor(R.color.textColor38));
                    closedButton.setTag("NonClickable");
                }

                // sponsorLayout is normally bound in initViews, so this lookup runs only if it is
                // still null.
                if (sponsorLayout == null) {
                    sponsorLayout = findViewById(R.id.linSponsorBy);
                    partnerList = findViewById(R.id.rvAgendaSponsor);
                    viewAllText = findViewById(R.id.tvViewAll);
                    viewAllText.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                }

                if ((agenda.getSponsors() != null && !agenda.getSponsors().isEmpty()) || (agenda.getExhibitors() != null && !agenda.getExhibitors().isEmpty())) {

                    sponsorLayout.setVisibility(View.VISIBLE);
                    int count = 0;
                    if (agenda.getSponsors() != null && agenda.getSponsors().size() > 0) {
                        count = count + agenda.getSponsors().size();
                    }
                    if (agenda.getExhibitors() != null && agenda.getExhibitors().size() > 0) {
                        count = count + agenda.getExhibitors().size();
                    }
                    if (count > 5) {
                        viewAllText.setVisibility(View.VISIBLE);
                        setSponsorButtonListener();
                    } else {
                        viewAllText.setVisibility(View.GONE);
                    }

                    ScheduleAdapter sponsorAdapter = new ScheduleAdapter(ScheduleInfoActivity.this,this,
                            "ScheduleInfoActivity",
                            agenda.getExhibitors(), agenda.getSponsors(), ScheduleAdapter.PREVIEW);
                    partnerList.setAdapter(sponsorAdapter);
                } else {
                    sponsorLayout.setVisibility(View.GONE);
                }
            }
        }

        // The poll count must be numeric. Example: "3" on a session with is_stream "0" shows the
        // poll row. With is_stream "1", is_self_hosted is compared with equals, so it must be
        // non-null. The row shows only when it is neither "1" nor "2".
        if (agenda != null && agenda.getSessionPollCount() != null && !agenda.getSessionPollCount().isEmpty()) {
            int pollCount = Integer.parseInt(agenda.getSessionPollCount());
            pollCountText.setText(getResources().getString(R.string.total_poll) + " - " + pollCount);
            if (pollCount > 0 && (agenda.getIs_stream() == null || (agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("0")) || !(agenda.getIs_self_hosted().equals("1") || agenda.getIs_self_hosted().equals("2")))) {
                pollLayout.setVisibility(View.VISIBLE);
            } else {
                pollLayout.setVisibility(View.GONE);
            }
        }

        // Questions show unless the "agenda_functionality" preference is "NO". The session must
        // also have isShowQuestion "1" and pass the same stream test as polls.
        if (!helper.getPreference("agenda_functionality").equalsIgnoreCase("NO")) {
            if (agenda != null && agenda.getIsShowQuestion() != null && agenda.getIsShowQuestion().equalsIgnoreCase("1")) {
                if (agenda.getIs_stream() == null || (agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("0")) || !(agenda.getIs_self_hosted().equals("1") || agenda.getIs_self_hosted().equals("2"))) {
                    commentsLayout.setVisibility(View.VISIBLE);
                } else {
                    commentsLayout.setVisibility(View.GONE);
                }
            } else {
                commentsLayout.setVisibility(View.GONE);
            }

        } else {
            commentsLayout.setVisibility(View.GONE);
        }

        // These views all route to onClick, which switches on the view id.
        surveyIcon.setOnClickListener(this);
        attachmentText.setOnClickListener(this);
        bookmarkIcon.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        likeCountText.setOnClickListener(this);
        bellIcon.setOnClickListener(this);
        takeNoteIcon.setOnClickListener(this);
        locationText.setOnClickListener(this);
        scrollView.setVisibility(View.VISIBLE);

        // Comments are reloaded from the current page and cursor only after a first load has
        // happened and when a comment id (commentFeedId, from get_id()) exists.
        if (helper.getBooleanPreference(Utility.IS_LOGGED_IN) && commentsLoaded) {
            if (commentFeedId != null && !commentFeedId.equalsIgnoreCase("") && agenda != null) {
                loadComments(String.valueOf(pageNumber), lastCommentId);
            }
        }
        // A tap on the input scrolls to the bottom, where the comment box sits, and gives it
        // focus.
        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.fullScroll(View.FOCUS_DOWN);
                commentInput.requestFocus();
            }
        });
        // Logged-in users post any non-blank text. Logged-out users may post only with the
        // anonymous box ticked and are otherwise sent to login. The button stays unclickable until
        // postComment's request answers, which blocks double posts.
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isConnected(ScheduleInfoActivity.this)) {
                    if (helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {

                        if (helper.formatPostText(commentInput.getText().toString()).trim().equalsIgnoreCase("")) {
                            return;
                        }
                    } else {

                        if (anonymousChecked) {
                            if (helper.formatPostText(commentInput.getText().toString()).trim().equalsIgnoreCase("")) {
                                return;
                            }
                        } else {
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("camefrom", "HeaderTabSingleFragment");
                            startActivity(i);
                            return;
                        }
                    }
                    postButton.setClickable(false);
                    postComment(commentFeedId, helper.formatPostText(commentInput.getText().toString()).trim());
                } else {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup, getResources().getString(R.string.internet_err));
                }
            }
        });
        // Example: content 3000 px tall in a 1200 px view reaches the bottom at scrollY 1800 or
        // more. Only downward moves count, and isLoading and isCommentsEnd stop repeat or extra
        // loads.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    if (scrollY >= v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()
                            && scrollY > oldScrollY) {

                        if (!isCommentsEnd && !isLoading) {
                            // Paging also needs a logged-in user, a first load already done, and a
                            // session that is not streamed. The load then runs 500 ms later
                            // through a Handler on this thread.
                            if (helper.getBooleanPreference(Utility.IS_LOGGED_IN) && commentsLoaded && agenda != null && (agenda.getIs_stream() == null || (agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("0")))) {
                                isLoading = true;
                                progressBar.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadComments(String.valueOf(pageNumber), lastCommentId);
                                    }
                                }, 500);
                            }

                        }

                    }
                }

            }
        });
        // Only a "ClickableButCancel" tag acts, and only after the user confirms the dialog. Other
        // tags ignore the tap while online and logged in.
        closedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NetworkUtil.isConnected(ScheduleInfoActivity.this)) {
                    if (helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {

                        if (closedButton.getTag().toString().equalsIgnoreCase("ClickableButCancel")) {
                            helper.showPermissionDialog(ScheduleInfoActivity.this, ScheduleInfoActivity.this,
                                    getResources().getString(R.string.session_cancel_title),
                                    getResources().getString(R.string.session_cancel_message),
                                    getResources().getString(R.string.yes),
                                    getResources().getString(R.string.no),
                                    new DialogActionListener() {
                                        @Override
                                        public void onConfirm() {
                                            unregisterAgenda(closedButton, agenda, seatsLeftText, actionLayout, position);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        }
                    } else {
                        Intent i = new Intent(ScheduleInfoActivity.this, LoginActivity.class);
                        i.putExtra("camefrom", "HeaderTabSingleFragment");
                        startActivity(i);
                    }

                } else {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup, getResources().getString(R.string.internet_err));
                }
            }
        });

        // The register button's tag picks the action: "Clickable" registers at once, while
        // "ClickableButCancel" and "UnRegister" confirm first and then call unregisterAgenda.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtil.isConnected(ScheduleInfoActivity.this)) {
                    if (helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                        if (registerButton.getTag().toString().equalsIgnoreCase("Clickable")) {

                            // The server answers with a registration status. Each status is
                            // written to agenda and the buttons are redrawn to match.
                            helper.performAgendaAction(ScheduleInfoActivity.this, agenda.getId(), "agenda_register", new ApiCallback() {
                                @Override
                                public void onSuccess(MainResponse response) {
                                    if (response != null) {
                                        if (response.getMessage() != null && !response.getMessage().isEmpty()) {
                                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                                            helper.showSnackbar(viewGroup, response.getMessage());
                                        }

                                        if (response.getStatus() == HttpURLConnection.HTTP_OK && (response.getData() != null)) {
                                            if (response.getData().getStatus() != null) {

                                                // Each returned status is written to the agenda
                                                // between realm.beginTransaction() and realm.commitTransaction(), then the buttons
                                                // are restyled to match. A later repopulate then
                                                // reaches the same branch for the stored status.
                                                if (response.getData().getStatus().equalsIgnoreCase("PENDING")) {
                                                    if (realm.isInTransaction()) {
                                                        realm.cancelTransaction();
                                                    }
                                                    realm.beginTransaction();
                                                    agenda.setIs_attendee_registration("1");
                                                    agenda.setIs_registered("YES");
                                                    agenda.setRegistration_status("PENDING");
                                                    realm.commitTransaction();
                                                    String pendingRegistartion = getResources().getString(R.string.registration_pending);
                                                    seatsLeftText.setText(pendingRegistartion);
                                                    registerButton.setText(getResources().getString(R.string.cancel_cap));
                                                    closedButton.setText(getResources().getString(R.string.cancel_cap));
                                                    seatsLeftText.setTextColor(getResources().getColor(R.color.textLight));
                                                    registrationConfirmedIcon.setVisibility(View.GONE);
                                                    seatsLeftText.setVisibility(View.VISIBLE);
                                                    registerButton.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                                                    registerButton.setBackgroundColor(Color.WHITE);
                                                    registerButton.setTag("ClickableButCancel");
                                                    closedButton.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                                                    closedButton.setTag("ClickableButCancel");
                                                    ((GradientDrawable) closedButton.getBackground()).setColor(Color.WHITE);
                                                    closedButton.setVisibility(View.VISIBLE);
                                                    registerButton.setVisibility(View.GONE);
                                                    actionLayout.setVisibility(View.VISIBLE);
                                                } else if (response.getData().getStatus().equalsIgnoreCase("ACCEPTED")) {

                                                    if (realm.isInTransaction()) {
                                                        realm.cancelTransaction();
                                                    }
                                                    realm.beginTransaction();
                                                    agenda.setIs_attendee_registration("1");
                                                    agenda.setIs_registered("YES");
                                                    agenda.setRegistration_status("ACCEPTED");

                                                    // One seat fewer is left after a confirmed registration
                                                    if ("1".equalsIgnoreCase(agenda.getIs_waitlist_registration()) || agenda.getRegistration_limit() == null || agenda.getRegistration_limit().equalsIgnoreCase("0") || agenda.getRegistration_limit().equalsIgnoreCase("")
                                                    ) {

                                                    } else {
                                                        // Example: a limit of "10" becomes "9". Waitlist
                                                        // sessions and a null, "0" or empty limit are left
                                                        // as they are.
                                                        agenda.setRegistration_limit(String.valueOf(Integer.valueOf(agenda.getRegistration_limit() )- 1));
                                                    }
                                                    realm.commitTransaction();
                                                    seatsLeftText.setText(getResources().getString(R.string.confirmed));
                                                    seatsLeftText.setVisibility(View.GONE);
                                                    seatsLeftText.setTextColor(getResources().getColor(R.color.textLight));
                                                    if (agenda.getIs_let_unregister() != null && agenda.getIs_let_unregister().equalsIgnoreCase("1")) {
                                                        registerButton.setVisibility(View.VISIBLE);
                                                    } else {
                                                        registerButton.setVisibility(View.GONE);
                                                    }
                                                    seatsLeftText.setVisibility(View.VISIBLE);
                                                    registrationConfirmedIcon.setVisibility(View.VISIBLE);
                                                    registerButton.setTextColor(getResources().getColor(R.color.white));
                                                    registerButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                                                    actionLayout.setVisibility(View.VISIBLE);
                                                    registerButton.setText(getResources().getString(R.string.session_unregister));
                                                    registerButton.setTag("UnRegister");

                                                    if (agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("1")) {
                                                        if (Long.parseLong(agenda.getEndTimeMilli()) >= System.currentTimeMillis()) {
                                                            if ((agenda.getIs_self_hosted() != null && agenda.getIs_self_hosted().equalsIgnoreCase("0")) || (!(agenda.getStream_link() == null) && !agenda.getStream_link().isEmpty())) {
                                                                joinButton.setVisibility(View.VISIBLE);
                                                            } else {
                                                                joinButton.setVisibility(View.GONE);
                                                            }
                                                            joinButton.setTag("JOIN SESSION");

                                                        } else {
                                                            if (!(agenda.getStream_recording_link() == null) && !agenda.getStream_recording_link().isEmpty()) {
                                                                joinButton.setTag("WATCH SESSION");
                                                                joinButton.setVisibility(View.VISIBLE);
                                                                joinButton.setText(getResources().getString(R.string.watch_now).toUpperCase());
                                                                updateJoinButton();
                                                            } else {
                                                                registrationConfirmedIcon.setVisibility(View.VISIBLE);
                                                                joinButton.setVisibility(View.GONE);
                                                            }
                                                        }

                                                        // get remaining millis
                                                        if (System.currentTimeMillis() < Long.parseLong(agenda.getStartTimeMilli())) {
                                                            long millis = Long.parseLong(agenda.getStartTimeMilli()) - System.currentTimeMillis();
                                                            new ScheduleCountdownTimer((millis), 1000).start();
                                                            disableJoinButton();
                                                        } else {
                                                            updateJoinButton();
                                                        }
                                                    } else {
                                                        joinButton.setVisibility(View.GONE);
                                                    }

                                                } else if (response.getData().getStatus().equalsIgnoreCase("REJECTED")) {

                                                    if (realm.isInTransaction()) {
                                                        realm.cancelTransaction();
                                                    }
                                                    realm.beginTransaction();
                                                    agenda.setIs_attendee_registration("1");
                                                    agenda.setIs_registered("YES");
                                                    agenda.setRegistration_status("REJECTED");
                                                    realm.commitTransaction();
                                                    registrationConfirmedIcon.setVisibility(View.GONE);
                                                    actionLayout.setVisibility(View.GONE);
                                                }

                                            }
                                            // Both the fragment listener and the list adapter get
                                            // the updated agenda with action "register", so their
                                            // rows refresh.
                                            if (AgendaListFragment.actionListener != null) {
                                                AgendaListFragment.actionListener.onAgendaAction(eventId, agenda, "register", position);
                                            }

                                            if (agendaTracker != null) {
                                                agendaTracker.updateAgenda(agenda.getTrackName(), position, "", "", "register", agenda, null);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(String error) { }
                            });

                        } else if (registerButton.getTag().toString().equalsIgnoreCase("ClickableButCancel")) {
                            // Cancelling a pending registration and unregistering a confirmed one
                            // both end in unregisterAgenda. Only the dialog texts differ.
                            helper.showPermissionDialog(ScheduleInfoActivity.this, ScheduleInfoActivity.this,
                                    getResources().getString(R.string.session_cancel_title),
                                    getResources().getString(R.string.session_cancel_message),
                                    getResources().getString(R.string.ok),
                                    getResources().getString(R.string.cancel),
                                    new DialogActionListener() {
                                        @Override
                                        public void onConfirm() {
                                            unregisterAgenda(registerButton, agenda, seatsLeftText, actionLayout, position);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        } else if (registerButton.getTag().toString().equalsIgnoreCase("UnRegister")) {

                            helper.showPermissionDialog(ScheduleInfoActivity.this, ScheduleInfoActivity.this,
                                    getResources().getString(R.string.session_unregister_title),
                                    getResources().getString(R.string.session_unregister_message),
                                    getResources().getString(R.string.session_unregister),
                                    getResources().getString(R.string.cancel),
                                    new DialogActionListener() {
                                        @Override
                                        public void onConfirm() {
                                            unregisterAgenda(registerButton, agenda, seatsLeftText, actionLayout, position);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        }

                    } else {
                        Intent i = new Intent(ScheduleInfoActivity.this, LoginActivity.class);
                        i.putExtra("camefrom", "HeaderTabSingleFragment");
                        startActivity(i);
                    }
                } else {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup, getResources().getString(R.string.internet_err));
                }

            }});
    }

  /**
   * Asks the server for the session's join URL, reads its "tk" query parameter as the join token,
   * and starts the meeting. A failed request starts the meeting with an empty token, and nothing
   * happens offline. getQueryParameter returns null when "tk" is absent, so the token can be null.
   */
  private void fetchJoinUrl(String webinarId) {
    if (NetworkUtil.isConnected(ScheduleInfoActivity.this)) {
      BodyParameterClass bpc = new BodyParameterClass(helper);
      bpc.webinar_id = webinarId;
      LoadingDialog loadingDialog = new LoadingDialog(this, false);
      // Any exception from showing the dialog is ignored, and the request goes ahead without it.
      try {
        loadingDialog.show();
        loadingDialog.setCancelable(false);
      } catch (Exception e) {

      }
      String url = "get_session_join_url";
      apiService.callApi(this, url, bpc, new ApiCallback() {
        @Override
        public void onSuccess(MainResponse response) {
          String zak = "";
          if (response != null && response.getData() != null && response.getData().getJoin_url() != null) {
            Uri uri = Uri.parse(response.getData().getJoin_url());
            zak = uri.getQueryParameter("tk");
          }
          startZoomMeeting(webinarId, zak);
          loadingDialog.dismiss();
        }

        @Override
        public void onError(String error) {
          loadingDialog.dismiss();
          startZoomMeeting(webinarId, "");
        }
      });
    }
  }

  /**
   * Loads one page of comments for commentFeedId. A currentPage of "0" clears the list first.
   * Later pages are appended and the adapter is told the inserted range. The server's total page
   * count then either advances pageNumber or sets isCommentsEnd.
   */
  private void loadComments(String currentPage, String sort) {
    boolean bool = false;

    // Comments are not loaded for streamed sessions that are self-hosted
    if (agenda != null && agenda.getIs_stream() != null && ((agenda.getIs_stream() == null || !agenda.getIs_stream().equalsIgnoreCase("0")) && (agenda.getIs_self_hosted().equals("1") || agenda.getIs_self_hosted().equals("2")))
    ) {
      bool = true;
    }

    if (!bool) {
      if (NetworkUtil.isConnected(ScheduleInfoActivity.this)) {
        BodyParameterClass bpc = new BodyParameterClass(helper);
        bpc.feedId = commentFeedId;
        bpc.current_page = currentPage;
        // An empty sort is left out of the request.
        if (!sort.isEmpty()) {
          bpc.sort = sort;
        }
        progressBar.setVisibility(View.VISIBLE);
        String url = "paginate_comment";
        apiService.callApi(ScheduleInfoActivity.this, url, bpc, new ApiCallback() {
          @Override
          public void onSuccess(MainResponse response) {
            progressBar.setVisibility(View.GONE);
            isLoading = false;
            // Any loading row the adapter is showing is removed before the list changes.
            if (commentAdapter != null && commentAdapter.isLoading) {
              commentAdapter.removeLoading();
            }
            if (currentPage.equalsIgnoreCase("0")) {
              if (comments != null) {
                comments.clear();
              }

            }
            if (response != null) {
              if (response.getStatus() == 200) {
                if (response.getData() != null) {
                  Data data = response.getData();
                  if (data != null) {
                    if (data.getUserRole() != null && !data.getUserRole().equalsIgnoreCase("")) {
                      helper.setPreference(Utility.USER_ROLE, data.getUserRole());
                    }

                    if (data.getComments() != null && data.getComments().size() > 0) {
                      int insertStart = comments.size();
                      comments.addAll(data.getComments());

                      if (commentAdapter == null) {
                        commentAdapter = new CommentAdapter2(ScheduleInfoActivity.this, ScheduleInfoActivity.this, comments, "AGENDA_COMMENT");
                        commentList.setAdapter(commentAdapter);
                      } else {
                        commentAdapter.notifyItemRangeInserted(insertStart, data.getComments().size());
                      }

                      hasMorePages = false;
                    }
                    if (Integer.parseInt(currentPage) == 0) {
                      commentCount = 0;
                    }
                    // Despite its name, commentCount holds the server's total page count.
                    if (data.getTotalPages() != null) {
                      commentCount = data.getTotalPages();
                    }
                    // Example with 3 pages: page 0 moves pageNumber to 1, and page 1 moves it to
                    // 2. Page 2 then finds commentCount − 1 equal to pageNumber and sets
                    // isCommentsEnd. A total of 0 ends paging at once. The test uses the
                    // pageNumber field, not currentPage.
                    if (commentCount == 0 || (commentCount - 1) == pageNumber) {
                      isCommentsEnd = true;
                    } else {
                      pageNumber = pageNumber + 1;
                    }
                  }

                }

              } else {
                helper.showApiError(ScheduleInfoActivity.this, ScheduleInfoActivity.this, "" + response.getStatus(), "" + response.getMessage());
              }
            }
            // The section and list are shown or hidden from the list's contents after every
            // successful answer.
            if (comments.isEmpty()) {
              questionsLayout.setVisibility(View.GONE);
              commentList.setVisibility(View.GONE);
            } else {
              commentList.setVisibility(View.VISIBLE);
              questionsLayout.setVisibility(View.VISIBLE);
            }
          }

          @Override
          public void onError(String error) {
            progressBar.setVisibility(View.GONE);
            isLoading = false;
            helper.printLog("Error comment list", "" + error + " ");
            if (comments.isEmpty()) {
              questionsLayout.setVisibility(View.GONE);
            } else {
              questionsLayout.setVisibility(View.VISIBLE);
            }
            if (commentAdapter != null && commentAdapter.isLoading) {
              commentAdapter.removeLoading();
            }
          }
        });
      }
    }
  }

  /**
   * Sends the comment with the anonymous flag as "YES" or "NO". The list is not changed here;
   * questions arriving over the socket are added by onMessage. The post button is re-enabled on
   * every answer.
   */
  private void postComment(String feedId, String comment) {

    if (NetworkUtil.isConnected(ScheduleInfoActivity.this)) {
      BodyParameterClass bpc = new BodyParameterClass(helper);
      bpc.feedId = feedId;
      bpc.comment = comment;
      bpc.is_anonymous = anonymousChecked ? "YES" : "NO";
      String url = "create_commnent";
      apiService.callApi(ScheduleInfoActivity.this, url, bpc, new ApiCallback() {
        @Override
        public void onSuccess(MainResponse response) {
          postButton.setClickable(true);
          if (response != null) {
            if (response.getStatus() == 200) {
              if (comments != null || comments.size() > 0) {
                questionsLayout.setVisibility(View.VISIBLE);
                commentList.setVisibility(View.VISIBLE);
              }
              commentInput.setText("");
              commentInput.requestFocus();
              if (response.getMessage() != null && !response.getMessage().equalsIgnoreCase("")) {
                ViewGroup viewGroup = findViewById(android.R.id.content);
                helper.showSnackbar(viewGroup, response.getMessage().trim());
              }

            } else {
              commentInput.setText("");
              commentInput.requestFocus();
              helper.showApiError(ScheduleInfoActivity.this, ScheduleInfoActivity.this, "" + response.getStatus(), "" + response.getMessage());
            }
          }
        }

        @Override
        public void onError(String error) {
          postButton.setClickable(true);
        }
      });
    } else {
      ViewGroup viewGroup = findViewById(android.R.id.content);
      helper.showSnackbar(viewGroup, getResources().getString(R.string.internet_err));
    }
  }

  /**
   * Registers this activity for in-meeting events, turns on pen annotation in blue, and joins
   * meetingid with the token. The display name is the user's first and last name. The join result
   * code is only printed.
   */
  private void startZoomMeeting(String meetingid, String token) {
    ZoomSDK zoomSDK = ZoomSDK.getInstance();
    InMeetingService inMeetingService = zoomSDK.getInMeetingService();
    inMeetingService.addListener(this);
    InMeetingAnnotationController annotationController = inMeetingService.getInMeetingAnnotationController();
    annotationController.startAnnotation();
    annotationController.setToolType(InMeetingAnnotationController.AnnotationToolType.ANNO_TOOL_TYPE_PEN);
    annotationController.setToolColor(Color.BLUE);
    ZoomJoiner zoomJoiner = ZoomJoiner.getInstance();
    int joinResult = zoomJoiner.joinMeeting(ScheduleInfoActivity.this, meetingid, token, helper.getPreference(Utility.FIRST_NAME) + " " + helper.getPreference(Utility.LAST_NAME));
    System.out.println("Something with zoom join meeting - " + joinResult);
  }

  /**
   * Sends the unregister request only for the "ClickableButCancel" and "UnRegister" tags. On
   * status 200 it frees a seat, clears the stored registration, and redraws the buttons for the
   * current registration window.
   */
  private void unregisterAgenda(Button button, Agenda agenda, TextView statusText, LinearLayout statusLayout, int position) {

    if (button.getTag().toString().equalsIgnoreCase("ClickableButCancel") || button.getTag().toString().equalsIgnoreCase("UnRegister")) {
      helper.performAgendaAction(ScheduleInfoActivity.this, agenda.getId(), "agenda_unregister", new ApiCallback() {
        @Override
        public void onSuccess(MainResponse response) {
          if (response != null) {
            if (response.getMessage() != null && !response.getMessage().isEmpty()) {
              ViewGroup layout = (ViewGroup) findViewById(android.R.id.content);
              ViewGroup viewGroup = (ViewGroup) layout.getChildAt(0);
              helper.showSnackbar(viewGroup, response.getMessage());
            }
            if (response.getStatus() != null && response.getStatus() == 200) {
              if (realm.isInTransaction()) {
                realm.cancelTransaction();
              }
              realm.beginTransaction();
              // Example: a limit of "9" goes back to "10", and the join button is hidden. Waitlist
              // sessions and empty limits keep their value.
              if (!"1".equalsIgnoreCase(agenda.getIs_waitlist_registration()) && agenda.getRegistration_limit() != null && !agenda.getRegistration_limit().equalsIgnoreCase("")) {
                agenda.setRegistration_limit("" + (Integer.parseInt(agenda.getRegistration_limit()) + 1));
                joinButton.setVisibility(View.GONE);
              }
              agenda.setIs_registered("NO");
              agenda.setRegistration_status("");
              realm.commitTransaction();
              long milliSeconds = helper.getCurrentTimeMillis();
              if (agenda.getRegistration_start_time_milli() != null && !agenda.getRegistration_start_time_milli().isEmpty()
                      && agenda.getRegistration_end_time_milli() != null && !agenda.getRegistration_end_time_milli().isEmpty()) {
                long startSeconds = Long.parseLong(agenda.getRegistration_start_time_milli());
                long endSeconds = Long.parseLong(agenda.getRegistration_end_time_milli());
                // The window is start inclusive and end exclusive. Inside it, Register is offered
                // again with a seat note. Before it, the starting-soon closed button shows, and
                // after it the closed note. A time exactly equal to the end matches none of the
                // three.
                if (milliSeconds >= startSeconds && milliSeconds < endSeconds) {
                  button.setVisibility(View.GONE);
                  registerButton.setVisibility(View.VISIBLE);
                  registerButton.setText(getResources().getString(R.string.register));
                  registerButton.setVisibility(View.VISIBLE);
                  registerButton.setTextColor(getResources().getColor(R.color.white));
                  registerButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.PRIMARY_COLOR)));
                  registerButton.setTag("Clickable");
                  // A limit of 15 or more gives the limited-seats note. A limit of 1 gives the
                  // singular red note, and others, such as "10", the plural red note. The limit
                  // must be non-null and numeric here.
                  if (!agenda.getRegistration_limit().equalsIgnoreCase("")) {
                    if (Integer.valueOf(agenda.getRegistration_limit()) >= 15) {
                      statusText.setText(getResources().getString(R.string.hurry_limited_seats));
                      statusText.setTextColor(getResources().getColor(R.color.textLight));

                    } else {
                      if (Integer.valueOf(agenda.getRegistration_limit()) == 1) {
                        statusText.setText(getResources().getString(R.string.hurry) + " " + helper.formatNumber("" + agenda.getRegistration_limit()) + " " + getResources().getString(R.string.seat_left));
                        statusText.setTextColor(Color.RED);
                      } else {
                        statusText.setText(getResources().getString(R.string.hurry) + " " + helper.formatNumber("" + agenda.getRegistration_limit()) + " " + getResources().getString(R.string.seats_left));
                        statusText.setTextColor(Color.RED);
                      }
                    }
                  } else {
                    statusText.setText("");
                    statusText.setVisibility(View.GONE);
                  }
                  registrationConfirmedIcon.setVisibility(View.GONE);
                } else if (milliSeconds < startSeconds) {
                  button.setVisibility(View.GONE);
                  registerButton.setVisibility(View.GONE);
                  registrationConfirmedIcon.setVisibility(View.GONE);
                  statusText.setText(getResources().getString(R.string.starting_soon));
                  statusText.setVisibility(View.VISIBLE);
                  registrationConfirmedIcon.setVisibility(View.GONE);
                  registerButton.setVisibility(View.GONE);
                  closedButton.setVisibility(View.VISIBLE);
                  GradientDrawable drawable = (GradientDrawable) closedButton.getBackground();
                  drawable.setColor(getResources().getColor(R.color.btn_register_disable));
                  closedButton.setText(getResources().getString(R.string.register));
                  closedButton.setTextColor(getResources().getColor(R.color.textColor38));
                  closedButton.setTag("NonClickable");

                } else if (milliSeconds > endSeconds) {
                  button.setVisibility(View.GONE);
                  registerButton.setVisibility(View.GONE);
                  registrationConfirmedIcon.setVisibility(View.GONE);
                  statusText.setText(getResources().getString(R.string.closed));
                  statusText.setVisibility(View.VISIBLE);
                  registrationConfirmedIcon.setVisibility(View.GONE);
                  closedButton.setVisibility(View.VISIBLE);
                  GradientDrawable drawable = (GradientDrawable) closedButton.getBackground();
                  drawable.setColor(getResources().getColor(R.color.btn_register_disable));
                  registerButton.setVisibility(View.GONE);
                  closedButton.setText(getResources().getString(R.string.register));
                  closedButton.setTextColor(getResources().getColor(R.color.textColor38));
                  closedButton.setTag("NonClickable");

                }
              } else {
                // Without registration times, the tapped button is hidden and Register shown,
                // keeping its earlier text and tag.
                button.setVisibility(View.GONE);
                registerButton.setVisibility(View.VISIBLE);
              }

              // This listener comes from AgendaListFragment.agendaActionListener, not from the
              // actionListener used after registering.
              AgendaActionListener listener = AgendaListFragment.agendaActionListener;
              if (listener != null) {
                listener.onAgendaAction(eventId, agenda, "register", position);
              }
              if (agendaTracker != null) {
                agendaTracker.updateAgenda(agenda.getTrackName(), position, "",
                        "", "register", agenda, null);
              }
            }
          }
        }

        @Override
        public void onError(String error) {

        }
      });
    }

  }

  /**
   * Called by other screens when a speaker's bookmark changes, and ignored for a negative
   * position. The matching speaker gets the new isFav. actionHelper updates one row when its item
   * count equals position + 1, and otherwise redraws everything.
   */
  @Override
  public void onBookmarkUpdated(String userType, String listType, int position, String id, String bookmark) {
    if (position > -1) {
      // On the same thread, getDefaultInstance returns Realm's cached instance with its reference
      // count raised. The close() below only releases that count, and realm stays open.
      Realm bookmarkRealm = Realm.getDefaultInstance();
      if (bookmarkRealm.isInTransaction()) {
        bookmarkRealm.cancelTransaction();
      }
      bookmarkRealm.beginTransaction();
      // The transaction is committed even if no speaker id matches id. The id match is
      // case-insensitive.
      if (agenda != null && speakers != null) {
        for (int i = 0; i < speakers.size(); i++) {
          if (speakers.get(i) != null && speakers.get(i).getId() != null && speakers.get(i).getId().toString().equalsIgnoreCase(id)) {
            speakers.get(i).setIsFav(bookmark);
            if (actionHelper != null && actionHelper.getItemCount() == position + 1) {
              actionHelper.notifyItemChanged(position);
            } else if (actionHelper != null) {
              actionHelper.notifyDataSetChanged();
            }
            break;
          }
        }
      }

      bookmarkRealm.commitTransaction();
      bookmarkRealm.close();
    }
  }

    /**
     * Handles socket messages about this session's questions, reading only payloads that carry a
     * "response" object. "new_question" adds a question whose feedId matches commentFeedId.
     * "delete_agenda_comment" removes one by id. Malformed JSON is printed and dropped.
     */
    @Override
    public void onMessage(JSONObject data, String event) {

        if (agenda != null) {
            // Socket comment updates are skipped for self-hosted streamed sessions
            boolean isValid;
            isValid = !(agenda.getIs_stream() != null && (agenda.getIs_stream() == null || !agenda.getIs_stream().equalsIgnoreCase("0")) && (agenda.getIs_self_hosted().equals("1") || agenda.getIs_self_hosted().equals("2")));

            if (isValid) {
                if (data != null && data.length() != 0 && data.has("response")) {

                    try {
                        JSONObject object = data.getJSONObject("response");
                        String eventName = "";

                        if (object.has("event_name")) {
                            eventName = object.getString("event_name");
                        }

                        // Missing fields keep their defaults: empty strings, "NO" for isLiked and
                        // 0 for likes.
                        if (eventName.equalsIgnoreCase("new_question")) {
                            Comment commentResponse = new Comment();

                            String comment = "";
                            String feedId = "";
                            String id = "";
                            String isLiked = "NO";
                            int likeCount = 0;

                            if (object.has("comment")) {
                                comment = object.getString("comment");
                            }
                            if (object.has("feedId")) {
                                feedId = object.getString("feedId");
                            }
                            if (object.has("_id")) {
                                id = object.getString("_id");
                            }
                            if (object.has("isLiked")) {
                                isLiked = object.getString("isLiked");
                            }
                            if (object.has("likes")) {
                                likeCount = object.getInt("likes");
                            }


                            // Questions for other sessions are dropped, and nothing is accepted
                            // while commentFeedId is empty.
                            if (feedId != null && !feedId.isEmpty() && !commentFeedId.isEmpty() && commentFeedId.equals(feedId)) {

                                commentResponse.setComment(comment);
                                commentResponse.setFeedId(feedId);

                                // The creation time is the helper's current time, not a value from
                                // the message.
                                commentResponse.setLocalCreatedAt("" + helper.getCurrentTimeMillis());

                                commentResponse.setId(id);
                                commentResponse.setIsLiked(isLiked);
                                commentResponse.setLikes(likeCount);

                                // Missing user or picture fields become empty strings. The picture
                                // key read is spelled "orignal".
                                User user = new User();
                                String userId = "";
                                String name = "";
                                String lastName = "";
                                String designation = "";
                                String organizationName = "";
                                String thumb = "";
                                String orignal = "";

                                if (object.has("user")) {
                                    JSONObject userObj = object.getJSONObject("user");

                                    if (userObj.has("_id")) {
                                        userId = userObj.getString("_id");
                                    }
                                    if (userObj.has("firstName")) {
                                        name = userObj.getString("firstName");
                                    }
                                    if (userObj.has("lastName")) {
                                        lastName = userObj.getString("lastName");
                                    }
                                    if (userObj.has("designation")) {
                                        designation = userObj.getString("designation");
                                    }
                                    if (userObj.has("organisation_name")) {
                                        organizationName = userObj.getString("organisation_name");
                                    }
                                    if (userObj.has("profilePictures")) {
                                        JSONObject profilePicturesObj = userObj.getJSONObject("profilePictures");
                                        if (profilePicturesObj.has("thumb")) {
                                            thumb = profilePicturesObj.getString("thumb");
                                        }
                                        if (profilePicturesObj.has("orignal")) {
                                            orignal = profilePicturesObj.getString("orignal");
                                        }
                                    }

                                }
                                user.setId(userId);
                                user.setFirstName(name);
                                user.setLastName(lastName);
                                user.setDesignation(designation);
                                user.setOrganisationName(organizationName);

                                ProfilePictures picture = new ProfilePictures();
                                picture.setThumb(thumb);
                                picture.setOrignal(orignal);

                                user.setProfilePictures(picture);

                                commentResponse.setUser(user);

                                // The list, adapter and views are changed only inside
                                // runOnUiThread. If no adapter exists yet, one is created over the
                                // same list.
                                final String finalId = id;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        boolean commentAvailable = false;

                                        // A question already in the list, matched by id regardless
                                        // of case, is not added twice. New ones go to index 0, the
                                        // top.
                                        if (comments != null && comments.size() > 0) {
                                            for (int i = 0; i < comments.size(); i++) {

                                                if (comments.get(i) != null && comments.get(i).getId() != null && finalId.equalsIgnoreCase(comments.get(i).getId())) {
                                                    commentAvailable = true;
                                                    break;
                                                }

                                            }

                                            if (!commentAvailable) {
                                                comments.add(0, commentResponse);
                                            }
                                        } else {
                                            comments.add(0, commentResponse);
                                        }

                                        if (commentAdapter != null) {
                                            commentAdapter.notifyDataSetChanged();
                                        } else {
                                            commentAdapter = new CommentAdapter2(ScheduleInfoActivity.this, ScheduleInfoActivity.this, comments, "AGENDA_COMMENT");
                                            commentList.setAdapter(commentAdapter);
                                        }
                                        questionsLayout.setVisibility(View.VISIBLE);
                                        commentList.setVisibility(View.VISIBLE);

                                    }
                                });

                            }

                        } else if (eventName.equalsIgnoreCase("delete_agenda_comment")) {
                            // Only the first comment whose id matches commentId is removed. Every
                            // stored comment must have a non-null id here, unlike in the add
                            // branch. The list is searched and changed only inside runOnUiThread,
                            // where the adapter reads it.
                            if (object.has("commentId")) {
                                final String commentId = object.getString("commentId");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < comments.size(); i++) {
                                            if (comments.get(i).getId().equalsIgnoreCase(commentId)) {
                                                comments.remove(i);

                                                if (commentAdapter != null) {
                                                    commentAdapter.notifyItemRemoved(i);
                                                } else {
                                                    commentAdapter = new CommentAdapter2(ScheduleInfoActivity.this, ScheduleInfoActivity.this, comments, "AGENDA_COMMENT");
                                                    commentList.setAdapter(commentAdapter);
                                                }

                                                if (comments.isEmpty()) {
                                                    questionsLayout.setVisibility(View.GONE);
                                                    commentList.setVisibility(View.GONE);
                                                } else {
                                                    questionsLayout.setVisibility(View.VISIBLE);
                                                    commentList.setVisibility(View.VISIBLE);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                });
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Applies a like made on another screen. The icon and count follow isLike and likeCount, and
     * the agenda and list row change only when agendaTracker exists. setColorFilter(-1) draws
     * white, since -1 is 0xFFFFFFFF.
     */
    @Override
    public void onLikeUpdated(String action, String feedId, String isLike, String likeCount) {
        if (isLike.equalsIgnoreCase("YES")) {
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.heart_red));
            likeIcon.setColorFilter(-1);
            likeIcon.setSelected(true);
        } else {
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.heart_grey));
            likeIcon.setColorFilter(-1);
            likeIcon.setSelected(false);
        }

        likeCountText.setText(helper.formatNumber(likeCount));
        likeCountText.setTag(likeCount);

        if (agendaTracker != null) {
            agenda.setLikeCount(likeCount);
            agenda.setIsLiked(isLike);
            agendaTracker.updateAgenda(agenda.getTrackName(), position, "", "", "like", agenda, null);
        }
    }

    @Override
    public void updateNote(int pos, String type, String action, String agendaId) {

        if (!action.equalsIgnoreCase("")) {
            if (action.equalsIgnoreCase("AGENDA")) {

            }
        }
    }

    /**
     * Turns a category-sorted speaker list into titled groups for SpeakerTitleAdapter. map records
     * which categories already have a group, and each later speaker is appended to the group whose
     * title matches. Blank categories and the "zz" placeholder become the speakers label first, in
     * one transaction per speaker. Example: Hosts, Hosts, zz gives Hosts with two speakers and the
     * speakers label with one.
     */
    public List<SpeakerWithTitle> groupSpeakersByCategory(List<Speaker> list) {
        HashMap<String, RealmList<Speaker>> map = new HashMap<>();


        RealmList<SpeakerWithTitle> mapData = new RealmList<>();

        RealmList<Speaker> newList = new RealmList<>();

        for (int i = 0; i < list.size(); i++) {

            if (realm.isInTransaction())
                realm.cancelTransaction();
            realm.beginTransaction();
            if (list.get(i).getCategoryName() == null || list.get(i).getCategoryName().isEmpty() || list.get(i).getCategoryName().equals("zz")) {
                list.get(i).setCategoryName(getResources().getString(R.string.speakers));
            }

            if (map.containsKey(list.get(i).getCategoryName())) {

                boolean addedTOPrevious = false;

                for (int j = 0; j < mapData.size(); j++) {

                    // Titles are compared case-sensitively, after the category rename above.
                    if (mapData.get(j).getTitle().equals(list.get(i).getCategoryName())) {
                        mapData.get(j).getSpeakerList().add(list.get(i));
                        addedTOPrevious = true;
                        break;
                    }
                }

                if (!addedTOPrevious) {
                    SpeakerWithTitle speakerWithTitle = new SpeakerWithTitle(list.get(i).getCategoryName(), newList);
                    mapData.add(speakerWithTitle);
                }


            } else {
                newList = new RealmList<>();
                newList.add(list.get(i));
                map.put(list.get(i).getCategoryName(), newList);

                SpeakerWithTitle speakerWithTitle = new SpeakerWithTitle(list.get(i).getCategoryName(), newList);
                mapData.add(speakerWithTitle);
            }

            realm.commitTransaction();
        }

        System.out.println("map = " + mapData.size());

        return mapData;
    }

    /**
     * Swaps the edited comment in at position, only when cameFrom is "AGENDA_COMMENT". It needs a
     * non-empty list and an existing adapter.
     */
    @Override
    public void onCommentEdited(String feedId, String action, int position, Comment comment) {

        if (cameFrom.equalsIgnoreCase("AGENDA_COMMENT")) {

            if (position != -1) {
                if (comments != null && comments.size() > 0) {
                    comments.remove(position);
                    comments.add(position, comment);
                    commentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * After a comment delete, only the section's visibility is updated, based on the current
     * comments list.
     */
    @Override
    public void onFeedAction(int position, String action, String type, Feed feed) {
        if (type.equalsIgnoreCase("comment_delete")) {
            if (comments.isEmpty()) {
                questionsLayout.setVisibility(View.GONE);
                commentList.setVisibility(View.GONE);
            } else {
                questionsLayout.setVisibility(View.VISIBLE);
                commentList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds speakers from local data. It first finds the link rows for this agenda id, event
     * and organiser. For each link it then takes the first speaker with that assign_id in the same
     * event and organiser. Links without an agenda id or speaker id are skipped, and so are links
     * whose speaker is missing.
     */
    public void loadSpeakers() {
        if (realm.isInTransaction())
            realm.cancelTransaction();
        realm.beginTransaction();
        if (agenda != null && agenda.getId() != null) {
            RealmQuery<SpeakerAgendaModel> agendaSpeakerLinkRealmQuery = realm.where(SpeakerAgendaModel.class);
            agendaSpeakerLinkRealmQuery.equalTo("agenda_id", agenda.getId());
            agendaSpeakerLinkRealmQuery.equalTo("event_id", helper.getPreference(Utility.EVENT_ID));
            agendaSpeakerLinkRealmQuery.equalTo("organizer_id", helper.getPreference(Utility.ORGANISER_ID));
            agendaSpeakerLinks = agendaSpeakerLinkRealmQuery.findAll();
        }
        realm.commitTransaction();

        // speakers is a new unmanaged list, so adding managed speakers to it writes nothing to the
        // database.
        speakers = new RealmList<>();

        if (agendaSpeakerLinks != null && agendaSpeakerLinks.size() > 0) {
            for (int i = 0; i < agendaSpeakerLinks.size(); i++) {
                if (agendaSpeakerLinks.get(i) != null && agendaSpeakerLinks.get(i).getAgenda_id() != null && !agendaSpeakerLinks.get(i).getAgenda_id().isEmpty() && agendaSpeakerLinks.get(i).getSpeaker_assign_id() != null) {
                    if (realm.isInTransaction())
                        realm.cancelTransaction();
                    realm.beginTransaction();
                    System.out.println("Something with agendaID -- " + agendaSpeakerLinks.get(i).getAgenda_id() + " speaker id -- " + agendaSpeakerLinks.get(i).getSpeaker_assign_id());
                    RealmQuery<Speaker> speakerRealmQuery = realm.where(Speaker.class);
                    speakerRealmQuery.equalTo("assign_id", agendaSpeakerLinks.get(i).getSpeaker_assign_id());
                    speakerRealmQuery.equalTo("event_id", helper.getPreference(Utility.EVENT_ID));
                    speakerRealmQuery.equalTo("organiserId", helper.getPreference(Utility.ORGANISER_ID));

                    Speaker speaker = speakerRealmQuery.findFirst();
                    if (speaker != null && speaker.isValid()) {
                        speakers.add(speaker);
                    }
                    realm.commitTransaction();
                }
            }
        }
    }

    /**
     * Sends a like or unlike for the given feed id, where isLiked is the new state ("YES" means
     * like). The icon flips by its selected flag before the request. On success, the server's
     * isLike and likeCountReal are stored on agendaElement and sent to the list and exhibitors
     * screens. On error, the shown like and count are reverted. It requires the agendaId field to
     * be non-empty.
     */
    public void toggleLike(
            ImageView likeIconReal,
            String agendaId,
            String isLiked,
            Agenda agendaElement,
            TextView likeCount,
            String likeCountReal) {
        if (this.agendaId != null && !this.agendaId.equals("")) {
            BodyParameterClass params = new BodyParameterClass(helper);
            params.feedId = agendaId;
            params.isLike = isLiked;

            // The icon's selected flag, not isLiked, decides which heart is drawn before the
            // answer.
            if (likeIconReal.isSelected()) {
                likeIconReal.setImageDrawable(getResources().getDrawable(R.drawable.heart_grey));
                likeIconReal.setColorFilter(-1);
                likeIconReal.setSelected(false);
            } else {
                likeIconReal.setImageDrawable(getResources().getDrawable(R.drawable.heart_red));
                likeIconReal.setColorFilter(-1);
                likeIconReal.setSelected(true);
            }

            apiService.cancelAll();
            apiService.likeFeed(this, params, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {

                    if (response != null) {
                        if (response.getStatus() == 200) {
                            if (response.getMessage() != null && !response.getMessage().equals("")) {
                                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) ScheduleInfoActivity.this
                                        .findViewById(android.R.id.content)).getChildAt(0);
                                helper.showSnackbar(viewGroup, response.getMessage());
                            }

                            if (response.getData() != null && response.getData().getIsLike() != null && response.getData().getCount() != null) {
                                if (ExhibitorsListFragment.dataRefreshListener != null) {
                                    ExhibitorsListFragment.dataRefreshListener.onLikeUpdated("like", agendaId, isLiked, likeCountReal);
                                }

                                if (realm.isInTransaction())
                                    realm.cancelTransaction();
                                realm.beginTransaction();
                                agendaElement.setIsLiked(response.getData().getIsLike());
                                agendaElement.setLikeCount(likeCountReal);
                                realm.commitTransaction();
                                if (agendaTracker != null) {
                                    agendaTracker.updateAgenda(agendaElement.getTrackName(), position, response.getData().getIsLike(), "", "like", agendaElement, null);
                                }
                            }
                            helper.printLog("Bookmark_response", response.getMessage());
                        } else {
                            helper.showApiError(
                                    ScheduleInfoActivity.this,
                                    ScheduleInfoActivity.this,
                                    "" + response.getStatus(),
                                    "" + response.getMessage());
                        }
                    }
                    likeIconReal.setClickable(true);
                }

                @Override
                public void onError(String error) {
                    helper.printLog("Bookmark_response_err", "" + error);
                    if (params.isLike.equals("YES")) {
                        int likeCountTemp = 0;

                        if (realm.isInTransaction())
                            realm.cancelTransaction();
                        realm.beginTransaction();
                        agendaElement.setIsLiked("NO");
                        realm.commitTransaction();
                        // Example: a like that failed with count "13" shows 12 again. A count of
                        // "0" or "" is left unchanged.
                        if (!likeCountReal.isEmpty() && Integer.parseInt(likeCountReal) != 0) {

                            likeCountTemp = Integer.parseInt(likeCountReal) - 1;
                            if (likeCount != null) {
                                likeCount.setText(helper.formatNumber(String.valueOf(likeCountTemp)));
                                likeCount.setTag(String.valueOf(likeCountTemp));
                            }
                        }
                        likeIconReal.setImageResource(R.drawable.heart_grey);
                        likeIconReal.setColorFilter(getResources().getColor(R.color.event_feed_unlike_color));
                        likeIconReal.setSelected(false);

                    } else {
                        String likeCountTemp = "";
                        if (realm.isInTransaction())
                            realm.cancelTransaction();
                        realm.beginTransaction();
                        agendaElement.setIsLiked("YES");
                        realm.commitTransaction();
                        if (!likeCountReal.isEmpty()) {
                            // Example: an unlike that failed with count "4" shows 5 again.
                            int likeCountTempV = Integer.parseInt(likeCountReal) + 1;
                            likeCountTemp = (Integer.valueOf(likeCountTempV) < 10 ? "0" : "") + likeCountTempV + "";
                            if (likeCount != null) {
                                likeCount.setText(helper.formatNumber(String.valueOf(likeCountTempV)));
                                likeCount.setTag(String.valueOf(likeCountTempV));
                            }
                        }
                        likeIconReal.setImageResource(R.drawable.heart_red);
                        likeIconReal.setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                        likeIconReal.setSelected(true);
                    }
                    likeIconReal.setClickable(true);
                }
            });
        } else
            likeIconReal.setClickable(true);
    }

    /**
     * Wraps the base context with the locale from LocaleHelper before any resources load, so this
     * screen's strings use that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    /**
     * Sends a rating for one item: name is the item type, which this screen sends as "SCHEDULE",
     * and typeid is its id. On success the bar shows the server's rating and lastRating follows
     * it. A missing rating, a null response or an error puts the bar back to lastRating.
     */
    public void submitRating(String name, String typeid, String rating) {
        apiService.cancelAll();
        BodyParameterClass ratingParams = new BodyParameterClass(helper);
        ratingParams.user_type = name;
        ratingParams.user_type_id = typeid.trim();
        ratingParams.rating = rating.trim();
        apiService.callApi(this, "user_rating", ratingParams, new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {

                if (response != null) {

                    if (response.getStatus() == 200 && response.getData() != null && response.getData().getRating() != null) {
                        ratingBar.setRating(response.getData().getRating().intValue());
                        lastRating = response.getData().getRating().intValue();
                    } else {
                        ratingBar.setRating(lastRating);
                    }


                    if (response.getMessage()!=null && !response.getMessage().equalsIgnoreCase("")){
                        ViewGroup contentRoot = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                        helper.showSnackbar(contentRoot,response.getMessage());
                    }

                } else {
                    ratingBar.setRating(lastRating);
                }
            }

            @Override
            public void onError(String errorMessage) {


                ratingBar.setRating(lastRating);
            }
        });

    }

    /**
     * Attached only when there are more than five sponsors and exhibitors together. It opens the
     * full list for this agenda's id.
     */
    public void setSponsorButtonListener() {
        viewAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AgendaSponsorByActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("camefrom", "ScheduleInfoActivity");
                intent.putExtra("agenda_id", agenda.getId());
                intent.putExtra("title", getResources().getString(R.string.sponsors));
                startActivity(intent);
            }
        });
    }

    /**
     * Requests agenda_by_id with the session id and, when set, the time zone. It stores the first
     * returned agenda in Realm and sets up the join, poll and rating views. It then writes one
     * speaker link row per speaker, reloads speakers and sponsors, and fills the screen again.
     * Offline, it shows the no-internet view only when no valid agenda is already loaded.
     */
    public void fetchAgenda(String id) {


        emptyView.setText("");


        if (NetworkUtil.isConnected(this)) {


            progressBar.setVisibility(View.VISIBLE);
            BodyParameterClass body = new BodyParameterClass(helper);
            body.agenda_id = id;

            // An empty timeZone leaves time_zone out of the request.
            if(!timeZone.isEmpty()){
                body.time_zone = timeZone;
            }

            agendaService.requestState("agenda_by_id", body, new ApiCallback2() {
                @Override
                public void onSuccess(StateCallResponse response) {
                    // The realm is closed once the screen is destroyed.
                    if (isDestroyed()) {
                        return;
                    }

                    progressBar.setVisibility(View.GONE);
                    if (response != null) {
                        if (response.getStatus().equalsIgnoreCase("200")) {
                            if (response.getData() != null) {
                                if (response.getData().getAgenda() != null && response.getData().getAgenda().size() > 0 && response.getData().getAgenda().get(0) != null) {
                                    // The server's object replaces agenda. insertOrUpdate stores a
                                    // copy, so agenda itself stays unmanaged.
                                    agenda = response.getData().getAgenda().get(0);

                                    if (realm.isInTransaction()) {
                                        realm.cancelTransaction();
                                    }

                                    realm.beginTransaction();
                                    realm.insertOrUpdate(agenda);
                                    realm.commitTransaction();

                                    if (agenda != null) {

                                        boolean isRegisRequired;

                                        // isRegisRequired is true when the join button may appear:
                                        // no registration is needed, or the user is registered and
                                        // ACCEPTED. The && binds before the ||, so only the last
                                        // pair must both hold.
                                        if (agenda.getIs_attendee_registration() == null || agenda.getIs_attendee_registration().equalsIgnoreCase("0") || "YES".equalsIgnoreCase(agenda.getIs_registered()) && agenda.getRegistration_status().equalsIgnoreCase("ACCEPTED")) {
                                            isRegisRequired = true;
                                        } else {
                                            isRegisRequired = false;
                                        }

                                        if (isRegisRequired && agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("1")) {
                                            if (Long.parseLong(agenda.getEndTimeMilli()) >= System.currentTimeMillis()){
                                                if ((agenda.getIs_self_hosted() != null && agenda.getIs_self_hosted().equalsIgnoreCase("0")) || (agenda.getStream_link() != null && !agenda.getStream_link().isEmpty())) {
                                                    joinButton.setVisibility(View.VISIBLE);
                                                }else {
                                                    joinButton.setVisibility(View.GONE);

                                                }
                                                joinButton.setTag("JOIN SESSION");
                                            } else {
                                                if (agenda.getStream_recording_link() != null && !agenda.getStream_recording_link().isEmpty()){
                                                    joinButton.setTag("WATCH SESSION");
                                                    joinButton.setVisibility(View.VISIBLE);
                                                    joinButton.setText(getResources().getString(R.string.watch_now).toUpperCase());
                                                    updateJoinButton();
                                                }else {
                                                    registrationConfirmedIcon.setVisibility(View.VISIBLE);
                                                    joinButton.setVisibility(View.GONE);
                                                }

                                            }

                                            if (System.currentTimeMillis() < Long.parseLong(agenda.getStartTimeMilli())) {

                                                long timeLeft = Long.parseLong(agenda.getStartTimeMilli()) - System.currentTimeMillis();
                                                ScheduleCountdownTimer timer = new ScheduleCountdownTimer(timeLeft, 1000);
                                                timer.start();
                                                disableJoinButton();

                                            } else  updateJoinButton();

                                        } else {
                                            joinButton.setVisibility(View.GONE);
                                        }

                                        if (agenda.getSessionPollCount() != null && !agenda.getSessionPollCount().isEmpty()) {
                                            int pollCount = Integer.parseInt(agenda.getSessionPollCount());
                                            pollCountText.setText(getResources().getString(R.string.total_poll) + " - " + pollCount);

                                            if (pollCount > 0 && (agenda.getIs_stream()==null||(agenda.getIs_stream()!=null && agenda.getIs_stream().equalsIgnoreCase("0")) || (!agenda.getIs_self_hosted().equals("1") && !agenda.getIs_self_hosted().equals("2")))) {
                                                pollLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                pollLayout.setVisibility(View.GONE);
                                            }
                                        }

                                        boolean showRating = agenda.getIs_rating() != null && !agenda.getIs_rating().equalsIgnoreCase("0");


                                        // This uses the RATING_ENABLED preference, while
                                        // populateAgendaDetails checks login instead.
                                        if (helper.getBooleanPreference(Utility.RATING_ENABLED) && showRating) {
                                            ratingDivider.setVisibility(View.VISIBLE);
                                            ratingLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            ratingLayout.setVisibility(View.GONE);
                                            ratingDivider.setVisibility(View.GONE);

                                        }

                                        lastRating = agenda.getRating() != null ? agenda.getRating().intValue() : 0;

                                        ratingBar.setRating(lastRating);

                                    }

                                    //DETAILS DATA ADDED TO REALMS FROM HERE
                                    if (agenda != null  && agenda.getSpeakers() != null) {

                                        for (int i = 0; i < agenda.getSpeakers().size(); i++) {

                                            if (agenda.getSpeakers().get(i) != null && agenda.get_id()!=null && agenda.getSpeakers().get(i).getAssign_id()!=null) {

                                                // The link key is the agenda _id and the speaker's
                                                // assign id joined with no separator, so "a1" and
                                                // "7" give "a17".
                                                String speakerIdCommaSeperated = agenda.get_id() + agenda.getSpeakers().get(i).getAssign_id() ;

                                                if (realm.isInTransaction()) {
                                                    realm.cancelTransaction();
                                                }

                                                realm.beginTransaction();
                                                RealmQuery<SpeakerAgendaModel> speakerAgendaModelRealmQuery = realm.where(SpeakerAgendaModel.class);
                                                speakerAgendaModelRealmQuery.equalTo("agenda_speaker_id",speakerIdCommaSeperated);
                                                speakerAgendaModelRealmQuery.equalTo("event_id",helper.getPreference(Utility.EVENT_ID));
                                                speakerAgendaModelRealmQuery.equalTo("organizer_id",helper.getPreference(Utility.ORGANISER_ID));

                                                SpeakerAgendaModel speakerAgendaModel= speakerAgendaModelRealmQuery.findFirst();
                                                System.out.println("Something with speakerIdCommaSeperated -- "+speakerIdCommaSeperated);
                                                // A missing row is created with that key as its
                                                // primary key, then all its fields are refreshed.
                                                if(speakerAgendaModel == null || !speakerAgendaModel.isValid()){
                                                    speakerAgendaModel = realm.createObject(SpeakerAgendaModel.class, speakerIdCommaSeperated);
                                                }
                                                speakerAgendaModel.setEvent_id(helper.getPreference(Utility.EVENT_ID));
                                                speakerAgendaModel.setOrganizer_id(helper.getPreference(Utility.ORGANISER_ID));
                                                speakerAgendaModel.setAgenda_id(agenda.getId());

                                                speakerAgendaModel.setSpeaker_assign_id(agenda.getSpeakers().get(i).getAssign_id());
                                                realm.insertOrUpdate(speakerAgendaModel);
                                                realm.commitTransaction();
                                            }
                                        }
                                    }
                                    commentFeedId = agenda.get_id();
                                    if (agenda.getInteractive_map_location_id() != null) {
                                        locationId = agenda.getInteractive_map_location_id();
                                    }

                                    // Set before populateAgendaDetails runs, so that call also
                                    // loads comments from pageNumber with the current sort.
                                    commentsLoaded = true;



                                    loadSpeakers();

                                    if ((agenda.getSponsors() != null && !agenda.getSponsors().isEmpty()) || (agenda.getExhibitors() != null && !agenda.getExhibitors().isEmpty())) {
                                        sponsorLayout.setVisibility(View.VISIBLE);

                                        int sponsorTotal = 0;
                                        if(agenda.getSponsors() != null && agenda.getSponsors().size() > 0) {
                                            sponsorTotal = sponsorTotal + agenda.getSponsors().size();
                                        }

                                        if(agenda.getExhibitors() != null && agenda.getExhibitors().size() > 0) {
                                            sponsorTotal = sponsorTotal + agenda.getExhibitors().size();
                                        }

                                        if(sponsorTotal > 5){
                                            viewAllText.setVisibility(View.VISIBLE);
                                            setSponsorButtonListener();
                                        } else viewAllText.setVisibility(View.GONE);

                                        ScheduleAdapter adapter = new ScheduleAdapter(ScheduleInfoActivity.this, ScheduleInfoActivity.this, "ScheduleInfoActivity", agenda.getExhibitors(), agenda.getSponsors(), ScheduleAdapter.PREVIEW);
                                        partnerList.setAdapter(adapter);
                                    } else {
                                        sponsorLayout.setVisibility(View.GONE);
                                    }


                                    populateAgendaDetails();

                                } else {
                                    // With no agenda in the answer, speakers are still reloaded
                                    // from local data.
                                    loadSpeakers();
                                }
                            }



                        } else {
                            helper.showApiError(ScheduleInfoActivity.this, ScheduleInfoActivity.this, "" + response.getStatus(), "" + response.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    progressBar.setVisibility(View.GONE);
                    helper.printLog("Error comment list",error+" ");
                }
            });
        } else {
            // An agenda already loaded and still valid keeps the screen as it is while offline.
            if (agenda == null || !agenda.isValid()){
                emptyImage.setImageResource(R.drawable.internet);
                emptyView.setText(getResources().getString(R.string.internet_err));
                emptyLayout.setVisibility(View.VISIBLE);
                helper.showSnackbar(null,getResources().getString(R.string.internet_err));
            }

        }


    }

    /**
     * Shows a full-screen dialog offering 5, 10 or 15 minutes. Sessions that have already started
     * get only an error snackbar. OK sends the choice as an AGENDA_REMINDER and redraws the bell
     * at once. On success it stores the reminder and duration and adds or removes the calendar
     * event.
     */
    public void showReminderDialog(Context context, String reminderTime, int position, String agendaId) {
        // The start time must parse as a number.
        if (Long.parseLong(agenda.getStartTimeMilli()) < System.currentTimeMillis()) {
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            helper.showSnackbar(viewGroup, getResources().getString(R.string.session_reminder_error_msg));
            return;
        }

        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.alert_set_reminder);
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView dialogTitle = alertDialog.findViewById(R.id.tvAlertTitle);
        Button btnOkay = alertDialog.findViewById(R.id.btnOkay);
        Button btnCancel = alertDialog.findViewById(R.id.btnCancel);
        RadioButton rb5Mins = alertDialog.findViewById(R.id.radio5Min);
        RadioButton rb10Mins = alertDialog.findViewById(R.id.radio10Min);
        RadioButton rb15Mins = alertDialog.findViewById(R.id.radio15Min);
        RadioButton rbNone = alertDialog.findViewById(R.id.radioNone);

        rb5Mins.setTypeface(regularFont);
        rb10Mins.setTypeface(regularFont);
        rb15Mins.setTypeface(regularFont);
        rbNone.setTypeface(regularFont);

        registerButton.setTypeface(boldFont);
        closedButton.setTypeface(boldFont);

        CompoundButtonCompat.setButtonTintList(rb5Mins, checkBoxTint);
        CompoundButtonCompat.setButtonTintList(rb10Mins, checkBoxTint);
        CompoundButtonCompat.setButtonTintList(rb15Mins, checkBoxTint);
        CompoundButtonCompat.setButtonTintList(rbNone, checkBoxTint);

        // reminderTime is the stored duration. Any other value, such as "" or "NO", leaves every
        // option unchecked.
        if (reminderTime.equalsIgnoreCase("5")) {
            rb5Mins.setChecked(true);
            rb10Mins.setChecked(false);
            rb15Mins.setChecked(false);
        } else if (reminderTime.equalsIgnoreCase("10")) {
            rb5Mins.setChecked(false);
            rb10Mins.setChecked(true);
            rb15Mins.setChecked(false);
        } else if (reminderTime.equalsIgnoreCase("15")) {
            rb5Mins.setChecked(false);
            rb10Mins.setChecked(false);
            rb15Mins.setChecked(true);
        } else {
            rb5Mins.setChecked(false);
            rb10Mins.setChecked(false);
            rb15Mins.setChecked(false);
        }

        rbNone.setChecked(false);
        dialogTitle.setTypeface(boldFont);
        btnOkay.setTypeface(boldFont);
        btnCancel.setTypeface(boldFont);
        btnOkay.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        btnCancel.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));

        alertDialog.show();

        btnCancel.setOnClickListener(v -> alertDialog.dismiss());

        btnOkay.setOnClickListener(v -> {
            // Picking none, or nothing at all, leaves selectedTime at "NO", which turns the
            // reminder off.
            String selectedTime = "NO";

            if (rb5Mins.isChecked()) {
                selectedTime = "5";
            } else if (rb10Mins.isChecked()) {
                selectedTime = "10";
            } else if (rb15Mins.isChecked()) {
                selectedTime = "15";
            }

            // Logged-out or offline taps only close the dialog.
            if (helper.getBooleanPreference(Utility.IS_LOGGED_IN) && NetworkUtil.isConnected(context)) {
                if (agendaId != null && !agendaId.equals("")) {
                    bodyParameters.agenda_id = agendaId;
                    bodyParameters.duration = selectedTime;
                    bodyParameters.user_type = "AGENDA_REMINDER";

                    final String finalTime = selectedTime;
                    if (finalTime.equalsIgnoreCase("NO")) {
                        bellIcon.setColorFilter(-1);
                        bellIcon.setImageDrawable(getResources().getDrawable(R.drawable.bell_white));
                        bellIcon.setSelected(true);
                    } else {
                        bellIcon.setSelected(true);
                        bellIcon.setColorFilter(-1);
                        bellIcon.setImageDrawable(getResources().getDrawable(R.drawable.bell_active));
                    }

                    apiService.setAgendaReminder(this, bodyParameters, new ApiCallback() {
                        @Override
                        public void onSuccess(MainResponse mainResponse) {
                            if (mainResponse != null) {
                                if (mainResponse.getStatus() == 200) {
                                    if (mainResponse.getMessage() != null && !mainResponse.getMessage().equals("")) {
                                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                                        helper.showSnackbar(viewGroup, mainResponse.getMessage());
                                    }

                                    if (mainResponse.getData() != null && mainResponse.getData().getReminder() != null) {
                                        if (realm.isInTransaction()) {
                                            realm.cancelTransaction();
                                        }
                                        realm.beginTransaction();
                                        agenda.setReminder(mainResponse.getData().getReminder());
                                        agenda.setDuration(finalTime);
                                        realm.commitTransaction();

                                        if (agendaTracker != null) {
                                            agendaTracker.updateAgenda(agenda.getTrackName(), position, mainResponse.getData().getReminder(), finalTime, "reminder", agenda, null);
                                        }
                                    }

                                    // A duration other than "NO" adds a calendar event that starts
                                    // that many minutes early. "NO" deletes events with the
                                    // session's title.
                                    String reminderStatus = finalTime.equalsIgnoreCase("NO") ? "NO" : "YES";
                                    updateCalendarEvent(agenda, reminderStatus, finalTime);
                                    helper.printLog("Bookmark_response", mainResponse.getMessage());
                                } else {
                                    helper.showApiError(ScheduleInfoActivity.this, ScheduleInfoActivity.this, mainResponse.getStatus() + "", mainResponse.getMessage() + "");
                                }
                            }
                        }

                        @Override
                        public void onError(String body) {
                            helper.printLog("Bookmark_response_err", body + "");

                            // Restores the bell from the stored reminder after a failed request.
                            if (agenda.getReminder() != null && agenda.getReminder().equalsIgnoreCase("YES")) {
                                bellIcon.setImageDrawable(getResources().getDrawable(R.drawable.bell_active));
                                bellIcon.setColorFilter(-1);
                                bellIcon.setSelected(true);
                            } else {
                                bellIcon.setImageDrawable(getResources().getDrawable(R.drawable.bell_white));
                                bellIcon.setColorFilter(null);
                                bellIcon.setSelected(false);
                            }
                        }
                    });
                }
            }

            alertDialog.dismiss();
        });
    }

    /**
     * Opens a bottom sheet with two sort boxes that exclude each other. Choosing one resets paging
     * and drops the adapter, so the next load builds a new one over the cleared list. It then
     * stores the sort in lastCommentId and loads page 0. Unticking the active box clears the sort.
     */
    public void showSortOptions() {
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_agenda_sort, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(ScheduleInfoActivity.this);
        bottomSheetDialog.setContentView(bottomSheetView);

        TextView tvHeader = bottomSheetView.findViewById(R.id.tvHeader);
        CheckBox cbMostLiked = bottomSheetView.findViewById(R.id.rdMostLiked);
        CheckBox cbRecentFirst = bottomSheetView.findViewById(R.id.rdRecentFirst);

        cbRecentFirst.setText(getResources().getString(R.string.recent));

        ColorStateList collectCheckbox = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{Color.parseColor("#C8C8C8"),
                        Color.parseColor(helper.getPreference(Utility.THEME_COLOR))});

        tvHeader.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        CompoundButtonCompat.setButtonTintList(cbMostLiked, collectCheckbox);
        CompoundButtonCompat.setButtonTintList(cbRecentFirst, collectCheckbox);

        // The box matching the current sort is pre-ticked, and both are clear when no sort is set.
        if (lastCommentId.equalsIgnoreCase("1")) {
            cbRecentFirst.setChecked(true);
            cbMostLiked.setChecked(false);
        } else {
            cbRecentFirst.setChecked(false);
        }

        if (lastCommentId.equalsIgnoreCase("2")) {
            cbMostLiked.setChecked(true);
            cbRecentFirst.setChecked(false);
        } else {
            cbMostLiked.setChecked(false);
        }

        cbRecentFirst.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed() separates a real tap from setChecked calls, which fire this listener
            // too. Without it, unticking the other box would start a second load.
            if (buttonView.isPressed()) {
                try {
                    bottomSheetDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pageNumber = 0;
                hasMorePages = false;
                isCommentsEnd = false;
                commentCount = 0;
                // With the adapter gone, loadComments creates a new one, because page 0 clears the
                // list first.
                commentAdapter = null;

                if (isChecked) {
                    lastCommentId = "1";
                    cbMostLiked.setChecked(false);
                } else {
                    lastCommentId = "";
                }
                loadComments(String.valueOf(pageNumber), lastCommentId);
            }
        });

        cbMostLiked.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                try {
                    bottomSheetDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pageNumber = 0;
                hasMorePages = false;
                isCommentsEnd = false;
                commentCount = 0;
                commentAdapter = null;

                if (isChecked) {
                    lastCommentId = "2";
                    cbRecentFirst.setChecked(false);
                } else {
                    lastCommentId = "";
                }
                loadComments(String.valueOf(pageNumber), lastCommentId);
            }
        });

        bottomSheetDialog.show();
    }

    @Override
    public void onActiveSpeakerVideoUserChanged(long l) {
    }

    @Override
    public void onActiveVideoUserChanged(long l) {
    }

    @Override
    public void onChatMessageReceived(InMeetingChatMessage inMeetingChatMessage) {
    }

    @Override
    public void onBackPressed() {
        ChatApplication chatApplication = (ChatApplication) getApplication();
        String className = ScheduleInfoActivity.class.getName();
        // Opened as the root of the task: go back to the main screen instead of leaving the app
        if (chatApplication.getRootActivityName(className).equalsIgnoreCase(className)) {
            finishAffinity();
            startActivity(new Intent(this, MainActivityWithSidePanel.class));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles taps on the views registered in populateAgendaDetails. Most actions need a
     * connection and a logged-in user, and logged-out users are sent to login.
     */
    @Override
    public void onClick(View view) {

        String timeUtc = "";
        Intent intent;
        switch (view.getId()) {
            case R.id.tvLocation:
                if (NetworkUtil.isConnected(getApplicationContext())) {
                    // The map opens only when fetchAgenda has set a location id.
                    if (locationId != null && !locationId.equalsIgnoreCase("")) {
                        intent = new Intent(ScheduleInfoActivity.this, InteractiveMapActivity.class);
                        intent.putExtra("map_location_id", locationId);
                        intent.putExtra("cameFrom", "schedule_location");
                        intent.putExtra("title", getResources().getString(R.string.interactive_map));
                        startActivity(intent);
                    }
                } else {
                    ViewGroup viewGroup1 = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup1, getResources().getString(R.string.internet_err));
                }
                break;

            case R.id.ivLikeSchedule:
                if (NetworkUtil.isConnected(ScheduleInfoActivity.this)) {
                    if (helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                        if (agenda != null && agenda.get_id() != null && !agenda.get_id().isEmpty()) {
                            String likedString = "";
                            likeIcon.setClickable(false);
                            // Example: a tag of "12" on a liked session becomes 11 and sends "NO".
                            // On an unliked one it becomes 13 and sends "YES".
                            int likeCount = Integer.parseInt(likeCountText.getTag().toString());
                            if (agenda.getIsLiked() != null && agenda.getIsLiked().equalsIgnoreCase("YES")) {
                                likeCount = likeCount - 1;
                                likeCountText.setTag(String.valueOf(likeCount));
                                likeCountText.setText(helper.formatNumber(String.valueOf(likeCount)));
                                likeIcon.setImageResource(R.drawable.heart_grey);
                                likeIcon.setColorFilter(getResources().getColor(R.color.white));
                                likedString = "NO";
                            } else {
                                likeCount = likeCount + 1;
                                likeCountText.setTag(String.valueOf(likeCount));
                                likeCountText.setText(helper.formatNumber(String.valueOf(likeCount)));
                                likeIcon.setImageResource(R.drawable.heart_red);
                                likeIcon.setColorFilter(getResources().getColor(R.color.white));
                                likedString = "YES";
                            }
                            toggleLike(likeIcon, agenda.get_id(), likedString, agenda, likeCountText, String.valueOf(likeCount));
                        }
                    } else {
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("camefrom", "HeaderTabSingleFragment");
                        startActivity(intent);
                    }
                } else {
                    ViewGroup viewGroup1 = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup1, getResources().getString(R.string.internet_err));
                }
                break;
            case R.id.tvLikeScheduleCount:
                if (NetworkUtil.isConnected(getApplicationContext())) {
                    // The list of who liked the session opens only when the count is above zero.
                    if (likeCountText.getTag() != null && Integer.parseInt(likeCountText.getTag().toString()) > 0) {
                        if (agenda != null && agenda.get_id() != null && !agenda.get_id().isEmpty()) {
                            intent = new Intent(ScheduleInfoActivity.this, FeedLikeListActivity.class);
                            intent.putExtra("cameFrom", "feedLikeList");
                            intent.putExtra("feedId", agenda.get_id());
                            startActivity(intent);
                        }
                    }
                } else {
                    ViewGroup viewGroup2 = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup2, getResources().getString(R.string.internet_err));
                }
                break;
            case R.id.ivToolbarTakeNote:
                if (NetworkUtil.isConnected(getApplicationContext())) {
                    if (helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                        if (agendaId != null && !agendaId.equalsIgnoreCase("")) {
                            BodyParameterClass bodyModal = new BodyParameterClass(helper);
                            // The note is saved against the current agendaId as type AGENDA, with
                            // no list position (-1).
                            bodyModal.noted_id = "" + agendaId;
                            bodyModal.note_type = "AGENDA";
                            helper.showNoteDialog(ScheduleInfoActivity.this, getApplicationContext(),
                                    bodyModal, -1, "");
                        }
                    } else {
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("camefrom", "HeaderTabSingleFragment");
                        startActivity(intent);
                    }
                } else {
                    ViewGroup viewGroup2 = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup2, getResources().getString(R.string.internet_err));
                }
                break;
            case R.id.ivToolbarBell:

                if (NetworkUtil.isConnected(ScheduleInfoActivity.this)) {
                    if (helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                        // duration is refreshed from agenda on each tap and falls back to "".
                        // onRequestPermissionsResult later reads this same field.
                        if (agenda != null && agenda.getDuration() != null) {
                            duration = agenda.getDuration();
                        } else {
                            duration = "";
                        }
                        // Without an agenda id, the tap does nothing.
                        if (agendaId == null || agendaId.equalsIgnoreCase("")) {
                            return;
                        } else {

                            showReminderDialog(ScheduleInfoActivity.this, duration, position, agendaId);

                        }

                    } else {
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("camefrom", "HeaderTabSingleFragment");
                        startActivity(intent);
                    }
                } else {
                    ViewGroup viewGroup2 = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup2, getResources().getString(R.string.internet_err));
                }

                break;

            case R.id.ivToolbarStar:
                if (NetworkUtil.isConnected(ScheduleInfoActivity.this)) {
                    if (helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                        toggleBookmark(agendaId);
                    } else {
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("camefrom", "HeaderTabSingleFragment");
                        startActivity(intent);
                    }
                } else {
                    ViewGroup viewGroup2 = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup2, getResources().getString(R.string.internet_err));
                }

                break;
            case R.id.tvAttachment:

                try {
                    // This local variable hides the agendaId field. The PDF log is keyed by
                    // agenda.getId(), not the "agenda_id" value held in the field.
                    String agendaId = "";
                    if (agenda != null && agenda.getId() != null) {
                        agendaId = "" + agenda.getId();
                    }

                    // The download is logged once per agenda, only while online. The link is then
                    // opened with ACTION_VIEW. If no app can open it, the exception is printed and
                    // the tap ends.
                    if (attachmentUrl != null && !attachmentUrl.equalsIgnoreCase("")) {
                        isRemindedAlready = activityLogHelper.hasEntry("SCHEDULE", "" + agendaId,
                                "PDFDOWNLOAD");
                        if (!isRemindedAlready) {
                            if (NetworkUtil.isConnected(getApplicationContext())) {
                                // Despite its name, timeUtc holds the file name taken from attachmentUrl.
                                timeUtc = GeneralHelper.getFileNameFromUrl(attachmentUrl);
                                helper.logActivity(ScheduleInfoActivity.this, getApplicationContext(), "SCHEDULE",
                                        "" + agendaId, "PDFDOWNLOAD", timeUtc);
                            }
                        }
                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                        pdfIntent.setData(Uri.parse(attachmentUrl));
                        startActivity(pdfIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. helper, the services and themeColor come first, then the extras. Next
     * come the Realm lookup and loadSpeakers, then checkBoxTint and initViews, then a first
     * populateAgendaDetails. Some entry points then call fetchAgenda, which fills the screen again
     * when the server answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(ScheduleInfoActivity.this, this);
        setContentView(R.layout.activity_schedule_info);
        agendaService = StateCallManager.getInstance(getApplicationContext());
        apiService = ApiService2.getInstance(getApplicationContext());
        bodyParameters = new BodyParameterClass(helper);
        themeColor = helper.getPreference(Utility.THEME_COLOR);
        activityLogHelper = ActivityLogHelper.getInstance(getApplicationContext());
        AgendaActionListener actionListener = ScheduleFragmentHolder.agendaActionListener;
        agendaSortListener = this;
        agendaClickListener = this;
        bookmarkUpdateListener = this;
        commentListener = this;
        channelListener = this;
        agendaTracker = ScheduleListFragment.agendaAdapter;
        dataRefreshListener = this;
        zoomSdk = ZoomSDK.getInstance();

        ZoomSDKInitParams initParams = new ZoomSDKInitParams();
        initParams.appKey = Utility.zoomAppKey();
        initParams.appSecret = Utility.zoomAppKeySecret();
        initParams.domain = Utility.zoomWebDomain();
        // The SDK is initialized on every create with a listener that does nothing. The join
        // handler checks isInitialized() before using it.
        zoomSdk.initialize(ScheduleInfoActivity.this, new ZoomSDKInitializeListener() {
            @Override
            public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {

            }

            @Override
            public void onZoomAuthIdentityExpired() {

            }
        }, initParams);


        // Lays the content behind the status bar, and from API 21 colors the status bar in the
        // theme color.
        if (Build.VERSION.SDK_INT >= 16) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.parseColor(themeColor));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("agendaData")) {
                agenda = getIntent().getExtras().getParcelable("agendaData");

            }
            if (getIntent().getExtras().containsKey("cameFrom")) {
                cameFrom = getIntent().getExtras().getString("cameFrom");
            } else {
                cameFrom = "";
            }
            if (getIntent().getExtras().containsKey("status")) {
                eventId = getIntent().getExtras().getString("status");
            } else {
                eventId = "";
            }
            if (getIntent().getExtras().containsKey("type")) {
                screenType = getIntent().getExtras().getString("type");
            } else {
                screenType = "";
            }
            // "id" is read after "agendaId" and wins when both are present. "agenda_id_small"
            // below changes agendaShortId but not mNotificationAgendaId.
            if (getIntent().getExtras().containsKey("agendaId")) {
                agendaShortId = getIntent().getExtras().getString("agendaId");
                mNotificationAgendaId = agendaShortId;
            }
            if (getIntent().getExtras().containsKey("id")) {
                agendaShortId = getIntent().getExtras().getString("id");
                mNotificationAgendaId = agendaShortId;
            }

            // A missing key sets isRefreshing to true. With no extras at all it keeps its initial
            // false.
            if (getIntent().getExtras().containsKey("show_toolbar_icon")) {
                isRefreshing = getIntent().getExtras().getBoolean("show_toolbar_icon", false);
            } else {
                isRefreshing = true;
            }
            if (getIntent().getExtras().containsKey("position")) {
                position = getIntent().getExtras().getInt("position");
            }
            if (getIntent().getExtras().containsKey("agenda_id")) {
                agendaId = getIntent().getExtras().getString("agenda_id");
            }
            if (getIntent().getExtras().containsKey("agenda_id_small")) {
                agendaShortId = getIntent().getExtras().getString("agenda_id_small");
            }

            // An explicit time zone from the opener wins over the stored preference.
            if (getIntent().getExtras().containsKey("timeZoneToSendInInfoScreen")) {
                timeZone = getIntent().getExtras().getString("timeZoneToSendInInfoScreen");
            } else {
                timeZone = helper.getPreference(Utility.TIMEZONE);
            }
        }

        // realm stays open for the life of the screen and is closed in onDestroy.
        realm = io.realm.Realm.getDefaultInstance();
        if (realm.isInTransaction())
            realm.cancelTransaction();
        realm.beginTransaction();
        Agenda agenda = null;
        // agendaShortId is matched against id. Otherwise agendaId is matched against _id. Both
        // lookups are limited to the current event and organiser.
        if (!agendaShortId.isEmpty()) {
            RealmQuery<Agenda> agendaRealmQuery = realm.where(Agenda.class);
            agendaRealmQuery.equalTo("id", agendaShortId);
            agendaRealmQuery.equalTo("eventId", helper.getPreference(Utility.EVENT_ID));
            agendaRealmQuery.equalTo("organiserId", helper.getPreference(Utility.ORGANISER_ID));

            agenda = agendaRealmQuery.findFirst();
        } else if (!agendaId.isEmpty()) {
            RealmQuery<Agenda> agendaRealmQuery = realm.where(Agenda.class);
            agendaRealmQuery.equalTo("_id", agendaId);
            agendaRealmQuery.equalTo("eventId", helper.getPreference(Utility.EVENT_ID));
            agendaRealmQuery.equalTo("organiserId", helper.getPreference(Utility.ORGANISER_ID));
            agenda = agendaRealmQuery.findFirst();
        }

        // A matching stored record replaces the agenda taken from the "agendaData" extra. When
        // nothing matches, the parcelable from the intent is kept.
        if (agenda != null) {
            this.agenda = realm.copyFromRealm(agenda);
        }
        realm.commitTransaction();
        loadSpeakers();
        // ColorStateList takes the first matching state set, and the negative attribute matches
        // any state that is not checked.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},  // unchecked
                new int[]{android.R.attr.state_checked}    // checked
        };

        int[] colors = new int[]{
                Color.parseColor("#BDBDBD"),
                Color.parseColor(helper.getPreference(Utility.THEME_COLOR))
        };

        checkBoxTint = new ColorStateList(states, colors);
        initViews();
        // The view is logged once per agenda id, only while online.
        if (this.agenda != null && this.agenda.get_id() != null) {
            if (NetworkUtil.isConnected(getApplicationContext())) {
                isRemindedAlready = activityLogHelper.hasEntry("SCHEDULE", "" + this.agenda.getId(),
                        "VIEW");
                if (!isRemindedAlready) {
                    helper.logActivity(ScheduleInfoActivity.this, getApplicationContext(), "SCHEDULE",
                            "" + this.agenda.getId(), "VIEW", "");
                }
            }
        }
        populateAgendaDetails();
        // These entry points always refresh from the server using the notification agenda id, or
        // agendaShortId when coming from the map screen. Comments wait for that answer.
        if (cameFrom.equalsIgnoreCase("NotificationScreenPush")
                || cameFrom.equalsIgnoreCase("MySessionListAdapter") ||
                cameFrom.equalsIgnoreCase("InteractiveMapLocationAdatepterInner") || cameFrom.equalsIgnoreCase("LiveSession") ||
                screenType.equalsIgnoreCase("7")) {

            commentsLoaded = false;
            String idToUseInQuery = mNotificationAgendaId;
            if (cameFrom.equalsIgnoreCase("InteractiveMapLocationAdatepterInner")) {
                idToUseInQuery = agendaShortId;
            }

            fetchAgenda(idToUseInQuery);
        } else if (this.agenda != null && this.agenda.getId() != null && !this.agenda.getId().equalsIgnoreCase("") &&
                cameFrom != null && (cameFrom.equalsIgnoreCase("NoteListFragmentAdapter") || cameFrom.equalsIgnoreCase("InteractiveMapLocationAdatepterInner")
                || cameFrom.equalsIgnoreCase("FavouritesAdapter") || cameFrom.equalsIgnoreCase("scheduleList"))) {

            // Lists that pass an agenda refresh it by its id.
            commentsLoaded = false;
            fetchAgenda(this.agenda.getId());


        } else {
            // Any other source keeps the local data and fills the screen a second time with
            // commentsLoaded set, which also loads comments.
            commentsLoaded = true;
            populateAgendaDetails();
        }
    }

    @Override
    public void onFreeMeetingReminder(boolean isOriginalHost, boolean canUpgrade, boolean isFirstGift) {

    }

    @Override
    public void onMeetingActiveVideo(long userId) {

    }

    @Override
    public void onMeetingCoHostChanged(long userId) {
    }

    @Override
    public void onMeetingFail(int errorCode, int internalErrorCode) {
    }

    @Override
    public void onMeetingHostChanged(long userId) {

    }

    @Override
    public void onMeetingLeaveComplete(long result) {
        System.out.println("Something with onMeetingLeaveComplete - " + result);
    }

    @Override
    public void onMeetingNeedColseOtherMeeting(InMeetingEventHandler inMeetingEventHandler) {

    }

    @Override
    public void onMeetingNeedPasswordOrDisplayName(boolean needPassword, boolean needDisplayName, InMeetingEventHandler inMeetingEventHandler) {

    }

    @Override
    public void onMeetingSecureKeyNotification(byte[] bytes) {

    }

    @Override
    public void onMeetingUserJoin(List<Long> list) {
    }

    @Override
    public void onMeetingUserLeave(List<Long> list) {
        System.out.println("Something with onMeetingUserLeave - " + list);
    }

    @Override
    public void onMeetingUserUpdated(long userId) {

    }

    @Override
    public void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError mobileRTCMicrophoneError) {

    }

    @Override
    public void onMyAudioSourceTypeChanged(int type) {

    }

    @Override
    public void onSilentModeChanged(boolean inSilentMode) {

    }

    @Override
    public void onSinkAllowAttendeeChatNotification(int privilege) {

    }

    @Override
    public void onSinkAttendeeChatPriviledgeChanged(int privilege) {

    }

    @Override
    public void onSpotlightVideoChanged(boolean on) {

    }

    @Override
    public void onUserAudioStatusChanged(long userId) {

    }

    @Override
    public void onUserAudioTypeChanged(long userId) {

    }

    @Override
    public void onUserNetworkQualityChanged(long userId) {

    }

    @Override
    public void onUserVideoStatusChanged(long userId) {

    }

    @Override
    public void onWebinarNeedRegister() {
    }

    /**
     * Answers the webinar's registration prompt with the stored first and last name and email.
     */
    @Override
    public void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler inMeetingEventHandler) {
        inMeetingEventHandler.setRegisterWebinarInfo(helper.getPreference(Utility.FIRST_NAME) + " " + helper.getPreference(Utility.LAST_NAME),
                helper.getPreference(Utility.EMAIL), false);
    }

    @Override
    public void onHostAskUnMute(long userId) {

    }

    @Override
    public void onHostAskStartVideo(long userId) {

    }

    @Override
    public void onLowOrRaiseHandStatusChanged(long userId, boolean isRaiseHand) {

    }

    /**
     * Counts down to the session start, one tick per second. Each tick labels the join button with
     * the remaining time and keeps it disabled while the device clock is before the start. Once
     * the start has passed, or when the timer finishes, the button is enabled.
     */
    private class ScheduleCountdownTimer extends CountDownTimer {

         /**
          * Replaces any running countdown, so only one timer updates the button.
          */
         ScheduleCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            if (countdownTimer != null) countdownTimer.cancel();
            countdownTimer = this;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            System.out.println("Timer time out = " + helper.formatCountdown(ScheduleInfoActivity.this, millisUntilFinished));
            // The start time is checked again on each tick, so a timer longer than the time left
            // still enables the button once the session starts.
            if (agenda != null && agenda.getStartTimeMilli() != null) {
                if(System.currentTimeMillis()<Long.parseLong(agenda.getStartTimeMilli())){
                    System.out.println("Timer time in = " + helper.formatCountdown(ScheduleInfoActivity.this, millisUntilFinished));
                    joinButton.setText(helper.formatCountdown(ScheduleInfoActivity.this, millisUntilFinished));
                    disableJoinButton();
                }else {
                    System.out.println("Timer time in = " + "finish");
                    updateJoinButton();
                }

            }
        }

        @Override
        public void onFinish() {
            updateJoinButton();
        }
    }

    /**
     * Clears the bookmark listener, stops the countdown so it no longer updates the views, and
     * closes realm. Callbacks that arrive later must check isDestroyed(), as fetchAgenda does.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bookmarkUpdateListener = null;
        if (countdownTimer != null) countdownTimer.cancel();
        realm.close();

    }

    /**
     * Records only the new cameFrom and agenda id. Nothing is reloaded here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("cameFrom")) {
                cameFrom = intent.getExtras().getString("cameFrom");
            } else {
                cameFrom = "";
            }
            if (intent.getExtras().containsKey("agendaId")) {
                mNotificationAgendaId = intent.getExtras().getString("agendaId");
            } else {
                mNotificationAgendaId = "";
            }
        }
        System.out.println("This is on new intent - " + cameFrom + "  " + mNotificationAgendaId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A reconnect is attempted only for logged-in users. The "disconnect" and "connect"
        // handlers are passed before socket.connect() is called.
        ChatApplication application = (ChatApplication) getApplication();
        io.socket.client.Socket socket = application.getSocket();
        if (!socket.connected()) {
            System.out.println("Came here to connect socket - ");
            if (helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                socket.off("disconnect", application.disconnectListener);
                socket.off("connect", application.connectListener);
                socket.on("disconnect", application.disconnectListener);
                socket.on("connect", application.connectListener);

                socket.connect();
            }
        }
        // Applies the chosen locale again each time the screen returns to the foreground.
        LocaleHelper.setLocale(this);
    }

    /**
     * Only request code 123 is handled. A grant repeats the calendar update, and a denial offers
     * to open the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    // This relies on agenda, pendingCalendarText and duration still holding the
                    // values set before the request.
                    updateCalendarEvent(agenda, pendingCalendarText, duration);
                } else {
                    GeneralHelper generalHelper = new GeneralHelper(ScheduleInfoActivity.this);
                    generalHelper.showPermissionDialog(ScheduleInfoActivity.this, this, getResources().getString(R.string.permission),
                            getResources().getString(R.string.calendar_permission_msg), getResources().getString(R.string.settings),
                            getResources().getString(R.string.cancel), new DialogActionListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent();
                                    intent.setAction(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                }
                break;
        }
    }
}
