/*
 * A wide container for one reply's payload: profile fields, social links and interests, paging and
 * settings, chat and message lists, feeds and comments, contests, meeting slots and availability,
 * ratings and images, recommendations and mutual contacts, breakout rooms with live users, and
 * lounge tables. With Gson, a reply fills only the keys it carries, and every other field stays
 * null. No numeric field here is primitive, so none defaults to zero. Setters exist only for the
 * names, gender, designation, organisation, location, about, three social links and profile
 * pictures; everything else is read-only.
 */
package com.torritra.reponsemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torritra.models.statecall.LiveUserDatum;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of a Data walks every non-null field, including each element of the nested
 * lists. Any object held here must therefore be serializable, or serialization throws
 * NotSerializableException.
 */
public class Data implements Serializable {

    private String userId;
    private String firstName;
    private String lastName;
    private String gender;
    private String designation;
    /**
     * The JSON key is organisation_name while the field uses camel case, so only this annotation
     * links the two.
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
    private String userRole;
    private String isFav;
    private String note;
    private String facebookUrl;
    private String twitterUrl;
    /**
     * linkdinUrl and linkedinUrl are two distinct fields read from two different keys. Only
     * linkdinUrl has a setter, so a value set through it is never returned by getLinkedinUrl.
     */
    private String linkdinUrl;
    private String linkedinUrl;
    /**
     * Interests are plain strings in a list that is null when the key is absent, so check before
     * iterating.
     */
    private List<String> intrests;
    private ProfilePictures profilePictures;
    private List<UserProfileField> userProfileFields;
    private String is_customfield_available;
    private List<String> filterList;
    /**
     * totalPages is a boxed Integer and null when the reply carries no paging. Unboxing it, for
     * example in page < getTotalPages(), then throws NullPointerException, so check for null
     * first.
     */
    private Integer totalPages;
    private List<Setting> settings;
    /**
     * chat_id and is_blocked keep underscored key names as their Java names, so their getters are
     * getChat_id and getIs_blocked.
     */
    private String chat_id;
    private String is_blocked;
    /**
     * java.util.List is imported by name, and that import shadows this package's own List class.
     * The package class must therefore be written out in full here and in getList.
     */
    private List<com.torritra.reponsemodels.List> list;
    private List<Comment> comments;
    private List<Feed> feeds;
    private ContestInfo contestInfo;
    private String slotid;
    private String feedType;
    private Image image;
    private String imageUrl;
    private String video;
    private String videoSubType;
    private String info;
    private String localCreatedAt;
    private String commentCount;
    private String likes;
    /**
     * busy is one flag string for the whole reply, separate from busySlots, which lists each busy
     * interval. Neither is derived from the other here.
     */
    private String busy;
    private List<BusySlot> busySlots;
    /**
     * Two permission flags in different naming styles, each read from a key spelled exactly like
     * it.
     */
    private String canMessage;
    private String can_meet;
    private String count;
    private String createdAt;
    private String eventId;
    /**
     * These milliseconds are separate from meetingStartTimeMilli and meetingEndTimeMilli below.
     * They come from different keys, and nothing links the two pairs.
     */
    private String start_time_milli;
    private String end_time_milli;
    private String feedCount;
    private String isLike;
    private String join_url;
    /**
     * Date, day and times are stored as text next to the millisecond forms. The two are set
     * independently, so nothing keeps them in step.
     */
    private String meetingDate;
    private String meetingDay;
    private String meetingStartTime;
    private String meetingEndTime;
    private String meetingStartTimeMilli;
    private String meetingEndTimeMilli;
    /**
     * The types differ: slotDuration is a string, while numberOfSlots is a boxed Integer that is
     * null when absent. The List class keeps both as strings, so copying a count from List to Data
     * needs Integer.valueOf, for example "3" gives 3.
     */
    private String slotDuration;
    private Integer numberOfSlots;
    private String message;
    /**
     * user is plain text here, unlike the User objects in mutual below and in Comment.
     */
    private String user;
    private String status;
    private String reminder;
    /**
     * rating is a boxed Float. If the key is absent, getRating returns null, and unboxing that
     * into a float throws NullPointerException.
     */
    private Float rating;
    /**
     * thumb and orignal are top-level strings, separate from the Image object in image, which has
     * its own orignal.
     */
    private String thumb;
    private String orignal;
    private MeetingSettings meetingSettings;
    private List<RecomendedList> recomendedList;
    private List<User> mutual;
    /**
     * feed holds one post and feeds a list. Likewise contestInfo holds one contest and contests a
     * list, so read whichever the reply carries.
     */
    private Feed feed;
    private List<ContestInfo> contests;
    private List<LikedBy> likedBy;
    // The breakout rooms: the event's list, the room joined and who is in it.
    private List<BreakoutRoom> breakoutRooms;
    private BreakoutRoom room;
    /**
     * This element type comes from another package, com.torritra.models.statecall. Serializing a
     * Data with live users requires it to be serializable as well.
     */
    private List<LiveUserDatum> liveUserData;
    // The lounge: its tables, and the one the user took a seat at.
    private List<LoungeTable> loungeTables;
    private LoungeTable loungeTable;

