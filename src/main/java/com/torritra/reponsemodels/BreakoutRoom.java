package com.torritra.reponsemodels;

import java.io.Serializable;

/**
 * A breakout room of the event: its ids, name, kind ("SINGLE" or "MULTIPLE"), audio/video places and
 * who may share, and how many are in it. The join reply adds what the room screen opens with.
 */
public class BreakoutRoom implements Serializable {

    private String roomId;
    private String roomChannelId;
    private String name;
    private String roomType;
    private String maxUsers;
    private String shareAVPermission;
    private String members;
    private String activeAVCount;
    private String roomExipryMilli;
    private String channelExipryMilli;
    private String agoraJoinId;
    private String token;
    private String isModerator;
    private String joinPermission;
    private String apiCurrentMilli;

    public String getRoomId() {
        return roomId;
    }

    public String getRoomChannelId() {
        return roomChannelId;
    }

    public String getName() {
        return name;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getMaxUsers() {
        return maxUsers;
    }

    public String getShareAVPermission() {
        return shareAVPermission;
    }

    public String getMembers() {
        return members;
    }

    public String getActiveAVCount() {
        return activeAVCount;
    }

    public String getRoomExipryMilli() {
        return roomExipryMilli;
    }

    public String getChannelExipryMilli() {
        return channelExipryMilli;
    }

    public String getAgoraJoinId() {
        return agoraJoinId;
    }

    public String getToken() {
        return token;
    }

    public String getIsModerator() {
        return isModerator;
    }

    public String getJoinPermission() {
        return joinPermission;
    }

    public String getApiCurrentMilli() {
        return apiCurrentMilli;
    }
}
