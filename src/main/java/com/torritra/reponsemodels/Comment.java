/*
 * One comment on a feed item: its id (JSON key _id), the feed it belongs to, its text, a liked
 * flag, a like count, the author and a local creation time. Setters let code build a Comment
 * locally, while getters expose the id, feed, text, author and time.
 */
package com.torritra.reponsemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comment implements Serializable {

    @SerializedName("_id")
    @Expose
    private String id;
    private String feedId;
    private String comment;
    private String isLiked;
    /**
     * likes is a primitive int, so a reply without the likes key leaves 0 rather than null.
     */
    private int likes;
    /**
     * The author is a full User object. Serializing a Comment serializes it too, so it must be
     * serializable.
     */
    private User user;
    private String localCreatedAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setIsLiked(String isLiked) {
        this.isLiked = isLiked;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setLocalCreatedAt(String localCreatedAt) {
        this.localCreatedAt = localCreatedAt;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getComment() {
        return comment;
    }

    public User getUser() {
        return user;
    }

    public String getLocalCreatedAt() {
        return localCreatedAt;
    }
}
