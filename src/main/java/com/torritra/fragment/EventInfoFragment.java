/*
 * Shows an event's details (name, date range, start countdown, address with map directions, HTML
 * description and a banner carousel) from the state-call response cached in Realm. newInstance
 * stores the launch arguments, and onCreateView reads them. onCreateView then creates the helper,
 * wires views, colours and listeners in initViews, and passes a detached copy of the cached
 * response to bindStateResponse, which fills the views and starts the countdown and the banner
 * auto-scroll. Scroll callbacks fade the toolbar in as the page scrolls. The Timer task and the
 * page listener share currentBanner and banners, and the timers are cancelled in onDetach and
 * onDestroyView.
 */
package com.torritra.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.agenda.BannerPagerAdapter;
import com.torritra.activity.LoginActivity;
import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.api.ApiService2;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.indicator_instagram.ScrollingPagerIndicator;
import com.torritra.helper.scrolling.ObservableScrollView;
import com.torritra.helper.scrolling.ScrollColorUtil;
import com.torritra.helper.scrolling.ScrollState;
import com.torritra.helper.scrolling.callback.ScrollCallbacks;
import com.torritra.models.statecall.Data;
import com.torritra.models.statecall.EventBanner;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.preview.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

/**
 * Implements ScrollCallbacks so the observable scroll view can report each vertical offset to
 * onScrollChanged, which drives the toolbar fade.
 */
public class EventInfoFragment extends Fragment implements ScrollCallbacks {

    /**
     * toolbar starts fully transparent and fades in with scrolling; createPostToolbar is filled
     * with the solid theme colour and is made visible only when a null response is bound.
     */
    private Toolbar toolbar, createPostToolbar;
    private Context context;
    private Activity activity;
    private TextView toolbarTitle;
    private ObservableScrollView scrollView;
    /**
     * maxScrollHeight is the scroll distance in pixels at which the toolbar becomes fully opaque.
     * toolbarColor is the parsed theme colour that both toolbars use.
     */
    private int maxScrollHeight, toolbarColor;
    private GeneralHelper helper;
    private TextView nameText, dateText, addressText, counterDaysText, counterHoursText, counterMinText, counterSecText,
            counterDaysHeadText, counterHoursHeadText, counterMinHeadText, counterSecHeadText, emptyText, directionText;
    private Typeface bodyTypeface, headerTypeface, counterTypeface;
    private WebView descriptionWebView;
    private ImageView emptyImage, navigationIcon, dateIcon, addressIcon, directionIcon, placeholderImage;
    private LinearLayout addressLayout, infoDataLayout, aboutLayout, mainContent, directionLayout, infoLayout, dotsLayout, indicatorLayout;
    private FrameLayout viewPagerContainer;
    private RelativeLayout blankLayout;
    /**
     * Set only when the response carries both coordinates. The direction row's click handler
     * ignores taps while either one is still null.
     */
    private Double latitude, longitude;
    private ProgressBar progressBar;
    private TableRow timeCounterRow;
    private Window window;
    /**
     * Defaults to an empty string, so the equalsIgnoreCase checks in the navigation listeners
     * never see null even when no arguments were supplied.
     */
    private String cameFrom = "";
    private Button joinNowButton;
    private LinearLayout joinNowLayout;
    private ScrollingPagerIndicator pagerIndicator;
    private ViewPager bannerPager;
    /**
     * Index of the banner page now shown. The auto-scroll task advances it, and onPageSelected
     * overwrites it after manual swipes. Both writers run on the UI thread.
     */
    private int currentBanner = 0;
    /**
     * Null until createDots runs, and createDots only runs when there is more than one banner.
     */
    private ImageView[] dotViews;
    /**
     * Replaced by the response's banner list in bindStateResponse. The auto-scroll task reads its
     * size to know when to wrap back to the first page. An empty list makes the task do nothing.
     */
    private List<EventBanner> banners = new ArrayList<>();
    /**
     * Created in startBannerTimer and cancelled in onDetach together with bannerTask.
     */
    private Timer bannerTimer;
    private BannerAutoScrollTask bannerTask;
    /**
     * Created only when the event start still lies ahead of the current time, and cancelled in
     * onDestroyView.
     */
    private EventCountdownTimer eventCountdownTimer;

