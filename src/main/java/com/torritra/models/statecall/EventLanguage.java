/*
 * One language the event offers, kept in Realm: id, name, native name and a PNG image file name.
 * All four are read only through getters and stay null when missing.
 */
package com.torritra.models.statecall;

import io.realm.RealmObject;

import java.io.Serializable;

public class EventLanguage extends RealmObject implements Serializable {

    private String id;
    private String name;
    private String nativeName;
    private String imgFileNamePng;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNativeName() {
        return nativeName;
    }

    public String getImgFileNamePng() {
        return imgFileNamePng;
    }
}
