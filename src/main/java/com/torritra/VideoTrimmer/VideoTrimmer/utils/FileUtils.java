package com.torritra.VideoTrimmer.VideoTrimmer.utils;

import android.content.Context;
import android.net.Uri;

import com.torritra.helper.GeneralHelper;

/**
 * Paths of picked media for the video trimmer.
 */
public class FileUtils {

    /**
     * A file path for uri: the path of a file Uri or plain path, otherwise a copy of the content in
     * the app's cache; null when it cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        return new GeneralHelper(context).getPathFromUri(uri, context);
    }
}
