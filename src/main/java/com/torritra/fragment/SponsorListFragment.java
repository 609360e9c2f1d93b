/*
 * Shows a paged, searchable and tag-filterable list of either sponsors or custom-section entries
 * with logos, chosen by the section type id passed in the arguments. The local Realm database is
 * what the list displays. loadSponsors and loadCustomSections build an asynchronous query over
 * stored rows, and its change listener copies the results into an in-memory list and adapter. On
 * the first delivery after a new query, while online, that listener requests page 0 from the
 * server. Each server reply is written back to Realm with insertOrUpdate, which fires the listener
 * again. The fields currentPage, totalPages, lastPage, loading and dataLoaded are shared by the
 * scroll listener and by the refresh, filter, search and reply handlers. Resets cancel pending
 * requests, null the adapters so the listener builds a fresh one, and restart from page 0.
 */
package com.torritra.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.activity.SpeakerFilterActivity;
import com.torritra.agenda.CustomSectionAdapter;
import com.torritra.agenda.SponsorAdapter;
import com.torritra.api.ApiCallback2;
import com.torritra.api.ApiService2;
import com.torritra.api.StateCallManager;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.listeners.BookmarkUpdateListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.Data;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.models.statecall.offline.ListCustomSection;
import com.torritra.models.statecall.offline.Sponsor;
import com.torritra.preview.R;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements four callback interfaces so the filter screen, bookmark updates and the search view
 * all call back into one instance; the static fields below publish that instance to callers that
 * have no reference to the fragment.
 */
public class SponsorListFragment extends Fragment implements BookmarkUpdateListener, SearchView.OnQueryTextListener, SpeakerFilterActivity.SponsorFilterListener, SpeakerFilterActivity.CustomSectionFilterListener {
    /**
     * Assigned this in onCreateView, so it points at the instance whose view was created last, and
     * stays set after that view goes away.
     */
    public static BookmarkUpdateListener sectionListener;
    /**
     * Assigned this in onCreateView; sponsor filter results arrive through onSponsorSortConfirm.
     */
    public static SpeakerFilterActivity.SponsorFilterListener sponsorFilterListener;
    /**
     * Assigned this in onCreateView; custom-section filter results arrive through
     * onCustomSortConfirm.
     */
    public static SpeakerFilterActivity.CustomSectionFilterListener customFilterListener;

    //Entire View Of SponsorFragment
    private TextView titleView, filterHeadingView;
    /**
     * Both are null until onCreateOptionsMenu runs, which is why the drawer and expand listeners
     * check them before use.
     */
    private MenuItem searchMenuItem, filterMenuItem;
    /**
     * Kept so the drawer listener can clear the menu when the drawer opens.
     */
    private Menu optionsMenu;
    /**
     * Taken from the search item's action view in onCreateOptionsMenu; queries reach
     * onQueryTextChange.
     */
    private SearchView searchView;
    private Typeface titleTypeface;

    private ImageView emptyImageView;
    private TextView emptyTextView;
    private LinearLayout noResultLayout, clearFilterLayout;
    /**
     * Loaded in initViews and played by the scroll listener when it hides or reshows the
     * clear-filter bar.
     */
    private Animation slideUpAnimation, slideDownAnimation;

    //Variable For Realm Operations
    private Realm realm;
    /**
     * Live asynchronous query result; loadSponsors replaces it each time and first removes the
     * listeners of the old one, so only the newest query feeds sponsorList.
     */
    private RealmResults<Sponsor> sponsorResults;
    /**
     * Built once in initViews and attached to every new sponsorResults; several paths detach it
     * and later reattach it.
     */
    private RealmChangeListener<RealmResults<Sponsor>> sponsorChangeListener;
    /**
     * Custom-section counterpart of sponsorResults, replaced by each loadCustomSections call.
     */
    private RealmResults<ListCustomSection> customSectionResults;
    /**
     * Built once in initViews and reused for every customSectionResults query.
     */
    private RealmChangeListener<RealmResults<ListCustomSection>> customSectionChangeListener;

    //Variable For API Call Setup
    private ApiService2 stateCallApi;
    /**
     * Each reset cancels pending work on both stateCallApi and this manager, so a reply to an old
     * query cannot land after a new one starts.
     */
    private StateCallManager apiHelper;

    //General Dynamic UI
    private ProgressBar progressBar;
    /**
     * Hidden in favour of noResultLayout when a load ends with no rows, and shown again at the
     * start of every new query.
     */
    private RecyclerView recyclerView;
    private RelativeLayout rootLayout;
    /**
     * The scroll listener reads item count and last visible position from it to decide when to
     * fetch the next page.
     */
    private WrapContentLinearLayoutManager layoutManager;

    //Global Variable For Adapter And Context
    private Context context;
    private Activity activity;
    private GeneralHelper generalHelper;
    /**
     * The same list object is handed to SponsorAdapter; the change listener clears and refills it
     * in place, so the adapter keeps seeing current rows without being rebuilt.
     */
    private List<Sponsor> sponsorList = new ArrayList<>();
    private SponsorAdapter sponsorAdapter;
    /**
     * Shared in place with CustomSectionAdapter in the same way sponsorList is shared with
     * SponsorAdapter.
     */
    private List<ListCustomSection> customSectionList = new ArrayList<>();
    private CustomSectionAdapter customSectionAdapter;

    /**
     * Adapter item count at the last scroll-state change, which includes a loading footer row if
     * one is showing.
     */
    private int lastItemCount;
    /**
     * Blocks overlapping page requests. Resets and load-more set it true, and only a reply that
     * carries at least one row sets it false. After an empty reply or an error, scrolling requests
     * nothing more until a later reply with rows.
     */
    private boolean loading;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Toolbar toolbar;
    /**
     * Zero-based page to request next; the reply handlers advance it by one unless the reply marks
     * the last page.
     */
    private int currentPage = 0;
    /**
     * Page count reported by the server. Zero marks the last page, and -1 keeps paging forward
     * with no last page.
     */
    private int totalPages = 0;
    private boolean searchActive = false;
    private boolean filterActive = false;
    /**
     * Next page is requested once the last visible position is within this many items of the end:
     * with 20 items and position 15 visible, 20 <= 15 + 5 triggers a load.
     */
    private int loadThreshold = 5;
    /**
     * Set by the reply handlers; while true the scroll listener requests no further pages.
     */
    private boolean lastPage = false;
    /**
     * Trimmed search text; when empty no name condition is added to the Realm query.
     */
    private String searchQuery = "";
    /**
     * Compared case-insensitively with "MainActivityWithSidePanel" to choose between drawer
     * navigation and plain back navigation.
     */
    private String cameFrom = "";
    private String sectionTitle = "";
    // 9 = sponsors, 2 = custom section with logo
    private int sectionTypeId = -1;
    /**
     * Used as the custom-section id both in the Realm query, as a string, and in the request body.
     */
    private int sectionId = -1;
    /**
     * False from each new query until a server reply or error arrives; the change listener uses it
     * so page 0 is requested once per query rather than on every database change.
     */
    private boolean dataLoaded = false;
    /**
     * Limits the wipe of stored sponsors to the first page-0 reply after creation or a swipe
     * refresh; later page-0 replies leave stored rows in place.
     */
    private boolean firstLoad = true;


