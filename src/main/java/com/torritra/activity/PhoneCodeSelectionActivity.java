/*
 * onCreate reads the preselected code and sets up the list and search box, then loads every entry
 * from the asset once into allCodes and shows all of them. Each keystroke refilters allCodes into
 * shownCodes, which backs the adapter, and marks the preselected code again. A tap splits the dial
 * code out of the row, hands it to whichever listener is present, and finishes even when neither
 * is. A read or parse error stops loading and keeps only the entries added before it; an empty
 * result shows the empty-state text.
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
import com.torritra.interfaces.PhoneCodeListener;
import com.torritra.preview.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the dial codes of assets/country_code.json as "+91 India". The chosen code goes to the
 * open sign-up form, or else to the login form, through PhoneCodeListener, and the screen closes.
 * The "selectedPhoneCode" extra marks the code already in the form.
 */
public class PhoneCodeSelectionActivity extends AppCompatActivity {

    /**
     * Every entry loaded from the asset, in file order; it is filled once and never filtered
     * itself.
     */
    private final List<String> allCodes = new ArrayList<>();
    /**
     * The filtered subset the adapter displays; it is cleared and refilled in place so the adapter
     * keeps pointing at the same list.
     */
    private final List<String> shownCodes = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView codeList;
    private TextView emptyText;
    /**
     * The trimmed dial code to mark as selected; it stays empty when the extra is absent.
     */
    private String selectedPhoneCode = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GeneralHelper(getApplicationContext()).initActivity(this, this);
        setContentView(R.layout.activity_list_selection);

        if (getIntent() != null && getIntent().getStringExtra("selectedPhoneCode") != null) {
            selectedPhoneCode = getIntent().getStringExtra("selectedPhoneCode").trim();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.select_phone_code));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyText = findViewById(R.id.tvNoSelection);
        codeList = findViewById(R.id.lvSelection);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, shownCodes);
        codeList.setAdapter(adapter);
        codeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries read "dialCode name", so the code is the first part.
                String phoneCode = shownCodes.get(position).split(" ")[0];
                // The sign-up screen's current instance takes priority; the login screen's
                // listener is used only when no sign-up instance is set.
                PhoneCodeListener listener = SignUpActivity.currentInstance != null
                        ? SignUpActivity.currentInstance : LoginActivity.phoneCodeListener;
                // With neither listener present the chosen code goes nowhere, but the screen still
                // closes.
                if (listener != null) {
                    listener.setPhoneCode(phoneCode);
                }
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
                // The list is filtered on every change, so it follows each keystroke; both +9 and
                // ind match +91 India, because the whole entry text is searched.
                showCodes(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Loading must come first, because showCodes only filters allCodes; called before
        // loadCodes, it would show an empty list.
        loadCodes();
        showCodes("");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void loadCodes() {
        try {
            // The asset is read as a JSON array of objects that carry dial_code and name fields.
            JSONArray countries = new JSONArray(readAsset("country_code.json"));
            for (int i = 0; i < countries.length(); i++) {
                JSONObject country = countries.getJSONObject(i);
                String dialCode = country.optString("dial_code");
                // Countries without a dial code are left out; a missing name gives an entry that
                // ends in a space.
                if (!dialCode.isEmpty()) {
                    allCodes.add(dialCode + " " + country.optString("name"));
                }
            }
        } catch (IOException | JSONException e) {
            // Failures are only logged, so any entries added before the error stay listed.
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole asset into memory in 4 KB chunks and decodes it as UTF-8; try-with-resources
     * closes the stream even when reading throws.
     */
    private String readAsset(String name) throws IOException {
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
     * Shows the entries whose code or country name contains query, and marks the selected code.
     */
    private void showCodes(String query) {
        // Lower-casing both sides makes the match case-insensitive, and a blank query matches
        // every entry because every string contains the empty string.
        String needle = query.trim().toLowerCase();
        shownCodes.clear();
        for (String entry : allCodes) {
            if (entry.toLowerCase().contains(needle)) {
                shownCodes.add(entry);
            }
        }
        adapter.notifyDataSetChanged();
        // Earlier checks are cleared because positions shift with each filter; the selected code
        // is checked again at its new position only if it survives the filter.
        codeList.clearChoices();
        for (int i = 0; i < shownCodes.size(); i++) {
            if (shownCodes.get(i).split(" ")[0].equals(selectedPhoneCode)) {
                codeList.setItemChecked(i, true);
                // Only the first row with the code is checked, so if several countries share a
                // code, the one earliest in the asset gets the mark.
                break;
            }
        }
        // The empty-state text appears whenever the filter leaves no rows, including when the
        // asset yielded none.
        emptyText.setVisibility(shownCodes.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
