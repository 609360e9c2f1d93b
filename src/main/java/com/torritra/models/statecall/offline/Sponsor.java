/*
 * Describes one sponsor as a Realm object keyed by id, with name, image, category, description,
 * website and favourite state, plus linked lists of product and welcome videos. The event,
 * organiser, deactivation, position and tag fields are stored without getters.
 */
package com.torritra.models.statecall.offline;

import io.realm.RealmList;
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
    /**
     * Favourite state is a string; setIsFav is the only setter, and on a managed Sponsor it must
     * run inside a write transaction.
     */
    private String isFav;
    private String category;
    private String description;
    private String website;
    private RealmList<ProductVideo> productVideos;
    private RealmList<WelcomeVideo> welcomeVideos;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgFileName() {
        return imgFileName;
    }

    public String getIsFav() {
        return isFav;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getWebsite() {
        return website;
    }

    public RealmList<ProductVideo> getProductVideos() {
        return productVideos;
    }

    public RealmList<WelcomeVideo> getWelcomeVideos() {
        return welcomeVideos;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }
}
