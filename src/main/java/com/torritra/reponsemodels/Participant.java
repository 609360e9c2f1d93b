/*
 * Holds a person's id, first and last name and ProfilePictures; it has setters but no getters, so
 * none of its values can be read back through its own methods.
 */
package com.torritra.reponsemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Participant implements Serializable {

    /**
     * Gson maps the JSON key _id to this field.
     */
    @SerializedName("_id")
    @Expose
    private String id;
    private String firstName;
    private String lastName;
    private ProfilePictures profilePictures;

    public void setId(String id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setProfilePictures(ProfilePictures profilePictures) {
        this.profilePictures = profilePictures;
    }
}
