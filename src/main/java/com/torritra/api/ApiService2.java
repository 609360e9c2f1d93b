package com.torritra.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torritra.listener.UploadProgressListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.reponsemodels.MainResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Sends the app's named actions ("my_profile_v2", "send_message", "like_feed" ...) to the backend
 * and hands the parsed MainResponse to an ApiCallback on the main thread.
 */
public class ApiService2 {

    // Upload state shared with the contest upload screens and the upload callbacks.
    public static volatile boolean uploadActive = false;
    public static volatile boolean isVideoUploading = false;
    public static volatile boolean imageRetryPending = false;
    public static volatile boolean videoRetryPending = false;

    private static ApiService2 instance;

    private final Context context;
    private final ApiService service;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Requests that cancelAll may still stop. Uploads are not among them.
    private final List<Call<MainResponse>> pendingCalls = new ArrayList<>();

    private boolean chatScreenOpen = false;
    private String currentChatId = "";

    public ApiService2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.service = ApiClient.getClient().create(ApiService.class);
    }

    public static synchronized ApiService2 getInstance(Context context) {
        if (instance == null) {
            instance = new ApiService2(context);
        }
        return instance;
    }

    /**
     * POSTs the body to BASE_URL + action. Nothing is delivered when the call was cancelled or when
     * the activity that asked has been destroyed meanwhile.
     */
    public void callApi(Activity activity, String action, BodyParameterClass body, ApiCallback callback) {
        Call<MainResponse> call = service.postAction(action, body);
        synchronized (pendingCalls) {
            pendingCalls.add(call);
        }
        call.enqueue(new ResponseHandler(activity, callback));
    }

    /**
     * Bookmarks or un-bookmarks what user_type names (AGENDA, ATTENDEE, EXHIBITOR ...) with
     * agenda_id or user_id; bookmark is "YES" to add and "NO" to remove.
     */
    public void bookmarkUser(Activity activity, BodyParameterClass body, ApiCallback callback) {
        callApi(activity, "bookmark", body, callback);
    }

    /**
     * duration is the reminder in minutes before the session, or "NO" to remove it.
     */
    public void setAgendaReminder(Activity activity, BodyParameterClass body, ApiCallback callback) {
        callApi(activity, "agenda_reminder", body, callback);
    }

    public void likeFeed(Activity activity, BodyParameterClass body, ApiCallback callback) {
        callApi(activity, "like_feed", body, callback);
    }

    /**
     * Cancels every request of this instance that has not been answered yet. Their callbacks are
     * not called.
     */
    public void cancelAll() {
        List<Call<MainResponse>> calls;
        synchronized (pendingCalls) {
            calls = new ArrayList<>(pendingCalls);
            pendingCalls.clear();
        }
        for (Call<MainResponse> call : calls) {
            call.cancel();
        }
    }

    /**
     * Sends a multipart form to BASE_URL + action: the body fields, remove_profile_pic, and the
     * file at filePath (a path or a content Uri) as the part "image" unless remove is "Yes".
     * Upload progress in percent goes to progressListener on the main thread.
     */
    public void uploadImage(Activity activity, String action, String remove, String filePath, BodyParameterClass body,
                            final UploadProgressListener progressListener, ApiCallback callback) {
        Map<String, RequestBody> fields = new LinkedHashMap<>();
        JsonObject json = ApiClient.GSON.toJsonTree(body).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                continue;
            }
            String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
            fields.put(entry.getKey(), RequestBody.create(MediaType.parse("text/plain"), text));
        }
        fields.put("remove_profile_pic", RequestBody.create(MediaType.parse("text/plain"), remove == null ? "No" : remove));

        MultipartBody.Part filePart = null;
        if (!"Yes".equalsIgnoreCase(remove) && filePath != null && !filePath.isEmpty()) {
            String fileName = filePath.startsWith("content://")
                    ? Uri.parse(filePath).getLastPathSegment()
                    : new File(filePath).getName();
            RequestBody fileBody = new FileRequestBody(filePath, progressListener);
            filePart = MultipartBody.Part.createFormData("image", fileName, fileBody);
        }

        service.uploadFile(action, fields, filePart).enqueue(new ResponseHandler(activity, callback));
    }

    public void setChatScreenOpen(boolean open) {
        chatScreenOpen = open;
    }

    public void setCurrentChatId(String chatId) {
        currentChatId = chatId == null ? "" : chatId;
    }

    /**
     * Streams the file and reports how much of it has been written.
     */
    private class FileRequestBody extends RequestBody {
        private final String filePath;
        private final UploadProgressListener progressListener;

        FileRequestBody(String filePath, UploadProgressListener progressListener) {
            this.filePath = filePath;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            String name = filePath.toLowerCase();
            if (name.endsWith(".png")) {
                return MediaType.parse("image/png");
            }
            if (name.endsWith(".gif")) {
                return MediaType.parse("image/gif");
            }
            return MediaType.parse("image/jpeg");
        }

        @Override
        public long contentLength() {
            if (filePath.startsWith("content://")) {
                return -1;
            }
            return new File(filePath).length();
        }

        private InputStream open() throws IOException {
            if (filePath.startsWith("content://")) {
                InputStream in = context.getContentResolver().openInputStream(Uri.parse(filePath));
                if (in == null) {
                    throw new IOException("Cannot open " + filePath);
                }
                return in;
            }
            return new FileInputStream(filePath);
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long written = 0;
            int lastPercent = -1;
            try (Source source = Okio.source(open())) {
                Buffer buffer = new Buffer();
                long read;
                while ((read = source.read(buffer, 8192)) != -1) {
                    sink.write(buffer, read);
                    written += read;
                    if (total > 0 && progressListener != null) {
                        final int percent = (int) (written * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressListener.onUploadProgress(percent);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns a Retrofit result into onSuccess or onError. A reply with an error HTTP code still
     * reaches onSuccess when its body is a MainResponse, so callers see the server's message.
     */
    private class ResponseHandler implements Callback<MainResponse> {
        private final Activity activity;
        private final ApiCallback callback;

        ResponseHandler(Activity activity, ApiCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        private boolean deliverable(Call<MainResponse> call) {
            synchronized (pendingCalls) {
                pendingCalls.remove(call);
            }
            if (call.isCanceled() || callback == null) {
                return false;
            }
            return activity == null || !activity.isDestroyed();
        }

        @Override
        public void onResponse(Call<MainResponse> call, Response<MainResponse> response) {
            if (!deliverable(call)) {
                return;
            }
            MainResponse body = response.body();
            if (body == null && response.errorBody() != null) {
                body = readErrorBody(response.errorBody());
            }
            if (body != null) {
                callback.onSuccess(body);
            } else {
                callback.onError("HTTP " + response.code() + " " + response.message());
            }
        }

        @Override
        public void onFailure(Call<MainResponse> call, Throwable t) {
            if (!deliverable(call)) {
                return;
            }
            callback.onError(t.getMessage() != null ? t.getMessage() : t.toString());
        }

        private MainResponse readErrorBody(ResponseBody errorBody) {
            try {
                Converter<ResponseBody, MainResponse> converter =
                        ApiClient.getClient().responseBodyConverter(MainResponse.class, new Annotation[0]);
                return converter.convert(errorBody);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
