/*
 * Runs a one-time-password screen that checks either a login code or a password-reset code and
 * then sends the user on to the next screen. onCreate reads the identifier, origin and message
 * from the intent extras. initViews then builds the UI and uses stored preferences to choose the
 * input mode: a password field typed with the system keyboard, or four single-digit boxes filled
 * from on-screen digit buttons. onClick handles digit presses, deletion, resend requests and the
 * Done button, which sends the code through OtpLogin, EmailOtpLogin or OtpValidateTask; their
 * listeners decide what opens next. Four text watchers and the shared otpFocusReset flag move
 * focus between the boxes, and a thirty-second CountDownTimer gates resending. After a successful
 * OTP login the chat socket is cycled, and the two emitter listeners at the end send a session
 * payload on connect and on disconnect.
 */
package com.torritra.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService;
import com.torritra.api.ApiService2;
import com.torritra.api.EmailOtpLogin;
import com.torritra.api.OtpLogin;
import com.torritra.api.OtpValidateTask;
import com.torritra.application.ChatApplication;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.forgotpwd.ForgotPwdResponse;
import com.torritra.models.loginAndSignup.LoginAndSignupResponse;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.preview.R;

import io.socket.emitter.Emitter;

import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so the single onClick switch serves every view that
 * initViews registers, and the view id alone decides the action.
 */
