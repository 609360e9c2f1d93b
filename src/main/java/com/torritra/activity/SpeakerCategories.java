/*
 * Shows a searchable, paginated list of speaker categories that the user can tick and save as a
 * comma-separated preference. The rows live in Realm. fetchCategories runs an async Realm query
 * filtered by event, organiser and an optional name search. Its change listener copies the results
 * into the adapter's list and, once per fetch, calls loadCategoryPage to reach the network. Each
 * network page is written into Realm with insertOrUpdate, which fires the listener again to redraw
 * the screen; the first page-0 reply of a fresh load first deletes the stored rows for the event.
 * The paging state is shared by the scroll listener, pull-to-refresh, the search callbacks and the
 * reply handler.
 */
package com.torritra.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torritra.preview.R;
import com.torritra.agenda.CategoryAdapter;
import com.torritra.api.ApiCallback2;
import com.torritra.api.StateCallManager;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.Data;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.models.statecall.offline.SpeakerCategory;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the SearchView query listener and the adapter's filter callback. selectedFilters is
 * passed to every CategoryAdapter this activity builds, onFilterToggled keeps it in step with the
 * user's ticks, and the Done button saves it.
 */
public class SpeakerCategories extends AppCompatActivity implements SearchView.OnQueryTextListener, CategoryAdapter.FilterListener {

    private WrapContentLinearLayoutManager layoutManager;
    private Activity activity;
    private GeneralHelper helper;
    private Typeface typeface;
    private Context context;
    private RelativeLayout mainLayout;
    private CategoryAdapter categoryAdapter;
    private Toolbar toolbar;
    private TextView toolbarTitle, emptyText;
    private RecyclerView recyclerView;
    private Button doneButton;
    private LinearLayout noResultLayout;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView emptyImage;
    /**
     * Static handle set to the live instance in onCreate. It is null before onCreate and is
     * cleared in onDestroy only while it still points to that instance.
     */
    public static CategoryAdapter.FilterListener filterListener;
    private MenuItem searchMenuItem;
    private ProgressBar progressBar;

    private String primaryColor = "";
    private String title = "";
    private String searchQuery = "";

    /**
     * Page count from the last reply. A value of 0 makes the reply handler mark the end as
     * reached.
     */
    private int totalPages = 0;
    /**
     * Next page index to request. It starts at 0, and the reply handler advances it only while
     * more pages remain.
     */
    private int currentPage = 0;
    private int itemCount = 0;
    /**
     * Set once the last page has arrived; while true, the scroll listener requests nothing.
     */
    private boolean endReached = false;
    /**
     * Guards against overlapping page requests. It is set before a load and cleared only when a
     * successful reply brings at least one category.
     */
    private boolean loadingMore = false;
    /**
     * True between expanding the search view and the next text change, so that change does not
     * replace searchQuery.
     */
    private boolean expandingSearch = false;
    /**
     * How many items from the end of the list the scroll listener starts asking for the next page.
     */
    private int visibleThreshold = 5;
    private StateCallManager apiService;
    private List<SpeakerCategory> speakerCategories = new ArrayList<>();
    private List<String> savedCategories = new ArrayList<>();
    private List<String> selectedFilters = new ArrayList<>();
    private RealmChangeListener realmChangeListener;
    private RealmResults<SpeakerCategory> realmResults;
    private Realm realm;
    /**
     * dataLoaded records whether a reply or error arrived for the current fetch, so the Realm
     * listener requests a page only once per fetch. firstLoad makes the next page-0 reply purge
     * the stored categories before inserting.
     */
    private boolean dataLoaded = false, firstLoad = true;

