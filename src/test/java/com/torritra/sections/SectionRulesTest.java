/*
 * Checks rules shared by the list sections: sponsor paging and its restart on search, exhibitor
 * headers and separators, the video strip on sponsor and exhibitor pages, and opening a section
 * while an empty theme colour is stored. Tests edit the backend's sponsors and exhibitors arrays
 * in place, so both are deep-copied before each test and copied back afterwards through replace.
 * The helpers build list entries and read the recorded sponser_list requests.
 */
package com.torritra.sections;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionRulesTest {
    private JsonArray sponsors;
    private JsonArray exhibitors;

    @Before
    public void keepLists() {
        // Deep copies keep the saved lists apart from the arrays that the tests edit in place.
        sponsors = AppDriver.backend().state().list("sponsors").deepCopy();
        exhibitors = AppDriver.backend().state().list("exhibitors").deepCopy();
    }

    @After
    public void restoreLists() {
        replace(AppDriver.backend().state().list("sponsors"), sponsors);
        replace(AppDriver.backend().state().list("exhibitors"), exhibitors);
    }

    /**
     * Empties the array and refills it instead of swapping in a new one, so the object the backend
     * state handed out holds the restored items.
     */
    private static void replace(JsonArray list, JsonArray items) {
        while (list.size() > 0) {
            list.remove(0);
        }
        list.addAll(items);
    }

    /**
     * Builds an active entry, with is_deactive 0 and empty tags, from the id, name, category and
     * position the caller gives.
     */
    private static JsonObject company(String id, String name, String category, int position) {
        JsonObject company = new JsonObject();
        company.addProperty("id", id);
        company.addProperty("name", name);
        company.addProperty("category", category);
        company.addProperty("tags", "");
        company.addProperty("position", position);
        company.addProperty("is_deactive", 0);
        return company;
    }

    private static int pageRequests() {
        // Counts the recorded requests to sponser_list, the endpoint name as the backend records
        // it.
        return AppDriver.backend().state().requests("sponser_list").size();
    }

    private static String lastPage() {
        List<JsonObject> requests = AppDriver.backend().state().requests("sponser_list");
        // Reads current_page from the most recent request; with no recorded request the get
        // throws.
        return requests.get(requests.size() - 1).get("current_page").getAsString();
    }

    @Test
    public void sponsorPagesMoveOnlyAfterAGoodReplyAndASearchStartsOver() {
        // Eight extra sponsors, with positions 5 to 12, make twelve in all: a first page of ten
        // and a second page of two.
        for (int i = 1; i <= 8; i++) {
            AppDriver.backend().state().list("sponsors").add(company("spx" + i, "Extra Sponsor " + i, "Bronze", 4 + i));
        }
        Activity main = Sections.logInAsAsha();
        View view = AppDriver.openSection(main, "Sponsors").getView();
        RecyclerView list = view.findViewById(R.id.recycleSponsor);
        Sections.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10, () -> Sections.texts(view));

        // The request for the next page fails. The list must keep its ten items, and the following
        // drag must not add a request.
        AppDriver.backend().state().failNext("sponser_list", 500, "Please try again.");
        Sections.scrollToEnd(list);
        Sections.await(() -> AppDriver.message(main).equals("Please try again."), () -> AppDriver.message(main) + " " + AppDriver.backend().state().requests("sponser_list") + " " + list.getHeight() + " " + list.getChildCount());
        // Pages count from 0, so the failed request was for page "1", the second page.
        assertEquals("1", lastPage());
        assertEquals(10, list.getAdapter().getItemCount());
        int requests = pageRequests();
        Sections.scrollToEnd(list);
        assertEquals(requests, pageRequests());

        // Opening the search starts the list over from the first page.
        ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).expandActionView();
        // Expanding the search makes exactly one new request, for page "0", and reloads the first
        // ten rows. The hidden progress bar shows that the reply has been applied.
        AppDriver.idleUntil(() -> pageRequests() == requests + 1 && list.getAdapter().getItemCount() == 10 && !view.findViewById(R.id.progressBar).isShown());
        assertEquals("0", lastPage());
        Sections.scrollToEnd(list);
        // The drag after the restart loads page "1" with the remaining two rows: 10 + 2 = 12.
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("1", lastPage());
        Sections.scrollToEnd(list);
        // A drag at 12 of 12 items sends nothing, so the count covers only the search reload and
        // the second page.
        assertEquals(requests + 2, pageRequests());
    }

    @Test
    public void exhibitorHeadersAndSeparatorsFollowTheNeighboursCategories() {
        JsonArray list = AppDriver.backend().state().list("exhibitors");
        // The exhibitors array is cleared first, so only the four entries below are listed.
        replace(list, new JsonArray());
        list.add(company("exa", "Alpha Foods", "Gold", 1));
        // The lowercase "gold" falls under the "Gold" header and gets the thin line above it. The
        // empty category below gets no header of its own, yet it still counts as a different
        // category, so both rows above it and below it end with the divider.
        list.add(company("exb", "Beta Drinks", "gold", 2));
        list.add(company("exc", "Gamma Tools", "", 3));
        list.add(company("exd", "Delta Games", "Silver", 4));
        Activity main = Sections.logInAsAsha();
        View view = AppDriver.openSection(main, "Exhibitors").getView();
        RecyclerView rows = view.findViewById(R.id.recycleExhibitor);
        Sections.await(() -> Sections.rowTexts(rows, R.id.tvExhibitorName).size() == 4, () -> Sections.texts(view));

        assertEquals(Arrays.asList("Gold", "Alpha Foods", "Beta Drinks", "Gamma Tools", "Silver", "Delta Games"), Sections.texts(rows));
        // Under a row: the thin line when the next one has its category, else the divider; none under the last.
        String[][] separators = {{"Alpha Foods", "line"}, {"Beta Drinks", "divider"}, {"Gamma Tools", "divider"}, {"Delta Games", "none"}};
        for (String[] separator : separators) {
            View row = Sections.row(rows, R.id.tvExhibitorName, separator[0]);
            // Each row is checked for both views: "line" needs the line shown and the divider
            // gone, "divider" the reverse, and "none" needs both gone; the failure message names
            // the row.
            assertEquals(separator[0], separator[1].equals("line") ? View.VISIBLE : View.GONE, row.findViewById(R.id.viewLine).getVisibility());
            assertEquals(separator[0], separator[1].equals("divider") ? View.VISIBLE : View.GONE, row.findViewById(R.id.viewDividerBottom).getVisibility());
        }
    }

    @Test
    public void aSponsorPageShowsItsWelcomeVideosAndAPageWithoutVideosHidesTheStrip() {
        Activity main = Sections.logInAsAsha();
        View sponsors = AppDriver.openSection(main, "Sponsors").getView();
        RecyclerView sponsorRows = sponsors.findViewById(R.id.recycleSponsor);
        // The wait also requires the progress bar to be hidden, so the tap acts on a settled list.
        Sections.await(() -> Sections.rowTexts(sponsorRows, R.id.tvSponsorListName).contains("Northwind Cloud")
                && !sponsors.findViewById(R.id.progressBar).isShown(), () -> Sections.texts(sponsors));
        Sections.row(sponsorRows, R.id.tvSponsorListName, "Northwind Cloud").performClick();
        RecyclerView welcome = AppDriver.next(main).findViewById(R.id.recyclerPageVideos);
        // The sponsor's page must show its two welcome videos in a visible strip.
        assertEquals(2, welcome.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, welcome.getVisibility());

        // Here the section is reached by tapping its row on the main screen, so its list is looked
        // up in the main activity instead of in a returned fragment.
        AppDriver.tapRow(main, "Exhibitors");
        AppDriver.idleUntil(() -> main.findViewById(R.id.recycleExhibitor) != null
                && Sections.rowTexts(main.findViewById(R.id.recycleExhibitor), R.id.tvExhibitorName).contains("Litware Security"));
        RecyclerView exhibitorRows = main.findViewById(R.id.recycleExhibitor);
        Sections.row(exhibitorRows, R.id.tvExhibitorName, "Litware Security").findViewById(R.id.frmExhibitors).performClick();
        Activity withoutVideos = AppDriver.next(main);
        // A page with no videos hides both the strip and its title.
        assertEquals(View.GONE, withoutVideos.findViewById(R.id.recyclerPageVideos).getVisibility());
        assertEquals(View.GONE, withoutVideos.findViewById(R.id.tvPageVideosTitle).getVisibility());
    }

    @Test
    public void aSectionOpensWhileNoThemeColourIsStored() {
        Activity main = Sections.logInAsAsha();
        // An empty theme colour is stored after login and before the section opens; the toolbar
        // title shows that the section was still created.
        new GeneralHelper(main).setPreference(Utility.THEME_COLOR, "");
        View view = AppDriver.openSection(main, "Attendees").getView();
        assertEquals("Attendees", ((Toolbar) view.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
