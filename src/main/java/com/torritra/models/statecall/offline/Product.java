/*
 * Realm model keyed by id, with name and image strings and an interest flag that setIsInterested
 * can change.
 */
package com.torritra.models.statecall.offline;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * One product on an exhibitor's page, and whether the user marked interest in it.
 */
public class Product extends RealmObject implements Serializable {

    @PrimaryKey
    private String id;
    private String name;
    private String image;
    /**
     * Interest is kept as a string, so compare its text; on a managed Product the setter needs an
     * open write transaction.
     */
    private String isInterested;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getIsInterested() {
        return isInterested;
    }

    public void setIsInterested(String isInterested) {
        this.isInterested = isInterested;
    }
}
