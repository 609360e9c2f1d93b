/*
 * One list screen serves two pickers, chosen by the "selectedFilter" extra. In country mode it
 * lists names built from Locale's ISO codes. In state mode it lists the states of
 * "selectedCountry" read from the country_state.json asset. onCreate fills allItems once.
 * showItems then filters it into shownItems, which backs the single-choice adapter, on every
 * search change, and checks the row that matches the current value. A tap hands the tapped name to
 * reportSelection and closes the screen.
 */
package com.torritra.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.SelectionHelper;
import com.torritra.listener.UploadProgressListener;
import com.torritra.preview.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Picks a country (extra "selectedFilter" = "country") or a state of the country in
 * "selectedCountry" ("state"). Countries are the ISO countries by their English names; states come
 * from assets/country_state.json. The choice goes to the profile form that is open (personal info,
 * else onboarding) through SelectionHelper.CountryStateListener, and the screen closes.
 */
public class CountryStateSelectionActivity extends AppCompatActivity {

    /**
     * allItems holds the full list, and shownItems is the list object given to the adapter. It is
     * cleared and refilled in place so the adapter keeps seeing the current rows.
     */
    private final List<String> allItems = new ArrayList<>();
    private final List<String> shownItems = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView itemList;
    private TextView emptyText;
    /**
     * Without extras the screen is a country picker with nothing checked.
     */
    private String selectedFilter = "country";
    private String selectedCountry = "";
    private String selectedValue = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GeneralHelper(getApplicationContext()).initActivity(this, this);
        setContentView(R.layout.activity_list_selection);

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.getString("selectedFilter") != null) {
                selectedFilter = extras.getString("selectedFilter");
            }
            if (extras.getString("selectedCountry") != null) {
                // Trimmed because it is matched against the JSON keys ignoring case.
                selectedCountry = extras.getString("selectedCountry").trim();
            }
            // The value to pre-check is the "selectedState" extra in state mode and the country
            // otherwise.
            String current = selectedFilter.equalsIgnoreCase("state") ? extras.getString("selectedState") : selectedCountry;
            if (current != null) {
                selectedValue = current.trim();
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Any filter other than "state" (ignoring case) behaves as the country picker.
        getSupportActionBar().setTitle(getResources().getString(selectedFilter.equalsIgnoreCase("state")
                ? R.string.select_state : R.string.select_country));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyText = findViewById(R.id.tvNoSelection);
        itemList = findViewById(R.id.lvSelection);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, shownItems);
        itemList.setAdapter(adapter);
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered shownItems, not allItems.
                reportSelection(shownItems.get(position));
                finish();
            }
        });

        EditText searchEdit = findViewById(R.id.etSearchSelection);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters again from the full allItems, so deleting characters brings
                // rows back.
                showItems(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (selectedFilter.equalsIgnoreCase("state")) {
            loadStates();
        } else {
            loadCountries();
        }
        // An empty query matches every name, so the whole list shows at first.
        showItems("");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * The personal info form clears its listener when it closes, so a set one is the open form;
     * otherwise the choice goes to onboarding.
     */
    private void reportSelection(String value) {
        UploadProgressListener listener = EditProfilePersonalInfo.uploadProgressListener != null
                ? EditProfilePersonalInfo.uploadProgressListener : OnBoardingActivity.countryStateListener;
        // With no listener, or one that is not a CountryStateListener, the choice is dropped,
        // though the screen still closes.
        if (listener instanceof SelectionHelper.CountryStateListener) {
            ((SelectionHelper.CountryStateListener) listener).onCountryOrStateSelected(
                    selectedFilter.equalsIgnoreCase("state") ? "state" : "country", value);
        }
    }

    private void loadCountries() {
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
            // Codes with no usable English name are skipped.
            if (!name.isEmpty() && !name.equals(code)) {
                allItems.add(name);
            }
        }
        // The Collator orders names by English rules instead of raw character codes, so accented
        // names sort among their base letters.
        Collections.sort(allItems, Collator.getInstance(Locale.ENGLISH));
    }

    private void loadStates() {
        try {
            JSONObject states = new JSONObject(readAsset("country_state.json"));
            JSONArray countryStates = null;
            JSONArray countries = states.names();
            for (int i = 0; countries != null && i < countries.length(); i++) {
                // The loop does not break, so if two keys match ignoring case the last one wins.
                // No match leaves the list empty and the empty text shows.
                if (countries.getString(i).equalsIgnoreCase(selectedCountry)) {
                    countryStates = states.getJSONArray(countries.getString(i));
                }
            }
            for (int i = 0; countryStates != null && i < countryStates.length(); i++) {
                allItems.add(countryStates.getString(i));
            }
        } catch (IOException | JSONException e) {
            // A read or parse failure is only logged, which also leaves the list empty.
            e.printStackTrace();
        }
    }

    private String readAsset(String name) throws IOException {
        // try-with-resources closes the asset stream. Bytes are copied in 4 KB chunks until read
        // returns -1 and decoded as UTF-8 only at the end, so a multibyte character split across
        // chunks stays intact.
        try (InputStream stream = getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Shows the names that contain query, and marks the one already chosen.
     */
    private void showItems(String query) {
        // Matching is a lowercase substring test: "ind" keeps both "India" and "Indonesia".
        String needle = query.trim().toLowerCase();
        shownItems.clear();
        for (String item : allItems) {
            if (item.toLowerCase().contains(needle)) {
                shownItems.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        // Positions shift after filtering, so old checks are cleared before the current value is
        // found again.
        itemList.clearChoices();
        for (int i = 0; i < shownItems.size(); i++) {
            // Only the first name equal to the current value, ignoring case, is checked.
            if (shownItems.get(i).equalsIgnoreCase(selectedValue)) {
                itemList.setItemChecked(i, true);
                break;
            }
        }
        emptyText.setVisibility(shownItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
