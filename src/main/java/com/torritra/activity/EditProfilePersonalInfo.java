/*
 * Edits the user's profile: it fetches it from the server, fills fixed text fields plus a
 * server-defined field list, saves edits, and uploads or removes the profile picture. onCreate
 * wires the views, then the reply to fetchProfile sets profileData. bindProfileToViews copies that
 * data into the widgets and starts loadProfileFields, which sorts the fields off the main thread
 * and builds a ProfileFieldAdapter. Camera, gallery, file-chooser and crop screens start with
 * distinct request codes, and onActivityResult routes each result by code to uploadProfilePicture
 * or helper.uploadFieldFile. Changes reach other screens through static listener fields, and this
 * instance registers itself in two static fields of its own.
 */
package com.torritra.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.torritra.agenda.ProfileFieldAdapter;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.api.ProfileCache;
import com.torritra.fragment.AttendeeProfileFragment;
import com.torritra.fragment.FragmentDrawer;
import com.torritra.listeners.BookmarkListener;
import com.torritra.listener.DialogActionListener;
import com.torritra.listeners.ProfileDataListener;
import com.torritra.listeners.ProfileEditListener;
import com.torritra.listener.UploadProgressListener;
import com.torritra.helper.CircularImageView;
import com.torritra.helper.FilePathHelper;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.SelectionHelper;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Data;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.ProfilePictures;
import com.torritra.reponsemodels.UserProfileField;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the click, focus, field-edit, country/state and upload-progress callbacks itself.
 * Every listener set in initViews, and every caller reaching this screen through the static fields
 * below, calls back into this one instance.
 */
public class EditProfilePersonalInfo extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, ProfileEditListener, SelectionHelper.CountryStateListener, UploadProgressListener {


    private RelativeLayout relBlank;
    private LinearLayout linEditProfile;
    private LinearLayout linConnectElseWhere;
    private LinearLayout linAddress;

    private TextView tvPersonal, tvGender;
    private TextView tvProfessional, tvAddress;
    private TextView tvConnectElseWhere;

    private CircularImageView ivGroupImage;
    private EditText etFirstname, etLastname, etAbout, etDesignation, etOrganisation, etCountry, etState, etCity, etFacebook, etLinkedin, etTwitter;
    private RadioGroup rgGender;
    private RadioButton radioMale, radioFemale;
    private FrameLayout frmProfile;
    private Button btnSaveChanges;
    private TextInputLayout inputFirstName, inputLastName, inputAbout, inputDesignation, inputOrganisation, inputCountry, inputState, inputCity;
    private TextInputLayout inputFacebook, inputLinkedin, inputTwitter;
    private TextView toolbarTitle;


    /**
     * Each text field has an inactive and an active underline view. onFocusChange toggles which of
     * the pair is visible, and initViews tints the active ones with the theme color.
     */
    private View lnameInactiveLine, lnameActiveLine, fnameActiveLine, fnameInactiveLine, aboutInactiveLine, aboutActiveLine, designationInactiveLine, designationActiveLine, organisationInactiveLine, organisationActiveLine;
    private View countryInactiveLine, countryActiveLine, stateInactiveLine, stateActiveLine, cityInactiveLine, cityActiveLine, facebookInactiveLine;
    private View facebookActiveLine, twitterInactiveLine, twitterActiveLine, linkedinInactiveLine, linkedinActiveLine;

    /**
     * Camera actions check and request both permissions together. The two request helpers below
     * walk this same array and differ only in the request code they pass.
     */
    String[] permissionsRequiredForCamera = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private GeneralHelper helper;
    private ApiService2 apiService;
    private ProfileCache profileCache;
    private Typeface typeface;
    private Activity activity;
    private Context appContext;
    private int themeColor;
    private Toolbar toolbarActionBar;
    private ColorStateList radioColorStates;
    private Data profileData;

    /**
     * selectedCountry and selectedState are passed to the selection screen as its current choice.
     * They are set from the profile in bindProfileToViews and from that screen's answer in
     * onCountryOrStateSelected. selectedImagePath holds the path of the last cropped file, which
     * is decoded for display after a successful upload.
     */
    private String selectedCountry = "";
    private String selectedState = "";
    private String selectedImagePath = "";
    /**
     * Set by the two takePhoto methods before the camera starts and read back in onActivityResult.
     * The photo is located through this uri rather than through the returned intent.
     */
    private Uri cameraImageUri;
    private LoadingDialog loadingDialog;

    private ProgressBar progressBar;


    /**
     * Public and static so code outside this activity can reach the live instance. onCreate sets
     * both fields and onDestroy clears them, so callers should null-check them before use.
     */
    public static ProfileEditListener imageSourceListener;
    public static UploadProgressListener uploadProgressListener;

    private RelativeLayout mainLayout;
    private SelectionHelper.CountryStateListener selectionListener;
    /**
     * profileFields is the list the adapter displays. originalProfileFields is a separate list
     * built in loadProfileFields from the same element objects, so a value set on an element
     * through one list is seen through the other. originalProfileFields is what saveProfile and
     * the field-file uploads send.
     */
    private List<UserProfileField> profileFields = new ArrayList<>();
    private ArrayList<UserProfileField> originalProfileFields = new ArrayList<>();
    private RecyclerView formRecycler;
    private ProfileFieldAdapter formAdapter;
    private HashMap<Integer, EditText> viewsHashMap = new HashMap<>();
    private HashMap<Integer, String> valueHashMap = new HashMap<>();
    private ProfileDataListener fieldsListener;
    private RadioButton otherRadio;
    /**
     * Set by chooseImageSource and handed to helper.uploadFieldFile when the camera (321), gallery
     * (1031) or file chooser (805) result arrives. It therefore refers to the field from the
     * latest chooseImageSource call.
     */
    private ProfileFieldAdapter.ImageSourceCallback pendingImageCallback;


    /**
     * firstNameValue keeps the trimmed first name for the initials avatar. initialsAvatarUrl and
     * profilePictureUrl are filled by bindProfileToViews. An empty profilePictureUrl hides the
     * remove-picture option in popupImageSelection.
     */
    private String targetId = "", firstNameValue = "", initialsAvatarUrl = "", profilePictureUrl = "";
    private Bitmap profileBitmap;


