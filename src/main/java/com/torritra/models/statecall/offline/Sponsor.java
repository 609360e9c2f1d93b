package com.torritra.models.statecall.offline;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Sponsor extends RealmObject implements Serializable {

    @PrimaryKey
    private String id;
    private String event_id;
    private String organiserId;
    private Integer is_deactive;
    private Integer position;
    private String tags;
    private String name;
    private String imgFileName;
    private String isFav;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgFileName() {
        return imgFileName;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }
}