    private boolean isRtl(Resources resources) {
        // Layout direction exists only from API 17, so older devices are always treated as
        // left-to-right.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                (resources.getConfiguration().getLayoutDirection()
                        == View.LAYOUT_DIRECTION_RTL);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from LocaleHelper before any resources load.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    /**
     * Adds the value on select and removes it on deselect. A value selected twice is stored twice,
     * and remove drops only its first copy.
     */
    @Override
    public void onFilterToggled(String value, boolean isSelected) {
        System.out.println("selectedFilterListData before - " + selectedFilters);
        if (isSelected)
            selectedFilters.add(value);
        else
            selectedFilters.remove(value);
        System.out.println("selectedFilterListData after - " + selectedFilters);
    }

    /**
     * Plays the toolbar transition for the search view: expand reveals a white toolbar, and
     * collapse hides it and restores the theme colour at the end. items is the number of action
     * buttons, and hasOverflow adds the overflow button width when placing the reveal centre.
     */
    public void animateToolbar(int items, boolean hasOverflow, boolean expand) {
        int paddingEnd = 0;
        Animator animator;
        // White is set for both directions. On collapse the theme colour only returns in the end
        // callbacks, so the toolbar stays white while it animates.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));

        if (expand) {
            // Circular reveal needs API 21. Older devices slide the toolbar down from one toolbar
            // height above over 220 ms and return early, skipping animator.start.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, -toolbar.getHeight(), 0.0f);
                translateAnimation.setDuration(220);
                toolbar.clearAnimation();
                toolbar.startAnimation(translateAnimation);
                return;
            } else {
                // Reveal centre: width, minus the overflow width (or 0), minus half the width of
                // the action buttons; only the product is halved. With width 1080, overflow 108,
                // button 144 and items 1: 1080 - 108 - 72 = 900.
                int x = toolbar.getWidth() - (hasOverflow ? context.getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material) : paddingEnd) - (context.getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * items) / 2;
                // In RTL the centre is mirrored to width - x (180 in the example). The radius
                // grows from 0 to x around the vertical middle.
                animator = ViewAnimationUtils.createCircularReveal(toolbar, isRtl(context.getResources()) ? toolbar.getWidth() - x : x, toolbar.getHeight() / 2, 0.0f, (float) x);
                animator.setDuration(250L);
            }

