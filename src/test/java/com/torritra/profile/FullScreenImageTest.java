/*
 * Tests the full-screen image viewer opened from a photo contest entry: the caption collapses and
 * expands, and the overflow menu saves and shares the image. The test adds its own PHOTO entry to
 * the backend feeds list, and the After method removes the last element of that list. That cleanup
 * relies on the added entry still being last. Both the add and the removal lock the shared backend
 * state object.
 */
package com.torritra.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullScreenImageTest {

    /**
     * Each call taps the more icon and returns the newest popup, so the menu is reopened before
     * each item.
     */
    private static PopupWindow openMenu(Activity viewer) {
        viewer.findViewById(R.id.imgMore).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @After
    public void removeEntry() {
        // Locks the backend state while its list changes, as the add does, then drops the entry
        // this test appended.
        synchronized (AppDriver.backend().state()) {
            JsonArray feeds = AppDriver.backend().state().list("feeds");
            feeds.remove(feeds.size() - 1);
        }
    }

    @Test
    public void imageWithCaptionExpandsAndIsSavedAndShared() {
        // Dana's photo entry in the photo contest, with a caption of four lines.
        String caption = "The harbour at dawn.\nTaken from the pier.\nThird line.\nFourth line of the caption.";
        // The entry belongs to att-4 in contest c1. Its four-line caption is long enough for the
        // viewer to collapse it and offer read more. The image fields use the key orignal as the
        // backend stores it.
        JsonObject entry = new JsonObject();
        entry.addProperty("_id", "fd-harbour");
        entry.addProperty("contestId", "c1");
        entry.addProperty("authorId", "att-4");
        entry.addProperty("feedType", "PHOTO");
        entry.addProperty("info", caption);
        JsonObject photo = new JsonObject();
        photo.addProperty("width", "800");
        photo.addProperty("height", "600");
        photo.addProperty("orignal", "harbour.png");
        entry.add("image", photo);
        // The creation time is the current time in milliseconds, written as a string.
        entry.addProperty("localCreatedAt", String.valueOf(System.currentTimeMillis()));
        synchronized (AppDriver.backend().state()) {
            AppDriver.backend().state().list("feeds").add(entry);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The entry is found in the photo contest by its caption text.
        Activity post = AppDriver.openEntry(AppDriver.logIn("asha@example.com", "asha123"), "Photo contest", caption);
        AppDriver.idleUntil(() -> ((TextView) post.findViewById(R.id.txtName)).length() > 0);
        post.findViewById(R.id.ivPhotoCard).performClick();
        Activity viewer = AppDriver.next(post);
        ImageView image = viewer.findViewById(R.id.ivFullScreen);
        // Waits both for a drawable and for the progress bar to leave, so the image has finished
        // loading.
        AppDriver.idleUntil(() -> image.getDrawable() != null && viewer.findViewById(R.id.circularProgressBar).getVisibility() != View.VISIBLE);

        TextView readMore = viewer.findViewById(R.id.txtReadMore);
        AppDriver.idleUntil(() -> readMore.getVisibility() == View.VISIBLE);
        // Collapsed, the caption is limited to 2 lines. Read more lifts the limit to
        // Integer.MAX_VALUE, relabels the link Read less and shows the blur view; a second tap
        // brings back 2 lines.
        assertEquals(2, ((TextView) viewer.findViewById(R.id.txtCaption)).getMaxLines());
        readMore.performClick();
        assertEquals(Integer.MAX_VALUE, ((TextView) viewer.findViewById(R.id.txtCaption)).getMaxLines());
        assertEquals("Read less", readMore.getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.blurView).getVisibility());
        readMore.performClick();
        assertEquals(2, ((TextView) viewer.findViewById(R.id.txtCaption)).getMaxLines());

        // The download is confirmed only by the text shown on the viewer.
        openMenu(viewer).getContentView().findViewById(R.id.menuImageDownload).performClick();
        AppDriver.idleUntil(() -> ProfileDriver.texts(viewer).contains("Image saved to gallery"));
        openMenu(viewer).getContentView().findViewById(R.id.menuImageShare).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // Sharing starts a chooser. Its EXTRA_INTENT must be an ACTION_SEND carrying an
        // EXTRA_STREAM.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
