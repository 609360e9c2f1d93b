/*
 * Holds a video entry as a Realm object with no primary key: a type, caption, thumbnail and
 * YouTube link, all strings exposed through getters.
 */
package com.torritra.models.statecall.offline;

import io.realm.RealmObject;

import java.io.Serializable;

public class ProductVideo extends RealmObject implements Serializable {

    private String type;
    private String caption;
    private String thumb;
    private String youtubeLink;

    public String getType() {
        return type;
    }

    public String getCaption() {
        return caption;
    }

    public String getThumb() {
        return thumb;
    }

    public String getYoutubeLink() {
        return youtubeLink;
    }
}
