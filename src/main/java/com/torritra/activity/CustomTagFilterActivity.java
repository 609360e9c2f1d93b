package com.torritra.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.models.statecall.offline.CustomTag;
import com.torritra.preview.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.realm.Realm;

/**
 * Picks the custom tags of one kind of content ("type", e.g. FEED) from the event's stored tags.
 * The ids of the picked tags go, as a JSON array, to "selected_<type>_custom_tag_tmp" when Done
 * is tapped; the filter screen that opened this one keeps them on Apply.
 */
public class CustomTagFilterActivity extends AppCompatActivity {

    private GeneralHelper helper;
    private String type = "";
    private String title = "";

    private final List<CustomTag> tags = new ArrayList<>();
    private final List<CustomTag> shownTags = new ArrayList<>();
    private final List<String> shownNames = new ArrayList<>();
    private final Set<String> selectedIds = new LinkedHashSet<>();

    private ListView tagList;
    private ArrayAdapter<String> tagAdapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GeneralHelper(this).initActivity(this, this);
        setContentView(R.layout.activity_filter_detail);
        helper = new GeneralHelper(getApplicationContext());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type", "");
            title = bundle.getString("title", "");
            String selectedCategoryIds = bundle.getString("selectedCategoryIds", "");
            if (!selectedCategoryIds.trim().isEmpty()) {
                try {
                    JSONArray array = new JSONArray(selectedCategoryIds);
                    for (int i = 0; i < array.length(); i++) {
                        selectedIds.add(array.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        initViews();
        loadTags();
        showTags("");
    }

    private void initViews() {
        String primaryColor = helper.getPreferenceOrDefault(Utility.PRIMARY_COLOR, "#455A64");

        Toolbar toolbar = findViewById(R.id.toolbar_filter_detail);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title.isEmpty() ? getString(R.string.tags) : title);
        toolbarTitle.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));
        toolbar.setBackgroundColor(Color.parseColor(primaryColor));
        setSupportActionBar(toolbar);
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        EditText searchEdit = findViewById(R.id.etFilterSearch);
        emptyText = findViewById(R.id.tvFilterEmpty);
        tagList = findViewById(R.id.lvFilterChoices);
        Button doneButton = findViewById(R.id.btnFilterDone);
        doneButton.setBackgroundColor(Color.parseColor(primaryColor));

        tagAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, shownNames);
        tagList.setAdapter(tagAdapter);
        tagList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tagId = shownTags.get(position).getId();
                if (!selectedIds.remove(tagId)) {
                    selectedIds.add(tagId);
                }
                showChecks();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showTags(s.toString().trim());
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.setPreference("selected_" + type.toLowerCase(Locale.ROOT) + "_custom_tag_tmp",
                        selectedIds.isEmpty() ? "" : new JSONArray(selectedIds).toString());
                finish();
            }
        });
    }

    private void loadTags() {
        Realm realm = Realm.getDefaultInstance();
        StateCallResponse state = realm.where(StateCallResponse.class).findFirst();
        if (state != null && state.getData() != null && state.getData().getCustomTags() != null) {
            for (CustomTag tag : state.getData().getCustomTags()) {
                if (tag.getType() != null && tag.getType().equalsIgnoreCase(type) && tag.getName() != null) {
                    tags.add(tag);
                }
            }
        }
        realm.close();
    }

    private void showTags(String query) {
        shownTags.clear();
        shownNames.clear();
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        for (CustomTag tag : tags) {
            if (tag.getName().toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                shownTags.add(tag);
                shownNames.add(tag.getName());
            }
        }
        tagAdapter.notifyDataSetChanged();
        showChecks();
        emptyText.setVisibility(shownTags.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showChecks() {
        for (int i = 0; i < shownTags.size(); i++) {
            tagList.setItemChecked(i, selectedIds.contains(shownTags.get(i).getId()));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }
}
