/*
 * Exercises the exhibitors section: the list grouped under category headers, bookmarking, the
 * exhibitor page with its products and video, and a bookmark that flips back when its request goes
 * unanswered. The keepUser rule covers the user whose backend record the bookmark and interest
 * checks read. Rows are found by their shown name through Sections.row, so each click acts on the
 * row that shows that name.
 */
package com.torritra.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torritra.AppDriver;
import com.torritra.activity.SessionStreamWebActivity;
import com.torritra.preview.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {
    @Rule
    public final TestRule keepUser = AppDriver.keepUser("asha@example.com");

    @Test
    public void exhibitorsAreListedByCategoryBookmarkedAndOpened() {
        Activity main = Sections.logInAsAsha();
        View view = AppDriver.openSection(main, "Exhibitors").getView();
        RecyclerView list = view.findViewById(R.id.recycleExhibitor);
        // Three exhibitor names give five texts, because a category header is shown once before
        // the first exhibitor of its category: two retail names share one header.
        Sections.await(() -> Sections.rowTexts(list, R.id.tvExhibitorName).size() == 3, () -> Sections.texts(view));
        assertEquals(Arrays.asList("Retail", "Greenleaf Market", "Tailspin Grocers", "Security", "Litware Security"),
                Sections.texts(list));

        View greenleaf = Sections.row(list, R.id.tvExhibitorName, "Greenleaf Market");
        greenleaf.findViewById(R.id.ivExhibitorBookmark).performClick();
        AppDriver.idleUntil(() -> AppDriver.message(main).equals("Greenleaf Market has been added to your favourites."));
        assertTrue(greenleaf.findViewById(R.id.ivExhibitorBookmark).isSelected());
        // Bookmarks are stored per kind on the backend, and after one tap the EXHIBITOR array
        // holds only this exhibitor's id.
        assertEquals("[\"ex1\"]", AppDriver.backend().user("asha@example.com").getAsJsonObject("bookmarks").get("EXHIBITOR").toString());

        // The page: its product video takes the strip, and its products can be marked.
        greenleaf.findViewById(R.id.frmExhibitors).performClick();
        // The row tap starts the exhibitor page, which AppDriver.next returns as the next started
        // activity.
        Activity page = AppDriver.next(main);
        RecyclerView videos = page.findViewById(R.id.recyclerPageVideos);
        // The product video alone fills the page's video strip, as a single item.
        assertEquals(1, videos.getAdapter().getItemCount());
        assertTrue(Sections.texts(page).toString(), Sections.texts(page).containsAll(Arrays.asList("Greenleaf Market", "Retail", "Booth A12",
                "Sustainable groceries.", "Our story", "Refill station", "Compost bins")));

        RecyclerView items = page.findViewById(R.id.recyclerPageItems);
        TextView interested = Sections.row(items, R.id.tvItemName, "Refill station").findViewById(R.id.btnItemInterest);
        assertFalse(interested.isSelected());
        // The interest button starts unselected, turns selected after the confirmation message,
        // and the product's id is then the only entry in the user's productInterests.
        interested.performClick();
        AppDriver.idleUntil(() -> AppDriver.message(page).equals("Greenleaf Market will know that you are interested in Refill station."));
        assertTrue(interested.isSelected());
        assertEquals("[\"pr1\"]", AppDriver.backend().user("asha@example.com").get("productInterests").toString());

        videos.getChildAt(0).findViewById(R.id.ivPlay).performClick();
        // The play tap must start the stream web activity, passing the stored video id as link and
        // the video type as an extra.
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(SessionStreamWebActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("dQw4w9WgXcQ", video.getStringExtra("link"));
        assertEquals("Youtube", video.getStringExtra("videoType"));
    }

    @Test
    public void aFailedBookmarkFlipsBack() {
        Activity main = Sections.logInAsAsha();
        View view = AppDriver.openSection(main, "Exhibitors").getView();
        RecyclerView list = view.findViewById(R.id.recycleExhibitor);
        Sections.await(() -> Sections.rowTexts(list, R.id.tvExhibitorName).size() == 3, () -> Sections.texts(view));
        View bookmark = Sections.row(list, R.id.tvExhibitorName, "Tailspin Grocers").findViewById(R.id.ivExhibitorBookmark);
        assertFalse(bookmark.isSelected());

        // The next bookmark request is dropped by the backend, so the app gets no good reply for
        // this tap.
        AppDriver.backend().state().dropNext("bookmark");
        bookmark.performClick();
        // The icon is selected at once, before any reply; the wait below expects that selection to
        // be undone once the request fails.
        assertTrue(bookmark.isSelected());
        AppDriver.idleUntil(() -> !bookmark.isSelected());
    }
}
