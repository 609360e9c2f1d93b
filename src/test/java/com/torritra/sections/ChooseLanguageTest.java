/*
 * Tests the language chooser opened from the side panel. It lists two languages with English
 * checked. Applying Portuguese stores the code pt and restarts the main screen with a Portuguese
 * menu. Locale.getDefault is saved before the test and restored after, so a locale change made by
 * applying the language does not carry into later tests.
 */
package com.torritra.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torritra.AppDriver;
import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.helper.GeneralHelper;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChooseLanguageTest {
    private Locale locale;

    @Before
    public void keepLocale() {
        locale = Locale.getDefault();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void choosingALanguageShowsTheAppInIt() {
        // Sections.logInAsAsha gives the main screen, and its Language row opens the chooser.
        Activity main = Sections.logInAsAsha();
        AppDriver.tapRow(main, "Language");
        Activity chooser = AppDriver.next(main);
        RecyclerView list = chooser.findViewById(R.id.recyclerLanguages);
        // The list fills asynchronously, so the test waits until it has two rows.
        AppDriver.idleUntil(() -> Sections.rowTexts(list, R.id.tvFilterName).size() == 2);
        assertEquals(Arrays.asList("English", "Portuguese (Português)"), Sections.rowTexts(list, R.id.tvFilterName));
        RadioButton english = Sections.row(list, R.id.tvFilterName, "English").findViewById(R.id.rbFilterName);
        assertTrue(english.isChecked());

        // Tapping a row checks its radio button and unchecks English, so only one language is
        // checked.
        AppDriver.tap(list, "Portuguese (Português)");
        AppDriver.idleUntil(() -> ((RadioButton) Sections.row(list, R.id.tvFilterName, "Portuguese (Português)").findViewById(R.id.rbFilterName)).isChecked());
        assertTrue(!((RadioButton) Sections.row(list, R.id.tvFilterName, "English").findViewById(R.id.rbFilterName)).isChecked());
        chooser.findViewById(R.id.btnApplyLanguage).performClick();

        // Applying starts a new main screen instead of returning to the old one.
        Activity again = AppDriver.next(chooser);
        assertTrue(again instanceof MainActivityWithSidePanel);
        assertEquals("pt", new GeneralHelper(again).getPreference("selected_language_code"));
        // Each drawer menu child is read as a TextView. Translated labels show the new language
        // has taken effect.
        ViewGroup menu = again.findViewById(R.id.linearDrawerMenu);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            rows.add(((TextView) menu.getChildAt(i)).getText().toString());
        }
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Categorias de oradores", "Idioma")));
    }
}