    /**
     * Wraps the base context with the stored locale before the activity inflates anything, so
     * resources and strings resolve in that language from the first lookup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.setLocale(base));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // helper must exist before anything else here, because the theme color, typeface and
        // preferences below all come from it.
        helper = new GeneralHelper(this);
        helper.initActivity(this, this);
        setContentView(R.layout.activity_edit_profile_new);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        appContext = getApplicationContext();
        activity = EditProfilePersonalInfo.this;

        // Registers this instance in the static fields and captures the fragment's current data
        // listener once. If that listener is null at this moment, saveProfile skips notifying it
        // for the life of this screen.
        imageSourceListener = this;
        uploadProgressListener = this;
        selectionListener = this;
        fieldsListener = AttendeeProfileFragment.currentDataListener;

        // Color.parseColor throws IllegalArgumentException on an empty or malformed value, so the
        // THEME_COLOR preference must hold a valid color string before this screen opens.
        themeColor = Color.parseColor(helper.getPreference(Utility.THEME_COLOR));
        GeneralHelper.setStatusBarColor(getApplicationContext(), getWindow(), true, R.color.transparent);


        typeface = helper.getTypeface(Utility.FONT_REGULAR);
        // ColorStateList picks the first state set that matches. The unchecked entry (minus
        // state_checked) therefore gives grey and the checked entry gives the theme color. The
        // three gender radios share this list.
        radioColorStates = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        Color.parseColor("#BDBDBD"), //unchecked
                        Color.parseColor(helper.getPreference(Utility.THEME_COLOR)) //checked

                }
        );

        // Only targetId is used further on. A missing or empty value means no profile request is
        // made from onCreate and the views stay unfilled.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.get("camefrom") != null) {
                String camefrom = extras.getString("camefrom", "");
            }
            if (extras.get("targetId") != null) {
                targetId = extras.getString("targetId");
            }
        }

        initViews();

        ((FrameLayout.LayoutParams) mainLayout.getLayoutParams()).setMargins(0, -helper.getStatusBarHeight(getApplicationContext()), 0, 0);

        // bindProfileToViews does nothing while profileData is null, as it is at this point.
        // fetchProfile calls it again once the server reply sets profileData. initViews must run
        // before either call, because both write into the views it finds.
        bindProfileToViews();

        if (targetId != null && !targetId.isEmpty())
            fetchProfile(targetId);
    }

    /**
     * Collects the not-yet-granted entries of permissionsRequiredForCamera. If any remain, it asks
     * for them with request code 1 and returns false, and onRequestPermissionsResult then
     * continues with takePhotoForCrop. It returns true only when both are already granted.
     * Example: with camera granted and storage not, it requests only storage and returns false.
     */
    private boolean requestCameraAndStoragePermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissionsRequiredForCamera) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    /**
     * Same check as above, but it requests with code 2, whose result handler continues with
     * takePhotoForUpload for a profile field instead of a crop.
     */
    private boolean requestCameraAndStoragePermissionsForCapture() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissionsRequiredForCamera) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 2);
            return false;
        }
        return true;
    }

    /**
     * Opens the uCrop screen on the picked or captured image. The output always goes to the same
     * file in the app cache directory, so each crop overwrites the previous one. The result comes
     * back to onActivityResult under UCrop.REQUEST_CROP.
     */
    private void startCrop(@NonNull Uri uri) {
        String destinationFileName = "SampleCropImage.jpg";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));


        // Starts with a square frame and caps the result at 200 by 200 pixels. Free-style cropping
        // lets the user resize the frame, while the cap still scales the output down; a 600 by 400
        // selection, for example, ends at most 200 by 133.
        uCrop.withAspectRatio(1f, 1f);
        uCrop.withMaxResultSize(200, 200);
        UCrop.Options options = new UCrop.Options();
        options.setFreeStyleCropEnabled(true);
        options.setToolbarColor(themeColor);
        options.setStatusBarColor(themeColor);
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        // White toolbar widgets are drawn over the theme-colored toolbar and status bar set just
        // above.
        options.setToolbarWidgetColor(Color.parseColor("#FFFFFF"));
        uCrop.withOptions(options);
        uCrop.start(EditProfilePersonalInfo.this);

    }

    /**
     * Entry point for a profile field that wants a file. It remembers the callback, then requires
     * camera and storage permission whatever the source. "CAMERA" and "GALLERY" are matched
     * ignoring case, and any other value opens the generic file chooser. imageSourceValue must not
     * be null, since equalsIgnoreCase is called on it.
     */
    public void chooseImageSource(ProfileFieldAdapter.ImageSourceCallback imageSourceCallback, String imageSourceValue) {
        pendingImageCallback = imageSourceCallback;
        if (
                requestCameraAndStoragePermissionsForCapture()) {
            if (imageSourceValue.equalsIgnoreCase("CAMERA"))
                takePhotoForUpload();
            else if (imageSourceValue.equalsIgnoreCase("GALLERY"))
                openGalleryForUpload();
            else
                openFileChooser();
        }

    }

    /**
     * When storage is denied, it asks only for storage with request code 102, and the result
     * handler opens the gallery if the user grants it. With permission already held, it opens the
     * gallery for cropping straight away.
     */
    public void openGalleryWithPermission() {
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            //You do not have permission
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        } else {
            openGalleryForCrop();
        }
    }

    /**
     * Accepts any MIME type through a system chooser. The result arrives under request code 805
     * and is uploaded as a file for the pending profile field.
     */
    public void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "Choose a file"), 805);
    }


    /**
     * Requires a connection; offline it only shows a snackbar. Online it shows a non-cancelable
     * loading dialog and builds the request body through the helper from originalProfileFields and
     * the adapter's field errors. It then posts that body as "edit_profile_v2". formAdapter must
     * already exist, so this runs after loadProfileFields has finished.
     */
    public void saveProfile() {
        if (NetworkUtil.isConnected(appContext)) {
            final BodyParameterClass bpc;
            try {
                loadingDialog = new LoadingDialog(this, false);
                loadingDialog.show();
                loadingDialog.setCancelable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null body means no request is made from here. The loading dialog has been passed
            // to the helper along with the fields.
            bpc = helper.buildProfileBody(activity, appContext, "", null, originalProfileFields, loadingDialog, -100, "", "editprofile", formAdapter.fieldErrors);

            if (bpc != null) {

                helper.saveOnBoardingData(EditProfilePersonalInfo.this, getApplicationContext(), "edit_profile_v2", bpc, new BookmarkListener() {
                    @Override
                    public void refreshSelectionLabels(boolean status) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (status) {
                            if (profileData != null) {
                                profileData.setFirstName(bpc.firstName);
                                profileData.setLastName(bpc.lastName);
                                profileData.setAbout(bpc.about);
                                profileData.setDesignation(bpc.designation);
                                profileData.setOrganisationName(bpc.organisation_name);
                                profileData.setCountry(bpc.country);
                                profileData.setState(bpc.state);
                                profileData.setCity(bpc.city);
                                profileData.setGender(bpc.gender);
                                profileData.setLinkdinUrl(bpc.linkdin_url);
                                profileData.setFacebookUrl(bpc.facebook_url);
                                profileData.setTwitterUrl(bpc.twitter_url);

                                // Both receivers are notified only when profileData exists, while
                                // finish runs after any successful save.
                                if (AttendeeProfileFragment.currentProfileFragment != null)
                                    AttendeeProfileFragment.currentProfileFragment.onProfileUpdated(profileData, null);

                                if (fieldsListener != null)
                                    fieldsListener.onFieldsUpdated(originalProfileFields);
                            }
                            finish();
                        }
                    }
                });

            }

        } else {
            // The first child of the content frame is this activity's inflated root, used as the
            // snackbar's parent. The same lookup appears wherever a snackbar is shown in this
            // class.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            helper.showSnackbar(viewGroup, getResources().getString(R.string.internet_err));
        }
    }


    /**
     * Called by the adapter when a field value changes. The value goes into phoneCode for the
     * field whose default id is "4" and into fieldValue for all others. Position -1, or any
     * position at or past the list size, is ignored.
     */
    @Override
    public void onFieldValueChanged(int position, String value) {
        if (position != -1 && formAdapter != null && profileFields != null && profileFields.size() > position) {
            if (profileFields.get(position).getDefaultFieldId() != null &&
                    profileFields.get(position).getDefaultFieldId().equalsIgnoreCase("4")) {
                profileFields.get(position).setPhoneCode(value);
            } else {
                profileFields.get(position).setFieldValue(value);
            }
            // Rebinds the edited row at once so it shows the new value.
            formAdapter.notifyItemChanged(position);

            // After 500 ms, two more rows may be rebound. A change in the field with default id
            // "9" rebinds the first field with id "10". A change in "9" or "10" rebinds the first
            // field with id "11". Each loop stops at its first match, so only one row per id is
            // refreshed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (profileFields.get(position).getDefaultFieldId() != null &&
                            profileFields.get(position).getDefaultFieldId().equalsIgnoreCase("9")) {
                        for (int i = 0; i < profileFields.size(); i++) {
                            if (profileFields.get(i).getDefaultFieldId() != null &&
                                    profileFields.get(i).getDefaultFieldId().equalsIgnoreCase("10")) {
                                formAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }

                    if (profileFields.get(position).getDefaultFieldId() != null &&
                            (profileFields.get(position).getDefaultFieldId().equalsIgnoreCase("9") || profileFields.get(position).getDefaultFieldId().equalsIgnoreCase("10"))) {
                        for (int i = 0; i < profileFields.size(); i++) {
                            if (profileFields.get(i).getDefaultFieldId() != null &&
                                    profileFields.get(i).getDefaultFieldId().equalsIgnoreCase("11")) {
                                formAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }

                }
            }, 500);
        }
    }

    /**
     * Receives the choice from the country/state screen; the selection name is matched ignoring
     * case. A new country clears state and city, a new state clears city only, and any other
     * selection returns without changes. If some view holds focus, it loses it and the method
     * returns; otherwise the three address fields are unfocused directly.
     */
    @Override
    public void onCountryOrStateSelected(String selection, String value) {

        View view = activity.getCurrentFocus();
        if (selection.equalsIgnoreCase("country")) {
            selectedCountry = value;
            etCountry.setText(value);
            etState.setText("");
            etCity.setText("");

            if (view != null) {
                view.clearFocus();
                return;
            }
        } else if (selection.equalsIgnoreCase("state")) {
            selectedState = value;
            etState.setText(value);
            etCity.setText("");
            if (view != null) {
                view.clearFocus();
                return;
            }

        } else {
            return;
        }
        etCountry.clearFocus();
        etState.clearFocus();
        etCity.clearFocus();
    }


    /**
     * Looks up the file path stored in the media provider's DATA column for the uri. It returns an
     * empty string for a null uri and null when the resolver gives no cursor. Only the first row
     * is read, so the uri must resolve to at least one row.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String result = "";

        if (contentUri != null) {
            // The code below will retrieve actual path from URI
            String[] proj = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            } else {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Gets the service and profile-cache singletons, finds every view, and applies the theme
     * color, typeface and listeners. It must run after themeColor and typeface are set in onCreate
     * and before bindProfileToViews writes into these views.
     */
    public void initViews() {
        apiService = ApiService2.getInstance(appContext);
        profileCache = ProfileCache.getInstance(appContext, "user_profile");
        profileCache.open();
        profileCache.load();

        toolbarActionBar = findViewById(R.id.toolbar_create_post);
        setSupportActionBar(toolbarActionBar);
        relBlank = findViewById(R.id.relBlank);

        formRecycler = findViewById(R.id.recycleForm);
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        formRecycler.setLayoutManager(layoutManager);
        formRecycler.setNestedScrollingEnabled(false);

        mainLayout = findViewById(R.id.relEditProfileMain);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        linEditProfile = findViewById(R.id.linEditProfile);
        tvPersonal = findViewById(R.id.tvPersonal);
        toolbarTitle = findViewById(R.id.toolbar_title);
        tvGender = findViewById(R.id.tvGender);
        tvProfessional = findViewById(R.id.tvProfessional);
        tvAddress = findViewById(R.id.tvAddress);
        tvConnectElseWhere = findViewById(R.id.tvConnectElsewhere);

        // The toolbar's back arrow closes the screen without saving.
        toolbarActionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarTitle.setText(getResources().getString(R.string.edit_profile));

        toolbarTitle.setTypeface(typeface);
        toolbarActionBar.setBackgroundColor(themeColor);


        lnameInactiveLine = findViewById(R.id.lnameInactive);
        lnameActiveLine = findViewById(R.id.lnameActive);
        fnameActiveLine = findViewById(R.id.fnameActive);
        fnameInactiveLine = findViewById(R.id.fnameInactive);
        aboutInactiveLine = findViewById(R.id.aboutInactive);
        aboutActiveLine = findViewById(R.id.aboutActive);
        designationInactiveLine = findViewById(R.id.designationInactive);
        designationActiveLine = findViewById(R.id.designationActive);
        organisationInactiveLine = findViewById(R.id.organisationInactive);
        organisationActiveLine = findViewById(R.id.organisationActive);
        countryInactiveLine = findViewById(R.id.countryInactive);
        countryActiveLine = findViewById(R.id.countryActive);
        stateInactiveLine = findViewById(R.id.stateInactive);
        stateActiveLine = findViewById(R.id.stateActive);
        cityInactiveLine = findViewById(R.id.cityInactive);
        cityActiveLine = findViewById(R.id.cityActive);
        facebookInactiveLine = findViewById(R.id.fbInactive);
        facebookActiveLine = findViewById(R.id.fbActive);
        twitterInactiveLine = findViewById(R.id.twitterInactive);
        twitterActiveLine = findViewById(R.id.twitterActive);
        linkedinInactiveLine = findViewById(R.id.linkedinInactive);
        linkedinActiveLine = findViewById(R.id.linkedinActive);


        tvPersonal.setTextColor(themeColor);
        tvGender.setTextColor(themeColor);
        tvProfessional.setTextColor(themeColor);
        tvAddress.setTextColor(themeColor);
        tvConnectElseWhere.setTextColor(themeColor);


        ivGroupImage = findViewById(R.id.ivGroupImage);
        etFirstname = findViewById(R.id.etFirstName);
        etLastname = findViewById(R.id.etLastName);
        etAbout = findViewById(R.id.etAbout);
        etOrganisation = findViewById(R.id.etOrganisation);
        etCountry = findViewById(R.id.etCountry);
        etState = findViewById(R.id.etState);
        etCity = findViewById(R.id.etCity);
        etFacebook = findViewById(R.id.etFacebook);
        etTwitter = findViewById(R.id.etTwitter);
        etLinkedin = findViewById(R.id.etLinkedin);
        etDesignation = findViewById(R.id.etDesignation);
        radioMale = findViewById(R.id.radioMale);
        radioFemale = findViewById(R.id.radioFemale);
        otherRadio = findViewById(R.id.radioOther);
        rgGender = findViewById(R.id.rgGender);
        linConnectElseWhere = findViewById(R.id.linConnectElseWhere);
        linAddress = findViewById(R.id.linAddress);
        frmProfile = findViewById(R.id.frmProfile);
        btnSaveChanges = findViewById(R.id.btnSaveChanges);
        inputFirstName = findViewById(R.id.inputfirstName);
        inputLastName = findViewById(R.id.inputlastName);
        inputAbout = findViewById(R.id.inputAbout);
        inputDesignation = findViewById(R.id.inputDesignation);
        inputOrganisation = findViewById(R.id.inputOrganisation);
        inputCountry = findViewById(R.id.inputCountry);
        inputState = findViewById(R.id.inputState);
        inputCity = findViewById(R.id.inputCity);
        inputFacebook = findViewById(R.id.inputFacebook);
        inputLinkedin = findViewById(R.id.inputLinkedin);
        inputTwitter = findViewById(R.id.inputTwitter);


        // The default-country preference pre-fills the country field. bindProfileToViews later
        // replaces it with the profile's own country when one exists.
        if (helper.getPreference(Utility.DEFAULT_COUNTRY) != null && !helper.getPreference(Utility.DEFAULT_COUNTRY).isEmpty()) {
            etCountry.setText(helper.getPreference(Utility.DEFAULT_COUNTRY));
        }

        // The social-links block is always hidden. The address block is hidden only when the
        // stored event id equals "357", compared ignoring case. getPreference must not return null
        // for EVENT_ID here, since equalsIgnoreCase is called on its result.
        linConnectElseWhere.setVisibility(View.GONE);
        if (helper.getPreference(Utility.EVENT_ID).equalsIgnoreCase("357"))
            linAddress.setVisibility(View.GONE);
        else
            linAddress.setVisibility(View.VISIBLE);

        // The cast needs linEditProfile's background to be a GradientDrawable, which is then
        // recolored with the theme color. Any other drawable type would throw ClassCastException
        // here.
        GradientDrawable connectBackground = (GradientDrawable) linEditProfile.getBackground(); // cast will return drawable type, so change it to GradientDrawable.
        connectBackground.setColor(themeColor); // change the color.

        progressBar.getProgressDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);

        // All three gender radios share the same tint list. Only etCountry and etState get click
        // listeners, so tapping etCity does not open the selection screen.
        CompoundButtonCompat.setButtonTintList(radioMale, radioColorStates);
        CompoundButtonCompat.setButtonTintList(radioFemale, radioColorStates);
        CompoundButtonCompat.setButtonTintList(otherRadio, radioColorStates);
        btnSaveChanges.setOnClickListener(this);
        frmProfile.setOnClickListener(this);
        etCountry.setOnClickListener(this);
        etState.setOnClickListener(this);
        btnSaveChanges.setBackgroundColor(themeColor);

        fnameActiveLine.setBackgroundColor(themeColor);
        lnameActiveLine.setBackgroundColor(themeColor);

        aboutActiveLine.setBackgroundColor(themeColor);
        designationActiveLine.setBackgroundColor(themeColor);
        organisationActiveLine.setBackgroundColor(themeColor);
        countryActiveLine.setBackgroundColor(themeColor);
        stateActiveLine.setBackgroundColor(themeColor);
        cityActiveLine.setBackgroundColor(themeColor);
        facebookActiveLine.setBackgroundColor(themeColor);
        linkedinActiveLine.setBackgroundColor(themeColor);
        twitterActiveLine.setBackgroundColor(themeColor);

        // Each of the eleven text fields routes its focus changes to onFocusChange, which swaps
        // that field's underline pair.
        etFirstname.setOnFocusChangeListener(this);
        etLastname.setOnFocusChangeListener(this);
        etAbout.setOnFocusChangeListener(this);
        etDesignation.setOnFocusChangeListener(this);
        etOrganisation.setOnFocusChangeListener(this);


        etCountry.setOnFocusChangeListener(this);
        etState.setOnFocusChangeListener(this);
        etCity.setOnFocusChangeListener(this);
        etFacebook.setOnFocusChangeListener(this);
        etLinkedin.setOnFocusChangeListener(this);
        etTwitter.setOnFocusChangeListener(this);


        inputFirstName.setTypeface(typeface);
        inputLastName.setTypeface(typeface);
        inputAbout.setTypeface(typeface);
        inputDesignation.setTypeface(typeface);
        inputOrganisation.setTypeface(typeface);
        inputCountry.setTypeface(typeface);
        inputState.setTypeface(typeface);
        inputCity.setTypeface(typeface);
        inputFacebook.setTypeface(typeface);
        inputTwitter.setTypeface(typeface);
        inputLinkedin.setTypeface(typeface);

        // Each call parses the THEME_COLOR preference again, giving the same value already held in
        // themeColor.
        helper.setCursorColor(etFirstname, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(etLastname, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(etAbout, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(etDesignation, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(etOrganisation, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(etCountry, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(etState, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(etCity, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(etFacebook, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(etLinkedin, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setCursorColor(etTwitter, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));

        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), inputFirstName);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), inputLastName);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), inputAbout);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), inputDesignation);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), inputOrganisation);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), inputOrganisation);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), inputCountry);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), inputState);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), inputCity);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), inputFacebook);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), inputTwitter);
        helper.setInputLayoutColor(appContext.getResources().getColor(R.color.textPrimary), inputLinkedin);

    }

    /**
     * Prepares and sorts the server's field list on a background thread, then builds the adapter
     * on the main thread. Both lists end up ordered by getPosition ascending; positions 3, 1, 2
     * show as 1, 2, 3. getPosition must be non-null on every field, since compareTo is called on
     * it.
     */
    public void loadProfileFields() {
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {

                // profileFields becomes the very list held by profileData, so sorting it also
                // reorders profileData's list. originalProfileFields is a new list over the same
                // objects, filled after prepareProfileFields runs and sorted separately into the
                // same order.
                if (profileData.getUserProfileFields() != null) {
                    profileFields = new ArrayList<>();
                    originalProfileFields = new ArrayList<>();
                    profileFields = profileData.getUserProfileFields();
                    helper.prepareProfileFields(profileFields);
                    originalProfileFields.addAll(profileFields);
                    Collections.sort(profileFields, new Comparator<UserProfileField>() {
                        @Override
                        public int compare(UserProfileField o1, UserProfileField o2) {
                            return o1.getPosition().compareTo(o2.getPosition());
                        }
                    });
                    Collections.sort(originalProfileFields, new Comparator<UserProfileField>() {
                        @Override
                        public int compare(UserProfileField o1, UserProfileField o2) {
                            return o1.getPosition().compareTo(o2.getPosition());
                        }
                    });

                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                formAdapter = new ProfileFieldAdapter(activity, null, appContext, "EditProfile", profileFields, originalProfileFields);
                formRecycler.setAdapter(formAdapter);
                try {
                    btnSaveChanges.setVisibility(View.VISIBLE);
                    relBlank.setVisibility(View.GONE);
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute();

    }

    /**
     * Requests "my_profile_v2" for the given target behind a non-cancelable dialog. A 200 reply
     * with data replaces profileData and rebinds the views. Any other status shows the server's
     * error. A null reply or a network error just closes the dialog, and a network error also
     * prints its message.
     */
    public void fetchProfile(String targetId) {
        if (!targetId.equalsIgnoreCase("") && targetId != null) {

            if (NetworkUtil.isConnected(appContext)) {
                final LoadingDialog dialog = new LoadingDialog(EditProfilePersonalInfo.this, false);
                dialog.show();
                dialog.setCancelable(false);
                BodyParameterClass bpc = new BodyParameterClass(helper);
                bpc.target = targetId;

                apiService.callApi(activity, "my_profile_v2", bpc, new ApiCallback() {
                    @Override
                    public void onSuccess(MainResponse response) {
                        if (response != null) {
                            if (response.getStatus() != 200) {
                                try {
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                helper.showApiError(activity, appContext, "" + response.getStatus(), "" + response.getMessage());
                                return;
                            }
                            if (response.getData() != null) {
                                profileData = response.getData();
                                bindProfileToViews();
                            }
                            try {
                                if (dialog.isShowing())
                                    dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                if (dialog.isShowing())
                                    dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(String networkErrorMessage) {
                        try {
                            if (dialog.isShowing())
                                dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        System.out.println("Error onboarding - " + networkErrorMessage);
                    }
                });

            } else {
                // Without a connection or an id, no request is made, and only the activity-level
                // loadingDialog is closed if it is showing.
                try {
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates an empty MediaStore image row titled with the current time in milliseconds, for
     * example 12345.jpg, and asks the camera to write into it. The uri is kept in cameraImageUri
     * because onActivityResult reads the photo back from there under request code 123, which then
     * starts the crop.
     */
    public void takePhotoForCrop() {
        long time = helper.getCurrentTimeMillis();

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String fileName = String.valueOf(time) + ".jpg";

        System.out.println("File Name -- " + fileName);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        cameraImageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(cameraIntent, 123);
    }

    /**
     * Same capture flow, but under request code 321. Its result is uploaded as a file for the
     * pending profile field instead of being cropped.
     */
    public void takePhotoForUpload() {
        long time = helper.getCurrentTimeMillis();

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String fileName = String.valueOf(time) + ".jpg";

        System.out.println("File Name -- " + fileName);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        cameraImageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(cameraIntent, 321);
    }

    /**
     * Opens the image picker under request code 103 for the crop flow. On Android 6.0 and later,
     * storage permission is rechecked, and a snackbar explains when it is missing instead of
     * asking again. Earlier versions grant it at install. Any exception, such as no app handling
     * the pick intent, is caught with no further action.
     */
    public void openGalleryForCrop() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    //You already have permission
                    Intent intentGallery = new Intent(Intent.ACTION_PICK);
                    intentGallery.setType("image/*");
                    startActivityForResult(intentGallery, 103);
                } else {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup, appContext.getResources().getString(R.string.storage_permission_for_photo_msg));
                }
            } else {
                Intent intentGallery = new Intent(Intent.ACTION_PICK);
                intentGallery.setType("image/*");
                startActivityForResult(intentGallery, 103);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Same picker under request code 1031. The picked file is uploaded for the pending profile
     * field rather than cropped.
     */
    public void openGalleryForUpload() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    //You already have permission
                    Intent intentGallery = new Intent(Intent.ACTION_PICK);
                    intentGallery.setType("image/*");
                    startActivityForResult(intentGallery, 1031);
                } else {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup, appContext.getResources().getString(R.string.storage_permission_for_photo_msg));
                }
            } else {
                Intent intentGallery = new Intent(Intent.ACTION_PICK);
                intentGallery.setType("image/*");
                startActivityForResult(intentGallery, 1031);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Copies profileData into the widgets and loads the avatar, returning without changes while
     * profileData is null. The dynamic field list is started first but loads asynchronously, so
     * the fixed fields below are filled before the adapter arrives.
     */
    public void bindProfileToViews() {

        if (profileData != null && profileData.getUserProfileFields() != null) {
            loadProfileFields();

        }
        if (profileData != null) {
            // A null name becomes empty text. firstNameValue keeps its previous value when the
            // first name is null, and it feeds the initials avatar below.
            if (profileData.getFirstName() != null) {
                etFirstname.setText(profileData.getFirstName().trim());
                firstNameValue = profileData.getFirstName().trim();
            } else {
                etFirstname.setText("");
            }
            if (profileData.getLastName() != null) {
                etLastname.setText(profileData.getLastName().trim());
            } else {
                etLastname.setText("");
            }

            if (profileData.getDesignation() != null && !profileData.getDesignation().equalsIgnoreCase("")) {
                etDesignation.setText(profileData.getDesignation().trim());
            } else {
                etDesignation.setText("");
            }
            if (profileData.getOrganisationName() != null && !profileData.getOrganisationName().equalsIgnoreCase("")) {
                etOrganisation.setText(profileData.getOrganisationName().trim());
            } else {
                etOrganisation.setText("");

            }


            // Uses the first character of the trimmed first name only if it is a letter. For "
            // maria" the placeholder gets "M" and true; for "9lives" or an empty name it gets an
            // empty string and false.
            initialsAvatarUrl = !firstNameValue.trim().equals("") && GeneralHelper.isLetter("" + firstNameValue.trim().charAt(0))
                    ? GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, ("" + firstNameValue.trim().charAt(0)).toUpperCase(), true)
                    : GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);

            // A thumbnail name gives BASE_URL + "profile/thumb/" + name, but an original name,
            // when present, overwrites it with BASE_URL + "profile/" + name. With thumb "a.jpg"
            // and original "b.jpg", the result is the original's URL. If neither name is set, the
            // field keeps its earlier value.
            if ((profileData.getProfilePictures() != null && profileData.getProfilePictures().getThumb() != null) && !profileData.getProfilePictures().getThumb().equals(""))
                profilePictureUrl = ApiClient.BASE_URL + "profile/thumb/" + profileData.getProfilePictures().getThumb();
            if ((profileData.getProfilePictures() != null && profileData.getProfilePictures().getOrignal() != null) && !profileData.getProfilePictures().getOrignal().equals(""))
                profilePictureUrl = ApiClient.BASE_URL + "profile/" + profileData.getProfilePictures().getOrignal();

            // With both URLs, the picture loads with the initials image as its thumbnail request,
            // so the initials show until the picture arrives. With only initials, both requests
            // load the initials. With only a picture, that alone loads. With neither, the image
            // view is hidden but keeps its space.
            if (!initialsAvatarUrl.isEmpty()) {
                if (!profilePictureUrl.isEmpty()) {
                    Glide.with(this)
                            .asBitmap()
                            .load(profilePictureUrl)
                            .thumbnail(
                                    Glide.with(this)
                                            .asBitmap()
                                            .load(initialsAvatarUrl)
                            )
                            .into(ivGroupImage);
                } else {
                    Glide.with(this)
                            .asBitmap()
                            .load(initialsAvatarUrl)
                            .thumbnail(
                                    Glide.with(this)
                                            .asBitmap()
                                            .load(initialsAvatarUrl))
                            .into(ivGroupImage);
                }
            } else if (!profilePictureUrl.isEmpty()) {
                ivGroupImage.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .asBitmap()
                        .load(profilePictureUrl)
                        .into(ivGroupImage);
            } else {
                if (initialsAvatarUrl.isEmpty() && profilePictureUrl.isEmpty()) {
                    ivGroupImage.setVisibility(View.INVISIBLE);
                }
            }

            // Each gender string is compared ignoring case. An unknown or null value leaves the
            // radio group as it was.
            if (profileData.getGender() != null && profileData.getGender().equalsIgnoreCase("male")) {
                radioMale.setChecked(true);
            }
            if (profileData.getGender() != null && profileData.getGender().equalsIgnoreCase("female")) {
                radioFemale.setChecked(true);
            }
            if (profileData.getGender() != null && profileData.getGender().equalsIgnoreCase("other")) {
                otherRadio.setChecked(true);
            }

            // Newlines are turned into <br> before Html.fromHtml, since HTML parsing would
            // otherwise collapse them. The cursor is then placed after the text.
            if (profileData.getAbout() != null && !profileData.getAbout().isEmpty()) {
                etAbout.setText(Html.fromHtml(profileData.getAbout().replace("\n", "<br>")));
                etAbout.setSelection(etAbout.getText().length());
            } else {
                etAbout.setText("");
            }
            if (profileData.getDesignation() != null && !profileData.getDesignation().equalsIgnoreCase("")) {
                etDesignation.setText(profileData.getDesignation().trim());
            } else {
                etDesignation.setText("");
            }
            if (profileData.getOrganisationName() != null && !profileData.getOrganisationName().equalsIgnoreCase("")) {
                etOrganisation.setText(profileData.getOrganisationName().trim());
            } else {
                etOrganisation.setText("");
            }
            // Country falls back to the default-country preference when the profile has none.
            // selectedCountry is set only from the profile, so in the fallback case it keeps
            // whatever value it had and is passed that way to the country screen.
            if (profileData.getCountry() != null && !profileData.getCountry().equalsIgnoreCase("")) {
                etCountry.setText(profileData.getCountry().trim());
                selectedCountry = profileData.getCountry().trim();
            } else if (helper.getPreference(Utility.DEFAULT_COUNTRY) != null && !helper.getPreference(Utility.DEFAULT_COUNTRY).isEmpty()) {
                etCountry.setText(helper.getPreference(Utility.DEFAULT_COUNTRY));
            } else {
                etCountry.setText("");
            }
            // selectedState is taken from the profile so the state screen can open with it. The
            // trimmed value is used for both the field and the variable.
            if (profileData.getState() != null && !profileData.getState().equalsIgnoreCase("")) {
                etState.setText(profileData.getState().trim());
                selectedState = profileData.getState().trim();
            } else {
                etState.setText("");
            }
            if (profileData.getCity() != null && !profileData.getCity().equalsIgnoreCase("")) {
                etCity.setText(profileData.getCity().trim());
            } else {
                etCity.setText("");
            }
            // Social URLs are shown as stored, without trimming.
            if (profileData.getFacebookUrl() != null && !profileData.getFacebookUrl().equalsIgnoreCase("")) {
                etFacebook.setText(profileData.getFacebookUrl());
            } else {
                etFacebook.setText("");
            }
            if (profileData.getTwitterUrl() != null && !profileData.getTwitterUrl().equalsIgnoreCase("")) {
                etTwitter.setText(profileData.getTwitterUrl());
            } else {
                etTwitter.setText("");
            }
            if (profileData.getLinkdinUrl() != null && !profileData.getLinkdinUrl().equalsIgnoreCase("")) {
                etLinkedin.setText(profileData.getLinkdinUrl());
            } else {
                etLinkedin.setText("");
            }


        }

    }


    /**
     * Sends the picture at filePath, or removes the current one when removeProfilePic is "Yes"
     * with an empty path, under "profile_pic". Offline, nothing happens and no message is shown.
     * The progress bar shown here is hidden again on a non-null reply or an error. Those same
     * paths restore linEditProfile, which onUploadProgress hides during the upload.
     */
    public void uploadProfilePicture(final String filePath, final String removeProfilePic) {
        helper.printLog("selected_image", filePath + " ");
        BodyParameterClass bpc = new BodyParameterClass(helper);

        if (NetworkUtil.isConnected(appContext)) {
            progressBar.setVisibility(View.VISIBLE);
            apiService.uploadImage(activity, "profile_pic", removeProfilePic, filePath, bpc, selectionListener, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse mainResponse) {
                    helper.printLog("profile_pic", "successfully_updated");
                    if (mainResponse != null) {
                        if (mainResponse.getStatus() == 200) {
                            // On removal, the initials avatar replaces the picture. Otherwise the
                            // cropped local file at selectedImagePath is decoded and shown
                            // directly, without downloading the uploaded copy.
                            if (removeProfilePic.equalsIgnoreCase("Yes")) {
                                Glide.with(EditProfilePersonalInfo.this)
                                        .asBitmap()
                                        .load(initialsAvatarUrl)
                                        .into(ivGroupImage);
                                profilePictureUrl = "";
                            } else {
                                final File imgFile = new File(selectedImagePath);

                                if (imgFile.exists()) {
                                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                    ivGroupImage.setImageBitmap(myBitmap);

                                }
                            }

                            // profileData's ProfilePictures is reused or created, then filled from
                            // the response. Each non-empty name is stored there and in the
                            // PROFILE_THUMB or PROFILE_ORIGINAL preference, and an empty name
                            // clears both. profilePictureUrl ends as the bare original name if
                            // non-empty, else the thumbnail name if non-empty, else unchanged. It
                            // lacks the BASE_URL prefix that bindProfileToViews adds;
                            // popupImageSelection only tests it for emptiness.
                            if (profileData != null) {
                                ProfilePictures profilePictures = null;
                                if (profileData.getProfilePictures() != null)
                                    profilePictures = profileData.getProfilePictures();
                                else
                                    profilePictures = new ProfilePictures();
                                if (mainResponse.getData() != null) {
                                    if (mainResponse.getData().getThumb() != null && !mainResponse.getData().getThumb().isEmpty()) {
                                        profilePictureUrl = mainResponse.getData().getThumb();
                                        profilePictures.setThumb(mainResponse.getData().getThumb());
                                        helper.setPreference(Utility.PROFILE_THUMB, mainResponse.getData().getThumb());
                                    } else {
                                        profilePictures.setThumb("");
                                        helper.setPreference(Utility.PROFILE_THUMB, "");
                                        if (!helper.getPreference(Utility.FIRST_NAME).trim().equals("") && GeneralHelper.isLetter("" + helper.getPreference(Utility.FIRST_NAME).trim().charAt(0))) {
                                            GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, ("" + helper.getPreference(Utility.FIRST_NAME).trim().charAt(0)).toUpperCase(), true);
                                        } else
                                            GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
                                    }
                                    if (mainResponse.getData().getOrignal() != null && !mainResponse.getData().getOrignal().isEmpty()) {
                                        profilePictureUrl = mainResponse.getData().getOrignal();
                                        profilePictures.setOrignal(mainResponse.getData().getOrignal());
                                        helper.setPreference(Utility.PROFILE_ORIGINAL, mainResponse.getData().getOrignal());
                                    } else {
                                        profilePictures.setOrignal("");
                                        helper.setPreference(Utility.PROFILE_ORIGINAL, "");
                                        if (!helper.getPreference(Utility.FIRST_NAME).trim().equals("") && GeneralHelper.isLetter("" + helper.getPreference(Utility.FIRST_NAME).trim().charAt(0))) {
                                            GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, ("" + helper.getPreference(Utility.FIRST_NAME).trim().charAt(0)).toUpperCase(), true);
                                        } else
                                            GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
                                    }

                                } else {
                                    // A reply without data clears both names and both preferences,
                                    // and shows the initials avatar if one was built.
                                    profilePictureUrl = "";
                                    profilePictures.setThumb("");
                                    helper.setPreference(Utility.PROFILE_THUMB, "");
                                    profilePictures.setOrignal("");
                                    helper.setPreference(Utility.PROFILE_ORIGINAL, "");

                                    if (!initialsAvatarUrl.isEmpty()) {
                                        Glide.with(EditProfilePersonalInfo.this)
                                                .asBitmap()
                                                .load(initialsAvatarUrl)
                                                .into(ivGroupImage);
                                    }
                                }
                                // The updated object is pushed to the edit screen, the attendee
                                // profile fragment and the drawer. Each receives it only if its
                                // static listener is currently set.
                                profileData.setProfilePictures(profilePictures);

                                if (EditProfileActivity.refreshListener != null)
                                    EditProfileActivity.refreshListener.onProfileUpdated(profileData, profileBitmap);

                                if (AttendeeProfileFragment.currentProfileFragment != null)
                                    AttendeeProfileFragment.currentProfileFragment.onProfileUpdated(profileData, profileBitmap);

                                if (FragmentDrawer.drawerListener != null)
                                    FragmentDrawer.drawerListener.onProfileUpdated("");


                                // The server's message is shown through runOnUiThread only when it
                                // is non-empty.
                                if (mainResponse.getMessage() != null && !mainResponse.getMessage().isEmpty()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                                            helper.showSnackbar(viewGroup, mainResponse.getMessage());
                                        }
                                    });

                                }

                            }
                            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                                progressBar.setVisibility(View.GONE);
                            if (linEditProfile != null && linEditProfile.getVisibility() == View.GONE)
                                linEditProfile.setVisibility(View.VISIBLE);

                        } else {
                            // A non-200 status shows the API error and restores the progress bar
                            // and linEditProfile, leaving the displayed picture unchanged.
                            helper.showApiError(activity, appContext, "" + mainResponse.getStatus(), "" + mainResponse.getMessage());
                            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                                progressBar.setVisibility(View.GONE);
                            if (linEditProfile != null && linEditProfile.getVisibility() == View.GONE)
                                linEditProfile.setVisibility(View.VISIBLE);

                        }
                    }

                }

                @Override
                public void onError(String message) {
                    helper.printLog("profile_pic_err", message + " ");
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                        progressBar.setVisibility(View.GONE);
                    if (linEditProfile != null && linEditProfile.getVisibility() == View.GONE)
                        linEditProfile.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Called with the upload percentage. It moves the bar and hides linEditProfile until the
     * callbacks in uploadProfilePicture show it again. Exceptions are printed rather than thrown.
     */
    @Override
    public void onUploadProgress(int progress) {
        try {
            progressBar.setProgress(progress);
            helper.printLog("Upload_percent", progress + "");
            linEditProfile.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on request code, and only the first matching branch runs. UCrop.REQUEST_CROP
     * uploads the cropped picture. Codes 103 and 123 validate a gallery or camera image and start
     * the crop. Codes 1031, 321 and 805 upload the chosen file for the pending profile field. The
     * superclass is called at the end in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);

            if (resultUri != null) {
                // Uri.getPath on the crop output gives the cache file's path. uploadProfilePicture
                // sends that path, and its success handler decodes the file for display.
                selectedImagePath = resultUri.getPath();
                if (selectedImagePath != null) {
                    helper.printLog("select_image_uri", "path" + selectedImagePath);
                    uploadProfilePicture(selectedImagePath, "No");
                }
            } else {
                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                helper.showSnackbar(viewGroup, getResources().getString(R.string.please_try_selecting_another_img));
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // This branch matches a uCrop error under any request code and only logs it. getError
            // must find an error in data, since getMessage is called on the result.
            final Throwable cropError = UCrop.getError(data);
            helper.printLog("ucrop_err", cropError.getMessage() + "");
        } else if (resultCode == RESULT_OK && requestCode == 103) {
            if (data != null && data.getData() != null) {
                Uri resultUri = data.getData();

                if (resultUri != null) {
                    // An empty path from the helper ends the flow with no message. A file that is
                    // missing or has zero length shows an error snackbar instead of opening the
                    // crop screen.
                    String path = helper.getPathFromUri(resultUri, this);
                    if (!path.equalsIgnoreCase("")) {
                        File assetSourceFile = new File(path);
                        boolean videoResWrong = false;
                        if (!assetSourceFile.exists() || assetSourceFile.length() == 0) {
                            videoResWrong = true;
                        } else
                            videoResWrong = false;

                        if (!videoResWrong)
                            startCrop(resultUri);
                        else {
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                            helper.showSnackbar(viewGroup, getResources().getString(R.string.zero_byte_image_err_msg));
                        }
                    }

                }

            }
        } else if (resultCode == RESULT_OK && requestCode == 1031) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                // FilePathHelper turns the content uri into a path string. Only the last path
                // segment is sent as the file name, so "/storage/x/photo.jpg" gives "photo.jpg".
                // The upload reports back through pendingImageCallback.
                String uploadFileUri = FilePathHelper.getPath(appContext, uri);
                if (uploadFileUri != null && Uri.parse(uploadFileUri) != null && Uri.parse(uploadFileUri).getPath() != null) {
                    File file = new File(Uri.parse(uploadFileUri).getPath());
                    String fileName = file.getName();
                    helper.uploadFieldFile(activity, uploadFileUri, fileName, originalProfileFields, pendingImageCallback);
                } else {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup, getResources().getString(R.string.error_uploading_file));

                }
            }
        } else if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            // The photo is read back through cameraImageUri and the path in its DATA column, not
            // from the returned intent. It must exist and be non-empty before cropping starts.
            if (cameraImageUri != null && cameraImageUri.getPath() != null) {
                helper.printLog("seleted", cameraImageUri.getPath());

                if (cameraImageUri != null && cameraImageUri.getPath() != null) {
                    File assetSourceFile = new File(getRealPathFromUri(cameraImageUri));
                    boolean videoResWrong = false;
                    if (!assetSourceFile.exists() || assetSourceFile.length() == 0) {
                        videoResWrong = true;
                    } else
                        videoResWrong = false;

                    if (!videoResWrong)
                        startCrop(cameraImageUri);
                    else {
                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                        helper.showSnackbar(viewGroup, getResources().getString(R.string.zero_byte_image_err_msg));
                    }
                }

            }
        } else if (requestCode == 321 && resultCode == Activity.RESULT_OK) {
            // The uri created in takePhotoForUpload is resolved to a path and uploaded for the
            // pending field.
            if (cameraImageUri != null) {

                String uploadFileUri = FilePathHelper.getPath(appContext, cameraImageUri);
                if (uploadFileUri != null && Uri.parse(uploadFileUri) != null && Uri.parse(uploadFileUri).getPath() != null) {
                    File file = new File(Uri.parse(uploadFileUri).getPath());
                    String fileName = file.getName();
                    helper.uploadFieldFile(activity, uploadFileUri, fileName, originalProfileFields, pendingImageCallback);
                } else {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup, getResources().getString(R.string.error_uploading_file));
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 805) {
            // A file of any type from the chooser is resolved and named the same way as a gallery
            // pick.
            Uri uri = data.getData();
            String uploadFileUri = FilePathHelper.getPath(appContext, uri);
            if (uploadFileUri != null && Uri.parse(uploadFileUri) != null && Uri.parse(uploadFileUri).getPath() != null) {
                File file = new File(Uri.parse(uploadFileUri).getPath());
                String fileName = file.getName();
                helper.uploadFieldFile(activity, uploadFileUri, fileName, originalProfileFields, pendingImageCallback);
            } else {
                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                helper.showSnackbar(viewGroup, getResources().getString(R.string.error_uploading_file));

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Save validates and posts the form. The picture frame opens the picture menu. The country and
     * state fields open the selection screen, and the state screen opens only when the country
     * field has text, receiving that trimmed text rather than selectedCountry.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSaveChanges:
                saveProfile();
                break;
            case R.id.frmProfile:
                popupImageSelection(v);
                break;
            // Country and state are chosen on a separate screen, opened with startActivity. The
            // choice returns through onCountryOrStateSelected, not through an activity result.
            case R.id.etCountry: {
                Intent countryIntent = new Intent(getApplicationContext(), CountryStateSelectionActivity.class);
                countryIntent.putExtra("selectedFilter", "country");
                countryIntent.putExtra("selectedCountry", selectedCountry);
                startActivity(countryIntent);
                break;
            }
            case R.id.etState: {
                if (!etCountry.getText().toString().trim().equalsIgnoreCase("")) {
                    Intent stateIntent = new Intent(getApplicationContext(), CountryStateSelectionActivity.class);
                    stateIntent.putExtra("selectedFilter", "state");
                    stateIntent.putExtra("selectedCountry", etCountry.getText().toString().trim());
                    stateIntent.putExtra("selectedState", selectedState);
                    startActivity(stateIntent);
                } else {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup, getResources().getString(R.string.select_country_msg));
                }
                break;

            }

        }
    }


    /**
     * uploadProgressListener is cleared unconditionally. imageSourceListener is cleared only when
     * it still points at this instance, so a newer instance that already registered itself keeps
     * its entry.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        uploadProgressListener = null;
        if (imageSourceListener == this)
            imageSourceListener = null;
    }

    /**
     * For each known field, gaining focus shows the theme-colored active underline and hides the
     * inactive one, and losing focus reverses that. The underline now visible then plays the
     * scale_text animation. Views not listed leave line null, so nothing animates.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        Animation scaleText = AnimationUtils.loadAnimation(this, R.anim.scale_text);
        View line = null;
        switch (view.getId()) {

            case R.id.etFirstName:

                if (hasFocus == true) {

                    fnameInactiveLine.setVisibility(View.GONE);
                    fnameActiveLine.setVisibility(View.VISIBLE);
                    line = fnameActiveLine;

                } else {
                    fnameInactiveLine.setVisibility(View.VISIBLE);
                    fnameActiveLine.setVisibility(View.GONE);
                    line = fnameInactiveLine;

                }

                break;
            case R.id.etLastName:

                if (hasFocus == true) {

                    lnameInactiveLine.setVisibility(View.GONE);
                    lnameActiveLine.setVisibility(View.VISIBLE);
                    line = lnameActiveLine;

                } else {
                    lnameInactiveLine.setVisibility(View.VISIBLE);
                    lnameActiveLine.setVisibility(View.GONE);
                    line = lnameInactiveLine;
                }

                break;

            case R.id.etAbout:

                if (hasFocus == true) {

                    aboutInactiveLine.setVisibility(View.GONE);
                    aboutActiveLine.setVisibility(View.VISIBLE);
                    line = aboutActiveLine;

                } else {
                    aboutInactiveLine.setVisibility(View.VISIBLE);
                    aboutActiveLine.setVisibility(View.GONE);
                    line = aboutInactiveLine;

                }

                break;

            case R.id.etDesignation:

                if (hasFocus == true) {

                    designationInactiveLine.setVisibility(View.GONE);
                    designationActiveLine.setVisibility(View.VISIBLE);
                    line = designationActiveLine;

                } else {
                    designationInactiveLine.setVisibility(View.VISIBLE);
                    designationActiveLine.setVisibility(View.GONE);
                    line = designationInactiveLine;

                }

                break;

            case R.id.etOrganisation:

                if (hasFocus == true) {

                    organisationInactiveLine.setVisibility(View.GONE);
                    organisationActiveLine.setVisibility(View.VISIBLE);
                    line = organisationActiveLine;

                } else {
                    organisationInactiveLine.setVisibility(View.VISIBLE);
                    organisationActiveLine.setVisibility(View.GONE);
                    line = organisationInactiveLine;

                }

                break;

                      /*Address*/

            case R.id.etCountry:

                if (hasFocus == true) {

                    countryInactiveLine.setVisibility(View.GONE);
                    countryActiveLine.setVisibility(View.VISIBLE);
                    line = countryActiveLine;

                } else {
                    countryInactiveLine.setVisibility(View.VISIBLE);
                    countryActiveLine.setVisibility(View.GONE);
                    line = countryInactiveLine;

                }

                break;

            case R.id.etState:

                if (hasFocus == true) {

                    stateInactiveLine.setVisibility(View.GONE);
                    stateActiveLine.setVisibility(View.VISIBLE);
                    line = stateActiveLine;

                } else {
                    stateInactiveLine.setVisibility(View.VISIBLE);
                    stateActiveLine.setVisibility(View.GONE);
                    line = stateInactiveLine;

                }

                break;

            case R.id.etCity:

                if (hasFocus == true) {

                    cityInactiveLine.setVisibility(View.GONE);
                    cityActiveLine.setVisibility(View.VISIBLE);
                    line = cityActiveLine;

                } else {
                    cityInactiveLine.setVisibility(View.VISIBLE);
                    cityActiveLine.setVisibility(View.GONE);
                    line = cityInactiveLine;

                }
                break;

            /*Connect Elsewhere*/

            case R.id.etFacebook:

                if (hasFocus == true) {

                    facebookInactiveLine.setVisibility(View.GONE);
                    facebookActiveLine.setVisibility(View.VISIBLE);
                    line = facebookActiveLine;

                } else {
                    facebookInactiveLine.setVisibility(View.VISIBLE);
                    facebookActiveLine.setVisibility(View.GONE);
                    line = facebookInactiveLine;

                }

                break;

            case R.id.etTwitter:

                if (hasFocus == true) {

                    twitterInactiveLine.setVisibility(View.GONE);
                    twitterActiveLine.setVisibility(View.VISIBLE);
                    line = twitterActiveLine;

                } else {
                    twitterInactiveLine.setVisibility(View.VISIBLE);
                    twitterActiveLine.setVisibility(View.GONE);
                    line = twitterInactiveLine;

                }

                break;

            case R.id.etLinkedin:

                if (hasFocus == true) {

                    linkedinInactiveLine.setVisibility(View.GONE);
                    linkedinActiveLine.setVisibility(View.VISIBLE);
                    line = linkedinActiveLine;

                } else {
                    linkedinInactiveLine.setVisibility(View.VISIBLE);
                    linkedinActiveLine.setVisibility(View.GONE);
                    line = linkedinInactiveLine;

                }
                break;

        }

        if (line != null)
            line.startAnimation(scaleText);

    }


    /**
     * Continues the action that asked for permission, keyed by request code. Code 1 and code 101
     * lead to takePhotoForCrop, 2 to takePhotoForUpload, 102 to openGalleryForCrop and 104 to
     * openFileChooser. A refusal opens a dialog whose confirm button leads to an app details
     * settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // The check passes with two grant results both granted, or with at least one
                // result while both permissions are now held. That second case covers a request
                // that asked only for the one still missing. Example: camera already granted,
                // storage requested and granted, one result, check passes.
                if ((grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) || (grantResults.length > 0
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                    takePhotoForCrop();
                } else {
                    // names joins every permission in the request, granted or not. The camera
                    // message therefore appears whenever CAMERA was part of the request, and the
                    // storage message otherwise.
                    String names = "";
                    for (int i = 0; i < permissions.length; i++) {
                        names = names + "\n" + permissions[i];
                    }
                    if (names.contains("CAMERA")) {
                        helper.showPermissionDialog(EditProfilePersonalInfo.this, getApplicationContext(), getResources().getString(R.string.permission), getResources().getString(R.string.camera_permission_msg), getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogActionListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });

                    } else {
                        helper.showPermissionDialog(EditProfilePersonalInfo.this, getApplicationContext(), getResources().getString(R.string.permission), getResources().getString(R.string.storage_permission_for_photo_msg), getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogActionListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    }
                }
                break;
            case 2:

                if ((grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) || (grantResults.length > 0
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                    // Continues the field-upload capture once both permissions are held.
                    takePhotoForUpload();
                } else {
                    String names = "";
                    for (int i = 0; i < permissions.length; i++) {
                        names = names + "\n" + permissions[i];
                    }
                    if (names.contains("CAMERA")) {
                        helper.showPermissionDialog(EditProfilePersonalInfo.this, getApplicationContext(), getResources().getString(R.string.permission), getResources().getString(R.string.camera_permission_msg), getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogActionListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    } else {
                        helper.showPermissionDialog(EditProfilePersonalInfo.this, getApplicationContext(), getResources().getString(R.string.permission), getResources().getString(R.string.storage_permission_for_photo_msg), getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogActionListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    }
                }
                break;
            case 101:
                // Only the first grant result is checked for these single-permission codes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhotoForCrop();
                } else {
                    helper.showPermissionDialog(EditProfilePersonalInfo.this, getApplicationContext(), getResources().getString(R.string.permission), getResources().getString(R.string.camera_permission_msg), getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogActionListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                }
                break;
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGalleryForCrop();
                } else {
                    helper.showPermissionDialog(EditProfilePersonalInfo.this, getApplicationContext(), getResources().getString(R.string.permission), getResources().getString(R.string.storage_permission_for_photo_msg), getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogActionListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                }
                break;

            case 104:
                if (grantResults.length > 0) {
                    boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (permissionGranted) {
                        openFileChooser();
                    } else {
                        helper.showPermissionDialog(activity, appContext,
                                getResources().getString(R.string.permission),
                                getResources().getString(R.string.storage_permission_for_photo_msg),
                                appContext.getResources().getString(R.string.ok),
                                appContext.getResources().getString(R.string.cancel),
                                new DialogActionListener() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onConfirm() {
                                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + "com.torritra.preview")));
                                    }
                                });
                    }
                }
                break;


        }
    }

    /**
     * Applies the stored locale again on each resume and tells the helper this activity is the
     * current one.
     */
    @Override
    protected void onResume() {

        super.onResume();
        LocaleHelper.setLocale(this);
        helper.updateCurrentActivity(activity);
    }


    /**
     * Shows a dimmed popup near linEditProfile with take, choose and remove options. The height
     * limit is heightPixels × 2.2 / 3 on phones and × 2.4 / 3 on tablets; with 1920 pixels that
     * gives 1408 or 1536. If the anchor's top plus its height passes that limit, the menu opens
     * 400 (phone) or 300 (tablet) pixels above the anchor's bottom. Otherwise it is raised by the
     * anchor height minus 20.
     */
    public void popupImageSelection(View anchorView) {
        final PopupWindow popup = new PopupWindow(anchorView.getContext());
        LayoutInflater inflater = (LayoutInflater) anchorView.getContext()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_popup_edit_profile, null);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(layout);

        int[] location = new int[2];
        linEditProfile.getLocationInWindow(location);
        int[] positionY = location;
        System.out.println("Position Y:" + positionY[1]);
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        boolean isTablet = appContext.getResources().getBoolean(R.bool.isTablet);
        double heightTable = 2.4;
        double heightSmall = 2.2;
        int heightScreen = (int) (isTablet ? (displayMetrics.heightPixels * heightTable) / 3 : (displayMetrics.heightPixels * heightSmall) / 3);

        System.out.println("Height:" + heightScreen);
        int menuHeight = linEditProfile.getHeight() - 20;
        int menuResource = layout.getMeasuredHeight();
        System.out.println("Menu:" + menuResource);


        if ((positionY[1] + linEditProfile.getHeight()) > heightScreen) {//position is exceeding your height

            popup.showAsDropDown(linEditProfile, 0, isTablet ? -300 : -400);
            System.out.println("Open Top");
        } else {
            popup.showAsDropDown(linEditProfile, 0, -menuHeight);
            System.out.println("Open Bottom");
        }

        // The popup's window root sits two parents above its content on API levels above 22 and
        // one parent above on earlier ones. Updating that root's layout params with
        // FLAG_DIM_BEHIND and dimAmount 0.3 darkens the activity behind the menu.
        View container = (View) (android.os.Build.VERSION.SDK_INT > 22 ? popup.getContentView().getParent().getParent() : popup.getContentView().getParent());
        WindowManager windowManager = (WindowManager) anchorView.getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) container.getLayoutParams();
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.3f;
        windowManager.updateViewLayout(container, layoutParams);


        final LinearLayout linTakePic, linSelectPic, linRemovePic;

        linTakePic = (LinearLayout) popup.getContentView().findViewById(R.id.menuTakeProfilePic);
        linSelectPic = (LinearLayout) popup.getContentView().findViewById(R.id.menuSelectProfilePic);
        linRemovePic = (LinearLayout) popup.getContentView().findViewById(R.id.menuRemoveProfilePic);

        // Remove is offered only when profilePictureUrl is non-empty, that is, after a picture was
        // loaded or uploaded.
        if (profilePictureUrl.equalsIgnoreCase(""))
            linRemovePic.setVisibility(View.GONE);
        else
            linRemovePic.setVisibility(View.VISIBLE);


        // Each option dismisses the popup first. Taking a photo needs camera and storage on
        // Android 6.0 and later. If either is missing, the result handler for code 1 resumes the
        // capture after the user grants it.
        linTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (requestCameraAndStoragePermissions()) {
                        takePhotoForCrop();
                    }
                } else {
                    takePhotoForCrop();
                }
            }
        });

        // Choosing a photo asks only for storage on API 23 and later, while earlier versions go
        // straight to the picker.
        linSelectPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (Build.VERSION.SDK_INT >= 23) {
                    openGalleryWithPermission();
                } else {
                    openGalleryForCrop();
                }
            }
        });
        // Removal calls uploadProfilePicture with an empty path and "Yes", which shows the
        // initials avatar on success.
        linRemovePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                uploadProfilePicture("", "Yes");
            }
        });
    }
}
