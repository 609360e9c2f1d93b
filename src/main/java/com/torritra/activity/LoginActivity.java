/*
 * Runs the sign-in screen. Stored configuration preferences choose between an OTP form (email,
 * phone with dial code, or a custom identifier) and a two-step email form, shown beside Facebook,
 * Google and LinkedIn buttons. The email form first asks the server whether the address is
 * registered and then reveals a password field. Every path posts a BodyParameterClass through
 * Retrofit. Successful password and social logins copy the returned profile into GeneralHelper
 * preferences, set IS_LOGGED_IN, restart the shared application socket so it announces the user on
 * connect, and open onboarding or the main screen. OTP and reset requests instead pass the
 * identifier to OTPActivity.
 */
package com.torritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.FacebookSdk;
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
import com.torritra.listener.DialogActionListener;
import com.torritra.interfaces.PhoneCodeListener;
import com.torritra.linkedin.LinkedInAuthManager;
import com.torritra.linkedin.LinkedInManager;
import com.torritra.linkedin.model.LinkedInPerson;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.forgotpwd.ForgotPwdResponse;
import com.torritra.models.loginAndSignup.LoginAndSignupResponse;
import com.torritra.models.socialLogin.SocialLoginResponse;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;

import io.realm.Realm;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own focus, click and text-watcher listener, so initViews registers `this` on
 * many views and the callbacks tell them apart by view id. As a PhoneCodeListener it is published
 * through the static phoneCodeListener field, so code that holds that field can push a dial code
 * in through setPhoneCode while this screen is alive.
 */