    /**
     * Argument keys written here are read back in onCreateView, with "" and -1 as defaults when a
     * key is missing.
     */
    public static SponsorListFragment newInstance(String title, String cameFrom, int sectionTypeId, int sectionId) {
        SponsorListFragment fragment = new SponsorListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("section_type_id", sectionTypeId);
        bundle.putInt("section_id", sectionId);
        bundle.putString("cameFrom", cameFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    //Method First Calls When Fragment Is Create
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Arguments are read before initViews because initViews branches on sectionTypeId and
        // sectionId and starts the first query. initViews also creates generalHelper, which the
        // theme and typeface lines after it need.
        View view = inflater.inflate(R.layout.fragment_sponsors, container, false);
        context = getContext();
        activity = getActivity();

        final Bundle bundle = this.getArguments();
        if (bundle != null) {
            sectionTitle = bundle.getString("title", "");
            sectionTypeId = bundle.getInt("section_type_id", -1);
            sectionId = bundle.getInt("section_id", -1);
            cameFrom = bundle.getString("cameFrom", "");
        }
        // Must run before any generalHelper call below, because generalHelper is created inside
        // initViews.
        initViews(view);
        setHasOptionsMenu(true);
        // Lets the filter screen deliver its confirm result back to this instance.
        sponsorFilterListener = this;
        customFilterListener = this;

        titleTypeface = generalHelper.getTypeface(Utility.TITLE_FONT);
        // THEME_COLOR is read from preferences and parsed with Color.parseColor, which throws
        // IllegalArgumentException for an unparseable value; the same parse repeats wherever the
        // theme colour is applied.
        toolbar.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        // Use the fragment's toolbar as the action bar
        ((AppCompatActivity) activity).getSupportActionBar().hide();
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR))));
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(sectionTitle);


        // A hamburger icon is shown only when hosted by the side-panel activity; any other host
        // gets a back arrow.
        if (cameFrom.equalsIgnoreCase("MainActivityWithSidePanel")) {
            toolbar.setNavigationIcon(R.drawable.ic_hamburger);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        }
        titleView.setText(sectionTitle);
        titleView.setTypeface(titleTypeface);


        // Toggles the drawer on the side matching the default locale's text direction: right for
        // RTL, left otherwise.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameFrom.equalsIgnoreCase("MainActivityWithSidePanel")) {
                    // On API levels below 17 the side-panel branch does nothing when tapped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                            if (((MainActivityWithSidePanel) activity).drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                ((MainActivityWithSidePanel) activity).drawerLayout.closeDrawer(Gravity.RIGHT);
                            } else {
                                ((MainActivityWithSidePanel) activity).drawerLayout.openDrawer(Gravity.RIGHT);
                            }
                        } else {
                            if (((MainActivityWithSidePanel) activity).drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                ((MainActivityWithSidePanel) activity).drawerLayout.closeDrawer(Gravity.LEFT);
                            } else {
                                ((MainActivityWithSidePanel) activity).drawerLayout.openDrawer(Gravity.LEFT);
                            }
                        }
                    }
                } else {
                    // Any other host handles the icon as a back press.
                    activity.onBackPressed();
                }
            }
        });

        // On API 21 and later the status bar is made transparent and the content is laid out
        // behind it.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(context.getResources().getColor(android.R.color.transparent));
            // Lay the content out behind the status bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // Publishes this instance for bookmark updates from other screens.
        sectionListener = this;
        // Paging is checked on scroll-state changes rather than on every pixel scrolled, which
        // limits how often the threshold test runs.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With 30 items and last visible position 24, 30 <= 29 starts a load of
                // currentPage, provided no request is running and the last page has not been
                // reached.
                lastItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!lastPage && !loading && lastItemCount <= (lastVisibleItem + loadThreshold)) {
                    loading = true;
                    generalHelper.printLog("loadmore_cat", "" + currentPage);

                    // A loading footer is added only when the adapter already has rows, so an
                    // empty list never shows a lone spinner row.
                    if (sectionTypeId == 9 && sponsorAdapter != null && sponsorAdapter.getItemCount() > 0) {
                        sponsorAdapter.addLoadingFooter();
                    }
                    if (sectionTypeId == 2 && customSectionAdapter != null && customSectionAdapter.getItemCount() > 0) {
                        customSectionAdapter.addLoadingFooter();
                    }
                    // currentPage was already advanced by the previous reply, so this requests the
                    // next unseen page.
                    if (sectionTypeId == 9) {
                        loadSponsorPage(currentPage, searchQuery, "load more");
                    } else if (sectionTypeId == 2) {
                        loadCustomSectionPage(currentPage, searchQuery, "load more");
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While filterActive is set, scrolling down hides the clear-filter bar and
                // scrolling up or stopping brings it back. Otherwise any scroll hides it, even if
                // a load step had just shown it for stored tags.
                if (filterActive) {
                    int visibility = clearFilterLayout.getVisibility();
                    if (dy > 0 && visibility == View.VISIBLE) {
                        clearFilterLayout.setVisibility(View.GONE);
                        // The view is set GONE first and the slide-down still plays on it; when
                        // shown again, the slide-up starts before the view becomes visible.
                        clearFilterLayout.startAnimation(slideDownAnimation);
                    } else if (dy <= 0 && visibility == View.GONE) {
                        clearFilterLayout.startAnimation(slideUpAnimation);
                        clearFilterLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearFilterLayout.setVisibility(View.GONE);
                }
            }
        });

        // Only the side-panel host has a drawer; setDrawerListener replaces whatever listener that
        // drawer had before.
        if (cameFrom.equalsIgnoreCase("MainActivityWithSidePanel")) {
            ((MainActivityWithSidePanel) activity).drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    //Reset The Menu And Search State When The Drawer Opens
                    if (optionsMenu != null) {
                        optionsMenu.clear();
                    }
                    if (searchMenuItem != null) {
                        if (searchMenuItem.isActionViewExpanded()) {
                            // Plays the hide reveal with no overflow offset, which also restores
                            // the theme colour when it ends.
                            animateToolbar(0, false, false);
                        }
                    }
                    if (searchView != null) {
                        if (!searchView.isIconified()) {
                            // Iconifying the search view closes its text field.
                            searchView.setIconified(true);
                        }
                    }
                    // invalidateOptionsMenu makes onCreateOptionsMenu run again and inflate a
                    // fresh menu.
                    setHasOptionsMenu(true);
                    activity.invalidateOptionsMenu();
                    ((MainActivityWithSidePanel) activity).getSupportActionBar().setBackgroundDrawable(new
                            ColorDrawable(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR))));
                }

                @Override
                public void onDrawerClosed(View drawerView) {

                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
        }
        return view;
    }

    /**
     * Uses the layout direction of the resource configuration, unlike the navigation click, which
     * checks the default locale's text direction.
     */
    private boolean isRtl(@NonNull Resources resources) {
        return Build.VERSION.SDK_INT >= 17 && resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the filter screen with extras naming the list kind; the chosen result comes back
        // through the static listener fields. For any other type id "camefrom" and "type" are sent
        // empty.
        if (item.getItemId() == R.id.filter_speaker) {
            String filterFrom = "";
            String type;
            if (sectionTypeId == 9) {
                filterFrom = "sponsor_filter";
                type = "SPONSOR";
            } else if (sectionTypeId == 2) {
                filterFrom = "custom_logo_filter";
                type = "CUSTOM SECTION WITH LOGO";
            } else {
                type = "";
            }
            Intent intent = new Intent(context, SpeakerFilterActivity.class);
            intent.putExtra("camefrom", filterFrom);
            intent.putExtra("title", sectionTitle);
            intent.putExtra("type", type);
            startActivity(intent);
        }
        // Falls through to super so other handlers still see the item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * While the Realm instance is open, listeners are removed so the list stops updating while
     * paused. They are attached again only by a later loadSponsors or loadCustomSections call, or
     * by a reply that carries rows.
     */
    @Override
    public void onPause() {
        if (realm != null && !realm.isClosed()) {
            if (sponsorResults != null && sectionTypeId == 9) {
                sponsorResults.removeAllChangeListeners();
            }
            if (customSectionResults != null && sectionTypeId == 2) {
                customSectionResults.removeAllChangeListeners();
            }
        } else {
            // Runs when realm is null or closed: pagination is reset and page 0 is requested from
            // the server directly, with no Realm query being rebuilt.
            System.out.println("Something with sort - " + generalHelper.getPreference("selected_speaker_sort"));
            currentPage = 0;
            totalPages = 0;
            lastPage = false;
            loading = true;
            filterActive = false;
            // Drops queued requests before the page-0 request below is made.
            stateCallApi.cancelAll();

            // Nulling the adapters makes the next change-listener call create a new adapter and
            // set it on the RecyclerView.
            sponsorAdapter = null;
            customSectionAdapter = null;

            generalHelper.printLog("page_refresh22", "is last page = " + lastPage + " total_page = " + totalPages + " current_page = " + currentPage);

            if (sectionTypeId == 9) {
                loadSponsorPage(currentPage, searchQuery, "initialize");
            } else if (sectionTypeId == 2) {
                loadCustomSectionPage(currentPage, searchQuery, "initialize");
            }
        }
        super.onPause();
    }

    @Override
    public void onSponsorSortConfirm(String sort) {
        if (sort.equalsIgnoreCase("YES")) {
            System.out.println("Something with sort - " + generalHelper.getPreference("selected_speaker_sort"));
            currentPage = 0;
            totalPages = 0;
            lastPage = false;
            loading = true;
            filterActive = true;
            stateCallApi.cancelAll();
            apiHelper.cancelRequest();

            // Nulled so the listener builds a fresh adapter over the filtered rows instead of
            // notifying the old one.
            sponsorAdapter = null;
            customSectionAdapter = null;

            generalHelper.printLog("page_refresh22", "is last page = " + lastPage + " total_page = " + totalPages + " current_page = " + currentPage);

            if (sectionTypeId == 9) {
                // loadSponsors(true) repeats the paging reset and cancellation, then rebuilds the
                // query with the tag preference.
                loadSponsors(true);
            }
        } else {
            filterActive = false;
            loadSponsors(true);
        }
    }

    @Override
    public void onCustomSortConfirm(String sort) {
        if (sort.equalsIgnoreCase("YES")) {
            System.out.println("Something with sort - " + generalHelper.getPreference("selected_speaker_sort"));
            currentPage = 0;
            totalPages = 0;
            lastPage = false;
            loading = true;
            filterActive = true;
            stateCallApi.cancelAll();
            apiHelper.cancelRequest();

            // Nulled so the listener creates a new adapter for the refiltered results.
            sponsorAdapter = null;
            customSectionAdapter = null;

            generalHelper.printLog("page_refresh22", "is last page = " + lastPage + " total_page = " + totalPages + " current_page = " + currentPage);
            if (sectionTypeId == 2) {
                loadCustomSections(true);
            }
        } else {
            filterActive = false;
            loadCustomSections(true);
        }
    }

    @Override
    public void onBookmarkUpdated(String userType, String listType, int position, String id, String bookmark) {
        // Only the userType "SPONSER" (any case) with a non-negative position is handled. The id
        // match only decides whether to write; the write goes to sponsorList.get(position).
        // Callers must therefore pass the list position of that same sponsor, and a position at or
        // beyond sponsorList.size() throws IndexOutOfBoundsException.
        if (position > -1 && userType.equalsIgnoreCase("SPONSER")) {
            for (int i = 0; i < sponsorList.size(); i++) {
                if (sponsorList.get(i).getId().toString().equalsIgnoreCase(id)) {
                    // A separate default Realm instance from the field is used for this write.
                    Realm realm = Realm.getDefaultInstance();
                    // Realm throws on beginTransaction while a transaction is already open, so any
                    // open transaction is cancelled first.
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    realm.beginTransaction();
                    // Rows in sponsorList came from RealmResults and are managed objects, so
                    // setting a field needs the surrounding transaction.
                    sponsorList.get(position).setIsFav(bookmark);
                    realm.commitTransaction();
                    if (sponsorAdapter != null) {
                        // Change animations are disabled in initViews, so this rebind replaces the
                        // row without a cross-fade.
                        sponsorAdapter.notifyItemChanged(position);
                    }
                    // Only the first sponsor with a matching id leads to a write.
                    break;
                }
            }
        }
    }

    /**
     * Expects context and activity to be set already; onCreateView assigns both before calling
     * this.
     */
    public void initViews(View view) {
        // Both come from getInstance, and every reset cancels work on both of them.
        stateCallApi = ApiService2.getInstance(context);
        apiHelper = StateCallManager.getInstance(context);

        //Initialize generel helper variable
        generalHelper = new GeneralHelper(activity);

        toolbar = view.findViewById(R.id.toolbar);
        titleView = view.findViewById(R.id.toolbar_title);
        noResultLayout = view.findViewById(R.id.lin_no_search_result_found);
        emptyImageView = view.findViewById(R.id.imgEmpty);
        emptyTextView = view.findViewById(R.id.txtEmpty);
        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        rootLayout = view.findViewById(R.id.relSponsorFragment);
        progressBar = view.findViewById(R.id.progressBar);
        filterHeadingView = view.findViewById(R.id.tvFilterByHeading);
        // Tints the indeterminate spinner with the theme colour using SRC_IN.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);
        recyclerView = view.findViewById(R.id.recycleSponsor);
        layoutManager = new WrapContentLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Change animations are turned off and the change duration set to 0, so notifyItemChanged
        // and notifyDataSetChanged redraw rows at once.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.getItemAnimator().setChangeDuration(0);
        // Runs on each view creation, before the first query reads the tag preferences.
        generalHelper.clearFilters();

        slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up_fast);
        slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down_fast);

        //Setting Refresh Layout Color
        int color = Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR));
        swipeRefreshLayout.setColorSchemeColors(color);

        //Handling Swipe To Refresh Operation
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 0;
                totalPages = 0;
                lastPage = false;
                loading = true;
                firstLoad = true;
                stateCallApi.cancelAll();
                apiHelper.cancelRequest();

                sponsorAdapter = null;
                customSectionAdapter = null;

                if (sectionTypeId == 9) {
                    // The snackbar is anchored on the first child of the activity's content view.
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    if (NetworkUtil.isConnected(context)) {
                        generalHelper.showSnackbar(viewGroup, "" + context.getResources().getString(R.string.syncing));
                    } else {
                        generalHelper.showSnackbar(viewGroup, context.getResources().getString(R.string.internet_err));
                        // Offline, the spinner is stopped at once; the reload below still runs so
                        // stored rows are shown.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    loadSponsors(true);
                } else if (sectionTypeId == 2) {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    if (NetworkUtil.isConnected(context)) {
                        generalHelper.showSnackbar(viewGroup, "" + context.getResources().getString(R.string.syncing));
                    } else {
                        generalHelper.showSnackbar(viewGroup, context.getResources().getString(R.string.internet_err));
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    loadCustomSections(true);
                }
            }
        });

        clearFilterLayout = view.findViewById(R.id.linearClearFilter);
        // Clears the stored filters and restarts from page 0 with a new query; loadSponsors or
        // loadCustomSections then hides this bar again when the tag preference is empty.
        clearFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generalHelper.clearFilters();
                filterActive = false;
                currentPage = 0;
                totalPages = 0;
                lastPage = false;
                loading = true;

                stateCallApi.cancelAll();
                apiHelper.cancelRequest();

                sponsorAdapter = null;
                customSectionAdapter = null;

                generalHelper.printLog("page_refresh22", "is last page = " + lastPage + " total_page = " + totalPages + " current_page = " + currentPage);
                if (sectionTypeId == 9) {
                    loadSponsors(true);
                } else if (sectionTypeId == 2) {
                    loadCustomSections(true);
                }
            }
        });

        // The Realm instance and change listener are set up only for the section type in use; the
        // other type's fields stay null.
        if (sectionTypeId == 9) {
            realm = Realm.getDefaultInstance();
            // An open transaction left on this thread's instance is cancelled before any query
            // runs.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            // Invoked when the asynchronous query first finishes and again after every Realm write
            // that affects it, including each page the server returns.
            sponsorChangeListener = new RealmChangeListener<RealmResults<Sponsor>>() {
                @Override
                public void onChange(RealmResults<Sponsor> collection) {
                    // Copies rows only once the results are valid and loaded; before that only the
                    // spinner is shown.
                    if (null != sponsorResults && sponsorResults.isValid() && sponsorResults.isLoaded()) {
                        sponsorList.clear();
                        sponsorList.addAll(sponsorResults);
                        // The first delivery after an adapter reset creates the adapter; later
                        // deliveries only notify it, since it shares sponsorList.
                        if (sponsorAdapter == null) {
                            sponsorAdapter = new SponsorAdapter(activity, rootLayout, context, sponsorList);
                            recyclerView.setAdapter(sponsorAdapter);
                        } else {
                            sponsorAdapter.notifyDataSetChanged();
                        }
                        // Stored rows arrive after the page's reply judged the list empty.
                        if (!sponsorList.isEmpty()) {
                            recyclerView.setVisibility(View.VISIBLE);
                            noResultLayout.setVisibility(View.GONE);
                        }

                        progressBar.setVisibility(View.GONE);
                    } else if (!swipeRefreshLayout.isRefreshing()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // dataLoaded is false only between a new query and the first server reply, so
                    // page 0 is requested once per query even though this listener fires again
                    // after each insert.
                    if (!dataLoaded && NetworkUtil.isConnected(context)) {
                        //Fetch The First Page From The Server
                        loadSponsorPage(currentPage, searchQuery, "on create");
                    } else {
                        // Reached offline or after a reply has already arrived; spinners and any
                        // loading footer are cleared.
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);

                        if (sponsorAdapter != null) {
                            if (sponsorAdapter.isLoadingAdded) {
                                sponsorAdapter.removeLoadingFooter();
                            }
                        }
                        // Chooses the empty-state visuals: a no-results image when online, a
                        // no-internet image and message when offline.
                        if (NetworkUtil.isConnected(context)) {
                            emptyTextView.setText("");
                            emptyImageView.setImageResource(R.drawable.no_search_result);
                        } else {
                            emptyTextView.setText(activity.getResources().getString(R.string.internet_err));
                            emptyImageView.setImageResource(R.drawable.internet);
                        }

                        // The empty layout is considered only while currentPage is 0. A reply that
                        // reports more pages advances currentPage, so this check is then skipped;
                        // with totalPages 3, page 0's reply moves currentPage to 1.
                        if (currentPage == 0) {
                            if (sponsorAdapter == null || sponsorAdapter.getItemCount() <= 0) {
                                recyclerView.setVisibility(View.GONE);
                                noResultLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            };
            // Starts the first sponsor query; its listener then requests page 0 from the server.
            loadSponsors(true);
        } else if (sectionTypeId == 2) {
            realm = Realm.getDefaultInstance();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            // Works like the sponsor listener, but fills customSectionList and passes sectionId to
            // the adapter it creates.
            customSectionChangeListener = new RealmChangeListener<RealmResults<ListCustomSection>>() {
                @Override
                public void onChange(RealmResults<ListCustomSection> collection) {
                    if (null != customSectionResults && customSectionResults.isValid() && customSectionResults.isLoaded()) {
                        customSectionList.clear();
                        customSectionList.addAll(customSectionResults);
                        if (customSectionAdapter == null) {
                            customSectionAdapter = new CustomSectionAdapter(activity, rootLayout, context, customSectionList, sectionId);
                            recyclerView.setAdapter(customSectionAdapter);
                        } else {
                            customSectionAdapter.notifyDataSetChanged();
                        }
                        // Stored rows arrive after the page's reply judged the list empty.
                        if (!customSectionList.isEmpty()) {
                            recyclerView.setVisibility(View.VISIBLE);
                            noResultLayout.setVisibility(View.GONE);
                        }

                        progressBar.setVisibility(View.GONE);
                    } else if (!swipeRefreshLayout.isRefreshing()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (!dataLoaded && NetworkUtil.isConnected(context)) {
                        //Fetch The First Page From The Server
                        loadCustomSectionPage(currentPage, searchQuery, "on create");
                    } else {
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);

                        if (customSectionAdapter != null) {
                            if (customSectionAdapter.isLoadingAdded) {
                                customSectionAdapter.removeLoadingFooter();
                            }
                        }
                        if (NetworkUtil.isConnected(context)) {
                            emptyTextView.setText("");
                            emptyImageView.setImageResource(R.drawable.no_search_result);
                        } else {
                            emptyTextView.setText(activity.getResources().getString(R.string.internet_err));
                            emptyImageView.setImageResource(R.drawable.internet);
                        }

                        if (currentPage == 0) {
                            if (customSectionAdapter == null || customSectionAdapter.getItemCount() <= 0) {
                                recyclerView.setVisibility(View.GONE);
                                noResultLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            };
            // Starts the first custom-section query; its listener then requests page 0.
            loadCustomSections(true);
        }
    }

    /**
     * With newReq, paging is reset, pending requests are cancelled and dataLoaded is cleared so
     * the new query's listener fetches page 0. The query is then rebuilt from the current
     * preferences and search text.
     */
    public void loadSponsors(boolean newReq) {
        if (newReq) {
            dataLoaded = false;
            currentPage = 0;
            totalPages = 0;
            lastPage = false;
            loading = true;
            stateCallApi.cancelAll();
            apiHelper.cancelRequest();

            recyclerView.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
        }

        // Only active sponsors of the stored event and organiser are shown, ordered by position.
        RealmQuery<Sponsor> query = realm.where(Sponsor.class);
        query.equalTo("event_id", generalHelper.getPreference(Utility.EVENT_ID));
        query.equalTo("organiserId", generalHelper.getPreference(Utility.ORGANISER_ID));
        query.equalTo("is_deactive", 0);
        query.sort("position", Sort.ASCENDING);

        if (!generalHelper.getPreference("selected_sponsors_custom_tag").equalsIgnoreCase("")) {
            // The preference holds comma-separated tags, used exactly as split with no trimming,
            // so "a, b" yields " b". or() is called between conditions but never after the last
            // one: "a,b,c" gives three tag conditions and two or() calls, all placed between beginGroup()
            // and endGroup().
            String[] customTags = generalHelper.getPreference("selected_sponsors_custom_tag").split(",");
            query.beginGroup();
            int tagsAdded = 0;
            for (String tag : customTags) {
                query.contains("tags", tag, Case.INSENSITIVE);
                tagsAdded++;
                if (tagsAdded != customTags.length) {
                    query.or();
                }
            }
            query.endGroup();
            // The clear-filter bar is shown exactly when the sponsor tag preference is non-empty.
            clearFilterLayout.setVisibility(View.VISIBLE);
        } else {
            clearFilterLayout.setVisibility(View.GONE);
        }

        // The name condition is joined with AND to the tag group, so both must hold.
        if (!searchQuery.isEmpty()) {
            query.contains("name", searchQuery, Case.INSENSITIVE);
        }

        // The old result's listeners are removed before replacing it, so a slower earlier query
        // cannot overwrite the list after a newer one.
        if (sponsorResults != null) {
            sponsorResults.removeAllChangeListeners();
        }
        // findAllAsync returns at once with results that are not yet loaded; the listener runs
        // when the background query completes.
        sponsorResults = query.findAllAsync();
        sponsorResults.addChangeListener(sponsorChangeListener);
    }

    /**
     * Requests one sponsor page from the server with the current search text and tag filter. Rows
     * in the reply are written to Realm rather than to the list directly; the list then updates
     * through the change listener.
     */
    private void loadSponsorPage(int page, String searchQ, String from) {
        generalHelper.printLog("call_from", from + " Page = " + page);
        // The empty layout is hidden while a request is in flight.
        noResultLayout.setVisibility(View.GONE);
        emptyTextView.setText("");

        //Check Internet Connectivity
        if (NetworkUtil.isConnected(context)) {
            // Only the first page shows the full-screen spinner; later pages rely on the adapter's
            // loading footer.
            if (page == 0) {
                emptyImageView.setImageResource(R.drawable.no_search_result);
                if (!swipeRefreshLayout.isRefreshing()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            // The page number is sent as a string and isPaginate as "1".
            BodyParameterClass bodyParams = new BodyParameterClass(generalHelper);
            bodyParams.current_page = "" + page;
            bodyParams.isPaginate = "1";
            bodyParams.input = searchQ;

            // The stored tag string is sent unchanged, the same comma-separated value the Realm
            // query splits.
            if (!generalHelper.getPreference("selected_sponsors_custom_tag").equalsIgnoreCase("")) {
                bodyParams.custom_tag = generalHelper.getPreference("selected_sponsors_custom_tag");
                clearFilterLayout.setVisibility(View.VISIBLE);
            } else {
                clearFilterLayout.setVisibility(View.GONE);
            }

            apiHelper.requestState("sponser_list", bodyParams, new ApiCallback2() {
                @Override
                public void onSuccess(@Nullable StateCallResponse newsResponse) {
                    // Set first so later listener calls do not request page 0 again.
                    dataLoaded = true;
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // For page 0 the in-memory list is cleared and, on first load, stored sponsors
                    // of this event and organiser are deleted whatever their active flag, tags or
                    // name.
                    if (page == 0) {
                        if (sponsorList != null) {
                            sponsorList.clear();
                            if (firstLoad) {
                                firstLoad = false;
                                if (realm == null) {
                                    realm = Realm.getDefaultInstance();
                                }
                                if (!realm.isClosed()) {
                                    // Listeners are removed before the delete so the deletion does
                                    // not push an empty list to the adapter. If the reply carries
                                    // no sponsors they stay detached until the next loadSponsors
                                    // call.
                                    if (sponsorResults != null) {
                                        sponsorResults.removeAllChangeListeners();
                                    }
                                }
                                if (realm.isInTransaction()) {
                                    realm.cancelTransaction();
                                }
                                realm.beginTransaction();
                                RealmQuery<Sponsor> query = realm.where(Sponsor.class);
                                query.equalTo("event_id", generalHelper.getPreference(Utility.EVENT_ID));
                                query.equalTo("organiserId", generalHelper.getPreference(Utility.ORGANISER_ID));
                                RealmResults<Sponsor> storedSponsors = query.findAll();
                                storedSponsors.deleteAllFromRealm();
                                realm.commitTransaction();
                            }
                            // Refills the list from whatever the live results hold at this point
                            // and refreshes the adapter.
                            if (sponsorResults != null && sponsorResults.isValid() && sponsorResults.isLoaded()) {
                                sponsorList.addAll(sponsorResults);
                            }
                            if (sponsorAdapter != null) {
                                sponsorAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // The footer added by the scroll listener is removed on every reply.
                    if (sponsorAdapter != null) {
                        if (sponsorAdapter.isLoadingAdded) {
                            sponsorAdapter.removeLoadingFooter();
                        }
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    if (newsResponse != null) {
                        // The status is compared as the string "200"; any other status shows the
                        // server's message through showApiError.
                        if (newsResponse.getStatus().equalsIgnoreCase("200")) {
                            if (newsResponse.getData() != null) {
                                System.out.println("Something with forgot pwd response - " + newsResponse.getStatus());
                                Data mainResult = newsResponse.getData();
                                if (mainResult != null) {
                                    // With rows present, the listener is reattached before the
                                    // write, so the insert reaches the list. insertOrUpdate
                                    // updates rows with an existing primary key and adds the rest.
                                    if (mainResult.getSponsors() != null && mainResult.getSponsors().size() > 0) {
                                        if (sponsorResults != null && sponsorChangeListener != null) {
                                            sponsorResults.addChangeListener(sponsorChangeListener);
                                        }
                                        if (realm.isInTransaction()) {
                                            realm.cancelTransaction();
                                        }
                                        realm.beginTransaction();
                                        realm.insertOrUpdate(mainResult.getSponsors());
                                        realm.commitTransaction();
                                        loading = false;
                                    }

                                    // On page 0 any page count from an earlier query is dropped,
                                    // so a reply without totalPages ends paging.
                                    if (page == 0) {
                                        totalPages = 0;
                                    }
                                    // A null totalPages keeps the earlier value.
                                    if (mainResult.getTotalPages() != null) {
                                        totalPages = mainResult.getTotalPages();
                                    }
                                    // Paging example: with totalPages 3, replies on pages 0 and 1
                                    // move currentPage to 1 and then 2. On page 2, 3 - 1 == 2 sets
                                    // lastPage. A count of 0 stops at once, and -1 always
                                    // advances.
                                    if (totalPages == 0) {
                                        lastPage = true;
                                    } else {
                                        if (totalPages == -1) {
                                            currentPage = currentPage + 1;
                                            lastPage = false;
                                        } else {
                                            if ((totalPages - 1) == currentPage) {
                                                lastPage = true;
                                            } else {
                                                currentPage = currentPage + 1;
                                                lastPage = false;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            generalHelper.showApiError(activity, context, "" + newsResponse.getStatus(), "" + newsResponse.getMessage());
                        }
                        // The empty state follows the in-memory list at the time of the reply; on
                        // page 0 that list was refilled from the stored results above.
                        if (sponsorList == null || sponsorList.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            noResultLayout.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            noResultLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // Marks the query as answered so the listener does not retry. currentPage and
                    // loading are unchanged, so scrolling requests nothing more until a reset.
                    dataLoaded = true;
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    if (sponsorAdapter != null) {
                        if (sponsorAdapter.isLoadingAdded) {
                            sponsorAdapter.removeLoadingFooter();
                        }
                    }
                    if (sponsorList == null || sponsorList.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        noResultLayout.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noResultLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Offline: page 0 switches to the no-internet empty state, while a later page only
            // drops its footer and keeps the rows already shown.
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            if (sponsorAdapter != null) {
                if (sponsorAdapter.isLoadingAdded) {
                    sponsorAdapter.removeLoadingFooter();
                }
            }
            if (page == 0) {
                emptyTextView.setText(activity.getResources().getString(R.string.internet_err));
                recyclerView.setVisibility(View.GONE);
                emptyImageView.setImageResource(R.drawable.internet);
                noResultLayout.setVisibility(View.VISIBLE);
            } else {
                emptyTextView.setText("");
            }
        }
    }

    /**
     * Mirrors loadSponsors for custom sections, adding a match on customSectionId, compared as the
     * string form of sectionId. It also uses the eventId and isDeactive field names and its own
     * tag preference.
     */
    private void loadCustomSections(boolean newReq) {
        if (newReq) {
            dataLoaded = false;
            currentPage = 0;
            totalPages = 0;
            lastPage = false;
            loading = true;
            stateCallApi.cancelAll();
            apiHelper.cancelRequest();

            recyclerView.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
        }

        RealmQuery<ListCustomSection> query = realm.where(ListCustomSection.class);
        query.equalTo("eventId", generalHelper.getPreference(Utility.EVENT_ID));
        query.equalTo("organiserId", generalHelper.getPreference(Utility.ORGANISER_ID));
        query.equalTo("customSectionId", "" + sectionId);
        query.equalTo("isDeactive", 0);
        query.sort("position", Sort.ASCENDING);

        if (!generalHelper.getPreference("selected_custom_logo_custom_tag").equalsIgnoreCase("")) {
            // Split by comma with no trimming and joined with or() between conditions, the same as
            // the sponsor tags.
            String[] customTags = generalHelper.getPreference("selected_custom_logo_custom_tag").split(",");
            query.beginGroup();
            int tagsAdded = 0;
            for (String tag : customTags) {
                query.contains("tags", tag, Case.INSENSITIVE);
                tagsAdded++;
                if (tagsAdded != customTags.length) {
                    query.or();
                }
            }
            query.endGroup();
            clearFilterLayout.setVisibility(View.VISIBLE);
        } else {
            clearFilterLayout.setVisibility(View.GONE);
        }

        if (!searchQuery.isEmpty()) {
            query.contains("name", searchQuery, Case.INSENSITIVE);
        }

        // The previous result's listeners are removed so only the newest query updates
        // customSectionList.
        if (customSectionResults != null) {
            customSectionResults.removeAllChangeListeners();
        }
        customSectionResults = query.findAllAsync();
        customSectionResults.addChangeListener(customSectionChangeListener);
    }

    /**
     * Requests one page of the custom section, sending the section type and id with the search
     * text and tag filter; rows are persisted to Realm and reach the list through the change
     * listener.
     */
    private void loadCustomSectionPage(int page, String searchQ, String from) {
        generalHelper.printLog("call_from", from + " Page = " + page);
        noResultLayout.setVisibility(View.GONE);
        emptyTextView.setText("");

        //Check Internet Connectivity
        if (NetworkUtil.isConnected(context)) {
            // As for sponsors, only page 0 shows the full-screen spinner.
            if (page == 0) {
                emptyImageView.setImageResource(R.drawable.no_search_result);
                if (!swipeRefreshLayout.isRefreshing()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            BodyParameterClass bodyParams = new BodyParameterClass(generalHelper);
            bodyParams.current_page = "" + page;
            bodyParams.isPaginate = "1";
            bodyParams.input = searchQ;
            // Both ids are sent as strings.
            bodyParams.custom_section_type_id = "" + sectionTypeId;
            bodyParams.custom_section_id = "" + sectionId;

            if (!generalHelper.getPreference("selected_custom_logo_custom_tag").equalsIgnoreCase("")) {
                bodyParams.custom_tag = generalHelper.getPreference("selected_custom_logo_custom_tag");
                clearFilterLayout.setVisibility(View.VISIBLE);
            } else {
                clearFilterLayout.setVisibility(View.GONE);
            }

            apiHelper.requestState("custom_section", bodyParams, new ApiCallback2() {
                @Override
                public void onSuccess(@Nullable StateCallResponse newsResponse) {
                    dataLoaded = true;
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // Unlike the sponsor flow, every page-0 reply deletes stored rows of this
                    // event, section and organiser, with no firstLoad check. The list is then left
                    // empty instead of being refilled from the stored results.
                    if (page == 0) {
                        if (customSectionList != null) {
                            customSectionList.clear();
                            if (realm == null) {
                                realm = Realm.getDefaultInstance();
                            }
                            if (!realm.isClosed()) {
                                if (customSectionResults != null) {
                                    customSectionResults.removeAllChangeListeners();
                                }
                            }
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                            realm.beginTransaction();
                            RealmQuery<ListCustomSection> query = realm.where(ListCustomSection.class);
                            query.equalTo("eventId", generalHelper.getPreference(Utility.EVENT_ID));
                            query.equalTo("customSectionId", "" + sectionId);
                            query.equalTo("organiserId", generalHelper.getPreference(Utility.ORGANISER_ID));
                            RealmResults<ListCustomSection> listCustomSectionResults = query.findAll();
                            listCustomSectionResults.deleteAllFromRealm();
                            realm.commitTransaction();
                            // Notifies the adapter of the cleared list; rows return when the
                            // insert below fires the reattached listener.
                            if (customSectionAdapter != null) {
                                customSectionAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    if (customSectionAdapter != null) {
                        if (customSectionAdapter.isLoadingAdded) {
                            customSectionAdapter.removeLoadingFooter();
                        }
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    if (newsResponse != null) {
                        if (newsResponse.getStatus().equalsIgnoreCase("200")) {
                            if (newsResponse.getData() != null) {
                                System.out.println("Something with forgot pwd response - " + newsResponse.getStatus());
                                Data mainResult = newsResponse.getData();
                                if (mainResult != null) {
                                    // With rows present the listener is reattached, the rows are
                                    // upserted and loading is cleared so scrolling can fetch more.
                                    if (mainResult.getListCustomSection() != null && mainResult.getListCustomSection().size() > 0) {
                                        if (customSectionResults != null && customSectionChangeListener != null) {
                                            customSectionResults.addChangeListener(customSectionChangeListener);
                                        }
                                        if (realm.isInTransaction()) {
                                            realm.cancelTransaction();
                                        }
                                        realm.beginTransaction();
                                        realm.insertOrUpdate(mainResult.getListCustomSection());
                                        realm.commitTransaction();
                                        loading = false;
                                    }

                                    // totalPages is not reset on page 0 here, so a reply without a
                                    // count keeps the value from an earlier reply.
                                    if (mainResult.getTotalPages() != null) {
                                        totalPages = mainResult.getTotalPages();
                                    }
                                    // Uses the same paging rules as the sponsor reply: 0 ends
                                    // paging, -1 always advances, otherwise paging stops at
                                    // totalPages - 1.
                                    if (totalPages == 0) {
                                        lastPage = true;
                                    } else {
                                        if (totalPages == -1) {
                                            currentPage = currentPage + 1;
                                            lastPage = false;
                                        } else {
                                            if ((totalPages - 1) == currentPage) {
                                                lastPage = true;
                                            } else {
                                                currentPage = currentPage + 1;
                                                lastPage = false;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            generalHelper.showApiError(activity, context, "" + newsResponse.getStatus(), "" + newsResponse.getMessage());
                        }
                        // With no rows, the clear-filter bar follows the tag preference so a
                        // filter that matched nothing can still be cleared from the empty screen.
                        if (customSectionList == null || customSectionList.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            noResultLayout.setVisibility(View.VISIBLE);
                            if (!generalHelper.getPreference("selected_custom_logo_custom_tag").equalsIgnoreCase("")) {
                                clearFilterLayout.setVisibility(View.VISIBLE);
                            } else {
                                clearFilterLayout.setVisibility(View.GONE);
                            }
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            noResultLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // Same as the sponsor error path: the query counts as answered and the list or
                    // empty layout follows the rows already held.
                    dataLoaded = true;
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    if (customSectionAdapter != null) {
                        if (customSectionAdapter.isLoadingAdded) {
                            customSectionAdapter.removeLoadingFooter();
                        }
                    }
                    if (customSectionList == null || customSectionList.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        noResultLayout.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noResultLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Offline: page 0 shows the no-internet state, while later pages only remove the
            // loading footer.
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);

            if (customSectionAdapter != null) {
                if (customSectionAdapter.isLoadingAdded) {
                    customSectionAdapter.removeLoadingFooter();
                }
            }
            if (page == 0) {
                emptyTextView.setText(activity.getResources().getString(R.string.internet_err));
                recyclerView.setVisibility(View.GONE);
                emptyImageView.setImageResource(R.drawable.internet);
                noResultLayout.setVisibility(View.VISIBLE);
            } else {
                emptyTextView.setText("");
            }
        }
    }

    /**
     * The menu is cleared before inflating so repeated calls, such as after invalidateOptionsMenu,
     * do not stack duplicate items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        optionsMenu = menu;
        inflater.inflate(R.menu.menu_search, menu);

        final SearchManager searchManager =
                (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);

        // The filter item is visible only for section types 9 and 2.
        if (sectionTypeId == 9) {
            (menu.findItem(R.id.filter_speaker)).setVisible(true);
        } else if (sectionTypeId == 2) {
            (menu.findItem(R.id.filter_speaker)).setVisible(true);
        } else {
            (menu.findItem(R.id.filter_speaker)).setVisible(false);
        }

        searchMenuItem = menu.findItem(R.id.action_search);
        filterMenuItem = menu.findItem(R.id.filter_speaker);
        // The SearchView is the action view of the search item; its close button, text colours and
        // cursor are customised below.
        searchView = (SearchView) searchMenuItem.getActionView();

        // 0xffffffff is opaque white, applied with SRC_IN so the icon takes that colour.
        searchMenuItem.getIcon().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);

        // Searchable configuration comes from the host activity's component.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(activity.getComponentName()));

        // Replaces the close button's image and tint and, further down, its click handler.
        ImageView closeButton = (ImageView) searchView.findViewById(com.torritra.preview.R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.cancel_cross_icon);
        int color = activity.getResources().getColor(R.color.search_hint_color);
        closeButton.setColorFilter(color);

        searchView.setQueryHint(context.getResources().getString(R.string.search) + " " + sectionTitle + "...");
        final SearchView.SearchAutoComplete searchText =
                searchView.findViewById(com.torritra.preview.R.id.search_src_text);
        searchText.setTextColor(context.getResources().getColor(R.color.alpha_87_black));
        searchText.setHintTextColor(context.getResources().getColor(R.color.search_hint_color));
        searchText.setTextSize(17);
        // Reflection writes TextView's private cursor-drawable field; if the field cannot be
        // reached the exception is swallowed and the default cursor is kept.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchText, R.drawable.cursor); //This sets the custom cursor drawable on the search field
        } catch (Exception e) {
            // Field not accessible; the default cursor is kept
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onQueryTextChange, which reloads the list with an empty
                // query.
                searchText.setText("");
                searchQuery = "";
                generalHelper.hideKeyboard(activity);
            }
        });

        // Each text change is handled by onQueryTextChange.
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Acts only while the view is still expanded. It resets the search state, rebuilds
                // the menu and plays the hide reveal, which restores the theme colour when it
                // ends.
                if (searchMenuItem.isActionViewExpanded()) {
                    searchActive = false;
                    searchQuery = "";
                    setHasOptionsMenu(true);
                    activity.invalidateOptionsMenu();
                    animateToolbar(1, false, false);
                }
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // searchActive stays true only until the next text change, which clears it. The
                // filter item is hidden while search is open.
                searchActive = true;
                animateToolbar(1, true, true);
                if (filterMenuItem != null) {
                    filterMenuItem.setVisible(false);
                }
                return true; // Return true to expand action view
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke cancels pending requests and starts a new query with the trimmed text.
        stateCallApi.cancelAll();
        apiHelper.cancelRequest();
        recyclerView.setVisibility(View.VISIBLE);
        noResultLayout.setVisibility(View.GONE);
        searchQuery = newText.trim();
        generalHelper.printLog("search_char", newText.trim());

        // While searchActive is false, currentPage and both adapters are reset before querying.
        // The first change after expanding only clears the flag and keeps the adapter, so it is
        // notified rather than replaced.
        if (!searchActive) {
            currentPage = 0;
            sponsorAdapter = null;
            customSectionAdapter = null;
            if (sectionTypeId == 9) {
                loadSponsors(true);
            } else if (sectionTypeId == 2) {
                loadCustomSections(true);
            }
        } else {
            searchActive = false;
            if (sectionTypeId == 9) {
                loadSponsors(true);
            } else if (sectionTypeId == 2) {
                loadCustomSections(true);
            }
        }
        // Returning false lets SearchView apply its default behaviour, such as showing
        // suggestions.
        return false;
    }

    /**
     * Turns the toolbar white and either reveals it as a circle growing from a point near the
     * action buttons or shrinks it back. The radius is the toolbar width, less the overflow width
     * when tranparentToolbar is set, less half of overflowButton times the action-button minimum
     * width.
     */
    public void animateToolbar(int overflowButton, boolean tranparentToolbar, final boolean expand) {
        // Applied on both paths; the hide path puts the theme colour back only when its animation
        // ends.
        toolbar.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.white));
        if (expand) {
            // Below Lollipop there is no circular reveal, so the toolbar slides in from above over
            // 220 ms instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -toolbar.getHeight(), 0);
                translateAnimation.setDuration((long) (220));
                toolbar.clearAnimation();
                toolbar.startAnimation(translateAnimation);
            } else {
                /* This code will animate the toolbar (hide or show) at Lollipop*/
                int x;
                // The reveal centre sits halfway down the toolbar.
                int y = toolbar.getHeight() / 2;
                // Example: a 1080 px toolbar with tranparentToolbar false, overflowButton 1 and a
                // 96 px action-button minimum gives 1080 - 0 - 48 = 1032.
                int endRadius = (toolbar.getWidth() - (tranparentToolbar ? context.getResources().
                        getDimensionPixelSize(com.torritra.preview.R.dimen.abc_action_button_min_width_overflow_material) : 0)) - (((context.getResources().
                        getDimensionPixelSize(com.torritra.preview.R.dimen.abc_action_button_min_width_material)) * overflowButton) / 2);
                // In RTL the centre is mirrored from the left edge, at toolbar width minus the
                // radius.
                if (isRtl(context.getResources())) {
                    x = toolbar.getWidth() - endRadius;
                } else {
                    x = endRadius;
                }
                // Grows from radius 0 to endRadius over 250 ms.
                Animator animator = ViewAnimationUtils.createCircularReveal(toolbar, x, y, 0, endRadius);
                animator.setDuration(250);
                animator.start();
            }
        } else {
            // Below Lollipop the toolbar fades and slides up over 220 ms, and the theme colour is
            // restored when that ends.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Animation hidetoolbar = new AlphaAnimation(1.0f, 0.0f);
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -toolbar.getHeight());
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(hidetoolbar);
                animationSet.addAnimation(translateAnimation);
                animationSet.setDuration(220);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(
                                new ColorDrawable(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR))));
                        // Returns the toolbar from the white search background to the theme
                        // colour.
                        toolbar.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                    }
                });
                toolbar.startAnimation(animationSet);
            } else {
                /* This code will animate the toolbar (hide or show) at Lollipop Device*/
                int x;
                int y = toolbar.getHeight() / 2;

                // Same radius formula as the expand branch, used here as the starting radius.
                int startRadius = (toolbar.getWidth() - (tranparentToolbar ? context.getResources().
                        getDimensionPixelSize(com.torritra.preview.R.dimen.abc_action_button_min_width_overflow_material) : 0)) - (((context.getResources().
                        getDimensionPixelSize(com.torritra.preview.R.dimen.abc_action_button_min_width_material)) * overflowButton) / 2);

                // Mirrored for RTL in the same way as the reveal.
                if (isRtl(context.getResources())) {
                    x = toolbar.getWidth() - startRadius;
                } else {
                    x = startRadius;
                }

                // Shrinks from startRadius to 0; the toolbar stays white until the end callback
                // restores the theme colour.
                Animator animator = ViewAnimationUtils.createCircularReveal(toolbar, x, y, startRadius, 0);
                animator.setDuration(250);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(
                                new ColorDrawable(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR))));
                        // Restoring the colour at animation end keeps the white background visible
                        // for the whole shrink.
                        toolbar.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                    }
                });
                animator.start();
            }
        }
    }
}
