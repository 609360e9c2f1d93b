/*
 * Holds one LinkedIn profile as six final strings. The constructor sets them once and the getters
 * read them back. toString lays them out one per line as "label: value".
 */
package com.torritra.linkedin.model;

/**
 * The LinkedIn profile that a sign-in fetched. Any value LinkedIn did not give is null.
 */
public class LinkedInPerson {
    private final String id;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String pictureUrl;
    private final String headline;

    /**
     * Stores each argument as given, with no checks, so a missing value stays null.
     */
    public LinkedInPerson(String id, String firstName, String lastName, String email, String pictureUrl, String headline) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.pictureUrl = pictureUrl;
        this.headline = headline;
    }

    public String getId() {
        return id;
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

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getHeadline() {
        return headline;
    }

    @Override
    public String toString() {
        // String concatenation writes a null field as the text "null", so all six labels still
        // appear for a sparse profile.
        return "id: " + id + "\nfirst name: " + firstName + "\nlast name: " + lastName + "\nemail: " + email
                + "\npicture: " + pictureUrl + "\nheadline: " + headline;
    }
}
