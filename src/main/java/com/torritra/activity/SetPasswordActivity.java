/*
 * Sets a first password for an account that logged in by code, then finishes that login. A button
 * click validates both fields through checkPasswords and checks the connection; then setPassword
 * sends the request. A status of 200 leads to completeLogin, which stores the account through
 * storeUser, marks the user logged in and starts the next screen. The fields are filled in
 * onCreate before any click can use them.
 */
package com.torritra.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torritra.api.ApiCallback;
import com.torritra.api.ApiService2;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.loginAndSignup.Data;
import com.torritra.models.loginAndSignup.LoginAndSignupResponse;
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;

/**
 * Reached after logging in with a code sent to an account that has no password yet
 * ("otpactivity"). The new password, typed twice, is sent to "reset_password" under the access
 * token that the code login stored. Then the login is completed from "otpLoginResponse" and the
 * app opens: onboarding when it is due, else the main screen.
 */
public class SetPasswordActivity extends AppCompatActivity {

    private GeneralHelper helper;
    private EditText newPasswordEdit, confirmPasswordEdit;
    /**
     * Stays empty when no "emailId" extra arrives, and is then sent as an empty email.
     */
    private String email = "";
    /**
     * Null when the extra is missing; completeLogin then stores no account but still marks the
     * user logged in.
     */
    private LoginAndSignupResponse otpLoginResponse;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);
        setContentView(R.layout.activity_set_password);

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getStringExtra("emailId") != null) {
                email = getIntent().getStringExtra("emailId");
            }
            otpLoginResponse = (LoginAndSignupResponse) getIntent().getSerializableExtra("otpLoginResponse");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.set_password));

        newPasswordEdit = findViewById(R.id.etNewPassword);
        confirmPasswordEdit = findViewById(R.id.etConfirmNewPassword);
        Button doneButton = findViewById(R.id.btnSetPassword);
        // Only values starting with "#" are tried. parseColor throws IllegalArgumentException for
        // a malformed value such as "#12"; that is caught, and the button keeps its layout color.
        String themeColor = helper.getPreference(Utility.THEME_COLOR);
        if (themeColor.startsWith("#")) {
            try {
                doneButton.setBackgroundColor(Color.parseColor(themeColor));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = newPasswordEdit.getText().toString();
                // checkPasswords returns a string resource id, and 0 is never a valid resource id,
                // so 0 marks that there is no error.
                int error = checkPasswords(password, confirmPasswordEdit.getText().toString());
                if (error != 0) {
                    showMessage(getResources().getString(error));
                } else if (!NetworkUtil.isConnected(SetPasswordActivity.this)) {
                    NetworkUtil.showNoConnection(SetPasswordActivity.this);
                } else {
                    setPassword(password);
                }
            }
        });
    }

    /**
     * The message for the first thing wrong with the two entries, or 0 when they can be sent.
     */
    private int checkPasswords(String password, String confirmation) {
        // The order of the checks decides which message appears. For example, a password that
        // isValidPassword rejects, typed with an empty confirmation, reports the strength message,
        // not the blank-confirmation one.
        if (password.isEmpty()) {
            return R.string.password_blank_signup_msg;
        } else if (!helper.isValidPassword(password)) {
            return R.string.pass_strength_msg;
        } else if (confirmation.isEmpty()) {
            return R.string.confirm_pass_blank_signup_msg;
        } else if (!password.equals(confirmation)) {
            // equals is an exact, case-sensitive comparison with no trimming, so a trailing space
            // in one field counts as a mismatch.
            return R.string.confirm_password_not_match_signup_msg;
        }
        return 0;
    }

    private void setPassword(String password) {
        // The dialog cannot be cancelled, so it stays up until one of the two callbacks dismisses
        // it.
        final LoadingDialog loadingDialog = new LoadingDialog(this, false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
        bodyParameterClass.email = email;
        bodyParameterClass.password = password;
        ApiService2.getInstance(this).callApi(this, "reset_password", bodyParameterClass, new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                loadingDialog.dismiss();
                // getStatus returns a boxed value, and checking it for null first avoids unboxing
                // null. Any other status, such as 400, goes to showApiError with the server's
                // message.
                if (response.getStatus() != null && response.getStatus() == 200) {
                    completeLogin();
                } else {
                    // Concatenating with "" turns a null status into the text "null".
                    helper.showApiError(SetPasswordActivity.this, SetPasswordActivity.this, "" + response.getStatus(), response.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                // A failed request passes an empty code and a null message, so showApiError gets
                // no server details.
                helper.showApiError(SetPasswordActivity.this, SetPasswordActivity.this, "", null);
            }
        });
    }

    /**
     * Stores the account of the code login as the logged-in user, as the login screen does, and
     * opens the app.
     */
    private void completeLogin() {
        if (otpLoginResponse != null && otpLoginResponse.getData() != null) {
            storeUser(otpLoginResponse.getData());
        }
        // SplashActivity reads this flag on later starts to open the main screen instead of the
        // login screen.
        helper.setBooleanPreference(Utility.IS_LOGGED_IN, true);
        helper.handleLoginSuccess(this);

        Intent intent;
        // Onboarding opens only when ONBOARDING_ENABLED is "1" and ONBOARDING_DONE is not "YES",
        // both compared ignoring case. storeUser has just written ONBOARDING_DONE from the
        // account, so the account's value decides.
        if (helper.getPreference(Utility.ONBOARDING_ENABLED).equalsIgnoreCase("1") && !helper.getPreference(Utility.ONBOARDING_DONE).equalsIgnoreCase("YES")) {
            intent = new Intent(getApplicationContext(), OnBoardingActivity.class);
            intent.putExtra("cameFrom", "SetPasswordActivity");
            intent.putExtra("designation", helper.getPreference(Utility.DESIGNATION));
            // The name is the first and last name joined by a space, read back from the
            // preferences that storeUser has just written.
            intent.putExtra("name", helper.getPreference(Utility.FIRST_NAME) + " " + helper.getPreference(Utility.LAST_NAME));
            intent.putExtra("profileImg", helper.getPreference(Utility.PROFILE_ORIGINAL));
            intent.putExtra("targetId", helper.getPreference(Utility.PROFILE_ID));
        } else {
            intent = new Intent(this, MainActivityWithSidePanel.class);
        }
        startActivity(intent);
        // Finishing removes this screen, so pressing back on the next screen does not return here.
        finish();
    }

    private void storeUser(Data data) {
        helper.setPreference(Utility.PROFILE_ID, data.getId());
        helper.setPreference(Utility.USER_ID, data.getUserId());
        helper.setPreference(Utility.ONBOARDING_DONE, data.getOnBoardingDone());
        helper.setPreference(Utility.FIRST_NAME, data.getFirstName());
        helper.setPreference(Utility.LAST_NAME, data.getLastName());
        helper.setPreference(Utility.EMAIL, data.getEmail());
        helper.setPreference(Utility.PHONE_CODE, data.getPhoneCode());
        helper.setPreference(Utility.PHONE, data.getPhone());
        helper.setPreference(Utility.GENDER, data.getGender());
        helper.setPreference(Utility.DESIGNATION, data.getDesignation());
        helper.setPreference(Utility.ORGANISATION_NAME, data.getOrganisationName());
        helper.setPreference(Utility.COUNTRY, data.getCountry());
        helper.setPreference(Utility.STATE, data.getState());
        helper.setPreference(Utility.CITY, data.getCity());
        helper.setPreference(Utility.ABOUT, data.getAbout());
        helper.setPreference(Utility.INDUSTRY, data.getIndustry());
        helper.setPreference(Utility.LOOKING_FOR, data.getLookingfor());
        helper.setPreference(Utility.OFFERING, data.getOffering());
        helper.setPreference(Utility.ACTIVITY_LEVEL, data.getActivityLevel());
        // Boolean.TRUE.equals turns a null or false value into "false"; only true gives "true".
        helper.setPreference(Utility.IS_BLOCKED, String.valueOf(Boolean.TRUE.equals(data.getIsBlocked())));
        helper.setPreference(Utility.IS_EMAIL_VERIFIED, String.valueOf(Boolean.TRUE.equals(data.getIsEmailVerified())));
        helper.setPreference(Utility.IS_PHONE_VERIFIED, String.valueOf(Boolean.TRUE.equals(data.getIsPhoneVerified())));
        // The role is trimmed, and a null role is stored as "".
        helper.setPreference(Utility.USER_ROLE, data.getUserRole() != null ? data.getUserRole().trim() : "");
        helper.setPreference(Utility.NEXT_SCREEN, data.getNext());
        // The token is overwritten only when the response carries a non-empty one. Otherwise the
        // stored token, the one the reset_password call ran under, stays.
        if (data.getAccessToken() != null && !data.getAccessToken().isEmpty()) {
            helper.setPreference(Utility.ACCESS_TOKEN, data.getAccessToken());
        }
        String thumb = "";
        String original = "";
        // With no picture object, both image preferences are set to "", which clears any earlier
        // values.
        if (data.getProfilePictures() != null) {
            thumb = data.getProfilePictures().getThumb();
            original = data.getProfilePictures().getOrignal();
        }
        helper.setPreference(Utility.PROFILE_THUMB, thumb);
        helper.setPreference(Utility.PROFILE_ORIGINAL, original);
    }

    private void showMessage(String message) {
        // The first child of the content frame is the root of the layout set in onCreate, and the
        // snackbar is anchored to it.
        ViewGroup content = findViewById(android.R.id.content);
        helper.showSnackbar(content.getChildAt(0), message);
    }
}
