/*
 * Loads a link into a WebView that GeneralHelper adds under a themed toolbar. onCreate reads four
 * extras, each with a default, and picks one of five loading paths from typeOfWebLink and
 * videoType. The up arrow closes the screen.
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
 * A video in a web player ("title", "link"): a YouTube or Youku id, or a Vimeo or other link, by
 * "videoType". "typeOfWebLink" 7 is a video; any other value opens link as a web page.
 */
public class SessionStreamWebActivity extends AppCompatActivity {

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

        // A null extras bundle is replaced by an empty one, so the getters below fall back to
        // their defaults: empty strings, and typeOfWebLink 7, which is the video case.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String title = extras.getString("title", "");
        String videoType = extras.getString("videoType", "");
        String link = extras.getString("link", "");
        int typeOfWebLink = extras.getInt("typeOfWebLink", 7);

        helper.setThemedToolbar(this, title.isEmpty() ? getResources().getString(R.string.streaming_now) : title);

        WebView webView = helper.addPlayerView(this);

        if (typeOfWebLink != 7) {
            webView.loadUrl(link);
        } else if (videoType.equalsIgnoreCase("youtube")) {
            // The HTML is loaded with the player's site as its base URL, so relative references in
            // the page resolve against that host.
            webView.loadDataWithBaseURL("https://www.youtube.com", helper.buildVideoHtml("https://youtu.be/" + link, "100"), "text/html", "utf-8", null);
        } else if (videoType.equalsIgnoreCase("youku")) {
            webView.loadDataWithBaseURL("https://player.youku.com", helper.buildVideoHtml("https://player.youku.com/embed/" + link, "100"), "text/html", "utf-8", null);
        } else if (videoType.equalsIgnoreCase("vimeo")) {
            // Unlike the YouTube and Youku branches, the Vimeo branch passes link to
            // buildVideoHtml unchanged, so link must already be a full URL.
            webView.loadDataWithBaseURL("https://player.vimeo.com", helper.buildVideoHtml(link, "100"), "text/html", "utf-8", null);
        } else if (!link.isEmpty()) {
            webView.loadUrl(link);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
