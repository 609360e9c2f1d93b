/*
 * Holds a single first name and ProfilePictures, both read-only through getters, and no
 * collection.
 */
package com.torritra.reponsemodels;

import java.io.Serializable;

public class RecomendedList implements Serializable {

    private String firstName;
    private ProfilePictures profilePictures;

    public String getFirstName() {
        return firstName;
    }

    public ProfilePictures getProfilePictures() {
        return profilePictures;
    }
}
