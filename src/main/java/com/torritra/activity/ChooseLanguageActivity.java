/*
 * Reads the event's languages from the stored state and shows them through ChooseLanguageAdapter,
 * marked with the current language. It records whatever row the adapter reports through
 * onLanguageSelected. The Apply button then either closes the screen or saves the new locale and
 * restarts the main screen, so every screen is built again in that language.
 */
package com.torritra.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.agenda.ChooseLanguageAdapter;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.models.statecall.EventLanguage;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.preview.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;

/**
 * The event's languages, one to choose. Apply switches the app to the chosen one and opens the
 * main screen again in it.
 */
public class ChooseLanguageActivity extends AppCompatActivity {

    private String currentLanguage = "";
    private String chosenLanguage = "";
    private Realm realm;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneralHelper helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);
        setContentView(R.layout.activity_choose_language);

        String title = getIntent().getStringExtra("title");
        helper.setThemedToolbar(this, title == null || title.isEmpty() ? getResources().getString(R.string.sections_choose_language) : title);

        // Without a choice of their own, users read the device's language.
        currentLanguage = LocaleHelper.getLanguage(this);
        if (currentLanguage.isEmpty()) {
            currentLanguage = Locale.getDefault().getLanguage();
        }
        // Starting the choice at the current language means Apply without a pick just closes the
        // screen.
        chosenLanguage = currentLanguage;

        List<EventLanguage> languages = new ArrayList<>();
        // The Realm stays open until onDestroy because the list holds managed EventLanguage
        // objects that the adapter still reads.
        realm = Realm.getDefaultInstance();
        StateCallResponse state = realm.where(StateCallResponse.class).findFirst();
        if (state != null && state.getData() != null && state.getData().getEventLanguage() != null) {
            languages.addAll(state.getData().getEventLanguage());
        }

        RecyclerView languageList = findViewById(R.id.recyclerLanguages);
        languageList.setLayoutManager(new WrapContentLinearLayoutManager(this));
        languageList.setAdapter(new ChooseLanguageAdapter(this, this, currentLanguage, languages));

        Button applyButton = findViewById(R.id.btnApplyLanguage);
        // Apply takes the event's theme colour from preferences.
        applyButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyLanguage();
            }
        });
    }

    /**
     * The adapter's choice, also reported for the chosen row each time it is shown.
     */
    public void onLanguageSelected(String languageId, int position) {
        // position is not used; only the id is kept, and the last report wins.
        chosenLanguage = languageId;
    }

    private void applyLanguage() {
        // Nothing changes for an empty id, "-1", or the current language in any letter case: with
        // current "en", choosing "EN" just closes, while "fr" goes on to switch.
        if (chosenLanguage.isEmpty() || chosenLanguage.equals("-1") || chosenLanguage.equalsIgnoreCase(currentLanguage)) {
            finish();
            return;
        }
        LocaleHelper.setNewLocale(getApplicationContext(), chosenLanguage);
        Intent intent = new Intent(this, MainActivityWithSidePanel.class);
        // NEW_TASK with CLEAR_TASK drops every open screen, so nothing stays on the back stack in
        // the old language.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closed only once the screen is destroyed, after the adapter no longer needs the language
        // objects.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
