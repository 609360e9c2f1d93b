package com.torritra.helper;

import android.os.Environment;

import com.torritra.api.ApiClient;

/**
 * Names shared by the screens: the keys under which GeneralHelper keeps the event's settings and
 * the user's session in preferences, the base paths of media on the backend, and a few values sent
 * with requests. A preference key's value is the name of its setting.
 */
public class Utility {

    // Event, organiser and session
    public static final String EVENT_ID = "EVENT_ID";
    public static final String ORGANISER_ID = "ORGANISER_ID";
    public static final String API_KEY = "API_KEY";
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String TIMEZONE = "TIMEZONE";
    public static final String DATE_FORMAT = "DATE_FORMAT";
    public static final String EVENT_LOGO = "EVENT_LOGO";
    public static final String SHOW_COUNTDOWN = "SHOW_COUNTDOWN";
    public static final String SHOW_INFO_DATA = "SHOW_INFO_DATA";
    public static final String KEY_SESSION_NAME = "KEY_SESSION_NAME";
    public static final String CHAT_ENABLED = "CHAT_ENABLED";
    public static final String RATING_ENABLED = "RATING_ENABLED";
    public static final String ACTIVE_USER_MODE = "ACTIVE_USER_MODE";
    public static final String anonymousQuestionKey = "ANONYMOUS_QUESTION";

    // Login setup of the event
    public static final String LOGIN_REQUIRED = "LOGIN_REQUIRED";
    public static final String IS_OTP_LOGIN = "IS_OTP_LOGIN";
    public static final String OTP_TYPE = "OTP_TYPE";
    public static final String OTP_ID_TYPE = "OTP_ID_TYPE";
    public static final String OTP_ID_LABEL = "OTP_ID_LABEL";
    public static final String PASSWORD_LOGIN = "PASSWORD_LOGIN";
    public static final String FACEBOOK_LOGIN = "FACEBOOK_LOGIN";
    public static final String GOOGLE_LOGIN = "GOOGLE_LOGIN";
    public static final String LINKEDIN_LOGIN = "LINKEDIN_LOGIN";
    public static final String SIGN_UP_ENABLED = "SIGN_UP_ENABLED";
    public static final String TERMS_ENABLED = "TERMS_ENABLED";
    public static final String TERMS_LINK = "TERMS_LINK";
    public static final String LOGIN_PREVIOUS_FLAG = "LOGIN_PREVIOUS_FLAG";
    public static final String LOGIN_NEXT_FLAG = "LOGIN_NEXT_FLAG";
    public static final String ONBOARDING_ENABLED = "ONBOARDING_ENABLED";
    public static final String DEFAULT_COUNTRY = "DEFAULT_COUNTRY";
    public static final String DEFAULT_PHONE_CODE = "DEFAULT_PHONE_CODE";
    public static final String USER_CONSENT_DATA = "USER_CONSENT_DATA";

    // State of the logged-in user
    public static final String IS_LOGGED_IN = "IS_LOGGED_IN";
    public static final String LOGIN_STATUS = "LOGIN_STATUS";
    public static final String SOCIAL_LOGIN_STATUS = "SOCIAL_LOGIN_STATUS";
    public static final String VERIFICATION_STATUS = "VERIFICATION_STATUS";
    public static final String NEXT_SCREEN = "NEXT_SCREEN";
    public static final String ONBOARDING_DONE = "ONBOARDING_DONE";
    public static final String IS_PROFILE_UPDATED = "IS_PROFILE_UPDATED";
    public static final String USER_ID = "USER_ID";
    public static final String PROFILE_ID = "PROFILE_ID";
    public static final String USER_ROLE = "USER_ROLE";
    public static final String USER_TYPE = "USER_TYPE";
    public static final String FIRST_NAME = "FIRST_NAME";
    public static final String LAST_NAME = "LAST_NAME";
    public static final String EMAIL = "EMAIL";
    public static final String PHONE = "PHONE";
    public static final String PHONE_CODE = "PHONE_CODE";
    public static final String ABOUT = "ABOUT";
    public static final String DESIGNATION = "DESIGNATION";
    public static final String ORGANISATION_NAME = "ORGANISATION_NAME";
    // The profile's industry, looking for and offering: stored at login, shown by onboarding and the profile.
    public static final String INDUSTRY = "industry_editprofile_ids";
    public static final String GENDER = "GENDER";
    public static final String COUNTRY = "COUNTRY";
    public static final String STATE = "STATE";
    public static final String CITY = "CITY";
    public static final String ADDRESS = "ADDRESS";
    public static final String ZIP_CODE = "ZIP_CODE";
    public static final String FACEBOOK_URL = "FACEBOOK_URL";
    public static final String TWITTER_URL = "TWITTER_URL";
    public static final String LINKEDIN_URL = "LINKEDIN_URL";
    public static final String LOOKING_FOR = "looking_for_ids";
    public static final String OFFERING = "offering_ids";
    public static final String SELECTED_INTERESTS = "SELECTED_INTERESTS";
    public static final String PROFILE_ORIGINAL = "PROFILE_ORIGINAL";
    public static final String PROFILE_THUMB = "PROFILE_THUMB";
    public static final String PROFILE_SCORE = "PROFILE_SCORE";
    public static final String ACTIVITY_LEVEL = "ACTIVITY_LEVEL";
    public static final String IS_BLOCKED = "IS_BLOCKED";
    public static final String IS_EMAIL_VERIFIED = "IS_EMAIL_VERIFIED";
    public static final String IS_PHONE_VERIFIED = "IS_PHONE_VERIFIED";

