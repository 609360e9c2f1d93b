/*
 * Two callbacks: an integer upload progress, and a field value changed at a position.
 */
package com.torritra.listener;

public interface UploadProgressListener {
    void onUploadProgress(int progress);

    void onFieldValueChanged(int position, String value);
}
