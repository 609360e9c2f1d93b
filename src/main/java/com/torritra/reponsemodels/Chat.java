/*
 * Summary of one chat: its id (read from the JSON key _id), its event, the last message and when
 * it was sent, a group flag and avatar, the last sender, and the participants. Only id has a
 * getter; every other field is written through its setter or filled by Gson.
 */
package com.torritra.reponsemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Chat implements Serializable {

    @SerializedName("_id")
    @Expose
    private String id;
    private String eventId;
    private String message;
    private String lastMessageAt;
    private String isGroup;
    private String groupAvatar;
    /**
     * Java serialization of a Chat also serializes the LastSender and the participants list, so
     * every object held there must be serializable.
     */
    private LastSender lastSender;
    private List<Participant> participants;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLastMessageAt(String lastMessageAt) {
        this.lastMessageAt = lastMessageAt;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public void setLastSender(LastSender lastSender) {
        this.lastSender = lastSender;
    }

    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
    }
}
