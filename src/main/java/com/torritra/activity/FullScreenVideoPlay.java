/*
 * Everything is set up in onCreate from the launching intent's two extras. The close icon ends the
 * activity, and a MediaController anchored to the video view supplies the playback controls. The
 * progress bar stays visible until the player reports that it is prepared. start() is called right
 * after the URI is set, and VideoView begins playing once preparation completes.
 */
package com.torritra.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.preview.R;

import java.io.File;

/**
 * Plays a video full screen: "videoUrl" is a server address, or a path on the device when
 * "camefrom" is "native" and no scheme is given.
 */
public class FullScreenVideoPlay extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GeneralHelper(getApplicationContext()).initActivity(this, this);
        setContentView(R.layout.activity_full_screen_video);

        // Either extra may be absent, giving null; the checks below handle both cases, and a null
        // cameFrom simply fails the equalsIgnoreCase test.
        String videoUrl = getIntent().getStringExtra("videoUrl");
        String cameFrom = getIntent().getStringExtra("camefrom");
        final ProgressBar progressBar = findViewById(R.id.pbVideo);
        VideoView videoView = findViewById(R.id.vvFullScreen);
        ImageView closeButton = findViewById(R.id.ivCloseVideo);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // Only a successful preparation hides the progress bar; if no URI is set below or
        // preparation never completes, the bar stays on screen.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // With a null or empty address no URI is set, so the screen shows only the progress bar
        // and the close icon.
        if (videoUrl != null && !videoUrl.isEmpty()) {
            Uri uri = "native".equalsIgnoreCase(cameFrom) && Uri.parse(videoUrl).getScheme() == null
                    ? Uri.fromFile(new File(videoUrl)) : Uri.parse(videoUrl);
            videoView.setVideoURI(uri);
            videoView.start();
        }
    }
}
