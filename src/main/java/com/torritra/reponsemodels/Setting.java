/*
 * Holds eight Boolean switches named for events such as new polls, posts, meetings and chats,
 * readable only through getters.
 */
package com.torritra.reponsemodels;

import java.io.Serializable;

public class Setting implements Serializable {

    /**
     * Each switch is a boxed Boolean, so it can be null as well as true or false; unboxing a null
     * one into a boolean throws NullPointerException.
     */
    private Boolean newPoll;
    private Boolean newPost;
    private Boolean newPostActivity;
    private Boolean pushFromOrganiser;
    private Boolean newMeeting;
    private Boolean newChat;
    private Boolean newProfileView;
    private Boolean businessCard;

    public Boolean getNewPoll() {
        return newPoll;
    }

    public Boolean getNewPost() {
        return newPost;
    }

    public Boolean getNewPostActivity() {
        return newPostActivity;
    }

    public Boolean getPushFromOrganiser() {
        return pushFromOrganiser;
    }

    public Boolean getNewMeeting() {
        return newMeeting;
    }

    public Boolean getNewChat() {
        return newChat;
    }

    public Boolean getNewProfileView() {
        return newProfileView;
    }

    public Boolean getBusinessCard() {
        return businessCard;
    }
}
