// Stand-in for the event platform's backend: login by password, one-time codes, sign-up, social login, password reset, logout.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import static backend.BackendServer.main;
import static backend.BackendServer.text;
import static backend.BackendState.str;

/**
 * The event's login setup (event keys isOtpLogin, otpType "automate" or "predefined", otpIdType
 * "email", "phone" or a custom id, facebookLogin, googleLogin, linkedinLogin, signUpEnabled) decides
 * what is allowed. "automate" codes are random four-digit codes issued here; "predefined" codes are
 * the users' predefinedCode from the data file.
 */
class AuthApi {
    private final BackendState state;

    AuthApi(BackendState state) {
        this.state = state;
    }

    void register(BackendServer server) {
        server.open("check_email", this::checkEmail);
        server.open("login", this::login);
        server.open("sign_up", this::signUp);
        server.open("social_login", this::socialLogin);
        server.open("request_otp", this::requestOtp);
        server.open("resend_login_otp", this::requestOtp);
        server.open("request_login_otp", this::requestLoginOtp);
        server.open("resend_otp", this::resendOtp);
        server.open("login_with_otp", this::loginWithOtp);
        server.open("login_with_email_otp", this::loginWithEmailOtp);
        server.open("forgot_password", this::forgotPassword);
        server.open("validate_otp", this::validateOtp);
        server.open("reset_password", this::resetPassword);
        server.route("logout_user", this::logout);
        server.route("logout_other_devices", this::logoutOtherDevices);
    }

    private boolean enabled(String key) {
        String value = str(state.event(), key);
        return value.equalsIgnoreCase("YES") || value.equals("1") || value.equalsIgnoreCase("true");
    }

    private boolean blocked(JsonObject user) {
        return user.has("isBlocked") && user.get("isBlocked").getAsBoolean();
    }

    private Reply blockedReply() {
        return text("403", "Your account has been blocked by the organiser.", null);
    }

    /**
     * The reply of every successful login: the profile the app stores, a new access token, and
     * multupleDeviceLoggedIn "YES" when the user already had a session elsewhere.
     */
    private Reply loggedIn(JsonObject user, String message) {
        boolean otherDevice = state.hasSession(user);
        String token = state.newSession(user);
        JsonObject data = BackendState.pick(user, "_id", "userId", "firstName", "lastName", "email", "phone", "phoneCode",
                "gender", "designation", "organisation_name", "country", "state", "city", "about", "industry", "lookingfor",
                "offering", "activityLevel", "profilePictures", "isBlocked", "isEmailVerified", "isPhoneVerified", "userRole");
        data.addProperty("onBoardingDone", str(user, "onBoardingDone").isEmpty() ? "NO" : str(user, "onBoardingDone"));
        data.addProperty("profileScore", String.valueOf(ProfileApi.profileScore(user)));
        data.addProperty("isPassword", str(user, "password").isEmpty() ? "NO" : "YES");
        data.addProperty("isRegister", "YES");
        data.addProperty("multupleDeviceLoggedIn", otherDevice ? "YES" : "NO");
        data.addProperty("accessToken", token);
        if (!data.has("profilePictures")) {
            JsonObject pictures = new JsonObject();
            pictures.addProperty("thumb", "");
            pictures.addProperty("orignal", "");
            data.add("profilePictures", pictures);
        }
        return text("200", message, data);
    }

    private void keepConsent(JsonObject user, Req req) {
        JsonElement consent = req.body.get("user_consent_data");
        if (consent != null && consent.isJsonArray()) {
            user.add("consent", consent.deepCopy());
        }
    }

    private Reply checkEmail(Req req) {
        String email = req.s("email");
        if (!validEmail(email)) {
            return text("400", "Please enter a valid email address.", null);
        }
        JsonObject user = state.userByEmail(email);
        JsonObject data = new JsonObject();
        if (user == null) {
            if (!enabled("signUpEnabled")) {
                return text("404", "This email is not registered for " + str(state.event(), "name") + ".", null);
            }
            data.addProperty("isRegister", "NO");
            data.addProperty("isPassword", "NO");
            return text("200", "", data);
        }
        if (blocked(user)) {
            return blockedReply();
        }
        data.addProperty("isRegister", "YES");
        if (!str(user, "password").isEmpty()) {
            data.addProperty("isPassword", "YES");
            return text("200", "", data);
        }
        // No password: the user signs in with a code sent to the email.
        state.issueOtp(state.otpIds(user));
        data.addProperty("isPassword", "NO");
        return text("200", "We have sent a code to " + str(user, "email") + ".", data);
    }

