/*
 * Groups a list of speakers under a title as a Realm object with no primary key.
 */
package com.torritra.models.statecall.offline;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.Serializable;

public class SpeakerWithTitle extends RealmObject implements Serializable {

    private String title;
    private RealmList<Speaker> speakerList;

    /**
     * Realm needs this no-argument constructor; the two-argument one stores the given list
     * reference without copying it.
     */
    public SpeakerWithTitle() {
    }

    public SpeakerWithTitle(String title, RealmList<Speaker> speakerList) {
        this.title = title;
        this.speakerList = speakerList;
    }

    public String getTitle() {
        return title;
    }

    public RealmList<Speaker> getSpeakerList() {
        return speakerList;
    }
}
