/*
 * Adds a multiple-choice list of one content type's custom tags to the FilterChoicesActivity
 * screen. onCreate seeds selectedIds from the "selectedCategoryIds" JSON array and sets up the
 * list through initViews. It then loads the tags of this type from the first stored
 * StateCallResponse and lists them with an empty query. isPicked and togglePick turn a list
 * position into a tag id through shownTags, and onDone stores the picked ids as a preference and
 * closes.
 */
package com.torritra.activity;

import android.os.Bundle;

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
public class CustomTagFilterActivity extends FilterChoicesActivity {

    private String type = "";
    private String title = "";

    private final List<CustomTag> tags = new ArrayList<>();
    private final List<CustomTag> shownTags = new ArrayList<>();
    /**
     * A LinkedHashSet keeps each id once and in the order it was added, which is the order saved
     * in the JSON array.
     */
    private final Set<String> selectedIds = new LinkedHashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
                    // On malformed JSON the ids read before the failure stay picked and the rest
                    // are dropped.
                    e.printStackTrace();
                }
            }
        }

        initViews(title.isEmpty() ? getString(R.string.tags) : title, primaryColor(),
                android.R.layout.simple_list_item_multiple_choice);
        loadTags();
        show("");
    }

    @Override
    protected boolean isPicked(int position) {
        return selectedIds.contains(shownTags.get(position).getId());
    }

    @Override
    protected void togglePick(int position) {
        String tagId = shownTags.get(position).getId();
        // remove returns false when the id was not picked, so this one call flips the state.
        if (!selectedIds.remove(tagId)) {
            selectedIds.add(tagId);
        }
    }

    @Override
    protected void onDone() {
        // Example: type "FEED" with ids "3" and "7" writes ["3","7"] under
        // "selected_feed_custom_tag_tmp". No picks store "" rather than "[]". Lowercasing with
        // Locale.ROOT keeps the key the same under any device language.
        helper.setPreference("selected_" + type.toLowerCase(Locale.ROOT) + "_custom_tag_tmp",
                selectedIds.isEmpty() ? "" : new JSONArray(selectedIds).toString());
        finish();
    }

    private void loadTags() {
        Realm realm = Realm.getDefaultInstance();
        // Only the first stored StateCallResponse is read.
        StateCallResponse state = realm.where(StateCallResponse.class).findFirst();
        if (state != null && state.getData() != null && state.getData().getCustomTags() != null) {
            for (CustomTag tag : state.getData().getCustomTags()) {
                if (tag.getType() != null && tag.getType().equalsIgnoreCase(type) && tag.getName() != null) {
                    // copyFromRealm makes unmanaged copies, so the tags stay usable after the
                    // Realm is closed below. Tags with a null type or name, or of another type
                    // (compared ignoring case), are skipped.
                    tags.add(realm.copyFromRealm(tag));
                }
            }
        }
        realm.close();
    }

    // The names listed are those of shownTags, in the same order.
    @Override
    protected void addShownChoices(String query) {
        // shownTags and shownChoices are filled in the same loop, which keeps a row's position
        // pointing at the right tag.
        shownTags.clear();
        for (CustomTag tag : tags) {
            if (matches(tag.getName(), query)) {
                shownTags.add(tag);
                shownChoices.add(tag.getName());
            }
        }
    }
}
