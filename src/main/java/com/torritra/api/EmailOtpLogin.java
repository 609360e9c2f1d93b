/*
 * Sends an email-and-OTP login request as soon as it is constructed, and reports the outcome
 * through EmailOtpLoginListener. The constructor shows a loading dialog that cannot be cancelled,
 * builds the request body from the arguments, the OTP settings and any saved consent data, and
 * enqueues the call with EmailOtpLoginCallback. On status 200 the callback stores the access
 * token. When the server reports another device logged in, the listener call waits in
 * EmailOtpLoginConfirmCallback until the helper's dialog reports success. The status field is the
 * state shared between the two callbacks.
 */
package com.torritra.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.loginAndSignup.LoginAndSignupResponse;
import com.torritra.reponsemodels.MainResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailOtpLogin {
    GeneralHelper helper;
    /**
     * Status string of the last reply; the confirm callback reads it when it reports a deferred
     * result.
     */
    String status = "";

    public EmailOtpLogin(Activity activity, Context context, String email, String otpPassword, EmailOtpLoginListener listener) {

        helper = new GeneralHelper(activity);

        LoadingDialog loadingDialog = new LoadingDialog(activity, false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
        bodyParameterClass.email = email;
        bodyParameterClass.otp_password = otpPassword;
        bodyParameterClass.otp_id_type = helper.getPreference(Utility.OTP_ID_TYPE);
        bodyParameterClass.otp_type = helper.getPreference(Utility.OTP_TYPE);
        bodyParameterClass.is_otp_login = helper.getPreference(Utility.IS_OTP_LOGIN);

        // Consent data is saved as JSON text and sent only when non-empty; Gson's getAsJsonArray
        // throws if the saved text is not an array.
        if (!helper.getPreference(Utility.USER_CONSENT_DATA).isEmpty()) {
            bodyParameterClass.user_consent_data = new JsonParser().parse(helper.getPreference(Utility.USER_CONSENT_DATA)).getAsJsonArray();
        }

        // The request runs asynchronously, and the dialog stays up until one of the callback
        // methods dismisses it.
        ApiClient.getClient().create(ApiService.class)
                .loginWithEmailOtp(bodyParameterClass)
                .enqueue(new EmailOtpLoginCallback(this, context, activity, listener, loadingDialog));

    }

    public interface EmailOtpLoginListener {
        void onEmailOtpLoginResult(String status, String message, LoginAndSignupResponse response);
    }

    /**
     * Holds the login object, the screens, the listener and the dialog passed in by the
     * constructor, so each result path can reach them.
     */
    static class EmailOtpLoginCallback implements Callback<LoginAndSignupResponse> {
        final EmailOtpLogin emailOtpLogin;
        final Context context;
        final Activity activity;
        final EmailOtpLoginListener listener;
        final LoadingDialog loadingDialog;

        EmailOtpLoginCallback(EmailOtpLogin emailOtpLogin, Context context, Activity activity, EmailOtpLoginListener listener, LoadingDialog loadingDialog) {
            this.emailOtpLogin = emailOtpLogin;
            this.context = context;
            this.activity = activity;
            this.listener = listener;
            this.loadingDialog = loadingDialog;
        }

        @Override
        public void onResponse(Call<LoginAndSignupResponse> call, Response<LoginAndSignupResponse> response) {
            if (response != null && response.body() != null) {
                // Any reply with a body clears the saved consent data, whatever its status;
                // onFailure leaves it, so a new login object sends it again.
                emailOtpLogin.helper.setPreference(Utility.USER_CONSENT_DATA, "");
                String flag = "";
                if (response.body().getFlag() != null) {
                    flag = flag + response.body().getFlag();
                }

                String title = "";
                if (response.body().getTitle() != null) {
                    title = title + response.body().getTitle();
                }

                String message = "";
                if (response.body().getMessage() != null) {
                    message = message + response.body().getMessage();
                }
                String link = "";
                if (response.body().getLink() != null) {
                    link = link + response.body().getLink();
                }
                String buttonTitle = "";
                if (response.body().getButtonTitle() != null) {
                    buttonTitle = buttonTitle + response.body().getButtonTitle();
                }
                // Absent flag fields reach the helper as empty strings, never null.
                emailOtpLogin.helper.handleResponseFlag(context, flag, link, title, message, buttonTitle);
                if (response.body().getStatus() != null) {
                    emailOtpLogin.status = response.body().getStatus();
                    // Kept raw, so it may be null even though the flag handling above was given an
                    // empty string.
                    String message2 = response.body().getMessage();
                    if (response.body().getStatus().equalsIgnoreCase("200")) {

                        // A reply without a token clears the stored token to empty rather than
                        // keeping an older one.
                        if (response.body() != null && response.body().getData() != null && response.body().getData().getAccessToken() != null) {
                            emailOtpLogin.helper.setPreference(Utility.ACCESS_TOKEN, response.body().getData().getAccessToken());
                        } else {
                            emailOtpLogin.helper.setPreference(Utility.ACCESS_TOKEN, "");
                        }

                        // Logged in on another device: ask the user before reporting the result
                        if (response.body().getData() != null && response.body().getData().getMultupleDeviceLoggedIn() != null && response.body().getData().getMultupleDeviceLoggedIn().equalsIgnoreCase("YES")) {
                            emailOtpLogin.helper.showMultipleDeviceLoginDialog(activity, context, new EmailOtpLogin.EmailOtpLoginCallback.EmailOtpLoginConfirmCallback(this, message2, response));
                        } else {
                            listener.onEmailOtpLoginResult(emailOtpLogin.status, message2, response.body());
                        }

                        // The snackbar is attached to the first child of the activity's content
                        // view, and it shows whether or not the multi-device dialog opened.
                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                        emailOtpLogin.helper.showSnackbar(viewGroup, message2);

                    } else {
                        // Non-200 statuses go only to the helper's error display; the listener is
                        // not called on this path.
                        emailOtpLogin.helper.showApiError(activity, context, response.body().getStatus(), response.body().getMessage());
                    }

                    System.out.println("Something with login otp status - " + response.body().getStatus());
                }
            }
            // Runs on every reply, with or without a body; an exception while dismissing is only
            // printed and does not stop the callback.
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Captures the message and the whole response, so the listener can later be called with
         * the same arguments it would have received directly.
         */
        static class EmailOtpLoginConfirmCallback implements ApiCallback {
            final EmailOtpLoginCallback callback;
            final String message;
            final Response response;

            EmailOtpLoginConfirmCallback(EmailOtpLoginCallback callback, String message, Response response) {
                this.callback = callback;
                this.message = message;
                this.response = response;
            }

            @Override
            public void onSuccess(MainResponse userData) {
                // The field holds a raw Response, so the body must be cast back to
                // LoginAndSignupResponse.
                callback.listener.onEmailOtpLoginResult(callback.emailOtpLogin.status, message, (LoginAndSignupResponse) response.body());
            }

            @Override
            public void onError(String errorMessage) {

            }
        }

        @Override
        public void onFailure(Call<LoginAndSignupResponse> call, Throwable t) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("Something with otp login error - " + t.getMessage());
            // An empty status and a null message leave the error text to the helper; the listener
            // is not called on failure.
            emailOtpLogin.helper.showApiError(activity, context, "", null);
        }
    }
}
