/*
 * Holds one contest entry being prepared for posting, as private string fields set one by one
 * through setters and read back through getters. There is no constructor, so every field starts as
 * null and stays so until its setter runs. Because every field is a String, the whole object can
 * be written out with Java serialization.
 */
package com.torritra.models;

import java.io.Serializable;

public class ContestPost implements Serializable {

    /**
     * Null until setUploadId runs. The setters do no checks, so any value, including null, is
     * stored and read back unchanged.
     */
    private String uploadId;
    /**
     * Only settable from outside: setEventId exists but there is no getter, and the same holds for
     * contestId.
     */
    private String eventId;
    private String contestId;
    private String feedType;
    private String info;
    private String mediaPath;
    private String url;
    private String title;
    private String desc;
    private String videoId;
    private String videoSubType;
    private String status;
    private String pollQuestion;
    /**
     * Milliseconds held as text, like pollEndMilli, so a caller with a long converts it first, for
     * example String.valueOf(60000L) gives "60000".
     */
    private String pollStartMilli;
    private String pollEndMilli;
    private String options;
    private String isOther;
    private String pollType;

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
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

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoSubType() {
        return videoSubType;
    }

    public void setVideoSubType(String videoSubType) {
        this.videoSubType = videoSubType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPollQuestion() {
        return pollQuestion;
    }

    public void setPollQuestion(String pollQuestion) {
        this.pollQuestion = pollQuestion;
    }

    public String getPollStartMilli() {
        return pollStartMilli;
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

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getIsOther() {
        return isOther;
    }

    public void setIsOther(String isOther) {
        this.isOther = isOther;
    }

    public String getPollType() {
        return pollType;
    }

    public void setPollType(String pollType) {
        this.pollType = pollType;
    }
}