    /**
     * Static factory method to create an instance of this fragment.
     */
    public static EventInfoFragment newInstance(String title, String cameFrom, int section_type_id, int section_id) {

        Log.e("call_from", "Fragment_created");
        EventInfoFragment fragment = new EventInfoFragment();
        // The arguments bundle is kept by the fragment framework across recreation. onCreateView
        // reads it back with the same four keys, so renaming a key here means renaming it there
        // too.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("cameFrom", cameFrom);
        args.putInt("section_type_id", section_type_id);
        args.putInt("section_id", section_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates without attaching to container; the framework attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.new_event_info_layout, container, false);
        context = getContext();
        activity = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString("title", "");
            // Only cameFrom is kept in a field. The empty-string default covers a bundle that
            // lacks the key.
            cameFrom = bundle.getString("cameFrom", "");
            int section_type_id = bundle.getInt("section_type_id", -1);
            int section_id = bundle.getInt("section_id", -1);
        }

        // The helper must exist before initViews, which reads theme colours and fonts through it.
        helper = new GeneralHelper(context);
        // Color.parseColor throws IllegalArgumentException if the stored theme preference is not a
        // colour string, so this preference must be set before the fragment is shown.
        toolbarColor = Color.parseColor(helper.getPreference(Utility.THEME_COLOR));
        window = activity.getWindow();

        bodyTypeface = helper.getTypeface(Utility.FONT_REGULAR);
        headerTypeface = helper.getTypeface(Utility.TITLE_FONT);
        counterTypeface = helper.getTypeface(Utility.COUNTER_FONT);

        // Must run before bindStateResponse, because binding writes into the view fields that
        // initViews looks up.
        initViews(view);

        final Realm realm = Realm.getDefaultInstance();
        // Realm does not allow nested transactions, so an open transaction on this thread is
        // cancelled before a new one begins.
        if (realm.isInTransaction()) {
            realm.cancelTransaction();
        }
        realm.beginTransaction();

        // Load the cached state call response from realm
        StateCallResponse stateCallResponse = realm.where(StateCallResponse.class).findFirst();
        if (stateCallResponse != null && stateCallResponse.isValid()) {
            // copyFromRealm gives an unmanaged object whose fields stay readable after
            // realm.close() below, which bindStateResponse and later callbacks rely on.
            stateCallResponse = realm.copyFromRealm(stateCallResponse);

            if (stateCallResponse != null) {
                bindStateResponse(stateCallResponse);
            }
        }
        // The transaction is committed and the instance closed only after binding finishes, so the
        // managed object is not read after close.
        realm.commitTransaction();
        realm.close();

        // From API 21 the status bar is made transparent and content is laid out beneath it, so
        // the banner sits under the status bar and the transparent toolbar.
        if (Build.VERSION.SDK_INT >= 21) {
            window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cancelling the task and its timer stops further auto-scroll runs once the fragment
        // leaves its activity.
        if (bannerTask != null)
            bannerTask.cancel();
        if (bannerTimer != null)
            bannerTimer.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown's onTick writes to views of this view hierarchy, so it is stopped when
        // that hierarchy is torn down.
        if (eventCountdownTimer != null)
            eventCountdownTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        helper.printLog("onResumeEventFragment", "onResume");
    }

    /**
     * Starts a fresh Timer whose first run has zero delay. For example, setupBanners passes 6,
     * giving a period of 6 * 1000 = 6000 ms, so the pager advances at once and then every six
     * seconds.
     */
    public void startBannerTimer(int autoScrollSeconds) {
        bannerTimer = new Timer();
        bannerTask = new BannerAutoScrollTask();
        bannerTimer.scheduleAtFixedRate(bannerTask, 0, autoScrollSeconds * 1000);
    }

    /**
     * Fills the screen from a response. A null response shows the empty image and the solid
     * toolbar. A status other than "200" shows the empty image and an API error. Otherwise every
     * section is set from the event settings and banners, each one hidden when its data is
     * missing.
     */
    public void bindStateResponse(StateCallResponse response) {

        // Loading state is cleared first. The branches below may hide mainContent again.
        progressBar.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);

