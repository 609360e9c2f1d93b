/*
 * Shows a user profile screen inside a host activity and fills it in two passes. onCreateView
 * reads the launch arguments and calls setupViews, which binds every view, applies the theme
 * colour and preference-driven visibility, and draws a provisional header from those arguments. It
 * then starts loadProfile and loadUserInteractions, whose callbacks overwrite the header and fill
 * the sections from the server. Values such as looking-for, offering, industry and interests are
 * also written to GeneralHelper preferences, and refreshSelectionLabels reads them back when other
 * screens change them. Static listener fields expose the live instance so other screens can push
 * note, bookmark, field and profile changes into it. context, hostActivity and helper must be set
 * before setupViews runs, because nearly every step uses them.
 */
package com.torritra.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torritra.activity.AttendeeFilterDetail;
import com.torritra.activity.BusinessCardListActivity;
import com.torritra.activity.EditProfileActivityWithFragment;
import com.torritra.activity.EditProfilePersonalInfo;
import com.torritra.activity.FavouriteActivity;
import com.torritra.activity.LoginActivity;
import com.torritra.activity.LookingForOfferingActivity;
import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.activity.MeetingListActivity;
import com.torritra.activity.MyFeedActivity;
import com.torritra.activity.MySessionTabFragmentActivity;
import com.torritra.activity.NoteListActivity;
import com.torritra.activity.PeopleYouShouldKnowActivity;
import com.torritra.agenda.InterestGridAdapter;
import com.torritra.agenda.ProfileFieldsAdapter;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.listeners.AgendaClickListener;
import com.torritra.listeners.BookmarkListener;
import com.torritra.listeners.BookmarkUpdateListener;
import com.torritra.listener.DrawerListener;
import com.torritra.listeners.ProfileDataListener;
import com.torritra.listener.ProfileRefreshListener;
import com.torritra.helper.ExpandableGridView;
import com.torritra.helper.FlowLayout;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LoadingDialog;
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
import com.torritra.reponsemodels.UserProfileField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles taps for every view it registers, fades the collapsing header through the scroll
 * callbacks, and takes pushed updates through the listener interfaces: updateNote recolours the
 * note marker, refreshSelectionLabels rereads the edited selections from preferences,
 * onFieldsUpdated swaps the custom field list, and onProfileUpdated redraws the header from new
 * Data.
 */
public class AttendeeProfileFragment extends Fragment implements View.OnClickListener, ScrollCallbacks, AgendaClickListener, BookmarkListener, ProfileRefreshListener, ProfileDataListener {

    /**
     * These start as empty strings so string comparisons on them do not meet null before the
     * arguments are read; onCreateView resets most of them to "" again and then overwrites them
     * from the bundle. cameFrom decides which host activity class setupViews casts hostActivity
     * to, and attendeeId is the target of every profile, interaction, note and bookmark request.
     */
    private String title = "", designation = "", organisation = "", attendeeName = "", cameFrom = "", attendeeId = "";
    /**
     * Index passed to the bookmark listeners so a list screen can find its row. onCreateView reads
     * it only from a "position" argument, which newInstance never puts, so a fragment made there
     * keeps -1.
     */
    private int position = -1;
    /**
     * accentColor is the THEME_COLOR preference and goes through Color.parseColor in many places,
     * so it must hold a parsable colour string or parseColor throws IllegalArgumentException. The
     * three social URLs stay null until a profile response arrives; onClick checks them for null
     * and empty before use.
     */
    private String placeholderUrl = "", profileImageUrl = "", accentColor, linkedinUrl, facebookUrl, twitterUrl;
    /**
     * Kept as a field rather than a local because the bookmark callback reads user_type and
     * bookmark from it after the request returns; each toggle replaces it with a new object.
     */
    private BodyParameterClass bookmarkParams;
    private Context context;
    private Activity hostActivity;
    private Bitmap blurredBitmap;
    private ApiService2 apiService;
    private GeneralHelper helper;
    private Toolbar toolbar;
    private TextView toolbarTitle, attendeeNameText, designationText, companyText, scoreText, lookingForTitle, offeringTitle, interestsTitle, industryTitle, lookingForDetail, offeringDetail, industryDetail, connectText, facebookText, twitterText, linkedinText, editProfileButton, myActivitiesText, bookmarkText, feedCountText, mutualConnectionText, takeNoteText, expandableDescription;
    private ExpandableTextView aboutText, myDescriptionText;
    private Button meetButton, chatButton, viewAllButton;
    private ImageView toolbarImage, backButton, backgroundImage, profileImage, lookingForIcon, interestsIcon, industryIcon, offeringEditIcon, bookmarkIcon, meetingIcon, noteIcon, mySessionsIcon, favouriteIcon, cardIcon, recommendationImage1, recommendationImage2, recommendationImage3, recommendationImage4, recommendationImage5, takeNoteIcon;
    private LinearLayout shadowLayout1, shadowLayout2, shadowLayout3, shadowLayout4, shadowLayout5;
    private View lookingForDivider, dividerView, rootView;
    private LinearLayout bookmarkLayout, businessCardLayout, takeNoteLayout, lookingOfferingLayout, offeringLayout, lookingForLayout, aboutAndInterestLayout, recommendationLayout, industrySectionLayout, myActivitiesLayout, myProfileLayout, myProfileInterestsLayout, otherProfileLayout, otherProfileInterestsLayout, shadowLayout, selectInterestLayout, myBusinessCardLayout, myFavouritesLayout, myNotesLayout, mySessionsLayout, myMeetingsLayout;
    private TableRow buttonRow, bottomBarRow;
    private ExpandableGridView interestGrid;
    private RecyclerView mutualConnectionList, customFieldsList;
    /**
     * Backing list of the custom field adapter. loadProfile appends server fields to it with
     * addAll and does not clear it, whereas onFieldsUpdated clears it before refilling.
     */
    private ArrayList<UserProfileField> profileFields = new ArrayList<>();
    /**
     * The same list instance is handed to InterestGridAdapter in setupViews, so it must be changed
     * in place (clear and addAll) and followed by notifyDataSetChanged; assigning a new list would
     * leave the adapter showing the old one.
     */
    private List<String> interestList = new ArrayList<>();
    /**
     * Copied from static fields of other screens once, in setupViews; either can be null, and
     * toggleBookmark checks both before calling them.
     */
    private BookmarkUpdateListener peopleListener, profileUpdateListener;
    private InterestGridAdapter interestsAdapter;
    private ObservableScrollView scrollView;
    /**
     * Scroll distance in pixels over which the header image goes from transparent to opaque; set
     * in setupViews from the _220dp dimension.
     */
    private int maxScrollHeight;
    /**
     * Last profile received, from loadProfile or onProfileUpdated. It is null until one of them
     * runs, and onFieldsUpdated writes into its field list.
     */
    private Data attendeeData;
    private ProfileFieldsAdapter profileFieldsAdapter;
    /**
     * Visibility flags for the default profile fields. They start at "YES" and are replaced by
     * each field's isShowToOthers value in loadProfile; any value other than "YES"
     * (case-insensitive) hides that part of the header.
     */
    private String showFirstNameToOthers = "YES";
    private String showLastNameToOthers = "YES";
    private String showAboutToOthers = "YES";
    private String showDesignationToOthers = "YES";
    private String showOrganisationToOthers = "YES";
    /**
     * Static hooks set to the newest instance in onCreateView and setupViews so other screens can
     * reach the fragment without a reference; they hold the fragment until onDestroy clears them.
     */
    public static ProfileRefreshListener currentProfileFragment;
    public static ProfileDataListener currentDataListener;
    public FlowLayout interestsFlow;
    public static BookmarkListener currentBookmarkListener;
    private Typeface typeface;

