/*
 * Names a speaker category as a Realm object keyed by id, with event and organiser ids and a
 * speaker count, and exposes the id, name and count.
 */
package com.torritra.models.statecall.offline;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class SpeakerCategory extends RealmObject implements Serializable {

    @PrimaryKey
    private String id;
    private String event_id;
    private String organiserId;
    private String categoryName;
    /**
     * The count is kept as a string; parse it before doing any arithmetic.
     */
    private String speakerCount;

    public String getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getSpeakerCount() {
        return speakerCount;
    }
}
