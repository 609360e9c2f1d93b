/*
 * The stream details come from the intent extras, and the toolbar is titled with the agenda track.
 * The player is the WebView that GeneralHelper adds. For YouTube and Vimeo, buildVideoHtml wraps
 * the video in an HTML page loaded against the provider's origin, while any other type loads
 * videoId directly as a URL. The live join is reported after loading starts, once for each
 * creation of the activity.
 */
package com.torritra.activity;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.preview.R;

/**
 * A session's stream, live ("sessionType" JOIN) or recorded, in a web player: a YouTube id, a
 * Vimeo link, or the platform's own stream link ("videoType" epitome). Joining a live stream is
 * reported for "agenda_id".
 */
public class LiveSessionStreamingActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneralHelper helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);
        setContentView(R.layout.activity_titled_screen);

        // A launch without extras uses an empty Bundle, so every lookup below yields its
        // empty-string default instead of failing.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String agendaId = extras.getString("agenda_id", "");
        String videoType = extras.getString("videoType", "");
        String videoId = extras.getString("videoId", "");
        String sessionType = extras.getString("sessionType", "");
        String track = extras.getString("agendaTrack", "");

        helper.setThemedToolbar(this, track == null || track.isEmpty() ? getResources().getString(R.string.streaming_now) : track);

        WebView webView = helper.addPlayerView(this);

        // The type match ignores case, so YouTube or VIMEO also select the wrapped players.
        if (videoType.equalsIgnoreCase("youtube")) {
            webView.loadDataWithBaseURL("https://www.youtube.com", helper.buildVideoHtml("https://youtu.be/" + videoId, "100"), "text/html", "utf-8", null);
        } else if (videoType.equalsIgnoreCase("vimeo")) {
            webView.loadDataWithBaseURL("https://player.vimeo.com", helper.buildVideoHtml(videoId, "100"), "text/html", "utf-8", null);
        } else {
            // Every other type, including an empty one, loads videoId itself as the page address.
            webView.loadUrl(videoId);
        }

        // Only live sessions that carry an agenda id are reported; recorded playback or a missing
        // agenda_id sends nothing.
        if (sessionType.equalsIgnoreCase("JOIN") && !agendaId.isEmpty()) {
            helper.markSessionJoined(this, agendaId, null);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
