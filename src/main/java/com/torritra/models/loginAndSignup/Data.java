/*
 * Holds the user record returned by login and sign-up: profile strings, a ProfilePictures object,
 * three Boolean flags, an access token and a role. No setters exist, so a reflective JSON parser
 * fills the fields, and a key absent from the reply leaves its field null. The Boolean flags are
 * boxed, so they can be null too.
 */
package com.torritra.models.loginAndSignup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data implements Serializable {

    @SerializedName("_id")
    @Expose
    private String id;
    private String userId;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String phoneCode;
    private String gender;
    private String designation;
    /**
     * Maps the snake_case key onto a camelCase field. Unannotated fields, under Gson's default
     * naming, match only a key spelled exactly like the field.
     */
    @SerializedName("organisation_name")
    @Expose
    private String organisationName;
    private String country;
    private String state;
    private String city;
    private String about;
    private String industry;
    private String lookingfor;
    private String offering;
    private String activityLevel;
    private String profileScore;
    private ProfilePictures profilePictures;
    private String onBoardingDone;
    /**
     * Boxed, so null when the key is missing, and unboxing it then throws NullPointerException.
     * The same holds for isEmailVerified and isPhoneVerified.
     */
    private Boolean isBlocked;
    private Boolean isEmailVerified;
    private Boolean isPhoneVerified;
    private String isPassword;
    private String isRegister;
    /**
     * The spelling must stay as it is to match its JSON key under default naming.
     */
    private String multupleDeviceLoggedIn;
    private String accessToken;
    private String userRole;
    private String next;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getGender() {
        return gender;
    }

    public String getDesignation() {
        return designation;
    }

    public String getOrganisationName() {
        return organisationName;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getAbout() {
        return about;
    }

    public String getIndustry() {
        return industry;
    }

    public String getLookingfor() {
        return lookingfor;
    }

    public String getOffering() {
        return offering;
    }

    public String getActivityLevel() {
        return activityLevel;
    }

    public String getProfileScore() {
        return profileScore;
    }

    public ProfilePictures getProfilePictures() {
        return profilePictures;
    }

    public String getOnBoardingDone() {
        return onBoardingDone;
    }

    public Boolean getIsBlocked() {
        return isBlocked;
    }

    public Boolean getIsEmailVerified() {
        return isEmailVerified;
    }

    public Boolean getIsPhoneVerified() {
        return isPhoneVerified;
    }

    public String getIsPassword() {
        return isPassword;
    }

    public String getIsRegister() {
        return isRegister;
    }

    public String getMultupleDeviceLoggedIn() {
        return multupleDeviceLoggedIn;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserRole() {
        return userRole;
    }

    public String getNext() {
        return next;
    }
}
