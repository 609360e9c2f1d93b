/*
 * Runs the e-mail sign-up screen along with its Facebook, Google and LinkedIn shortcuts. onCreate
 * prepares helpers and reads the intent extras, then calls init, which binds views, applies the
 * stored theme colour and makes this activity the listener for clicks, focus and text changes. A
 * sign-up click goes through validateFields and then signUp, and each social path ends in
 * socialLogin. On a 200 status, both network calls copy the returned profile into GeneralHelper
 * preferences, mark the user logged in, reconnect the shared socket, open onboarding or the main
 * screen and finish. Static fields let other code reach the latest Facebook token, the Google
 * client and the phone-code listener.
 */
package com.torritra.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceException;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonParser;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService;
import com.torritra.application.ChatApplication;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.interfaces.PhoneCodeListener;
import com.torritra.linkedin.LinkedInAuthManager;
import com.torritra.linkedin.LinkedInManager;
import com.torritra.linkedin.model.LinkedInPerson;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.loginAndSignup.LoginAndSignupResponse;
import com.torritra.models.socialLogin.SocialLoginResponse;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the focus, click and text listeners for its own views. It also implements
 * PhoneCodeListener, so setPhoneCode can be reached through the static currentInstance.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnFocusChangeListener,
        View.OnClickListener, TextWatcher, PhoneCodeListener {
    /**
     * Set on each successful Facebook login and read by the static logoutFromFacebook, so it holds
     * the most recent login's token across instances. It stays null until a login succeeds.
     */
    public static AccessToken currentFacebookToken;
    /**
     * Built in init and used by signInWithGoogle and onActivityResult. Because it is static, the
     * instance that ran init last owns it.
     */
    public static GoogleApiClient googleApiClient;
    /**
     * Points at the live instance from onCreate until onDestroy, so code that holds only a
     * PhoneCodeListener can call setPhoneCode. It is null outside that window.
     */
    public static PhoneCodeListener currentInstance;
    /**
     * A value of 1 means the confirm-password field masks its text and 0 means it shows it. The
     * view-password click flips between the two.
     */
    int passwordVisibleState = 1;
    private RelativeLayout screenLayout;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private GeneralHelper generalHelper;
    private ImageView backButton;
    private LinearLayout backButtonLayout;
    private TextView infoText;
    private LinearLayout mainRow;
    private LinearLayout firstNameRow;
    private TextInputLayout firstNameLayout;
    private EditText firstNameInput;
    private View firstNameInactiveLine;
    private View firstNameActiveLine;
    private LinearLayout lastNameRow;
    private TextInputLayout lastNameLayout;
    private EditText lastNameInput;
    private View lastNameInactiveLine;
    private View lastNameActiveLine;
    private LinearLayout emailRow;
    private TextInputLayout emailLayout;
    private EditText emailInput;
    private View emailInactiveLine;
    private View emailActiveLine;
    private LinearLayout passwordRow;
    private TextInputLayout passwordLayout;
    private EditText passwordInput;
    private View passwordInactiveLine;
    private View passwordActiveLine;
    private ImageView viewPasswordButton;
    private LinearLayout confirmPasswordRow;
    private TextInputLayout confirmPasswordLayout;
    private EditText confirmPasswordInput;
    private View confirmPasswordInactiveLine;
    private View confirmPasswordActiveLine;
    private LinearLayout phoneRow;
    private RelativeLayout phoneCodeRelativeLayout;
    private LinearLayout phoneCodeRow;
    private TextInputLayout phoneCodeLayout;
    private EditText phoneCodeInput;
    private View phoneCodeInactiveLine;
    private View phoneCodeActiveLine;
    private TextInputLayout phoneLayout;
    private EditText phoneInput;
    private View phoneInactiveLine;
    private View phoneActiveLine;
    private LinearLayout termsLayout;
    private TextView termsText;
    private Button signUpButton;
    private TextView haveAccountText;
    private TextView loginText;
    private TextView differentUserText;
    private LoadingDialog loadingDialog;
    private ImageView eventLogo;
    private Spinner phoneCodeSpinner;
    private List<String> countryCodeList;
    /**
     * Taken from the "stateCallModel" extra and handed back to LoginActivity on back press or from
     * the login link. It stays null when the extra is absent.
     */
    private StateCallResponse stateCallModel;
    /**
     * A value of -1 means no country matched. getCountryCodes and setupPhoneCodeSpinner set it to
     * the index of a matching entry.
     */
    private int selectedCountryIndex = -1;
    /**
     * Holds the dial-code part of the spinner choice. For example, the entry "+1 Canada" gives
     * "+1".
     */
    private String selectedPhoneCode = "";
    /**
     * Filled from the "emailId" extra before init runs. init writes it into the e-mail field and
     * disables that field, so this is the only e-mail the form can submit.
     */
    private String prefilledEmail = "";
    private LinearLayout torritraLoginLayout;
    private LinearLayout socialLoginLayout;
    private LinearLayout backgroundLayout;
    private LinearLayout facebookButtonLayout;
    private LinearLayout googleButtonLayout;
    private LinearLayout linkedInButtonLayout;
    /**
     * Profile values from the Facebook Graph response. First name, last name and picture start as
     * "" and are only overwritten when the response carries them, so a missing field keeps the
     * value from an earlier attempt in this instance.
     */
    private String fbEmail;
    private String fbId;
    private String fbName;
    private String fbFirstName = "";
    private String fbLastName = "";
    private String fbPicture = "";
    private String fbAccessToken = "";
    /**
     * Read permissions requested at Facebook login; filled in init.
     */
    private ArrayList<String> facebookPermissions;
    /**
     * Created when the instance is built. onActivityResult forwards every request code other than
     * 9001 and 1 to it, which lets the Facebook SDK deliver facebookLoginCallback.
     */
    private CallbackManager facebookCallbackManager = CallbackManager.Factory.create();
    /**
     * Set in onCreate only on API 16 and above. The keyboard listener uses it only inside an API
     * 21 check.
     */
    private Window statusBarWindow;
    /**
     * Read from the LIKEDIN_OAUTH preferences in onCreate and passed to linkedInManager.login. The
     * LinkedIn click removes the stored copies but leaves these fields holding what was read at
     * creation.
     */
    private String linkedInToken;
    private String linkedInTokenSecret;
    private LinkedInManager linkedInManager;
    private LinkedInPerson linkedInPerson;
    /**
     * Shared socket taken from ChatApplication. The login success paths disconnect and reconnect
     * it so the listeners below send the stored user details.
     */
    private io.socket.client.Socket socket;

    /**
     * Passed to LinkedInManager in onCreate. Redirect URIs go back to the manager, which reports
     * the profile later through linkedInProfileListener. onError is empty, so a failed
     * authorisation shows nothing on this screen.
     */
    LinkedInAuthManager.AuthListener linkedInAuthListener = new LinkedInAuthManager.AuthListener() {
        @Override
        public void onRedirect(Uri uri) {
            linkedInManager.handleRedirectUri(uri);
        }

        @Override
        public void onError(String message, LinkedInOAuthServiceException error) {
        }
    };

    /**
     * Receives the LinkedIn profile and turns each null field into "". It then calls socialLogin
     * in "LINKEDIN" mode with the token stored in LIKEDIN_OAUTH (null if none is stored). Without
     * a connection it shows the no-connection message instead.
     */
    private LinkedInManager.LinkedInCallback linkedInProfileListener = new LinkedInManager.LinkedInCallback() {
        @Override
        public void onPersonFetched(LinkedInPerson person) {
            try {
                Log.d("TAG", "person = \n" + person);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TAG", "ERROR WHILE DISPLAYING DATA FROM LINKEDIN");
            }
            linkedInPerson = person;
            SharedPreferences sharedPreferences = getSharedPreferences("LIKEDIN_OAUTH", MODE_PRIVATE);
            String token = sharedPreferences.getString("token", null);
            sharedPreferences.getString("tokenSecret", null);
            String firstName = person.getFirstName() != null ? person.getFirstName() : "";
            String lastName = person.getLastName() != null ? person.getLastName() : "";
            String email = person.getEmail() != null ? person.getEmail() : "";
            String pictureUrl = person.getPictureUrl() != null ? person.getPictureUrl() : "";
            String id = person.getId() != null ? person.getId() : "";
            if (NetworkUtil.isConnected(SignUpActivity.this)) {
                socialLogin(firstName, lastName, email, pictureUrl, "", "", "", "LINKEDIN", token, id);
            } else {
                NetworkUtil.showNoConnection(SignUpActivity.this);
            }
            // Stores the LinkedIn id whether or not the login call was made. commit writes
            // synchronously before the callback returns.
            getSharedPreferences("LIKEDIN_OAUTH", MODE_PRIVATE).edit()
                    .putString("pref_user_linked_in_id", person.getId()).commit();
        }
    };

    /**
     * Attached with once just before socket.connect, so it runs a single time per reconnect. It
     * builds a JSON payload from the stored event, organiser, key, token, device and location
     * preferences at the moment the event fires and emits it as "community". A JSONException stops
     * filling the object, but the partial object is still emitted.
     */
    public io.socket.emitter.Emitter.Listener socketConnectListener = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {
            System.out.println("Something with socket connected Chat Application");
            JSONObject object = new JSONObject();
            try {
                object.put("event_id", generalHelper.getPreference(Utility.EVENT_ID));
                object.put("organiser_id", generalHelper.getPreference(Utility.ORGANISER_ID));
                object.put("api_key", generalHelper.getPreference(Utility.API_KEY));
                object.put("access_token", generalHelper.getPreference(Utility.ACCESS_TOKEN));
                object.put("device_token", generalHelper.getPreference(Utility.DEVICE_TOKEN));
                object.put("device_type", Utility.DEVICE_TYPE);
                object.put("device_name ", generalHelper.getPreference(Utility.DEVICE_NAME));
                object.put("app_version ", generalHelper.getPreference(Utility.APP_VERSION));
                object.put("ip", generalHelper.getPreference(Utility.IP_ADDRESS));
                object.put("lat", generalHelper.getPreference(Utility.LATITUDE));
                object.put("lng", generalHelper.getPreference(Utility.LONGITUDE));
                object.put("current_time_stamp ", String.valueOf(generalHelper.getCurrentTimeMillis()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("Something with socket emit yolo chat app -- ");
            socket.emit("community", object);
        }
    };

    /**
     * Attached with once just before socket.disconnect. It sends the same payload as the connect
     * listener under "disconnect_user". The keys, including those ending in a space, go to the
     * server exactly as written here.
     */
    public io.socket.emitter.Emitter.Listener socketDisconnectListener = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject object = new JSONObject();
            try {
                object.put("event_id", generalHelper.getPreference(Utility.EVENT_ID));
                object.put("organiser_id", generalHelper.getPreference(Utility.ORGANISER_ID));
                object.put("api_key", generalHelper.getPreference(Utility.API_KEY));
                object.put("access_token", generalHelper.getPreference(Utility.ACCESS_TOKEN));
                object.put("device_token", generalHelper.getPreference(Utility.DEVICE_TOKEN));
                object.put("device_type", Utility.DEVICE_TYPE);
                object.put("device_name ", generalHelper.getPreference(Utility.DEVICE_NAME));
                object.put("app_version ", generalHelper.getPreference(Utility.APP_VERSION));
                object.put("ip", generalHelper.getPreference(Utility.IP_ADDRESS));
                object.put("lat", generalHelper.getPreference(Utility.LATITUDE));
                object.put("lng", generalHelper.getPreference(Utility.LONGITUDE));
                object.put("current_time_stamp ", String.valueOf(generalHelper.getCurrentTimeMillis()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("Something with socket emit -- ");
            socket.emit("disconnect_user", object);
            System.out.println("Something with socket disconnected Chat Application");
        }
    };

    /**
     * Registered with LoginManager in init. onSuccess saves the token in currentFacebookToken and
     * asks the Graph API for the user's profile. onError only logs and onCancel does nothing, so
     * the screen stays as it is in both cases.
     */
    private FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onError(FacebookException error) {
            System.out.println("Error");
            error.printStackTrace();
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.e("LoginSocial", "Facebook Login successful");
            Log.e("LoginSocial", "AccessToken " + loginResult.getAccessToken());
            Log.e("LoginSocial", "Recently Denied Permission " + loginResult.getRecentlyDeniedPermissions());
            Log.e("LoginSocial", "Recently Granted Permission " + loginResult.getRecentlyGrantedPermissions());
            currentFacebookToken = loginResult.getAccessToken();
            // The profile arrives asynchronously in onCompleted. The fields parameter set below
            // decides which keys the object can contain.
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            Log.e("LoginSocial", response.toString());
                            // Any exception lands in the catch at the end and nothing is shown to
                            // the user. This includes a null object when the Graph request fails.
                            try {
                                if (object.has("email")) {
                                    fbEmail = object.getString("email");
                                } else {
                                    fbEmail = "";
                                }
                                if (object.has("id")) {
                                    fbId = object.getString("id");
                                } else {
                                    fbId = "";
                                }
                                if (object.has("name")) {
                                    try {
                                        fbName = object.getString("name");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (object.has("first_name")) {
                                    fbFirstName = object.getString("first_name");
                                }
                                if (object.has("last_name")) {
                                    fbLastName = object.getString("last_name");
                                }
                                // The picture URL sits at picture.data.url. If "data" is missing,
                                // fbPicture keeps its previous value; if only "url" is missing, it
                                // becomes "".
                                if (object.has("picture")) {
                                    JSONObject pictureObject = object.getJSONObject("picture");
                                    if (pictureObject.has("data")) {
                                        JSONObject pictureData = pictureObject.getJSONObject("data");
                                        if (pictureData.has("url")) {
                                            fbPicture = pictureData.getString("url");
                                        } else {
                                            fbPicture = "";
                                        }
                                    }
                                }
                                // The token comes from the static currentFacebookToken, which was
                                // set just before the request was sent.
                                fbAccessToken = currentFacebookToken.getToken();
                                System.out.println("Name: " + fbFirstName + "\n Last Name: " + fbLastName
                                        + "\n Email ID : " + fbEmail + "\n ID : " + fbId
                                        + "\n PIC : " + fbPicture);
                                // An e-mail is required. With one, socialLogin runs in "FACEBOOK"
                                // mode with the Facebook id and access token. Without one, a
                                // snackbar asks for it and no server call is made.
                                if (fbEmail != null && !fbEmail.equalsIgnoreCase("")) {
                                    socialLogin(fbFirstName, fbLastName, fbEmail, fbPicture, "", "", "",
                                            "FACEBOOK", fbAccessToken, fbId);
                                } else {
                                    // Anchors the snackbar to the first child of the content
                                    // frame, which is the root view inflated from
                                    // activity_sign_up.
                                    ViewGroup contentRoot = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content))
                                            .getChildAt(0);
                                    generalHelper.showSnackbar(contentRoot,
                                            getResources().getString(R.string.login_failed_email_required));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // Requests id, name, email, a large picture, about, first and last name. onCompleted
            // reads all of these except about.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email,picture.type(large),about,first_name,last_name");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Called from onActivityResult for request code 9001. On success, each account field becomes
     * "" when null, and the ID token, not an access token, goes out as the token in "GOOGLE" mode.
     * On failure only the status message is logged.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        Log.e("LOGINSOCIAL",
                "googleSignInResult:" + result.isSuccess() + " Message " + result.getStatus().getStatusMessage());
        Log.e("LOGINSOCIAL 2", "googleSignInResult:" + result.getStatus());
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            if (account.getDisplayName() != null) {
                account.getDisplayName();
            }
            String firstName = account.getGivenName() != null ? account.getGivenName() : "";
            String lastName = account.getFamilyName() != null ? account.getFamilyName() : "";
            String idToken = account.getIdToken() != null ? account.getIdToken() : "";
            String email = account.getEmail() != null ? account.getEmail() : "";
            String id = account.getId() != null ? account.getId() : "";
            String photoUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "";
            if (NetworkUtil.isConnected(this)) {
                socialLogin(firstName, lastName, email, photoUrl, "", "", "", "GOOGLE", idToken, id);
            } else {
                NetworkUtil.showNoConnection(this);
            }
        } else {
            System.out.println("Something with google error - " + result.getStatus().getStatusMessage());
        }
    }

    /**
     * Checks the form in a fixed order, stops at the first problem, shows its message in a
     * snackbar and returns false. The all-empty case needs every input empty and the spinner at
     * position 0, the "Code" placeholder. Names, e-mail and phone are trimmed before the blank
     * test but the passwords are not, so a password of spaces passes the blank test and moves on
     * to isValidPassword.
     */
    private boolean validateFields() {
        ViewGroup contentRoot = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        getResources().getString(R.string.signup_error);
        Resources resources;
        int messageId;
        if (firstNameInput.getText().toString().trim().equalsIgnoreCase("")
                && lastNameInput.getText().toString().trim().equalsIgnoreCase("")
                && emailInput.getText().toString().trim().equalsIgnoreCase("")
                && passwordInput.getText().toString().equalsIgnoreCase("")
                && confirmPasswordInput.getText().toString().equalsIgnoreCase("")
                && phoneInput.getText().toString().equalsIgnoreCase("")
                && phoneCodeSpinner.getSelectedItemPosition() == 0) {
            resources = getResources();
            messageId = R.string.all_fields_required_signup_msg;
        } else if (firstNameInput.getText().toString().trim().equalsIgnoreCase("")) {
            resources = getResources();
            messageId = R.string.first_name_blank_signup_msg;
        } else if (lastNameInput.getText().toString().trim().equalsIgnoreCase("")) {
            resources = getResources();
            messageId = R.string.last_name_blank_signup_msg;
        } else if (emailInput.getText().toString().trim().equalsIgnoreCase("")) {
            resources = getResources();
            messageId = R.string.email_blank_signup_msg;
        } else if (passwordInput.getText().toString().equalsIgnoreCase("")) {
            resources = getResources();
            messageId = R.string.password_blank_signup_msg;
        } else if (!generalHelper.isValidPassword(passwordInput.getText().toString())) {
            resources = getResources();
            messageId = R.string.pass_strength_msg;
        } else if (confirmPasswordInput.getText().toString().equalsIgnoreCase("")) {
            resources = getResources();
            messageId = R.string.confirm_pass_blank_signup_msg;
        } else if (phoneInput.getText().toString().trim().equalsIgnoreCase("")) {
            resources = getResources();
            messageId = R.string.phone_no_blank_signup_msg;
        } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            resources = getResources();
            messageId = R.string.confirm_password_not_match_signup_msg;
        } else if (!generalHelper.isValidEmail(emailInput.getText().toString().trim())) {
            resources = getResources();
            messageId = R.string.email_invalid_format_signup_msg;
        } else {
            if (!phoneCodeInput.getText().toString().trim().equalsIgnoreCase("") && !phoneCodeInput.getText()
                    .toString().trim().equalsIgnoreCase(getResources().getString(R.string.code))) {
                return true;
            }
            resources = getResources();
            messageId = R.string.country_code_blank_signup_msg;
        }
        String message = resources.getString(messageId);
        generalHelper.showSnackbar(contentRoot, message);
        return false;
    }

    /**
     * Static, so it runs without an instance; onResume calls it every time the screen returns.
     * When online, it sends DELETE /me/permissions with currentFacebookToken and logs out of
     * LoginManager once the reply arrives. Exceptions thrown while building or sending the request
     * are printed and ignored.
     */
    public static void logoutFromFacebook(Context context) {
        if (NetworkUtil.isConnected(context)) {
            try {
                new GraphRequest(currentFacebookToken, "/me/permissions/", null, HttpMethod.DELETE,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                LoginManager.getInstance().logOut();
                                Log.e("LoginSocial", "Logout from facebook !");
                            }
                        }).executeAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless the Google client is connected. When it is, the default account is
     * cleared before each sign-in intent is started, and the result comes back to
     * onActivityResult.
     */
    private void signInWithGoogle() {
        GoogleApiClient client = googleApiClient;
        if (client != null && client.isConnected()) {
            googleApiClient.clearDefaultAccountAndReconnect();
            // 9001 is the Google sign-in request code handled in onActivityResult
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 9001);
        }
    }

    /**
     * Takes a phone code that onClick has already stripped of "+". The loading dialog is created
     * on the UI thread, and the form values go into a BodyParameterClass, trimmed except for the
     * password.
     */
    private void signUp(String phoneCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call creates a new dialog and overwrites this field. The callbacks close
                // whichever dialog the field holds when they run.
                loadingDialog = new LoadingDialog(SignUpActivity.this, false);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        });
        BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
        bodyParameterClass.firstName = firstNameInput.getText().toString().trim();
        bodyParameterClass.lastName = lastNameInput.getText().toString().trim();
        bodyParameterClass.email = emailInput.getText().toString().trim();
        bodyParameterClass.password = passwordInput.getText().toString();
        bodyParameterClass.phone = phoneInput.getText().toString().trim();
        bodyParameterClass.phone_code = phoneCode;
        // Stored consent data, when present, is parsed with Gson and attached as a JSON array.
        // getAsJsonArray throws if the stored text is not an array, and that happens before the
        // request is queued.
        if (!generalHelper.getPreference(Utility.USER_CONSENT_DATA).isEmpty()) {
            bodyParameterClass.user_consent_data = new JsonParser()
                    .parse(generalHelper.getPreference(Utility.USER_CONSENT_DATA)).getAsJsonArray();
        }
        // Retrofit delivers onFailure or onResponse asynchronously, and on Android these run on
        // the main thread, which the UI work inside them relies on.
        ApiClient.getClient().create(ApiService.class).signUp(bodyParameterClass).enqueue(new Callback<LoginAndSignupResponse>() {
            @Override
            public void onFailure(retrofit2.Call<LoginAndSignupResponse> call, Throwable t) {
                System.out.println("Something with sign up error - " + t.toString());
                try {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(retrofit2.Call<LoginAndSignupResponse> call, retrofit2.Response<LoginAndSignupResponse> response) {
                // Retrofit leaves the body null for a non-2xx HTTP code. In that case everything
                // is skipped except closing the dialog.
                if (response != null && response.body() != null) {
                    LoginAndSignupResponse body = response.body();
                    // Consent data is cleared as soon as any body arrives, whatever its status, so
                    // a later attempt does not resend it.
                    generalHelper.setPreference(Utility.USER_CONSENT_DATA, "");
                    String flag = body.getFlag() != null ? "" + body.getFlag() : "";
                    String title = body.getTitle() != null ? "" + body.getTitle() : "";
                    String message = body.getMessage() != null ? "" + body.getMessage() : "";
                    String link = body.getLink() != null ? "" + body.getLink() : "";
                    String buttonTitle = body.getButtonTitle() != null ? "" + body.getButtonTitle() : "";
                    // handleResponseFlag receives the flag, link, title, message and button title
                    // as strings, each "" when absent, before the status is examined.
                    generalHelper.handleResponseFlag(SignUpActivity.this, flag, link, title, message, buttonTitle);
                    if (body.getStatus() != null) {
                        // Only the status string "200", compared ignoring case, counts as success.
                        // Any other status goes to showApiError with the server message.
                        if (body.getStatus().equalsIgnoreCase("200")) {
                            // Each profile field is copied into preferences, and a field the
                            // server omits is stored as "", so a previous user's value never
                            // survives. For example, a null city stores "" under Utility.CITY.
                            if (body.getData().getId() != null) {
                                generalHelper.setPreference(Utility.PROFILE_ID, body.getData().getId());
                            } else {
                                generalHelper.setPreference(Utility.PROFILE_ID, "");
                            }
                            if (body.getData().getOnBoardingDone() != null) {
                                generalHelper.setPreference(Utility.ONBOARDING_DONE, body.getData().getOnBoardingDone());
                            } else {
                                generalHelper.setPreference(Utility.ONBOARDING_DONE, "");
                            }
                            if (body.getData().getFirstName() != null) {
                                generalHelper.setPreference(Utility.FIRST_NAME, body.getData().getFirstName());
                            } else {
                                generalHelper.setPreference(Utility.FIRST_NAME, "");
                            }
                            if (body.getData().getLastName() != null) {
                                generalHelper.setPreference(Utility.LAST_NAME, body.getData().getLastName());
                            } else {
                                generalHelper.setPreference(Utility.LAST_NAME, "");
                            }
                            // When the reply has no e-mail or an empty one, the text of the
                            // disabled e-mail field is stored instead.
                            if (body.getData().getEmail() != null && !body.getData().getEmail().isEmpty()) {
                                generalHelper.setPreference(Utility.EMAIL, body.getData().getEmail());
                            } else {
                                generalHelper.setPreference(Utility.EMAIL, emailInput.getText().toString());
                            }
                            // Boolean flags are stored as the strings "true" and "false", and a
                            // null counts as false.
                            if (body.getData().getIsBlocked() != null && body.getData().getIsBlocked()) {
                                generalHelper.setPreference(Utility.IS_BLOCKED, "true");
                            } else {
                                generalHelper.setPreference(Utility.IS_BLOCKED, "false");
                            }
                            if (body.getData().getOrganisationName() != null) {
                                generalHelper.setPreference(Utility.ORGANISATION_NAME, body.getData().getOrganisationName());
                            } else {
                                generalHelper.setPreference(Utility.ORGANISATION_NAME, "");
                            }
                            if (body.getData().getIsEmailVerified() != null && body.getData().getIsEmailVerified()) {
                                generalHelper.setPreference(Utility.IS_EMAIL_VERIFIED, "true");
                            } else {
                                generalHelper.setPreference(Utility.IS_EMAIL_VERIFIED, "false");
                            }
                            if (body.getData().getIsPhoneVerified() != null && body.getData().getIsPhoneVerified()) {
                                generalHelper.setPreference(Utility.IS_PHONE_VERIFIED, "true");
                            } else {
                                generalHelper.setPreference(Utility.IS_PHONE_VERIFIED, "false");
                            }
                            if (body.getData().getCountry() != null) {
                                generalHelper.setPreference(Utility.COUNTRY, body.getData().getCountry());
                            } else {
                                generalHelper.setPreference(Utility.COUNTRY, "");
                            }
                            if (body.getData().getState() != null) {
                                generalHelper.setPreference(Utility.STATE, body.getData().getState());
                            } else {
                                generalHelper.setPreference(Utility.STATE, "");
                            }
                            if (body.getData().getCity() != null) {
                                generalHelper.setPreference(Utility.CITY, body.getData().getCity());
                            } else {
                                generalHelper.setPreference(Utility.CITY, "");
                            }
                            if (body.getData().getPhoneCode() != null) {
                                generalHelper.setPreference(Utility.PHONE_CODE, body.getData().getPhoneCode());
                            } else {
                                generalHelper.setPreference(Utility.PHONE_CODE, "");
                            }
                            if (body.getData().getPhone() != null) {
                                generalHelper.setPreference(Utility.PHONE, body.getData().getPhone());
                            } else {
                                generalHelper.setPreference(Utility.PHONE, "");
                            }
                            if (body.getData().getDesignation() != null) {
                                generalHelper.setPreference(Utility.DESIGNATION, body.getData().getDesignation());
                            } else {
                                generalHelper.setPreference(Utility.DESIGNATION, "");
                            }
                            if (body.getData().getGender() != null) {
                                generalHelper.setPreference(Utility.GENDER, body.getData().getGender());
                            } else {
                                generalHelper.setPreference(Utility.GENDER, "");
                            }
                            // With no profile-picture object, both picture preferences are
                            // cleared. With one, thumb and original are stored independently, each
                            // "" when missing.
                            if (body.getData().getProfilePictures() != null) {
                                if (body.getData().getProfilePictures().getThumb() != null) {
                                    generalHelper.setPreference(Utility.PROFILE_THUMB,
                                            body.getData().getProfilePictures().getThumb());
                                } else {
                                    generalHelper.setPreference(Utility.PROFILE_THUMB, "");
                                }
                                if (body.getData().getProfilePictures().getOrignal() != null) {
                                    generalHelper.setPreference(Utility.PROFILE_ORIGINAL,
                                            body.getData().getProfilePictures().getOrignal());
                                } else {
                                    generalHelper.setPreference(Utility.PROFILE_ORIGINAL, "");
                                }
                            } else {
                                generalHelper.setPreference(Utility.PROFILE_ORIGINAL, "");
                                generalHelper.setPreference(Utility.PROFILE_THUMB, "");
                            }
                            if (body.getData().getUserId() != null) {
                                generalHelper.setPreference(Utility.USER_ID, body.getData().getUserId());
                            } else {
                                generalHelper.setPreference(Utility.USER_ID, "");
                            }
                            if (body.getData().getAbout() != null) {
                                generalHelper.setPreference(Utility.ABOUT, body.getData().getAbout());
                            } else {
                                generalHelper.setPreference(Utility.ABOUT, "");
                            }
                            if (body.getData().getLookingfor() != null) {
                                generalHelper.setPreference(Utility.LOOKING_FOR, body.getData().getLookingfor());
                            } else {
                                generalHelper.setPreference(Utility.LOOKING_FOR, "");
                            }
                            if (body.getData().getOffering() != null) {
                                generalHelper.setPreference(Utility.OFFERING, body.getData().getOffering());
                            } else {
                                generalHelper.setPreference(Utility.OFFERING, "");
                            }
                            if (body.getData().getIndustry() != null) {
                                generalHelper.setPreference(Utility.INDUSTRY, body.getData().getIndustry());
                            } else {
                                generalHelper.setPreference(Utility.INDUSTRY, "");
                            }
                            if (body.getData().getActivityLevel() != null) {
                                generalHelper.setPreference(Utility.ACTIVITY_LEVEL, body.getData().getActivityLevel());
                            } else {
                                generalHelper.setPreference(Utility.ACTIVITY_LEVEL, "");
                            }
                            if (body.getData().getAccessToken() != null) {
                                generalHelper.setPreference(Utility.ACCESS_TOKEN, body.getData().getAccessToken());
                            } else {
                                generalHelper.setPreference(Utility.ACCESS_TOKEN, "");
                            }
                            // The role is stored trimmed, and a null or empty role leaves "".
                            // Example: " admin " is stored as "admin".
                            generalHelper.setPreference(Utility.USER_ROLE, "");
                            if (body.getData().getUserRole() != null
                                    && !body.getData().getUserRole().equalsIgnoreCase("")) {
                                generalHelper.setPreference(Utility.USER_ROLE, body.getData().getUserRole().trim());
                            } else {
                                generalHelper.setPreference(Utility.USER_ROLE, "");
                            }
                            // NEXT_SCREEN receives the server's next value, or "" when it is
                            // absent.
                            String next = "";
                            if (body.getData().getNext() != null) {
                                next = body.getData().getNext();
                            }
                            generalHelper.setPreference(Utility.NEXT_SCREEN, next);
                            // The logged-in flag is set before the socket steps so that the check
                            // below reads it as true.
                            generalHelper.setBooleanPreference(Utility.IS_LOGGED_IN, true);
                            // Reconnect the socket for the newly logged in user
                            if (socket.connected()) {
                                // once attaches each listener for a single event, so repeated
                                // logins do not stack listeners. Disconnecting before connecting
                                // means "disconnect_user" is emitted before the new connection's
                                // "community". Both payloads read preferences when their events
                                // fire, after the profile above was stored.
                                socket.once("disconnect", socketDisconnectListener);
                                socket.disconnect();
                            }
                            if (generalHelper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                                socket.once("connect", socketConnectListener);
                                socket.connect();
                            }
                            // Onboarding opens only when ONBOARDING_ENABLED is "1" and
                            // ONBOARDING_DONE is not "YES" in any case. For example, "1" with "no"
                            // opens OnBoardingActivity, while "0", or "1" with "yes", opens
                            // MainActivityWithSidePanel. The extras are read back from the
                            // preferences just written.
                            if (generalHelper.getPreference(Utility.ONBOARDING_ENABLED).equalsIgnoreCase("1")
                                    && !generalHelper.getPreference(Utility.ONBOARDING_DONE).equalsIgnoreCase("YES")) {
                                String firstName = generalHelper.getPreference(Utility.FIRST_NAME);
                                String lastName = generalHelper.getPreference(Utility.LAST_NAME);
                                Intent intent = new Intent(getApplicationContext(), OnBoardingActivity.class);
                                intent.putExtra("cameFrom", "SignUpActivity");
                                intent.putExtra("designation", generalHelper.getPreference(Utility.DESIGNATION));
                                intent.putExtra("name", firstName + " " + lastName);
                                intent.putExtra("profileImg", generalHelper.getPreference(Utility.PROFILE_ORIGINAL));
                                intent.putExtra("targetId", generalHelper.getPreference(Utility.PROFILE_ID));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(SignUpActivity.this, MainActivityWithSidePanel.class);
                                startActivity(intent);
                            }
                            // In this path the two login helpers run after the next screen has
                            // been started and before this activity finishes.
                            generalHelper.handleLoginSuccess(SignUpActivity.this);
                            generalHelper.handlePostLogin(SignUpActivity.this);
                            finish();
                        } else {
                            generalHelper.showApiError(SignUpActivity.this, SignUpActivity.this,
                                    body.getStatus(), body.getMessage());
                        }
                        System.out.println("Something with sign up status - " + body.getStatus());
                    }
                }
                // The dialog is closed on every response path, and any exception from closing it
                // is printed and ignored.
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

    /**
     * Shared by the Facebook, Google and LinkedIn paths. socialMode names the provider, and token
     * and id come from that provider; every caller here passes "" for about, designation and
     * organisation name. Response handling follows signUp, but it also requires non-null data,
     * stores the profile score instead of about, looking-for, industry and activity level, and may
     * ask for confirmation when another device is logged in.
     */
    private void socialLogin(String firstName, String lastName, String email, String imageUrl, String about,
            String designation, String organisation_name, String socialMode, String token, String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = new LoadingDialog(SignUpActivity.this, false);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        });
        BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
        bodyParameterClass.firstName = firstName;
        bodyParameterClass.lastName = lastName;
        bodyParameterClass.email = email;
        bodyParameterClass.imageUrl = imageUrl;
        bodyParameterClass.about = about;
        bodyParameterClass.designation = designation;
        bodyParameterClass.organisation_name = organisation_name;
        bodyParameterClass.socialMode = socialMode;
        bodyParameterClass.token = token;
        bodyParameterClass.id = id;
        if (!generalHelper.getPreference(Utility.USER_CONSENT_DATA).isEmpty()) {
            bodyParameterClass.user_consent_data = new JsonParser()
                    .parse(generalHelper.getPreference(Utility.USER_CONSENT_DATA)).getAsJsonArray();
        }
        ApiClient.getClient().create(ApiService.class).socialLogin(bodyParameterClass).enqueue(new Callback<SocialLoginResponse>() {
            @Override
            public void onFailure(retrofit2.Call<SocialLoginResponse> call, Throwable t) {
                System.out.println("Something with ");
                try {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(retrofit2.Call<SocialLoginResponse> call, retrofit2.Response<SocialLoginResponse> response) {
                // A null body, or a status other than "200", leaves the user on this screen. A
                // "200" reply with null data does nothing except close the dialog.
                if (response != null && response.body() != null) {
                    final SocialLoginResponse body = response.body();
                    generalHelper.setPreference(Utility.USER_CONSENT_DATA, "");
                    String flag = body.getFlag() != null ? "" + body.getFlag() : "";
                    String title = body.getTitle() != null ? "" + body.getTitle() : "";
                    String message = body.getMessage() != null ? "" + body.getMessage() : "";
                    String link = body.getLink() != null ? "" + body.getLink() : "";
                    String buttonTitle = body.getButtonTitle() != null ? "" + body.getButtonTitle() : "";
                    generalHelper.handleResponseFlag(SignUpActivity.this, flag, link, title, message, buttonTitle);
                    if (body.getStatus() != null) {
                        System.out.println("Something with status  - " + body.getStatus());
                        if (body.getStatus().equalsIgnoreCase("200")) {
                            if (body.getData() != null) {
                                if (body.getData().getId() != null) {
                                    generalHelper.setPreference(Utility.PROFILE_ID, body.getData().getId());
                                } else {
                                    generalHelper.setPreference(Utility.PROFILE_ID, "");
                                }
                                if (body.getData().getOnBoardingDone() != null) {
                                    generalHelper.setPreference(Utility.ONBOARDING_DONE, body.getData().getOnBoardingDone());
                                } else {
                                    generalHelper.setPreference(Utility.ONBOARDING_DONE, "");
                                }
                                if (body.getData().getFirstName() != null) {
                                    generalHelper.setPreference(Utility.FIRST_NAME, body.getData().getFirstName());
                                } else {
                                    generalHelper.setPreference(Utility.FIRST_NAME, "");
                                }
                                if (body.getData().getLastName() != null) {
                                    generalHelper.setPreference(Utility.LAST_NAME, body.getData().getLastName());
                                } else {
                                    generalHelper.setPreference(Utility.LAST_NAME, "");
                                }
                                // The fallback uses this screen's e-mail field, not the e-mail
                                // received from the social provider.
                                if (body.getData().getEmail() != null && !body.getData().getEmail().isEmpty()) {
                                    generalHelper.setPreference(Utility.EMAIL, body.getData().getEmail());
                                } else {
                                    generalHelper.setPreference(Utility.EMAIL, emailInput.getText().toString());
                                }
                                if (body.getData().getIsBlocked() != null && body.getData().getIsBlocked()) {
                                    generalHelper.setPreference(Utility.IS_BLOCKED, "true");
                                } else {
                                    generalHelper.setPreference(Utility.IS_BLOCKED, "false");
                                }
                                if (body.getData().getOrganisationName() != null) {
                                    generalHelper.setPreference(Utility.ORGANISATION_NAME, body.getData().getOrganisationName());
                                } else {
                                    generalHelper.setPreference(Utility.ORGANISATION_NAME, "");
                                }
                                if (body.getData().getIsEmailVerified() != null && body.getData().getIsEmailVerified()) {
                                    generalHelper.setPreference(Utility.IS_EMAIL_VERIFIED, "true");
                                } else {
                                    generalHelper.setPreference(Utility.IS_EMAIL_VERIFIED, "false");
                                }
                                if (body.getData().getIsPhoneVerified() != null && body.getData().getIsPhoneVerified()) {
                                    generalHelper.setPreference(Utility.IS_PHONE_VERIFIED, "true");
                                } else {
                                    generalHelper.setPreference(Utility.IS_PHONE_VERIFIED, "false");
                                }
                                if (body.getData().getCountry() != null) {
                                    generalHelper.setPreference(Utility.COUNTRY, body.getData().getCountry());
                                } else {
                                    generalHelper.setPreference(Utility.COUNTRY, "");
                                }
                                if (body.getData().getState() != null) {
                                    generalHelper.setPreference(Utility.STATE, body.getData().getState());
                                } else {
                                    generalHelper.setPreference(Utility.STATE, "");
                                }
                                if (body.getData().getCity() != null) {
                                    generalHelper.setPreference(Utility.CITY, body.getData().getCity());
                                } else {
                                    generalHelper.setPreference(Utility.CITY, "");
                                }
                                if (body.getData().getPhoneCode() != null) {
                                    generalHelper.setPreference(Utility.PHONE_CODE, body.getData().getPhoneCode());
                                } else {
                                    generalHelper.setPreference(Utility.PHONE_CODE, "");
                                }
                                if (body.getData().getPhone() != null) {
                                    generalHelper.setPreference(Utility.PHONE, body.getData().getPhone());
                                } else {
                                    generalHelper.setPreference(Utility.PHONE, "");
                                }
                                if (body.getData().getDesignation() != null) {
                                    generalHelper.setPreference(Utility.DESIGNATION, body.getData().getDesignation());
                                } else {
                                    generalHelper.setPreference(Utility.DESIGNATION, "");
                                }
                                if (body.getData().getGender() != null) {
                                    generalHelper.setPreference(Utility.GENDER, body.getData().getGender());
                                } else {
                                    generalHelper.setPreference(Utility.GENDER, "");
                                }
                                if (body.getData().getProfilePictures() != null) {
                                    if (body.getData().getProfilePictures().getThumb() != null) {
                                        generalHelper.setPreference(Utility.PROFILE_THUMB,
                                                body.getData().getProfilePictures().getThumb());
                                    } else {
                                        generalHelper.setPreference(Utility.PROFILE_THUMB, "");
                                    }
                                    if (body.getData().getProfilePictures().getOrignal() != null) {
                                        generalHelper.setPreference(Utility.PROFILE_ORIGINAL,
                                                body.getData().getProfilePictures().getOrignal());
                                    } else {
                                        generalHelper.setPreference(Utility.PROFILE_ORIGINAL, "");
                                    }
                                } else {
                                    generalHelper.setPreference(Utility.PROFILE_ORIGINAL, "");
                                    generalHelper.setPreference(Utility.PROFILE_THUMB, "");
                                }
                                if (body.getData().getUserId() != null) {
                                    generalHelper.setPreference(Utility.USER_ID, body.getData().getUserId());
                                } else {
                                    generalHelper.setPreference(Utility.USER_ID, "");
                                }
                                if (body.getData().getOffering() != null) {
                                    generalHelper.setPreference(Utility.OFFERING, body.getData().getOffering());
                                } else {
                                    generalHelper.setPreference(Utility.OFFERING, "");
                                }
                                if (body.getData().getProfileScore() != null) {
                                    generalHelper.setPreference(Utility.PROFILE_SCORE, body.getData().getProfileScore());
                                } else {
                                    generalHelper.setPreference(Utility.PROFILE_SCORE, "");
                                }
                                if (body.getData().getAccessToken() != null) {
                                    generalHelper.setPreference(Utility.ACCESS_TOKEN, body.getData().getAccessToken());
                                } else {
                                    generalHelper.setPreference(Utility.ACCESS_TOKEN, "");
                                }
                                generalHelper.setPreference(Utility.USER_ROLE, "");
                                if (body.getData().getUserRole() != null
                                        && !body.getData().getUserRole().equalsIgnoreCase("")) {
                                    generalHelper.setPreference(Utility.USER_ROLE, body.getData().getUserRole().trim());
                                } else {
                                    generalHelper.setPreference(Utility.USER_ROLE, "");
                                }
                                String next = "";
                                if (body.getData().getNext() != null) {
                                    next = body.getData().getNext();
                                }
                                generalHelper.setPreference(Utility.NEXT_SCREEN, next);
                                // The server reports the multiple-device state as a string, and
                                // only "YES" in any case brings up the confirmation dialog.
                                if (body.getData().getMultupleDeviceLoggedIn() != null
                                        && body.getData().getMultupleDeviceLoggedIn().equalsIgnoreCase("YES")) {
                                    // Already logged in on another device: continue only after the user confirms
                                    generalHelper.showMultipleDeviceLoginDialog(SignUpActivity.this, SignUpActivity.this,
                                            new ApiCallback() {
                                        // Runs once showMultipleDeviceLoginDialog reports success.
                                        // It repeats the direct path below: mark logged in, show
                                        // the server message, reconnect the socket, run the login
                                        // helpers, then open onboarding or the main screen and
                                        // finish. onError is empty, so that outcome leaves this
                                        // screen open and the logged-in flag unset.
                                        @Override
                                        public void onSuccess(MainResponse mainResponse) {
                                            generalHelper.setBooleanPreference(Utility.IS_LOGGED_IN, true);
                                            ViewGroup contentRoot = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content))
                                                    .getChildAt(0);
                                            generalHelper.showSnackbar(contentRoot, body.getMessage());
                                            if (socket.connected()) {
                                                socket.once("disconnect", socketDisconnectListener);
                                                socket.disconnect();
                                            }
                                            if (generalHelper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                                                socket.once("connect", socketConnectListener);
                                                socket.connect();
                                            }
                                            // Here the login helpers run before the next screen is
                                            // started, whereas signUp runs them after
                                            // startActivity.
                                            generalHelper.handleLoginSuccess(SignUpActivity.this);
                                            generalHelper.handlePostLogin(SignUpActivity.this);
                                            if (generalHelper.getPreference(Utility.ONBOARDING_ENABLED).equalsIgnoreCase("1")
                                                    && !generalHelper.getPreference(Utility.ONBOARDING_DONE)
                                                    .equalsIgnoreCase("YES")) {
                                                String storedFirstName = generalHelper.getPreference(Utility.FIRST_NAME);
                                                String storedLastName = generalHelper.getPreference(Utility.LAST_NAME);
                                                Intent intent = new Intent(getApplicationContext(),
                                                        OnBoardingActivity.class);
                                                intent.putExtra("cameFrom", "SignUpActivity");
                                                intent.putExtra("designation", generalHelper.getPreference(Utility.DESIGNATION));
                                                intent.putExtra("name", storedFirstName + " " + storedLastName);
                                                intent.putExtra("profileImg", generalHelper.getPreference(Utility.PROFILE_ORIGINAL));
                                                intent.putExtra("targetId", generalHelper.getPreference(Utility.PROFILE_ID));
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(SignUpActivity.this,
                                                        MainActivityWithSidePanel.class);
                                                startActivity(intent);
                                            }
                                            finish();
                                        }

                                        @Override
                                        public void onError(String error) {
                                        }
                                    });
                                } else {
                                    // Without another logged-in device, the login completes at
                                    // once, in the same order as the confirmed path above.
                                    generalHelper.setBooleanPreference(Utility.IS_LOGGED_IN, true);
                                    ViewGroup contentRoot = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content))
                                            .getChildAt(0);
                                    generalHelper.showSnackbar(contentRoot, body.getMessage());
                                    if (socket.connected()) {
                                        socket.once("disconnect", socketDisconnectListener);
                                        socket.disconnect();
                                    }
                                    if (generalHelper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                                        socket.once("connect", socketConnectListener);
                                        socket.connect();
                                    }
                                    generalHelper.handleLoginSuccess(SignUpActivity.this);
                                    generalHelper.handlePostLogin(SignUpActivity.this);
                                    if (generalHelper.getPreference(Utility.ONBOARDING_ENABLED).equalsIgnoreCase("1")
                                            && !generalHelper.getPreference(Utility.ONBOARDING_DONE).equalsIgnoreCase("YES")) {
                                        String storedFirstName = generalHelper.getPreference(Utility.FIRST_NAME);
                                        String storedLastName = generalHelper.getPreference(Utility.LAST_NAME);
                                        Intent intent = new Intent(getApplicationContext(), OnBoardingActivity.class);
                                        intent.putExtra("cameFrom", "SignUpActivity");
                                        intent.putExtra("designation", generalHelper.getPreference(Utility.DESIGNATION));
                                        intent.putExtra("name", storedFirstName + " " + storedLastName);
                                        intent.putExtra("profileImg", generalHelper.getPreference(Utility.PROFILE_ORIGINAL));
                                        intent.putExtra("targetId", generalHelper.getPreference(Utility.PROFILE_ID));
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(SignUpActivity.this, MainActivityWithSidePanel.class);
                                        startActivity(intent);
                                    }
                                    finish();
                                }
                            }
                        } else {
                            generalHelper.showApiError(SignUpActivity.this, SignUpActivity.this,
                                    body.getStatus(), body.getMessage());
                        }
                    }
                }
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

    /**
     * Reads the bundled country list and returns one "dialCode name" entry per element, with ""
     * for a missing dial_code or name. For example, {"dial_code":"+44","name":"United Kingdom"}
     * gives "+44 United Kingdom". As a side effect, selectedCountryIndex is set to the index of
     * the last element whose name matches countryName ignoring case. A missing asset yields an
     * empty list, and a parse error keeps the entries read so far.
     */
    public ArrayList<String> getCountryCodes(String countryName) {
        ArrayList<String> list = new ArrayList<>();
        String json = loadCountryCodeJson();
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String name = "";
                    String dialCode = jsonObject.has("dial_code") ? jsonObject.getString("dial_code") : "";
                    if (jsonObject.has("name")) {
                        name = jsonObject.getString("name");
                    }
                    if (name.equalsIgnoreCase(countryName.toLowerCase())) {
                        selectedCountryIndex = i;
                    }
                    String entry = dialCode + " " + name;
                    if (!entry.isEmpty()) {
                        list.add(entry);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("SignUpSocial", "Country Code Array size : " + list.size());
        return list;
    }

    /**
     * Called once from onCreate, after setContentView and after the typefaces and prefilled e-mail
     * are set. It binds every view, applies THEME_COLOR, hooks up listeners, fills the phone-code
     * spinner and builds the Facebook and Google sign-in objects. Color.parseColor throws
     * IllegalArgumentException on text it cannot parse, such as "", so THEME_COLOR must hold a
     * colour like "#1E88E5" before this screen opens.
     */
    public void init() {
        screenLayout = (RelativeLayout) findViewById(R.id.relativeSignUpScreen);
        termsLayout = (LinearLayout) findViewById(R.id.linTermsOfService);
        firstNameInput = (EditText) findViewById(R.id.etFirstName);
        lastNameInput = (EditText) findViewById(R.id.etLastName);
        emailInput = (EditText) findViewById(R.id.etEmail);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        confirmPasswordInput = (EditText) findViewById(R.id.etConfirmPassword);
        phoneInput = (EditText) findViewById(R.id.etPhone);
        phoneCodeInput = (EditText) findViewById(R.id.etPhoneCode);
        firstNameLayout = (TextInputLayout) findViewById(R.id.input_layout_firstName);
        lastNameLayout = (TextInputLayout) findViewById(R.id.input_layout_lastName);
        emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);
        passwordLayout = (TextInputLayout) findViewById(R.id.input_layout_password);
        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.input_layout_confirm_password);
        phoneLayout = (TextInputLayout) findViewById(R.id.input_layout_phone);
        phoneCodeLayout = (TextInputLayout) findViewById(R.id.input_layout_phone_code);
        phoneInactiveLine = findViewById(R.id.phnInactive);
        phoneActiveLine = findViewById(R.id.phnActive);
        confirmPasswordInactiveLine = findViewById(R.id.cnfrmPasswordInactive);
        confirmPasswordActiveLine = findViewById(R.id.cnfrmPasswordActive);
        passwordInactiveLine = findViewById(R.id.passwordInactive);
        passwordActiveLine = findViewById(R.id.passwordActive);
        emailActiveLine = findViewById(R.id.emailActive);
        emailInactiveLine = findViewById(R.id.emailInactive);
        lastNameInactiveLine = findViewById(R.id.lnameInactive);
        lastNameActiveLine = findViewById(R.id.lnameActive);
        firstNameInactiveLine = findViewById(R.id.fnameInactive);
        firstNameActiveLine = findViewById(R.id.fnameActive);
        phoneCodeInactiveLine = findViewById(R.id.phnCodeInactive);
        phoneCodeActiveLine = findViewById(R.id.phnCodeActive);
        // The e-mail comes from the intent and editing is disabled. Without an emailId extra the
        // field stays empty and validateFields rejects the form.
        emailInput.setText(prefilledEmail);
        emailInput.setEnabled(false);
        // The terms row is hidden when TERMS_ENABLED is "" or exactly "0", and shown for any other
        // value.
        if (generalHelper.getPreference(Utility.TERMS_ENABLED).equals("")
                || generalHelper.getPreference(Utility.TERMS_ENABLED).equals("0")) {
            termsLayout.setVisibility(View.GONE);
        }
        phoneActiveLine.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        confirmPasswordActiveLine.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        passwordActiveLine.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        emailActiveLine.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        lastNameActiveLine.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        firstNameActiveLine.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        phoneCodeActiveLine.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        generalHelper.setInputLayoutColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), firstNameLayout);
        generalHelper.setInputLayoutColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), phoneLayout);
        generalHelper.setInputLayoutColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), phoneCodeLayout);
        generalHelper.setInputLayoutColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), confirmPasswordLayout);
        generalHelper.setInputLayoutColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), passwordLayout);
        generalHelper.setInputLayoutColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), emailLayout);
        generalHelper.setInputLayoutColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), lastNameLayout);
        generalHelper.setCursorColor(firstNameInput, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        generalHelper.setCursorColor(lastNameInput, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        generalHelper.setCursorColor(confirmPasswordInput, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        generalHelper.setCursorColor(passwordInput, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        generalHelper.setCursorColor(phoneInput, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        generalHelper.setCursorColor(emailInput, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        generalHelper.setCursorColor(phoneCodeInput, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        facebookButtonLayout = (LinearLayout) findViewById(R.id.linearFacebook);
        linkedInButtonLayout = (LinearLayout) findViewById(R.id.linearLinkedIn);
        googleButtonLayout = (LinearLayout) findViewById(R.id.linearGoogle);
        // Each social button appears only when its preference is "YES" in any case. Otherwise it
        // is GONE, and its click listener cannot be triggered.
        if (generalHelper.getPreference(Utility.FACEBOOK_LOGIN).equalsIgnoreCase("YES")) {
            facebookButtonLayout.setVisibility(View.VISIBLE);
        } else {
            facebookButtonLayout.setVisibility(View.GONE);
        }
        if (generalHelper.getPreference(Utility.LINKEDIN_LOGIN).equalsIgnoreCase("YES")) {
            linkedInButtonLayout.setVisibility(View.VISIBLE);
        } else {
            linkedInButtonLayout.setVisibility(View.GONE);
        }
        if (generalHelper.getPreference(Utility.GOOGLE_LOGIN).equalsIgnoreCase("YES")) {
            googleButtonLayout.setVisibility(View.VISIBLE);
        } else {
            googleButtonLayout.setVisibility(View.GONE);
        }
        haveAccountText = (TextView) findViewById(R.id.tvHaveAccount);
        differentUserText = (TextView) findViewById(R.id.tvDiffrentUser);
        loginText = (TextView) findViewById(R.id.tvLogin);
        infoText = (TextView) findViewById(R.id.tvInfo);
        termsText = (TextView) findViewById(R.id.tvTerms);
        backButton = (ImageView) findViewById(R.id.ivBackButton);
        viewPasswordButton = (ImageView) findViewById(R.id.ivViewPassword);
        eventLogo = (ImageView) findViewById(R.id.ivEventLogo);
        // The logo URL is IMAGE_BASE_URL + organiser id + "/300/" + logo name, and Glide loads it
        // asynchronously into eventLogo.
        String logoUrl = Utility.IMAGE_BASE_URL + generalHelper.getPreference(Utility.ORGANISER_ID) + "/300/"
                + generalHelper.getPreference(Utility.EVENT_LOGO);
        Glide.with(this).load(logoUrl).into(eventLogo);
        signUpButton = (Button) findViewById(R.id.btnSignUp);
        phoneCodeSpinner = (Spinner) findViewById(R.id.spinnerPhoneCode);
        torritraLoginLayout = (LinearLayout) findViewById(R.id.linear_Torritra);
        socialLoginLayout = (LinearLayout) findViewById(R.id.linear_Social);
        firstNameRow = (LinearLayout) findViewById(R.id.linear_FirstName);
        lastNameRow = (LinearLayout) findViewById(R.id.linear_LastName);
        emailRow = (LinearLayout) findViewById(R.id.linear_Email);
        passwordRow = (LinearLayout) findViewById(R.id.linear_Password);
        confirmPasswordRow = (LinearLayout) findViewById(R.id.linear_ConfirmPassword);
        phoneCodeRow = (LinearLayout) findViewById(R.id.linear_PhoneCode);
        phoneCodeRelativeLayout = (RelativeLayout) findViewById(R.id.relPhoneCode);
        phoneRow = (LinearLayout) findViewById(R.id.linear_Phone);
        mainRow = (LinearLayout) findViewById(R.id.linear_Main);
        backgroundLayout = (LinearLayout) findViewById(R.id.linearBackground);
        backButtonLayout = (LinearLayout) findViewById(R.id.linearBackButton);
        // The typefaces were loaded in onCreate before init was called, so they are ready here.
        firstNameInput.setTypeface(regularTypeface);
        lastNameInput.setTypeface(regularTypeface);
        emailInput.setTypeface(regularTypeface);
        passwordInput.setTypeface(regularTypeface);
        confirmPasswordInput.setTypeface(regularTypeface);
        phoneInput.setTypeface(regularTypeface);
        phoneCodeInput.setTypeface(regularTypeface);
        haveAccountText.setTypeface(regularTypeface);
        loginText.setTypeface(boldTypeface);
        differentUserText.setTypeface(boldTypeface);
        infoText.setTypeface(regularTypeface);
        termsText.setTypeface(regularTypeface);
        signUpButton.setTypeface(boldTypeface);
        firstNameInput.setOnFocusChangeListener(this);
        lastNameInput.setOnFocusChangeListener(this);
        emailInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
        confirmPasswordInput.setOnFocusChangeListener(this);
        phoneInput.setOnFocusChangeListener(this);
        phoneCodeInput.setOnFocusChangeListener(this);
        // Text watchers are added to six inputs but not to the phone-code field. The three
        // TextWatcher callbacks in this class are empty.
        firstNameInput.addTextChangedListener(this);
        lastNameInput.addTextChangedListener(this);
        emailInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        confirmPasswordInput.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);
        firstNameInput.setHintTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        lastNameInput.setHintTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        emailInput.setHintTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        passwordInput.setHintTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        confirmPasswordInput.setHintTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        phoneInput.setHintTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        phoneCodeInput.setHintTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        loginText.setOnClickListener(this);
        differentUserText.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        viewPasswordButton.setOnClickListener(this);
        facebookButtonLayout.setOnClickListener(this);
        googleButtonLayout.setOnClickListener(this);
        linkedInButtonLayout.setOnClickListener(this);
        termsText.setOnClickListener(this);
        signUpButton.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        loginText.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        termsText.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        // A stored default phone code pre-fills the code field, trimmed. Without one the field
        // starts empty, and validateFields then asks for a code.
        if (generalHelper.getPreference(Utility.DEFAULT_PHONE_CODE) != null
                && !generalHelper.getPreference(Utility.DEFAULT_PHONE_CODE).isEmpty()) {
            phoneCodeInput.setText(generalHelper.getPreference(Utility.DEFAULT_PHONE_CODE).trim());
        }
        // The row, the field and its layout each open PhoneCodeSelectionActivity with
        // FLAG_ACTIVITY_NEW_TASK and the current code as "selectedPhoneCode". No result is awaited
        // here; setPhoneCode is the method that writes a code into the field.
        phoneCodeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PhoneCodeSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("selectedPhoneCode", phoneCodeInput.getText().toString().trim());
                startActivity(intent);
            }
        });
        phoneCodeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PhoneCodeSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("selectedPhoneCode", phoneCodeInput.getText().toString().trim());
                startActivity(intent);
            }
        });
        phoneCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PhoneCodeSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("selectedPhoneCode", phoneCodeInput.getText().toString().trim());
                startActivity(intent);
            }
        });
        // Hide the header and social options while the keyboard takes up the screen
        screenLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                screenLayout.getWindowVisibleDisplayFrame(rect);
                int height = screenLayout.getRootView().getHeight();
                // The keyboard counts as open when more than 15% of the root height lies below the
                // visible frame. Example: root 2000 px with visible bottom 1200 px gives 800 >
                // 300, so the header and social rows are hidden; a bottom of 1950 gives 50 and
                // restores them.
                if (height - rect.bottom > height * 0.15) {
                    backgroundLayout.setBackgroundColor(getResources().getColor(R.color.background));
                    backButtonLayout.setBackgroundColor(getResources().getColor(R.color.background));
                    torritraLoginLayout.setVisibility(View.GONE);
                    socialLoginLayout.setVisibility(View.GONE);
                    // statusBarWindow is set on API 16 and above, and this use sits inside an API
                    // 21 check, so it is non-null here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        statusBarWindow.setStatusBarColor(Color.TRANSPARENT);
                    }
                } else {
                    // When the keyboard closes, the white status bar, the semicircle background
                    // (API 16 and above), the white back-button strip and the header and social
                    // rows all come back.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        statusBarWindow.setStatusBarColor(Color.WHITE);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        backgroundLayout.setBackground(getResources().getDrawable(R.drawable.semicircle));
                    }
                    backButtonLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    torritraLoginLayout.setVisibility(View.VISIBLE);
                    socialLoginLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Called with an empty country name. The spinner then starts on the "Code" placeholder
        // unless an entry happens to match "".
        setupPhoneCodeSpinner("");
        // The chosen entry is split at its first space, and its dial code is shown in
        // tvCountryCodeItem and saved under "Countrycode". Choosing position 0 saves "Code". Any
        // exception is swallowed, including a null tvCountryCodeItem if that id is not in the
        // current layout.
        phoneCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    TextView countryCodeItem = (TextView) findViewById(R.id.tvCountryCodeItem);
                    String[] parts = countryCodeList.get(position).split(" ");
                    selectedPhoneCode = parts[0];
                    countryCodeItem.setText(selectedPhoneCode);
                    generalHelper.setPreference("Countrycode", selectedPhoneCode);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Facebook is asked only for email and public_profile. The Graph fields requested after
        // login are read under these permissions.
        facebookPermissions = new ArrayList<>();
        facebookPermissions.add("email");
        facebookPermissions.add("public_profile");
        LoginManager.getInstance().registerCallback(facebookCallbackManager, facebookLoginCallback);
        // Google sign-in requests an ID token for ChatApplication.GOOGLE_CLIENT_ID, the account id
        // and e-mail, plus two extra scopes. enableAutoManage ties the client's connect and
        // disconnect to this activity's lifecycle, which is why callers check isConnected before
        // starting sign-in.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me")).requestId()
                .requestIdToken(ChatApplication.GOOGLE_CLIENT_ID).requestEmail().build();
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this,
                new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        System.out.println("Failed");
                    }
                }).addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
    }

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. An
     * IOException returns null, which getCountryCodes treats as an empty list.
     */
    public String loadCountryCodeJson() {
        try {
            InputStream stream = getAssets().open("country_code.json");
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Trims the code before showing it. validateFields later requires the code to be non-blank and
     * not the placeholder, and onClick strips "+" before sending it.
     */
    @Override
    public void setPhoneCode(String phoneCode) {
        phoneCodeInput.setText(phoneCode.trim());
    }

    /**
     * The three TextWatcher callbacks are empty, so the watchers added in init have no effect on
     * the fields.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The context returned by LocaleHelper.setLocale becomes the base, so resource lookups here
        // go through it.
        super.attachBaseContext(LocaleHelper.setLocale(context));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Rebuilds the spinner list in steps. It resets selectedCountryIndex, lets getCountryCodes
     * mark a name match, and then lets the first entry whose dial code equals countryName override
     * that. Finally it inserts "Code" at position 0, selects the placeholder, and switches to
     * selectedCountryIndex when a match was found.
     */
    public void setupPhoneCodeSpinner(String countryName) {
        selectedCountryIndex = -1;
        ArrayList<String> codes = getCountryCodes(countryName);
        countryCodeList = new ArrayList<>();
        countryCodeList.addAll(codes);
        for (int i = 0; i < countryCodeList.size(); i++) {
            if (countryCodeList.get(i).split(" ")[0].equalsIgnoreCase(countryName)) {
                selectedCountryIndex = i;
                break;
            }
        }
        countryCodeList.add(0, "Code");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout,
                countryCodeList);
        phoneCodeSpinner.setAdapter(adapter);
        // getPosition finds "Code" at index 0, because it was just inserted there.
        int position = adapter.getPosition("Code");
        phoneCodeSpinner.setSelection(position);
        if (selectedCountryIndex > -1) {
            phoneCodeSpinner.setSelection(selectedCountryIndex);
        }
    }

    /**
     * Routes results by request code. 9001 carries the Google sign-in result. Request code 1
     * restarts Google sign-in when the result was not cancelled and the client is connected. Every
     * other code goes to the Facebook callback manager, and super is called in all cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Request Code: " + requestCode);
        System.out.println("Result Code: " + resultCode);
        if (requestCode == 9001) {
            handleGoogleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        } else if (requestCode == 1) {
            if (resultCode != RESULT_CANCELED) {
                GoogleApiClient client = googleApiClient;
                if (client != null && client.isConnected()) {
                    googleApiClient.clearDefaultAccountAndReconnect();
                    startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 9001);
                }
            }
        } else {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After the default back handling, it reopens LoginActivity with the state model and the
     * "SimpleFinishLogin" marker, then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("stateCallModel", stateCallModel);
        intent.putExtra("camefrom", "SimpleFinishLogin");
        startActivity(intent);
        finish();
    }

    /**
     * Handles clicks on the views that init registered to this activity. Cases that need the
     * network and find none break out of the switch to reach the no-connection message at the end;
     * all other cases return directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignUp:
                if (validateFields()) {
                    String phoneCode = "";
                    // The phone code is sent without its plus sign. For example, "+44" becomes
                    // "44".
                    if (!phoneCodeInput.getText().toString().trim().isEmpty()) {
                        phoneCode = phoneCodeInput.getText().toString().trim().replace("+", "");
                    }
                    if (NetworkUtil.isConnected(this)) {
                        signUp(phoneCode);
                        return;
                    }
                    break;
                }
                return;
            // This case has no break, so after starting LoginActivity it falls through to finish.
            case R.id.tvLogin: {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("camefrom", "SimpleFinishLogin");
                intent.putExtra("stateCallModel", stateCallModel);
                startActivity(intent);
            }
            // falls through: opening the login screen also closes this one
            case R.id.ivBackButton:
            case R.id.tvDiffrentUser:
                finish();
                return;
            // Only the confirm-password field changes visibility here. State 1 switches it to
            // plain text with the hide icon, and state 0 switches it back to masked text with the
            // show icon. The cursor is moved to the end after each input-type change.
            case R.id.ivViewPassword:
                if (passwordVisibleState == 1) {
                    confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordVisibleState = 0;
                    viewPasswordButton.setImageDrawable(getResources().getDrawable(R.drawable.passwordhide_icon));
                    confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());
                    return;
                }
                confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordVisibleState = 1;
                confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());
                viewPasswordButton.setImageDrawable(getResources().getDrawable(R.drawable.passwordshow_icon));
                return;
            // The Facebook result returns through onActivityResult to facebookCallbackManager,
            // which then calls facebookLoginCallback.
            case R.id.linearFacebook:
                LoginManager.getInstance().logInWithReadPermissions(this, facebookPermissions);
                return;
            case R.id.linearGoogle:
                signInWithGoogle();
                return;
            // Stored LinkedIn tokens are removed before login, but login still receives the values
            // read in onCreate. The profile arrives later through linkedInProfileListener, and a
            // cancel does nothing.
            case R.id.linearLinkedIn:
                getSharedPreferences("LIKEDIN_OAUTH", MODE_PRIVATE).edit().remove("token").remove("tokenSecret")
                        .remove("requestTokenSecret").commit();
                if (NetworkUtil.isConnected(this)) {
                    v.setVisibility(View.INVISIBLE);
                    linkedInManager.login(linkedInToken, linkedInTokenSecret, new LinkedInAuthManager.CancelListener() {
                        @Override
                        public void onCancel() {
                        }
                    });
                    linkedInButtonLayout.setVisibility(View.VISIBLE);
                    return;
                }
                break;
            // The terms link opens only when TERMS_LINK is non-empty; otherwise the click does
            // nothing.
            case R.id.tvTerms:
                if (!generalHelper.getPreference(Utility.TERMS_LINK).isEmpty()) {
                    // This opens the terms link in the in-app browser, with "title" and "link" extras.
                    Intent intent = new Intent(getApplicationContext(), TermAndConditionsInAppBrowserActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.terms_of_service));
                    intent.putExtra("link", generalHelper.getPreference(Utility.TERMS_LINK));
                    startActivity(intent);
                }
                return;
            default:
                return;
        }
        // Reached only from the sign-up and LinkedIn cases when NetworkUtil reports no connection.
        NetworkUtil.showNoConnection(this);
    }

    /**
     * The order here matters. generalHelper must exist before anything reads preferences,
     * setContentView must run before init's findViewById calls, and FacebookSdk must be
     * initialised before init registers the Facebook callback. The typefaces, state model and
     * prefilled e-mail must also be set before init uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generalHelper = new GeneralHelper(getApplicationContext());
        generalHelper.initActivity(this, this);
        setContentView(R.layout.activity_sign_up);
        currentInstance = this;
        FacebookSdk.sdkInitialize(this);
        // The cast requires the application class to be ChatApplication.
        socket = ((ChatApplication) getApplication()).getSocket();
        linkedInManager = new LinkedInManager(this, linkedInAuthListener);
        linkedInManager.setLinkedInCallback(linkedInProfileListener);
        SharedPreferences sharedPreferences = getSharedPreferences("LIKEDIN_OAUTH", MODE_PRIVATE);
        linkedInToken = sharedPreferences.getString("token", null);
        linkedInTokenSecret = sharedPreferences.getString("tokenSecret", null);
        // Lays the content out under a white status bar. From API 23 the light-status-bar flag
        // draws the status icons dark so they stay visible on white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            statusBarWindow = getWindow();
            statusBarWindow.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusBarWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                statusBarWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                statusBarWindow.setStatusBarColor(Color.WHITE);
                statusBarWindow.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    statusBarWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    statusBarWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    statusBarWindow.setStatusBarColor(Color.WHITE);
                    statusBarWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
        regularTypeface = generalHelper.getTypeface(Utility.FONT_REGULAR);
        boldTypeface = generalHelper.getTypeface(Utility.BOLD_FONT);
        // stateCallModel is read as a Serializable, so the sender must have put a
        // StateCallResponse under that key.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("stateCallModel")) {
                stateCallModel = (StateCallResponse) getIntent().getSerializableExtra("stateCallModel");
            }
            // An emailId extra replaces the default "" only when it is non-empty.
            if (getIntent().getExtras().containsKey("emailId")
                    && !getIntent().getExtras().getString("emailId").isEmpty()) {
                prefilledEmail = getIntent().getExtras().getString("emailId");
            }
        }
        init();
    }

    /**
     * Clears currentInstance so the static field stops pointing at a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentInstance = null;
    }

    /**
     * When a field gains focus, its inactive underline is swapped for the themed active one, and
     * the swap is reversed when focus is lost. The scale_text animation then plays on whichever
     * line is now visible. Views other than the seven inputs return before any animation.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_text);
        View animatedLine;
        switch (v.getId()) {
            case R.id.etConfirmPassword:
                if (hasFocus) {
                    confirmPasswordInactiveLine.setVisibility(View.GONE);
                    confirmPasswordActiveLine.setVisibility(View.VISIBLE);
                    animatedLine = confirmPasswordActiveLine;
                    break;
                }
                confirmPasswordInactiveLine.setVisibility(View.VISIBLE);
                confirmPasswordActiveLine.setVisibility(View.GONE);
                animatedLine = confirmPasswordInactiveLine;
                break;
            case R.id.etEmail:
                if (hasFocus) {
                    emailInactiveLine.setVisibility(View.GONE);
                    emailActiveLine.setVisibility(View.VISIBLE);
                    animatedLine = emailActiveLine;
                    break;
                }
                emailInactiveLine.setVisibility(View.VISIBLE);
                emailActiveLine.setVisibility(View.GONE);
                animatedLine = emailInactiveLine;
                break;
            case R.id.etFirstName:
                if (hasFocus) {
                    firstNameInactiveLine.setVisibility(View.GONE);
                    firstNameActiveLine.setVisibility(View.VISIBLE);
                    animatedLine = firstNameActiveLine;
                    break;
                }
                firstNameInactiveLine.setVisibility(View.VISIBLE);
                firstNameActiveLine.setVisibility(View.GONE);
                animatedLine = firstNameInactiveLine;
                break;
            case R.id.etLastName:
                if (hasFocus) {
                    lastNameInactiveLine.setVisibility(View.GONE);
                    lastNameActiveLine.setVisibility(View.VISIBLE);
                    animatedLine = lastNameActiveLine;
                    break;
                }
                lastNameInactiveLine.setVisibility(View.VISIBLE);
                lastNameActiveLine.setVisibility(View.GONE);
                animatedLine = lastNameInactiveLine;
                break;
            case R.id.etPassword:
                if (hasFocus) {
                    passwordInactiveLine.setVisibility(View.GONE);
                    passwordActiveLine.setVisibility(View.VISIBLE);
                    animatedLine = passwordActiveLine;
                    break;
                }
                passwordInactiveLine.setVisibility(View.VISIBLE);
                passwordActiveLine.setVisibility(View.GONE);
                animatedLine = passwordInactiveLine;
                break;
            case R.id.etPhone:
                if (hasFocus) {
                    phoneInactiveLine.setVisibility(View.GONE);
                    phoneActiveLine.setVisibility(View.VISIBLE);
                    animatedLine = phoneActiveLine;
                    break;
                }
                phoneInactiveLine.setVisibility(View.VISIBLE);
                phoneActiveLine.setVisibility(View.GONE);
                animatedLine = phoneInactiveLine;
                break;
            case R.id.etPhoneCode:
                if (hasFocus) {
                    phoneCodeInactiveLine.setVisibility(View.GONE);
                    phoneCodeActiveLine.setVisibility(View.VISIBLE);
                    animatedLine = phoneCodeActiveLine;
                    break;
                }
                phoneCodeInactiveLine.setVisibility(View.VISIBLE);
                phoneCodeActiveLine.setVisibility(View.GONE);
                animatedLine = phoneCodeInactiveLine;
                break;
            default:
                return;
        }
        animatedLine.startAnimation(animation);
    }

    /**
     * Each time the screen returns, the locale is reapplied and logoutFromFacebook revokes the
     * permissions of the last stored Facebook token.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.setLocale(this);
        logoutFromFacebook(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