    private Reply login(Req req) {
        String email = req.s("email");
        JsonObject user = state.userByEmail(email);
        if (user == null) {
            return text("404", "There is no account with this email.", null);
        }
        if (blocked(user)) {
            return blockedReply();
        }
        String password = req.body.has("password") && !req.body.get("password").isJsonNull() ? req.body.get("password").getAsString() : "";
        if (str(user, "password").isEmpty()) {
            return text("400", "This account has no password yet. Please log in with a code.", null);
        }
        if (!str(user, "password").equals(password)) {
            return text("400", "The password is incorrect.", null);
        }
        keepConsent(user, req);
        return loggedIn(user, "Welcome back, " + str(user, "firstName") + "!");
    }

    private Reply signUp(Req req) {
        if (!enabled("signUpEnabled")) {
            return text("403", "Sign-up is closed for this event.", null);
        }
        String email = req.s("email");
        if (req.s("firstName").isEmpty()) {
            return text("400", "Please enter your first name.", null);
        }
        if (!validEmail(email)) {
            return text("400", "Please enter a valid email address.", null);
        }
        if (state.userByEmail(email) != null) {
            return text("409", "This email is already registered. Please log in.", null);
        }
        String password = req.body.has("password") && !req.body.get("password").isJsonNull() ? req.body.get("password").getAsString() : "";
        if (password.length() < 6) {
            return text("400", "The password must have at least 6 characters.", null);
        }
        if (!req.s("phone").isEmpty() && state.userByPhone(req.s("phone"), req.s("phone_code")) != null) {
            return text("409", "This phone number is already registered.", null);
        }
        JsonObject user = new JsonObject();
        user.addProperty("firstName", req.s("firstName"));
        user.addProperty("lastName", req.s("lastName"));
        user.addProperty("email", email.toLowerCase(Locale.ROOT));
        user.addProperty("password", password);
        user.addProperty("phone", req.s("phone"));
        user.addProperty("phoneCode", req.s("phone_code").replace("+", ""));
        user.addProperty("userRole", "ATTENDEE");
        user.addProperty("onBoardingDone", "NO");
        user.addProperty("isEmailVerified", false);
        user.addProperty("isPhoneVerified", false);
        user.addProperty("isBlocked", false);
        state.addUser(user);
        keepConsent(user, req);
        // The email still has to be confirmed with the code sent to it (validate_otp).
        state.issueOtp(Collections.singletonList(email));
        return loggedIn(user, "Welcome, " + req.s("firstName") + "! We have sent a code to " + email + " to confirm it.");
    }

    private Reply socialLogin(Req req) {
        String mode = req.s("socialMode").toUpperCase(Locale.ROOT);
        String flag = "FACEBOOK".equals(mode) ? "facebookLogin" : "GOOGLE".equals(mode) ? "googleLogin" : "LINKEDIN".equals(mode) ? "linkedinLogin" : "";
        if (flag.isEmpty()) {
            return text("400", "Unknown sign-in provider " + req.s("socialMode") + ".", null);
        }
        if (!enabled(flag)) {
            return text("403", "Sign-in with " + mode.charAt(0) + mode.substring(1).toLowerCase(Locale.ROOT) + " is not enabled for this event.", null);
        }
        String socialId = req.s("id");
        if (socialId.isEmpty() || req.s("token").isEmpty()) {
            return text("401", "The sign-in could not be verified. Please try again.", null);
        }
        if ("GOOGLE".equals(mode) && !validGoogleToken(req.s("token"), socialId)) {
            return text("400", "The Google sign-in could not be verified. Please try again.", null);
        }
        JsonObject user = state.userBySocial(mode, socialId);
        String email = req.s("email");
        if (user == null && !email.isEmpty()) {
            user = state.userByEmail(email);
        }
        String message;
        if (user == null) {
            if (!enabled("signUpEnabled")) {
                return text("404", "There is no account for this " + mode.toLowerCase(Locale.ROOT) + " sign-in.", null);
            }
            user = new JsonObject();
            user.addProperty("firstName", req.s("firstName"));
            user.addProperty("lastName", req.s("lastName"));
            user.addProperty("email", email.toLowerCase(Locale.ROOT));
            user.addProperty("designation", req.s("designation"));
            user.addProperty("organisation_name", req.s("organisation_name"));
            user.addProperty("about", req.s("about"));
            user.addProperty("userRole", "ATTENDEE");
            user.addProperty("onBoardingDone", "NO");
            user.addProperty("isEmailVerified", !email.isEmpty());
            user.addProperty("isPhoneVerified", false);
            user.addProperty("isBlocked", false);
            if (!req.s("imageUrl").isEmpty()) {
                user.addProperty("socialImageUrl", req.s("imageUrl"));
            }
            state.addUser(user);
            message = "Welcome, " + req.s("firstName") + "!";
        } else {
            if (blocked(user)) {
                return blockedReply();
            }
            message = "Welcome back, " + str(user, "firstName") + "!";
        }
        BackendState.object(user, "social").addProperty(mode, socialId);
        keepConsent(user, req);
        return loggedIn(user, message);
    }

