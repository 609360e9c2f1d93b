package com.torritra.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.torritra.agenda.CommentAdapter2;
import com.torritra.g.AgendaSortListener;
import com.torritra.g.AgendaClickListener;
import com.torritra.g.BookmarkUpdateListener;
import com.torritra.g.ChannelListener;
import com.torritra.g.CommentListener;
import com.torritra.g.DataRefreshListener;
import com.torritra.helper.ExpandableGridView;
import com.torritra.helper.FlowLayout;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.helper.expandableText.ExpandableTextView;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;
import us.zoom.sdk.InMeetingServiceListener;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;

public class ScheduleInfoActivity extends AppCompatActivity implements View.OnClickListener, BookmarkUpdateListener, CommentListener, ChannelListener, AgendaClickListener, AgendaSortListener, InMeetingServiceListener, DataRefreshListener
{

    private LinearLayout emptyLayout, attachmentsLayout, pollLayout, sponsorLayout, ratingLayout, commentsLayout, actionLayout, dateLayout;
    private ImageView bookmarkIcon, livePollIcon, backButton, coverImage, emptyImage, likeIcon, bellIcon, backIcon, commentIcon;
    private TextView nameView, dateText, timeText, emptyView, titleText, attachmentText, expandableText, tagHeaderText,
            pollCountText, dateView, ratingCountView, locationText, locationView, likeCountText, viewAllText, deleteCommentText, categoryView, descriptionView;
    private View ratingDivider;
    private RecyclerView commentList, speakerList, attendeeList;
    private androidx.core.widget.NestedScrollView scrollView;
    private ProgressBar progressBar;
    private Button registerButton, joinButton, closedButton, postButton;
    private EditText commentInput;
    private RatingBar ratingBar;
    private Toolbar toolbar;
    private AppCompatCheckBox checkBox;
    private TextView titleText2;
    public FlowLayout tagsFlow;
    private ExpandableTextView descriptionText;
    private String accessCode, agendaId = "";
    private int position;
    private Agenda agenda;
    private GeneralHelper helper;
    private boolean isRefreshing = false, anonymousChecked = false, commentsLoaded = false;
    private Typeface boldFont, regularFont;
    /**
     * Last rating known to be valid, restored when a tap happens offline.
     */
    private float lastRating = 0f;
    private CommentAdapter2 commentAdapter;
    private String timeZone = "";
    private ZoomSDK mZoomSDK;
    private LinearLayout tagsLayout;
    private ExpandableGridView tagsGrid;

    private LinearLayout actionsLayout;
    private ColorStateList checkBoxTint;

    public interface AgendaActionListener
    {
        /**
         * position is passed as a String here, unlike the int position field.
         */
        void onAgendaAction(String action, Agenda agenda, String position, int size);
    }