public class OTPActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the cameFrom extra. The empty-string default keeps the many equals and
     * equalsIgnoreCase checks from throwing when the extra is absent. Any value other than "login"
     * takes the reset-code path when Done is pressed.
     */
    private String cameFrom = "";
    /**
     * Snackbar text passed in by the caller; initViews shows it and then blanks it, so it appears
     * only once.
     */
    private String message = "";

    /**
     * Identifier from the emailId extra. It is shown in bold in the prompt and sent in every
     * request, either as email or as otp_id depending on the login preferences.
     */
    private String email;
    /**
     * Code assembled from the four boxes when Done is pressed. emailOtpListener forwards this
     * stored value, so clearing the boxes afterwards does not change what ConfirmPassword
     * receives.
     */
    private String otp;
    private LinearLayout emailLayout, mainLayout, brandingLayout, backButtonLayout, otpBoxLayout;
    private Window window;
    private TextView enterEmailText, incorrectEmailText, cancelText, resendText,
            resendText2;
    private Button digit0Button, digit1Button, digit2Button,
        digit3Button, digit4Button, digit5Button, digit6Button,
        digit7Button, digit8Button, digit9Button, doneButton;
    private EditText otpBox1, otpBox2, otpBox3, otpBox4, passwordField;
    private ImageView backButton, deleteButton, eventLogo, viewPasswordIcon;
    /**
     * 1 while the password field is masked and 0 while it shows plain text; the ivViewPassword
     * case flips it on each tap.
     */
    private int passwordVisibility = 1;
    /**
     * Set by the delete button just before a box is cleared. The watcher reacting to that clear
     * then chooses the box to focus from which boxes are still filled, instead of simply stepping
     * back one box. Only the watchers on boxes two to four reset it after use.
     */
    private boolean otpFocusReset = false;
    private TableLayout passwordTable;
    private Typeface typeface;
    /**
     * Two underline views under the password field. The focus listener keeps exactly one of them
     * visible at a time.
     */
    private View passwordInactiveView, passwordActiveView;
    private GeneralHelper helper;
    /**
     * Dial code from the phone_code extra. It goes into a login resend only when OTP_ID_TYPE is
     * phone.
     */
    private String phoneCode;
    private TextInputLayout passwordLayout;
    private RelativeLayout otpScreenLayout;
    private io.socket.client.Socket chatSocket;

    /**
     * Wraps the base context with the locale from LocaleHelper before any resources are resolved,
     * so the strings loaded in initViews come out in that locale.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper is created and initialised before setContentView because initViews and every
        // handler read preferences, fonts and snackbars through it.
        super.onCreate(savedInstanceState);
        helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(OTPActivity.this, OTPActivity.this);
        setContentView(R.layout.activity_otp);

        // Shared socket held by the application object; otpLoginListener disconnects and
        // reconnects it after a successful login.
        chatSocket = ((ChatApplication) getApplication()).getSocket();

        // Lets content draw behind the status bar. From API 21 the bar is painted white, and from
        // API 23 the light-status-bar flag darkens its icons so they stay visible on white. Each
        // nested level repeats the calls of the level above it.
        if (Build.VERSION.SDK_INT >= 16) {
            window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.WHITE);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= 23) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(Color.WHITE);
                    // setSystemUiVisibility replaces the earlier flags rather than adding to them,
                    // so LAYOUT_STABLE and LAYOUT_FULLSCREEN must be listed again next to
                    // LIGHT_STATUS_BAR.
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        }

        // Each extra is read only when its key is present, so missing keys leave the field
        // defaults in place: empty strings for cameFrom and message, null for email and phoneCode.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("emailId"))
                email = getIntent().getExtras().getString("emailId");
            if (getIntent().getExtras().containsKey("cameFrom"))
                cameFrom = getIntent().getExtras().getString("cameFrom");
            if (getIntent().getExtras().containsKey("msgToDisplay"))
                message = getIntent().getExtras().getString("msgToDisplay");
            if (getIntent().getExtras().containsKey("phone_code"))
                phoneCode = getIntent().getExtras().getString("phone_code");
            if (getIntent().getExtras().containsKey("is_password"))
                getIntent().getExtras().getString("is_password");
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("stateCallModel")) {
            StateCallResponse stateCallModel = (StateCallResponse) getIntent().getSerializableExtra("stateCallModel");
        }


        // Runs after the extras are read because the view setup branches on cameFrom and uses
        // email and message.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored locale each time the activity comes back to the foreground.
        LocaleHelper.setLocale(this);
    }
    /**
     * Binds and styles every view, starts the first resend countdown, installs the box watchers
     * and picks the input mode from cameFrom and the OTP preferences. It relies on helper and the
     * extras that onCreate has already set.
     */
    private void initViews() {
        new ApiService2(getApplicationContext());
        typeface = helper.getTypeface(Utility.FONT_REGULAR);
        helper.getTypeface(Utility.FONT_REGULAR);

        otpScreenLayout = (RelativeLayout) findViewById(R.id.relativeOTPScreen);
        backButton = (ImageView) findViewById(R.id.ivBackButton);
        deleteButton = (ImageView) findViewById(R.id.ivDeleteButton);
        doneButton = (Button) findViewById(R.id.btnDone);
        passwordLayout = (TextInputLayout) findViewById(R.id.input_layout_password);
        // Color.parseColor throws IllegalArgumentException unless THEME_COLOR holds a colour
        // string such as #RRGGBB, so that preference must be set before this screen opens. The
        // same rule holds for every parseColor call below.
        doneButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        doneButton.setTypeface(typeface);
        enterEmailText = (TextView) findViewById(R.id.tvEnterEmail);
        cancelText = (TextView) findViewById(R.id.tvCancel);
        incorrectEmailText = (TextView) findViewById(R.id.tvIncorrectEmail);
        viewPasswordIcon = (ImageView) findViewById(R.id.ivViewPassword);
        passwordInactiveView = findViewById(R.id.passwordInactive);
        passwordActiveView = findViewById(R.id.passwordActive);


        if (helper.getPreference(Utility.IS_OTP_LOGIN).equalsIgnoreCase("YES") && !helper.getPreference(Utility.OTP_TYPE).equalsIgnoreCase("predefined"))
            helper.getPreference(Utility.OTP_TYPE).equalsIgnoreCase("automate");

        doneButton.setText(getResources().getString(R.string.login));


        // Screens opened for login or account deactivation hide the incorrect-email link. Every
        // other origin shows it, and tapping it closes this screen.
        if (cameFrom.equals("deactivate_account") || cameFrom.equals("login")) {
            incorrectEmailText.setVisibility(View.GONE);
            if (resendText != null)
                resendText.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            incorrectEmailText.setVisibility(View.VISIBLE);
        }
        // The first child of the content view serves as the snackbar anchor. The same lookup is
        // repeated wherever this class shows a snackbar.
        if (message != null && !message.equals("")) {
            ViewGroup content = findViewById(android.R.id.content);
            ViewGroup rlContent = (ViewGroup) content.getChildAt(0);
            helper.showSnackbar(rlContent, message);
            message = "";
        }

        digit0Button = (Button) findViewById(R.id.tv0);
        digit1Button = (Button) findViewById(R.id.tv1);
        digit2Button = (Button) findViewById(R.id.tv2);
        digit3Button = (Button) findViewById(R.id.tv3);
        digit4Button = (Button) findViewById(R.id.tv4);
        digit5Button = (Button) findViewById(R.id.tv5);
        digit6Button = (Button) findViewById(R.id.tv6);
        digit7Button = (Button) findViewById(R.id.tv7);
        digit8Button = (Button) findViewById(R.id.tv8);
        digit9Button = (Button) findViewById(R.id.tv9);

        // The labels come from helper.localizeDigits, and digit presses write that same localized
        // text into the boxes. Done runs each box through helper.normalizeDigits before building
        // the code.
        digit0Button.setText(helper.localizeDigits("0"));
        digit1Button.setText(helper.localizeDigits("1"));
        digit2Button.setText(helper.localizeDigits("2"));
        digit3Button.setText(helper.localizeDigits("3"));
        digit4Button.setText(helper.localizeDigits("4"));
        digit5Button.setText(helper.localizeDigits("5"));
        digit6Button.setText(helper.localizeDigits("6"));
        digit7Button.setText(helper.localizeDigits("7"));
        digit8Button.setText(helper.localizeDigits("8"));
        digit9Button.setText(helper.localizeDigits("9"));

        resendText = (TextView) findViewById(R.id.tvResend);
        resendText2 = (TextView) findViewById(R.id.tvResend2);
        // Blocks resending for 30 seconds with one tick per second. The remaining milliseconds are
        // integer-divided by 1000 and zero-padded; for example, 9400 ms gives 9 and the label
        // reads resend_in: 00:09. onFinish switches both labels to resend_otp, which is the exact
        // text the resend case checks before sending anything.
        new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                resendText.setText(getResources().getString(R.string.resend_in) + ": " + "00:" + new DecimalFormat("00").format(millisUntilFinished / 1000));
                resendText2.setText(getResources().getString(R.string.resend_in) + ": " + "00:" + new DecimalFormat("00").format(millisUntilFinished / 1000));
                resendText.setClickable(false);
                resendText2.setClickable(false);
            }

            public void onFinish() {
                resendText.setText(getResources().getString(R.string.resend_otp));
                resendText2.setText(getResources().getString(R.string.resend_otp));
                resendText.setClickable(true);
                resendText2.setClickable(true);
            }

        }.start();

        emailLayout = (LinearLayout) findViewById(R.id.linearEmail);
        mainLayout = (LinearLayout) findViewById(R.id.linearMain);
        brandingLayout = (LinearLayout) findViewById(R.id.linear_Torritra);
        backButtonLayout = (LinearLayout) findViewById(R.id.linearBackButton);

        otpBoxLayout = (LinearLayout) findViewById(R.id.linearOTPBox);
        passwordField = (EditText) findViewById(R.id.etPassword);
        passwordTable = (TableLayout) findViewById(R.id.tablePasswordBox);
        eventLogo = (ImageView) findViewById(R.id.ivEventLogo);

        // The theme colour also tints the active underline, the hint, the input layout and the
        // cursor, so the password field matches the Done button.
        passwordActiveView.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        passwordField.setHintTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        helper.setInputLayoutColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)), passwordLayout);
        helper.setCursorColor(passwordField, Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));

        // Builds the URL as base + organiser id + "/300/" + logo name; for example, organiser 12
        // with logo a.png loads IMAGE_BASE_URL + "12/300/a.png". Glide.with(this) ties the load to
        // this activity's lifecycle.
        String logoImage = Utility.IMAGE_BASE_URL + helper.getPreference(Utility.ORGANISER_ID) + "/" + 300 + "/" + helper.getPreference(Utility.EVENT_LOGO);
        Glide.with(this).load(logoImage).into(eventLogo);

        doneButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        enterEmailText.setTypeface(typeface);
        incorrectEmailText.setTypeface(typeface);
        cancelText.setTypeface(typeface);

        digit0Button.setTypeface(typeface);
        digit1Button.setTypeface(typeface);
        digit2Button.setTypeface(typeface);
        digit3Button.setTypeface(typeface);
        digit4Button.setTypeface(typeface);
        digit5Button.setTypeface(typeface);
        digit6Button.setTypeface(typeface);
        digit7Button.setTypeface(typeface);
        digit8Button.setTypeface(typeface);
        digit9Button.setTypeface(typeface);

        otpBox1 = (EditText) findViewById(R.id.etotp1);
        otpBox2 = (EditText) findViewById(R.id.etotp2);
        otpBox3 = (EditText) findViewById(R.id.etotp3);
        otpBox4 = (EditText) findViewById(R.id.etotp4);

        // From Android O the first box takes focus at start. The digit cases write only into a
        // focused box, so a press with no box focused is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            otpBox1.requestFocus();

        otpBox1.setTypeface(typeface);
        otpBox2.setTypeface(typeface);
        otpBox3.setTypeface(typeface);
        otpBox4.setTypeface(typeface);

        incorrectEmailText.setOnClickListener(this);
        resendText.setOnClickListener(this);
        resendText2.setOnClickListener(this);

        digit0Button.setOnClickListener(this);
        digit1Button.setOnClickListener(this);
        digit2Button.setOnClickListener(this);
        digit3Button.setOnClickListener(this);
        digit4Button.setOnClickListener(this);
        digit5Button.setOnClickListener(this);
        digit6Button.setOnClickListener(this);
        digit7Button.setOnClickListener(this);
        digit8Button.setOnClickListener(this);
        digit9Button.setOnClickListener(this);

        otpBoxLayout.setOnClickListener(this);

        cancelText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        incorrectEmailText.setOnClickListener(this);
        viewPasswordIcon.setOnClickListener(this);
        // A single scale animation instance is shared by both underline views in the focus
        // listener below.
        final Animation animScale = AnimationUtils.loadAnimation(this, R.anim.scale_text);

        // Swaps the inactive and active underline views as the password field gains or loses
        // focus, and plays the scale animation on whichever view becomes visible.
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordInactiveView.setVisibility(View.GONE);
                    passwordActiveView.setVisibility(View.VISIBLE);
                    passwordActiveView.startAnimation(animScale);
                } else {
                    passwordInactiveView.setVisibility(View.VISIBLE);
                    passwordActiveView.setVisibility(View.GONE);
                    passwordInactiveView.startAnimation(animScale);
                }
            }
        });

        // With password login enabled the link reads use_password, and a tap on it closes this
        // screen. When the isLogin extra is "true" it reads cancel instead, and the tvCancel case
        // then ignores taps.
        if (helper.getPreference(Utility.PASSWORD_LOGIN).equalsIgnoreCase("true")) {
            cancelText.setText(getResources().getString(R.string.use_password));
            if (getIntent().getStringExtra("isLogin") != null) {
                if (getIntent().getStringExtra("isLogin").equalsIgnoreCase("true")) {
                    cancelText.setText(getResources().getString(R.string.cancel));
                }
            }

        }

        // The boxes can take focus without opening the system keyboard, so their input arrives
        // only through the digit buttons and the delete button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            otpBox1.setShowSoftInputOnFocus(false);
            otpBox2.setShowSoftInputOnFocus(false);
            otpBox3.setShowSoftInputOnFocus(false);
            otpBox4.setShowSoftInputOnFocus(false);
        }

        // For OTP_ID_TYPE other or others the field is labelled as a password and the sent-to
        // prompt is hidden; otherwise it is labelled as an OTP and the prompt shows. The cameFrom
        // branch further down can change these visibilities again.
        if (helper.getPreference(Utility.OTP_ID_TYPE).equalsIgnoreCase("other") || helper.getPreference(Utility.OTP_ID_TYPE).equalsIgnoreCase("others")) {
            passwordLayout.setHint(getResources().getString(R.string.password));
            enterEmailText.setVisibility(View.GONE);
            resendText2.setVisibility(View.GONE);

        } else {
            enterEmailText.setVisibility(View.VISIBLE);
            resendText2.setVisibility(View.GONE);
            passwordLayout.setHint(getResources().getString(R.string.otp));
        }
        // Html.fromHtml renders the identifier in bold after the localized prompt.
        String enterEmailTextString = getResources().getString(R.string.please_enter_the_one_time_password_sent_to) + " <b>" + email + "</b>";
        enterEmailText.setText(Html.fromHtml(enterEmailTextString));

        // When box 1 is emptied it shrinks to a 15 dp dot with the otp drawable and refocuses
        // itself, but only after a delete press. When it is filled it grows to fit its digit and
        // passes focus to box 2, so each digit press advances one box. This watcher never clears
        // otpFocusReset.
        otpBox1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    LinearLayout.LayoutParams param;

                    // setBackground needs API 16, so the empty-state styling and the focus moves
                    // are skipped below JELLY_BEAN; all four watchers use the same guard.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // dpToPx scales these sizes by the display density; at density 2.0 the 15
                        // dp size becomes 30 px, and the 11, 12, 11 and 13 dp margins become 22,
                        // 24, 22 and 26 px.
                        param = new LinearLayout.LayoutParams(dpToPx(OTPActivity.this, 15), dpToPx(OTPActivity.this, 15));
                        param.setMargins(dpToPx(OTPActivity.this, 11), dpToPx(OTPActivity.this, 12), dpToPx(OTPActivity.this, 11), dpToPx(OTPActivity.this, 13));
                        otpBox1.setLayoutParams(param);
                        otpBox1.setBackground(getResources().getDrawable(R.drawable.otp));
                        if (otpFocusReset) {
                            otpBox1.requestFocus();
                        }
                    }
                } else {
                    // Filled state: the box wraps its digit with 10 dp side margins on the plain
                    // background colour.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.setMargins(dpToPx(OTPActivity.this, 10), 0, dpToPx(OTPActivity.this, 10), 0);
                    otpBox1.setLayoutParams(param);
                    otpBox1.setBackgroundColor(getResources().getColor(R.color.background));
                    otpBox2.requestFocus();

                }
            }
        });

        // When box 2 is emptied without a delete press, such as when all boxes are cleared in
        // code, focus steps back to box 1. After a delete press, focus goes to box 1 if all four
        // boxes are empty; otherwise it stays on box 2, and the flag is cleared.
        otpBox2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    LinearLayout.LayoutParams param;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        param = new LinearLayout.LayoutParams(dpToPx(OTPActivity.this, 15), dpToPx(OTPActivity.this, 15));
                        param.setMargins(dpToPx(OTPActivity.this, 11), dpToPx(OTPActivity.this, 12), dpToPx(OTPActivity.this, 11), dpToPx(OTPActivity.this, 13));
                        otpBox2.setLayoutParams(param);
                        otpBox2.setBackground(getResources().getDrawable(R.drawable.otp));
                        // Example: boxes 1 and 2 are filled and box 3 has focus. Delete clears box
                        // 2, and because box 1 still holds a digit, focus lands on box 2, ready
                        // for a replacement digit.
                        if (otpFocusReset) {
                            if (otpBox2.getText().toString().isEmpty() && otpBox3.getText().toString().isEmpty() && otpBox4.getText().toString().isEmpty() && otpBox1.getText().toString().isEmpty()) {
                                otpBox1.requestFocus();
                            } else {
                                otpBox2.requestFocus();
                            }
                            otpFocusReset = false;
                        } else {
                            otpBox1.requestFocus();
                        }
                    }

                } else {
                    // Same filled styling as box 1, then focus moves on to box 3.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    otpBox2.setLayoutParams(param);
                    param.setMargins(dpToPx(OTPActivity.this, 10), 0, dpToPx(OTPActivity.this, 10), 0);
                    otpBox2.setBackgroundColor(getResources().getColor(R.color.background));
                    otpBox3.requestFocus();
                }
            }
        });

        // After a delete press, box 1 gets focus only when boxes 2 to 4 are all empty; otherwise
        // box 3 keeps focus. Without the flag, focus steps back to box 2.
        otpBox3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    LinearLayout.LayoutParams param;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        param = new LinearLayout.LayoutParams(dpToPx(OTPActivity.this, 15), dpToPx(OTPActivity.this, 15));
                        param.setMargins(dpToPx(OTPActivity.this, 11), dpToPx(OTPActivity.this, 12), dpToPx(OTPActivity.this, 11), dpToPx(OTPActivity.this, 13));
                        otpBox3.setLayoutParams(param);
                        otpBox3.setBackground(getResources().getDrawable(R.drawable.otp));
                        // Example: box 4 is empty and focused when delete clears box 3. Box 2
                        // still has a digit, so focus moves to box 3.
                        if (otpFocusReset) {
                            if (otpBox2.getText().toString().isEmpty() && otpBox3.getText().toString().isEmpty() && otpBox4.getText().toString().isEmpty()) {
                                otpBox1.requestFocus();
                            } else {
                                otpBox3.requestFocus();
                            }
                            otpFocusReset = false;
                        } else {
                            otpBox2.requestFocus();
                        }
                    }

                } else {
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    otpBox3.setLayoutParams(param);
                    param.setMargins(dpToPx(OTPActivity.this, 10), 0, dpToPx(OTPActivity.this, 10), 0);
                    otpBox3.setBackgroundColor(getResources().getColor(R.color.background));
                    otpBox4.requestFocus();
                }
            }
        });

        // After a delete press that empties box 4, focus stays on box 4 unless boxes 2 and 3 are
        // also empty, in which case it jumps to box 1. Without the flag, focus steps back to box
        // 3.
        otpBox4.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    LinearLayout.LayoutParams param;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        param = new LinearLayout.LayoutParams(dpToPx(OTPActivity.this, 15), dpToPx(OTPActivity.this, 15));
                        param.setMargins(dpToPx(OTPActivity.this, 11), dpToPx(OTPActivity.this, 12), dpToPx(OTPActivity.this, 11), dpToPx(OTPActivity.this, 13));
                        otpBox4.setLayoutParams(param);
                        otpBox4.setBackground(getResources().getDrawable(R.drawable.otp));
                        if (otpFocusReset) {
                            if (otpBox4.getText().toString().isEmpty() && otpBox3.getText().toString().isEmpty() && otpBox2.getText().toString().isEmpty()) {
                                otpBox1.requestFocus();
                            } else {
                                otpBox4.requestFocus();
                            }
                            otpFocusReset = false;
                        } else {
                            otpBox3.requestFocus();
                        }
                    }

                } else {
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.setMargins(dpToPx(OTPActivity.this, 10), 0, dpToPx(OTPActivity.this, 10), 0);
                    otpBox4.setLayoutParams(param);
                    otpBox4.setBackgroundColor(getResources().getColor(R.color.background));
                    // Filling the last box keeps focus on it, so any further digit press
                    // overwrites the fourth digit instead of moving on.
                    otpBox4.requestFocus();
                }
            }
        });

        // Login with a predefined OTP uses the password field and the system keyboard. The boxes,
        // the password table and the timer label are hidden, and resendText2 shows unless the id
        // type is other or others. Login with any other OTP type shows the boxes and table and
        // keeps the soft keyboard hidden. Non-login screens keep the layout's default visibilities
        // for these views.
        if (cameFrom.equalsIgnoreCase("login")) {
            if (helper.getPreference(Utility.OTP_TYPE).equalsIgnoreCase("predefined")) {
                emailLayout.setVisibility(View.VISIBLE);
                if (helper.getPreference(Utility.OTP_ID_TYPE).equalsIgnoreCase("other") || helper.getPreference(Utility.OTP_ID_TYPE).equalsIgnoreCase("others")) {
                    enterEmailText.setVisibility(View.GONE);
                    resendText2.setVisibility(View.GONE);
                } else {
                    resendText2.setVisibility(View.VISIBLE);
                }
                incorrectEmailText.setVisibility(View.GONE);
                otpBoxLayout.setVisibility(View.GONE);
                resendText.setVisibility(View.GONE);
                resendText.setGravity(Gravity.CENTER_HORIZONTAL);
                passwordTable.setVisibility(View.GONE);
                doneButton.setText(getResources().getString(R.string.login));
                otpScreenLayout.setFocusableInTouchMode(true);
            } else {
                emailLayout.setVisibility(View.GONE);
                resendText2.setVisibility(View.GONE);
                doneButton.setText(getResources().getString(R.string.login));
                incorrectEmailText.setVisibility(View.GONE);
                otpBoxLayout.setVisibility(View.VISIBLE);
                resendText.setVisibility(View.VISIBLE);
                resendText.setGravity(Gravity.CENTER_HORIZONTAL);
                passwordTable.setVisibility(View.VISIBLE);
                otpScreenLayout.setFocusableInTouchMode(false);
                // SOFT_INPUT_STATE_ALWAYS_HIDDEN stops the system keyboard from appearing when the
                // window gains focus; the boxes take their digits from the on-screen buttons
                // instead.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } else {
            enterEmailText.setVisibility(View.VISIBLE);
            resendText2.setVisibility(View.GONE);
            otpScreenLayout.setFocusableInTouchMode(false);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // Runs on every layout pass but acts only in predefined-login mode, the one mode that uses
        // the system keyboard. It treats the keyboard as open when the bottom of the visible frame
        // sits more than 15% of the root height above the bottom of the screen.
        otpScreenLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (cameFrom.equalsIgnoreCase("login")) {
                    if (helper.getPreference(Utility.OTP_TYPE).equalsIgnoreCase("predefined")) {
                        Rect r = new Rect();
                        otpScreenLayout.getWindowVisibleDisplayFrame(r);
                        int screenHeight = otpScreenLayout.getRootView().getHeight();
                        int keypadHeight = screenHeight - r.bottom;

                        // Example: a root height of 2000 with a visible bottom of 1200 gives 800,
                        // which is above 300, so the branding and back button are hidden and the
                        // status bar turns transparent. A bottom of 1900 gives only 100, which
                        // restores them along with the semicircle background.
                        if (keypadHeight > screenHeight * 0.15) {
                            mainLayout.setBackgroundColor(getResources().getColor(R.color.background));
                            brandingLayout.setVisibility(View.GONE);
                            backButtonLayout.setVisibility(View.GONE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                window.setStatusBarColor(Color.TRANSPARENT);
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // setBackground needs API 16, so the semicircle background is
                                // restored only from JELLY_BEAN on.
                                mainLayout.setBackground(getResources().getDrawable(R.drawable.semicircle_otp));
                            }

                            brandingLayout.setVisibility(View.VISIBLE);
                            backButtonLayout.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                window.setStatusBarColor(Color.WHITE);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Converts dp to whole pixels by multiplying by the display density and adding 0.5 before the
     * int cast truncates, which rounds halves up. For example, 11 dp at density 1.5 gives 16.5 +
     * 0.5 = 17 px; without the 0.5 it would be 16.
     */
    private int dpToPx(Context c, float dp) {
        float density = c.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each digit case writes its localized digit into the focused box, replacing that
            // box's content. The box's watcher then advances focus, so repeated presses fill the
            // boxes from left to right.
            case R.id.tv0:
                if (otpBox1.isFocused())
                    otpBox1.setText(helper.localizeDigits("0"));
                else if (otpBox2.isFocused())
                    otpBox2.setText(helper.localizeDigits("0"));
                else if (otpBox3.isFocused())
                    otpBox3.setText(helper.localizeDigits("0"));
                else if (otpBox4.isFocused())
                    otpBox4.setText(helper.localizeDigits("0"));
                break;
            case R.id.tv1:
                if (otpBox1.isFocused())
                    otpBox1.setText(helper.localizeDigits("1"));
                else if (otpBox2.isFocused())
                    otpBox2.setText(helper.localizeDigits("1"));
                else if (otpBox3.isFocused())
                    otpBox3.setText(helper.localizeDigits("1"));
                else if (otpBox4.isFocused())
                    otpBox4.setText(helper.localizeDigits("1"));
                break;
            case R.id.tv2:
                if (otpBox1.isFocused())
                    otpBox1.setText(helper.localizeDigits("2"));
                else if (otpBox2.isFocused())
                    otpBox2.setText(helper.localizeDigits("2"));
                else if (otpBox3.isFocused())
                    otpBox3.setText(helper.localizeDigits("2"));
                else if (otpBox4.isFocused())
                    otpBox4.setText(helper.localizeDigits("2"));
                break;
            case R.id.tv3:
                if (otpBox1.isFocused())
                    otpBox1.setText(helper.localizeDigits("3"));
                else if (otpBox2.isFocused())
                    otpBox2.setText(helper.localizeDigits("3"));
                else if (otpBox3.isFocused())
                    otpBox3.setText(helper.localizeDigits("3"));
                else if (otpBox4.isFocused())
                    otpBox4.setText(helper.localizeDigits("3"));
                break;
            case R.id.tv4:
                if (otpBox1.isFocused())
                    otpBox1.setText(helper.localizeDigits("4"));
                else if (otpBox2.isFocused())
                    otpBox2.setText(helper.localizeDigits("4"));
                else if (otpBox3.isFocused())
                    otpBox3.setText(helper.localizeDigits("4"));
                else if (otpBox4.isFocused())
                    otpBox4.setText(helper.localizeDigits("4"));
                break;
            case R.id.tv5:
                if (otpBox1.isFocused())
                    otpBox1.setText(helper.localizeDigits("5"));
                else if (otpBox2.isFocused())
                    otpBox2.setText(helper.localizeDigits("5"));
                else if (otpBox3.isFocused())
                    otpBox3.setText(helper.localizeDigits("5"));
                else if (otpBox4.isFocused())
                    otpBox4.setText(helper.localizeDigits("5"));
                break;
            case R.id.tv6:
                if (otpBox1.isFocused())
                    otpBox1.setText(helper.localizeDigits("6"));
                else if (otpBox2.isFocused())
                    otpBox2.setText(helper.localizeDigits("6"));
                else if (otpBox3.isFocused())
                    otpBox3.setText(helper.localizeDigits("6"));
                else if (otpBox4.isFocused())
                    otpBox4.setText(helper.localizeDigits("6"));
                break;
            case R.id.tv7:
                if (otpBox1.isFocused())
                    otpBox1.setText(helper.localizeDigits("7"));
                else if (otpBox2.isFocused())
                    otpBox2.setText(helper.localizeDigits("7"));
                else if (otpBox3.isFocused())
                    otpBox3.setText(helper.localizeDigits("7"));
                else if (otpBox4.isFocused())
                    otpBox4.setText(helper.localizeDigits("7"));
                break;
            case R.id.tv8:
                if (otpBox1.isFocused())
                    otpBox1.setText(helper.localizeDigits("8"));
                else if (otpBox2.isFocused())
                    otpBox2.setText(helper.localizeDigits("8"));
                else if (otpBox3.isFocused())
                    otpBox3.setText(helper.localizeDigits("8"));
                else if (otpBox4.isFocused())
                    otpBox4.setText(helper.localizeDigits("8"));
                break;
            case R.id.tv9:
                if (otpBox1.isFocused())
                    otpBox1.setText(helper.localizeDigits("9"));
                else if (otpBox2.isFocused())
                    otpBox2.setText(helper.localizeDigits("9"));
                else if (otpBox3.isFocused())
                    otpBox3.setText(helper.localizeDigits("9"));
                else if (otpBox4.isFocused())
                    otpBox4.setText(helper.localizeDigits("9"));
                break;
            // The verification call depends on cameFrom and the login preferences. For login with
            // IS_OTP_LOGIN yes, OtpLogin receives the password field for a predefined OTP or the
            // four joined digits for an automate OTP. For login without OTP login, EmailOtpLogin
            // receives the digits. Any other origin checks the network and validates the digits
            // through OtpValidateTask as an EMAIL code. Blank input shows a snackbar instead of
            // sending.
            case R.id.btnDone:
                if (cameFrom.equalsIgnoreCase("login")) {
                    if (helper.getPreference(Utility.IS_OTP_LOGIN).equalsIgnoreCase("yes")) {
                        if (helper.getPreference(Utility.OTP_TYPE).equalsIgnoreCase("predefined")) {
                            // The predefined code is sent exactly as typed, without trimming or
                            // digit normalisation.
                            if (!passwordField.getText().toString().equalsIgnoreCase("")) {
                                new OtpLogin(this, OTPActivity.this, email, passwordField.getText().toString(), otpLoginListener);
                            } else {
                                ViewGroup content = findViewById(android.R.id.content);
                                ViewGroup rlContent = (ViewGroup) content.getChildAt(0);
                                helper.showSnackbar(rlContent, getResources().getString(R.string.custom_otp_blank_msg2));
                            }
                        } else if (helper.getPreference(Utility.OTP_TYPE).equalsIgnoreCase("automate")) {
                            // All four boxes must be non-empty after trimming and
                            // helper.normalizeDigits. They are joined in box order, so boxes
                            // holding 4, 0, 7 and 1 give otp = "4071".
                            if (!helper.normalizeDigits(otpBox1.getText().toString().trim()).equalsIgnoreCase("") && !helper.normalizeDigits(otpBox2.getText().toString().trim()).equalsIgnoreCase("") && !helper.normalizeDigits(otpBox3.getText().toString().trim()).equalsIgnoreCase("") && !helper.normalizeDigits(otpBox4.getText().toString().trim()).equalsIgnoreCase("")) {
                                otp = helper.normalizeDigits(otpBox1.getText().toString().trim()) + helper.normalizeDigits(otpBox2.getText().toString().trim()) + helper.normalizeDigits(otpBox3.getText().toString().trim()) + helper.normalizeDigits(otpBox4.getText().toString().trim());
                                new OtpLogin(this, OTPActivity.this, email, otp, otpLoginListener);
                            } else {
                                ViewGroup content = findViewById(android.R.id.content);
                                ViewGroup rlContent = (ViewGroup) content.getChildAt(0);
                                helper.showSnackbar(rlContent, getResources().getString(R.string.otp_blank_msg));
                            }
                        }
                    } else {
                        if (!helper.normalizeDigits(otpBox1.getText().toString().trim()).equalsIgnoreCase("") && !helper.normalizeDigits(otpBox2.getText().toString().trim()).equalsIgnoreCase("") && !helper.normalizeDigits(otpBox3.getText().toString().trim()).equalsIgnoreCase("") && !helper.normalizeDigits(otpBox4.getText().toString().trim()).equalsIgnoreCase("")) {
                            otp = helper.normalizeDigits(otpBox1.getText().toString().trim()) + helper.normalizeDigits(otpBox2.getText().toString().trim()) + helper.normalizeDigits(otpBox3.getText().toString().trim()) + helper.normalizeDigits(otpBox4.getText().toString().trim());
                            // The result goes to otpSignupListener, which opens
                            // SetPasswordActivity on status 200.
                            new EmailOtpLogin(this, OTPActivity.this, email, otp, otpSignupListener);
                        } else {
                            ViewGroup content = findViewById(android.R.id.content);
                            ViewGroup rlContent = (ViewGroup) content.getChildAt(0);
                            helper.showSnackbar(rlContent, getResources().getString(R.string.otp_blank_msg));
                        }

                    }
                } else {
                    if (!helper.normalizeDigits(otpBox1.getText().toString().trim()).equalsIgnoreCase("") && !helper.normalizeDigits(otpBox2.getText().toString().trim()).equalsIgnoreCase("") && !helper.normalizeDigits(otpBox3.getText().toString().trim()).equalsIgnoreCase("") && !helper.normalizeDigits(otpBox4.getText().toString().trim()).equalsIgnoreCase("")) {
                        // Only this reset-code path checks connectivity before sending. When
                        // offline it shows the no-connection notice and leaves the entered digits
                        // in place.
                        if (NetworkUtil.isConnected(OTPActivity.this)) {
                            otp = helper.normalizeDigits(otpBox1.getText().toString().trim()) + helper.normalizeDigits(otpBox2.getText().toString().trim()) + helper.normalizeDigits(otpBox3.getText().toString().trim()) + helper.normalizeDigits(otpBox4.getText().toString().trim());
                            // The result goes to emailOtpListener, which moves on to
                            // ConfirmPassword only on status 200.
                            new OtpValidateTask(this, OTPActivity.this, emailOtpListener, "EMAIL", otp, "", email);
                        } else {
                            NetworkUtil.showNoConnection(this);
                        }
                    } else {
                        ViewGroup content = findViewById(android.R.id.content);
                        ViewGroup rlContent = (ViewGroup) content.getChildAt(0);
                        helper.showSnackbar(rlContent, getResources().getString(R.string.otp_blank_msg1));

                    }
                }
                break;
            case R.id.tvIncorrect:
            // The incorrect-identifier link and, further down, the back arrow both close this
            // screen and return to the one that opened it.
            case R.id.tvIncorrectEmail:
                finish();
                break;
            case R.id.tvResend:
            case R.id.tvResend2:
                // A request goes out only when either label shows resend_otp, which onFinish sets
                // at the end of the 30-second countdown, so taps during the countdown do nothing
                // here.
                if (resendText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.resend_otp)) || resendText2.getText().toString().equalsIgnoreCase(getResources().getString(R.string.resend_otp))) {
                    Call<LoginAndSignupResponse> loginAndSignupResponseCall;
                    // For login, an OTP login with a predefined or automate type sends the
                    // identifier as otp_id with is_otp_login YES to resendLoginOtp; in every other
                    // case the identifier goes out as email to resendOtp. The same preference
                    // checks are repeated below to choose the endpoint, so the body fields and the
                    // endpoint agree.
                    if (cameFrom.equalsIgnoreCase("login")) {
                        BodyParameterClass bodyParams = new BodyParameterClass(helper);
                        if (helper.getPreference(Utility.IS_OTP_LOGIN).equalsIgnoreCase("YES")) {
                            if (helper.getPreference(Utility.OTP_TYPE).equalsIgnoreCase("predefined") || helper.getPreference(Utility.OTP_TYPE).equalsIgnoreCase("automate")) {
                                bodyParams.otp_id = email;
                                bodyParams.is_otp_login = "YES";
                            } else {
                                bodyParams.email = email;
                            }
                        } else {
                            bodyParams.email = email;
                        }
                        // The id type and OTP type from preferences are sent on every login
                        // resend, whatever branch filled the identifier.
                        bodyParams.otp_id_type = helper.getPreference(Utility.OTP_ID_TYPE);
                        bodyParams.otp_type = helper.getPreference(Utility.OTP_TYPE);
                        // phone_code is added only for phone identifiers and may be null if the
                        // extra was missing.
                        if (helper.getPreference(Utility.OTP_ID_TYPE).equalsIgnoreCase("phone")) {
                            bodyParams.phone_code = phoneCode;
                        }
                        // Retrofit delivers enqueue callbacks on the Android main thread, which
                        // lets the callbacks below update the labels and start a CountDownTimer
                        // directly.
                        ApiService loginAndSignup = ApiClient.getClient().create(ApiService.class);
                        if (helper.getPreference(Utility.IS_OTP_LOGIN).equalsIgnoreCase("YES")) {
                            if (helper.getPreference(Utility.OTP_TYPE).equalsIgnoreCase("predefined") || helper.getPreference(Utility.OTP_TYPE).equalsIgnoreCase("automate")) {
                                loginAndSignupResponseCall = loginAndSignup.resendLoginOtp(bodyParams);
                            } else {
                                loginAndSignupResponseCall = loginAndSignup.resendOtp(bodyParams);
                            }
                        } else {
                            loginAndSignupResponseCall = loginAndSignup.resendOtp(bodyParams);
                        }
                        loginAndSignupResponseCall.enqueue(new Callback<LoginAndSignupResponse>() {

                            @Override
                            public void onResponse(Call<LoginAndSignupResponse> call, Response<LoginAndSignupResponse> response) {
                                // A response without a body does nothing, and onFailure only logs,
                                // so the labels keep showing resend_otp and the user can tap
                                // again.
                                if (response != null && response.body() != null) {
                                    if (response.body().getStatus().equalsIgnoreCase("200")) {
                                        // On status 200 a fresh 30-second countdown disables
                                        // resending again and the server message is shown; any
                                        // other status goes to helper.showApiError.
                                        new CountDownTimer(30000, 1000) {

                                            public void onTick(long millisUntilFinished) {
                                                resendText.setText(getResources().getString(R.string.resend_in) + ": " + "00:" + new DecimalFormat("00").format(millisUntilFinished / 1000));
                                                resendText2.setText(getResources().getString(R.string.resend_in) + ": " + "00:" + new DecimalFormat("00").format(millisUntilFinished / 1000));
                                                resendText.setClickable(false);
                                                resendText2.setClickable(false);
                                            }

                                            public void onFinish() {
                                                resendText.setText(getResources().getString(R.string.resend_otp));
                                                resendText2.setText(getResources().getString(R.string.resend_otp));
                                                resendText.setClickable(true);
                                                resendText2.setClickable(true);
                                            }

                                        }.start();
                                        ViewGroup content = findViewById(android.R.id.content);
                                        ViewGroup rlContent = (ViewGroup) content.getChildAt(0);
                                        helper.showSnackbar(rlContent, response.body().getMessage());
                                    } else {
                                        helper.showApiError(OTPActivity.this, OTPActivity.this, response.body().getStatus(), response.body().getMessage());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<LoginAndSignupResponse> call, Throwable t) {
                                System.out.println("Something with otp request error - " + t.getMessage());
                            }
                        });
                    } else {
                        // Any origin other than login resends through the forgot-password
                        // endpoint, passing the stored IS_OTP_LOGIN preference as is rather than a
                        // fixed YES.
                        BodyParameterClass bodyParams = new BodyParameterClass(helper);
                        bodyParams.email = email;
                        bodyParams.otp_id_type = helper.getPreference(Utility.OTP_ID_TYPE);
                        bodyParams.otp_type = helper.getPreference(Utility.OTP_TYPE);
                        bodyParams.is_otp_login = helper.getPreference(Utility.IS_OTP_LOGIN);

                        ApiClient.getClient().create(ApiService.class).forgotPassword(bodyParams).enqueue(new Callback<ForgotPwdResponse>() {

                            @Override
                            public void onResponse(Call<ForgotPwdResponse> call, Response<ForgotPwdResponse> response) {
                                if (response != null && response.body() != null) {
                                    // These locals shadow the message field, which stays
                                    // unchanged. Each starts empty and takes the response value
                                    // only when that value is non-null, so handleResponseFlag
                                    // never receives null.
                                    String flag = "", title = "", message = "", link = "", buttonTitle = "";
                                    if (response.body().getFlag() != null) {
                                        flag = "" + response.body().getFlag();
                                    }
                                    if (response.body().getTitle() != null) {
                                        title = "" + response.body().getTitle();
                                    }
                                    if (response.body().getMessage() != null) {
                                        message = "" + response.body().getMessage();
                                    }
                                    if (response.body().getLink() != null) {
                                        link = "" + response.body().getLink();
                                    }
                                    if (response.body().getButtonTitle() != null) {
                                        buttonTitle = "" + response.body().getButtonTitle();
                                    }
                                    // handleResponseFlag runs before the status check, so it sees
                                    // every response that has a body, whether or not the status is
                                    // 200.
                                    helper.handleResponseFlag(OTPActivity.this, flag, link, title, message, buttonTitle);
                                    if (response.body().getStatus().equalsIgnoreCase("200")) {
                                        new CountDownTimer(30000, 1000) {

                                            public void onTick(long millisUntilFinished) {
                                                resendText.setText(getResources().getString(R.string.resend_in) + ": " + "00:" + new DecimalFormat("00").format(millisUntilFinished / 1000));
                                                resendText2.setText(getResources().getString(R.string.resend_in) + ": " + "00:" + new DecimalFormat("00").format(millisUntilFinished / 1000));
                                                resendText.setClickable(false);
                                                resendText2.setClickable(false);
                                            }

                                            public void onFinish() {
                                                resendText.setText(getResources().getString(R.string.resend_otp));
                                                resendText2.setText(getResources().getString(R.string.resend_otp));
                                                resendText.setClickable(true);
                                                resendText2.setClickable(true);
                                            }

                                        }.start();
                                        ViewGroup content = findViewById(android.R.id.content);
                                        ViewGroup rlContent = (ViewGroup) content.getChildAt(0);
                                        helper.showSnackbar(rlContent, response.body().getMessage());
                                    } else {
                                        helper.showApiError(OTPActivity.this, OTPActivity.this, response.body().getStatus(), response.body().getMessage());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ForgotPwdResponse> call, Throwable t) {
                                System.out.println("Something with forgot pwd otp error -- " + t.getMessage());
                            }
                        });
                    }
                }
                break;
            case R.id.ivBackButton:
                finish();
                break;
            // The link closes the screen only while its text equals use_password; with any other
            // text the tap is ignored.
            case R.id.tvCancel:
                if (cancelText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.use_password))) {
                    finish();
                }
                break;
            // Delete sets otpFocusReset first, so the watcher of the cleared box uses the
            // fill-aware focus rule. Focus decides which box is cleared: box 1 or 2 focused clears
            // box 1, box 3 focused clears box 2, an empty focused box 4 clears box 3, and a filled
            // focused box 4 clears itself. Example: with all four filled and box 4 focused, the
            // first press clears box 4 and focus stays there; the next press finds it empty and
            // clears box 3.
            case R.id.ivDeleteButton:
                otpFocusReset = true;
                if (otpBox1.isFocused() || otpBox2.isFocused()) {
                    otpBox1.setText("");
                } else if (otpBox3.isFocused()) {
                    otpBox2.setText("");
                } else if (otpBox4.getText().toString().isEmpty() && otpBox4.isFocused()) {
                    otpBox3.setText("");
                } else if (otpBox4.isFocused()) {
                    otpBox4.setText("");
                }
                break;
            // Switches between plain text and masked password input types and swaps the eye icon
            // to match.
            case R.id.ivViewPassword:
                if (passwordVisibility == 1) {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordVisibility = 0;
                    viewPasswordIcon.setImageDrawable(getResources().getDrawable(R.drawable.passwordhide_icon));
                    // setSelection puts the cursor after the last character after each switch of
                    // input type.
                    passwordField.setSelection(passwordField.getText().length());

                } else {
                    passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordVisibility = 1;
                    passwordField.setSelection(passwordField.getText().length());
                    viewPasswordIcon.setImageDrawable(getResources().getDrawable(R.drawable.passwordshow_icon));
                }
                break;
        }
    }

    /**
     * on back button pressed
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * On status 200 it empties the boxes, returns focus to box 1 and opens ConfirmPassword with
     * the identifier and the code captured at Done. Any other status leaves the screen as it is.
     */
    private OtpValidateTask.OtpValidateListener emailOtpListener = new OtpValidateTask.OtpValidateListener() {

        @Override
        public void onOtpValidateResult(String status, String message) {
            if (status.equalsIgnoreCase("200")) {
                // Clearing the boxes one by one lets each watcher move focus, and the last clear
                // leaves it on box 3, so the explicit requestFocus is needed to end on box 1.
                otpBox1.setText("");
                otpBox2.setText("");
                otpBox3.setText("");
                otpBox4.setText("");
                otpBox1.requestFocus();
                Intent intent = new Intent(OTPActivity.this, ConfirmPassword.class);
                intent.putExtra("emailId", email);
                intent.putExtra("camefrom", "resetPassword");
                intent.putExtra("otp", otp);
                startActivity(intent);
            }
        }
    };
    /**
     * On status 200 it completes the login through the helper and then calls finishAffinity, which
     * closes this activity and those below it with the same affinity. It then opens onboarding
     * when ONBOARDING_ENABLED is "1" and ONBOARDING_DONE is not YES, or else cycles the chat
     * socket and opens the main screen. Any other status only logs.
     */
    private OtpLogin.OtpLoginListener otpLoginListener = new OtpLogin.OtpLoginListener() {

        @Override
        public void onOtpLoginResult(String status, String message) {
            System.out.println("Something with otp login status - " + status);
            if (status.equalsIgnoreCase("200")) {

                helper.handleLoginSuccess(OTPActivity.this);
                helper.handlePostLogin(OTPActivity.this);
                finishAffinity();

                if (helper.getPreference(Utility.ONBOARDING_ENABLED).equalsIgnoreCase("1") && !helper.getPreference(Utility.ONBOARDING_DONE).equalsIgnoreCase("YES")) {
                    String userFirstname = helper.getPreference(Utility.FIRST_NAME);
                    String userLastname = helper.getPreference(Utility.LAST_NAME);
                    Intent intent = new Intent(getApplicationContext(), OnBoardingActivity.class);
                    intent.putExtra("cameFrom", "OTPActivity");
                    intent.putExtra("designation", helper.getPreference(Utility.DESIGNATION));
                    intent.putExtra("name", userFirstname + " " + userLastname);
                    intent.putExtra("profileImg", helper.getPreference(Utility.PROFILE_ORIGINAL));
                    intent.putExtra("targetId", helper.getPreference(Utility.PROFILE_ID));
                    startActivity(intent);
                } else {

                    // When the socket is already connected, socketDisconnectListener is registered
                    // for a single disconnect event before disconnecting, so it runs for this
                    // disconnect only.
                    if(chatSocket.connected()){
                        chatSocket.once("disconnect", socketDisconnectListener);
                        chatSocket.disconnect();
                    }
                    // The chat socket is only touched here when CHAT_ENABLED is set, and
                    // socketConnectListener is registered under "connect" before chatSocket.connect() is
                    // called.
                    if(helper.getBooleanPreference(Utility.CHAT_ENABLED)){
                        chatSocket.once("connect", socketConnectListener);
                        chatSocket.connect();
                    }

                    // The server message is shown on this activity's content just before the main
                    // screen starts over it.
                    ViewGroup content = findViewById(android.R.id.content);
                    ViewGroup rlContent = (ViewGroup) content.getChildAt(0);
                    helper.showSnackbar(rlContent, message);
                    Intent intent = new Intent(OTPActivity.this, MainActivityWithSidePanel.class);
                    startActivity(intent);
                }
            }
        }
    };
    /**
     * On status 200 it runs the post-login step, opens SetPasswordActivity with the identifier and
     * the full login response, and finishes so back navigation does not return to code entry. Any
     * other status only logs.
     */
    private EmailOtpLogin.EmailOtpLoginListener otpSignupListener = new EmailOtpLogin.EmailOtpLoginListener() {

        @Override
        public void onEmailOtpLoginResult(String status, String message, LoginAndSignupResponse loginAndSignupResponse) {
            System.out.println("Something with otp login status - " + status);
            if (status.equalsIgnoreCase("200")) {

                helper.handlePostLogin(OTPActivity.this);

                Intent intent = new Intent(OTPActivity.this, SetPasswordActivity.class);
                intent.putExtra("camefrom", "otpactivity");
                intent.putExtra("emailId", email);
                // This putExtra overload compiles only because LoginAndSignupResponse is
                // Serializable or Parcelable; the receiver reads it back under otpLoginResponse.
                intent.putExtra("otpLoginResponse", loginAndSignupResponse);
                startActivity(intent);
                finish();

            }
        }
    };

    /**
     * Registered with once just before connect, so it runs for a single connect event per
     * successful login. It sends the event and organiser ids, API key, access token, device
     * details, location and current time on the community channel.
     */
    public Emitter.Listener socketConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            System.out.println("Something with socket connected Chat Application");
            JSONObject object = new JSONObject();
            // A JSONException is caught and printed, and the object is still emitted with whatever
            // keys were added before the failure.
            try {
                object.put("event_id", helper.getPreference(Utility.EVENT_ID));
                object.put("organiser_id", helper.getPreference(Utility.ORGANISER_ID));
                object.put("api_key", helper.getPreference(Utility.API_KEY));
                object.put("access_token", helper.getPreference(Utility.ACCESS_TOKEN));
                object.put("device_token", helper.getPreference(Utility.DEVICE_TOKEN));
                object.put("device_type", Utility.DEVICE_TYPE);
                object.put("device_name ", helper.getPreference(Utility.DEVICE_NAME));
                object.put("app_version ", helper.getPreference(Utility.APP_VERSION));
                object.put("ip", helper.getPreference(Utility.IP_ADDRESS));
                object.put("lat", helper.getPreference(Utility.LATITUDE));
                object.put("lng", helper.getPreference(Utility.LONGITUDE));
                object.put("current_time_stamp ", String.valueOf(helper.getCurrentTimeMillis()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("Something with socket emit yolo chat app");
            chatSocket.emit("community", object);
        }
    };
    /**
     * Builds the same payload as socketConnectListener when the disconnect event fires and emits
     * it as disconnect_user; because it is registered with once, it runs for one disconnect per
     * login.
     */
    public Emitter.Listener socketDisconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            JSONObject object = new JSONObject();
            try {
                object.put("event_id", helper.getPreference(Utility.EVENT_ID));
                object.put("organiser_id", helper.getPreference(Utility.ORGANISER_ID));
                object.put("api_key", helper.getPreference(Utility.API_KEY));
                object.put("access_token", helper.getPreference(Utility.ACCESS_TOKEN));
                object.put("device_token", helper.getPreference(Utility.DEVICE_TOKEN));
                object.put("device_type", Utility.DEVICE_TYPE);
                object.put("device_name ", helper.getPreference(Utility.DEVICE_NAME));
                object.put("app_version ", helper.getPreference(Utility.APP_VERSION));
                object.put("ip", helper.getPreference(Utility.IP_ADDRESS));
                object.put("lat", helper.getPreference(Utility.LATITUDE));
                object.put("lng", helper.getPreference(Utility.LONGITUDE));
                object.put("current_time_stamp ", String.valueOf(helper.getCurrentTimeMillis()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("Something with socket emit");
            chatSocket.emit("disconnect_user", object);
            System.out.println("Something with socket disconnected Chat Application");
        }
    };
}
