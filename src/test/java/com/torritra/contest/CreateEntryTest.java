/*
 * Drives the contest entry screen through Robolectric to check how a new entry is made and posted.
 * Each test opens a contest's feed, taps participate, fills in the entry screen and then checks
 * both the feed on screen and the backend's stored feeds and request counts. pickPhoto answers the
 * screen's gallery request with a PNG it writes first. PhotoProvider stands in for another app's
 * photos and serves one file through a content URI. Backend state is bracketed by
 * ContestSteps.keep and ContestSteps.restore around every test.
 */
package com.torritra.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.activity.CreateEntryContestPostActivity;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateEntryTest {

    @Before
    public void keep() {
        ContestSteps.keep();
    }

    @After
    public void restore() {
        ContestSteps.restore();
    }

    /** Picks a photo from the gallery on the entry screen: the picker answers with a PNG file. */
    static void pickPhoto(Activity create) throws IOException {
        // The photo goes in the activity's cache directory as harbour.png, and its file URI is
        // what the picker result carries.
        File photo = new File(create.getCacheDir(), "harbour.png");
        pickPhoto(create, photo, Uri.fromFile(photo));
    }

    private static void pickPhoto(Activity create, File photo, Uri picked) throws IOException {
        // The storage permission is given to the application before any tap, so it is already held
        // when the photo menu's handlers run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        create.findViewById(R.id.linearPhoto).performClick();
        // The tap on linearPhoto opens a dialog, and its menuSelectProfilePic item starts the
        // gallery request that is answered below.
        ShadowDialog.getLatestDialog().findViewById(R.id.menuSelectProfilePic).performClick();
        // The 400 by 300 picture is filled with one colour and written out before the result is
        // delivered, so the file is complete when the screen receives the URI. PNG is lossless, so
        // the quality value of 100 has no effect.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This is the request the screen started for a result; receiveResult answers that same
        // request with RESULT_OK and the picked URI as its data.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Another app's photos: a display name with folders in it, and no file path. */
    public static class PhotoProvider extends ContentProvider {
        /**
         * This is static because Robolectric.setupContentProvider builds the provider from its
         * class, so the test sets the file here before it registers the provider.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has one row with only the display name column, which is "../" followed by
            // the file's name; there is no path column, so the screen has a name but no file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"../" + photo.getName()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // This read-only descriptor on the same file is the only way the screen gets the
            // photo's bytes.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * The tests never write through this provider; insert returns null, and delete and update
         * report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aPhotoFromAnotherAppIsCopiedIntoTheCacheUnderItsOwnName() throws IOException {
        Activity create = participate(openFeed("Photo contest", "Sunrise over the venue"));
        // The source file is in the files directory and not the cache, so a file that later shows
        // up in the cache can only be a copy.
        PhotoProvider.photo = new File(create.getFilesDir(), "lighthouse.png");
        // The provider is registered under the authority of the content URI below, so resolving
        // that URI reaches PhotoProvider.
        Robolectric.setupContentProvider(PhotoProvider.class, "com.example.photos");
        pickPhoto(create, PhotoProvider.photo, Uri.parse("content://com.example.photos/lighthouse"));
        assertEquals(View.VISIBLE, create.findViewById(R.id.frmMedia).getVisibility());
        // The copy must be in the cache under the display name's last segment, lighthouse.png. The
        // next check makes sure the leading "../" did not put it one level up, in the cache's
        // parent.
        assertTrue(new File(create.getCacheDir(), "lighthouse.png").isFile());
        assertFalse(new File(create.getCacheDir().getParentFile(), "lighthouse.png").exists());
    }

    @Test
    public void anEntryWithAPhotoUploadsFromTheTopOfTheFeedAndTurnsIntoThePostedEntry() throws IOException {
        Activity feed = openFeed("Photo contest", "Sunrise over the venue");
        Activity create = participate(feed);
        assertEquals(CreateEntryContestPostActivity.class, create.getClass());

        ((EditText) create.findViewById(R.id.etCreatePost)).setText("Morning light on the harbour");
        pickPhoto(create);
        // A visible frmMedia shows the screen accepted the photo before Post is tapped.
        assertEquals(View.VISIBLE, create.findViewById(R.id.frmMedia).getVisibility());
        create.findViewById(R.id.btnPost).performClick();
        // Posting closes the entry screen at once, while the upload goes on with the feed on
        // screen.
        assertEquals(true, create.isFinishing());

        // The entry shows at the top of the feed while it uploads, then as the posted entry.
        ContestSteps.waitFor(() -> ContestSteps.find("feeds", "info", "Morning light on the harbour") != null);
        // The backend stores the entry under feeds with the typed text as info and att-1, the
        // acting user, as author. The picked PNG ends up under image.orignal with a name ending in
        // .jpg.
        JsonObject entry = ContestSteps.find("feeds", "info", "Morning light on the harbour");
        assertEquals("PHOTO", entry.get("feedType").getAsString());
        assertEquals("att-1", entry.get("authorId").getAsString());
        assertTrue(entry.getAsJsonObject("image").get("orignal").getAsString().endsWith(".jpg"));
        // The row is the parent of the view with the entry's text. Its linEntryLike showing is
        // taken as the posted state, as opposed to the uploading one.
        ContestSteps.waitFor(() -> {
            View row = (View) AppDriver.find(feed.getWindow().getDecorView(), "Morning light on the harbour").getParent();
            return row.findViewById(R.id.linEntryLike).getVisibility() == View.VISIBLE;
        });
        List<String> texts = ContestSteps.texts(feed);
        // A lower index means higher on screen, so the new entry must come before one already in
        // the contest. If the assertion fails, its message lists every text.
        assertTrue(texts.toString(), texts.indexOf("Morning light on the harbour") < texts.indexOf("Our team at booth A12"));
        assertFalse(ContestSteps.texts(feed).contains(feed.getString(R.string.failed)));
    }

    /** Opens the contest named name, once its entries show. */
    static Activity openFeed(String contest, String anEntry) {
        // The method waits until a known entry's text shows, so later taps do not land on a feed
        // that is still empty.
        Activity feed = ContestSteps.openContest(contest);
        ContestSteps.waitFor(() -> ContestSteps.texts(feed).contains(anEntry));
        return feed;
    }

    /** Taps the feed's participate button; the entry screen. */
    static Activity participate(Activity feed) {
        // Whatever AppDriver.next returns after the tap is used as the entry screen; the photo
        // test checks it is CreateEntryContestPostActivity.
        feed.findViewById(R.id.linParticipate).performClick();
        return AppDriver.next(feed);
    }

    @Test
    public void aContestThatNeedsAPhotoRefusesTextAndLinkEntries() {
        Activity create = participate(openFeed("Photo contest", "Sunrise over the venue"));
        // The create_contest_feed count is taken before any tap, so the last assertion proves
        // neither refused post reached the backend.
        int sent = AppDriver.backend().state().requests("create_contest_feed").size();
        EditText text = create.findViewById(R.id.etCreatePost);
        text.setText("Just a few words");
        create.findViewById(R.id.btnPost).performClick();
        String needsPhoto = create.getString(R.string.attach_media_err_msg);
        // A text-only entry brings up the attach_media_err_msg text, and the screen stays open.
        ContestSteps.waitFor(() -> ContestSteps.texts(create).contains(needsPhoto));
        assertFalse(create.isFinishing());

        // A link gets its preview from the page, but a link is not a photo either.
        text.setText("Worth a read " + AppDriver.backend().baseUrl() + "page/long-lunch");
        ContestSteps.waitFor(() -> "The long lunch".contentEquals(((TextView) create.findViewById(R.id.txtTitle)).getText()));
        create.findViewById(R.id.btnPost).performClick();
        assertFalse(create.isFinishing());
        assertEquals(sent, AppDriver.backend().state().requests("create_contest_feed").size());
    }

    @Test
    public void aFailedUploadOffersRetryAndTheRetryPostsTheEntry() {
        Activity feed = openFeed("Ideas board", "Which track should we add?");
        Activity create = participate(feed);
        int sent = AppDriver.backend().state().requests("create_contest_feed").size();
        ((EditText) create.findViewById(R.id.etCreatePost)).setText("Quiet rooms for calls, please");
        // failNext sets up a 500 reply for the coming create_contest_feed request, and the retry
        // further down is expected to go through.
        AppDriver.backend().state().failNext("create_contest_feed", 500, "The server is busy.");
        create.findViewById(R.id.btnPost).performClick();

        // The failure shows on the feed, since the entry screen has already closed. The row gets
        // the failed label and a visible ivUploadRetry, while the backend holds no entry with that
        // text.
        ContestSteps.waitFor(() -> ContestSteps.texts(feed).contains(feed.getString(R.string.failed)));
        View row = (View) AppDriver.find(feed.getWindow().getDecorView(), "Quiet rooms for calls, please").getParent();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivUploadRetry).getVisibility());
        assertEquals(null, ContestSteps.find("feeds", "info", "Quiet rooms for calls, please"));

        // The retry sends it again; once posted, the one entry this contest allows is made.
        row.findViewById(R.id.ivUploadRetry).performClick();
        ContestSteps.waitFor(() -> ContestSteps.find("feeds", "info", "Quiet rooms for calls, please") != null);
        // Once the retried entry is stored, linParticipate goes GONE, since the board allows one
        // entry per user.
        ContestSteps.waitFor(() -> feed.findViewById(R.id.linParticipate).getVisibility() == View.GONE);
        assertFalse(ContestSteps.texts(feed).contains(feed.getString(R.string.failed)));
        // The count rises by two, one for the failed request and one for the retry.
        assertEquals(sent + 2, AppDriver.backend().state().requests("create_contest_feed").size());
    }
}