public class LoginActivity extends AppCompatActivity implements View.OnFocusChangeListener, View.OnClickListener, TextWatcher,
        PhoneCodeListener {
    /**
     * Static so that the static facebookLogout can read it without an instance. It is null until a
     * Facebook login succeeds in this process, and it is overwritten on every later success.
     */
    public static AccessToken facebookAccessToken;
    /**
     * Rebuilt each time initViews runs. Because of enableAutoManage it follows this activity's
     * lifecycle, and startGoogleSignIn and onActivityResult only use it while it reports
     * connected.
     */
    public static GoogleApiClient googleApiClient;
    /**
     * Holds the live LoginActivity from onCreate until onDestroy sets it back to null, so any
     * caller must check it for null before calling setPhoneCode.
     */
    public static PhoneCodeListener phoneCodeListener;
    private Typeface boldFont, regularFont;
    private TextView newUserText, signUpText, forgotPasswordText, infoText, termsText, loginViaOtpText;
    private ImageView closeImage, viewPasswordIcon, eventLogo;
    private EditText emailEditText;
    /**
     * Filled from the Graph "me" response. Email and id become empty strings when their keys are
     * absent. facebookName keeps its previous value (null at first) and is never sent to the
     * backend.
     */
    private String facebookEmail, facebookId, facebookName;
    /**
     * These start as empty strings and are only overwritten when the Graph response has the
     * matching key. A second Facebook login in the same activity therefore keeps earlier values
     * for any keys the new response lacks.
     */
    private String facebookToken = "", facebookFirstName = "", facebookLastName = "", facebookPictureUrl = "";
    private LinearLayout facebookLayout, linkedInLayout, googleLayout,
            torritraLayout, socialLayout, termsLayout, backgroundLayout,
            closeLoginLayout, phoneCodeLayout, phoneLayout, signUpLayout;
    private TextInputLayout emailInputLayout, passwordInputLayout, phoneCodeInputLayout, phoneInputLayout;
    private GeneralHelper generalHelper;
    /**
     * Copied from the "camefrom" extra (lower-case f). The close button compares it with
     * "HeaderTabSingleFragment" and "SimpleFinishLogin" to choose between finishing just this
     * screen and rebuilding the task around the main screen.
     */
    private String cameFrom = "";
    /**
     * Taken from the "emailId" extra in onCreate and written into the email box by initViews, so
     * it must be read before initViews runs.
     */
    private String prefilledEmail = "";
    private Activity activity;
    private View emailActiveLine, emailInactiveLine, passwordActiveLine, passwordInactiveLine;
    private RelativeLayout emailLayout, passwordLayout;
    private ScrollView scrollView;
    /**
     * Spinner position of the matched country, or -1 when nothing matched. loadCountryCodes sets
     * it by country name and populateCountrySpinner by dial code, and each rebuild resets it.
     */
    private int selectedCountryIndex = -1;
    /**
     * The first space-separated token of the selected spinner entry. An entry built as "+1 Canada"
     * gives "+1", and the "Code" placeholder gives "Code".
     */
    private String selectedDialCode = "";
    /**
     * 1 while the password is masked and 0 while it is shown in clear text. Each click on the eye
     * icon in onClick flips it and swaps the icon.
     */
    private int passwordVisibleState = 1;
    /**
     * A detached copy of the first StateCallResponse stored in Realm, or a new empty object when
     * none is stored, so it is never null after onCreate.
     */
    private StateCallResponse stateCallResponse;
    /**
     * The Facebook SDK delivers login results through this manager. onActivityResult forwards
     * every request code other than 9001 and 1 to it, and it dispatches them to
     * facebookLoginCallback, which initViews registers.
     */
    private CallbackManager facebookCallbackManager = CallbackManager.Factory.create();
    /**
     * On success this stores the access token and then fetches the profile with an asynchronous
     * Graph "me" request. The backend login starts only inside that request's callback, after the
     * fields have been parsed.
     */
    private FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onCancel() {
        }

        // A Facebook error is only printed. The user stays on the form and sees no message.
        @Override
        public void onError(FacebookException exception) {
            System.out.println("Error");
            exception.printStackTrace();
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.e("LoginSocial", "Facebook Login successful");
            Log.e("LoginSocial", "AccessToken " + loginResult.getAccessToken());
            Log.e("LoginSocial", "Recently Denied Permission " + loginResult.getRecentlyDeniedPermissions());
            Log.e("LoginSocial", "Recently Granted Permission " + loginResult.getRecentlyGrantedPermissions());

            // Stored before the Graph request so facebookToken can be read from it once the
            // request completes, and so facebookLogout can later revoke the same session.
            facebookAccessToken = loginResult.getAccessToken();

            // This callback runs after executeAsync below. The fields parameter is attached to r
            // before execution, so the response carries the requested fields.
            GraphRequest r = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                @Override
                public void onCompleted(JSONObject object, GraphResponse graphResponse) {
                    Log.e("LoginSocial", graphResponse.toString());
                    try {
                        // A missing email becomes an empty string, which later blocks the backend
                        // call and shows the "email required" snackbar instead.
                        if (object.has("email")) {
                            facebookEmail = object.getString("email");
                        } else
                            facebookEmail = "";

                        // The id is sent as the provider id in the social-login body. An absent
                        // key sends an empty string.
                        if (object.has("id"))
                            facebookId = object.getString("id");
                        else
                            facebookId = "";

                        // The name read has its own try block, so a failure here does not skip the
                        // fields parsed after it.
                        if (object.has("name"))
                            try {
                                facebookName = object.getString("name");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        // First and last name are the name fields sent to the backend. When a key
                        // is missing, the value from an earlier login in this activity is kept.
                        if (object.has("first_name"))
                            facebookFirstName = object.getString("first_name");

                        if (object.has("last_name"))
                            facebookLastName = object.getString("last_name");

                        // The URL sits under picture.data.url because the request asks for
                        // picture.type(large). If picture or data is absent, the previous URL is
                        // kept. If only url is absent, it is cleared.
                        if (object.has("picture")) {
                            JSONObject pictureObject = object.getJSONObject("picture");
                            if (pictureObject.has("data")) {
                                JSONObject dataObject = pictureObject.getJSONObject("data");
                                if (dataObject.has("url"))
                                    facebookPictureUrl = dataObject.getString("url");
                                else
                                    facebookPictureUrl = "";
                            }
                        }

                        // The token sent to the backend is read from the stored AccessToken, the
                        // same one the Graph request used.
                        facebookToken = facebookAccessToken.getToken();

                        System.out.println("Name: " + facebookFirstName + "\n Last Name: " + facebookLastName + "\n Email ID : " + facebookEmail + "\n ID : " + facebookId + "\n PIC : " + facebookPictureUrl);

                        // Only a non-empty email reaches socialLogin, with mode FACEBOOK. About,
                        // designation and organisation are sent as empty strings on every social
                        // path.
                        if (facebookEmail != null && !facebookEmail.equalsIgnoreCase(""))
                            socialLogin(facebookFirstName, facebookLastName, facebookEmail, facebookPictureUrl, "", "", "", "FACEBOOK", facebookToken, facebookId);
                        else {
                            // The first child of android.R.id.content is the root of
                            // activity_login. Every snackbar in this class is anchored to it.
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                            generalHelper.showSnackbar(viewGroup, getResources().getString(R.string.login_failed_email_required));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // These fields must stay in step with the keys read above. A key that is not requested
            // is never present, so it falls back to empty or to its previous value.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email,picture.type(large),about,first_name,last_name");
            r.setParameters(parameters);
            r.executeAsync();
        }
    };
    /**
     * Filled in initViews with "email" and "public_profile" and passed to logInWithReadPermissions
     * from onClick.
     */
    private ArrayList<String> facebookPermissions;
    private RelativeLayout loginScreenLayout;

    private EditText passwordEditText;
    private EditText phoneEditText;
    private EditText phoneCodeEditText;
    private Spinner phoneCodeSpinner;
    private Button loginButton;
    private List<String> countryCodes;
    /**
     * Created in onCreate with linkedInAuthListener. linkedInCallback is attached right after, so
     * a fetched profile reaches socialLogin.
     */
    private LinkedInManager linkedInClient;
    /**
     * Read from the LIKEDIN_OAUTH preferences in onCreate just after those keys are removed, so
     * both values are null when the LinkedIn button passes them to login.
     */
    private String linkedInToken;
    private String linkedInTokenSecret;
    /**
     * Passes the OAuth redirect URI back to linkedInClient through handleRedirectUri. Errors are
     * ignored, so a failed authorisation leaves the form unchanged and shows no message.
     */
    private LinkedInAuthManager.AuthListener linkedInAuthListener = new LinkedInAuthManager.AuthListener() {
        @Override
        public void onRedirect(Uri url) {
            // linkedInClient is assigned in onCreate, so this check only matters if a redirect
            // arrives before that point.
            if (linkedInClient != null)
                linkedInClient.handleRedirectUri(url);
        }

        @Override
        public void onError(String response, LinkedInOAuthServiceException error) {

        }
    };
    /**
     * Receives the fetched LinkedIn profile. It turns null fields into empty strings and logs in
     * with mode LINKEDIN, using whatever token is stored under "token" in LIKEDIN_OAUTH. That
     * token is null if nothing has written it since onCreate cleared it.
     */
    private LinkedInManager.LinkedInCallback linkedInCallback = new LinkedInManager.LinkedInCallback() {
        @Override
        public void onPersonFetched(LinkedInPerson person) {
            try {
                Log.d("TAG", "person = \n" + person);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TAG", "ERROR WHILE DISPLAYING DATA FROM LINKEDIN");
            }

            linkedInPerson = person;
            // The token is read from shared preferences rather than from the person object, so it
            // has to be written there before this callback runs.
            String token = getSharedPreferences("LIKEDIN_OAUTH", MODE_PRIVATE).getString("token", null);
            String firstName = "", lastName = "", emailId = "", profileUrl = "", id = "";

            // Each null field becomes "". For example, a profile with no picture URL sends
            // profileUrl "" while the other fields pass through unchanged.
            if (person.getFirstName() != null)
                firstName = person.getFirstName();
            if (person.getLastName() != null)
                lastName = person.getLastName();
            if (person.getEmail() != null)
                emailId = person.getEmail();
            if (person.getPictureUrl() != null)
                profileUrl = person.getPictureUrl();
            if (person.getId() != null)
                id = person.getId();
            // Offline, no request is made and only the no-connection message appears, but the id
            // is still saved below.
            if (NetworkUtil.isConnected(activity))
                socialLogin(firstName, lastName, emailId, profileUrl, "", "", "", "LINKEDIN",
                        token, id);
            else
                NetworkUtil.showNoConnection(LoginActivity.this);
            // Runs right after the login request is queued, so the LinkedIn id is saved whether or
            // not the login succeeds. commit writes it synchronously.
            SharedPreferences.Editor editor = getSharedPreferences("LIKEDIN_OAUTH", MODE_PRIVATE).edit();
            editor.putString("pref_user_linked_in_id", person.getId()).commit();
        }
    };

    private LinkedInPerson linkedInPerson;
    /**
     * True only while the password row is shown for the email that was just checked.
     * checkEmailRegistration sets it, and the email watcher added in onCreate clears it on any
     * edit, which sends the next button press back to the email check.
     */
    private boolean passwordStepShown = false;
    /**
     * Assigned only on API 16 and above in onCreate. The keyboard listener touches it only on API
     * 21 and above, where it has always been assigned.
     */
    private Window statusBarWindow;
    /**
     * Registered with once("connect") after a login, so it fires on the next connect only and does
     * not pile up across logins. It emits "community" with event, organiser, credentials, device
     * and location values read from preferences, including the ACCESS_TOKEN that the login
     * response has just stored.
     */
    public Emitter.Listener socketConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            System.out.println("Something with socket connected" + " Login");
            JSONObject jsonObject = new JSONObject();
            try {
                // Key strings are sent to the server exactly as written, trailing spaces included,
                // so renaming any of them changes the payload the server receives.
                jsonObject.put("event_id", generalHelper.getPreference(Utility.EVENT_ID));
                jsonObject.put("organiser_id", generalHelper.getPreference(Utility.ORGANISER_ID));
                jsonObject.put("api_key", generalHelper.getPreference(Utility.API_KEY));
                jsonObject.put("access_token", generalHelper.getPreference(Utility.ACCESS_TOKEN));
                jsonObject.put("device_token", generalHelper.getPreference(Utility.DEVICE_TOKEN));
                // DEVICE_TYPE is a constant, unlike the other values, which are read from
                // preferences each time the listener fires.
                jsonObject.put("device_type", Utility.DEVICE_TYPE);
                jsonObject.put("device_name ", generalHelper.getPreference(Utility.DEVICE_NAME));
                jsonObject.put("app_version ", generalHelper.getPreference(Utility.APP_VERSION));
                jsonObject.put("ip", generalHelper.getPreference(Utility.IP_ADDRESS));
                jsonObject.put("lat", generalHelper.getPreference(Utility.LATITUDE));
                jsonObject.put("lng", generalHelper.getPreference(Utility.LONGITUDE));
                jsonObject.put("current_time_stamp ", String.valueOf(generalHelper.getCurrentTimeMillis()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("Something with socket emit event " + "connect");
            // Sends through the socket field rather than the listener arguments. The listener is
            // attached only after onCreate has assigned socketClient.
            LoginActivity.this.socketClient.emit("community", jsonObject);
        }
    };
    //Socket
    private Socket socketClient;
    /**
     * Attached with once("disconnect") just before disconnect(), so it emits "disconnect_user" a
     * single time. It reads preferences when it fires, which is after the login response has
     * stored the new values.
     */
    public Emitter.Listener socketDisconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Same payload shape and keys as the connect listener, so a change to one payload
                // usually needs the same change in the other.
                jsonObject.put("event_id", generalHelper.getPreference(Utility.EVENT_ID));
                jsonObject.put("organiser_id", generalHelper.getPreference(Utility.ORGANISER_ID));
                jsonObject.put("api_key", generalHelper.getPreference(Utility.API_KEY));
                jsonObject.put("access_token", generalHelper.getPreference(Utility.ACCESS_TOKEN));
                jsonObject.put("device_token", generalHelper.getPreference(Utility.DEVICE_TOKEN));
                jsonObject.put("device_type", Utility.DEVICE_TYPE);
                jsonObject.put("device_name ", generalHelper.getPreference(Utility.DEVICE_NAME));
                jsonObject.put("app_version ", generalHelper.getPreference(Utility.APP_VERSION));
                jsonObject.put("ip", generalHelper.getPreference(Utility.IP_ADDRESS));
                jsonObject.put("lat", generalHelper.getPreference(Utility.LATITUDE));
                jsonObject.put("lng", generalHelper.getPreference(Utility.LONGITUDE));
                jsonObject.put("current_time_stamp ", String.valueOf(generalHelper.getCurrentTimeMillis()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("Something with socket emit" + " login");
            // Emits on the event named "disconnect_user". Both listeners build their payload from
            // current preferences rather than from cached fields.
            LoginActivity.this.socketClient.emit("disconnect_user", jsonObject);
        }
    };
    /**
     * Shared by loginWithPassword, requestPhoneOtp, socialLogin, checkEmailRegistration and
     * requestPasswordReset. Each replaces it with a new dialog, so a callback dismisses whichever
     * dialog is current when it runs. requestEmailOtp keeps its own local dialog instead.
     */
    private LoadingDialog progressDialog;


    //If sign in result is successful, then only set google account
    private void handleGoogleSignIn(GoogleSignInResult googleSignInResult) {

        // Receives the result that onActivityResult parses for request code 9001. The status is
        // logged first. On success, each null account field is turned into an empty string and a
        // GOOGLE social login is sent with the ID token, which is present because initViews
        // requests one for the server client id.
        Log.e("LOGINSOCIAL", "googleSignInResult:" + googleSignInResult.isSuccess() + " Message " + googleSignInResult.getStatus().getStatusMessage());
        Log.e("LOGINSOCIAL 2", "googleSignInResult:" + googleSignInResult.getStatus());

        // Failed or cancelled sign-ins skip the backend call entirely.
        if (googleSignInResult.isSuccess()) {
            // Signed In SuccessFully
            GoogleSignInAccount account = googleSignInResult.getSignInAccount();

            if (account.getDisplayName() != null) {
                account.getDisplayName();
            }

            // Given name and family name become first and last name. An account with no family
            // name, for example, sends lastName "".
            String googleAccountName = account.getGivenName() != null ? account.getGivenName() : "";
            String googleAccountLastName = account.getFamilyName() != null ? account.getFamilyName() : "";
            // The ID token is passed as the provider token and the account id as the provider id,
            // matching the order of socialLogin's last two parameters.
            String googleIdToken = account.getIdToken() != null ? account.getIdToken() : "";
            String googleAccountMail = account.getEmail() != null ? account.getEmail() : "";
            String googleAccountId = account.getId() != null ? account.getId() : "";
            String googleAccountImageUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "";

            // Without a connection no request is made and the Google result is discarded, so the
            // user has to sign in again.
            if (NetworkUtil.isConnected(this))
                socialLogin(googleAccountName, googleAccountLastName, googleAccountMail, googleAccountImageUrl,
                        "", "", "", "GOOGLE", googleIdToken, googleAccountId);
            else
                NetworkUtil.showNoConnection(this);

        } else {
            // Only the status message is printed. The user sees no snackbar for a failed Google
            // sign-in.
            System.out.println("Something with google error - " + googleSignInResult.getStatus().getStatusMessage());
        }
    }

    /**
     * Binds every view, applies the theme colour and fonts, wires the phone-code picker and the
     * keyboard-aware layout listener, builds the Facebook and Google clients, then chooses which
     * form and which social buttons to show from the stored login settings. It reads
     * generalHelper, both fonts, prefilledEmail and statusBarWindow, so onCreate must set these
     * before calling it.
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll);
        loginScreenLayout = (RelativeLayout) findViewById(R.id.relativeLoginScreen);
        torritraLayout = (LinearLayout) findViewById(R.id.linearTorritra);
        termsLayout = (LinearLayout) findViewById(R.id.linTermsOfService);
        socialLayout = (LinearLayout) findViewById(R.id.linearSocial);
        backgroundLayout = (LinearLayout) findViewById(R.id.linearBackground);
        closeLoginLayout = (LinearLayout) findViewById(R.id.linearCloseLogin);
        facebookLayout = (LinearLayout) findViewById(R.id.linearFacebook);
        linkedInLayout = (LinearLayout) findViewById(R.id.linearLinkedIn);
        googleLayout = (LinearLayout) findViewById(R.id.linearGoogle);
        passwordLayout = (RelativeLayout) findViewById(R.id.linear_Password);
        emailLayout = (RelativeLayout) findViewById(R.id.linear_Email);
        signUpLayout = (LinearLayout) findViewById(R.id.linearSignUp);
        phoneLayout = (LinearLayout) findViewById(R.id.linear_Phone);
        phoneCodeLayout = (LinearLayout) findViewById(R.id.linear_PhoneCode);
        newUserText = (TextView) findViewById(R.id.tvNewUser);
        signUpText = (TextView) findViewById(R.id.tvSignUp);
        forgotPasswordText = (TextView) findViewById(R.id.tvForgotPassword);
        infoText = (TextView) findViewById(R.id.tvInfo);
        termsText = (TextView) findViewById(R.id.tvTerms);
        loginViaOtpText = (TextView) findViewById(R.id.tvLoginViaOtp);
        // THEME_COLOR goes through Color.parseColor throughout this method. An empty or malformed
        // value throws IllegalArgumentException, and initViews stops at the first such call.
        loginViaOtpText.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));

        emailEditText = (EditText) findViewById(R.id.etEmailLogin);
        passwordEditText = (EditText) findViewById(R.id.etPasswordLogin);
        // The prefill is set before the text watchers are attached, so it does not trigger the
        // watcher that hides the password step.
        emailEditText.setText(prefilledEmail);
        phoneEditText = (EditText) findViewById(R.id.etPhone);
        phoneCodeEditText = (EditText) findViewById(R.id.etPhoneCode);
        phoneCodeSpinner = (Spinner) findViewById(R.id.spinnerPhoneCode);

        // This layout, the code field and its TextInputLayout all open PhoneCodeSelectionActivity
        // with the current code as "selectedPhoneCode". No result is requested, so a new code can
        // only arrive through setPhoneCode.
        phoneCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PhoneCodeSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("selectedPhoneCode", phoneCodeEditText.getText().toString().trim());
                startActivity(intent);
            }
        });

        phoneCodeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PhoneCodeSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("selectedPhoneCode", phoneCodeEditText.getText().toString().trim());
                startActivity(intent);
            }
        });

        // Called with an empty country, so only an entry with an empty name or an empty dial code
        // can match. Otherwise the spinner starts on the "Code" placeholder.
        populateCountrySpinner("");

        // Keeps only the dial code of the selection. Position i indexes countryCodes, where 0 is
        // the "Code" placeholder.
        phoneCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // If no view with tvCountryCodeItem is found, setText throws below and the
                    // catch swallows it after selectedDialCode has already been updated.
                    TextView textView = (TextView) findViewById(R.id.tvCountryCodeItem);
                    String item = countryCodes.get(i);
                    //Using different parts to match the dial codes
                    String[] parts = item.split(" ");
                    // Splitting on a space takes the dial code. The country name may contain
                    // further spaces, which end up in later parts and are ignored.
                    selectedDialCode = parts[0];

                    textView.setText(String.valueOf(selectedDialCode));

                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each field has a grey inactive line and a theme-coloured active line. onFocusChange
        // shows one and hides the other.
        emailActiveLine = findViewById(R.id.emailActive);
        emailInactiveLine = findViewById(R.id.emailInactive);
        passwordActiveLine = findViewById(R.id.passwordActive);
        passwordInactiveLine = findViewById(R.id.passwordInactive);

        // Only the active lines take the theme colour, so the colour appears only on the focused
        // field.
        emailActiveLine.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        passwordActiveLine.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        viewPasswordIcon = (ImageView) findViewById(R.id.ivViewPassword);

        eventLogo = (ImageView) findViewById(R.id.ivEventLogo);
        closeImage = (ImageView) findViewById(R.id.ivCloseLogin);
        // The logo URL is IMAGE_BASE_URL, then the organiser id, then "/300/", then the logo file
        // name. Base "B", organiser "7" and logo "a.png" give "B7/300/a.png". Glide loads it
        // asynchronously, tied to this activity.
        String eventLogoUrl = Utility.IMAGE_BASE_URL + generalHelper.getPreference(Utility.ORGANISER_ID) + "/300/" + generalHelper.getPreference(Utility.EVENT_LOGO);
        Glide.with(LoginActivity.this)
                .load(eventLogoUrl)
                .into(eventLogo);
        // The button's label and click behaviour depend on the OTP setting chosen further down.
        loginButton = (Button) findViewById(R.id.btnLogin);

        emailInputLayout = (TextInputLayout) findViewById(R.id.input_layout_email);
        passwordInputLayout = (TextInputLayout) findViewById(R.id.input_layout_password);
        phoneCodeInputLayout = (TextInputLayout) findViewById(R.id.input_layout_phone_code);
        phoneInputLayout = (TextInputLayout) findViewById(R.id.input_layout_phone);

        // Regular font for body text and bold for the sign-up link and the button, both loaded in
        // onCreate before this method runs.
        loginViaOtpText.setTypeface(regularFont);
        newUserText.setTypeface(regularFont);
        signUpText.setTypeface(boldFont);
        forgotPasswordText.setTypeface(regularFont);
        infoText.setTypeface(regularFont);
        termsText.setTypeface(regularFont);
        emailEditText.setTypeface(regularFont);
        passwordEditText.setTypeface(regularFont);
        phoneEditText.setTypeface(regularFont);
        phoneCodeEditText.setTypeface(regularFont);

        // Terms are hidden when TERMS_ENABLED is empty or "0". Any other value leaves the terms
        // row as laid out.
        if (generalHelper.getPreference(Utility.TERMS_ENABLED).equals("") || generalHelper.getPreference(Utility.TERMS_ENABLED).equals("0")) {
            termsLayout.setVisibility(View.GONE);
        }

        // Same picker launch as the two listeners above, so taps on the outer input layout also
        // open it.
        phoneCodeInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PhoneCodeSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("selectedPhoneCode", phoneCodeEditText.getText().toString().trim());
                startActivity(intent);
            }
        });
        loginButton.setTypeface(boldFont);
        emailInputLayout.setTypeface(regularFont);
        passwordInputLayout.setTypeface(regularFont);

        // The button, sign-up link, terms link, hints and cursors all take the runtime theme
        // colour rather than a resource colour.
        loginButton.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        signUpText.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        termsText.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        emailEditText.setHintTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        passwordEditText.setHintTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        phoneEditText.setHintTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        phoneCodeEditText.setHintTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));

        // Cursor and input-layout colouring go through GeneralHelper, which is given the same
        // parsed theme colour.
        generalHelper.setCursorColor(emailEditText, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        generalHelper.setCursorColor(passwordEditText, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        generalHelper.setCursorColor(phoneEditText, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        generalHelper.setCursorColor(phoneCodeEditText, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));

        generalHelper.setInputLayoutColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), emailInputLayout);

        generalHelper.setInputLayoutColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), passwordInputLayout);

        generalHelper.setInputLayoutColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), phoneInputLayout);

        generalHelper.setInputLayoutColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), phoneCodeInputLayout);

        // Runs on every layout pass and compares the visible window frame with the root height to
        // detect the soft keyboard. For example, a root of 2000 px with a visible bottom at 1200
        // gives keypadHeight 800, above the 300 px threshold (15%). A bottom at 1950 gives 50,
        // below it.
        loginScreenLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                loginScreenLayout.getWindowVisibleDisplayFrame(r);

                int screenHeight = loginScreenLayout.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // With the keyboard up, the header, info, terms and social areas are hidden and
                // both top areas take the plain background, leaving room for the fields.
                if (keypadHeight > screenHeight * 0.15) {
                    backgroundLayout.setBackgroundColor(getResources().getColor(R.color.background));
                    closeLoginLayout.setBackgroundColor(getResources().getColor(R.color.background));
                    infoText.setVisibility(View.GONE);
                    termsText.setVisibility(View.GONE);
                    torritraLayout.setVisibility(View.GONE);
                    socialLayout.setVisibility(View.GONE);
                    // setStatusBarColor exists from API 21 only, which is why both branches guard
                    // it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        statusBarWindow.setStatusBarColor(Color.TRANSPARENT);
                    }
                } else {
                    // Restoring sets socialLayout VISIBLE whatever the login mode. Each social
                    // button keeps the visibility set below, so in OTP mode the row is visible
                    // while its buttons stay invisible.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        backgroundLayout.setBackground(getResources().getDrawable(R.drawable.semicircle));
                    }
                    closeLoginLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    infoText.setVisibility(View.VISIBLE);
                    termsText.setVisibility(View.VISIBLE);
                    torritraLayout.setVisibility(View.VISIBLE);
                    socialLayout.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        statusBarWindow.setStatusBarColor(Color.WHITE);
                    }
                }
            }
        });


        // The Graph request asks for the email field, which Facebook only returns with the email
        // permission, and the login callback refuses to proceed without an email.
        facebookPermissions = new ArrayList<>();
        facebookPermissions.add("email");
        facebookPermissions.add("public_profile");

        // LoginManager is a process-wide singleton. Results reach facebookLoginCallback only
        // because onActivityResult forwards them to this callback manager.
        LoginManager.getInstance().registerCallback(facebookCallbackManager, facebookLoginCallback);

        // Requests an ID token for ChatApplication.GOOGLE_CLIENT_ID, plus the account id and
        // email, so handleGoogleSignIn can send a token the backend can check along with the
        // address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .requestId()
                .requestIdToken(ChatApplication.GOOGLE_CLIENT_ID)
                .requestEmail()
                .build();

        // enableAutoManage connects and disconnects the client with this activity. A connection
        // failure is only printed, and the Google button then does nothing because
        // startGoogleSignIn checks isConnected.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        System.out.println("Failed");
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // OTP login hides the social buttons, sign-up, forgot-password and password with
        // INVISIBLE, which keeps their space in the layout, unlike GONE. The "phone" type shows
        // the phone row in place of the email row.
        if (generalHelper.getPreference(Utility.IS_OTP_LOGIN).equalsIgnoreCase("YES")) {
            if (generalHelper.getPreference(Utility.OTP_ID_TYPE).equalsIgnoreCase("phone")) {
                facebookLayout.setVisibility(View.INVISIBLE);
                googleLayout.setVisibility(View.INVISIBLE);
                linkedInLayout.setVisibility(View.INVISIBLE);
                signUpLayout.setVisibility(View.INVISIBLE);
                forgotPasswordText.setVisibility(View.INVISIBLE);
                passwordLayout.setVisibility(View.INVISIBLE);
                // The email row is removed with GONE so the phone row takes its place.
                emailLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.VISIBLE);
            } else {
                facebookLayout.setVisibility(View.INVISIBLE);
                googleLayout.setVisibility(View.INVISIBLE);
                linkedInLayout.setVisibility(View.INVISIBLE);
                signUpLayout.setVisibility(View.INVISIBLE);
                forgotPasswordText.setVisibility(View.INVISIBLE);
                passwordLayout.setVisibility(View.INVISIBLE);
                emailLayout.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
                // The "email" type switches the keyboard to email input and uses the email hint.
                // Any other non-phone type keeps the default input and uses the configured
                // OTP_ID_LABEL as the hint.
                if (generalHelper.getPreference(Utility.OTP_ID_TYPE).equalsIgnoreCase("email")) {
                    emailEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    emailInputLayout.setHint(getResources().getString(R.string.login_email).toUpperCase());
                } else
                    emailInputLayout.setHint(generalHelper.getPreference(Utility.OTP_ID_LABEL));
            }
            // In OTP mode the button reads "request OTP", and onClick sends every OTP type through
            // requestPhoneOtp.
            loginButton.setText(getResources().getString(R.string.login_request_otp));


        } else {
            // Password mode starts on the email-only step. Password and forgot-password stay
            // hidden until checkEmailRegistration reveals them. Each social button appears only
            // when its preference equals "YES", ignoring case.
            emailInputLayout.setHint(getResources().getString(R.string.login_email).toUpperCase());
            loginButton.setText(getResources().getString(R.string.login_login).toUpperCase());
            emailEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            passwordLayout.setVisibility(View.GONE);
            forgotPasswordText.setVisibility(View.GONE);
            if (generalHelper.getPreference(Utility.FACEBOOK_LOGIN).equalsIgnoreCase("YES")) {
                facebookLayout.setVisibility(View.VISIBLE);
            } else {
                facebookLayout.setVisibility(View.GONE);
            }
            if (generalHelper.getPreference(Utility.LINKEDIN_LOGIN).equalsIgnoreCase("YES")) {
                linkedInLayout.setVisibility(View.VISIBLE);
            } else {
                linkedInLayout.setVisibility(View.GONE);
            }
            if (generalHelper.getPreference(Utility.GOOGLE_LOGIN).equalsIgnoreCase("YES")) {
                googleLayout.setVisibility(View.VISIBLE);
            } else {
                googleLayout.setVisibility(View.GONE);
            }
            if (generalHelper.getPreference(Utility.SIGN_UP_ENABLED).equalsIgnoreCase("YES")) {
            } else {
            }
            // The sign-up row is hidden in this mode. An unregistered email is sent to
            // SignUpActivity by checkEmailRegistration instead.
            signUpLayout.setVisibility(View.GONE);
        }
        // These clicks all go to the onClick switch, which tells them apart by view id.
        viewPasswordIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        signUpText.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        googleLayout.setOnClickListener(this);
        linkedInLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        termsText.setOnClickListener(this);
        loginViaOtpText.setOnClickListener(this);

        // When login is required the close icon is INVISIBLE, so the back button is the only exit,
        // and onBackPressed then clears the whole task.
        if (generalHelper.getPreference(Utility.LOGIN_REQUIRED).equalsIgnoreCase("YES"))
            closeImage.setVisibility(View.INVISIBLE);
        else
            closeImage.setVisibility(View.VISIBLE);

        // Focus changes drive the underline swap in onFocusChange.
        emailEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);

        // The activity's own TextWatcher methods are empty. The watcher that resets the password
        // step is added in onCreate after initViews returns.
        emailEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);
        // A stored default dial code prefills the code field, trimmed. An empty preference leaves
        // the field as laid out.
        if (generalHelper.getPreference(Utility.DEFAULT_PHONE_CODE) != null && !generalHelper.getPreference(Utility.DEFAULT_PHONE_CODE).isEmpty())
            phoneCodeEditText.setText(generalHelper.getPreference(Utility.DEFAULT_PHONE_CODE).trim());
    }

    /**
     * Shows at most one snackbar, naming the first failing check, and returns whether the fields
     * can be sent. With isPassword true the order is: both empty, email empty, password empty,
     * email format. Otherwise only email empty and email format are checked.
     */
    private boolean validateLoginFields(boolean isPassword) {

        String message = "";
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (isPassword) {
            if (emailEditText.getText().toString().trim().equalsIgnoreCase("") && passwordEditText.getText().toString().trim().equalsIgnoreCase("")) {
                message = getResources().getString(R.string.email_password_login_blank_msg);
            } else if (emailEditText.getText().toString().trim().equalsIgnoreCase("")) {
                message = getResources().getString(R.string.email_login_blank_msg);
            } else if (passwordEditText.getText().toString().equalsIgnoreCase("")) {
                message = getResources().getString(R.string.password_blank_login_msg);
            } else if (!generalHelper.isValidEmail(emailEditText.getText().toString().trim())) {
                message = getResources().getString(R.string.email_invalid_format_login_msg);
            } else {
                return true;
            }
            // Reached only when a check failed, because the success branch returns true before
            // this point.
            generalHelper.showSnackbar(viewGroup, message);

        } else {
            // Email-only mode serves the email-check step, the forgot-password link and the OTP
            // link, which never need the password.
            if (emailEditText.getText().toString().trim().equalsIgnoreCase("")) {
                message = getResources().getString(R.string.email_login_blank_msg);
            } else if (generalHelper.isValidEmail(emailEditText.getText().toString().trim())) {
                return true;
            } else {
                message = getResources().getString(R.string.email_invalid_format_login_msg);
            }
            generalHelper.showSnackbar(viewGroup, message);
        }
        return false;
    }

    /**
     * Revokes the app's Facebook permissions with a DELETE on /me/permissions using the static
     * token, then logs out of LoginManager in the callback. onCreate and onResume both call it.
     * When offline it does nothing.
     */
    public static void facebookLogout(final Context context) {
        if (NetworkUtil.isConnected(context)) {
            try {
                new GraphRequest(
                        facebookAccessToken,
                        "/me/permissions/",
                        null,
                        HttpMethod.DELETE,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // The local logout runs in onCompleted, which the Graph SDK calls
                                // whether or not the DELETE succeeded.
                                LoginManager.getInstance().logOut();
                                Log.e("LoginSocial", "Logout from facebook !");
                            }
                        }
                ).executeAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the email and password, plus any stored consent array, to the login endpoint. On
     * status "200" it copies the profile into preferences, sets IS_LOGGED_IN, restarts the socket,
     * and opens onboarding or the main screen before finishing this activity.
     */
    private void loginWithPassword(final String email, final String password) {
        try {
            // Dialog creation errors are swallowed. progressDialog may then still point at an
            // earlier dialog, and every dismiss below is wrapped in try.
            progressDialog = new LoadingDialog(this, false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
        }
        // BodyParameterClass is built from generalHelper. Only the fields set below are specific
        // to this request.
        BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
        bodyParameterClass.email = email;
        bodyParameterClass.password = password;

        // USER_CONSENT_DATA must hold a JSON array string. A value that is not valid JSON, or not
        // an array, throws here before the request is sent. It is cleared only once a response
        // with a body arrives, so a failed request keeps it for the next attempt.
        if (!generalHelper.getPreference(Utility.USER_CONSENT_DATA).isEmpty())
            bodyParameterClass.user_consent_data = new JsonParser().parse(generalHelper.getPreference(Utility.USER_CONSENT_DATA)).getAsJsonArray();

        ApiClient.getClient().create(ApiService.class).login(bodyParameterClass).enqueue(new Callback<LoginAndSignupResponse>() {
            @Override
            public void onFailure(Call<LoginAndSignupResponse> call, Throwable t) {
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<LoginAndSignupResponse> call, Response<LoginAndSignupResponse> response) {
                if (response != null) {
                    if (response.body() != null) {
                        generalHelper.setPreference(Utility.USER_CONSENT_DATA, "");
                        // Flag, title, message, link and button title are turned into strings, ""
                        // when null, and passed to handleResponseFlag before the status is
                        // checked, so it sees every response that has a body, error responses
                        // included.
                        String flag = "";
                        if (response.body().getFlag() != null)
                            flag = "" + response.body().getFlag();
                        String title = "";
                        if (response.body().getTitle() != null)
                            title = "" + response.body().getTitle();
                        String message = "";
                        if (response.body().getMessage() != null)
                            message = "" + response.body().getMessage();
                        String link = "";
                        if (response.body().getLink() != null)
                            link = "" + response.body().getLink();
                        String buttonTitle = "";
                        if (response.body().getButtonTitle() != null)
                            buttonTitle = "" + response.body().getButtonTitle();

                        generalHelper.handleResponseFlag(LoginActivity.this, flag, link, title, message, buttonTitle);
                        if (response.body().getStatus() != null) {
                            // Status is a string field of the body compared with "200", not the
                            // HTTP code. A "200" body is expected to carry data, which is read
                            // without a null check.
                            if (response.body().getStatus().equalsIgnoreCase("200")) {

                                // Each profile field is stored as a string preference and set to
                                // "" when the server omits it, so every field written here
                                // replaces the value from any earlier account.
                                if (response.body().getData().getOnBoardingDone() != null) {
                                    generalHelper.setPreference(Utility.ONBOARDING_DONE, response.body().getData().getOnBoardingDone());
                                } else {
                                    generalHelper.setPreference(Utility.ONBOARDING_DONE, "");
                                }


                                if (response.body().getData().getId() != null) {
                                    generalHelper.setPreference(Utility.PROFILE_ID, response.body().getData().getId());
                                } else
                                    generalHelper.setPreference(Utility.PROFILE_ID, "");

                                if (response.body().getData().getFirstName() != null)
                                    generalHelper.setPreference(Utility.FIRST_NAME, response.body().getData().getFirstName());
                                else
                                    generalHelper.setPreference(Utility.FIRST_NAME, "");

                                if (response.body().getData().getLastName() != null)
                                    generalHelper.setPreference(Utility.LAST_NAME, response.body().getData().getLastName());
                                else
                                    generalHelper.setPreference(Utility.LAST_NAME, "");

                                if (response.body().getData().getEmail() != null)
                                    generalHelper.setPreference(Utility.EMAIL, response.body().getData().getEmail());
                                else
                                    generalHelper.setPreference(Utility.EMAIL, "");

                                // Booleans are stored as the strings "true" and "false". Null or
                                // false both store "false".
                                if (response.body().getData().getIsBlocked() != null && response.body().getData().getIsBlocked())
                                    generalHelper.setPreference(Utility.IS_BLOCKED, "true");
                                else
                                    //Default to false
                                    generalHelper.setPreference(Utility.IS_BLOCKED, "false");

                                if (response.body().getData().getOrganisationName() != null)
                                    generalHelper.setPreference(Utility.ORGANISATION_NAME, response.body().getData().getOrganisationName());
                                else
                                    generalHelper.setPreference(Utility.ORGANISATION_NAME, "");

                                if (response.body().getData().getIsEmailVerified() != null && response.body().getData().getIsEmailVerified())
                                    generalHelper.setPreference(Utility.IS_EMAIL_VERIFIED, "true");
                                else
                                    //Default to false
                                    generalHelper.setPreference(Utility.IS_EMAIL_VERIFIED, "false");

                                if (response.body().getData().getIsPhoneVerified() != null && response.body().getData().getIsPhoneVerified())
                                    generalHelper.setPreference(Utility.IS_PHONE_VERIFIED, "true");
                                else
                                    generalHelper.setPreference(Utility.IS_PHONE_VERIFIED, "false");

                                if (response.body().getData().getCountry() != null)
                                    generalHelper.setPreference(Utility.COUNTRY, response.body().getData().getCountry());
                                else
                                    generalHelper.setPreference(Utility.COUNTRY, "");

                                if (response.body().getData().getState() != null)
                                    generalHelper.setPreference(Utility.STATE, response.body().getData().getState());
                                else
                                    generalHelper.setPreference(Utility.STATE, "");

                                if (response.body().getData().getCity() != null)
                                    generalHelper.setPreference(Utility.CITY, response.body().getData().getCity());
                                else
                                    generalHelper.setPreference(Utility.CITY, "");

                                if (response.body().getData().getPhoneCode() != null)
                                    generalHelper.setPreference(Utility.PHONE_CODE, response.body().getData().getPhoneCode());
                                else
                                    generalHelper.setPreference(Utility.PHONE_CODE, "");

                                if (response.body().getData().getPhone() != null)
                                    generalHelper.setPreference(Utility.PHONE, response.body().getData().getPhone());
                                else
                                    generalHelper.setPreference(Utility.PHONE, "");

                                if (response.body().getData().getDesignation() != null)
                                    generalHelper.setPreference(Utility.DESIGNATION, response.body().getData().getDesignation());
                                else
                                    generalHelper.setPreference(Utility.DESIGNATION, "");

                                if (response.body().getData().getGender() != null)
                                    generalHelper.setPreference(Utility.GENDER, response.body().getData().getGender());
                                else
                                    generalHelper.setPreference(Utility.GENDER, "");

                                // When profile_pictures is absent, both the thumb and the original
                                // preference are cleared.
                                if (response.body().getData().getProfilePictures() != null) {
                                    if (response.body().getData().getProfilePictures().getThumb() != null)
                                        generalHelper.setPreference(Utility.PROFILE_THUMB, response.body().getData().getProfilePictures().getThumb());
                                    else
                                        generalHelper.setPreference(Utility.PROFILE_THUMB, "");

                                    if (response.body().getData().getProfilePictures().getOrignal() != null)
                                        generalHelper.setPreference(Utility.PROFILE_ORIGINAL, response.body().getData().getProfilePictures().getOrignal());
                                    else
                                        generalHelper.setPreference(Utility.PROFILE_ORIGINAL, "");
                                } else {
                                    generalHelper.setPreference(Utility.PROFILE_ORIGINAL, "");
                                    generalHelper.setPreference(Utility.PROFILE_THUMB, "");
                                }

                                if (response.body().getData().getUserId() != null)
                                    generalHelper.setPreference(Utility.USER_ID, response.body().getData().getUserId());
                                else
                                    generalHelper.setPreference(Utility.USER_ID, "");

                                if (response.body().getData().getAbout() != null)
                                    generalHelper.setPreference(Utility.ABOUT, response.body().getData().getAbout());
                                else
                                    generalHelper.setPreference(Utility.ABOUT, "");

                                if (response.body().getData().getLookingfor() != null)
                                    generalHelper.setPreference(Utility.LOOKING_FOR, response.body().getData().getLookingfor());
                                else
                                    generalHelper.setPreference(Utility.LOOKING_FOR, "");

                                if (response.body().getData().getOffering() != null)
                                    generalHelper.setPreference(Utility.OFFERING, response.body().getData().getOffering());
                                else
                                    generalHelper.setPreference(Utility.OFFERING, "");

                                if (response.body().getData().getIndustry() != null)
                                    generalHelper.setPreference(Utility.INDUSTRY, response.body().getData().getIndustry());
                                else
                                    generalHelper.setPreference(Utility.INDUSTRY, "");

                                if (response.body().getData().getActivityLevel() != null)
                                    generalHelper.setPreference(Utility.ACTIVITY_LEVEL, response.body().getData().getActivityLevel());
                                else
                                    generalHelper.setPreference(Utility.ACTIVITY_LEVEL, "");

                                // Any value stored here is the one the socket connect payload
                                // sends as access_token.
                                if (response.body().getData().getAccessToken() != null)
                                    generalHelper.setPreference(Utility.ACCESS_TOKEN, response.body().getData().getAccessToken());
                                else
                                    generalHelper.setPreference(Utility.ACCESS_TOKEN, "");

                                // The role is trimmed before it is stored. A null or empty role
                                // leaves "".
                                generalHelper.setPreference(Utility.USER_ROLE, "");
                                if (response.body().getData().getUserRole() != null && !response.body().getData().getUserRole().equalsIgnoreCase("")) {
                                    generalHelper.setPreference(Utility.USER_ROLE, response.body().getData().getUserRole().trim());
                                } else
                                    generalHelper.setPreference(Utility.USER_ROLE, "");

                                // NEXT_SCREEN is stored as sent, "" when absent.
                                if (response.body().getData().getNext() != null) {
                                    generalHelper.setPreference(Utility.NEXT_SCREEN, response.body().getData().getNext());
                                } else
                                    generalHelper.setPreference(Utility.NEXT_SCREEN, "");

                                // When the server reports the account as logged in on another
                                // device, completion waits for the user's choice in
                                // showMultipleDeviceLoginDialog. Only its onSuccess continues. On
                                // error the user stays here with the new profile preferences
                                // stored but IS_LOGGED_IN not set by this method.
                                if (response.body().getData().getMultupleDeviceLoggedIn() != null && response.body().getData().getMultupleDeviceLoggedIn().equalsIgnoreCase("YES")) {
                                    generalHelper.showMultipleDeviceLoginDialog(LoginActivity.this, LoginActivity.this, new ApiCallback() {
                                        @Override
                                        public void onSuccess(MainResponse apiResponse) {

                                            // IS_LOGGED_IN is set before the check further down,
                                            // so that check always passes on this path and the
                                            // socket always reconnects.
                                            generalHelper.setBooleanPreference(Utility.IS_LOGGED_IN, true);


                                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                            generalHelper.showSnackbar(viewGroup, response.body().getMessage());
                                            // Socket restart: a once("disconnect") listener
                                            // announces the old session, then a once("connect")
                                            // listener announces the new one. Using once keeps
                                            // repeated logins from stacking listeners.
                                            if (socketClient.connected()) {
                                                socketClient.once("disconnect", socketDisconnectListener);
                                                socketClient.disconnect();
                                            }

                                            if (generalHelper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                                                socketClient.once("connect", socketConnectListener);
                                                socketClient.connect();
                                            }

                                            // The shared post-login handling runs after the socket
                                            // restart and before navigation.
                                            generalHelper.handleLoginSuccess(activity);

                                            System.out.println("is_listner_conneccted " + socketClient.hasListeners("isOnline") + " ");

                                            // Onboarding opens only when ONBOARDING_ENABLED is "1"
                                            // and the ONBOARDING_DONE just stored is not "YES".
                                            // Enabled "1" with done "NO" goes to
                                            // OnBoardingActivity. Done "YES", or enabled "0", goes
                                            // to MainActivityWithSidePanel.
                                            if (generalHelper.getPreference(Utility.ONBOARDING_ENABLED).equalsIgnoreCase("1") && !generalHelper.getPreference(Utility.ONBOARDING_DONE).equalsIgnoreCase("YES")) {
                                                String firstName = generalHelper.getPreference(Utility.FIRST_NAME);
                                                String lastName = generalHelper.getPreference(Utility.LAST_NAME);

                                                Intent intent = new Intent(getApplicationContext(), OnBoardingActivity.class);
                                                intent.putExtra("cameFrom", "LoginActivity");
                                                intent.putExtra("designation", generalHelper.getPreference(Utility.DESIGNATION));
                                                intent.putExtra("name", firstName + " " + lastName);
                                                intent.putExtra("profileImg", generalHelper.getPreference(Utility.PROFILE_ORIGINAL));
                                                intent.putExtra("targetId", generalHelper.getPreference(Utility.PROFILE_ID));
                                                startActivity(intent);
                                            } else {
                                                Intent profileIntent = new Intent(LoginActivity.this, MainActivityWithSidePanel.class);
                                                startActivity(profileIntent);
                                            }
                                            // Only this activity finishes on the password path,
                                            // whereas socialLogin clears the whole task with
                                            // finishAffinity.
                                            finish();
                                        }

                                        @Override
                                        public void onError(String errorMessage) {
                                        }
                                    });
                                } else {
                                    // Without a multi-device conflict the same completion steps
                                    // run at once.
                                    generalHelper.setBooleanPreference(Utility.IS_LOGGED_IN, true);

                                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                    generalHelper.showSnackbar(viewGroup, response.body().getMessage());

                                    if (socketClient.connected()) {
                                        socketClient.once("disconnect", socketDisconnectListener);
                                        socketClient.disconnect();
                                    }

                                    if (generalHelper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                                        socketClient.once("connect", socketConnectListener);
                                        socketClient.connect();
                                    }

                                    generalHelper.handleLoginSuccess(activity);

                                    System.out.println("is_listner_conneccted " + socketClient.hasListeners("isOnline") + " ");

                                    if (generalHelper.getPreference(Utility.ONBOARDING_ENABLED).equalsIgnoreCase("1") && !generalHelper.getPreference(Utility.ONBOARDING_DONE).equalsIgnoreCase("YES")) {
                                        String firstName = generalHelper.getPreference(Utility.FIRST_NAME);
                                        String lastName = generalHelper.getPreference(Utility.LAST_NAME);

                                        Intent intent = new Intent(getApplicationContext(), OnBoardingActivity.class);
                                        intent.putExtra("cameFrom", "LoginActivity");
                                        intent.putExtra("designation", generalHelper.getPreference(Utility.DESIGNATION));
                                        intent.putExtra("name", firstName + " " + lastName);
                                        intent.putExtra("profileImg", generalHelper.getPreference(Utility.PROFILE_ORIGINAL));
                                        intent.putExtra("targetId", generalHelper.getPreference(Utility.PROFILE_ID));
                                        startActivity(intent);
                                    } else {
                                        Intent profileIntent = new Intent(LoginActivity.this, MainActivityWithSidePanel.class);
                                        startActivity(profileIntent);
                                    }

                                    finish();

                                }
                            } else {
                                // Non-"200" statuses go to showApiError with the server's status
                                // and message.
                                generalHelper.showApiError(LoginActivity.this, LoginActivity.this, response.body().getStatus(), response.body().getMessage());
                            }
                            System.out.println("Something with sign in status - " + response.body().getStatus());
                        }
                        // The keyboard is hidden for any response with a body, success or error.
                        generalHelper.hideKeyboard(activity);
                    }
                }
                // The dialog is dismissed last, after navigation has started. A null body leaves
                // the screen with nothing but the dialog closed.
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing while the Google client is not connected, so early taps are ignored without
     * feedback.
     */
    private void startGoogleSignIn() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Clearing the default account makes the account picker appear every time instead of
            // reusing the last account. Request code 9001 routes the result to handleGoogleSignIn.
            googleApiClient.clearDefaultAccountAndReconnect();
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, 9001);
        }
    }

    /**
     * Requests an OTP for whatever identifier the OTP form holds (email, phone number or custom
     * id), sent as otp_id together with the configured OTP id type, OTP type and IS_OTP_LOGIN
     * flag. On "200" it opens OTPActivity after a short delay.
     */
    private void requestPhoneOtp(final String otpId) {
        try {
            progressDialog = new LoadingDialog(this, false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
        }

        // The code is read from the text field, not the spinner, and "+" is removed, so "+91"
        // becomes "91". The same value goes to the server and to OTPActivity.
        final String phoneCode = phoneCodeEditText.getText().toString().trim().replace("+", "");
        BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
        bodyParameterClass.otp_id = otpId;
        bodyParameterClass.otp_id_type = generalHelper.getPreference(Utility.OTP_ID_TYPE);
        bodyParameterClass.otp_type = generalHelper.getPreference(Utility.OTP_TYPE);
        bodyParameterClass.is_otp_login = generalHelper.getPreference(Utility.IS_OTP_LOGIN);
        // phone_code is added only for the "phone" type. Email and custom identifiers are sent
        // without it.
        if (generalHelper.getPreference(Utility.OTP_ID_TYPE).equalsIgnoreCase("phone"))
            bodyParameterClass.phone_code = phoneCode;
        ApiClient.getClient().create(ApiService.class).requestOtp(bodyParameterClass).enqueue(new Callback<LoginAndSignupResponse>() {
            @Override
            public void onFailure(Call<LoginAndSignupResponse> call, Throwable t) {
                System.out.println("Something with otp request error - " + t.getMessage());
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<LoginAndSignupResponse> call, final Response<LoginAndSignupResponse> response) {
                if (response != null) {
                    if (response.body() != null) {
                        // The dialog stays open on the success branch and is closed by the delayed
                        // runnable. Every other outcome closes it at once.
                        if (response.body().getStatus().equalsIgnoreCase("200")) {
                            if (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                generalHelper.showSnackbar(viewGroup, response.body().getMessage());
                            }
                            // The dialog stays up for 1500 ms while the snackbar shows, then
                            // OTPActivity opens with the identifier, the phone code without "+",
                            // cameFrom "login", and an is_password value.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent signUpIntent = new Intent(activity, OTPActivity.class);
                                    signUpIntent.putExtra("emailId", otpId);
                                    signUpIntent.putExtra("phone_code", phoneCode);
                                    signUpIntent.putExtra("cameFrom", "login");
                                    // is_password defaults to "NO" when the server omits it, so
                                    // OTPActivity always receives a non-null string.
                                    signUpIntent.putExtra("is_password", response.body().getData().getIsPassword() != null ? response.body().getData().getIsPassword() : "NO");
                                    startActivity(signUpIntent);
                                }
                            }, 1500);
                        } else {
                            try {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // When EVENT_ID is "3534", an error response opens a fixed dialog
                            // whose confirm button launches a browser intent. Every other event
                            // uses showApiError.
                            if (generalHelper.getPreference(Utility.EVENT_ID).equalsIgnoreCase("3534")) {
                                generalHelper.showPermissionDialog(activity, activity, activity.getResources().getString(R.string.close_app_alert_title), "Email not registered. Please register on https://www.registration.example to access the app", activity.getResources().getString(R.string.proceed), activity.getString(R.string.cancel), new DialogActionListener() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onConfirm() {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://www.registration.example"));
                                        startActivity(intent);
                                    }
                                });

                            } else
                                generalHelper.showApiError(LoginActivity.this, LoginActivity.this, response.body().getStatus(), response.body().getMessage());
                        }
                    } else {
                        // A response without a body only closes the dialog, with no message.
                        try {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shared by Facebook, Google and LinkedIn. It posts the profile data with socialMode and the
     * provider token and id, and on "200" stores the returned profile and completes the login like
     * loginWithPassword. The dialog is posted through runOnUiThread so callers on any thread can
     * use this method, while the request is queued immediately.
     */
    private void socialLogin(final String firstName, final String lastName, final String email, final String imageUrl,
                             final String about, final String designation, final String organisation_name,
                             final String socialMode, final String token, final String id) {
        // runOnUiThread runs at once when already on the main thread and otherwise posts, so
        // progressDialog may be assigned after the request has been queued.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog = new LoadingDialog(LoginActivity.this, false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception e) {
                }
            }
        });
        // Only the provider-supplied fields differ between providers. about, designation and
        // organisation_name are empty on every call in this class.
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

        // Same consent handling as loginWithPassword. A value that is not a JSON array throws
        // before the request is sent, and the stored value is cleared once a body arrives.
        if (!generalHelper.getPreference(Utility.USER_CONSENT_DATA).isEmpty())
            bodyParameterClass.user_consent_data = new JsonParser().parse(generalHelper.getPreference(Utility.USER_CONSENT_DATA)).getAsJsonArray();

        // The provider token is sent as-is. Facebook sends its access token, Google its ID token,
        // and LinkedIn the stored OAuth token.
        ApiClient.getClient().create(ApiService.class).socialLogin(bodyParameterClass).enqueue(new Callback<SocialLoginResponse>() {
            @Override
            public void onFailure(Call<SocialLoginResponse> call, Throwable t) {
                System.out.println("Something with " + t.getMessage());
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<SocialLoginResponse> call, Response<SocialLoginResponse> response) {
                if (response != null) {
                    if (response.body() != null) {
                        // Consent is cleared on any response that has a body, including error
                        // statuses, so it is submitted at most once successfully.
                        generalHelper.setPreference(Utility.USER_CONSENT_DATA, "");
                        String flag = "";
                        if (response.body().getFlag() != null)
                            flag = "" + response.body().getFlag();
                        String title = "";
                        if (response.body().getTitle() != null)
                            title = "" + response.body().getTitle();
                        String message = "";
                        if (response.body().getMessage() != null)
                            message = "" + response.body().getMessage();
                        String link = "";
                        if (response.body().getLink() != null)
                            link = "" + response.body().getLink();
                        String buttonTitle = "";
                        if (response.body().getButtonTitle() != null)
                            buttonTitle = "" + response.body().getButtonTitle();

                        // As on the password path, handleResponseFlag sees the response before the
                        // status is checked.
                        generalHelper.handleResponseFlag(LoginActivity.this, flag, link, title, message, buttonTitle);

                        if (response.body().getStatus() != null) {
                            System.out.println("Something with status  - " + response.body().getStatus());
                            if (response.body().getStatus().equalsIgnoreCase("200")) {
                                // Here data is null-checked. A "200" without data stores nothing
                                // and does not navigate, but still hides the keyboard and closes
                                // the dialog.
                                if (response.body().getData() != null) {
                                    if (response.body().getData().getOnBoardingDone() != null) {
                                        generalHelper.setPreference(Utility.ONBOARDING_DONE, response.body().getData().getOnBoardingDone());
                                    } else {
                                        generalHelper.setPreference(Utility.ONBOARDING_DONE, "");
                                    }

                                    if (response.body().getData().getId() != null)
                                        generalHelper.setPreference(Utility.PROFILE_ID, response.body().getData().getId());
                                    else
                                        generalHelper.setPreference(Utility.PROFILE_ID, "");

                                    if (response.body().getData().getFirstName() != null)
                                        generalHelper.setPreference(Utility.FIRST_NAME, response.body().getData().getFirstName());
                                    else
                                        generalHelper.setPreference(Utility.FIRST_NAME, "");

                                    if (response.body().getData().getLastName() != null)
                                        generalHelper.setPreference(Utility.LAST_NAME, response.body().getData().getLastName());
                                    else
                                        generalHelper.setPreference(Utility.LAST_NAME, "");

                                    // When the server returns no email or an empty one, the
                                    // address sent in the request (email) is stored instead.
                                    if (response.body().getData().getEmail() != null && !response.body().getData().getEmail().isEmpty())
                                        generalHelper.setPreference(Utility.EMAIL, response.body().getData().getEmail());
                                    else
                                        generalHelper.setPreference(Utility.EMAIL, email);

                                    if (response.body().getData().getIsBlocked() != null && response.body().getData().getIsBlocked())
                                        generalHelper.setPreference(Utility.IS_BLOCKED, "true");
                                    else
                                        //Default to false
                                        generalHelper.setPreference(Utility.IS_BLOCKED, "false");

                                    if (response.body().getData().getOrganisationName() != null)
                                        generalHelper.setPreference(Utility.ORGANISATION_NAME, response.body().getData().getOrganisationName());
                                    else
                                        generalHelper.setPreference(Utility.ORGANISATION_NAME, "");

                                    if (response.body().getData().getIsEmailVerified() != null && response.body().getData().getIsEmailVerified())
                                        generalHelper.setPreference(Utility.IS_EMAIL_VERIFIED, "true");
                                    else
                                        //Default to false
                                        generalHelper.setPreference(Utility.IS_EMAIL_VERIFIED, "false");

                                    if (response.body().getData().getIsPhoneVerified() != null && response.body().getData().getIsPhoneVerified())
                                        generalHelper.setPreference(Utility.IS_PHONE_VERIFIED, "true");
                                    else
                                        generalHelper.setPreference(Utility.IS_PHONE_VERIFIED, "false");

                                    if (response.body().getData().getCountry() != null)
                                        generalHelper.setPreference(Utility.COUNTRY, response.body().getData().getCountry());
                                    else
                                        generalHelper.setPreference(Utility.COUNTRY, "");

                                    if (response.body().getData().getState() != null)
                                        generalHelper.setPreference(Utility.STATE, response.body().getData().getState());
                                    else
                                        generalHelper.setPreference(Utility.STATE, "");

                                    if (response.body().getData().getCity() != null)
                                        generalHelper.setPreference(Utility.CITY, response.body().getData().getCity());
                                    else
                                        generalHelper.setPreference(Utility.CITY, "");

                                    if (response.body().getData().getPhoneCode() != null)
                                        generalHelper.setPreference(Utility.PHONE_CODE, response.body().getData().getPhoneCode());
                                    else
                                        generalHelper.setPreference(Utility.PHONE_CODE, "");

                                    if (response.body().getData().getPhone() != null)
                                        generalHelper.setPreference(Utility.PHONE, response.body().getData().getPhone());
                                    else
                                        generalHelper.setPreference(Utility.PHONE, "");

                                    if (response.body().getData().getDesignation() != null)
                                        generalHelper.setPreference(Utility.DESIGNATION, response.body().getData().getDesignation());
                                    else
                                        generalHelper.setPreference(Utility.DESIGNATION, "");

                                    if (response.body().getData().getGender() != null)
                                        generalHelper.setPreference(Utility.GENDER, response.body().getData().getGender());
                                    else
                                        generalHelper.setPreference(Utility.GENDER, "");

                                    if (response.body().getData().getProfilePictures() != null) {
                                        if (response.body().getData().getProfilePictures().getThumb() != null)
                                            generalHelper.setPreference(Utility.PROFILE_THUMB, response.body().getData().getProfilePictures().getThumb());
                                        else
                                            generalHelper.setPreference(Utility.PROFILE_THUMB, "");

                                        if (response.body().getData().getProfilePictures().getOrignal() != null)
                                            generalHelper.setPreference(Utility.PROFILE_ORIGINAL, response.body().getData().getProfilePictures().getOrignal());
                                        else
                                            generalHelper.setPreference(Utility.PROFILE_ORIGINAL, "");
                                    } else {
                                        generalHelper.setPreference(Utility.PROFILE_ORIGINAL, "");
                                        generalHelper.setPreference(Utility.PROFILE_THUMB, "");
                                    }

                                    if (response.body().getData().getUserId() != null)
                                        generalHelper.setPreference(Utility.USER_ID, response.body().getData().getUserId());
                                    else
                                        generalHelper.setPreference(Utility.USER_ID, "");

                                    if (response.body().getData().getOffering() != null)
                                        generalHelper.setPreference(Utility.OFFERING, response.body().getData().getOffering());
                                    else
                                        generalHelper.setPreference(Utility.OFFERING, "");

                                    // PROFILE_SCORE is written on this path. About, looking-for,
                                    // industry and activity level are not written here.
                                    if (response.body().getData().getProfileScore() != null)
                                        generalHelper.setPreference(Utility.PROFILE_SCORE, response.body().getData().getProfileScore());
                                    else
                                        generalHelper.setPreference(Utility.PROFILE_SCORE, "");

                                    // The stored access token is what the socket connect payload
                                    // sends right after.
                                    if (response.body().getData().getAccessToken() != null)
                                        generalHelper.setPreference(Utility.ACCESS_TOKEN, response.body().getData().getAccessToken());
                                    else
                                        generalHelper.setPreference(Utility.ACCESS_TOKEN, "");

                                    generalHelper.setPreference(Utility.USER_ROLE, "");
                                    if (response.body().getData().getUserRole() != null && !response.body().getData().getUserRole().equalsIgnoreCase("")) {
                                        generalHelper.setPreference(Utility.USER_ROLE, response.body().getData().getUserRole().trim());
                                    } else
                                        generalHelper.setPreference(Utility.USER_ROLE, "");

                                    if (response.body().getData().getNext() != null) {
                                        generalHelper.setPreference(Utility.NEXT_SCREEN, response.body().getData().getNext());
                                    } else
                                        generalHelper.setPreference(Utility.NEXT_SCREEN, "");

                                    // The multi-device dialog gates completion exactly as on the
                                    // password path. onError leaves the user here.
                                    if (response.body().getData().getMultupleDeviceLoggedIn() != null && response.body().getData().getMultupleDeviceLoggedIn().equalsIgnoreCase("YES")) {
                                        generalHelper.showMultipleDeviceLoginDialog(LoginActivity.this, LoginActivity.this, new ApiCallback() {
                                            @Override
                                            public void onSuccess(MainResponse apiResponse) {

                                                // Setting IS_LOGGED_IN first makes the reconnect
                                                // check below pass.
                                                generalHelper.setBooleanPreference(Utility.IS_LOGGED_IN, true);


                                                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                                generalHelper.showSnackbar(viewGroup, response.body().getMessage());
                                                if (socketClient.connected()) {
                                                    socketClient.once("disconnect", socketDisconnectListener);
                                                    socketClient.disconnect();
                                                }

                                                if (generalHelper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                                                    socketClient.once("connect", socketConnectListener);
                                                    socketClient.connect();
                                                }

                                                generalHelper.handleLoginSuccess(activity);

                                                // finishAffinity closes every activity in this task
                                                // before onboarding or the main screen starts, so
                                                // pressing back from there leaves the app rather
                                                // than returning to the login form.
                                                finishAffinity();

                                                if (generalHelper.getPreference(Utility.ONBOARDING_ENABLED).equalsIgnoreCase("1") && !generalHelper.getPreference(Utility.ONBOARDING_DONE).equalsIgnoreCase("YES")) {
                                                    String firstName = generalHelper.getPreference(Utility.FIRST_NAME);
                                                    String lastName = generalHelper.getPreference(Utility.LAST_NAME);

                                                    Intent intent = new Intent(getApplicationContext(), OnBoardingActivity.class);
                                                    intent.putExtra("cameFrom", "LoginActivity");
                                                    intent.putExtra("designation", generalHelper.getPreference(Utility.DESIGNATION));
                                                    intent.putExtra("name", firstName + " " + lastName);
                                                    intent.putExtra("profileImg", generalHelper.getPreference(Utility.PROFILE_ORIGINAL));
                                                    intent.putExtra("targetId", generalHelper.getPreference(Utility.PROFILE_ID));
                                                    startActivity(intent);
                                                } else {
                                                    Intent profileIntent = new Intent(LoginActivity.this, MainActivityWithSidePanel.class);
                                                    startActivity(profileIntent);
                                                }
                                            }

                                            @Override
                                            public void onError(String errorMessage) {
                                            }
                                        });
                                    } else {
                                        // Completion without a multi-device conflict, following
                                        // the same steps and order as the dialog branch.
                                        generalHelper.setBooleanPreference(Utility.IS_LOGGED_IN, true);


                                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                        generalHelper.showSnackbar(viewGroup, response.body().getMessage());
                                        if (socketClient.connected()) {
                                            socketClient.once("disconnect", socketDisconnectListener);
                                            socketClient.disconnect();
                                        }

                                        if (generalHelper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                                            socketClient.once("connect", socketConnectListener);
                                            socketClient.connect();
                                        }

                                        generalHelper.handleLoginSuccess(activity);

                                        // Here too the task is cleared before the next screen
                                        // starts.
                                        finishAffinity();

                                        if (generalHelper.getPreference(Utility.ONBOARDING_ENABLED).equalsIgnoreCase("1") && !generalHelper.getPreference(Utility.ONBOARDING_DONE).equalsIgnoreCase("YES")) {
                                            String firstName = generalHelper.getPreference(Utility.FIRST_NAME);
                                            String lastName = generalHelper.getPreference(Utility.LAST_NAME);

                                            Intent intent = new Intent(getApplicationContext(), OnBoardingActivity.class);
                                            intent.putExtra("cameFrom", "LoginActivity");
                                            intent.putExtra("designation", generalHelper.getPreference(Utility.DESIGNATION));
                                            intent.putExtra("name", firstName + " " + lastName);
                                            intent.putExtra("profileImg", generalHelper.getPreference(Utility.PROFILE_ORIGINAL));
                                            intent.putExtra("targetId", generalHelper.getPreference(Utility.PROFILE_ID));
                                            startActivity(intent);
                                        } else {
                                            Intent profileIntent = new Intent(LoginActivity.this, MainActivityWithSidePanel.class);
                                            startActivity(profileIntent);
                                        }
                                    }
                                }
                            } else {
                                // Error statuses go to showApiError. A null status skips both
                                // branches.
                                generalHelper.showApiError(LoginActivity.this, LoginActivity.this, response.body().getStatus(), response.body().getMessage());
                            }
                        }
                        // The keyboard is hidden for any response that has a body.
                        generalHelper.hideKeyboard(activity);
                    }
                }
                // A null body falls through to this dismiss, with no message shown.
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes the trimmed code into the code field that requestPhoneOtp reads. selectedDialCode
     * from the spinner is a separate value and is not changed.
     */
    @Override
    public void setPhoneCode(String phoneCode) {
        phoneCodeEditText.setText(phoneCode.trim());
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * Wraps the base context with LocaleHelper before any view is inflated, so strings resolve in
     * the chosen locale. onResume applies the locale again.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    /**
     * First step of password login: asks the server about the email and branches on the returned
     * data. is_register "NO" opens SignUpActivity with the email. is_password "YES" reveals the
     * password row, the OTP link and the forgot-password link in place. Any other answer opens
     * OTPActivity.
     */
    public void checkEmailRegistration(final String email) {
        try {
            progressDialog = new LoadingDialog(this, false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
        }
        // Only the email is set on top of the base parameters.
        final BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
        bodyParameterClass.email = email;
        ApiClient.getClient().create(ApiService.class).checkEmail(bodyParameterClass).enqueue(new Callback<LoginAndSignupResponse>() {
            @Override
            public void onFailure(Call<LoginAndSignupResponse> call, Throwable t) {
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<LoginAndSignupResponse> call, Response<LoginAndSignupResponse> response) {
                if (response != null) {
                    if (response.body() != null) {
                        String flag = "";
                        if (response.body().getFlag() != null)
                            flag = "" + response.body().getFlag();
                        String title = "";
                        if (response.body().getTitle() != null)
                            title = "" + response.body().getTitle();
                        String message = "";
                        if (response.body().getMessage() != null)
                            message = "" + response.body().getMessage();
                        String link = "";
                        if (response.body().getLink() != null)
                            link = "" + response.body().getLink();
                        String buttonTitle = "";
                        if (response.body().getButtonTitle() != null)
                            buttonTitle = "" + response.body().getButtonTitle();

                        // handleResponseFlag runs for every response with a body, before the
                        // status is checked.
                        generalHelper.handleResponseFlag(LoginActivity.this, flag, link, title, message, buttonTitle);

                        if (response.body().getStatus() != null) {
                            // A "200" here only means the lookup worked. Registration and password
                            // state come from the data fields below.
                            if (response.body().getStatus().equalsIgnoreCase("200")) {
                                if (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                    generalHelper.showSnackbar(viewGroup, response.body().getMessage());
                                }
                                // The socket is restarted even though no login has happened. When
                                // IS_LOGGED_IN is false, it is left disconnected after the
                                // disconnect announcement.
                                if (socketClient.connected()) {
                                    socketClient.once("disconnect", socketDisconnectListener);
                                    socketClient.disconnect();
                                }

                                if (generalHelper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                                    socketClient.once("connect", socketConnectListener);
                                    socketClient.connect();
                                }

                                System.out.println("is_listner_conneccted " + socketClient.hasListeners("isOnline") + " ");

                                // For example, is_register "NO" goes to sign-up. is_register "YES"
                                // with is_password "YES" reveals the password field. is_register
                                // "YES" with is_password "NO" or null goes to OTPActivity.
                                if (response.body().getData().getIsRegister() != null && response.body().getData().getIsRegister().equalsIgnoreCase("NO")) {
                                    Intent signUpIntent = new Intent(LoginActivity.this, SignUpActivity.class);
                                    signUpIntent.putExtra("emailId", email);
                                    startActivity(signUpIntent);
                                } else if (response.body().getData().getIsPassword() != null && response.body().getData().getIsPassword().equalsIgnoreCase("YES")) {

                                    // The password row is revealed in place instead of navigating,
                                    // and the next button press logs in because passwordStepShown
                                    // becomes true.
                                    passwordLayout.setVisibility(View.VISIBLE);
                                    loginViaOtpText.setVisibility(View.VISIBLE);
                                    forgotPasswordText.setVisibility(View.VISIBLE);
                                    // IME_ACTION_NEXT moves focus from the email to the newly
                                    // shown password. The email watcher sets it back to DONE after
                                    // an edit.
                                    emailEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                                    passwordStepShown = true;
                                } else {
                                    // is_password is passed through unchanged here, so OTPActivity
                                    // can receive null, unlike requestPhoneOtp, which substitutes
                                    // "NO".
                                    Intent signUpIntent = new Intent(LoginActivity.this, OTPActivity.class);
                                    signUpIntent.putExtra("emailId", email);
                                    signUpIntent.putExtra("cameFrom", "login");
                                    signUpIntent.putExtra("is_password", response.body().getData().getIsPassword());
                                    startActivity(signUpIntent);
                                }
                            } else {
                                generalHelper.showApiError(LoginActivity.this, LoginActivity.this, response.body().getStatus(), response.body().getMessage());
                            }
                            System.out.println("Something with sign in status - " + response.body().getStatus());
                        }
                        generalHelper.hideKeyboard(activity);
                    }
                }

                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Parses the country_code.json asset into entries of the form dial code, space, name. For
     * example, dial_code "+1" and name "Canada" give "+1 Canada". The position of an entry whose
     * name equals country (ignoring case) is recorded in selectedCountryIndex.
     */
    public ArrayList<String> loadCountryCodes(String country) {
        ArrayList<String> ccode = new ArrayList<>();
        String readCountryCodeToString = readCountryCodeJson();
        if (readCountryCodeToString != null) {
            try {
                JSONArray jsonArray = new JSONArray(readCountryCodeToString);
                JSONObject jsonObject;
                // A bad element throws out of the loop into the catch, so entries read before it
                // are kept and the rest are dropped.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);

                    String dialCode = "";
                    String str = "";
                    // Missing keys stay "", so an entry without a dial code starts with a space.
                    if (jsonObject.has("dial_code"))
                        dialCode = jsonObject.getString("dial_code");

                    if (jsonObject.has("name"))
                        str = jsonObject.getString("name");

                    // Later matches overwrite earlier ones, so the last entry with a matching name
                    // wins.
                    if (str.equalsIgnoreCase(country.toLowerCase())) {
                        selectedCountryIndex = i;
                    }

                    // Entries keep the JSON order. The spinner shows them in this order after the
                    // placeholder.
                    String tmp = dialCode + " " + str;
                    if (!tmp.isEmpty())
                        ccode.add(tmp);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("SignUpSocial", "Country Code Array size : " + ccode.size());
        return ccode;
    }

    /**
     * Reads the whole asset as UTF-8, with the buffer sized from available(). An IOException
     * returns null, which loadCountryCodes treats as an empty list.
     */
    public String readCountryCodeJson() {
        String json = null;
        try {
            InputStream is = getAssets().open("country_code.json");
            // available() is used as the full length of the asset, and a single read call fills
            // the buffer.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Rebuilds the spinner list. It resets the index, lets loadCountryCodes match the argument by
     * name, then lets a match on the dial-code token replace that, adds the "Code" placeholder and
     * selects it unless a match was found.
     */
    public void populateCountrySpinner(String countryStateCode) {
        // Reset first so a stale match from an earlier call cannot survive a rebuild with no
        // match.
        selectedCountryIndex = -1;

        ArrayList<String> c = loadCountryCodes(countryStateCode);

        // A fresh list replaces the field, so the spinner listener's countryCodes.get(i) reads the
        // list bound to the current adapter.
        countryCodes = new ArrayList<>();
        countryCodes.addAll(c);

        for (int i = 0; i < countryCodes.size(); i++) {
            String item = countryCodes.get(i);
            //Using different parts to match the dial codes
            String[] parts = item.split(" ");
            // The dial-code match stops at the first hit and replaces any name match found by
            // loadCountryCodes.
            if (parts[0].equalsIgnoreCase(countryStateCode)) {
                selectedCountryIndex = i;
                break;
            }
        }

        // "Code" sits at position 0 as the unselected placeholder, and the spinner listener maps
        // it to selectedDialCode "Code".
        countryCodes.add(0, "Code");

        // The adapter uses the application context and spinner_layout for each row.
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.spinner_layout, countryCodes);
        phoneCodeSpinner.setAdapter(adapter3);
        int spinnerPosition = adapter3.getPosition("Code");

        // The placeholder is selected first so the spinner has a defined position even when
        // nothing matched.
        phoneCodeSpinner.setSelection(spinnerPosition);
        if (selectedCountryIndex > -1)
            phoneCodeSpinner.setSelection(selectedCountryIndex);
    }

    /**
     * Sends a login OTP for the typed email with is_otp_login forced to "YES". The password step's
     * "login via OTP" link triggers it. It uses a local dialog, so no other request's callback can
     * dismiss it.
     */
    public void requestEmailOtp() {
        // Kept local and final so the delayed runnable and the callbacks close exactly this
        // dialog.
        final LoadingDialog loadingDialog = new LoadingDialog(this, false);
        loadingDialog.setCancelable(false);
        try {
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
        bodyParameterClass.email = emailEditText.getText().toString().trim();
        bodyParameterClass.otp_id_type = generalHelper.getPreference(Utility.OTP_ID_TYPE);
        bodyParameterClass.otp_type = generalHelper.getPreference(Utility.OTP_TYPE);
        // Forced to "YES" rather than read from preferences, because this path is reached while
        // the stored setting selects password login.
        bodyParameterClass.is_otp_login = "YES";
        ApiClient.getClient().create(ApiService.class).requestLoginOtp(bodyParameterClass).enqueue(new Callback<LoginAndSignupResponse>() {
            @Override
            public void onFailure(Call<LoginAndSignupResponse> call, Throwable t) {
                System.out.println("Something with otp request error - " + t.getMessage());
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<LoginAndSignupResponse> call, final Response<LoginAndSignupResponse> response) {
                if (response != null) {
                    if (response.body() != null) {
                        // A body without a status throws here, because getStatus is compared
                        // without a null check.
                        if (response.body().getStatus().equalsIgnoreCase("200")) {
                            if (response.body().getMessage() != null && !response.body().getMessage().equalsIgnoreCase("")) {
                                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                                generalHelper.showSnackbar(viewGroup, response.body().getMessage());
                            }
                            final Handler handler = new Handler();
                            // After 1500 ms the dialog closes and OTPActivity opens. is_password
                            // defaults to "NO".
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        loadingDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent signUpIntent = new Intent(activity, OTPActivity.class);
                                    // The email is read from the field again when the runnable
                                    // fires, so an edit made during the delay changes the address
                                    // passed on.
                                    signUpIntent.putExtra("emailId", emailEditText.getText().toString().trim());
                                    signUpIntent.putExtra("cameFrom", "login");
                                    signUpIntent.putExtra("is_password", response.body().getData().getIsPassword() != null ? response.body().getData().getIsPassword() : "NO");
                                    startActivity(signUpIntent);
                                }
                            }, 1500);
                        } else {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            generalHelper.showApiError(LoginActivity.this, LoginActivity.this, response.body().getStatus(), response.body().getMessage());
                        }
                    } else {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends a password reset code to the email. After a 200, OTPActivity opens on its reset path
     * ("forgotPassword"), which checks the code and leads to ConfirmPassword for the new password.
     */
    private void requestPasswordReset(final String email) {
        // Uses the shared progressDialog, so a request started meanwhile would replace the dialog
        // this callback closes.
        try {
            progressDialog = new LoadingDialog(this, false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
        }
        BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
        bodyParameterClass.email = email;
        // The reset body carries the same OTP id type, OTP type and IS_OTP_LOGIN values as the OTP
        // login request.
        bodyParameterClass.otp_id_type = generalHelper.getPreference(Utility.OTP_ID_TYPE);
        bodyParameterClass.otp_type = generalHelper.getPreference(Utility.OTP_TYPE);
        bodyParameterClass.is_otp_login = generalHelper.getPreference(Utility.IS_OTP_LOGIN);
        ApiClient.getClient().create(ApiService.class).forgotPassword(bodyParameterClass).enqueue(new Callback<ForgotPwdResponse>() {
            @Override
            public void onFailure(Call<ForgotPwdResponse> call, Throwable t) {
                System.out.println("Something with forgot pwd error - " + t.getMessage());
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call<ForgotPwdResponse> call, Response<ForgotPwdResponse> response) {
                // Unlike the other callbacks, the dialog is closed before any branching, so every
                // response closes it.
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null response, body or status is ignored without any message.
                if (response != null && response.body() != null && response.body().getStatus() != null) {
                    if (response.body().getStatus().equalsIgnoreCase("200")) {
                        // cameFrom "forgotPassword" distinguishes this launch from the login
                        // launches, which pass "login".
                        Intent otpIntent = new Intent(LoginActivity.this, OTPActivity.class);
                        otpIntent.putExtra("emailId", email);
                        otpIntent.putExtra("cameFrom", "forgotPassword");
                        // The server message is passed on for OTPActivity to display. It may be
                        // null.
                        otpIntent.putExtra("msgToDisplay", response.body().getMessage());
                        startActivity(otpIntent);
                    } else {
                        generalHelper.showApiError(LoginActivity.this, LoginActivity.this, response.body().getStatus(), response.body().getMessage());
                    }
                }
            }
        });
    }

    /**
     * Routes results by request code. 9001 is the Google account picker. 1 starts a fresh Google
     * sign-in for any result except a cancelled one. Everything else goes to the Facebook callback
     * manager. super runs last in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        System.out.println("This is Request Code :- " + requestCode);
        System.out.println("This is Result Code :- " + resultCode);

        // 9001 must match the code used in startGoogleSignIn and in the request-code-1 branch
        // below.
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignIn(result);
        } else if (requestCode == 1) {
            // Reconnects to Google for every result except a cancelled one
            if (resultCode != RESULT_CANCELED) {
                if (googleApiClient != null && googleApiClient.isConnected()) {
                    googleApiClient.clearDefaultAccountAndReconnect();
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    startActivityForResult(signInIntent, 9001);
                }
            }
        } else {
            // The Facebook SDK picks out its own request codes, so other results passed here are
            // ignored by it.
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super.onBackPressed finishes this activity first, and the branches then decide whether to
     * clear the task and whether to start the main screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // LOGIN_REQUIRED "YES" clears the task and leaves the app, because the screens behind need
        // a login.
        if (generalHelper.getPreference(Utility.LOGIN_REQUIRED).equalsIgnoreCase("YES")) {
            finishAffinity();
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Intent intent = new Intent(this, MainActivityWithSidePanel.class);
                startActivity(intent);
                finish();
            } else {
                // For example, required "NO" with previous "0" or "1" and next "1" just clears the
                // task. Required "NO" with next "0", or any required value other than "YES" and
                // "NO", clears the task and opens MainActivityWithSidePanel.
                if ((generalHelper.getPreference(Utility.LOGIN_REQUIRED).equalsIgnoreCase("NO") &&
                        generalHelper.getPreference(Utility.LOGIN_PREVIOUS_FLAG).equalsIgnoreCase("0") && generalHelper.getPreference(Utility.LOGIN_NEXT_FLAG).equalsIgnoreCase("1")) ||
                        (generalHelper.getPreference(Utility.LOGIN_REQUIRED).equalsIgnoreCase("NO") &&
                                generalHelper.getPreference(Utility.LOGIN_PREVIOUS_FLAG).equalsIgnoreCase("1") && generalHelper.getPreference(Utility.LOGIN_NEXT_FLAG).equalsIgnoreCase("1"))) {
                    finishAffinity();
                } else {
                    finishAffinity();
                    Intent intent = new Intent(this, MainActivityWithSidePanel.class);
                    startActivity(intent);
                }
            }
        }

    }

    /**
     * The single dispatcher for every view that initViews gave `this` as click listener, keyed by
     * view id.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tvSignUp:
                // Going to sign-up finishes the login screen, so back from sign-up does not return
                // here.
                Intent signUpIntent = new Intent(LoginActivity.this, SignUpActivity.class);
                startActivity(signUpIntent);
                finish();
                break;

            case R.id.ivViewPassword:
                // TYPE_CLASS_TEXT alone shows the text, and adding TYPE_TEXT_VARIATION_PASSWORD
                // masks it. Changing the input type moves the cursor, so the selection is put back
                // at the end of the text.
                if (passwordVisibleState == 1) {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordVisibleState = 0;
                    viewPasswordIcon.setImageDrawable(getResources().getDrawable(R.drawable.passwordhide_icon));
                    passwordEditText.setSelection(passwordEditText.getText().length());
                } else {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisibleState = 1;
                    passwordEditText.setSelection(passwordEditText.getText().length());
                    viewPasswordIcon.setImageDrawable(getResources().getDrawable(R.drawable.passwordshow_icon));
                }
                break;
            case R.id.btnLogin:
                // OTP mode validates according to OTP_ID_TYPE and then calls requestPhoneOtp for
                // all three types. The email type needs a valid format. The phone type needs a
                // code other than "" or "Code" and a non-empty number. Any other type only needs
                // non-empty text.
                if (generalHelper.getPreference(Utility.IS_OTP_LOGIN).equalsIgnoreCase("YES")) {
                    if ((generalHelper.getPreference(Utility.OTP_ID_TYPE).equalsIgnoreCase("email"))) {
                        // The trimmed text is both validated and sent, so surrounding spaces never
                        // reach the server.
                        if (!emailEditText.getText().toString().trim().equalsIgnoreCase("")) {
                            if (generalHelper.isValidEmail(emailEditText.getText().toString().trim())) {
                                if (NetworkUtil.isConnected(getApplicationContext()))
                                    requestPhoneOtp(emailEditText.getText().toString().trim());
                                else {
                                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                    generalHelper.showSnackbar(viewGroup, getResources().getString(R.string.internet_err));
                                }
                            } else {
                                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                generalHelper.showSnackbar(viewGroup, getResources().getString(R.string.email_invalid_format_login_otp_msg));
                            }
                        } else {
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                            generalHelper.showSnackbar(viewGroup, getResources().getString(R.string.email_login_otp_blank_msg));
                        }
                    } else if (generalHelper.getPreference(Utility.OTP_ID_TYPE).equalsIgnoreCase("phone")) {
                        // The code field is checked for "Code" as well as for empty text, and the
                        // number itself is only checked for being non-empty.
                        if (!phoneCodeEditText.getText().toString().trim().equals("") && !phoneCodeEditText.getText().toString().trim().equalsIgnoreCase("Code")) {
                            if (!phoneEditText.getText().toString().trim().equalsIgnoreCase("")) {
                                if (NetworkUtil.isConnected(getApplicationContext()))
                                    requestPhoneOtp(phoneEditText.getText().toString().trim());
                                else {
                                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                    generalHelper.showSnackbar(viewGroup, getResources().getString(R.string.internet_err));
                                }
                            } else {
                                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                generalHelper.showSnackbar(viewGroup, getResources().getString(R.string.phone_login_otp_blank_msg));
                            }
                        } else {
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                            generalHelper.showSnackbar(viewGroup, getResources().getString(R.string.country_code_blank_signup_msg));
                        }
                    } else {
                        // Custom identifiers skip format checks, and the blank message names the
                        // configured OTP_ID_LABEL.
                        if (!emailEditText.getText().toString().trim().equalsIgnoreCase("")) {
                            if (NetworkUtil.isConnected(getApplicationContext()))
                                requestPhoneOtp(emailEditText.getText().toString().trim());
                            else {
                                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                generalHelper.showSnackbar(viewGroup, getResources().getString(R.string.internet_err));
                            }
                        } else {
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                            generalHelper.showSnackbar(viewGroup, getResources().getString(R.string.enter_registered_msg, "" + generalHelper.getPreference(Utility.OTP_ID_LABEL)));
                        }
                    }
                } else {
                    // Password mode: once checkEmailRegistration has shown the password row, the
                    // button logs in. Otherwise it validates the email and runs the registration
                    // check. Both steps check connectivity first.
                    if (passwordStepShown && passwordLayout.getVisibility() == View.VISIBLE) {
                        if (NetworkUtil.isConnected(LoginActivity.this)) {
                            if (validateLoginFields(true)) {
                                // The email is trimmed and the password is sent exactly as typed.
                                loginWithPassword(emailEditText.getText().toString().trim(), passwordEditText.getText().toString());
                            }
                        } else {
                            NetworkUtil.showNoConnection(LoginActivity.this);
                        }
                    } else {
                        // The first press, or any press after the email has been edited, goes
                        // through the registration check again.
                        if (NetworkUtil.isConnected(LoginActivity.this)) {
                            if (validateLoginFields(false)) {
                                checkEmailRegistration(emailEditText.getText().toString().trim());
                            }
                        } else {
                            NetworkUtil.showNoConnection(LoginActivity.this);
                        }
                    }
                }
                break;
            case R.id.tvForgotPassword:
                // Shown with the password step, so the email has just been checked by the server.
                if (validateLoginFields(false)) {
                    // Only the email is validated, and the password field is ignored for a reset.
                    if (NetworkUtil.isConnected(getApplicationContext())) {
                        requestPasswordReset(emailEditText.getText().toString().trim());
                    } else {
                        NetworkUtil.showNoConnection(this);
                    }
                }
                break;
            case R.id.tvTerms:
                // With an empty TERMS_LINK the terms link does nothing.
                if (!generalHelper.getPreference(Utility.TERMS_LINK).isEmpty()) {
                    Intent termsIntent = new Intent(getApplicationContext(), TermAndConditionsInAppBrowserActivity.class);

                    termsIntent.putExtra("title", getResources().getString(R.string.terms_of_service));
                    termsIntent.putExtra("link", generalHelper.getPreference(Utility.TERMS_LINK));

                    startActivity(termsIntent);
                }
                break;
            case R.id.tvLoginViaOtp:
                // Validates only the email, then requests an email OTP through requestEmailOtp
                // rather than requestPhoneOtp.
                if (validateLoginFields(false)) {
                    if (NetworkUtil.isConnected(getApplicationContext())) {
                        requestEmailOtp();
                    } else {
                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                        generalHelper.showSnackbar(viewGroup, getResources().getString(R.string.internet_err));
                    }
                }
                break;
            case R.id.linearFacebook:
                // Opens the Facebook login UI. The result arrives in onActivityResult and then
                // facebookLoginCallback. This branch does not check connectivity.
                LoginManager.getInstance().logInWithReadPermissions(this, facebookPermissions);
                break;
            case R.id.linearLinkedIn:
                if (NetworkUtil.isConnected(this)) {
                    // The row is hidden and then shown again within this click, so the change is
                    // never drawn. login receives the token and secret read in onCreate, both null
                    // because onCreate removed them just before reading.
                    view.setVisibility(View.INVISIBLE);
                    linkedInClient.login(linkedInToken, linkedInTokenSecret, new LinkedInAuthManager.CancelListener() {
                        @Override
                        public void onCancel() {
                        }
                    });
                    linkedInLayout.setVisibility(View.VISIBLE);
                } else {
                    NetworkUtil.showNoConnection(this);
                }
                break;
            case R.id.etEmailLogin:
                emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case R.id.etPasswordLogin:
                passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case R.id.linearGoogle:
                startGoogleSignIn();
                break;
            case R.id.ivCloseLogin:
                // "HeaderTabSingleFragment" only finishes this screen, returning to whatever
                // opened it.
                if (cameFrom.equalsIgnoreCase("HeaderTabSingleFragment")) {
                    finish();
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        Intent i = new Intent(this, MainActivityWithSidePanel.class);
                        startActivity(i);
                        finish();
                    } else {
                        // Same flag test as onBackPressed. A match clears the task and leaves the
                        // app.
                        if ((generalHelper.getPreference(Utility.LOGIN_REQUIRED).equalsIgnoreCase("NO") &&
                                generalHelper.getPreference(Utility.LOGIN_PREVIOUS_FLAG).equalsIgnoreCase("0") && generalHelper.getPreference(Utility.LOGIN_NEXT_FLAG).equalsIgnoreCase("1")) ||
                                (generalHelper.getPreference(Utility.LOGIN_REQUIRED).equalsIgnoreCase("NO") &&
                                        generalHelper.getPreference(Utility.LOGIN_PREVIOUS_FLAG).equalsIgnoreCase("1") && generalHelper.getPreference(Utility.LOGIN_NEXT_FLAG).equalsIgnoreCase("1"))) {
                            finishAffinity();
                        } else {
                            // "SimpleFinishLogin" finishes only this screen. Any other caller gets
                            // the task cleared and the main screen started.
                            if (cameFrom.equalsIgnoreCase("SimpleFinishLogin")) {
                                finish();
                            } else {
                                finishAffinity();
                                intent = new Intent(this, MainActivityWithSidePanel.class);
                                startActivity(intent);
                            }
                        }

                    }
                }
                break;
        }
    }

    /**
     * The order here matters. generalHelper is created first because everything below reads
     * preferences through it. The socket, the static listener and activity are set before any
     * callback can run, and the window flags are set so statusBarWindow exists. Fonts and intent
     * extras are read before initViews, and the email watcher is added only after initViews has
     * bound the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        generalHelper = new GeneralHelper(getApplicationContext());
        generalHelper.initActivity(LoginActivity.this, this);
        setContentView(R.layout.activity_login);

        // Printing parses the consent JSON, so a malformed value throws here in onCreate.
        if (!generalHelper.getPreference(Utility.USER_CONSENT_DATA).isEmpty())
            System.out.println("Consent Data to send -- " + new JsonParser().parse(generalHelper.getPreference(Utility.USER_CONSENT_DATA)).getAsJsonArray());

        // The socket is owned by ChatApplication. This activity only attaches one-shot listeners
        // and connects or disconnects it.
        socketClient = ((ChatApplication) getApplication()).getSocket();
        // Published for setPhoneCode and cleared again in onDestroy.
        phoneCodeListener = LoginActivity.this;
        activity = this;

        // Initialises the Facebook SDK before initViews registers the login callback and before
        // the facebookLogout call below.
        FacebookSdk.sdkInitialize(this);
        //initiate linkedIn OAUTH
        SharedPreferences.Editor editor = getSharedPreferences("LIKEDIN_OAUTH", MODE_PRIVATE).edit();
        // Removes any stored LinkedIn token and secrets with a synchronous commit, so the reads
        // just below return null.
        editor.remove("token").remove("tokenSecret").remove("requestTokenSecret").commit();
        // linkedInAuthListener receives redirects, and the callback set next receives the fetched
        // profile.
        linkedInClient = new LinkedInManager(this, linkedInAuthListener);
        linkedInClient.setLinkedInCallback(linkedInCallback);
        SharedPreferences sp = getSharedPreferences("LIKEDIN_OAUTH", MODE_PRIVATE);
        linkedInToken = sp.getString("token", null);
        linkedInTokenSecret = sp.getString("tokenSecret", null);

        // Lays the content out under the status bar (LAYOUT_STABLE with LAYOUT_FULLSCREEN). On API
        // 21 and above it draws a white status bar. On API 23 and above it adds LIGHT_STATUS_BAR
        // so the icons are dark on white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            statusBarWindow = getWindow();
            statusBarWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusBarWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                statusBarWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                statusBarWindow.setStatusBarColor(Color.WHITE);
                statusBarWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                // The API 23 block repeats the API 21 flags and colour, then replaces the
                // visibility flags with a set that includes LIGHT_STATUS_BAR.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    statusBarWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    statusBarWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    statusBarWindow.setStatusBarColor(Color.WHITE);
                    statusBarWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }

        // Both fonts must be loaded before initViews applies them.
        regularFont = generalHelper.getTypeface(Utility.FONT_REGULAR);
        boldFont = generalHelper.getTypeface(Utility.BOLD_FONT);

        // Any Facebook session left from earlier is revoked and logged out when the screen opens.
        LoginActivity.facebookLogout(this);

        // Extras are optional. Without them cameFrom and prefilledEmail stay "".
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("tabPosition")) {
                String tabPosition = "" + getIntent().getExtras().getString("tabPosition");
            }

            // The key is "camefrom" with a lower-case f, while outgoing intents in this class use
            // "cameFrom".
            if (getIntent().getExtras().containsKey("camefrom")) {
                cameFrom = "" + getIntent().getExtras().getString("camefrom");
            }

            // Only a present, non-null "emailId" extra replaces the empty default prefill.
            if (getIntent().getExtras().get("emailId") != null) {
                prefilledEmail = "" + getIntent().getExtras().getString("emailId");
            }
        }

        // Reads the first StateCallResponse and detaches it with copyFromRealm, so it stays usable
        // after realm.close().
        Realm realm = Realm.getDefaultInstance();
        StateCallResponse item = realm.where(StateCallResponse.class).findFirst();
        if (item != null) {
            stateCallResponse = realm.copyFromRealm(item);
        }
        realm.close();

        // An empty Realm store yields a new empty object, so the field is never null afterwards.
        if (stateCallResponse == null) {
            stateCallResponse = new StateCallResponse();
        }

        // Must run after the fonts, extras and status-bar window above, and before the watcher
        // below, which uses views that initViews binds.
        initViews();

        // Any edit to the email drops back to the email-check step. The password row, OTP link and
        // forgot-password link are hidden and passwordStepShown is cleared, so a changed address
        // is checked again before a password is sent.
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each hide runs only when the view is visible, so typing repeatedly changes
                // nothing after the first edit.
                if (passwordLayout.getVisibility() == View.VISIBLE) {
                    passwordLayout.setVisibility(View.GONE);
                    emailEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }

                if (loginViaOtpText.getVisibility() == View.VISIBLE) {
                    loginViaOtpText.setVisibility(View.GONE);
                }

                if (forgotPasswordText.getVisibility() == View.VISIBLE) {
                    forgotPasswordText.setVisibility(View.GONE);
                }
                // Cleared unconditionally, so even a one-character edit makes the next button
                // press run checkEmailRegistration.
                passwordStepShown = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Clears the static listener so the finished activity is no longer reachable through it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        phoneCodeListener = null;
    }

    /**
     * Swaps the grey and theme-coloured underline of the email or password field when focus
     * changes, and animates whichever line is now shown.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // A fresh animation is loaded on every focus change, and only the views shown here are
        // animated.
        Animation animationScaleText = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.scale_text);
        switch (view.getId()) {
            case R.id.etEmailLogin:
                View emailInactive = emailInactiveLine;
                View emailActive = emailActiveLine;
                if (hasFocus) {
                    emailInactive.setVisibility(View.GONE);
                    emailActive.setVisibility(View.VISIBLE);
                    emailActive.startAnimation(animationScaleText);
                } else {
                    emailInactive.setVisibility(View.VISIBLE);
                    emailActive.setVisibility(View.GONE);
                    emailInactive.startAnimation(animationScaleText);
                }
                break;
            case R.id.etPasswordLogin:
                View passwordInactive = passwordInactiveLine;
                View passwordActive = passwordActiveLine;
                if (hasFocus) {
                    passwordInactive.setVisibility(View.GONE);
                    passwordActive.setVisibility(View.VISIBLE);
                    passwordActive.startAnimation(animationScaleText);
                } else {
                    passwordInactive.setVisibility(View.VISIBLE);
                    passwordActive.setVisibility(View.GONE);
                    passwordInactive.startAnimation(animationScaleText);
                }
                break;
        }
    }

    /**
     * Each time the screen comes to the front, the locale is applied again and any Facebook
     * session is revoked and logged out.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Applied to the activity itself in addition to the base context set in attachBaseContext.
        LocaleHelper.setLocale(this);
        facebookLogout(this);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
}
