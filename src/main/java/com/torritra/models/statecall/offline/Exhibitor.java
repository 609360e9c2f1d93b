package com.torritra.models.statecall.offline;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Exhibitor extends RealmObject implements Serializable {

    @PrimaryKey
    private String id;
    private String event_id;
    private String organiserId;
    private Integer is_deactive;
    private String name;
    private String category;
    private String profileImg;
    private String isFav;

    public String getId() {
        return id;
    }

    public Integer getIs_deactive() {
        return is_deactive;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public String getIsFav() {
        return isFav;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }
}
