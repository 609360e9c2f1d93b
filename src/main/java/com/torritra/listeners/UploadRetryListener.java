/*
 * Two callbacks: one when an upload fails, one to retry with an isInternalServer flag.
 */
package com.torritra.listeners;

public interface UploadRetryListener {
    void onUploadFailed();

    void onRetry(boolean isInternalServer);
}
