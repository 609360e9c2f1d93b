package com.torritra.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torritra.api.ApiClient;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.Utility;
import com.torritra.preview.R;

/**
 * A contest's rules document ("title", "url"). typeOfDoc 1 means url is a web page; otherwise it
 * is a file the event keeps with its contests on the server.
 */
public class ContestDocumentActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneralHelper helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);
        setContentView(R.layout.activity_contest_document);

        Bundle extras = getIntent().getExtras();
        // With no extras the title and url are empty and typeOfDoc is -1. That case takes the file
        // branch below, so the event's contest folder path, ending in "/", is loaded.
        String title = extras != null ? extras.getString("title", "") : "";
        String url = extras != null ? extras.getString("url", "") : "";
        int typeOfDoc = extras != null ? extras.getInt("typeOfDoc", -1) : -1;

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Uses the stored theme color, or the given default when none is stored; Color.parseColor
        // throws on a string it cannot parse.
        toolbar.setBackgroundColor(Color.parseColor(helper.getPreferenceOrDefault(Utility.THEME_COLOR, "#1E88E5")));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ProgressBar progressBar = findViewById(R.id.pbDocument);
        WebView webView = findViewById(R.id.wvDocument);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient keeps link navigation inside this WebView; its only added work
        // is to hide the progress bar.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loaded) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // Example: typeOfDoc 2, url "rules.pdf" and event id 42 give BASE_URL +
        // "contest/42/rules.pdf". A full http(s) url skips the prefix whatever the type.
        if (typeOfDoc != 1 && !url.startsWith("http://") && !url.startsWith("https://")) {
            url = ApiClient.BASE_URL + "contest/" + helper.getPreference(Utility.EVENT_ID) + "/" + url;
        }
        webView.loadUrl(url);
    }
}
