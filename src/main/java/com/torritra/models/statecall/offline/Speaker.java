/*
 * Describes one speaker as a Realm object with name, designation, organisation, image, category
 * and favourite state. The key is assign_id rather than id, so the same id can appear in several
 * rows with different assign_id values.
 */
package com.torritra.models.statecall.offline;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Speaker extends RealmObject implements Serializable {

    @PrimaryKey
    private String assign_id;
    private String event_id;
    private String organiserId;
    private String categoryName;
    private String id;
    private String isFav;
    private String firstName;
    private String lastName;
    private String designation;
    /**
     * Unlike the organisation field in Attendee and LiveUserDatum, this one carries no
     * SerializedName, so Gson uses the field's own name unless a naming policy changes it.
     */
    private String organisation_name;
    private String profileImg;

    public String getAssign_id() {
        return assign_id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getId() {
        return id;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }

    public String getIsFav() {
        return isFav;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDesignation() {
        return designation;
    }

    public String getOrganisation_name() {
        return organisation_name;
    }

    public String getProfileImg() {
        return profileImg;
    }
}
