package com.torritra.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torritra.models.ContestPost;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the contest entries the user posted whose upload hasn't finished, on the device, so
 * the contest feed can show them (and offer a retry) until the server has them. A post is
 * stored when it is sent, its status follows the upload, and it is dropped once it is posted.
 */
public class ContestPostStore {

    private static final String PREFS_NAME = "contest_posts";
    private static final String KEY_POSTS = "posts";
    private static final String STATUS_POSTED = "Posted";
    // Every instance (the screens' and the uploader's) reads and writes the same list.
    private static final Object LOCK = new Object();

    private final SharedPreferences preferences;
    private final GeneralHelper helper;

    public ContestPostStore(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        helper = new GeneralHelper(appContext);
    }

    /**
     * Stores a post of the current event (the EVENT_ID preference), replacing an earlier one
     * with the same upload id in the same contest. mediaPath is the local photo or video (or a
     * YouTube thumbnail), height and width the photo's size or -1.
     */
    public void savePost(String uploadId, String info, String mediaPath, String url, String title, String desc,
                         String videoId, String videoSubType, String feedType, String status,
                         String pollQuestion, String pollStartMilli, String pollEndMilli, String options,
                         String isOther, String pollType, boolean uploading, int height, int width,
                         String sessionName, String contestId) {
        JsonObject post = new JsonObject();
        post.addProperty("uploadId", uploadId);
        post.addProperty("eventId", helper.getPreference(Utility.EVENT_ID));
        post.addProperty("contestId", contestId);
        post.addProperty("info", info);
        post.addProperty("mediaPath", mediaPath);
        post.addProperty("url", url);
        post.addProperty("title", title);
        post.addProperty("desc", desc);
        post.addProperty("videoId", videoId);
        post.addProperty("videoSubType", videoSubType);
        post.addProperty("feedType", feedType);
        post.addProperty("status", status);
        post.addProperty("pollQuestion", pollQuestion);
        post.addProperty("pollStartMilli", pollStartMilli);
        post.addProperty("pollEndMilli", pollEndMilli);
        post.addProperty("options", options);
        post.addProperty("isOther", isOther);
        post.addProperty("pollType", pollType);
        post.addProperty("uploading", uploading);
        post.addProperty("height", height);
        post.addProperty("width", width);
        post.addProperty("sessionName", sessionName);
        post.addProperty("savedAt", System.currentTimeMillis());

        synchronized (LOCK) {
            JsonArray posts = read();
            JsonArray kept = new JsonArray();
            for (JsonElement element : posts) {
                if (!matches(element.getAsJsonObject(), uploadId, contestId)) {
                    kept.add(element);
                }
            }
            kept.add(post);
            write(kept);
        }
    }

    /**
     * The stored posts of one event's contest, oldest first.
     */
    public List<ContestPost> getPosts(String eventId, String contestId) {
        List<ContestPost> result = new ArrayList<>();
        synchronized (LOCK) {
            for (JsonElement element : read()) {
                JsonObject post = element.getAsJsonObject();
                if (same(text(post, "eventId"), eventId) && same(text(post, "contestId"), contestId)) {
                    result.add(toContestPost(post));
                }
            }
        }
        return result;
    }

    /**
     * Sets the status ("Posting", "Failed", "Posted") of a stored post. feedType fills in the
     * post's type when it was stored without one.
     */
    public void recordStatus(String uploadId, String contestId, String feedType, String status) {
        synchronized (LOCK) {
            JsonArray posts = read();
            for (JsonElement element : posts) {
                JsonObject post = element.getAsJsonObject();
                if (matches(post, uploadId, contestId)) {
                    post.addProperty("status", status);
                    if (text(post, "feedType").isEmpty() && feedType != null) {
                        post.addProperty("feedType", feedType);
                    }
                }
            }
            write(posts);
        }
    }

    public void setUploading(String uploadId, String contestId, boolean uploading) {
        synchronized (LOCK) {
            JsonArray posts = read();
            for (JsonElement element : posts) {
                JsonObject post = element.getAsJsonObject();
                if (matches(post, uploadId, contestId)) {
                    post.addProperty("uploading", uploading);
                }
            }
            write(posts);
        }
    }

    /**
     * Ends a post's upload: a post that reached "Posted" is on the server and leaves the store;
     * any other final status is kept on it, for a retry.
     */
    public void recordFinalStatus(String uploadId, String contestId, String feedType, String status) {
        if (!STATUS_POSTED.equalsIgnoreCase(status)) {
            recordStatus(uploadId, contestId, feedType, status);
            setUploading(uploadId, contestId, false);
            return;
        }
        synchronized (LOCK) {
            JsonArray kept = new JsonArray();
            for (JsonElement element : read()) {
                if (!matches(element.getAsJsonObject(), uploadId, contestId)) {
                    kept.add(element);
                }
            }
            write(kept);
        }
    }

    private static ContestPost toContestPost(JsonObject post) {
        ContestPost contestPost = new ContestPost();
        contestPost.setUploadId(text(post, "uploadId"));
        contestPost.setEventId(text(post, "eventId"));
        contestPost.setContestId(text(post, "contestId"));
        contestPost.setFeedType(text(post, "feedType"));
        contestPost.setInfo(text(post, "info"));
        contestPost.setMediaPath(text(post, "mediaPath"));
        contestPost.setUrl(text(post, "url"));
        contestPost.setTitle(text(post, "title"));
        contestPost.setDesc(text(post, "desc"));
        contestPost.setVideoId(text(post, "videoId"));
        contestPost.setVideoSubType(text(post, "videoSubType"));
        contestPost.setStatus(text(post, "status"));
        contestPost.setPollQuestion(text(post, "pollQuestion"));
        contestPost.setPollStartMilli(text(post, "pollStartMilli"));
        contestPost.setPollEndMilli(text(post, "pollEndMilli"));
        contestPost.setOptions(text(post, "options"));
        contestPost.setIsOther(text(post, "isOther"));
        contestPost.setPollType(text(post, "pollType"));
        return contestPost;
    }

    private static boolean matches(JsonObject post, String uploadId, String contestId) {
        return same(text(post, "uploadId"), uploadId) && same(text(post, "contestId"), contestId);
    }

    private static boolean same(String stored, String wanted) {
        return stored.equals(wanted == null ? "" : wanted);
    }

    private static String text(JsonObject post, String key) {
        JsonElement value = post.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private JsonArray read() {
        String json = preferences.getString(KEY_POSTS, null);
        if (json == null || json.isEmpty()) {
            return new JsonArray();
        }
        try {
            JsonElement parsed = JsonParser.parseString(json);
            return parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private void write(JsonArray posts) {
        preferences.edit().putString(KEY_POSTS, posts.toString()).commit();
    }
}
