/*
 * Holds one attendee's profile as a Realm object keyed by id. It stores event and organiser ids, a
 * deactivation flag, name, designation and organisation, free-text about, industry, looking-for
 * and offering fields, activity level, feed count, favourite state, a personal note, a list of
 * interest strings and linked profile pictures. Plain getters and setters make up its whole
 * interface; the event, organiser and deactivation values have setters only.
 */
package com.torritra.models.statecall.offline;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Attendee extends RealmObject implements Serializable {

    /**
     * Primary key: a Realm holds only one Attendee per id, and setId may be used only before the
     * object becomes managed, since Realm rejects changing a key afterwards.
     */
    @PrimaryKey
    private String id;
    private String event_id;
    private String organiser_id;
    /**
     * Boxed Integer, unlike the string flags elsewhere, so it can be null; unboxing it without a
     * null check throws.
     */
    private Integer is_deactive;
    private String firstName;
    private String lastName;
    private String designation;
    /**
     * Gson maps this field to the JSON key organisation_name; Expose only matters to a Gson
     * instance built to skip fields lacking it.
     */
    @SerializedName("organisation_name")
    @Expose
    private String organisationName;
    private String about;
    private String industry;
    private String lookingFor;
    private String offering;
    private String activity_level;
    private String feedCount;
    /**
     * Favourite state is kept as a string and toggled through setIsFav, so compare its text value.
     */
    private String isFav;
    private String note;
    /**
     * Realm list of plain strings; setIntrests replaces the whole list reference rather than
     * merging entries.
     */
    private RealmList<String> intrests;
    /**
     * Linked Realm object holding the thumb and orignal images; it may be null when no pictures
     * are set.
     */
    private ProfilePictures profilePictures;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public void setOrganiser_id(String organiser_id) {
        this.organiser_id = organiser_id;
    }

    public void setIs_deactive(Integer is_deactive) {
        this.is_deactive = is_deactive;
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

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getOrganisationName() {
        return organisationName;
    }

    public void setOrganisationName(String organisationName) {
        this.organisationName = organisationName;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getLookingFor() {
        return lookingFor;
    }

    public void setLookingFor(String lookingFor) {
        this.lookingFor = lookingFor;
    }

    public String getOffering() {
        return offering;
    }

    public void setOffering(String offering) {
        this.offering = offering;
    }

    public String getActivity_level() {
        return activity_level;
    }

    public void setActivity_level(String activity_level) {
        this.activity_level = activity_level;
    }

    public String getFeedCount() {
        return feedCount;
    }

    public void setFeedCount(String feedCount) {
        this.feedCount = feedCount;
    }

    public String getIsFav() {
        return isFav;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public RealmList<String> getIntrests() {
        return intrests;
    }

    public void setIntrests(RealmList<String> intrests) {
        this.intrests = intrests;
    }

    public ProfilePictures getProfilePictures() {
        return profilePictures;
    }

    public void setProfilePictures(ProfilePictures profilePictures) {
        this.profilePictures = profilePictures;
    }
}
