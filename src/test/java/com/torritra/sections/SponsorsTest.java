/*
 * Drives the sponsors section through search, tag filter and bookmarking, and checks that a failed
 * search reply leaves the matching row shown. Each list change is a sponser_list request, so every
 * wait also requires settled before it reads rows. The keepUser rule covers the user whose
 * bookmarks are read on the backend, and last, which SpeakerCategoriesTest reuses, returns an
 * endpoint's most recent request.
 */
package com.torritra.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.preview.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SponsorsTest {
    @Rule
    public final TestRule keepUser = AppDriver.keepUser("asha@example.com");

    @Test
    public void sponsorsAreListedSearchedFilteredByTagAndBookmarked() {
        Activity main = Sections.logInAsAsha();
        View view = AppDriver.openSection(main, "Sponsors").getView();
        RecyclerView list = view.findViewById(R.id.recycleSponsor);
        Sections.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4 && settled(view), () -> Sections.texts(view));
        assertEquals(Arrays.asList("Northwind Cloud", "Contoso Bank", "Fabrikam Labs", "Tailspin Toys"), Sections.rowTexts(list, R.id.tvSponsorListName));

        // The search view is fetched once and reused after the menu item is expanded.
        SearchView search = (SearchView) ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).expandActionView();
        search.setQuery("contoso", false);
        // The longer failure text adds the query, the list visibility and the item count, which
        // tell an empty list apart from a hidden one.
        Sections.await(() -> Sections.rowTexts(list, R.id.tvSponsorListName).equals(Arrays.asList("Contoso Bank")) && settled(view), () -> Sections.texts(view) + " " + search.getQuery() + " " + list.getVisibility() + " " + list.getAdapter().getItemCount());
        search.setQuery("", false);
        AppDriver.idleUntil(() -> Sections.rowTexts(list, R.id.tvSponsorListName).size() == 4 && settled(view));

        shadowOf(main).clickMenuItem(R.id.filter_speaker);
        Activity filter = AppDriver.next(main);
        ListView tags = filter.findViewById(R.id.lvFilterChoices);
        // The filter screen offers four tag choices; picking item 1 must send "gold" as custom_tag
        // and leave two sponsors.
        assertEquals(4, tags.getAdapter().getCount());
        shadowOf(tags).performItemClick(1);
        filter.findViewById(R.id.btnFilterDone).performClick();
        AppDriver.idleUntil(() -> Sections.rowTexts(list, R.id.tvSponsorListName).equals(Arrays.asList("Contoso Bank", "Fabrikam Labs")) && settled(view));
        // The clear-filter bar is shown while a tag filter is active and hidden again once it is
        // cleared.
        assertEquals(View.VISIBLE, view.findViewById(R.id.linearClearFilter).getVisibility());
        assertEquals("gold", last("sponser_list").get("custom_tag").getAsString());

        ImageView bookmark = Sections.row(list, R.id.tvSponsorListName, "Fabrikam Labs").findViewById(R.id.ivSponsorBookmark);
        assertTrue(!bookmark.isSelected());
        bookmark.performClick();
        AppDriver.idleUntil(() -> AppDriver.message(main).equals("Fabrikam Labs has been added to your favourites."));
        // The row is looked up again after the wait because the list may have rebound its rows
        // since the earlier lookup.
        assertTrue(Sections.row(list, R.id.tvSponsorListName, "Fabrikam Labs").findViewById(R.id.ivSponsorBookmark).isSelected());
        // The SPONSOR bookmark array on the backend holds only this sponsor's id.
        assertEquals("[\"spn3\"]", AppDriver.backend().user("asha@example.com").getAsJsonObject("bookmarks").get("SPONSOR").toString());

        view.findViewById(R.id.linearClearFilter).performClick();
        AppDriver.idleUntil(() -> Sections.rowTexts(list, R.id.tvSponsorListName).size() == 4 && settled(view));
        assertEquals(View.GONE, view.findViewById(R.id.linearClearFilter).getVisibility());
    }

    @Test
    public void aFailedSearchReplyKeepsTheStoredMatches() {
        Activity main = Sections.logInAsAsha();
        View view = AppDriver.openSection(main, "Sponsors").getView();
        RecyclerView list = view.findViewById(R.id.recycleSponsor);
        Sections.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4 && settled(view), () -> Sections.texts(view));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        // Expanding the search sends its own reload. Waiting for it to settle makes failNext hit
        // the search request instead of that reload.
        AppDriver.idleUntil(() -> settled(view));
        AppDriver.backend().state().failNext("sponser_list", 500, "The server is busy.");
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("contoso", false);
        AppDriver.idleUntil(() -> AppDriver.message(main).equals("The server is busy.") && settled(view));
        // After the failed search reply, the row still shown is the stored match for the query,
        // not the full list.
        assertEquals(Arrays.asList("Contoso Bank"), Sections.rowTexts(list, R.id.tvSponsorListName));
    }

    /** The list's reply has been applied: the progress bar that each page request shows is gone. */
    private static boolean settled(View view) {
        return !view.findViewById(R.id.progressBar).isShown();
    }

    static JsonObject last(String endpoint) {
        java.util.List<JsonObject> requests = AppDriver.backend().state().requests(endpoint);
        // Takes the last recorded request for the endpoint; with none recorded, the get throws.
        return requests.get(requests.size() - 1);
    }
}
