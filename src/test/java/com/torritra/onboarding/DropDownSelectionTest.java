/*
 * One Robolectric test for a drop-down field on Ben's onboarding. The field opens a separate list
 * screen, whose search filters the values. The value picked there shows in the field and is saved
 * with the step under the field's id. The keepUser rule from AppDriver is applied to BEN around
 * the test.
 */
package com.torritra.onboarding;

import static com.torritra.onboarding.Onboarding.BEN;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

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
public class DropDownSelectionTest {

    @Rule
    public final TestRule keepBen = AppDriver.keepUser(BEN);

    @Test
    public void dropDownFieldOpensItsValuesSearchesThemAndShowsThePick() {
        Activity onboarding = Onboarding.benOnboarding();
        // Next leaves the first step for the one whose custom fields fill recyclerViewCustom.
        Onboarding.next(onboarding);
        RecyclerView fields = onboarding.findViewById(R.id.recyclerViewCustom);
        // The first custom field's selector opens the value list as a new activity.
        fields.getChildAt(0).findViewById(R.id.tvFieldSelect).performClick();

        Activity dropDown = AppDriver.next(onboarding);
        RecyclerView values = dropDown.findViewById(R.id.recycleDropDownItem);
        // The field's four values are listed in this order.
        assertEquals(Arrays.asList("S", "M", "L", "XL"), AppDriver.visibleTexts(values));
        Toolbar toolbar = dropDown.findViewById(R.id.toolbar_filter);
        // The search item is expanded before its action view is fetched, so the SearchView is open
        // to take queries.
        toolbar.getMenu().findItem(R.id.filter_attendee_search).expandActionView();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.filter_attendee_search).getActionView();
        // "q" matches none of the values, so the no-result view must appear.
        search.setQuery("q", false);
        AppDriver.idleUntil(() -> dropDown.findViewById(R.id.lin_no_search_result_found).getVisibility() == View.VISIBLE);
        // Of S, M, L and XL only XL contains an x, and a single row is expected. So the search
        // matches regardless of case.
        search.setQuery("x", false);
        AppDriver.idleUntil(() -> values.getChildCount() == 1);
        values.getChildAt(0).performClick();
        dropDown.findViewById(R.id.btnDone).performClick();

        // After Done, the onboarding list shows the pick in the field's row.
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(fields).contains("XL"));
        Onboarding.next(onboarding);
        // The value is stored under the field id pf101 in the user's fieldValues only once Next
        // has saved the step.
        assertEquals("XL", AppDriver.backend().user(BEN).getAsJsonObject("fieldValues").get("pf101").getAsString());
    }
}
