/*
 * Holds an option with an id, a title and a hit count kept as a string; only the count has a
 * setter.
 */
package com.torritra.reponsemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Option implements Serializable {

    /**
     * Gson reads and writes this field under the JSON key _id.
     */
    @SerializedName("_id")
    @Expose
    private String id;
    private String hits;
    private String title;

    public String getId() {
        return id;
    }

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public String getTitle() {
        return title;
    }
}
