/*
 * Defines a filter field as a Realm object keyed by id, with a field name, a field type string and
 * a Realm list of option strings, all read-only.
 */
package com.torritra.models.statecall.offline;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class FilterField extends RealmObject implements Serializable {

    @PrimaryKey
    private String id;
    private String fieldName;
    private String fieldType;
    private RealmList<String> options;

    public String getId() {
        return id;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public RealmList<String> getOptions() {
        return options;
    }
}