            // for reverse animation
        } else {
            // Older devices fade out and slide up by the toolbar height together over 220 ms; the
            // set is built with true, so both parts share one interpolator.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -toolbar.getHeight());
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(translateAnimation);
                animationSet.setDuration(220);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Restores the theme colour that was replaced by white at the start. The
                        // THEME_COLOR preference must be a string Color.parseColor accepts.
                        toolbar.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                toolbar.startAnimation(animationSet);
                return;
            } else {
                // Same formula as expand, but the radius shrinks from x to 0. Collapse is called
                // with hasOverflow false, so x is 1080 - 0 - 72 = 1008 in the earlier example, one
                // overflow width further toward the end.
                int x = toolbar.getWidth() - (hasOverflow ? context.getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material) : paddingEnd) - (context.getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * items) / 2;
                animator = ViewAnimationUtils.createCircularReveal(toolbar, isRtl(context.getResources()) ? toolbar.getWidth() - x : x, toolbar.getHeight() / 2, (float) x, 0.0f);
                animator.setDuration(250L);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        toolbar.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                    }
                });
            }
        }
        // Reached only on API 21+, where one of the two branches above has built the animator.
        animator.start();
    }

    /**
     * Binds the views, applies the theme colour and font, and seeds selectedFilters from the saved
     * preference before building the first adapter. onCreate must call it after setContentView,
     * and after title, typeface and primaryColor are read.
     */
    public void initViews() {
        apiService = StateCallManager.getInstance(context);
        mainLayout = findViewById(com.torritra.preview.R.id.relMain);
        progressBar = findViewById(com.torritra.preview.R.id.progressBar);
        toolbar = findViewById(com.torritra.preview.R.id.toolbar_filter);
        toolbarTitle = toolbar.findViewById(com.torritra.preview.R.id.toolbar_title);
        recyclerView = findViewById(com.torritra.preview.R.id.recyclerSpeakerCategories);
        swipeRefresh = findViewById(com.torritra.preview.R.id.swipeRefreshCategories);
        noResultLayout = findViewById(com.torritra.preview.R.id.lin_no_search_result_found);
        emptyText = findViewById(com.torritra.preview.R.id.txtEmpty);
        emptyImage = findViewById(com.torritra.preview.R.id.imgEmpty);
        doneButton = findViewById(com.torritra.preview.R.id.btnDone);

        toolbarTitle.setTypeface(typeface);
        toolbarTitle.setText(title);
        setSupportActionBar(toolbar);
        // primaryColor must hold a colour string Color.parseColor can read; otherwise it throws
        // IllegalArgumentException.
        toolbar.setBackgroundColor(Color.parseColor(primaryColor));
        doneButton.setBackgroundColor(Color.parseColor(primaryColor));
        Drawable upArrow = getResources().getDrawable(com.torritra.preview.R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up navigation closes the screen with the slide_close exit transition and writes nothing
        // back; only the Done button saves the selection.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, com.torritra.preview.R.anim.slide_close);
            }
        });
        // This local shadows the field of the same name and holds the parsed int used for the
        // refresh spinner colours.
        int primaryColor = Color.parseColor(helper.getPreference(Utility.THEME_COLOR));
        swipeRefresh.setColorSchemeColors(primaryColor);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)),
                android.graphics.PorterDuff.Mode.SRC_IN);

        recyclerView.setHasFixedSize(true);
        layoutManager = new WrapContentLinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // Restores selections saved by Done. Ids are split on commas, trimmed and blanks dropped,
        // so " 4, ,7" yields [4, 7].
        if (!helper.getPreference("selected_speaker_categories_tmp").equalsIgnoreCase("")) {
            savedCategories = new ArrayList<>();
            String[] savedIds = helper.getPreference("selected_speaker_categories_tmp").split(",");
            for (int i = 0; i < savedIds.length; i++) {
                if (!savedIds[i].trim().equals("")) {
                    savedCategories.add(savedIds[i].trim());
                }
            }
        } else {
            savedCategories = new ArrayList<>();
        }
        // Appended rather than replaced; the list starts empty because initViews runs once per
        // instance.
        selectedFilters.addAll(savedCategories);

        // This adapter shows the list the Realm listener fills later. fetchCategories(true) nulls
        // the field, so the listener builds a fresh adapter around the same lists.
        categoryAdapter = new CategoryAdapter(this, context, speakerCategories, selectedFilters);
        recyclerView.setAdapter(categoryAdapter);
    }

    /**
     * Starts or restarts the Realm query for the event's categories. With isQuerySubmit true it
     * resets paging, cancels any pending page request and drops the adapter. As a result, the
     * listener rebuilds the adapter and, because dataLoaded is false, requests a page from the
     * network.
     */
    public void fetchCategories(boolean isQuerySubmit) {

        if (isQuerySubmit) {
            dataLoaded = false;
            currentPage = 0;
            totalPages = 0;
            endReached = false;
            // loadingMore starts true, so scrolling cannot fire a page request before the
            // listener's own load has answered with rows.
            loadingMore = true;
            apiService.cancelRequest();
            categoryAdapter = null;
            recyclerView.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
        }

        // Matches the event and organiser ids from preferences. A non-empty searchQuery adds a
        // case-insensitive substring match on categoryName.
        RealmQuery<SpeakerCategory> realmQuery = realm.where(SpeakerCategory.class);
        realmQuery.equalTo("event_id", helper.getPreference(Utility.EVENT_ID));
        realmQuery.equalTo("organiserId", helper.getPreference(Utility.ORGANISER_ID));

        if (!searchQuery.isEmpty())
            realmQuery.contains("categoryName", searchQuery, Case.INSENSITIVE);

        // The old result set loses its listener before being replaced, so only the newest query
        // redraws the list. findAllAsync returns at once, and the listener fires when the results
        // are loaded.
        if (realmResults != null)
            realmResults.removeAllChangeListeners();
        realmResults = realmQuery.findAllAsync();
        realmResults.addChangeListener(realmChangeListener);
    }

    /**
     * Requests one page of categories with input as the search text. Rows are not shown from here:
     * they go into Realm and the listener redraws. This method handles the spinners, the paging
     * counters and the empty state.
     */
    public void loadCategoryPage(final int page, final String input, final String source) {

        noResultLayout.setVisibility(View.GONE);
        if (NetworkUtil.isConnected(context)) {
            // Page 0 sets the empty-state image to the no-result picture and shows the centre
            // spinner, unless pull-to-refresh already shows its own.
            if (page == 0) {
                emptyImage.setImageResource(com.torritra.preview.R.drawable.no_search_result);
                if (!swipeRefresh.isRefreshing())
                    progressBar.setVisibility(View.VISIBLE);
            }
            BodyParameterClass bpc = new BodyParameterClass(helper);
            // The page number is sent as a string and isPaginate as "1"; the rest of the body
            // comes from BodyParameterClass built with helper.
            bpc.current_page = "" + page;
            bpc.isPaginate = "1";
            bpc.input = input;

            apiService.requestState("speaker_category_list", bpc, new ApiCallback2() {
                @Override
                public void onSuccess(StateCallResponse response) {
                    dataLoaded = true;
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);

                    // A page-0 reply empties the in-memory list at once, and the Realm listener
                    // refills it when the inserted rows are delivered.
                    if (page == 0 && speakerCategories != null) {
                        speakerCategories.clear();
                        if (recyclerView.getAdapter() != null)
                            recyclerView.getAdapter().notifyDataSetChanged();
                        // On the first page-0 reply after onCreate or pull-to-refresh, the stored
                        // categories for this event and organiser are deleted, so rows the server
                        // omits do not survive. The listener is detached first so the delete does
                        // not redraw, and the search text plays no part in this delete.
                        if (firstLoad) {
                            firstLoad = false;
                            if (realm != null && !realm.isClosed()) {
                                if (realmResults != null)
                                    realmResults.removeAllChangeListeners();
                            }
                            if (realm == null)
                                realm = Realm.getDefaultInstance();
                            // Any transaction left open on this instance is cancelled first,
                            // because Realm does not allow nested transactions.
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                            realm.beginTransaction();
                            RealmQuery<SpeakerCategory> realmQuery = realm.where(SpeakerCategory.class);
                            realmQuery.equalTo("event_id", helper.getPreference(Utility.EVENT_ID));
                            realmQuery.equalTo("organiserId", helper.getPreference(Utility.ORGANISER_ID));
                            realmQuery.findAll().deleteAllFromRealm();
                            realm.commitTransaction();
                        }
                    }
                    if (categoryAdapter != null && categoryAdapter.loading) {
                        categoryAdapter.hideLoadingFooter();
                    }

                    swipeRefresh.setRefreshing(false);
                    if (response != null) {
                        if (response.getStatus().equalsIgnoreCase("200")) {
                            if (response.getData() != null) {
                                System.out.println("Something with forgot pwd response - " + response.getStatus());
                                Data data = response.getData();
                                if (data != null) {
                                    // Only a non-empty page re-attaches the listener, stores the
                                    // rows with insertOrUpdate and clears loadingMore. An empty
                                    // page leaves loadingMore true, so later scrolls request
                                    // nothing more.
                                    if (data.getSpeakerCategories() != null && data.getSpeakerCategories().size() > 0) {
                                        if (realmResults != null && realmChangeListener != null)
                                            realmResults.addChangeListener(realmChangeListener);
                                        if (realm.isInTransaction()) {
                                            realm.cancelTransaction();
                                        }
                                        realm.beginTransaction();
                                        realm.insertOrUpdate(data.getSpeakerCategories());
                                        realm.commitTransaction();
                                        loadingMore = false;
                                    }
                                    // Page 0 resets the count, so a reply without totalPages ends
                                    // paging.
                                    if (page == 0)
                                        totalPages = 0;
                                    if (data.getTotalPages() != null)
                                        totalPages = data.getTotalPages();

                                    // Advances only while pages remain. With totalPages 3, replies
                                    // at currentPage 0 and 1 move it to 1 and 2; at 2, 3 - 1 == 2,
                                    // so endReached is set. A totalPages of 0 ends paging at once.
                                    // The test uses currentPage, not the page argument.
                                    if (totalPages == 0 || totalPages - 1 == currentPage) {
                                        endReached = true;
                                    } else {
                                        currentPage++;
                                        endReached = false;
                                    }
                                }
                            }
                        } else {
                            // Any status other than "200" goes to the shared error display with
                            // the status and message.
                            helper.showApiError(activity, context, "" + response.getStatus(), "" + response.getMessage());
                        }

                        // The Done button is shown only with a non-empty list, so an empty screen
                        // offers no way to save a selection.
                        if (speakerCategories == null || speakerCategories.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            noResultLayout.setVisibility(View.VISIBLE);
                            doneButton.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            noResultLayout.setVisibility(View.GONE);
                            doneButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // A failed request still sets dataLoaded, so the listener does not retry it.
                // loadingMore is left as it was.
                @Override
                public void onError(String error) {
                    dataLoaded = true;
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    if (categoryAdapter != null && categoryAdapter.loading) {
                        categoryAdapter.hideLoadingFooter();
                    }

                    if (speakerCategories == null || speakerCategories.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        noResultLayout.setVisibility(View.VISIBLE);
                        doneButton.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noResultLayout.setVisibility(View.GONE);
                        doneButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // Offline, no request is made. On page 0 the list is replaced by the no-connection
            // picture and text; on later pages the rows stay and only the empty text is cleared.
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            if (categoryAdapter != null && categoryAdapter.loading)
                categoryAdapter.hideLoadingFooter();

            if (page == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyImage.setImageResource(com.torritra.preview.R.drawable.internet);
                emptyText.setText(getResources().getString(com.torritra.preview.R.string.internet_err));
                noResultLayout.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);
            } else {
                emptyText.setText("");
            }
        }
    }

    /**
     * Sets up the helper, layout, window and listeners, then opens Realm and calls
     * fetchCategories(true). realm and realmChangeListener must both exist before that call, since
     * fetchCategories uses them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = getApplicationContext();
        helper = new GeneralHelper(context);
        helper.initActivity(this, this);
        setContentView(com.torritra.preview.R.layout.activity_speaker_categories);
        filterListener = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // title feeds the toolbar text and the search hint; it stays empty when the extra is
            // absent.
            if (extras.get("title") != null) {
                title = extras.getString("title", "");
            }

            if (extras.get("selectedCategoryIds") != null) {
                extras.getString("selectedCategoryIds", "");
            }
        }

        typeface = helper.getTypeface(Utility.FONT_REGULAR);
        primaryColor = helper.getPreference(Utility.THEME_COLOR);
        helper.getPreference(Utility.KEY_SECONDARY_COLOR);

        // Lays the content out under the status bar. On API 21+ the status bar is also made
        // transparent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getApplicationContext().getResources().getColor(android.R.color.transparent));
                window.getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

        }

        initViews();
        // Moves the root layout up by the status bar height with a negative top margin. The cast
        // requires mainLayout's parent to be a FrameLayout.
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
        fl.setMargins(0, -helper.getStatusBarHeight(getApplicationContext()), 0, 0);

        // Pull-to-refresh restarts from page 0 with firstLoad set, so the next page-0 reply clears
        // the stored rows before inserting. The snackbar reports syncing or no connection, and
        // fetchCategories(true) re-runs the query either way.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 0;
                totalPages = 0;
                endReached = false;
                loadingMore = true;
                firstLoad = true;
                apiService.cancelRequest();
                categoryAdapter = null;

                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity
                        .findViewById(android.R.id.content)).getChildAt(0);

                if (NetworkUtil.isConnected(context))
                    helper.showSnackbar(viewGroup, "" + getResources().getString(com.torritra.preview.R.string.syncing));
                else
                    helper.showSnackbar(viewGroup, getResources().getString(com.torritra.preview.R.string.internet_err));

                fetchCategories(true);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the ticks in the comma-separated form initViews parses, then closes: [4,
                // 7] becomes "4,7".
                String filters = TextUtils.join(",", selectedFilters);
                System.out.println("Something with industry data -- " + filters);
                helper.setPreference("selected_speaker_categories_tmp", filters);
                finish();
            }
        });

        // Checks only when the scroll state changes. With 20 items and the last visible at 15, 20
        // <= 15 + 5, so the next page loads unless paging has ended or a load is running.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                itemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!endReached && !loadingMore && itemCount <= (lastVisibleItem + visibleThreshold)) {
                    loadingMore = true;
                    // Records the page about to be requested in the loadmore_cat preference.
                    helper.setPreference("loadmore_cat", "" + currentPage);
                    // The loading footer is added only under existing rows.
                    if (categoryAdapter != null && categoryAdapter.getItemCount() > 0)
                        categoryAdapter.showLoadingFooter();
                    loadCategoryPage(currentPage, searchQuery, "list pagination");
                }
            }
        });

        // Opened here and closed in onDestroy; a transaction left open on the instance is
        // cancelled first.
        realm = Realm.getDefaultInstance();
        if (realm.isInTransaction()) {
            realm.cancelTransaction();
        }

        // Runs whenever the async results load or change, including after each page insert. It
        // copies the rows into speakerCategories and rebuilds or refreshes the adapter. It then
        // either starts this fetch's network load or settles the spinners and empty state.
        realmChangeListener = new RealmChangeListener() {
            @Override
            public void onChange(Object o) {
                if (realmResults != null && realmResults.isValid() && realmResults.isLoaded()) {
                    speakerCategories.clear();
                    speakerCategories.addAll(realmResults);
                    // A null adapter means a new fetch or search began, so a fresh adapter is
                    // attached instead of the old one being notified.
                    if (categoryAdapter == null) {
                        categoryAdapter = new CategoryAdapter(SpeakerCategories.this, context, speakerCategories, selectedFilters);
                        recyclerView.setAdapter(categoryAdapter);
                    } else {
                        categoryAdapter.notifyDataSetChanged();
                    }
                    // Stored rows arrive after the page's reply judged the list empty.
                    if (!speakerCategories.isEmpty()) {
                        recyclerView.setVisibility(View.VISIBLE);
                        noResultLayout.setVisibility(View.GONE);
                        doneButton.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);
                } else {
                    // Results are not loaded yet, so the centre spinner stays up unless
                    // pull-to-refresh shows its own.
                    if (!swipeRefresh.isRefreshing())
                        progressBar.setVisibility(View.VISIBLE);
                }

                // dataLoaded is false only from fetchCategories(true) until a reply or error, so
                // each fetch triggers one load of currentPage (0 after a reset) with the current
                // search text.
                if (!dataLoaded && NetworkUtil.isConnected(context))
                    loadCategoryPage(currentPage, searchQuery, "onCreate");
                else {
                    // When a reply has already come in or there is no connection, the spinners and
                    // footer stop. With nothing listed at page 0, the no-connection picture and
                    // text are shown.
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    if (categoryAdapter != null && categoryAdapter.loading)
                        categoryAdapter.hideLoadingFooter();

                    if (currentPage == 0 && (categoryAdapter == null || categoryAdapter.getItemCount() <= 0)) {
                        recyclerView.setVisibility(View.GONE);
                        doneButton.setVisibility(View.GONE);
                        emptyText.setText(getResources().getString(com.torritra.preview.R.string.internet_err));
                        emptyImage.setImageResource(com.torritra.preview.R.drawable.internet);
                        noResultLayout.setVisibility(View.VISIBLE);
                    } else
                        emptyText.setText("");
                }
            }
        };

        // Starts the first query. Its listener triggers the page-0 load, and because firstLoad is
        // still true, that reply clears the stored rows.
        fetchCategories(true);
    }

    /**
     * Rebuilds the search menu: the speaker filter item is hidden, the search icon tinted white,
     * and the SearchView styled and wired to this activity's query callbacks and the toolbar
     * animation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.clear();
        getMenuInflater().inflate(com.torritra.preview.R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);

        MenuItem speakerItem = menu.findItem(com.torritra.preview.R.id.filter_speaker);
        speakerItem.setVisible(false);

        searchMenuItem = menu.findItem(com.torritra.preview.R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        searchMenuItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // Searchable info is set only when the system SearchManager is available.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }

        ImageView speakerCloseButton = searchView.findViewById(R.id.search_close_btn);
        speakerCloseButton.setImageResource(com.torritra.preview.R.drawable.cancel_cross_icon);
        speakerCloseButton.setColorFilter(activity.getResources().getColor(com.torritra.preview.R.color.search_hint_color));

        searchView.setQueryHint(getResources().getString(com.torritra.preview.R.string.search) + " " + title + "...");
        final SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(context.getResources().getColor(com.torritra.preview.R.color.alpha_87_black));
        searchAutoComplete.setHintTextColor(context.getResources().getColor(com.torritra.preview.R.color.search_hint_color));
        searchAutoComplete.setTextSize(17);
        // Sets the cursor drawable through a private TextView field by reflection. If the field is
        // missing or inaccessible, the exception is swallowed and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchAutoComplete, com.torritra.preview.R.drawable.cursor);
        } catch (Exception e) {
        }

        // The custom close button empties the text box and searchQuery but leaves the search view
        // expanded.
        speakerCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAutoComplete.setText("");
                searchQuery = "";
            }
        });

        searchView.setOnQueryTextListener(this);

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            // Sets expandingSearch so the next text change keeps the current searchQuery. It then
            // reveals the white toolbar, centred for one action button plus the overflow.
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {

                expandingSearch = true;
                animateToolbar(1, true, true);
                return true;
            }

            // Acts only while the item still reports expanded: it re-runs the query with the
            // current searchQuery and animates back using no overflow width.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                if (searchMenuItem.isActionViewExpanded()) {
                    expandingSearch = false;
                    fetchCategories(true);
                    animateToolbar(1, false, false);
                }
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Returning false leaves submission to the SearchView's default handling; the list already
     * follows each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Each change cancels the pending request and saves the trimmed text as search_char. Outside
     * the expand step, it resets to page 0, drops the adapter and stores the trimmed query; the
     * first change after expanding only clears the flag. Either way, fetchCategories(true)
     * re-queries Realm, whose listener then loads from the network.
     */
    @Override
    public boolean onQueryTextChange(String s) {

        apiService.cancelRequest();
        helper.setPreference("search_char", s.trim());
        if (!expandingSearch) {
            currentPage = 0;
            categoryAdapter = null;
            searchQuery = s.trim();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            expandingSearch = false;
        }
        fetchCategories(true);
        return false;
    }

    /**
     * Reapplies the locale through LocaleHelper on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.setLocale(this);
    }

    /**
     * Cancels the pending request and detaches the listener before closing Realm, since results
     * from a closed instance cannot be read. The static filterListener is cleared only while it
     * still points here.
     */
    @Override
    protected void onDestroy() {
        apiService.cancelRequest();
        if (realmResults != null)
            realmResults.removeAllChangeListeners();
        if (realm != null && !realm.isClosed())
            realm.close();
        if (filterListener == this)
            filterListener = null;
        super.onDestroy();
    }
}
