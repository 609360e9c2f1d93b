/*
 * One contest as parsed from a reply: its id (JSON key _id), creator, name and texts, links and
 * document, attachment and media sizes, open window, entry length limits and rules, the caller's
 * own posted, commented and liked state, counts, options, and whether a winner is declared. Only
 * isLiked and likes can be changed after parsing; every other field is read-only through its
 * getter.
 */
package com.torritra.reponsemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ContestInfo implements Serializable {

    /**
     * Gson fills id from the JSON key _id. With default naming, the other fields match keys
     * spelled exactly like them.
     */
    @SerializedName("_id")
    @Expose
    private String id;
    private UserId userId;
    private String contestName;
    private String title;
    private String description;
    private String content;
    private String caption;
    private String info;
    private String url;
    /**
     * This field keeps the underscored key name as its Java name, which is why its getter is
     * getCustom_web_link.
     */
    private String custom_web_link;
    private String documentationFile;
    private String feedType;
    private String attachmentType;
    /**
     * The attachment can arrive as an Image object or as a plain imageUrl string. These are
     * separate fields, and neither is filled from the other.
     */
    private Image image;
    private String imageUrl;
    /**
     * Width and height are strings, so they must be parsed before any arithmetic. For example,
     * "1080" and "720" give an aspect ratio of 1080 / 720 = 1.5.
     */
    private String width;
    private String height;
    private String video;
    private String videoSubType;
    private String videoDuration;
    /**
     * The contest window is held as millisecond strings. To test whether a moment lies inside it,
     * parse both ends first: start 1000 and end 5000 contain 3000 but not 6000.
     */
    private String startMili;
    private String endMili;
    /**
     * Entry length limits are strings and null when absent. Check for null before
     * Integer.parseInt, which throws NumberFormatException on null.
     */
    private String maxChar;
    private String minChar;
    /**
     * These three flags are boxed Integers. A missing key leaves null, and unboxing null into an
     * int throws NullPointerException, so compare with a null check first.
     */
    private Integer isAttachmentMandatory;
    private Integer isAttendeeCanComment;
    private Integer isMultipleEntries;
    private String isCommented;
    private String isPosted;
    private String isLiked;
    /**
     * Counts are strings. setLikes takes the new count already as text, so a change means parsing,
     * adjusting and converting back: "4" plus one like becomes "5".
     */
    private String likes;
    private String commentCount;
    private String localCreatedAt;
    /**
     * Contest options are a list, null when the key is absent. Check before iterating.
     */
    private List<Option> option;
    private String isWinnerDeclared;
    // ENTRY: attendees post entries; RESPONSE: attendees respond with comments.
    private String contestType;

    public String getId() {
        return id;
    }

    public UserId getUserId() {
        return userId;
    }

    public String getContestName() {
        return contestName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getCaption() {
        return caption;
    }

    public String getInfo() {
        return info;
    }

    public String getUrl() {
        return url;
    }

    public String getCustom_web_link() {
        return custom_web_link;
    }

    public String getDocumentationFile() {
        return documentationFile;
    }

    public String getFeedType() {
        return feedType;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public Image getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getVideo() {
        return video;
    }

    public String getVideoSubType() {
        return videoSubType;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public String getStartMili() {
        return startMili;
    }

    public String getEndMili() {
        return endMili;
    }

    public String getMaxChar() {
        return maxChar;
    }

    public String getMinChar() {
        return minChar;
    }

    public Integer getIsAttachmentMandatory() {
        return isAttachmentMandatory;
    }

    public Integer getIsAttendeeCanComment() {
        return isAttendeeCanComment;
    }

    public Integer getIsMultipleEntries() {
        return isMultipleEntries;
    }

    public String getIsCommented() {
        return isCommented;
    }

    public String getIsPosted() {
        return isPosted;
    }

    public String getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(String isLiked) {
        this.isLiked = isLiked;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getLocalCreatedAt() {
        return localCreatedAt;
    }

    public List<Option> getOption() {
        return option;
    }

    public String getIsWinnerDeclared() {
        return isWinnerDeclared;
    }

    public String getContestType() {
        return contestType;
    }
}
