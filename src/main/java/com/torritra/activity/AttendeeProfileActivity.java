/*
 * Shows one attendee's profile to the user and lets them bookmark, note, chat with, meet, call,
 * email or follow that person. onCreate reads intent extras and any stored copy of the attendee
 * and their profile fields from Realm. initViews then wires the views, fills them with what the
 * intent carried, and either requests the profile from the server through loadProfile or binds the
 * stored copy through bindOfflineProfile. A successful server answer is drawn on screen and
 * written back to Realm under the attendee, event and organiser ids. loadUserInteraction then adds
 * feed count, recommendations and mutual connections and closes the loading dialog. Fields such as
 * the visibility flags, name parts, image URLs and bookmarkLayout's selected state are shared by
 * this binding code, later taps and outgoing intents.
 */
package com.torritra.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.torritra.agenda.CustomFieldsAdapter;
import com.torritra.agenda.InterestGridAdapter;
import com.torritra.agenda.MutualConnectionsAdapter;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiCallback2;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.api.StateCallManager;
import com.torritra.application.ChatApplication;
import com.torritra.fragment.AttendeeFragment;
import com.torritra.fragment.ScheduleFragment;
import com.torritra.helper.CircularImageView;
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
import com.torritra.listeners.AgendaClickListener;
import com.torritra.listeners.BookmarkUpdateListener;
import com.torritra.listener.DialogActionListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.Data;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.models.statecall.offline.Attendee;
import com.torritra.models.statecall.offline.Exhibitor;
import com.torritra.models.statecall.offline.ProfilePictures;
import com.torritra.models.statecall.offline.Sponsor;
import com.torritra.models.statecall.offline.UserProfileField;
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class AttendeeProfileActivity extends AppCompatActivity implements View.OnClickListener, ScrollCallbacks, AgendaClickListener {
    /**
     * Static handle to the most recently created profile screen. It is set in onCreate and cleared
     * in onDestroy only while it still points at this instance. Being public and static, it lets
     * other code reach the live screen's AgendaClickListener methods, such as updateNote.
     */
    public static AgendaClickListener activeListener;
    /**
     * Row-wrapping container that receives one chip per interest from createInterestChip. It, not
     * interestGrid, is the interest view that ends up visible.
     */
    public FlowLayout interestFlow;
    private LoadingDialog progressDialog;
    private Toolbar toolbar;
    private ImageView backButton, noUserImage, takeNoteIcon, backgroundImage, lookingForIcon, interestsIcon, industryIcon, recommendationImage1, recommendationImage2, recommendationImage3, recommendationImage4, recommendationImage5, bookmarkIcon, toolbarImage, exhibitorImage, sponsorImage;
    private CircularImageView profileImage;
    private TextView takeNoteText, lookingForText, offeringText, mutualConnectionLabel, nameText, companyText, designationText, scoreText, lookingForLabel, offeringLabel, interestsLabel, industryLabel, myActivitiesText, bookmarkText, emailView, phoneView, expandableText, connectText, facebookText, twitterText, linkedinText, instagramText, whatsappText, feedCountText, contactLabel, industryText, exhibitorNameText, exhibitorTeamLabel, sponsorNameText, sponsorTeamLabel, editProfileText, toolbarTitle;
    private ExpandableTextView aboutText, myDescriptionText;
    private ExpandableGridView interestGrid;
    private RecyclerView mutualConnectionList, customFieldsList;
    private ObservableScrollView scrollView;
    /**
     * maxHeaderHeight is the scroll distance, in pixels, over which onScrollChanged fades the
     * toolbar image from 0 to 1. cardPosition is the list position from the "position" extra,
     * stays -1 when that extra is absent, and is only forwarded to bookmark listeners and to the
     * activities this screen opens.
     */
    private int maxHeaderHeight, cardPosition = -1;
    private LinearLayout myProfileLayout, myActivitiesLayout, recommendationLayout, takeNoteLayout, bookmarkLayout, myInterestsLayout, otherProfileLayout, otherInterestsLayout, shadowLayout, lookingForLayout, offeringLayout, interestLayout, industryLayout, emailLayout, phoneLayout, businessCardLayout, shadowLayout1, shadowLayout2, shadowLayout3, shadowLayout4, shadowLayout5, lookingOfferingLayout, aboutInterestLayout, contactLayout;
    private View lookingForDivider, dividerLine, emailDivider;
    /**
     * Request body reused by toggleBookmark. It is built in onCreate before initViews, so it
     * exists by the time any bookmark tap can happen. The note case in onClick builds its own
     * separate instance.
     */
    private BodyParameterClass bodyParams;
    private GeneralHelper helper;
    private ApiService2 userApi;
    private StateCallManager stateApi;
    /**
     * Visibility flags of the default profile fields. Each starts as "YES" and is overwritten only
     * when a profile field with the matching default id carries a non-null isShowToOthers value,
     * so a profile without those fields shows every part. Any value other than "YES", compared
     * without case, hides the part.
     */
    private String showFirstNameFlag = "YES", showLastNameFlag = "YES", showDesignationFlag = "YES", showOrganisationFlag = "YES", showAboutFlag = "YES";
    /**
     * Profile state shared between the binding code and the click handlers. onCreate resets most
     * of these to empty strings before reading extras, so a missing extra leaves an empty string.
     * firstName and lastName are filled only when the visibility flags let that part of the name
     * show, and the chat and meeting intents forward them as they stand.
     */
    private String userId = "", userName = "", placeholderUrl = "", profileImageUrl = "", thumbnailName = "", originalImageName = "", designation = "", organisation = "", cameFrom = "", firstName = "", lastName = "";
    /**
     * Social profile links from the latest server answer. Each is set to an empty string when the
     * answer lacks it. onClick opens a link only when its field is non-null and non-empty, so a
     * tap before any answer does nothing.
     */
    private String facebookUrl, twitterUrl, linkedinUrl, instagramUrl, whatsappUrl;
    private Typeface typeface;
    private TableRow bottomBarRow;
    /**
     * Detached copy of the stored attendee, or a new object built by loadProfile when nothing is
     * stored. loadProfile sets fields on it as they are bound and writes it back with
     * copyToRealmOrUpdate at the end.
     */
    private Attendee attendee;
    /**
     * Live query result tied to the realm field, so it is readable only while that Realm is open.
     * It is used once, in initViews, for the offline binding.
     */
    private RealmResults<UserProfileField> userProfileFields;
    /**
     * Exhibitor and sponsor records from the latest server answer. The frame click handlers put
     * them into the SpeakerProfileActivity intent as they stand at tap time.
     */
    private Exhibitor exhibitorDetails;
    private Sponsor sponsorDetails;
    private FrameLayout sponsorFrame, exhibitorFrame;
    private CustomFieldsAdapter customFieldsAdapter;
    /**
     * ACTION_CALL intent created once in onCreate. callPhoneNumber sets its tel: data, and
     * onRequestPermissionsResult starts this same object after a grant, which is why the number is
     * set before the permission request.
     */
    private Intent callIntent;
    /**
     * Read once from two static fields, in initViews, so a later change to those static fields is
     * not seen by this screen. The ScheduleFragment and FavouriteListingActivity listeners, by
     * contrast, are read when a bookmark answer arrives.
     */
    private BookmarkUpdateListener bookmarkListener, peopleListener;
    /**
     * Always this activity, set in onCreate. It is the Context used for dialogs, Glide calls,
     * adapters, snackbars and intents.
     */
    private Activity hostActivity;
    /**
     * Last blurred header bitmap from loadBackgroundImage. The header background and the toolbar
     * image both show it.
     */
    private Bitmap blurredBitmap;
    /**
     * Theme color string read once in onCreate from the THEME_COLOR preference. Color.parseColor
     * throws IllegalArgumentException for a string that is not a parseable color such as
     * "#1E88E5", so initViews and applyAccentColor need a valid value here.
     */
    private String accentColor;
    private Button meetButton, chatButton, viewAllButton;

    /**
     * Realm opened in onCreate and closed in onDestroy. The success callback of loadProfile checks
     * isClosed before using it, because the answer can arrive after the screen is gone.
     */
    private Realm realm;

    /**
     * Wraps the base context with the locale from LocaleHelper before anything else uses it.
     * Resources loaded by this activity, including the getString calls for labels, then follow the
     * app's chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    /**
     * Finds and configures every view, then fills them in three stages: values carried by the
     * intent, visibility chosen from preferences and login state, and finally either a server
     * request or the stored copy. It reads helper, accentColor, typeface, userId, userName,
     * profileImageUrl, attendee, userProfileFields and realm, so onCreate must set all of them
     * first. If helper were still null, the first preference lookup would throw.
     */
    private void initViews() {
        userApi = ApiService2.getInstance(this);
        stateApi = StateCallManager.getInstance(this);

        bookmarkListener = AttendeeFragment.bookmarkUpdateListener;
        peopleListener = PeopleYouShouldKnowActivity.bookmarkUpdateListener;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Header height in pixels from the _220dp dimension. onScrollChanged divides by this
        // value, and it is set here before the scroll callbacks are registered further down.
        maxHeaderHeight = getResources().getDimensionPixelSize(R.dimen._220dp);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarImage = (ImageView) toolbar.findViewById(R.id.toolbar_image);
        // The built-in title is turned off because the custom toolbar_title view carries the name
        // and fades with scrolling. Tapping the navigation icon simply finishes the screen.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        interestFlow = (FlowLayout) findViewById(R.id.flow);
        noUserImage = (ImageView) findViewById(R.id.no_user_found_img);
        backgroundImage = findViewById(R.id.ivBackground);
        takeNoteIcon = (ImageView) findViewById(R.id.imgTakeNote);
        takeNoteText = (TextView) findViewById(R.id.tvTakeNote);
        backButton = (ImageView) findViewById(R.id.ivBackButton);
        lookingForIcon = findViewById(R.id.ivLookingFor);
        interestsIcon = findViewById(R.id.ivInterests);
        industryIcon = findViewById(R.id.ivIndustry);
        viewAllButton = findViewById(R.id.btnViewAll);
        emailDivider = findViewById(R.id.viewEmail);
        expandableText = findViewById(R.id.expandable_text);
        myActivitiesText = findViewById(R.id.tvMyActivities);
        feedCountText = findViewById(R.id.txtFeedCount);
        // The expandable text is made non-clickable with clickable links, and its links take the
        // theme color. Setting the empty OnClickListener below makes the view clickable again, so
        // ordinary taps on it are consumed without effect.
        expandableText.setClickable(false);
        expandableText.setLinksClickable(true);
        myActivitiesText.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        expandableText.setLinkTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));

        expandableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The scroll view reports to this activity's ScrollCallbacks methods, and onScrollChanged
        // drives the header fade.
        scrollView = (ObservableScrollView) findViewById(com.torritra.preview.R.id.scrollView);
        scrollView.setScrollViewCallbacks(this);

        myProfileLayout = (LinearLayout) findViewById(R.id.linearMyProfile);
        myInterestsLayout = (LinearLayout) findViewById(R.id.linearMyProfileInterests);
        otherProfileLayout = (LinearLayout) findViewById(R.id.linearOtherProfile);
        otherInterestsLayout = (LinearLayout) findViewById(R.id.linearOtherProfileInterests);
        shadowLayout = (LinearLayout) findViewById(R.id.linearShadow);
        nameText = (TextView) findViewById(R.id.tvAttendeeName);
        designationText = (TextView) findViewById(R.id.tvDesignation);
        companyText = (TextView) findViewById(R.id.tvCompany);

        myDescriptionText = (ExpandableTextView) findViewById(R.id.tvMyDescription);
        profileImage = (CircularImageView) findViewById(R.id.ivAttendeeProfile);
        aboutText = (ExpandableTextView) findViewById(R.id.tvAbout);
        mutualConnectionLabel = (TextView) findViewById(R.id.tvMutualConnection);
        bookmarkIcon = (ImageView) findViewById(R.id.ivAttendeeBookmark);
        bookmarkText = (TextView) findViewById(R.id.tvAttendeeeBookmark);
        interestLayout = findViewById(R.id.linearInterestMain);
        interestGrid = (ExpandableGridView) findViewById(R.id.gridInterest);
        // The grid is configured for three stretched columns, fully expanded inside the scroll
        // view. The binding code later keeps it GONE and shows interestFlow instead.
        interestGrid.setExpanded(true);
        interestGrid.setColumnWidth(GridView.AUTO_FIT);
        interestGrid.setNumColumns(3);
        interestGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        lookingForLayout = (LinearLayout) findViewById(R.id.linearLookingFor);
        offeringLayout = (LinearLayout) findViewById(R.id.linearOffering);
        lookingOfferingLayout = (LinearLayout) findViewById(R.id.linearMainLoogkingOffering);

        myActivitiesLayout = (LinearLayout) findViewById(R.id.linearMyActivities);
        lookingForDivider = findViewById(R.id.viewLookingFor);
        dividerLine = findViewById(R.id.dividerLine);
        lookingForText = findViewById(R.id.tvLookingForDetail);
        offeringText = findViewById(R.id.tvOfferingDetail);
        industryText = findViewById(R.id.tvIndustryDetail);
        industryLayout = (LinearLayout) findViewById(R.id.linearMainIndusty);
        recommendationLayout = (LinearLayout) findViewById(R.id.linearRecommendationMain);
        shadowLayout1 = (LinearLayout) findViewById(R.id.linearShadow1);
        shadowLayout2 = (LinearLayout) findViewById(R.id.linearShadow2);
        shadowLayout3 = (LinearLayout) findViewById(R.id.linearShadow3);
        shadowLayout4 = (LinearLayout) findViewById(R.id.linearShadow4);
        shadowLayout5 = (LinearLayout) findViewById(R.id.linearShadow5);
        recommendationImage1 = (ImageView) findViewById(R.id.ivRecomendation1);
        recommendationImage2 = (ImageView) findViewById(R.id.ivRecomendation2);
        recommendationImage3 = (ImageView) findViewById(R.id.ivRecomendation3);
        recommendationImage4 = (ImageView) findViewById(R.id.ivRecomendation4);
        recommendationImage5 = (ImageView) findViewById(R.id.ivRecomendation5);

        bookmarkLayout = (LinearLayout) findViewById(R.id.linearAttendeeBookmark);
        businessCardLayout = (LinearLayout) findViewById(R.id.linearAttendeeBusinessCard);
        takeNoteLayout = (LinearLayout) findViewById(R.id.linearAttendeeTakeNote);
        emailLayout = (LinearLayout) findViewById(R.id.linearEmailContainer);
        phoneLayout = (LinearLayout) findViewById(R.id.linearPhoneContainer);
        contactLayout = (LinearLayout) findViewById(R.id.linearContactMain);
        emailView = (TextView) findViewById(R.id.tvEmailDetail);
        phoneView = (TextView) findViewById(R.id.tvPhoneDetail);
        contactLabel = (TextView) findViewById(R.id.tvContact);
        aboutInterestLayout = (LinearLayout) findViewById(R.id.linearAboutAndInterest);
        mutualConnectionList = (RecyclerView) findViewById(R.id.rvMutualConnection);
        customFieldsList = (RecyclerView) findViewById(R.id.rvCustomFields);
        mutualConnectionList.setLayoutManager(new WrapContentLinearLayoutManager(this));
        customFieldsList.setLayoutManager(new WrapContentLinearLayoutManager(this));

        connectText = findViewById(R.id.tvConnect);
        facebookText = findViewById(R.id.tvFacebook);
        twitterText = findViewById(R.id.tvTwitter);
        linkedinText = findViewById(R.id.tvLinkedin);
        instagramText = findViewById(R.id.tvInstagram);
        whatsappText = findViewById(R.id.tvWhatsApp);
        scoreText = findViewById(R.id.tvScore);
        lookingForLabel = findViewById(R.id.tvLookingFor);
        offeringLabel = findViewById(R.id.tvOffering);
        interestsLabel = findViewById(R.id.tvInterests);
        industryLabel = findViewById(R.id.tvIndustry);
        editProfileText = findViewById(R.id.tvEditProfile);
        bottomBarRow = (TableRow) findViewById(R.id.rowOtherAttendeeBottomBar);
        meetButton = (Button) findViewById(R.id.btnMeet);
        chatButton = (Button) findViewById(R.id.btnChat);
        viewAllButton = (Button) findViewById(R.id.btnViewAll);

        exhibitorFrame = (FrameLayout) findViewById(R.id.frmExhibitors);
        exhibitorImage = (ImageView) findViewById(R.id.ivExhibitorImage);
        exhibitorTeamLabel = (TextView) findViewById(R.id.tvTeamMember);
        // Both team labels take the accent color, so accentColor must already hold a valid color
        // string at this point.
        exhibitorTeamLabel.setTextColor(Color.parseColor(accentColor));
        exhibitorNameText = findViewById(R.id.tvExhibitorName);
        sponsorFrame = (FrameLayout) findViewById(R.id.frmSponsors);
        sponsorImage = (ImageView) findViewById(R.id.ivSponsorImage);
        sponsorTeamLabel = (TextView) findViewById(R.id.tvTeamMemberSponsor);
        sponsorTeamLabel.setTextColor(Color.parseColor(accentColor));
        sponsorNameText = findViewById(R.id.tvSponsorName);
        // Opens the exhibitor's profile in SpeakerProfileActivity, in a new task, with this card's
        // position. exhibitorDetails is read at tap time, so the newest stored answer is the one
        // sent.
        exhibitorFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(hostActivity, SpeakerProfileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("cameFrom", "ExhibitorsListFragmentAdapter");
                intent.putExtra("exhibitor", exhibitorDetails);
                intent.putExtra("position", cardPosition);
                intent.putExtra("type", "exhibitor");
                startActivity(intent);
            }
        });
        // Mirrors the exhibitor frame, but with the "sponsor" extra and SponsorListFragmentAdapter
        // as the cameFrom value. The type extra is the same "exhibitor" string as above.
        sponsorFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(hostActivity, SpeakerProfileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("cameFrom", "SponsorListFragmentAdapter");
                intent.putExtra("sponsor", sponsorDetails);
                intent.putExtra("position", cardPosition);
                intent.putExtra("type", "exhibitor");
                startActivity(intent);
            }
        });

        // Designation and organisation from the intent are shown, trimmed, right away. loadProfile
        // later replaces or hides them according to the server answer and the visibility flags.
        if (designation != null && !designation.trim().isEmpty())
            designationText.setText(designation.trim());
        if (organisation != null && !organisation.trim().isEmpty())
            companyText.setText(organisation.trim());
        // Preference switches: the value "NO", compared without case, hides a section, and any
        // other value, including an empty one, shows it. loadProfile checks the same preferences
        // again when it binds real data.
        if (helper.getPreference("interest_is_active").equalsIgnoreCase("NO")) {
            interestLayout.setVisibility(View.GONE);
        } else
            interestLayout.setVisibility(View.VISIBLE);
        if (helper.getPreference("looking_for_is_active").equalsIgnoreCase("NO")) {
            lookingForText.setVisibility(View.GONE);
            lookingForLayout.setVisibility(View.GONE);
        } else {
            lookingForText.setVisibility(View.VISIBLE);
            lookingForLayout.setVisibility(View.VISIBLE);
        }
        if (helper.getPreference("offering_is_active").equalsIgnoreCase("NO")) {
            offeringText.setVisibility(View.GONE);
            offeringLayout.setVisibility(View.GONE);
        } else {
            offeringText.setVisibility(View.VISIBLE);
            offeringLayout.setVisibility(View.VISIBLE);
        }
        ((GradientDrawable) meetButton.getBackground()).setColor(Color.parseColor(accentColor));
        ((GradientDrawable) chatButton.getBackground()).setColor(Color.parseColor(accentColor));
        ((GradientDrawable) viewAllButton.getBackground()).setColor(Color.parseColor(accentColor));

        // The back arrow is drawn fully opaque, 255 out of 255.
        backButton.getDrawable().setAlpha(255);
        backButton.setOnClickListener(this);
        viewAllButton.setOnClickListener(this);
        bookmarkLayout.setOnClickListener(this);
        facebookText.setOnClickListener(this);
        twitterText.setOnClickListener(this);
        linkedinText.setOnClickListener(this);
        instagramText.setOnClickListener(this);
        whatsappText.setOnClickListener(this);
        takeNoteLayout.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        meetButton.setOnClickListener(this);
        myActivitiesLayout.setOnClickListener(this);
        businessCardLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        emailView.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        phoneView.setOnClickListener(this);

        // applyAccentColor runs only after every view above has been found, because it tints many
        // of them. It also hides the five recommendation shadows until loadUserInteraction has
        // five recommendations to show.
        applyAccentColor();
        otherInterestsLayout.setVisibility(View.VISIBLE);
        // Only logged-in users see the other-profile section and its bottom action bar. The
        // own-profile sections, the edit link and two icons are always hidden on this screen.
        if (helper.getBooleanPreference(Utility.IS_LOGGED_IN))
            otherProfileLayout.setVisibility(View.VISIBLE);
        else
            otherProfileLayout.setVisibility(View.GONE);

        if (helper.getBooleanPreference(Utility.IS_LOGGED_IN))
            bottomBarRow.setVisibility(View.VISIBLE);
        else
            bottomBarRow.setVisibility(View.GONE);
        myProfileLayout.setVisibility(View.GONE);
        myInterestsLayout.setVisibility(View.GONE);
        editProfileText.setVisibility(View.GONE);
        lookingForIcon.setVisibility(View.GONE);
        industryIcon.setVisibility(View.GONE);
        myActivitiesLayout.setVisibility(View.GONE);

        // The name from the intent is shown at once, so the header has text while the request
        // runs.
        if (userName != null) {
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(userName.trim());
        } else
            nameText.setVisibility(View.GONE);

        // Placeholder URL taken from the first character of the trimmed name. For "  alice" that
        // character is "a"; if GeneralHelper.isLetter accepts it, the helper is asked for the
        // upper-case "A" variant with true. A character it rejects, or an empty name, asks for the
        // generic placeholder with an empty letter and false.
        if (!userName.trim().equals("")) {
            placeholderUrl = GeneralHelper.isLetter("" + userName.trim().charAt(0)) ? GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, ("" + userName.trim().charAt(0)).toUpperCase(), true) : GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
        } else {
            placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
        }

        // Four cases. With a placeholder only, the placeholder loads and the image is not
        // clickable. With a placeholder and a real image, the real image loads with the
        // placeholder as Glide thumbnail and a tap opens a preview. With a real image only, it
        // loads with no thumbnail. With neither, the view is set INVISIBLE, which keeps its layout
        // space. Each case also hands its URLs to loadBackgroundImage for the blurred header.
        if (!placeholderUrl.isEmpty()) {
            profileImage.setVisibility(View.VISIBLE);
            // placeholder only, no user image
            if (profileImageUrl.isEmpty()) {
                profileImage.setClickable(false);
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(placeholderUrl)
                        .thumbnail(Glide.with(getApplicationContext()).asBitmap().load(placeholderUrl))
                        .into(profileImage);
                loadBackgroundImage(placeholderUrl, "");
            }
            // placeholder and user image
            else {
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(profileImageUrl)
                        .thumbnail(Glide.with(getApplicationContext()).asBitmap().load(placeholderUrl))
                        .into(profileImage);
                loadBackgroundImage(placeholderUrl, profileImageUrl);
                profileImage.setClickable(true);
                profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GeneralHelper.openImagePreview(AttendeeProfileActivity.this, profileImageUrl, "AttendeeProfileActivity", placeholderUrl, "" + toolbarTitle.getText().toString().trim(), profileImage);
                    }
                });
            }
        } else {
            // no placeholder and no user image
            if (profileImageUrl.isEmpty()) {
                if (placeholderUrl.isEmpty() && profileImageUrl.isEmpty()) {
                    profileImage.setClickable(false);
                    profileImage.setVisibility(View.INVISIBLE);
                }
            }
            // no placeholder, user image present
            else {
                profileImage.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(profileImageUrl)
                        .into(profileImage);
                loadBackgroundImage("", profileImageUrl);
                profileImage.setClickable(true);
                profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GeneralHelper.openImagePreview(AttendeeProfileActivity.this, profileImageUrl, "AttendeeProfileActivity", "", "" + toolbarTitle.getText().toString().trim(), profileImage);
                    }
                });
            }
        }

        // Each action appears only when its preference is "1", compared without case, and the
        // profile is not the user's own. For example, with attendee_is_chat_show "1" and userId
        // equal to the stored USER_ID, the chat button stays GONE.
        if (helper.getPreference("attendee_is_meeting_show").equalsIgnoreCase("1") && !userId.equalsIgnoreCase(helper.getPreference(Utility.USER_ID)))
            meetButton.setVisibility(View.VISIBLE);
        else
            meetButton.setVisibility(View.GONE);
        if (helper.getPreference("attendee_is_chat_show").equalsIgnoreCase("1") && !userId.equalsIgnoreCase(helper.getPreference(Utility.USER_ID)))
            chatButton.setVisibility(View.VISIBLE);
        else
            chatButton.setVisibility(View.GONE);
        if (helper.getPreference("attendee_is_business_card_show").equalsIgnoreCase("1") && !userId.equalsIgnoreCase(helper.getPreference(Utility.USER_ID)))
            businessCardLayout.setVisibility(View.VISIBLE);
        else
            businessCardLayout.setVisibility(View.GONE);
        if (helper.getPreference("attendee_is_bookmark_show").equalsIgnoreCase("1") && !userId.equalsIgnoreCase(helper.getPreference(Utility.USER_ID)))
            bookmarkLayout.setVisibility(View.VISIBLE);
        else
            bookmarkLayout.setVisibility(View.GONE);
        if (helper.getPreference("attendee_is_note_list_show").equalsIgnoreCase("1") && !userId.equalsIgnoreCase(helper.getPreference(Utility.USER_ID)))
            takeNoteLayout.setVisibility(View.VISIBLE);
        else
            takeNoteLayout.setVisibility(View.GONE);

        // Logged-in user: load the profile online, or from the local copy when offline
        if (helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
            if (NetworkUtil.isConnected(hostActivity)) {
                loadProfile(userId);
            } else {
                // Stored results are read-only; the fields are sorted in a copy.
                bindOfflineProfile(attendee, userProfileFields == null ? null : new ArrayList<>(userProfileFields));
            }
        } else {
            // A guest opened without a cameFrom extra is sent to LoginActivity. This screen is not
            // finished, so it is still underneath when the login screen closes. A guest opened
            // with a cameFrom value just sees the intent data.
            if (cameFrom.equalsIgnoreCase("")) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            }
        }
        // The regular font is applied to every text view that shows profile data or labels.
        toolbarTitle.setTypeface(typeface);
        contactLabel.setTypeface(typeface);
        editProfileText.setTypeface(typeface);
        scoreText.setTypeface(typeface);
        lookingForLabel.setTypeface(typeface);
        lookingForText.setTypeface(typeface);
        offeringLabel.setTypeface(typeface);
        offeringText.setTypeface(typeface);
        interestsLabel.setTypeface(typeface);
        industryLabel.setTypeface(typeface);
        industryText.setTypeface(typeface);
        emailView.setTypeface(typeface);
        phoneView.setTypeface(typeface);
        nameText.setTypeface(typeface);
        designationText.setTypeface(typeface);
        companyText.setTypeface(typeface);
        mutualConnectionLabel.setTypeface(typeface);
        connectText.setTypeface(typeface);
        facebookText.setTypeface(typeface);
        twitterText.setTypeface(typeface);
        designationText.setTypeface(typeface);
        linkedinText.setTypeface(typeface);
        instagramText.setTypeface(typeface);
        whatsappText.setTypeface(typeface);
        bookmarkText.setTypeface(typeface);
        expandableText.setTypeface(typeface);
    }

    /**
     * Builds one interest chip. It has wrap-content size, the attendee_profile_card background and
     * centered 12sp text. The padding is uneven: 12sdp left, 6sdp top, 10sdp right and 8sdp
     * bottom, each converted to pixels and truncated to int. Each call makes a new view, so the
     * caller adds one per interest.
     */
    private TextView createInterestChip(String text) {
        TextView textView = new TextView(hostActivity);
        textView.setTypeface(typeface);
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        textView.setBackground(hostActivity.getResources().getDrawable(R.drawable.attendee_profile_card));
        textView.setTextColor(hostActivity.getResources().getColor(R.color.event_feed_textPrimary));
        textView.setTextSize(12);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding((int) getResources().getDimension(R.dimen._12sdp), (int) getResources().getDimension(R.dimen._6sdp), (int) getResources().getDimension(R.dimen._10sdp), (int) getResources().getDimension(R.dimen._8sdp));
        return textView;
    }

    /**
     * Requests "view_profile_v2" for targetId. The success callback draws every section, stores
     * the answer in Realm and then calls loadUserInteraction. The blocking loading dialog opened
     * here is closed by loadUserInteraction's callbacks or by this request's onError. An empty
     * targetId skips the request and shows the not-found state at once.
     */
    private void loadProfile(String targetId) {
        if (!targetId.equalsIgnoreCase("") && targetId != null) {
            progressDialog = new LoadingDialog(this, false);
            progressDialog.show();
            progressDialog.setCancelable(false);
            BodyParameterClass bodyParam = new BodyParameterClass(helper);
            bodyParam.target = targetId;
            // The body is built from helper's stored values, with target set to the profile being
            // viewed.
            stateApi.requestState("view_profile_v2", bodyParam, new ApiCallback2() {
                @Override
                public void onSuccess(StateCallResponse response) {
                    // The answer can arrive after onDestroy has closed realm. Returning here
                    // avoids touching a closed Realm and the views of a finished screen.
                    if (realm == null || realm.isClosed())
                        return;
                    if (response != null) {
                        // Status is compared as a string. Anything other than "200" shows the
                        // not-found state and helper's API error.
                        if (response.getStatus().equalsIgnoreCase("200")) {
                            if (response.getData() != null) {
                                Data data = response.getData();
                                if (data != null) {

                                    // Profile fields are stamped with the attendee, event and
                                    // organiser ids before they are stored, because onCreate's
                                    // offline lookup filters on exactly those three values. Any
                                    // open transaction is cancelled first, since Realm's
                                    // beginTransaction cannot be nested on one thread.
                                    if (data.getUserProfileFields() != null && !data.getUserProfileFields().isEmpty()) {
                                        if (realm.isInTransaction())
                                            realm.cancelTransaction();
                                        realm.beginTransaction();
                                        for (int j = 0; j < data.getUserProfileFields().size(); j++) {
                                            if (data.getUserProfileFields().get(j) != null) {
                                                data.getUserProfileFields().get(j).setAttendee_id(targetId);
                                                data.getUserProfileFields().get(j).setEvent_id(helper.getPreference(Utility.EVENT_ID));
                                                data.getUserProfileFields().get(j).setOrganiser_id(helper.getPreference(Utility.ORGANISER_ID));
                                            }
                                        }
                                        realm.insertOrUpdate(data.getUserProfileFields());
                                        realm.commitTransaction();
                                        // insertOrUpdate leaves the response list unmanaged, so it
                                        // can be sorted and handed to the adapter after the commit
                                        // without a transaction.
                                        RealmList<UserProfileField> fields = data.getUserProfileFields();
                                        helper.sortProfileFields(fields);
                                        customFieldsAdapter = new CustomFieldsAdapter(hostActivity, hostActivity, fields);
                                        customFieldsList.setAdapter(customFieldsAdapter);
                                        customFieldsList.setVisibility(View.VISIBLE);

                                        // Visibility flags of default fields: 1 first name, 2 last name, 7 designation, 8 organisation, 6 about
                                        for(int j=0;j<data.getUserProfileFields().size();j++){
                                            if(data.getUserProfileFields().get(j)!=null){
                                                if(data.getUserProfileFields().get(j).getDefaultFieldId()!=null &&
                                                        data.getUserProfileFields().get(j).getDefaultFieldId().equalsIgnoreCase("1") &&
                                                        data.getUserProfileFields().get(j).getIsShowToOthers()!=null){
                                                    showFirstNameFlag = data.getUserProfileFields().get(j).getIsShowToOthers();
                                                } if(data.getUserProfileFields().get(j).getDefaultFieldId()!=null &&
                                                        data.getUserProfileFields().get(j).getDefaultFieldId().equalsIgnoreCase("2") &&
                                                        data.getUserProfileFields().get(j).getIsShowToOthers()!=null){
                                                    showLastNameFlag = data.getUserProfileFields().get(j).getIsShowToOthers();
                                                }
                                                if(data.getUserProfileFields().get(j).getDefaultFieldId()!=null &&
                                                        data.getUserProfileFields().get(j).getDefaultFieldId().equalsIgnoreCase("7") &&
                                                        data.getUserProfileFields().get(j).getIsShowToOthers()!=null){
                                                    showDesignationFlag = data.getUserProfileFields().get(j).getIsShowToOthers();
                                                }
                                                if(data.getUserProfileFields().get(j).getDefaultFieldId()!=null &&
                                                        data.getUserProfileFields().get(j).getDefaultFieldId().equalsIgnoreCase("8") &&
                                                        data.getUserProfileFields().get(j).getIsShowToOthers()!=null){
                                                    showOrganisationFlag = data.getUserProfileFields().get(j).getIsShowToOthers();
                                                }
                                                if(data.getUserProfileFields().get(j).getDefaultFieldId()!=null &&
                                                        data.getUserProfileFields().get(j).getDefaultFieldId().equalsIgnoreCase("6") &&
                                                        data.getUserProfileFields().get(j).getIsShowToOthers()!=null){
                                                    showAboutFlag = data.getUserProfileFields().get(j).getIsShowToOthers();
                                                }
                                            }
                                        }
                                    }else {
                                        // Without profile fields, the custom list is hidden and
                                        // the five visibility flags keep their earlier values.
                                        customFieldsList.setVisibility(View.GONE);
                                    }
                                    // This second write transaction holds the exhibitor and
                                    // sponsor records. It stays open while the views are updated
                                    // and is committed after the note state is set.
                                    if (realm.isInTransaction())
                                        realm.cancelTransaction();
                                    realm.beginTransaction();

                                    // A new Attendee is created when there is no local copy, so
                                    // the response can still be stored, under the keys the offline
                                    // lookup in onCreate matches.
                                    if (attendee == null) {
                                        attendee = new Attendee();
                                        attendee.setId(targetId);
                                        attendee.setEvent_id(helper.getPreference(Utility.EVENT_ID));
                                        attendee.setOrganiser_id(helper.getPreference(Utility.ORGANISER_ID));
                                        attendee.setIs_deactive(0);
                                    }
                                    // A non-null exhibitor record is always stored, but its frame
                                    // is shown only when the record has a name. A record without a
                                    // name leaves the frame at its earlier visibility.
                                    if (data.getExhibitorDetails() != null) {
                                        exhibitorDetails = data.getExhibitorDetails();
                                        realm.insertOrUpdate(exhibitorDetails);
                                        if (data.getExhibitorDetails().getName() != null &&
                                                !data.getExhibitorDetails().getName().isEmpty()) {
                                            exhibitorFrame.setVisibility(View.VISIBLE);
                                            exhibitorNameText.setText(data.getExhibitorDetails().getName());
                                        }
                                        // The image URL is BASE_URL + "exhibitor/" + organiser id
                                        // + "/150/" + file name. With organiser "12" and file
                                        // "logo.png" it ends in "exhibitor/12/150/logo.png". An
                                        // empty URL loads the placeholder drawable instead.
                                        String exhibitorImageUrl = "";
                                        if (data.getExhibitorDetails().getProfileImg() != null &&
                                                !data.getExhibitorDetails().getProfileImg().equals(""))
                                            exhibitorImageUrl = ApiClient.BASE_URL +
                                                    "exhibitor/" +
                                                    helper.getPreference(Utility.ORGANISER_ID) +
                                                    "/" +
                                                    "150" +
                                                    "/" +
                                                    data.getExhibitorDetails().getProfileImg();
                                        // The placeholder drawable shows while loading and on
                                        // failure. override(Target.SIZE_ORIGINAL) makes Glide
                                        // decode at the image's own size rather than the view's
                                        // size.
                                        RequestOptions requestOptions = new RequestOptions();
                                        requestOptions.placeholder(R.drawable.exhibitor_placeholder);
                                        requestOptions.error(R.drawable.exhibitor_placeholder);
                                        requestOptions.override(Target.SIZE_ORIGINAL);
                                        (!exhibitorImageUrl.isEmpty() ? Glide.with(hostActivity).asBitmap().load(exhibitorImageUrl) : Glide.with(hostActivity).asBitmap().load(R.drawable.exhibitor_placeholder)).apply(requestOptions)
                                                .into(exhibitorImage);
                                    } else {
                                        exhibitorFrame.setVisibility(View.GONE);
                                    }
                                    // Sponsor handling mirrors the exhibitor block, with
                                    // "sponsor/" in the path and the file name taken from
                                    // getImgFileName.
                                    if (data.getSponsorDetails() != null) {
                                        sponsorDetails = data.getSponsorDetails();
                                        realm.insertOrUpdate(sponsorDetails);
                                        if (data.getSponsorDetails().getName() != null &&
                                                !data.getSponsorDetails().getName().isEmpty()) {
                                            sponsorFrame.setVisibility(View.VISIBLE);
                                            sponsorNameText.setText(data.getSponsorDetails().getName());
                                        }
                                        String exhibitorImageUrl = "";
                                        if (data.getSponsorDetails().getImgFileName() != null &&
                                                !data.getSponsorDetails().getImgFileName().equals("")) {
                                            exhibitorImageUrl = ApiClient.BASE_URL +
                                                    "sponsor/" +
                                                    helper.getPreference(Utility.ORGANISER_ID) +
                                                    "/" +
                                                    "150" +
                                                    "/" +
                                                    data.getSponsorDetails().getImgFileName();
                                        }
                                        RequestOptions requestOptions = new RequestOptions();
                                        requestOptions.placeholder(R.drawable.exhibitor_placeholder);
                                        requestOptions.error(R.drawable.exhibitor_placeholder);
                                        requestOptions.override(Target.SIZE_ORIGINAL);
                                        (!exhibitorImageUrl.isEmpty() ? Glide.with(hostActivity).asBitmap().load(exhibitorImageUrl) : Glide.with(hostActivity).asBitmap().load(R.drawable.exhibitor_placeholder)).apply(requestOptions)
                                                .into(sponsorImage);
                                    } else {
                                        sponsorFrame.setVisibility(View.GONE);
                                    }

                                    // The name shown depends on which parts exist and on the two
                                    // name flags. With both parts present: both flags "YES" gives
                                    // "First Last"; first hidden and last "YES" gives the last
                                    // name only; both hidden clears the name; first "YES" and last
                                    // hidden gives the first name only. The raw names are stored
                                    // on the attendee whatever the flags say. firstName, lastName
                                    // and userName take only the parts that are shown.
                                    if (data.getFirstName() != null && data.getLastName() != null) {
                                        nameText.setVisibility(View.VISIBLE);
                                        attendee.setFirstName(data.getFirstName());
                                        attendee.setLastName(data.getLastName());
                                        if(showFirstNameFlag.equalsIgnoreCase("YES") && showLastNameFlag.equalsIgnoreCase("YES")){
                                            nameText.setText(data.getFirstName().trim() + " " + data.getLastName().trim());
                                            userName = data.getFirstName().trim() + " " + data.getLastName().trim();
                                            firstName = data.getFirstName();
                                            lastName = data.getLastName();
                                        }
                                        else if(!showFirstNameFlag.equalsIgnoreCase("YES")){
                                            if(showLastNameFlag.equalsIgnoreCase("YES")){
                                                nameText.setText(data.getLastName().trim());
                                                userName = data.getLastName().trim();
                                                lastName = data.getLastName();
                                            }else{
                                                nameText.setVisibility(View.GONE);
                                                nameText.setText("");
                                                userName = "";
                                            }
                                        }else{
                                            nameText.setText(data.getFirstName().trim());
                                            userName = data.getFirstName().trim();
                                            firstName = data.getFirstName();
                                        }

                                    } else {
                                        // Only one part present: it is shown when its own flag is
                                        // "YES"; otherwise the name view is hidden.
                                        if (data.getFirstName() != null) {
                                            attendee.setFirstName(data.getFirstName());
                                            if(showFirstNameFlag.equalsIgnoreCase("YES")){
                                                nameText.setVisibility(View.VISIBLE);
                                                nameText.setText(data.getFirstName().trim());
                                                userName =  data.getFirstName().trim();
                                                firstName = data.getFirstName();
                                            }else {
                                                nameText.setVisibility(View.GONE);
                                            }
                                        } else if (data.getLastName() != null) {
                                            attendee.setLastName(data.getLastName());
                                            if(showLastNameFlag.equalsIgnoreCase("YES")){
                                                nameText.setVisibility(View.VISIBLE);
                                                nameText.setText(data.getLastName().trim());
                                                userName =  data.getLastName().trim();
                                                lastName = data.getLastName();
                                            }else{
                                                nameText.setVisibility(View.GONE);
                                            }

                                        } else {
                                            nameText.setVisibility(View.GONE);
                                            nameText.setText("");
                                            userName = "";
                                        }
                                    }
                                    // The toolbar title shows the same name as the header. It
                                    // fades in through onScrollChanged and is also passed as the
                                    // title to image previews.
                                    toolbarTitle.setText(userName);
                                    // Designation and organisation are copied onto the attendee
                                    // only when they are shown. When hidden or empty, the attendee
                                    // keeps whatever it held, and that value is what
                                    // copyToRealmOrUpdate stores.
                                    if (data.getDesignation() != null && !data.getDesignation().equalsIgnoreCase("") && showDesignationFlag.equalsIgnoreCase("YES")) {
                                        attendee.setDesignation(data.getDesignation());
                                        designationText.setVisibility(View.VISIBLE);
                                        designationText.setText(data.getDesignation().trim());
                                    } else
                                        designationText.setVisibility(View.GONE);

                                    if (data.getOrganisationName() != null && !data.getOrganisationName().equalsIgnoreCase("") && showOrganisationFlag.equalsIgnoreCase("YES")) {
                                        attendee.setOrganisationName(data.getOrganisationName());
                                        companyText.setText(data.getOrganisationName().trim());
                                        companyText.setVisibility(View.VISIBLE);
                                    } else
                                        companyText.setVisibility(View.GONE);

                                    // The placeholder is recomputed from the final userName, since
                                    // the flags may have shortened or cleared the name that came
                                    // from the intent.
                                    if (!userName.trim().equals("")) {
                                        placeholderUrl = GeneralHelper.isLetter("" + userName.trim().charAt(0)) ? GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, ("" + userName.trim().charAt(0)).toUpperCase(), true) : GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
                                    } else {
                                        placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
                                    }
                                    // The thumbnail and original file names are kept for the chat
                                    // and meeting intents and for the stored attendee.
                                    // originalImageName is reset to empty when missing.
                                    // profileImageUrl is replaced only when an original exists;
                                    // otherwise it keeps the intent's value.
                                    if (data.getProfilePictures() != null && data.getProfilePictures().getThumb() != null && !data.getProfilePictures().getThumb().equals("")) {
                                        String thumbnailUrl = ApiClient.BASE_URL + "profile/thumb/" + data.getProfilePictures().getThumb();
                                        thumbnailName = data.getProfilePictures().getThumb();
                                    }
                                    if (data.getProfilePictures() != null && data.getProfilePictures().getOrignal() != null && !data.getProfilePictures().getOrignal().equals("")) {
                                        originalImageName = data.getProfilePictures().getOrignal();
                                    } else originalImageName = "";
                                    if (data.getProfilePictures() != null && data.getProfilePictures().getOrignal() != null && !data.getProfilePictures().getOrignal().equals("")) {
                                        profileImageUrl = ApiClient.BASE_URL + "profile/" + data.getProfilePictures().getOrignal();
                                    }

                                    // A stored attendee may have no ProfilePictures object, so one
                                    // is created before the two file names are written into it.
                                    if (attendee.getProfilePictures() == null) {
                                        ProfilePictures pictures = new ProfilePictures();
                                        attendee.setProfilePictures(pictures);
                                    }
                                    attendee.getProfilePictures().setOrignal(originalImageName);
                                    attendee.getProfilePictures().setThumb(thumbnailName);

                                    // Feed count is a string. "1" picks the singular post label
                                    // and any other value the plural, so "3" gives "3 " followed
                                    // by the posts string. The label reads as the user's own
                                    // activity when targetId matches the stored USER_ID.
                                    // loadUserInteraction later overwrites this row with its own
                                    // count.
                                    if (data.getFeedCount() != null && !data.getFeedCount().equals("")) {
                                        attendee.setFeedCount(data.getFeedCount());
                                        myActivitiesLayout.setVisibility(View.VISIBLE);
                                        if (data.getFeedCount().equals("1")) {
                                            feedCountText.setText(data.getFeedCount() + " " + getResources().getString(R.string.post));
                                            if (!targetId.equalsIgnoreCase(helper.getPreference(Utility.USER_ID)))
                                                myActivitiesText.setText(getResources().getString(R.string.user_activity));
                                            else
                                                myActivitiesText.setText(getResources().getString(R.string.my_activity));
                                        } else {
                                            feedCountText.setText(data.getFeedCount() + " " + getResources().getString(R.string.posts));
                                            if (!targetId.equalsIgnoreCase(helper.getPreference(Utility.USER_ID)))
                                                myActivitiesText.setText(getResources().getString(R.string.user_activity));
                                            else
                                                myActivitiesText.setText(getResources().getString(R.string.my_activity));
                                        }
                                    } else
                                        myActivitiesLayout.setVisibility(View.GONE);
                                    // Same four image cases as initViews, with one difference.
                                    // With a placeholder but no real image, the placeholder itself
                                    // is shown, sent to the blurred header and opened by a tap.
                                    if (!placeholderUrl.isEmpty()) {
                                        profileImage.setVisibility(View.VISIBLE);
                                        if (!profileImageUrl.isEmpty()) {
                                            Glide.with(getApplicationContext())
                                                    .asBitmap()
                                                    .load(profileImageUrl)
                                                    .thumbnail(Glide.with(getApplicationContext()).asBitmap().load(placeholderUrl))
                                                    .into(profileImage);
                                            loadBackgroundImage(placeholderUrl, profileImageUrl);
                                            profileImage.setClickable(true);
                                            profileImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    GeneralHelper.openImagePreview(AttendeeProfileActivity.this, profileImageUrl, "AttendeeProfileActivity", placeholderUrl, "" + toolbarTitle.getText().toString().trim(), profileImage);
                                                }
                                            });
                                        } else {
                                            Glide.with(getApplicationContext())
                                                    .asBitmap()
                                                    .load(placeholderUrl)
                                                    .thumbnail(Glide.with(getApplicationContext()).asBitmap().load(placeholderUrl))
                                                    .into(profileImage);
                                            loadBackgroundImage(placeholderUrl, placeholderUrl);
                                            profileImage.setClickable(true);
                                            profileImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    GeneralHelper.openImagePreview(AttendeeProfileActivity.this, placeholderUrl, "AttendeeProfileActivity", placeholderUrl, "" + toolbarTitle.getText().toString().trim(), profileImage);
                                                }
                                            });

                                        }
                                    } else {

                                        // no placeholder and no user image
                                        if (profileImageUrl.isEmpty()) {
                                            if (placeholderUrl.isEmpty() && profileImageUrl.isEmpty()) {
                                                profileImage.setVisibility(View.INVISIBLE);
                                                profileImage.setClickable(false);
                                            }
                                        }
                                        // no placeholder, user image present
                                        else {
                                            profileImage.setClickable(true);
                                            profileImage.setVisibility(View.VISIBLE);
                                            Glide.with(getApplicationContext())
                                                    .asBitmap()
                                                    .load(profileImageUrl)
                                                    .into(profileImage);
                                            loadBackgroundImage("", profileImageUrl);
                                            profileImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    GeneralHelper.openImagePreview(AttendeeProfileActivity.this, profileImageUrl, "AttendeeProfileActivity", "", "" + toolbarTitle.getText().toString().trim(), profileImage);
                                                }
                                            });
                                        }
                                    }
                                    // The score line is the activity_score string, " : ", and
                                    // helper.formatActivityLevel of the level, or "0" when the
                                    // level is missing. The level is stored on the attendee only
                                    // when present.
                                    if (data.getActivityLevel() != null && !data.getActivityLevel().isEmpty()) {
                                        attendee.setActivity_level(data.getActivityLevel());
                                        scoreText.setText(getResources().getString(R.string.activity_score) + " : " + helper.formatActivityLevel(data.getActivityLevel()));
                                        scoreText.setVisibility(View.VISIBLE);
                                    } else {
                                        scoreText.setText(getResources().getString(R.string.activity_score) + " : " + "0");
                                    }

                                    // For this event id the score line is hidden whatever the
                                    // answer holds. The same check appears in every not-found
                                    // branch and in bindOfflineProfile.
                                    if (helper.getPreference(Utility.EVENT_ID).equalsIgnoreCase("1279"))
                                        scoreText.setVisibility(View.GONE);
                                    // About is shown and stored only when it is non-empty and its
                                    // flag is "YES".
                                    if (data.getAbout() != null && !data.getAbout().equalsIgnoreCase("") && showAboutFlag.equalsIgnoreCase("YES")) {
                                        attendee.setAbout(data.getAbout());
                                        aboutText.setText(data.getAbout());
                                        aboutText.setVisibility(View.VISIBLE);
                                    } else
                                        aboutText.setVisibility(View.GONE);

                                    // The email row and its divider share visibility. The email
                                    // text is what onClick validates and hands to the mail helper.
                                    if (data.getEmail() != null && !data.getEmail().equalsIgnoreCase("")) {
                                        emailLayout.setVisibility(View.VISIBLE);
                                        emailView.setText(data.getEmail());
                                        emailDivider.setVisibility(View.VISIBLE);
                                    }else {
                                        emailDivider.setVisibility(View.GONE);
                                        emailLayout.setVisibility(View.GONE);
                                    }

                                    // The phone text is set to the number alone, then replaced by
                                    // code plus number when a code exists, with no separator. Code
                                    // "+1" and number "5550100" give "+15550100", and that text is
                                    // what a tap dials.
                                    if (data.getPhone() != null && !data.getPhone().equalsIgnoreCase("")) {
                                        phoneLayout.setVisibility(View.VISIBLE);
                                        phoneView.setText(data.getPhone());
                                        if (data.getPhoneCode() != null && !data.getPhoneCode().equalsIgnoreCase(""))
                                            phoneView.setText(data.getPhoneCode() + data.getPhone());
                                    } else
                                        phoneLayout.setVisibility(View.GONE);

                                    // The contact heading and block are hidden only when both the
                                    // email and phone rows are GONE.
                                    if (phoneLayout.getVisibility() == View.GONE && emailLayout.getVisibility() == View.GONE){
                                        contactLabel.setVisibility(View.GONE);
                                        contactLayout.setVisibility(View.GONE);
                                    }else {
                                        contactLabel.setVisibility(View.VISIBLE);
                                        contactLayout.setVisibility(View.VISIBLE);
                                    }

                                    if (data.getLookingfor() != null && !data.getLookingfor().equalsIgnoreCase("")) {
                                        lookingForText.setText(data.getLookingfor());
                                        if (helper.getPreference("looking_for_is_active").equalsIgnoreCase("NO")) {
                                            lookingForText.setVisibility(View.GONE);
                                            lookingForLayout.setVisibility(View.GONE);
                                            lookingForDivider.setVisibility(View.GONE);
                                        }
                                    }

                                    // Looking-for is stored and shown only when it is non-empty
                                    // and the looking_for_is_active preference is not "NO". The
                                    // divider follows the same rule, and this block sets the final
                                    // visibility.
                                    if (data.getLookingfor() != null && !data.getLookingfor().equalsIgnoreCase("")) {
                                        lookingForText.setText(data.getLookingfor());
                                        attendee.setLookingFor(data.getLookingfor());
                                        if (!helper.getPreference("looking_for_is_active").equalsIgnoreCase("NO")) {
                                            lookingForText.setVisibility(View.VISIBLE);
                                            lookingForLayout.setVisibility(View.VISIBLE);
                                            lookingForDivider.setVisibility(View.VISIBLE);
                                        } else {
                                            lookingForText.setVisibility(View.GONE);
                                            lookingForLayout.setVisibility(View.GONE);
                                            lookingForDivider.setVisibility(View.GONE);
                                        }
                                    } else {
                                        lookingForText.setVisibility((View.GONE));
                                        lookingForLayout.setVisibility(View.GONE);
                                        lookingForDivider.setVisibility(View.GONE);
                                    }

                                    // Offering follows the same rule, using the offering_is_active
                                    // preference.
                                    if (data.getOffering() != null && !data.getOffering().equalsIgnoreCase("")) {
                                        attendee.setOffering(data.getOffering());
                                        offeringText.setText(data.getOffering());
                                        if (!helper.getPreference("offering_is_active").equalsIgnoreCase("NO")) {
                                            offeringText.setVisibility(View.VISIBLE);
                                            offeringLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            offeringText.setVisibility(View.GONE);
                                            offeringLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        offeringText.setVisibility(View.GONE);
                                        offeringLayout.setVisibility(View.GONE);
                                    }


                                    // The shared looking-for and offering block is hidden only
                                    // when both of its rows are GONE.
                                    if (offeringLayout.getVisibility() == View.GONE && lookingForLayout.getVisibility() == View.GONE)
                                        lookingOfferingLayout.setVisibility(View.GONE);
                                    else lookingOfferingLayout.setVisibility(View.VISIBLE);


                                    // The industry row needs a non-empty value and an
                                    // industry_is_active preference that is not "NO".
                                    if (data.getIndustry() != null && !data.getIndustry().equalsIgnoreCase("")) {
                                        attendee.setIndustry(data.getIndustry());
                                        industryText.setText(data.getIndustry());
                                        if (!helper.getPreference("industry_is_active").equalsIgnoreCase("NO")) {
                                            industryLayout.setVisibility(View.VISIBLE);
                                        } else industryLayout.setVisibility(View.GONE);
                                    } else industryLayout.setVisibility(View.GONE);

                                    // Bookmark state from the answer. "YES" fills the icon in the
                                    // accent color and sets bookmarkLayout selected, which
                                    // toggleBookmark reads to choose the next request. Anything
                                    // else stores "NO" and shows the hollow grey icon.
                                    if (data.getIsFav() != null && data.getIsFav().equalsIgnoreCase("YES")) {
                                        attendee.setIsFav(data.getIsFav());
                                        bookmarkText.setTextColor(Color.parseColor(accentColor));
                                        bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_filled));
                                        bookmarkIcon.setColorFilter(Color.parseColor(accentColor));
                                        bookmarkLayout.setSelected(true);
                                    } else {
                                        attendee.setIsFav("NO");
                                        bookmarkText.setTextColor(getResources().getColor(R.color.textPrimary));
                                        bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_hollow));
                                        bookmarkIcon.setColorFilter(getResources().getColor(R.color.unbookmark));
                                        bookmarkLayout.setSelected(false);
                                    }

                                    // Interests are stored and drawn as chips in interestFlow. The
                                    // grid gets an adapter but stays GONE. An empty or missing
                                    // list clears the stored interests and hides both views.
                                    if (data.getIntrests() != null && !data.getIntrests().isEmpty()) {
                                        attendee.setIntrests(data.getIntrests());
                                        InterestGridAdapter adapter = new InterestGridAdapter(hostActivity, data.getIntrests());
                                        interestGrid.setAdapter(adapter);
                                        interestGrid.setVisibility(View.GONE);
                                        interestFlow.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < data.getIntrests().size(); i++) {
                                            interestFlow.addView(createInterestChip(data.getIntrests().get(i)));
                                        }

                                    } else {
                                        attendee.setIntrests(null);
                                        interestFlow.setVisibility(View.GONE);
                                        interestGrid.setVisibility(View.GONE);
                                    }
                                    // The about-and-interest block hides only when both parts are
                                    // gone. The divider between them shows only when both are
                                    // visible.
                                    if (aboutText.getVisibility() == View.GONE && interestFlow.getVisibility() == View.GONE)
                                        aboutInterestLayout.setVisibility(View.GONE);
                                    else aboutInterestLayout.setVisibility(View.VISIBLE);
                                    if (aboutText.getVisibility() == View.GONE || interestFlow.getVisibility() == View.GONE)
                                        dividerLine.setVisibility(View.GONE);
                                    else dividerLine.setVisibility(View.VISIBLE);

                                    // Each social link either sets its URL field and shows its
                                    // view, or clears both. onClick reads these fields.
                                    if (data.getFacebookUrl() != null && !data.getFacebookUrl().equalsIgnoreCase("")) {
                                        facebookUrl=data.getFacebookUrl();
                                        facebookText.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        facebookText.setVisibility(View.GONE);
                                        facebookUrl="";
                                    }
                                    if (data.getTwitterUrl() != null && !data.getTwitterUrl().equalsIgnoreCase("")){
                                        twitterUrl = data.getTwitterUrl();
                                        twitterText.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        twitterText.setVisibility(View.GONE);
                                        twitterUrl="";
                                    }
                                    if (data.getLinkdinUrl() != null && !data.getLinkdinUrl().equalsIgnoreCase("")){
                                        linkedinUrl = data.getLinkdinUrl();
                                        linkedinText.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        linkedinText.setVisibility(View.GONE);
                                        linkedinUrl="";
                                    }
                                    if (data.getInstagram_url()!= null && !data.getInstagram_url().equalsIgnoreCase("")){
                                        instagramUrl = data.getInstagram_url();
                                        instagramText.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        instagramText.setVisibility(View.GONE);
                                        instagramUrl="";
                                    }
                                    if (data.getWhatsapp_no()!= null && !data.getWhatsapp_no().equalsIgnoreCase("")){
                                        whatsappUrl = data.getWhatsapp_no();
                                        whatsappText.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        whatsappText.setVisibility(View.GONE);
                                        whatsappUrl="";
                                    }

                                    // The connect heading is hidden when none of the five social
                                    // views is VISIBLE.
                                    if (facebookText.getVisibility() != View.VISIBLE && twitterText.getVisibility() != View.VISIBLE && linkedinText.getVisibility() != View.VISIBLE && instagramText.getVisibility() != View.VISIBLE && whatsappText.getVisibility() != View.VISIBLE)
                                        connectText.setVisibility(View.GONE);
                                    else connectText.setVisibility(View.VISIBLE);

                                    // Note marker. "YES" tints the icon and text with THEME_COLOR
                                    // and stores "YES"; otherwise they turn grey and an empty note
                                    // value is stored. The drawable is the same hollow one in both
                                    // cases, and only the tint changes.
                                    if (data.getNote()!=null && data.getNote().equalsIgnoreCase("YES")){
                                        attendee.setNote(data.getNote());
                                        takeNoteIcon.setImageResource(R.drawable.hollow_take_a_note);
                                        takeNoteIcon.setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                                        takeNoteText.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                                    }else{
                                        attendee.setNote("");
                                        takeNoteIcon.setImageResource(R.drawable.hollow_take_a_note);
                                        takeNoteIcon.setColorFilter(getResources().getColor(R.color.unbookmark));
                                        takeNoteText.setTextColor(getResources().getColor(R.color.textPrimary));
                                    }
                                    // Commits the stored exhibitor and sponsor records. The
                                    // attendee is still an unmanaged object here and is written in
                                    // the next transaction.
                                    realm.commitTransaction();


                                    // Any transaction still open is cancelled before the attendee
                                    // gets its own write transaction.
                                    if (realm.isInTransaction())
                                        realm.cancelTransaction();
                                    realm.beginTransaction();
                                    // copyToRealmOrUpdate() is only given the attendee after every field above has
                                    // been set on it.
                                    realm.copyToRealmOrUpdate(attendee);
                                    realm.commitTransaction();


                                }
                            }
                        } else {
                            // Any status other than "200" replaces the profile with the not-found
                            // state. The content is hidden, a fixed title is shown at full opacity
                            // on a themed toolbar, the empty-state image appears and every
                            // optional section is hidden. helper then reports the status and
                            // message.
                            scrollView.setVisibility(View.GONE);
                            toolbarTitle.setVisibility(View.VISIBLE);
                            toolbarTitle.setText(getResources().getString(R.string.user_not_found));
                            toolbarTitle.setAlpha(1);
                            noUserImage.setVisibility(View.VISIBLE);
                            toolbar.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                            scoreText.setText(getResources().getString(R.string.activity_score) + " : " + "0");
                            if (helper.getPreference(Utility.EVENT_ID).equalsIgnoreCase("1279"))
                                scoreText.setVisibility(View.GONE);
                            aboutText.setVisibility(View.GONE);
                            offeringText.setVisibility(View.GONE);
                            offeringLayout.setVisibility(View.GONE);
                            lookingOfferingLayout.setVisibility(View.GONE);
                            industryLayout.setVisibility(View.GONE);
                            aboutInterestLayout.setVisibility(View.GONE);
                            facebookText.setVisibility(View.GONE);
                            linkedinText.setVisibility(View.GONE);
                            instagramText.setVisibility(View.GONE);
                            whatsappText.setVisibility(View.GONE);
                            twitterText.setVisibility(View.GONE);
                            connectText.setVisibility(View.GONE);
                            recommendationLayout.setVisibility(View.GONE);
                            helper.showApiError(hostActivity, AttendeeProfileActivity.this, "" + response.getStatus(), "" + response.getMessage());

                        }
                    } else {
                        // A null answer shows the same not-found state, without the API error.
                        scrollView.setVisibility(View.GONE);
                        toolbarTitle.setVisibility(View.VISIBLE);
                        toolbarTitle.setText(getResources().getString(R.string.user_not_found));
                        toolbarTitle.setAlpha(1);
                        noUserImage.setVisibility(View.VISIBLE);
                        toolbar.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                        scoreText.setText(getResources().getString(R.string.activity_score) + " : " + "0");
                        if (helper.getPreference(Utility.EVENT_ID).equalsIgnoreCase("1279"))
                            scoreText.setVisibility(View.GONE);
                        aboutText.setVisibility(View.GONE);
                        offeringText.setVisibility(View.GONE);
                        offeringLayout.setVisibility(View.GONE);
                        lookingOfferingLayout.setVisibility(View.GONE);
                        industryLayout.setVisibility(View.GONE);
                        aboutInterestLayout.setVisibility(View.GONE);
                        facebookText.setVisibility(View.GONE);
                        linkedinText.setVisibility(View.GONE);
                        instagramText.setVisibility(View.GONE);
                        whatsappText.setVisibility(View.GONE);
                        twitterText.setVisibility(View.GONE);
                        connectText.setVisibility(View.GONE);
                        recommendationLayout.setVisibility(View.GONE);
                    }

                    // Reached after every outcome of onSuccess except the early return.
                    // loadUserInteraction is what closes the loading dialog when the device is
                    // connected.
                    loadUserInteraction();
                }


                // A failed request closes the dialog. The not-found screen is shown only when the
                // screen was opened from the notification list adapter; otherwise the
                // intent-supplied data stays on screen. Dismissing can throw once the window is
                // gone, so the call is wrapped and the exception printed.
                @Override
                public void onError(String error) {
                    try {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (cameFrom.equals("NotificationListAdapter")) {
                        scrollView.setVisibility(View.GONE);
                        toolbarTitle.setVisibility(View.VISIBLE);
                        toolbarTitle.setText(getResources().getString(R.string.user_not_found));
                        toolbarTitle.setAlpha(1);
                        noUserImage.setVisibility(View.VISIBLE);
                        toolbar.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                        scoreText.setText(getResources().getString(R.string.activity_score) + " : " + "0");
                        if (helper.getPreference(Utility.EVENT_ID).equalsIgnoreCase("1279"))
                            scoreText.setVisibility(View.GONE);
                        aboutText.setVisibility(View.GONE);
                        offeringText.setVisibility(View.GONE);
                        offeringLayout.setVisibility(View.GONE);
                        lookingOfferingLayout.setVisibility(View.GONE);
                        industryLayout.setVisibility(View.GONE);
                        aboutInterestLayout.setVisibility(View.GONE);
                        facebookText.setVisibility(View.GONE);
                        linkedinText.setVisibility(View.GONE);
                        instagramText.setVisibility(View.GONE);
                        whatsappText.setVisibility(View.GONE);
                        twitterText.setVisibility(View.GONE);
                        connectText.setVisibility(View.GONE);
                    }

                }

            });
        } else {
            // With an empty target id no request is made, and the not-found state is shown
            // directly.
            toolbarTitle.setText(getResources().getString(R.string.user_not_found));
            scrollView.setVisibility(View.GONE);
            noUserImage.setVisibility(View.VISIBLE);
            toolbar.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
            scoreText.setText(getResources().getString(R.string.activity_score) + " : " + "0");
            if (helper.getPreference(Utility.EVENT_ID).equalsIgnoreCase("1279"))
                scoreText.setVisibility(View.GONE);
            aboutText.setVisibility(View.GONE);
            offeringText.setVisibility(View.GONE);
            offeringLayout.setVisibility(View.GONE);
            lookingOfferingLayout.setVisibility(View.GONE);
            industryLayout.setVisibility(View.GONE);
            aboutInterestLayout.setVisibility(View.GONE);
            facebookText.setVisibility(View.GONE);
            linkedinText.setVisibility(View.GONE);
            instagramText.setVisibility(View.GONE);
            whatsappText.setVisibility(View.GONE);
            twitterText.setVisibility(View.GONE);
            connectText.setVisibility(View.GONE);
            recommendationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reapplies the header fade for the scroll offset the view reports after restoring its state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        onScrollChanged(scrollView.getCurrentScrollY(), false, false);
    }

    // Fades the toolbar image and title in while the header scrolls away
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // imageAlpha is the scrolled share of the header height, capped at 1. With maxHeaderHeight
        // 660: scrollY 200 gives 0.30, so the title alpha is 0. scrollY 330 gives 0.5, and 0.5 / 2
        // = 0.25 meets the threshold, so the title jumps to 0.7. scrollY 660 or more gives 1 and a
        // title value of 1.2. The test amounts to imageAlpha >= 0.5.
        float imageAlpha = Math.min(1, (float) scrollY / maxHeaderHeight);
        toolbarImage.setAlpha(imageAlpha);
        float y = (float) (imageAlpha + .2);
        if ((imageAlpha / 2) >= .25)
            toolbarTitle.setAlpha(y);

        else
            toolbarTitle.setAlpha(0);

    }

    /**
     * Required by ScrollCallbacks. This screen takes no action on touch release or on scroll-state
     * changes.
     */
    @Override
    public void onUpOrCancelMotionEvent() {

    }

    @Override
    public void onScrollStateChanged(ScrollState scrollState) {

    }

    /**
     * AgendaClickListener callback for a saved note. It acts only for attendee notes, with type
     * empty or "ATTENDEE", about the profile on screen, comparing without case. It opens its own
     * Realm instance, updates the stored attendee's note flag inside a write transaction and
     * retints the note button. The activity's realm field is left untouched.
     */
    @Override
    public void updateNote(int position, String userId, String type, String note) {
        if ((type.equalsIgnoreCase("") || type.equalsIgnoreCase("ATTENDEE")) && userId.equalsIgnoreCase(this.userId)) {
            Realm noteRealm = Realm.getDefaultInstance();
            if (noteRealm.isInTransaction())
                noteRealm.cancelTransaction();
            noteRealm.beginTransaction();
            // Matches the stored attendee by id, event and organiser; unlike the lookup in
            // onCreate, it does not filter on is_deactive. The result is a managed object, so
            // setNote inside the open transaction is saved on commit.
            RealmQuery<Attendee> attendeeRealmQuery = noteRealm.where(Attendee.class);
            attendeeRealmQuery.equalTo("id", userId);
            attendeeRealmQuery.equalTo("event_id", helper.getPreference(Utility.EVENT_ID));
            attendeeRealmQuery.equalTo("organiser_id", helper.getPreference(Utility.ORGANISER_ID));
            Attendee attendeeRes = attendeeRealmQuery.findFirst();
            Attendee noteAttendee = null;
            if (attendeeRes != null)
                noteAttendee = attendeeRes;
            // A non-empty note colors the button with accentColor and stores "YES". An empty note
            // greys it and stores "NO". The note checks in this class test only for "YES", so "NO"
            // and the empty string stored by loadProfile read the same.
            if (!note.isEmpty()) {
                takeNoteIcon.setImageResource(R.drawable.hollow_take_a_note);
                takeNoteIcon.setColorFilter(Color.parseColor(accentColor));
                takeNoteText.setTextColor(Color.parseColor(accentColor));
                if (noteAttendee != null)
                    noteAttendee.setNote("YES");
            } else {
                if (!note.isEmpty())
                    return;
                else {
                    takeNoteIcon.setImageResource(R.drawable.hollow_take_a_note);
                    takeNoteIcon.setColorFilter(getResources().getColor(R.color.unbookmark));
                    takeNoteText.setTextColor(getResources().getColor(R.color.textPrimary));
                    if (noteAttendee != null)
                        noteAttendee.setNote("NO");
                }
            }
            noteRealm.commitTransaction();
            // Closing balances the getDefaultInstance call above, which holds its own reference to
            // Realm.
            noteRealm.close();
        }
    }

    /**
     * The bookmark state is flipped on screen before the request is sent; the answer then shows
     * the server's value, and an error flips it back. The value sent is the new state, read from
     * bookmarkLayout.isSelected, which must match the icon shown.
     */
    public void toggleBookmark() {
        // Offline, a snackbar reports the missing connection and the state is not flipped. With an
        // empty userId nothing happens.
        if (NetworkUtil.isConnected(getApplicationContext())) {
            if (userId != null && !userId.equals("")) {
                // user_id and user_type are set on the shared bodyParams on every toggle, so the
                // listener calls in the callback read the values of the latest toggle.
                bodyParams.user_id = "" + userId;
                bodyParams.user_type = "ATTENDEE";
                userApi.cancelAll();
                // Saved before flipping, so both failure paths can restore the exact earlier state
                // through showBookmarkState. For example, a selected bookmark sends "No" and shows
                // the hollow icon, and an error turns it filled again.
                final boolean wasBookmarked = bookmarkLayout.isSelected();
                if (bookmarkLayout.isSelected()) {
                    bodyParams.bookmark = "No";
                    bookmarkText.setTextColor(getResources().getColor(R.color.textPrimary));
                    bookmarkIcon.setColorFilter(getResources().getColor(R.color.unbookmark));
                    bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_hollow));
                    bookmarkLayout.setSelected(false);
                } else {
                    bodyParams.bookmark = "YES";
                    bookmarkText.setTextColor(Color.parseColor(accentColor));
                    bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_filled));
                    bookmarkIcon.setColorFilter(Color.parseColor(accentColor));
                    bookmarkLayout.setSelected(true);
                }

                // On status 200 with a message, each bookmark listener that is set is told the new
                // value for this card position, and a snackbar shows the message. An isFav value
                // in the answer then overrides the on-screen state.
                userApi.bookmarkUser(hostActivity, bodyParams, new ApiCallback() {
                    @Override
                    public void onSuccess(MainResponse response) {
                        if (response != null) {
                            if (response.getStatus() == 200) {
                                if (response.getMessage() != null && !response.getMessage().equals("")) {

                                    // bodyParams.bookmark is the value that was sent, not the
                                    // server's isFav, so the lists receive the requested value.
                                    if (bookmarkListener != null)
                                        bookmarkListener.onBookmarkUpdated(bodyParams.user_type, Utility.LIST_TYPE,
                                                cardPosition, userId, bodyParams.bookmark);


                                    if (peopleListener != null)
                                        peopleListener.onBookmarkUpdated(bodyParams.user_type, Utility.LIST_TYPE,
                                                cardPosition, userId, bodyParams.bookmark);

                                    // These two static listeners are read now, so whichever
                                    // instances are registered when the answer arrives get
                                    // notified.
                                    if (ScheduleFragment.bookmarkUpdateListener != null)
                                        ScheduleFragment.bookmarkUpdateListener.onBookmarkUpdated(bodyParams.user_type, Utility.LIST_TYPE,
                                                cardPosition, "" + userId, bodyParams.bookmark);

                                    if (FavouriteListingActivity.bookmarkUpdateListener != null)
                                        FavouriteListingActivity.bookmarkUpdateListener.onBookmarkUpdated(bodyParams.user_type, Utility.LIST_TYPE,
                                                cardPosition, "" + userId, bodyParams.bookmark);


                                    // The snackbar is attached to the first child of the content
                                    // frame, which is the root of this activity's layout.
                                    ViewGroup parentRelative = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                                    helper.showSnackbar(parentRelative, response.getMessage());
                                }
                                // When present, the server's isFav wins over the flipped state.
                                // For example, an answer of "YES" after sending "No" shows the
                                // filled icon again.
                                if (response.getData() != null && response.getData().getIsFav() != null)
                                    showBookmarkState(response.getData().getIsFav().equalsIgnoreCase("YES"));
                                helper.printLog("Bookmark_response", response.getMessage());
                            } else {
                                // On a status other than 200, the tap is undone and helper shows
                                // the API error.
                                showBookmarkState(wasBookmarked);
                                helper.showApiError(hostActivity, AttendeeProfileActivity.this, "" + response.getStatus(), "" + response.getMessage());
                            }

                        }
                    }

                    @Override
                    public void onError(String error) {
                        // On a transport failure, the tap is undone and a failure snackbar is
                        // shown.
                        showBookmarkState(wasBookmarked);
                        ViewGroup parentRelative = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                        helper.showSnackbar(parentRelative, getResources().getString(R.string.profile_bookmark_failed));
                        helper.printLog("Bookmark_response_err", "" + error);
                    }
                });
            }
        } else {
            ViewGroup parentRelative = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
            helper.showSnackbar(parentRelative, getResources().getString(R.string.internet_err));
        }
    }

    /**
     * Shows the bookmark as set or not, and keeps bookmarkLayout's selected state, which the next
     * tap reads, in step with it.
     */
    private void showBookmarkState(boolean bookmarked) {
        if (bookmarked) {
            bookmarkText.setTextColor(Color.parseColor(accentColor));
            bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_filled));
            bookmarkIcon.setColorFilter(Color.parseColor(accentColor));
        } else {
            bookmarkText.setTextColor(getResources().getColor(R.color.textPrimary));
            bookmarkIcon.setColorFilter(getResources().getColor(R.color.unbookmark));
            bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_hollow));
        }
        bookmarkLayout.setSelected(bookmarked);
    }

    /**
     * Single click handler for every view registered in initViews, dispatched by view id. Actions
     * that need the network check the connection first and show the internet error snackbar when
     * offline. Actions that need a login send guests to LoginActivity with the
     * "HeaderTabSingleFragment" extra.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            // super.onBackPressed skips this class's onBackPressed override, so the back arrow
            // never takes the root-activity path that opens the main screen.
            case R.id.ivBackButton:
                super.onBackPressed();
                break;
            case R.id.tvEmailDetail:
            case R.id.linearEmailContainer:
                if (emailView != null) {
                    // The email text is trimmed and must match Patterns.EMAIL_ADDRESS. Anything
                    // else, such as text without an @, is ignored without a message.
                    if (!emailView.getText().toString().trim().isEmpty() && isValidEmail(emailView.getText().toString().trim())) {

                        GeneralHelper.sendEmail(hostActivity, emailView.getText().toString().trim());
                    }
                }
                break;

            // Phone taps go through the confirmation dialog in callPhoneNumber. Empty text does
            // nothing.
            case R.id.tvPhoneDetail:
            case R.id.linearPhoneContainer:
                if (phoneView != null)
                    if (!phoneView.getText().toString().trim().equalsIgnoreCase("")) {
                        callPhoneNumber(phoneView.getText().toString().trim());
                    }
                break;
            // Each social tap passes the stored link and the network name to
            // helper.openSocialProfile. Empty links do nothing.
            case R.id.tvFacebook:
                if(facebookUrl!=null && !facebookUrl.isEmpty()){
                    helper.openSocialProfile(hostActivity,"facebook", facebookUrl,null,null);
                }

                break;
            case R.id.tvTwitter:

                if(twitterUrl!=null && !twitterUrl.isEmpty()){

                    helper.openSocialProfile(hostActivity,"twitter", twitterUrl,null,null);
                }
                break;
            case R.id.tvLinkedin:
                if(linkedinUrl!=null && !linkedinUrl.isEmpty()){
                    helper.openSocialProfile(hostActivity,"linkedin", linkedinUrl,null,null);
                }
                break;
            case R.id.tvInstagram:
                if(instagramUrl!=null && !instagramUrl.isEmpty()){
                    helper.openSocialProfile(hostActivity,"instagram", instagramUrl,null,null);
                }
                break;
            case R.id.tvWhatsApp:
                if(whatsappUrl!=null && !whatsappUrl.isEmpty()){
                    helper.openSocialProfile(hostActivity,"whatsapp", whatsappUrl,null,null);
                }
                break;

            // Opens the recommended-people list for this profile, passing userId as targetId.
            case R.id.btnViewAll:
                intent = new Intent(AttendeeProfileActivity.this, PeopleYouShouldKnowActivity.class);
                intent.putExtra("targetId", userId);
                startActivity(intent);
                break;

            // The chat and meeting intents carry the same extras. These are the name parts allowed
            // by the visibility flags, the designation and organisation from the opening intent,
            // the image file names and the card position.
            case R.id.btnChat:
                if (NetworkUtil.isConnected(this)) {
                    if (helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                        intent = new Intent(AttendeeProfileActivity.this, SingleUserChatActivity.class);
                        intent.putExtra("cameFrom", "startChatList");
                        intent.putExtra("name", userName);
                        intent.putExtra("firstname", firstName);
                        intent.putExtra("lastname", lastName);
                        intent.putExtra("designation", designation);
                        intent.putExtra("organisation", organisation);
                        intent.putExtra("profileImg", thumbnailName);
                        intent.putExtra("profileImgOriginal", originalImageName);
                        intent.putExtra("position", cardPosition);
                        intent.putExtra("targetId", userId);
                    }
                    else {
                        intent = new Intent(hostActivity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("camefrom", "HeaderTabSingleFragment");
                    }
                    startActivity(intent);
                } else {
                    ViewGroup parentRelative = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(parentRelative, getResources().getString(R.string.internet_err));
                }
                break;
            case R.id.btnMeet:
                if (NetworkUtil.isConnected(this)) {
                    if (helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                        intent = new Intent(AttendeeProfileActivity.this, SetMeetingActivity.class);
                        intent.putExtra("cameFrom", "setMeeting");
                        intent.putExtra("name", userName);
                        intent.putExtra("firstname", firstName);
                        intent.putExtra("lastname", lastName);
                        intent.putExtra("designation", designation);
                        intent.putExtra("organisation", organisation);
                        intent.putExtra("profileImg", thumbnailName);
                        intent.putExtra("profileImgOriginal", originalImageName);
                        intent.putExtra("position", cardPosition);
                        intent.putExtra("targetId", userId);
                    } else {
                        intent = new Intent(hostActivity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("camefrom", "HeaderTabSingleFragment");
                    }
                    startActivity(intent);
                } else {
                    ViewGroup parentRelative = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(parentRelative, getResources().getString(R.string.internet_err));
                }
                break;
            // Bookmark taps need a connection and a login. toggleBookmark then runs its own
            // connection check.
            case R.id.linearAttendeeBookmark:
                if (NetworkUtil.isConnected(this)) {
                    if (helper.getBooleanPreference(Utility.IS_LOGGED_IN))
                        toggleBookmark();
                    else {
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("camefrom", "HeaderTabSingleFragment");
                        startActivity(intent);
                    }
                } else {
                    ViewGroup parentRelative = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(parentRelative, getResources().getString(R.string.internet_err));
                }
                break;
            case R.id.linearAttendeeTakeNote:
                if (NetworkUtil.isConnected(this)) {
                    if (helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                        if (userId != null && !userId.isEmpty()) {
                            // A new body, separate from the bodyParams field, targets this
                            // attendee with note type "ATTENDEE". helper shows the note dialog for
                            // it with the first name allowed by the flags.
                            BodyParameterClass bodyParams = new BodyParameterClass(helper);
                            bodyParams.target = userId;
                            bodyParams.note_type = "ATTENDEE";
                            helper.showNoteDialog(hostActivity, getApplicationContext(), bodyParams, cardPosition, firstName);
                        }
                    } else {
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("camefrom", "HeaderTabSingleFragment");
                        startActivity(intent);
                    }
                } else {
                    ViewGroup parentRelative = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(parentRelative, getResources().getString(R.string.internet_err));
                }
                break;
            // Sharing the business card checks only the connection here, not the login.
            case R.id.linearAttendeeBusinessCard:
                if (NetworkUtil.isConnected(this)) {
                    helper.shareBusinessCard(hostActivity, getApplicationContext(), userId);
                } else {
                    ViewGroup parentRelative = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(parentRelative, getResources().getString(R.string.internet_err));
                }
                break;
            // Opens this user's feed. The title is the label currently shown, my activity or user
            // activity, as set from the feed count.
            case R.id.linearMyActivities:
                intent = new Intent(getApplicationContext(), MyFeedActivity.class);
                intent.putExtra("camefrom", "AttendeeProfileFragment");
                intent.putExtra("target", userId);
                intent.putExtra("title", myActivitiesText.getText().toString().trim());
                startActivity(intent);
                break;
        }
    }

    /**
     * Decides whether a profile image URL points at a generated placeholder rather than a real
     * photo, judged by its last path segment. "…/A.png" strips to "A", one character, so the
     * result is true; "…/abc123.jpg" strips to "abc123", so false. A segment with none of .png,
     * .jpg or .jpeg, including an empty URL, counts as a placeholder. onCreate clears
     * profileImageUrl when this returns true.
     */
    public boolean isPlaceholderImage(String url) {
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        if (fileName.contains(".png") || fileName.contains(".jpg") || fileName.contains(".jpeg"))
            fileName = fileName.replace(".png", "").replace(".jpg", "").replace(".jpeg", "");
        else return true;
        // A single-character file name is treated as a placeholder image
        if (fileName.length() == 1)
            return true;
        else return false;
    }

    /**
     * Runs after the main request and loads interaction data for the profile: feed count,
     * recommendations and mutual connections. Either callback closes the loading dialog. When
     * offline, nothing is requested.
     */
    private void loadUserInteraction() {
        if (NetworkUtil.isConnected(this)) {
            BodyParameterClass params = new BodyParameterClass(helper);
            params.target = userId;
            // The target is the same userId used for the profile request. params.target is read
            // again in the callback to pick the activity label.
            userApi.callApi(this, "user_interaction", params, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {
                    if (response.getData() != null) {
                        String activityCount = response.getData().getFeedCount();
                        // Unlike loadProfile, a count of "0" hides the activities row. Because
                        // this answer arrives later, its result is what stays on screen.
                        if (activityCount != null && !response.getData().getFeedCount().equals("") && !response.getData().getFeedCount().equals("0")) {
                            myActivitiesLayout.setVisibility(View.VISIBLE);
                            if (response.getData().getFeedCount().equals("1")) {
                                feedCountText.setText(response.getData().getFeedCount() + " " + getResources().getString(R.string.post));
                            } else
                                feedCountText.setText(response.getData().getFeedCount() + " " + getResources().getString(R.string.posts));
                            // The label reads as the user's own activity when the request target
                            // equals the stored USER_ID.
                            if (params.target.equalsIgnoreCase(helper.getPreference(Utility.USER_ID))) {
                                myActivitiesText.setText(getResources().getString(R.string.my_activity));
                            } else
                                myActivitiesText.setText(getResources().getString(R.string.user_activity));
                        } else myActivitiesLayout.setVisibility(View.GONE);

                        // Recommendations show only when at least five exist, and only the first
                        // five are drawn, one per fixed image view. Four or fewer hide the
                        // section. A missing first name falls back to an empty string, which gives
                        // the generic placeholder.
                        if (response.getData().getRecomendedList() != null) {
                            if (response.getData().getRecomendedList().size() >= 5) {
                                recommendationLayout.setVisibility(View.VISIBLE);
                                if (!(response.getData().getRecomendedList().get(0).getFirstName() != null))
                                    loadRecommendationImage("", recommendationImage1, response.getData().getRecomendedList().get(0).getProfilePictures());
                                else
                                    loadRecommendationImage(response.getData().getRecomendedList().get(0).getFirstName(), recommendationImage1, response.getData().getRecomendedList().get(0).getProfilePictures());
                                if (!(response.getData().getRecomendedList().get(1).getFirstName() != null))
                                    loadRecommendationImage("", recommendationImage2, response.getData().getRecomendedList().get(1).getProfilePictures());
                                else
                                    loadRecommendationImage(response.getData().getRecomendedList().get(1).getFirstName(), recommendationImage2, response.getData().getRecomendedList().get(1).getProfilePictures());
                                if (!(response.getData().getRecomendedList().get(2).getFirstName() != null))
                                    loadRecommendationImage("", recommendationImage3, response.getData().getRecomendedList().get(2).getProfilePictures());
                                else
                                    loadRecommendationImage(response.getData().getRecomendedList().get(2).getFirstName(), recommendationImage3, response.getData().getRecomendedList().get(2).getProfilePictures());
                                if (!(response.getData().getRecomendedList().get(3).getFirstName() != null))
                                    loadRecommendationImage("", recommendationImage4, response.getData().getRecomendedList().get(3).getProfilePictures());
                                else
                                    loadRecommendationImage(response.getData().getRecomendedList().get(3).getFirstName(), recommendationImage4, response.getData().getRecomendedList().get(3).getProfilePictures());
                                if (!(response.getData().getRecomendedList().get(4).getFirstName() != null))
                                    loadRecommendationImage("", recommendationImage5, response.getData().getRecomendedList().get(4).getProfilePictures());
                                else
                                    loadRecommendationImage(response.getData().getRecomendedList().get(4).getFirstName(), recommendationImage5, response.getData().getRecomendedList().get(4).getProfilePictures());
                                // The shadows, hidden by applyAccentColor, appear with the images.
                                // Their backgrounds are tinted white with SRC_IN, which replaces
                                // the drawable's color while keeping its shape.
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

                            } else recommendationLayout.setVisibility(View.GONE);

                        } else mutualConnectionLabel.setVisibility(View.GONE);
                        // A non-empty mutual list gets a new adapter; otherwise the list and its
                        // label are hidden. A missing recommendation list also hides the label,
                        // but this block decides it again right after.
                        if (response.getData().getMutual() != null && !response.getData().getMutual().isEmpty()) {
                            mutualConnectionList.setAdapter(new MutualConnectionsAdapter(hostActivity, response.getData().getMutual()));
                            mutualConnectionLabel.setVisibility(View.VISIBLE);
                        } else {
                            mutualConnectionList.setVisibility(View.GONE);
                            mutualConnectionLabel.setVisibility(View.GONE);
                        }
                    } else {
                        mutualConnectionLabel.setVisibility(View.GONE);
                    }
                    // Dismissing checks for a null dialog and is wrapped, since the dialog may
                    // already be closed or its window gone when the answer arrives.
                    try {
                        if (progressDialog != null)
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    try {
                        if (progressDialog != null)
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Loads one recommendation avatar. The placeholder comes from the first character of text, as
     * for the main profile, and the real image is the thumbnail under "profile/thumb/". With both,
     * the thumbnail loads with the placeholder as Glide thumbnail and a tap previews it.
     * Placeholder only loads it unclickable, and thumbnail only loads it clickable. With neither,
     * the view is left as it was.
     */
    private void loadRecommendationImage(String text, ImageView imageView, com.torritra.reponsemodels.ProfilePictures profilePicture) {
        String placeholder;
        if (!text.trim().equals("")) {
            placeholder = GeneralHelper.isLetter("" + text.trim().charAt(0)) ? GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, ("" + text.trim().charAt(0)).toUpperCase(), true) : GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
        } else {
            placeholder = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
        }
        String recommendationImage = "";
        if (profilePicture != null && profilePicture.getThumb() != null && !profilePicture.getThumb().equals("")) {
            recommendationImage = ApiClient.BASE_URL + "profile/thumb/" + profilePicture.getThumb();
        }
        // Anonymous listeners can capture only effectively final locals, and recommendationImage
        // is reassigned above, so a final copy is taken for them.
        final String imageUrl = recommendationImage;

        if (!placeholder.isEmpty()) {
            if (recommendationImage.isEmpty()) {
                imageView.setClickable(false);
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(placeholder)
                        .thumbnail(Glide.with(getApplicationContext()).asBitmap().load(placeholder))
                        .into(imageView);
            } else {
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(recommendationImage)
                        .thumbnail(Glide.with(getApplicationContext()).asBitmap().load(placeholder))
                        .into(imageView);
                imageView.setClickable(true);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GeneralHelper.openImagePreview(AttendeeProfileActivity.this, imageUrl, "AttendeeProfileActivity", "", "" + toolbarTitle.getText().toString().trim(), imageView);
                    }
                });
            }
        } else if (!recommendationImage.isEmpty()) {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(recommendationImage)
                    .into(imageView);
            imageView.setClickable(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GeneralHelper.openImagePreview(AttendeeProfileActivity.this, imageUrl, "AttendeeProfileActivity", "", "" + toolbarTitle.getText().toString().trim(), imageView);
                }
            });
        }
    }

    /**
     * Binds the stored attendee when offline, with the same rules as the success path of
     * loadProfile, but it reads the detached copy and writes nothing back. A null attendee,
     * meaning nothing stored, leaves the intent data on screen. Social links are not read here, so
     * their views keep the layout's visibility and only the connect heading is recomputed from
     * them.
     */
    private void bindOfflineProfile(Attendee attendee, List<UserProfileField> fields) {
        if (attendee == null)
            return;
        // Sorted fields drive the custom list and the five visibility flags, as in loadProfile.
        // With no stored fields, the flags keep their "YES" defaults.
        if(fields!=null && !fields.isEmpty()) {
            helper.sortProfileFields(fields);
            customFieldsAdapter = new CustomFieldsAdapter(hostActivity, hostActivity, fields);
            customFieldsList.setAdapter(customFieldsAdapter);
            customFieldsList.setVisibility(View.VISIBLE);

            // Visibility flags of default fields: 1 first name, 2 last name, 7 designation, 8 organisation, 6 about
            for(int j=0;j<fields.size();j++){
                if(fields.get(j)!=null){
                    if(fields.get(j).getDefaultFieldId()!=null &&
                            fields.get(j).getDefaultFieldId().equalsIgnoreCase("1") &&
                            fields.get(j).getIsShowToOthers()!=null){
                        showFirstNameFlag = fields.get(j).getIsShowToOthers();
                    } if(fields.get(j).getDefaultFieldId()!=null &&
                            fields.get(j).getDefaultFieldId().equalsIgnoreCase("2") &&
                            fields.get(j).getIsShowToOthers()!=null){
                        showLastNameFlag = fields.get(j).getIsShowToOthers();
                    }
                    if(fields.get(j).getDefaultFieldId()!=null &&
                            fields.get(j).getDefaultFieldId().equalsIgnoreCase("7") &&
                            fields.get(j).getIsShowToOthers()!=null){
                        showDesignationFlag = fields.get(j).getIsShowToOthers();
                    }
                    if(fields.get(j).getDefaultFieldId()!=null &&
                            fields.get(j).getDefaultFieldId().equalsIgnoreCase("8") &&
                            fields.get(j).getIsShowToOthers()!=null){
                        showOrganisationFlag = fields.get(j).getIsShowToOthers();
                    }
                    if(fields.get(j).getDefaultFieldId()!=null &&
                            fields.get(j).getDefaultFieldId().equalsIgnoreCase("6") &&
                            fields.get(j).getIsShowToOthers()!=null){
                        showAboutFlag = fields.get(j).getIsShowToOthers();
                    }
                }
            }
        }else {
            customFieldsList.setVisibility(View.GONE);
        }
        if (realm.isInTransaction())
            realm.cancelTransaction();
        realm.beginTransaction();

        // Name selection uses the same rules as loadProfile when both parts, one part or no part
        // is present.
        if (attendee.getFirstName() != null && attendee.getLastName() != null) {
            nameText.setVisibility(View.VISIBLE);
            if(showFirstNameFlag.equalsIgnoreCase("YES") && showLastNameFlag.equalsIgnoreCase("YES")){
                nameText.setText(attendee.getFirstName().trim() + " " + attendee.getLastName().trim());
                userName = attendee.getFirstName().trim() + " " + attendee.getLastName().trim();
                firstName = attendee.getFirstName();
                lastName = attendee.getLastName();
            }
            else if(!showFirstNameFlag.equalsIgnoreCase("YES")){
                if(showLastNameFlag.equalsIgnoreCase("YES")){
                    nameText.setText(attendee.getLastName().trim());
                    userName = attendee.getLastName().trim();
                    lastName = attendee.getLastName();
                }else{
                    nameText.setVisibility(View.GONE);
                    nameText.setText("");
                    userName = "";
                }
            }else{
                nameText.setText(attendee.getFirstName().trim());
                userName = attendee.getFirstName().trim();
                firstName = attendee.getFirstName();
            }

        } else {
            if (attendee.getFirstName() != null) {
                if(showFirstNameFlag.equalsIgnoreCase("YES")){
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(attendee.getFirstName().trim());
                    userName = attendee.getFirstName().trim();
                    firstName = attendee.getFirstName();
                }else {
                    nameText.setVisibility(View.GONE);
                }
            } else if(attendee.getLastName() != null){
                if(showLastNameFlag.equalsIgnoreCase("YES")){
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(attendee.getLastName().trim());
                    userName = attendee.getLastName().trim();
                    lastName = attendee.getLastName();
                }else {
                    nameText.setVisibility(View.GONE);
                }
            }else {
                nameText.setVisibility(View.GONE);
                nameText.setText("");
                userName = "";

            }
        }
        toolbarTitle.setText(userName);

        if (attendee.getDesignation() != null && !attendee.getDesignation().equalsIgnoreCase("") && showDesignationFlag.equalsIgnoreCase("YES")) {
            designationText.setVisibility(View.VISIBLE);
            designationText.setText(attendee.getDesignation().trim());
        } else
            designationText.setVisibility(View.GONE);

        if (attendee.getOrganisationName() != null && !attendee.getOrganisationName().equalsIgnoreCase("") && showOrganisationFlag.equalsIgnoreCase("YES")) {
            companyText.setText(attendee.getOrganisationName().trim());
            companyText.setVisibility(View.VISIBLE);
        } else
            companyText.setVisibility(View.GONE);

        // The placeholder comes from the first character of the chosen name, as in initViews.
        if (!userName.equals("")) {
            placeholderUrl = GeneralHelper.isLetter("" + userName.charAt(0)) ? GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, ("" + userName.charAt(0)).toUpperCase(), true) : GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
        } else {
            placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
        }

        // thumbnailUrl is used only here, as the Glide thumbnail in the placeholder-only case.
        // originalImageName is kept even when empty, and profileImageUrl changes only when an
        // original exists.
        String thumbnailUrl;
        if (attendee.getProfilePictures() != null && attendee.getProfilePictures().getThumb() != null && !attendee.getProfilePictures().getThumb().equals("")) {
            thumbnailUrl = ApiClient.BASE_URL + "profile/thumb/" + attendee.getProfilePictures().getThumb();
            thumbnailName = attendee.getProfilePictures().getThumb();
        } else
            thumbnailUrl = "";
        if (attendee.getProfilePictures() != null && attendee.getProfilePictures().getOrignal() != null) {
            originalImageName = attendee.getProfilePictures().getOrignal();
        } else
            originalImageName = "";
        if (attendee.getProfilePictures() != null && attendee.getProfilePictures().getOrignal() != null && !attendee.getProfilePictures().getOrignal().equals(""))
            profileImageUrl = ApiClient.BASE_URL + "profile/" + attendee.getProfilePictures().getOrignal();

        if (attendee.getFeedCount() != null && !attendee.getFeedCount().equals("")) {
            myActivitiesLayout.setVisibility(View.VISIBLE);
            if (attendee.getFeedCount().equals("1")) {
                feedCountText.setText(attendee.getFeedCount() + " " + getResources().getString(R.string.post));
                if (!(userId.equalsIgnoreCase(helper.getPreference(Utility.USER_ID)))) {
                    myActivitiesText.setText(getResources().getString(R.string.user_activity));
                } else
                    myActivitiesText.setText(getResources().getString(R.string.my_activity));
            } else {
                feedCountText.setText(attendee.getFeedCount() + " " + getResources().getString(R.string.posts));
                if (!(userId.equalsIgnoreCase(helper.getPreference(Utility.USER_ID)))) {
                    myActivitiesText.setText(getResources().getString(R.string.user_activity));
                } else
                    myActivitiesText.setText(getResources().getString(R.string.my_activity));
            }
        } else
            myActivitiesLayout.setVisibility(View.GONE);

        // The image cases follow initViews. In the placeholder-only case, a stored thumbnail, when
        // present, becomes the Glide thumbnail instead of a second load of the placeholder.
        if (!placeholderUrl.isEmpty()) {
            profileImage.setVisibility(View.VISIBLE);
            // placeholder only, no user image
            if (profileImageUrl.isEmpty()) {
                profileImage.setClickable(false);
                (!thumbnailUrl.isEmpty() ? Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(placeholderUrl)
                        .thumbnail(Glide.with(getApplicationContext()).asBitmap().load(thumbnailUrl)) : Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(placeholderUrl)
                        .thumbnail(Glide.with(getApplicationContext()).asBitmap().load(placeholderUrl)))
                        .into(profileImage);
                loadBackgroundImage(placeholderUrl, "");
            }
            // placeholder and user image
            else {
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(profileImageUrl)
                        .thumbnail(Glide.with(getApplicationContext()).asBitmap().load(placeholderUrl))
                        .into(profileImage);
                loadBackgroundImage(placeholderUrl, profileImageUrl);
                profileImage.setClickable(true);
                profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GeneralHelper.openImagePreview(AttendeeProfileActivity.this, profileImageUrl, "AttendeeProfileActivity", placeholderUrl, "" + toolbarTitle.getText().toString().trim(), profileImage);
                    }
                });
            }
        } else {
            // no placeholder and no user image
            if (profileImageUrl.isEmpty()) {
                if (placeholderUrl.isEmpty() && profileImageUrl.isEmpty()) {
                    profileImage.setVisibility(View.INVISIBLE);
                    profileImage.setClickable(false);
                }
            }
            // no placeholder, user image present
            else {
                profileImage.setClickable(true);
                profileImage.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(profileImageUrl)
                        .into(profileImage);
                loadBackgroundImage("", profileImageUrl);
                profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GeneralHelper.openImagePreview(AttendeeProfileActivity.this, profileImageUrl, "AttendeeProfileActivity", "", "" + toolbarTitle.getText().toString().trim(), profileImage);
                    }
                });

            }
        }

        // Score, about, looking-for, offering and industry follow the rules in loadProfile, read
        // from the stored attendee.
        if (attendee.getActivity_level() != null && !attendee.getActivity_level().isEmpty()) {
            scoreText.setText(getResources().getString(R.string.activity_score) + " : " + helper.formatActivityLevel(attendee.getActivity_level()));
            scoreText.setVisibility(View.VISIBLE);
        } else {
            scoreText.setText(getResources().getString(R.string.activity_score) + " : " + "0");
        }
        if (helper.getPreference(Utility.EVENT_ID).equalsIgnoreCase("1279"))
            scoreText.setVisibility(View.GONE);

        if (attendee.getAbout() != null && !attendee.getAbout().equalsIgnoreCase("") && showAboutFlag.equalsIgnoreCase("YES")) {
            aboutText.setText(attendee.getAbout());
            aboutText.setVisibility(View.VISIBLE);
        } else
            aboutText.setVisibility(View.GONE);

        if (attendee.getLookingFor() != null && !attendee.getLookingFor().equalsIgnoreCase("")) {
            lookingForText.setText(attendee.getLookingFor());
            if (!helper.getPreference("looking_for_is_active").equalsIgnoreCase("NO")) {
                lookingForText.setVisibility(View.VISIBLE);
                lookingForLayout.setVisibility(View.VISIBLE);
                lookingForDivider.setVisibility(View.VISIBLE);
            } else {
                lookingForText.setVisibility(View.GONE);
                lookingForLayout.setVisibility(View.GONE);
                lookingForDivider.setVisibility(View.GONE);
            }
        } else {
            lookingForText.setVisibility((View.GONE));
            lookingForLayout.setVisibility(View.GONE);
            lookingForDivider.setVisibility(View.GONE);
        }

        if (attendee.getOffering() != null && !attendee.getOffering().equalsIgnoreCase("")) {
            offeringText.setText(attendee.getOffering());
            if (!helper.getPreference("offering_is_active").equalsIgnoreCase("NO")) {
                offeringText.setVisibility(View.VISIBLE);
                offeringLayout.setVisibility(View.VISIBLE);
            } else {
                offeringText.setVisibility(View.GONE);
                offeringLayout.setVisibility(View.GONE);
            }
        } else {
            offeringText.setVisibility(View.GONE);
            offeringLayout.setVisibility(View.GONE);
        }
        if (offeringLayout.getVisibility() == View.GONE && lookingForLayout.getVisibility() == View.GONE)
            lookingOfferingLayout.setVisibility(View.GONE);
        else lookingOfferingLayout.setVisibility(View.VISIBLE);


        if (attendee.getIndustry() != null && !attendee.getIndustry().equalsIgnoreCase("")) {
            industryText.setText(attendee.getIndustry());
            if (!helper.getPreference("industry_is_active").equalsIgnoreCase("NO")) {
                industryLayout.setVisibility(View.VISIBLE);
            } else industryLayout.setVisibility(View.GONE);
        } else industryLayout.setVisibility(View.GONE);


        // bookmarkLayout's selected state is restored from the stored isFav, so a later
        // toggleBookmark starts from the stored value.
        if (attendee.getIsFav() != null && attendee.getIsFav().equalsIgnoreCase("YES")) {
            bookmarkText.setTextColor(Color.parseColor(accentColor));
            bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_filled));
            bookmarkIcon.setColorFilter(Color.parseColor(accentColor));
            bookmarkLayout.setSelected(true);
        } else {
            bookmarkText.setTextColor(getResources().getColor(R.color.textPrimary));
            bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_hollow));
            bookmarkIcon.setColorFilter(getResources().getColor(R.color.unbookmark));
            bookmarkLayout.setSelected(false);
        }

        // Interest chips are drawn into interestFlow as in loadProfile, and the grid stays GONE.
        if (attendee.getIntrests() != null && !attendee.getIntrests().isEmpty()) {
            InterestGridAdapter adapter = new InterestGridAdapter(hostActivity, attendee.getIntrests());
            interestGrid.setAdapter(adapter);
            interestGrid.setVisibility(View.GONE);
            interestFlow.setVisibility(View.VISIBLE);
            for (int i = 0; i < attendee.getIntrests().size(); i++) {
                interestFlow.addView(createInterestChip(attendee.getIntrests().get(i)));
            }

        } else {
            interestFlow.setVisibility(View.GONE);
            interestGrid.setVisibility(View.GONE);
        }
        if (aboutText.getVisibility() == View.GONE && interestFlow.getVisibility() == View.GONE)
            aboutInterestLayout.setVisibility(View.GONE);
        else aboutInterestLayout.setVisibility(View.VISIBLE);
        if (aboutText.getVisibility() == View.GONE || interestFlow.getVisibility() == View.GONE)
            dividerLine.setVisibility(View.GONE);
        else dividerLine.setVisibility(View.VISIBLE);

        if (facebookText.getVisibility() != View.VISIBLE && twitterText.getVisibility() != View.VISIBLE && linkedinText.getVisibility() != View.VISIBLE && instagramText.getVisibility() != View.VISIBLE && whatsappText.getVisibility() != View.VISIBLE)
            connectText.setVisibility(View.GONE);
        else connectText.setVisibility(View.VISIBLE);
        realm.commitTransaction();
    }

    /**
     * Asks for confirmation with helper's dialog, then dials with ACTION_CALL. callIntent gets its
     * tel: data before the permission check, so onRequestPermissionsResult can start the same
     * intent after a grant.
     */
    public void callPhoneNumber(final String phoneNumber) {
        helper.showPermissionDialog(hostActivity, AttendeeProfileActivity.this, "", phoneNumber, getResources().getString(R.string.call), getResources().getString(R.string.cancel), new DialogActionListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                // The runtime permission is checked only from Android M on. Older versions grant
                // CALL_PHONE at install, so the call starts directly.
                if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 556 is the value that onRequestPermissionsResult switches on.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 556);
                } else {
                    startActivity(callIntent);
                }
            }
        });
    }

    /**
     * Handles the CALL_PHONE request. A grant starts the pending call intent. A denial, or an
     * empty result array such as an interrupted request produces, opens a dialog whose confirm
     * button leads to this app's system settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 556: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callIntent != null)
                        startActivity(callIntent);

                } else {
                    // The confirm action builds an ACTION_APPLICATION_DETAILS_SETTINGS intent with
                    // a package: URI from this app's package name.
                    helper.showPermissionDialog(hostActivity, AttendeeProfileActivity.this, getResources().getString(R.string.permission), getResources().getString(R.string.call_permission_msg), getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogActionListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            Intent setting = new Intent();
                            setting.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            setting.setData(uri);
                            startActivity(setting);
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Loads a bitmap and shows a blurred copy as both the header background and the toolbar image.
     * With an empty placeholder, the profile URL is both the main and the thumbnail request;
     * otherwise the placeholder is the thumbnail. Glide can deliver the thumbnail to the same
     * target before the main image, so the header may be blurred twice. The requests use the
     * application context, so they are not tied to this activity's lifecycle.
     */
    public void loadBackgroundImage(String placeholderUrl, String profileImageUrl) {
        helper.printLog("image_url", "placholder = " + placeholderUrl + " image url = " + profileImageUrl);
        if (placeholderUrl.isEmpty()) {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(profileImageUrl)
                    .thumbnail(Glide.with(getApplicationContext()).asBitmap().load(profileImageUrl))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            // Each delivered bitmap is blurred by helper with the value 10 and
                            // replaces the previous one in blurredBitmap.
                            blurredBitmap = helper.blurBitmap(getApplicationContext(), bitmap, 10);
                            backgroundImage.setImageBitmap(blurredBitmap);
                            toolbarImage.setImageBitmap(blurredBitmap);
                        }
                    });
        } else {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(profileImageUrl)
                    .thumbnail(Glide.with(getApplicationContext()).asBitmap().load(placeholderUrl))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            blurredBitmap = helper.blurBitmap(getApplicationContext(), bitmap, 10);
                            backgroundImage.setImageBitmap(blurredBitmap);
                            toolbarImage.setImageBitmap(blurredBitmap);
                        }
                    });
        }
    }

    /**
     * Tints the labels, icons, view-all button and the email and phone compound drawables with the
     * accent color. SRC_IN keeps each drawable's shape but gives it the color, so accentColor
     * "#E53935" turns every one of them red.
     */
    public void applyAccentColor() {
        scoreText.setTextColor(Color.parseColor(accentColor));
        lookingForLabel.setTextColor(Color.parseColor(accentColor));
        offeringLabel.setTextColor(Color.parseColor(accentColor));
        interestsLabel.setTextColor(Color.parseColor(accentColor));
        industryLabel.setTextColor(Color.parseColor(accentColor));
        lookingForIcon.getDrawable().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_IN);
        interestsIcon.getDrawable().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_IN);
        industryIcon.getDrawable().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_IN);
        viewAllButton.getBackground().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_IN);

        // getCompoundDrawables returns four slots, left, top, right and bottom, for each TextView,
        // so one loop index covers both arrays. Empty slots are null and are skipped.
        Drawable[] emailIcon = emailView.getCompoundDrawables();
        Drawable[] phoneIcon = phoneView.getCompoundDrawables();
        for (int i = 0; i < emailIcon.length; i++) {
            if (emailIcon[i] != null)
                emailIcon[i].setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_IN);
            if (phoneIcon[i] != null)
                phoneIcon[i].setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_IN);
        }
        // Recommendation shadows start hidden, and loadUserInteraction shows them once there are
        // five recommendations.
        shadowLayout1.setVisibility(View.GONE);
        shadowLayout2.setVisibility(View.GONE);
        shadowLayout3.setVisibility(View.GONE);
        shadowLayout4.setVisibility(View.GONE);
        shadowLayout5.setVisibility(View.GONE);
    }

    /**
     * Email check with the platform's EMAIL_ADDRESS pattern that returns false for null.
     * Whitespace is not trimmed here, so callers trim first.
     */
    public boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * When ChatApplication.getRootActivityName returns this class's name, back clears the task
     * with finishAffinity and opens MainActivityWithSidePanel. Otherwise the normal back behavior
     * applies.
     */
    @Override
    public void onBackPressed() {
        ChatApplication application = (ChatApplication) getApplication();
        String name = AttendeeProfileActivity.class.getName();
        if (application.getRootActivityName(name).equalsIgnoreCase(name)) {
            finishAffinity();
            startActivity(new Intent(this, MainActivityWithSidePanel.class));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reapplies the app locale to this activity on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.setLocale(this);
    }

    /**
     * Clears the static listener only while it still points here, so a newer profile screen
     * created meanwhile keeps its registration. Closing realm is what the pending profile callback
     * checks before it writes.
     */
    @Override
    protected void onDestroy() {
        if (activeListener == this)
            activeListener = null;
        if (realm != null && !realm.isClosed())
            realm.close();
        super.onDestroy();
    }

    /**
     * Order matters here. The layout, helper, accentColor, typeface, intent extras, realm, the
     * stored attendee and fields, and bodyParams must all exist before initViews, which reads
     * every one of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GeneralHelper(this).initActivity(this, this);
        setContentView(R.layout.activity_attendee_profile2);
        this.hostActivity = this;
        activeListener = this;
        // String fields are reset before the extras are read, so a missing extra leaves an empty
        // string rather than null.
        this.userId = "";
        this.userName = "";
        this.placeholderUrl = "";
        this.profileImageUrl = "";
        this.designation = "";
        this.organisation = "";
        helper = new GeneralHelper(getApplicationContext());
        GeneralHelper.setStatusBarColor(getApplicationContext(), getWindow(), true, R.color.transparent);
        accentColor = helper.getPreference(Utility.THEME_COLOR);
        typeface = helper.getTypeface(Utility.FONT_REGULAR);
        callIntent = new Intent(Intent.ACTION_CALL);
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("cameFrom"))
                cameFrom = getIntent().getExtras().getString("cameFrom");
            // Target id keys are read in the order "targetId", "id", "userId", and a later key
            // overwrites an earlier one. With "targetId" = "5" and "userId" = "9" both present,
            // profile 9 is shown.
            if (getIntent().getExtras().containsKey("targetId"))
                userId = getIntent().getExtras().getString("targetId");
            if (getIntent().getExtras().containsKey("id"))
                userId = getIntent().getExtras().getString("id");
            if(getIntent().getExtras().containsKey("userId"))
                userId = getIntent().getExtras().getString("userId");
            if (getIntent().getExtras().containsKey("name"))
                userName = getIntent().getExtras().getString("name");
            if (getIntent().getExtras().containsKey("designation"))
                designation = getIntent().getExtras().getString("designation");
            if (getIntent().getExtras().containsKey("organisation"))
                organisation = getIntent().getExtras().getString("organisation");
            // An image URL that looks like a generated placeholder is dropped, so the screen
            // builds its own letter placeholder from the name instead.
            if (getIntent().getExtras().containsKey("profileImg")) {
                profileImageUrl = getIntent().getExtras().getString("profileImg");
                if (isPlaceholderImage(profileImageUrl))
                    profileImageUrl = "";
            }
            if (getIntent().getExtras().containsKey("activity_score"))
                getIntent().getExtras().getString("activity_score");
            // Card position from the caller; it stays -1 when absent.
            if (getIntent().getExtras().containsKey("position"))
                cardPosition = getIntent().getExtras().getInt("position");
        }

        // Stored data is read before initViews so the offline path has something to bind. The
        // attendee lookup matches id, event, organiser and is_deactive 0. copyFromRealm returns a
        // detached object that later code can change without a transaction.
        realm = Realm.getDefaultInstance();
        if (userId != null && !userId.isEmpty()){

            // Any open transaction is cancelled first, because beginTransaction cannot be nested
            // on one thread.
            if (realm.isInTransaction())
                realm.cancelTransaction();
            realm.beginTransaction();
            RealmQuery<Attendee> attendeeRealmQuery = realm.where(Attendee.class);
            attendeeRealmQuery.equalTo("id", userId);
            attendeeRealmQuery.equalTo("event_id", helper.getPreference(Utility.EVENT_ID));
            attendeeRealmQuery.equalTo("organiser_id", helper.getPreference(Utility.ORGANISER_ID));
            attendeeRealmQuery.equalTo("is_deactive",0);
            Attendee attendeeRes = attendeeRealmQuery.findFirst();
            if (attendeeRes != null)
                attendee = realm.copyFromRealm(attendeeRes);
            realm.commitTransaction();

            if (realm.isInTransaction())
                realm.cancelTransaction();
            realm.beginTransaction();
            // Profile fields are matched by the same three ids that loadProfile stamps on them
            // before storing.
            RealmQuery<UserProfileField> userProfileFieldRealmQuery = realm.where(UserProfileField.class);
            userProfileFieldRealmQuery.equalTo("attendee_id", userId);
            userProfileFieldRealmQuery.equalTo("event_id", helper.getPreference(Utility.EVENT_ID));
            userProfileFieldRealmQuery.equalTo("organiser_id", helper.getPreference(Utility.ORGANISER_ID));
            userProfileFields = userProfileFieldRealmQuery.findAll();
            realm.commitTransaction();
        }
        bodyParams = new BodyParameterClass(helper);
        initViews();
        // The note button's color comes from the stored attendee. "YES" uses THEME_COLOR, and
        // anything else, or no stored attendee, uses the grey unbookmark color. loadProfile later
        // recolors it from the server answer.
        if (attendee != null) {
            if (attendee.getNote() != null && attendee.getNote().equalsIgnoreCase("YES")) {
                takeNoteIcon.setImageResource(R.drawable.hollow_take_a_note);
                takeNoteIcon.setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                takeNoteText.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
            } else {
                takeNoteIcon.setImageResource(R.drawable.hollow_take_a_note);
                takeNoteIcon.setColorFilter(getResources().getColor(R.color.unbookmark));
                takeNoteText.setTextColor(getResources().getColor(R.color.textPrimary));
            }
        } else {
            takeNoteIcon.setImageResource(R.drawable.hollow_take_a_note);
            takeNoteIcon.setColorFilter(getResources().getColor(R.color.unbookmark));
            takeNoteText.setTextColor(getResources().getColor(R.color.textPrimary));
        }
        industryLabel.setText(helper.getPreference("industry_name"));
        lookingForLabel.setText(getResources().getString(R.string.i_am) + " " + helper.getPreference("looking_for_name"));
        offeringLabel.setText(getResources().getString(R.string.i_am) + " " + helper.getPreference("offering_name") + " " + getResources().getString(R.string.to_you));

    }

}
