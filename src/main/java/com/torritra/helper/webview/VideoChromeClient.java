/*
 * Handles a WebView's full-screen requests by adding the player's view over the window's decor
 * view and switching to immersive full screen with sensor orientation. The earlier UI flags and
 * requested orientation are saved first. onHideCustomView puts each of them back from the saved
 * values and then tells the player through its callback.
 */
package com.torritra.helper.webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Lets an embedded video go full screen: the player's full-screen view is laid over the whole
 * activity, and the screen returns to how it was when the player leaves full screen.
 */
public class VideoChromeClient extends WebChromeClient {

    private final Activity activity;
    private View customView;
    private CustomViewCallback customViewCallback;
    private int originalOrientation;
    private int originalSystemUiVisibility;

    public VideoChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while a view is shown closes the current view instead of adding
        // another.
        if (customView != null) {
            onHideCustomView();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // These values are saved before anything changes so that onHideCustomView can restore
        // them.
        originalSystemUiVisibility = decor.getSystemUiVisibility();
        originalOrientation = activity.getRequestedOrientation();

        customView.setBackgroundColor(Color.BLACK);
        decor.addView(customView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onHideCustomView() {
        // Later hides do nothing, because the first one sets customView to null.
        if (customView == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.removeView(customView);
        customView = null;
        decor.setSystemUiVisibility(originalSystemUiVisibility);
        activity.setRequestedOrientation(originalOrientation);
        if (customViewCallback != null) {
            // The player is told only after the screen has been restored.
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }
}
