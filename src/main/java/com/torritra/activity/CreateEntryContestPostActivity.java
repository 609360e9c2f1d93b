/*
 * Lets a user compose a contest entry. The entry is text kept within optional character limits,
 * plus one photo, selfie, trimmed device video, embedded YouTube video or link preview. onCreate
 * copies the contest rules from intent extras into fields that the text watcher, click handler and
 * validation all read. Picks go from onClick through the source sheet or the camera to
 * onActivityResult, keyed by request codes 103, 104, 123 and 1; onVideoPicked, reachable through
 * the static activeInstance, takes a finished video. Typing runs afterTextChanged, which embeds a
 * YouTube id or calls fetchLinkPreview with a LinkPreviewTask fallback. Posting validates, saves
 * through ContestPostStore, notifies ContestFeedPostActivity's listener and finishes.
 */
package com.torritra.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.torritra.VideoTrimmer.TrimmerVideoActivity;
import com.torritra.VideoTrimmer.VideoTrimmer.utils.FileUtils;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.listener.DialogActionListener;
import com.torritra.listeners.FeedActionListener;
import com.torritra.callbacks.MediaPickListener;
import com.torritra.helper.CircularImageView;
import com.torritra.helper.ColorKeys;
import com.torritra.helper.ContestPostStore;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.HashTagAutoCompleteTextView;
import com.torritra.helper.ImageCompressor;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.helper.videocompressor.VideoCompressor;
import com.torritra.network.AppDatabase;
import com.torritra.preview.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own click listener and text watcher. onFocusChange and beforeTextChanged are
 * empty, so edits are handled only by onTextChanged, which updates the counter and the post
 * button, and by afterTextChanged, which scans for links.
 */
public class CreateEntryContestPostActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, MediaPickListener {

    /**
     * Points at the live screen from onCreate until onDestroy sets it back to null. Code that
     * holds only this static field reaches onVideoPicked on the current instance and has to check
     * for null when no screen exists.
     */
    public static MediaPickListener activeInstance;
    private ProgressBar linkProgress, compressProgress;
    private TextView linkDescText, linkUrlText, linkTitleText, progressText, nameText;
    private TextView typedCharText, maxCharText;
    private Button postButton;
    /**
     * A single span object is reused. Calling setSpan on a span that is already attached moves its
     * range rather than adding a second highlight, and removeSpan drops it once the text is back
     * within the limit.
     */
    private BackgroundColorSpan overLimitSpan;
    private Activity activity;
    /**
     * Application context, used for toasts, the Glide loads in applyLinkPreview and starting
     * FullScreenVideoPlay. Because it is not an activity context, that start needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context appContext;

    private RelativeLayout rootLayout, compressedLayout;
    private LinearLayout bottomRow, bottomBar;
    private LinearLayout selfieOption, photoOption, videoOption;
    private ImageView photoIcon, selfieIcon, videoIcon;
    private LinearLayout imageBackground, bottomSelection;
    private ImageView createPhotoImage, linkImage, closeLinkButton, playButton, closePhotoButton, closeYoutubeButton;
    private ImageView addSelfieIcon, addVideoIcon, addPhotoIcon;
    private FrameLayout mediaFrame, youtubeFrame;
    private CircularImageView profileImage;
    private WebView videoWebView;
    private File mediaFile;
    private Toolbar toolbar;
    private HashTagAutoCompleteTextView postEditText;
    private GeneralHelper helper;
    /**
     * Created lazily on the first tap of the video tile. The upload-in-progress check reads the
     * static ApiService2.isVideoUploading flag, not this instance.
     */
    ApiService2 apiSession;
    private AppDatabase databaseManager;
    private RequestQueue requestQueue;
    /**
     * The contest's allowed attachment kinds, tested with contains for "PHOTO", "VIDEO" and
     * "SELFIE". When attachments are mandatory, validateAttachments also requires this string to
     * contain the current postType.
     */
    private String attachmentType = "";
    private String primaryColor;
    private String statusBarColor;
    /**
     * When this equals "SELFIE", ignoring case, the photo tiles open the camera directly instead
     * of offering the camera or gallery sheet.
     */
    private String cameFrom = "";
    /**
     * The MediaStore row created by openCameraIntent for the camera to write into. It is kept in a
     * field because the request 123 result is read back from this uri and not from the returned
     * intent.
     */
    private Uri cameraOutputUri;
    /**
     * Stores each submitted entry with status "Posting", together with the session name and
     * contestId.
     */
    private ContestPostStore postSubmitter;
    private Animation scaleAnimation;
    /**
     * The layout listener sets this to 1 the first time it sees the keyboard. Only after that does
     * a closed keyboard swap the compact bar back to the full bottom row.
     */
    int keyboardOpen = 0;
    /**
     * requestMissingPermissions asks, with request code 1, for whichever of these three are not
     * yet granted.
     */
    private String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Stops a second tap from storing the entry twice. Posting sets it to true; edits, picks,
     * close buttons and rejected attachment checks set it back to false.
     */
    private boolean isPosting = false;
    /**
     * Holds "DISCUSSION", "PHOTO", "SELFIE", "VIDEO" or "LINKS". The pick, preview and close flows
     * set it; validateAttachments and the post handler read it to decide what is checked and
     * saved.
     */
    private String postType = "DISCUSSION";
    private String linkImageURL = "";
    /**
     * "native" for a device video that went through the trimmer, "YOUTUBE" for an embed, and ""
     * for photos. Only "native" takes the local-video branch of the post handler.
     */
    private String mediaSource = "";
    /**
     * The YouTube id of an embed, or the local file path of a native video. The post handler sends
     * it as the video or image argument to savePost depending on mediaSource.
     */
    private String videoID = "";
    private String videoDuration = "";
    /**
     * Contest end, passed through Long.valueOf to helper.hasTimePassed. Once that reports true,
     * posting is refused with a message.
     */
    private String endMilli = "";
    private String contestId = "";
    String postId;
    /**
     * Rebuilt on each scan of the text with every word that matched the URL pattern and was not
     * skipped while a fetch was running.
     */
    private ArrayList<String> extractedURLS = new ArrayList<>();
    /**
     * While true, the next Volley failure hands the same address to LinkPreviewTask. Every edit
     * sets it back to true in afterTextChanged.
     */
    private boolean httpFlag = true;
    /**
     * Set while LinkPreviewTask is fetching. afterTextChanged skips URL words while it is true so
     * that a second fetch does not start on top of the first.
     */
    private boolean isFetching = false;
    private boolean httpsFlag = true;
    /**
     * Becomes true once any preview image or logo address has been chosen. This decides whether
     * the icon fallbacks at the end of the preview builders run.
     */
    private boolean isLinkImage = false;
    private boolean isLinkCleared = false;
    /**
     * True while a YouTube embed or a Volley-built preview is shown. afterTextChanged scans for
     * new URLs only while it is false.
     */
    private boolean isLinkPreviewActive = false;
    private String currentUrl = "";
    private String linkDescription = "";
    /**
     * Character limits from the extras, as strings. An empty string means no limit; otherwise the
     * value is parsed with Integer.parseInt or Long.valueOf wherever it is compared.
     */
    private String minChar = "";
    private String maxChar = "";
    private boolean attachmentTypeAllowVideo = false;
    private boolean attachmentTypeAllowPhoto = false;
    /**
     * Either 0 or 1. It allows one retry that switches the scheme from http to https before the
     * preview gives up.
     */
    private int retry = 0;
    /**
     * 0 means the entry may be text only. 1 requires an attachment whose postType appears in
     * attachmentType; any other value makes validateAttachments reject every post.
     */
    private int isAttachmentMandatory = 0;
    /**
     * "picture", "picture_selfie" or "video", set by onClick before a pick starts. The camera,
     * picker and permission callbacks read it later to decide what to open and which postType a
     * result gets.
     */
    private String pickerType = "";
    /**
     * Paths of temporary trimmed videos. Posting and onDestroy delete every listed file that still
     * exists.
     */
    private List<String> trimmedFiles;
    private String originalUrl = "";
    private String baseURL = "";
    /**
     * The latest Jsoup fallback task. afterTextChanged cancels it when it is still running, and
     * the task clears its own state through this field.
     */
    private LinkPreviewTask linkPreviewTask;

    /**
     * Gives trimmedFiles an empty list so the deletion loops in the post handler and onDestroy can
     * run before any trimmed video exists.
     */
    public CreateEntryContestPostActivity() {
        new ArrayList<>();
        trimmedFiles = new ArrayList<>();
        new ArrayList<>();
        new Handler();
    }

    /**
     * Returns true only when all three permissions are already granted. Otherwise it requests the
     * missing ones with code 1 and returns false; callers then stop, and
     * onRequestPermissionsResult case 1 reopens the camera once the user answers.
     */
    private boolean requestMissingPermissions() {
        List<String> needed = new ArrayList<>();

        for (String perm : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                needed.add(perm);
            }
        }

