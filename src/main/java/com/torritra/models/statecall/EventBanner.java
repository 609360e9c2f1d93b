/*
 * One event banner kept in Realm: an id and an image file name, read through getters only.
 */
package com.torritra.models.statecall;

import io.realm.RealmObject;

import java.io.Serializable;

public class EventBanner extends RealmObject implements Serializable {

    private String id;
    private String imgFileName;

    public String getId() {
        return id;
    }

    public String getImgFileName() {
        return imgFileName;
    }
}
