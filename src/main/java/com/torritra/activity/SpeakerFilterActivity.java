package com.torritra.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.torritra.fragment.SponsorListFragment;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.models.statecall.offline.CustomTag;
import com.torritra.preview.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.realm.Realm;

/**
 * Filters the sponsors ("camefrom" sponsor_filter) or a custom section with logos
 * (custom_logo_filter) by the event's tags of that kind ("type"). Done keeps the picked tag names,
 * comma separated, where the list reads them and tells the list to load again.
 */
public class SpeakerFilterActivity extends FilterChoicesActivity {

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

    private String cameFrom = "";
    private String type = "";
    private String title = "";

    private final List<String> tags = new ArrayList<>();
    private final Set<String> selectedTags = new LinkedHashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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

        initViews(title.isEmpty() ? getString(R.string.sections_filter) : getString(R.string.sections_filter) + " " + title,
                helper.getPreference(Utility.THEME_COLOR), android.R.layout.simple_list_item_multiple_choice);
        loadTags();
        show("");
    }

    // Where the list reads the picked tags.
    private String preferenceKey() {
        return cameFrom.equalsIgnoreCase("custom_logo_filter") ? "selected_custom_logo_custom_tag" : "selected_sponsors_custom_tag";
    }

    @Override
    protected boolean isPicked(int position) {
        return selectedTags.contains(shownChoices.get(position));
    }

    @Override
    protected void togglePick(int position) {
        String tag = shownChoices.get(position);
        if (!selectedTags.remove(tag)) {
            selectedTags.add(tag);
        }
    }

    @Override
    protected void onDone() {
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
        realm.close();
    }

    @Override
    protected void addShownChoices(String query) {
        for (String tag : tags) {
            if (matches(tag, query)) {
                shownChoices.add(tag);
            }
        }
    }
}
