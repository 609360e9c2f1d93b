package com.torritra.callbacks;

import android.net.Uri;

public interface MediaPickListener {
    // A video chosen (and trimmed) for the post being written.
    void onVideoPicked(Uri uri);
}