    public String getUserId() {
        return userId;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public String getLookingfor() {
        return lookingfor;
    }

    public String getOffering() {
        return offering;
    }

    public String getActivityLevel() {
        return activityLevel;
    }

    public String getUserRole() {
        return userRole;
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

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getLinkdinUrl() {
        return linkdinUrl;
    }

    public void setLinkdinUrl(String linkdinUrl) {
        this.linkdinUrl = linkdinUrl;
    }

    public String getLinkedinUrl() {
        return linkedinUrl;
    }

    public List<String> getIntrests() {
        return intrests;
    }

    public ProfilePictures getProfilePictures() {
        return profilePictures;
    }

    public void setProfilePictures(ProfilePictures profilePictures) {
        this.profilePictures = profilePictures;
    }

    public List<UserProfileField> getUserProfileFields() {
        return userProfileFields;
    }

    public String getIs_customfield_available() {
        return is_customfield_available;
    }

    public List<String> getFilterList() {
        return filterList;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    public String getChat_id() {
        return chat_id;
    }

    public String getIs_blocked() {
        return is_blocked;
    }

    public List<com.torritra.reponsemodels.List> getList() {
        return list;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public List<Feed> getFeeds() {
        return feeds;
    }

    public ContestInfo getContestInfo() {
        return contestInfo;
    }

    public String getSlotid() {
        return slotid;
    }

    public String getFeedType() {
        return feedType;
    }

    public Image getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideo() {
        return video;
    }

    public String getVideoSubType() {
        return videoSubType;
    }

    public String getInfo() {
        return info;
    }

    public String getLocalCreatedAt() {
        return localCreatedAt;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getLikes() {
        return likes;
    }

    public String getBusy() {
        return busy;
    }

    public List<BusySlot> getBusySlots() {
        return busySlots;
    }

    public String getCanMessage() {
        return canMessage;
    }

    public String getCan_meet() {
        return can_meet;
    }

    public String getCount() {
        return count;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getEventId() {
        return eventId;
    }

    public String getStart_time_milli() {
        return start_time_milli;
    }

    public String getEnd_time_milli() {
        return end_time_milli;
    }

    public String getFeedCount() {
        return feedCount;
    }

    public String getIsLike() {
        return isLike;
    }

    public String getJoin_url() {
        return join_url;
    }

    public String getMeetingDate() {
        return meetingDate;
    }

    public String getMeetingDay() {
        return meetingDay;
    }

    public String getMeetingStartTime() {
        return meetingStartTime;
    }

    public String getMeetingEndTime() {
        return meetingEndTime;
    }

    public String getMeetingStartTimeMilli() {
        return meetingStartTimeMilli;
    }

    public String getMeetingEndTimeMilli() {
        return meetingEndTimeMilli;
    }

    public String getSlotDuration() {
        return slotDuration;
    }

    public Integer getNumberOfSlots() {
        return numberOfSlots;
    }

    public String getMessage() {
        return message;
    }

    public String getUser() {
        return user;
    }

    public String getStatus() {
        return status;
    }

    public String getReminder() {
        return reminder;
    }

    public Float getRating() {
        return rating;
    }

    public String getThumb() {
        return thumb;
    }

    public String getOrignal() {
        return orignal;
    }

    public MeetingSettings getMeetingSettings() {
        return meetingSettings;
    }

    public List<RecomendedList> getRecomendedList() {
        return recomendedList;
    }

    public List<User> getMutual() {
        return mutual;
    }

    public Feed getFeed() {
        return feed;
    }

    public List<ContestInfo> getContests() {
        return contests;
    }

    public List<LikedBy> getLikedBy() {
        return likedBy;
    }

    public List<BreakoutRoom> getBreakoutRooms() {
        return breakoutRooms;
    }

    public BreakoutRoom getRoom() {
        return room;
    }

    public List<LiveUserDatum> getLiveUserData() {
        return liveUserData;
    }

    public List<LoungeTable> getLoungeTables() {
        return loungeTables;
    }

    public LoungeTable getLoungeTable() {
        return loungeTable;
    }
}
