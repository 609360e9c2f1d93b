/*
 * Holds a welcome video's type, thumbnail and link strings as a Realm object with no primary key,
 * read through getters.
 */
package com.torritra.models.statecall.offline;

import io.realm.RealmObject;

import java.io.Serializable;

public class WelcomeVideo extends RealmObject implements Serializable {

    private String type;
    private String thumb;
    private String link;

    public String getType() {
        return type;
    }

    public String getThumb() {
        return thumb;
    }

    public String getLink() {
        return link;
    }
}
