package com.torritra.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torritra.fragment.AttendeeProfileFragment;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.listeners.BookmarkListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.Data;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.models.statecall.offline.Attendee;
import com.torritra.preview.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.realm.Realm;

/**
 * Lists the choices of one filter type ("selectedFilter") and lets the user pick.
 * <p>
 * Attendee filter types (industry, interest, designation, organisation) store the picks as a
 * JSON array in their "_tmp" preference and report them to AttendeeFilterActivity through
 * FilterDetailListener; the filter screen copies them to the real keys on Apply.
 * <p>
 * Profile types (industry_edit_profile, interests_edit_profile, offering, looking_for) save the
 * pick to the profile ("on_board_v2" when opened from onboarding, "edit_profile_v2" otherwise),
 * store it under the preference the profile screens show and ask the open profile screen to
 * redraw.
 */
public class AttendeeFilterDetail extends FilterChoicesActivity {

    /**
     * Receives the current picks of each attendee filter type, as display text ("" for none).
     */
    public interface FilterDetailListener {
        void onFiltersSelected(String industries, String interests, String designations, String organisations);
    }

    private String selectedFilter = "";
    private String cameFrom = "";
    private String isOnBoardFinish = "NO";
    // Profile industry, offering and looking-for hold one value; the other types hold a list.
    private boolean singleChoice;
    // Offering and looking-for are free text on the profile, so a searched text can be picked too.
    private boolean freeText;

