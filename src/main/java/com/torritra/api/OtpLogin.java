/*
 * Logs in with an OTP identifier and password: the constructor posts the request at once, and
 * OtpLoginCallback turns the reply into stored preferences and a listener call. On status 200 the
 * callback copies each profile field of the reply into its own preference, storing an absent value
 * as an empty string. It then either finishes the login, or, when the server reports another
 * device logged in, opens the helper's dialog and lets OtpLoginConfirmCallback finish it. The
 * status, message and multiDeviceLogin fields are shared state: the callbacks write them and then
 * read them to decide whether the listener is called at the end of onResponse.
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

public class OtpLogin {
    GeneralHelper helper;
    /**
     * Server status of the last reply; it stays empty when no reply with a status arrived, and
     * that empty value is what the listener then receives.
     */
    String status = "";
    String message = "";
    /**
     * True while a multi-device confirmation is pending, so that onResponse does not report the
     * result itself.
     */
    boolean multiDeviceLogin;

    public OtpLogin(Activity activity, Context context, String otpId, String otpPassword, OtpLoginListener listener) {

        helper = new GeneralHelper(activity);
        // Reset before the request, so the final check in onResponse starts from a known state for
        // this attempt.
        multiDeviceLogin = false;
        message = "";

        LoadingDialog loadingDialog = new LoadingDialog(activity, false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
        bodyParameterClass.otp_id = otpId;
        bodyParameterClass.otp_password = otpPassword;
        bodyParameterClass.otp_id_type = helper.getPreference(Utility.OTP_ID_TYPE);
        bodyParameterClass.otp_type = helper.getPreference(Utility.OTP_TYPE);
        bodyParameterClass.is_otp_login = helper.getPreference(Utility.IS_OTP_LOGIN);
        // Consent data is saved as JSON text and sent only when non-empty; Gson's getAsJsonArray
        // throws if the text is not an array.
        if (!helper.getPreference(Utility.USER_CONSENT_DATA).isEmpty()) {
            bodyParameterClass.user_consent_data = new JsonParser().parse(helper.getPreference(Utility.USER_CONSENT_DATA)).getAsJsonArray();
        }

        // Asynchronous: the listener is called later from a callback, never from this constructor.
        ApiClient.getClient().create(ApiService.class)
                .loginWithOtp(bodyParameterClass)
                .enqueue(new OtpLoginCallback(this, context, activity, listener, loadingDialog));

    }

    public interface OtpLoginListener {
        void onOtpLoginResult(String status, String message);
    }

    /**
     * Carries the login object, the screens, the listener and the loading dialog into each
     * response path.
     */
    static class OtpLoginCallback implements Callback<LoginAndSignupResponse> {
        final OtpLogin otpLogin;
        final Context context;
        final Activity activity;
        final OtpLoginListener listener;
        final LoadingDialog loadingDialog;

        OtpLoginCallback(OtpLogin otpLogin, Context context, Activity activity, OtpLoginListener listener, LoadingDialog loadingDialog) {
            this.otpLogin = otpLogin;
            this.context = context;
            this.activity = activity;
            this.listener = listener;
            this.loadingDialog = loadingDialog;
        }

        @Override
        public void onResponse(Call<LoginAndSignupResponse> call, Response<LoginAndSignupResponse> response) {
            if (response != null && response.body() != null) {
                // Consent is cleared on any reply with a body, before the status is checked;
                // onFailure keeps it.
                otpLogin.helper.setPreference(Utility.USER_CONSENT_DATA, "");
                String flag = "";
                if (response.body().getFlag() != null) {
                    flag = flag + response.body().getFlag();
                }

                String title = "";
                if (response.body().getTitle() != null) {
                    title = title + response.body().getTitle();
                }

                // Only a non-null message is copied here, so the flag handling below gets an empty
                // string rather than null.
                if (response.body().getMessage() != null) {
                    otpLogin.message = "" + response.body().getMessage();
                }
                String link = "";
                if (response.body().getLink() != null) {
                    link = link + response.body().getLink();
                }
                String buttonTitle = "";
                if (response.body().getButtonTitle() != null) {
                    buttonTitle = buttonTitle + response.body().getButtonTitle();
                }
                otpLogin.helper.handleResponseFlag(context, flag, link, title, otpLogin.message, buttonTitle);
                if (response.body().getStatus() != null) {
                    otpLogin.status = response.body().getStatus();
                    // Overwritten with the raw message, which can be null; this is the value the
                    // listener receives.
                    otpLogin.message = response.body().getMessage();
                    // Success is the status string 200. Any other status goes to showApiError and
                    // is then reported by the final check in this method.
                    if (response.body().getStatus().equalsIgnoreCase("200")) {
                        // The snackbar shows before the profile is stored and before any dialog
                        // opens.
                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                        otpLogin.helper.showSnackbar(viewGroup, otpLogin.message);

                        // From here on each profile field is copied to its own preference, and a
                        // null value is written as an empty string, so no value from an earlier
                        // login stays behind.
                        if (response.body().getData().getId() != null) {
                            otpLogin.helper.setPreference(Utility.PROFILE_ID, response.body().getData().getId());
                        } else {
                            otpLogin.helper.setPreference(Utility.PROFILE_ID, "");
                        }
                        if (response.body().getData().getOnBoardingDone() != null) {
                            otpLogin.helper.setPreference(Utility.ONBOARDING_DONE, response.body().getData().getOnBoardingDone());
                        } else {
                            otpLogin.helper.setPreference(Utility.ONBOARDING_DONE, "");
                        }
                        if (response.body().getData().getFirstName() != null) {
                            otpLogin.helper.setPreference(Utility.FIRST_NAME, response.body().getData().getFirstName());
                        } else {
                            otpLogin.helper.setPreference(Utility.FIRST_NAME, "");
                        }
                        if (response.body().getData().getLastName() != null) {
                            otpLogin.helper.setPreference(Utility.LAST_NAME, response.body().getData().getLastName());
                        } else {
                            otpLogin.helper.setPreference(Utility.LAST_NAME, "");
                        }
                        if (response.body().getData().getEmail() != null) {
                            otpLogin.helper.setPreference(Utility.EMAIL, response.body().getData().getEmail());
                        } else {
                            otpLogin.helper.setPreference(Utility.EMAIL, "");
                        }
                        // Boolean fields are stored as the strings true or false, and null counts
                        // as false.
                        if (response.body().getData().getIsBlocked() != null && response.body().getData().getIsBlocked()) {
                            otpLogin.helper.setPreference(Utility.IS_BLOCKED, "true");
                        } else {
                            otpLogin.helper.setPreference(Utility.IS_BLOCKED, "false");
                        }
                        if (response.body().getData().getOrganisationName() != null) {
                            otpLogin.helper.setPreference(Utility.ORGANISATION_NAME, response.body().getData().getOrganisationName());
                        } else {
                            otpLogin.helper.setPreference(Utility.ORGANISATION_NAME, "");
                        }
                        if (response.body().getData().getIsEmailVerified() != null && response.body().getData().getIsEmailVerified()) {
                            otpLogin.helper.setPreference(Utility.IS_EMAIL_VERIFIED, "true");
                        } else {
                            otpLogin.helper.setPreference(Utility.IS_EMAIL_VERIFIED, "false");
                        }
                        if (response.body().getData().getIsPhoneVerified() != null && response.body().getData().getIsPhoneVerified()) {
                            otpLogin.helper.setPreference(Utility.IS_PHONE_VERIFIED, "true");
                        } else {
                            otpLogin.helper.setPreference(Utility.IS_PHONE_VERIFIED, "false");
                        }
                        if (response.body().getData().getCountry() != null) {
                            otpLogin.helper.setPreference(Utility.COUNTRY, response.body().getData().getCountry());
                        } else {
                            otpLogin.helper.setPreference(Utility.COUNTRY, "");
                        }
                        if (response.body().getData().getState() != null) {
                            otpLogin.helper.setPreference(Utility.STATE, response.body().getData().getState());
                        } else {
                            otpLogin.helper.setPreference(Utility.STATE, "");
                        }
                        if (response.body().getData().getCity() != null) {
                            otpLogin.helper.setPreference(Utility.CITY, response.body().getData().getCity());
                        } else {
                            otpLogin.helper.setPreference(Utility.CITY, "");
                        }
                        if (response.body().getData().getPhoneCode() != null) {
                            otpLogin.helper.setPreference(Utility.PHONE_CODE, response.body().getData().getPhoneCode());
                        } else {
                            otpLogin.helper.setPreference(Utility.PHONE_CODE, "");
                        }
                        if (response.body().getData().getPhone() != null) {
                            otpLogin.helper.setPreference(Utility.PHONE, response.body().getData().getPhone());
                        } else {
                            otpLogin.helper.setPreference(Utility.PHONE, "");
                        }
                        if (response.body().getData().getDesignation() != null) {
                            otpLogin.helper.setPreference(Utility.DESIGNATION, response.body().getData().getDesignation());
                        } else {
                            otpLogin.helper.setPreference(Utility.DESIGNATION, "");
                        }
                        if (response.body().getData().getGender() != null) {
                            otpLogin.helper.setPreference(Utility.GENDER, response.body().getData().getGender());
                        } else {
                            otpLogin.helper.setPreference(Utility.GENDER, "");
                        }
                        // When the picture object is missing, both the thumbnail and the original
                        // preference are cleared.
                        if (response.body().getData().getProfilePictures() != null) {
                            if (response.body().getData().getProfilePictures().getThumb() != null) {
                                otpLogin.helper.setPreference(Utility.PROFILE_THUMB, response.body().getData().getProfilePictures().getThumb());
                            } else {
                                otpLogin.helper.setPreference(Utility.PROFILE_THUMB, "");
                            }
                            if (response.body().getData().getProfilePictures().getOrignal() != null) {
                                otpLogin.helper.setPreference(Utility.PROFILE_ORIGINAL, response.body().getData().getProfilePictures().getOrignal());
                            } else {
                                otpLogin.helper.setPreference(Utility.PROFILE_ORIGINAL, "");
                            }
                        } else {
                            otpLogin.helper.setPreference(Utility.PROFILE_ORIGINAL, "");
                            otpLogin.helper.setPreference(Utility.PROFILE_THUMB, "");
                        }
                        if (response.body().getData().getUserId() != null) {
                            otpLogin.helper.setPreference(Utility.USER_ID, response.body().getData().getUserId());
                        } else {
                            otpLogin.helper.setPreference(Utility.USER_ID, "");
                        }
                        if (response.body().getData().getAbout() != null) {
                            otpLogin.helper.setPreference(Utility.ABOUT, response.body().getData().getAbout());
                        } else {
                            otpLogin.helper.setPreference(Utility.ABOUT, "");
                        }
                        if (response.body().getData().getLookingfor() != null) {
                            otpLogin.helper.setPreference(Utility.LOOKING_FOR, response.body().getData().getLookingfor());
                        } else {
                            otpLogin.helper.setPreference(Utility.LOOKING_FOR, "");
                        }
                        if (response.body().getData().getOffering() != null) {
                            otpLogin.helper.setPreference(Utility.OFFERING, response.body().getData().getOffering());
                        } else {
                            otpLogin.helper.setPreference(Utility.OFFERING, "");
                        }
                        if (response.body().getData().getIndustry() != null) {
                            otpLogin.helper.setPreference(Utility.INDUSTRY, response.body().getData().getIndustry());
                        } else {
                            otpLogin.helper.setPreference(Utility.INDUSTRY, "");
                        }
                        if (response.body().getData().getActivityLevel() != null) {
                            otpLogin.helper.setPreference(Utility.ACTIVITY_LEVEL, response.body().getData().getActivityLevel());
                        } else {
                            otpLogin.helper.setPreference(Utility.ACTIVITY_LEVEL, "");
                        }
                        if (response.body().getData().getAccessToken() != null) {
                            otpLogin.helper.setPreference(Utility.ACCESS_TOKEN, response.body().getData().getAccessToken());
                        } else {
                            otpLogin.helper.setPreference(Utility.ACCESS_TOKEN, "");
                        }
                        // The role is cleared first and then set to the trimmed role only when it
                        // is non-empty, so a null or empty role leaves the preference empty.
                        otpLogin.helper.setPreference(Utility.USER_ROLE, "");
                        if (response.body().getData().getUserRole() != null && !response.body().getData().getUserRole().equalsIgnoreCase("")) {
                            otpLogin.helper.setPreference(Utility.USER_ROLE, response.body().getData().getUserRole().trim());
                        } else {
                            otpLogin.helper.setPreference(Utility.USER_ROLE, "");
                        }

                        // Stored like the profile fields, before either branch below finishes the
                        // login.
                        if (response.body().getData().getNext() != null) {
                            otpLogin.helper.setPreference(Utility.NEXT_SCREEN, response.body().getData().getNext());
                        } else {
                            otpLogin.helper.setPreference(Utility.NEXT_SCREEN, "");
                        }

                        // Logged in on another device: ask the user before finishing the login
                        if (response.body().getData().getMultupleDeviceLoggedIn() != null && response.body().getData().getMultupleDeviceLoggedIn().equalsIgnoreCase("YES")) {
                            // Marks the result as pending, so the final check skips the listener;
                            // the confirm callback reports the result if the dialog succeeds.
                            otpLogin.multiDeviceLogin = true;
                            otpLogin.helper.showMultipleDeviceLoginDialog(activity, context, new OtpLoginConfirmCallback(this));
                        } else {
                            otpLogin.multiDeviceLogin = false;
                            // The logged-in flag is set only here and in the confirm callback, in
                            // both places after every profile preference above has been written.
                            otpLogin.helper.setBooleanPreference(Utility.IS_LOGGED_IN, true);
                            otpLogin.helper.handleLoginSuccess(activity);
                            // The status is 200 on this path, so the final check does not report a
                            // second time.
                            listener.onOtpLoginResult(otpLogin.status, otpLogin.message);
                        }


                    } else {
                        // The helper shows the error, and the final check below reports it to the
                        // listener.
                        otpLogin.helper.showApiError(activity, context, response.body().getStatus(), response.body().getMessage());
                    }
                    System.out.println("Something with login otp status - " + response.body().getStatus());
                }
            }
            // The dialog is dismissed on every reply before the final report; an exception from
            // dismissing is only printed.
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reports each outcome not reported above: a non-200 status, or a reply without a body
            // or status, where status keeps its earlier value (empty for a new object). For
            // example, status 401 arrives here with multiDeviceLogin false and calls the listener
            // once. Status 200 without multi-device was already reported and is skipped, and
            // status 200 with multi-device is left to the dialog.
            if (!otpLogin.multiDeviceLogin && !otpLogin.status.equalsIgnoreCase("200")) {
                listener.onOtpLoginResult(otpLogin.status, otpLogin.message);
            }
        }

        /**
         * Finishes a login that waited for the multi-device dialog, reading status and message
         * from the shared login object.
         */
        static class OtpLoginConfirmCallback implements ApiCallback {
            final OtpLoginCallback callback;

            OtpLoginConfirmCallback(OtpLoginCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onSuccess(MainResponse userData) {
                // The same steps as the direct path, in the same order: mark the user logged in,
                // let the helper handle the success, then report.
                callback.otpLogin.helper.setBooleanPreference(Utility.IS_LOGGED_IN, true);
                callback.otpLogin.helper.handleLoginSuccess(callback.activity);
                callback.listener.onOtpLoginResult(callback.otpLogin.status, callback.otpLogin.message);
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
            otpLogin.helper.showApiError(activity, context, "", null);
            // The listener is also called on failure, with status and message as they stand; for a
            // new login object both are empty.
            listener.onOtpLoginResult(otpLogin.status, otpLogin.message);
        }
    }
}
