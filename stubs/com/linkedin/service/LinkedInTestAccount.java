// Stand-in for LinkedIn's sign-in service: the LinkedIn member signed in on the device's browser,
// which tests set. With none set the member closes the authorization page, cancelling the sign-in.
package com.linkedin.service;

public final class LinkedInTestAccount {
    private static LinkedInTestAccount signedIn;

    public final String id;
    public final String firstName;
    public final String lastName;
    public final String email;
    public final String pictureUrl;
    public final String headline;

    public LinkedInTestAccount(String id, String firstName, String lastName, String email, String pictureUrl, String headline) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.pictureUrl = pictureUrl;
        this.headline = headline;
    }

    public static synchronized void setSignedIn(LinkedInTestAccount account) {
        signedIn = account;
    }

    public static synchronized LinkedInTestAccount getSignedIn() {
        return signedIn;
    }
}