    private final List<String> choices = new ArrayList<>();
    private final Set<String> selectedChoices = new LinkedHashSet<>();

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedFilter = bundle.getString("selectedFilter", "");
            cameFrom = bundle.getString("camefrom", "");
            isOnBoardFinish = bundle.getString("isOnBoardFinish", "NO");
        }
        singleChoice = selectedFilter.equals("industry_edit_profile") || selectedFilter.equals("offering")
                || selectedFilter.equals("looking_for");
        freeText = selectedFilter.equals("offering") || selectedFilter.equals("looking_for");

        initViews(filterTitle(), primaryColor(), singleChoice ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice);
        loadSelection();
        loadChoices();
        show("");
    }

    @Override
    protected boolean isPicked(int position) {
        return selectedChoices.contains(shownChoices.get(position));
    }

    @Override
    protected void togglePick(int position) {
        String choice = shownChoices.get(position);
        if (selectedChoices.contains(choice)) {
            selectedChoices.remove(choice);
        } else {
            if (singleChoice) {
                selectedChoices.clear();
            }
            selectedChoices.add(choice);
            // A typed value becomes a choice, so it stays listed when the search changes.
            if (!choices.contains(choice)) {
                choices.add(0, choice);
            }
        }
    }

    private String filterTitle() {
        switch (selectedFilter) {
            case "industry":
            case "industry_edit_profile":
                return helper.getPreferenceOrDefault("industry_name", getString(R.string.profile_industry));
            case "interest":
            case "interests_edit_profile":
                return helper.getPreferenceOrDefault("interest_name", getString(R.string.profile_interests));
            case "designation":
                return getString(R.string.profile_designation);
            case "organisation":
                return getString(R.string.profile_organisation);
            case "offering":
                return helper.getPreferenceOrDefault("offering_name", getString(R.string.profile_offering));
            case "looking_for":
                return helper.getPreferenceOrDefault("looking_for_name", getString(R.string.profile_looking_for));
            default:
                return getString(R.string.filters);
        }
    }

    /**
     * The "_tmp" preference of an attendee filter type, or null for the profile types.
     */
    private String filterKey() {
        switch (selectedFilter) {
            case "industry":
                return "industry_ids_tmp";
            case "interest":
                return "attendee_industry_ids_tmp";
            case "designation":
                return "designation_ids_tmp";
            case "organisation":
                return "organisation_ids_tmp";
            default:
                return null;
        }
    }

    /**
     * The preference that the profile screens show for a profile type.
     */
    private String profileKey() {
        switch (selectedFilter) {
            case "industry_edit_profile":
                return "industry_editprofile_ids";
            case "interests_edit_profile":
                return "interests_ids";
            case "offering":
                return "offering_ids";
            case "looking_for":
                return "looking_for_ids";
            default:
                return null;
        }
    }

    private void loadSelection() {
        String key = filterKey();
        if (key != null) {
            selectedChoices.addAll(readList(key));
        } else if (selectedFilter.equals("interests_edit_profile")) {
            selectedChoices.addAll(readList(profileKey()));
        } else if (profileKey() != null && !helper.getPreference(profileKey()).trim().isEmpty()) {
            selectedChoices.add(helper.getPreference(profileKey()).trim());
        }
    }

    /**
     * Industries and interests are the event's own lists from the stored event state; the other
     * types are the values that the event's attendees gave on their profiles.
     */
    private void loadChoices() {
        Realm realm = Realm.getDefaultInstance();
        StateCallResponse state = realm.where(StateCallResponse.class).findFirst();
        Data data = state != null ? state.getData() : null;
        switch (selectedFilter) {
            case "industry":
            case "industry_edit_profile":
                if (data != null && data.getIndustries() != null) {
                    for (String industry : data.getIndustries()) {
                        addChoice(industry);
                    }
                }
                break;
            case "interest":
            case "interests_edit_profile":
                if (data != null && data.getInterests() != null) {
                    for (String interest : data.getInterests()) {
                        addChoice(interest);
                    }
                }
                break;
            default:
                List<String> values = new ArrayList<>();
                for (Attendee attendee : realm.where(Attendee.class).findAll()) {
                    String value = attendeeValue(attendee);
                    if (value != null && !value.trim().isEmpty() && !values.contains(value.trim())) {
                        values.add(value.trim());
                    }
                }
                Collections.sort(values, String.CASE_INSENSITIVE_ORDER);
                for (String value : values) {
                    addChoice(value);
                }
                break;
        }
        realm.close();

        // A pick the lists no longer hold stays visible, so it can still be removed.
        for (String selected : selectedChoices) {
            addChoice(selected);
        }
    }

    private String attendeeValue(Attendee attendee) {
        switch (selectedFilter) {
            case "designation":
                return attendee.getDesignation();
            case "organisation":
                return attendee.getOrganisationName();
            case "offering":
                return attendee.getOffering();
            case "looking_for":
                return attendee.getLookingFor();
            default:
                return null;
        }
    }

    private void addChoice(String choice) {
        if (choice != null && !choice.trim().isEmpty() && !choices.contains(choice.trim())) {
            choices.add(choice.trim());
        }
    }

    /**
     * Lists the choices containing query, ignoring case. For free-text types a query that is
     * not one of the choices is offered first, as a value of its own.
     */
    @Override
    protected void addShownChoices(String query) {
        boolean exactMatch = false;
        for (String choice : choices) {
            if (matches(choice, query)) {
                shownChoices.add(choice);
            }
            if (choice.equalsIgnoreCase(query)) {
                exactMatch = true;
            }
        }
        if (freeText && !query.isEmpty() && !exactMatch) {
            shownChoices.add(0, query);
        }
    }

    @Override
    protected void onDone() {
        String key = filterKey();
        if (key != null) {
            helper.setPreference(key, new JSONArray(selectedChoices).toString());
            if (AttendeeFilterActivity.filterDetailListener != null) {
                AttendeeFilterActivity.filterDetailListener.onFiltersSelected(joinList("industry_ids_tmp"),
                        joinList("attendee_industry_ids_tmp"), joinList("designation_ids_tmp"), joinList("organisation_ids_tmp"));
            }
            finish();
        } else if (profileKey() != null) {
            saveProfileSelection();
        } else {
            finish();
        }
    }

    private void saveProfileSelection() {
        if (!NetworkUtil.isConnected(this)) {
            helper.showSnackbar(contentView(), getString(R.string.internet_err));
            return;
        }
        final boolean fromOnBoarding = cameFrom.equalsIgnoreCase("onboarding");
        final String value = selectedChoices.isEmpty() ? "" : selectedChoices.iterator().next();
        final BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
        switch (selectedFilter) {
            case "industry_edit_profile":
                bodyParameterClass.industry = value;
                break;
            case "offering":
                bodyParameterClass.offering = value;
                break;
            case "looking_for":
                bodyParameterClass.lookingfor = value;
                break;
            case "interests_edit_profile":
                bodyParameterClass.input = TextUtils.join(",", selectedChoices);
                break;
        }
        if (fromOnBoarding) {
            bodyParameterClass.step_number = selectedFilter.equals("industry_edit_profile") ? "industry"
                    : selectedFilter.equals("interests_edit_profile") ? "interest" : selectedFilter;
            // On the last onboarding step this pick completes onboarding.
            bodyParameterClass.isBoardingComplete = isOnBoardFinish.equalsIgnoreCase("YES") ? "YES" : "NO";
        }

        loadingDialog = new LoadingDialog(this, false);
        loadingDialog.show();
        helper.saveOnBoardingData(this, getApplicationContext(), fromOnBoarding ? "on_board_v2" : "edit_profile_v2",
                bodyParameterClass, new BookmarkListener() {
                    @Override
                    public void refreshSelectionLabels(boolean isSuccess) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (!isSuccess) {
                            return;
                        }
                        if (selectedFilter.equals("interests_edit_profile")) {
                            helper.setPreference(profileKey(), selectedChoices.isEmpty() ? "" : new JSONArray(selectedChoices).toString());
                        } else {
                            helper.setPreference(profileKey(), value);
                        }
                        if (fromOnBoarding && "YES".equals(bodyParameterClass.isBoardingComplete)) {
                            helper.setPreference(Utility.ONBOARDING_DONE, "YES");
                        }
                        // The screen that opened this one redraws its labels from the preferences.
                        if (fromOnBoarding) {
                            if (OnBoardingActivity.completionListener != null) {
                                OnBoardingActivity.completionListener.refreshSelectionLabels(true);
                            }
                        } else {
                            if (EditProfileActivity.noteListener != null) {
                                EditProfileActivity.noteListener.refreshSelectionLabels(true);
                            }
                            if (AttendeeProfileFragment.currentBookmarkListener != null) {
                                AttendeeProfileFragment.currentBookmarkListener.refreshSelectionLabels(true);
                            }
                        }
                        finish();
                    }
                });
    }

    /**
     * The entries of the JSON array stored under key, or none when it is empty or unreadable.
     */
    private List<String> readList(String key) {
        List<String> values = new ArrayList<>();
        String stored = helper.getPreference(key);
        if (stored.trim().isEmpty()) {
            return values;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                if (!array.getString(i).trim().isEmpty()) {
                    values.add(array.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    private String joinList(String key) {
        return TextUtils.join(", ", readList(key));
    }

    private View contentView() {
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
