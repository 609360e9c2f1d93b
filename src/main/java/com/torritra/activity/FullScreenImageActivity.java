/*
 * Shows one image full screen, or a swipeable set of images in a pager, under an optional caption
 * that can be expanded over a blurred copy of the image. onCreate reads the intent extras, binds
 * views through initViews and then picks pager mode (image_type "MULTIPLE" with a non-empty
 * image_urls list) or single mode, where Glide fills fullBitmap in the background while
 * ImageDisplayer shows the image. A popup menu offers save and share; each records its choice in
 * action before checkStoragePermission. If permission must be requested,
 * onRequestPermissionsResult replays that action. Pager images are fetched again from URLs built
 * from ApiClient.BASE_URL and a stored folder name, while single mode reuses fullBitmap.
 */
package com.torritra.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.torritra.agenda.ImagePagerAdapter;
import com.torritra.api.ApiClient;
import com.torritra.application.ImageDisplayer;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.TwoLevelCircularProgressBar;
import com.torritra.helper.Utility;
import com.torritra.helper.ZoomLayoutView;
import com.torritra.listener.DialogActionListener;
import com.torritra.preview.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class FullScreenImageActivity extends AppCompatActivity {
    private ImageView imageView,imgClose,imgMore,blurView;
    private ZoomLayoutView zoomLayout;
    /**
     * Decoded copy of the single image, filled by the Glide submit listener in onCreate. Save and
     * share in single mode read it, and collapsing the caption puts it back on screen. It stays
     * null until that load succeeds, and expanding the caption overwrites it with whatever bitmap
     * imageView shows at that moment.
     */
    private Bitmap fullBitmap = null;
    private Bitmap blurredBitmap = null;
    private RequestOptions requestOptions;
    private Activity activity;
    private Context context;
    /**
     * Holds "save" or "share" for the latest menu choice, so onRequestPermissionsResult can resume
     * the same action once the storage permission is granted.
     */
    private String action = "";
    private LinearLayout linReadMore;
    private TextView txtCaption, txtReadMore;
    private ViewPager viewPager;
    /**
     * These default to empty strings so the isEmpty and equals checks in onCreate work when an
     * extra is absent.
     */
    private String imageUrl = "", caption = "", imageType = "";
    /**
     * In pager mode this holds the entries that get appended to a folder path to build download
     * URLs. It is replaced by the list from the extras when that key is present, and that list may
     * be null.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private String cameFrom = "";
    /**
     * A value of -1 means no start page was passed, so the pager stays on its first item.
     */
    private int position = -1;
    private ProgressBar progressBar;
    private GeneralHelper helper;
    private TwoLevelCircularProgressBar circularProgressBar;
    /**
     * Shared by the three download tasks. Each task resets it to null before it starts, so a
     * failed fetch leaves it null and the post-execute step then stores and shares nothing.
     */
    private Bitmap downloadedBitmap = null;


    /**
     * Must run after setContentView, since every lookup here needs the inflated layout, and after
     * the extras are read, because the visibility of the more button depends on cameFrom. The
     * THEME_COLOR preference must hold a string that Color.parseColor accepts, or the parse throws
     * before the views are set up.
     */
    private void initViews() {
        helper = new GeneralHelper(getApplicationContext());
        progressBar = findViewById(R.id.image_progress);
        imageView = findViewById(R.id.ivFullScreen);
        zoomLayout = findViewById(R.id.ivZoomVIew);
        imgClose = findViewById(R.id.imgClose);
        imgMore = findViewById(R.id.imgMore);
        linReadMore = findViewById(R.id.linReadMore);
        txtCaption = findViewById(R.id.txtCaption);
        blurView = findViewById(R.id.blurView);
        txtReadMore = findViewById(R.id.txtReadMore);
        viewPager = findViewById(R.id.viewPagerPhoto);
        circularProgressBar = findViewById(R.id.circularProgressBar);
        circularProgressBar.setProgressValue(0);
        circularProgressBar.setProgressValue2(100);
        circularProgressBar.setProgressColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);
        // Hides the save/share menu entirely when the screen was opened from
        // AttendeeProfileActivity.
        imgMore.setVisibility(cameFrom.equalsIgnoreCase("AttendeeProfileActivity") ? View.GONE : View.VISIBLE);
    }

    /**
     * Registers an image already stored by insertImage. A null or empty path skips the insert, and
     * any exception is swallowed. The "saved" snackbar is shown only when the path is set.
     */
    public void saveImageToGallery(String path, Context context, Bitmap bitmap) {

        // The insert is wrapped so that a failing content resolver call cannot stop the method.
        // The snackbar check below runs either way.
        try {
            if (path != null && !path.isEmpty()) {
                ContentValues values = new ContentValues();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                }
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                values.put(MediaStore.Images.Media.DATA, path);
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {

        }


        if (path == null || path.isEmpty()) {
            return;
        }
        // The snackbar is anchored to the first child of the window's content frame, which is the
        // root view of the full_screen_alert layout.
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        helper.showSnackbar(viewGroup, getApplicationContext().getResources().getString(R.string.image_saved_msg));
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the request
     * with code 550 and returns false, so callers stop and the work continues in
     * onRequestPermissionsResult under that same code.
     */
    public boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{WRITE_EXTERNAL_STORAGE},
                    550);
            return false;
        } else {
            // Permission has already been granted
            return true;
        }
    }

    @Override
    protected void attachBaseContext(Context newbase) {
        // Wraps the base context with LocaleHelper so every resource this activity resolves uses
        // the app's chosen locale.
        super.attachBaseContext(LocaleHelper.setLocale(newbase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which Android enforces by
        // throwing. The fullscreen flag hides the status bar for this window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        new GeneralHelper(this).initActivity(this, this);
        setContentView(R.layout.full_screen_alert);
        activity = this;
        context = getApplicationContext();
        // Each key is read only when present, so an absent extra keeps the field default. For
        // example, with no "position" extra, position stays -1.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.get("image_url") != null)
                imageUrl = extras.getString("image_url", "");
            if (extras.get("caption") != null)
                caption = extras.getString("caption", "");
            if (extras.get("title") != null) {
                extras.getString("title", "");
            }
            if (extras.get("camefrom") != null)
                cameFrom = extras.getString("camefrom", "");
            if (extras.get("placeholder") != null) {
                extras.getString("placeholder", "");
            }
            if (extras.get("image_type") != null)
                imageType = extras.getString("image_type", "");
            if (extras.get("image_urls") != null)
                imageUrls = extras.getStringArrayList("image_urls");
            if (extras.get("position") != null)
                position = extras.getInt("position", -1);
        }
        // These immersive flags hide the status and navigation bars. The layout flags let the
        // content draw behind those bars so the view does not jump when they reappear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        initViews();
        requestOptions = (cameFrom.equalsIgnoreCase("AttendeeProfileActivity") ? new RequestOptions() : new RequestOptions())
                .error(R.drawable.section_image_placeholde_square)
                .priority(Priority.HIGH);
        // Both tests must hold for pager mode. An image_type of "MULTIPLE" with an empty list
        // falls through to the single-image branch and uses imageUrl.
        if (imageType != null && imageType.equals("MULTIPLE") && imageUrls != null && imageUrls.size() > 0) {

            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(activity,
                    context, cameFrom, imageUrls);
            viewPager.setAdapter(imagePagerAdapter);
            zoomLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            // Opens the pager on the page the caller passed. Without a position extra, the first
            // page is shown.
            if (position != -1)
                viewPager.setCurrentItem(position);
        } else {
            if (!imageUrl.isEmpty()) {
                zoomLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                // Using the URL as the transition name lets a shared-element transition started
                // with the same name map onto this view. The placeholder branch uses a fixed name
                // instead.
                ViewCompat.setTransitionName(imageView, imageUrl);
                // Callers from exhibitorProfile pass only a file name, which is expanded here into
                // a full product URL. Every other caller's imageUrl is loaded exactly as given.
                if (cameFrom.equalsIgnoreCase("exhibitorProfile")) {
                    imageUrl = ApiClient.BASE_URL + "exhibitor/products/" + helper.getPreference(Utility.EXHIBITOR_FOLDER) + "/" + 400 + "/" + imageUrl;
                }
                // This request has no target; it exists only to capture the decoded bitmap into
                // fullBitmap for save and share. Both callbacks return false so Glide carries on
                // normally, and after a failed load fullBitmap stays null, so single-mode save and
                // share do nothing.
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(imageUrl)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                fullBitmap = resource;
                                return false;
                            }
                        }).submit();
                // The visible image is loaded separately through ImageDisplayer, with the circular
                // progress view and the error placeholder from requestOptions.
                ImageDisplayer imageDisplayer = new ImageDisplayer(imageView, circularProgressBar);
                imageDisplayer.display(imageUrl, requestOptions, activity, context);
            } else {
                ViewCompat.setTransitionName(imageView, "NotAvailable");
                imageView.setImageResource(R.drawable.section_image_placeholde_square);
            }
        }
        // Html.fromHtml collapses plain line breaks, so each newline becomes a br tag after
        // trimming. For example, " A\nB " becomes "A<br>B" and shows as two lines.
        if (caption != null && !caption.equals("")) {
            linReadMore.setVisibility(View.VISIBLE);
            txtCaption.setVisibility(View.VISIBLE);
            caption = caption.trim();
            caption = caption.replace("\n", "<br>");
            txtCaption.setText(Html.fromHtml(caption));
        } else {
            linReadMore.setVisibility(View.GONE);
            txtCaption.setVisibility(View.GONE);
            txtCaption.setText("");
        }
        // A new popup is inflated on every tap, so no menu state carries over between openings.
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final PopupWindow popup;

                popup = new PopupWindow(view.getContext());
                LayoutInflater layoutInflater = (LayoutInflater) view.getContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.layout_popup_menu_image, null);
                popup.setFocusable(true);
                popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popup.setOutsideTouchable(true);
                popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                popup.setContentView(popupView);
                // the menu opens above the anchor when the anchor is below two thirds of the screen height, otherwise below it


                // Get location of the anchor view on screen
                int[] location = new int[2];

                imgMore.getLocationInWindow(location);

                // Y position of the anchor view
                int position_Y = location[1];

                System.out.println("Position Y:" + position_Y);

                // Get screen height
                Resources resources = getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                // The multiplication runs before the integer division. For example, with
                // heightPixels of 1920 this gives 1280, so an anchor whose top is lower than 1280
                // px opens the menu upward.
                int Height = ((int) (displayMetrics.heightPixels * 2 / 3));
                System.out.println("Height:" + Height);
                // Decide top or bottom
                int offsetY = imgMore.getHeight() - (int) getResources().getDimension(R.dimen._21sdp);
                int popupHeight = popup.getContentView().getMeasuredHeight();
                System.out.println("Menu:" + popupHeight);
                // The upward case shifts the menu by a fixed 620 px rather than by a measured menu
                // height.
                if (position_Y > Height) {
                    // The popup menu will be on top of the anchor view

                    popup.showAsDropDown(imgMore, 0, -620);
                    System.out.println("Open Top");
                } else {
                    // The popup menu will be below the anchor view
                    popup.showAsDropDown(imgMore, 0, -offsetY);
                    System.out.println("Open Bottom");
                }
                LinearLayout share =(LinearLayout)popup.getContentView().
                        findViewById(R.id.menuImageShare);
                LinearLayout Download =(LinearLayout)popup.getContentView().
                        findViewById(R.id.menuImageDownload);
                // The popup is dismissed first so it does not stay over the progress bar or the
                // permission dialog. Then "save" is recorded before the permission check so a
                // later grant can resume it.
                Download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();


                        action = "save";
                        if (checkStoragePermission()) {
                            // This pager-mode test is the same one used by share and by
                            // onRequestPermissionsResult. All of them need to match, or save and
                            // share would choose different image sources.
                            if (imageUrls != null && imageUrls.size() > 0 && viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
                                // Guards the current page index against the list size before get
                                // is called.
                                if (imageUrls.size() > viewPager.getCurrentItem()) {

                                    // Builds the same URL scheme as sharePagerImage and the
                                    // permission-result path. For example, with folder "f" and the
                                    // entry "a.jpg", the URL is BASE_URL + "feed/f/a.jpg", and
                                    // exhibitor images use the products path instead.
                                    String url = ApiClient.BASE_URL + "feed/" +
                                            helper.getPreference(Utility.FEED_FOLDER) + "/" +
                                            imageUrls.get(viewPager.getCurrentItem());
                                    if (cameFrom.equalsIgnoreCase("exhibitorProfile")) {
                                        url = ApiClient.BASE_URL + "exhibitor/products/" +
                                                helper.getPreference(Utility.EXHIBITOR_FOLDER) + "/" + 400 + "/" + imageUrls.get(viewPager.getCurrentItem());
                                    }
                                    String finalUrl = url;
                                    downloadedBitmap = null;
                                    // onPreExecute and onPostExecute run on the main thread and
                                    // toggle the progress bar. doInBackground runs off it, which
                                    // Glide's blocking get requires.
                                    new AsyncTask() {

                                        @Override
                                        protected Object doInBackground(Object[] objects) {
                                            try {
                                                // A failed or interrupted download is only printed.
                                                // downloadedBitmap then stays null, and
                                                // onPostExecute hides the progress bar without
                                                // saving.
                                                downloadedBitmap = Glide.with(activity)
                                                        .asBitmap()
                                                        .load(finalUrl)
                                                        .submit().get();
                                            } catch (ExecutionException e) {
                                                e.printStackTrace();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Object o) {
                                            super.onPostExecute(o);
                                            progressBar.setVisibility(View.GONE);
                                            if (downloadedBitmap != null) {

                                                // insertImage returns null when storing fails.
                                                // saveImageToGallery then skips its insert and shows
                                                // no message.
                                                String path = MediaStore.Images.Media.insertImage(getContentResolver(), downloadedBitmap, "new_picture" + helper.getCurrentTimeMillis(), getResources().getString(com.torritra.preview.R.string.app_name) + " Images");
                                                saveImageToGallery(path, getApplicationContext()
                                                        , downloadedBitmap);
                                            }
                                        }

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                            progressBar.setVisibility(View.VISIBLE);
                                        }
                                    }.execute();
                                }
                            } else {
                                // Single mode saves the bitmap captured when the image loaded. If
                                // that load failed, or the caption blur replaced fullBitmap, this
                                // path saves nothing or saves the current copy.
                                if (fullBitmap != null) {
                                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), fullBitmap, "new_picture" + helper.getCurrentTimeMillis(), getResources().getString(com.torritra.preview.R.string.app_name) + " Images");
                                    saveImageToGallery(path, getApplicationContext(), fullBitmap);
                                }
                            }
                        }
                    }
                });
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();

                        // Recorded before the permission check, so that a grant from the dialog
                        // resumes sharing rather than saving.
                        action = "share";
                        if (checkStoragePermission()) {
                            if (imageUrls != null && imageUrls.size() > 0 && viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
                                sharePagerImage();

                                } else {
                            // Single-mode share stores fullBitmap with insertImage, titled with
                            // the app name plus " Images", and then offers the content URI that
                            // comes back. A null path from a failed store means no chooser is
                            // shown.
                            if (fullBitmap != null) {
                                String path = MediaStore.Images.Media.insertImage(getContentResolver(), fullBitmap, getResources().getString(com.torritra.preview.R.string.app_name) + " Images", null);
                                if (path != null) {
                                    Uri finalUri = Uri.parse(path);
                                    if (finalUri != null) {
                                        Intent i = new Intent(Intent.ACTION_SEND);
                                        i.setType("image/jpeg");
                                        i.putExtra(Intent.EXTRA_STREAM, finalUri);
                                        startActivity(Intent.createChooser(i, "Share Image"));
                                    }
                                }
                            }
                        }
                    }}
                });

            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to the previous screen. The window flags set here belong only
                // to this activity.
                FullScreenImageActivity.this.finish();
            }
        });


        // Posting delays the check until after layout, because getLineCount returns 0 before the
        // text has been laid out. Captions longer than two lines are clamped and get a "read more"
        // toggle.
        txtCaption.post(new Runnable() {
            @Override
            public void run() {
                if (txtCaption.getLineCount() > 2) {
                    txtCaption.setMaxLines(2);
                    txtReadMore.setVisibility(View.VISIBLE);
                } else {
                    txtReadMore.setVisibility(View.GONE);
                }
            }
        });


        txtReadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A max-lines value above 2 marks the expanded state, since expanding sets
                // Integer.MAX_VALUE. Collapsing puts the unblurred fullBitmap back on screen.
                if (txtCaption.getMaxLines() > 2) {

                    txtCaption.setMaxLines(2);
                    txtReadMore.setText(getResources().getString(R.string.read_more));
                    blurView.setVisibility(View.GONE);
                    try {
                        imageView.setImageBitmap(fullBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    txtCaption.setMaxLines(Integer.MAX_VALUE);
                    txtReadMore.setText(getResources().getString(R.string.read_less));
                    txtReadMore.setFocusableInTouchMode(true);
                    txtCaption.setFocusableInTouchMode(true);
                    blurView.setVisibility(View.VISIBLE);
                    try {
                        // The current bitmap is captured before blurring so that collapsing can
                        // restore it. If the drawable is not a BitmapDrawable, the cast throws,
                        // the exception is printed, and the image is left as it was.
                        fullBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        // The blurred copy is kept in blurredBitmap and only shown. fullBitmap
                        // keeps the sharp version.
                        blurredBitmap = helper.blurBitmap(getApplicationContext(), fullBitmap, 10);
                        imageView.setImageBitmap(blurredBitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Tapping the blur overlay runs the same toggle as the read-more label, so the two
        // listeners have to be changed together.
        blurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (txtCaption.getMaxLines() > 2) {

                    txtCaption.setMaxLines(2);
                    txtReadMore.setText(getResources().getString(R.string.read_more));
                    blurView.setVisibility(View.GONE);
                    try {
                        imageView.setImageBitmap(fullBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    txtCaption.setMaxLines(Integer.MAX_VALUE);
                    txtReadMore.setText(getResources().getString(R.string.read_less));
                    txtReadMore.setFocusableInTouchMode(true);
                    txtCaption.setFocusableInTouchMode(true);
                    blurView.setVisibility(View.VISIBLE);
                    try {
                        fullBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        blurredBitmap = helper.blurBitmap(getApplicationContext(), fullBitmap, 10);
                        imageView.setImageBitmap(blurredBitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * Shares the pager's current image: downloads it, stores it with insertImage and offers the
     * stored copy to a share chooser.
     */
    private void sharePagerImage() {
        // Does nothing when the current page index is past the end of imageUrls.
        if (imageUrls.size() > viewPager.getCurrentItem()) {
            downloadedBitmap = null;

            // Uses the same URL scheme as the save path, so a shared image and a saved image come
            // from the same address.
            String downloadUrl = ApiClient.BASE_URL + "feed/" +
                    helper.getPreference(Utility.FEED_FOLDER) + "/" +
                    imageUrls.get(viewPager.getCurrentItem());
            if (cameFrom.equalsIgnoreCase("exhibitorProfile")) {
                downloadUrl = ApiClient.BASE_URL + "exhibitor/products/" +
                        helper.getPreference(Utility.EXHIBITOR_FOLDER) + "/" + 400 + "/" + imageUrls.get(viewPager.getCurrentItem());
            }
            String finalDownloadUrl = downloadUrl;
            // The progress bar is shown before the blocking Glide download runs off the main
            // thread. The result is stored and shared back on the main thread.
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] objects) {
                    try {
                        downloadedBitmap = Glide.with(activity)
                                .asBitmap()
                                .load(finalDownloadUrl)
                                .submit().get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    progressBar.setVisibility(View.GONE);
                    // When the download failed, this step only hides the progress bar.
                    if (downloadedBitmap != null) {
                        // insertImage returns a content URI string or null. Only a non-null result
                        // reaches the ACTION_SEND chooser, sent with the image/jpeg type.
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(), downloadedBitmap, getResources().getString(com.torritra.preview.R.string.app_name) + " Images", null);
                        if (path != null) {
                            Uri finalUri = Uri.parse(path);
                            if (finalUri != null) {
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("image/jpeg");
                                i.putExtra(Intent.EXTRA_STREAM, finalUri);
                                startActivity(Intent.createChooser(i, "Share Image"));
                            }
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);

                }
            }.execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 550 is handled, and it must match the code in checkStoragePermission.
        // The branches are tried in order: pager share, single-image share, then save.
        switch (requestCode) {
            case 550: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (action.equalsIgnoreCase("share") && imageUrls != null && imageUrls.size() > 0 && viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
                        sharePagerImage();
                    } else if (action.equalsIgnoreCase("share") && fullBitmap != null) {
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(), fullBitmap, "new_picture" + helper.getCurrentTimeMillis(), getResources().getString(com.torritra.preview.R.string.app_name) + " Images");

                        if (path != null) {
                            Uri uri = Uri.parse(path);
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(shareIntent, "Share Image"));
                        }
                    } else if (action.equalsIgnoreCase("save")) {
                        // Save is replayed with the same pager test, index guard and URL scheme as
                        // the menu's save handler.
                        if (imageUrls != null && imageUrls.size() > 0 && viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
                            if (imageUrls.size() > viewPager.getCurrentItem()) {

                                String url = ApiClient.BASE_URL + "feed/" +
                                        helper.getPreference(Utility.FEED_FOLDER) + "/" +
                                        imageUrls.get(viewPager.getCurrentItem());
                                if (cameFrom.equalsIgnoreCase("exhibitorProfile")) {
                                    url = ApiClient.BASE_URL + "exhibitor/products/" +
                                            helper.getPreference(Utility.EXHIBITOR_FOLDER) + "/" + 400 + "/" + imageUrls.get(viewPager.getCurrentItem());
                                }
                                String finalUrl = url;
                                downloadedBitmap = null;
                                new AsyncTask() {

                                    @Override
                                    protected Object doInBackground(Object[] objects) {
                                        try {
                                            downloadedBitmap = Glide.with(activity)
                                                    .asBitmap()
                                                    .load(finalUrl)
                                                    .submit().get();
                                        } catch (ExecutionException e) {
                                            e.printStackTrace();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Object o) {
                                        super.onPostExecute(o);
                                        progressBar.setVisibility(View.GONE);
                                        if (downloadedBitmap != null) {
                                            // The snackbar is shown directly whenever insertImage
                                            // returns a non-null path, without going through
                                            // saveImageToGallery.
                                            if (MediaStore.Images.Media.insertImage(getContentResolver(), downloadedBitmap, "new_picture" + helper.getCurrentTimeMillis(), getResources().getString(com.torritra.preview.R.string.app_name) + " Images") != null) {
                                                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                                helper.showSnackbar(viewGroup, getResources().getString(R.string.image_saved_msg));
                                            }
                                        }
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                }.execute();
                            }
                        } else {
                            // In single mode, the insert is attempted only when fullBitmap exists,
                            // and the message appears only when the store succeeded.
                            if (fullBitmap != null && MediaStore.Images.Media.insertImage(getContentResolver(), fullBitmap, "new_picture" + helper.getCurrentTimeMillis(), getResources().getString(com.torritra.preview.R.string.app_name) + " Images") != null) {
                                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                helper.showSnackbar(viewGroup, getResources().getString(R.string.image_saved_msg));
                            }
                        }
                    }
                } else {
                    // When the request is denied, or the result arrays are empty, a dialog
                    // explains the need for storage access. Confirming it opens this app's system
                    // settings page, and cancelling does nothing.
                    helper.showPermissionDialog(this, getApplicationContext(), getResources().getString(R.string.permission), getResources().getString(R.string.storage_permission_msg), getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogActionListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent();
                            intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The settings action expects a package URI of the form
                            // package:<name>, built here from this app's own package name.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                }
                // Returns right after the handled code. Any other request code falls through the
                // switch untouched.
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the locale to the activity itself on every resume, in addition to the base
        // context wrapped in attachBaseContext.
        LocaleHelper.setLocale(this);
    }
}
