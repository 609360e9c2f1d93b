/*
 * Shows a searchable list of string choices passed in by the launching screen, and hands the
 * chosen value back when Done is pressed. onCreate reads the intent extras into fields and styles
 * the window. setupViews then builds the toolbar and a DropDownAdapter over the items, and the
 * search view in the options menu feeds its query text into that adapter's filter. The selected
 * value lives in the public static selectedValue, which other code can read or write while the
 * screen is open. The Done button sends it, with the caller's position, to each non-null static
 * listener held by five other classes, and onDestroy resets it to an empty string.
 */
package com.torritra.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.preview.R;
import com.torritra.agenda.DropDownAdapter;
import com.torritra.fragment.EditProfileFragment;
import com.torritra.fragment.SelectionFragment;
import com.torritra.listener.UploadProgressListener;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.LocaleHelper;

import java.util.ArrayList;

public class DropDownItemSelectionActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private Activity activity;
    private Context context;
    private RecyclerView recyclerView;
    private GeneralHelper helper;
    private DropDownAdapter adapter;
    private Typeface typeface;
    private MenuItem searchMenuItem;
    private Toolbar toolbar;
    private TextView toolbarTitle, emptyText;
    private LinearLayoutManager layoutManager;
    private RelativeLayout filterDetailLayout;
    /**
     * Shared across the process rather than held per instance: it is seeded from the
     * "selectedItem" extra in onCreate, read by the Done button at click time and cleared in
     * onDestroy, so two open instances would read and overwrite the same value.
     */
    public static String selectedValue = "";
    private String screenTitle = "";
    private ArrayList<String> items, itemIds;
    /**
     * Sent back unchanged to the listeners alongside the value, and stays -1 when the "position"
     * extra is absent.
     */
    private int position = -1;
    private String cameFrom = "";
    private Button doneButton;
    private LinearLayout noResultLayout;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity resolves any resources;
        // onResume calls the helper again each time the screen returns.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    /**
     * Layout direction is only queried on API 17 and above because
     * Configuration.getLayoutDirection does not exist earlier, so older devices are always treated
     * as left-to-right.
     */
    private boolean isRtl(Resources resources) {
        return Build.VERSION.SDK_INT >= 17 && resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Animates the toolbar background between white and the theme colour as the search action view
     * opens or closes. When isReveal is true a white circle grows outward; when false it shrinks
     * and the theme colour returns once the animation ends. visibleItemsSize and hasOverflowItems
     * only move the circle centre left so it sits over the action buttons.
     */
    public void animateToolbarReveal(int visibleItemsSize, boolean hasOverflowItems, boolean isReveal) {
        Animator shadowAnim;
        // White is applied first in both directions: on reveal it is the colour being uncovered,
        // and on hide it stays under the shrinking circle until the end listener puts the theme
        // colour back.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        if (isReveal) {
            if (Build.VERSION.SDK_INT >= 21) {
                // Circle centre x, where operator precedence means only the button product is
                // halved. For example, width 1000 px, overflow 36, button 48 and one item give
                // 1000 - 36 - 24 = 940. The same value is reused as the radius, so the circle
                // reaches the left edge.
                int actionButtonWidth = toolbar.getWidth() -
                        (hasOverflowItems ? getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material) : 0) -
                        (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * visibleItemsSize) / 2;
                if (!isRtl(getResources())) {
                    shadowAnim = ViewAnimationUtils.createCircularReveal(toolbar,
                            actionButtonWidth, toolbar.getHeight() / 2, 0, actionButtonWidth);
                } else {
                    // In RTL the action buttons sit on the left, so the centre is mirrored; with
                    // the numbers above it lands at 1000 - 940 = 60.
                    shadowAnim = ViewAnimationUtils.createCircularReveal(toolbar,
                            toolbar.getWidth() - actionButtonWidth, toolbar.getHeight() / 2, 0, actionButtonWidth);
                }

                shadowAnim.setDuration(250);
            } else {
                // Below API 21 circular reveal is unavailable, so the toolbar instead slides down
                // from one toolbar height above its resting place.
                TranslateAnimation reveal = new TranslateAnimation(0, 0, -toolbar.getHeight(), 0);
                reveal.setDuration(220);
                toolbar.clearAnimation();
                toolbar.startAnimation(reveal);
                // This return is required because shadowAnim is never assigned on this path, and
                // falling through to shadowAnim.start() would not compile.
                return;
            }
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                int actionButtonWidth = toolbar.getWidth() -
                        (hasOverflowItems ? getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material) : 0)
                        - (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material)
                        * visibleItemsSize) / 2;
                if (!isRtl(getResources())) {
                    // Same centre as the reveal, but the radius runs from actionButtonWidth down
                    // to 0, so the white circle collapses toward the search icon.
                    shadowAnim = ViewAnimationUtils.createCircularReveal(toolbar,
                            actionButtonWidth, toolbar.getHeight() / 2, actionButtonWidth, 0);
                } else {
                    shadowAnim = ViewAnimationUtils.createCircularReveal(toolbar,
                            (toolbar.getWidth() - actionButtonWidth), toolbar.getHeight() / 2, actionButtonWidth, 0);
                }

                shadowAnim.setDuration(250);
                // The theme colour is restored only after the collapse completes; setting it
                // earlier would change the colour while the circle is still shrinking.
                shadowAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        toolbar.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                    }
                });
            } else {
                // The pre-21 hide fades the toolbar out while sliding it up by its own height; the
                // AnimationSet shares one interpolator and the 220 ms duration across both parts.
                AlphaAnimation alpha = new AlphaAnimation(1f, 0);
                TranslateAnimation disappear = new TranslateAnimation(0,0, 0, -toolbar.getHeight());
                AnimationSet animation = new AnimationSet(true);
                animation.addAnimation(alpha);
                animation.addAnimation(disappear);
                animation.setDuration(220);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        toolbar.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                toolbar.startAnimation(animation);
                // Returns for the same reason as the pre-21 reveal branch, since shadowAnim is
                // unassigned here.
                return;
            }
        }
        // Reached only on API 21 and above, where one of the four circular-reveal branches has
        // assigned shadowAnim.
        shadowAnim.start();
    }

    /**
     * Must run after setContentView and after the extras are read, because it looks up views in
     * the inflated layout and uses screenTitle, typeface, items, itemIds and cameFrom.
     */
    public void setupViews() {
        filterDetailLayout = findViewById(com.torritra.preview.R.id.relFilterDetail);
        noResultLayout = findViewById(com.torritra.preview.R.id.lin_no_search_result_found);
        emptyText = findViewById(com.torritra.preview.R.id.txtEmpty);
        doneButton = findViewById(com.torritra.preview.R.id.btnDone);
        toolbar = findViewById(com.torritra.preview.R.id.toolbar_filter);
        toolbarTitle = toolbar.findViewById(com.torritra.preview.R.id.toolbar_title);
        toolbarTitle.setText(screenTitle);
        toolbarTitle.setTypeface(typeface);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        doneButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        // The back arrow is tinted white so it stays visible on the theme-coloured toolbar; the
        // search view's close listener and the collapse handler tint a fresh copy the same way.
        final Drawable backArrow = getResources().getDrawable(com.torritra.preview.R.drawable.ic_arrow_back);
        backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Must follow finish() directly so the closing screen uses the slide_close exit
                // animation while the screen beneath stays still.
                overridePendingTransition(com.torritra.preview.R.anim.still, com.torritra.preview.R.anim.slide_close);
            }
        });
        layoutManager = new LinearLayoutManager(context);
        recyclerView = findViewById(com.torritra.preview.R.id.recycleDropDownItem);
        recyclerView.setLayoutManager(layoutManager);
        // Besides both lists and cameFrom, the adapter receives this activity, the no-result
        // layout and the Done button.
        adapter = new DropDownAdapter(this, context, noResultLayout, doneButton, items, itemIds, cameFrom);
        recyclerView.setAdapter(adapter);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing checks which screen launched this one, so any of the five static
                // listeners that is non-null gets the same (position, selectedValue) pair, in this
                // order.
                UploadProgressListener listener = TempraryActivity.dropDownListener;
                if (listener != null) {
                    listener.onFieldValueChanged(position, selectedValue);
                }
                UploadProgressListener editProfileListener = EditProfileFragment.dropDownListener;
                if (editProfileListener != null) {
                    editProfileListener.onFieldValueChanged(position, selectedValue);
                }
                UploadProgressListener personalInfoListener = EditProfilePersonalInfo.uploadProgressListener;
                if (personalInfoListener != null) {
                    personalInfoListener.onFieldValueChanged(position, selectedValue);
                }
                UploadProgressListener onboardingListener = OnBoardingActivity.countryStateListener;
                if (onboardingListener != null) {
                    onboardingListener.onFieldValueChanged(position, selectedValue);
                }
                UploadProgressListener selectionListener = SelectionFragment.dropDownListener;
                if (selectionListener != null) {
                    selectionListener.onFieldValueChanged(position, selectedValue);
                }
                // finish runs after every listener has been called, so they all see the value
                // before onDestroy clears selectedValue.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The helper, the layout manager and the adapter receive the application context rather
        // than the activity as their context.
        context = getApplicationContext();
        helper = new GeneralHelper(context);
        helper.initActivity(DropDownItemSelectionActivity.this, this);
        setContentView(com.torritra.preview.R.layout.activity_drop_down_selection);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Each extra is read only when its key is present, so a missing key leaves the field's
            // default in place, and selectedValue keeps its current static value.
            if (bundle.get("selectedItem") != null) {
                selectedValue = bundle.getString("selectedItem", "");
            }
            if (bundle.get("position") != null) {
                position = bundle.getInt("position");
            }
            if (bundle.get("screen") != null) {
                screenTitle = bundle.getString("screen", "");
            }
            if (bundle.get("items") != null) {
                // items and itemsID are read as Serializable ArrayLists; when the "items" key is
                // missing, items stays null.
                items = (ArrayList<String>) getIntent().getSerializableExtra("items");
            }
            if (bundle.get("itemsID") != null) {
                itemIds = (ArrayList<String>) getIntent().getSerializableExtra("itemsID");
            } else {
                // A missing id list becomes an empty list rather than null, but only when the
                // intent carries some extras at all.
                itemIds = new ArrayList<>();
            }
            if (bundle.get("cameFrom") != null) {
                cameFrom = bundle.getString("cameFrom", "");
            }
        }
        typeface = helper.getTypeface(Utility.FONT_REGULAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Lay the content out behind a transparent status bar
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps
            // the insets constant as system bars show and hide.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flags);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window w = getWindow();
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Translucent status must be cleared for setStatusBarColor to take effect; the
                // colour set is fully transparent, so the toolbar shows through.
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.setStatusBarColor(getApplicationContext().getResources().getColor(android.R.color.transparent));
                w.getDecorView().setSystemUiVisibility(flags);
            }
        }
        setupViews();
        // The cast requires the filter layout's parent to be a FrameLayout, and it must come after
        // setupViews, which assigns filterDetailLayout.
        FrameLayout.LayoutParams filterDetailLayoutParam = (FrameLayout.LayoutParams) filterDetailLayout.getLayoutParams();
        // Pulls the filter layout up by the status bar height into the area freed by the
        // fullscreen flags; the params object is changed in place and takes effect on the next
        // layout pass.
        filterDetailLayoutParam.setMargins(0, -helper.getStatusBarHeight(getApplicationContext()), 0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.torritra.preview.R.menu.menu_filter_detail, menu);
        // The search item's action view is an appcompat SearchView, and its icon drawable is
        // tinted white in place.
        searchMenuItem = menu.findItem(com.torritra.preview.R.id.filter_attendee_search);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        Drawable d = searchMenuItem.getIcon();
        d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While searching, the navigation icon becomes an untinted forward arrow; the
                // close listener and the collapse handler both swap back to the white back arrow.
                Drawable backArrow = getResources().getDrawable(com.torritra.preview.R.drawable.ic_arrow_forward);
                getSupportActionBar().setHomeAsUpIndicator(backArrow);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Drawable backArrow = getResources().getDrawable(com.torritra.preview.R.drawable.ic_arrow_back);
                backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                getSupportActionBar().setHomeAsUpIndicator(backArrow);
                // Returning false lets SearchView run its default close behaviour.
                return false;
            }
        });
        searchView.setOnQueryTextListener(this);
        // The hint reads as the localized search word, a space, the screen title and an ellipsis.
        searchView.setQueryHint(getResources().getString(com.torritra.preview.R.string.search) + " " + screenTitle + "...");
        // The text field inside the SearchView is found by the appcompat id so its text colour,
        // hint colour and size can be restyled.
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(getResources().getColor(com.torritra.preview.R.color.textPrimaryDark));
        searchAutoComplete.setHintTextColor(getResources().getColor(com.torritra.preview.R.color.textLight1));
        searchAutoComplete.setTextSize(17.0f);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // The reverse animation runs only if the item still reports its action view as
                // expanded, and true is returned either way so the collapse goes ahead.
                if (searchMenuItem.isActionViewExpanded()) {
                    final Drawable backArrow = getResources().getDrawable(com.torritra.preview.R.drawable.ic_arrow_back);
                    backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    getSupportActionBar().setHomeAsUpIndicator(backArrow);
                    animateToolbarReveal(1, false, false);
                    return true;
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The reveal places its circle centre as if there is one visible action button
                // plus an overflow button.
                animateToolbarReveal(1, true, true);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static value so that the next instance, if opened without a "selectedItem"
        // extra, does not inherit this one's pick.
        selectedValue = "";
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering runs on every keystroke through the adapter's Filter, and returning false
        // leaves SearchView's default handling in place.
        if (adapter != null) {
            adapter.getFilter().filter(newText);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // On submit the same filter runs with the final query, and false lets SearchView handle
        // the submit as usual.
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The locale is applied through LocaleHelper again each time the screen resumes.
        LocaleHelper.setLocale(this);
    }
}
