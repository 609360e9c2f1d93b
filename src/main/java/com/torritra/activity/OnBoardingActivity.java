/*
 * Runs a multi-step onboarding wizard in which a signed-in user edits a profile and then,
 * depending on server data and stored preferences, passes through optional custom-field, industry,
 * interest and looking-for/offering screens. onCreate binds the views. populateFields then fills
 * them from preferences and calls fetchProfile, which decides which screens exist, records them in
 * screenNames as "Screen1", "Screen2" and so on, and shows step 1. The Next, Skip and back
 * handlers move currentStep and call showScreen, while submitOnboardingStep and completeOnboarding
 * post to "on_board_v2". Photo, file, permission and logout flows come back through request codes
 * in onActivityResult and onRequestPermissionsResult.
 */
package com.torritra.activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.torritra.agenda.InterestFilterAdapter;
import com.torritra.agenda.ProfileFieldAdapter;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.api.ProfileCache;
import com.torritra.application.ChatApplication;
import com.torritra.fragment.FragmentDrawer;
import com.torritra.helper.CircularImageView;
import com.torritra.helper.FilePathHelper;
import com.torritra.helper.FixFocusErrorNestedScrollView;
import com.torritra.helper.FlowLayout;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.SelectionHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.listeners.BookmarkListener;
import com.torritra.listener.DialogActionListener;
import com.torritra.listener.FilterSelectionListener;
import com.torritra.listeners.ProfileEditListener;
import com.torritra.listener.UploadProgressListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Data;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.UserProfileField;
import com.rd.PageIndicatorView;
import com.yalantis.ucrop.UCrop;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, focus changes, field edits, country or state picks,
 * selection-label refreshes, interest toggles and upload progress. The static and private listener
 * fields below are assigned this in onCreate and initViews, so helpers and adapters that receive
 * them call straight back into this instance.
 */
public class OnBoardingActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, ProfileEditListener, SelectionHelper.CountryStateListener, BookmarkListener, FilterSelectionListener, UploadProgressListener {

    /**
     * These static handles point at this activity. fieldChangeListener and completionListener are
     * set in initViews, and countryStateListener is set in onCreate. Nothing in this class resets
     * them, so they refer to whichever instance was created last.
     */
    public static ProfileEditListener fieldChangeListener;
    public static BookmarkListener completionListener;
    public static UploadProgressListener countryStateListener;

    public TextView industrySpinnerText;
    public TextView industryHeading;
    /**
     * These are the two permissions that both camera flows need. ensureStoragePermissions and
     * ensureCameraPermissions request only those of the two that are not yet granted, so a request
     * can carry one entry or two. That is why onRequestPermissionsResult does not rely on
     * grantResults having exactly two entries.
     */
    String[] permissions2 = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private Activity hostActivity;
    private Context appContext;
    private PageIndicatorView pageIndicator;
    private TextView skipLabel;
    private TextView nextLabel;
    private TextView headingLabel;
    private ImageView backButton;
    private LinearLayout industryLayout;
    private LinearLayout lookingForOfferingLayout;
    private RelativeLayout editProfileScreen;
    private RelativeLayout customFieldScreen;
    private RelativeLayout industryScreen;
    private RelativeLayout interestScreen;
    private GeneralHelper helper;
    /**
     * Holds the THEME_COLOR preference, parsed once in onCreate before initViews reads it to tint
     * the underlines, crop toolbar and bottom bar. Some other spots parse the preference again
     * instead of using this value.
     */
    private int themeColor;
    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;
    private ApiService2 apiService;
    private TableRow bottomBar;
    /**
     * This loading dialog is created in initViews and dismissed only on fetchProfile's offline and
     * empty-target paths. The other requests create their own local dialogs, and
     * submitOnboardingStep's local variable shadows this field.
     */
    private LoadingDialog progressDialog;
    private FixFocusErrorNestedScrollView scrollView;
    private ProgressBar editProfileProgress;
    private FrameLayout profileFrame;
    private CircularImageView profileImage;
    /**
     * Holds the display name that fetchProfile builds from the trimmed first and last names joined
     * by one space. It is shown in toolbarTitle, and its first character picks the letter on the
     * placeholder avatar.
     */
    private String permissions = "";
    /**
     * Holds the placeholder avatar URL from GeneralHelper.getPlaceholderImageUrl. It carries the
     * upper-cased first letter of the name when GeneralHelper.isLetter accepts it, and no letter
     * otherwise. The Glide loads use it as the thumbnail and as the fallback whenever
     * profilePicUrl is empty.
     */
    private String initialAvatarUrl = "";
    /**
     * Holds the current profile picture location. Empty means no picture: popupImageSelection then
     * hides the Remove option, and the Glide loads fall back to initialAvatarUrl.
     */
    private String profilePicUrl = "";
    private Toolbar toolbar;
    private LinearLayout editProfileLayout;
    private LinearLayout connectElsewhereLayout;
    private LinearLayout addressLayout;
    private RelativeLayout editProfileMain;
    private TextView personalLabel;
    private TextView genderLabel;
    private TextView professionalLabel;
    private TextView addressLabel;
    private TextView connectElsewhereLabel;
    private Button saveButton;
    private RadioGroup genderGroup;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private RadioButton otherRadio;
    private TextInputLayout firstNameInput;
    private TextInputLayout lastNameInput;
    private TextInputLayout aboutInput;
    private TextInputLayout designationInput;
    private TextInputLayout organisationInput;
    private TextInputLayout countryInput;
    private TextInputLayout stateInput;
    private TextInputLayout cityInput;
    private TextInputLayout facebookInput;
    private TextInputLayout twitterInput;
    private TextInputLayout linkedinInput;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText aboutEdit;
    private EditText designationEdit;
    private EditText organisationEdit;
    private EditText countryEdit;
    private EditText stateEdit;
    private EditText cityEdit;
    private EditText facebookEdit;
    private EditText twitterEdit;
    private EditText linkedinEdit;
    private ColorStateList checkboxTint;
    private View lastNameInactiveLine;
    private View lastNameActiveLine;
    private View firstNameActiveLine;
    private View firstNameInactiveLine;
    private View aboutInactiveLine;
    private View aboutActiveLine;
    private View designationInactiveLine;
    private View designationActiveLine;
    private View organisationInactiveLine;
    private View organisationActiveLine;
    private View countryInactiveIndicator;
    private View countryActiveIndicator;
    private View stateInactiveIndicator;
    private View stateActiveIndicator;
    private View cityInactiveIndicator;
    private View cityActiveIndicator;
    private View facebookInactiveIndicator;
    private View facebookActiveIndicator;
    private View twitterInactiveIndicator;
    private View twitterActiveIndicator;
    private View linkedinInactiveIndicator;
    private View linkedinActiveIndicator;
    /**
     * Holds the last country and state that were picked or loaded from the profile; they are
     * passed to CountryStateSelectionActivity as the pre-selection. Picking a new country blanks
     * the state and city text, but selectedState keeps its old value until a state is picked.
     */
    private String selectedCountry = "";
    private String selectedState = "";
    /**
     * Points to this activity and is passed to apiService.uploadImage as its listener argument.
     * Upload percentages then come back through onUploadProgress.
     */
    private SelectionHelper.CountryStateListener uploadListener;
    /**
     * Holds the path of the cropped image returned by UCrop. After a successful upload,
     * uploadProfilePic decodes this file so the new photo shows without a network round trip.
     */
    private String selectedImagePath = "";
    private ProgressBar photoProgressBar;
    /**
     * Holds the MediaStore row that launchCameraCapture or launchCameraWithPermission creates and
     * hands to the camera as EXTRA_OUTPUT. onActivityResult reads the image back from this uri for
     * request codes 123 and 321; the camera's result intent is not used for the image.
     */
    private Uri cameraImageUri;
    private AppBarLayout appBar;
    private RelativeLayout industrySpinner;
    private ProgressBar interestProgressBar;
    private RecyclerView interestsRecycler;
    private LinearLayout noResultsLayout;
    private TextView emptyText;
    /**
     * Zero-based index of the next interest page to request. It starts at 0, and loadInterests
     * advances it after each 200 reply until the last page is reached.
     */
    private int currentInterestPage;
    /**
     * These three values are a snapshot of interestLayoutManager, refreshed on each scroll event
     * that qualifies for paging. They decide whether the last loaded interest row is on screen.
     */
    private int visibleItemCount;
    private int firstVisiblePosition;
    private int totalItemCount;
    /**
     * Set once the page count reported by the server has been reached. It stops both the
     * scroll-triggered load and the load in showInterestScreen, and nothing in this class sets it
     * back to false except a reply that still has pages left.
     */
    private boolean interestLastPageReached = false;
    /**
     * While true, further scroll events do not start another interest page request.
     */
    private boolean isLoadingMore = false;
    private InterestFilterAdapter interestAdapter;
    private WrapContentLinearLayoutManager interestLayoutManager;
    private FlowLayout selectedFlow;
    private TextView chosenCountLabel;
    /**
     * This list is shared with InterestFilterAdapter: loadInterests clears or appends to this same
     * list and then notifies the adapter. Replacing it with a new list object would cut the
     * adapter off from later pages.
     */
    private List<String> interestFilterList = new ArrayList<>();
    /**
     * Holds the interest labels the user has chosen. The same list object goes to
     * InterestFilterAdapter and to helper.buildProfileBody. fetchProfile seeds it from the
     * profile, onSelectionChanged edits it, and validateMandatoryFields reads it.
     */
    private List<String> selectedInterests = new ArrayList<>();
    private FilterSelectionListener interestClickListener;
    private TextView toolbarTitle;
    private TextView lookingForValue;
    private TextView offeringValue;
    private TextView offeringHeading;
    private TextView lookingForHeading;
    private RelativeLayout offeringSpinner;
    private RelativeLayout lookingForSpinner;
    private View dividerInterest;
    /**
     * Holds the page count from the latest interest reply. A first-page reply resets it to 0 and
     * then overwrites it when the reply carries getTotalPages; 0 ends paging after that reply.
     */
    private int totalPages = 0;
    /**
     * The application-wide chat socket, taken from ChatApplication in onCreate. logoutUser
     * disconnects it after registering disconnectListener.
     */
    private Socket chatSocket;
    private RecyclerView defaultRecycler;
    private RecyclerView customRecycler;
    /**
     * The number of onboarding screens. It starts at 1 for Edit Profile, and fetchProfile raises
     * it once for each optional screen it adds, so it is also the highest valid step and the
     * number of indicator dots.
     */
    private int screenCount = 1;
    /**
     * The one-based index of the visible screen. It is used as the key suffix into screenNames
     * and, minus one, as the page indicator position; the Next, Skip and back handlers move it up
     * or down by one.
     */
    private int currentStep = 1;
    /**
     * Maps "Screen1", "Screen2" and so on to screen titles. getScreenName, showScreen and the
     * navigation handlers compare these exact title strings, so a new screen needs its title
     * repeated consistently in fetchProfile, showScreen, onBackPressed and onClick.
     */
    private HashMap<String, String> screenNames = new HashMap<>();
    private ProfileFieldAdapter defaultAdapter;
    private ProfileFieldAdapter customAdapter;
    /**
     * defaultFieldList is the list that defaultAdapter displays and that onFieldValueChanged edits
     * by position. defaultFields is a second list holding the same field objects, and it is what
     * Next submits on step 1. Both are sorted by position, so an edit through either list is seen
     * in both.
     */
    private ArrayList<UserProfileField> defaultFields = new ArrayList<>();
    private ArrayList<UserProfileField> customFields = new ArrayList<>();
    /**
     * Set from the profile's is_customfield_available value. Only "YES", compared without regard
     * to case, adds the Custom Edit Profile screen as step 2.
     */
    private String customFieldAvailable = "";
    private List<UserProfileField> defaultFieldList = new ArrayList<>();
    private List<UserProfileField> customFieldList = new ArrayList<>();
    /**
     * Names the section being saved: "default", "custom", "industry" or "interest".
     * submitOnboardingStep uses "custom" to take customAdapter's field errors, and it also passes
     * the value into helper.buildProfileBody.
     */
    private String currentSection = "";
    /**
     * Holds the adapter callback saved by showImagePickerOption. It is handed to
     * helper.uploadFieldFile when the camera, gallery or file picker result for a custom field
     * returns in onActivityResult.
     */
    private ProfileFieldAdapter.ImageSourceCallback sourceCallback;
    /**
     * The profile cache named "user_profile". initViews opens and clears it each time the activity
     * is created.
     */
    private ProfileCache userProfileCache;

