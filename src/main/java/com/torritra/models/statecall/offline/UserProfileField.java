/*
 * Holds one profile field value for an attendee as a Realm object keyed by _id: its name, type,
 * value, phone code, position, a default-field id and whether others may see it. The attendee,
 * event and organiser ids are set from outside, while the remaining values come back through
 * getters.
 */
package com.torritra.models.statecall.offline;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class UserProfileField extends RealmObject implements Serializable {

    @PrimaryKey
    private String _id;
    private String attendee_id;
    private String event_id;
    private String organiser_id;
    private String defaultFieldId;
    private String isShowToOthers;
    private String fieldName;
    private String fieldType;
    private String fieldValue;
    private String phoneCode;
    /**
     * Boxed Integer, so getPosition can return null; sorting by it needs a null check before
     * unboxing.
     */
    private Integer position;

    public void setAttendee_id(String attendee_id) {
        this.attendee_id = attendee_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public void setOrganiser_id(String organiser_id) {
        this.organiser_id = organiser_id;
    }

    public String getDefaultFieldId() {
        return defaultFieldId;
    }

    public String getIsShowToOthers() {
        return isShowToOthers;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public Integer getPosition() {
        return position;
    }
}
