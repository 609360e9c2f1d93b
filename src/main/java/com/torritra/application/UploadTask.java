/*
 * Sends one post and its optional file to the backend's create_contest_feed endpoint as a
 * multipart form. start records the upload in the status tracker and in static flags shared across
 * uploads, flattens the options' primitive fields into form fields, adds the file and an optional
 * thumbnail, and enqueues the request on the Retrofit client's OkHttp call factory. The reply is
 * converted to a MainResponse with Retrofit's converter, then on the main thread finished clears
 * the shared flags and the result or an error goes to the callback picked by replyCallback. The
 * row's retry control holds a RetryUploadCallback that keeps this task and its path.
 */
package com.torritra.application;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torritra.agenda.FeedAdapter;
import com.torritra.agenda.FeedAdapter2;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.helper.ContestPostStore;
import com.torritra.helper.UploadStatusTracker;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.MainResponse;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One upload of a post the user sent: its form (options) and its file go to the backend's
 * create_contest_feed as a multipart form, and the reply goes to the row's callback (the contest's
 * rows report to ContestPostStore, other feeds' rows to the status tracker). The row's retry
 * control reaches this task through a RetryUploadCallback.
 */
class UploadTask {

    final ChatApplication application;
    final Activity activity;
    final Context context;
    // The file's number among the files of the post, and how many the post has.
    final int index;
    final int count;
    /**
     * The key under which the tracker and the reply callbacks follow this upload.
     */
    final String uploadKey;
    final UploadStatusTracker statusTracker;
    final Uri videoUri;
    final Uri thumbUri;
    final FeedAdapter.FeedViewHolder holder;
    final Feed feed;
    final BodyParameterClass options;
    // The post the file belongs to.
    final Feed parentFeed;
    /**
     * Copied from the feed at construction; the tracker records this upload's status under it.
     */
    final String feedType;
    // "FILE" for a post with a photo or none, "VIDEOTHUMB" for a video sent with its thumbnail.
    final String uploadType;

    UploadTask(ChatApplication application, Activity activity, Context context, int index, int count, String uploadKey,
               UploadStatusTracker statusTracker, Uri videoUri, Uri thumbUri, FeedAdapter.FeedViewHolder holder, Feed feed,
               BodyParameterClass options, Feed parentFeed, String uploadType) {
        this.application = application;
        this.activity = activity;
        this.context = context;
        this.index = index;
        this.count = count;
        this.uploadKey = uploadKey;
        this.statusTracker = statusTracker;
        this.videoUri = videoUri;
        this.thumbUri = thumbUri;
        this.holder = holder;
        this.feed = feed;
        this.options = options;
        this.parentFeed = parentFeed;
        this.feedType = feed.getFeedType();
        this.uploadType = uploadType;
    }

