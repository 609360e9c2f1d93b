package com.torritra.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.torritra.preview.R;

/**
 * Reads the device's connectivity before a request is made, and tells the user when there is
 * none.
 */
public class NetworkUtil {

    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Shows the internet error: as a snackbar over the screen's content when given an activity,
     * as a toast otherwise.
     */
    public static void showNoConnection(Context context) {
        if (context == null) {
            return;
        }
        String message = context.getString(R.string.internet_err);
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            View content = ((Activity) context).findViewById(android.R.id.content);
            if (content != null) {
                Snackbar.make(content, message, Snackbar.LENGTH_LONG).show();
                return;
            }
        }
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