        if (!needed.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this,
                    needed.toArray(new String[0]),
                    1
            );
            return false; // Something is missing
        }

        return true; // All permissions granted
    }

    /**
     * Reads the DATA column of the first row and returns null when the resolver gives no cursor,
     * no DATA column or no row.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        ContentResolver cr = context.getContentResolver();
        // Queries only the DATA column with no selection. A provider that does not expose that
        // column makes getColumnIndex return -1, which leads to the null result.
        Cursor cursor = cr.query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int colIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
        String videoPath = colIndex >= 0 && cursor.moveToFirst() ? cursor.getString(colIndex) : null;
        cursor.close();
        return videoPath;
    }

    /**
     * Finds a YouTube id with a lookbehind regex. The id must follow a marker such as "watch?v=",
     * "/videos/", "embed/", "youtu.be/" or "/v/", or a percent-encoded form of one, and it runs up
     * to the first '#', '&', '?' or newline. For "watch?v=abc123&t=5" the match is "abc123".
     */
    public static String extractYoutubeId(String url, String videoType) {
        String video_id = null;
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|watch\\?v%3D|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            video_id = matcher.group();
        }

        // The result depends on videoType as well as the match. If videoType contains "VIDEO", the
        // id is returned, or null when nothing matched. Otherwise "" is returned even when an id
        // was found.
        if (videoType.contains("VIDEO")) {
            return video_id;
        } else {
            return "";
        }

    }

    /**
     * Opens the trimmer with the file path resolved from the uri, an origin marker and the
     * contest's videoDuration extra. It uses startActivity, so no result comes back to
     * onActivityResult.
     */
    private void startVideoTrimmer(@NonNull Uri uri) {
        Intent intent = new Intent(CreateEntryContestPostActivity.this, TrimmerVideoActivity.class);
        intent.putExtra("videopath", FileUtils.getPath(CreateEntryContestPostActivity.this, uri));
        intent.putExtra("from", "CreateContestPostActivity");
        intent.putExtra("videoDuration", videoDuration);
        startActivity(intent);
    }

    /**
     * Accepts a finished device video. It marks the entry as a native VIDEO, sets the post button,
     * shows a thumbnail with a play button and stores the path in videoID. The uri's string form
     * is used directly as a file path, so callers must pass a uri whose string is a plain
     * filesystem path.
     */
    @Override
    public void onVideoPicked(final Uri uri) {

        // Choosing a new attachment allows another post attempt.
        isPosting = false;
        postType = "VIDEO";
        mediaSource = "native";

        // Post button rule shared with the photo pick handlers. With empty text the button is
        // enabled only when minChar is "0" and maxChar is non-empty, whichever frame is showing.
        // With text it is disabled only when the trimmed length exceeds maxChar: with maxChar
        // "100", 120 trimmed characters disable it and 100 do not.
        if (postEditText.getText().toString().isEmpty()) {
            if (mediaFrame.getVisibility() == View.VISIBLE) {
                if (minChar != null && !maxChar.isEmpty() && minChar.equalsIgnoreCase("0")) {

                    postButton.setEnabled(true);
                    postButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    postButton.setEnabled(false);
                    postButton.setTextColor(getResources().getColor(R.color.white_translucent));
                }
            } else {
                if (minChar != null && !maxChar.isEmpty() && minChar.equalsIgnoreCase("0")) {

                    postButton.setEnabled(true);
                    postButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    postButton.setEnabled(false);
                    postButton.setTextColor(getResources().getColor(R.color.white_translucent));
                }
            }
        } else {
            if (maxChar != null && !maxChar.isEmpty() && postEditText.getText().toString().trim().length() > Integer.parseInt(maxChar)) {
                postButton.setEnabled(false);
                postButton.setTextColor(getResources().getColor(R.color.white_translucent));
            } else {
                postButton.setEnabled(true);
                postButton.setTextColor(getResources().getColor(R.color.white));
            }
        }

        // Called for its side effect, so the video folder exists before the trimmed file is used.
        getVideoDir();

        final String videoPath = uri.toString();
        // createVideoThumbnail returns null for a path it cannot decode, which leads to the
        // unsupported-video message with the entry state already switched to VIDEO.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);

        if (bitmap != null) {
            mediaFrame.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            youtubeFrame.setVisibility(View.GONE);
            if (bitmap != null) {
                Drawable dr = new BitmapDrawable(bitmap);
                createPhotoImage.setImageDrawable(dr);
            }
            // The play button opens a full-screen player for the local path, marked as "native".
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(appContext, FullScreenVideoPlay.class);
                    intent.putExtra("videoUrl", videoPath);
                    intent.putExtra("camefrom", "native");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);

                }
            });

            final File localFile = new File(videoPath);
            // File.length is 0 both for an empty file and for a missing one. In either case
            // videoID keeps its earlier value and the zero-byte message is shown.
            if (localFile.length() > 0) {
                videoID = videoPath;

            } else {
                helper.showSnackbar(null, getResources().getString(R.string.zero_byte_video_err_msg));
            }
        } else {

            helper.showSnackbar(null, getResources().getString(R.string.unsupported_video_err_msg));
        }
    }

    /**
     * Fetches url with Volley. On success the HTML is parsed by Jsoup and passed to
     * applyLinkPreview. currentUrl is the shared working address: the error path rewrites it and
     * calls this method again, and LinkPreviewTask and both preview builders read it.
     */
    public void fetchLinkPreview(final String url) {

        currentUrl = url;
        Request<String> stringRequest = new StringRequest(Request.Method.GET, currentUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String html) {
                Document doc = Jsoup.parse(html);
                applyLinkPreview(doc);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only two messages, matched case-insensitively, count as known. Any other
                // failure, including one with no message, takes the generic ladder further down.
                boolean knownError = false;
                if (error != null) {
                    if (error.getMessage() != null) {

                        if (error.getMessage().toLowerCase().contains("server error")) {

                            knownError = true;
                            // A server error while httpFlag is true refetches the same address
                            // through LinkPreviewTask's Jsoup connection. Clearing httpFlag sends
                            // the next failure to the retry step instead.
                            if (httpFlag) {

                                linkPreviewTask = new LinkPreviewTask(appContext, currentUrl);
                                linkPreviewTask.execute();
                                httpFlag = false;
                            } else {
                                // When httpFlag is already false, the first such failure retries
                                // once with http switched to https and httpFlag set back to true,
                                // so that attempt can also use the Jsoup fallback. With retry
                                // already at 1, the preview gives up, shows only the address and
                                // resets retry to 0.
                                if (retry == 0) {

                                    retry = 1;
                                    httpFlag = true;
                                    currentUrl = currentUrl.replace("http://", "https://");
                                    fetchLinkPreview(currentUrl);
                                } else {

                                    linkProgress.setVisibility(View.GONE);
                                    linkImage.setVisibility(View.GONE);
                                    linkDescText.setVisibility(View.GONE);
                                    linkTitleText.setVisibility(View.GONE);
                                    linkUrlText.setVisibility(View.VISIBLE);
                                    linkUrlText.setText(currentUrl);
                                    retry = 0;
                                }
                            }
                        } else if (error.getMessage().toLowerCase().contains("no address associated with hostname")) {

                            knownError = true;
                            if (httpsFlag) {

                                currentUrl = currentUrl.replace("www.", "");
                                fetchLinkPreview(currentUrl);
                                // Clearing the flag after the recursive call still takes effect
                                // before the retry answers, because Volley delivers the new
                                // response in a later main-thread turn.
                                httpsFlag = false;
                            } else {

                                linkProgress.setVisibility(View.GONE);
                                linkImage.setVisibility(View.GONE);
                                linkDescText.setVisibility(View.GONE);
                                linkTitleText.setVisibility(View.GONE);
                                linkUrlText.setVisibility(View.VISIBLE);
                                linkUrlText.setText(currentUrl);
                            }

                        }
                    }

                    error.printStackTrace();

                    // Failures with an unknown message climb the same ladder as a server error.
                    // The difference is that giving up clears isLinkPreviewActive and leaves the
                    // preview views unchanged.
                    if (!knownError) {
                        if (httpFlag) {
                            linkPreviewTask = new LinkPreviewTask(appContext, currentUrl);
                            linkPreviewTask.execute();
                            httpFlag = false;
                        } else {
                            if (retry == 0) {
                                retry = 1;
                                httpFlag = true;
                                currentUrl = currentUrl.replace("http://", "https://");
                                fetchLinkPreview(currentUrl);
                            } else {
                                isLinkPreviewActive = false;
                                retry = 0;
                            }
                        }
                    }

                }

            }
        }) {

            // Logs the status code and every header, then builds the body string itself and
            // returns it with the cache headers that HttpHeaderParser derives.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                super.parseNetworkResponse(response);
                Log.e("Volley", "Status Code -> " + response.statusCode);

                for (Map.Entry<String, String> header : response.headers.entrySet()) {

                    Log.e("Volley", "Header : KEY -> " + header.getKey() + " VALUE -> " + header.getValue());
                }

                String parsed;
                try {
                    // The body is decoded as UTF-8 whatever charset the headers declare. If that
                    // throws, the body becomes "", and Jsoup turns it into an empty page with no
                    // title or meta tags.
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    parsed = "";
                    e.printStackTrace();
                }

                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

            }
        };

        // Add the request to the RequestQueue.
        stringRequest.setTag("head");
        // Cancelling every "head" request before adding the new one leaves at most one such
        // request queued, so an older address cannot answer after a newer one has been typed.
        requestQueue.cancelAll("head");
        requestQueue.add(stringRequest);
        requestQueue.start();

        // The spinner state is set after queueing and still appears before any result, because
        // Volley posts responses and errors to the main thread after this method has returned.
        linkProgress.setVisibility(View.VISIBLE);
        linkImage.setVisibility(View.GONE);
        linkDescText.setVisibility(View.GONE);
        linkTitleText.setVisibility(View.GONE);
        linkUrlText.setVisibility(View.GONE);

    }

    /**
     * Checks only the device feature. openCameraIntent requests the front lens only when this is
     * true and the pick is a selfie.
     */
    public boolean hasFrontCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            return true;
        }
        return false;
    }

    /**
     * Checks the text length against minChar and maxChar, then the attachment rule, and shows a
     * snackbar for the first failure. Lengths are taken from the untrimmed text, so surrounding
     * spaces count here.
     */
    public boolean validateAttachments() {
        String responseMessage = "";
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        View parentLayout = viewGroup.getChildAt(0);

        //Check if all mandatory fields are entered
        if (!maxChar.equalsIgnoreCase("") && !minChar.equalsIgnoreCase("")) {
            // With minChar "10" and maxChar "200", text of 5 characters fails with the combined
            // min/max message, while text of 150 characters passes on to the attachment rule.
            if ((postEditText.getText().toString().length() > Long.valueOf(maxChar)) ||
                    (postEditText.getText().toString().length() < Long.valueOf(minChar))) {
                responseMessage = getResources().getString(R.string.response_min_max_limit_msg, minChar, maxChar);
                helper.showSnackbar(parentLayout, responseMessage);
                return false;
            }
        } else if (maxChar.equalsIgnoreCase("") && !minChar.isEmpty()) {
            if ((postEditText.getText().toString().length() < Long.valueOf(minChar))) {
                responseMessage = getResources().getString(R.string.response_min_limit_msg, minChar);
                helper.showSnackbar(parentLayout, responseMessage);
                return false;
            }
        } else if (minChar.equalsIgnoreCase("") && !maxChar.isEmpty()) {
            if ((postEditText.getText().toString().length() > Long.valueOf(maxChar))) {
                responseMessage = getResources().getString(R.string.response_max_limit_msg, maxChar);
                helper.showSnackbar(parentLayout, responseMessage);
                return false;
            }
        }
        // With isAttachmentMandatory 1, the check is a substring test: postType "PHOTO" passes
        // when attachmentType contains "PHOTO", and "DISCUSSION" or "LINKS" pass only if
        // attachmentType contains those words.
        if (isAttachmentMandatory == 0) {
            return true;
        } else if (isAttachmentMandatory == 1 && attachmentType.contains(postType)) {
            return true;
        }
        responseMessage = getResources().getString(R.string.attach_media_err_msg);
        helper.showSnackbar(parentLayout, responseMessage);
        return false;
    }

    /**
     * Gallery path for API M and later. Without write-storage permission it requests it with code
     * 102, and onRequestPermissionsResult reopens the picker. With permission it opens the video
     * picker for "video" and the image picker for anything else.
     */
    public void requestStoragePermissionAndPick() {
        // -1 is PackageManager.PERMISSION_DENIED.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1) {
            //requesting permission
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);

        } else {
            // you have permission go ahead
            if (pickerType.equalsIgnoreCase("video")) {
                openMediaPicker("Video");
            } else {
                openMediaPicker("Picture");
            }
        }
    }

    /**
     * Runs after onTextChanged for every edit. It highlights text beyond maxChar and, unless a
     * preview is already active, scans the words for a URL, embedding the first YouTube id found
     * or starting a preview fetch for the first link that qualifies.
     */
    @Override
    public void afterTextChanged(Editable e) {

        // URL scanning works on the formatted, trimmed text, while the highlight uses the count
        // that onTextChanged has just written into typedCharText.
        final String postTxt = helper.formatPostText(postEditText.getText().toString().trim());
        System.out.println("Something with feed post text - " + postTxt);

        // Each edit re-arms the Volley-to-Jsoup fallback and allows another post attempt.
        httpFlag = true;
        isPosting = false;

        // Any exception in the body, for example a NumberFormatException from a non-numeric
        // maxChar, ends the method silently and leaves the preview state as it was.
        try {
            if (postTxt.length() == 0) {
                linkImage.setBackground(null);
            } else {
                // highlight the characters typed beyond the limit
                if (maxChar != null && !maxChar.isEmpty() && Integer.parseInt(typedCharText.getText().toString()) > Integer.parseInt(maxChar)) {
                    // With maxChar 10 and 14 characters in the field, the span covers indexes 10
                    // to 14, the last four characters. The range is based on the untrimmed text,
                    // like the counter.
                    postEditText.getText().setSpan(overLimitSpan, Integer.parseInt(maxChar), postEditText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    postEditText.getText().removeSpan(overLimitSpan);
                }

                // Scanning stops while a YouTube embed or a Volley-built preview is showing. The
                // close buttons, and previews that fail, set isLinkPreviewActive back to false.
                if (!isLinkPreviewActive) {
                    // A Jsoup fetch that is still running is cancelled. AsyncTask then skips its
                    // onPostExecute, so it cannot overwrite the preview for the new text.
                    if (linkPreviewTask != null) {
                        if (linkPreviewTask.getStatus() == AsyncTask.Status.RUNNING) {
                            linkImage.setBackground(null);
                            linkPreviewTask.cancel(true);
                            isFetching = false;
                        }
                    }
                    // Newlines become spaces so that each word is tested alone. Runs of spaces
                    // produce empty words, which fail the pattern.
                    String[] parts = postTxt.replace("\n", " ").split(" ");
                    extractedURLS.clear();

                    for (int i = 0; i < parts.length; i++) {
                        System.out.println("Something - " + i + " - " + parts[i]);

                        if (!parts[i].matches("(https?:\\/\\/(?:www\\.|(?!www))[^\\s\\.]+\\.[^\\s]{2,}|www\\.[^\\s]+\\.[^\\s]{2,})")) {
                            continue;
                        }

                        // While LinkPreviewTask is fetching, URL words are skipped, so nothing new
                        // is fetched until that task finishes.
                        if (isFetching) {
                            continue;
                        }

                        baseURL = "";
                        originalUrl = parts[i];
                        String bareUrl = parts[i];

                        helper.formatPostText(postEditText.getText().toString());
                        Log.e("URL", "initial URL -> " + originalUrl);

                        // normalise the word into a full URL with scheme and www.
                        if (parts[i].toLowerCase().contains("http://")) {
                            extractedURLS.add(parts[i]);
                            bareUrl = parts[i].replaceAll("(?i)http://", "");
                            if (bareUrl.toLowerCase().contains("www.") || Patterns.IP_ADDRESS.matcher(bareUrl.split("[:/]")[0]).matches()) {
                                baseURL = parts[i];
                            } else {
                                baseURL = "http://www." + bareUrl;

                            }

                        } else if (parts[i].toLowerCase().contains("https://")) {
                            // Uses the same rule as the http branch, keeping https as the scheme.
                            extractedURLS.add(parts[i]);
                            bareUrl = parts[i].replaceAll("(?i)https://", "");
                            if (bareUrl.toLowerCase().contains("www.") || Patterns.IP_ADDRESS.matcher(bareUrl.split("[:/]")[0]).matches()) {
                                baseURL = parts[i];
                            } else {
                                baseURL = "https://www." + bareUrl;
                            }

                        } else {
                            extractedURLS.add(parts[i]);

                            if (parts[i].toLowerCase().contains("www.")) {
                                baseURL = "http://" + parts[i];
                            } else {
                                baseURL = "http://www." + parts[i];
                            }
                        }
                        if (bareUrl.toLowerCase().contains("www.")) {
                            bareUrl = bareUrl.replace("www.", "");

                        }
                        // afterdot is the length of the text from the last dot to the end,
                        // counting the dot. For "a.bc" it is 3 and the word goes on; for "abc." it
                        // is 1 and the word is skipped.
                        int afterdot = 0;
                        if (bareUrl.length() > 0 && bareUrl.contains(".")) {
                            afterdot = bareUrl.substring(bareUrl.lastIndexOf(".")).length();
                        } else {

                            continue;
                        }

                        if (afterdot > 1) {
                            if (baseURL.length() == 0) {
                                baseURL = parts[i];
                            }
                            String url = baseURL;

                            boolean validate = Patterns.WEB_URL.matcher(url).matches();

                            if (!attachmentTypeAllowVideo) {

                                Log.e("URL", "Final URL -> " + url);
                                httpsFlag = true;

                                String fixedURL = url;
                                // Only the exact lowercase prefix is replaced, even though the
                                // test ignores case.
                                if (url.toLowerCase().contains("https://www.")) {
                                    fixedURL = url.replace("https://www.", "http://www.");
                                }
                                fetchLinkPreview(fixedURL);
                            } else if (extractYoutubeId(url, attachmentType) != null && !extractYoutubeId(url, attachmentType).isEmpty()) {
                                playYoutubeVideo(extractYoutubeId(url, attachmentType));
                                continue;
                            } else if (validate) {

                                Log.e("URL", "Final URL -> " + url);
                                httpsFlag = true;
                                fetchLinkPreview(url);
                            } else {
                                continue;
                            }
                            // Reached only after fetchLinkPreview has started. The embed frame is
                            // hidden and the method returns, so at most one link is fetched per
                            // edit.
                            youtubeFrame.setVisibility(View.GONE);
                            return;

                        } else {

                            continue;
                        }

                    }
                }
            }

        } catch (Exception ex) {

        }

    }

    /**
     * Wraps the base context with the stored locale before any resource is read, so strings and
     * layouts load in that language.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.setLocale(context));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Lets the WebView player's fullscreen view cover the whole window and puts the window back
     * afterwards.
     */
    public class FullscreenChromeClient extends WebChromeClient {

        private View customView;
        private WebChromeClient.CustomViewCallback customViewCallback;
        private int originalOrientation;
        private int originalUiVisibility;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Supplies the launcher icon as the poster the WebView shows before the video starts.
            return BitmapFactory.decodeResource(CreateEntryContestPostActivity.this.getApplicationContext().getResources(), R.drawable.ic_launcher);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // If a view is already showing, the current one is closed and the new request is
            // ignored.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }
            this.customView = view;
            // The UI visibility flags and requested orientation are saved before the system bars
            // are hidden, so onHideCustomView can restore them.
            this.originalUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.originalOrientation = getRequestedOrientation();
            this.customViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.originalUiVisibility);
            setRequestedOrientation(this.originalOrientation);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Shows the WebView once its page has finished loading and hides the progress bar when one was
     * given. The url constructor argument is not stored.
     */
    class ProgressWebViewClient extends WebViewClient {

        ProgressBar progressBar;
        WebView webView;

        ProgressWebViewClient(ProgressBar progressBar, WebView webView, String url) {
            this.progressBar = progressBar;
            this.webView = webView;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // The view is made visible even when no progress bar was supplied, as in
            // playYoutubeVideo.
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Defers to the default, which keeps navigation inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    //Async Task to fetch content from URLs using JSOUP and return them as Document.
    public class LinkPreviewTask extends AsyncTask<Void, Void, Document> {

        /**
         * Context for the Glide loads that place the preview image.
         */
        Context context;

        /**
         * Only the context is kept. doInBackground reads the shared currentUrl when it runs, so
         * the address actually fetched is whatever currentUrl holds at that moment.
         */
        public LinkPreviewTask(Context ctx, String url) {
            this.context = ctx;
        }

        @Override
        protected Document doInBackground(Void... voids) {
            // isFetching is set on the worker thread. After a successful fetch it stays true until
            // onPostExecute clears it; on failure it is cleared here before null is returned.
            isFetching = true;
            try {
                // A task cancelled before it connects returns null without touching the network.
                if (isCancelled()) {
                    linkPreviewTask.cancel(false);
                    return null;
                }
                // Jsoup downloads and parses the page synchronously. Any failure, an unknown host
                // included, is logged and becomes the null result handled in onPostExecute.
                return Jsoup.connect(currentUrl).get();
            } catch (UnknownHostException e) {
                Log.e("Async", "Some Error Occurred : " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                e.getMessage();
                Log.e("Async", "Some Error Occurred : " + e.getMessage());
                e.printStackTrace();
            }

            isFetching = false;
            return null;
        }

        @Override
        protected void onPostExecute(Document document) {
            super.onPostExecute(document);

            if (isLinkCleared) {

                postType = "DISCUSSION";

                linkPreviewTask.cancel(false);
                isFetching = false;
                linkDescText.setText("");
                linkTitleText.setText("");
                linkUrlText.setText("");
                linkImageURL = "";
                linkImage.setBackground(null);
                isLinkPreviewActive = false;

            } else if (document != null) {


                // Unlike applyLinkPreview, this branch does not set isLinkPreviewActive, so later
                // edits keep rescanning the text.
                postType = "LINKS";

                isLinkCleared = false;

                linkPreviewTask.cancel(false);
                isFetching = false;

                linkProgress.setVisibility(View.GONE);
                linkImage.setVisibility(View.VISIBLE);
                linkDescText.setVisibility(View.VISIBLE);
                linkTitleText.setVisibility(View.VISIBLE);
                linkUrlText.setVisibility(View.VISIBLE);

                Elements shortcutIcon, iconTags, ogAppl, metaTags, metaDesc, dcDescriptionTags, metaAppl;

                shortcutIcon = document.select("link[rel=\"shortcut icon\"]");
                iconTags = document.select("link[rel=\"icon\"]");
                ogAppl = document.select("link[rel=\"apple-touch-icon-precomposed\"]");
                metaTags = document.select("meta");
                Log.e("Async", "OG TAG META SIZE -> " + metaTags.size());
                document.select("[src]");
                metaDesc = document.select("meta[name=description]");
                dcDescriptionTags = document.select("meta[name=dc.description]");
                metaAppl = document.select("meta[name=apple-itunes]");

                isLinkImage = false;

                // The name=description value is replaced at once by the dc.description value or
                // "". When the page has any meta tags, the loop below sets linkDescription again,
                // so the loop decides the final text.
                if (metaDesc.size() > 0) {
                    linkDescription = metaDesc.get(0).attr("content");
                } else {
                    linkDescription = "";
                }

                Log.e("Async", "metaDc's size is " + dcDescriptionTags.size());
                if (dcDescriptionTags.size() > 0) {
                    linkDescription = dcDescriptionTags.get(0).attr("content");
                } else {
                    linkDescription = "";
                }

                if (metaTags.size() > 0) {

                    Iterator<Element> itr = metaTags.iterator();
                    // Walks the meta tags in document order and stops at the first one whose
                    // property or name contains "image" and whose content is an absolute http or
                    // https address. An image tag with a relative address is passed over without
                    // breaking and without loading a logo.
                    while (itr.hasNext()) {

                        Element htmlMetaTag = itr.next();
                        if (htmlMetaTag.attr("property").contains("image") || htmlMetaTag.attr("name").contains("image")) {

                            String imageUrl = htmlMetaTag.attr("content");
                            if (imageUrl.toLowerCase().contains("http://") || imageUrl.toLowerCase().contains("https://")) {

                                Glide.with(context).load(imageUrl).into(linkImage);
                                linkImageURL = imageUrl;

                                isLinkImage = true;
                                break;
                            }
                        } else {
                            String newLogo = shortcutIcon.attr("href");
                            if (iconTags.size() > 0) {
                                newLogo = iconTags.attr("href");
                                if (!newLogo.toLowerCase().startsWith("http://") && !newLogo.toLowerCase().startsWith("https://")) {
                                    newLogo = currentUrl + newLogo;
                                }

                            } else if (!newLogo.toLowerCase().contains("http://")) {
                                if (!newLogo.toLowerCase().contains("https://")) {
                                    if (!newLogo.toLowerCase().contains("www.")) {
                                        if (!newLogo.toLowerCase().contains(currentUrl.toLowerCase())) {
                                            newLogo = baseURL + newLogo;
                                        }
                                    }
                                }
                            }
                            System.out.println("Something with new logo - " + newLogo);
                            Glide.with(context).load(newLogo).into(linkImage);
                            linkImageURL = newLogo;
                            isLinkImage = true;
                        }

                        // Trace for the tags [description, og:image with an absolute address]: the
                        // first tag loads a logo and sets linkDescription, and the second breaks
                        // the loop before this point, so the description survives. A later tag
                        // without "description" in its name would have reset it to "".
                        if (htmlMetaTag.attr("name").contains("description")) {
                            linkDescription = htmlMetaTag.attr("content");
                        } else {
                            linkDescription = "";
                        }

                    }
                }


                String encoded = "";
                if (currentUrl.toLowerCase().contains("http://")) {
                    encoded = currentUrl.replaceFirst("http://", "");
                } else {
                    if (currentUrl.toLowerCase().contains("https://")) {
                        encoded = currentUrl.replaceFirst("https://", "");
                    }
                }

                linkUrlText.setText(encoded);

                // The title row is shown only when the page has a non-empty title.
                if (document.title() != null && document.title().length() > 0) {
                    linkTitleText.setText(document.title());
                    linkTitleText.setVisibility(View.VISIBLE);
                } else {
                    linkTitleText.setText("");
                    linkTitleText.setVisibility(View.GONE);
                }

                linkDescText.setVisibility(linkDescription.isEmpty() ? View.GONE : View.VISIBLE);
                linkDescText.setText(linkDescription);


                // isLinkImage is still false only when the page had no meta tags, or only image
                // tags with relative addresses. The fallbacks are then tried in order: the
                // apple-touch-icon-precomposed link href, then the apple-itunes meta data-src;
                // otherwise the image is cleared.
                if (!isLinkImage) {
                    if (ogAppl.size() > 0) {
                        Log.e("Async", "Got Link Apple Link Size " + ogAppl.size() + " URL => " + currentUrl);
                        String imageUrl = ogAppl.get(0).attr("href");
                        if (imageUrl.toLowerCase().contains("https://") || imageUrl.toLowerCase().contains("http://")) {

                            Glide.with(context).load(imageUrl).into(linkImage);
                            linkImageURL = imageUrl;
                            isLinkImage = true;
                        } else {
                            // make the relative icon path absolute against the page URL
                            if (imageUrl.startsWith("/")) {
                                // A leading slash is joined without doubling it: when currentUrl
                                // ends in '/', that slash is dropped first. A path with no leading
                                // slash gets a '/' inserted when currentUrl lacks one. currentUrl
                                // must be non-empty here, because its last character is read.
                                if (currentUrl.charAt(currentUrl.length() - 1) == '/') {
                                    imageUrl = currentUrl.substring(0, currentUrl.length() - 1) + imageUrl;
                                } else {
                                    imageUrl = currentUrl + imageUrl;
                                }

                            } else {
                                if (currentUrl.charAt(currentUrl.length() - 1) != '/') {
                                    imageUrl = currentUrl + "/" + imageUrl;
                                } else {
                                    imageUrl = currentUrl + imageUrl;
                                }

                            }

                            Log.e("Async", "Got new Image link " + imageUrl);

                            Glide.with(context).load(imageUrl).into(linkImage);
                            linkImageURL = imageUrl;
                            isLinkImage = true;
                        }


                    } else if (metaAppl.size() > 0) {

                        Log.e("Async", "Got Apple Link Size " + metaAppl.size() + " URL => " + currentUrl);
                        String imageUrl = metaAppl.get(0).attr("data-src");
                        Log.e("Async", "Got Image link " + imageUrl);

                        // Checking for "http" already covers "https", so only values with neither
                        // are resolved against currentUrl, following the same slash rules as
                        // above.
                        if (!imageUrl.toLowerCase().contains("http") && !imageUrl.toLowerCase().contains("https")) {
                            if (imageUrl.startsWith("/")) {
                                if (currentUrl.charAt(currentUrl.length() - 1) == '/') {
                                    imageUrl = currentUrl.substring(0, currentUrl.length() - 1) + imageUrl;
                                } else {
                                    imageUrl = currentUrl + imageUrl;
                                }

                            } else {
                                if (currentUrl.charAt(currentUrl.length() - 1) != '/') {
                                    imageUrl = currentUrl + "/" + imageUrl;
                                } else {
                                    imageUrl = currentUrl + imageUrl;
                                }

                            }

                            Log.e("Async", "Got new Image link " + imageUrl);
                        }
                        Glide.with(context).load(imageUrl).into(linkImage);
                        linkImageURL = imageUrl;
                        isLinkImage = true;
                    } else {
                        if (iconTags.size() <= 0) {
                            shortcutIcon.size();
                        }
                        linkImageURL = "";
                        linkImage.setImageDrawable(null);
                        linkImage.setBackground(null);
                    }
                }

            } else {

                // A failed fetch returns the entry to a discussion, clears the preview and
                // spinner, and clears isLinkPreviewActive so the next edit can try again.
                postType = "DISCUSSION";

                linkDescText.setText("");
                linkTitleText.setText("");
                linkUrlText.setText("");
                linkImage.setImageDrawable(null);
                linkImage.setBackground(null);

                isFetching = false;
                linkProgress.setVisibility(View.GONE);
                linkImageURL = "";
                currentUrl.replace("https://", "http://");
                isLinkPreviewActive = false;
            }
        }


    }

    /**
     * getFilePathFromUri, through this activity's resolver.
     */
    public String resolveFilePath(Uri uri) {
        return getFilePathFromUri(this, uri);
    }

    /**
     * Builds the app's video folder under Utility.ROOT_DIR and the app name and creates any
     * missing parents. The path is returned even if mkdirs fails, so the folder is not guaranteed
     * to exist.
     */
    public String getVideoDir() {
        String VIDEO_FOLDER = Utility.ROOT_DIR + "/" + getResources().getString(com.torritra.preview.R.string.app_name) + "/" + Utility.VIDEO_FOLDER_NAME;
        File file = new File(VIDEO_FOLDER);

        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getPath();
    }

    /**
     * Every value this class assigns to postType is non-empty, so in practice this delegates to
     * validateAttachments.
     */
    public boolean canSubmitPost() {
        if (!postType.equalsIgnoreCase("")) {
            return validateAttachments();
        }

        return false;
    }

    /**
     * Creates an empty MediaStore image row titled with the current time in milliseconds, then
     * asks a camera app to write its capture into that row. onActivityResult reads the result back
     * for request 123 through cameraOutputUri.
     */
    public void openCameraIntent() {

        String fileName = String.valueOf(helper.getCurrentTimeMillis()) + ".jpg";
        System.out.println("File Name -- " + fileName);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        // Kept in a field because the camera result intent is not used to locate the picture.
        cameraOutputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        new File(helper.getPathFromUri(cameraOutputUri, activity));

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
        // The front lens is requested only for "picture_selfie" when the device reports a front
        // camera; every other case asks for facing 0. Below API O the CAMERA_FACING extra key is
        // used, otherwise LENS_FACING_FRONT.
        if (pickerType.equalsIgnoreCase("picture_selfie") && hasFrontCamera(appContext)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            } else {
                intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
            } else {
                intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 0);
            }
        }

        startActivityForResult(intent, 123);

    }

    /**
     * Any type equal to "video", ignoring case, opens a video picker for request 104; every other
     * value opens the image gallery for request 103. A device with no app for the intent gets a
     * snackbar instead of a crash.
     */
    public void openMediaPicker(String type) {
        try {
            if (type.equalsIgnoreCase("video")) {
                Intent intentPhotos = new Intent(Intent.ACTION_PICK);
                intentPhotos.setType("video/*");
                startActivityForResult(intentPhotos, 104);
            } else {
                Intent intentPhotos = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentPhotos, 103);
            }
        } catch (ActivityNotFoundException ex) {
            ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
            View parentLayout = viewGroup.getChildAt(0);
            helper.showSnackbar(parentLayout, getResources().getString(R.string.activity_not_found_exception));
        }
    }

    /**
     * Offers capture or album for the current pickerType. Both choices dismiss the sheet first;
     * capture opens the camera and album goes through the gallery permission path.
     */
    public void showMediaSourceSheet() {

        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_media_selection, null);
        final BottomSheetDialog bottomDialog = new BottomSheetDialog(this);
        bottomDialog.setContentView(bottomSheetView);
        LinearLayout takePic = bottomSheetView.findViewById(R.id.menuTakeProfilePic);
        LinearLayout selectPic = bottomSheetView.findViewById(R.id.menuSelectProfilePic);
        TextView txtTakePic = bottomSheetView.findViewById(R.id.tvTakeProfilePic);
        TextView txtSelectPic = bottomSheetView.findViewById(R.id.tvSelectProfilePic);

        // Only the capture label differs between the video and photo cases.
        if (pickerType.equalsIgnoreCase("video")) {
            txtSelectPic.setText(getResources().getString(R.string.select_from_album));
            txtTakePic.setText(getResources().getString(R.string.capture));
        } else {
            txtSelectPic.setText(getResources().getString(R.string.select_from_album));
            txtTakePic.setText(getResources().getString(R.string.take_a_photo));
        }

        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // On API M and later a missing permission ends the tap here. The camera then
                    // opens from onRequestPermissionsResult case 1 once the user has answered.
                    if (!requestMissingPermissions()) return;

                    if (pickerType.equalsIgnoreCase("video")) {
                        openVideoCamera();
                    } else {
                        openCameraIntent();
                    }

                } else {
                    if (pickerType.equalsIgnoreCase("video")) {
                        openVideoCamera();
                    } else {
                        openCameraIntent();
                    }
                }
            }
        });

        selectPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                // On API M and later the gallery opens only after the write-storage check in
                // requestStoragePermissionAndPick.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermissionAndPick();
                } else {
                    if (pickerType.equalsIgnoreCase("video")) {
                        openMediaPicker("Video");
                    } else {
                        openMediaPicker("Picture");
                    }
                }
            }
        });

        bottomDialog.show();
    }

    /**
     * Handles every pick by request code: 103 gallery photo, 104 gallery video, 123 camera photo,
     * 1 camera video. Successful photo picks fall through to the display code at the end; video
     * picks return early after starting the trimmer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("Something with errorrrrr requestCode -- " + requestCode + " -- resultcode -- " + resultCode);

        // Any pick that comes back allows another post attempt, even one the user cancelled.
        isPosting = false;
        // Gallery photo. The path comes from the MediaStore DATA column and falls back to
        // helper.getPathFromUri when that column gives nothing.
        if (resultCode == RESULT_OK && requestCode == 103) {
            if (data == null || data.getData() == null) {

                return;
            }
            Uri resultUri = data.getData();
            String selectedPath = resolveFilePath(resultUri);
            if (selectedPath == null) {
                selectedPath = helper.getPathFromUri(resultUri, this);
            }
            if (selectedPath.equalsIgnoreCase("")) {

                return;
            } else if (selectedPath == null) {

                return;
            }

            final File localFile = new File(selectedPath);
            // A missing file is treated as empty, just like a zero-length one. Both stop the pick
            // with the zero-byte message.
            boolean isEmpty = true;
            if (localFile.exists()) {
                if (localFile.length() == 0) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }

            } else {
                isEmpty = true;
            }

            String COMPRESSION_DESTINATION = getCompressedImageDir();
            File imageDir = new File(COMPRESSION_DESTINATION);

            if (isEmpty) {

                // postType returns to DISCUSSION only when no earlier attachment is still shown,
                // so a failed second pick keeps the first one.
                if (mediaFrame.getVisibility() == View.GONE) {
                    postType = "DISCUSSION";
                }

                ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
                View parentLayout = viewGroup.getChildAt(0);
                helper.showSnackbar(parentLayout, getResources().getString(R.string.zero_byte_image_err_msg));
                return;
            }

            // The compressed copy in the private folder, not the picked original, becomes
            // mediaFile and is what the post handler passes to savePost.
            String compressedImage = ImageCompressor.getInstance(getApplicationContext()).compress(selectedPath, imageDir, false);
            mediaFile = new File(compressedImage);

            // An empty mediaSource sends the photo down the non-native branch of the post handler,
            // where the photo-allowed check applies.
            mediaSource = "";
            if (pickerType.equalsIgnoreCase("picture")) {
                postType = "PHOTO";
            } else {
                if (pickerType.equalsIgnoreCase("picture_selfie")) {
                    postType = "SELFIE";
                }
            }
            // Same button rule as onVideoPicked: with empty text the button needs minChar "0", and
            // with text it is disabled only when the trimmed length exceeds maxChar.
            if (postEditText.getText().toString().isEmpty()) {
                if (mediaFrame.getVisibility() == View.VISIBLE) {
                    if (minChar != null && !maxChar.isEmpty() && minChar.equalsIgnoreCase("0")) {

                        postButton.setEnabled(true);
                        postButton.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        postButton.setEnabled(false);
                        postButton.setTextColor(getResources().getColor(R.color.white_translucent));
                    }
                } else {
                    if (minChar != null && !maxChar.isEmpty() && minChar.equalsIgnoreCase("0")) {

                        postButton.setEnabled(true);
                        postButton.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        postButton.setEnabled(false);
                        postButton.setTextColor(getResources().getColor(R.color.white_translucent));
                    }
                }
            } else {
                if (maxChar != null && !maxChar.isEmpty() && postEditText.getText().toString().trim().length() > Integer.parseInt(maxChar)) {
                    postButton.setEnabled(false);
                    postButton.setTextColor(getResources().getColor(R.color.white_translucent));
                } else {
                    postButton.setEnabled(true);
                    postButton.setTextColor(getResources().getColor(R.color.white));
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 104) {
            // from video
            if (data == null || data.getData() == null) {

                return;
            }
            Uri resultUri = data.getData();

            // Unlike the photo branch, the DATA column lookup is not tried first here.
            String selectedPath = helper.getPathFromUri(resultUri, this);
            if (selectedPath.equalsIgnoreCase("")) {

                return;
            }

            final File localFile = new File(selectedPath);
            boolean isEmpty = true;
            if (localFile.exists()) {
                if (localFile.length() == 0) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }

            } else {
                isEmpty = true;
            }

            String COMPRESSION_DESTINATION = getCompressedImageDir();

            if (isEmpty) {

                helper.showSnackbar(null, getResources().getString(R.string.zero_byte_video_err_msg));
                return;
            }
            if (resultUri != null) {
                // The compressed-image folder must exist before trimming starts. If it can be
                // neither created nor found as a directory, the pick is dropped without a message.
                File f = new File(COMPRESSION_DESTINATION);
                if (!f.mkdirs()) {
                    if (!f.isDirectory()) {
                        return;
                    }
                }
                startVideoTrimmer(resultUri);
            } else {
                Toast.makeText(appContext, getResources().getString(R.string.video_retrive_err_msg), Toast.LENGTH_SHORT).show();
            }
            // Video picks return here so the photo display code at the end does not run for them.
            return;
        } else if (requestCode == 123 && resultCode == RESULT_OK) {
            if (cameraOutputUri != null && cameraOutputUri.getPath() != null) {

                helper.printLog("seleted", cameraOutputUri.getPath());

                String COMPRESSION_DESTINATION = getCompressedImageDir();
                File imageDir = new File(COMPRESSION_DESTINATION);
                // The captured file is found through the MediaStore row. If the camera wrote
                // nothing, the file is empty and the zero-byte message is shown.
                final File capturedFile = new File(helper.getPathFromUri(cameraOutputUri, appContext));
                boolean isEmpty = true;
                if (capturedFile.exists()) {
                    if (capturedFile.length() == 0) {
                        isEmpty = true;
                    } else {
                        isEmpty = false;
                    }

                } else {
                    isEmpty = true;
                }

                if (isEmpty) {
                    ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
                    View parentLayout = viewGroup.getChildAt(0);
                    helper.showSnackbar(parentLayout, getResources().getString(R.string.zero_byte_image_err_msg));
                    return;
                }

                String compressedImage = ImageCompressor.getInstance(getApplicationContext()).compress(helper.getPathFromUri(cameraOutputUri, appContext), imageDir, false);
                mediaFile = new File(compressedImage);


                if (pickerType.equalsIgnoreCase("picture")) {
                    postType = "PHOTO";
                } else {
                    if (pickerType.equalsIgnoreCase("picture_selfie")) {
                        postType = "SELFIE";
                    }
                }
                mediaSource = "";

                if (postEditText.getText().toString().isEmpty()) {
                    if (mediaFrame.getVisibility() == View.VISIBLE) {
                        if (minChar != null && !maxChar.isEmpty() && minChar.equalsIgnoreCase("0")) {

                            postButton.setEnabled(true);
                            postButton.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            postButton.setEnabled(false);
                            postButton.setTextColor(getResources().getColor(R.color.white_translucent));
                        }
                    } else {
                        if (minChar != null && !maxChar.isEmpty() && minChar.equalsIgnoreCase("0")) {

                            postButton.setEnabled(true);
                            postButton.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            postButton.setEnabled(false);
                            postButton.setTextColor(getResources().getColor(R.color.white_translucent));
                        }
                    }
                } else {
                    if (maxChar != null && !maxChar.isEmpty() && postEditText.getText().toString().trim().length() > Integer.parseInt(maxChar)) {
                        postButton.setEnabled(false);
                        postButton.setTextColor(getResources().getColor(R.color.white_translucent));
                    } else {
                        postButton.setEnabled(true);
                        postButton.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            } else {

                return;
            }
        } else if (resultCode == RESULT_OK && requestCode == 1) {

            // Video recorded by openVideoCamera. The returned uri goes to the trimmer in the same
            // way as a gallery video.
            if (data.getData() == null) {
                Toast.makeText(appContext, getResources().getString(R.string.something_went_wrong_msg), Toast.LENGTH_SHORT).show();
            } else {
                final Uri videoUri = data.getData();
                Log.e("activity_result_", "" + getFilePathFromUri(getApplicationContext(), videoUri));
                getCompressedImageDir();
                try {
                    // Catching Throwable keeps a failing path lookup or thumbnail decode from
                    // stopping the trimmer launch.
                    ThumbnailUtils.createVideoThumbnail(getFilePathFromUri(getApplicationContext(), videoUri), MediaStore.Video.Thumbnails.MINI_KIND);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                if (videoUri != null) {
                    startVideoTrimmer(videoUri);
                } else {

                    Toast.makeText(appContext, getResources().getString(R.string.video_retrive_err_msg), Toast.LENGTH_SHORT).show();
                }
            }
            return;
        } else {
            // Cancelled results and unknown request codes end here without changing the screen.
            return;
        }

        // show the picked or captured photo
        mediaFrame.setVisibility(View.VISIBLE);
        youtubeFrame.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        // Only successful photo and selfie picks from requests 103 and 123 reach this point; Glide
        // shows the compressed file.
        Glide.with(appContext).load(mediaFile).into(createPhotoImage);
    }

    /**
     * Dispatches every view registered in onCreate by its id. The icon ids ending in 1 repeat
     * their tile's action after clearing focus and hiding the keyboard.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        switch (viewId) {
            // The selfie tile goes straight to the camera with the front lens. On API M and later
            // it first needs all three permissions, and a missing one hands the flow to
            // onRequestPermissionsResult case 1.
            case R.id.linearSelfie:
                pickerType = "picture_selfie";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!requestMissingPermissions()) return;
                }
                openCameraIntent();
                break;
            case R.id.linearSelfie1:
                // Exceptions in the icon variants are logged and swallowed, so a failed keyboard
                // dismissal or pick does not close the screen.
                try {
                    View view3 = getCurrentFocus();
                    if (view3 != null) {
                        view3.clearFocus();
                        InputMethodManager inputMethodManager2 = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager2.hideSoftInputFromWindow(view3.getWindowToken(), 0);
                    }

                    pickerType = "picture_selfie";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!requestMissingPermissions()) return;
                    }
                    openCameraIntent();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.linearPhoto:

                pickerType = "picture";
                // A screen opened with cameFrom "SELFIE" takes photos only from the camera;
                // otherwise the user chooses camera or gallery in the sheet.
                if (cameFrom.equalsIgnoreCase("SELFIE")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!requestMissingPermissions()) return;
                    }
                    openCameraIntent();
                } else {
                    showMediaSourceSheet();
                }
                break;
            case R.id.linearPhoto1:
                try {
                    View view2 = getCurrentFocus();
                    if (view2 != null) {
                        view2.clearFocus();
                        InputMethodManager inputMethodManager1 = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager1.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                    }

                    pickerType = "picture";
                    if (cameFrom.equalsIgnoreCase("SELFIE")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!requestMissingPermissions()) return;
                        }
                        openCameraIntent();
                    } else {
                        showMediaSourceSheet();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.linearVideo:
                if (apiSession == null) {
                    apiSession = ApiService2.getInstance(appContext);
                }

                // A new video cannot be chosen while the shared ApiService2.isVideoUploading flag
                // is true.
                if (!ApiService2.isVideoUploading) {
                    pickerType = "video";
                    showMediaSourceSheet();
                } else {
                    helper.showSnackbar(null, getResources().getString(R.string.video_upload_inprogress));
                }
                break;
            case R.id.linearVideo1:
                try {
                    View view1 = getCurrentFocus();
                    if (view1 != null) {
                        view1.clearFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }

                    if (!ApiService2.isVideoUploading) {
                        pickerType = "video";
                        showMediaSourceSheet();
                    } else {
                        helper.showSnackbar(null, getResources().getString(R.string.video_upload_inprogress));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.btnPost:
                // The order matters. Validation, the network check and the deadline check come
                // first; trimmed temporary files are deleted next; isPosting then guards the save
                // so that repeated taps store a single entry.
                if (canSubmitPost()) {

                    // The allow flags are recomputed from attachmentType on every tap, so they
                    // match the contest rules even if the scan code saw other values.
                    if (attachmentType.contains("VIDEO")) {
                        attachmentTypeAllowVideo = true;
                    } else {
                        attachmentTypeAllowVideo = false;
                    }

                    if (attachmentType.contains("SELFIE") || attachmentType.contains("PHOTO")) {
                        attachmentTypeAllowPhoto = true;
                    } else {
                        attachmentTypeAllowPhoto = false;
                    }

                    if (NetworkUtil.isConnected(appContext)) {
                        // endMilli is parsed with Long.valueOf, and a contest that has ended
                        // refuses the post with a message.
                        if (endMilli != null && !endMilli.isEmpty() && helper.hasTimePassed(Long.valueOf(endMilli))) {

                            ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
                            View parentLayout = viewGroup.getChildAt(0);
                            helper.showSnackbar(parentLayout, getResources().getString(R.string.upload_err_msg));
                            return;

                        }
                    } else {

                        helper.showSnackbar(null, getResources().getString(R.string.internet_err));

                        return;
                    }

                    // Trimmed files are deleted for every tap that passes the checks above,
                    // including one that the attachment-type checks below still reject.
                    if (trimmedFiles != null && trimmedFiles.size() > 0) {
                        for (int i = 0; i < trimmedFiles.size(); i++) {
                            File file = new File(trimmedFiles.get(i));
                            if (file.exists()) {
                                if (file.delete()) {
                                    System.out.print(("Trimmed file is deleted"));
                                } else {
                                    System.out.print(("Trimmed file not found"));
                                }
                            }
                        }

                    }

                    // Only the first accepted tap saves the entry; later taps do nothing until
                    // something sets isPosting back to false.
                    if (!isPosting) {

                        isPosting = true;

                        String imagePath = "";
                        String linkTitle = "";
                        String linkLink = "";
                        String linkDescription = "";

                        if (mediaFile != null && mediaFile.getPath() != null && !mediaFile.getPath().isEmpty()) {

                            imagePath = mediaFile.getPath();

                        }

                        // For a link post the preview views are the source: the URL, title and
                        // description text plus the last chosen image address. A preview with all
                        // four empty turns the entry back into a discussion.
                        if (postType.equals("LINKS")) {

                            linkLink = linkUrlText.getText().toString().trim();
                            linkTitle = linkTitleText.getText().toString().trim();
                            linkDescription = linkDescText.getText().toString().trim();
                            imagePath = linkImageURL;

                            if (linkLink.isEmpty() && linkDescription.isEmpty() && linkTitle.isEmpty() && imagePath.isEmpty()) {
                                postType = "DISCUSSION";
                            }
                        }

                        // A non-native video is an embed, so imagePath becomes the YouTube
                        // still-image address built from videoID instead of a local file.
                        if (postType.equals("VIDEO") && !mediaSource.equalsIgnoreCase("native")) {
                            imagePath = "https://img.youtube.com/vi/" + videoID + "/0.jpg";
                        }

                        FeedActionListener feedActionListener;
                        // Covers text, link, photo, selfie and embedded video entries. A
                        // disallowed attachment clears isPosting and returns, so the user can
                        // change it and tap again.
                        if (!mediaSource.equalsIgnoreCase("native")) {
                            if (postType.equalsIgnoreCase("VIDEO")) {
                                if (!attachmentTypeAllowVideo) {

                                    isPosting = false;
                                    helper.showSnackbar(null, getResources().getString(R.string.video_upload_err_msg));
                                    return;
                                }
                            } else if (postType.equalsIgnoreCase("PHOTO") || postType.equalsIgnoreCase("SELFIE")) {
                                if (!attachmentTypeAllowPhoto) {
                                    isPosting = false;

                                    helper.showSnackbar(null, getResources().getString(R.string.photo_upload_err_msg));
                                    return;
                                }
                            }

                            // postId is the current time in milliseconds. It keys both the stored
                            // entry and the row passed to onPostAdded, and both start with status
                            // "Posting".
                            postId = "" + helper.getCurrentTimeMillis();
                            String sessionName = helper.getPreference(Utility.KEY_SESSION_NAME);

                            postSubmitter.savePost(postId, helper.formatPostText(postEditText.getText().toString().trim()), imagePath, linkLink, linkTitle, linkDescription,
                                    videoID, mediaSource, postType, "Posting", "", "", "", "", "", "", false, -1, -1, sessionName, contestId);
                            // When the feed screen's static listener is set, it receives the same
                            // text, media and link values that were just stored.
                            feedActionListener = ContestFeedPostActivity.feedActionListener;
                            if (feedActionListener != null) {
                                feedActionListener.onPostAdded(postId, helper.formatPostText(postEditText.getText().toString().trim()), imagePath, "", "",
                                        linkLink, linkTitle, linkDescription, videoID, mediaSource, "", postType, "Posting", "", "", "", "", "", "", null);
                            }
                        } else {
                            // Native video: the local path in videoID is passed as the image
                            // argument of savePost and as imagePath to the listener, and the link
                            // fields are sent empty.
                            imagePath = videoID;

                            postId = "" + helper.getCurrentTimeMillis();
                            String sessionName = helper.getPreference(Utility.KEY_SESSION_NAME);

                            postSubmitter.savePost(postId, helper.formatPostText(postEditText.getText().toString().trim()), videoID, "", "", "", "",
                                    mediaSource, postType, "Posting", "", "", "", "", "", "", false, -1, -1, sessionName, contestId);
                            feedActionListener = ContestFeedPostActivity.feedActionListener;
                            if (feedActionListener != null) {
                                feedActionListener.onPostAdded(postId, helper.formatPostText(postEditText.getText().toString().trim()), imagePath, "", "",
                                        linkLink, linkTitle, linkDescription, "", mediaSource, "", postType, "Posting", "", "", "", "", "", "", null);
                            }
                        }

                        finish();
                    }
                }
                return;
            // Removing the photo returns the entry to a discussion and drops mediaFile, so the
            // post handler no longer sends an image path.
            case R.id.ivClosePhoto:
                postType = "DISCUSSION";
                createPhotoImage.setImageResource(0);
                mediaFrame.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                mediaFile = null;

                if (!helper.formatPostText(postEditText.getText().toString().trim()).isEmpty()) {
                    // The ternary decides the button. If maxChar is set and the formatted text is
                    // longer, the button is enabled only while mediaFrame is visible, which it no
                    // longer is here. Otherwise it needs minChar "0" and a non-empty maxChar: with
                    // maxChar "50", 20 characters and minChar "0" it is enabled, and with minChar
                    // "5" it is disabled.
                    if (maxChar != null && !maxChar.isEmpty() && helper.formatPostText(postEditText.getText().toString().trim()).length() > Integer.parseInt(maxChar)
                            ? mediaFrame.getVisibility() == View.VISIBLE
                            : minChar != null && !maxChar.isEmpty() && minChar.equalsIgnoreCase("0")) {

                        postButton.setEnabled(true);
                        postButton.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        postButton.setEnabled(false);
                        postButton.setTextColor(getResources().getColor(R.color.white_translucent));
                    }
                } else {
                    postButton.setEnabled(false);
                    postButton.setTextColor(getResources().getColor(R.color.white_translucent));
                }

                try {
                    View view31 = getCurrentFocus();
                    if (view31 != null) {
                        view31.clearFocus();
                        InputMethodManager inputMethodManager2 = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager2.hideSoftInputFromWindow(view31.getWindowToken(), 0);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;

            // Tapping the compact bar only hides the keyboard; the layout listener then swaps the
            // bars.
            case R.id.linearBottomBar:
                try {
                    View view32 = getCurrentFocus();
                    if (view32 != null) {
                        view32.clearFocus();
                        InputMethodManager inputMethodManager2 = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager2.hideSoftInputFromWindow(view32.getWindowToken(), 0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // Hides mediaFrame, clears the link texts and sets isLinkPreviewActive to false so the
            // next edit scans again. The button follows the same rule as closing a photo.
            case R.id.ivCloseLink:
                postType = "DISCUSSION";
                mediaFrame.setVisibility(View.GONE);

                isLinkPreviewActive = false;
                baseURL = "";
                isPosting = false;

                linkUrlText.setText("");
                linkTitleText.setText("");
                linkDescText.setText("");


                if (!helper.formatPostText(postEditText.getText().toString().trim()).isEmpty()) {
                    if (maxChar != null && !maxChar.isEmpty() && helper.formatPostText(postEditText.getText().toString().trim()).length() > Integer.parseInt(maxChar)
                            ? mediaFrame.getVisibility() == View.VISIBLE
                            : minChar != null && !maxChar.isEmpty() && minChar.equalsIgnoreCase("0")) {

                        postButton.setEnabled(true);
                        postButton.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        postButton.setEnabled(false);
                        postButton.setTextColor(getResources().getColor(R.color.white_translucent));
                    }
                } else {
                    postButton.setEnabled(false);
                    postButton.setTextColor(getResources().getColor(R.color.white_translucent));
                }

                break;
            // Removes the embed, returns the entry to a discussion and re-enables URL scanning.
            // videoID and mediaSource keep their values until a later pick or embed replaces them.
            case R.id.ivCloseYoutube:
                postType = "DISCUSSION";
                youtubeFrame.setVisibility(View.GONE);

                isLinkPreviewActive = false;
                baseURL = "";
                isPosting = false;

                linkUrlText.setText("");
                linkTitleText.setText("");
                linkDescText.setText("");
                if (!helper.formatPostText(postEditText.getText().toString().trim()).isEmpty()) {
                    if (maxChar != null && !maxChar.isEmpty() && helper.formatPostText(postEditText.getText().toString().trim()).length() > Integer.parseInt(maxChar)
                            ? mediaFrame.getVisibility() == View.VISIBLE
                            : minChar != null && !maxChar.isEmpty() && minChar.equalsIgnoreCase("0")) {

                        postButton.setEnabled(true);
                        postButton.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        postButton.setEnabled(false);
                        postButton.setTextColor(getResources().getColor(R.color.white_translucent));
                    }
                } else {
                    postButton.setEnabled(false);
                    postButton.setTextColor(getResources().getColor(R.color.white_translucent));
                }

                try {
                    View view31 = getCurrentFocus();
                    if (view31 != null) {
                        view31.clearFocus();
                        InputMethodManager inputMethodManager2 = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager2.hideSoftInputFromWindow(view31.getWindowToken(), 0);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    /**
     * helper.initActivity runs before setContentView. activeInstance is set here so static
     * callers reach this screen. Color.parseColor throws for a preference that is not a colour
     * string, so the primary and status bar colour preferences must hold values such as "#RRGGBB".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);
        setContentView(R.layout.activity_create_entry_contest_post);
        activeInstance = this;
        activity = this;
        appContext = getApplicationContext();
        scaleAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_text);
        postSubmitter = new ContestPostStore(appContext);

        helper.getPreference(Utility.PRIMARY_COLOR);
        helper.getPreference(Utility.KEY_SECONDARY_COLOR);

        primaryColor = helper.getPreference(Utility.PRIMARY_COLOR);
        statusBarColor = helper.getPreference(Utility.STATUS_BAR_COLOR);

        databaseManager = AppDatabase.getInstance(appContext);
        // Uses the request queue held by AppDatabase. fetchLinkPreview tags and cancels its
        // requests on this queue.
        requestQueue = databaseManager.getRequestQueue();

        // Each extra is read only when present, so a missing one keeps its field default: "" for
        // the strings, meaning no limit or no allowed attachment types, and 0 for
        // isAttachmentMandatory.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.get("cameFrom") != null) {
                cameFrom = bundle.getString("cameFrom");
            }
            if (bundle.get("endMilli") != null) {
                endMilli = bundle.getString("endMilli");
            }
            if (bundle.get("contestId") != null) {
                contestId = bundle.getString("contestId");
            }
            if (bundle.get("videoDuration") != null) {
                videoDuration = bundle.getString("videoDuration");
            }
            if (bundle.get("minChar") != null) {
                minChar = bundle.getString("minChar");
            }
            if (bundle.get("maxChar") != null) {
                maxChar = bundle.getString("maxChar");
            }
            if (bundle.get("isAttachmentMandatory") != null) {
                isAttachmentMandatory = bundle.getInt("isAttachmentMandatory");
            }
            if (bundle.get("attachmentType") != null) {
                attachmentType = bundle.getString("attachmentType");
            }
            if (bundle.get("isAttendeeCanComment") != null) {
                bundle.getInt("isAttendeeCanComment");
            }
        }

        if (Build.VERSION.SDK_INT >= 16) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // From API 21 the status bar is painted with statusBarColor; the translucent-status
            // flag is cleared first so the colour shows.
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.parseColor(statusBarColor));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar_create_post);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.submit_entry));

        postButton = (Button) toolbar.findViewById(R.id.btnPost);
        // Starts disabled; onTextChanged and the pick handlers enable it later.
        postButton.setEnabled(false);

        toolbar.setBackgroundColor(Color.parseColor(primaryColor));
        setSupportActionBar(toolbar);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);

        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The back arrow cancels any running video compression before closing the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VideoCompressor.cancel();
                finish();
            }
        });


        compressedLayout = (RelativeLayout) findViewById(R.id.relVideoCompressed);

        compressProgress = (ProgressBar) findViewById(R.id.progressBarVideoCompress);
        progressText = (TextView) findViewById(R.id.txtProgress);

        // Spinners and icons are tinted with the primary colour preference, which must parse with
        // Color.parseColor.
        compressProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPreference(Utility.PRIMARY_COLOR)),
                PorterDuff.Mode.SRC_IN);

        rootLayout = (RelativeLayout) findViewById(R.id.relativeCreatePost);
        bottomRow = (LinearLayout) findViewById(R.id.linearBottomRow);
        bottomBar = (LinearLayout) findViewById(R.id.linearBottomBar);
        bottomSelection = (LinearLayout) findViewById(R.id.linBottomSelection);
        selfieOption = (LinearLayout) findViewById(R.id.linearSelfie);
        photoOption = (LinearLayout) findViewById(R.id.linearPhoto);
        videoOption = (LinearLayout) findViewById(R.id.linearVideo);
        selfieIcon = (ImageView) findViewById(R.id.linearSelfie1);
        photoIcon = (ImageView) findViewById(R.id.linearPhoto1);
        videoIcon = (ImageView) findViewById(R.id.linearVideo1);
        imageBackground = (LinearLayout) findViewById(R.id.linearImageBG);
        postEditText = (HashTagAutoCompleteTextView) findViewById(R.id.etCreatePost);

        mediaFrame = (FrameLayout) findViewById(R.id.frmMedia);
        playButton = (ImageView) findViewById(R.id.ivPlay);
        closePhotoButton = (ImageView) findViewById(R.id.ivClosePhoto);

        createPhotoImage = (ImageView) findViewById(R.id.ivCreatePhoto);

        linkImage = (ImageView) findViewById(R.id.ivLink);
        closeLinkButton = (ImageView) findViewById(R.id.ivCloseLink);
        linkTitleText = (TextView) findViewById(R.id.txtTitle);
        linkDescText = (TextView) findViewById(R.id.txtDesc);
        linkUrlText = (TextView) findViewById(R.id.txtUrl);
        maxCharText = (TextView) findViewById(R.id.tvMaxCharacterLimit);
        typedCharText = (TextView) findViewById(R.id.tvTypedCharacter);

        linkProgress = (ProgressBar) findViewById(R.id.progressLink);
        linkProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPreference(Utility.PRIMARY_COLOR)), PorterDuff.Mode.SRC_IN);

        youtubeFrame = (FrameLayout) findViewById(R.id.frmYoutube);
        videoWebView = (WebView) findViewById(R.id.videoWebView);
        closeYoutubeButton = (ImageView) findViewById(R.id.ivCloseYoutube);

        addSelfieIcon = (ImageView) findViewById(R.id.ivAddSelfie);
        addVideoIcon = (ImageView) findViewById(R.id.ivAddVideo);
        addPhotoIcon = (ImageView) findViewById(R.id.ivAddPhoto);

        imageBackground.getBackground().setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        addSelfieIcon.setColorFilter(Color.parseColor(primaryColor));
        addVideoIcon.setColorFilter(Color.parseColor(primaryColor));
        addPhotoIcon.setColorFilter(Color.parseColor(primaryColor));

        photoIcon.getDrawable().setColorFilter(Color.parseColor(primaryColor),
                PorterDuff.Mode.SRC_IN);

        videoIcon.getDrawable().setColorFilter(Color.parseColor(primaryColor),
                PorterDuff.Mode.SRC_IN);
        selfieIcon.getDrawable().setColorFilter(Color.parseColor(primaryColor),
                PorterDuff.Mode.SRC_IN);

        bottomBar.setOnClickListener(this);
        selfieOption.setOnClickListener(this);
        selfieIcon.setOnClickListener(this);
        photoOption.setOnClickListener(this);
        videoOption.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        closePhotoButton.setOnClickListener(this);
        closeLinkButton.setOnClickListener(this);
        closeYoutubeButton.setOnClickListener(this);
        photoIcon.setOnClickListener(this);
        postButton.setOnClickListener(this);

        typedCharText.setText("0");
        // With no maxChar the limit label shows just "/".
        maxCharText.setText("/" + maxChar);

        maxChar.isEmpty();

        // The highlight colour is read from the preference under ColorKeys.getKey(20) and defaults
        // to "#FF0000".
        overLimitSpan = new BackgroundColorSpan(Color.parseColor(helper.getPreferenceOrDefault(ColorKeys.getKey(20), "#FF0000")));

        // Registers this activity as the watcher, so onTextChanged and afterTextChanged run on
        // every edit, in that order.
        postEditText.addTextChangedListener(this);

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // treat a visible area shrunk by more than 15% as an open keyboard
                Rect r = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootLayout.getRootView().getHeight();

                // keypadHeight is the part of the screen below the visible frame. With a 2000 px
                // root view and the frame ending at 1200, it is 800 px, above the 300 px
                // threshold, so the keyboard counts as open.
                int keypadHeight = screenHeight - r.bottom;

                double keyboardThreshold = screenHeight * 0.15;

                if (keypadHeight > keyboardThreshold) {
                    bottomRow.setVisibility(View.GONE);
                    bottomBar.setAlpha(1.0f);
                    bottomBar.setVisibility(View.VISIBLE);
                    keyboardOpen = 1;

                } else {
                    // Once a keyboard has been seen, a closed one brings the bottom row back by
                    // fading it in from transparent over 300 ms, while the compact bar is set to
                    // gone.
                    if (keyboardOpen == 1) {
                        bottomRow.setAlpha(0.0f);
                        bottomRow.setVisibility(View.VISIBLE);
                        bottomRow.animate().alpha(1.0f).setDuration(300);
                        bottomBar.animate().alpha(0.0f).setDuration(300);
                        bottomBar.setVisibility(View.GONE);

                    }
                }
            }
        });

        profileImage = (CircularImageView) findViewById(R.id.ivProfileImage);
        nameText = (TextView) findViewById(R.id.txtName);

        ((GradientDrawable) (imageBackground.getBackground())).setColor(Color.parseColor(helper.getPreference(Utility.PRIMARY_COLOR)));

        // Joins first and last name with a space only when the last name is set. An empty first
        // name with a last name set gives a leading space, so the first character is not a letter
        // and the generic placeholder is used.
        String fullName = (helper.getPreference(Utility.FIRST_NAME).isEmpty() ? "" : helper.getPreference(Utility.FIRST_NAME));

        if (!helper.getPreference(Utility.LAST_NAME).isEmpty()) {
            fullName = fullName + " " + helper.getPreference(Utility.LAST_NAME);
        }

        nameText.setText(Html.fromHtml(fullName));

        String placeholderUrl = "";

        // The placeholder image carries the uppercase initial only when the name starts with a
        // letter.
        if (!fullName.equals("")) {
            String firstLetterOfName = "" + fullName.charAt(0);
            if (GeneralHelper.isLetter(firstLetterOfName)) {
                placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, (firstLetterOfName.toUpperCase()), true);
            } else {
                placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
            }
        } else {
            placeholderUrl = GeneralHelper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
        }

        // Empty when no profile picture is stored; otherwise it is the thumbnail path on
        // ApiClient.BASE_URL.
        String profileThumbUrl = (helper.getPreference(Utility.PROFILE_ORIGINAL).isEmpty() ? "" : ApiClient.BASE_URL + "profile/thumb/" + helper.getPreference(Utility.PROFILE_ORIGINAL));

        RequestBuilder<Bitmap> requestBuilder;


        // The placeholder is loaded as a thumbnail and shows until the profile picture arrives.
        // With no profile picture, the placeholder is both the request and its thumbnail.
        if (!placeholderUrl.isEmpty()) {
            if (!profileThumbUrl.isEmpty()) {
                requestBuilder = Glide.with(activity)
                        .asBitmap()
                        .load(profileThumbUrl).thumbnail(Glide.with(activity).asBitmap().load(placeholderUrl));
            } else {
                requestBuilder = Glide.with(activity)
                        .asBitmap()
                        .load(placeholderUrl).thumbnail(Glide.with(activity).asBitmap().load(placeholderUrl));
            }

            requestBuilder.into(profileImage);
        } else {
            if (!profileThumbUrl.isEmpty()) {
                requestBuilder = Glide.with(activity)
                        .asBitmap()
                        .load(profileThumbUrl);
                requestBuilder.into(profileImage);
            }
        }


        // Each attachment tile and its icon are shown only when attachmentType contains the
        // matching kind.
        if (attachmentType.contains("PHOTO")) {
            photoOption.setVisibility(View.VISIBLE);
            photoIcon.setVisibility(View.VISIBLE);
        } else {
            photoOption.setVisibility(View.GONE);
            photoIcon.setVisibility(View.GONE);
        }
        if (attachmentType.contains("VIDEO")) {
            videoOption.setVisibility(View.VISIBLE);
            videoIcon.setVisibility(View.VISIBLE);

        } else {
            videoOption.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);

        }

        if (attachmentType.contains("SELFIE")) {
            selfieOption.setVisibility(View.VISIBLE);
            selfieIcon.setVisibility(View.VISIBLE);
        } else {
            selfieOption.setVisibility(View.GONE);
            selfieIcon.setVisibility(View.GONE);

        }

        // When no kind is allowed, the whole selection row is hidden.
        if (attachmentType.contains("SELFIE") || attachmentType.contains("VIDEO") || attachmentType.contains("PHOTO")) {
            bottomSelection.setVisibility(View.VISIBLE);
        } else {
            photoOption.setVisibility(View.GONE);
            photoIcon.setVisibility(View.GONE);
            videoOption.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);
            selfieOption.setVisibility(View.GONE);
            selfieIcon.setVisibility(View.GONE);
            bottomSelection.setVisibility(View.GONE);
        }

        // Initial allow flags for the URL scan; the post handler recomputes them from
        // attachmentType.
        if (attachmentType.contains("VIDEO")) {
            attachmentTypeAllowVideo = true;
        } else {
            attachmentTypeAllowVideo = false;
        }

        if (attachmentType.contains("SELFIE") || attachmentType.contains("PHOTO")) {
            attachmentTypeAllowPhoto = true;
        } else {
            attachmentTypeAllowPhoto = false;
        }
    }

    /**
     * Deletes any trimmed temporary videos that still exist, then releases the static reference
     * and the chosen media.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (trimmedFiles != null && trimmedFiles.size() > 0) {
            for (int i = 0; i < trimmedFiles.size(); i++) {
                File file = new File(trimmedFiles.get(i));
                if (file.exists()) {
                    if (file.delete()) {
                        System.out.print(("Trimmed file is deleted"));
                    } else {
                        System.out.print(("Trimmed file not found"));
                    }
                }
            }

        }
        // Set to null so the static field no longer reaches a destroyed screen.
        activeInstance = null;
        mediaFile = null;
    }

    @Override
    public void onFocusChange(View view, boolean b) {

    }

    /**
     * Resumes the pick that a permission request interrupted, keyed by request code. Code 1 comes
     * from requestMissingPermissions and code 102 from requestStoragePermissionAndPick; code 101
     * checks only its first result. Refusals show a dialog that can open the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {

        switch (requestCode) {
            case 1: {
                // requestMissingPermissions asks only for what is missing, so grantResults can
                // hold one, two or three entries. When this exact two-entry test fails, the next
                // condition decides by asking the system directly about all three permissions.
                boolean allGranted = grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (allGranted)
                    if (pickerType.equalsIgnoreCase("video")) {
                        openVideoCamera();
                    } else {
                        openCameraIntent();
                    }
                else if (grantResults.length > 0
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (pickerType.equalsIgnoreCase("video")) {
                        openVideoCamera();
                    } else {
                        openCameraIntent();
                    }
                } else {
                    // permissions lists every name requested in this round, not only the refused
                    // ones, so the camera message appears whenever CAMERA was part of the request.
                    String permission = "";
                    for (String per : permissions) {
                        permission += "\n" + per;
                    }
                    // permissions list of don't granted permission
                    if (permission.contains("CAMERA")) {
                        helper.showPermissionDialog(this, this,
                                getResources().getString(R.string.permission),
                                getResources().getString(R.string.camera_permission_msg),
                                getResources().getString(R.string.settings), getResources().getString(R.string.cancel),
                                new DialogActionListener() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onConfirm() {
                                        // Opens this app's page in system settings, where the user
                                        // can grant the permission by hand.
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                });
                    } else {
                        helper.showPermissionDialog(this, this,
                                getResources().getString(R.string.permission),
                                getResources().getString(R.string.storage_permission_for_photo_msg),
                                getResources().getString(R.string.settings), getResources().getString(R.string.cancel),
                                new DialogActionListener() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onConfirm() {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                });
                    }
                }
                return;
            }
            // Grants for a single-permission request: the first result alone decides whether the
            // camera opens.
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pickerType.equalsIgnoreCase("video")) {
                        openVideoCamera();
                    } else {
                        openCameraIntent();
                    }
                } else {
                    helper.showPermissionDialog(this, this,
                            getResources().getString(R.string.permission),
                            getResources().getString(R.string.camera_permission_msg),
                            getResources().getString(R.string.settings), getResources().getString(R.string.cancel),
                            new DialogActionListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                }
                return;
            }
            case 102: {


                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pickerType.equalsIgnoreCase("video")) {
                        openMediaPicker("video");
                    } else {
                        // Passes "image", which openMediaPicker treats as a picture because only
                        // "video" selects the video picker.
                        openMediaPicker("image");
                    }
                } else {
                    helper.showPermissionDialog(this, this,
                            getResources().getString(R.string.permission),
                            getResources().getString(R.string.storage_permission_for_photo_msg),
                            getResources().getString(R.string.settings), getResources().getString(R.string.cancel),
                            new DialogActionListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the stored locale again on every return to the screen.
        LocaleHelper.setLocale(this);
    }

    /**
     * Updates the counter and the post button. The counter shows the untrimmed length, while the
     * button compares the trimmed length. With maxChar 10, "abcdefghij " shows 11 in red, yet its
     * trimmed length of 10 leaves the button enabled.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        int maxChars = charSequence.toString().length();
        typedCharText.setText("" + maxChars);
        maxCharText.setText("/" + maxChar);

        // The counter turns red once the typed count passes maxChar. typedCharText was set just
        // above, so parsing it cannot fail, but a non-numeric maxChar would throw here.
        if (maxChar != null && !maxChar.isEmpty() && Integer.parseInt(typedCharText.getText().toString()) > Integer.parseInt(maxChar)) {
            typedCharText.setTextColor(Color.RED);
        } else {
            typedCharText.setTextColor(getResources().getColor(R.color.textPrimary));
        }


        // Empty text enables the button only while the photo or native-video frame is visible.
        // This rule does not check minChar, unlike the pick handlers.
        if (postEditText.getText().toString().isEmpty()) {
            if (mediaFrame.getVisibility() == View.VISIBLE) {
                postButton.setEnabled(true);
                postButton.setTextColor(getResources().getColor(R.color.white));
            } else {
                postButton.setEnabled(false);
                postButton.setTextColor(getResources().getColor(R.color.white_translucent));
            }
        } else {
            if (maxChar != null && !maxChar.isEmpty() && postEditText.getText().toString().trim().length() > Integer.parseInt(maxChar)) {
                postButton.setEnabled(false);
                postButton.setTextColor(getResources().getColor(R.color.white_translucent));

            } else {
                postButton.setEnabled(true);
                postButton.setTextColor(getResources().getColor(R.color.white));
            }
        }

        // Any edit allows another post attempt.
        isPosting = false;
    }


    /**
     * Starts the system video recorder with request code 1. That code is also used for the
     * permission request, but the two results arrive through different callbacks: onActivityResult
     * here and onRequestPermissionsResult there.
     */
    public void openVideoCamera() {
        Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoCaptureIntent.putExtra("from", "video");
        startActivityForResult(videoCaptureIntent, 1);
    }

    /**
     * Switches the entry to an embedded video by setting postType, mediaSource and videoID for the
     * post handler, then swaps the media frame for the embed frame and plays the video in the
     * WebView.
     */
    public void playYoutubeVideo(String videoId) {
        postType = "VIDEO";
        mediaSource = "YOUTUBE";
        videoID = videoId;
        youtubeFrame.setVisibility(View.VISIBLE);
        mediaFrame.setVisibility(View.GONE);
        // Stops afterTextChanged from scanning again until ivCloseYoutube or ivCloseLink sets this
        // back to false.
        isLinkPreviewActive = true;
        String videoURL = "https://www.youtube.com/embed/" + videoId;
        System.out.println("Something in videoURL -- " + videoURL);

        // Opens a page that loads the iframe player script, creates a player bound to the iframe
        // with id playerId, and calls playVideo once the player reports ready. The iframe's src
        // attribute is left open for the embed address.
        final String framePre = "<html><head><meta name=viewport content='width=device-width, initial-scale=1.0,text/html,charset=utf-8' ></head><body style='margin:0px;padding:0px;'><script type='text/javascript' src='https://www.youtube.com/iframe_api'></script><script type='text/javascript'>function onYouTubeIframeAPIReady(){ytplayer=new YT.Player('playerId',{events:{onReady:onPlayerReady}})}function onPlayerReady(a){a.target.playVideo();}</script><iframe style=background-color:black; id='playerId' type='text/html' width='100%' height='100%' src='";
        // Closes the src with query flags that enable the JS API, inline playback and autoplay,
        // then closes the iframe and the page.
        final String framePost = "?enablejsapi=1&rel=0&showinfo=0&playsinline=1&autoplay=1' frameborder='0' allowfullscreen></body></html>";
        // Given no progress bar, the client only makes the WebView visible when the page finishes.
        ProgressWebViewClient client = new ProgressWebViewClient(null, videoWebView, "");

        videoWebView.getSettings().setLoadWithOverviewMode(true);
        videoWebView.getSettings().setUseWideViewPort(true);
        videoWebView.getSettings().setBuiltInZoomControls(true);
        videoWebView.getSettings().setSupportZoom(false);
        videoWebView.setWebViewClient(client);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Autoplay from onPlayerReady needs playback without a user gesture, a setting
            // available from API 17.
            videoWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        videoWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Set WebChromeClient
        videoWebView.setWebChromeClient(new FullscreenChromeClient());
        videoWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // chromium, enable hardware acceleration
            videoWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        } else {
            // older android version, disable hardware acceleration
            videoWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // JavaScript must be enabled for the iframe API script and the ready callback in the page.
        videoWebView.getSettings().setJavaScriptEnabled(true);

        // The base URL gives the inline page a YouTube origin instead of the default blank one.
        videoWebView.loadDataWithBaseURL("https://youtube.com", framePre + videoURL + framePost, "text/html", "utf-8", null);
    }

    /**
     * Returns the app-private "compressed image" folder under getFilesDir and creates it when
     * missing. Photo picks compress into it, and video picks require it to exist before trimming.
     */
    public String getCompressedImageDir() {
        String str = getFilesDir().getAbsolutePath() + File.separator + "compressed image";
        File file = new File(str);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath();
    }

    /**
     * Logs each key code, then dispatches normally, so key handling is unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("key pressed", String.valueOf(event.getKeyCode()));
        return super.dispatchKeyEvent(event);
    }

    /**
     * Volley success path. Fills the preview views from the parsed page, sets postType to LINKS
     * and marks the preview active, so afterTextChanged stops scanning until a close button resets
     * it. A null document changes nothing.
     */
    public void applyLinkPreview(Document document) {

        if (document != null) {

            postType = "LINKS";

            Elements shortcutIcon, iconTags, ogAppl, metaTags, metaDesc, dcDescriptionTags, appleItunesTags;

            // The flags are set first so that an edit during the Glide loads below cannot start
            // another fetch.
            isFetching = false;
            isLinkPreviewActive = true;
            linkProgress.setVisibility(View.GONE);
            linkImage.setVisibility(View.VISIBLE);
            linkDescText.setVisibility(View.VISIBLE);
            linkTitleText.setVisibility(View.VISIBLE);
            linkUrlText.setVisibility(View.VISIBLE);
            shortcutIcon = document.select("link[rel=\"shortcut icon\"]");
            iconTags = document.select("link[rel=\"icon\"]");
            document.select("link[rel=\"icon\"]");
            ogAppl = document.select("link[rel=\"apple-touch-icon-precomposed\"]");
            metaTags = document.select("meta");
            Log.e("Async", "OG TAG META SIZE -> " + metaTags.size());
            document.select("[src]");
            metaDesc = document.select("meta[name=description]");
            dcDescriptionTags = document.select("meta[name=dc.description]");
            appleItunesTags = document.select("meta[name=apple-itunes]");
            isLinkImage = false;
            if (metaDesc.size() > 0) {
                metaDesc.get(0).attr("content");
            }

            Log.e("Async", "metaDc's size is " + dcDescriptionTags.size());
            String description;
            // description starts from the dc.description tag. The meta loop below overwrites it
            // with each tag it visits, so the last tag visited before the loop ends decides the
            // final text.
            if (dcDescriptionTags.size() > 0) {
                description = dcDescriptionTags.get(0).attr("content");
            } else {
                description = "";
            }
            if (metaTags.size() > 0) {

                Iterator<Element> itr = metaTags.iterator();
                while (itr.hasNext()) {

                    Element htmlMetaTag = itr.next();
                    // The first meta tag with "image" in its property or name and an absolute http
                    // or https content address wins and stops the loop. An image tag with a
                    // relative address is skipped.
                    if (htmlMetaTag.attr("property").contains("image") || htmlMetaTag.attr("name").contains("image")) {

                        String imageUrl = htmlMetaTag.attr("content");
                        if (imageUrl.toLowerCase().contains("http://") || imageUrl.toLowerCase().contains("https://")) {

                            Glide.with(appContext).load(imageUrl).into(linkImage);
                            linkImageURL = imageUrl;

                            isLinkImage = true;
                            break;
                        }
                    } else {
                        String newLogo = shortcutIcon.attr("href");

                        if (!newLogo.toLowerCase().contains("http://")) {
                            if (!newLogo.toLowerCase().contains("https://")) {
                                if (!newLogo.toLowerCase().contains("www.")) {
                                    if (!newLogo.toLowerCase().contains(currentUrl.toLowerCase())) {
                                        newLogo = baseURL + newLogo;
                                    }
                                }
                            }
                        }

                        System.out.println("Something with new logo - " + newLogo);
                        Glide.with(appContext).load(newLogo).into(linkImage);
                        linkImageURL = newLogo;
                        isLinkImage = true;
                    }

                    if (htmlMetaTag.attr("name").contains("description")) {
                        description = htmlMetaTag.attr("content");
                    } else {
                        description = "";
                    }

                }
            }


            String encoded = "";
            if (currentUrl.toLowerCase().contains("http://")) {
                encoded = currentUrl.replaceFirst("http://", "");
            } else {
                if (currentUrl.toLowerCase().contains("https://")) {
                    encoded = currentUrl.replaceFirst("https://", "");
                }
            }

            linkUrlText.setText(encoded);
            if (document.title() != null && document.title().length() > 0) {
                linkTitleText.setText(document.title());
                linkTitleText.setVisibility(View.VISIBLE);
            } else {
                linkTitleText.setText("");
                linkTitleText.setVisibility(View.GONE);
            }
            linkDescText.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);
            linkDescText.setText(description);


            // The icon fallbacks run only when neither a meta image nor a logo was chosen: the
            // apple-touch-icon-precomposed href first, then the apple-itunes meta data-src,
            // otherwise the image is cleared.
            if (!isLinkImage) {

                if (ogAppl.size() > 0) {
                    Log.e("Async", "Got Link Apple Link Size " + ogAppl.size() + " URL => " + currentUrl);
                    String imageUrl = ogAppl.get(0).attr("href");
                    if (imageUrl.toLowerCase().contains("https://") || imageUrl.toLowerCase().contains("http://")) {

                        Glide.with(appContext).load(imageUrl).into(linkImage);
                        linkImageURL = imageUrl;


                    } else {
                        // make the relative icon path absolute against the page URL
                        if (imageUrl.startsWith("/")) {
                            if (currentUrl.charAt(currentUrl.length() - 1) == '/') {
                                imageUrl = currentUrl.substring(0, currentUrl.length() - 1) + imageUrl;
                            } else {
                                imageUrl = currentUrl + imageUrl;
                            }

                        } else {
                            if (currentUrl.charAt(currentUrl.length() - 1) != '/') {
                                imageUrl = currentUrl + "/" + imageUrl;
                            } else {
                                imageUrl = currentUrl + imageUrl;
                            }

                        }

                        Log.e("Async", "Got new Image link " + imageUrl);

                        Glide.with(appContext).load(imageUrl).into(linkImage);
                        linkImageURL = imageUrl;
                    }
                    // Set for absolute and resolved relative icon addresses alike.
                    isLinkImage = true;


                } else if (appleItunesTags.size() > 0) {

                    Log.e("Async", "Got Apple Link Size " + appleItunesTags.size() + " URL => " + currentUrl);
                    String imageUrl = appleItunesTags.get(0).attr("data-src");
                    Log.e("Async", "Got Image link " + imageUrl);

                    // Checking for "http" already covers "https"; only values with neither are
                    // joined to currentUrl, which must be non-empty because its last character is
                    // read.
                    if (!imageUrl.toLowerCase().contains("http") && !imageUrl.toLowerCase().contains("https")) {
                        if (imageUrl.startsWith("/")) {
                            if (currentUrl.charAt(currentUrl.length() - 1) == '/') {
                                imageUrl = currentUrl.substring(0, currentUrl.length() - 1) + imageUrl;
                            } else {
                                imageUrl = currentUrl + imageUrl;
                            }

                        } else {
                            if (currentUrl.charAt(currentUrl.length() - 1) != '/') {
                                imageUrl = currentUrl + "/" + imageUrl;
                            } else {
                                imageUrl = currentUrl + imageUrl;
                            }

                        }

                        Log.e("Async", "Got new Image link " + imageUrl);
                    }
                    Glide.with(appContext).load(imageUrl).into(linkImage);
                    linkImageURL = imageUrl;
                    isLinkImage = true;
                } else {
                    if (iconTags.size() <= 0) {
                        shortcutIcon.size();
                    }
                    linkImageURL = "";
                    linkImage.setImageDrawable(null);
                    linkImage.setBackground(null);
                }
            }

            // Hides the spinner again; the views were already switched at the start of the method.
            linkProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the inherited description unchanged.
     */
    @Override
    public String toString() {
        return super.toString();
    }

}