    /**
     * Sends the post with the file at filePath ("" for a post without one). A file that is gone
     * fails the upload at once, so the row offers a retry.
     */
    void start(String filePath) {
        // Attached to the row before anything can fail, so even the missing-file path below leaves
        // the row with a retry that knows the same path.
        final RetryUploadCallback retry = new RetryUploadCallback(this, filePath);
        holder.retryListener = retry;
        statusTracker.setUploading(uploadKey, true);
        statusTracker.recordStatus(uploadKey, feedType, "Posting");
        // The counter appears only for posts with several files; index counts from 0, so index 0
        // of count 3 shows the posting text followed by 1/3.
        if (count > 1) {
            holder.statusText.setText(activity.getResources().getString(R.string.posting) + " " + (index + 1) + "/" + count);
        }

        // A null or empty path means a post with no file part.
        File file = filePath == null || filePath.isEmpty() ? null : new File(filePath);
        // A path that names nothing, or a directory, fails at once without any request; the shared
        // upload flags have not been set yet.
        if (file != null && !file.isFile()) {
            retry.onUploadFailed();
            return;
        }
        boolean video = "VIDEOTHUMB".equals(uploadType);
        // These flags stay set until finished runs on either outcome of the request.
        ApiService2.uploadActive = true;
        if (video) {
            ApiService2.isVideoUploading = true;
        }

        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Gson leaves null fields out of the tree by default; nested objects and arrays are
        // skipped below, and numbers and booleans are sent as their text, for example true as
        // "true".
        JsonObject fields = new Gson().toJsonTree(options).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                form.addFormDataPart(field.getKey(), field.getValue().getAsString());
            }
        }
        if (file != null) {
            // The part is named "video" for VIDEOTHUMB uploads and "image" otherwise, with a media
            // type taken from the file's extension.
            form.addFormDataPart(video ? "video" : "image", file.getName(), RequestBody.create(mediaType(file.getName()), file));
        }
        // The thumbnail is added only when its path names an existing file; otherwise the video
        // goes alone.
        if (video && thumbUri != null && thumbUri.getPath() != null && new File(thumbUri.getPath()).isFile()) {
            File thumb = new File(thumbUri.getPath());
            form.addFormDataPart("thumb", thumb.getName(), RequestBody.create(MediaType.parse("image/jpeg"), thumb));
        }
        // OkHttp's MultipartBody.Builder throws on build when it has no parts, so a post without a
        // file adds this field.
        if (file == null) {
            // A form needs one part at least; a text post has its fields.
            form.addFormDataPart("uploadType", uploadType);
        }

        // Picked before sending, so the row's adapter position is read now rather than when the
        // reply arrives.
        final ApiCallback callback = replyCallback(filePath);
        Request request = new Request.Builder().url(ApiClient.BASE_URL + "create_contest_feed").post(form.build()).build();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        // OkHttp calls these methods on a background thread; both post to the main thread before
        // touching the flags, the row or the callback.
        ApiClient.getClient().callFactory().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        finished();
                        // The exception's toString stands in when it carries no message.
                        callback.onError(e.getMessage() != null ? e.getMessage() : e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                MainResponse reply = null;
                // try-with-resources closes the body even when conversion throws.
                try (ResponseBody body = response.body()) {
                    if (body != null) {
                        // Any body that converts goes to onSuccess whatever the HTTP code, so for
                        // example a 500 with a JSON body still reaches onSuccess.
                        reply = ApiClient.getClient().<MainResponse>responseBodyConverter(MainResponse.class, new Annotation[0]).convert(body);
                    }
                } catch (IOException | RuntimeException e) {
                    // A body that cannot be converted counts as no reply; the callback then gets
                    // "HTTP " plus the code, for example "HTTP 502".
                    reply = null;
                }
                final MainResponse result = reply;
                final int code = response.code();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        finished();
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError("HTTP " + code);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread after either outcome and clears the shared flags, which other code
     * also reads.
     */
    private void finished() {
        ApiService2.uploadActive = false;
        Utility.contestUploadActive = false;
        if ("VIDEOTHUMB".equals(uploadType)) {
            ApiService2.isVideoUploading = false;
        }
    }

    /**
     * The reply goes to the row's callback: contest rows keep their status in the contest's post
     * store, other feeds' rows in the status tracker.
     */
    private ApiCallback replyCallback(String filePath) {
        FeedAdapter adapter = holder.getAdapter();
        // -1 is the position of a row that is not bound; the file's index is used instead.
        int position = holder.getAdapterPosition() != -1 ? holder.getAdapterPosition() : index;
        String path = filePath == null ? "" : filePath;
        // Only a FeedAdapter2 post row in a FeedAdapter2 list reports to the contest's post store;
        // the contest id comes from the options, else from the feed.
        if (holder instanceof FeedAdapter2.PostViewHolder && adapter instanceof FeedAdapter2) {
            String contestId = options.contestId != null ? options.contestId : feed.getContestId();
            return new VideoUploadCallback(application, (FeedAdapter2.PostViewHolder) holder, activity, feed,
                    (FeedAdapter2) adapter, position, new ContestPostStore(context), uploadKey, contestId, path, context);
        }
        return new ImageUploadCallback(application, holder, activity, feed, adapter, position, statusTracker, uploadKey,
                path, adapter.getFeedTag(), context);
    }

    /**
     * The name is lowercased first, so "clip.MOV" becomes "clip.mov".
     */
    private static MediaType mediaType(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".mov") || name.endsWith(".mkv") || name.endsWith(".webm")) {
            // ".3gp" gives video/3gpp, ".mov" video/quicktime, and ".mp4", ".mkv" and ".webm" use
            // the extension itself, for example video/mp4.
            return MediaType.parse("video/" + (name.endsWith(".3gp") ? "3gpp" : name.endsWith(".mov") ? "quicktime" : name.substring(name.lastIndexOf('.') + 1)));
        }
        if (name.endsWith(".png")) {
            return MediaType.parse("image/png");
        }
        if (name.endsWith(".gif")) {
            return MediaType.parse("image/gif");
        }
        // Any other extension, or none, is sent as image/jpeg.
        return MediaType.parse("image/jpeg");
    }
}