    /** A Google ID token is a JWT: its subject must be the account id and it must not have expired. */
    private boolean validGoogleToken(String token, String accountId) {
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return false;
        }
        try {
            JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            String audience = str(state.event(), "googleClientId");
            return accountId.equals(str(payload, "sub"))
                    && (!payload.has("exp") || payload.get("exp").getAsLong() * 1000 > state.now())
                    && (audience.isEmpty() || audience.equals(str(payload, "aud")));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private String otpIdLabel(String otpIdType) {
        if ("phone".equalsIgnoreCase(otpIdType)) {
            return "phone number";
        }
        if ("email".equalsIgnoreCase(otpIdType) || otpIdType.isEmpty()) {
            return "email";
        }
        String label = str(state.event(), "otpIdLabel");
        return label.isEmpty() ? "ID" : label;
    }

    private boolean predefined(Req req) {
        return "predefined".equalsIgnoreCase(req.s("otp_type").isEmpty() ? str(state.event(), "otpType") : req.s("otp_type"));
    }

    /** request_otp and resend_login_otp: the OTP login's code for otp_id. */
    private Reply requestOtp(Req req) {
        if (!enabled("isOtpLogin")) {
            return text("400", "Login with a code is not enabled for this event.", null);
        }
        String idType = req.s("otp_id_type");
        JsonObject user = state.userByOtpId(idType, req.s("otp_id"), req.s("phone_code"));
        if (user == null) {
            return text("404", "This " + otpIdLabel(idType) + " is not registered for " + str(state.event(), "name") + ".", null);
        }
        if (blocked(user)) {
            return blockedReply();
        }
        JsonObject data = new JsonObject();
        data.addProperty("isPassword", str(user, "password").isEmpty() ? "NO" : "YES");
        data.addProperty("isRegister", "YES");
        if (predefined(req)) {
            if (str(user, "predefinedCode").isEmpty()) {
                return text("400", "No access code has been assigned to this account yet.", null);
            }
            return text("200", "Please enter the access code you received from the organiser.", data);
        }
        state.issueOtp(state.otpIds(user));
        return text("200", "We have sent a code to your " + otpIdLabel(idType) + ".", data);
    }

    /** The code link of the password step: a code to the email. */
    private Reply requestLoginOtp(Req req) {
        JsonObject user = state.userByEmail(req.s("email"));
        if (user == null) {
            return text("404", "There is no account with this email.", null);
        }
        if (blocked(user)) {
            return blockedReply();
        }
        state.issueOtp(state.otpIds(user));
        JsonObject data = new JsonObject();
        data.addProperty("isPassword", str(user, "password").isEmpty() ? "NO" : "YES");
        data.addProperty("isRegister", "YES");
        return text("200", "We have sent a code to " + str(user, "email") + ".", data);
    }

    /** A new code for the email (or the id of the event's OTP id type). */
    private Reply resendOtp(Req req) {
        String id = req.s("email");
        JsonObject user = state.userByEmail(id);
        if (user == null) {
            user = state.userByOtpId(req.s("otp_id_type"), id, req.s("phone_code"));
        }
        if (user == null) {
            return text("404", "There is no account for " + id + ".", null);
        }
        state.issueOtp(state.otpIds(user));
        return text("200", "We have sent you a new code.", null);
    }

    private Reply loginWithOtp(Req req) {
        String idType = req.s("otp_id_type");
        JsonObject user = state.userByOtpId(idType, req.s("otp_id"), req.s("phone_code"));
        if (user == null) {
            return text("404", "This " + otpIdLabel(idType) + " is not registered.", null);
        }
        if (blocked(user)) {
            return blockedReply();
        }
        String code = req.s("otp_password");
        if (predefined(req)) {
            if (str(user, "predefinedCode").isEmpty() || !str(user, "predefinedCode").equals(code)) {
                return text("400", "The access code is incorrect.", null);
            }
        } else if (!state.checkOtp(req.s("otp_id"), code) && !state.checkOtp(str(user, "email"), code)) {
            return text("400", "The code is incorrect or has expired.", null);
        }
        state.clearOtp(state.otpIds(user));
        if ("phone".equalsIgnoreCase(idType)) {
            user.addProperty("isPhoneVerified", true);
        } else if ("email".equalsIgnoreCase(idType)) {
            user.addProperty("isEmailVerified", true);
        }
        keepConsent(user, req);
        return loggedIn(user, "Welcome, " + str(user, "firstName") + "!");
    }

    private Reply loginWithEmailOtp(Req req) {
        JsonObject user = state.userByEmail(req.s("email"));
        if (user == null) {
            return text("404", "There is no account with this email.", null);
        }
        if (blocked(user)) {
            return blockedReply();
        }
        if (!state.checkOtp(req.s("email"), req.s("otp_password"))) {
            return text("400", "The code is incorrect or has expired.", null);
        }
        state.clearOtp(state.otpIds(user));
        user.addProperty("isEmailVerified", true);
        keepConsent(user, req);
        return loggedIn(user, "Welcome, " + str(user, "firstName") + "!");
    }

    private Reply forgotPassword(Req req) {
        JsonObject user = state.userByEmail(req.s("email"));
        if (user == null) {
            return text("404", "There is no account with this email.", null);
        }
        if (blocked(user)) {
            return blockedReply();
        }
        state.issueOtp(state.otpIds(user));
        return text("200", "We have sent a code to " + str(user, "email") + " to reset your password.", null);
    }

    /** Checks a code sent to the email (password reset, sign-up confirmation). The code stays valid for reset_password. */
    private Reply validateOtp(Req req) {
        String email = req.s("email");
        JsonObject user = state.userByEmail(email);
        if (user == null) {
            return text("404", "There is no account with this email.", null);
        }
        if (!state.checkOtp(email, req.s("otp_password"))) {
            return text("400", "The code is incorrect or has expired.", null);
        }
        user.addProperty("isEmailVerified", true);
        return text("200", "The code is correct.", null);
    }

    private Reply resetPassword(Req req) {
        String email = req.s("email");
        JsonObject user = state.userByEmail(email);
        if (user == null) {
            return main(404, "There is no account with this email.", null);
        }
        // After a login with a code (SetPasswordActivity) the user's own session stands for the code.
        boolean ownSession = user == req.user;
        if (!ownSession && !state.checkOtp(email, req.s("otp_password"))) {
            return main(400, "The code is incorrect or has expired.", null);
        }
        String password = req.body.has("password") && !req.body.get("password").isJsonNull() ? req.body.get("password").getAsString() : "";
        if (password.length() < 6) {
            return main(400, "The password must have at least 6 characters.", null);
        }
        user.addProperty("password", password);
        List<String> ids = state.otpIds(user);
        state.clearOtp(ids);
        return main(200, "Your password has been changed. Please log in with the new password.", null);
    }

    private Reply logout(Req req) {
        state.endSession(req.s("access_token"));
        return main(200, "You have been logged out.", null);
    }

    private Reply logoutOtherDevices(Req req) {
        state.endOtherSessions(req.user, req.s("access_token"));
        return main(200, "You have been logged out on your other devices.", null);
    }

    static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
