/*
 * Describes one user's presence in a live room as a Realm object keyed by user id. It holds room
 * and channel identifiers, name, designation and organisation, a linked profile-pictures record,
 * the join role, audio/video, hand, activity and screen-share states, and channel timing and token
 * values. Every value is a string or a linked ProfilePictures object and is filled through
 * setters, so the class carries no logic of its own. It also implements Serializable, so an
 * instance can be passed through Java serialization as well as stored in Realm.
 */
package com.torritra.models.statecall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torritra.models.statecall.offline.ProfilePictures;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class LiveUserDatum extends RealmObject implements Serializable {

    /**
     * Primary key: a Realm holds at most one LiveUserDatum per userId, and Realm rejects changing
     * this value once the object is managed, so set it before the object is stored.
     */
    @PrimaryKey
    private String userId;
    private String roomId;
    private String roomChannelId;
    private String roomChannelUserId;
    private String agoraJoinId;
    private String firstName;
    private String lastName;
    private String designation;
    /**
     * Gson maps this field to the JSON key organisation_name instead of its Java name; the Expose
     * mark only matters to a Gson instance built to skip fields that lack it.
     */
    @SerializedName("organisation_name")
    @Expose
    private String organisationName;
    /**
     * Linked Realm object holding the thumb and orignal image strings; it is null when no picture
     * record is attached.
     */
    private ProfilePictures profilePictures;
    private String userJoinAs;
    /**
     * The audio/video, raise-hand, active and screen-share states are all strings, so checks must
     * compare text values rather than booleans.
     */
    private String avStatus;
    private String raiseHandStatus;
    private String isActive;
    private String isScreenShare;
    /**
     * Channel start, channel expiry and token expiry values are strings too; parse them before
     * comparing them with each other or with the clock.
     */
    private String channelStartMilli;
    private String channelExipryMilli;
    /**
     * The channel user token and the screen-share token are separate values, each set through its
     * own setter.
     */
    private String channelUserToken;
    private String channelUserTokenExpiryMilli;
    private String channelUserScreenShareToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomChannelId() {
        return roomChannelId;
    }

    public void setRoomChannelId(String roomChannelId) {
        this.roomChannelId = roomChannelId;
    }

    public void setRoomChannelUserId(String roomChannelUserId) {
        this.roomChannelUserId = roomChannelUserId;
    }

    public void setAgoraJoinId(String agoraJoinId) {
        this.agoraJoinId = agoraJoinId;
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

    public ProfilePictures getProfilePictures() {
        return profilePictures;
    }

    public void setProfilePictures(ProfilePictures profilePictures) {
        this.profilePictures = profilePictures;
    }

    public String getUserJoinAs() {
        return userJoinAs;
    }

    public void setUserJoinAs(String userJoinAs) {
        this.userJoinAs = userJoinAs;
    }

    public String getAvStatus() {
        return avStatus;
    }

    public void setAvStatus(String avStatus) {
        this.avStatus = avStatus;
    }

    public String getRaiseHandStatus() {
        return raiseHandStatus;
    }

    public void setRaiseHandStatus(String raiseHandStatus) {
        this.raiseHandStatus = raiseHandStatus;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setIsScreenShare(String isScreenShare) {
        this.isScreenShare = isScreenShare;
    }

    public void setChannelStartMilli(String channelStartMilli) {
        this.channelStartMilli = channelStartMilli;
    }

    public void setChannelExipryMilli(String channelExipryMilli) {
        this.channelExipryMilli = channelExipryMilli;
    }

    public void setChannelUserToken(String channelUserToken) {
        this.channelUserToken = channelUserToken;
    }

    public void setChannelUserTokenExpiryMilli(String channelUserTokenExpiryMilli) {
        this.channelUserTokenExpiryMilli = channelUserTokenExpiryMilli;
    }

    public void setChannelUserScreenShareToken(String channelUserScreenShareToken) {
        this.channelUserScreenShareToken = channelUserScreenShareToken;
    }
}