    // Device, sent with every request
    public static final String DEVICE_TYPE = "android";
    public static final String DEVICE_TOKEN = "DEVICE_TOKEN";
    public static final String DEVICE_NAME = "DEVICE_NAME";
    public static final String APP_VERSION = "APP_VERSION";
    public static final String IP_ADDRESS = "IP_ADDRESS";
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";

    // Colours and fonts. A font is an asset path; GeneralHelper.getTypeface falls back to the
    // system family of the same weight when the asset is missing.
    public static final String THEME_COLOR = "THEME_COLOR";
    public static final String PRIMARY_COLOR = "PRIMARY_COLOR";
    public static final String KEY_SECONDARY_COLOR = "SECONDARY_COLOR";
    public static final String STATUS_BAR_COLOR = "STATUS_BAR_COLOR";
    public static final String FONT_REGULAR = "fonts/regular.ttf";
    public static final String FONT_MEDIUM = "fonts/medium.ttf";
    public static final String BOLD_FONT = "fonts/bold.ttf";
    public static final String FONT_SECONDARY = "fonts/medium.ttf";
    public static final String TITLE_FONT = "fonts/bold.ttf";
    public static final String BUTTON_FONT = "fonts/medium.ttf";
    public static final String COUNTER_FONT = "fonts/bold.ttf";

    // Folders of the event's media on the backend
    public static final String EXHIBITOR_FOLDER = "EXHIBITOR_FOLDER";
    public static final String FEED_FOLDER = "FEED_FOLDER";
    public static final String PREF_EVENT_PATH = "EVENT_PATH";
    public static final String IMAGE_BASE_URL = ApiClient.BASE_URL + "event_logo/";
    public static final String FILE_BASE_URL = ApiClient.BASE_URL + "files/";
    public static final String FLAG_IMAGE_BASE_URL = ApiClient.BASE_URL + "flags/";
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String VIDEO_FOLDER_NAME = "Videos";

    // Calls, lounges and breakout rooms
    public static final String ACCOUNT_KEY = "ACCOUNT_KEY";
    public static final String AGORA_JOIN_ID = "AGORA_JOIN_ID";
    public static final String LOUNGE_CHANNEL_USER_ID = "LOUNGE_CHANNEL_USER_ID";
    public static final String LOUNGE_NODE_KEY = "LOUNGE_NODE_KEY";
    public static final String LOUNGE_CALL_FLAG = "LOUNGE_CALL_FLAG";
    public static final String SCREEN_SHARE_ENABLED = "SCREEN_SHARE_ENABLED";
    public static final String SCREEN_SHARE_AVAILABLE = "SCREEN_SHARE_AVAILABLE";
    public static final String BREAKOUT_ROOM_ID = "BREAKOUT_ROOM_ID";
    public static final String BREAKOUT_ROOM_CHANNEL_ID = "BREAKOUT_ROOM_CHANNEL_ID";
    public static final String BREAKOUT_ROOM_JOINED = "BREAKOUT_ROOM_JOINED";
    public static final String BREAKOUT_ROOM_LEFT = "BREAKOUT_ROOM_LEFT";

    // The list type handed to the bookmark listeners, and the socket events of a poll
    public static final String LIST_TYPE = "list";
    public static final String POLL_RESULT = "poll_result";
    public static final String POLL_DELETED = "poll_deleted";

    // Upload state of the contest screens
    public static boolean contestUploadActive = false;
    public static boolean imageRetryPending = false;
    public static boolean videoRetryPending = false;

    /**
     * The app id of the video call engine, from the system property "torritra.agora.app_id".
     */
    public static String agoraAppID() {
        return System.getProperty("torritra.agora.app_id", "torritra-agora-app");
    }

    /**
     * The action of the broadcasts that the call services send to the call screens.
     */
    public static String broadcastACTION() {
        return "com.torritra.preview.CALL_EVENT";
    }

    public static String zoomAppKey() {
        return System.getProperty("torritra.zoom.app_key", "torritra-zoom-key");
    }

    public static String zoomAppKeySecret() {
        return System.getProperty("torritra.zoom.app_secret", "torritra-zoom-secret");
    }

    public static String zoomWebDomain() {
        return System.getProperty("torritra.zoom.domain", "zoom.us");
    }
}
