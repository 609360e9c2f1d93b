/*
 * Describes one exhibitor as a Realm object keyed by id, with name, category, image, description,
 * booth number and favourite state, plus linked lists of products, product videos and welcome
 * videos. Only the favourite state has a setter.
 */
package com.torritra.models.statecall.offline;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Exhibitor extends RealmObject implements Serializable {

    @PrimaryKey
    private String id;
    private String event_id;
    private String organiserId;
    /**
     * Boxed Integer returned by getIs_deactive; it may be null, so check it before unboxing.
     */
    private Integer is_deactive;
    private String name;
    private String category;
    private String profileImg;
    private String isFav;
    private Integer position;
    private String tags;
    private String description;
    private String boothNumber;
    /**
     * These lists link to other Realm objects: Product rows are keyed by id, while the two video
     * types have no key, so each video entry is stored as its own row.
     */
    private RealmList<Product> productList;
    private RealmList<ProductVideo> productVideos;
    private RealmList<WelcomeVideo> welcomeVideos;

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

    public String getDescription() {
        return description;
    }

    public String getBoothNumber() {
        return boothNumber;
    }

    public RealmList<Product> getProductList() {
        return productList;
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