    /**
     * Requests "user_interaction" for attendeeId and fills the activity count and the five
     * recommendation avatars. When offline it returns without a request, a dialog or any change to
     * the sections. The non-cancelable loading dialog is a local captured by both callbacks, and
     * each callback dismisses it.
     */
    private void loadUserInteractions() {
        if (NetworkUtil.isConnected(context)) {
            LoadingDialog loadingDialog = new LoadingDialog(context, false);
            loadingDialog.show();
            loadingDialog.setCancelable(false);

            BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
            bodyParameterClass.target = attendeeId;
            // The request is asynchronous: setupViews returns before this callback runs, and
            // loadProfile's own dialog and request are already under way at that point.
            apiService.callApi(hostActivity, "user_interaction", bodyParameterClass, new ApiCallback() {

                @Override
                public void onSuccess(MainResponse mainResponse) {
                    if (mainResponse != null) {
                        if (mainResponse.getData() != null) {
                            // The feed count arrives as a string. Null, "" and "0" hide the
                            // activities section; "1" gets the singular post string and any other
                            // value the plural, so "3" is shown as 3 followed by a space and the
                            // posts string.
                            if (mainResponse.getData().getFeedCount() != null && !mainResponse.getData().getFeedCount().equals("") && !mainResponse.getData().getFeedCount().equals("0")) {
                                myActivitiesLayout.setVisibility(View.VISIBLE);
                                if (mainResponse.getData().getFeedCount().equals("1")) {
                                    feedCountText.setText(mainResponse.getData().getFeedCount() + " " + context.getResources().getString(R.string.post));
                                } else {
                                    feedCountText.setText(mainResponse.getData().getFeedCount() + " " + context.getResources().getString(R.string.posts));
                                }
                            } else {
                                myActivitiesLayout.setVisibility(View.GONE);
                            }

                            // The recommendation row has exactly five avatar slots, so a list
                            // shorter than five hides the whole section and a longer list shows
                            // only its first five entries. A null list hides the mutual-connection
                            // heading but leaves recommendationLayout as it was.
                            if (mainResponse.getData().getRecomendedList() != null) {
                                if (mainResponse.getData().getRecomendedList().size() >= 5) {
                                    recommendationLayout.setVisibility(View.VISIBLE);
                                    // A missing first name is passed as an empty name, so
                                    // loadProfileImage falls back to the placeholder without an
                                    // initial. The picture object is still passed and can supply a
                                    // real thumbnail.
                                    if (mainResponse.getData().getRecomendedList().get(0) != null && mainResponse.getData().getRecomendedList().get(0).getFirstName() != null) {
                                        loadProfileImage(mainResponse.getData().getRecomendedList().get(0).getFirstName(), recommendationImage1, mainResponse.getData().getRecomendedList().get(0).getProfilePictures());
                                    } else {
                                        loadProfileImage("", recommendationImage1, mainResponse.getData().getRecomendedList().get(0).getProfilePictures());
                                    }

                                    if (mainResponse.getData().getRecomendedList().get(1) != null && mainResponse.getData().getRecomendedList().get(1).getFirstName() != null) {
                                        loadProfileImage(mainResponse.getData().getRecomendedList().get(1).getFirstName(), recommendationImage2, mainResponse.getData().getRecomendedList().get(1).getProfilePictures());
                                    } else {
                                        loadProfileImage("", recommendationImage2, mainResponse.getData().getRecomendedList().get(1).getProfilePictures());
                                    }

                                    if (mainResponse.getData().getRecomendedList().get(2) != null && mainResponse.getData().getRecomendedList().get(2).getFirstName() != null) {
                                        loadProfileImage(mainResponse.getData().getRecomendedList().get(2).getFirstName(), recommendationImage3, mainResponse.getData().getRecomendedList().get(2).getProfilePictures());
                                    } else {
                                        loadProfileImage("", recommendationImage3, mainResponse.getData().getRecomendedList().get(2).getProfilePictures());
                                    }

                                    if (mainResponse.getData().getRecomendedList().get(3) != null && mainResponse.getData().getRecomendedList().get(3).getFirstName() != null) {
                                        loadProfileImage(mainResponse.getData().getRecomendedList().get(3).getFirstName(), recommendationImage4, mainResponse.getData().getRecomendedList().get(3).getProfilePictures());
                                    } else {
                                        loadProfileImage("", recommendationImage4, mainResponse.getData().getRecomendedList().get(3).getProfilePictures());
                                    }

                                    if (mainResponse.getData().getRecomendedList().get(4) != null && mainResponse.getData().getRecomendedList().get(4).getFirstName() != null) {
                                        loadProfileImage(mainResponse.getData().getRecomendedList().get(4).getFirstName(), recommendationImage5, mainResponse.getData().getRecomendedList().get(4).getProfilePictures());
                                    } else {
                                        loadProfileImage("", recommendationImage5, mainResponse.getData().getRecomendedList().get(4).getProfilePictures());
                                    }

                                    // applyColorTheme hid these five frames during setup; they
                                    // only appear once a full set of recommendations has been
                                    // loaded.
                                    shadowLayout1.setVisibility(View.VISIBLE);
                                    shadowLayout2.setVisibility(View.VISIBLE);
                                    shadowLayout3.setVisibility(View.VISIBLE);
                                    shadowLayout4.setVisibility(View.VISIBLE);
                                    shadowLayout5.setVisibility(View.VISIBLE);

                                    // SRC_IN keeps each background's shape and alpha but replaces
                                    // its colour with white, so the frames show as white outlines
                                    // behind the avatars whatever colour the drawable had.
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

                            // The mutual-connection list is hidden on every response that carries
                            // data, and its heading below is hidden on every successful callback,
                            // even when the response or its data is null.
                            mutualConnectionList.setVisibility(View.GONE);
                        }
                    }
                    mutualConnectionText.setVisibility(View.GONE);
                    // Dismissal sits in a try so any exception thrown by the dialog is printed and
                    // does not escape the network callback.
                    try {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // On failure only the dialog is closed. The activity and recommendation sections
                // keep whatever state setupViews gave them.
                @Override
                public void onError(String err) {
                    try {
                        if (loadingDialog.isShowing()) {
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
     * Requests "my_profile_v2" for the given id and redraws most of the screen from the reply. A
     * 200 reply with data fills the header, image, selections, interests, bookmark and note state,
     * and saves many values to preferences for the edit screens. A non-200 reply, a network error,
     * no connection or a null or empty id all collapse the optional sections instead. Only the
     * non-200 reply also shows an error.
     */
    private void loadProfile(String profileTargetId) {
        // An empty or null id skips the request entirely and goes straight to the collapsed state
        // at the end.
        if (profileTargetId != null && !profileTargetId.equalsIgnoreCase("")) {
            if (NetworkUtil.isConnected(context)) {
                // The dialog is not cancelable, so the screen stays blocked until one of the two
                // callbacks dismisses it.
                LoadingDialog loadingDialog = new LoadingDialog(context, false);
                loadingDialog.show();
                loadingDialog.setCancelable(false);

                BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
                bodyParameterClass.target = profileTargetId;
                apiService.callApi(hostActivity, "my_profile_v2", bodyParameterClass, new ApiCallback() {

                    @Override
                    public void onSuccess(MainResponse mainResponse) {
                        if (mainResponse != null) {
                            // Only status 200 counts as success. Any other status collapses the
                            // sections and passes status and message to showApiError.
                            if (mainResponse.getStatus() == 200) {
                                if (mainResponse.getData() != null) {
                                    // attendeeData is kept so the edit screen can be launched with
                                    // it from onClick, and so onFieldsUpdated can write
                                    // edited fields back into it.
                                    attendeeData = mainResponse.getData();

                                    if (attendeeData.getUserProfileFields() != null && !attendeeData.getUserProfileFields().isEmpty()) {
                                        profileFields.addAll(attendeeData.getUserProfileFields());
                                        // profileFields is prepared by the helper before being
                                        // handed to the adapter, and the adapter is rebuilt with
                                        // the same steps in onFieldsUpdated.
                                        helper.prepareProfileFields(profileFields);
                                        profileFieldsAdapter = new ProfileFieldsAdapter(hostActivity, hostActivity, profileFields);
                                        customFieldsList.setAdapter(profileFieldsAdapter);
                                        customFieldsList.setVisibility(View.VISIBLE);
                                        // Default field ids: 1 first name, 2 last name, 7 designation, 8 organisation, 6 about
                                        for (int i = 0; i < attendeeData.getUserProfileFields().size(); i++) {
                                            if (attendeeData.getUserProfileFields().get(i) != null) {
                                                if (attendeeData.getUserProfileFields().get(i).getDefaultFieldId() != null && attendeeData.getUserProfileFields().get(i).getDefaultFieldId().equalsIgnoreCase("1") && attendeeData.getUserProfileFields().get(i).getIsShowToOthers() != null) {
                                                    showFirstNameToOthers = attendeeData.getUserProfileFields().get(i).getIsShowToOthers();
                                                }
                                                if (attendeeData.getUserProfileFields().get(i).getDefaultFieldId() != null && attendeeData.getUserProfileFields().get(i).getDefaultFieldId().equalsIgnoreCase("2") && attendeeData.getUserProfileFields().get(i).getIsShowToOthers() != null) {
                                                    showLastNameToOthers = attendeeData.getUserProfileFields().get(i).getIsShowToOthers();
                                                }
                                                if (attendeeData.getUserProfileFields().get(i).getDefaultFieldId() != null && attendeeData.getUserProfileFields().get(i).getDefaultFieldId().equalsIgnoreCase("7") && attendeeData.getUserProfileFields().get(i).getIsShowToOthers() != null) {
                                                    showDesignationToOthers = attendeeData.getUserProfileFields().get(i).getIsShowToOthers();
                                                }
                                                if (attendeeData.getUserProfileFields().get(i).getDefaultFieldId() != null && attendeeData.getUserProfileFields().get(i).getDefaultFieldId().equalsIgnoreCase("8") && attendeeData.getUserProfileFields().get(i).getIsShowToOthers() != null) {
                                                    showOrganisationToOthers = attendeeData.getUserProfileFields().get(i).getIsShowToOthers();
                                                }
                                                if (attendeeData.getUserProfileFields().get(i).getDefaultFieldId() != null && attendeeData.getUserProfileFields().get(i).getDefaultFieldId().equalsIgnoreCase("6") && attendeeData.getUserProfileFields().get(i).getIsShowToOthers() != null) {
                                                    showAboutToOthers = attendeeData.getUserProfileFields().get(i).getIsShowToOthers();
                                                }
                                            }
                                        }
                                    } else {
                                        customFieldsList.setVisibility(View.GONE);
                                    }

                                    if (attendeeData != null) {
                                        // Builds the visible name from the parts the user shares.
                                        // With first "Ana " and last "Ruiz" both shared, the
                                        // header and attendeeName become "Ana Ruiz". With only the
                                        // first shared they become "Ana", and with neither the
                                        // name is hidden and cleared. Only the parts shown are
                                        // saved as FIRST_NAME or LAST_NAME.
                                        if (attendeeData.getFirstName() != null && attendeeData.getLastName() != null) {
                                            attendeeNameText.setVisibility(View.VISIBLE);
                                            if (showFirstNameToOthers.equalsIgnoreCase("YES") && showLastNameToOthers.equalsIgnoreCase("YES")) {
                                                attendeeNameText.setText(attendeeData.getFirstName().trim() + " " + attendeeData.getLastName().trim());
                                                attendeeName = attendeeData.getFirstName().trim() + " " + attendeeData.getLastName().trim();
                                                helper.setPreference(Utility.FIRST_NAME, attendeeData.getFirstName());
                                                helper.setPreference(Utility.LAST_NAME, attendeeData.getLastName());
                                            } else {
                                                if (showFirstNameToOthers.equalsIgnoreCase("YES")) {
                                                    attendeeNameText.setText(attendeeData.getFirstName().trim());
                                                    attendeeName = attendeeData.getFirstName().trim();
                                                    helper.setPreference(Utility.FIRST_NAME, attendeeData.getFirstName());
                                                } else {
                                                    if (showLastNameToOthers.equalsIgnoreCase("YES")) {
                                                        attendeeNameText.setText(attendeeData.getLastName().trim());
                                                        attendeeName = attendeeData.getLastName().trim();
                                                        helper.setPreference(Utility.LAST_NAME, attendeeData.getLastName());
                                                    } else {
                                                        attendeeNameText.setVisibility(View.GONE);
                                                        attendeeNameText.setText("");
                                                        attendeeName = "";
                                                    }
                                                }
                                            }
                                        } else {
                                            // Here only one part is non-null. If that part is
                                            // hidden, the view is hidden, but attendeeName keeps
                                            // its earlier value (the argument name) and is still
                                            // used for the toolbar title and placeholder below.
                                            if (attendeeData.getFirstName() != null) {
                                                if (showFirstNameToOthers.equalsIgnoreCase("YES")) {
                                                    attendeeNameText.setVisibility(View.VISIBLE);
                                                    attendeeNameText.setText(attendeeData.getFirstName().trim());
                                                    attendeeName = attendeeData.getFirstName().trim();
                                                    helper.setPreference(Utility.FIRST_NAME, attendeeData.getFirstName());
                                                } else {
                                                    attendeeNameText.setVisibility(View.GONE);
                                                }
                                            } else {
                                                if (attendeeData.getLastName() != null) {
                                                    if (showLastNameToOthers.equalsIgnoreCase("YES")) {
                                                        attendeeNameText.setVisibility(View.VISIBLE);
                                                        attendeeNameText.setText(attendeeData.getLastName().trim());
                                                        attendeeName = attendeeData.getLastName().trim();
                                                        helper.setPreference(Utility.LAST_NAME, attendeeData.getLastName());
                                                    } else {
                                                        attendeeNameText.setVisibility(View.GONE);
                                                    }
                                                } else {
                                                    attendeeNameText.setVisibility(View.GONE);
                                                    attendeeNameText.setText("");
                                                    attendeeName = "";
                                                }
                                            }
                                        }

                                        // The toolbar title holds the same name, but
                                        // onScrollChanged keeps it transparent until the header
                                        // has scrolled half-way.
                                        toolbarTitle.setText(attendeeName);

                                        // Designation and organisation are shown only when
                                        // non-empty and shared. Their trimmed values go to the
                                        // views, but the untrimmed values go to preferences.
                                        if (attendeeData.getDesignation() != null && !attendeeData.getDesignation().equalsIgnoreCase("") && showDesignationToOthers.equalsIgnoreCase("YES")) {
                                            designationText.setVisibility(View.VISIBLE);
                                            designationText.setText(attendeeData.getDesignation().trim());
                                            helper.setPreference(Utility.DESIGNATION, attendeeData.getDesignation());
                                        } else {
                                            designationText.setVisibility(View.GONE);
                                        }

                                        if (attendeeData.getOrganisationName() != null && !attendeeData.getOrganisationName().equalsIgnoreCase("") && showOrganisationToOthers.equalsIgnoreCase("YES")) {
                                            companyText.setText(attendeeData.getOrganisationName().trim());
                                            companyText.setVisibility(View.VISIBLE);
                                            helper.setPreference(Utility.ORGANISATION_NAME, attendeeData.getOrganisationName());
                                        } else {
                                            companyText.setVisibility(View.GONE);
                                        }

                                        // The placeholder is chosen from the name's first
                                        // character. A letter gives an initial placeholder, so
                                        // "ana" becomes "A" with the flag true; a digit, symbol or
                                        // empty name gives the generic one with the flag false.
                                        if (!attendeeName.trim().equals("")) {
                                            if (GeneralHelper.isLetter(attendeeName.trim().charAt(0) + "")) {
                                                placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, (attendeeName.trim().charAt(0) + "").toUpperCase(), true);
                                            } else {
                                                placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
                                            }
                                        } else {
                                            placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
                                        }

                                        // The full-size picture URL is BASE_URL plus "profile/"
                                        // plus the file name. An empty or missing original leaves
                                        // profileImageUrl at its earlier value, which is the
                                        // "profileImg" argument or "". The thumb name is only
                                        // saved to preferences and is not shown here.
                                        if ((attendeeData.getProfilePictures() != null) && (attendeeData.getProfilePictures().getOrignal() != null)) {
                                            if (!attendeeData.getProfilePictures().getOrignal().equals("")) {
                                                profileImageUrl = ApiClient.BASE_URL + "profile/" + attendeeData.getProfilePictures().getOrignal();
                                                helper.setPreference(Utility.PROFILE_ORIGINAL, attendeeData.getProfilePictures().getOrignal());
                                            }
                                        }
                                        if ((attendeeData.getProfilePictures() != null) && (attendeeData.getProfilePictures().getThumb() != null)) {
                                            if (!attendeeData.getProfilePictures().getThumb().equals("")) {
                                                helper.setPreference(Utility.PROFILE_THUMB, attendeeData.getProfilePictures().getThumb());
                                            }
                                        }

                                        // Chooses what the avatar shows. With a placeholder and no
                                        // real picture, the placeholder is loaded as both image
                                        // and thumbnail. With both, the placeholder is shown while
                                        // the real picture loads, and tapping opens a preview.
                                        // Without a placeholder, the real picture loads alone.
                                        // With neither, the view goes INVISIBLE, so it keeps its
                                        // space in the layout. The same picture also feeds the
                                        // blurred header background.
                                        if (!placeholderUrl.isEmpty()) {
                                            profileImage.setVisibility(View.VISIBLE);
                                            if (profileImageUrl.isEmpty()) {
                                                // Glide.with needs a context, so the image load is
                                                // skipped when the fragment has none. The background
                                                // is still requested through loadBlurredBackground,
                                                // which checks hostActivity itself.
                                                if (context != null) {
                                                    Glide.with(context).asBitmap().load(placeholderUrl).thumbnail(Glide.with(context).asBitmap().load(placeholderUrl)).into(profileImage);
                                                }
                                                loadBlurredBackground(placeholderUrl, "");
                                            } else {
                                                if (context != null) {
                                                    Glide.with(context).asBitmap().load(profileImageUrl).thumbnail(Glide.with(context).asBitmap().load(placeholderUrl)).into(profileImage);
                                                }
                                                loadBlurredBackground(placeholderUrl, profileImageUrl);
                                                profileImage.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        helper.openImagePreview(context, profileImageUrl, "EditProfileFragment", placeholderUrl, "" + toolbarTitle.getText().toString().trim(), profileImage);
                                                    }
                                                });
                                            }
                                        } else {
                                            if (!profileImageUrl.isEmpty()) {
                                                profileImage.setVisibility(View.VISIBLE);
                                                if (context != null) {
                                                    Glide.with(context).asBitmap().load(profileImageUrl).into(profileImage);
                                                }
                                                loadBlurredBackground("", profileImageUrl);
                                                profileImage.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        helper.openImagePreview(context, profileImageUrl, "EditProfileFragment", "", "" + toolbarTitle.getText().toString().trim(), profileImage);
                                                    }
                                                });
                                            } else {
                                                if (placeholderUrl.isEmpty() && profileImageUrl.isEmpty()) {
                                                    profileImage.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                        }

                                        // The score text comes from helper.formatActivityLevel. A
                                        // missing level shows " : 0" after the label but does not
                                        // change the view's visibility.
                                        if (attendeeData.getActivityLevel() != null && !attendeeData.getActivityLevel().isEmpty()) {
                                            scoreText.setText(context.getResources().getString(R.string.activity_score) + " : " + helper.formatActivityLevel(attendeeData.getActivityLevel()));
                                            scoreText.setVisibility(View.VISIBLE);
                                        } else {
                                            scoreText.setText(context.getResources().getString(R.string.activity_score) + " : 0");
                                        }

                                        // The description is cleared first so text from an earlier
                                        // load does not survive. If about is empty or not shared,
                                        // the aboutText view is hidden as well.
                                        myDescriptionText.setText("");
                                        if (attendeeData.getAbout() != null && !attendeeData.getAbout().equalsIgnoreCase("") && showAboutToOthers.equalsIgnoreCase("YES")) {
                                            myDescriptionText.setText(attendeeData.getAbout());
                                        } else {
                                            myDescriptionText.setText("");
                                            aboutText.setVisibility(View.GONE);
                                        }

                                        // Looking-for, offering and industry are shown as the
                                        // server sends them and saved under the *_ids preference
                                        // keys. refreshSelectionLabels later reads those same
                                        // keys, so an empty value is stored as "" and shown as the
                                        // "none" string or, for industry, as a "select your"
                                        // prompt with the industry name.
                                        if(attendeeData.getLookingfor() != null && !attendeeData.getLookingfor().equalsIgnoreCase("")) {
                                            lookingForDetail.setText(attendeeData.getLookingfor());
                                            helper.setPreference("looking_for_ids", attendeeData.getLookingfor());
                                        }else{
                                            helper.setPreference("looking_for_ids", "");
                                            lookingForDetail.setText(context.getResources().getString(R.string.none));
                                        }

                                        if (attendeeData.getOffering() != null && !attendeeData.getOffering().equalsIgnoreCase("")) {
                                            offeringDetail.setText(attendeeData.getOffering());
                                           helper.setPreference("offering_ids", attendeeData.getOffering());
                                        } else {
                                            helper.setPreference("offering_ids", "");
                                            offeringDetail.setText(context.getResources().getString(R.string.none));
                                        }

                                        if (attendeeData.getIndustry() != null && !attendeeData.getIndustry().equalsIgnoreCase("")) {
                                            industryDetail.setText(attendeeData.getIndustry());
                                            helper.setPreference("industry_editprofile_ids", attendeeData.getIndustry());
                                        } else {
                                            industryDetail.setText(context.getResources().getString(R.string.select_your) + " " + helper.getPreference("industry_name"));
                                            helper.setPreference("industry_editprofile_ids", "");
                                        }

                                        // The bookmark look must match the server's isFav value,
                                        // because toggleBookmark uses bookmarkLayout.isSelected()
                                        // to decide whether the next tap adds or removes the
                                        // bookmark.
                                        if (attendeeData.getIsFav() != null && attendeeData.getIsFav().equalsIgnoreCase("YES")) {
                                            bookmarkText.setTextColor(Color.parseColor(accentColor));
                                            bookmarkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.bookmark_hollow));
                                            bookmarkIcon.setColorFilter(Color.parseColor(accentColor));
                                            bookmarkLayout.setSelected(true);
                                        } else {
                                            bookmarkText.setTextColor(context.getResources().getColor(R.color.textPrimary));
                                            bookmarkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.bookmark_hollow));
                                            bookmarkIcon.setColorFilter(context.getResources().getColor(R.color.unbookmark));
                                            bookmarkLayout.setSelected(false);
                                        }

                                        // Interests go three ways: into interestList for the grid
                                        // adapter (the grid itself stays hidden), into
                                        // interests_ids as a JSON array string, and as chips in
                                        // interestsFlow. For example, ["AI","Cloud"] is stored as
                                        // that JSON text and adds two chips. Chips are appended
                                        // here without first removing earlier ones.
                                        if (attendeeData.getIntrests() != null && !attendeeData.getIntrests().isEmpty()) {
                                            interestGrid.setVisibility(View.GONE);
                                            interestList.clear();
                                            interestList.addAll(attendeeData.getIntrests());
                                            interestsAdapter.notifyDataSetChanged();
                                            // The list was just filled from a non-empty source, so
                                            // this branch always serialises at least one entry.
                                            if (interestList != null && interestList.size() > 0) {
                                                JSONArray jsonArray = new JSONArray();
                                                for (int i = 0; i < interestList.size(); i++) {
                                                    jsonArray.put(interestList.get(i));
                                                }
                                                helper.setPreference("interests_ids", jsonArray.toString());
                                            } else {
                                                helper.setPreference("interests_ids", new JSONArray().toString());
                                            }
                                            selectInterestLayout.setVisibility(View.GONE);
                                            for (int i = 0; i < attendeeData.getIntrests().size(); i++) {
                                                // createInterestChip is called twice per interest:
                                                // the first call only tests for null, and the second
                                                // builds the TextView that is actually added.
                                                if (createInterestChip(attendeeData.getIntrests().get(i)) != null) {
                                                    interestsFlow.addView(createInterestChip(attendeeData.getIntrests().get(i)));
                                                }
                                            }
                                        } else {
                                            // With no interests an empty string is stored instead
                                            // of "[]", which refreshSelectionLabels treats as
                                            // having no interests and answers by showing the
                                            // select prompt.
                                            helper.setPreference("interests_ids", "");
                                            selectInterestLayout.setVisibility(View.VISIBLE);
                                            interestGrid.setVisibility(View.GONE);
                                        }

                                        otherProfileInterestsLayout.setVisibility(View.GONE);

                                        // Each social URL is kept for onClick when present and
                                        // cleared to "" when absent. The link views are set GONE
                                        // in both branches, so the connect heading below also ends
                                        // up GONE.
                                        if (attendeeData.getFacebookUrl() != null && !attendeeData.getFacebookUrl().equalsIgnoreCase("")) {
                                            facebookUrl = attendeeData.getFacebookUrl();
                                            facebookText.setVisibility(View.GONE);
                                        } else {
                                            facebookText.setVisibility(View.GONE);
                                            facebookUrl = "";
                                        }

                                        if (attendeeData.getTwitterUrl() != null && !attendeeData.getTwitterUrl().equalsIgnoreCase("")) {
                                            twitterUrl = attendeeData.getTwitterUrl();
                                            twitterText.setVisibility(View.GONE);
                                        } else {
                                            twitterText.setVisibility(View.GONE);
                                            twitterUrl = "";
                                        }

                                        if (attendeeData.getLinkdinUrl() != null && !attendeeData.getLinkdinUrl().equalsIgnoreCase("")) {
                                            linkedinUrl = attendeeData.getLinkdinUrl();
                                            linkedinText.setVisibility(View.GONE);
                                        } else {
                                            linkedinText.setVisibility(View.GONE);
                                            linkedinUrl = "";
                                        }

                                        if (facebookText.getVisibility() == View.VISIBLE || twitterText.getVisibility() == View.VISIBLE || linkedinText.getVisibility() == View.VISIBLE) {
                                            connectText.setVisibility(View.VISIBLE);
                                        } else {
                                            connectText.setVisibility(View.GONE);
                                        }

                                        // The note marker uses the theme colour when the server
                                        // reports an existing note. updateNote later changes the
                                        // same two views when a note is added or removed
                                        // elsewhere.
                                        if (attendeeData.getNote() != null && attendeeData.getNote().equalsIgnoreCase("YES")) {
                                            takeNoteIcon.setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                                            takeNoteText.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                                        } else {
                                            takeNoteIcon.setColorFilter(context.getResources().getColor(R.color.unbookmark));
                                            takeNoteText.setTextColor(context.getResources().getColor(R.color.textPrimary));
                                        }
                                    }
                                }
                            } else {
                                // Non-200 reply: the optional sections are collapsed and the
                                // status and message are shown through showApiError. Unlike the
                                // success path, the header keeps the values it got from the
                                // arguments.
                                scoreText.setText(context.getResources().getString(R.string.activity_score) + " : 0");
                                aboutText.setVisibility(View.GONE);
                                offeringDetail.setVisibility(View.GONE);
                                offeringLayout.setVisibility(View.GONE);
                                lookingOfferingLayout.setVisibility(View.GONE);
                                industrySectionLayout.setVisibility(View.GONE);
                                aboutAndInterestLayout.setVisibility(View.GONE);
                                facebookText.setVisibility(View.GONE);
                                linkedinText.setVisibility(View.GONE);
                                twitterText.setVisibility(View.GONE);
                                connectText.setVisibility(View.GONE);
                                recommendationLayout.setVisibility(View.GONE);
                                helper.showApiError(hostActivity, context, "" + mainResponse.getStatus(), "" + mainResponse.getMessage());
                            }
                        } else {
                            // A null response collapses the same sections, but no error is shown.
                            scoreText.setText(context.getResources().getString(R.string.activity_score) + " : 0");
                            aboutText.setVisibility(View.GONE);
                            offeringDetail.setVisibility(View.GONE);
                            offeringLayout.setVisibility(View.GONE);
                            lookingOfferingLayout.setVisibility(View.GONE);
                            industrySectionLayout.setVisibility(View.GONE);
                            aboutAndInterestLayout.setVisibility(View.GONE);
                            facebookText.setVisibility(View.GONE);
                            linkedinText.setVisibility(View.GONE);
                            twitterText.setVisibility(View.GONE);
                            connectText.setVisibility(View.GONE);
                            recommendationLayout.setVisibility(View.GONE);
                        }

                        // The drawer is told the profile changed after every response that reaches
                        // onSuccess, whatever the status, so it can redraw its own header from the
                        // saved preferences. The static may be null when no drawer exists.
                        DrawerListener drawerListener = FragmentDrawer.drawerListener;
                        if (drawerListener != null) {
                            drawerListener.onProfileUpdated("");
                        }

                        try {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // On a network error the sections are collapsed too, but recommendationLayout
                    // is not touched here, so its state is left to loadUserInteractions.
                    @Override
                    public void onError(String err) {
                        try {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        scoreText.setText(context.getResources().getString(R.string.activity_score) + " : 0");
                        aboutText.setVisibility(View.GONE);
                        offeringDetail.setVisibility(View.GONE);
                        offeringLayout.setVisibility(View.GONE);
                        lookingOfferingLayout.setVisibility(View.GONE);
                        industrySectionLayout.setVisibility(View.GONE);
                        aboutAndInterestLayout.setVisibility(View.GONE);
                        facebookText.setVisibility(View.GONE);
                        linkedinText.setVisibility(View.GONE);
                        twitterText.setVisibility(View.GONE);
                        connectText.setVisibility(View.GONE);
                    }
                });
            } else {
                // Offline: the sections are collapsed without a request, a dialog or any message.
                scoreText.setText(context.getResources().getString(R.string.activity_score) + " : 0");
                aboutText.setVisibility(View.GONE);
                offeringDetail.setVisibility(View.GONE);
                offeringLayout.setVisibility(View.GONE);
                lookingOfferingLayout.setVisibility(View.GONE);
                industrySectionLayout.setVisibility(View.GONE);
                aboutAndInterestLayout.setVisibility(View.GONE);
                facebookText.setVisibility(View.GONE);
                linkedinText.setVisibility(View.GONE);
                twitterText.setVisibility(View.GONE);
                connectText.setVisibility(View.GONE);
                recommendationLayout.setVisibility(View.GONE);
            }
        } else {
            scoreText.setText(context.getResources().getString(R.string.activity_score) + " : 0");
            aboutText.setVisibility(View.GONE);
            offeringDetail.setVisibility(View.GONE);
            offeringLayout.setVisibility(View.GONE);
            lookingOfferingLayout.setVisibility(View.GONE);
            industrySectionLayout.setVisibility(View.GONE);
            aboutAndInterestLayout.setVisibility(View.GONE);
            facebookText.setVisibility(View.GONE);
            linkedinText.setVisibility(View.GONE);
            twitterText.setVisibility(View.GONE);
            connectText.setVisibility(View.GONE);
            recommendationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one interest chip: a wrap-content TextView with the profile card background, 12sp
     * centred text, and padding (left, top, right, bottom) from the _12sdp, _6sdp, _10sdp and
     * _8sdp dimensions. Any exception returns null. For example, Fragment.getResources() throws
     * IllegalStateException once the fragment is detached, and callers skip a null chip.
     */
    private TextView createInterestChip(String text) {
        try {
            TextView textView = new TextView(hostActivity);
            textView.setTypeface(typeface);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            if (context != null) {
                textView.setBackground(context.getResources().getDrawable(R.drawable.attendee_profile_card));
                textView.setTextColor(context.getResources().getColor(R.color.event_feed_textPrimary));
            }
            textView.setTextSize(12);
            textView.setText(text);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding((int) getResources().getDimension(R.dimen._12sdp), (int) getResources().getDimension(R.dimen._6sdp), (int) getResources().getDimension(R.dimen._10sdp), (int) getResources().getDimension(R.dimen._8sdp));
            return textView;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Packs the launch values into the arguments Bundle, so they survive re-creation by the
     * fragment manager. The keys must match those read in onCreateView. The two section ids are
     * stored, but onCreateView reads and discards them, and no "position" key is written.
     */
    public static AttendeeProfileFragment newInstance(String cameFrom, String toolbarTitle, int sectionTypeId, int sectionId, String targetId, String name, String designation, String organisation, String profileImg) {
        AttendeeProfileFragment fragment = new AttendeeProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cameFrom", cameFrom);
        bundle.putString("title", toolbarTitle);
        bundle.putInt("section_type_id", sectionTypeId);
        bundle.putInt("section_id", sectionId);
        bundle.putString("targetId", targetId);
        bundle.putString("name", name);
        bundle.putString("designation", designation);
        bundle.putString("organisation", organisation);
        bundle.putString("profileImg", profileImg);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fills one recommendation avatar. The placeholder is chosen from the name's initial as in
     * loadProfile, and the real picture comes from BASE_URL plus "profile/thumb/" plus the thumb
     * file name. The local placeholderUrl hides the field of the same name, so the header's
     * placeholder is left unchanged. Glide is bound to hostActivity and skipped when it is null.
     */
    private void loadProfileImage(String name, ImageView imageView, ProfilePictures profilePictures) {
        String originalUrl = "", placeholderUrl = "";
        if (!name.trim().equals("")) {
            if (GeneralHelper.isLetter(name.trim().charAt(0) + "")) {
                placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, (name.trim().charAt(0) + "").toUpperCase(), true);
            } else {
                placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
            }
        } else {
            placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
        }
        if ((profilePictures != null) && (profilePictures.getThumb() != null)) {
            if (!profilePictures.getThumb().equals("")) {
                originalUrl = ApiClient.BASE_URL + "profile/thumb/" + profilePictures.getThumb();
            }
        }

        if (!placeholderUrl.isEmpty()) {
            if (!originalUrl.isEmpty()) {
                if (hostActivity != null) {
                    Glide.with(hostActivity).asBitmap().load(originalUrl).thumbnail(Glide.with(hostActivity).asBitmap().load(placeholderUrl)).into(imageView);
                }
                // Copies into new locals because originalUrl and placeholderUrl are reassigned
                // above, so they are not effectively final and Java would not let the anonymous
                // listener capture them.
                String finalOriginalUrl1 = originalUrl;
                String finalPlaceholderUrl1 = placeholderUrl;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.openImagePreview(context, finalOriginalUrl1, "EditProfileFragment", finalPlaceholderUrl1, "" + toolbarTitle.getText().toString().trim(), imageView);
                    }
                });
            } else {
                // With no thumb, the placeholder serves as both image and thumbnail, and no
                // preview listener is attached.
                if (hostActivity != null) {
                    Glide.with(hostActivity).asBitmap().load(placeholderUrl).thumbnail(Glide.with(hostActivity).asBitmap().load(placeholderUrl)).into(imageView);
                }
            }
        } else {
            if (!originalUrl.isEmpty()) {
                if (hostActivity != null) {
                    Glide.with(hostActivity).asBitmap().load(originalUrl).into(imageView);
                }
                String finalOriginalUrl = originalUrl;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.openImagePreview(context, finalOriginalUrl, "EditProfileFragment", "", "" + toolbarTitle.getText().toString().trim(), imageView);
                    }
                });
            }
        }
    }

    /**
     * Fades the header as the page scrolls. With maxScrollHeight 600 and scrollY 300, the ratio is
     * 0.5: the toolbar image gets alpha 0.5, and since 0.5/2 reaches 0.25 the title gets 0.7. At
     * scrollY 240 the ratio is 0.4 and the title stays at 0. The title therefore appears suddenly
     * at half-way rather than fading in from zero. The float cast on scrollY makes this real
     * division instead of integer division.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        float ratio = Math.min(1, (float) scrollY / maxScrollHeight);
        toolbarImage.setAlpha(ratio);
        if (ratio / 2 >= .25) {
            toolbarTitle.setAlpha((float) (ratio + .2));
        } else {
            toolbarTitle.setAlpha(0);
        }
    }

    /**
     * Empty because the fade depends only on the scroll position, not on touch or scroll state;
     * the interface still requires these methods.
     */
    @Override
    public void onUpOrCancelMotionEvent() {
    }

    @Override
    public void onScrollStateChanged(ScrollState newScrollState) {
    }

    /**
     * Recolours the note marker only for attendee notes (or an empty type) whose target is this
     * attendee. A non-empty note value gives accent colours, and an empty value returns the marker
     * to the default grey and text colours. The position argument is not used.
     */
    @Override
    public void updateNote(int position, String targetId, String targetType, String val) {
        if (targetType.equalsIgnoreCase("") || targetType.equalsIgnoreCase("ATTENDEE")) {
            if (targetId.equalsIgnoreCase(attendeeId)) {
                if (!val.isEmpty()) {
                    takeNoteIcon.setColorFilter(Color.parseColor(accentColor));
                    takeNoteText.setTextColor(Color.parseColor(accentColor));
                } else if (val.isEmpty()) {
                    takeNoteIcon.setColorFilter(context.getResources().getColor(R.color.unbookmark));
                    takeNoteText.setTextColor(context.getResources().getColor(R.color.textPrimary));
                }
            }
        }
    }

    /**
     * Flips the bookmark before the server answers. The selected state picks the direction, "No"
     * to remove or "YES" to add, and the icon, text and selected flag change at once. Both
     * listeners are told only when the reply is 200 with a non-empty message. Neither a failed
     * call nor an error reply restores the earlier look. Nothing happens offline or without an
     * attendee id.
     */
    public void toggleBookmark() {
        if (NetworkUtil.isConnected(context)) {
            if (this.attendeeId != null && !this.attendeeId.equals("")) {
                this.bookmarkParams = new BodyParameterClass(helper);
                this.bookmarkParams.user_id = "" + this.attendeeId;
                this.bookmarkParams.user_type = "ATTENDEE";
                // cancelAll is called on the shared service instance before the new bookmark
                // request is sent, so it reaches calls started elsewhere through the same service
                // as well.
                this.apiService.cancelAll();

                if (this.bookmarkLayout.isSelected()) {
                    this.bookmarkParams.bookmark = "No";
                    bookmarkText.setTextColor(context.getResources().getColor(R.color.textPrimary));
                    bookmarkIcon.setColorFilter(context.getResources().getColor(R.color.unbookmark));
                    bookmarkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.bookmark_hollow));
                    this.bookmarkLayout.setSelected(false);
                } else {
                    this.bookmarkParams.bookmark = "YES";
                    bookmarkText.setTextColor(Color.parseColor(accentColor));
                    bookmarkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.bookmark_hollow));
                    bookmarkIcon.setColorFilter(Color.parseColor(accentColor));
                    this.bookmarkLayout.setSelected(true);
                }

                this.apiService.bookmarkUser(this.hostActivity, this.bookmarkParams, new ApiCallback() {
                    @Override
                    public void onSuccess(MainResponse mainResponse) {
                        if (mainResponse != null) {
                            if (mainResponse.getStatus().intValue() == 200) {
                                if (mainResponse.getMessage() != null && !mainResponse.getMessage().equals("")) {
                                    if (profileUpdateListener != null) {
                                        profileUpdateListener.onBookmarkUpdated(bookmarkParams.user_type, Utility.LIST_TYPE, position, attendeeId, bookmarkParams.bookmark);
                                    }

                                    if (peopleListener != null) {
                                        peopleListener.onBookmarkUpdated(bookmarkParams.user_type, Utility.LIST_TYPE, position, attendeeId, bookmarkParams.bookmark);
                                    }
                                }
                                helper.printLog("Bookmark_response", mainResponse.getMessage());
                            }else{
                                helper.showApiError(hostActivity, context, "" + mainResponse.getStatus(), "" + mainResponse.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String err) {
                        helper.printLog("Bookmark_response_err", "" + err);
                    }
                });
            }
        }
    }

    /**
     * Binds and configures the whole screen and then starts both network loads. It expects
     * context, hostActivity, helper and the argument fields to be set already, as onCreateView
     * does. It casts hostActivity to MainActivityWithSidePanel when cameFrom is
     * "MainActivityWithSlidePanel", and to EditProfileActivityWithFragment otherwise, so any other
     * host throws ClassCastException.
     */
    public void setupViews(View view) {
        currentBookmarkListener = this;
        // The service and the accent colour are fetched first, because the loads, applyColorTheme
        // and the GradientDrawable tints below all use them.
        apiService = ApiService2.getInstance( context);
        profileUpdateListener = AttendeeFragment.bookmarkUpdateListener;
        peopleListener = PeopleYouShouldKnowActivity.bookmarkUpdateListener;
        accentColor = helper.getPreference(Utility.THEME_COLOR);

        toolbar = view.findViewById(R.id.toolbar);
        GeneralHelper.setStatusBarColor(context, hostActivity.getWindow(), true, R.color.transparent);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        backButton = view.findViewById(R.id.ivBackButton);
        toolbarTitle.setText(this.title);

        // Inside the side-panel host, the navigation icon is a hamburger and the activity's own
        // action bar is hidden, so the fragment's toolbar takes its place.
        if (cameFrom.equalsIgnoreCase("MainActivityWithSlidePanel")) {
            helper.printLog("came_from_screen", cameFrom);
            backButton.setImageResource(R.drawable.ic_hamburger);
            ((MainActivityWithSidePanel) hostActivity).toolbar.setNavigationIcon(R.drawable.ic_hamburger);
            ((MainActivityWithSidePanel) hostActivity).getSupportActionBar().hide();
            ((MainActivityWithSidePanel) hostActivity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
            ((MainActivityWithSidePanel) hostActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((MainActivityWithSidePanel) hostActivity).getSupportActionBar().setDisplayShowHomeEnabled(false);
            ((MainActivityWithSidePanel) hostActivity).getSupportActionBar().setTitle(title);
            // Toggles the side drawer on the side that matches the layout direction. On API levels
            // below 17 the tap does nothing, because layout direction cannot be queried there.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // The drawer sits on the right in right-to-left locales
                        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                            if (((MainActivityWithSidePanel) hostActivity).drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                ((MainActivityWithSidePanel) hostActivity).drawerLayout.closeDrawer(Gravity.RIGHT);
                            } else {
                                ((MainActivityWithSidePanel) hostActivity).drawerLayout.openDrawer(Gravity.RIGHT);
                            }
                        } else {
                            if (((MainActivityWithSidePanel) hostActivity).drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                ((MainActivityWithSidePanel) hostActivity).drawerLayout.closeDrawer(Gravity.LEFT);
                            } else {
                                ((MainActivityWithSidePanel) hostActivity).drawerLayout.openDrawer(Gravity.LEFT);
                            }
                        }
                    }
                }
            });
        } else {
            helper.printLog("came_from_screen", cameFrom);
            // In the standalone host, the old action bar is hidden first, the fragment toolbar
            // then becomes the support action bar, and the transparent background, flags and title
            // apply to that new bar; navigation finishes the activity.
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            backButton.setImageResource(R.drawable.ic_arrow_back);
            ((EditProfileActivityWithFragment) hostActivity).getSupportActionBar().hide();
            ((EditProfileActivityWithFragment) hostActivity).setSupportActionBar(toolbar);
            ((EditProfileActivityWithFragment) hostActivity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
            ((EditProfileActivityWithFragment) hostActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((EditProfileActivityWithFragment) hostActivity).getSupportActionBar().setDisplayShowHomeEnabled(false);
            ((EditProfileActivityWithFragment) hostActivity).getSupportActionBar().setTitle(title);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hostActivity.finish();
                }
            });
        }

        maxScrollHeight = context.getResources().getDimensionPixelSize(R.dimen._220dp);
        toolbarImage = toolbar.findViewById(R.id.toolbar_image);
        interestsFlow= view.findViewById(R.id.flow);
        backgroundImage = view.findViewById(R.id.ivBackground);
        takeNoteIcon = view.findViewById(R.id.imgTakeNote);
        takeNoteText = view.findViewById(R.id.tvTakeNote);
        lookingForIcon = view.findViewById(R.id.ivLookingFor);
        interestsIcon = view.findViewById(R.id.ivInterests);
        industryIcon = view.findViewById(R.id.ivIndustry);
        viewAllButton = view.findViewById(R.id.btnViewAll);
        buttonRow = view.findViewById(R.id.rowButtons);
        customFieldsList = view.findViewById(R.id.rvCustomFields);
        // Nested scrolling is turned off so the field list scrolls as part of the outer
        // ObservableScrollView instead of on its own.
        customFieldsList.setLayoutManager(new WrapContentLinearLayoutManager(context));
        customFieldsList.setNestedScrollingEnabled(false);
        // The description lets its links take taps but is set non-clickable itself. The empty
        // listener attached just after makes the view clickable again, because setOnClickListener
        // switches clickability on, so taps on the body are taken in and do nothing.
        expandableDescription = view.findViewById(R.id.expandable_text);
        expandableDescription.setClickable(false);
        expandableDescription.setLinksClickable(true);
        expandableDescription.setLinkTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        ((TextView) expandableDescription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        scrollView = view.findViewById(com.torritra.preview.R.id.scrollView);
        // Routes scroll events to onScrollChanged, which drives the header fade.
        scrollView.setScrollViewCallbacks(this);
        myProfileLayout = view.findViewById(R.id.linearMyProfile);
        myProfileInterestsLayout = view.findViewById(R.id.linearMyProfileInterests);
        otherProfileLayout = view.findViewById(R.id.linearOtherProfile);
        otherProfileInterestsLayout = view.findViewById(R.id.linearOtherProfileInterests);
        shadowLayout = view.findViewById(R.id.linearShadow);
        bottomBarRow = view.findViewById(R.id.rowMyBottomBar);
        myBusinessCardLayout = view.findViewById(R.id.linearMyBusinessCard);
        myFavouritesLayout = view.findViewById(R.id.linearMyFavourites);
        myNotesLayout = view.findViewById(R.id.linearMyNotes);
        mySessionsLayout = view.findViewById(R.id.linearMySessions);
        myMeetingsLayout = view.findViewById(R.id.linearMyMeetings);
        attendeeNameText = view.findViewById(R.id.tvAttendeeName);
        designationText = view.findViewById(R.id.tvDesignation);
        companyText = view.findViewById(R.id.tvCompany);
        myDescriptionText = view.findViewById(R.id.tvMyDescription);
        profileImage = view.findViewById(R.id.ivAttendeeProfile);
        aboutText = view.findViewById(R.id.tvAbout);
        mutualConnectionText = view.findViewById(R.id.tvMutualConnection);
        bookmarkIcon = view.findViewById(R.id.ivAttendeeBookmark);
        bookmarkText = view.findViewById(R.id.tvAttendeeeBookmark);
        interestGrid = view.findViewById(R.id.gridInterest);
        selectInterestLayout = view.findViewById(R.id.linSelectInterest);
        // Sets the grid to three stretched columns and full expansion; the grid is still kept
        // hidden later, because interests are shown as chips.
        interestGrid.setExpanded(true);
        interestGrid.setColumnWidth(-1);
        interestGrid.setNumColumns(3);
        interestGrid.setStretchMode(ExpandableGridView.STRETCH_COLUMN_WIDTH);
        lookingForLayout = view.findViewById(R.id.linearLookingFor);
        offeringLayout = view.findViewById(R.id.linearOffering);
        lookingOfferingLayout = view.findViewById(R.id.linearMainLoogkingOffering);
        myActivitiesLayout = view.findViewById(R.id.linearMyActivities);
        lookingForDivider = view.findViewById(R.id.viewLookingFor);
        dividerView = view.findViewById(R.id.dividerLine);
        lookingForDetail = view.findViewById(R.id.tvLookingForDetail);
        offeringDetail = view.findViewById(R.id.tvOfferingDetail);
        offeringEditIcon = view.findViewById(R.id.ivOfferingEdit);
        industryDetail = view.findViewById(R.id.tvIndustryDetail);
        industrySectionLayout = view.findViewById(R.id.linearMainIndusty);
        recommendationLayout = view.findViewById(R.id.linearRecommendationMain);
        shadowLayout1 = view.findViewById(R.id.linearShadow1);
        shadowLayout2 = view.findViewById(R.id.linearShadow2);
        shadowLayout3 = view.findViewById(R.id.linearShadow3);
        shadowLayout4 = view.findViewById(R.id.linearShadow4);
        shadowLayout5 = view.findViewById(R.id.linearShadow5);
        recommendationImage1 = view.findViewById(R.id.ivRecomendation1);
        recommendationImage2 = view.findViewById(R.id.ivRecomendation2);
        recommendationImage3 = view.findViewById(R.id.ivRecomendation3);
        recommendationImage4 = view.findViewById(R.id.ivRecomendation4);
        recommendationImage5 = view.findViewById(R.id.ivRecomendation5);
        bookmarkLayout = view.findViewById(R.id.linearAttendeeBookmark);
        businessCardLayout = view.findViewById(R.id.linearAttendeeBusinessCard);
        takeNoteLayout = view.findViewById(R.id.linearAttendeeTakeNote);
        aboutAndInterestLayout = view.findViewById(R.id.linearAboutAndInterest);
        mutualConnectionList = view.findViewById(R.id.rvMutualConnection);
        mutualConnectionList.setLayoutManager(new WrapContentLinearLayoutManager(context));
        connectText = view.findViewById(R.id.tvConnect);
        facebookText = view.findViewById(R.id.tvFacebook);
        twitterText = view.findViewById(R.id.tvTwitter);
        linkedinText = view.findViewById(R.id.tvLinkedin);
        scoreText = view.findViewById(R.id.tvScore);
        lookingForTitle = view.findViewById(R.id.tvLookingFor);
        offeringTitle = view.findViewById(R.id.tvOffering);
        interestsTitle = view.findViewById(R.id.tvInterests);
        industryTitle = view.findViewById(R.id.tvIndustry);
        editProfileButton = view.findViewById(R.id.tvEditProfile);
        myActivitiesText = view.findViewById(R.id.tvMyActivities);
        meetButton = view.findViewById(R.id.btnMeet);
        chatButton = view.findViewById(R.id.btnChat);
        viewAllButton = view.findViewById(R.id.btnViewAll);
        feedCountText = view.findViewById(R.id.txtFeedCount);
        meetingIcon = view.findViewById(R.id.imgMeeting);
        noteIcon = view.findViewById(R.id.imgNote);
        mySessionsIcon = view.findViewById(R.id.imgMySessions);
        favouriteIcon = view.findViewById(R.id.imgFav);
        cardIcon = view.findViewById(R.id.imgCard);
        ((GradientDrawable) meetButton.getBackground()).setColor(Color.parseColor(accentColor));
        ((GradientDrawable) chatButton.getBackground()).setColor(Color.parseColor(accentColor));
        ((GradientDrawable) viewAllButton.getBackground()).setColor(Color.parseColor(accentColor));
        ((ImageView) backButton).getDrawable().setAlpha(255);

        // Each of these views is handled by the switch in onClick, which picks the action by view
        // id.
        backButton.setOnClickListener(this);
        viewAllButton.setOnClickListener(this);
        bookmarkLayout.setOnClickListener(this);
        facebookText.setOnClickListener(this);
        twitterText.setOnClickListener(this);
        linkedinText.setOnClickListener(this);
        industryIcon.setOnClickListener(this);
        selectInterestLayout.setOnClickListener(this);
        interestsIcon.setOnClickListener(this);
        editProfileButton.setOnClickListener(this);
        myNotesLayout.setOnClickListener(this);
        mySessionsLayout.setOnClickListener(this);
        myFavouritesLayout.setOnClickListener(this);
        takeNoteLayout.setOnClickListener(this);
        myActivitiesLayout.setOnClickListener(this);
        myMeetingsLayout.setOnClickListener(this);
        myBusinessCardLayout.setOnClickListener(this);

        // Runs before the visibility rules. It also hides the five recommendation frames, which
        // stay hidden until loadUserInteractions receives five entries.
        applyColorTheme();

        // The own-profile layout is always shown and the other-profile layouts hidden, whatever
        // attendeeId is.
        otherProfileInterestsLayout.setVisibility(View.GONE);

        otherProfileLayout.setVisibility(View.GONE);
        myProfileLayout.setVisibility(View.VISIBLE);

        if (helper.getPreference("interest_is_active").equalsIgnoreCase("NO")) {
            myProfileInterestsLayout.setVisibility(View.GONE);
        } else {
            myProfileInterestsLayout.setVisibility(View.VISIBLE);
        }

        // For one event id stored under EVENT_ID the edit button is hidden; for every other event
        // it is shown.
        if (helper.getPreference(Utility.EVENT_ID).equalsIgnoreCase("2374")) {
            editProfileButton.setVisibility(View.GONE);
        } else {
            editProfileButton.setVisibility(View.VISIBLE);
        }

        // Default visibility that the feature flags just below may override.
        // aboutAndInterestLayout is tied to the interest flag, not to the about text.
        lookingForIcon.setVisibility(View.VISIBLE);
        industryIcon.setVisibility(View.VISIBLE);
        industryIcon.setVisibility(View.VISIBLE);
        aboutAndInterestLayout.setVisibility(View.VISIBLE);
        lookingOfferingLayout.setVisibility(View.VISIBLE);

        if (helper.getPreference("industry_is_active").equalsIgnoreCase("NO")) {
            industrySectionLayout.setVisibility(View.GONE);
        } else {
            industrySectionLayout.setVisibility(View.VISIBLE);
        }

        if (helper.getPreference("interest_is_active").equalsIgnoreCase("NO")) {
            aboutAndInterestLayout.setVisibility(View.GONE);
        } else {
            aboutAndInterestLayout.setVisibility(View.VISIBLE);
        }

        // When looking-for is switched off, its row disappears and the offering row shows its own
        // edit icon instead. That icon opens the same LookingForOfferingActivity as the
        // looking-for icon.
        if (helper.getPreference("looking_for_is_active").equalsIgnoreCase("NO")) {
            offeringEditIcon.setVisibility(View.VISIBLE);
            lookingForDetail.setVisibility(View.GONE);
            lookingForLayout.setVisibility(View.GONE);
        } else {
            offeringEditIcon.setVisibility(View.GONE);
            lookingForDetail.setVisibility(View.VISIBLE);
            lookingForLayout.setVisibility(View.VISIBLE);
        }

        if (helper.getPreference("offering_is_active").equalsIgnoreCase("NO")) {
            offeringDetail.setVisibility(View.GONE);
            offeringLayout.setVisibility(View.GONE);
        } else {
            offeringDetail.setVisibility(View.VISIBLE);
            offeringLayout.setVisibility(View.VISIBLE);
        }

        // The divider only separates two visible rows, and the wrapper is hidden when neither row
        // is visible. Both checks read the visibility just set above, so they must come after the
        // two flag checks.
        if (lookingForLayout.getVisibility() == View.VISIBLE && offeringLayout.getVisibility() == View.VISIBLE) {
            lookingForDivider.setVisibility(View.VISIBLE);
        } else {
            lookingForDivider.setVisibility(View.GONE);
        }

        if (lookingForLayout.getVisibility() == View.VISIBLE || offeringLayout.getVisibility() == View.VISIBLE) {
            lookingOfferingLayout.setVisibility(View.VISIBLE);
        } else {
            lookingOfferingLayout.setVisibility(View.GONE);
        }

        ((GradientDrawable) meetingIcon.getBackground()).setColor(Color.parseColor(accentColor));
        ((GradientDrawable) cardIcon.getBackground()).setColor(Color.parseColor(accentColor));
        ((GradientDrawable) favouriteIcon.getBackground()).setColor(Color.parseColor(accentColor));
        ((GradientDrawable) noteIcon.getBackground()).setColor(Color.parseColor(accentColor));
        ((GradientDrawable) mySessionsIcon.getBackground()).setColor(Color.parseColor(accentColor));

        // Provisional header from the arguments, shown until loadProfile replies. attendeeName is
        // "" rather than null after onCreateView, so with no name argument the view stays visible
        // with empty text.
        if (this.attendeeName != null) {
            attendeeNameText.setVisibility(View.VISIBLE);
            attendeeNameText.setText(this.attendeeName.trim());
        } else {
            attendeeNameText.setVisibility(View.GONE);
        }

        if (designation != null && !designation.equalsIgnoreCase("")) {
            designationText.setVisibility(View.VISIBLE);
            designationText.setText(designation.trim());
        } else {
            designationText.setVisibility(View.GONE);
        }

        if (this.organisation != null && !organisation.equalsIgnoreCase("")) {
            companyText.setText(this.organisation.trim());
            companyText.setVisibility(View.VISIBLE);
        } else {
            companyText.setVisibility(View.GONE);
        }

        // Picks the placeholder from the argument name with the same initial rule as loadProfile,
        // for example "Ben" becomes "B".
        if (this.attendeeName != null && !this.attendeeName.trim().equals("")) {
            if (GeneralHelper.isLetter(this.attendeeName.trim().charAt(0) + "")) {
                placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, (this.attendeeName.trim().charAt(0) + "").toUpperCase(), true);
            } else {
                placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
            }
        } else {
            placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
        }

        // Same avatar choice as in loadProfile, but profileImageUrl here is the "profileImg"
        // argument used as given, with no BASE_URL prefix, so it must already be a full URL. The
        // preview opened from the real-picture branch passes "AttendeeProfileActivity" where the
        // others pass "EditProfileFragment".
        if (!placeholderUrl.isEmpty()) {
            profileImage.setVisibility(View.VISIBLE);
            if (profileImageUrl.isEmpty()) {
                if (context != null) {
                    Glide.with(context).asBitmap().load(placeholderUrl).thumbnail(Glide.with(context).asBitmap().load(placeholderUrl)).into(profileImage);
                }
                loadBlurredBackground(placeholderUrl, "");
            } else {
                if (context != null) {
                    Glide.with(context).asBitmap().load(profileImageUrl).thumbnail(Glide.with(context).asBitmap().load(placeholderUrl)).into(profileImage);
                }
                loadBlurredBackground(placeholderUrl, profileImageUrl);
                profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.openImagePreview(context, profileImageUrl, "AttendeeProfileActivity", placeholderUrl, "" + toolbarTitle.getText().toString().trim(), profileImage);
                    }
                });
            }
        } else {
            if (!profileImageUrl.isEmpty()) {
                profileImage.setVisibility(View.VISIBLE);
                if (context != null) {
                    Glide.with(context).asBitmap().load(profileImageUrl).into(profileImage);
                }
                loadBlurredBackground("", profileImageUrl);
                profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.openImagePreview(context, profileImageUrl, "EditProfileFragment", "", "" + toolbarTitle.getText().toString().trim(), profileImage);
                    }
                });
            } else {
                if (placeholderUrl.isEmpty() && profileImageUrl.isEmpty()) {
                    profileImage.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The meet and chat buttons are shown only when their preference holds exactly "1".
        if (helper.getPreference("attendee_is_meeting_show").equalsIgnoreCase("1")) {
            meetButton.setVisibility(View.VISIBLE);
        } else {
            meetButton.setVisibility(View.GONE);
        }

        if (helper.getPreference("attendee_is_chat_show").equalsIgnoreCase("1")) {
            chatButton.setVisibility(View.VISIBLE);
        } else {
            chatButton.setVisibility(View.GONE);
        }

        // Weight sum of the bottom bar; counting starts at one
        int visibleItems = 1;
        helper.printLog("cameFrom", "" + cameFrom);
        buttonRow.setVisibility(View.GONE);
        // Worked example: with only show_card and show_notes enabled, visibleItems is 3, the
        // weight sum becomes 3, and the two visible items each take 1/3 of the width. When all
        // five are enabled the count reaches 6, the block below is skipped, and the items keep
        // their layout parameters from XML.
        if (helper.getBooleanPreference("show_card")) {
            myBusinessCardLayout.setVisibility(View.VISIBLE);
            visibleItems++;
        } else {
            myBusinessCardLayout.setVisibility(View.GONE);
        }

        if (helper.getBooleanPreference("show_favourites")) {
            myFavouritesLayout.setVisibility(View.VISIBLE);
            visibleItems++;
        } else {
            myFavouritesLayout.setVisibility(View.GONE);
        }

        if (helper.getBooleanPreference("show_sessions")) {
            mySessionsLayout.setVisibility(View.VISIBLE);
            visibleItems++;
        } else {
            mySessionsLayout.setVisibility(View.GONE);
        }

        if (helper.getBooleanPreference("show_notes")) {
            myNotesLayout.setVisibility(View.VISIBLE);
            visibleItems++;
        } else {
            myNotesLayout.setVisibility(View.GONE);
        }

        if (helper.getBooleanPreference("show_meeting")) {
            myMeetingsLayout.setVisibility(View.VISIBLE);
            visibleItems++;
        } else {
            myMeetingsLayout.setVisibility(View.GONE);
        }

        if (visibleItems <= 4) {
            bottomBarRow.setWeightSum(visibleItems);
            // One LayoutParams object is shared by all five items: zero width, weight 1. Items
            // that are GONE take no space, so only the visible ones share the width.
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            myMeetingsLayout.setLayoutParams(layoutParams);
            myNotesLayout.setLayoutParams(layoutParams);
            myFavouritesLayout.setLayoutParams(layoutParams);
            mySessionsLayout.setLayoutParams(layoutParams);
            myBusinessCardLayout.setLayoutParams(layoutParams);
        }

        // The adapter must exist before loadProfile's success callback, which calls
        // interestsAdapter.notifyDataSetChanged. The two loads follow, each with its own blocking
        // dialog.
        interestsAdapter = new InterestGridAdapter(hostActivity, interestList);
        interestGrid.setAdapter(interestsAdapter);
        loadProfile(attendeeId);
        loadUserInteractions();

        // Applies the shared typeface to the header, section titles, details and link texts.
        toolbarTitle.setTypeface(typeface);
        editProfileButton.setTypeface(typeface);
        scoreText.setTypeface(typeface);
        lookingForTitle.setTypeface(typeface);
        lookingForDetail.setTypeface(typeface);
        offeringTitle.setTypeface(typeface);
        offeringDetail.setTypeface(typeface);
        interestsTitle.setTypeface(typeface);
        industryTitle.setTypeface(typeface);
        industryDetail.setTypeface(typeface);
        attendeeNameText.setTypeface(typeface);
        designationText.setTypeface(typeface);
        companyText.setTypeface(typeface);
        myActivitiesText.setTypeface(typeface);
        mutualConnectionText.setTypeface(typeface);
        connectText.setTypeface(typeface);
        facebookText.setTypeface(typeface);
        twitterText.setTypeface(typeface);
        designationText.setTypeface(typeface);
        linkedinText.setTypeface(typeface);
        bookmarkText.setTypeface(typeface);
        expandableDescription.setTypeface(typeface);

        // Both the looking-for icon and the offering edit icon open the same selection screen, and
        // only when a network is available. Offline, a snackbar is shown instead.
        lookingForIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isConnected(hostActivity)) {
                    Intent intent = new Intent(context, LookingForOfferingActivity.class);
                    intent.putExtra("cameFrom", "EditProfileActivity");
                    startActivity(intent);
                } else {
                    // The snackbar is anchored to the first child of the activity's content frame,
                    // which is the root of the activity's own layout.
                    ViewGroup viewGroup = ((ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0));
                    helper.showSnackbar(viewGroup, context.getResources().getString(R.string.internet_err));
                }
            }
        });

        offeringEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isConnected(hostActivity)) {
                    Intent intent = new Intent(context, LookingForOfferingActivity.class);
                    intent.putExtra("cameFrom", "EditProfileActivity");
                    startActivity(intent);
                } else {
                    ViewGroup viewGroup = ((ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0));
                    helper.showSnackbar(viewGroup, context.getResources().getString(R.string.internet_err));
                }
            }
        });

        // The activities label reads "my activities" when the shown id equals the logged-in
        // USER_ID preference, and "user activities" otherwise.
        if (attendeeId.equalsIgnoreCase(helper.getPreference(Utility.USER_ID))) {
            myActivitiesText.setText(context.getResources().getString(R.string.my_activities));
        } else {
            myActivitiesText.setText(context.getResources().getString(R.string.user_activities));
        }
    }

    /**
     * Loads an image, blurs it with helper.blurBitmap at radius 10, and puts the result on both
     * the page background and the toolbar image, whose alpha onScrollChanged controls. The
     * profileImage parameter is a URL string that hides the ImageView field of the same name. It
     * returns without loading when hostActivity is null.
     */
    public void loadBlurredBackground(String placeholder, String profileImage) {
        helper.printLog("image_url", "placholder = " + placeholder + " image url = " + profileImage);
        if (placeholder.isEmpty()) {
            if (hostActivity == null) {
                return;
            }
            // With no placeholder, the same URL is used as its own thumbnail. Glide delivers
            // thumbnail results to the same target, so the blur can run once for the thumbnail and
            // again for the full image.
            Glide.with(hostActivity).asBitmap().load(profileImage).thumbnail(Glide.with(context).asBitmap().load(profileImage)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    blurredBitmap = helper.blurBitmap(context, resource, 10);
                    backgroundImage.setImageBitmap(blurredBitmap);
                    toolbarImage.setImageBitmap(blurredBitmap);
                }
            });
        }else{
            if (hostActivity == null) {
                return;
            }
            // With a placeholder, the placeholder is the thumbnail, so a blurred placeholder can
            // appear first and be replaced when the real picture arrives.
            Glide.with(hostActivity).asBitmap().load(profileImage).thumbnail(Glide.with(context).asBitmap().load(placeholder)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    blurredBitmap = helper.blurBitmap(context, resource, 10);
                    backgroundImage.setImageBitmap(blurredBitmap);
                    toolbarImage.setImageBitmap(blurredBitmap);
                }
            });
        }
    }

    /**
     * Tints titles, icons and the view-all button with the accent colour, using SRC_IN so each
     * icon keeps its shape. It also hides the five recommendation frames. An accent colour that is
     * not a valid colour string makes the first parseColor throw.
     */
    public void applyColorTheme() {
        scoreText.setTextColor(Color.parseColor(accentColor));
        lookingForTitle.setTextColor(Color.parseColor(accentColor));
        offeringTitle.setTextColor(Color.parseColor(accentColor));
        interestsTitle.setTextColor(Color.parseColor(accentColor));
        industryTitle.setTextColor(Color.parseColor(accentColor));
        myActivitiesText.setTextColor(Color.parseColor(accentColor));
        lookingForIcon.getDrawable().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_IN);
        offeringEditIcon.getDrawable().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_IN);
        interestsIcon.getDrawable().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_IN);
        industryIcon.getDrawable().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_IN);
        viewAllButton.getBackground().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_IN);
        shadowLayout1.setVisibility(View.GONE);
        shadowLayout2.setVisibility(View.GONE);
        shadowLayout3.setVisibility(View.GONE);
        shadowLayout4.setVisibility(View.GONE);
        shadowLayout5.setVisibility(View.GONE);
    }

    /**
     * Redraws the selection labels and interests from the preference keys that loadProfile writes.
     * Other screens can change those keys and then call this through the static hook. The
     * showAllFilters argument is not used. Empty keys fall back to the "none" string, the industry
     * prompt, or the select-interest prompt.
     */
    @Override
    public void refreshSelectionLabels(boolean showAllFilters) {
        if (!helper.getPreference("looking_for_ids").equalsIgnoreCase("")) {
            lookingForDetail.setText(helper.getPreference("looking_for_ids"));
        } else {
            lookingForDetail.setText(context.getResources().getString(R.string.none));
        }

        if (!helper.getPreference("offering_ids").equalsIgnoreCase("")) {
            offeringDetail.setText(helper.getPreference("offering_ids"));
        } else {
            offeringDetail.setText(context.getResources().getString(R.string.none));
        }

        if (!helper.getPreference("industry_editprofile_ids").equalsIgnoreCase("")) {
            industryDetail.setText(helper.getPreference("industry_editprofile_ids"));
        } else {
            industryDetail.setText(context.getResources().getString(R.string.select_your) + " " + helper.getPreference("industry_name"));
        }

        // Interests are stored as a JSON array string, and empty entries are skipped:
        // "[\"AI\",\"\"]" gives one chip, "AI". If parsing fails the list stays empty because it
        // was cleared first, yet the flow is still shown, with no chips, and the prompt stays
        // hidden.
        if (!helper.getPreference("interests_ids").equalsIgnoreCase("")) {
            interestList.clear();
            JSONArray jsonArray1;
            try {
                jsonArray1 = new JSONArray(helper.getPreference("interests_ids"));
                for (int i = 0; i < jsonArray1.length(); i++) {
                    if (!jsonArray1.getString(i).equals(""))
                        interestList.add(jsonArray1.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            helper.printLog("intrest_list", interestList.size() + " ");

            interestsAdapter.notifyDataSetChanged();
            selectInterestLayout.setVisibility(View.GONE);
            interestsFlow.setVisibility(View.VISIBLE);
            // Old chips are removed before rebuilding, so repeated refreshes do not stack
            // duplicates.
            interestsFlow.removeAllViews();
            for (int i = 0; i < interestList.size(); i++) {
                if (createInterestChip(interestList.get(i)) != null) {
                    interestsFlow.addView(createInterestChip(interestList.get(i)));
                }
            }
        } else {
            interestList.clear();
            interestsFlow.setVisibility(View.GONE);
            selectInterestLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the custom field list after an edit. An empty list is ignored, and so is any update
     * arriving before loadProfile has created an adapter. The new fields are also copied into
     * attendeeData, before prepareProfileFields runs, so an edit screen opened later receives
     * them. A fresh adapter is built and set, rather than notifying the old one.
     */
    @Override
    public void onFieldsUpdated(ArrayList<UserProfileField> userProfileFields) {
        if (!userProfileFields.isEmpty()) {
            if (profileFieldsAdapter != null) {
                profileFields.clear();
                profileFields.addAll(userProfileFields);

                attendeeData.getUserProfileFields().clear();
                attendeeData.getUserProfileFields().addAll(profileFields);

                profileFieldsAdapter = null;
                helper.prepareProfileFields(profileFields);
                profileFieldsAdapter = new ProfileFieldsAdapter(hostActivity, hostActivity, profileFields);
                customFieldsList.setAdapter(profileFieldsAdapter);
            }
        }
    }

    /**
     * Redraws the header from Data pushed by another screen. Unlike loadProfile, it ignores the
     * isShowToOthers flags and shows every name part present. The bitmap argument is not used.
     * Name, designation, organisation and about are written back to preferences, with designation,
     * organisation and about trimmed.
     */
    @Override
    public void onProfileUpdated(Data data, Bitmap bmp) {
        this.attendeeData = data;
        if (attendeeData != null) {
            if (this.attendeeData.getFirstName() != null && this.attendeeData.getLastName() != null) {
                this.attendeeNameText.setVisibility(View.VISIBLE);
                this.attendeeNameText.setText(this.attendeeData.getFirstName().trim() + " " + this.attendeeData.getLastName().trim());
                this.attendeeName = this.attendeeData.getFirstName().trim() + " " + this.attendeeData.getLastName().trim();
                helper.setPreference(Utility.FIRST_NAME, this.attendeeData.getFirstName());
                helper.setPreference(Utility.LAST_NAME, this.attendeeData.getLastName());
            } else {
                if (this.attendeeData.getFirstName() != null) {
                    this.attendeeNameText.setVisibility(View.VISIBLE);
                    this.attendeeNameText.setText(this.attendeeData.getFirstName().trim());
                    this.attendeeName = this.attendeeData.getFirstName().trim();
                    helper.setPreference(Utility.FIRST_NAME, this.attendeeData.getFirstName());
                } else {
                    if (this.attendeeData.getLastName() != null) {
                        this.attendeeNameText.setVisibility(View.VISIBLE);
                        this.attendeeNameText.setText(this.attendeeData.getLastName().trim());
                        this.attendeeName = this.attendeeData.getLastName().trim();
                        helper.setPreference(Utility.LAST_NAME, this.attendeeData.getLastName());
                    } else {
                        this.attendeeNameText.setVisibility(View.GONE);
                        this.attendeeNameText.setText("");
                        this.attendeeName = "";
                    }
                }
            }

            toolbarTitle.setText(this.attendeeName);

            if (this.attendeeData.getDesignation() != null && !this.attendeeData.getDesignation().equalsIgnoreCase("")) {
                this.designationText.setVisibility(View.VISIBLE);
                this.designationText.setText(this.attendeeData.getDesignation().trim());
                helper.setPreference(Utility.DESIGNATION, this.attendeeData.getDesignation().trim());
            } else {
                this.designationText.setVisibility(View.GONE);
            }

            if (this.attendeeData.getOrganisationName() != null && !this.attendeeData.getOrganisationName().equalsIgnoreCase("")) {
                this.companyText.setVisibility(View.VISIBLE);
                this.companyText.setText(this.attendeeData.getOrganisationName().trim());
                helper.setPreference(Utility.ORGANISATION_NAME, this.attendeeData.getOrganisationName().trim());
            } else {
                companyText.setVisibility(View.GONE);
            }

            // Recomputes the placeholder from the possibly new name with the same initial rule,
            // for example "Zoe" becomes "Z".
            if (!this.attendeeName.trim().equals("")) {
                if (GeneralHelper.isLetter(this.attendeeName.trim().charAt(0) + "")) {
                    placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, (this.attendeeName.trim().charAt(0) + "").toUpperCase(), true);
                } else {
                    placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
                }
            } else {
                placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
            }
            // Rebuilds the picture URL from the PROFILE_ORIGINAL preference that loadProfile
            // saved, not from the Data object, and it is never left at the argument URL.
            profileImageUrl = ApiClient.BASE_URL + "profile/" + helper.getPreference(Utility.PROFILE_ORIGINAL);
            if (!placeholderUrl.isEmpty()) {
                profileImage.setVisibility(View.VISIBLE);
                if (profileImageUrl.isEmpty()) {
                    if (context != null) {
                        Glide.with(context).asBitmap().load(placeholderUrl).thumbnail(Glide.with(context).asBitmap().load(placeholderUrl)).into(profileImage);
                    }
                    loadBlurredBackground(placeholderUrl, "");
                } else {
                    if (context != null) {
                        Glide.with(context).asBitmap().load(profileImageUrl).thumbnail(Glide.with(context).asBitmap().load(placeholderUrl)).into(profileImage);
                    }
                    loadBlurredBackground(placeholderUrl, profileImageUrl);
                    profileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            helper.openImagePreview(context, profileImageUrl, "EditProfileFragment", placeholderUrl, "" + toolbarTitle.getText().toString().trim(), profileImage);
                        }
                    });
                }
            } else {
                if (!profileImageUrl.isEmpty()) {
                    profileImage.setVisibility(View.VISIBLE);
                    if (context != null) {
                        Glide.with(context).asBitmap().load(profileImageUrl).into(profileImage);
                    }
                    loadBlurredBackground("", profileImageUrl);
                    profileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            helper.openImagePreview(context, profileImageUrl, "EditProfileFragment", "", "" + toolbarTitle.getText().toString().trim(), profileImage);
                        }
                    });
                } else {
                    if (placeholderUrl.isEmpty() && profileImageUrl.isEmpty()) {
                        profileImage.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Resets the description to full width and wrap-content height. An empty about hides
            // the description and its divider, but aboutText is left unchanged.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            myDescriptionText.setLayoutParams(mParams);
            myDescriptionText.setText("");
            if (this.attendeeData.getAbout() != null && !this.attendeeData.getAbout().equalsIgnoreCase("")) {
                myDescriptionText.setText(this.attendeeData.getAbout());
                myDescriptionText.setVisibility(View.VISIBLE);
                helper.setPreference(Utility.ABOUT, this.attendeeData.getAbout().trim());
            } else {
                dividerView.setVisibility(View.GONE);
                myDescriptionText.setVisibility(View.GONE);
            }

            otherProfileInterestsLayout.setVisibility(View.GONE);

            // Same social-link handling as in loadProfile: URLs are kept for onClick, while the
            // link views and the connect heading end up GONE.
            if (this.attendeeData.getFacebookUrl() != null && !this.attendeeData.getFacebookUrl().equalsIgnoreCase("")) {
                this.facebookUrl = this.attendeeData.getFacebookUrl();
                facebookText.setVisibility(View.GONE);
            } else {
                facebookText.setVisibility(View.GONE);
                facebookUrl = "";
            }

            if (this.attendeeData.getTwitterUrl() != null && !this.attendeeData.getTwitterUrl().equalsIgnoreCase("")) {
                this.twitterUrl = this.attendeeData.getTwitterUrl();
                twitterText.setVisibility(View.GONE);
            } else {
                twitterText.setVisibility(View.GONE);
                twitterUrl = "";
            }

            if (this.attendeeData.getLinkdinUrl() != null && !this.attendeeData.getLinkdinUrl().equalsIgnoreCase("")) {
                this.linkedinUrl = this.attendeeData.getLinkedinUrl();
                linkedinText.setVisibility(View.GONE);
            } else {
                linkedinText.setVisibility(View.GONE);
                linkedinUrl = "";
            }

            if (facebookText.getVisibility() == View.VISIBLE || twitterText.getVisibility() == View.VISIBLE || linkedinText.getVisibility() == View.VISIBLE) {
                connectText.setVisibility(View.VISIBLE);
            } else {
                connectText.setVisibility(View.GONE);
            }

            // The drawer is told after the header has been redrawn and the preferences saved, so
            // it can read the new values.
            DrawerListener drawerListener = FragmentDrawer.drawerListener;
            if (drawerListener != null) {
                drawerListener.onProfileUpdated("");
            }
        }
    }

    /**
     * Dispatches every registered view by id. Extras sent to other screens use the key "camefrom",
     * which is a different key from this fragment's own "cameFrom" argument.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnViewAll:
                // Opens the full recommendation list for this attendee.
                Intent viewAllIntent = new Intent(context, PeopleYouShouldKnowActivity.class);
                viewAllIntent.putExtra("targetId", attendeeId);
                startActivity(viewAllIntent);
                break;

            case R.id.linearMyBusinessCard:
                Intent intent = new Intent(context, BusinessCardListActivity.class);
                intent.putExtra("camefrom", "EditProfileActivty");
                startActivity(intent);
                break;

            case R.id.linearMyFavourites:
                Intent favouritesIntent = new Intent(context, FavouriteActivity.class);
                favouritesIntent.putExtra("camefrom", "EditProfileActivty");
                startActivity(favouritesIntent);
                break;

            case R.id.linearMyNotes:
                Intent notesIntent = new Intent(context, NoteListActivity.class);
                notesIntent.putExtra("camefrom", "EditProfileActivty");
                notesIntent.putExtra("targetId", attendeeId);
                startActivity(notesIntent);
                break;

            case R.id.linearMySessions:
                Intent sessionsIntent = new Intent(context, MySessionTabFragmentActivity.class);
                sessionsIntent.putExtra("camefrom", "EditProfileActivty");
                sessionsIntent.putExtra("targetId", attendeeId);
                startActivity(sessionsIntent);
                break;

            case R.id.linearMyMeetings:
                Intent meetingsIntent = new Intent(context, MeetingListActivity.class);
                meetingsIntent.putExtra("camefrom", "EditProfileActivty");
                meetingsIntent.putExtra("targetId", attendeeId);
                startActivity(meetingsIntent);
                break;

            // Opening the edit screen needs a network connection. attendeeData is null until
            // loadProfile succeeds, and in that case the extra carries null.
            case R.id.tvEditProfile:
                if (NetworkUtil.isConnected(hostActivity)) {
                    Intent editProfileIntent = new Intent(context, EditProfilePersonalInfo.class);
                    editProfileIntent.putExtra("camefrom", "EditProfileActivty");
                    editProfileIntent.putExtra("targetId", attendeeId);
                    editProfileIntent.putExtra("attendeeData", this.attendeeData);
                    startActivity(editProfileIntent);
                } else {
                    ViewGroup viewGroup = ((ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0));
                    helper.showSnackbar(viewGroup, context.getResources().getString(R.string.internet_err));
                }
                break;

            // Industry and interests open the same filter screen, told apart by the selectedFilter
            // value; that screen can then feed refreshSelectionLabels through the shared
            // preference keys.
            case R.id.ivIndustry:
                if (NetworkUtil.isConnected(hostActivity)) {
                    Intent industryIntent = new Intent(context, AttendeeFilterDetail.class);
                    industryIntent.putExtra("selectedFilter", "industry_edit_profile");
                    startActivity(industryIntent);
                } else {
                    ViewGroup viewGroup = ((ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0));
                    helper.showSnackbar(viewGroup, context.getResources().getString(R.string.internet_err));
                }
                break;

            case R.id.ivInterests:
            case R.id.linSelectInterest:
                if (NetworkUtil.isConnected(hostActivity)) {
                    Intent interestsIntent = new Intent(context, AttendeeFilterDetail.class);
                    interestsIntent.putExtra("selectedFilter", "interests_edit_profile");
                    startActivity(interestsIntent);
                } else {
                    ViewGroup viewGroup = ((ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0));
                    helper.showSnackbar(viewGroup, context.getResources().getString(R.string.internet_err));
                }
                break;

            case R.id.ivBackButton:
                // Same drawer toggle as the toolbar navigation when hosted in the side-panel
                // activity; otherwise it is a normal back press rather than finish.
                if (cameFrom.equalsIgnoreCase("MainActivityWithSlidePanel")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                            if (((MainActivityWithSidePanel) hostActivity).drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                ((MainActivityWithSidePanel) hostActivity).drawerLayout.closeDrawer(Gravity.RIGHT);
                            } else {
                                ((MainActivityWithSidePanel) hostActivity).drawerLayout.openDrawer(Gravity.RIGHT);
                            }
                        } else {
                            if (((MainActivityWithSidePanel) hostActivity).drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                ((MainActivityWithSidePanel) hostActivity).drawerLayout.closeDrawer(Gravity.LEFT);
                            } else {
                                ((MainActivityWithSidePanel) hostActivity).drawerLayout.openDrawer(Gravity.LEFT);
                            }
                        }
                    }
                } else {
                    hostActivity.onBackPressed();
                }
                break;

            case R.id.linearAttendeeTakeNote:
                // A logged-in user with a target id gets the note dialog, with type ATTENDEE,
                // position -1 and the name currently shown. A logged-out user is sent to login,
                // started with FLAG_ACTIVITY_NEW_TASK.
                if (helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                    if (this.attendeeId != null && !this.attendeeId.isEmpty()) {
                        BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
                        bodyParameterClass.target = attendeeId;
                        bodyParameterClass.note_type = "ATTENDEE";
                        helper.showNoteDialog(hostActivity, context, bodyParameterClass, -1, attendeeNameText.getText().toString());
                    }
                } else {
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    loginIntent.putExtra("camefrom", "AttendeeProfileActivity");
                    startActivity(loginIntent);
                }
                break;

            case R.id.linearAttendeeBookmark:
                // Bookmark taps from logged-out users are ignored without a login prompt, unlike
                // the note action above.
                if (helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                    toggleBookmark();
                }
                break;

            case R.id.linearMyActivities:
                if (NetworkUtil.isConnected(hostActivity)) {
                    Intent myFeedIntent = new Intent(context, MyFeedActivity.class);
                    myFeedIntent.putExtra("camefrom", "EditProfileFragment");
                    // The feed target is the logged-in USER_ID preference, not attendeeId, and the
                    // title is whichever activities label setupViews chose.
                    myFeedIntent.putExtra("target", helper.getPreference(Utility.USER_ID));
                    myFeedIntent.putExtra("title", myActivitiesText.getText().toString().trim());
                    startActivity(myFeedIntent);
                } else {
                    ViewGroup viewGroup = ((ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0));
                    helper.showSnackbar(viewGroup, context.getResources().getString(R.string.internet_err));
                }
                break;

            case R.id.tvFacebook:
                // Each social link opens only when its URL is non-empty; before a profile load the
                // field is null and the tap does nothing.
                if (this.facebookUrl != null && !this.facebookUrl.isEmpty()) {
                    helper.openSocialProfile(hostActivity, "facebook", facebookUrl, null, null);
                }
                break;

            case R.id.tvLinkedin:
                if (this.linkedinUrl != null && !this.linkedinUrl.isEmpty()) {
                    helper.openSocialProfile(hostActivity, "linkedin", linkedinUrl, null, null);
                }
                break;

            case R.id.tvTwitter:
                if (this.twitterUrl != null && !this.twitterUrl.isEmpty()) {
                    helper.openSocialProfile(hostActivity, "twitter", twitterUrl, null, null);
                }
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The static hooks let other screens reach the live instance. Each new instance overwrites
        // them, so the most recently created profile fragment receives the calls. onDestroy
        // clears currentProfileFragment, and the other two hooks while they still point here.
        rootView = inflater.inflate(R.layout.activity_attendee_profile2, container, false);
        // Context and activity are stored once and used by every later callback and Glide call.
        context = getContext();
        hostActivity = getActivity();
        currentProfileFragment = this;
        currentDataListener = this;
        // Reset before reading the arguments so that any key missing from the bundle leaves an
        // empty string rather than a value from an earlier view.
        attendeeId = "";
        attendeeName = "";
        placeholderUrl = "";
        profileImageUrl = "";
        designation = "";
        organisation = "";
        helper = new GeneralHelper(context);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.get("title") != null) {
                title = bundle.getString("title", "");
            }

            // The section ids are read and discarded; no field keeps them.
            if (bundle.get("section_type_id") != null) {
                bundle.getInt("section_type_id", -1);
            }

            if (bundle.get("section_id") != null) {
                bundle.getInt("section_id", -1);
            }

            if (bundle.get("cameFrom") != null && bundle.containsKey("cameFrom")) {
                cameFrom = bundle.getString("cameFrom");
            }

            if (bundle.get("targetId") != null && bundle.containsKey("targetId")) {
                attendeeId = bundle.getString("targetId");
            }

            if (bundle.get("name") != null && bundle.containsKey("name")) {
                attendeeName = bundle.getString("name");
            }

            if (bundle.get("designation") != null && bundle.containsKey("designation")) {
                designation = bundle.getString("designation");
            }

            if (bundle.get("organisation") != null && bundle.containsKey("organisation")) {
                organisation = bundle.getString("organisation");
            }

            if (bundle.get("profileImg") != null && bundle.containsKey("profileImg")) {
                profileImageUrl = bundle.getString("profileImg");
            }

            // Read with getInt, so the value must have been stored as an int. newInstance never
            // sets it, so position stays -1 in that case.
            if (bundle.get("position") != null && bundle.containsKey("position")) {
                position = bundle.getInt("position");
            }
        }

        // setupViews must follow argument parsing, because it uses cameFrom, attendeeId and the
        // name fields. The labels below must follow it, because the views are bound there.
        setupViews(rootView);
        industryTitle.setText(helper.getPreference("industry_name"));
        // Sets the industry prompt from the industry_name preference; a later loadProfile reply
        // can replace it with the real value.
        industryDetail.setText(context.getResources().getString(R.string.select_your) + " " + helper.getPreference("industry_name"));
        interestsTitle.setText(context.getResources().getString(R.string.select_your) + " " + helper.getPreference("interest_name"));
        // Section titles are built from configurable names in preferences, for example the i_am
        // string, a space, then the looking_for_name value.
        lookingForTitle.setText(context.getResources().getString(R.string.i_am) + " " + helper.getPreference("looking_for_name"));
        offeringTitle.setText(context.getResources().getString(R.string.i_am) + " " + helper.getPreference("offering_name") + " " + context.getResources().getString(R.string.to_you));
        return rootView;
    }

    @Override
    public void onDestroy() {
        // currentProfileFragment is cleared without checking which instance it points to, while
        // the other two hooks are cleared only if they still point to this one.
        super.onDestroy();
        currentProfileFragment = null;
        if (currentDataListener == this) {
            currentDataListener = null;
        }
        if (currentBookmarkListener == this) {
            currentBookmarkListener = null;
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Recomputes the header image and title alpha from the restored scroll position, so the
        // header matches it without waiting for a scroll event.
        onScrollChanged(scrollView.getCurrentScrollY(), false, false);
    }
}
