/*
 * Holds a large event record: settings, banners, languages, menu sections, exhibitors, sponsors
 * and speaker categories, plus one person's profile, tags, agenda and attendee lists. It extends
 * RealmObject, so it can be kept in the local Realm database as well as filled from a reply. Once
 * the object is managed by Realm, each getter reads through Realm's generated proxy, so it must be
 * called on the thread that owns that Realm instance. A field missing from the source stays null.
 */
package com.torritra.models.statecall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.models.statecall.offline.Attendee;
import com.torritra.models.statecall.offline.CustomTag;
import com.torritra.models.statecall.offline.Exhibitor;
import com.torritra.models.statecall.offline.ListCustomSection;
import com.torritra.models.statecall.offline.ProfilePictures;
import com.torritra.models.statecall.offline.SpeakerCategory;
import com.torritra.models.statecall.offline.Sponsor;
import com.torritra.models.statecall.offline.UserProfileField;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.Serializable;
import java.util.Map;

public class Data extends RealmObject implements Serializable {

    private EventSetting eventSetting;
    private Map<String, String> preferences;
    /**
     * Lists are RealmList, the list type Realm stores. An object that has not been copied into
     * Realm holds plain, unmanaged lists.
     */
    private RealmList<EventBanner> eventBanner;
    private RealmList<EventLanguage> eventLanguage;
    private RealmList<EventSection> sections;
    private RealmList<Exhibitor> exhibitors;
    private RealmList<ListCustomSection> listCustomSection;
    private RealmList<Sponsor> sponsors;
    private RealmList<SpeakerCategory> speakerCategories;
    /**
     * Boxed, so null when there is no page count, and unboxing it then throws.
     */
    private Integer totalPages;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String phoneCode;
    private String designation;
    /**
     * Maps the key organisation_name onto this camelCase field under Gson.
     */
    @SerializedName("organisation_name")
    @Expose
    private String organisationName;
    private String about;
    private String industry;
    private String lookingfor;
    private String offering;
    private String activityLevel;
    private String feedCount;
    private String isFav;
    private String note;
    private String facebookUrl;
    private String twitterUrl;
    private String linkdinUrl;
    /**
     * Named in snake_case, unlike facebookUrl beside it, so its getter is getInstagram_url.
     */
    private String instagram_url;
    private String whatsapp_no;
    /**
     * Separate from interests below. Each is filled from its own key, so the two spellings are not
     * interchangeable.
     */
    private RealmList<String> intrests;
    /**
     * This ProfilePictures is the offline package's type, not the login or social-login one.
     */
    private ProfilePictures profilePictures;
    private RealmList<UserProfileField> userProfileFields;
    private Exhibitor exhibitorDetails;
    private Sponsor sponsorDetails;
    private RealmList<Agenda> agenda;
    private RealmList<Attendee> attendees;
    private RealmList<String> industries;
    private RealmList<String> interests;
    private RealmList<CustomTag> customTags;

    public Map<String, String> getPreferences() {
        return preferences;
    }

    public EventSetting getEventSetting() {
        return eventSetting;
    }

    public RealmList<EventBanner> getEventBanner() {
        return eventBanner;
    }

    public RealmList<EventLanguage> getEventLanguage() {
        return eventLanguage;
    }

    public RealmList<EventSection> getSections() {
        return sections;
    }

    public RealmList<Exhibitor> getExhibitors() {
        return exhibitors;
    }

    public RealmList<ListCustomSection> getListCustomSection() {
        return listCustomSection;
    }

    public RealmList<Sponsor> getSponsors() {
        return sponsors;
    }

    public RealmList<SpeakerCategory> getSpeakerCategories() {
        return speakerCategories;
    }

    public Integer getTotalPages() {
        return totalPages;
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

    public String getDesignation() {
        return designation;
    }

    public String getOrganisationName() {
        return organisationName;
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

    public String getFeedCount() {
        return feedCount;
    }

    public String getIsFav() {
        return isFav;
    }

    public String getNote() {
        return note;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public String getLinkdinUrl() {
        return linkdinUrl;
    }

    public String getInstagram_url() {
        return instagram_url;
    }

    public String getWhatsapp_no() {
        return whatsapp_no;
    }

    public RealmList<String> getIntrests() {
        return intrests;
    }

    public ProfilePictures getProfilePictures() {
        return profilePictures;
    }

    public RealmList<UserProfileField> getUserProfileFields() {
        return userProfileFields;
    }

    public Exhibitor getExhibitorDetails() {
        return exhibitorDetails;
    }

    public Sponsor getSponsorDetails() {
        return sponsorDetails;
    }

    public RealmList<Agenda> getAgenda() {
        return agenda;
    }

    public RealmList<Attendee> getAttendees() {
        return attendees;
    }

    public RealmList<String> getIndustries() {
        return industries;
    }

    public RealmList<String> getInterests() {
        return interests;
    }

    public RealmList<CustomTag> getCustomTags() {
        return customTags;
    }
}
