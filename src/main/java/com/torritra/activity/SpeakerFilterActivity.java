package com.torritra.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

import com.torritra.fragment.SponsorListFragment;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.models.statecall.offline.CustomTag;
import com.torritra.preview.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.realm.Realm;

/**
 * Filters the sponsors ("camefrom" sponsor_filter) or a custom section with logos
 * (custom_logo_filter) by the event's tags of that kind ("type"). Done keeps the picked tag names,
 * comma separated, where the list reads them and tells the list to load again.
 */
public class SpeakerFilterActivity extends AppCompatActivity {

    /**
     * Told when the sponsor filter is confirmed: "YES" when tags are picked, "NO" when none are.
     */
    public interface SponsorFilterListener {
        void onSponsorSortConfirm(String sort);
    }

    /**
     * Told when the filter of a custom section with logos is confirmed, as SponsorFilterListener.
     */
    public interface CustomSectionFilterListener {
        void onCustomSortConfirm(String sort);
    }

    private GeneralHelper helper;
    private String cameFrom = "";
    private String type = "";
    private String title = "";

    private final List<String> tags = new ArrayList<>();
    private final List<String> shownTags = new ArrayList<>();
    private final Set<String> selectedTags = new LinkedHashSet<>();

    private ListView tagList;
    private ArrayAdapter<String> tagAdapter;
    private TextView emptyText;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GeneralHelper(this).initActivity(this, this);
        setContentView(R.layout.activity_filter_detail);
        helper = new GeneralHelper(getApplicationContext());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cameFrom = bundle.getString("camefrom", "");
            type = bundle.getString("type", "");
            title = bundle.getString("title", "");
        }
        for (String tag : helper.getPreference(preferenceKey()).split(",")) {
            if (!tag.isEmpty()) {
                selectedTags.add(tag);
            }
        }

        initViews();
        loadTags();
        showTags("");
    }

    // Where the list reads the picked tags.
    private String preferenceKey() {
        return cameFrom.equalsIgnoreCase("custom_logo_filter") ? "selected_custom_logo_custom_tag" : "selected_sponsors_custom_tag";
    }

    private void initViews() {
        String themeColor = helper.getPreference(Utility.THEME_COLOR);

        Toolbar toolbar = findViewById(R.id.toolbar_filter_detail);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title.isEmpty() ? getString(R.string.sections_filter) : getString(R.string.sections_filter) + " " + title);
        toolbarTitle.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));
        toolbar.setBackgroundColor(Color.parseColor(themeColor));
        setSupportActionBar(toolbar);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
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
        doneButton.setBackgroundColor(Color.parseColor(themeColor));

        tagAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, shownTags);
        tagList.setAdapter(tagAdapter);
        tagList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tag = shownTags.get(position);
                if (!selectedTags.remove(tag)) {
                    selectedTags.add(tag);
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
                helper.setPreference(preferenceKey(), TextUtils.join(",", selectedTags));
                String sort = selectedTags.isEmpty() ? "NO" : "YES";
                if (cameFrom.equalsIgnoreCase("custom_logo_filter")) {
                    if (SponsorListFragment.customFilterListener != null) {
                        SponsorListFragment.customFilterListener.onCustomSortConfirm(sort);
                    }
                } else if (SponsorListFragment.sponsorFilterListener != null) {
                    SponsorListFragment.sponsorFilterListener.onSponsorSortConfirm(sort);
                }
                finish();
            }
        });
    }

    // The names of the event's tags of this kind.
    private void loadTags() {
        Realm realm = Realm.getDefaultInstance();
        StateCallResponse state = realm.where(StateCallResponse.class).findFirst();
        if (state != null && state.getData() != null && state.getData().getCustomTags() != null) {
            for (CustomTag tag : state.getData().getCustomTags()) {
                if (tag.getType() != null && tag.getType().equalsIgnoreCase(type) && tag.getName() != null && !tags.contains(tag.getName())) {
                    tags.add(tag.getName());
                }
            }
        }
    }

    private void showTags(String query) {
        shownTags.clear();
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        for (String tag : tags) {
            if (tag.toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                shownTags.add(tag);
            }
        }
        tagAdapter.notifyDataSetChanged();
        showChecks();
        emptyText.setVisibility(shownTags.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showChecks() {
        for (int i = 0; i < shownTags.size(); i++) {
            tagList.setItemChecked(i, selectedTags.contains(shownTags.get(i)));
        }
    }
}
