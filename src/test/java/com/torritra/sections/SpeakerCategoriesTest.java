/*
 * Follows the speaker category picker from the main screen. The list loads, a search narrows it
 * through speaker_category_list requests, clearing the search brings back all three, and two
 * ticked categories are saved when Done is pressed. Each wait also requires settled, so checks
 * read an applied reply rather than a list mid-update.
 */
package com.torritra.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.AppDriver;
import com.torritra.helper.GeneralHelper;
import com.torritra.preview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpeakerCategoriesTest {

    @Test
    public void categoriesAreSearchedAndPickedAsFilters() {
        Activity main = Sections.logInAsAsha();
        AppDriver.tapRow(main, "Speaker categories");
        Activity categories = AppDriver.next(main);
        RecyclerView list = categories.findViewById(R.id.recyclerSpeakerCategories);
        // Names come from the checkbox texts; each row also shows a count, so texts gives name and
        // count pairs.
        Sections.await(() -> Sections.rowTexts(list, R.id.cbCategory).size() == 3 && settled(categories), () -> Sections.texts(categories));
        assertEquals(Arrays.asList("Keynote speakers", "1", "Workshop hosts", "1", "Panelists", "1"), Sections.texts(list));

        Toolbar toolbar = categories.findViewById(R.id.toolbar_filter);
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("work", false);
        AppDriver.idleUntil(() -> Sections.rowTexts(list, R.id.cbCategory).equals(Arrays.asList("Workshop hosts")) && settled(categories));
        // The query travels as the input field of the most recent request, read through
        // SponsorsTest.last.
        assertEquals("work", SponsorsTest.last("speaker_category_list").get("input").getAsString());
        search.setQuery("", false);
        AppDriver.idleUntil(() -> Sections.rowTexts(list, R.id.cbCategory).size() == 3 && settled(categories));

        // The third category is tapped before the first, and the saved value lists their ids in
        // that same order, "sc3,sc1".
        AppDriver.tap(list, "Panelists");
        AppDriver.tap(list, "Keynote speakers");
        categories.findViewById(R.id.btnDone).performClick();
        // Done closes the picker after it stores the selection in the temporary preference.
        assertTrue(categories.isFinishing());
        assertEquals("sc3,sc1", new GeneralHelper(categories).getPreference("selected_speaker_categories_tmp"));
    }

    /** The list's reply has been applied: the progress bar that each page request shows is gone. */
    private static boolean settled(Activity categories) {
        return !categories.findViewById(R.id.progressBar).isShown();
    }
}
