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

import androidx.viewpager.widget.ViewPager;

import com.torritra.AppDriver;
import com.torritra.activity.FullScreenImageActivity;
import com.torritra.api.ApiClient;
import com.torritra.preview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FullScreenImageTest {

    private static PopupWindow openMenu(Activity viewer) {
        viewer.findViewById(R.id.imgMore).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void imageWithCaptionExpandsAndIsSavedAndShared() {
        Activity start = AppDriver.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As a contest response opens its photo.
        Intent intent = new Intent(start, FullScreenImageActivity.class);
        intent.putExtra("image_url", ApiClient.BASE_URL + "feed/contest/harbour.png");
        intent.putExtra("caption", "The harbour at dawn.\nTaken from the pier.\nThird line.\nFourth line of the caption.");
        Activity viewer = AppDriver.start(intent);
        ImageView image = viewer.findViewById(R.id.ivFullScreen);
        AppDriver.idleUntil(() -> image.getDrawable() != null && viewer.findViewById(R.id.circularProgressBar).getVisibility() != View.VISIBLE);

        TextView readMore = viewer.findViewById(R.id.txtReadMore);
        AppDriver.idleUntil(() -> readMore.getVisibility() == View.VISIBLE);
        assertEquals(2, ((TextView) viewer.findViewById(R.id.txtCaption)).getMaxLines());
        readMore.performClick();
        assertEquals(Integer.MAX_VALUE, ((TextView) viewer.findViewById(R.id.txtCaption)).getMaxLines());
        assertEquals("Read less", readMore.getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.blurView).getVisibility());
        readMore.performClick();
        assertEquals(2, ((TextView) viewer.findViewById(R.id.txtCaption)).getMaxLines());

        openMenu(viewer).getContentView().findViewById(R.id.menuImageDownload).performClick();
        AppDriver.idleUntil(() -> ProfileDriver.texts(viewer).contains("Image saved to gallery"));
        openMenu(viewer).getContentView().findViewById(R.id.menuImageShare).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void severalImagesArePagedFromTheOneAskedAndTheShownOneIsSaved() {
        Activity start = AppDriver.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(start, FullScreenImageActivity.class);
        intent.putExtra("image_type", "MULTIPLE");
        intent.putStringArrayListExtra("image_urls", new ArrayList<>(Arrays.asList("one.png", "two.png", "three.png")));
        intent.putExtra("position", 1);
        Activity viewer = AppDriver.start(intent);
        ViewPager pager = viewer.findViewById(R.id.viewPagerPhoto);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.ivZoomVIew).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        openMenu(viewer).getContentView().findViewById(R.id.menuImageDownload).performClick();
        AppDriver.idleUntil(() -> ProfileDriver.texts(viewer).contains("Image saved to gallery"));
    }
}
