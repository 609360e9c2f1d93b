/*
 * Sets up a toolbar with an up arrow, a WebView with JavaScript enabled, and a progress bar
 * updated from WebChromeClient, then loads the link. webView and progressBar are fields because
 * the progress callback, onBackPressed and onDestroy use them after onCreate returns.
 */
package com.torritra.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.preview.R;

/**
 * Shows the page in the "link" extra inside the app, under a toolbar titled with the "title"
 * extra. Links on the page open in the same view; back goes back through the pages first.
 */
public class TermAndConditionsInAppBrowserActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GeneralHelper(getApplicationContext()).initActivity(this, this);
        setContentView(R.layout.activity_in_app_browser);

        String title = "";
        String link = "";
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getStringExtra("title") != null) {
                title = getIntent().getStringExtra("title");
            }
            if (getIntent().getStringExtra("link") != null) {
                // The link is trimmed, so surrounding spaces neither affect the scheme check nor
                // end up in the loaded URL.
                link = getIntent().getStringExtra("link").trim();
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progressBrowser);
        webView = findViewById(R.id.webViewBrowser);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, a WebView hands followed links to another app. Setting this one
        // keeps them in the view.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible until progress reaches 100. For example, 40 keeps it shown
                // and 100 hides it.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });

        // A link without a scheme, such as "example.com/terms", is opened over https.
        if (!link.isEmpty() && !link.contains("://")) {
            link = "https://" + link;
        }
        // An empty link loads nothing, so no progress callback will come; the bar is hidden here
        // instead.
        if (!link.isEmpty()) {
            webView.loadUrl(link);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first, and closes the screen only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy to release its resources along with the
        // screen.
        webView.destroy();
        super.onDestroy();
    }
}