        if (response == null) {
            emptyImage.setVisibility(View.VISIBLE);
            mainContent.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            createPostToolbar.setVisibility(View.VISIBLE);

        } else {

            // The status is compared as a string, ignoring case; any other value goes to the error
            // branch at the end.
            if (response.getStatus().equalsIgnoreCase("200")) {

                if (response.getData() != null) {
                    blankLayout.setVisibility(View.GONE);
                    System.out.println("Something with forgot pwd response - " + response.getStatus());
                    Data data = response.getData();

                    if (data != null) {

                        // The name is trimmed and parsed as HTML for both the header text and the
                        // toolbar title. Without a name, the title falls back to a fixed label and
                        // the name is blanked.
                        if (data.getEventSetting() != null &&
                                data.getEventSetting().getName() != null) {

                            nameText.setText(Html.fromHtml(data.getEventSetting().getName().trim()));
                            toolbarTitle.setText(Html.fromHtml(data.getEventSetting().getName().trim()));

                        } else {
                            nameText.setText("");
                            toolbarTitle.setText("Event info");
                        }

                        // Check Period
                        if (data.getEventSetting() != null) {

                            // An empty string means that date is missing; each formatted date is
                            // filled only when its millisecond string is present and non-empty.
                            String startDateString = "", endDateString = "";
                            String timezoneName = "";

                            if (data.getEventSetting().getTimezoneName() != null) {
                                timezoneName = data.getEventSetting().getTimezoneName();
                            }

                            if (data.getEventSetting().getStartTimeMilli() != null &&
                                    !data.getEventSetting().getStartTimeMilli().isEmpty()) {
                                startDateString = helper.formatDate(data.getEventSetting().getStartTimeMilli(), timezoneName);
                            }

                            if (data.getEventSetting().getEndTimeMilli() != null &&
                                    !data.getEventSetting().getEndTimeMilli().isEmpty()) {
                                endDateString = helper.formatDate(data.getEventSetting().getEndTimeMilli(), timezoneName);
                            }

                            // Each formatted date is split on "-" into three parts, and this code
                            // compares parts 2, 1 and 0 in that order. For start parts a, m, y and
                            // end parts b, m, y, the text is "a - b m, y". With equal first parts
                            // it collapses to "b m, y".
                            if (!startDateString.isEmpty() && !endDateString.isEmpty()) {

                                String[] startSplit = startDateString.split("-");
                                String[] endSplit = endDateString.split("-");

                                // Index 2 must match before indexes 1 and 0 are compared. If it
                                // differs, the full start and end are both written out.
                                if (startSplit[2].equalsIgnoreCase(endSplit[2])) {
                                    if (startSplit[1].equalsIgnoreCase(endSplit[1])) {
                                        if (startSplit[0].equalsIgnoreCase(endSplit[0])) {
                                            dateText.setText(endSplit[0] + " " + endSplit[1] + ", " + endSplit[2]);
                                        } else {
                                            dateText.setText(startSplit[0] + " - " + endSplit[0] + " " + endSplit[1] + ", " + endSplit[2]);
                                        }
                                    } else {
                                        dateText.setText(startSplit[0] + " " + startSplit[1] + " - " + endSplit[0] + " " + endSplit[1] + ", " + endSplit[2]);
                                    }
                                } else {
                                    dateText.setText(startSplit[0] + " " + startSplit[1] + ", " + startSplit[2] + " - " + endSplit[0] + " " + endSplit[1] + ", " + endSplit[2]);
                                }
                            } else if (!startDateString.isEmpty()) {
                                String[] startSplit = startDateString.split("-");
                                dateText.setText(startSplit[0] + " " + startSplit[1] + ", " + startSplit[2]);

                            } else if (!endDateString.isEmpty()) {
                                String[] endSplit = endDateString.split("-");
                                dateText.setText(endSplit[0] + " " + endSplit[1] + ", " + endSplit[2]);

                            } else {
                                // Hidden when neither date exists, but the preference check just
                                // below runs afterwards and sets the final visibility of this row.
                                infoDataLayout.setVisibility(View.GONE);
                            }

                            // A value of "YES", in any case, shows the info row; any other value
                            // hides it, whatever the date branch above did.
                            String showField = helper.getPreference(Utility.SHOW_INFO_DATA);
                            if (showField.equalsIgnoreCase("YES")) {
                                infoDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                infoDataLayout.setVisibility(View.GONE);
                            }


                            String showCountDown = helper.getPreference(Utility.SHOW_COUNTDOWN);

                            if (showCountDown.equalsIgnoreCase("YES")) {

                                if (data.getEventSetting().getStartTimeMilli() != null) {
                                    // The start value must parse as a long; only null is checked
                                    // before parsing.
                                    long startTimeLong = Long.parseLong(data.getEventSetting().getStartTimeMilli());
                                    long currentTime = System.currentTimeMillis();

                                    System.out.println("Calendar millis local timezone = " + currentTime);

                                    // The start time and the current time are both converted with
                                    // the same timezone name, so the comparison and the difference
                                    // below are taken on one scale.
                                    long startTimeMillis = helper.convertToTimezone(startTimeLong, timezoneName);

                                    // If current date time is lower than start time
                                    long timezoneMillis = helper.convertToTimezone(currentTime, timezoneName);
                                    System.out.println("Calendar millis according to timezone = " + timezoneMillis);


                                    // The countdown runs only for a future start. For example, a
                                    // gap of 90,061,000 ms starts a timer ticking every 1000 ms
                                    // that first shows 1 day, 1 hour, 1 minute and 1 second.
                                    if (timezoneMillis < startTimeMillis) {
                                        eventCountdownTimer = new EventCountdownTimer(startTimeMillis - timezoneMillis, 1000);
                                        eventCountdownTimer.start();
                                        timeCounterRow.setVisibility(View.VISIBLE);

                                    } else {
                                        timeCounterRow.setVisibility(View.GONE);
                                    }

                                } else {
                                    timeCounterRow.setVisibility(View.GONE);
                                }

                            } else {
                                timeCounterRow.setVisibility(View.GONE);
                            }


                            // Without an address, both the address row and the direction row are
                            // hidden, because directions are reached from the address section.
                            if (data.getEventSetting().getAddress() != null && !data.getEventSetting().getAddress().isEmpty()) {
                                addressText.setText(Html.fromHtml(data.getEventSetting().getAddress().trim()));

                            } else {
                                addressLayout.setVisibility(View.GONE);
                                directionLayout.setVisibility(View.GONE);
                            }

                            // Missing coordinates hide only the direction row; the address text
                            // can still show.
                            if (data.getEventSetting().getLat() != null && data.getEventSetting().getLng() != null) {
                                latitude = data.getEventSetting().getLat();
                                longitude = data.getEventSetting().getLng();

                            } else {
                                directionLayout.setVisibility(View.GONE);
                            }

                            // If login active, hide join now button
                            LinearLayout.LayoutParams contParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            // Logged-in users get no join-now bar and no bottom margin. Otherwise
                            // the about section gets a bottom margin of the _50dp dimension while
                            // the bar is visible.
                            if (helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                                contParam.setMargins(0, 0, 0, 0);
                                joinNowLayout.setVisibility(View.GONE);

                            } else {
                                contParam.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen._50dp));
                                joinNowLayout.setVisibility(View.VISIBLE);
                            }

                            aboutLayout.setLayoutParams(contParam);


                            // The description is shown in a WebView so that its HTML is rendered;
                            // an empty or missing description hides the WebView.
                            if (data.getEventSetting().getDescription() != null && !data.getEventSetting().getDescription().isEmpty()) {

                                // Set description
                                WebSettings webSettings = descriptionWebView.getSettings();
                                descriptionWebView.clearCache(true);
                                descriptionWebView.clearHistory();

                                // Keeps the WebView from taking part in nested scrolling, so
                                // scrolling stays with the surrounding scroll view that drives the
                                // toolbar fade.
                                if (Build.VERSION.SDK_INT >= 21) {
                                    descriptionWebView.setNestedScrollingEnabled(false);
                                }
                                webSettings.setAllowFileAccess(false);
                                webSettings.setAllowContentAccess(false);
                                // The second setPluginState call replaces the first, so ON_DEMAND
                                // is the setting that takes effect.
                                webSettings.setPluginState(WebSettings.PluginState.ON);
                                webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                                webSettings.setJavaScriptEnabled(true);
                                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                                // getDimension returns pixels, so the default font size is set
                                // from the pixel value of the _14sp dimension, truncated to int.
                                webSettings.setDefaultFontSize((int) context.getResources().getDimension(R.dimen._14sp));

                                webSettings.setBuiltInZoomControls(false);
                                webSettings.setSupportZoom(false);
                                webSettings.setLoadWithOverviewMode(true);
                                webSettings.setUseWideViewPort(true);
                                // Link taps are routed through InfoWebViewClient, which sends mail
                                // and web links to other apps.
                                descriptionWebView.setWebViewClient(new InfoWebViewClient());

                                // Returning true consumes long presses, so no text selection or
                                // context menu appears on the description.
                                descriptionWebView.setOnLongClickListener(new View.OnLongClickListener() {
                                    public boolean onLongClick(View v) {
                                        return true;
                                    }
                                });
                                descriptionWebView.setLongClickable(false);
                                descriptionWebView.setHapticFeedbackEnabled(false);

                                // loadData reads its string as URL-encoded data in which '#' would
                                // start a fragment and cut the page off, so '#' in the description
                                // becomes "%23", and the CSS writes its white background as
                                // "%23fff". The body direction follows the is_right_to_left
                                // boolean resource.
                                String text = "<html><head>"
                                        + "<meta name=\"viewport\" content='width=device-width, initial-scale=1.0,"
                                        + "text/html,charset=utf-8' >"
                                        + "<style type=\"text/css\">"
                                        + "body{color: rgba(0,0,0,0.54) !important;"
                                        + "background-color: %23fff !important; font-size:14px !important; font-family:Roboto, Regular !important; font-style:normal !important; font-weight: normal !important;}"
                                        + " span{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                                        + "tr td{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                                        + " div{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                                        + " ul li{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                                        + " ol li a{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                                        + " up{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important;  font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                                        + "h1{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                                        + "h2{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                                        + "h3{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                                        + "h4{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                                        + "h5{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                                        + "h6{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"

                                        + "</style></head>" + "<body dir=\"" +
                                        ((activity.getResources().getBoolean(R.bool.is_right_to_left)) ? "rtl" : "ltr") +
                                        "\">" + data.getEventSetting().getDescription().replaceAll("#", "%23") + "</body></html>";
                                // The whole page is loaded as UTF-8 HTML.
                                descriptionWebView.loadData(text.replaceAll("#", "%23"), "text/html", "utf-8");

                            } else {
                                descriptionWebView.setVisibility(View.GONE);
                            }
                        }

                        // Setup banners
                        if (data.getEventBanner() != null && data.getEventBanner().size() > 0) {
                            placeholderImage.setVisibility(View.GONE);
                            bannerPager.setVisibility(View.VISIBLE);
                            indicatorLayout.setVisibility(View.VISIBLE);

                            // Stored in the field so the auto-scroll task knows how many pages
                            // exist.
                            banners = data.getEventBanner();
                            setupBanners(data.getEventBanner());

                        } else {
                            // Without banners, only the static placeholder image is shown, and no
                            // auto-scroll timer is started.
                            placeholderImage.setVisibility(View.VISIBLE);
                            bannerPager.setVisibility(View.GONE);
                            dotsLayout.setVisibility(View.GONE);
                            indicatorLayout.setVisibility(View.GONE);
                        }
                    }
                }


            } else {
                // On an error status, the content is replaced by the empty image, and the helper
                // reports the status and message.
                emptyImage.setVisibility(View.VISIBLE);
                mainContent.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                helper.showApiError(activity, context, "" + response.getStatus(), "" + response.getMessage());
            }
        }
    }

    /**
     * Binds the banners to the pager and links the scrolling indicator to it. Dots are built only
     * for more than one banner. The auto-scroll timer is started, and a listener keeps
     * currentBanner and the selected dot in step with the shown page.
     */
    private void setupBanners(List<EventBanner> bannerArrayList) {

        BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(context, bannerArrayList);
        bannerPager.setAdapter(pagerAdapter);
        pagerIndicator.attachToPager(bannerPager);
        pagerIndicator.setDotColor(Color.parseColor("#D8D8D8"));
        pagerIndicator.setSelectedDotColor(context.getResources().getColor(R.color.white));

        // A single banner needs no indicator, so both dot containers are hidden and dotViews stays
        // null.
        if (bannerArrayList.size() > 1) {
            createDots(bannerArrayList.size());
            // The first dot is marked because the pager opens on page 0.
            dotViews[0].setImageResource(R.drawable.selected_indicator_dot);
        } else {
            dotsLayout.setVisibility(View.GONE);
            indicatorLayout.setVisibility(View.GONE);
        }

        // Started for any non-empty list. With one banner the task keeps currentBanner at 0, so
        // the page never moves.
        startBannerTimer(6);

        // On page change listener to show dots
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentBanner = position;

                // Every dot is reset before the selected one is marked, so exactly one dot shows
                // as selected.
                for (int i = 0; i < dotViews.length; i++) {
                    dotViews[i].setImageResource(R.drawable.unselected_indicator_dot);
                }

                dotViews[position].setImageResource(R.drawable.selected_indicator_dot);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Looks up every view, applies theme colours and fonts, sets the toolbar's starting
     * transparent state, and attaches all click listeners. It reads helper and cameFrom, so both
     * must be set before it runs.
     */
    public void initViews(View view) {

        ApiService2.getInstance(context);
        // Initialize views
        toolbar = view.findViewById(R.id.toolbar);
        createPostToolbar = view.findViewById(R.id.toolbar_create_post);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        navigationIcon = view.findViewById(R.id.ivToolBarNavigation);
        pagerIndicator = view.findViewById(R.id.indicator);
        indicatorLayout = view.findViewById(R.id.linIndicator);

        // The scrolling indicator shows at most five dots at a time.
        pagerIndicator.setVisibleDotCount(5);

        // Hide default action bar
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        appCompatActivity.getSupportActionBar().hide();

        // Outside the side-panel activity, the navigation icon becomes a back arrow to match the
        // back action in the listeners below.
        if (!cameFrom.equalsIgnoreCase("MainActivityWithSidePanel")) {
            navigationIcon.setImageResource(R.drawable.ic_arrow_back);
        }

        // From the side-panel activity, a tap toggles the static drawer, choosing the right-hand
        // drawer for right-to-left locales and the left-hand one otherwise. From anywhere else it
        // acts as back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cameFrom.equalsIgnoreCase("MainActivityWithSidePanel")) {

                    // Below API 17 the layout-direction check is unavailable, so nothing happens
                    // in the side-panel case.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                            if (MainActivityWithSidePanel.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                MainActivityWithSidePanel.drawerLayout.closeDrawer(Gravity.RIGHT);
                            } else {
                                MainActivityWithSidePanel.drawerLayout.openDrawer(Gravity.RIGHT);
                            }
                        } else {
                            if (MainActivityWithSidePanel.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                MainActivityWithSidePanel.drawerLayout.closeDrawer(Gravity.LEFT);
                            } else {
                                MainActivityWithSidePanel.drawerLayout.openDrawer(Gravity.LEFT);
                            }
                        }
                    }

                } else {
                    activity.onBackPressed();
                }
            }
        });

        // Scroll offset in pixels at which the toolbar reaches full opacity; onScrollChanged
        // divides by it.
        maxScrollHeight = context.getResources().getDimensionPixelSize(R.dimen._230sdp);

        // Alpha 0 makes the toolbar fully transparent at the top of the page; the title is hidden
        // until scrolling brings it in.
        toolbar.setBackgroundColor(ScrollColorUtil.getColorWithAlpha(0, toolbarColor));
        toolbarTitle.setAlpha(0);

        scrollView = view.findViewById(com.torritra.preview.R.id.scrollView);
        // Registers this fragment so scroll offsets reach onScrollChanged.
        scrollView.setScrollViewCallbacks(this);

        progressBar = view.findViewById(R.id.progressBar);
        // Tints the spinner with the theme colour; SRC_IN keeps the drawable's shape and replaces
        // its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);

        aboutLayout = view.findViewById(R.id.linAbout);
        mainContent = view.findViewById(R.id.linMainContent);
        blankLayout = view.findViewById(R.id.linBlank);
        emptyImage = view.findViewById(R.id.imgEmpty);
        emptyText = view.findViewById(R.id.txtEmpty);
        directionLayout = view.findViewById(R.id.linInfoDirection);
        viewPagerContainer = view.findViewById(R.id.relViewPager);
        infoLayout = view.findViewById(R.id.linInfo);
        dotsLayout = view.findViewById(R.id.pager_dots);
        bannerPager = view.findViewById(R.id.viewPagerInfo);
        placeholderImage = view.findViewById(R.id.placeholderImg);

        // The placeholder is set directly so it shows before Glide loads the same image below.
        placeholderImage.setImageResource(R.drawable.placeholder_event_info_banner);

        infoDataLayout = view.findViewById(R.id.linInfoData);
        joinNowButton = view.findViewById(R.id.btnJoinNow);
        joinNowLayout = view.findViewById(R.id.linJoinNow);
        addressLayout = view.findViewById(R.id.linInfoAddress);
        infoDataLayout = view.findViewById(R.id.linInfoData);

        directionIcon = view.findViewById(R.id.imgInfoDirection);
        addressIcon = view.findViewById(R.id.imgInfoAddress);
        dateIcon = view.findViewById(R.id.imgInfoDate);

        descriptionWebView = view.findViewById(R.id.webviewInfoAboutDescription);
        nameText = view.findViewById(R.id.tvInfoName);
        dateText = view.findViewById(R.id.tvInfoDate);
        addressText = view.findViewById(R.id.tvInfoAddress);
        directionText = view.findViewById(R.id.tvInfoDirection);

        counterDaysText = view.findViewById(R.id.tvCounterDays);
        counterDaysHeadText = view.findViewById(R.id.tvCounterDaysHead);
        counterHoursText = view.findViewById(R.id.tvCounterHours);
        counterHoursHeadText = view.findViewById(R.id.tvCounterHoursHead);
        counterMinText = view.findViewById(R.id.tvCounterMin);
        counterMinHeadText = view.findViewById(R.id.tvCounterMinHead);
        counterSecText = view.findViewById(R.id.tvCounterSec);
        counterSecHeadText = view.findViewById(R.id.tvCounterSecHeads);
        timeCounterRow = view.findViewById(R.id.tableTimeCounter);

        // Apply typeface
        addressText.setTypeface(bodyTypeface);
        dateText.setTypeface(bodyTypeface);
        nameText.setTypeface(bodyTypeface);
        joinNowButton.setTypeface(bodyTypeface);

        // Counter numbers use the counter font, and their head views use the title font.
        counterDaysText.setTypeface(counterTypeface);
        counterDaysHeadText.setTypeface(headerTypeface);
        counterMinText.setTypeface(counterTypeface);
        counterMinHeadText.setTypeface(headerTypeface);
        counterHoursText.setTypeface(counterTypeface);
        counterHoursHeadText.setTypeface(headerTypeface);
        counterSecText.setTypeface(counterTypeface);
        counterSecHeadText.setTypeface(headerTypeface);

        // The theme preference is parsed afresh for each view, so it must remain a valid colour
        // string.
        addressIcon.setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        dateIcon.setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        directionIcon.setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));

        directionText.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        counterDaysText.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        counterHoursText.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        counterMinText.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        counterSecText.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));

        // Add background color for toolbar
        createPostToolbar.setBackgroundColor(toolbarColor);
        createPostToolbar.setNavigationIcon(R.drawable.ic_hamburger);

        // Both backgrounds must be GradientDrawable shapes in the layout, or these casts throw
        // ClassCastException.
        GradientDrawable drawable = (GradientDrawable) navigationIcon.getBackground();
        drawable.setColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));

        GradientDrawable joinNowDrawable = (GradientDrawable) joinNowButton.getBackground();
        joinNowDrawable.setColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));

        // Opens the login screen and passes a camefrom extra naming the caller.
        joinNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("camefrom", "HeaderTabSingleFragment");
                startActivity(intent);
            }
        });


        // Uses the same drawer-toggle or back rule as the toolbar navigation listener.
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cameFrom.equalsIgnoreCase("MainActivityWithSidePanel")) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                            if (MainActivityWithSidePanel.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                MainActivityWithSidePanel.drawerLayout.closeDrawer(Gravity.RIGHT);
                            } else {
                                MainActivityWithSidePanel.drawerLayout.openDrawer(Gravity.RIGHT);
                            }
                        } else {
                            if (MainActivityWithSidePanel.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                MainActivityWithSidePanel.drawerLayout.closeDrawer(Gravity.LEFT);
                            } else {
                                MainActivityWithSidePanel.drawerLayout.openDrawer(Gravity.LEFT);
                            }
                        }
                    }

                } else {
                    activity.onBackPressed();
                }
            }
        });

        // A tap anywhere on the solid toolbar also follows the same drawer-toggle or back rule.
        createPostToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cameFrom.equalsIgnoreCase("MainActivityWithSidePanel")) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                            if (MainActivityWithSidePanel.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                MainActivityWithSidePanel.drawerLayout.closeDrawer(Gravity.RIGHT);
                            } else {
                                MainActivityWithSidePanel.drawerLayout.openDrawer(Gravity.RIGHT);
                            }
                        } else {
                            if (MainActivityWithSidePanel.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                MainActivityWithSidePanel.drawerLayout.closeDrawer(Gravity.LEFT);
                            } else {
                                MainActivityWithSidePanel.drawerLayout.openDrawer(Gravity.LEFT);
                            }
                        }
                    }

                } else {
                    activity.onBackPressed();
                }
            }
        });

        // Opens map navigation only once coordinates were bound; before that, taps do nothing.
        directionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (latitude != null && longitude != null) {
                    helper.openMap(activity, "map_navigate", "", latitude, longitude);
                }
            }
        });

        // The same drawable serves as placeholder, error image and loaded image, so the
        // placeholder view shows it whatever the load outcome.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.placeholder_event_info_banner);
        options.error(R.drawable.placeholder_event_info_banner);

        Glide.with(context).load(R.drawable.placeholder_event_info_banner)
                .apply(options)
                .into(placeholderImage);
    }

    /**
     * The toolbar background alpha grows linearly with scroll up to maxScrollHeight. For example,
     * with maxScrollHeight 460 and scrollY 230, alpha is 0.5 and the title half-alpha is 0.25, so
     * the title shows at 0.7. At scrollY 200, half-alpha is about 0.22 and the title stays hidden.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        float alpha = Math.min(1, (float) scrollY / maxScrollHeight);
        toolbar.setBackgroundColor(ScrollColorUtil.getColorWithAlpha(alpha, toolbarColor));
        float toolbar_title_alpha = alpha / 2;

        // The title appears only once half the fade distance is scrolled, and from there it is
        // drawn 0.20 more opaque than the background.
        if (toolbar_title_alpha >= 0.25) {
            toolbarTitle.setAlpha((float) (alpha + 0.20));
        } else {
            toolbarTitle.setAlpha(0);
        }
    }

    /**
     * Required by ScrollCallbacks; no action is taken when a touch ends.
     */
    @Override
    public void onUpOrCancelMotionEvent() {

    }

    @Override
    public void onScrollStateChanged(ScrollState scrollState) {
        // do nothing
    }

    /**
     * Builds one unselected dot per banner and appends it to dotsLayout. Each call adds a new set
     * of views to the layout.
     */
    private void createDots(int mCount) {
        dotViews = new ImageView[mCount];

        for (int i = 0; i < dotViews.length; i++) {

            dotViews[i] = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so the gap between dots does not scale with screen
            // density.
            params.setMargins(5, 0, 5, 0);
            dotViews[i].setLayoutParams(params);

            dotViews[i].setImageResource(R.drawable.unselected_indicator_dot);
            // A dot tap only sets that dot's alpha to 1; it does not change the page.
            dotViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setAlpha(1.0f);
                }
            });
            dotsLayout.addView(dotViews[i]);
            // Raising the dots container keeps it drawn above its siblings, such as the banner
            // pager.
            dotsLayout.bringToFront();
        }
    }

    /**
     * Counts down to the event start, refreshing the day, hour, minute and second views on each
     * tick and hiding the counter row when the start is reached.
     */
    private class EventCountdownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        EventCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // The row is shown again on each tick in case anything hid it after the timer started.
            timeCounterRow.setVisibility(View.VISIBLE);

            // For example, 90,061,000 ms is 1 day. Any value of 1000 days or more has more than
            // three digits and is shown as 999 followed by "+".
            String daysLeft = "" + TimeUnit.MILLISECONDS.toDays(millisUntilFinished);

            if (daysLeft.length() > 3) {
                counterDaysHeadText.setText(helper.formatNumber("999") + "+");
            } else {
                counterDaysHeadText.setText(helper.formatNumber("" + daysLeft));
            }

            // Each unit subtracts the whole larger units. For 90,061,000 ms that gives 25 - 24 = 1
            // hour, 1501 - 1500 = 1 minute and 90061 - 90060 = 1 second.
            counterHoursHeadText.setText(helper.formatNumber(String.valueOf(TimeUnit.MILLISECONDS.toHours(millisUntilFinished) -
                    TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)))));
            counterMinHeadText.setText(helper.formatNumber(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)))));
            counterSecHeadText.setText(helper.formatNumber(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))));
        }

        /**
         * When the start is reached, the row is hidden and all four values are cleared.
         */
        @Override
        public void onFinish() {
            timeCounterRow.setVisibility(View.GONE);
            counterDaysHeadText.setText("");
            counterHoursHeadText.setText("");
            counterMinHeadText.setText("");
            counterSecHeadText.setText("");
        }
    }

    /**
     * Keeps the description page scrolled to its top and sends mail and web links out of the
     * WebView.
     */
    private class InfoWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each finished load resets the WebView to its top-left corner.
            view.scrollTo(0, 0);
        }

        /**
         * Returning true stops the WebView from loading the URL itself; returning false lets it
         * load the URL in place.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url != null) {

                // A mailto link is parsed into recipient, subject, optional CC and body, and sent
                // as a plain-text share intent.
                if (url.startsWith("mailto:")) {

                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    if (mt.getCc() != null)
                        i.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
                    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    context.startActivity(i);
                    // The page is reloaded after handing off the mail intent.
                    view.reload();
                    return true;

                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;

                } else {
                    // Any other scheme is left to the WebView to load.
                    return false;
                }

            } else {
                return false;
            }
        }
    }

    /**
     * Runs on the Timer's background thread and posts each page change to the UI thread, where the
     * ViewPager must be changed.
     */
    class BannerAutoScrollTask extends TimerTask {

        @Override
        public void run() {

            // Catches only exceptions thrown while posting. An uncaught exception would end the
            // Timer's thread and stop auto-scroll, while the posted Runnable runs later outside
            // this try.
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (banners != null && banners.size() > 0) {

                            // The page wraps back to the first banner after the last one. With
                            // three banners, currentBanner 2 becomes 0; with one banner it stays
                            // 0.
                            if ((currentBanner + 1) >= banners.size()) {
                                currentBanner = 0;
                            } else {
                                currentBanner = currentBanner + 1;
                            }

                            if (bannerPager != null) {
                                bannerPager.setCurrentItem(currentBanner);
                            }
                        }
                    }
                });
            } catch (Exception e) {

            }

        }
    }
}
