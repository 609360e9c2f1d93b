/*
 * Models a status reply stored in Realm: status and message text, a flag, a title, a link and
 * button title, a last-updated marker and a nested Data payload, all read-only from outside.
 */
package com.torritra.models.statecall;

import io.realm.RealmObject;

import java.io.Serializable;

public class StateCallResponse extends RealmObject implements Serializable {

    private String status;
    private String message;
    private String flag;
    private String title;
    private String link;
    private String buttonTitle;
    /**
     * Kept as a string, so any comparison with another timestamp needs parsing first.
     */
    private String eventLastUpdatedAt;
    private Data data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getFlag() {
        return flag;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public String getEventLastUpdatedAt() {
        return eventLastUpdatedAt;
    }

    public Data getData() {
        return data;
    }
}