    /**
     * Binds the views, applies accessCode and the theme color preference, and wires the click and
     * touch handlers. helper, accessCode and checkBoxTint must be set before this runs. agenda is
     * read only when the handlers fire.
     */
    private void initViews ()
    {
        toolbar = findViewById ( R.id.toolbar );
        titleText = findViewById ( R.id.toolbar_title );
        bookmarkIcon = findViewById ( R.id.ivToolbarStar );
        bellIcon = findViewById ( R.id.ivToolbarBell );
        backIcon = findViewById ( R.id.ivToolbarTakeNote );
        backIcon.setColorFilter (getResources().getColor(R.color.white));

        titleText.setText ( getResources ().getString ( R.string.details ) );
        // accessCode must be a color string Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB". Otherwise it throws IllegalArgumentException, and initViews stops partway.
        // The same holds for the theme color preference read below.
        toolbar.setBackgroundColor ( Color.parseColor ( accessCode ) );
        setSupportActionBar ( toolbar );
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
        progressBar.getIndeterminateDrawable ().setColorFilter ( Color.parseColor ( helper.getPreference ( Utility.themeColorKey ) ), PorterDuff.Mode.SRC_IN );
        commentsLayout = findViewById ( R.id.linearPostComment );
        emptyLayout = findViewById ( R.id.lin_no_search_result_found );
        emptyView = findViewById ( R.id.txtEmpty );
        emptyImage = findViewById ( R.id.imgEmpty );
        nameView = findViewById ( R.id.tvSurvey );
        dateText = findViewById ( R.id.tvScheduleDate );
        timeText = findViewById ( R.id.tvScheduleTime );
        titleText2 = findViewById ( R.id.tvScheduleName );
        locationText = findViewById ( R.id.tvLocation );
        attachmentText = findViewById ( R.id.tvAttachment );
        descriptionText = findViewById ( R.id.tvDescription );


        dateView = findViewById ( R.id.livePollTitle );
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
        dateView.setTextColor ( Color.parseColor ( helper.getPreference ( Utility.themeColorKey ) ) );
        livePollIcon.setColorFilter ( Color.parseColor ( helper.getPreference ( Utility.themeColorKey ) ) );
        expandableText.setLinkTextColor ( Color.parseColor ( helper.getPreference ( Utility.themeColorKey ) ) );
        // Setting a listener makes the view clickable again. Taps outside links are consumed here
        // and do nothing, while links still respond through setLinksClickable.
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
        locationView = findViewById ( R.id.tvSeatLeftRegister );
        coverImage = findViewById ( R.id.ivRegistrationConfirmed );
        registerButton = findViewById ( R.id.btnRegister );
        closedButton = findViewById ( R.id.btnRegisterDisable );
        categoryView = findViewById ( R.id.tvSpeakers );
        descriptionView = findViewById ( R.id.tvQuestions );
        attachmentsLayout = findViewById ( R.id.linQuestions );
        deleteCommentText = findViewById ( R.id.tvDeleteComment );
        backButton = findViewById ( R.id.ivSurvey );
        commentIcon = findViewById ( R.id.ivScheduleInfo );
        commentInput = findViewById ( R.id.etAskQue );
        checkBox = findViewById ( R.id.askAnonymouslyChckBx );

        // setButtonTintList exists only from API 21, so older devices keep the default checkbox
        // tint.
        if ( Build.VERSION.SDK_INT >= 21 )
            checkBox.setButtonTintList ( checkBoxTint );

        pollLayout.setOnClickListener ( new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                Intent intent = new Intent ( getApplicationContext (), ScheduleLivePollActivity.class );
                intent.setFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
                intent.putExtra ( "camefrom", "ScheduleInfoActivity" );
                intent.putExtra ( "title", getResources ().getString ( R.string.session_polls ) );
                // agendaId starts as "", so the poll screen receives an empty id unless the field
                // was assigned before the tap.
                intent.putExtra ( "agenda_id", agendaId );

                startActivity ( intent );
            }
        } );

        // isRefreshing decides which toolbar actions appear. The bookmark icon is hidden in both
        // branches.
        if ( isRefreshing )
        {
            bellIcon.setVisibility ( View.VISIBLE );
            bookmarkIcon.setVisibility ( View.GONE );
            actionsLayout.setVisibility ( View.VISIBLE );

            // The note icon shows only when the preference is exactly "1", ignoring case. The
            // preference must be non-null because equalsIgnoreCase is called on it.
            if ( helper.getPreference ( "attendee_is_note_list_show" ).equalsIgnoreCase ( "1" ) )
                backIcon.setVisibility ( View.VISIBLE );
            else backIcon.setVisibility ( View.GONE );
        }
        else
        {
            bellIcon.setVisibility ( View.GONE );
            bookmarkIcon.setVisibility ( View.GONE );
            actionsLayout.setVisibility ( View.GONE );
            backIcon.setVisibility ( View.GONE );

        }

        postButton = findViewById ( R.id.btnPost );
        joinButton = findViewById ( R.id.btnJoinSession );
        postButton.setTextColor ( Color.parseColor ( accessCode ) );
        joinButton.setBackgroundColor ( Color.parseColor ( accessCode ) );
        joinButton.setOnClickListener ( view -> {
            // The network check comes before the login check, so offline users get the internet
            // message even when logged out.
            if ( NetworkUtil.isNetworkAvailable ( this ) )
            {
                if ( helper.getBooleanPreference ( Utility.isLoggedInKey ) )
                {
                    String videoType = "", videoId = "", sessionType = "";

                    // The button tag picks the source. "JOIN SESSION" uses the live stream link,
                    // and any other tag uses the recording link. The tag must be non-null because
                    // equals is called on it.
                    if ( joinButton.getTag ().equals ( "JOIN SESSION" ) )
                    {
                        // Link classification: a non-empty YouTube id wins. Otherwise a link
                        // containing "vimeo" anywhere is treated as Vimeo. Anything else passes
                        // through as the raw link with an empty videoType, and later branches open
                        // that with ACTION_VIEW.
                        if ( !( helper.extractYoutubeId ( agenda.getStream_link () ) == null || helper.extractYoutubeId ( agenda.getStream_link () ).isEmpty () ) )
                        {
                            videoType = "youtube";
                            videoId = helper.extractYoutubeId ( agenda.getStream_link () );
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
                        // When the recording link is null or empty, videoId, videoType and
                        // sessionType all stay empty strings for the dispatch below.
                        if ( !( agenda.getStream_recording_link () == null || agenda.getStream_recording_link () .isEmpty () ) )
                        {
                            if ( !( helper.extractYoutubeId ( agenda.getStream_recording_link () ) == null || helper.extractYoutubeId ( agenda.getStream_recording_link () ) .isEmpty () ) )
                            {
                                videoType = "youtube";
                                videoId = helper.extractYoutubeId ( agenda.getStream_recording_link () );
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
                    // Dispatch on player type. Types "2" and "3" behave the same: live sessions
                    // always go to LiveSessionStreamingActivity with videoType "epitome", and
                    // recordings go by the classified videoType. Type "1" depends on
                    // is_self_hosted. A null or unknown type opens videoId with ACTION_VIEW.
                    if ( agenda.getPlayer_type_id () != null && agenda.getPlayer_type_id () .equalsIgnoreCase ( "2" ) )
                    {

                        // Anything that is not "WATCH" counts as live, including the empty
                        // sessionType left when there is no recording link.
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
                            // An empty videoType means the link was neither YouTube nor Vimeo, so
                            // it is handed to whatever app handles the URI instead of the in-app
                            // player.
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

                        // Self-hosted values "1" and "2" take identical paths. Both add
                        // FLAG_ACTIVITY_NEW_TASK, which the type "2" and "3" paths do not.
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
                            // Neither "1" nor "2" self-hosted: recordings play in
                            // SessionStreamWebActivity or an external app, and live sessions go
                            // through Zoom.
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
                                    // This is the only branch that returns explicitly; nothing
                                    // after the dispatch would run anyway.
                                    return;
                                }
                            }
                            else
                            {
                                // Live sessions of this type are joined through Zoom
                                if ( !mZoomSDK.isInitialized () )
                                {
                                    mZoomSDK = ZoomSDK.getInstance ();
                                    ZoomSDKInitParams params = new ZoomSDKInitParams ();

                                    params.appKey = Utility.zoomAppKey ();
                                    params.appSecret = Utility.zoomAppKeySecret ();

                                    params.domain = Utility.zoomWebDomain ();

                                    mZoomSDK.initialize ( this, new ZoomInitListener ( this ), params );
                                }

                                // If the SDK is still not ready right after initialize, the tap
                                // ends here. The session is not marked joined and no join URL is
                                // fetched, so the user has to tap again.
                                if ( !mZoomSDK.isInitialized () )
                                {
                                    return;
                                }

                                // The session is marked joined before the webinar check, so this
                                // runs even when there is no webinar id and fetchJoinUrl is
                                // skipped.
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
                        intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( videoId ) );
                        startActivity ( intent );
                    }
                }
                else
                {
                    // Logged-out users are sent to login, and nothing about the session is
                    // started.
                    Intent intent = new Intent ( this, LoginActivity.class );
                    intent.putExtra ( "camefrom", "HeaderTabSingleFragment" );
                    startActivity ( intent );
                }
            }
            else
            {
                // The message is attached to the first child of the activity's content view, not
                // to the content frame itself.
                ViewGroup viewGroup = ( ( ViewGroup ) ( ( ViewGroup ) findViewById ( android.R.id.content ) ).getChildAt ( 0 ) );
                helper.showMessage ( viewGroup, getResources ().getString ( R.string.internet_err ) );
            }
        } );

        speakerList = findViewById ( R.id.rvAgendaSpeaker );
        sponsorLayout = findViewById ( R.id.linSponsorBy );
        viewAllText = findViewById ( R.id.tvViewAll );
        viewAllText.setTextColor ( Color.parseColor ( helper.getPreference ( Utility.themeColorKey ) ) );
        attendeeList = findViewById ( R.id.rvAgendaSponsor );
        speakerList.setLayoutManager ( new WrapContentLinearLayoutManager ( getApplicationContext () ) );

        commentList = findViewById ( R.id.rvAgendaQuestion );
        // With nested scrolling off, the comment list scrolls as part of the outer
        // NestedScrollView instead of on its own.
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

        regularFont = helper.getTypeface ( Utility.regularFontKey );
        boldFont = helper.getTypeface ( Utility.boldFontKey );
        titleText.setTypeface ( regularFont );
        likeCountText.setTypeface ( regularFont );
        nameView.setTypeface ( regularFont );
        dateText.setTypeface ( regularFont );
        timeText.setTypeface ( regularFont );
        titleText2.setTypeface ( regularFont );
        locationText.setTypeface ( regularFont );
        attachmentText.setTypeface ( regularFont );
        categoryView.setTypeface ( regularFont );
        descriptionView.setTypeface ( regularFont );
        commentInput.setTypeface ( regularFont );
        tagHeaderText.setTypeface ( regularFont );
        postButton.setTypeface ( boldFont );
        joinButton.setTypeface ( boldFont );

        progressBar.setVisibility ( View.GONE );

        nameView.setTextColor ( Color.parseColor ( accessCode ) );
        dateText.setTextColor ( Color.parseColor ( accessCode ) );
        timeText.setTextColor ( Color.parseColor ( accessCode ) );
        commentIcon.setColorFilter ( Color.parseColor ( accessCode ) );

        // getCompoundDrawables always returns four slots (start, top, end, bottom), and unset
        // sides are null, hence the null checks in these loops.
        for ( Drawable drawable : nameView.getCompoundDrawables () )
        {
            if ( drawable != null )
                drawable.setColorFilter ( Color.parseColor ( accessCode ), PorterDuff.Mode.SRC_IN );
        }

        for ( Drawable drawable : attachmentText.getCompoundDrawables () )
        {
            if ( drawable != null )
                drawable.setColorFilter ( Color.parseColor ( accessCode ), PorterDuff.Mode.SRC_IN );
        }

        for ( Drawable drawable : locationText.getCompoundDrawables () )
        {
            if ( drawable != null )
                drawable.setColorFilter ( Color.parseColor ( accessCode ), PorterDuff.Mode.SRC_IN );
        }


            // Anonymous questions are offered only when the preference is non-null and non-empty.
            // The preference's content is not otherwise checked.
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
                // anonymousChecked always mirrors the checkbox's current state.
                if ( isChecked )
                    anonymousChecked = true;
                else anonymousChecked = false;
            }
        } );


        // The default RatingBar progress drawable is a LayerDrawable with background at index 0,
        // secondary progress at 1 and progress at 2. The cast fails if the layout gives the bar a
        // different drawable. Filled and partial stars take the theme color, and empty stars take
        // textPrimary.
        LayerDrawable stars = ( LayerDrawable ) ratingBar.getProgressDrawable ();
        stars.getDrawable ( 2 ).setColorFilter ( Color.parseColor ( helper.getPreference ( Utility.themeColorKey ) ), PorterDuff.Mode.SRC_ATOP );
        stars.getDrawable ( 1 ).setColorFilter ( Color.parseColor ( helper.getPreference ( Utility.themeColorKey ) ), PorterDuff.Mode.SRC_ATOP );
        stars.getDrawable ( 0 ).setColorFilter ( getResources ().getColor ( R.color.textPrimary ), PorterDuff.Mode.SRC_ATOP );


        attachmentsLayout.setOnClickListener ( new View.OnClickListener ()
        {
            @Override
            public void onClick (View view)
            {
                showSortOptions ();
            }
        } );


        ratingBar.setOnTouchListener (
                new View.OnTouchListener ()
                {
                    @Override
                    public boolean onTouch (View v, MotionEvent event)
                    {
                        if ( NetworkUtil.isNetworkAvailable ( getApplicationContext () ) )
                        {
                            if ( event.getAction () == MotionEvent.ACTION_UP )
                            {

                                // Map the touch position to one of the five stars
                                int indexAt = ( int ) ( ( event.getX () / ratingBar.getWidth () ) * 5.0f ) + 1;
                                // The touch's x as a fraction of the bar width picks a star. For
                                // example, on a 500 px bar a touch at x = 130 gives 130 / 500 * 5
                                // = 1.3, truncated to 1, plus 1 = 2 stars. Any touch in the first
                                // fifth gives 1 star, so a tap never sets 0.
                                ratingBar.setRating ( indexAt );

                                System.out.print ( "rating clicked " + indexAt );

                                if ( agenda != null )
                                {
                                    // This local agendaId shadows the field of the same name, so
                                    // the field is not read or changed here.
                                    String agendaId = "" + agenda.getId ();
                                    // The rating was just set from a whole star index, so rounding
                                    // only turns the float into an integer string, e.g. 3.0
                                    // becomes "3".
                                    String ratingText = "" + Math.round ( ratingBar.getRating () );

                                    submitRating ( "SCHEDULE", agendaId, ratingText );
                                }
                            }
                            // While online this listener consumes every event, so the RatingBar's
                            // own drag handling never runs. The rating changes only on ACTION_UP,
                            // and each lift sends one submission.
                            return true;
                        }
                        else if ( event.getAction () == MotionEvent.ACTION_UP )
                        {
                            if ( !NetworkUtil.isNetworkAvailable ( getApplicationContext () ) )
                            {
                                // Put the bar back to the last known rating so it does not show a
                                // value that was never sent.
                                ratingBar.setRating ( lastRating );
                                ViewGroup viewGroup = ( ( ViewGroup ) ( ( ViewGroup ) findViewById ( android.R.id.content ) ).getChildAt ( 0 ) );
                                helper.showMessage ( viewGroup, getResources ().getString ( R.string.internet_err ) );
                                return true;
                            }
                        }

                        // Offline, DOWN and MOVE events fall through to the RatingBar, so the
                        // stars can move while dragging. The ACTION_UP branch above then puts them
                        // back to lastRating.
                        return false;
                    }
                } );
    }
}
