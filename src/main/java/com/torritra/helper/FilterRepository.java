package com.torritra.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torritra.reponsemodels.FilterData;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom filters the user applied on a list page ("ATTENDEE" …), kept on the device: for
 * each page, event and filter type, the selected id(s). Read by the page to know whether any
 * filter is on.
 */
public class FilterRepository {

    private static final String PREFS_NAME = "saved_filters";
    private static final String KEY_FILTERS = "filters";
    private static FilterRepository instance;

    private final SharedPreferences preferences;
    private final GeneralHelper helper;
    private final Gson gson = new Gson();
    private JsonArray filters;

    private FilterRepository(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        helper = new GeneralHelper(appContext);
    }

    public static synchronized FilterRepository getInstance(Context context) {
        if (instance == null) {
            instance = new FilterRepository(context);
        }
        return instance;
    }

    /**
     * (Re)reads the stored filters, dropping whatever this instance held in memory.
     */
    public synchronized void loadFilters() {
        filters = new JsonArray();
        String json = preferences.getString(KEY_FILTERS, null);
        if (json == null || json.isEmpty()) {
            return;
        }
        try {
            JsonElement parsed = JsonParser.parseString(json);
            if (parsed.isJsonArray()) {
                filters = parsed.getAsJsonArray();
            }
        } catch (RuntimeException e) {
            // Unreadable filters count as none.
        }
    }

    /**
     * The filters on pageType for the current event (the EVENT_ID preference).
     */
    public synchronized List<FilterData> getFilters(String pageType) {
        if (filters == null) {
            loadFilters();
        }
        String currentEvent = helper.getPreference(Utility.EVENT_ID);
        List<FilterData> result = new ArrayList<>();
        for (JsonElement element : filters) {
            JsonObject filter = element.getAsJsonObject();
            String eventId = text(filter, "eventId");
            if (text(filter, "pageType").equalsIgnoreCase(pageType)
                    && (eventId.isEmpty() || currentEvent.isEmpty() || eventId.equals(currentEvent))) {
                result.add(gson.fromJson(filter, FilterData.class));
            }
        }
        return result;
    }

    /**
     * Sets (selected) or clears (not selected) the filter of one type on a page for an event.
     */
    public synchronized void saveFilter(String pageType, String type, String id, String eventId, boolean selected) {
        if (filters == null) {
            loadFilters();
        }
        JsonArray kept = new JsonArray();
        for (JsonElement element : filters) {
            JsonObject filter = element.getAsJsonObject();
            boolean sameFilter = text(filter, "pageType").equalsIgnoreCase(nonNull(pageType))
                    && text(filter, "type").equalsIgnoreCase(nonNull(type))
                    && text(filter, "eventId").equals(nonNull(eventId));
            if (!sameFilter) {
                kept.add(filter);
            }
        }
        if (selected) {
            JsonObject filter = new JsonObject();
            filter.addProperty("pageType", nonNull(pageType));
            filter.addProperty("type", nonNull(type));
            filter.addProperty("id", nonNull(id));
            filter.addProperty("eventId", nonNull(eventId));
            kept.add(filter);
        }
        filters = kept;
        preferences.edit().putString(KEY_FILTERS, filters.toString()).apply();
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
