/*
 * Reacts to retry prompts for a failed upload described by an UploadTask. onUploadFailed puts the
 * row, the Feed and the status tracker into the failed state. onRetry starts the upload again
 * through ChatApplication, taking the video path or the file path, or repeats the failed state
 * when there is no network connection.
 */
package com.torritra.application;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.torritra.api.ApiService2;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.listeners.UploadRetryListener;
import com.torritra.preview.R;

class RetryUploadCallback implements UploadRetryListener {

    private final UploadTask task;
    private final String filePath;

    RetryUploadCallback(UploadTask task, String filePath) {
        this.task = task;
        this.filePath = filePath;
    }

    @Override
    public void onUploadFailed() {
        System.out.println("Something with uploaded exception -- Cancelled123");
        task.holder.progressView.setVisibility(View.GONE);
        task.holder.retryView.setVisibility(View.VISIBLE);
        task.holder.statusText.setText(task.activity.getResources().getString(R.string.failed));
        task.holder.successView.setVisibility(View.GONE);
        task.feed.setUploading(true);
        task.feed.setUploadStatus("Failed");
        // For VIDEO posts both shared retry flags, on ApiService2 and Utility, are raised
        // together.
        if (task.feed.getFeedType().equalsIgnoreCase("VIDEO")) {
            ApiService2.imageRetryPending = true;
            Utility.imageRetryPending = true;
        }
        task.statusTracker.setUploading(task.uploadKey, false);
        task.statusTracker.recordStatus(task.uploadKey + "", task.feedType, "Failed");
    }

    @Override
    public void onRetry(boolean isInternalServer) {
        // When the server side failed, the video and thumbnail are sent again through uploadVideo
        // tagged VIDEOTHUMB; this path passes no filePath and does not check connectivity.
        if (isInternalServer) {
            task.application.uploadVideo(task.activity,
                    task.videoUri,
                    task.thumbUri,
                    "VIDEOTHUMB",
                    task.holder,
                    task.feed,
                    task.options);
        } else {
            // Other retries need a connection. They resend with the task's original index, count,
            // uploadKey and parentFeed, so the status is tracked under the same key.
            if (NetworkUtil.isConnected(task.context)) {
                task.application.uploadFile(task.activity,
                        task.context,
                        task.index,
                        task.count,
                        task.uploadKey + "",
                        task.statusTracker,
                        task.videoUri,
                        task.thumbUri,
                        task.holder,
                        task.feed,
                        task.options,
                        task.parentFeed,
                        filePath);
            } else {
                // When offline, the failed state from onUploadFailed is set again and a snackbar
                // reports no connection, so the retry view stays visible for another attempt.
                System.out.println("Something with uploaded exception -- Cancelled123");
                task.holder.progressView.setVisibility(View.GONE);
                task.holder.retryView.setVisibility(View.VISIBLE);
                task.holder.statusText.setText(task.activity.getResources().getString(R.string.failed));
                task.holder.successView.setVisibility(View.GONE);
                task.feed.setUploading(true);
                task.feed.setUploadStatus("Failed");
                if (task.feed.getFeedType().equalsIgnoreCase("VIDEO")) {
                    ApiService2.imageRetryPending = true;
                    Utility.imageRetryPending = true;
                }
                task.statusTracker.setUploading(task.uploadKey, false);
                task.statusTracker.recordStatus(task.uploadKey + "", task.feedType, "Failed");
                task.application.utils.showSnackbar(null, "No internet connection");
            }
        }
    }
}
