/*
 * Builds a profile screen for the user id passed in the "targetId" extra, filling in name,
 * picture, about text, looking-for and offering text, industry, interest chips, social links,
 * activity score, post count and up to five recommendation avatars. onCreate reads the extras, and
 * initViews binds and themes the views, hides sections that stored preferences switch off, and
 * shows a first header from the extras. It then starts two requests: view_profile fills the
 * profile sections and user_interaction fills the post count and recommendations. loadProfile also
 * writes the looking-for, offering and interest values into preferences, which
 * refreshSelectionLabels later reads back. The instance puts itself in three static listener
 * fields so other screens can push note, selection and profile updates into it, and bookmarking
 * changes the UI first and rolls it back if the request fails.
 */
package com.torritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torritra.agenda.InterestGridAdapter;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.fragment.AttendeeFragment;
import com.torritra.listeners.AgendaClickListener;
import com.torritra.listeners.BookmarkListener;
import com.torritra.listeners.BookmarkUpdateListener;
import com.torritra.listener.ProfileRefreshListener;
import com.torritra.helper.ExpandableGridView;
import com.torritra.helper.FlowLayout;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.helper.expandableText.ExpandableTextView;
import com.torritra.helper.scrolling.ObservableScrollView;
import com.torritra.helper.scrolling.ScrollState;
import com.torritra.helper.scrolling.callback.ScrollCallbacks;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Data;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.ProfilePictures;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own click handler, scroll callback and receiver for note, selection and
 * profile-update events. Because the static listener fields below hold this instance, every
 * callback must touch only views bound in initViews, and onDestroy must drop those references.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener, ScrollCallbacks, AgendaClickListener, BookmarkListener, ProfileRefreshListener {

    private ImageView backButton, meetingIcon, noteIcon, cardIcon, favouriteIcon, attendeeProfileImage, backgroundImage, lookingForIcon, interestsIcon, industryIcon, offeringEditIcon, attendeeBookmark, takeNoteIcon;
    private ImageView recommendationImage1, recommendationImage2, recommendationImage3, recommendationImage4, recommendationImage5;
    private LinearLayout aboutInterestLayout;
    private LinearLayout myProfileLayout, myProfileInterestsLayout,lookingOfferingLayout, otherProfileLayout, otherProfileInterestsLayout, shadowLayout, myBusinessCardLayout, myFavouritesLayout, myNotesLayout, myMeetingsLayout, bookmarkLayout, attendeeBusinessCardLayout, takeNoteLayout;
    private LinearLayout lookingForLayout, offeringLayout,myActivitiesLayout, industryLayout, recommendationLayout, shadowLayout1, shadowLayout2,shadowLayout3, shadowLayout4, shadowLayout5;
    private TextView attendeeName, designationText, companyText, bookmarkText, mutualConnectionText, lookingForTitle, lookingForDetail, offeringTitle, offeringDetail, connectText, facebookText, twitterText, linkedinText, takeNoteText;
    private TextView interestsTitle, industryTitle, industryDetail, scoreText, tvMyActivities;
    private ExpandableTextView aboutText;
    private ExpandableTextView myDescriptionText;
    private Bitmap blurredBitmap;
    private View lookingForDivider;
    private ExpandableGridView interestGrid;
    private RecyclerView mutualConnectionRecycler;
    /**
     * Backing list for interestAdapter. It is cleared and refilled in place, never replaced, so
     * the adapter keeps pointing at the same list and notifyDataSetChanged is enough to refresh
     * it.
     */
    private List<String> interestList = new ArrayList<>();
    private InterestGridAdapter interestAdapter;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView toolbarImage;
    /**
     * Scroll distance in pixels over which the toolbar image fades from transparent to opaque;
     * onScrollChanged divides the scroll offset by it.
     */
    private int maxHeaderHeight;
    private Activity activity;
    public FlowLayout interestFlowLayout;
    private String themeColor;
    private Button meetButton, chatButton, viewAllButton;
    private TextView feedCountText,expandableText;
    private GeneralHelper generalHelper;
    /**
     * cameFrom, targetUserId, attendeeFullName, designation, organisation, initialsPlaceholder and
     * profileImageUrl start as empty strings so isEmpty and equals checks can run before any extra
     * or response has set them. The three social URLs stay null until loadProfile or
     * onProfileUpdated sets them, which is why onClick checks them for null first.
     */
    private String cameFrom="", targetUserId="", attendeeFullName="", designation="", organisation="", initialsPlaceholder="", profileImageUrl="", linkedinUrl, facebookUrl, twitterUrl;
    /**
     * Request body shared across bookmark toggles: toggleBookmark overwrites user_id, user_type
     * and bookmark on this same object each time, and the success callback reads bookmark back
     * from it.
     */
    private BodyParameterClass bodyParameters;
    /**
     * Static hooks through which other screens reach the live instance. They keep pointing at this
     * activity until onDestroy clears them.
     */
    public static AgendaClickListener profileListener;
    public static BookmarkListener noteListener;
    public static ProfileRefreshListener refreshListener;
    private TextView editProfileText;
    private LinearLayout selectInterestLayout;
    /**
     * Last profile returned by view_profile or pushed in through onProfileUpdated. It is passed
     * whole to the personal-info edit screen, so it is null if the user taps edit before either
     * has happened.
     */
    private Data attendeeData;
    private ObservableScrollView scrollView;
    private Typeface typeface;
    /**
     * Captured once in initViews from static fields of other screens; a listener those screens
     * register later is not seen here. Either may be null, and the bookmark callback checks both.
     */
    private BookmarkUpdateListener bookmarkListenerOne, bookmarkListenerTwo;
    /**
     * List position of this person in the calling screen, passed back to the bookmark listeners.
     * It stays -1 when the "position" extra is missing.
     */
    private int selectedPosition = -1;
    private TableRow buttonsRow;
    private ApiService2 apiService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GeneralHelper(this).initActivity(this, EditProfileActivity.this);
        setContentView(R.layout.activity_attendee_profile2);

        activity = this;
        // Other screens reach this instance through these static fields. refreshFilterValues and
        // onProfileUpdated are called from outside through refreshListener.
        profileListener = this;
        refreshListener=this;
        // Reset to empty strings so a missing extra still leaves a non-null value for the header
        // checks in initViews.
        targetUserId = "";
        attendeeFullName = "";
        initialsPlaceholder = "";
        profileImageUrl = "";
        designation = "";
        organisation = "";

        generalHelper = new GeneralHelper(getApplicationContext());
        generalHelper.setStatusBarColor(getApplicationContext(), getWindow(), true, R.color.transparent);
        themeColor = generalHelper.getPreference(Utility.THEME_COLOR);
        typeface = generalHelper.getTypeface(Utility.FONT_REGULAR);

        // Each key is optional. A missing key keeps the empty default set above, or -1 for
        // position.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("cameFrom"))
                cameFrom = getIntent().getExtras().getString("cameFrom");

            if (getIntent().getExtras().containsKey("targetId"))
                targetUserId = getIntent().getExtras().getString("targetId");

            if (getIntent().getExtras().containsKey("name"))
                attendeeFullName = getIntent().getExtras().getString("name");

            if (getIntent().getExtras().containsKey("designation"))
                designation = getIntent().getExtras().getString("designation");

            if (getIntent().getExtras().containsKey("organisation"))
                organisation = getIntent().getExtras().getString("organisation");

            if (getIntent().getExtras().containsKey("profileImg"))
                profileImageUrl = getIntent().getExtras().getString("profileImg");

            if (getIntent().getExtras().containsKey("position")) {
                selectedPosition = getIntent().getExtras().getInt("position");
            }
        }

        // Created before initViews because a bookmark tap can reach toggleBookmark, which writes
        // into this object, as soon as listeners are attached.
        bodyParameters = new BodyParameterClass(generalHelper);

        // initViews also fires both network requests, so the title lines below can run while those
        // requests are still in flight; the callbacks only touch other views.
        initViews();

        // Section labels come from event-specific preference names. For example, if
        // "looking_for_name" were "Mentors", the title would read the i_am string, a space, then
        // "Mentors".
        industryTitle.setText(generalHelper.getPreference("industry_name"));
        industryDetail.setText(getResources().getString(R.string.select_your) + " " + generalHelper.getPreference("industry_name"));
        interestsTitle.setText(generalHelper.getPreference("interest_name"));
        lookingForTitle.setText(getResources().getString(R.string.i_am) + " " + generalHelper.getPreference("looking_for_name"));
        offeringTitle.setText(getResources().getString(R.string.i_am) + " " + generalHelper.getPreference("offering_name") + " " + getResources().getString(R.string.to_you));
    }

    /**
     * Binds every view, applies the theme colour, decides which sections show from preferences,
     * draws a first header from the intent extras, and then starts loadProfile and
     * loadUserInteractions, whose callbacks overwrite parts of that header.
     */
    private void initViews() {

        noteListener = this;
        apiService = ApiService2.getInstance(this);
        // Read once here; later assignments to these static fields in the other screens do not
        // reach this activity.
        bookmarkListenerOne = AttendeeFragment.bookmarkUpdateListener;
        bookmarkListenerTwo = PeopleYouShouldKnowActivity.bookmarkUpdateListener;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getDimensionPixelSize converts the dimension to whole pixels, so the fade in
        // onScrollChanged works in the same units as the scroll offset.
        maxHeaderHeight = getResources().getDimensionPixelSize(R.dimen._220dp);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        toolbarImage = toolbar.findViewById(R.id.toolbar_image);

        // The toolbar's own title is hidden because toolbarTitle is a custom view whose alpha
        // onScrollChanged controls.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        interestFlowLayout = (FlowLayout) findViewById(R.id.flow);
        backgroundImage = findViewById(R.id.ivBackground);
        takeNoteIcon = findViewById(R.id.imgTakeNote);
        takeNoteText = findViewById(R.id.tvTakeNote);


        backButton = findViewById(R.id.ivBackButton);
        lookingForIcon = findViewById(R.id.ivLookingFor);
        interestsIcon = findViewById(R.id.ivInterests);
        industryIcon = findViewById(R.id.ivIndustry);
        viewAllButton = findViewById(R.id.btnViewAll);
        buttonsRow = findViewById(R.id.rowButtons);

        expandableText=findViewById(R.id.expandable_text);
        expandableText.setClickable(false);
        expandableText.setLinksClickable(true);
        expandableText.setLinkTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        expandableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        scrollView = findViewById(com.torritra.preview.R.id.scrollView);
        scrollView.setScrollViewCallbacks(this);

        myProfileLayout = findViewById(R.id.linearMyProfile);
        myProfileInterestsLayout = findViewById(R.id.linearMyProfileInterests);

        otherProfileLayout = findViewById(R.id.linearOtherProfile);
        otherProfileInterestsLayout = findViewById(R.id.linearOtherProfileInterests);
        shadowLayout = findViewById(R.id.linearShadow);
        myBusinessCardLayout = findViewById(R.id.linearMyBusinessCard);
        myFavouritesLayout = findViewById(R.id.linearMyFavourites);
        myNotesLayout = findViewById(R.id.linearMyNotes);
        myMeetingsLayout = findViewById(R.id.linearMyMeetings);
        attendeeName = findViewById(R.id.tvAttendeeName);
        designationText = findViewById(R.id.tvDesignation);
        companyText = findViewById(R.id.tvCompany);
        myDescriptionText = findViewById(R.id.tvMyDescription);
        attendeeProfileImage = findViewById(R.id.ivAttendeeProfile);
        aboutText = findViewById(R.id.tvAbout);
        mutualConnectionText = findViewById(R.id.tvMutualConnection);
        attendeeBookmark = findViewById(R.id.ivAttendeeBookmark);
        bookmarkText = findViewById(R.id.tvAttendeeeBookmark);
        interestGrid = findViewById(R.id.gridInterest);
        selectInterestLayout = findViewById(R.id.linSelectInterest);
        // Three stretched columns with expanded height. The grid is hidden in both branches of the
        // interest handling, though its adapter is still kept in sync with interestList.
        interestGrid.setExpanded(true);
        interestGrid.setColumnWidth(GridView.AUTO_FIT);
        interestGrid.setNumColumns(3);
        interestGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        lookingForLayout = findViewById(R.id.linearLookingFor);
        offeringLayout = findViewById(R.id.linearOffering);
        lookingOfferingLayout = findViewById(R.id.linearMainLoogkingOffering);
        myActivitiesLayout = findViewById(R.id.linearMyActivities);

        lookingForDivider = findViewById(R.id.viewLookingFor);
        lookingForDetail = findViewById(R.id.tvLookingForDetail);

        offeringDetail = findViewById(R.id.tvOfferingDetail);
        offeringEditIcon = findViewById(R.id.ivOfferingEdit);
        industryDetail = findViewById(R.id.tvIndustryDetail);
        industryLayout = findViewById(R.id.linearMainIndusty);
        recommendationLayout = findViewById(R.id.linearRecommendationMain);
        shadowLayout1 = findViewById(R.id.linearShadow1);
        shadowLayout2 = findViewById(R.id.linearShadow2);
        shadowLayout3 = findViewById(R.id.linearShadow3);
        shadowLayout4 = findViewById(R.id.linearShadow4);
        shadowLayout5 = findViewById(R.id.linearShadow5);
        recommendationImage1 = findViewById(R.id.ivRecomendation1);
        recommendationImage2 = findViewById(R.id.ivRecomendation2);
        recommendationImage3 = findViewById(R.id.ivRecomendation3);
        recommendationImage4 = findViewById(R.id.ivRecomendation4);
        recommendationImage5 = findViewById(R.id.ivRecomendation5);

        bookmarkLayout = findViewById(R.id.linearAttendeeBookmark);
        attendeeBusinessCardLayout = findViewById(R.id.linearAttendeeBusinessCard);
        takeNoteLayout = findViewById(R.id.linearAttendeeTakeNote);
        aboutInterestLayout = findViewById(R.id.linearAboutAndInterest);
        mutualConnectionRecycler = findViewById(R.id.rvMutualConnection);
        mutualConnectionRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this));
        connectText = findViewById(R.id.tvConnect);
        facebookText = findViewById(R.id.tvFacebook);
        twitterText = findViewById(R.id.tvTwitter);
        linkedinText = findViewById(R.id.tvLinkedin);
        scoreText = findViewById(R.id.tvScore);
        lookingForTitle = findViewById(R.id.tvLookingFor);
        offeringTitle = findViewById(R.id.tvOffering);
        interestsTitle = findViewById(R.id.tvInterests);
        industryTitle = findViewById(R.id.tvIndustry);
        editProfileText = findViewById(R.id.tvEditProfile);
        tvMyActivities = findViewById(R.id.tvMyActivities);

        meetButton = findViewById(R.id.btnMeet);
        chatButton = findViewById(R.id.btnChat);
        viewAllButton = findViewById(R.id.btnViewAll);
        feedCountText = findViewById(R.id.txtFeedCount);
        meetingIcon = findViewById(R.id.imgMeeting);
        noteIcon = findViewById(R.id.imgNote);
        favouriteIcon = findViewById(R.id.imgFav);
        cardIcon = findViewById(R.id.imgCard);

        // The casts need these button backgrounds to be GradientDrawable in the layout, or they
        // throw ClassCastException. Color.parseColor throws IllegalArgumentException if the stored
        // theme colour is not a valid colour string.
        GradientDrawable shape = (GradientDrawable) meetButton.getBackground();
        shape.setColor(Color.parseColor(themeColor));

        shape = (GradientDrawable) chatButton.getBackground();
        shape.setColor(Color.parseColor(themeColor));

        shape = (GradientDrawable) viewAllButton.getBackground();
        shape.setColor(Color.parseColor(themeColor));


        backButton.getDrawable().setAlpha(255);
        backButton.setOnClickListener(this);
        viewAllButton.setOnClickListener(this);
        bookmarkLayout.setOnClickListener(this);
        facebookText.setOnClickListener(this);
        twitterText.setOnClickListener(this);
        linkedinText.setOnClickListener(this);
        industryIcon.setOnClickListener(this);
        selectInterestLayout.setOnClickListener(this);
        interestsIcon.setOnClickListener(this);
        editProfileText.setOnClickListener(this);
        myNotesLayout.setOnClickListener(this);
        myMeetingsLayout.setOnClickListener(this);
        myBusinessCardLayout.setOnClickListener(this);
        takeNoteLayout.setOnClickListener(this);
        myActivitiesLayout.setOnClickListener(this);
        // Must run after every view it colours is bound. It also hides the five recommendation
        // shadows, which loadUserInteractions shows again only when it has at least five
        // recommendations.
        applyThemeColors();
        otherProfileInterestsLayout.setVisibility(View.GONE);
        otherProfileLayout.setVisibility(View.GONE);
        myProfileLayout.setVisibility(View.VISIBLE);
        // Only the exact value "NO", in any letter case, hides a section; an empty or missing
        // preference leaves it visible. The same rule applies to the industry, looking-for and
        // offering checks below.
        if(generalHelper.getPreference("interest_is_active").equalsIgnoreCase("NO")){
            myProfileInterestsLayout.setVisibility(View.GONE);
        }
        else{
            myProfileInterestsLayout.setVisibility(View.VISIBLE);
        }
        editProfileText.setVisibility(View.VISIBLE);
        lookingForIcon.setVisibility(View.VISIBLE);
        industryIcon.setVisibility(View.VISIBLE);
        industryIcon.setVisibility(View.VISIBLE);
        aboutInterestLayout.setVisibility(View.VISIBLE);
        lookingOfferingLayout.setVisibility(View.VISIBLE);

        if(generalHelper.getPreference("industry_is_active").equalsIgnoreCase("NO")){
            industryLayout.setVisibility(View.GONE);
        }else{
            industryLayout.setVisibility(View.VISIBLE);
        }

        if(generalHelper.getPreference("interest_is_active").equalsIgnoreCase("NO")){
            aboutInterestLayout.setVisibility(View.GONE);
        }else{
            aboutInterestLayout.setVisibility(View.VISIBLE);
        }

        // When looking-for is switched off, the offering edit icon is shown so
        // LookingForOfferingActivity stays reachable; when looking-for is on, its own icon is the
        // entry point and the offering icon is hidden.
        if (generalHelper.getPreference("looking_for_is_active").equalsIgnoreCase("NO")) {
            lookingForDetail.setVisibility(View.GONE);
            lookingForLayout.setVisibility(View.GONE);
            offeringEditIcon.setVisibility(View.VISIBLE);
        } else {
            lookingForDetail.setVisibility(View.VISIBLE);
            lookingForLayout.setVisibility(View.VISIBLE);
            offeringEditIcon.setVisibility(View.GONE);
        }
        if (generalHelper.getPreference("offering_is_active").equalsIgnoreCase("NO")) {
            offeringDetail.setVisibility(View.GONE);
            offeringLayout.setVisibility(View.GONE);
        } else {
            offeringDetail.setVisibility(View.VISIBLE);
            offeringLayout.setVisibility(View.VISIBLE);
        }

        // The divider only separates two visible blocks. For example, looking-for "NO" and
        // offering on hides the divider but keeps the outer layout.
        if(lookingForLayout.getVisibility() == View.VISIBLE && offeringLayout.getVisibility() == View.VISIBLE){
            lookingForDivider.setVisibility(View.VISIBLE);
        }else{
            lookingForDivider.setVisibility(View.GONE);
        }

        // The outer block is hidden only when both inner blocks are hidden, so with both
        // preferences "NO" the whole looking-for and offering card disappears.
        if(lookingForLayout.getVisibility() != View.VISIBLE && offeringLayout.getVisibility() != View.VISIBLE){
            lookingOfferingLayout.setVisibility(View.GONE);
        }else{
            lookingOfferingLayout.setVisibility(View.VISIBLE);
        }

        // The same GradientDrawable requirement as the buttons applies to these four icon
        // backgrounds.
        GradientDrawable gradientDrawable = (GradientDrawable) meetingIcon.getBackground();
        gradientDrawable.setColor(Color.parseColor(themeColor));
        gradientDrawable = (GradientDrawable) cardIcon.getBackground();
        gradientDrawable.setColor(Color.parseColor(themeColor));
        gradientDrawable = (GradientDrawable) favouriteIcon.getBackground();
        gradientDrawable.setColor(Color.parseColor(themeColor));
        gradientDrawable = (GradientDrawable) noteIcon.getBackground();
        gradientDrawable.setColor(Color.parseColor(themeColor));

        // A null name hides the view, but an empty name still shows it with empty text.
        // Designation and company below hide on both null and empty.
        if (attendeeFullName != null) {
            attendeeName.setVisibility(View.VISIBLE);
            attendeeName.setText(attendeeFullName.trim());
        } else {
            attendeeName.setVisibility(View.GONE);
        }

        if (designation != null && !designation.equalsIgnoreCase("")) {
            designationText.setVisibility(View.VISIBLE);
            designationText.setText(designation.trim());
        } else {
            designationText.setVisibility(View.GONE);
        }

        if(organisation != null && !organisation.equalsIgnoreCase("")) {
            companyText.setText(organisation.trim());
            companyText.setVisibility(View.VISIBLE);
        }else{
            companyText.setVisibility(View.GONE);
        }


        // The placeholder depends on the first character of the name. "maria" gives "M" with the
        // true flag, while a name starting with a digit or symbol, or an empty name, gives the
        // generic placeholder from "" and false.
        if (attendeeFullName != null && !attendeeFullName.equals("") && GeneralHelper.isLetter("" + attendeeFullName.charAt(0))) {
            initialsPlaceholder = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, ("" + attendeeFullName.charAt(0)).toUpperCase(), true);
        } else {
            initialsPlaceholder = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
        }


        // Four cases: placeholder and photo show the photo with the placeholder as thumbnail;
        // placeholder only shows the placeholder; photo only shows the photo without a thumbnail;
        // neither makes the view INVISIBLE, so it keeps its space in the layout. The blurred
        // header follows the same inputs.
        if (!initialsPlaceholder.isEmpty()) {
            attendeeProfileImage.setVisibility(View.VISIBLE);
            if (!profileImageUrl.isEmpty()) {
                Glide.with(this)
                        .asBitmap()
                        .load(profileImageUrl)
                        .thumbnail(Glide.with(this).asBitmap().load(initialsPlaceholder))
                        .into(attendeeProfileImage);

                loadBlurredBackground(initialsPlaceholder, profileImageUrl);
            } else {
                Glide.with(this)
                        .asBitmap()
                        .load(initialsPlaceholder)
                        .thumbnail(Glide.with(this).asBitmap().load(initialsPlaceholder))
                        .into(attendeeProfileImage);
                loadBlurredBackground(initialsPlaceholder, "");
            }
        } else {
            if (!profileImageUrl.isEmpty()) {
                attendeeProfileImage.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .asBitmap()
                        .load(profileImageUrl)
                        .into(attendeeProfileImage);

                loadBlurredBackground("", profileImageUrl);
            } else {
                if (initialsPlaceholder.isEmpty() && profileImageUrl.isEmpty()) {
                    attendeeProfileImage.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Only the exact value "1" shows these buttons. They sit in buttonsRow, which is hidden
        // just below in every case.
        if (generalHelper.getPreference("attendee_is_meeting_show").equalsIgnoreCase("1")) {
            meetButton.setVisibility(View.VISIBLE);
        } else {
            meetButton.setVisibility(View.GONE);
        }

        if (generalHelper.getPreference("attendee_is_chat_show").equalsIgnoreCase("1")) {
            chatButton.setVisibility(View.VISIBLE);
        } else {
            chatButton.setVisibility(View.GONE);
        }
        generalHelper.printLog("cameFrom", "" + cameFrom);

        // Hidden unconditionally on this screen, so the meet and chat visibility above has no
        // visible effect while the row stays GONE.
        buttonsRow.setVisibility(View.GONE);

        // Boolean preferences control the four shortcut tiles. A tile that is GONE also receives
        // no taps, even though its click listener stays attached.
        if (generalHelper.getBooleanPreference("show_card")) {
            myBusinessCardLayout.setVisibility(View.VISIBLE);
        } else {
            myBusinessCardLayout.setVisibility(View.GONE);
        }

        if (generalHelper.getBooleanPreference("show_favourites")) {
            myFavouritesLayout.setVisibility(View.VISIBLE);
        } else {
            myFavouritesLayout.setVisibility(View.GONE);
        }

        if (generalHelper.getBooleanPreference("show_notes")) {
            myNotesLayout.setVisibility(View.VISIBLE);
        } else {
            myNotesLayout.setVisibility(View.GONE);
        }

        if (generalHelper.getBooleanPreference("show_meeting")) {
            myMeetingsLayout.setVisibility(View.VISIBLE);
        } else {
            myMeetingsLayout.setVisibility(View.GONE);
        }

        // The adapter must exist before loadProfile, because the view_profile callback calls
        // notifyDataSetChanged on it.
        interestAdapter = new InterestGridAdapter(activity, interestList);
        interestGrid.setAdapter(interestAdapter);

        // Two independent requests, each with its own loading dialog; their callbacks can arrive
        // in either order because they write to different views, except that both may change
        // mutualConnectionText.
        loadProfile(targetUserId);
        loadUserInteractions();

        toolbarTitle.setTypeface(typeface);
        editProfileText.setTypeface(typeface);
        scoreText.setTypeface(typeface);
        lookingForTitle.setTypeface(typeface);
        lookingForDetail.setTypeface(typeface);
        offeringTitle.setTypeface(typeface);
        offeringDetail.setTypeface(typeface);
        interestsTitle.setTypeface(typeface);
        industryTitle.setTypeface(typeface);
        industryDetail.setTypeface(typeface);
        attendeeName.setTypeface(typeface);
        designationText.setTypeface(typeface);
        companyText.setTypeface(typeface);
        tvMyActivities.setTypeface(typeface);
        mutualConnectionText.setTypeface(typeface);
        connectText.setTypeface(typeface);
        facebookText.setTypeface(typeface);
        twitterText.setTypeface(typeface);
        designationText.setTypeface(typeface);
        linkedinText.setTypeface(typeface);
        bookmarkText.setTypeface(typeface);
        expandableText.setTypeface(typeface);

        // Both icons open the same looking-for and offering editor, tagged with this screen's name
        // as "cameFrom".
        lookingForIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LookingForOfferingActivity.class);
                intent.putExtra("cameFrom", "EditProfileActivity");
                startActivity(intent);
            }
        });
        offeringEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LookingForOfferingActivity.class);
                intent.putExtra("cameFrom", "EditProfileActivity");
                startActivity(intent);
            }
        });

        // The heading depends on whether the shown id equals the stored user id; an empty target
        // id never matches a non-empty stored id.
        if(targetUserId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))){
            tvMyActivities.setText(getResources().getString(R.string.my_activities));
        }else{
            tvMyActivities.setText(getResources().getString(R.string.user_activities));
        }
    }

    /**
     * Fetches the post count and recommendations for targetUserId. Offline, nothing is requested
     * and the activity layout, the recommendation section and the mutual-connection views keep
     * whatever state initViews left them in.
     */
    private void loadUserInteractions() {
        if (NetworkUtil.isConnected(this)) {
            // Non-cancelable, so the screen stays blocked until one of the callbacks dismisses it.
            LoadingDialog loadingDialog = new LoadingDialog(this, false);
            loadingDialog.show();
            loadingDialog.setCancelable(false);

            BodyParameterClass bpc = new BodyParameterClass(generalHelper);
            bpc.target = targetUserId;
            apiService.callApi(this, "user_interaction", bpc, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {
                    if (response != null && response.getData() != null) {

                        // Post count comes as a string. Null, "" or "0" hides the activities tile;
                        // "1" gives "1 " plus the post string, and any other value, such as "12",
                        // gives "12 " plus the posts string.
                        if(response.getData().getFeedCount() != null && !response.getData().getFeedCount().equals("") && !response.getData().getFeedCount().equals("0")) {
                            myActivitiesLayout.setVisibility(View.VISIBLE);
                            if (response.getData().getFeedCount().equals("1")) {
                                feedCountText.setText(response.getData().getFeedCount() + " " + getResources().getString(R.string.post));
                            } else {
                                feedCountText.setText(response.getData().getFeedCount() + " " + getResources().getString(R.string.posts));
                            }
                        }else{
                            myActivitiesLayout.setVisibility(View.GONE);
                        }
                        // The section needs at least five entries and shows exactly the first
                        // five; a list of four hides the whole section. A null first name is
                        // passed as "" so loadRecommendationImage falls back to the generic
                        // placeholder.
                        if (response.getData().getRecomendedList() != null) {
                            if (response.getData().getRecomendedList().size() >= 5) {
                                recommendationLayout.setVisibility(View.VISIBLE);
                                if(response.getData().getRecomendedList().get(0).getFirstName()!= null) {
                                    loadRecommendationImage(response.getData().getRecomendedList().get(0).getFirstName(), recommendationImage1, response.getData().getRecomendedList().get(0).getProfilePictures());
                                } else{
                                    loadRecommendationImage("", recommendationImage1, response.getData().getRecomendedList().get(0).getProfilePictures());
                                }

                                if(response.getData().getRecomendedList().get(1).getFirstName()!= null) {
                                    loadRecommendationImage(response.getData().getRecomendedList().get(1).getFirstName(), recommendationImage2, response.getData().getRecomendedList().get(1).getProfilePictures());
                                } else{
                                    loadRecommendationImage("", recommendationImage2, response.getData().getRecomendedList().get(1).getProfilePictures());
                                }

                                if(response.getData().getRecomendedList().get(2).getFirstName()!= null) {
                                    loadRecommendationImage(response.getData().getRecomendedList().get(2).getFirstName(), recommendationImage3, response.getData().getRecomendedList().get(2).getProfilePictures());
                                } else{
                                    loadRecommendationImage("", recommendationImage3, response.getData().getRecomendedList().get(2).getProfilePictures());
                                }

                                if(response.getData().getRecomendedList().get(3).getFirstName()!= null) {
                                    loadRecommendationImage(response.getData().getRecomendedList().get(3).getFirstName(), recommendationImage4, response.getData().getRecomendedList().get(3).getProfilePictures());
                                } else{
                                    loadRecommendationImage("", recommendationImage4, response.getData().getRecomendedList().get(3).getProfilePictures());
                                }

                                if(response.getData().getRecomendedList().get(4).getFirstName()!= null) {
                                    loadRecommendationImage(response.getData().getRecomendedList().get(4).getFirstName(), recommendationImage5, response.getData().getRecomendedList().get(4).getProfilePictures());
                                } else{
                                    loadRecommendationImage("", recommendationImage5, response.getData().getRecomendedList().get(4).getProfilePictures());
                                }

                                // The shadows were hidden by applyThemeColors; they are shown
                                // again and tinted white only together with the five avatars.
                                shadowLayout1.setVisibility(View.VISIBLE);
                                shadowLayout2.setVisibility(View.VISIBLE);
                                shadowLayout3.setVisibility(View.VISIBLE);
                                shadowLayout4.setVisibility(View.VISIBLE);
                                shadowLayout5.setVisibility(View.VISIBLE);

                                shadowLayout1.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                                shadowLayout2.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                                shadowLayout3.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                                shadowLayout4.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                                shadowLayout5.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                            } else {
                                recommendationLayout.setVisibility(View.GONE);
                            }
                        } else {
                            mutualConnectionText.setVisibility(View.GONE);
                        }
                        // The mutual-connection list is hidden whenever data is present, and the
                        // line after the block also hides its label on every success path,
                        // including a null response.
                        mutualConnectionRecycler.setVisibility(View.GONE);
                    }
                    mutualConnectionText.setVisibility(View.GONE);

                    // Dismissal is wrapped because the dialog may already be detached if the
                    // activity finished while the request ran.
                    try {
                        if(loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onError(String t) {
                    try {
                        if(loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Loads one recommendation avatar into the given view. It uses the same first-letter
     * placeholder rule as the profile header, and the thumb picture path under "profile/thumb/"
     * rather than the original picture.
     */
    private void loadRecommendationImage(String name, ImageView recommendationImage1, ProfilePictures profilePicture) {
        String placeHolderImage = "", profileImage = "";
        // An empty name skips charAt, which would otherwise throw on "". For example, "lee" gives
        // the "L" placeholder and "" gives the generic one.
        if(!name.equals("") && GeneralHelper.isLetter("" + name.charAt(0))){
            placeHolderImage = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, ("" + name.charAt(0)).toUpperCase(), true);}
        else{
            placeHolderImage = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);}


        // A thumb is used only when the picture object, its thumb name and that name's text are
        // all present.
        if (profilePicture != null && profilePicture.getThumb() != null && !profilePicture.getThumb().equals("")) {
            profileImage = ApiClient.BASE_URL + "profile/thumb/" + profilePicture.getThumb();
        }


        // The branches match the profile header, except that with neither URL the view is not
        // touched at all and keeps whatever image it had.
        if (!placeHolderImage.isEmpty()) {
            if (!profileImage.isEmpty()) {
                Glide.with(activity)
                        .asBitmap()
                        .load(profileImage)
                        .thumbnail(Glide.with(activity).asBitmap().load(placeHolderImage))
                        .into(recommendationImage1);
            } else {
                Glide.with(activity)
                        .asBitmap()
                        .load(placeHolderImage)
                        .thumbnail(Glide.with(activity).asBitmap().load(placeHolderImage))
                        .into(recommendationImage1);
            }
        } else {
            if (!profileImage.isEmpty()) {
                Glide.with(activity)
                        .asBitmap()
                        .load(profileImage)
                        .into(recommendationImage1);
            }
        }
    }

    /**
     * Requests the full profile and fills every profile section from it. On a non-200 status, a
     * null response, a request error, no network or an empty id, it falls back to hiding the
     * optional sections and showing a zero activity score.
     */
    private void loadProfile(String profileId) {
        // An empty id never reaches the network; it goes straight to the hidden-sections fallback
        // at the end.
        if (!profileId.equalsIgnoreCase("") && profileId != null) {
            if (NetworkUtil.isConnected(this)) {

                final LoadingDialog loadingDialog = new LoadingDialog(this, false);
                loadingDialog.show();
                loadingDialog.setCancelable(false);

                BodyParameterClass bodyParameters = new BodyParameterClass(generalHelper);
                bodyParameters.target = profileId;

                // A local body is used here, not the shared bodyParameters field, so this request
                // does not change what a bookmark toggle sends.
                apiService.callApi(this, "view_profile", bodyParameters, new ApiCallback() {
                    @Override
                    public void onSuccess(MainResponse response) {
                        if (response != null) {
                            if (response.getStatus() == 200) {

                                if (response.getData() != null) {
                                    Data data = response.getData();
                                    // Stored before the views are filled so the edit button can
                                    // pass the latest server data on to EditProfilePersonalInfo.
                                    attendeeData = data;
                                    if (attendeeData != null) {
                                        // Name rules: both parts give "First Last"; one part gives
                                        // that part alone; neither hides the view and empties
                                        // attendeeFullName, which then yields the generic
                                        // placeholder below. For example, " Ana " and null give
                                        // "Ana".
                                        if (attendeeData.getFirstName() != null && attendeeData.getLastName() != null) {
                                            attendeeName.setVisibility(View.VISIBLE);
                                            attendeeName.setText(attendeeData.getFirstName().trim() + " "+ attendeeData.getLastName().trim());
                                            attendeeFullName = attendeeData.getFirstName().trim() + " " + attendeeData.getLastName().trim();
                                        } else if(attendeeData.getFirstName() != null){
                                            attendeeName.setVisibility(View.VISIBLE);
                                            attendeeName.setText(attendeeData.getFirstName().trim());
                                            attendeeFullName = attendeeData.getFirstName().trim();
                                        }else if(attendeeData.getLastName() != null){
                                            attendeeName.setVisibility(View.VISIBLE);
                                            attendeeName.setText(attendeeData.getLastName().trim());
                                            attendeeFullName = attendeeData.getLastName().trim();
                                        }else {
                                            attendeeName.setVisibility(View.GONE);
                                            attendeeName.setText("");
                                            attendeeFullName = "";
                                        }
                                        // The toolbar title uses the same text and stays
                                        // transparent until onScrollChanged fades it in.
                                        toolbarTitle.setText(attendeeFullName);
                                        if (attendeeData.getDesignation() != null && !attendeeData.getDesignation().equalsIgnoreCase("")) {
                                            designationText.setVisibility(View.VISIBLE);
                                            designationText.setText(attendeeData.getDesignation().trim());
                                        } else {
                                            designationText.setVisibility(View.GONE);
                                        }

                                        if(attendeeData.getOrganisationName() != null && !attendeeData.getOrganisationName().equalsIgnoreCase("")) {
                                            companyText.setText(attendeeData.getOrganisationName().trim());
                                            companyText.setVisibility(View.VISIBLE);
                                        }else{
                                            companyText.setVisibility(View.GONE);
                                        }


                                        // The placeholder is recomputed from the server name,
                                        // which can differ from the name passed in the extras.
                                        if (!attendeeFullName.equals("") && GeneralHelper.isLetter("" + attendeeFullName.charAt(0))) {
                                            initialsPlaceholder = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, ("" + attendeeFullName.charAt(0)).toUpperCase(), true);
                                        } else {
                                            initialsPlaceholder = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
                                        }


                                        // The original picture under "profile/" is used here, not
                                        // the thumb. If the response has no picture, the URL from
                                        // the extras is kept and loaded again.
                                        if (attendeeData.getProfilePictures() != null && attendeeData.getProfilePictures().getOrignal() != null && !attendeeData.getProfilePictures().getOrignal().equals("")) {
                                            profileImageUrl = ApiClient.BASE_URL + "profile/" + attendeeData.getProfilePictures().getOrignal();
                                        }

                                        if (!initialsPlaceholder.isEmpty()) {
                                            attendeeProfileImage.setVisibility(View.VISIBLE);
                                            if (!profileImageUrl.isEmpty()) {
                                                Glide.with(activity)
                                                        .asBitmap()
                                                        .load(profileImageUrl)
                                                        .thumbnail(Glide.with(activity).asBitmap().load(initialsPlaceholder))
                                                        .into(attendeeProfileImage);
                                                loadBlurredBackground(initialsPlaceholder, profileImageUrl);
                                            } else {
                                                Glide.with(activity)
                                                        .asBitmap()
                                                        .load(initialsPlaceholder)
                                                        .thumbnail(Glide.with(activity).asBitmap().load(initialsPlaceholder))
                                                        .into(attendeeProfileImage);
                                                loadBlurredBackground(initialsPlaceholder, "");
                                            }
                                        } else {
                                            if (!profileImageUrl.isEmpty()) {
                                                attendeeProfileImage.setVisibility(View.VISIBLE);
                                                Glide.with(activity)
                                                        .asBitmap()
                                                        .load(profileImageUrl)
                                                        .into(attendeeProfileImage);
                                                loadBlurredBackground("", profileImageUrl);
                                            } else {
                                                if (initialsPlaceholder.isEmpty() && profileImageUrl.isEmpty()) {
                                                    attendeeProfileImage.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                        }

                                        // A non-empty level is formatted by the helper and the
                                        // view is made visible. Otherwise the text reads " : 0"
                                        // after the label but the view's visibility is left as it
                                        // is.
                                        if (attendeeData.getActivityLevel() != null && !attendeeData.getActivityLevel().isEmpty()) {
                                            scoreText.setText(getResources().getString(R.string.activity_score) + " : " + generalHelper.formatActivityLevel(attendeeData.getActivityLevel()));
                                            scoreText.setVisibility(View.VISIBLE);
                                        } else {
                                            scoreText.setText(getResources().getString(R.string.activity_score) + " : 0");
                                        }

                                        if (attendeeData.getAbout() != null && !attendeeData.getAbout().equalsIgnoreCase("")) {
                                            aboutText.setText(attendeeData.getAbout());
                                            aboutText.setVisibility(View.VISIBLE);
                                        } else {
                                            aboutText.setVisibility(View.GONE);
                                        }

                                        // The same string shown on screen is saved under
                                        // "looking_for_ids", and an empty value saves "".
                                        // refreshSelectionLabels reads these keys back, so the two
                                        // methods must keep using the same keys. The same holds
                                        // for "offering_ids".
                                        if (attendeeData.getLookingfor() != null && !attendeeData.getLookingfor().equalsIgnoreCase("")) {
                                            lookingForDetail.setText(attendeeData.getLookingfor());
                                            generalHelper.setPreference("looking_for_ids", attendeeData.getLookingfor());
                                        } else {
                                            generalHelper.setPreference("looking_for_ids", "");
                                            lookingForDetail.setText(getResources().getString(R.string.none));
                                        }

                                        if (attendeeData.getOffering() != null && !attendeeData.getOffering().equalsIgnoreCase("")) {
                                            offeringDetail.setText(attendeeData.getOffering());
                                            generalHelper.setPreference("offering_ids", attendeeData.getOffering());
                                        } else {
                                            generalHelper.setPreference("offering_ids", "");
                                            offeringDetail.setText(getResources().getString(R.string.none));
                                        }

                                        // An empty industry shows the "select your" prompt built
                                        // from the industry_name preference, the same text
                                        // onCreate sets first.
                                        if (attendeeData.getIndustry() != null && !attendeeData.getIndustry().equalsIgnoreCase("")) {
                                            industryDetail.setText(attendeeData.getIndustry());
                                        } else {
                                            industryDetail.setText(getResources().getString(R.string.select_your) + " " + generalHelper.getPreference("industry_name"));
                                        }

                                        // Only "YES", in any letter case, counts as bookmarked.
                                        // Both states use the same hollow icon and differ only in
                                        // tint and text colour; the selected flag on the layout is
                                        // what toggleBookmark reads as the current state.
                                        if (attendeeData.getIsFav() != null && attendeeData.getIsFav().equalsIgnoreCase("YES")) {
                                            bookmarkText.setTextColor(Color.parseColor(themeColor));
                                            attendeeBookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_hollow));
                                            attendeeBookmark.setColorFilter(Color.parseColor(themeColor));
                                            bookmarkLayout.setSelected(true);
                                        } else {
                                            bookmarkText.setTextColor(getResources().getColor(R.color.textPrimary));
                                            attendeeBookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_hollow));
                                            attendeeBookmark.setColorFilter(getResources().getColor(R.color.textPrimary));
                                            bookmarkLayout.setSelected(false);
                                        }

                                        // The list is refilled in place, the grid is kept hidden,
                                        // and the interests are shown as chips in the flow layout
                                        // instead.
                                        if (attendeeData.getIntrests() != null && !attendeeData.getIntrests().isEmpty()) {
                                            interestGrid.setVisibility(View.GONE);
                                            interestList.clear();
                                            interestList.addAll(attendeeData.getIntrests());
                                            interestAdapter.notifyDataSetChanged();
                                            // The interests are saved as a JSON array of strings
                                            // so refreshSelectionLabels can parse them back. For
                                            // example, ["Design","AI"] is written as the text
                                            // ["Design","AI"].
                                            JSONArray jsonArray = new JSONArray();
                                            if (interestList != null && interestList.size() > 0) {
                                                for (int i = 0; i < interestList.size(); i++) {
                                                    jsonArray.put(interestList.get(i));
                                                }
                                            }
                                            generalHelper.setPreference("interests_ids", jsonArray.toString());

                                            selectInterestLayout.setVisibility(View.GONE);

                                            // One chip is appended per interest; this loop does
                                            // not first remove chips already in the layout.
                                            for (int i = 0; i < attendeeData.getIntrests().size(); i++) {
                                                interestFlowLayout.addView(createInterestChip(attendeeData.getIntrests().get(i)));
                                            }

                                        } else {
                                            // An empty or null interest list clears the stored
                                            // value and shows the "select interest" prompt instead
                                            // of chips.
                                            generalHelper.setPreference("interests_ids", "");
                                            selectInterestLayout.setVisibility(View.VISIBLE);
                                            interestGrid.setVisibility(View.GONE);
                                        }
                                        otherProfileInterestsLayout.setVisibility(View.GONE);
                                        // A blank link hides its label and stores "" so onClick
                                        // ignores taps; a non-blank link is kept for onClick to
                                        // open.
                                        if (attendeeData.getFacebookUrl() != null && !attendeeData.getFacebookUrl().equalsIgnoreCase("")) {
                                            facebookUrl = attendeeData.getFacebookUrl();
                                            facebookText.setVisibility(View.VISIBLE);
                                        } else {
                                            facebookText.setVisibility(View.GONE);
                                            facebookUrl = "";
                                        }

                                        if (attendeeData.getTwitterUrl() != null && !attendeeData.getTwitterUrl().equalsIgnoreCase("")) {
                                            twitterUrl = attendeeData.getTwitterUrl();
                                            twitterText.setVisibility(View.VISIBLE);
                                        } else {
                                            twitterText.setVisibility(View.GONE);
                                            twitterUrl = "";
                                        }

                                        if (attendeeData.getLinkdinUrl() != null && !attendeeData.getLinkdinUrl().equalsIgnoreCase("")) {
                                            linkedinUrl = attendeeData.getLinkdinUrl();
                                            linkedinText.setVisibility(View.VISIBLE);
                                        } else {
                                            linkedinText.setVisibility(View.GONE);
                                            linkedinUrl = "";
                                        }

                                        // The "connect" heading shows when at least one of the
                                        // three social labels is visible.
                                        if (facebookText.getVisibility() == View.VISIBLE || twitterText.getVisibility() == View.VISIBLE || linkedinText.getVisibility() == View.VISIBLE) {
                                            connectText.setVisibility(View.VISIBLE);
                                        } else {
                                            connectText.setVisibility(View.GONE);
                                        }

                                        // Only "YES", in any letter case, marks an existing note
                                        // and tints the take-note icon and text with the theme
                                        // colour; updateNote later changes the same two views when
                                        // a note is saved.
                                        if (attendeeData.getNote() != null && attendeeData.getNote().equalsIgnoreCase("YES")) {
                                            takeNoteIcon.setColorFilter(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                                            takeNoteText.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                                        } else {
                                            takeNoteIcon.setColorFilter(getResources().getColor(R.color.textPrimary));
                                            takeNoteText.setTextColor(getResources().getColor(R.color.textPrimary));
                                        }

                                    }
                                }
                            } else {

                                // Non-200 status: the optional sections are hidden and the
                                // server's status and message are shown through the helper's API
                                // error display.
                                scoreText.setText(getResources().getString(R.string.activity_score) + " : 0");
                                aboutText.setVisibility(View.GONE);
                                offeringDetail.setVisibility(View.GONE);
                                offeringLayout.setVisibility(View.GONE);
                                lookingOfferingLayout.setVisibility(View.GONE);
                                industryLayout.setVisibility(View.GONE);
                                aboutInterestLayout.setVisibility(View.GONE);
                                facebookText.setVisibility(View.GONE);
                                linkedinText.setVisibility(View.GONE);
                                twitterText.setVisibility(View.GONE);
                                connectText.setVisibility(View.GONE);
                                recommendationLayout.setVisibility(View.GONE);

                                generalHelper.showApiError(activity, EditProfileActivity.this, "" + response.getStatus(), "" + response.getMessage());

                            }
                        } else {

                            // Null response: the same sections are hidden, but no error is shown.
                            scoreText.setText(getResources().getString(R.string.activity_score) + " : 0");
                            aboutText.setVisibility(View.GONE);
                            offeringDetail.setVisibility(View.GONE);
                            offeringLayout.setVisibility(View.GONE);
                            lookingOfferingLayout.setVisibility(View.GONE);
                            industryLayout.setVisibility(View.GONE);
                            aboutInterestLayout.setVisibility(View.GONE);
                            facebookText.setVisibility(View.GONE);
                            linkedinText.setVisibility(View.GONE);
                            twitterText.setVisibility(View.GONE);
                            connectText.setVisibility(View.GONE);
                            recommendationLayout.setVisibility(View.GONE);

                        }

                        // Reached after every response branch, so the dialog is closed whether or
                        // not the profile could be shown.
                        try {
                            if(loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String t) {
                        try {
                            if(loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        scoreText.setText(getResources().getString(R.string.activity_score) + " : 0");
                        aboutText.setVisibility(View.GONE);
                        offeringDetail.setVisibility(View.GONE);
                        offeringLayout.setVisibility(View.GONE);
                        lookingOfferingLayout.setVisibility(View.GONE);
                        industryLayout.setVisibility(View.GONE);
                        aboutInterestLayout.setVisibility(View.GONE);
                        facebookText.setVisibility(View.GONE);
                        linkedinText.setVisibility(View.GONE);
                        twitterText.setVisibility(View.GONE);
                        connectText.setVisibility(View.GONE);
                    }
                });

            } else {

                // Offline: no dialog and no request, only the fallback layout.
                scoreText.setText(getResources().getString(R.string.activity_score) + " : 0");
                aboutText.setVisibility(View.GONE);
                offeringDetail.setVisibility(View.GONE);
                offeringLayout.setVisibility(View.GONE);
                lookingOfferingLayout.setVisibility(View.GONE);
                industryLayout.setVisibility(View.GONE);
                aboutInterestLayout.setVisibility(View.GONE);
                facebookText.setVisibility(View.GONE);
                linkedinText.setVisibility(View.GONE);
                twitterText.setVisibility(View.GONE);
                connectText.setVisibility(View.GONE);
                recommendationLayout.setVisibility(View.GONE);
            }
        } else {

            scoreText.setText(getResources().getString(R.string.activity_score) + " : 0");
            aboutText.setVisibility(View.GONE);
            offeringDetail.setVisibility(View.GONE);
            offeringLayout.setVisibility(View.GONE);
            lookingOfferingLayout.setVisibility(View.GONE);
            industryLayout.setVisibility(View.GONE);
            aboutInterestLayout.setVisibility(View.GONE);
            facebookText.setVisibility(View.GONE);
            linkedinText.setVisibility(View.GONE);
            twitterText.setVisibility(View.GONE);
            connectText.setVisibility(View.GONE);
            recommendationLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Builds one interest chip: a centred TextView in the shared typeface with the profile card
     * background, 12sp text (setTextSize with a float uses scaled pixels), wrap-content size, and
     * padding of 12, 6, 10 and 8 scaled dimensions for left, top, right and bottom.
     */
    private TextView createInterestChip(String name) {
        TextView view = new TextView(activity);
        view.setTypeface(typeface);
        view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.WRAP_CONTENT));
        view.setBackground(activity.getResources().getDrawable(R.drawable.attendee_profile_card));
        view.setTextColor(activity.getResources().getColor(R.color.event_feed_textPrimary));
        view.setTextSize(12f);
        view.setText(name);
        view.setGravity(Gravity.CENTER);
        view.setPadding(
                (int) getResources().getDimension(R.dimen._12sdp),
                (int) getResources().getDimension(R.dimen._6sdp),
                (int) getResources().getDimension(R.dimen._10sdp),
                (int) getResources().getDimension(R.dimen._8sdp));
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {
            case R.id.ivBackButton:
                // Calls the superclass back handling directly, not this class's own.
                super.onBackPressed();
                break;
            // The interests icon and the "select interest" prompt open the same filter screen with
            // the same "interests_edit_profile" mode.
            case R.id.ivInterests:
                intent = new Intent(getApplicationContext(), AttendeeFilterDetail.class);
                intent.putExtra("selectedFilter", "interests_edit_profile");
                break;
            case R.id.ivIndustry:
                intent = new Intent(getApplicationContext(), AttendeeFilterDetail.class);
                intent.putExtra("selectedFilter", "industry_edit_profile");
                break;
            case R.id.linSelectInterest:
                intent = new Intent(getApplicationContext(), AttendeeFilterDetail.class);
                intent.putExtra("selectedFilter", "interests_edit_profile");
                break;
            case R.id.linearAttendeeBookmark:
                // Bookmarking is ignored when not logged in; unlike the note case, no login screen
                // is opened.
                if (generalHelper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                    toggleBookmark();
                }
                break;
            case R.id.linearAttendeeTakeNote:
                // A logged-in user with a known target gets the note dialog for an ATTENDEE note,
                // with -1 as the position and the name as currently shown. A logged-out user is
                // sent to LoginActivity in a new task.
                if (generalHelper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                    if(targetUserId != null && !targetUserId.isEmpty()) {
                        BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
                        bodyParameterClass.target = targetUserId;
                        bodyParameterClass.note_type = "ATTENDEE";
                        generalHelper.showNoteDialog(activity, getApplicationContext(), bodyParameterClass, -1, attendeeName.getText().toString());
                    }
                }else{
                    intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("camefrom", "AttendeeProfileActivity");
                }
                break;
            case R.id.linearMyBusinessCard:
                intent = new Intent(this, BusinessCardListActivity.class);
                intent.putExtra("camefrom", "EditProfileActivty");
                break;
            case R.id.linearMyNotes:
                intent = new Intent(getApplicationContext(), NoteListActivity.class);
                intent.putExtra("camefrom", "EditProfileActivty");
                intent.putExtra("targetId", targetUserId);
                break;
            case R.id.linearMyMeetings:
                intent = new Intent(getApplicationContext(), MeetingListActivity.class);
                intent.putExtra("camefrom", "EditProfileActivty");
                intent.putExtra("targetId", targetUserId);
                break;
            case R.id.tvEditProfile:
                intent = new Intent(getApplicationContext(), EditProfilePersonalInfo.class);
                intent.putExtra("camefrom", "EditProfileActivty");
                // Passes the last loaded profile; it is null until view_profile or
                // onProfileUpdated has supplied one.
                intent.putExtra("attendeeData", attendeeData);
                break;

            case R.id.btnViewAll:
                intent = new Intent(this, PeopleYouShouldKnowActivity.class);
                intent.putExtra("targetId", targetUserId);
                break;
            case R.id.tvFacebook:
                // Each link opens only when it is non-empty, which matches the visibility of its
                // label.
                if(facebookUrl != null && !facebookUrl.isEmpty()){
                    generalHelper.openSocialProfile(activity, "facebook",facebookUrl,null, null);
                }
                break;
            case R.id.tvLinkedin:
                if(linkedinUrl != null && !linkedinUrl.isEmpty()){
                    generalHelper.openSocialProfile(activity, "linkedin",linkedinUrl,null, null);
                }
                break;
            case R.id.tvTwitter:
                if(twitterUrl != null && !twitterUrl.isEmpty()){
                    generalHelper.openSocialProfile(activity, "twitter",twitterUrl,null, null);
                }
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onScrollChanged(int currentScrollY, boolean firstScroll, boolean dragging) {
        float alpha = Math.min(1, (float) currentScrollY / maxHeaderHeight);
        toolbarImage.setAlpha(alpha);
        // The title stays fully transparent until the image alpha reaches 0.5, then jumps to alpha
        // plus 0.2. For example, a scroll of 200 of 660 gives 0.30, so the title is hidden; 330
        // gives 0.5, so the title is 0.7.
        if (alpha / 2 >= 0.25) {
            toolbarTitle.setAlpha((float) (alpha + 0.2));
        } else {
            toolbarTitle.setAlpha(0);
        }
    }

    @Override
    public void onScrollStateChanged(ScrollState scrollState) {

    }

    @Override
    public void onUpOrCancelMotionEvent() {

    }


    @Override
    public void updateNote(int position, String targetId, String targetType, String note) {

        if ((targetType.equalsIgnoreCase("") || targetType.equalsIgnoreCase("ATTENDEE")) &&
                targetId.equalsIgnoreCase(targetUserId)) {

            if (!note.isEmpty()) {
                takeNoteIcon.setColorFilter(Color.parseColor(themeColor));
                takeNoteText.setTextColor(Color.parseColor(themeColor));
            } else if (note.isEmpty()) {
                takeNoteIcon.setColorFilter(getResources().getColor(R.color.textPrimary));
                takeNoteText.setTextColor(getResources().getColor(R.color.textPrimary));
            }
        }
    }

    /**
     * Flips the bookmark at once and sends the new state. On success with a message the two
     * captured list listeners are told; on failure or a non-200 status the UI is put back to its
     * earlier state. Nothing happens offline or without a target id.
     */
    public void toggleBookmark() {

        if (NetworkUtil.isConnected(getApplicationContext())) {

            if (targetUserId != null && !targetUserId.equals("")) {

                // Fields are written into the shared bodyParameters, so the success callback later
                // reads the bookmark value from this same object.
                bodyParameters.user_id = "" + targetUserId;
                bodyParameters.user_type = "ATTENDEE";

                // Runs cancelAll on the shared service before each bookmark request is issued.
                apiService.cancelAll();
                // Captured before the flip so the error path knows which state to restore.
                final boolean wasSelected = bookmarkLayout.isSelected();

                // The selected flag decides the direction: selected sends "No" and shows the
                // primary text colour, unselected sends "YES" and shows the theme colour.
                if (bookmarkLayout.isSelected()) {

                    bodyParameters.bookmark = "No";
                    bookmarkText.setTextColor(getResources().getColor(R.color.textPrimary));
                    attendeeBookmark.setColorFilter(getResources().getColor(R.color.textPrimary));
                    attendeeBookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_hollow));
                    bookmarkLayout.setSelected(false);
                } else {
                    bodyParameters.bookmark = "YES";
                    bookmarkText.setTextColor(Color.parseColor(themeColor));
                    attendeeBookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_hollow));
                    attendeeBookmark.setColorFilter(Color.parseColor(themeColor));
                    bookmarkLayout.setSelected(true);
                }

                apiService.bookmarkUser(activity, bodyParameters, new ApiCallback() {
                    @Override
                    public void onSuccess(MainResponse response) {
                        if (response != null) {

                            // Listeners are told only on status 200 with a non-empty message, and
                            // they receive the same "YES" or "No" value that was sent.
                            if (response.getStatus() == 200) {
                                if (response.getMessage() != null && !response.getMessage().equals("")) {
                                    if (bookmarkListenerOne != null) {
                                        bookmarkListenerOne.onBookmarkUpdated(bodyParameters.user_type, Utility.LIST_TYPE, selectedPosition, targetUserId, bodyParameters.bookmark);

                                    }
                                    if (bookmarkListenerTwo != null) {
                                        bookmarkListenerTwo.onBookmarkUpdated(bodyParameters.user_type, Utility.LIST_TYPE, selectedPosition, targetUserId, bodyParameters.bookmark);
                                    }
                                }
                                generalHelper.printLog("Bookmark_response", response.getMessage());
                            } else {
                                generalHelper.showApiError(activity, EditProfileActivity.this, "" + response.getStatus(), "" + response.getMessage());
                                // A non-200 status shows the error and then runs the same rollback
                                // as a failed request.
                                onError("" + response.getStatus());
                            }
                        }
                    }

                    @Override
                    public void onError(String t) {
                        generalHelper.printLog("Bookmark_response_err", "" + t);
                        // Rollback runs only while the selected flag still differs from
                        // wasSelected. Only colours and the selected flag are restored, since the
                        // icon is the same in both states.
                        if (bookmarkLayout.isSelected() != wasSelected) {
                            if (wasSelected) {
                                bookmarkText.setTextColor(Color.parseColor(themeColor));
                                attendeeBookmark.setColorFilter(Color.parseColor(themeColor));
                            } else {
                                bookmarkText.setTextColor(getResources().getColor(R.color.textPrimary));
                                attendeeBookmark.setColorFilter(getResources().getColor(R.color.textPrimary));
                            }
                            bookmarkLayout.setSelected(wasSelected);
                        }
                    }
                });
            }
        }
    }


    @Override
    public void refreshSelectionLabels(boolean value) {
        if (!generalHelper.getPreference("looking_for_ids").equalsIgnoreCase("")) {
            lookingForDetail.setText(generalHelper.getPreference("looking_for_ids"));
        } else {
            lookingForDetail.setText(getResources().getString(R.string.none));
        }

        if (!generalHelper.getPreference("offering_ids").equalsIgnoreCase("")) {
            offeringDetail.setText(generalHelper.getPreference("offering_ids"));
        } else {
            offeringDetail.setText(getResources().getString(R.string.none));
        }

        if (!generalHelper.getPreference("industry_editprofile_ids").equalsIgnoreCase("")) {
            industryDetail.setText( generalHelper.getPreference("industry_editprofile_ids"));
        } else {
            industryDetail.setText(getResources().getString(R.string.select_your) + " " + generalHelper.getPreference("industry_name"));
        }

        // Interests are rebuilt from the stored JSON array, skipping empty strings. For example,
        // ["Design","","AI"] gives two entries and two chips.
        if (!generalHelper.getPreference("interests_ids").equalsIgnoreCase("")) {
            interestList.clear();

            // If parsing fails, the list keeps only the entries read before the error, and the
            // chips are built from that partial list.
            try {
                JSONArray array = new JSONArray(generalHelper.getPreference("interests_ids"));
                for (int i = 0; i < array.length(); i++) {
                    if (!array.getString(i).equals("")) {
                        interestList.add(array.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            generalHelper.printLog("intrest_list", interestList.size() + " ");

            interestAdapter.notifyDataSetChanged();
            selectInterestLayout.setVisibility(View.GONE);

            // Existing chips are removed first, so this refresh replaces the chip set rather than
            // adding to it.
            interestFlowLayout.removeAllViews();
            for (int i = 0; i < interestList.size(); i++) {
                interestFlowLayout.addView(createInterestChip(interestList.get(i)));
            }

        } else {
            selectInterestLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.setLocale(this);
    }

    /**
     * Blurs the header picture into both the header background and the toolbar image. Requests are
     * made with the application context, so they follow the application lifecycle rather than this
     * activity's.
     */
    public void loadBlurredBackground(String placeHolderImage, String profileImage) {
        generalHelper.printLog("image_url", "placholder = " + placeHolderImage + " image url = " + profileImage);

        RequestBuilder<Bitmap> requestBuilder = null;


        // With no placeholder, the profile image is also used as its own thumbnail.
        if (placeHolderImage.isEmpty()) {
            requestBuilder = Glide.with(getApplicationContext()).asBitmap().load(profileImage)
                    .thumbnail(Glide.with(getApplicationContext()).asBitmap().load(profileImage));
            // With a thumbnail attached, the target may receive the thumbnail bitmap before the
            // full one, and each delivery is blurred and replaces the previous image.
            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                    // The same blurred bitmap goes to both views, so the toolbar fades in showing
                    // the same image as the header behind it.
                    blurredBitmap = generalHelper.blurBitmap(getApplicationContext(), resource, 10);
                    backgroundImage.setImageBitmap(blurredBitmap);
                    toolbarImage.setImageBitmap(blurredBitmap);
                }
            };

            requestBuilder.into(target);

        } else {

            // With a placeholder, it serves as the thumbnail until the profile image loads;
            // initViews and onProfileUpdated pass "" as the profile image when no photo is known.
            requestBuilder = Glide.with(getApplicationContext()).asBitmap().load(profileImage)
                    .thumbnail(Glide.with(getApplicationContext()).asBitmap().load(placeHolderImage));

            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                    blurredBitmap = generalHelper.blurBitmap(getApplicationContext(), resource, 10);
                    backgroundImage.setImageBitmap(blurredBitmap);
                    toolbarImage.setImageBitmap(blurredBitmap);
                }
            };

            requestBuilder.into(target);

        }
    }

    /**
     * Colours titles and edit icons with the theme colour. getDrawable on each icon must not be
     * null, and the colour string must parse, so this needs a valid theme preference and icons
     * that have drawables.
     */
    public void applyThemeColors() {

        scoreText.setTextColor(Color.parseColor(themeColor));
        lookingForTitle.setTextColor(Color.parseColor(themeColor));
        offeringTitle.setTextColor(Color.parseColor(themeColor));
        interestsTitle.setTextColor(Color.parseColor(themeColor));
        industryTitle.setTextColor(Color.parseColor(themeColor));
        tvMyActivities.setTextColor(Color.parseColor(themeColor));

        lookingForIcon.getDrawable().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
        offeringEditIcon.getDrawable().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
        interestsIcon.getDrawable().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
        industryIcon.getDrawable().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);

        viewAllButton.getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
        // These shadows start hidden; loadUserInteractions shows them only when it fills all five
        // recommendation avatars.
        shadowLayout1.setVisibility(View.GONE);
        shadowLayout2.setVisibility(View.GONE);
        shadowLayout3.setVisibility(View.GONE);
        shadowLayout4.setVisibility(View.GONE);
        shadowLayout5.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        refreshListener=null;
        if (profileListener == this) {
            profileListener = null;
        }
        if (noteListener == this) {
            noteListener = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        onScrollChanged(scrollView.getCurrentScrollY(), false, false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onProfileUpdated(Data attendeeData, Bitmap selectedProfileImage) {
        this.attendeeData = attendeeData;
        if (attendeeData != null) {
            if (attendeeData.getFirstName() != null && attendeeData.getLastName() != null) {
                attendeeName.setVisibility(View.VISIBLE);
                attendeeName.setText(attendeeData.getFirstName().trim() + " " + attendeeData.getLastName().trim());
                attendeeFullName = attendeeData.getFirstName().trim() + " " + attendeeData.getLastName().trim();
            } else if(attendeeData.getFirstName() != null){
                attendeeName.setVisibility(View.VISIBLE);
                attendeeName.setText(attendeeData.getFirstName().trim());
                attendeeFullName = attendeeData.getFirstName().trim();
            }else if(attendeeData.getLastName() != null){
                attendeeName.setVisibility(View.VISIBLE);
                attendeeName.setText(attendeeData.getLastName().trim());
                attendeeFullName = attendeeData.getLastName().trim();
            }else {
                attendeeName.setVisibility(View.GONE);
                attendeeName.setText("");
                attendeeFullName = "";
            }
            toolbarTitle.setText(attendeeFullName);
            if (attendeeData.getDesignation() != null && !attendeeData.getDesignation().equalsIgnoreCase("")) {
                designationText.setVisibility(View.VISIBLE);
                designationText.setText(attendeeData.getDesignation().trim());
            } else {
                designationText.setVisibility(View.GONE);
            }

            if(attendeeData.getOrganisationName() != null && !attendeeData.getOrganisationName().equalsIgnoreCase("")) {
                companyText.setText(attendeeData.getOrganisationName().trim());
                companyText.setVisibility(View.VISIBLE);
            }else{
                companyText.setVisibility(View.GONE);
            }

            // Same first-letter placeholder rule as loadProfile, applied to the updated name.
            if (!attendeeFullName.equals("") && GeneralHelper.isLetter("" + attendeeFullName.charAt(0))) {
                initialsPlaceholder = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, ("" + attendeeFullName.charAt(0)).toUpperCase(), true);
            } else {
                initialsPlaceholder = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
            }


            // The data's original picture name only decides whether the URL is rebuilt; the file
            // name itself is read from the stored PROFILE_ORIGINAL preference.
            if (attendeeData.getProfilePictures() != null && attendeeData.getProfilePictures().getOrignal() != null && !attendeeData.getProfilePictures().getOrignal().equals("")) {
                profileImageUrl = ApiClient.BASE_URL + "profile/" + generalHelper.getPreference(Utility.PROFILE_ORIGINAL);
            }

            // The same four picture cases as initViews and loadProfile, including the blurred
            // header.
            if (!initialsPlaceholder.isEmpty()) {
                attendeeProfileImage.setVisibility(View.VISIBLE);
                if (!profileImageUrl.isEmpty()) {
                    Glide.with(activity)
                            .asBitmap()
                            .load(profileImageUrl)
                            .thumbnail(Glide.with(activity).asBitmap().load(initialsPlaceholder))
                            .into(attendeeProfileImage);
                    loadBlurredBackground(initialsPlaceholder, profileImageUrl);
                } else {
                    Glide.with(activity)
                            .asBitmap()
                            .load(initialsPlaceholder)
                            .thumbnail(Glide.with(activity).asBitmap().load(initialsPlaceholder))
                            .into(attendeeProfileImage);
                    loadBlurredBackground(initialsPlaceholder, "");
                }
            } else {
                if (!profileImageUrl.isEmpty()) {
                    attendeeProfileImage.setVisibility(View.VISIBLE);
                    Glide.with(activity)
                            .asBitmap()
                            .load(profileImageUrl)
                            .into(attendeeProfileImage);
                    loadBlurredBackground("", profileImageUrl);
                } else {
                    if (initialsPlaceholder.isEmpty() && profileImageUrl.isEmpty()) {
                        attendeeProfileImage.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Unlike loadProfile, the about text is trimmed before display here.
            if (attendeeData.getAbout() != null && !attendeeData.getAbout().equalsIgnoreCase("")) {
                aboutText.setText(attendeeData.getAbout().trim());
                aboutText.setVisibility(View.VISIBLE);
            } else {
                aboutText.setVisibility(View.GONE);
            }

            otherProfileInterestsLayout.setVisibility(View.GONE);
            // Social links follow the same blank-hides rule as loadProfile, and the "connect"
            // heading is recomputed from the three label visibilities below.
            if (attendeeData.getFacebookUrl() != null && !attendeeData.getFacebookUrl().equalsIgnoreCase("")) {
                facebookUrl = attendeeData.getFacebookUrl();
                facebookText.setVisibility(View.VISIBLE);
            } else {
                facebookText.setVisibility(View.GONE);
                facebookUrl = "";
            }

            if (attendeeData.getTwitterUrl() != null && !attendeeData.getTwitterUrl().equalsIgnoreCase("")) {
                twitterUrl = attendeeData.getTwitterUrl();
                twitterText.setVisibility(View.VISIBLE);
            } else {
                twitterText.setVisibility(View.GONE);
                twitterUrl = "";
            }

            if (attendeeData.getLinkdinUrl() != null && !attendeeData.getLinkdinUrl().equalsIgnoreCase("")) {
                linkedinUrl = attendeeData.getLinkedinUrl();
                linkedinText.setVisibility(View.VISIBLE);
            } else {
                linkedinText.setVisibility(View.GONE);
                linkedinUrl = "";
            }

            if (facebookText.getVisibility() == View.VISIBLE || twitterText.getVisibility() == View.VISIBLE || linkedinText.getVisibility() == View.VISIBLE) {
                connectText.setVisibility(View.VISIBLE);
            } else {
                connectText.setVisibility(View.GONE);
            }
        }
    }
}
