/*
 * Tests changing the profile picture from the editor: picking an image, cropping it with UCrop,
 * uploading it, and opening the stored picture full screen from the profile. Native graphics mode
 * lets Bitmap encode a real PNG and lets the crop screen process it. The uploaded image is fetched
 * over HTTP from ApiClient.BASE_URL and read with ImageIO to check its size.
 */
package com.torritra.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.activity.FullScreenImageActivity;
import com.torritra.api.ApiClient;
import com.torritra.preview.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePictureTest {
    @Rule
    public final TestRule keepGrace = AppDriver.keepUser("grace@example.com");

    @After
    public void forgetEditor() {
        ProfileDriver.forgetEditor();
    }

    /**
     * Returns the orignal name in the user's profilePictures, or an empty string when the record
     * has none.
     */
    private static String storedPicture() {
        JsonObject pictures = AppDriver.backend().user("grace@example.com").getAsJsonObject("profilePictures");
        return pictures == null ? "" : pictures.get("orignal").getAsString();
    }

    @Test
    public void pickedPictureIsCroppedUploadedAndShownOnTheProfile() throws IOException {
        Activity profile = ProfileDriver.openOwnProfile(AppDriver.logIn("grace@example.com", "grace2024"));
        AppDriver.idleUntil(() -> ProfileDriver.texts(profile).contains("Research for mobile apps."));
        profile.findViewById(R.id.tvEditProfile).performClick();
        Activity edit = AppDriver.next(profile);
        AppDriver.idleUntil(() -> ((RecyclerView) edit.findViewById(R.id.recycleForm)).getChildCount() > 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // Tapping the picture frame opens a popup. Its select item starts an ACTION_PICK for
        // result.
        edit.findViewById(R.id.frmProfile).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menuSelectProfilePic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(edit.getCacheDir(), "photo.png");
        // A 400x300 blue PNG is written to the cache and returned as the pick result.
        Bitmap wide = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The pick leads to UCrop started with UCrop.REQUEST_CROP. The crop activity is built from
        // that intent and confirmed with button1, and its result code and intent are handed back
        // to the editor.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        cropScreen.findViewById(android.R.id.button1).performClick();
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        AppDriver.idleUntil(() -> ProfileDriver.texts(edit).contains("Your profile picture has been updated."));
        String picture = storedPicture();
        BufferedImage stored = ImageIO.read(new URL(ApiClient.BASE_URL + "profile/" + picture));
        // The source was 400x300 but the stored picture is 200x200, so the crop and upload produce
        // a square of that size.
        assertEquals("200x200", stored.getWidth() + "x" + stored.getHeight());

        edit.finish();
        // Intents started earlier are cleared so the next one read is the preview.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        profile.findViewById(R.id.ivAttendeeProfile).performClick();
        Intent preview = shadowOf(profile).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the same URL the picture was fetched from: BASE_URL, then profile/,
        // then the stored name.
        assertEquals(ApiClient.BASE_URL + "profile/" + picture, preview.getStringExtra("image_url"));
    }
}
