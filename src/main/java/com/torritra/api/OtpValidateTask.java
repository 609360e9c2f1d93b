/*
 * Sends a password-reset code to the server for checking as soon as the task is constructed, with
 * a loading dialog the user cannot cancel shown meanwhile. The constructor builds the request body
 * from its arguments plus the stored OTP type and enqueues it through Retrofit. The nested
 * callback dismisses the dialog, hands the reply's flag fields to the helper, then shows a
 * snackbar or an API error and reports the status. The listener is called only for a reply whose
 * body has a status; network failures and replies without a body end once the dialog is dismissed.
 */
package com.torritra.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.forgotpwd.ForgotPwdResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checks the code sent for a password reset as soon as it is constructed, and reports the server's
 * status and message through OtpValidateListener.
 */
public class OtpValidateTask {
    /**
     * Set in the constructor and read later by the callback, which reaches it through the task
     * reference it holds.
     */
    GeneralHelper helper;

    public OtpValidateTask(Activity activity, Context context, OtpValidateListener listener, String otpIdType, String otp, String phoneCode, String email) {

        helper = new GeneralHelper(activity);

        // Only the callback's dismissDialog closes this dialog, because setCancelable(false) stops
        // back presses and outside taps from closing it.
        LoadingDialog loadingDialog = new LoadingDialog(activity, false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
        bodyParameterClass.email = email;
        bodyParameterClass.otp_password = otp;
        bodyParameterClass.otp_id_type = otpIdType;
        // The OTP type is not an argument; it is read from preferences, so it must already have
        // been stored under Utility.OTP_TYPE.
        bodyParameterClass.otp_type = helper.getPreference(Utility.OTP_TYPE);
        // A null or empty phone code leaves phone_code at whatever the BodyParameterClass
        // constructor gave it.
        if (phoneCode != null && !phoneCode.isEmpty()) {
            bodyParameterClass.phone_code = phoneCode;
        }

        ApiClient.getClient().create(ApiService.class)
                .validateOtp(bodyParameterClass)
                .enqueue(new OtpValidateCallback(this, activity, context, listener, loadingDialog));
    }

    public interface OtpValidateListener {
        /**
         * Called once an answer with a status arrives; "200" means the code is valid.
         */
        void onOtpValidateResult(String status, String message);
    }

    static class OtpValidateCallback implements Callback<ForgotPwdResponse> {
        final OtpValidateTask task;
        final Activity activity;
        final Context context;
        final OtpValidateListener listener;
        final LoadingDialog loadingDialog;

        OtpValidateCallback(OtpValidateTask task, Activity activity, Context context, OtpValidateListener listener, LoadingDialog loadingDialog) {
            this.task = task;
            this.activity = activity;
            this.context = context;
            this.listener = listener;
            this.loadingDialog = loadingDialog;
        }

        @Override
        public void onResponse(Call<ForgotPwdResponse> call, Response<ForgotPwdResponse> response) {
            // Dismissed first so that the dialog goes away even when the reply has no body and the
            // method returns early.
            dismissDialog();
            ForgotPwdResponse body = response.body();
            if (body == null) {
                return;
            }
            // Each optional field becomes "" when it is null, and "" + turns a non-String value
            // into its text, so handleResponseFlag never receives null.
            String flag = body.getFlag() != null ? "" + body.getFlag() : "";
            String title = body.getTitle() != null ? "" + body.getTitle() : "";
            String message = body.getMessage() != null ? "" + body.getMessage() : "";
            String link = body.getLink() != null ? "" + body.getLink() : "";
            String buttonTitle = body.getButtonTitle() != null ? "" + body.getButtonTitle() : "";
            task.helper.handleResponseFlag(context, flag, link, title, message, buttonTitle);
            if (body.getStatus() != null) {
                if (body.getStatus().equalsIgnoreCase("200")) {
                    if (!message.isEmpty()) {
                        // The snackbar is anchored on the first child of the activity's content
                        // view.
                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                        task.helper.showSnackbar(viewGroup, message);
                    }
                } else {
                    // Passes the raw message, which may be null, not the "" form used for the
                    // snackbar.
                    task.helper.showApiError(activity, context, body.getStatus(), body.getMessage());
                }
                // The listener hears both success and error statuses; message is "" when the
                // server sent none.
                listener.onOtpValidateResult(body.getStatus(), message);
            }
        }

        @Override
        public void onFailure(Call<ForgotPwdResponse> call, Throwable t) {
            dismissDialog();
            System.out.println("Something with otp validate error - " + t.getMessage());
            // A transport failure shows a generic error with an empty status, and the listener is
            // not called.
            task.helper.showApiError(activity, context, "", null);
        }

        /**
         * dismiss can throw once the activity's window is gone, so the exception is printed and
         * swallowed rather than crashing the callback.
         */
        private void dismissDialog() {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
