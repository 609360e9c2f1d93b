/*
 * Previews a video file and, when its length read from the file's metadata is over the allowed
 * limit, has VideoCompressor write a shortened copy before passing a path on. onCreate parses the
 * extras into videoPath, from and maxMillis and reads durationMillis once. The Done handler
 * compares those two values to choose between handing back the original path and shortening first.
 * The shorten callbacks either hand back the new file or restore the controls.
 */
package com.torritra.VideoTrimmer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torritra.activity.CreateEntryContestPostActivity;
import com.torritra.callbacks.MediaPickListener;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.videocompressor.VideoCompressor;
import com.torritra.preview.R;

import java.io.File;

/**
 * Shows a picked or recorded video before it goes into a post ("videopath"). A video longer than
 * the contest allows ("videoDuration", seconds) is cut to its first part; "Done" hands the video
 * to the screen that opened this one ("from").
 */
public class TrimmerVideoActivity extends AppCompatActivity {

    private String videoPath = "";
    private String from = "";
    /**
     * Default limit of 15 seconds, kept when the extra is missing or not all digits; "30" gives
     * 30000, while "" or "30.5" leave 15000.
     */
    private long maxMillis = 15000;
    /**
     * Stays -1 when the metadata cannot be read, and since -1 never exceeds maxMillis such a video
     * is handed back untrimmed.
     */
    private long durationMillis = -1;
    private ProgressBar progressBar;
    private Button doneButton;
    private GeneralHelper helper;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);
        setContentView(R.layout.activity_video_trimmer);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoPath = extras.getString("videopath", "");
            from = extras.getString("from", "");
            String seconds = extras.getString("videoDuration", "");
            if (seconds != null && seconds.trim().matches("\\d+")) {
                maxMillis = Long.parseLong(seconds.trim()) * 1000;
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.trim_video));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancellation is requested before closing because a shorten started by Done may
                // still be running when the user leaves.
                VideoCompressor.cancel();
                finish();
            }
        });

        progressBar = findViewById(R.id.pbTrimmer);
        doneButton = findViewById(R.id.btnTrimmerDone);
        TextView infoText = findViewById(R.id.tvTrimmerInfo);
        VideoView videoView = findViewById(R.id.vvTrimmer);

        durationMillis = readDuration(videoPath);
        if (durationMillis > maxMillis) {
            // The notice shows the limit in whole seconds, e.g. 30000 ms becomes 30.
            infoText.setText(getResources().getString(R.string.trim_video_info, maxMillis / 1000));
        } else {
            infoText.setText("");
        }
        if (videoPath != null && !videoPath.isEmpty()) {
            videoView.setVideoURI(Uri.fromFile(new File(videoPath)));
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (durationMillis > maxMillis) {
                    // Disabling the button keeps a second tap from starting another shorten while
                    // one runs.
                    doneButton.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    // Each shorten writes its own .mp4 in the app's files directory, named with
                    // helper.getCurrentTimeMillis().
                    String trimmed = new File(getFilesDir(), "trimmed_" + helper.getCurrentTimeMillis() + ".mp4").getAbsolutePath();
                    VideoCompressor.shorten(videoPath, trimmed, maxMillis, new VideoCompressor.CompressListener() {
                        @Override
                        public void onSuccess(String outputPath) {
                            handBack(outputPath);
                        }

                        @Override
                        public void onFailure(String message) {
                            // Restores the controls so the user can tap Done again to retry.
                            progressBar.setVisibility(View.GONE);
                            doneButton.setEnabled(true);
                            helper.showSnackbar(null, getResources().getString(R.string.video_retrive_err_msg));
                        }
                    });
                } else {
                    handBack(videoPath);
                }
            }
        });
    }

    /**
     * The video's length in milliseconds, or -1 when it cannot be read.
     */
    private long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An empty or unreadable path makes setDataSource throw, and a non-numeric value makes
            // parseLong throw; both land in the catch and give -1.
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            // A failure while releasing is swallowed so it cannot replace the duration already
            // being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void handBack(String path) {
        // The receiver is the contest post screen's static activeInstance, used only when from
        // matches that name ignoring case; for any other caller, or a null instance, the screen
        // just closes without reporting the path.
        MediaPickListener listener = from.equalsIgnoreCase("CreateContestPostActivity") ? CreateEntryContestPostActivity.activeInstance : null;
        if (listener != null) {
            listener.onVideoPicked(Uri.parse(path));
        }
        finish();
    }
}
