/*
 * Holds a person's id, names, pictures, organisation name and a separate userId string; every
 * field has a setter, but userId has no getter, so it can't be read back here.
 */
package com.torritra.reponsemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserId implements Serializable {

    /**
     * Gson maps the JSON key _id here; this id and userId are two separate fields.
     */
    @SerializedName("_id")
    @Expose
    private String id;
    private String firstName;
    private String lastName;
    private ProfilePictures profilePictures;
    private String userId;
    /**
     * Gson uses the key organisation_name for this field.
     */
    @SerializedName("organisation_name")
    @Expose
    private String organisationName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public ProfilePictures getProfilePictures() {
        return profilePictures;
    }

    public void setProfilePictures(ProfilePictures profilePictures) {
        this.profilePictures = profilePictures;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrganisationName() {
        return organisationName;
    }

    public void setOrganisationName(String organisationName) {
        this.organisationName = organisationName;
    }
}
