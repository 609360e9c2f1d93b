package com.torritra.api;

import com.torritra.models.BodyParameterClass;
import com.torritra.models.forgotpwd.ForgotPwdResponse;
import com.torritra.models.loginAndSignup.LoginAndSignupResponse;
import com.torritra.models.socialLogin.SocialLoginResponse;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.reponsemodels.MainResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * The backend's endpoints. Every request is a POST of the BodyParameterClass fields as JSON,
 * relative to ApiClient.BASE_URL.
 */
public interface ApiService {

    @POST("check_email")
    Call<LoginAndSignupResponse> checkEmail(@Body BodyParameterClass body);

    @POST("login")
    Call<LoginAndSignupResponse> login(@Body BodyParameterClass body);

    @POST("sign_up")
    Call<LoginAndSignupResponse> signUp(@Body BodyParameterClass body);

    @POST("social_login")
    Call<SocialLoginResponse> socialLogin(@Body BodyParameterClass body);

    @POST("request_otp")
    Call<LoginAndSignupResponse> requestOtp(@Body BodyParameterClass body);

    @POST("request_login_otp")
    Call<LoginAndSignupResponse> requestLoginOtp(@Body BodyParameterClass body);

    @POST("resend_login_otp")
    Call<LoginAndSignupResponse> resendLoginOtp(@Body BodyParameterClass body);

    @POST("resend_otp")
    Call<LoginAndSignupResponse> resendOtp(@Body BodyParameterClass body);

    @POST("login_with_otp")
    Call<LoginAndSignupResponse> loginWithOtp(@Body BodyParameterClass body);

    @POST("login_with_email_otp")
    Call<LoginAndSignupResponse> loginWithEmailOtp(@Body BodyParameterClass body);

    @POST("forgot_password")
    Call<ForgotPwdResponse> forgotPassword(@Body BodyParameterClass body);

    @POST("validate_otp")
    Call<ForgotPwdResponse> validateOtp(@Body BodyParameterClass body);

    /**
     * url is an endpoint name such as "sponser_list" or "agenda_by_id".
     */
    @POST
    Call<StateCallResponse> getState(@Url String url, @Body BodyParameterClass body);

    /**
     * The endpoints that ApiService2 sends by name.
     */
    @POST
    Call<MainResponse> postAction(@Url String action, @Body BodyParameterClass body);

    /**
     * A multipart form: the body fields as text parts, plus the file when there is one.
     */
    @Multipart
    @POST
    Call<MainResponse> uploadFile(@Url String action, @PartMap Map<String, RequestBody> fields, @Part MultipartBody.Part file);
}
