// Stand-in for linkedin-j (LinkedIn's Java client): a member profile with the fields asked for.
package com.google.code.linkedinapi.schema;

/**
 * Only six profile fields are kept here; the library's Person, generated from LinkedIn's schema,
 * carries many more, such as positions and educations.
 */
public class Person {
    private String id;
    private String firstName;
    private String lastName;
    private String headline;
    private String pictureUrl;
    private String emailAddress;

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

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
