/*
 * Stores one entry of a custom section as a Realm object keyed by id. Of its event, organiser,
 * section, deactivation, position, tag, name, description and image fields, only id, name,
 * description and image file name have getters.
 */
package com.torritra.models.statecall.offline;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class ListCustomSection extends RealmObject implements Serializable {

    @PrimaryKey
    private String id;
    private String eventId;
    private String organiserId;
    private String customSectionId;
    private Integer isDeactive;
    private Integer position;
    private String tags;
    private String name;
    private String description;
    private String imgFileName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImgFileName() {
        return imgFileName;
    }
}
