/*
 * Stores a named tag with a type string as a Realm object keyed by id; all three values are
 * read-only through getters.
 */
package com.torritra.models.statecall.offline;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class CustomTag extends RealmObject implements Serializable {

    @PrimaryKey
    private String id;
    private String name;
    private String type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
