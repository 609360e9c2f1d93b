/*
 * One feed post, which may be tied to a contest through contestId. It holds the id (JSON key _id),
 * the author both as a UserId object and as a user_id string, type and texts, image or video media
 * with sizes, local upload tracking, like and comment counts, pin and winner state, likers,
 * options, selected options, poll results and poll settings. Setters exist for most fields, so
 * code can build or change a Feed locally. isWinner, shortlistPosition, likedBy and option are
 * read-only.
 */
package com.torritra.reponsemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Feed implements Serializable {

    /**
     * Gson reads the JSON key _id into id. Other fields take keys spelled like the field names.
     */
    @SerializedName("_id")
    @Expose
    private String id;
    /**
     * userId holds the author as an object and user_id as a string. They come from different keys,
     * and nothing here keeps them equal.
     */
    private UserId userId;
    private String user_id;
    private String contestId;
    private String feedType;
    private String info;
    private String title;
    private String description;
    private String url;
    /**
     * image is a structured Image with its own sizes, while imageUrl is a bare string. The two are
     * set and read independently.
     */
    private Image image;
    private String imageUrl;
    /**
     * imageSubType has a setter but no getter, as do width and height below. Once set, these
     * values only travel with the object when it is serialized.
     */
    private String imageSubType;
    private String mediaPath;
    private String width;
    private String height;
    private String video;
    private String videoSubType;
    private String introType;
    /**
     * uploadId, uploadStatus and mediaPath, together with the uploading flag, carry the state of a
     * local upload. All four have both setters and getters.
     */
    private String uploadId;
    private String localCreatedAt;
    /**
     * Counts and the liked flag are strings. Toggling a like means parsing, adjusting and writing
     * back: likes "9" becomes setLikes("8") on unlike, with the new flag passed to setIsLiked.
     */
    private String likes;
    private String isLiked;
    private String commentCount;
    private String isPinned;
    /**
     * isWinner is a boxed Integer and null when absent. Unboxing it into an int then throws
     * NullPointerException.
     */
    private Integer isWinner;
    private String shortlistPosition;
    private List<LikedBy> likedBy;
    /**
     * option has only a getter, while selectedOptions and pollResult also have setters. This lets
     * a vote be recorded by replacing those two lists.
     */
    private List<Option> option;
    private List<SelectedOption> selectedOptions;
    private List<PollResult> pollResult;
    /**
     * Poll settings sit beside the poll lists. pollStartMilli, pollCommaSperatedOption and
     * pollIsOther have setters only, while pollQuestion, pollEndMilli and pollType have both
     * setters and getters.
     */
    private String pollQuestion;
    /**
     * Poll times are millisecond strings, so parse them with Long.parseLong before comparing with
     * System.currentTimeMillis().
     */
    private String pollStartMilli;
    private String pollEndMilli;
    private String pollCommaSperatedOption;
    private String pollIsOther;
    private String pollType;
    private String uploadStatus;
    /**
     * uploading is a primitive boolean, so it is false unless set, even after parsing a reply that
     * lacks the key.
     */
    private boolean uploading;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UserId getUserId() {
        return userId;
    }

    public void setUserId(UserId userId) {
        this.userId = userId;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setContestId(String contestId) {
        this.contestId = contestId;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageSubType(String imageSubType) {
        this.imageSubType = imageSubType;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoSubType() {
        return videoSubType;
    }

    public void setVideoSubType(String videoSubType) {
        this.videoSubType = videoSubType;
    }

    public String getIntroType() {
        return introType;
    }

    public void setIntroType(String introType) {
        this.introType = introType;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getLocalCreatedAt() {
        return localCreatedAt;
    }

    public void setLocalCreatedAt(String localCreatedAt) {
        this.localCreatedAt = localCreatedAt;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(String isLiked) {
        this.isLiked = isLiked;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getIsPinned() {
        return isPinned;
    }

    public void setIsPinned(String isPinned) {
        this.isPinned = isPinned;
    }

    public Integer getIsWinner() {
        return isWinner;
    }

    public String getShortlistPosition() {
        return shortlistPosition;
    }

    public List<LikedBy> getLikedBy() {
        return likedBy;
    }

    public List<Option> getOption() {
        return option;
    }

    public List<SelectedOption> getSelectedOptions() {
        return selectedOptions;
    }

    public void setSelectedOptions(List<SelectedOption> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    public List<PollResult> getPollResult() {
        return pollResult;
    }

    public void setPollResult(List<PollResult> pollResult) {
        this.pollResult = pollResult;
    }

    public String getPollQuestion() {
        return pollQuestion;
    }

    public void setPollQuestion(String pollQuestion) {
        this.pollQuestion = pollQuestion;
    }

    public void setPollStartMilli(String pollStartMilli) {
        this.pollStartMilli = pollStartMilli;
    }

    public String getPollEndMilli() {
        return pollEndMilli;
    }

    public void setPollEndMilli(String pollEndMilli) {
        this.pollEndMilli = pollEndMilli;
    }

    public void setPollCommaSperatedOption(String pollCommaSperatedOption) {
        this.pollCommaSperatedOption = pollCommaSperatedOption;
    }

    public void setPollIsOther(String pollIsOther) {
        this.pollIsOther = pollIsOther;
    }

    public String getPollType() {
        return pollType;
    }

    public void setPollType(String pollType) {
        this.pollType = pollType;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public String getContestId() {
        return contestId;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getUploadId() {
        return uploadId;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    /**
     * The getter follows the isX form for booleans. Gson reads and writes the field uploading
     * itself, not this method.
     */
    public boolean isUploading() {
        return uploading;
    }
}