    /**
     * Opens UCrop on the picked or captured image and writes the result to a fixed file in the
     * cache directory, so each crop replaces the previous one. The crop starts square, free-style
     * resizing of the frame is allowed, and the output is capped at 200 by 200 pixels. The result
     * returns to onActivityResult under UCrop.REQUEST_CROP, which uploads it as the profile photo.
     */
    private void startImageCrop(@NonNull Uri uri) {
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "SampleCropImage.jpg")));
        uCrop.withAspectRatio(1f, 1f);
        uCrop.withMaxResultSize(200, 200);
        UCrop.Options options = new UCrop.Options();
        options.setFreeStyleCropEnabled(true);
        options.setToolbarColor(themeColor);
        options.setStatusBarColor(themeColor);
        // Quality 100 keeps JPEG compression at its highest setting; the 200-pixel cap above is
        // what keeps the file small.
        options.setCompressionQuality(100);
        options.setToolbarWidgetColor(Color.parseColor("#FFFFFF"));
        options.setHideBottomControls(false);
        uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * Loads the user's profile from "my_profile_v2" behind a non-cancelable loading dialog. On a
     * 200 reply with data, it builds the screen list, shows step 1, copies the profile into the
     * form and preferences, and splits the profile fields into default and custom lists for the
     * two field screens. A non-200 reply hides the progress views and shows the API error, and a
     * transport error only hides them and prints the message.
     */
    private void fetchProfile(String target) {
        if (!target.equalsIgnoreCase("") && target != null) {
            if (NetworkUtil.isConnected(appContext)) {
                LoadingDialog dateLoadingProgress = new LoadingDialog(this, false);
                dateLoadingProgress.show();
                dateLoadingProgress.setCancelable(false);
                ApiCallback callback = new ApiCallback() {
                    @Override
                    public void onSuccess(MainResponse response) {
                        if (response != null) {
                            if (response.getStatus() == 200) {
                                if (response.getData() != null) {
                                    Data data = response.getData();
                                    if (data != null) {

                                        // Screens are numbered in a fixed order: Edit Profile,
                                        // Custom Edit Profile, Industry, Interest, then Looking
                                        // for/Offering. A preference counts as active unless it
                                        // equals "NO", so an empty preference also adds its
                                        // screen. Example: custom "YES", industry active, interest
                                        // "NO" and looking_for active give Screen1 Edit Profile,
                                        // Screen2 Custom Edit Profile, Screen3 Industry and
                                        // Screen4 Looking for/Offering, with screenCount 4.
                                        screenNames.put("Screen" + screenCount, "Edit Profile");
                                        if (data.getIs_customfield_available() != null) {
                                            customFieldAvailable = data.getIs_customfield_available();
                                        }
                                        if (customFieldAvailable.equalsIgnoreCase("YES")) {
                                            screenCount = screenCount + 1;
                                            screenNames.put("Screen" + screenCount, "Custom Edit Profile");
                                        }
                                        if (!helper.getPreference("industry_is_active").equalsIgnoreCase("NO")) {
                                            screenCount = screenCount + 1;
                                            screenNames.put("Screen" + screenCount, "Industry");
                                        }
                                        if (!helper.getPreference("interest_is_active").equalsIgnoreCase("NO")) {
                                            screenCount = screenCount + 1;
                                            screenNames.put("Screen" + screenCount, "Interest");
                                        }
                                        // Looking-for and offering share one screen, which is
                                        // added when either of the two is active.
                                        if (!helper.getPreference("looking_for_is_active").equalsIgnoreCase("NO") ||
                                                !helper.getPreference("offering_is_active").equalsIgnoreCase("NO")) {
                                            screenCount = screenCount + 1;
                                            screenNames.put("Screen" + screenCount, "Looking for/Offering");
                                        }
                                        // The dot count is set before step 1 is shown, because
                                        // showEditProfileScreen selects dot currentStep - 1 and
                                        // reads screenCount to choose between the Next and Finish
                                        // labels.
                                        pageIndicator.setCount(screenCount);
                                        showEditProfileScreen(currentStep);

                                        // With both names present, the display name is "First
                                        // Last" after trimming, and both preferences are written.
                                        // With only one name, only that one is used and only its
                                        // preference is written, so the other preference keeps
                                        // whatever value it had before. With neither, the display
                                        // name is empty.
                                        if (data.getFirstName() != null && data.getLastName() != null) {

                                            firstNameEdit.setText(data.getFirstName().trim());
                                            lastNameEdit.setText(data.getLastName().trim());

                                            helper.setPreference(Utility.FIRST_NAME, data.getFirstName());
                                            helper.setPreference(Utility.LAST_NAME, data.getLastName());

                                            permissions = data.getFirstName().trim() + " " + data.getLastName().trim();

                                        } else if (data.getFirstName() != null) {

                                            firstNameEdit.setText(data.getFirstName().trim());

                                            permissions = data.getFirstName().trim();

                                            helper.setPreference(Utility.FIRST_NAME, data.getFirstName());
                                        } else if (data.getLastName() != null) {

                                            lastNameEdit.setText(data.getLastName().trim());

                                            permissions = data.getLastName().trim();

                                            helper.setPreference(Utility.LAST_NAME, data.getLastName());
                                        } else {
                                            permissions = "";
                                        }

                                        toolbarTitle.setText(permissions);

                                        if (data.getDesignation() != null && !data.getDesignation().equalsIgnoreCase("")) {
                                            designationEdit.setText(data.getDesignation().trim());
                                            helper.setPreference(Utility.DESIGNATION, data.getDesignation());
                                        }
                                        if (data.getOrganisationName() != null && !data.getOrganisationName().equalsIgnoreCase("")) {
                                            organisationEdit.setText(data.getOrganisationName().trim());
                                            helper.setPreference(Utility.ORGANISATION_NAME, data.getOrganisationName());
                                        }

                                        // Example: the display name "anna smith" gives a
                                        // placeholder with "A". A name whose first character
                                        // GeneralHelper.isLetter rejects, such as one starting
                                        // with a digit, or an empty name, asks for the placeholder
                                        // without a letter.
                                        if (!permissions.equals("")) {
                                            if (GeneralHelper.isLetter(permissions.charAt(0) + "")) {
                                                initialAvatarUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL,
                                                        (permissions.charAt(0) + "").toUpperCase(), true);
                                            } else {
                                                initialAvatarUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
                                            }
                                        } else {
                                            initialAvatarUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
                                        }

                                        // The full picture URL is BASE_URL + "profile/" + the
                                        // original file name. The thumb name is only stored in the
                                        // PROFILE_THUMB preference here.
                                        if (data.getProfilePictures() != null && data.getProfilePictures().getOrignal() != null && !data.getProfilePictures().getOrignal().equals("")) {
                                            profilePicUrl = ApiClient.BASE_URL + "profile/" + data.getProfilePictures().getOrignal();
                                            helper.setPreference(Utility.PROFILE_ORIGINAL, data.getProfilePictures().getOrignal());
                                        }

                                        if (data.getProfilePictures() != null && data.getProfilePictures().getThumb() != null && !data.getProfilePictures().getThumb().equals("")) {
                                            helper.setPreference(Utility.PROFILE_THUMB, data.getProfilePictures().getThumb());
                                        }

                                        // When a placeholder URL exists, the real picture is
                                        // loaded with the placeholder as a Glide thumbnail, so the
                                        // letter shows first and is replaced once the picture
                                        // arrives; with no picture, the placeholder is loaded in
                                        // both roles. With only a picture URL, it is loaded
                                        // plainly.
                                        RequestBuilder<Bitmap> request;
                                        if (!initialAvatarUrl.isEmpty()) {
                                            request = !profilePicUrl.isEmpty() ? Glide.with(OnBoardingActivity.this).asBitmap().load(profilePicUrl) : Glide.with(OnBoardingActivity.this).asBitmap().load(initialAvatarUrl);
                                            request = request.thumbnail(Glide.with(OnBoardingActivity.this).asBitmap().load(initialAvatarUrl));
                                            request.into(profileImage);
                                        } else if (!profilePicUrl.isEmpty()) {
                                            profileImage.setVisibility(View.VISIBLE);
                                            request = Glide.with(OnBoardingActivity.this).asBitmap().load(profilePicUrl);
                                            request.into(profileImage);
                                        }

                                        // The about text is run through Html.fromHtml, so markup
                                        // in the stored value becomes styled text in the field
                                        // rather than visible tags.
                                        if (data.getAbout() != null && !data.getAbout().equalsIgnoreCase(""))
                                            aboutEdit.setText(Html.fromHtml(data.getAbout().trim()));


                                        if (data.getFacebookUrl() != null && !data.getFacebookUrl().equalsIgnoreCase(""))
                                            facebookEdit.setText(data.getFacebookUrl());

                                        if (data.getTwitterUrl() != null && !data.getTwitterUrl().equalsIgnoreCase(""))
                                            twitterEdit.setText(data.getTwitterUrl());

                                        if (data.getLinkdinUrl() != null && !data.getLinkdinUrl().equalsIgnoreCase(""))
                                            linkedinEdit.setText(data.getLinkdinUrl());

                                        // A country from the profile wins and also becomes
                                        // selectedCountry. Otherwise the stored DEFAULT_COUNTRY
                                        // only fills the text box, and selectedCountry stays
                                        // empty, so the country picker opens with no
                                        // pre-selection.
                                        if (data.getCountry() != null && !data.getCountry().equalsIgnoreCase("")){
                                            selectedCountry = data.getCountry().trim();
                                            countryEdit.setText(selectedCountry);

                                        }else if (helper.getPreference(Utility.DEFAULT_COUNTRY) != null && !helper.getPreference(Utility.DEFAULT_COUNTRY).isEmpty()) {
                                            countryEdit.setText(helper.getPreference(Utility.DEFAULT_COUNTRY));
                                        }

                                        if (data.getState() != null && !data.getState().equalsIgnoreCase("")) {
                                            selectedState = data.getState().trim();
                                            stateEdit.setText(selectedState);
                                        }

                                        if (data.getCity() != null && !data.getCity().equalsIgnoreCase(""))
                                            cityEdit.setText(data.getCity().trim());

                                        // The interests chosen before (an onboarding left half way) start as chosen.
                                        if (data.getIntrests() != null) {
                                            selectedInterests.clear();
                                            selectedInterests.addAll(data.getIntrests());
                                        }

                                        // Fields whose isDefault is "YES" go to the default list
                                        // and all others to the custom list; a field with a null
                                        // isDefault lands in neither. The custom list is not shown
                                        // until showCustomFieldScreen builds its adapter.
                                        if (data.getUserProfileFields() != null && !data.getUserProfileFields().isEmpty()) {
                                            for (int i = 0; i < data.getUserProfileFields().size(); i++) {
                                                if (data.getUserProfileFields().get(i).getIsDefault() != null) {
                                                    if (data.getUserProfileFields().get(i).getIsDefault().equalsIgnoreCase("YES")) {
                                                        defaultFieldList.add(data.getUserProfileFields().get(i));
                                                    } else {
                                                        customFieldList.add(data.getUserProfileFields().get(i));
                                                    }
                                                }
                                            }

                                            // prepareProfileFields runs on defaultFieldList before
                                            // defaultFields is copied from it, so both lists hold
                                            // the same prepared objects. Each list is then sorted
                                            // ascending by getPosition(), which must be non-null
                                            // on every field or the comparator throws.
                                            helper.prepareProfileFields(defaultFieldList);
                                            defaultFields = new ArrayList<>();
                                            defaultFields.addAll(defaultFieldList);

                                            Collections.sort(defaultFieldList, new Comparator<UserProfileField>() {
                                                /*   int Compare to decide weather come before or after
                                                    Negative Value --> o1 come first
                                                    zero value --> o1 and o2 equal
                                                    positive value --> o2 come first
                                                     */
                                                @Override
                                                public int compare(UserProfileField o1, UserProfileField o2) {
                                                    return o1.getPosition().compareTo(o2.getPosition());
                                                }
                                            });

                                            Collections.sort(defaultFields, new Comparator<UserProfileField>() {
                                                /*   int Compare to decide weather come before or after
                                                    Negative Value --> o1 come first
                                                    zero value --> o1 and o2 equal
                                                    positive value --> o2 come first
                                                     */
                                                @Override
                                                public int compare(UserProfileField o1, UserProfileField o2) {
                                                    return o1.getPosition().compareTo(o2.getPosition());
                                                }
                                            });

                                            // The adapter receives both lists: defaultFieldList,
                                            // which onFieldValueChanged edits by position, and
                                            // defaultFields, which the Next button submits. The
                                            // null second argument and the "onboarding" tag are
                                            // passed through as they stand.
                                            defaultAdapter = new ProfileFieldAdapter(hostActivity, null, appContext, "onboarding", defaultFieldList, defaultFields);
                                            defaultRecycler.setAdapter(defaultAdapter);

                                        }

                                        editProfileProgress.setVisibility(View.GONE);

                                    }
                                }
                                // dismiss is wrapped in try/catch so a failure there is only
                                // printed and the rest of the callback still runs.
                                try {
                                    if (dateLoadingProgress.isShowing()) {
                                        dateLoadingProgress.dismiss();
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            } else {
                                editProfileProgress.setVisibility(View.GONE);

                                try {
                                    if (dateLoadingProgress.isShowing()) {
                                        dateLoadingProgress.dismiss();
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }

                                helper.showApiError(hostActivity, appContext, response.getStatus() + "", response.getMessage() + "");

                            }
                        } else {
                            try {
                                if (dateLoadingProgress.isShowing()) {
                                    dateLoadingProgress.dismiss();
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            editProfileProgress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        try {
                            if (dateLoadingProgress.isShowing()) {
                                dateLoadingProgress.dismiss();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        editProfileProgress.setVisibility(View.GONE);
                        System.out.println("Error onboarding - " + errorMessage);
                    }
                };

                // The profile is requested for the target passed in, which populateFields takes
                // from the USER_ID preference.
                BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
                bodyParameterClass.target = target;
                apiService.callApi(hostActivity, "my_profile_v2", bodyParameterClass, callback);
            } else {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                editProfileProgress.setVisibility(View.GONE);
            }
        } else {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            editProfileProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when both WRITE_EXTERNAL_STORAGE and CAMERA are already granted. Otherwise
     * it requests the missing ones with code 1 and returns false, and case 1 of
     * onRequestPermissionsResult starts the profile photo capture once both are granted.
     */
    private boolean ensureStoragePermissions() {
        List<String> storagePermissionList = new ArrayList<>();
        for (String perm : permissions2) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                storagePermissionList.add(perm);
            }
        }
        if (!storagePermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, storagePermissionList.toArray(new String[storagePermissionList.size()]), 1);
            return false;
        } else {
            return true;
        }
    }

    /**
     * This runs the same check as ensureStoragePermissions; only the request code, 2, differs. A
     * grant in case 2 of onRequestPermissionsResult leads to launchCameraWithPermission, which
     * captures a photo for a custom field rather than for the profile.
     */
    private boolean ensureCameraPermissions() {
        List<String> cameraPermissionList = new ArrayList<>();
        for (String perm : permissions2) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                cameraPermissionList.add(perm);
            }
        }
        if (!cameraPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, cameraPermissionList.toArray(new String[cameraPermissionList.size()]), 2);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Signs the user out on this device: it clears the session, blanks each stored profile, login
     * and selection preference, and revokes Facebook permissions when a Facebook token exists and
     * the device is online. Finally it opens LoginActivity and finishes every activity in this
     * task.
     */
    private void logoutLocally() {
        helper.clearUserSession();

        helper.setPreference(Utility.USER_ID, "");
        helper.setPreference(Utility.FIRST_NAME, "");
        helper.setPreference(Utility.LAST_NAME, "");
        helper.setPreference(Utility.EMAIL, "");
        helper.setPreference(Utility.LOGIN_STATUS, "false");
        helper.setPreference(Utility.ORGANISATION_NAME, "");
        helper.setPreference(Utility.VERIFICATION_STATUS, "false");
        helper.setPreference(Utility.SOCIAL_LOGIN_STATUS, "false");
        helper.setPreference(Utility.COUNTRY, "");
        helper.setPreference(Utility.STATE, "");
        helper.setPreference(Utility.CITY, "");
        helper.setPreference(Utility.ADDRESS, "");
        helper.setPreference(Utility.ZIP_CODE, "");
        helper.setPreference(Utility.DESIGNATION, "");
        helper.setPreference(Utility.GENDER, "");
        helper.setPreference(Utility.PROFILE_ORIGINAL, "");
        helper.setPreference(Utility.PROFILE_THUMB, "");
        helper.setPreference(Utility.USER_TYPE, "");
        helper.setPreference(Utility.ABOUT, "");
        helper.setPreference(Utility.FACEBOOK_URL, "");
        helper.setPreference(Utility.TWITTER_URL, "");
        helper.setPreference(Utility.LINKEDIN_URL, "");
        helper.setPreference(Utility.PHONE, "");
        helper.setPreference(Utility.ACCESS_TOKEN, "");
        helper.setPreference(Utility.PHONE_CODE, "");
        helper.setBooleanPreference(Utility.IS_PROFILE_UPDATED, false);
        helper.setPreference("offering_ids", "");
        helper.setPreference("looking_for_ids", "");
        helper.setPreference("industry_editprofile_ids", "");
        helper.setPreference(Utility.SELECTED_INTERESTS, "");

        //Logout from facebook if logged in with facebook
        FacebookSdk.sdkInitialize(getApplicationContext());
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLogin = accessToken != null;
        if (isLogin && NetworkUtil.isConnected(getApplicationContext())) {
            try {
                // LoginManager.logOut runs in the completion callback of the DELETE request on
                // /me/permissions/, after that request returns, rather than straight away. An
                // exception while building or sending the request is only printed.
                GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        LoginManager.getInstance().logOut();
                        Log.e("LoginSocial", "Logout from facebook !");
                    }
                });

                graphRequest.executeAsync();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        // finishAffinity closes this activity and those below it in the task, so going back from
        // LoginActivity does not return to onboarding.
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Binds every view and applies theme colors, fonts and the visibility rules stored in
     * preferences. It must run after onCreate has set helper, themeColor, the typefaces and
     * appContext, because it reads all of them. It must also run before populateFields, which
     * writes into the views bound here.
     */
    private void initViews() {

        userProfileCache = ProfileCache.getInstance(appContext, "user_profile");
        userProfileCache.open();
        userProfileCache.clear();

        progressDialog = new LoadingDialog(appContext, false);
        progressDialog.setCancelable(false);
        backButton = findViewById(R.id.ivBackButton);
        backButton.setColorFilter(getResources().getColor(R.color.textPrimary));

        nextLabel = findViewById(R.id.tvNext);
        skipLabel = findViewById(R.id.tvSkip);
        headingLabel = findViewById(R.id.tvHeading);
        headingLabel.setTypeface(secondaryTypeface);

        scrollView = findViewById(R.id.nestedScroll);
        bottomBar = findViewById(R.id.rowMyBottomBar);
        pageIndicator = findViewById(R.id.pageIndicatorView);
        editProfileScreen = findViewById(R.id.relEditProfileScreen);
        customFieldScreen = findViewById(R.id.relCustomFieldScreen);
        industryScreen = findViewById(R.id.relIndustryScreen);
        interestScreen = findViewById(R.id.relInterestScreen);

        // These register callbacks into this activity: fieldChangeListener is static,
        // uploadListener is passed to uploadImage, and interestClickListener is passed to
        // InterestFilterAdapter.
        fieldChangeListener = this;
        uploadListener = this;
        interestClickListener = this;

        // The radio button tint is grey when unchecked and THEME_COLOR when checked.
        // Color.parseColor throws IllegalArgumentException if the preference is not a valid color
        // string, and the same holds at every parse of THEME_COLOR in this class.
        checkboxTint = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        Color.parseColor("#BDBDBD"),
                        Color.parseColor(helper.getPreference(Utility.THEME_COLOR)),

                }
        );

        toolbar = findViewById(R.id.toolbar_create_post);
        toolbar.setVisibility(View.GONE);

        editProfileMain = findViewById(R.id.relEditProfileMain);
        editProfileLayout = findViewById(R.id.linEditProfile);

        editProfileMain.setFitsSystemWindows(false);
        setViewMargins(editProfileMain, 0, 0, 0, 0);
        editProfileProgress = findViewById(R.id.editProfileProgressBar);
        editProfileProgress.setVisibility(View.VISIBLE);// Display Progress bar

        editProfileScreen.setVisibility(View.VISIBLE);
        photoProgressBar = findViewById(R.id.progressBar);
        genderGroup = findViewById(R.id.rgGender);
        maleRadio = findViewById(R.id.radioMale);
        femaleRadio = findViewById(R.id.radioFemale);
        otherRadio = findViewById(R.id.radioOther);
        //Set radio button tint for every sdk version
        CompoundButtonCompat.setButtonTintList(femaleRadio, checkboxTint);
        CompoundButtonCompat.setButtonTintList(maleRadio, checkboxTint);
        CompoundButtonCompat.setButtonTintList(otherRadio, checkboxTint);

        firstNameEdit = findViewById(R.id.etFirstName);
        lastNameEdit = findViewById(R.id.etLastName);
        aboutEdit = findViewById(R.id.etAbout);
        designationEdit = findViewById(R.id.etDesignation);
        organisationEdit = findViewById(R.id.etOrganisation);
        countryEdit = findViewById(R.id.etCountry);
        stateEdit = findViewById(R.id.etState);
        cityEdit = findViewById(R.id.etCity);
        facebookEdit = findViewById(R.id.etFacebook);
        twitterEdit = findViewById(R.id.etTwitter);
        linkedinEdit = findViewById(R.id.etLinkedin);
        connectElsewhereLayout = findViewById(R.id.linConnectElseWhere);
        addressLayout = findViewById(R.id.linAddress);

        defaultRecycler = findViewById(R.id.recyclerViewDefault);
        customRecycler = findViewById(R.id.recyclerViewCustom);

        LinearLayoutManager layoutManagerDefault = new LinearLayoutManager(appContext);
        LinearLayoutManager layoutManagerCustom = new LinearLayoutManager(appContext);

        defaultRecycler.setLayoutManager(layoutManagerDefault);
        customRecycler.setLayoutManager(layoutManagerCustom);

        // Pre-fills the country box with DEFAULT_COUNTRY. populateFields and fetchProfile later
        // replace this text when a stored or profile country exists.
        if(helper.getPreference(Utility.DEFAULT_COUNTRY) != null && !helper.getPreference(Utility.DEFAULT_COUNTRY).isEmpty()) {
            countryEdit.setText(helper.getPreference(Utility.DEFAULT_COUNTRY));
        }

        // The address section is hidden only for that one event id; connect-elsewhere always is.
        if (helper.getPreference(Utility.EVENT_ID).equalsIgnoreCase("357"))
            addressLayout.setVisibility(View.GONE);
        connectElsewhereLayout.setVisibility(View.GONE);

        profileFrame = findViewById(R.id.frmProfile);
        profileImage = findViewById(R.id.ivGroupImage);

        personalLabel = findViewById(R.id.tvPersonal);
        genderLabel = findViewById(R.id.tvGender);
        professionalLabel = findViewById(R.id.tvProfessional);
        addressLabel = findViewById(R.id.tvAddress);
        connectElsewhereLabel = findViewById(R.id.tvConnectElsewhere);
        saveButton = findViewById(R.id.btnSaveChanges);
        saveButton.setVisibility(View.GONE);

        lastNameInactiveLine = findViewById(R.id.lnameInactive);
        lastNameActiveLine = findViewById(R.id.lnameActive);
        firstNameActiveLine = findViewById(R.id.fnameActive);
        firstNameInactiveLine = findViewById(R.id.fnameInactive);

        aboutInactiveLine = findViewById(R.id.aboutInactive);
        aboutActiveLine = findViewById(R.id.aboutActive);

        designationInactiveLine = findViewById(R.id.designationInactive);
        designationActiveLine = findViewById(R.id.designationActive);

        organisationInactiveLine = findViewById(R.id.organisationInactive);
        organisationActiveLine = findViewById(R.id.organisationActive);

        countryInactiveIndicator = findViewById(R.id.countryInactive);
        countryActiveIndicator = findViewById(R.id.countryActive);

        stateInactiveIndicator = findViewById(R.id.stateInactive);
        stateActiveIndicator = findViewById(R.id.stateActive);

        cityInactiveIndicator = findViewById(R.id.cityInactive);
        cityActiveIndicator = findViewById(R.id.cityActive);

        facebookInactiveIndicator = findViewById(R.id.fbInactive);
        facebookActiveIndicator = findViewById(R.id.fbActive);

        twitterInactiveIndicator = findViewById(R.id.twitterInactive);
        twitterActiveIndicator = findViewById(R.id.twitterActive);

        linkedinInactiveIndicator = findViewById(R.id.linkedinInactive);
        linkedinActiveIndicator = findViewById(R.id.linkedinActive);

        firstNameInput = findViewById(R.id.inputfirstName);
        lastNameInput = findViewById(R.id.inputlastName);
        aboutInput = findViewById(R.id.inputAbout);
        designationInput = findViewById(R.id.inputDesignation);
        organisationInput = findViewById(R.id.inputOrganisation);
        countryInput = findViewById(R.id.inputCountry);
        stateInput = findViewById(R.id.inputState);
        cityInput = findViewById(R.id.inputCity);
        facebookInput = findViewById(R.id.inputFacebook);
        linkedinInput = findViewById(R.id.inputLinkedin);
        twitterInput = findViewById(R.id.inputTwitter);

        firstNameActiveLine.setBackgroundColor(themeColor);
        lastNameActiveLine.setBackgroundColor(themeColor);
        aboutActiveLine.setBackgroundColor(themeColor);

        designationActiveLine.setBackgroundColor(themeColor);
        organisationActiveLine.setBackgroundColor(themeColor);

        countryActiveIndicator.setBackgroundColor(themeColor);
        stateActiveIndicator.setBackgroundColor(themeColor);
        cityActiveIndicator.setBackgroundColor(themeColor);

        facebookActiveIndicator.setBackgroundColor(themeColor);
        linkedinActiveIndicator.setBackgroundColor(themeColor);
        twitterActiveIndicator.setBackgroundColor(themeColor);

        firstNameInput.setTypeface(primaryTypeface);
        lastNameInput.setTypeface(primaryTypeface);
        aboutInput.setTypeface(primaryTypeface);
        designationInput.setTypeface(primaryTypeface);
        organisationInput.setTypeface(primaryTypeface);
        countryInput.setTypeface(primaryTypeface);
        stateInput.setTypeface(primaryTypeface);
        cityInput.setTypeface(primaryTypeface);
        facebookInput.setTypeface(primaryTypeface);
        twitterInput.setTypeface(primaryTypeface);
        linkedinInput.setTypeface(primaryTypeface);

        helper.setCursorColor(firstNameEdit, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(lastNameEdit, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(aboutEdit, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(designationEdit, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(organisationEdit, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(countryEdit, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(stateEdit, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(cityEdit, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(facebookEdit, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));

        helper.setCursorColor(linkedinEdit, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(twitterEdit, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));


        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), firstNameInput);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), lastNameInput);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), aboutInput);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), designationInput);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), organisationInput);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), organisationInput);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), countryInput);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), stateInput);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), cityInput);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), facebookInput);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), twitterInput);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), linkedinInput);

        completionListener = this;
        appBar = findViewById(R.id.appBar);
        appBar.setVisibility(View.GONE);

        industryLayout = findViewById(R.id.linIndustryMain);
        lookingForOfferingLayout = findViewById(R.id.linLookingForOfferingMain);
        offeringSpinner = findViewById(R.id.relOfferingSpinner);
        lookingForSpinner = findViewById(R.id.relLookingForSpinner);
        industrySpinner = findViewById(R.id.relIndustrySpinner);
        toolbarTitle = findViewById(R.id.toolbar_title);
        lookingForValue = findViewById(R.id.txtLookingForpinner);
        offeringValue = findViewById(R.id.txtOfferingSpinner);
        offeringHeading = findViewById(R.id.txtOfferHeading);
        lookingForHeading = findViewById(R.id.txtLookingFor);
        industryHeading = findViewById(R.id.txtIndustryHeading);
        industrySpinnerText = findViewById(R.id.txtIndustrySpinner);
        dividerInterest = findViewById(R.id.dividerLookingForOffering);

        // Headings get a trailing "*" when their item is mandatory. One flag,
        // isLookingForMandatory, marks both looking-for and offering. validateMandatoryFields and
        // onClick strip the "*" again before putting a heading into an error message.
        if (helper.getPreference("isLookingForMandatory").equalsIgnoreCase("YES")) {
            lookingForHeading.setText(helper.getPreference("looking_for_name") + "*");
            offeringHeading.setText(helper.getPreference("offering_name") + "*");
        } else {
            lookingForHeading.setText(helper.getPreference("looking_for_name"));
            offeringHeading.setText(helper.getPreference("offering_name"));
        }

        if (helper.getPreference("isIndustryMandatory").equalsIgnoreCase("YES")) {
            industryHeading.setText(helper.getPreference("industry_name") + "*");
        } else {
            industryHeading.setText(helper.getPreference("industry_name"));
        }


        // The divider between the two lists shows only when both looking-for and offering are
        // active. With looking-for turned off, its heading and picker are hidden as well.
        if (helper.getPreference("looking_for_is_active").equalsIgnoreCase("NO")) {
            lookingForHeading.setVisibility(View.GONE);
            lookingForSpinner.setVisibility(View.GONE);
            dividerInterest.setVisibility(View.GONE);
        } else {
            lookingForHeading.setVisibility(View.VISIBLE);
            lookingForSpinner.setVisibility(View.VISIBLE);
            if (helper.getPreference("offering_is_active").equalsIgnoreCase("NO"))
                dividerInterest.setVisibility(View.GONE);
            else
                dividerInterest.setVisibility(View.VISIBLE);
        }
        if (helper.getPreference("offering_is_active").equalsIgnoreCase("NO")) {
            offeringHeading.setVisibility(View.GONE);
            offeringSpinner.setVisibility(View.GONE);
        } else {
            offeringHeading.setVisibility(View.VISIBLE);
            offeringSpinner.setVisibility(View.VISIBLE);
        }
        if (helper.getPreference("industry_is_active").equalsIgnoreCase("NO")) {
            industryLayout.setVisibility(View.GONE);
        } else {
            industryLayout.setVisibility(View.VISIBLE);
        }

        chosenCountLabel = findViewById(R.id.txtChoosenCount);
        selectedFlow = findViewById(R.id.flow);

        noResultsLayout = findViewById(R.id.lin_no_search_result_found);
        emptyText = findViewById(R.id.txtEmpty);

        interestProgressBar = findViewById(R.id.interestProgressBar);
        interestsRecycler = findViewById(R.id.rvInterests);
        // Nested scrolling is off, so the interest list scrolls together with the outer
        // NestedScrollView. That is why paging is driven by the outer view's scroll listener below
        // rather than by a RecyclerView listener.
        interestsRecycler.setNestedScrollingEnabled(false);
        interestProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);

        interestLayoutManager = new WrapContentLinearLayoutManager(getApplicationContext());
        interestsRecycler.setLayoutManager(interestLayoutManager);

        /*  Listen for nested scroll change
            Load the next page of interests when the scroll reaches the bottom
             */
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Paging reacts only on the Interest screen. distance is the furthest the outer
                // view can scroll: content 3000 px tall in a view 1200 px tall gives 1800. A
                // downward scroll reaching 1800 then checks whether the last loaded row is visible
                // before requesting the next page.
                String screenName = getScreenName(currentStep);
                if (screenName.equalsIgnoreCase("Interest")) {
                    View view = v.getChildAt(v.getChildCount() - 1);
                    if (view != null) {
                        int distance = view.getMeasuredHeight() - v.getMeasuredHeight();
                        if (scrollY >= distance) {
                            if (scrollY > oldScrollY) {
                                visibleItemCount = interestLayoutManager.getChildCount();
                                totalItemCount = interestLayoutManager.getItemCount();
                                firstVisiblePosition = interestLayoutManager.findFirstVisibleItemPosition();
                                if (!interestLastPageReached) {
                                    if (!isLoadingMore) {
                                        if ((visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                                            // isLoadingMore is set before the request so repeated
                                            // scroll events fire only one load. loadInterests
                                            // clears it when a page arrives with items or fails.
                                            isLoadingMore = true;
                                            helper.printLog("loadmore_cat", currentInterestPage + "");
                                            if (interestAdapter != null && interestAdapter.getItemCount() > 0) {
                                                interestAdapter.addLoadingFooter();
                                            }
                                            loadInterests(currentInterestPage, "");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // Theme colors and focus listeners are applied last because both use views bound above.
        applyThemeColors();
        setFocusListeners();
    }

    /**
     * Requests one page of "intrest_list" with isPaginate "1" and the given search input. Page 0
     * shows the large spinner, and its reply clears the list before appending; later pages append
     * only. A 200 reply decides whether more pages remain and advances currentInterestPage. Every
     * reply except a null one, every error and the offline case end by showing either the list or
     * the no-results layout, depending on whether the list holds items.
     */
    private void loadInterests(int page, String input) {

        helper.printLog("call_from", " Page = " + page);
        if (NetworkUtil.isConnected(this)) {
            if (page == 0) interestProgressBar.setVisibility(View.VISIBLE);
            BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
            bodyParameterClass.current_page = "" + page;
            bodyParameterClass.isPaginate = "1";
            bodyParameterClass.input = input;
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {
                    interestProgressBar.setVisibility(View.GONE);
                    interestsRecycler.setVisibility(View.VISIBLE);
                    if (page == 0) {
                        if (interestFilterList != null) {
                            interestFilterList.clear();
                        }
                    }
                    // The loading footer added by the scroll listener is removed before new rows
                    // are inserted, so it never sits between two pages.
                    if (interestAdapter != null) {
                        if (interestAdapter.isLoadingAdded) {
                            interestAdapter.removeLoadingFooter();
                        }
                    }

                    if (response != null) {
                        if (response.getStatus() == 200) {
                            if (response.getData() != null) {
                                Data data = response.getData();
                                if (data != null) {

                                    if (data.getFilterList() != null && data.getFilterList().size() > 0) {
                                        interestFilterList.addAll(data.getFilterList());

                                        // The adapter is created on the first non-empty page and
                                        // shares interestFilterList; later pages only report the
                                        // range they added. Example: 20 rows followed by a page of
                                        // 10 gives size 30 and notifyItemRangeInserted(20, 10).
                                        if (interestAdapter == null) {
                                            interestAdapter = new InterestFilterAdapter(hostActivity, OnBoardingActivity.this, interestClickListener, selectedInterests, interestFilterList);
                                            interestsRecycler.setAdapter(interestAdapter);
                                        } else {
                                            interestAdapter.notifyItemRangeInserted(interestFilterList.size() - data.getFilterList().size(), data.getFilterList().size());
                                        }

                                        isLoadingMore = false;
                                    }

                                    // The reset means a first-page reply without getTotalPages
                                    // counts as one page only.
                                    if (page == 0) {
                                        totalPages = 0;
                                    }

                                    if (data.getTotalPages() != null)
                                        totalPages = data.getTotalPages();

                                    // Worked example with totalPages 3. Page 0 succeeds and 3 - 1
                                    // != 0, so currentInterestPage becomes 1; page 1 makes it 2.
                                    // On page 2, 3 - 1 == 2, so interestLastPageReached is set. A
                                    // count of 0 ends paging after the first reply.
                                    if (totalPages == 0 || ((totalPages - 1) == currentInterestPage)) {
                                        interestLastPageReached = true;
                                    } else {
                                        currentInterestPage++;
                                        interestLastPageReached = false;
                                    }
                                }
                            }
                        } else {
                            helper.showApiError(hostActivity, appContext, response.getStatus() + "", response.getMessage() + "");
                            isLoadingMore = false;
                        }

                        // The visible state follows the list rather than the reply, so a failed
                        // later page keeps the rows already loaded on screen.
                        if (interestFilterList != null && interestFilterList.size() != 0) {
                            interestsRecycler.setVisibility(View.VISIBLE);
                            noResultsLayout.setVisibility(View.GONE);
                        } else {
                            interestsRecycler.setVisibility(View.GONE);
                            noResultsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    isLoadingMore = false;
                    interestProgressBar.setVisibility(View.GONE);
                    if (interestAdapter != null) {
                        if (interestAdapter.isLoadingAdded)
                            interestAdapter.removeLoadingFooter();
                    }
                    if (interestFilterList != null && interestFilterList.size() != 0) {
                        interestsRecycler.setVisibility(View.VISIBLE);
                        noResultsLayout.setVisibility(View.GONE);
                    } else {
                        interestsRecycler.setVisibility(View.GONE);
                        noResultsLayout.setVisibility(View.VISIBLE);
                    }
                }
            };

            apiService.callApi(this, "intrest_list", bodyParameterClass, callback);
        } else {
            // Offline, nothing is requested, and isLoadingMore is cleared so a later scroll can
            // try again.
            helper.showSnackbar(null, getResources().getString(R.string.internet_err));
            isLoadingMore = false;
            interestProgressBar.setVisibility(View.GONE);
            if (interestAdapter != null) {
                if (interestAdapter.isLoadingAdded)
                    interestAdapter.removeLoadingFooter();
            }
            if (interestFilterList != null && interestFilterList.size() != 0) {
                interestsRecycler.setVisibility(View.VISIBLE);
                noResultsLayout.setVisibility(View.GONE);
            } else {
                interestsRecycler.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tells the server to log out through "logout_user" behind a non-cancelable dialog. A 200
     * reply cancels every notification, shows the server message, logs out of Facebook through
     * LoginActivity.facebookLogout, wipes local data with logoutLocally and disconnects the chat
     * socket. Any other status only shows the message, and an error only closes the dialog.
     */
    private void logoutUser() {
        if (NetworkUtil.isConnected(this)) {

            final LoadingDialog dateLoadingProgress = new LoadingDialog(this, false);
            dateLoadingProgress.setCancelable(false);
            dateLoadingProgress.show();
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {

                    if (response.getStatus() == 200) {
                        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                        if (notificationManager != null)
                            notificationManager.cancelAll();

                        // Snackbars in this class are anchored on the first child of
                        // android.R.id.content, which is the root of the layout set by
                        // setContentView.
                        ViewGroup contentRoot = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                        helper.showSnackbar(contentRoot, response.getMessage());
                        LoginActivity.facebookLogout(getApplicationContext());

                        logoutLocally();

                        // once registers disconnectListener for a single "disconnect" event before
                        // disconnect is called, so disconnect_user is emitted when that event
                        // fires. These lines still run after logoutLocally, because finishAffinity
                        // does not end the current method.
                        chatSocket.once("disconnect", disconnectListener);
                        chatSocket.disconnect();
                    } else {
                        ViewGroup contentRoot = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                        helper.showSnackbar(contentRoot, response.getMessage());
                    }
                    try {
                        if (dateLoadingProgress.isShowing()) {
                            dateLoadingProgress.dismiss();
                        }
                    } catch (Exception e2) {
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    if (dateLoadingProgress.isShowing()) {
                        dateLoadingProgress.dismiss();
                    }
                }
            };

            BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
            apiService.callApi(OnBoardingActivity.this, "logout_user", bodyParameterClass, callback);

        } else {
            ViewGroup baseView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            helper.showSnackbar(baseView, getResources().getString(R.string.internet_err));
        }


    }

    /**
     * Sets all four margins in pixels and requests a new layout, but only when the view's layout
     * params support margins; with other params it does nothing.
     */
    public void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Paints the bottom bar, the section labels, the upload progress bar and the three selection
     * headings in the theme color.
     */
    public void applyThemeColors() {

        bottomBar.setBackgroundColor(themeColor);
        personalLabel.setTextColor(themeColor);
        genderLabel.setTextColor(themeColor);
        professionalLabel.setTextColor(themeColor);
        addressLabel.setTextColor(themeColor);
        connectElsewhereLabel.setTextColor(themeColor);
        photoProgressBar.getProgressDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        // The cast requires linEditProfile's background to be a GradientDrawable, or it throws
        // ClassCastException; setColor then tints that drawable.
        GradientDrawable bgShape = (GradientDrawable) editProfileLayout.getBackground();
        bgShape.setColor(themeColor);
        industryHeading.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        offeringHeading.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        lookingForHeading.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));


    }


    // Complete boarding flow on finish
    public void completeOnboarding(String isFrom) {
        // Saves skip or finish progress to "on_board_v2" without profile fields. step_number is
        // sent only for the five step names listed, and any other isFrom leaves it unset.
        // isBoardingComplete is "YES" only when the Next label reads Finish and
        // validateMandatoryFields(false) passes. On success the main screen opens in either case,
        // but ONBOARDING_DONE is stored only when onboarding is complete.
        if (NetworkUtil.isConnected(appContext)) {
            editProfileProgress.setVisibility(View.GONE);
            interestProgressBar.setVisibility(View.VISIBLE);
            final BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
            if (isFrom.equalsIgnoreCase("looking_for/offering") || isFrom.equalsIgnoreCase("looking_for") || isFrom.equalsIgnoreCase("offering") || isFrom.equalsIgnoreCase("industry") || isFrom.equalsIgnoreCase("interest")) {
                bodyParameterClass.step_number = isFrom;
            }
            // The Next label text is the last-screen flag throughout this class: the show methods
            // set it to onboarding_finish only on the final step.
            String finishStatus = nextLabel.getText().toString();
            if (finishStatus.equalsIgnoreCase(getResources().getString(R.string.onboarding_finish))) {
                if (validateMandatoryFields(false)) {
                    bodyParameterClass.isBoardingComplete = "YES";
                } else {
                    bodyParameterClass.isBoardingComplete = "NO";
                }
            } else {
                bodyParameterClass.isBoardingComplete = "NO";
            }

            // Here refreshSelectionLabels serves as the save callback. isSuccess false hides both
            // spinners and leaves the user on the current screen.
            BookmarkListener listener = new BookmarkListener() {
                @Override
                public void refreshSelectionLabels(boolean isSuccess) {
                    editProfileProgress.setVisibility(View.GONE);
                    interestProgressBar.setVisibility(View.GONE);
                    if (isSuccess) {
                        if (bodyParameterClass.isBoardingComplete.equalsIgnoreCase("YES")) {
                            helper.setPreference(Utility.ONBOARDING_DONE, "YES");
                        }
                        Intent intent = new Intent(OnBoardingActivity.this, MainActivityWithSidePanel.class);
                        startActivity(intent);
                        finish();
                    }
                }
            };

            // helper.saveOnBoardingData sends the body to the named endpoint and reports the
            // outcome through the listener's success flag.
            helper.saveOnBoardingData(this, getApplicationContext(), "on_board_v2", bodyParameterClass, listener);


        } else {
            ViewGroup contentRoot = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            helper.showSnackbar(contentRoot, getResources().getString(R.string.internet_err));
        }
    }

    //Api call for Profile image upload

    public void uploadProfilePic(String imagePath, final String isRemove) {
        // Uploads the image at imagePath as "profile_pic", or removes the picture when isRemove is
        // "Yes", in which case popupImageSelection passes an empty path. Progress goes through
        // uploadListener to onUploadProgress, which hides linEditProfile; each non-null reply and
        // each error shows it again and hides photoProgressBar. On a 200 reply, the image view,
        // profilePicUrl and both picture preferences are updated from the returned data, and the
        // edit-profile and drawer listeners are told to refresh.
        helper.printLog("selected_image", imagePath + " ");
        BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);

        if (NetworkUtil.isConnected(appContext)) {
            photoProgressBar.setVisibility(View.VISIBLE);

            ApiCallback callback = new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {
                    helper.printLog("profile_pic", "successfully_updated");
                    if (response != null) {
                        if (response.getStatus() == 200) {
                            // A removal shows the placeholder and clears profilePicUrl. An upload
                            // shows the local cropped file straight away, before the returned
                            // names are read.
                            if (isRemove.equalsIgnoreCase("Yes") && !initialAvatarUrl.isEmpty()) {
                                Glide.with(OnBoardingActivity.this).asBitmap().load(initialAvatarUrl).into(profileImage);
                                profilePicUrl = "";
                            } else {
                                File imgFile = new File(selectedImagePath);
                                if (imgFile.exists()) {
                                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                    profileImage.setImageBitmap(myBitmap);
                                }
                            }

                            if (response.getData() != null) {

                                // thumb is read first and orignal second, so when both come back
                                // profilePicUrl ends up holding the original. A missing value
                                // clears its preference and reloads the placeholder into the image
                                // view.
                                if (response.getData().getThumb() != null && !response.getData().getThumb().isEmpty()) {
                                    profilePicUrl = response.getData().getThumb();
                                    helper.setPreference(Utility.PROFILE_THUMB, response.getData().getThumb());
                                } else {
                                    helper.setPreference(Utility.PROFILE_THUMB, "");
                                    if (!initialAvatarUrl.isEmpty()) {
                                        Glide.with(OnBoardingActivity.this).asBitmap().load(initialAvatarUrl).into(profileImage);
                                    }
                                }

                                if (response.getData().getOrignal() != null && !response.getData().getOrignal().isEmpty()) {
                                    profilePicUrl = response.getData().getOrignal();
                                    helper.setPreference(Utility.PROFILE_ORIGINAL, response.getData().getOrignal());
                                } else {
                                    helper.setPreference(Utility.PROFILE_ORIGINAL, "");
                                    if (!initialAvatarUrl.isEmpty()) {
                                        Glide.with(OnBoardingActivity.this).asBitmap().load(initialAvatarUrl).into(profileImage);
                                    }
                                }
                            } else {
                                profilePicUrl = "";
                                helper.setPreference(Utility.PROFILE_THUMB, "");
                                helper.setPreference(Utility.PROFILE_ORIGINAL, "");

                                if (!initialAvatarUrl.isEmpty()) {
                                    Glide.with(OnBoardingActivity.this).asBitmap().load(initialAvatarUrl).into(profileImage);
                                }
                            }

                            // Both listeners are static fields of other classes, null whenever
                            // those screens have not set them, hence the null checks.
                            if (EditProfileActivity.refreshListener != null) {
                                EditProfileActivity.refreshListener.onProfileUpdated(null, null);
                            }

                            if (FragmentDrawer.drawerListener != null) {
                                FragmentDrawer.drawerListener.onProfileUpdated("");
                            }

                            if (response.getMessage() != null && !response.getMessage().isEmpty()) {
                                // The snackbar is posted with runOnUiThread, so the message shows
                                // correctly whichever thread delivers the reply.
                                hostActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewGroup contentRoot = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                                        helper.showSnackbar(contentRoot, response.getMessage());
                                    }
                                });
                            }

                            if (photoProgressBar != null && photoProgressBar.getVisibility() == View.VISIBLE) {
                                photoProgressBar.setVisibility(View.GONE);
                            }
                            if (editProfileLayout != null && editProfileLayout.getVisibility() == View.GONE) {
                                editProfileLayout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            helper.showApiError(hostActivity, appContext, response.getStatus() + "", response.getMessage() + "");
                            if (photoProgressBar != null && photoProgressBar.getVisibility() == View.VISIBLE) {
                                photoProgressBar.setVisibility(View.GONE);
                            }
                            if (editProfileLayout != null && editProfileLayout.getVisibility() == View.GONE) {
                                editProfileLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    helper.printLog("profile_pic_err", errorMessage + " ");
                    if (photoProgressBar != null && photoProgressBar.getVisibility() == View.VISIBLE) {
                        photoProgressBar.setVisibility(View.GONE);
                    }
                    if (editProfileLayout != null && editProfileLayout.getVisibility() == View.GONE) {
                        editProfileLayout.setVisibility(View.VISIBLE);
                    }
                }
            };

            apiService.uploadImage(hostActivity, "profile_pic", isRemove, imagePath, bodyParameterClass, uploadListener, callback);

        } else {
            ViewGroup contentRoot = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            helper.showSnackbar(contentRoot, getResources().getString(R.string.internet_err));
        }

    }

    /**
     * Runs once, when the socket reports "disconnect" during logoutUser. It builds a JSON payload
     * of event, organiser, device and location preferences plus the current time, and emits it as
     * "disconnect_user". A JSONException while filling the payload is printed, and the partly
     * filled object is still sent.
     */
    public Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event_id", helper.getPreference(Utility.EVENT_ID));
                jsonObject.put("organiser_id", helper.getPreference(Utility.ORGANISER_ID));
                jsonObject.put("api_key", helper.getPreference(Utility.API_KEY));
                jsonObject.put("access_token", helper.getPreference(Utility.ACCESS_TOKEN));
                jsonObject.put("device_token", helper.getPreference(Utility.DEVICE_TOKEN));
                jsonObject.put("device_type", Utility.DEVICE_TYPE);
                jsonObject.put("device_name ", helper.getPreference(Utility.DEVICE_NAME));
                jsonObject.put("app_version ", helper.getPreference(Utility.APP_VERSION));
                jsonObject.put("ip", helper.getPreference(Utility.IP_ADDRESS));
                jsonObject.put("lat", helper.getPreference(Utility.LATITUDE));
                jsonObject.put("lng", helper.getPreference(Utility.LONGITUDE));
                jsonObject.put("current_time_stamp ", String.valueOf(helper.getCurrentTimeMillis()));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            System.out.println("Something with socket emit -- disconnect_user");
            chatSocket.emit("disconnect_user", jsonObject);
            System.out.println("Something with socket disconnected Chat Application");
        }
    };

    /**
     * Receives an interest toggle. Labels are added or removed by value, and List.remove drops
     * only the first match. The count text reads like "3/8 chosen"; this method shows the 8 but
     * does not enforce it. interestAdapter must exist here, which is the case once a non-empty
     * page has loaded.
     */
    @Override
    public void onSelectionChanged(String label, boolean isSelected) {
        if (selectedInterests == null) selectedInterests = new ArrayList<>();
        if (isSelected)
            selectedInterests.add(label);
        else
            selectedInterests.remove(label);

        chosenCountLabel.setText(selectedInterests.size() + "/8 " + getResources().getString(R.string.chosen));
        interestAdapter.notifyDataSetChanged();
    }

    /**
     * Writes an edited value into the list that the visible screen shows, chosen by currentStep.
     * Step 1 is Edit Profile, and step 2 is Custom Edit Profile whenever that screen exists,
     * because fetchProfile adds it second. A field with default id "4" stores the value through
     * setPhoneCode instead of setFieldValue. A position of -1 or one past the list is ignored.
     */
    @Override
    public void onFieldValueChanged(int position, String value) {
        if (currentStep == 1) {

            if (position != -1 && defaultAdapter != null && defaultFieldList != null && defaultFieldList.size() > position) {
                if (defaultFieldList.get(position).getDefaultFieldId() != null && defaultFieldList.get(position).getDefaultFieldId().equalsIgnoreCase("4")) {
                    defaultFieldList.get(position).setPhoneCode(value);
                } else {
                    defaultFieldList.get(position).setFieldValue(value);
                }
                defaultAdapter.notifyItemChanged(position);

                // After 500 ms on a Handler bound to the calling thread's looper, rows that follow
                // the edited one are redrawn. An edit to id "9" redraws every id "10" row, and an
                // edit to id "9" or "10" redraws every id "11" row.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(defaultFieldList.get(position).getDefaultFieldId() != null && defaultFieldList.get(position).getDefaultFieldId().equalsIgnoreCase("9")){
                            for(int i= 0; i < defaultFieldList.size();i++){
                                if(defaultFieldList.get(i).getDefaultFieldId() != null && defaultFieldList.get(i).getDefaultFieldId().equalsIgnoreCase("10")){
                                    defaultAdapter.notifyItemChanged(i);
                                }
                            }
                        }

                        if(defaultFieldList.get(position).getDefaultFieldId() != null &&
                                (defaultFieldList.get(position).getDefaultFieldId().equalsIgnoreCase("9") ||
                                defaultFieldList.get(position).getDefaultFieldId().equalsIgnoreCase("10"))){
                            for(int i= 0; i < defaultFieldList.size();i++){
                                if(defaultFieldList.get(i).getDefaultFieldId() != null && defaultFieldList.get(i).getDefaultFieldId().equalsIgnoreCase("11")){
                                    defaultAdapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }
                },500);
            }

        } else if (currentStep == 2) {
            if (position != -1 && customAdapter != null && customFieldList != null && customFieldList.size() > position) {
                if (customFieldList != null && customFieldList.size() > position && customFieldList.get(position).getDefaultFieldId() != null && customFieldList.get(position).getDefaultFieldId().equalsIgnoreCase("4")) {
                    customFieldList.get(position).setPhoneCode(value);
                } else {
                    // Custom values are also marked IsEditedByUser "YES", which the default list
                    // never sets. Here only the id "10" rows are redrawn after an id "9" edit, and
                    // this happens immediately rather than after a delay.
                    customFieldList.get(position).setFieldValue(value);
                    customFieldList.get(position).setIsEditedByUser("YES");
                }
                customAdapter.notifyItemChanged(position);

                if (customFieldList != null && customFieldList.size() > position && customFieldList.get(position).getDefaultFieldId() != null && customFieldList.get(position).getDefaultFieldId().equalsIgnoreCase("9")) {

                    for (int i = 0; i < customFieldList.size(); i++) {
                        if ( customFieldList != null && customFieldList.size() > position && customFieldList.get(i).getDefaultFieldId() != null && customFieldList.get(i).getDefaultFieldId().equalsIgnoreCase("10")) {
                            customAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes a country or state pick, with fromScreen naming which one; any other fromScreen value
     * is ignored. A new country blanks state and city, and a new state blanks city, so a lower
     * level never stays from an earlier parent. Clearing focus afterwards also resets the
     * underline views through onFocusChange when one of the edit fields held focus.
     */
    @Override
    public void onCountryOrStateSelected(String fromScreen, String selected) {
        if (fromScreen.equalsIgnoreCase("country")) {
            selectedCountry = selected;
            countryEdit.setText(selected);

            stateEdit.setText("");
            cityEdit.setText("");
            View focusView = hostActivity.getCurrentFocus();
            if (focusView != null) {
                focusView.clearFocus();
            } else {
                countryEdit.clearFocus();
                stateEdit.clearFocus();
                cityEdit.clearFocus();
            }

        } else if (fromScreen.equalsIgnoreCase("state")) {
            selectedState = selected;
            stateEdit.setText(selected);

            cityEdit.setText("");
            View focusView = hostActivity.getCurrentFocus();
            if (focusView != null) {
                focusView.clearFocus();
            } else {
                countryEdit.clearFocus();
                stateEdit.clearFocus();
                cityEdit.clearFocus();
            }
        }

    }

    /**
     * Reloads the industry, offering and looking-for labels from their stored preference strings,
     * showing the "none" text when a string is empty. validateMandatoryFields treats that exact
     * "none" text as nothing selected, so the two must keep using the same string. isRefresh is
     * not read.
     */
    @Override
    public void refreshSelectionLabels(boolean isRefresh) {
        if (!helper.getPreference("industry_editprofile_ids").equalsIgnoreCase("")) {
            industrySpinnerText.setText(helper.getPreference("industry_editprofile_ids"));
        } else {
            industrySpinnerText.setText(getResources().getString(R.string.none));
        }

        if (!helper.getPreference("offering_ids").equalsIgnoreCase("")) {
            offeringValue.setText(helper.getPreference("offering_ids"));
        } else {
            offeringValue.setText(getResources().getString(R.string.none));
        }

        if (!helper.getPreference("looking_for_ids").equalsIgnoreCase("")) {
            lookingForValue.setText(helper.getPreference("looking_for_ids"));
        } else {
            lookingForValue.setText(getResources().getString(R.string.none));
        }

    }


    //Permission and upload update from adapter
    public void showImagePickerOption(ProfileFieldAdapter.ImageSourceCallback callback, String uploadFrom) {
        // This is the entry point for a custom-field upload. It stores the adapter callback first.
        // If storage and camera are both granted, uploadFrom chooses the camera (321), the gallery
        // (1034) or any file (805). Otherwise ensureCameraPermissions asks for them, and a grant
        // in case 2 opens the camera whatever uploadFrom was.
        sourceCallback = callback;
        boolean permissionsGranted = ensureCameraPermissions();
        if (permissionsGranted) {
            if (uploadFrom.equalsIgnoreCase("CAMERA")) {
                launchCameraWithPermission();
            } else {
                if (uploadFrom.equalsIgnoreCase("GALLERY")) {
                    openGalleryForUpload();
                } else {
                    openFilePicker();
                }
            }

        }
    }

    /**
     * This is the profile-photo gallery path. It asks for storage alone with code 102, whose grant
     * calls openImagePicker, or opens the picker at once when storage is already granted.
     */
    public void checkStorageAndOpenGallery() {
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        } else {
            openImagePicker();
        }

    }


    /**
     * Wraps the base context through LocaleHelper.setLocale before the activity is created, so
     * resources load in the chosen language.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.setLocale(base));
    }

    /**
     * Lets the user pick a file of any type. The result arrives under code 805 and is uploaded for
     * the custom field through uploadFieldFile.
     */
    public void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*"); // allow all types
        startActivityForResult(Intent.createChooser(intent, "Choose a file"), 805);
    }

    //Api call for Step
    public void submitOnboardingStep(ArrayList<UserProfileField> fields, int onboardingStep, String stepNumber) {
        // Saves one onboarding step. helper.buildProfileBody builds the body from the step's
        // fields, the selected interests and the adapter's field errors; a null body sends
        // nothing. Before sending, the names, address, work fields and gender are stored in
        // preferences, and Next is made unclickable so it cannot be tapped twice. The save
        // callback then advances, finishes into the main screen, or re-enables Next.
        if (NetworkUtil.isConnected(appContext)) {
            final LoadingDialog progressDialog = new LoadingDialog(this, false);
            progressDialog.show();
            progressDialog.setCancelable(false);

            // Field errors come from the adapter of the section being saved: customAdapter for
            // "custom" and defaultAdapter otherwise. With no adapter, an empty map is passed.
            HashMap<String, String> errorFields = new HashMap<>();
            if (currentSection.equalsIgnoreCase("custom")) {
                if (customAdapter != null) {
                    if (customAdapter.fieldErrors != null) {
                        errorFields = customAdapter.fieldErrors;
                    }
                }
            } else {
                if (defaultAdapter != null) {
                    if (defaultAdapter.fieldErrors != null) {
                        errorFields = defaultAdapter.fieldErrors;
                    }
                }
            }

            // The same dialog is passed to buildProfileBody. currentSection and the "onboarding"
            // tag tell the helper which list and which screen the body is for.
            BodyParameterClass bodyParameterClass = helper.buildProfileBody(this, this, stepNumber, selectedInterests, fields, progressDialog, onboardingStep, currentSection, "onboarding", errorFields);

            if (bodyParameterClass != null) {
                String finishStatus = nextLabel.getText().toString();
                if (finishStatus.equalsIgnoreCase(getResources().getString(R.string.onboarding_finish))) {
                    if (validateMandatoryFields(false)) {
                        bodyParameterClass.isBoardingComplete = "YES";
                    } else {
                        bodyParameterClass.isBoardingComplete = "NO";
                    }
                } else {
                    bodyParameterClass.isBoardingComplete = "NO";
                }

                helper.setPreference(Utility.FIRST_NAME, firstNameEdit.getText().toString().trim());
                helper.setPreference(Utility.LAST_NAME, lastNameEdit.getText().toString().trim());
                helper.setPreference(Utility.ABOUT, aboutEdit.getText().toString().trim());
                helper.setPreference(Utility.DESIGNATION, designationEdit.getText().toString().trim());
                helper.setPreference(Utility.ORGANISATION_NAME, organisationEdit.getText().toString().trim());
                helper.setPreference(Utility.COUNTRY, countryEdit.getText().toString().trim());
                helper.setPreference(Utility.STATE, stateEdit.getText().toString().trim());
                helper.setPreference(Utility.CITY, cityEdit.getText().toString().trim());
                helper.setPreference(Utility.GENDER, bodyParameterClass.gender);

                // Next stays unclickable until showScreen runs after a successful move, or until
                // the save fails.
                nextLabel.setClickable(false);

                BookmarkListener listener = new BookmarkListener() {
                    @Override
                    public void refreshSelectionLabels(boolean isSuccess) {
                        // The dialog is shown again here and dismissed at the end of this callback
                        // on both the success and failure paths.
                        progressDialog.show();
                        if (isSuccess) {
                            // Example with screens Edit Profile and Industry, so screenCount is 2.
                            // Saving step 1 while Next reads Next takes this branch: it refreshes
                            // EditProfileActivity, stores ONBOARDING_DONE only when
                            // isBoardingComplete is "YES", then moves to step 2, Industry. With
                            // screenCount 1 the label reads Finish, and the next branch opens the
                            // main screen instead.
                            if ((currentStep == 1 || currentStep == 2) && screenCount > 1) {
                                if (currentStep == 1) {
                                    if (EditProfileActivity.refreshListener != null) {
                                        EditProfileActivity.refreshListener.onProfileUpdated(null, null);
                                    }
                                }

                                // When custom fields exist, ONBOARDING_DONE is stored here only
                                // while step 2 is being saved. Without them, any complete step-1
                                // save stores it.
                                if (customFieldAvailable.equalsIgnoreCase("YES")) {
                                    if (currentStep == 2) {
                                        if (bodyParameterClass.isBoardingComplete.equalsIgnoreCase("YES")) {
                                            helper.setPreference(Utility.ONBOARDING_DONE, "YES");
                                        }
                                    }
                                } else {
                                    if (bodyParameterClass.isBoardingComplete.equalsIgnoreCase("YES")) {
                                        helper.setPreference(Utility.ONBOARDING_DONE, "YES");
                                    }
                                }

                                String finishStatus = nextLabel.getText().toString();

                                if (finishStatus.equalsIgnoreCase(getResources().getString(R.string.onboarding_finish))) {
                                    if (bodyParameterClass.isBoardingComplete.equalsIgnoreCase("YES")) {
                                        helper.setPreference(Utility.ONBOARDING_DONE, "YES");
                                    }
                                    Intent intent = new Intent(OnBoardingActivity.this, MainActivityWithSidePanel.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    currentStep = currentStep + 1;
                                    showScreen(getScreenName(currentStep), currentStep);
                                }
                            } else if (screenCount == 1) {
                                // With a single screen, Next reads Finish, so a successful save
                                // opens the main screen.
                                String finishStatus = nextLabel.getText().toString();
                                if (finishStatus.equalsIgnoreCase(getResources().getString(R.string.onboarding_finish))) {
                                    if (bodyParameterClass.isBoardingComplete.equalsIgnoreCase("YES")) {
                                        helper.setPreference(Utility.ONBOARDING_DONE, "YES");
                                    }
                                    Intent intent = new Intent(OnBoardingActivity.this, MainActivityWithSidePanel.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else if (stepNumber.equalsIgnoreCase("interest")) {
                                // Interest saves from steps after 2 land here. They either finish
                                // or advance one step, the same as the first branch.
                                String finishStatus = nextLabel.getText().toString();
                                if (finishStatus.equalsIgnoreCase(getResources().getString(R.string.onboarding_finish))) {
                                    if (bodyParameterClass.isBoardingComplete.equalsIgnoreCase("YES")) {
                                        helper.setPreference(Utility.ONBOARDING_DONE, "YES");
                                    }
                                    Intent intent = new Intent(OnBoardingActivity.this, MainActivityWithSidePanel.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    currentStep = currentStep + 1;
                                    showScreen(getScreenName(currentStep), currentStep);
                                }
                            }

                            System.out.println("This is success onboarding -- " + isSuccess);
                        } else
                            nextLabel.setClickable(true);

                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            System.out.print("Error " + e.getMessage());
                        }

                    }
                };

                helper.saveOnBoardingData(this, appContext, "on_board_v2", bodyParameterClass, listener);
            }

        } else {
            ViewGroup contentRoot = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            helper.showSnackbar(contentRoot, getResources().getString(R.string.internet_err));
        }

    }


    /**
     * Fills the form from stored preferences first, so values from an earlier session show at
     * once, then calls fetchProfile, whose reply overwrites them. Selection labels fall back to
     * the "none" text, and country falls back to DEFAULT_COUNTRY and then to empty.
     */
    public void populateFields() {

        firstNameEdit.setText(helper.getPreference(Utility.FIRST_NAME));
        lastNameEdit.setText(helper.getPreference(Utility.LAST_NAME));
        if (!helper.getPreference(Utility.PROFILE_ORIGINAL).equalsIgnoreCase("")) {
            profilePicUrl = ApiClient.BASE_URL + "profile/" + helper.getPreference(Utility.PROFILE_ORIGINAL);
        }

        // Uses the same placeholder rule as fetchProfile, but based on the stored first name
        // alone.
        initialAvatarUrl = !helper.getPreference(Utility.FIRST_NAME).equals("") && GeneralHelper.isLetter(helper.getPreference(Utility.FIRST_NAME).charAt(0) + "") ? GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, (helper.getPreference(Utility.FIRST_NAME).charAt(0) + "").toUpperCase(), true) : GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);


        RequestBuilder<Bitmap> request;

        // There are three cases. With a placeholder, the picture (or the placeholder when there is
        // none) is loaded with the placeholder as thumbnail. With only a picture, it is loaded
        // plainly. With neither, the image is hidden but keeps its space, because INVISIBLE is
        // used.
        if (!initialAvatarUrl.isEmpty()) {
            profileImage.setVisibility(View.VISIBLE);
            request = !profilePicUrl.isEmpty() ? Glide.with(this).asBitmap().load(profilePicUrl) : Glide.with(this).asBitmap().load(initialAvatarUrl);
            request = request.thumbnail(Glide.with(this).asBitmap().load(initialAvatarUrl));
            request.into(profileImage);
        } else {
            if (!profilePicUrl.isEmpty()) {
                profileImage.setVisibility(View.VISIBLE);
                request = Glide.with(this).asBitmap().load(profilePicUrl);
                request.into(profileImage);
            } else {
                if (initialAvatarUrl.isEmpty() && profilePicUrl.isEmpty()) {
                    profileImage.setVisibility(View.INVISIBLE);
                }

            }
        }

        if (!helper.getPreference("industry_editprofile_ids").equalsIgnoreCase("")) {
            industrySpinnerText.setText(helper.getPreference("industry_editprofile_ids"));
        } else {
            industrySpinnerText.setText(getResources().getString(R.string.none));
        }

        if (!helper.getPreference("offering_ids").equalsIgnoreCase("")) {
            offeringValue.setText(helper.getPreference("offering_ids"));
        } else {
            offeringValue.setText(getResources().getString(R.string.none));
        }

        if (!helper.getPreference("looking_for_ids").equalsIgnoreCase("")) {
            lookingForValue.setText(helper.getPreference("looking_for_ids"));
        } else {
            lookingForValue.setText(getResources().getString(R.string.none));
        }


        // A stored country wins, then DEFAULT_COUNTRY, then an empty box.
        if (!helper.getPreference(Utility.COUNTRY).equalsIgnoreCase("")) {
            countryEdit.setText(helper.getPreference(Utility.COUNTRY));
        } else if(helper.getPreference(Utility.DEFAULT_COUNTRY) != null && !helper.getPreference(Utility.DEFAULT_COUNTRY).isEmpty()) {
            countryEdit.setText(helper.getPreference(Utility.DEFAULT_COUNTRY));
        }else{
            countryEdit.setText("");
        }

        if (!helper.getPreference(Utility.STATE).equalsIgnoreCase("")) {
            stateEdit.setText(helper.getPreference(Utility.STATE));
        } else {
            stateEdit.setText("");
        }

        if (!helper.getPreference(Utility.CITY).equalsIgnoreCase("")) {
            cityEdit.setText(helper.getPreference(Utility.CITY));
        } else {
            cityEdit.setText("");
        }

        if (!helper.getPreference(Utility.DESIGNATION).equalsIgnoreCase("")) {
            designationEdit.setText(helper.getPreference(Utility.DESIGNATION));
        } else {
            designationEdit.setText("");
        }

        if (!helper.getPreference(Utility.ORGANISATION_NAME).equalsIgnoreCase("")) {
            organisationEdit.setText(helper.getPreference(Utility.ORGANISATION_NAME));
        } else {
            organisationEdit.setText("");
        }

        // This call comes last, so the server reply lands after the stored values and replaces
        // them.
        fetchProfile(helper.getPreference(Utility.USER_ID));
    }


    /**
     * Routes focus changes from the eleven edit fields to onFocusChange, which swaps their
     * underline views.
     */
    public void setFocusListeners() {
        firstNameEdit.setOnFocusChangeListener(this);
        lastNameEdit.setOnFocusChangeListener(this);
        aboutEdit.setOnFocusChangeListener(this);
        designationEdit.setOnFocusChangeListener(this);
        organisationEdit.setOnFocusChangeListener(this);
        countryEdit.setOnFocusChangeListener(this);
        stateEdit.setOnFocusChangeListener(this);
        cityEdit.setOnFocusChangeListener(this);
        facebookEdit.setOnFocusChangeListener(this);

        linkedinEdit.setOnFocusChangeListener(this);
        twitterEdit.setOnFocusChangeListener(this);
    }

    // Returns the "_data" column of the given content uri, or null when it cannot be queried
    public String resolveFilePath(Uri filePath) {
        // Reads the first row's "_data" column, which the camera result for code 123 uses to turn
        // cameraImageUri into a file path. getColumnIndexOrThrow throws IllegalArgumentException
        // when the provider has no such column.
        String[] column = {"_data"};
        Cursor cursor = getContentResolver().query(filePath, column, null, null, null);
        if (cursor == null) {
            return null;
        }
        int columnIndex = cursor.getColumnIndexOrThrow("_data");
        cursor.moveToFirst();
        String filePathStr = cursor.getString(columnIndex);
        cursor.close();
        return filePathStr;
    }

    /**
     * Looks up "Screen" + step; for example, step 3 reads the key "Screen3". A step with no entry
     * gives "", which showScreen ignores apart from making Next clickable.
     */
    public String getScreenName(int currentStep) {
        if (screenNames.containsKey("Screen" + currentStep)) {
            return screenNames.get("Screen" + currentStep);
        } else
            return "";
    }

    /**
     * Receives the upload percentage from the profile photo upload. linEditProfile is hidden while
     * the upload runs, and uploadProfilePic's callbacks show it again.
     */
    @Override
    public void onUploadProgress(int percentage) {
        photoProgressBar.setProgress(percentage);
        helper.printLog("Upload_percent", percentage + "");
        editProfileLayout.setVisibility(View.GONE);
    }


    /**
     * Hides the soft keyboard from whichever view holds focus; with no focused view it does
     * nothing.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Checks, in the order industry, interest, looking-for, offering, that every active mandatory
     * selection has a value, and returns false at the first gap. A picker counts as empty while
     * its label shows the "none" string, and interests count as empty when selectedInterests is
     * empty. isNext true also shows a snackbar naming the item; false checks silently, as when
     * isBoardingComplete is being decided.
     */
    public boolean validateMandatoryFields(boolean isNext) {
        if (!helper.getPreference("industry_is_active").equalsIgnoreCase("NO")) {
            if (helper.getPreference("isIndustryMandatory").equalsIgnoreCase("YES")) {
                if (industrySpinnerText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.none))) {
                    if (isNext) {
                        ViewGroup parentViewError = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                        helper.showSnackbar(parentViewError, getResources().getString(R.string
                                .please_select_value_for_msg, industryHeading.getText().toString().replace("*", "").toLowerCase()));
                    }
                    return false;
                }
            }
        }
        if (!helper.getPreference("interest_is_active").equalsIgnoreCase("NO")) {
            if (helper.getPreference("isInterestMandatory").equalsIgnoreCase("YES")) {
                if (selectedInterests == null || selectedInterests.size() == 0) {
                    if (isNext) {
                        ViewGroup parentViewError = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                        helper.showSnackbar(parentViewError, getResources().getString(R.string
                                .please_select_value_for_msg, helper.getPreference("interest_name").toLowerCase()));
                    }
                    return false;
                }
            }
        }
        if (!helper.getPreference("looking_for_is_active").equalsIgnoreCase("NO")) {
            if (helper.getPreference("isLookingForMandatory").equalsIgnoreCase("YES")) {
                if (lookingForValue.getText().toString().equalsIgnoreCase(getResources().getString(R.string.none))) {
                    if (isNext) {
                        ViewGroup parentViewError = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                        helper.showSnackbar(parentViewError, getResources().getString(R.string
                                .please_select_value_for_msg, lookingForHeading.getText().toString().replace("*", "").toLowerCase()));
                    }
                    return false;
                }
            }
        }
        if (!helper.getPreference("offering_is_active").equalsIgnoreCase("NO")) {
            // Offering is governed by isLookingForMandatory, the same flag that puts "*" on both
            // headings in initViews.
            if (helper.getPreference("isLookingForMandatory").equalsIgnoreCase("YES")) {
                if (offeringValue.getText().toString().equalsIgnoreCase(getResources().getString(R.string.none))) {
                    if (isNext) {
                        ViewGroup parentViewError = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                        helper.showSnackbar(parentViewError, getResources().getString(R.string
                                .please_select_value_for_msg, offeringHeading.getText().toString().replace("*", "").toLowerCase()));
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Dispatches the results this activity started. UCrop output uploads the profile photo. Codes
     * 103 (gallery) and 123 (camera) check the image and start the crop. Codes 1034 (gallery), 321
     * (camera) and 805 (file) upload to the custom field through uploadFieldFile. Results with any
     * other code, or not RESULT_OK, only reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // Cropped profile image
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                selectedImagePath = resultUri.getPath();
                if (selectedImagePath != null) {
                    helper.printLog("select_image_uri", "path" + selectedImagePath);
                    uploadProfilePic(selectedImagePath, "No");
                }
            } else {
                ViewGroup contentRoot = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);

                helper.showSnackbar(contentRoot, getResources().getString(R.string.please_try_selecting_another_img));
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // A crop error is only logged, and no message is shown to the user.
            final Throwable cropError = UCrop.getError(data);
            helper.printLog("ucrop_err", cropError.getMessage() + "");
        } else if (resultCode == RESULT_OK && requestCode == 103) {
            if (data != null && data.getData() != null) {
                Uri resultUri = data.getData();
                if (resultUri != null) {

                    // An empty path from getPathFromUri gives no message and no crop. A missing or
                    // zero-byte file shows the zero-byte error. The crop starts from the content
                    // uri, not from the resolved path.
                    String fileistring = helper.getPathFromUri(resultUri, OnBoardingActivity.this);
                    if (!fileistring.equalsIgnoreCase("")) {
                        File file = new File(fileistring);
                        if (!file.exists() || file.length() == 0) {
                            ViewGroup contentRoot = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                            helper.showSnackbar(contentRoot, appContext.getResources().getString(R.string.zero_byte_image_err_msg));
                        } else {
                            startImageCrop(resultUri);
                        }
                    }

                } else {
                    ViewGroup contentRoot = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(contentRoot, appContext.getResources().getString(R.string.please_try_selecting_another_img));
                }
            }

        } else if (requestCode == 1034 && resultCode == RESULT_OK) {

            if (data != null && data.getData() != null) {
                Uri resultUri = data.getData();
                // The file name is the last path segment; for example,
                // /storage/emulated/0/DCIM/a.jpg gives a.jpg. The three upload codes share this
                // handling and all pass customFields.
                String filePath = FilePathHelper.getPath(appContext, resultUri);
                if (filePath != null && Uri.parse(filePath) != null && Uri.parse(filePath).getPath() != null) {
                    File file = new File(Uri.parse(filePath).getPath());
                    String fileName = file.getName();
                    helper.uploadFieldFile(hostActivity, filePath, fileName, customFields, sourceCallback);
                } else {
                    ViewGroup contentRoot = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(contentRoot, getResources().getString(R.string.error_uploading_file));
                }
            }

        } else if (requestCode == 123 && resultCode == RESULT_OK) {
            if (cameraImageUri != null && cameraImageUri.getPath() != null) {
                helper.printLog("seleted", cameraImageUri.getPath());

                // The camera wrote into the MediaStore row, so the file path is looked up from
                // that row's "_data" column before the file is checked for being non-empty.
                File imgFile = new File(resolveFilePath(cameraImageUri));
                if(!imgFile.exists() || imgFile.length() == 0) {
                    ViewGroup contentRoot = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(contentRoot, getResources().getString(R.string.zero_byte_image_err_msg));
                }else{
                    startImageCrop(cameraImageUri);
                }
            }
        } else if(requestCode == 321 && resultCode == RESULT_OK) {

            if (cameraImageUri != null && cameraImageUri.getPath() != null) {
                String filePath = FilePathHelper.getPath(appContext, cameraImageUri);
                if (filePath != null && Uri.parse(filePath) != null && Uri.parse(filePath).getPath() != null) {
                    File file = new File(Uri.parse(filePath).getPath());
                    String fileName = file.getName();
                    helper.uploadFieldFile(hostActivity, filePath, fileName, customFields, sourceCallback);
                } else {
                    ViewGroup contentRoot = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(contentRoot, getResources().getString(R.string.error_uploading_file));
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 805) {
            Uri resultUri = data.getData();
            String filePath = FilePathHelper.getPath(appContext, resultUri);
            if (filePath != null && Uri.parse(filePath) != null && Uri.parse(filePath).getPath() != null) {
                File file = new File(Uri.parse(filePath).getPath());
                String fileName = file.getName();
                helper.uploadFieldFile(hostActivity, filePath, fileName, customFields, sourceCallback);
            } else {
                ViewGroup contentRoot = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                helper.showSnackbar(contentRoot, getResources().getString(R.string.error_uploading_file));
            }
        }

        // super runs last for every code, so FragmentActivity's own result handling still takes
        // place.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the keyboard, then steps back one screen from any screen except Edit Profile. On Edit
     * Profile, or on a step with no name, it closes the whole task with finishAffinity instead of
     * calling super.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        if (getScreenName(currentStep).equalsIgnoreCase("Custom Edit Profile")) {
            currentStep = currentStep - 1;
            showScreen(getScreenName(currentStep), currentStep);
        } else if (getScreenName(currentStep).equalsIgnoreCase("Looking for/Offering")) {
            {
                currentStep = currentStep - 1;
                showScreen(getScreenName(currentStep), currentStep);
            }
        } else if (getScreenName(currentStep).equalsIgnoreCase("Interest")) {
            currentStep = currentStep - 1;
            showScreen(getScreenName(currentStep), currentStep);
        } else if (getScreenName(currentStep).equalsIgnoreCase("Industry")) {
            currentStep = currentStep - 1;
            showScreen(getScreenName(currentStep), currentStep);
        } else {
            finishAffinity();
        }

    }


    /**
     * Three switch statements run one after another for each click. The view ids differ, so only
     * one case matches: navigation in the first, the photo and location pickers in the second, and
     * the selection pickers in the third.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBackButton:
                // The back button follows the same step-back rules as onBackPressed, except that
                // nothing happens on Edit Profile, where showEditProfileScreen makes the button
                // invisible.
                if (getScreenName(currentStep).equalsIgnoreCase("Looking for/Offering")) {
                    currentStep = currentStep - 1;
                    showScreen(getScreenName(currentStep), currentStep);
                } else if (getScreenName(currentStep).equalsIgnoreCase("Custom Edit Profile")) {
                    currentStep = currentStep - 1;
                    showScreen(getScreenName(currentStep), currentStep);
                } else if (getScreenName(currentStep).equalsIgnoreCase("Interest")) {
                    currentStep = currentStep - 1;
                    showScreen(getScreenName(currentStep), currentStep);
                } else if (getScreenName(currentStep).equalsIgnoreCase("Industry")) {
                    currentStep = currentStep - 1;
                    showScreen(getScreenName(currentStep), currentStep);
                }
                break;

            case R.id.tvNext:
                hideKeyboard();
                if (NetworkUtil.isConnected(appContext)) {
                    // Step 1 submits defaultFields and the custom screen submits customFields,
                    // each through submitOnboardingStep; currentSection tells the save which
                    // adapter's errors to use.
                    if (currentStep == 1) {
                        currentSection = "default";
                        submitOnboardingStep(defaultFields, currentStep, "");
                    } else if (getScreenName(currentStep).equalsIgnoreCase("Custom Edit Profile")) {
                        currentSection = "custom";
                        submitOnboardingStep(customFields, currentStep, "");

                    } else if (getScreenName(currentStep).equalsIgnoreCase("Industry")) {
                        // Industry sends nothing on Next unless it is the last screen. A mandatory
                        // industry with no selection shows an error and stays on the screen.
                        if (helper.getPreference("isIndustryMandatory").equalsIgnoreCase("YES")) {
                            if (industrySpinnerText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.none))) {
                                ViewGroup parentViewError = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                                helper.showSnackbar(parentViewError, getResources().getString(R.string
                                        .please_select_value_for_msg, industryHeading.getText().toString().replace("*", "").toLowerCase()));
                            } else {
                                currentSection = "industry";
                                nextLabel.setClickable(false);
                                String finishStatus = nextLabel.getText().toString();
                                if (!finishStatus.equalsIgnoreCase(getResources().getString(R.string.onboarding_finish))) {
                                    currentStep = currentStep + 1;
                                    showScreen(getScreenName(currentStep), currentStep);
                                } else {//Finish
                                    // On the last screen, a visible Skip means the screen is
                                    // optional, so completeOnboarding saves and decides whether
                                    // onboarding is complete. When Skip is hidden the item is
                                    // mandatory: once validateMandatoryFields(true) passes,
                                    // onboarding is marked done locally and the main screen opens
                                    // without a save request.
                                    if (skipLabel.getVisibility() == View.VISIBLE) { // Optional fields
                                        completeOnboarding(currentSection);
                                    } else {
                                        if (validateMandatoryFields(true)) {
                                            helper.setPreference(Utility.ONBOARDING_DONE, "YES");
                                            Intent intent = new Intent(OnBoardingActivity.this, MainActivityWithSidePanel.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                }
                            }
                        } else {
                            currentSection = "industry";
                            nextLabel.setClickable(false);
                            String finishStatus = nextLabel.getText().toString();
                            if (!finishStatus.equalsIgnoreCase(getResources().getString(R.string.onboarding_finish))) {
                                currentStep = currentStep + 1;
                                showScreen(getScreenName(currentStep), currentStep);
                            } else {//Finish
                                if (skipLabel.getVisibility() == View.VISIBLE) { // Optional fields
                                    completeOnboarding(currentSection);
                                } else {
                                    if (validateMandatoryFields(true)) {
                                        helper.setPreference(Utility.ONBOARDING_DONE, "YES");
                                        Intent intent = new Intent(OnBoardingActivity.this, MainActivityWithSidePanel.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        }
                    } else if (getScreenName(currentStep).equalsIgnoreCase("Interest")) {
                        // Interest is the only selection screen whose Next posts its choices,
                        // through submitOnboardingStep with no fields and the step name
                        // "interest".
                        boolean isMandatoryValid = true;
                        if (helper.getPreference("isInterestMandatory").equalsIgnoreCase("YES")) {
                            if (selectedInterests == null || selectedInterests.size() == 0) {
                                isMandatoryValid = false;
                            }
                        }
                        if (isMandatoryValid) {
                            currentSection = "interest";
                            submitOnboardingStep(null, currentStep, "interest");
                        } else {
                            ViewGroup parentViewError = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                            helper.showSnackbar(parentViewError, getResources().getString(R.string
                                    .please_select_value_for_msg, helper.getPreference("interest_name").toLowerCase()));
                        }

                    } else {
                        // This is Looking for/Offering, which fetchProfile always adds last, so
                        // only the Finish label has any effect. Next is made clickable again
                        // first.
                        nextLabel.setClickable(true);

                        String finishStatus = nextLabel.getText().toString();
                        if (finishStatus.equalsIgnoreCase(getResources().getString(R.string.onboarding_finish))) { // Last Screen
                            if (skipLabel.getVisibility() == View.VISIBLE) { // Optional fields
                                completeOnboarding("looking_for/offering");
                            } else {
                                if (validateMandatoryFields(true)) {
                                    helper.setPreference(Utility.ONBOARDING_DONE, "YES");
                                    Intent intent = new Intent(OnBoardingActivity.this, MainActivityWithSidePanel.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    }
                } else {
                    ViewGroup contentRoot = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(contentRoot, getResources().getString(R.string.internet_err));
                }

                break;

            case R.id.tvSkip:
                // Skip doubles as Logout on the Edit Profile and custom screens, and the two are
                // told apart by the label's current text.
                if (skipLabel.getText().equals(getResources().getString(R.string.onboarding_logout))) {
                    if (NetworkUtil.isConnected(appContext)) {

                        /*Clear the stored device token and delete the Firebase instance id before logging out*/
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                helper.setPreference(Utility.DEVICE_TOKEN, "");

                            }
                        }).start();
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                        logoutUser();
                    } else {
                        ViewGroup contentRoot = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                        helper.showSnackbar(contentRoot, getResources().getString(R.string.internet_err));
                    }
                } else {
                    // A plain skip on Industry or Interest moves on without saving, unless that
                    // screen is the last one, where completeOnboarding records the skip. The
                    // remaining case is Looking for/Offering.
                    hideKeyboard();
                    if (getScreenName(currentStep).equalsIgnoreCase("Industry")) {
                        currentSection = "industry";
                        nextLabel.setClickable(false);
                        String finishStatus = nextLabel.getText().toString();
                        if (!finishStatus.equalsIgnoreCase(getResources().getString(R.string.onboarding_finish))) {
                            currentStep = currentStep + 1;
                            showScreen(getScreenName(currentStep), currentStep);
                        } else {//Finish
                            completeOnboarding(currentSection);
                        }
                    } else if (getScreenName(currentStep).equalsIgnoreCase("Interest")) {
                        currentSection = "interest";
                        String finishStatus = nextLabel.getText().toString();
                        if (!finishStatus.equalsIgnoreCase(getResources().getString(R.string.onboarding_finish))) {
                            currentStep = currentStep + 1;
                            showScreen(getScreenName(currentStep), currentStep);
                        } else {//Finish
                            completeOnboarding(currentSection);
                        }
                    } else {
                        completeOnboarding("looking_for/offering");
                    }
                }
                break;
        }

        switch (v.getId()) {

            case R.id.frmProfile:
                popupImageSelection(v);
                break;
            // The country picker receives selectedCountry, and the state picker receives the
            // country text plus selectedState. The picks come back through
            // onCountryOrStateSelected.
            case R.id.etCountry:
                Intent countryIntent = new Intent(getApplicationContext(), CountryStateSelectionActivity.class);
                countryIntent.putExtra("selectedFilter", "country");
                countryIntent.putExtra("selectedCountry", selectedCountry);
                startActivity(countryIntent);
                break;

            case R.id.etState:

                // The state picker refuses to open while the country box is empty.
                String countryStr = countryEdit.getText().toString().trim();

                if (countryStr.isEmpty()) {
                    ViewGroup contentRoot = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(contentRoot, getResources().getString(R.string.select_country_msg));
                } else {
                    Intent stateIntent = new Intent(getApplicationContext(), CountryStateSelectionActivity.class);
                    stateIntent.putExtra("selectedFilter", "state");
                    stateIntent.putExtra("selectedCountry", countryEdit.getText().toString().trim());
                    stateIntent.putExtra("selectedState", selectedState);
                    startActivity(stateIntent);


                }
                break;
        }
        switch (v.getId()) {
            // Each selection picker opens AttendeeFilterDetail with camefrom "onboarding" and with
            // isOnBoardFinish "YES" only when this is the Finish screen. For offering and
            // looking-for, "YES" also requires that the other mandatory pick is not still missing.
            case R.id.relIndustrySpinner:
                if (NetworkUtil.isConnected(appContext)) {
                    String industryFinishStatus = nextLabel.getText().toString();
                    boolean isFinishForIndustry = false;
                    if (industryFinishStatus.equalsIgnoreCase(getResources().getString(R.string.onboarding_finish))) {
                        isFinishForIndustry = true;
                    }
                    Intent industrySpinnerIntent = new Intent(getApplicationContext(), AttendeeFilterDetail.class);
                    industrySpinnerIntent.putExtra("selectedFilter", "industry_edit_profile");
                    industrySpinnerIntent.putExtra("camefrom", "onboarding");
                    industrySpinnerIntent.putExtra("isOnBoardFinish", isFinishForIndustry ? "YES" : "NO");
                    startActivity(industrySpinnerIntent);
                } else {
                    ViewGroup contentRoot = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(contentRoot, getResources().getString(R.string.internet_err));
                }
                break;
            case R.id.relOfferingSpinner:
                if (NetworkUtil.isConnected(appContext)) {
                    String offeringFinishStatus = nextLabel.getText().toString();
                    boolean isFinishForOffering = false;
                    if (offeringFinishStatus.equalsIgnoreCase(getResources().getString(R.string.onboarding_finish))) {
                        // Finishing is only possible when the looking-for selection is not still missing
                        if (helper.getPreference("looking_for_is_active").equalsIgnoreCase("NO") ||
                                !helper.getPreference("isLookingForMandatory").equalsIgnoreCase("YES") ||
                                !lookingForValue.getText().toString().equalsIgnoreCase(getResources().getString(R.string.none))) {
                            isFinishForOffering = true;
                        }
                    }
                    Intent offeringSpinnerIntent = new Intent(getApplicationContext(), AttendeeFilterDetail.class);
                    offeringSpinnerIntent.putExtra("selectedFilter", "offering");
                    offeringSpinnerIntent.putExtra("camefrom", "onboarding");
                    offeringSpinnerIntent.putExtra("isOnBoardFinish", isFinishForOffering ? "YES" : "NO");
                    startActivity(offeringSpinnerIntent);
                } else {
                    ViewGroup contentRoot = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(contentRoot, getResources().getString(R.string.internet_err));
                }
                break;
            case R.id.relLookingForSpinner:
                if (NetworkUtil.isConnected(appContext)) {
                    String lookingForFinishStatus = nextLabel.getText().toString();
                    boolean isFinishForLookingFor = false;
                    if (lookingForFinishStatus.equalsIgnoreCase(getResources().getString(R.string.onboarding_finish))) {
                        // Finishing is only possible when the offering selection is not still missing
                        if (helper.getPreference("offering_is_active").equalsIgnoreCase("NO") ||
                                !helper.getPreference("isLookingForMandatory").equalsIgnoreCase("YES") ||
                                !offeringValue.getText().toString().equalsIgnoreCase(getResources().getString(R.string.none))) {
                            isFinishForLookingFor = true;
                        }
                    }
                    Intent lookingForSpinnerIntent = new Intent(getApplicationContext(), AttendeeFilterDetail.class);
                    lookingForSpinnerIntent.putExtra("selectedFilter", "looking_for");
                    lookingForSpinnerIntent.putExtra("camefrom", "onboarding");
                    lookingForSpinnerIntent.putExtra("isOnBoardFinish", isFinishForLookingFor ? "YES" : "NO");
                    startActivity(lookingForSpinnerIntent);
                } else {
                    ViewGroup contentRoot = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(contentRoot, getResources().getString(R.string.internet_err));
                }
                break;
        }


    }


    /**
     * helper is created first because every later step reads preferences through it. themeColor,
     * the typefaces, the socket and apiService are set before initViews, which reads them.
     * populateFields follows initViews because it writes into the bound views, and
     * setClickListeners comes last.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);
        setContentView(R.layout.activity_on_boarding);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hostActivity = this;
        countryStateListener = this;
        appContext = getApplicationContext();
        primaryTypeface = helper.getTypeface(Utility.FONT_REGULAR);
        secondaryTypeface = helper.getTypeface(Utility.FONT_SECONDARY);
        chatSocket = ((ChatApplication) getApplication()).getSocket();
        // THEME_COLOR must be a color string that Color.parseColor accepts, such as "#1E88E5";
        // otherwise onCreate throws.
        themeColor = Color.parseColor(helper.getPreference(Utility.THEME_COLOR));
        apiService = ApiService2.getInstance(appContext);

        // From API 21 the app draws the status bar itself in sidebar_collapse_bkg. Translucency
        // has to be cleared for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(hostActivity, R.color.sidebar_collapse_bkg));
        }

        // screenNames is replaced here so fetchProfile starts numbering from an empty map.
        screenNames = new HashMap<>();
        initViews();
        populateFields();
        setClickListeners();

    }

    /**
     * While a field has focus, its thin inactive line is swapped for the theme-colored active
     * line, and the swap reverses when focus is lost. Whichever line becomes visible is animated
     * with scale_text, and views not listed are ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // The animation is loaded again on every focus change and shared by whichever line is
        // shown.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_text);

        switch (v.getId()) {
            case R.id.etFirstName:
                if (hasFocus) {
                    firstNameInactiveLine.setVisibility(View.GONE);
                    firstNameActiveLine.setVisibility(View.VISIBLE);
                    firstNameActiveLine.startAnimation(animation);
                } else {
                    firstNameInactiveLine.setVisibility(View.VISIBLE);
                    firstNameActiveLine.setVisibility(View.GONE);
                    firstNameInactiveLine.startAnimation(animation);
                }
                break;

            case R.id.etLastName:
                if (hasFocus) {
                    lastNameInactiveLine.setVisibility(View.GONE);
                    lastNameActiveLine.setVisibility(View.VISIBLE);
                    lastNameActiveLine.startAnimation(animation);
                } else {
                    lastNameInactiveLine.setVisibility(View.VISIBLE);
                    lastNameActiveLine.setVisibility(View.GONE);
                    lastNameInactiveLine.startAnimation(animation);
                }
                break;


            case R.id.etAbout:
                if (hasFocus) {
                    aboutInactiveLine.setVisibility(View.GONE);
                    aboutActiveLine.setVisibility(View.VISIBLE);
                    aboutActiveLine.startAnimation(animation);
                } else {
                    aboutInactiveLine.setVisibility(View.VISIBLE);
                    aboutActiveLine.setVisibility(View.GONE);
                    aboutInactiveLine.startAnimation(animation);
                }
                break;

            case R.id.etDesignation:
                if (hasFocus) {
                    designationInactiveLine.setVisibility(View.GONE);
                    designationActiveLine.setVisibility(View.VISIBLE);
                    designationActiveLine.startAnimation(animation);
                } else {
                    designationInactiveLine.setVisibility(View.VISIBLE);
                    designationActiveLine.setVisibility(View.GONE);
                    designationInactiveLine.startAnimation(animation);
                }
                break;

            case R.id.etOrganisation:
                if (hasFocus) {
                    organisationInactiveLine.setVisibility(View.GONE);
                    organisationActiveLine.setVisibility(View.VISIBLE);
                    organisationActiveLine.startAnimation(animation);
                } else {
                    organisationInactiveLine.setVisibility(View.VISIBLE);
                    organisationActiveLine.setVisibility(View.GONE);
                    organisationInactiveLine.startAnimation(animation);
                }
                break;

            case R.id.etCountry:
                if (hasFocus) {
                    countryInactiveIndicator.setVisibility(View.GONE);
                    countryActiveIndicator.setVisibility(View.VISIBLE);
                    countryActiveIndicator.startAnimation(animation);
                } else {
                    countryInactiveIndicator.setVisibility(View.VISIBLE);
                    countryActiveIndicator.setVisibility(View.GONE);
                    countryInactiveIndicator.startAnimation(animation);
                }
                break;

            case R.id.etState:
                if (hasFocus) {
                    stateInactiveIndicator.setVisibility(View.GONE);
                    stateActiveIndicator.setVisibility(View.VISIBLE);
                    stateActiveIndicator.startAnimation(animation);
                } else {
                    stateInactiveIndicator.setVisibility(View.VISIBLE);
                    stateActiveIndicator.setVisibility(View.GONE);
                    stateInactiveIndicator.startAnimation(animation);
                }
                break;
            case R.id.etCity:
                if (hasFocus) {
                    cityInactiveIndicator.setVisibility(View.GONE);
                    cityActiveIndicator.setVisibility(View.VISIBLE);
                    cityActiveIndicator.startAnimation(animation);
                } else {
                    cityInactiveIndicator.setVisibility(View.VISIBLE);
                    cityActiveIndicator.setVisibility(View.GONE);
                    cityInactiveIndicator.startAnimation(animation);
                }
                break;

            case R.id.etFacebook:
                if (hasFocus) {
                    facebookInactiveIndicator.setVisibility(View.GONE);
                    facebookActiveIndicator.setVisibility(View.VISIBLE);
                    facebookActiveIndicator.startAnimation(animation);
                } else {
                    facebookInactiveIndicator.setVisibility(View.VISIBLE);
                    facebookActiveIndicator.setVisibility(View.GONE);
                    facebookInactiveIndicator.startAnimation(animation);
                }
                break;

            case R.id.etTwitter:
                if (hasFocus) {
                    twitterInactiveIndicator.setVisibility(View.GONE);
                    twitterActiveIndicator.setVisibility(View.VISIBLE);
                    twitterActiveIndicator.startAnimation(animation);
                } else {
                    twitterInactiveIndicator.setVisibility(View.VISIBLE);
                    twitterActiveIndicator.setVisibility(View.GONE);
                    twitterInactiveIndicator.startAnimation(animation);
                }
                break;

            case R.id.etLinkedin:
                if (hasFocus) {
                    linkedinInactiveIndicator.setVisibility(View.GONE);
                    linkedinActiveIndicator.setVisibility(View.VISIBLE);
                    linkedinActiveIndicator.startAnimation(animation);
                } else {
                    linkedinInactiveIndicator.setVisibility(View.VISIBLE);
                    linkedinActiveIndicator.setVisibility(View.GONE);
                    linkedinInactiveIndicator.startAnimation(animation);
                }
                break;
        }
    }

    /**
     * Handles the permission codes: 1 and 2 from the two ensure methods, 102 from
     * checkStorageAndOpenGallery, plus 101 and 104. On a denial, a dialog is shown whose confirm
     * button opens this app's system settings page. The permissions parameter shadows the String
     * field of the same name inside this method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        String permissionList;
        switch (requestCode) {
            // On a grant, 101 starts the profile photo capture with request 123.
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCameraCapture();
                } else {
                    helper.showPermissionDialog(hostActivity, getApplicationContext(), getResources().getString(R.string.permission), getResources().getString(R.string.camera_permission_msg), getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogActionListener() {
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

            case 1:
                permissionList = "";
                // This counts as granted when both results are granted, or when at least one
                // result came back and both permissions now check as granted. The second test
                // covers a request that asked only for the missing permission. Example: CAMERA was
                // already granted and only storage was requested, so grantResults has one entry
                // and the second test passes.
                if ((grantResults.length == 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED) || ((grantResults.length > 0) && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED))) {
                    launchCameraCapture();
                } else {
                    // The requested names are joined with newlines only so they can be searched
                    // for "CAMERA". If the camera was among those requested, the camera message is
                    // shown; otherwise the storage message is.
                    for (String temp : permissions) {
                        permissionList += "\n" + temp;
                    }
                    if (permissionList.contains("CAMERA")) {
                        helper.showPermissionDialog(hostActivity, getApplicationContext(), getResources().getString(R.string.permission), getResources().getString(R.string.camera_permission_msg), getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogActionListener() {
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
                    } else {
                        helper.showPermissionDialog(hostActivity, getApplicationContext(), getResources().getString(R.string.permission), getResources().getString(R.string.storage_permission_for_photo_msg), getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogActionListener() {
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

                }
                break;
            case 2:
                permissionList = "";
                // This uses the same grant test as case 1, but the follow-up is the custom-field
                // camera with request 321.
                if ((grantResults.length == 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED) || ((grantResults.length > 0) && (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED))) {
                    launchCameraWithPermission();
                } else {
                    for (String temp : permissions) {
                        permissionList += "\n" + temp;
                    }
                    if (permissionList.contains("CAMERA")) {
                        helper.showPermissionDialog(hostActivity, getApplicationContext(), getResources().getString(R.string.permission), getResources().getString(R.string.camera_permission_msg), getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogActionListener() {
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
                    } else {
                        helper.showPermissionDialog(hostActivity, getApplicationContext(), getResources().getString(R.string.permission), getResources().getString(R.string.storage_permission_for_photo_msg), getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogActionListener() {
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
                }
                break;

            // On a grant, 102 opens the profile-photo gallery with request 103.
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                } else {
                    helper.showPermissionDialog(this, getApplicationContext(), getResources().getString(R.string.permission), getResources().getString(R.string.storage_permission_for_photo_msg), getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogActionListener() {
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

            // On a grant, 104 opens the any-file picker. Its dialog uses the ok label instead of
            // the settings label, and a result with no entries does nothing.
            case 104:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                      openFilePicker();
                    } else {
                        helper.showPermissionDialog(hostActivity, appContext, getResources().getString(R.string.permission), getResources().getString(R.string.storage_permission_for_photo_msg), appContext.getResources().getString(R.string.ok), appContext.getResources().getString(R.string.cancel), new DialogActionListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.torritra.preview")));
                            }
                        });
                    }
                }
                break;
        }

    }

    /**
     * Each time the screen comes back to the front, the locale is reapplied and helper is told
     * this is the current activity, for example after a picker activity closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.setLocale(this);
        helper.updateCurrentActivity(hostActivity);
    }


    /**
     * This is the profile-photo camera. It inserts an empty MediaStore image row titled with the
     * current time in milliseconds plus ".jpg", and the camera app writes into that row. Request
     * 123 then checks the file and crops it.
     */
    public void launchCameraCapture() {
        long millisecond = helper.getCurrentTimeMillis();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String title = String.valueOf(millisecond) + ".jpg";
        System.out.println("File Name -- " + title);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, 123);
    }

    /**
     * Shows the take, select and remove photo menu as a dimmed popup attached to linEditProfile.
     * It opens upward when the layout's bottom lies below a cut-off of heightPixels × 2.2 / 3 (2.4
     * / 3 on tablets), and over the layout otherwise. Each option dismisses the popup before
     * acting.
     */
    public void popupImageSelection(View anchorView) {
        PopupWindow popupWindow = new PopupWindow(anchorView.getContext());
        LayoutInflater inflater = (LayoutInflater) anchorView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View layout = inflater.inflate(R.layout.layout_popup_edit_profile, null);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(layout);

        int[] location = new int[2];
        editProfileLayout.getLocationInWindow(location);
        int anchorY = location[1];
        System.out.println("Position Y:" + anchorY);// location[0] x, location[1] y co-ordinates of view on screen

        final DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        boolean isTablet = appContext.getResources().getBoolean(R.bool.isTablet);
        double multiplyFactor = 2.2;
        if (isTablet) {
            multiplyFactor = 2.4;
        }
        // Example: a phone screen 1920 px tall gives 1920 × 2.2 / 3 = 1408. A layout at y 1200
        // that is 300 px tall ends at 1500, which is more than 1408, so the popup opens upward
        // with offset -400.
        int yvalue = (int) ((metrics.heightPixels * multiplyFactor) / 3);

        System.out.println("Height:" + yvalue);

        int popMargin = 20;
        int overlapOffset = editProfileLayout.getHeight() - popMargin;
        // menuHeight is only printed; the placement does not use it.
        int menuHeight = popupWindow.getContentView().getMeasuredHeight();
        System.out.println("Menu:" + menuHeight);

        if (anchorY + editProfileLayout.getHeight() > yvalue) {
            // Open top
            int openTopHeight = -400;
            if (isTablet) {
                openTopHeight = -300;
            }
            popupWindow.showAsDropDown(editProfileLayout, 0, openTopHeight);
            System.out.println("Open Top");
        } else {
            // Open bottom
            int openBottomHeight = overlapOffset * (-1);
            // showAsDropDown places the popup's top at the anchor's bottom plus the offset. With a
            // 300 px layout the offset is -280, so the popup starts 20 px below the layout's top
            // and covers the layout.
            popupWindow.showAsDropDown(editProfileLayout, 0, openBottomHeight);
            System.out.println("Open Bottom");
        }

        View container;
        // Above API 22 the popup content sits inside one more wrapper view, so the window root
        // that holds the WindowManager.LayoutParams is two parents up instead of one.
        if (Build.VERSION.SDK_INT > 22) {
            container = (View) popupWindow.getContentView().getParent().getParent();
        } else {
            container = (View) popupWindow.getContentView().getParent();
        }

        final WindowManager windowManager = (WindowManager) anchorView.getContext().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) container.getLayoutParams();
        // FLAG_DIM_BEHIND with dimAmount 0.3 darkens the activity behind the popup, and
        // updateViewLayout applies the changed params to the window already shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | layoutParams.flags;
        layoutParams.dimAmount = 0.3f;

        windowManager.updateViewLayout(container, layoutParams);
        final LinearLayout takePhotoLayout = popupWindow.getContentView().findViewById(R.id.menuTakeProfilePic);
        final LinearLayout selectPhotoLayout = popupWindow.getContentView().findViewById(R.id.menuSelectProfilePic);
        final LinearLayout removePhotoLayout = popupWindow.getContentView().findViewById(R.id.menuRemoveProfilePic);
        // Remove appears only while a picture is known; it calls uploadProfilePic with an empty
        // path and "Yes".
        if (profilePicUrl.equalsIgnoreCase("")) {
            removePhotoLayout.setVisibility(View.GONE);
        } else {
            removePhotoLayout.setVisibility(View.VISIBLE);
        }


        takePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // From API 23 permissions are requested at runtime: the camera option asks for
                // storage and camera with code 1. Older versions start the camera directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean permissionsGranted = ensureStoragePermissions();
                    if (permissionsGranted) {
                        launchCameraCapture();
                    }
                } else {
                    launchCameraCapture();
                }
            }
        });

        selectPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The gallery option asks for storage with code 102 from API 23, and older
                // versions open the picker directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkStorageAndOpenGallery();
                } else {
                    openImagePicker();
                }
            }
        });

        removePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                uploadProfilePic("", "Yes");
            }
        });
    }


    /**
     * This is the custom-field camera. It sets up the MediaStore row the same way as
     * launchCameraCapture, but request 321 uploads the photo to the field through uploadFieldFile
     * instead of cropping it.
     */
    public void launchCameraWithPermission() {
        long millisecond = helper.getCurrentTimeMillis();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String title = String.valueOf(millisecond) + ".jpg";
        System.out.println("File Name -- " + title);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, 321);
    }

    /**
     * This is the profile-photo gallery. From API 23 it only shows a snackbar when storage is not
     * granted; otherwise it picks an image with request 103, which is later cropped. Any exception
     * from starting the picker is swallowed, so nothing happens if no app can handle it.
     */
    public void openImagePicker() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ViewGroup contentRoot = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(contentRoot, appContext.getResources().getString(R.string.storage_permission_for_photo_msg));
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 103);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 103);
            }
        } catch (Exception e) {
        }


    }


    /**
     * This works like openImagePicker but uses request 1034, so the picked image is uploaded to
     * the custom field instead of being cropped as the profile photo.
     */
    public void openGalleryForUpload() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ViewGroup contentRoot = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(contentRoot, appContext.getResources().getString(R.string.storage_permission_for_photo_msg));
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1034);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1034);
            }
        } catch (Exception e) {
        }


    }

    /**
     * Shows the screen for a title from screenNames; an unknown title switches no screen. Next is
     * made clickable in every case, undoing the setClickable(false) applied before a step is saved
     * or skipped.
     */
    public void showScreen(String screenName, int onBoardingStep) {
        if (screenName.equalsIgnoreCase("Edit Profile")) {
            showEditProfileScreen(onBoardingStep);
        } else if (screenName.equalsIgnoreCase("Custom Edit Profile")) {
            showCustomFieldScreen(onBoardingStep);
        } else if (screenName.equalsIgnoreCase("Industry")) {
            showIndustryScreen(onBoardingStep);
        } else if (screenName.equalsIgnoreCase("Interest")) {
            showInterestScreen(onBoardingStep);
        } else if (screenName.equalsIgnoreCase("Looking for/Offering")) {
            showLookingForOfferingScreen(onBoardingStep);
        }

        nextLabel.setClickable(true);
    }

    /**
     * This is the last screen by construction, so Next reads Finish. It reuses the industry
     * container, hiding the industry part and showing the looking-for/offering part. Skip is
     * hidden when isLookingForMandatory is "YES".
     */
    public void showLookingForOfferingScreen(int onBoardingStep) {
        nextLabel.setText(getResources().getString(R.string.onboarding_finish));
        skipLabel.setText(getResources().getString(R.string.onboarding_skip));
        pageIndicator.setSelected(onBoardingStep - 1);
        if (helper.getPreference("isLookingForMandatory").equalsIgnoreCase("YES")) {
            skipLabel.setVisibility(View.INVISIBLE);
            skipLabel.setClickable(false);
        } else {
            skipLabel.setVisibility(View.VISIBLE);
            skipLabel.setClickable(true);
        }

        backButton.setVisibility(View.VISIBLE);
        interestScreen.setVisibility(View.GONE);
        editProfileScreen.setVisibility(View.GONE);
        industryLayout.setVisibility(View.GONE);
        industryScreen.setVisibility(View.VISIBLE);
        lookingForOfferingLayout.setVisibility(View.VISIBLE);
        customFieldScreen.setVisibility(View.GONE);

        // The heading uses the looking-for title, then the offering title, then the default text,
        // whichever is first non-empty.
        if (helper.getPreference("looking_for_onboarding_title") != null && !helper.getPreference("looking_for_onboarding_title").equalsIgnoreCase("")) {
            headingLabel.setText(helper.getPreference("looking_for_onboarding_title"));
        } else if (helper.getPreference("offering_onboarding_title") != null && !helper.getPreference("offering_onboarding_title").equalsIgnoreCase("")) {
            headingLabel.setText(helper.getPreference("offering_onboarding_title"));
        } else {
            headingLabel.setText(getResources().getString(R.string.onboarding_lookingfor_offering_screen_msg));
        }

    }

    /**
     * Next reads Finish when this is the last step. Each visit loads another page if paging is not
     * finished, so the first visit fetches page 0 and a later visit fetches currentInterestPage
     * and appends it.
     */
    public void showInterestScreen(int onBoardingStep) {
        if (screenCount == currentStep) {
            nextLabel.setText(getResources().getString(R.string.onboarding_finish));
        } else {
            nextLabel.setText(getResources().getString(R.string.onboarding_next));
        }

        if (!interestLastPageReached) {
            loadInterests(currentInterestPage, "");
        }
        skipLabel.setText(getResources().getString(R.string.onboarding_skip));
        backButton.setVisibility(View.VISIBLE);
        pageIndicator.setSelected(onBoardingStep - 1);
        editProfileScreen.setVisibility(View.GONE);
        industryScreen.setVisibility(View.GONE);
        customFieldScreen.setVisibility(View.GONE);
        interestScreen.setVisibility(View.VISIBLE);

        if (helper.getPreference("interest_onboarding_title") != null && !helper.getPreference("interest_onboarding_title").equalsIgnoreCase("")) {
            headingLabel.setText(helper.getPreference("interest_onboarding_title"));
        } else {
            headingLabel.setText(getResources().getString(R.string.onboarding_interest_screen_msg));
        }

        // The count includes interests carried over from the profile; for example, two preselected
        // interests show "2/8 chosen".
        chosenCountLabel.setText(selectedInterests.size() + "/8 " + getResources().getString(R.string.chosen));

        // A mandatory interest appends " *" to the heading and hides Skip, so the user can only
        // move on through Next, which validates.
        if (helper.getPreference("isInterestMandatory").equalsIgnoreCase("YES")) {
            headingLabel.setText(headingLabel.getText().toString()+" *");
            skipLabel.setVisibility(View.INVISIBLE);
            skipLabel.setClickable(false);
        } else {
            skipLabel.setVisibility(View.VISIBLE);
            skipLabel.setClickable(true);
        }



    }

    /**
     * This is step 1. Next becomes Finish only when Edit Profile is the only screen. Skip turns
     * into Logout and stays visible, the back button is hidden, and the scroll view jumps to the
     * top.
     */
    public void showEditProfileScreen(int onBoardingStep) {
        if (screenCount == 1) {
            nextLabel.setText(getResources().getString(R.string.onboarding_finish));
        } else {
            nextLabel.setText(getResources().getString(R.string.onboarding_next));
        }
        skipLabel.setText(getResources().getString(R.string.onboarding_logout));
        skipLabel.setVisibility(View.VISIBLE);
        skipLabel.setClickable(true);
        backButton.setVisibility(View.INVISIBLE);
        pageIndicator.setSelected(onBoardingStep - 1);
        industryScreen.setVisibility(View.GONE);
        interestScreen.setVisibility(View.GONE);
        customFieldScreen.setVisibility(View.GONE);
        scrollView.scrollTo(0, 0);
        scrollView.fullScroll(View.FOCUS_UP);
        editProfileScreen.setVisibility(View.VISIBLE);
        headingLabel.setText(getResources().getString(R.string.onboarding_edit_profile_screen_msg));
    }


    /**
     * Shows the industry part of the shared container and hides the looking-for/offering part, the
     * reverse of showLookingForOfferingScreen. Skip is hidden when isIndustryMandatory is "YES".
     */
    public void showIndustryScreen(int onBoardingStep) {
        if (screenCount == currentStep) {
            nextLabel.setText(getResources().getString(R.string.onboarding_finish));
        } else {
            nextLabel.setText(getResources().getString(R.string.onboarding_next));
        }
        skipLabel.setText(getResources().getString(R.string.onboarding_skip));
        if (helper.getPreference("isIndustryMandatory").equalsIgnoreCase("YES")) {
            skipLabel.setVisibility(View.INVISIBLE);
            skipLabel.setClickable(false);
        } else {
            skipLabel.setVisibility(View.VISIBLE);
            skipLabel.setClickable(true);
        }

        backButton.setVisibility(View.VISIBLE);
        pageIndicator.setSelected(onBoardingStep - 1);
        interestScreen.setVisibility(View.GONE);
        editProfileScreen.setVisibility(View.GONE);
        customFieldScreen.setVisibility(View.GONE);
        lookingForOfferingLayout.setVisibility(View.GONE);
        industryScreen.setVisibility(View.VISIBLE);
        industryLayout.setVisibility(View.VISIBLE);

        if (helper.getPreference("industry_onboarding_title") != null && !helper.getPreference("industry_onboarding_title").equalsIgnoreCase("")) {
            headingLabel.setText(helper.getPreference("industry_onboarding_title"));
        } else {
            headingLabel.setText(getResources().getString(R.string.onboarding_industry_screen_msg));
        }

    }

    /**
     * Rebuilds customAdapter on each visit, with Skip acting as Logout as on step 1. customFields
     * becomes a new list of the same field objects as customFieldList, so values typed earlier
     * survive going back and forward while the order is re-sorted by position. With no custom
     * fields the adapter stays null, and onFieldValueChanged then ignores edits.
     */
    public void showCustomFieldScreen(int onBoardingStep) {
        if (screenCount == currentStep) {
            nextLabel.setText(getResources().getString(R.string.onboarding_finish));
        } else {
            nextLabel.setText(getResources().getString(R.string.onboarding_next));
        }
        skipLabel.setText(getResources().getString(R.string.onboarding_logout));
        skipLabel.setVisibility(View.VISIBLE);
        skipLabel.setClickable(true);
        backButton.setVisibility(View.VISIBLE);
        pageIndicator.setSelected(onBoardingStep - 1);
        interestScreen.setVisibility(View.GONE);
        editProfileScreen.setVisibility(View.GONE);
        industryScreen.setVisibility(View.GONE);
        lookingForOfferingLayout.setVisibility(View.GONE);
        customFieldScreen.setVisibility(View.VISIBLE);
        headingLabel.setText(getResources().getString(R.string.onboarding_custom_editprofile_screen_msg));

        // customAdapter is cleared first, so a list that has become empty leaves no stale adapter
        // for onFieldValueChanged or submitOnboardingStep to use.
        customAdapter = null;
        if (customFieldList != null && !customFieldList.isEmpty()) {
            helper.prepareProfileFields(customFieldList);
            customFields = new ArrayList<>();
            customFields.addAll(customFieldList);

            Collections.sort(customFieldList, new Comparator<UserProfileField>() {
                /*   int Compare to decide weather come before or after
                    Negative Value --> o1 come first
                    zero value --> o1 and o2 equal
                    positive value --> o2 come first
                     */
                @Override
                public int compare(UserProfileField o1, UserProfileField o2) {
                    return o1.getPosition().compareTo(o2.getPosition());
                }
            });

            Collections.sort(customFields, new Comparator<UserProfileField>() {
                /*   int Compare to decide weather come before or after
                    Negative Value --> o1 come first
                    zero value --> o1 and o2 equal
                    positive value --> o2 come first
                     */
                @Override
                public int compare(UserProfileField o1, UserProfileField o2) {
                    return o1.getPosition().compareTo(o2.getPosition());
                }
            });
            customAdapter = new ProfileFieldAdapter(hostActivity, null, appContext, "onboarding", customFieldList, customFields);
            customRecycler.setAdapter(customAdapter);
        }


    }

    /**
     * Registers this activity for the nine clickable views handled in onClick. It runs last in
     * onCreate, after the views are bound and the profile request has started.
     */
    public void setClickListeners() {

        nextLabel.setOnClickListener(this);
        skipLabel.setOnClickListener(this);
        backButton.setOnClickListener(this);
        profileFrame.setOnClickListener(this);
        countryEdit.setOnClickListener(this);
        stateEdit.setOnClickListener(this);
        industrySpinner.setOnClickListener(this);
        offeringSpinner.setOnClickListener(this);
        lookingForSpinner.setOnClickListener(this);
    }

}
