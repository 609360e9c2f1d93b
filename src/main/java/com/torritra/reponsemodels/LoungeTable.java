package com.torritra.reponsemodels;

import java.io.Serializable;
import java.util.List;

/**
 * A table of the lounge: its ids, name, seats and who sits there; a booth table names its exhibitor
 * or sponsor (from, sourceId). The reply to taking a seat adds what the call opens with.
 */
public class LoungeTable implements Serializable {

    private String loungeChannelId;
    private String loungeTableId;
    private String name;
    private Integer seats;
    private String from;
    private String sourceId;
    private List<User> users;
    private String agoraJoinId;
    private String loungeChannelUserId;
    private String token;
    private String timeToExpireCall;
    private String userType;
    private String isScreenShare;

    public String getLoungeChannelId() {
        return loungeChannelId;
    }

    public String getLoungeTableId() {
        return loungeTableId;
    }

    public String getName() {
        return name;
    }

    public Integer getSeats() {
        return seats;
    }

    public String getFrom() {
        return from;
    }

    public String getSourceId() {
        return sourceId;
    }

    public List<User> getUsers() {
        return users;
    }

    public String getAgoraJoinId() {
        return agoraJoinId;
    }

    public String getLoungeChannelUserId() {
        return loungeChannelUserId;
    }

    public String getToken() {
        return token;
    }

    public String getTimeToExpireCall() {
        return timeToExpireCall;
    }

    public String getUserType() {
        return userType;
    }

    public String getIsScreenShare() {
        return isScreenShare;
    }
}
