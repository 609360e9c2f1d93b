package com.torritra.reponsemodels;

import java.io.Serializable;

public class Setting implements Serializable {

    private Boolean newPoll;
    private Boolean newPostActivity;
    private Boolean pushFromOrganiser;
    private Boolean newMeeting;
    private Boolean newChat;
    private Boolean newProfileView;

    public Boolean getNewPoll() {
        return newPoll;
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
}
