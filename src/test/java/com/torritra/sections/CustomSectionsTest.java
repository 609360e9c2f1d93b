/*
 * Drives the custom sections through Robolectric: each test logs in through Sections, opens a
 * section with AppDriver, then waits on shown rows or views, because replies from the backend
 * arrive asynchronously. The first test walks a list, an HTML description, a logo list and the
 * photo wall. It then cuts the network and checks that the list is rebuilt from stored rows
 * without a new request. The second test makes the backend fail once and expects the stored rows
 * to stay, and the third follows sharing a photo through the permission prompt to a chooser
 * intent.
 */
package com.torritra.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torritra.AppDriver;
import com.torritra.preview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomSectionsTest {

    @Test
    public void listDescriptionAndPhotoSectionsShowTheirItems() {
        // Logging in first ends any open sessions for the account, so each test starts from a
        // fresh main screen.
        Activity main = Sections.logInAsAsha();
        View list = AppDriver.openSection(main, "Venue guide").getView();
        RecyclerView rows = list.findViewById(R.id.recycleCustomSection);
        // Waits for three shown name rows, and on time-out the failure lists the section's visible
        // texts. Each row shows a name and a description, so the next assertion expects six
        // strings.
        Sections.await(() -> Sections.rowTexts(rows, R.id.tvCustomSectionName).size() == 3, () -> Sections.texts(list));
        assertEquals(Arrays.asList("Main hall", "Keynotes and panels, ground floor.", "Workshop rooms", "Rooms W1 to W4, first floor.",
                "Food court", "Lunch from 12:30 to 14:00."), Sections.texts(rows));

        View about = AppDriver.openSection(main, "About the summit").getView();
        WebView description = about.findViewById(R.id.wvCustomText);
        // The description is loaded asynchronously into the web view, so the check reads the last
        // data handed to loadData rather than any rendered page.
        AppDriver.idleUntil(() -> description.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(description).getLastLoadData().data.contains("Organised by the Torritra community since 2019."));

        View logos = AppDriver.openSection(main, "Partners").getView();
        RecyclerView partners = logos.findViewById(R.id.recycleSponsor);
        // The partner rows sit in the sponsor list id but use the custom-section name id, and the
        // order of the two names is part of the check.
        AppDriver.idleUntil(() -> Sections.rowTexts(partners, R.id.tvCustomSectionName).equals(Arrays.asList("City of Lisbon", "Open Design Guild")));

        // The photo wall: a tapped picture opens the viewer, whose menu saves it.
        View photos = AppDriver.openSection(main, "Photo wall").getView();
        ViewPager pager = photos.findViewById(R.id.viewpager);
        // Waiting for two pages and at least one laid-out child makes sure a page view exists that
        // tap can find by its caption.
        AppDriver.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && pager.getChildCount() > 0);
        assertEquals(View.VISIBLE, pager.getVisibility());
        AppDriver.tap(pager, "Workshop day");
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog viewer = ShadowDialog.getLatestDialog();
        // Tapping the second picture must open the viewer at index 1, not at the first picture,
        // while its thumbnail strip still holds both.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(2, ((RecyclerView) viewer.findViewById(R.id.recyclerViewImages)).getAdapter().getItemCount());
        // The permission is granted before the menu tap, so the download is expected to run
        // straight through to the saved message.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.imgMore).performClick();
        // The popup is taken from the application shadow, where Robolectric tracks the latest
        // PopupWindow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.menuImageDownload).performClick();
        AppDriver.idleUntil(() -> AppDriver.message(main).equals(main.getString(R.string.image_saved_msg)));
        viewer.findViewById(R.id.imgClose).performClick();

        // Offline, a list section shows what it stored.
        int requests = AppDriver.backend().state().requests("custom_section").size();
        // A null active network makes the connectivity manager report no connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View offline = AppDriver.openSection(main, "Venue guide").getView();
        RecyclerView stored = offline.findViewById(R.id.recycleCustomSection);
        AppDriver.idleUntil(() -> Sections.rowTexts(stored, R.id.tvCustomSectionName).equals(Arrays.asList("Main hall", "Workshop rooms", "Food court")));
        assertEquals(requests, AppDriver.backend().state().requests("custom_section").size());
    }

    @Test
    public void aFailedFirstPageKeepsTheStoredRows() {
        Activity main = Sections.logInAsAsha();
        View list = AppDriver.openSection(main, "Venue guide").getView();
        RecyclerView rows = list.findViewById(R.id.recycleCustomSection);
        Sections.await(() -> Sections.rowTexts(rows, R.id.tvCustomSectionName).size() == 3, () -> Sections.texts(list));

        // Only the next custom_section request answers 500 with this message, so the reopened
        // section shows the message and must keep the rows stored by the first, successful load.
        AppDriver.backend().state().failNext("custom_section", 500, "Please try again.");
        View again = AppDriver.openSection(main, "Venue guide").getView();
        // The whole decor view is searched because the error message need not sit inside the
        // section's own view.
        AppDriver.waitFor(main.getWindow().getDecorView(), "Please try again.");
        RecyclerView stored = again.findViewById(R.id.recycleCustomSection);
        Sections.await(() -> Sections.rowTexts(stored, R.id.tvCustomSectionName).equals(Arrays.asList("Main hall", "Workshop rooms", "Food court")),
                () -> Sections.texts(again));
    }

    @Test
    public void sharingAPhotoGoesOnOnceTheStoragePermissionIsGranted() {
        Activity main = Sections.logInAsAsha();
        View photos = AppDriver.openSection(main, "Photo wall").getView();
        ViewPager pager = photos.findViewById(R.id.viewpager);
        AppDriver.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && pager.getChildCount() > 0);
        AppDriver.tap(pager, "Workshop day");
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog viewer = ShadowDialog.getLatestDialog();
        viewer.findViewById(R.id.imgMore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menuImageShare).performClick();

        // The user allows the storage access in the prompt that the tap opened.
        ShadowActivity.PermissionsRequest prompt = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer a permission request by itself, so the recorded request code
        // and permissions are fed back to the activity with a granted result, as the system would
        // after the user allows it.
        main.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it popped for the assertion below.
        // getNextStartedActivity removes each intent it returns, so any activity started before
        // the chooser is skipped.
        AppDriver.idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(started[0].getAction()));
        // The chooser wraps the real intent in EXTRA_INTENT, and that inner intent must be a send.
        assertEquals(Intent.ACTION_SEND, ((Intent) started[0].getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        viewer.findViewById(R.id.imgClose).performClick();
    }
}
