/*
 * One entry of a chat or message list: its _id, the chat and sender, message text and info, type,
 * a unique message id, read, unread and blocked flags, three timestamps, and meeting fields (date,
 * day, text and millisecond times, slot count and duration, event). Every field has a setter, but
 * only chat, sender, info, the unique id, localCreatedAt, _id and the meeting date, times, slot
 * count and duration can be read back.
 */
package com.torritra.reponsemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The class name collides with java.util.List. A file that imports java.util.List, as Data does,
 * must name this class in full as com.torritra.reponsemodels.List.
 */
public class List implements Serializable {

    private String _id;
    private Chat chat;
    private Sender sender;
    private String info;
    private String messageType;
    /**
     * Links the JSON key message_unique_id to the camel-case field. Without this annotation the
     * value would not be read.
     */
    @SerializedName("message_unique_id")
    @Expose
    private String messageUniqueId;
    /**
     * isRead, unRead and is_blocked are flag strings with setters only. After they are set, they
     * are carried along when the object is serialized.
     */
    private String isRead;
    private String unRead;
    private String is_blocked;
    /**
     * localCreatedAt is the only timestamp with a getter; lastMessageAt and createdAt have setters
     * only.
     */
    private String localCreatedAt;
    private String lastMessageAt;
    private String createdAt;
    /**
     * user is a plain string here, not a User object.
     */
    private String user;
    private String message;
    /**
     * These meeting fields mirror those in Data with one difference: numberOfSlots is a String
     * here but a boxed Integer in Data. Moving a value from here to Data needs Integer.valueOf,
     * for example "3" becomes 3.
     */
    private String meetingDate;
    private String meetingDay;
    private String meetingStartTime;
    private String meetingEndTime;
    /**
     * Meeting times exist both as display text above and as millisecond strings here. They are set
     * separately, so callers must update both to keep them in step.
     */
    private String meetingStartTimeMilli;
    private String meetingEndTimeMilli;
    private String numberOfSlots;
    private String slotDuration;
    private String eventId;

    public void set_id(String _id) {
        this._id = _id;
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public Sender getSender() {
        return sender;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageUniqueId() {
        return messageUniqueId;
    }

    public void setMessageUniqueId(String messageUniqueId) {
        this.messageUniqueId = messageUniqueId;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public void setUnRead(String unRead) {
        this.unRead = unRead;
    }

    public void setIs_blocked(String is_blocked) {
        this.is_blocked = is_blocked;
    }

    public String getLocalCreatedAt() {
        return localCreatedAt;
    }

    public void setLocalCreatedAt(String localCreatedAt) {
        this.localCreatedAt = localCreatedAt;
    }

    public void setLastMessageAt(String lastMessageAt) {
        this.lastMessageAt = lastMessageAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMeetingDate(String meetingDate) {
        this.meetingDate = meetingDate;
    }

    public void setMeetingDay(String meetingDay) {
        this.meetingDay = meetingDay;
    }

    public void setMeetingStartTime(String meetingStartTime) {
        this.meetingStartTime = meetingStartTime;
    }

    public void setMeetingEndTime(String meetingEndTime) {
        this.meetingEndTime = meetingEndTime;
    }

    public void setMeetingStartTimeMilli(String meetingStartTimeMilli) {
        this.meetingStartTimeMilli = meetingStartTimeMilli;
    }

    public void setMeetingEndTimeMilli(String meetingEndTimeMilli) {
        this.meetingEndTimeMilli = meetingEndTimeMilli;
    }

    public void setNumberOfSlots(String numberOfSlots) {
        this.numberOfSlots = numberOfSlots;
    }

    public void setSlotDuration(String slotDuration) {
        this.slotDuration = slotDuration;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String get_id() {
        return _id;
    }

    public String getMeetingDate() {
        return meetingDate;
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

    public String getNumberOfSlots() {
        return numberOfSlots;
    }

    public String getSlotDuration() {
        return slotDuration;
    }
}
