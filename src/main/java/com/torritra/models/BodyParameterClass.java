/*
 * Gathers the values of backend requests into one flat set of public fields. A caller builds one
 * object, fills only the fields its call needs and leaves the rest null. The constructor comes
 * first: it copies the shared identity and device values out of stored preferences and stamps the
 * creation time, so each body starts with the same header fields. Apart from the JSON array of
 * consent answers, every field is a String, so numbers and flags are set as text.
 */
package com.torritra.models;

import com.google.gson.JsonArray;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;

/**
 * The request body of every backend call, sent as JSON by Retrofit's Gson converter (or as form
 * parts for uploads). Fields left null are not sent.
 */
public class BodyParameterClass {
    // Sent with every request; filled by the constructor.
    public String event_id;
    public String organiser_id;
    public String api_key;
    public String access_token;
    public String device_token;
    public String device_type;
    public String device_name;
    public String app_version;
    public String ip;
    public String lat;
    public String lng;
    public String current_time_stamp;

    // Login, sign-up and one-time codes.
    public String email;
    public String password;
    public String otp_id;
    public String otp_id_type;
    public String otp_type;
    public String otp_password;
    public String is_otp_login;
    public String phone;
    public String phone_code;
    public String socialMode;
    public String token;
    public String id;
    public String imageUrl;

    // Profile.
    public String firstName;
    public String lastName;
    public String about;
    public String designation;
    public String organisation_name;
    public String gender;
    public String country;
    public String state;
    public String city;
    public String facebook_url;
    public String twitter_url;
    public String linkdin_url;
    public String isBoardingComplete;
    public String step_number;
    public String industry;
    public String lookingfor;
    public String offering;

    // Every other request field, by name.
    public String action;
    public String agenda_id;
    public String agoraJoinId;
    public String bookmark;
    public String businessCard;
    public String busy;
    public String chat_id;
    public String chat_unique_id;
    public String comment;
    public String commentId;
    public String contestId;
    /**
     * Set as text, for example "3" for page three.
     */
    public String current_page;
    public String custom_section_id;
    public String custom_section_type_id;
    public String custom_tag;
    public String deactivate;
    public String duration;
    public String feedId;
    public String feedType;
    public String info;
    public String input;
    public String is_anonymous;
    public String is_block;
    public String isLike;
    public String isPaginate;
    public String isPinned;
    public String loungeChannelId;
    public String loungeChannelUserId;
    public String loungeTableId;
    public String meetingDate;
    public String meetingEndTime;
    public String meetingId;
    public String meetingLocation;
    public String meetingStartTime;
    public String message;
    public String message_unique_id;
    public String newChat;
    public String newMeeting;
    public String newPoll;
    public String newPost;
    public String newPostActivity;
    public String newProfileView;
    public String note_type;
    public String noted_id;
    public String notificationType;
    public String numberOfSlots;
    public String pushFromOrganiser;
    public String rating;
    public String reportType;
    public String roomChannelId;
    public String roomId;
    public String slotDuration;
    public String sort;
    public String status;
    public String target;
    public String time_zone;
    public String user_id;
    public String user_type;
    public String user_type_id;
    public String webinar_id;
    public String description;
    public String title;
    public String uploadId;
    public String url;
    public String video;
    public String videoSubType;

    // The attendee list's filter: flags "1" or "0", and the picked names as JSON arrays.
    public String filter_people_viewed;
    public String filter_my_connection;
    public String filter_my_favourites;
    public String filter_active_users;
    /**
     * This is a String, not a JsonArray, so the array text must be built first, for example
     * ["a","b"]. Gson then sends it as one quoted string, not as a nested array the way
     * user_consent_data is sent.
     */
    public String industry_ids;
    public String interests_ids;
    public String designation_ids;
    public String organisation_ids;

    // The consent answers of the login and sign-up forms.
    public JsonArray user_consent_data;

    /**
     * helper is used at once, so it must not be null. Each preference is read only here and never
     * refreshed, so a body built before a stored value changes keeps the old value, for example an
     * access token that is replaced later.
     */
    public BodyParameterClass(GeneralHelper helper) {
        event_id = helper.getPreference(Utility.EVENT_ID);
        organiser_id = helper.getPreference(Utility.ORGANISER_ID);
        api_key = helper.getPreference(Utility.API_KEY);
        access_token = helper.getPreference(Utility.ACCESS_TOKEN);
        device_token = helper.getPreference(Utility.DEVICE_TOKEN);
        // The one header value fixed in code instead of read from stored preferences.
        device_type = Utility.DEVICE_TYPE;
        device_name = helper.getPreference(Utility.DEVICE_NAME);
        app_version = helper.getPreference(Utility.APP_VERSION);
        ip = helper.getPreference(Utility.IP_ADDRESS);
        lat = helper.getPreference(Utility.LATITUDE);
        lng = helper.getPreference(Utility.LONGITUDE);
        // Stamped when the body is built, not when it is sent, so a reused body repeats its first
        // time. String.valueOf gives the milliseconds as decimal text, for example 1500 becomes
        // "1500".
        current_time_stamp = String.valueOf(helper.getCurrentTimeMillis());
    }
}
