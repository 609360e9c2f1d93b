/*
 * Runs a filter-and-sort screen for an attendee list and, when opened with cameFrom
 * "feed_advance_filter", a reduced version for a feed with like/comment sorting and tags. onCreate
 * reads the intent extras, registers this instance in static listener fields and calls initViews,
 * which copies the applied selections from preferences into "_tmp" keys and restores checkbox and
 * sort highlights. Detail rows open other screens, and icon tints are recomputed from the "_tmp"
 * keys in onFiltersSelected and onResume. Apply commits the pending values to the real keys, tells
 * each registered listener "YES" or "NO" for whether any filter is active, and finishes.
 */
package com.torritra.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.agenda.FilterAdapter;
import com.torritra.fragment.FeedFilterFragment;
import com.torritra.fragment.AttendeeFragment;
import com.torritra.interfaces.FilterCallback;
import com.torritra.helper.FilterRepository;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.LocaleHelper;
import com.torritra.models.statecall.offline.FilterField;
import com.torritra.preview.R;
import com.torritra.reponsemodels.FilterData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles clicks on the sort cards, detail rows and apply button as View.OnClickListener. It
 * receives onFiltersSelected as a FilterDetailListener and onFilterChanged from the dynamic filter
 * list as a FilterCallback.
 */
public class AttendeeFilterActivity extends AppCompatActivity implements View.OnClickListener, AttendeeFilterDetail.FilterDetailListener,
        FilterCallback {

    private TextView toolbarTitle;
    private Toolbar toolbar;
    private TextView industryText, interestText;
    private Typeface typeface;
    private CardView recentFilterCard, sortFilterCard;
    private LinearLayout sortFilterLayout, recentFilterLayout;
    private TextView recentFilterText, sortFilterText;
    private ImageView recentFilterIcon, sortFilterIcon;
    /**
     * Works with sortDirection to step the sort card through its states: it becomes false when the
     * card enters the ascending state, and only while it is false can the next tap move to
     * descending.
     */
    boolean sortDirectionAscending = true;
    private LinearLayout filtersLayout, activeUserLayout;
    private LinearLayout industriesLayout, designationsLayout, organisationsLayout, interestsLayout;
    private ImageView industriesIcon, designationIcon, organisationIcon, interestIcon;
    private GeneralHelper generalHelper;
    private Button applyButton;
    private AppCompatCheckBox peopleViewedCheckBox, connectionsCheckBox, favouritesCheckBox, activeUsersCheckBox;
    /**
     * Both statics are set to this instance in onCreate so other screens can call back into it,
     * and onDestroy clears each one only if it still points here.
     */
    public static FilterCallback filterCallback;
    public static AttendeeFilterDetail.FilterDetailListener filterDetailListener;
    /**
     * Taken from the fragments' static listener fields at creation; apply notifies only the ones
     * that are non-null, and if both are set, both are notified.
     */
    private AttendeeFilterActivity.FilterAppliedListener feedFilterListener;
    private AttendeeFilterActivity.FilterAppliedListener attendeeFilterListener;
    /**
     * Hex colour strings from preferences, passed to Color.parseColor wherever the toolbar, status
     * bar, icons and text are tinted.
     */
    private String primaryColor, statusBarColor;

    /**
     * Gives the four checkboxes a grey box when unchecked and the primary colour when checked.
     */
    private ColorStateList checkBoxTint;

    private TextView filterByHead, sortByHead, advanceFilterHead;
    private LinearLayout sortByMainLayout, filterByMainLayout;
    private RecyclerView filtersList;
    private NestedScrollView scrollView;
    private FilterAdapter filtersAdapter;
    private LinearLayout tagsLayout;

    private ImageView tagsIcon;

    /**
     * Dynamic filter definitions shown in the RecyclerView; replaced by the "filters" extra when
     * one is passed, and an empty list counts toward hiding the advanced filter section.
     */
    private List<FilterField> filters = new ArrayList<>();

    /**
     * Receives "YES" when at least one committed filter or sort is active after apply, otherwise
     * "NO".
     */
    public interface FilterAppliedListener {
        public void setFilterApplied(String value);
    }

    /**
     * 1 means the next tap on a selected sort card moves it to descending; 0 means the next tap
     * clears it.
     */
    private int sortDirection = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GeneralHelper(this).initActivity(this, this);

        setContentView(R.layout.activity_filter);

        // Published before initViews so that the adapter and detail screens started from this
        // screen can reach this instance.
        filterDetailListener = this;
        filterCallback = this;

        if (AttendeeFragment.filterAppliedListener != null)
            attendeeFilterListener = AttendeeFragment.filterAppliedListener;
        if (FeedFilterFragment.filterAppliedListener != null)
            feedFilterListener = FeedFilterFragment.filterAppliedListener;

        // A helper bound to the application context, used for fonts and all preference reads and
        // writes in this class.
        generalHelper = new GeneralHelper(getApplicationContext());
        typeface = generalHelper.getTypeface(Utility.FONT_REGULAR);
        primaryColor = generalHelper.getPreference(Utility.PRIMARY_COLOR);
        statusBarColor = generalHelper.getPreference(Utility.STATUS_BAR_COLOR);

        // Lets the layout draw behind the status bar; from Lollipop on, the status bar also takes
        // the colour stored under STATUS_BAR_COLOR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.setStatusBarColor(Color.parseColor(statusBarColor));
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        // Resets pending state so a recreated screen starts clean; initViews then rebuilds it from
        // the saved preferences.
        sortValue = "";
        peopleViewedSelected = false;
        connectionsSelected = false;
        favouritesSelected = false;
        activeUsersSelected = false;

        // memberGroupId is forwarded to the organisation, designation and interest detail screens,
        // and cameFrom selects feed mode. Each key is read only after get() shows it is present,
        // so the defaults apply only when it is absent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.get("attendee_member_grp_id") != null) {
                memberGroupId = bundle.getString("attendee_member_grp_id", "");
            }

            if (bundle.get("cameFrom") != null) {
                cameFrom = bundle.getString("cameFrom", "");
            }

            if (bundle.get("type") != null) {
                bundle.getString("type", "");
            }

            if (bundle.get("filters") != null) {
                // The serializable extra is cast to a raw ArrayList and replaces the default empty
                // list.
                filters = (ArrayList) bundle.getSerializable("filters");
            }
        }
        initViews();
    }

    /**
     * Binds every view, shapes the layout for attendee or feed mode, seeds the "_tmp" preference
     * keys from the committed ones, then restores checkbox states, icon tints and the sort
     * highlight from preferences.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar_filter);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.filters));
        toolbarTitle.setTypeface(typeface);

        industryText = findViewById(R.id.tvIndustry);
        industriesIcon = findViewById(R.id.ivIndustries);
        designationIcon = findViewById(R.id.ivDesignations);
        organisationIcon = findViewById(R.id.ivOrganizations);
        interestIcon = findViewById(R.id.ivInterests);
        recentFilterIcon = findViewById(R.id.ivRecentFilter);
        sortFilterIcon = findViewById(R.id.ivSortFilter);

        sortByLikeIcon = findViewById(R.id.ivSortByLike);
        sortByCommentIcon = findViewById(R.id.ivSortByComment);

        filtersLayout = findViewById(R.id.linFilters);
        activeUserLayout = findViewById(R.id.linActiveUser);
        activeUserDivider = findViewById(R.id.activeUserDivider);

        scrollView = findViewById(R.id.nestedScroll);
        filtersList = findViewById(R.id.filters);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getApplicationContext());
        filtersList.setLayoutManager(layoutManager);
        filtersList.setNestedScrollingEnabled(false);

        // The repository singleton is loaded here and again on apply, where its "ATTENDEE" filters
        // decide whether the attendee screen reports a filter as active.
        FilterRepository.getInstance(getApplicationContext()).loadFilters();
        if (filters != null || filters.size() > 0) {
            filtersAdapter = new FilterAdapter(this, getApplicationContext(), filters);
            filtersList.setAdapter(filtersAdapter);
        }

        applyButton = findViewById(R.id.btnApply);

        // Installs the toolbar as the action bar with a white back arrow; pressing it finishes
        // with the slide_close exit animation, so no listener is told anything.
        setSupportActionBar(toolbar);
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(Color.parseColor(primaryColor));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, R.anim.slide_close);
            }
        });

        recentFilterCard = findViewById(R.id.cardRecentFilter);
        sortFilterCard = findViewById(R.id.cardSortFilter);
        recentFilterLayout = findViewById(R.id.linearRecentFilter);
        sortFilterLayout = findViewById(R.id.linearSortFilter);
        sortByLikeLayout = findViewById(R.id.linearSortByLike);
        sortByCommentLayout = findViewById(R.id.linearSortByComment);
        recentFilterText = findViewById(R.id.tvRecentFilter);
        sortFilterText = findViewById(R.id.tvSortFilter);
        filterByHead = findViewById(R.id.tvFilterByHead);
        sortByHead = findViewById(R.id.tvSortByHead);
        advanceFilterHead = findViewById(R.id.tvAdvanceFilterHead);
        sortByLikeText = findViewById(R.id.tvSortByLike);
        sortByCommentText = findViewById(R.id.tvSortByComment);
        recentFilterCard = findViewById(R.id.cardRecentFilter);
        sortFilterCard = findViewById(R.id.cardSortFilter);

        sortByCommentCard = findViewById(R.id.cardSortByComment);
        sortByLikeCard = findViewById(R.id.cardSortByLike);

        industriesLayout = findViewById(R.id.linearIndustries);
        organisationsLayout = findViewById(R.id.linearOrganizations);
        designationsLayout = findViewById(R.id.linearDesignations);
        interestsLayout = findViewById(R.id.linearInterests);
        interestText = (TextView) findViewById(R.id.txtInterestHeading);
        tagsLayout = findViewById(R.id.linearTags);
        tagsIcon = findViewById(R.id.ivTags);

        interestText = findViewById(R.id.txtInterestHeading);
        peopleViewedCheckBox = findViewById(R.id.cbPeopleWhoViewedMe);
        connectionsCheckBox = findViewById(R.id.cbMyConnections);
        favouritesCheckBox = findViewById(R.id.cbMyFavourites);
        activeUsersCheckBox = findViewById(R.id.cbActiveUsers);
        sortByMainLayout = findViewById(R.id.linearSortByMain);
        sortByMainFeedLayout = findViewById(R.id.linearSortByMainFeed);
        filterByMainLayout = findViewById(R.id.linearFilterByMain);
        tagsDivider = findViewById(R.id.viewTags);
        industriesDivider = findViewById(R.id.underIndustries);
        organisersDivider = findViewById(R.id.underOrganisers);
        designationDivider = findViewById(R.id.underDesignation);

        activeUserLayout = findViewById(R.id.linActiveUser);
        activeUserDivider = findViewById(R.id.activeUserDivider);

        // Mode 1 hides the active users checkbox row and its divider; any other value shows them.
        activeUserMode = generalHelper.getActiveUserMode();
        if (activeUserMode == 1) {
            activeUserLayout.setVisibility(View.GONE);
            activeUserDivider.setVisibility(View.GONE);
        } else {
            activeUserLayout.setVisibility(View.VISIBLE);
            activeUserDivider.setVisibility(View.VISIBLE);
        }

        activeUserMode = generalHelper.getActiveUserMode();
        if (activeUserMode == 1) {
            activeUserLayout.setVisibility(View.GONE);
            activeUserDivider.setVisibility(View.GONE);
        } else {
            activeUserLayout.setVisibility(View.VISIBLE);
            activeUserDivider.setVisibility(View.VISIBLE);
        }

        // In feed mode the attendee sort row is swapped for the like/comment row and the checkbox
        // block is hidden. The filter-by heading is reused as the advance filter title, and only
        // the tags row stays among the detail rows. Both feed sort cards start unselected, and the
        // saved choice is re-highlighted at the end of this method.
        if (cameFrom.equalsIgnoreCase("feed_advance_filter")) {
            sortByMainLayout.setVisibility(View.GONE);
            sortByMainFeedLayout.setVisibility(View.VISIBLE);
            filterByMainLayout.setVisibility(View.GONE);

            filterByHead.setVisibility(View.VISIBLE);
            filterByHead.setText(getText(R.string.advance_filter));
            sortByHead.setVisibility(View.VISIBLE);
            advanceFilterHead.setVisibility(View.GONE);

            industriesLayout.setVisibility(View.GONE);
            organisationsLayout.setVisibility(View.GONE);
            designationsLayout.setVisibility(View.GONE);
            interestsLayout.setVisibility(View.GONE);

            tagsDivider.setVisibility(View.GONE);
            industriesDivider.setVisibility(View.GONE);
            organisersDivider.setVisibility(View.GONE);
            designationDivider.setVisibility(View.GONE);

            tagsLayout.setVisibility(View.VISIBLE);

            scrollView.setVisibility(View.GONE);
            sortByCommentIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                sortByCommentLayout.setBackground(null);
            sortByCommentText.setTextColor(getResources().getColor(R.color.textPrimary));

            sortByLikeIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                sortByLikeLayout.setBackground(null);
            sortByLikeText.setTextColor(getResources().getColor(R.color.textPrimary));
        }

        // Opens the tag picker with the caller's mode and type "FEED"; in feed mode it also passes
        // the pending tag selection so the picker starts from it.
        tagsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AttendeeFilterActivity.this, CustomTagFilterActivity.class);
                intent.putExtra("cameFrom", cameFrom);
                intent.putExtra("title", getResources().getString(R.string.tags));
                intent.putExtra("type", "FEED");
                if (cameFrom.equalsIgnoreCase("feed_advance_filter")) {
                    intent.putExtra("selectedCategoryIds", generalHelper.getPreference("selected_feed_custom_tag_tmp"));
                }
                startActivity(intent);
            }
        });

        applyButton.setBackgroundColor(Color.parseColor(primaryColor));

        if (cameFrom.equalsIgnoreCase("feed_advance_filter")) {
            // Seeds the pending tag key from the committed tags, so edits made in the tag picker
            // stay pending until apply.
            generalHelper.setPreference("selected_feed_custom_tag_tmp", generalHelper.getPreference("selected_feed_custom_tag"));
        }

        // Work on temporary copies until the filters are applied
        generalHelper.setPreference("industry_ids_tmp", generalHelper.getPreference("industry_ids"));
        // Closing without apply leaves the committed keys as they were, and the next opening
        // re-seeds every "_tmp" key from them, which drops unapplied edits.
        generalHelper.setPreference("interests_ids_tmp", generalHelper.getPreference("interests_ids"));
        generalHelper.setPreference("designation_ids_tmp", generalHelper.getPreference("designation_ids"));
        generalHelper.setPreference("attendee_industry_ids_tmp", generalHelper.getPreference("attendee_industry_ids"));
        generalHelper.setPreference("organisation_ids_tmp", generalHelper.getPreference("organisation_ids"));

        // The interests row shows only when "interest_is_active" is not "NO" in any case and the
        // screen is not in feed mode; its heading comes from "interest_name".
        if (generalHelper.getPreference("interest_is_active").equalsIgnoreCase("NO") || cameFrom.equalsIgnoreCase("feed_advance_filter")) {
            interestsLayout.setVisibility(View.GONE);
        } else {
            interestsLayout.setVisibility(View.VISIBLE);
        }

        interestText.setText(generalHelper.getPreference("interest_name"));

        industriesLayout.setOnClickListener(this);
        organisationsLayout.setOnClickListener(this);
        designationsLayout.setOnClickListener(this);
        interestsLayout.setOnClickListener(this);

        recentFilterCard.setOnClickListener(this);
        sortFilterCard.setOnClickListener(this);
        sortByLikeCard.setOnClickListener(this);
        sortByCommentCard.setOnClickListener(this);

        applyButton.setOnClickListener(this);

        // A state list uses the first spec that matches; the negated attribute matches every
        // unchecked state, so unchecked is grey and checked is the primary colour.
        checkBoxTint = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        Color.parseColor("#BDBDBD"),
                        Color.parseColor(generalHelper.getPreference(Utility.PRIMARY_COLOR)),
                }
        );
        CompoundButtonCompat.setButtonTintList(peopleViewedCheckBox, checkBoxTint);
        CompoundButtonCompat.setButtonTintList(connectionsCheckBox, checkBoxTint);
        CompoundButtonCompat.setButtonTintList(favouritesCheckBox, checkBoxTint);
        CompoundButtonCompat.setButtonTintList(activeUsersCheckBox, checkBoxTint);

        // The four listeners keep the pending booleans in step with the boxes. They are attached
        // before the saved states are restored below, so restoring a box to checked also sets its
        // boolean.
        peopleViewedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                peopleViewedSelected = isChecked;
            }
        });

        connectionsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                connectionsSelected = isChecked;
            }
        });

        favouritesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                favouritesSelected = isChecked;
            }
        });

        activeUsersCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                activeUsersSelected = isChecked;
            }
        });

        if (generalHelper.getPreference("industry_is_active").equalsIgnoreCase("NO") || cameFrom.equalsIgnoreCase("feed_advance_filter")) {
            industriesLayout.setVisibility(View.GONE);
        } else {
            industriesLayout.setVisibility(View.VISIBLE);
        }

        industryText.setText(generalHelper.getPreference("industry_name"));
        // Only "1" restores a box as checked; any other value, including empty, leaves it
        // unchecked. For example, filter_people_viewed "1" calls setChecked(true), which fires the
        // listener above and sets peopleViewedSelected to true, while setChecked(false) on an
        // unchecked box fires nothing and the boolean stays false.
        if (generalHelper.getPreference("filter_people_viewed").equalsIgnoreCase("1")) {
            peopleViewedCheckBox.setChecked(true);


        } else {
            peopleViewedCheckBox.setChecked(false);
        }

        if (generalHelper.getPreference("filter_my_connection").equalsIgnoreCase("1")) {
            connectionsCheckBox.setChecked(true);
        } else {
            connectionsCheckBox.setChecked(false);
        }

        if (generalHelper.getPreference("filter_my_favourites").equalsIgnoreCase("1")) {
            favouritesCheckBox.setChecked(true);
        } else {
            favouritesCheckBox.setChecked(false);
        }

        if (generalHelper.getPreference("filter_active_users").equalsIgnoreCase("1")) {
            activeUsersCheckBox.setChecked(true);
        } else {
            activeUsersCheckBox.setChecked(false);
        }

        // An icon takes the primary colour when its pending key holds anything other than "" or
        // the empty JSON array "[]". The interest icon follows attendee_industry_ids_tmp here.
        if (!generalHelper.getPreference("industry_ids_tmp").isEmpty() && !generalHelper.getPreference("industry_ids_tmp").equals("[]")) {
            industriesIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        } else {
            industriesIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        }

        if (!generalHelper.getPreference("attendee_industry_ids_tmp").isEmpty() && !generalHelper.getPreference("attendee_industry_ids_tmp").equals("[]")) {
            interestIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        } else {
            interestIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        }

        if (!generalHelper.getPreference("designation_ids_tmp").isEmpty() && !generalHelper.getPreference("designation_ids_tmp").equals("[]")) {
            designationIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        } else {
            designationIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        }

        if (!generalHelper.getPreference("organisation_ids_tmp").isEmpty() && !generalHelper.getPreference("organisation_ids_tmp").equals("[]")) {
            organisationIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        } else {
            organisationIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        }

        if (!generalHelper.getPreference("selected_feed_custom_tag_tmp").isEmpty() && !generalHelper.getPreference("selected_feed_custom_tag_tmp").equals("[]")) {
            tagsIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        } else {
            tagsIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        }

        // For the attendee row, "1" highlights the recent card; "2" highlights the sort card in
        // its ascending state with sortDirection 1; "3" highlights it in its descending state with
        // sortDirection 0. This matches the states onClick cycles through, so the next tap
        // continues from where the last session stopped.
        if (generalHelper.getPreference("selected_sort").equalsIgnoreCase("1")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                recentFilterLayout.setBackground(getResources().getDrawable(R.drawable.card_border));
                sortFilterLayout.setBackground(null);
            }
            recentFilterIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
            sortFilterIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
            recentFilterText.setTextColor(Color.parseColor(primaryColor));
            sortFilterText.setTextColor(getResources().getColor(R.color.event_feed_recently_joined));

            sortValue = "1";
        } else if (generalHelper.getPreference("selected_sort").equalsIgnoreCase("2")) {
            // Marks the sort card as selected so the next tap takes the sortSelected branch in
            // onClick instead of doing nothing.
            sortSelected = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                sortFilterLayout.setBackground(getResources().getDrawable(R.drawable.card_border));
                recentFilterLayout.setBackground(null);
            }
            sortFilterIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
            recentFilterIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
            sortFilterText.setTextColor(Color.parseColor(primaryColor));
            recentFilterText.setTextColor(getResources().getColor(R.color.textPrimary));
            sortFilterIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_sort_asc));
            sortDirectionAscending = false;
            sortValue = "2";
        } else if (generalHelper.getPreference("selected_sort").equalsIgnoreCase("3")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                sortFilterLayout.setBackground(getResources().getDrawable(R.drawable.card_border));
                recentFilterLayout.setBackground(null);
            }
            sortFilterIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
            recentFilterIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
            sortFilterText.setTextColor(Color.parseColor(primaryColor));
            recentFilterText.setTextColor(getResources().getColor(R.color.textPrimary));
            sortDirection = 0;
            sortFilterIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_sort_desc));
            sortSelected = true;
            sortValue = "3";
        }

        // The advanced filter section is hidden only when the tags, industries and interests rows
        // are all gone and there are no dynamic filters. In feed mode its heading stays hidden
        // even when the section shows.
        if (tagsLayout.getVisibility() == View.GONE && industriesLayout.getVisibility() == View.GONE && interestsLayout.getVisibility() == View.GONE && filters.size() == 0) {
            advanceFilterHead.setVisibility(View.GONE);
            filtersLayout.setVisibility(View.GONE);
        } else {
            if (cameFrom.equalsIgnoreCase("feed_advance_filter")) {
                advanceFilterHead.setVisibility(View.GONE);
            } else {
                advanceFilterHead.setVisibility(View.VISIBLE);
            }

            filtersLayout.setVisibility(View.VISIBLE);
        }

        // Without a connection the checkbox block and the advanced filters are hidden, and only
        // sorting remains available.
        if (!NetworkUtil.isConnected(this)) {
            filterByHead.setVisibility(View.GONE);
            filterByMainLayout.setVisibility(View.GONE);

            advanceFilterHead.setVisibility(View.GONE);
            filtersLayout.setVisibility(View.GONE);
        }

        // The same "selected_sort" key is read here with a feed meaning: "1" selects the like card
        // and "2" the comment card. This sets sortValue again after the attendee restore above.
        if (cameFrom.equalsIgnoreCase("feed_advance_filter")) {

            if (generalHelper.getPreference("selected_sort").equalsIgnoreCase("1")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    sortByLikeLayout.setBackground(getResources().getDrawable(R.drawable.card_border));
                    ((GradientDrawable) sortByLikeLayout.getBackground()).setStroke((int) getResources().getDimension(R.dimen._1dp), Color.parseColor(generalHelper.getPreference(Utility.PRIMARY_COLOR)));
                    sortByCommentLayout.setBackground(null);
                }
                sortByLikeIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
                sortByCommentIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
                sortByLikeText.setTextColor(Color.parseColor(primaryColor));
                sortByCommentText.setTextColor(getResources().getColor(R.color.textPrimary));

                sortValue = "1";
            } else if (generalHelper.getPreference("selected_sort").equalsIgnoreCase("2")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    sortByCommentLayout.setBackground(getResources().getDrawable(R.drawable.card_border));
                    ((GradientDrawable) sortByCommentLayout.getBackground()).setStroke((int) getResources().getDimension(R.dimen._1dp), Color.parseColor(generalHelper.getPreference(Utility.PRIMARY_COLOR)));
                    sortByLikeLayout.setBackground(null);
                }
                sortByCommentIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_ATOP);
                sortByLikeIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
                sortByCommentText.setTextColor(Color.parseColor(primaryColor));
                sortByLikeText.setTextColor(getResources().getColor(R.color.textPrimary));

                sortValue = "2";
            }

        }

    }

    /**
     * True while the attendee sort card is in its ascending or descending state.
     */
    boolean sortSelected;
    /**
     * These four hold the last non-empty selections passed to onFiltersSelected and are only
     * written to the log there.
     */
    private String interestFilter;
    private String designationFilter;
    private String industryFilter;
    private String organisationFilter;
    /**
     * Pending sort code written to "selected_sort" on apply; "" means no sort.
     */
    private String sortValue = "";
    /**
     * Both default to "" so the equalsIgnoreCase checks and the extras forwarded to detail screens
     * have a value when the intent carries none.
     */
    private String memberGroupId = "";
    private String cameFrom = "";
    /**
     * Pending checkbox flags, committed as "1" or "0" on apply.
     */
    private boolean peopleViewedSelected = false;
    private boolean connectionsSelected = false;
    private boolean favouritesSelected = false;
    private boolean activeUsersSelected = false;
    private TextView sortByLikeText;
    private TextView sortByCommentText;
    private CardView sortByCommentCard, sortByLikeCard;
    private ImageView sortByLikeIcon, sortByCommentIcon;
    private LinearLayout sortByLikeLayout, sortByCommentLayout, sortByMainFeedLayout;
    private View tagsDivider, industriesDivider, organisersDivider, designationDivider;
    private View activeUserDivider;
    /**
     * Copied from generalHelper in initViews; 1 hides the active users row.
     */
    private int activeUserMode = 0;

    /**
     * Leaves without committing, so the committed preferences and the fragments' filter state stay
     * as they were.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Whether a card is selected is read from whether its inner layout has a background: the
     * border drawable means selected and null means unselected. The layouts therefore hold the
     * selection state rather than separate fields.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        String sort;
        switch (v.getId()) {
            // Toggles the recent sort between "1" and "". Selecting it also removes the sort
            // card's border, so the next sort card tap finds no background and starts again from
            // the ascending state.
            case R.id.cardRecentFilter:
                if (recentFilterLayout.getBackground() == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        recentFilterLayout.setBackground(getResources().getDrawable(R.drawable.card_border));
                        ((GradientDrawable) recentFilterLayout.getBackground()).setStroke((int) getResources().getDimension(R.dimen._1dp), Color.parseColor(generalHelper.getPreference(Utility.PRIMARY_COLOR)));
                        sortFilterLayout.setBackground(null);
                    }
                    recentFilterIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
                    sortFilterIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
                    recentFilterText.setTextColor(Color.parseColor(primaryColor));
                    sortFilterText.setTextColor(getResources().getColor(R.color.event_feed_recently_joined));

                    sortValue = "1";
                } else {
                    recentFilterIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        recentFilterLayout.setBackground(null);
                    recentFilterText.setTextColor(getResources().getColor(R.color.textPrimary));

                    sortValue = "";
                }
                sortDirectionAscending = true;
                break;
            // Traced taps on the sort card: the first, with no border, gives "2" with
            // sortDirection 1 and sortDirectionAscending false. The second meets sortDirection 1
            // and a false flag and gives "3" with sortDirection 0. The third takes the else
            // branch, clears the border and returns to "" with sortDirection 1, so a fourth tap
            // starts again at "2".
            case R.id.cardSortFilter:
                // Each click moves from ascending to descending to no sort
                if (sortFilterLayout.getBackground() == null) {
                    sortSelected = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        sortFilterLayout.setBackground(getResources().getDrawable(R.drawable.card_border));
                        ((GradientDrawable) sortFilterLayout.getBackground()).setStroke((int) getResources().getDimension(R.dimen._1dp), Color.parseColor(generalHelper.getPreference(Utility.PRIMARY_COLOR)));
                        recentFilterLayout.setBackground(null);
                    }
                    sortFilterIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
                    recentFilterIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
                    sortFilterText.setTextColor(Color.parseColor(primaryColor));
                    recentFilterText.setTextColor(getResources().getColor(R.color.textPrimary));
                    sortFilterIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_sort_asc));
                    sortDirectionAscending = false;
                    sortDirection = 1;
                    sort = "2";
                    sortValue = sort;
                } else if (sortSelected) {
                    if (sortDirection == 1) {
                        if (!sortDirectionAscending) {
                            sortDirection = 0;
                            sortFilterIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_sort_desc));
                            sortSelected = true;
                            sort = "3";
                            sortValue = sort;
                        }
                    } else {
                        sortDirection = 1;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            sortFilterLayout.setBackground(null);
                            sortFilterIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
                            sortFilterText.setTextColor(getResources().getColor(R.color.textPrimary));
                        }
                        sortFilterIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_sort_asc));
                        sortSelected = false;
                        sortDirectionAscending = false;
                        sortValue = "";
                    }
                }
                break;
            // Only apply commits anything; the attendee branch runs when an attendee fragment
            // listener was captured, and the feed branch when a feed listener was.
            case R.id.btnApply:
                // Writes the pending sort and the four flags, then commits each "_tmp" id key that
                // is non-empty.
                if (attendeeFilterListener != null) {
                    generalHelper.setPreference("selected_sort", sortValue);
                    if (peopleViewedSelected)
                        generalHelper.setPreference("filter_people_viewed", "1");
                    else
                        generalHelper.setPreference("filter_people_viewed", "0");

                    if (connectionsSelected)
                        generalHelper.setPreference("filter_my_connection", "1");
                    else
                        generalHelper.setPreference("filter_my_connection", "0");

                    if (favouritesSelected)
                        generalHelper.setPreference("filter_my_favourites", "1");
                    else
                        generalHelper.setPreference("filter_my_favourites", "0");

                    if (activeUsersSelected)
                        generalHelper.setPreference("filter_active_users", "1");
                    else generalHelper.setPreference("filter_active_users", "0");

                    // The pending value is parsed as a JSON array. An empty array clears the
                    // committed key to "", and a non-empty one is copied over as the same string;
                    // for example "[]" stores "" and "[4,7]" stores "[4,7]". A pending "" leaves
                    // the committed key unchanged.
                    if (generalHelper.getPreference("industry_ids_tmp") != null && !generalHelper.getPreference("industry_ids_tmp").isEmpty()) {

                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(generalHelper.getPreference("industry_ids_tmp"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonArray.length() <= 0) {
                            generalHelper.setPreference("industry_ids", "");
                        } else {
                            generalHelper.setPreference("industry_ids", generalHelper.getPreference("industry_ids_tmp"));
                        }

                    }

                    if (generalHelper.getPreference("interests_ids_tmp") != null && !generalHelper.getPreference("interests_ids_tmp").isEmpty()) {

                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(generalHelper.getPreference("interests_ids_tmp"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonArray.length() <= 0) {
                            generalHelper.setPreference("interests_ids", "");
                        } else {
                            generalHelper.setPreference("interests_ids", generalHelper.getPreference("interests_ids_tmp"));
                        }

                    }

                    if (generalHelper.getPreference("designation_ids_tmp") != null && !(generalHelper.getPreference("designation_ids_tmp")).isEmpty()) {

                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(generalHelper.getPreference("designation_ids_tmp"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonArray.length() <= 0) {
                            generalHelper.setPreference("designation_ids", "");
                        } else {
                            generalHelper.setPreference("designation_ids", generalHelper.getPreference("designation_ids_tmp"));
                        }

                    }

                    if (generalHelper.getPreference("attendee_industry_ids_tmp") != null && !generalHelper.getPreference("attendee_industry_ids_tmp").isEmpty()) {

                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(generalHelper.getPreference("attendee_industry_ids_tmp"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonArray.length() <= 0) {
                            generalHelper.setPreference("attendee_industry_ids", "");
                        } else {
                            generalHelper.setPreference("attendee_industry_ids", generalHelper.getPreference("attendee_industry_ids_tmp"));
                        }

                    }

                    if (generalHelper.getPreference("organisation_ids_tmp") != null && !generalHelper.getPreference("organisation_ids_tmp").isEmpty()) {

                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(generalHelper.getPreference("organisation_ids_tmp"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonArray.length() <= 0) {
                            generalHelper.setPreference("organisation_ids", "");
                        } else {
                            generalHelper.setPreference("organisation_ids", generalHelper.getPreference("organisation_ids_tmp"));
                        }

                    }

                    // Reads the stored "ATTENDEE" dynamic filters so that they also count toward
                    // the active check below.
                    FilterRepository filterRepository = FilterRepository.getInstance(getApplicationContext());
                    filterRepository.loadFilters();
                    List<FilterData> filterItems = filterRepository.getFilters("ATTENDEE");

                    // Reports "YES" unless every committed value is in its cleared state: sort "",
                    // all four flags "0", all four id keys "" and no stored attendee filters. One
                    // set flag or id list is enough for "YES".
                    if (!(generalHelper.getPreference("selected_sort").equalsIgnoreCase("") &&
                            generalHelper.getPreference("filter_people_viewed").equalsIgnoreCase("0") &&
                            generalHelper.getPreference("filter_my_favourites").equalsIgnoreCase("0") &&
                            generalHelper.getPreference("filter_active_users").equalsIgnoreCase("0") &&
                            generalHelper.getPreference("filter_my_connection").equalsIgnoreCase("0") &&
                            generalHelper.getPreference("industry_ids").equalsIgnoreCase("") &&
                            generalHelper.getPreference("attendee_industry_ids").equalsIgnoreCase("") &&
                            generalHelper.getPreference("designation_ids").equalsIgnoreCase("") &&
                            generalHelper.getPreference("organisation_ids").equalsIgnoreCase("") &&
                            (filterItems == null || filterItems.size() <= 0)
                        )) {
                        attendeeFilterListener.setFilterApplied("YES");
                    } else {
                        attendeeFilterListener.setFilterApplied("NO");
                    }
                }

                // In the feed branch the pending sort goes to the same "selected_sort" key, and
                // the pending tags are committed, with "" stored when nothing is pending.
                if (feedFilterListener != null) {
                    generalHelper.setPreference("selected_sort", sortValue);
                    if (generalHelper.getPreference("selected_feed_custom_tag_tmp") != null && !generalHelper.getPreference("selected_feed_custom_tag_tmp").equalsIgnoreCase(""))
                        generalHelper.setPreference("selected_feed_custom_tag", generalHelper.getPreference("selected_feed_custom_tag_tmp"));
                    else
                        generalHelper.setPreference("selected_feed_custom_tag", "");

                    // Reports "YES" when any of the four committed id keys, the sort or the
                    // committed tags is non-empty, otherwise "NO".
                    if (!(generalHelper.getPreference("industry_ids").equalsIgnoreCase("") &&
                            generalHelper.getPreference("attendee_industry_ids").equalsIgnoreCase("") &&
                            generalHelper.getPreference("selected_sort").equalsIgnoreCase("") &&
                            generalHelper.getPreference("designation_ids").equalsIgnoreCase("") &&
                            generalHelper.getPreference("organisation_ids").equalsIgnoreCase("") &&
                            generalHelper.getPreference("selected_feed_custom_tag").equalsIgnoreCase("")
                        )) {
                        feedFilterListener.setFilterApplied("YES");
                    } else {
                        feedFilterListener.setFilterApplied("NO");
                    }
                }

                // Apply always closes the screen, even when no listener was captured and nothing
                // was written.
                finish();
                break;
            // Each detail row opens the same detail screen and names the filter kind; only the
            // industry row does not forward memberGroupId.
            case R.id.linearIndustries:
                intent = new Intent(this, AttendeeFilterDetail.class);
                intent.putExtra("selectedFilter", "industry");
                startActivity(intent);
                break;
            case R.id.linearOrganizations:
                intent = new Intent(this, AttendeeFilterDetail.class);
                intent.putExtra("selectedFilter", "organisation");
                intent.putExtra("attendee_member_grp_id", memberGroupId);
                startActivity(intent);
                break;
            case R.id.linearDesignations:
                intent = new Intent(this, AttendeeFilterDetail.class);
                intent.putExtra("selectedFilter", "designation");
                intent.putExtra("attendee_member_grp_id", memberGroupId);
                startActivity(intent);
                break;
            case R.id.linearInterests:
                intent = new Intent(this, AttendeeFilterDetail.class);
                intent.putExtra("selectedFilter", "interest");
                intent.putExtra("attendee_member_grp_id", memberGroupId);
                startActivity(intent);
                break;
            // The like and comment cards act as one exclusive choice: selecting either clears the
            // other's border and sets sortValue to "1" or "2", and tapping the selected one again
            // clears sortValue to "".
            case R.id.cardSortByLike:
                if (sortByLikeLayout.getBackground() == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        sortByLikeLayout.setBackground(getResources().getDrawable(R.drawable.card_border));

                        ((GradientDrawable) sortByLikeLayout.getBackground()).setStroke((int) getResources().getDimension(R.dimen._1dp), Color.parseColor(generalHelper.getPreference(Utility.PRIMARY_COLOR)));
                        sortByCommentLayout.setBackground(null);
                    }
                    sortByLikeIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
                    sortByCommentIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
                    sortByLikeText.setTextColor(Color.parseColor(primaryColor));
                    sortByCommentText.setTextColor(getResources().getColor(R.color.textPrimary));

                    sortValue = "1";
                } else {
                    sortByLikeIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        sortByLikeLayout.setBackground(null);
                    sortByLikeText.setTextColor(getResources().getColor(R.color.textPrimary));

                    sortValue = "";
                }
                break;
            case R.id.cardSortByComment:
                if (sortByCommentLayout.getBackground() == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        sortByCommentLayout.setBackground(getResources().getDrawable(R.drawable.card_border));

                        ((GradientDrawable) sortByCommentLayout.getBackground()).setStroke((int) getResources().getDimension(R.dimen._1dp), Color.parseColor(generalHelper.getPreference(Utility.PRIMARY_COLOR)));
                        sortByLikeLayout.setBackground(null);
                    }
                    sortByCommentIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_ATOP);
                    sortByLikeIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
                    sortByCommentText.setTextColor(Color.parseColor(primaryColor));
                    sortByLikeText.setTextColor(getResources().getColor(R.color.textPrimary));

                    sort = "2";
                    sortValue = sort;
                } else {
                    sortByCommentIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        sortByCommentLayout.setBackground(null);
                    sortByCommentText.setTextColor(getResources().getColor(R.color.textPrimary));

                    sortValue = "";
                }
                break;
        }
    }

    /**
     * Wraps the base context through LocaleHelper before any resources load, so the strings
     * inflated in onCreate use the app's chosen locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    /**
     * Called through the static filterDetailListener after a detail screen changes its selection.
     * The first four blocks tint from the arguments, and the blocks after them re-tint the same
     * icons and the tags icon from the pending preference keys, so the final colour follows the
     * preferences. For example, an empty industries argument with industry_ids_tmp "[3]" still
     * ends with a primary-coloured icon.
     */
    @Override
    public void onFiltersSelected(String filteredIndustries, String filteredListOfIntrestes,
                  String filteredListOfDesignations,
                  String filteredListOfOrganisatiotns) {

        // A non-empty argument is stored; an empty one keeps the value from an earlier call.
        if (!filteredIndustries.isEmpty()) {
            industryFilter = filteredIndustries;
            industriesIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        } else {
            industriesIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        }

        if (!filteredListOfIntrestes.isEmpty()) {
            interestFilter = filteredListOfIntrestes;
            interestIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        } else {
            interestIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        }

        if (!filteredListOfDesignations.isEmpty()) {
            designationFilter = filteredListOfDesignations;
            designationIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        } else {
            designationIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        }

        if (!filteredListOfOrganisatiotns.isEmpty()) {
            organisationFilter = filteredListOfOrganisatiotns;
            organisationIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        } else {
            organisationIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        }

        // Same test as in initViews: a pending key counts as set unless it is "" or "[]".
        if (!generalHelper.getPreference("industry_ids_tmp").isEmpty() && !generalHelper.getPreference("industry_ids_tmp").equals("[]")) {
            industriesIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        } else {
            industriesIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        }

        if (!generalHelper.getPreference("attendee_industry_ids_tmp").isEmpty() && !generalHelper.getPreference("attendee_industry_ids_tmp").equals("[]")) {
            interestIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        } else {
            interestIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        }

        if (!generalHelper.getPreference("designation_ids_tmp").isEmpty() && !generalHelper.getPreference("designation_ids_tmp").equals("[]")) {
            designationIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        } else {
            designationIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        }

        if (!generalHelper.getPreference("organisation_ids_tmp").isEmpty() && !generalHelper.getPreference("organisation_ids_tmp").equals("[]")) {
            organisationIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        } else {
            organisationIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        }

        if (!generalHelper.getPreference("selected_feed_custom_tag_tmp").isEmpty() && !generalHelper.getPreference("selected_feed_custom_tag_tmp").equals("[]")) {
            tagsIcon.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        } else {
            tagsIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
        }

        // Writes the last non-empty selections to standard output.
        System.out.println("Something with industry - " + industryFilter + "interest - " + interestFilter + " --  desgination -- "
                + designationFilter + " -- organisation -- " + organisationFilter);
    }

    /**
     * Runs again on return from the tag picker, so the tags icon reflects the pending tags it may
     * have changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.setLocale(this);

        // Here only "" counts as empty: no pending tags removes the tint, and any other value
        // applies the primary colour with the default SRC_ATOP mode.
        if (tagsIcon != null) {
            if (generalHelper.getPreference("selected_feed_custom_tag_tmp").equalsIgnoreCase("")) {
                tagsIcon.setColorFilter(null);
            } else {
                tagsIcon.setColorFilter(Color.parseColor(new GeneralHelper(AttendeeFilterActivity.this).getPreference(Utility.PRIMARY_COLOR)));
            }
        }
    }

    /**
     * Each static is cleared only while it still points at this instance, so a newer instance that
     * has already registered itself keeps its registration.
     */
    @Override
    protected void onDestroy() {
        if (filterDetailListener == this) filterDetailListener = null;
        if (filterCallback == this) filterCallback = null;
        super.onDestroy();
    }

    /**
     * Called by the dynamic filter list when a filter value changes; the change is stored under
     * "ATTENDEE" right away, not held as pending like the other selections.
     */
    @Override
    public void onFilterChanged(String id, String type, String eventId) {
        FilterRepository filterRepository = FilterRepository.getInstance(getApplicationContext());
        // The last argument is true when the id is non-empty and false when it is "". The list is
        // redrawn only if the adapter was created in initViews.
        filterRepository.saveFilter("ATTENDEE", type, id, eventId, !id.equalsIgnoreCase(""));

        if (filtersAdapter != null) {
            filtersAdapter.notifyDataSetChanged();
        }
    }
}
