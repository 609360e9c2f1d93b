/*
 * Single callback delivering updated profile Data together with a Bitmap.
 */
package com.torritra.listener;

import android.graphics.Bitmap;

import com.torritra.reponsemodels.Data;

public interface ProfileRefreshListener {
    void onProfileUpdated(Data data, Bitmap bitmap);
}
