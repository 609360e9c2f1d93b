/*
 * Describes one profile form field: its id, default-field id, position, name, type, value, phone
 * code, options and flags. Only the value, the phone code and the edited flag have setters, so
 * those are the only parts that can change once it is built.
 */
package com.torritra.reponsemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserProfileField implements Serializable {

    /**
     * Gson maps the JSON key _id to this field.
     */
    @SerializedName("_id")
    @Expose
    private String id;
    private String defaultFieldId;
    /**
     * Boxed Integer, so it can be null; unboxing a null position into an int throws
     * NullPointerException.
     */
    private Integer position;
    private String fieldName;
    private String fieldType;
    private String fieldValue;
    private String phoneCode;
    /**
     * The is* flags are strings, not booleans, so callers compare text to read them.
     */
    private String isMandatory;
    private List<String> options;
    private String isEditedByUser;
    private String isDefault;
    private String isShowToOthers;

    public String getId() {
        return id;
    }

    public String getDefaultFieldId() {
        return defaultFieldId;
    }

    public Integer getPosition() {
        return position;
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

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getIsMandatory() {
        return isMandatory;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setIsEditedByUser(String isEditedByUser) {
        this.isEditedByUser = isEditedByUser;
    }

    public String getIsEditedByUser() {
        return isEditedByUser;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public String getIsShowToOthers() {
        return isShowToOthers;
    }
}
