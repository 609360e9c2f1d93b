/*
 * Collects a new password twice, checks it locally, and posts it with the stored email and code
 * through ApiService2. onCreate fills email and otp from the extras. The Done handler runs
 * checkPasswords, then a connectivity check, and only then resetPassword. The resetPassword
 * callback either moves to login or reports the server's error, while a blocking loading dialog
 * covers the request.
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
import android.widget.Toast;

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
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;

/**
 * The last step of a forgotten password: OTPActivity has accepted the code sent to "emailId", and
 * the new password, typed twice, is sent with that code ("otp") to "reset_password". On success
 * the login screen opens with the email filled in.
 */
public class ConfirmPassword extends AppCompatActivity {

    private GeneralHelper helper;
    private EditText newPasswordEdit, confirmPasswordEdit;
    private String email = "";
    private String otp = "";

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

        // A missing extra leaves email or otp as "", and that empty value is still sent.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getStringExtra("emailId") != null) {
                email = getIntent().getStringExtra("emailId");
            }
            if (getIntent().getStringExtra("otp") != null) {
                otp = getIntent().getStringExtra("otp");
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.reset_password));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        newPasswordEdit = findViewById(R.id.etNewPassword);
        confirmPasswordEdit = findViewById(R.id.etConfirmNewPassword);
        Button doneButton = findViewById(R.id.btnSetPassword);
        String themeColor = helper.getPreference(Utility.THEME_COLOR);
        // The theme colour is applied only when it starts with "#", and a value that
        // Color.parseColor rejects leaves the layout's own button colour.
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
                int error = checkPasswords(password, confirmPasswordEdit.getText().toString());
                // Entries are checked before connectivity, so a wrong entry is reported even when
                // offline.
                if (error != 0) {
                    showMessage(getResources().getString(error));
                } else if (!NetworkUtil.isConnected(ConfirmPassword.this)) {
                    NetworkUtil.showNoConnection(ConfirmPassword.this);
                } else {
                    resetPassword(password);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * The message for the first thing wrong with the two entries, or 0 when they can be sent.
     */
    private int checkPasswords(String password, String confirmation) {
        // Checks run in a fixed order and stop at the first failure: with both fields empty the
        // blank-password message wins, and a too-weak password is reported before any mismatch
        // with the confirmation. 0 can mean no error because resource ids are never 0.
        if (password.isEmpty()) {
            return R.string.password_blank_signup_msg;
        } else if (!helper.isValidPassword(password)) {
            return R.string.pass_strength_msg;
        } else if (confirmation.isEmpty()) {
            return R.string.confirm_pass_blank_signup_msg;
        } else if (!password.equals(confirmation)) {
            return R.string.confirm_password_not_match_signup_msg;
        }
        return 0;
    }

    private void resetPassword(String password) {
        final LoadingDialog loadingDialog = new LoadingDialog(this, false);
        // Not cancelable, so the user cannot dismiss it and tap again while the request is out.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
        bodyParameterClass.email = email;
        bodyParameterClass.otp_password = otp;
        bodyParameterClass.password = password;
        ApiService2.getInstance(this).callApi(this, "reset_password", bodyParameterClass, new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                loadingDialog.dismiss();
                // Only a status of exactly 200 counts as success; a null status goes to the error
                // branch.
                if (response.getStatus() != null && response.getStatus() == 200) {
                    String message = response.getMessage() != null && !response.getMessage().isEmpty()
                            ? response.getMessage() : getResources().getString(R.string.password_updated_msg);
                    // The application context keeps the toast showing after this screen finishes.
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    // The login screen under the OTP entry is brought back, the screens above it closed.
                    Intent intent = new Intent(ConfirmPassword.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("camefrom", "ConfirmPassword");
                    intent.putExtra("emailId", email);
                    startActivity(intent);
                    finish();
                } else {
                    // A null status reaches showApiError as the text "null", because of the string
                    // concatenation.
                    helper.showApiError(ConfirmPassword.this, ConfirmPassword.this, "" + response.getStatus(), response.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                // The error text is dropped; a generic message is shown with an empty status and
                // no message.
                helper.showApiError(ConfirmPassword.this, ConfirmPassword.this, "", null);
            }
        });
    }

    private void showMessage(String message) {
        // The snackbar anchors to the first child of the content frame, the root of this screen's
        // layout.
        ViewGroup content = findViewById(android.R.id.content);
        helper.showSnackbar(content.getChildAt(0), message);
    }
}
