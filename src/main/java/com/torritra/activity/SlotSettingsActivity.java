/*
 * Lets a user manage meeting availability. A busy switch and a slot-length spinner send
 * "meeting_settings" updates, and a full-screen dialog picks a start and an end day, hour and
 * minute, then closes the slots between them through "close_slot". onCreate fetches the meeting
 * window with "user_meeting", which fills startTimeMilli, endTimeMilli and the day strings that
 * onDateSelected, loadDateList and applyMinuteRestrictions later compare against. Inside the
 * dialog the start is chosen first: a day through onDateSelected, an hour in the row, then a
 * minute through selectMinute. After that, showToHours switches the same hour row and minute
 * options to the end step. The step flags, chosen positions and dialog view references are
 * activity fields shared by all these methods; the close button, taps on the backdrop or list, and
 * a successful close reset them to the start step.
 */
package com.torritra.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.agenda.ClosedSlotAdapter;
import com.torritra.agenda.DateAdapter;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiService2;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Data;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.ScheduleDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own date listener, closed-slot listener, click handler for the closed-slot row and
 * text watcher for the four picker texts. Those callbacks therefore run on this instance and work
 * on the fields below.
 */
public class SlotSettingsActivity extends AppCompatActivity implements DateAdapter.DateSelectListener, View.OnClickListener, ClosedSlotAdapter.SlotSelectListener, TextWatcher {

    /**
     * API client taken once in onCreate. Each server request in this class goes through its
     * callApi with an endpoint name, a BodyParameterClass body and a callback.
     */
    private ApiService2 apiManager;
    /**
     * Preference and formatting helper created in onCreate. It supplies the saved timezone, the
     * theme colours, and the day, hour and minute strings that the picker compares.
     */
    private GeneralHelper helper;
    /**
     * Regular font read in onCreate and applied to labels on both the main screen and the dialog.
     */
    private Typeface typeface;
    /**
     * Theme colours as strings from preferences, read in onCreate before any view is tinted. Each
     * use goes through Color.parseColor, which throws IllegalArgumentException on text it cannot
     * read.
     */
    private String primaryColor, statusBarColor;

    //UI Elements
    private Switch slotSwitch;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Rows of the main screen. closedSlotRow is the one that opens the picker dialog through
     * onClick.
     */
    private TableRow switchRow, slotDurationRow, closedSlotRow;
    /**
     * Labels of the main screen. slotDurationMinText shows the loaded slot length.
     * closedSlotsHeader is this layout's tvClosedSlots and is separate from the dialog's
     * closedSlotsLabel.
     */
    private TextView slotDurationText, slotDurationMinText, closedSlotsHeader;
    private Spinner slotDurationSpinner;
    /**
     * Spinner labels: position 0 stands for a 15-minute slot and position 1 for 30 minutes. Both
     * the spinner listener and loadUserMeeting map positions to lengths in this order.
     */
    private String[] slotDurationOptions = {"15 minutes", "30 minutes"};

    /**
     * Static references to the live instance, set in onCreate. onDestroy clears each one only
     * while it still points at this instance, so a newer instance's registration survives an older
     * one being destroyed.
     */
    public static DateAdapter.DateSelectListener dateListener;
    public static ClosedSlotAdapter.SlotSelectListener slotListener;
    /**
     * slotContainer is hidden when the busy state is "YES" and shown otherwise, by both
     * loadUserMeeting and updateMeetingSettings.
     */
    private LinearLayout slotContainer, containerLayout;
    /**
     * Slot length in minutes as text, "15" or "30" once loaded; it stays empty until
     * loadUserMeeting succeeds. The save action divides by its parsed value,
     * applyMinuteRestrictions picks its rule set by it, and the dialog chooses quarter-hour or
     * half-hour minute options from it.
     */
    private String slotDuration = "";
    /**
     * Hour labels of the hour row. onCreate fills "0" to "23", and onDateSelected replaces the
     * list with the hours the meeting window allows on the chosen day. Later rebuilds in
     * reloadHours and showToHours reuse whatever list was set last.
     */
    private ArrayList<String> hourOptions = new ArrayList<>();
    /**
     * Save action in the dialog's toolbar. onTextChanged switches it on and off, and it is
     * reassigned each time the dialog opens.
     */
    private TextView saveText;
    /**
     * hourRow holds the generated hour views; a tap on selectSlotRow opens the picker panel.
     */
    private TableRow hourRow, selectSlotRow;
    /**
     * Views of the current hour row, replaced by each row builder. The view at position i gets id
     * i, and the click listeners scan this array by id to find the tapped hour.
     */
    private TextView[] hourViews;
    /**
     * Minute options of the dialog. minute60Text stands for the end of the hour and is offered in
     * the end step, while minute0Text is offered in the start step.
     */
    private TextView minute0Text, minute15Text, minute30Text, minute45Text, minute60Text;
    /**
     * selectSlotLayout is the panel that slides in and out. fromLayout and toLayout are the tabs
     * that switch between the start and end steps.
     */
    private LinearLayout selectSlotLayout, fromLayout, toLayout;
    /**
     * Underline of the active tab: the start step shows fromIndicator and the end step shows
     * toIndicator.
     */
    private View fromIndicator, toIndicator;
    /**
     * Dialog texts. fromDateText and toDateText show the chosen days or the From and To labels,
     * and fromTimeText and toTimeText show the chosen times; these four are what the save action
     * parses.
     */
    private TextView selectSlotsText, fromDateText, toDateText, fromLabelText, toLabelText,
            hoursText, minutesText, closedSlotsLabel, toTimeText, fromTimeText;
    /**
     * Progress of the start step: showToHours moves on only when a day, a start hour and a minute
     * have all been picked.
     */
    private Boolean dateChosen = false, fromChosen = false, timeChosen = false;
    /**
     * Keeps the spinner from sending updates until loadUserMeeting has succeeded, so selections
     * made before loading finishes send nothing.
     */
    private boolean spinnerReady = false;
    /**
     * Rows shown by closedSlotAdapter. Page 0 empties the list, later pages and each successful
     * close append to it, and the adapter is handed this same list.
     */
    private List<com.torritra.reponsemodels.List> closedSlots = new ArrayList<>();
    /**
     * Created on the first non-empty page or the first successful close, and only notified after
     * that. It is set to null each time the dialog opens, so a new adapter is bound to the new
     * list view.
     */
    private ClosedSlotAdapter closedSlotAdapter;
    /**
     * Page to request next; loadClosedSlots advances it after each page while more pages remain.
     */
    private int pageIndex = 0;
    /**
     * Paging state. isLastPage is set once the reported page count is reached, and isLoading is
     * cleared after rows arrive.
     */
    private boolean isLoading, isLastPage;
    /**
     * Chosen day as "dd/MM/yyyy". applyMinuteRestrictions compares it with the window's start and
     * end days to decide whether the minute limits apply.
     */
    private String selectedDateKey;
    /**
     * closedSlotList shows closedSlots; dateList is the horizontal day strip that loadDateList
     * fills.
     */
    private RecyclerView closedSlotList, dateList;
    /**
     * Days behind the day strip, cleared and rebuilt by each loadDateList call.
     */
    private ArrayList<ScheduleDate> scheduleDates = new ArrayList<>();
    /**
     * Window start and end in milliseconds, as strings from "user_meeting". Both stay empty until
     * that call succeeds, and loadDateList shows no days while either is empty.
     */
    private String startTimeMilli = "", endTimeMilli = "";
    /**
     * The activity itself, used to find the content view for snackbars and passed to showApiError.
     */
    private Activity activity;
    /**
     * Which side the minute options edit. isFromStep sends selectMinute's result to the start
     * texts, otherwise it goes to the end texts. isToStep keeps selectMinute from calling
     * showToHours again once the end step has been entered.
     */
    private boolean isToStep = false, isFromStep = true;
    /**
     * Chosen day position per side, where -1 means none; both values are passed to each new
     * DateAdapter.
     */
    private int fromDayIndex = -1;
    /**
     * Hour indices are positions in hourOptions, not hour values, while minute indices hold the
     * minute itself: 0, 15, 30, 45 or 60. In both cases -1 means not chosen.
     */
    private int fromHourIndex = -1;
    private int fromMinuteIndex = -1;
    private int toDayIndex = -1;
    private int toHourIndex = -1;
    private int toMinuteIndex = -1;
    /**
     * Text of the chosen start and end hour as shown in the row. It is used to build the time
     * texts and is passed to applyMinuteRestrictions.
     */
    private String fromHour = "";
    private String toHour = "";
    /**
     * Chosen days as "dd MMM yyyy", copied into the From and To texts when a minute is picked. The
     * save action parses them back with this same pattern followed by the time.
     */
    private String fromDateLabel = "";
    private String toDateLabel = "";
    /**
     * Output of the last applyMinuteRestrictions call, cleared at its start. blockMinute0/15/30,
     * blockFirstHalf and isMidRange come from the window's start minute; the blockFrom flags come
     * from its end minute.
     */
    private boolean isMidRange, blockMinute0, blockMinute15, blockMinute30, blockMinute45, blockFirstHalf,
            blockFromMinute0, blockFromMinute45, blockFromMinute60, blockFromMinute30, blockFromMinute15, blockFromMinute45Alt;
    /**
     * Day strings of the window's start and end, set by loadUserMeeting through getDateFromMillis.
     * onDateSelected compares them with the chosen day to choose the hour range.
     */
    private String startHour = "", endHour = "";
    /**
     * Page count from the last closed-slot reply, reset on page 0. A count of 0 is treated as the
     * last page.
     */
    private int totalPages = 0;
    /**
     * True while the chosen day is the end day of a window spanning more than one day. It makes
     * applyMinuteRestrictions use the end rules instead of the start rules.
     */
    private boolean isEndDay = false;

    /**
     * The flag works inverted: true hides the dialog's closed-slots label and false shows it.
     * closedSlotsLabel is bound when the dialog opens, so this relies on showCloseSlotDialog
     * having run.
     */
    @Override
    public void setClosedSlotsVisibility(boolean val) {
        if (val) {
            closedSlotsLabel.setVisibility(View.GONE);
        } else {
            closedSlotsLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the picker panel at the start step. The To tab is locked and the minute options are
     * greyed and disabled. The hour row is emptied so reloadHours can rebuild it with start-step
     * listeners and the stored start hour highlighted.
     */
    public void showSelectSlotPanel() {
        Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        selectSlotLayout.setAnimation(slideUpAnimation);
        selectSlotLayout.setVisibility(View.VISIBLE);
        toLayout.setEnabled(false);
        toLayout.setClickable(false);
        minute0Text.setEnabled(false);
        minute15Text.setEnabled(false);
        minute30Text.setEnabled(false);
        minute45Text.setEnabled(false);
        minute60Text.setEnabled(false);
        minute0Text.setClickable(false);
        minute15Text.setClickable(false);
        minute30Text.setClickable(false);
        minute45Text.setClickable(false);
        minute60Text.setClickable(false);
        minute0Text.setTextColor(getResources().getColor(R.color.textLight));
        minute15Text.setTextColor(getResources().getColor(R.color.textLight));
        minute30Text.setTextColor(getResources().getColor(R.color.textLight));
        minute45Text.setTextColor(getResources().getColor(R.color.textLight));
        minute60Text.setTextColor(getResources().getColor(R.color.textLight));

        minute0Text.setBackground(null);
        minute15Text.setBackground(null);
        minute30Text.setBackground(null);
        minute45Text.setBackground(null);
        minute60Text.setBackground(null);

        hourRow.removeAllViews();

        reloadHours();
    }

    /**
     * Builds the close-slots dialog and binds its views to the activity fields the picker methods
     * share, so those methods can only run after it. It requests the first closed-slot page and
     * the From day strip, lays out an initial hour row, and wires the panel, tabs, minute options
     * and save action. Each call inflates a new dialog and replaces the field references, so the
     * fields point at the most recent dialog.
     */
    public void showCloseSlotDialog() {
        // Day positions are cleared before loadDateList passes them to the new strip's adapter.
        fromDayIndex = -1;
        toDayIndex = -1;
        GeneralHelper helper = new GeneralHelper(this.getApplicationContext());
        // A full-screen dialog in DialogTheme with no title. The window is stretched to the screen
        // and given a transparent background, so only the layout's own views show.
        final Dialog closedSlotDialog = new Dialog(SlotSettingsActivity.this, R.style.DialogTheme);
        closedSlotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        closedSlotDialog.setContentView(R.layout.layout_closed_slot);
        closedSlotDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        closedSlotDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        closedSlotDialog.show();

        // Jelly Bean and later get the system-bar drawing flag. From Lollipop on, the translucent
        // status flag is also cleared, content is laid out behind the status bar, and the bar
        // takes statusBarColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closedSlotDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                closedSlotDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                closedSlotDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                closedSlotDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                closedSlotDialog.getWindow().setStatusBarColor(Color.parseColor(statusBarColor));
            }
        }

        Toolbar dialogToolbar = closedSlotDialog.findViewById(R.id.toolbar);
        TextView dialogTitle = closedSlotDialog.findViewById(R.id.toolbar_title);
        dialogTitle.setText(getResources().getString(R.string.close_slots));
        // The toolbar subtitle serves as the save action. It starts disabled and light, and
        // onTextChanged turns it on once the picker texts are filled.
        saveText = closedSlotDialog.findViewById(R.id.toolbar_sub_title);
        saveText.setText(getResources().getString(R.string.save));
        saveText.setVisibility(View.VISIBLE);
        saveText.setEnabled(false);
        saveText.setTextColor(Color.parseColor("#e3e3e3"));
        dialogToolbar.setBackgroundColor(Color.parseColor(primaryColor));
        // The dialog's toolbar becomes the activity's support action bar so the close icon can be
        // set through getSupportActionBar. Its navigation tap is handled by the listener set
        // further down.
        setSupportActionBar(dialogToolbar);

        Drawable closeIcon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.close_icon_white);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(closeIcon);

        // relContainer is the backdrop; a tap on it cancels the current pick.
        final RelativeLayout container = closedSlotDialog.findViewById(R.id.relContainer);
        minute0Text = closedSlotDialog.findViewById(R.id.tvMinutes0);
        minute15Text = closedSlotDialog.findViewById(R.id.tvMinutes15);
        minute30Text = closedSlotDialog.findViewById(R.id.tvMinute30);
        minute45Text = closedSlotDialog.findViewById(R.id.tvMinutes45);
        minute60Text = closedSlotDialog.findViewById(R.id.tvMinutes60);

        // Backdrop tap: slides the panel away and returns the picker to the start step. Texts go
        // back to the From and To labels, positions to -1, step flags to the start, and the chosen
        // flags are cleared. The close button, the list tap and a successful closeSlots repeat
        // this reset, so any new picker state has to be cleared in all four places.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                selectSlotLayout.setAnimation(slideDownAnimation);
                selectSlotLayout.setVisibility(View.GONE);
                minute0Text.setEnabled(false);
                minute15Text.setEnabled(false);
                minute30Text.setEnabled(false);
                minute45Text.setEnabled(false);
                minute60Text.setEnabled(false);
                minute0Text.setClickable(false);
                minute15Text.setClickable(false);
                minute30Text.setClickable(false);
                minute45Text.setClickable(false);
                minute60Text.setClickable(false);
                minute0Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                minute15Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                minute30Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                minute45Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                minute60Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));

                minute0Text.setBackground(null);
                minute15Text.setBackground(null);
                minute30Text.setBackground(null);
                minute45Text.setBackground(null);
                minute60Text.setBackground(null);

                fromDateText.setText(getResources().getString(R.string.from));
                // Emptying a time text fires onTextChanged with empty text, which disables save.
                fromTimeText.setText("");
                fromTimeText.setVisibility(View.GONE);
                toDateText.setText(getResources().getString(R.string.to));
                toTimeText.setText("");
                toTimeText.setVisibility(View.GONE);

                // Back in the start step, the next minute pick goes to the start texts and then
                // moves on to the end step.
                isToStep = false;
                isFromStep = true;

                fromLabelText.setTextColor(Color.parseColor(primaryColor));
                fromIndicator.setBackgroundColor(Color.parseColor(primaryColor));
                toLabelText.setTextColor(getResources().getColor(R.color.textLight));
                toIndicator.setVisibility(View.GONE);
                fromIndicator.setVisibility(View.VISIBLE);

                fromDayIndex = -1;
                fromHourIndex = -1;
                fromMinuteIndex = -1;
                toDayIndex = -1;
                toHourIndex = -1;
                toMinuteIndex = -1;
                fromHour = "";
                toHour = "";
                fromDateLabel = "";
                toDateLabel = "";
                dateChosen = false;
                fromChosen = false;
                timeChosen = false;
            }
        });

        // Close button: the same reset as a backdrop tap, followed by dismissing the dialog, so
        // the next opening begins at the start step.
        dialogToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minute0Text.setEnabled(false);
                minute15Text.setEnabled(false);
                minute30Text.setEnabled(false);
                minute45Text.setEnabled(false);
                minute60Text.setEnabled(false);
                minute0Text.setClickable(false);
                minute15Text.setClickable(false);
                minute30Text.setClickable(false);
                minute45Text.setClickable(false);
                minute60Text.setClickable(false);
                minute0Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                minute15Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                minute30Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                minute45Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                minute60Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));

                minute0Text.setBackground(null);
                minute15Text.setBackground(null);
                minute30Text.setBackground(null);
                minute45Text.setBackground(null);
                minute60Text.setBackground(null);

                fromDateText.setText(getResources().getString(R.string.from));
                fromTimeText.setText("");
                fromTimeText.setVisibility(View.GONE);
                toDateText.setText(getResources().getString(R.string.to));
                toTimeText.setText("");
                toTimeText.setVisibility(View.GONE);

                isToStep = false;
                isFromStep = true;

                fromLabelText.setTextColor(Color.parseColor(primaryColor));
                fromIndicator.setBackgroundColor(Color.parseColor(primaryColor));
                toLabelText.setTextColor(getResources().getColor(R.color.textLight));
                toIndicator.setVisibility(View.GONE);
                fromIndicator.setVisibility(View.VISIBLE);

                fromDayIndex = -1;
                fromHourIndex = -1;
                fromMinuteIndex = -1;
                toDayIndex = -1;
                toHourIndex = -1;
                toMinuteIndex = -1;
                fromHour = "";
                toHour = "";
                fromDateLabel = "";
                toDateLabel = "";
                dateChosen = false;
                fromChosen = false;
                timeChosen = false;

                closedSlotDialog.dismiss();
            }
        });

        // Save action, which runs only when all four texts hold something after trimming. Each
        // side is parsed as "dd MMM yyyy kk:mm" in the timezone saved in preferences, and the span
        // is turned into whole minutes and divided by the slot length. Example: 10:00 to 11:30 on
        // one day with 30-minute slots gives 90 minutes and 3 slots. 10:00 to 10:50 gives 50 / 30
        // = 1, and the 20-minute remainder is dropped.
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fromDateText.getText().toString().trim().isEmpty() &&
                        !toDateText.getText().toString().trim().isEmpty() &&
                        !fromTimeText.getText().toString().trim().isEmpty() &&
                        !toTimeText.getText().toString().trim().isEmpty()) {
                    String fromStr = fromDateText.getText().toString().trim() + " " + fromTimeText.getText().toString().trim();
                    String toStr = toDateText.getText().toString().trim() + " " + toTimeText.getText().toString().trim();
                    // "kk" reads hours as 1 to 24. The time part is written by selectMinute as the
                    // hour, a colon and the minute; the day part is the label set in
                    // onDateSelected.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy kk:mm");
                    dateFormat.setTimeZone(TimeZone.getTimeZone(helper.getPreference(Utility.TIMEZONE)));
                    try {
                        Date fromDate = dateFormat.parse(fromStr);
                        Date toDate = dateFormat.parse(toStr);
                        long from = fromDate.getTime();
                        long to = toDate.getTime();
                        System.out.println("Something with milli from  - " + from);
                        System.out.println("Something with milli to - " + to);
                        long diff = to - from;
                        // TimeUnit truncates to whole minutes; since neither text carries seconds,
                        // the span is already a whole number of minutes.
                        int numberOfMinutes = (int) TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
                        System.out.println("Something with number slot minutes - " + numberOfMinutes);
                        System.out.println("Something with number slot - " + (numberOfMinutes / Integer.parseInt(slotDuration)));
                        // A start after the end, or a range shorter than one slot, shows the
                        // error message instead of sending a request.
                        if (from > to || numberOfMinutes / Integer.parseInt(slotDuration) <= 0) {
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                            helper.showSnackbar(null, getResources().getString(R.string.close_slot_error_msg));
                        } else {
                            // Start and end go out as millisecond strings along with the slot
                            // count. slotDuration must hold digits here for Integer.parseInt.
                            closeSlots(String.valueOf(from), String.valueOf(to), String.valueOf(numberOfMinutes / Integer.parseInt(slotDuration)));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Views of the picker panel. The row builders, selectMinute and applyMinuteRestrictions
        // act on these shared references rather than looking the views up again.
        hourRow = closedSlotDialog.findViewById(R.id.rowHour);
        selectSlotRow = closedSlotDialog.findViewById(R.id.rowSelectSlot);
        selectSlotLayout = closedSlotDialog.findViewById(R.id.linearSelectSlot);
        fromLayout = closedSlotDialog.findViewById(R.id.linearFrom);
        toLayout = closedSlotDialog.findViewById(R.id.linearTo);
        fromIndicator = closedSlotDialog.findViewById(R.id.viewFrom);
        toIndicator = closedSlotDialog.findViewById(R.id.viewTo);
        // The same tvClosedSlots view is assigned to closedSlotsLabel below, and loadClosedSlots
        // receives it as the label to show or hide.
        TextView closedSlotsView = closedSlotDialog.findViewById(R.id.tvClosedSlots);
        dateList = closedSlotDialog.findViewById(R.id.recycleSelectDate);
        closedSlotList = closedSlotDialog.findViewById(R.id.rvClosedSlotList);

        final WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        closedSlotList.setLayoutManager(linearLayoutManager);
        closedSlotList.setNestedScrollingEnabled(false);

        // Tap on the list area: the same reset as a backdrop tap, but the dialog stays open.
        closedSlotList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                selectSlotLayout.setAnimation(slideDownAnimation);
                selectSlotLayout.setVisibility(View.GONE);
                minute0Text.setEnabled(false);
                minute15Text.setEnabled(false);
                minute30Text.setEnabled(false);
                minute45Text.setEnabled(false);
                minute60Text.setEnabled(false);
                minute0Text.setClickable(false);
                minute15Text.setClickable(false);
                minute30Text.setClickable(false);
                minute45Text.setClickable(false);
                minute60Text.setClickable(false);
                minute0Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                minute15Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                minute30Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                minute45Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                minute60Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));

                minute0Text.setBackground(null);
                minute15Text.setBackground(null);
                minute30Text.setBackground(null);
                minute45Text.setBackground(null);
                minute60Text.setBackground(null);

                fromDateText.setText(getResources().getString(R.string.from));
                fromTimeText.setText("");
                fromTimeText.setVisibility(View.GONE);
                toDateText.setText(getResources().getString(R.string.to));
                toTimeText.setText("");
                toTimeText.setVisibility(View.GONE);

                isToStep = false;
                isFromStep = true;

                fromLabelText.setTextColor(Color.parseColor(primaryColor));
                fromIndicator.setBackgroundColor(Color.parseColor(primaryColor));
                toLabelText.setTextColor(getResources().getColor(R.color.textLight));
                toIndicator.setVisibility(View.GONE);
                fromIndicator.setVisibility(View.VISIBLE);

                fromDayIndex = -1;
                fromHourIndex = -1;
                fromMinuteIndex = -1;
                toDayIndex = -1;
                toHourIndex = -1;
                toMinuteIndex = -1;
                fromHour = "";
                toHour = "";
                fromDateLabel = "";
                toDateLabel = "";
                dateChosen = false;
                fromChosen = false;
                timeChosen = false;
            }
        });

        // Minute options follow the slot length. "15" shows all four quarter-hours; any other
        // value, including an empty one before loading finishes, shows only :00 and :30. :60 shows
        // in both cases.
        if (slotDuration.equalsIgnoreCase("15")) {
            minute0Text.setVisibility(View.VISIBLE);
            minute15Text.setVisibility(View.VISIBLE);
            minute30Text.setVisibility(View.VISIBLE);
            minute45Text.setVisibility(View.VISIBLE);
        } else {
            minute0Text.setVisibility(View.VISIBLE);
            minute15Text.setVisibility(View.GONE);
            minute30Text.setVisibility(View.VISIBLE);
            minute45Text.setVisibility(View.GONE);
        }
        minute60Text.setVisibility(View.VISIBLE);

        selectSlotsText = closedSlotDialog.findViewById(R.id.tvSelectSlots);
        fromDateText = closedSlotDialog.findViewById(R.id.tvFromShow);
        toDateText = closedSlotDialog.findViewById(R.id.tvToShow);
        fromLabelText = closedSlotDialog.findViewById(R.id.tvFrom);
        toLabelText = closedSlotDialog.findViewById(R.id.tvTo);
        hoursText = closedSlotDialog.findViewById(R.id.tvHours);
        minutesText = closedSlotDialog.findViewById(R.id.tvMinutes);
        closedSlotsLabel = closedSlotDialog.findViewById(R.id.tvClosedSlots);
        toTimeText = closedSlotDialog.findViewById(R.id.tvToShowTime);
        ProgressBar progressBar = closedSlotDialog.findViewById(R.id.progressBar);
        // The progress bar spins in the theme colour; SRC_IN keeps the drawable's shape and
        // replaces its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);
        fromTimeText = closedSlotDialog.findViewById(R.id.tvFromShowTime);

        selectSlotsText.setTypeface(typeface);
        fromDateText.setTypeface(typeface);
        toDateText.setTypeface(typeface);
        fromLabelText.setTypeface(typeface);
        toLabelText.setTypeface(typeface);
        hoursText.setTypeface(typeface);
        minutesText.setTypeface(typeface);
        fromTimeText.setTypeface(typeface);
        minute0Text.setTypeface(typeface);
        minute15Text.setTypeface(typeface);
        minute30Text.setTypeface(typeface);
        minute45Text.setTypeface(typeface);
        minute60Text.setTypeface(typeface);

        // Minute options start disabled and light, and come alive only once an hour is tapped.
        minute0Text.setEnabled(false);
        minute15Text.setEnabled(false);
        minute30Text.setEnabled(false);
        minute45Text.setEnabled(false);
        minute60Text.setEnabled(false);

        minute0Text.setClickable(false);
        minute15Text.setClickable(false);
        minute30Text.setClickable(false);
        minute45Text.setClickable(false);
        minute60Text.setClickable(false);

        minute0Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
        minute15Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
        minute30Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
        minute45Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
        minute60Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));

        closedSlotsLabel.setTypeface(typeface);
        toTimeText.setTypeface(typeface);

        // Each of the four texts reports edits to onTextChanged, which turns save on or off.
        fromDateText.addTextChangedListener(this);
        toDateText.addTextChangedListener(this);
        fromTimeText.addTextChangedListener(this);
        toTimeText.addTextChangedListener(this);

        // The From tab starts highlighted as the active step.
        fromLabelText.setTextColor(Color.parseColor(primaryColor));
        fromIndicator.setBackgroundColor(Color.parseColor(primaryColor));

        // Horizontal layout for the day strip.
        WrapContentLinearLayoutManager layoutManager1
                = new WrapContentLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        dateList.setLayoutManager(layoutManager1);

        // A new dialog starts its list from page 0 with no adapter, so loadClosedSlots creates an
        // adapter bound to this dialog's list.
        closedSlots = new ArrayList<>();
        pageIndex = 0;
        closedSlotAdapter = null;

        // The From strip is built from the stored window right away, while the first closed-slot
        // page arrives later through its callback.
        loadDateList("FROM");
        loadClosedSlots(pageIndex, closedSlotList, closedSlotsView, progressBar);
        // Initial hour row from the current hourOptions. Each hour is disabled and light, so no
        // hour can be picked until onDateSelected rebuilds the row for a tapped day.
        hourViews = new TextView[hourOptions.size()];
        hourRow.removeAllViews();
        for (int i = 0; i < hourOptions.size(); i++) {
            hourViews[i] = new TextView(getApplicationContext());
            hourViews[i].setGravity(Gravity.CENTER);
            // Each hour is a 36dp square with a 20dp right margin, converted to pixels with
            // dpToPx.
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                    dpToPx(getApplicationContext(), 36f),
                    dpToPx(getApplicationContext(), 36f));
            layoutParams.setMargins(
                    dpToPx(getApplicationContext(), 0f),
                    0,
                    dpToPx(getApplicationContext(), 20f),
                    0);
            hourViews[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimary));
            hourViews[i].setTextSize(16f);
            // The id is the position in the row, not the hour value; the listeners match on it.
            hourViews[i].setId(i);
            hourViews[i].setText(hourOptions.get(i));
            hourViews[i].setLayoutParams(layoutParams);
            hourViews[i].setEnabled(false);
            hourViews[i].setClickable(false);
            hourViews[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
            hourViews[i].setBackground(null);
            hourViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finds the tapped hour by id. That hour becomes the start hour, enables and
                    // darkens all five minute options, and is drawn as a theme-coloured circle,
                    // while the other hours are drawn unselected. Both time texts are cleared so
                    // no time from an earlier hour stays shown.
                    for (int k = 0; k < hourOptions.size(); k++) {
                        if (hourViews[k].getId() == view.getId()) {
                            fromHourIndex = k;
                            fromHour = hourViews[fromHourIndex].getText().toString();

                            minute0Text.setEnabled(true);
                            minute15Text.setEnabled(true);
                            minute30Text.setEnabled(true);
                            minute45Text.setEnabled(true);
                            minute60Text.setEnabled(true);

                            minute0Text.setClickable(true);
                            minute15Text.setClickable(true);
                            minute30Text.setClickable(true);
                            minute45Text.setClickable(true);
                            minute60Text.setClickable(true);

                            fromChosen = true;

                            minute0Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute15Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute30Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute45Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute60Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));

                            fromTimeText.setText("");
                            toTimeText.setText("");

                            // Highlight colours are applied only on Jelly Bean and later, where
                            // View.setBackground exists.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                hourViews[k].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                hourViews[k].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                                hourViews[k].getBackground().setColorFilter(
                                        Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                hourViews[k].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                                hourViews[k].setBackground(null);
                            }
                        }
                    }
                }
            });
            // A view can have only one parent, so any existing parent is detached before the row
            // adds it.
            if (hourViews[i].getParent() != null) {
                ((ViewGroup) hourViews[i].getParent()).removeView(hourViews[i]);
            }
            hourRow.addView(hourViews[i]);
        }

        // Tapping the From tab returns to the start step and rebuilds the hour row around the
        // stored start choice.
        fromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hourRow.removeAllViews();
                reloadHours();
            }
        });

        // The To tab stays locked until selectMinute records a minute.
        toLayout.setEnabled(false);
        toLayout.setClickable(false);

        // Tapping the To tab sets isToStep first, so a minute pick in the end step won't call
        // showToHours again. It then asks showToHours to enter the end step.
        toLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isToStep = true;
                showToHours();
            }
        });

        // Each option sends its minute value to selectMinute. In the end step, :60 stands for the
        // end of the hour and is written as the next hour's :00.
        minute0Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMinute(0, String.valueOf(fromHourIndex), String.valueOf(toHourIndex));
            }
        });
        minute15Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMinute(15, String.valueOf(fromHourIndex), String.valueOf(toHourIndex));
            }
        });
        minute30Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMinute(30, String.valueOf(fromHourIndex), String.valueOf(toHourIndex));
            }
        });
        minute45Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMinute(45, String.valueOf(fromHourIndex), String.valueOf(toHourIndex));
            }
        });
        minute60Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMinute(60, String.valueOf(fromHourIndex), String.valueOf(toHourIndex));
            }
        });

        // A tap on the select-slot row opens the panel at the start step.
        selectSlotRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectSlotPanel();
            }
        });

    }

    /**
     * Rebuilds the day strip from the meeting window. getDatesBetween supplies the window's days,
     * days before today are dropped, and a list of one to six days is padded to seven. Each call
     * creates a new DateAdapter with the mode ("FROM" or "TO") and the stored day positions.
     */
    public void loadDateList(String mode) {
        scheduleDates.clear();
        // Without both window ends nothing is built, and the strip keeps its previous adapter, if
        // any.
        if (!startTimeMilli.isEmpty() && !endTimeMilli.isEmpty()) {
            List<Date> dates = new ArrayList<Date>();
            // A null result leaves dates empty, so no day is added and no adapter is set.
            if (helper.getDatesBetween(this, startTimeMilli, endTimeMilli) != null) {
                dates = helper.getDatesBetween(this, startTimeMilli, endTimeMilli);
            }
            // datesList collects only the real window days kept below, never the padding.
            List<Date> datesList = new ArrayList<Date>();
            TimeZone.getDefault().getID();
            for (int i = 0; i < dates.size(); i++) {
                // Keep today and any later day of the meeting window
                if (helper.formatDate(dates.get(i))
                        .equalsIgnoreCase(helper.formatDate(new Date())) || dates.get(i).getTime() > helper.getCurrentTimeMillis()) {
                    ScheduleDate scheduleDate = new ScheduleDate();
                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTimeInMillis(dates.get(i).getTime());
                    datesList.add(cal1.getTime());
                    scheduleDate.setDateMeeting(cal1.getTime());
                    scheduleDate.setDateSelected("NO");
                    scheduleDates.add(scheduleDate);
                }
            }

            // Pad the list up to a full week
            if (scheduleDates.size() > 0 && scheduleDates.size() < 7) {
                // Padding counts on from the last kept day in steps of 86,400,000 ms. Example:
                // three kept days get four more, one to four days after the last. These extra days
                // go into scheduleDates only, so the adapter gets both the padded strip and the
                // list of real window days.
                int diff = 7 - scheduleDates.size();
                long last = scheduleDates.get(scheduleDates.size() - 1).getDateMeeting().getTime();
                for (int n = 0; n < diff; n++) {
                    last = last + 24 * 60 * 60 * 1000;
                    ScheduleDate scheduleDate = new ScheduleDate();
                    scheduleDate.setDateMeeting(new Date(last));
                    scheduleDate.setDateSelected("NO");
                    scheduleDates.add(scheduleDate);
                }
            }

            // When no day is kept, the strip keeps its previous adapter.
            if (scheduleDates.size() > 0) {
                DateAdapter adapter = new DateAdapter(getApplicationContext(), scheduleDates, fromDayIndex, toDayIndex, mode, datesList);
                dateList.setAdapter(adapter);
            }
        }
    }

    /**
     * Returns to the start step and rebuilds the hour row from hourOptions with the stored start
     * hour highlighted. For each hour it enables the minute options, applies the start-side
     * restrictions, and re-applies a stored start minute through selectMinute. Tapping an hour
     * clears the start time, resets the minute options and narrows them for that hour.
     */
    public void reloadHours() {
        isFromStep = true;

        fromLabelText.setTextColor(Color.parseColor(primaryColor));
        fromIndicator.setBackgroundColor(Color.parseColor(primaryColor));
        toLabelText.setTextColor(getResources().getColor(R.color.textLight));
        toIndicator.setVisibility(View.GONE);
        fromIndicator.setVisibility(View.VISIBLE);

        // The start step hides :60 and shows :00. showToHours does the reverse for the end step,
        // where :60 stands for the next full hour.
        minute60Text.setVisibility(View.GONE);
        minute0Text.setVisibility(View.VISIBLE);

        // The strip is rebuilt in "FROM" mode so a day tap sets the start day.
        loadDateList("FROM");

        hourViews = new TextView[hourOptions.size()];
        hourRow.removeAllViews();
        for (int i = 0; i < hourOptions.size(); i++) {
            hourViews[i] = new TextView(getApplicationContext());
            hourViews[i].setGravity(Gravity.CENTER);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                    dpToPx(getApplicationContext(), 36f),
                    dpToPx(getApplicationContext(), 36f));
            layoutParams.setMargins(
                    dpToPx(getApplicationContext(), 0f),
                    0,
                    dpToPx(getApplicationContext(), 20f),
                    0);
            // Hours start in textLight1. On Jelly Bean and later, the branch below recolours each
            // one: the stored start hour white on a circle and the rest dark.
            hourViews[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight1));
            hourViews[i].setTextSize(16f);
            hourViews[i].setId(i);
            hourViews[i].setText(hourOptions.get(i));
            hourViews[i].setLayoutParams(layoutParams);
            hourViews[i].setEnabled(false);
            hourViews[i].setClickable(false);
            // The stored start position is highlighted, and fromHour is re-read from the label now
            // at that position.
            if (fromHourIndex == i) {
                fromHour = hourViews[i].getText().toString();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    hourViews[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    hourViews[i].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                    hourViews[i].getBackground().setColorFilter(
                            Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    hourViews[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                    hourViews[i].setBackground(null);
                }
            }

            // The minute options are enabled again on each pass, so the restriction call below
            // starts from enabled options.
            minute0Text.setEnabled(true);
            minute15Text.setEnabled(true);
            minute30Text.setEnabled(true);
            minute45Text.setEnabled(true);
            minute60Text.setEnabled(true);

            minute0Text.setClickable(true);
            minute15Text.setClickable(true);
            minute30Text.setClickable(true);
            minute45Text.setClickable(true);
            minute60Text.setClickable(true);

            // The check uses the stored start hour, not hour i. Hour i is only the view to grey
            // when that stored hour has no usable start minute.
            applyMinuteRestrictions(fromHour, "FROM", hourViews[i]);

            // With a stored start minute, selectMinute highlights it again and rewrites the start
            // time. With none, isToStep is cleared so the next minute pick moves on to the end
            // step.
            if (fromMinuteIndex != -1) {
                selectMinute(fromMinuteIndex, String.valueOf(fromHourIndex), String.valueOf(toHourIndex));
            } else {
                isToStep = false;
            }

            final int index = i;
            // Same selection as the initial row, plus a restriction check for the tapped hour.
            // That check runs after the minute options are reset to enabled and dark.
            hourViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int k = 0; k < hourOptions.size(); k++) {
                        if (hourViews[k].getId() == view.getId()) {
                            fromHourIndex = k;
                            fromHour = hourViews[fromHourIndex].getText().toString();
                            fromChosen = true;
                            fromTimeText.setText("");

                            minute0Text.setEnabled(true);
                            minute15Text.setEnabled(true);
                            minute30Text.setEnabled(true);
                            minute45Text.setEnabled(true);
                            minute60Text.setEnabled(true);

                            minute0Text.setClickable(true);
                            minute15Text.setClickable(true);
                            minute30Text.setClickable(true);
                            minute45Text.setClickable(true);
                            minute60Text.setClickable(true);

                            minute0Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute15Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute30Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute45Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute60Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));

                            minute0Text.setBackground(null);
                            minute15Text.setBackground(null);
                            minute30Text.setBackground(null);
                            minute45Text.setBackground(null);
                            minute60Text.setBackground(null);

                            applyMinuteRestrictions(hourViews[index].getText().toString().trim(), "FROM", hourViews[index]);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                hourViews[k].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                hourViews[k].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                                hourViews[k].getBackground().setColorFilter(
                                        Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // An hour still in textLight1 keeps its look; only hours drawn in
                                // another colour are reset to unselected.
                                if (hourViews[k].getCurrentTextColor() != getResources().getColor(R.color.textLight1)) {
                                    hourViews[k].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                                    hourViews[k].setBackground(null);
                                }
                            }
                        }
                    }
                }
            });
            if (hourViews[i].getParent() != null) {
                ((ViewGroup) hourViews[i].getParent()).removeView(hourViews[i]);
            }
            hourRow.addView(hourViews[i]);
        }
    }

    /**
     * Marks one minute option as chosen and writes the time into the side being edited. On Jelly
     * Bean and later the chosen option gets the theme-coloured circle and the other four get the
     * plain dark look; applyMinuteRestrictions then greys again the ones the window rules out.
     * Picking a minute also unlocks the To tab, and the first start pick moves on to the end step.
     */
    public void selectMinute(int minute, String fromHourIndex, String toHourIndex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (minute == 0) {
                minute0Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                minute0Text.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                minute0Text.getBackground().setColorFilter(
                        Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
                minute15Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute15Text.setBackground(null);
                minute30Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute30Text.setBackground(null);
                minute45Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute45Text.setBackground(null);
                minute60Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute60Text.setBackground(null);
            } else if (minute == 15) {
                minute0Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute0Text.setBackground(null);
                minute15Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                minute15Text.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                minute15Text.getBackground().setColorFilter(
                        Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
                minute30Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute30Text.setBackground(null);
                minute45Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute45Text.setBackground(null);
                minute60Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute60Text.setBackground(null);
            } else if (minute == 30) {
                minute0Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute0Text.setBackground(null);
                minute15Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute15Text.setBackground(null);
                minute30Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                minute30Text.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                minute30Text.getBackground().setColorFilter(
                        Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
                minute45Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute45Text.setBackground(null);
                minute60Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute60Text.setBackground(null);
            } else if (minute == 45) {
                minute0Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute0Text.setBackground(null);
                minute15Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute15Text.setBackground(null);
                minute30Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute30Text.setBackground(null);
                minute45Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                minute45Text.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                minute45Text.getBackground().setColorFilter(
                        Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
                minute60Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute60Text.setBackground(null);
            } else if (minute == 60) {
                minute0Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute0Text.setBackground(null);
                minute15Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute15Text.setBackground(null);
                minute30Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute30Text.setBackground(null);
                minute45Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                minute45Text.setBackground(null);
                minute60Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                minute60Text.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                minute60Text.getBackground().setColorFilter(
                        Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
            }
        }
        // A pick in either step sets timeChosen, which showToHours requires.
        timeChosen = true;
        if (isFromStep) {
            fromMinuteIndex = minute;
            // The day label is copied over only once a day has been tapped; until then the From
            // text keeps its label.
            if (!fromDateLabel.isEmpty()) {
                fromDateText.setText(fromDateLabel);
            }
            // Minute 0 is written as "00" and other minutes as the number: hour 9 with 15 gives
            // "9:15", and with 0 gives "9:00".
            if (fromMinuteIndex == 0) {
                fromTimeText.setText(fromHour + ":" + "00");
            } else {
                fromTimeText.setText(fromHour + ":" + fromMinuteIndex);
            }
            fromTimeText.setVisibility(View.VISIBLE);
            // Re-applied with no view, so only the minute options change and the hour row is left
            // alone.
            applyMinuteRestrictions(String.valueOf(fromHour), "FROM", null);
        } else {
            toMinuteIndex = minute;
            if (!toDateLabel.isEmpty()) {
                toDateText.setText(toDateLabel);
            }
            // Examples for end hour 14: minute 0 gives "14:00", 45 gives "14:45", and 60 gives
            // "15:00". Hour 23 with 60 gives "23:59", which keeps the text on the chosen day for
            // the save action's pattern.
            if (toMinuteIndex == 0) {
                toTimeText.setText(toHour + ":" + "00");
            } else if (toMinuteIndex == 60) {
                // A full hour rolls over to the next hour, except at the end of the day
                if (!toHour.equalsIgnoreCase("")) {
                    int hour = Integer.parseInt(toHour);
                    if (hour == 23) {
                        toTimeText.setText(hour + ":" + "59");
                    } else {
                        toTimeText.setText((hour + 1) + ":" + "00");
                    }
                }
            } else {
                toTimeText.setText(toHour + ":" + toMinuteIndex);
            }
            toTimeText.setVisibility(View.VISIBLE);
            applyMinuteRestrictions(String.valueOf(toHour), "TO", null);
        }

        // Any minute pick unlocks the To tab, including one made in the end step.
        toLayout.setEnabled(true);
        toLayout.setClickable(true);


        // Before the end step has been entered, this hands over to showToHours; after that, picks
        // stay in the current step.
        if (!isToStep) {
            showToHours();
        }
    }

    /**
     * Enters the end step only when a day, a start hour and a start minute have been picked;
     * otherwise the row stays as it is. In the end step the hour row is rebuilt from hourOptions
     * with end-hour listeners, the minute options stay greyed until an end hour is tapped, and a
     * stored end hour and minute are shown again. loadDateList("TO") runs in both cases, so the
     * strip switches to end-day picking even when the step does not.
     */
    public void showToHours() {
        if (dateChosen && fromChosen && timeChosen) {
            isToStep = true;
            isFromStep = false;

            // The To tab takes the active colour, and the From underline is hidden.
            toLabelText.setTextColor(Color.parseColor(primaryColor));
            toIndicator.setBackgroundColor(Color.parseColor(primaryColor));
            fromLabelText.setTextColor(getResources().getColor(R.color.textLight));
            fromIndicator.setVisibility(View.GONE);
            toIndicator.setVisibility(View.VISIBLE);

            // In the end step :60 shows and :00 hides. The earliest end in an hour is therefore
            // :15, or :30 with 30-minute slots, and the latest is the next hour's :00.
            minute60Text.setVisibility(View.VISIBLE);
            minute0Text.setVisibility(View.GONE);

            hourViews = new TextView[hourOptions.size()];
            hourRow.removeAllViews();
            for (int i = 0; i < hourOptions.size(); i++) {
                hourViews[i] = new TextView(getApplicationContext());
                hourViews[i].setGravity(Gravity.CENTER);
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                        dpToPx(getApplicationContext(), 36f),
                        dpToPx(getApplicationContext(), 36f));
                layoutParams.setMargins(
                        dpToPx(getApplicationContext(), 0f),
                        0,
                        dpToPx(getApplicationContext(), 20f),
                        0);
                hourViews[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight1));
                hourViews[i].setTextSize(16f);
                hourViews[i].setId(i);
                hourViews[i].setText(hourOptions.get(i));
                hourViews[i].setLayoutParams(layoutParams);
                hourViews[i].setEnabled(false);
                hourViews[i].setClickable(false);

                // The minute options are reset on each pass, before the restrictions for the
                // stored end hour run.
                minute0Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
                minute15Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
                minute30Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
                minute45Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
                minute60Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));

                minute0Text.setEnabled(false);
                minute15Text.setEnabled(false);
                minute30Text.setEnabled(false);
                minute45Text.setEnabled(false);
                minute60Text.setEnabled(false);

                minute0Text.setClickable(false);
                minute15Text.setClickable(false);
                minute30Text.setClickable(false);
                minute45Text.setClickable(false);
                minute60Text.setClickable(false);

                minute0Text.setBackground(null);
                minute15Text.setBackground(null);
                minute30Text.setBackground(null);
                minute45Text.setBackground(null);
                minute60Text.setBackground(null);

                // Uses the stored end hour, with hour i passed as the view to grey when that hour
                // has no usable end minute. On Jelly Bean and later, the highlight branch below
                // then recolours that view, while its disabled state stays.
                applyMinuteRestrictions(toHour, "TO", hourViews[i]);

                if (toHourIndex == i) {
                    toHour = hourViews[i].getText().toString();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        hourViews[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        hourViews[i].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                        hourViews[i].getBackground().setColorFilter(
                                Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        hourViews[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                        hourViews[i].setBackground(null);
                    }
                }

                // A stored end minute is selected again, which rewrites the end time and keeps the
                // To tab unlocked.
                if (toMinuteIndex != -1) {
                    selectMinute(toMinuteIndex, String.valueOf(fromHourIndex), String.valueOf(toHourIndex));
                }

                final int index = i;
                // Tapping an hour makes it the end hour, clears the end time, and enables and
                // darkens each minute option. It then narrows the options for that hour before
                // drawing the hour selected.
                hourViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (int k = 0; k < hourOptions.size(); k++) {
                            if (hourViews[k].getId() == view.getId()) {
                                toHourIndex = k;
                                toHour = hourViews[toHourIndex].getText().toString();
                                toTimeText.setText("");

                                minute0Text.setEnabled(true);
                                minute15Text.setEnabled(true);
                                minute30Text.setEnabled(true);
                                minute45Text.setEnabled(true);
                                minute60Text.setEnabled(true);

                                minute0Text.setClickable(true);
                                minute15Text.setClickable(true);
                                minute30Text.setClickable(true);
                                minute45Text.setClickable(true);
                                minute60Text.setClickable(true);

                                minute0Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute15Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute30Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute60Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));

                                minute0Text.setBackground(null);
                                minute15Text.setBackground(null);
                                minute30Text.setBackground(null);
                                minute45Text.setBackground(null);
                                minute60Text.setBackground(null);

                                applyMinuteRestrictions(hourViews[index].getText().toString().trim(), "TO", hourViews[index]);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    hourViews[k].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                    hourViews[k].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                                    hourViews[k].getBackground().setColorFilter(
                                            Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    if (hourViews[k].getCurrentTextColor() != getResources().getColor(R.color.textLight1)) {
                                        hourViews[k].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                                        hourViews[k].setBackground(null);
                                    }
                                }
                            }
                        }
                    }
                });
                if (hourViews[i].getParent() != null) {
                    ((ViewGroup) hourViews[i].getParent()).removeView(hourViews[i]);
                }
                hourRow.addView(hourViews[i]);
            }
        }
        loadDateList("TO");
    }

    // Disables the minute options that fall outside the meeting window on its first or last day
    private void applyMinuteRestrictions(String hour, String mode, TextView view) {
        // Clears every flag first, so nothing from the previous hour carries over. Flags are then
        // set from where the window's end (on the end day) or its start (otherwise) falls within
        // the given hour, and the matching minute options are disabled. Nothing is re-enabled
        // here, so callers enable the options before calling. A non-null view is the hour view to
        // grey when the whole hour is ruled out.
        blockMinute0 = false;
        blockMinute15 = false;
        blockMinute30 = false;
        blockMinute45 = false;
        blockFirstHalf = false;
        isMidRange = false;
        blockFromMinute0 = false;
        blockFromMinute45 = false;
        blockFromMinute60 = false;
        blockFromMinute15 = false;
        blockFromMinute45Alt = false;
        blockFromMinute30 = false;
        // End-day rules. The end time is split into day, hour and minute in the saved timezone.
        // The hour argument is padded to two digits, so "9" is compared as "09", and flags are set
        // only when both day and hour match.
        if (isEndDay) {
            String endTimeMilliDate = helper.getDateFromMillis(endTimeMilli, new GeneralHelper(SlotSettingsActivity.this).getPreference(Utility.TIMEZONE));
            String endTimeMilliHour = helper.getHourFromMillis(endTimeMilli, new GeneralHelper(SlotSettingsActivity.this).getPreference(Utility.TIMEZONE));
            String endTimeMilliMin = helper.getMinuteFromMillis(endTimeMilli, new GeneralHelper(SlotSettingsActivity.this).getPreference(Utility.TIMEZONE));
            if (endTimeMilliDate.equalsIgnoreCase(selectedDateKey)) {
                if (endTimeMilliHour.equalsIgnoreCase(hour.length() == 1 ? "0" + hour : hour)) {
                    // The end minute falls into one band: 0 to 14 sets blockFromMinute15, 16 to 29
                    // blockFromMinute30, exactly 30 blockFromMinute0, and 31 to 44
                    // blockFromMinute45Alt. Exactly 45 sets blockFromMinute45, and 46 and above
                    // sets blockFromMinute60. Exactly 15 sets no flag.
                    int minute = Integer.parseInt(endTimeMilliMin);
                    if (minute == 0 || minute < 15) {
                        blockFromMinute15 = true;
                    } else if (minute > 15) {
                        if (minute < 30) {
                            blockFromMinute30 = true;
                        } else if (minute == 30) {
                            blockFromMinute0 = true;
                        } else if (minute < 45) {
                            blockFromMinute45Alt = true;
                        } else if (minute == 45) {
                            blockFromMinute45 = true;
                        } else if (minute > 45) {
                            blockFromMinute60 = true;
                        }
                    }
                }
            }

            // 15-minute slots. Example: with the window ending at 17:30 and hour 17, the start
            // step disables :30 and :45, leaving 17:00 and 17:15. The end step disables :45 and
            // :60, leaving 17:15 and 17:30.
            if (slotDuration.equalsIgnoreCase("15")) {
                if (mode.equalsIgnoreCase("FROM")) {
                    if (blockFromMinute15) {
                        // Disabled options keep clickable true for :00 to :30 and false for :45
                        // and :60. It is setEnabled(false) that stops a touch from running their
                        // listeners.
                        minute0Text.setEnabled(false);
                        minute0Text.setClickable(true);
                        minute0Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute15Text.setEnabled(false);
                        minute15Text.setClickable(true);
                        minute15Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute30Text.setEnabled(false);
                        minute30Text.setClickable(true);
                        minute30Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    // An end at 17:20 (blockFromMinute30) disables :15, :30 and :45 in the start
                    // step, leaving only 17:00.
                    if (blockFromMinute30) {
                        minute15Text.setEnabled(false);
                        minute15Text.setClickable(true);
                        minute15Text.setTextColor(getResources().getColor(R.color.textLight));
                        minute30Text.setEnabled(false);
                        minute30Text.setClickable(true);
                        minute30Text.setTextColor(getResources().getColor(R.color.textLight));
                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    if (blockFromMinute0) {
                        minute30Text.setEnabled(false);
                        minute30Text.setClickable(true);
                        minute30Text.setTextColor(getResources().getColor(R.color.textLight));
                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    if (blockFromMinute45Alt) {
                        minute30Text.setEnabled(false);
                        minute30Text.setClickable(true);
                        minute30Text.setTextColor(getResources().getColor(R.color.textLight));
                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    // An end at 17:45 leaves starts from 17:00 to 17:30. An end from 17:46 on
                    // (blockFromMinute60) also disables only :45.
                    if (blockFromMinute45) {
                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    if (blockFromMinute60) {
                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                } else {
                    // End step with 15-minute slots: an end at 17:10 disables every option. An end
                    // at 17:20 (blockFromMinute30) disables :30, :45 and :60, leaving 17:15.
                    if (blockFromMinute15) {
                        minute0Text.setEnabled(false);
                        minute0Text.setClickable(true);
                        minute0Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute15Text.setEnabled(false);
                        minute15Text.setClickable(true);
                        minute15Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute30Text.setEnabled(false);
                        minute30Text.setClickable(true);
                        minute30Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute60Text.setEnabled(false);
                        minute60Text.setClickable(false);
                        minute60Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    if (blockFromMinute0) {
                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));
                        minute60Text.setEnabled(false);
                        minute60Text.setClickable(false);
                        minute60Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    if (blockFromMinute30) {
                        minute30Text.setEnabled(false);
                        minute30Text.setClickable(true);
                        minute30Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute60Text.setEnabled(false);
                        minute60Text.setClickable(false);
                        minute60Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    if (blockFromMinute45) {
                        minute60Text.setEnabled(false);
                        minute60Text.setClickable(false);
                        minute60Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    if (blockFromMinute45Alt) {
                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));
                        minute60Text.setEnabled(false);
                        minute60Text.setClickable(false);
                        minute60Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    if (blockFromMinute60) {
                        minute60Text.setEnabled(false);
                        minute60Text.setClickable(false);
                        minute60Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                }
                // When the end lies less than 15 minutes into the hour, the hour view itself is
                // also greyed and disabled if one is passed, so that hour cannot be picked at all.
                if (blockFromMinute15) {
                    if (view != null) {
                        view.setClickable(false);
                        view.setEnabled(false);
                        view.setTextColor(getResources().getColor(R.color.textLight));
                        view.setBackground(null);
                    }
                }
            } else {
                // 30-minute slots in the start step, for hour 17. An end at 17:30
                // (blockFromMinute0) disables :15, :30 and :45, leaving 17:00. An end at 17:50
                // disables :30 and :45, which still leaves 17:00.
                if (mode.equalsIgnoreCase("FROM")) {
                    if (blockFromMinute15) {
                        minute0Text.setEnabled(false);
                        minute0Text.setClickable(true);
                        minute0Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute15Text.setEnabled(false);
                        minute15Text.setClickable(true);
                        minute15Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute30Text.setEnabled(false);
                        minute30Text.setClickable(true);
                        minute30Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    if (blockFromMinute0) {
                        minute15Text.setEnabled(false);
                        minute15Text.setClickable(true);
                        minute15Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute30Text.setEnabled(false);
                        minute30Text.setClickable(true);
                        minute30Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    if (blockFromMinute45Alt) {
                        minute30Text.setEnabled(false);
                        minute30Text.setClickable(true);
                        minute30Text.setTextColor(getResources().getColor(R.color.textLight));
                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    // An end from :16 to :29 leaves no 30-minute start in the hour, so
                    // blockFromMinute15 is also set and the hour view is greyed below.
                    if (blockFromMinute30) {
                        blockFromMinute15 = true;
                        minute0Text.setEnabled(false);
                        minute0Text.setClickable(true);
                        minute0Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute15Text.setEnabled(false);
                        minute15Text.setClickable(true);
                        minute15Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute30Text.setEnabled(false);
                        minute30Text.setClickable(true);
                        minute30Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    if (blockFromMinute45 || blockFromMinute60) {
                        minute30Text.setEnabled(false);
                        minute30Text.setClickable(true);
                        minute30Text.setTextColor(getResources().getColor(R.color.textLight));
                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                } else {

                    // 30-minute slots in the end step. An end at 17:30 disables :45 and :60,
                    // leaving 17:30; an end at 17:50 disables only :60.
                    if (blockFromMinute15) {
                        minute0Text.setEnabled(false);
                        minute0Text.setClickable(true);
                        minute0Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute15Text.setEnabled(false);
                        minute15Text.setClickable(true);
                        minute15Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute30Text.setEnabled(false);
                        minute30Text.setClickable(true);
                        minute30Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute60Text.setEnabled(false);
                        minute60Text.setClickable(false);
                        minute60Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    if (blockFromMinute0) {
                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute60Text.setEnabled(false);
                        minute60Text.setClickable(false);
                        minute60Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    // An end from :16 to :29 sets blockFromMinute15 here as well, so the hour view
                    // is greyed below.
                    if (blockFromMinute30) {
                        blockFromMinute15 = true;
                        minute0Text.setEnabled(false);
                        minute0Text.setClickable(true);
                        minute0Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute30Text.setEnabled(false);
                        minute30Text.setClickable(true);
                        minute30Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute60Text.setEnabled(false);
                        minute60Text.setClickable(false);
                        minute60Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    if (blockFromMinute45 || blockFromMinute45Alt) {
                        minute45Text.setEnabled(false);
                        minute45Text.setClickable(false);
                        minute45Text.setTextColor(getResources().getColor(R.color.textLight));

                        minute60Text.setEnabled(false);
                        minute60Text.setClickable(false);
                        minute60Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                    if (blockFromMinute60) {
                        minute60Text.setEnabled(false);
                        minute60Text.setClickable(false);
                        minute60Text.setTextColor(getResources().getColor(R.color.textLight));
                    }
                }
                if (blockFromMinute15) {
                    if (view != null) {
                        view.setClickable(false);
                        view.setEnabled(false);
                        view.setTextColor(getResources().getColor(R.color.textLight));
                        view.setBackground(null);
                    }
                }
            }
        } else {
            // Start rules, used on the start day, in single-day windows and on any other day.
            // Flags are set only when the chosen day and the given hour match the window's start,
            // and a start exactly on the hour sets nothing.
            String startTimeMilliDate = helper.getDateFromMillis(startTimeMilli, new GeneralHelper(SlotSettingsActivity.this).getPreference(Utility.TIMEZONE));
            String startTimeMilliHour = helper.getHourFromMillis(startTimeMilli, new GeneralHelper(SlotSettingsActivity.this).getPreference(Utility.TIMEZONE));
            String startTimeMilliMin = helper.getMinuteFromMillis(startTimeMilli, new GeneralHelper(SlotSettingsActivity.this).getPreference(Utility.TIMEZONE));
            if (startTimeMilliDate.equalsIgnoreCase(selectedDateKey)) {
                if (startTimeMilliHour.equalsIgnoreCase(hour.length() == 1 ? "0" + hour : hour)) {
                    // The start minute falls into one band: 1 to 15 sets blockMinute0 and
                    // blockMinute15, and 16 to 30 sets blockFirstHalf. 31 to 45 sets all three
                    // blockMinute flags, and 46 to 59 sets isMidRange.
                    int minute = Integer.parseInt(startTimeMilliMin);
                    if (minute != 0) {
                        if (minute <= 15) {
                            blockMinute0 = true;
                            blockMinute15 = true;
                            isMidRange = false;
                            blockFirstHalf = false;
                        } else if (minute <= 30) {
                            blockFirstHalf = true;
                            isMidRange = false;
                        } else if (minute > 45) {
                            isMidRange = true;
                            blockFirstHalf = false;
                        } else {
                            blockMinute0 = true;
                            blockMinute15 = true;
                            blockMinute30 = true;
                            isMidRange = false;
                            blockFirstHalf = false;
                        }
                    }
                }
            }

            // Worked cases for hour 9 with 15-minute slots: a start at 9:10 disables :00 only, and
            // 9:20 disables :00 and :15. A start at 9:40 disables :00, :15 and :30, leaving 9:45,
            // and 9:50 disables all four and greys the hour.
            if (blockMinute0 && blockMinute15) {
                minute0Text.setEnabled(false);
                minute0Text.setClickable(true);
                minute0Text.setTextColor(getResources().getColor(R.color.textLight));
            }
            if (blockMinute15 && blockMinute30) {
                minute15Text.setEnabled(false);
                minute15Text.setClickable(true);
                minute15Text.setTextColor(getResources().getColor(R.color.textLight));
            }
            if (blockFirstHalf) {
                minute0Text.setEnabled(false);
                minute0Text.setClickable(true);
                minute0Text.setTextColor(getResources().getColor(R.color.textLight));

                minute15Text.setEnabled(false);
                minute15Text.setClickable(true);
                minute15Text.setTextColor(getResources().getColor(R.color.textLight));
            }
            // With 30-minute slots only :00 and :30 show, and a start from :31 to :45 rules out
            // both, so isMidRange is set to block the whole hour.
            if (blockMinute0 && blockMinute15 && blockMinute30) {
                if (slotDuration.equalsIgnoreCase("30")) {
                    isMidRange = true;
                }
                minute30Text.setEnabled(false);
                minute30Text.setClickable(true);
                minute30Text.setTextColor(getResources().getColor(R.color.textLight));
            }
            if (blockMinute30 && blockMinute45) {
                minute30Text.setEnabled(false);
                minute30Text.setClickable(true);
                minute30Text.setTextColor(getResources().getColor(R.color.textLight));
            }
            // When a view is passed, the hour itself is also greyed and disabled. Calls from
            // selectMinute pass null and change only the minutes.
            if (isMidRange) {
                minute0Text.setEnabled(false);
                minute0Text.setClickable(true);
                minute0Text.setTextColor(getResources().getColor(R.color.textLight));

                minute15Text.setEnabled(false);
                minute15Text.setClickable(true);
                minute15Text.setTextColor(getResources().getColor(R.color.textLight));

                minute30Text.setEnabled(false);
                minute30Text.setClickable(true);
                minute30Text.setTextColor(getResources().getColor(R.color.textLight));

                minute45Text.setEnabled(false);
                minute45Text.setClickable(false);
                minute45Text.setTextColor(getResources().getColor(R.color.textLight));

                if (view != null) {
                    view.setClickable(false);
                    view.setEnabled(false);
                    view.setTextColor(getResources().getColor(R.color.textLight));
                    view.setBackground(null);
                }
            }
        }
    }

    /**
     * Fetches meeting data for the user id stored in preferences and copies the window ends, the
     * busy state and the first slot length into fields and views. Nothing is requested when
     * NetworkUtil reports no connection. In that case, or when onError fires, spinnerReady stays
     * false and the spinner sends no updates.
     */
    private void loadUserMeeting() {
        if (NetworkUtil.isConnected(SlotSettingsActivity.this)) {
            LoadingDialog loadingDialog = new LoadingDialog(SlotSettingsActivity.this, false);
            loadingDialog.setCancelable(false);
            BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
            bodyParameterClass.target = helper.getPreference(Utility.USER_ID);
            apiManager.callApi(SlotSettingsActivity.this, "user_meeting", bodyParameterClass, new ApiCallback() {
                @Override
                public void onError(String msg) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(MainResponse response) {
                    if (response != null) {
                        if (response.getStatus() == 200) {
                            if (response.getData() != null) {

                                if (response.getData().getStart_time_milli() != null) {
                                    startTimeMilli = response.getData().getStart_time_milli();
                                    // startHour and endHour receive day strings, not hours;
                                    // onDateSelected compares them with the chosen day.
                                    startHour = helper.getDateFromMillis(startTimeMilli, helper.getPreference(Utility.TIMEZONE));
                                }

                                if (response.getData().getEnd_time_milli() != null) {
                                    endTimeMilli = response.getData().getEnd_time_milli();
                                    endHour = helper.getDateFromMillis(endTimeMilli, helper.getPreference(Utility.TIMEZONE));
                                }

                                if (response.getData().getBusy() != null) {
                                    // The switch is set in code, and its listener ignores changes
                                    // that are not pressed, so this sends no request. "YES" also
                                    // hides the slot container.
                                    if (response.getData().getBusy().equalsIgnoreCase("YES")) {
                                        slotSwitch.setChecked(true);
                                        slotContainer.setVisibility(View.GONE);
                                    } else {
                                        slotContainer.setVisibility(View.VISIBLE);
                                        slotSwitch.setChecked(false);
                                    }
                                } else {
                                    // A missing busy value unchecks the switch and leaves the
                                    // container's visibility as it was.
                                    slotSwitch.setChecked(false);
                                }

                                if (response.getData().getMeetingSettings() != null &&
                                        response.getData().getMeetingSettings().getSlotDuration() != null &&
                                        !response.getData().getMeetingSettings().getSlotDuration().isEmpty()) {
                                    // Only the first entry of the slot-duration list is used: a
                                    // list holding 30 gives slotDuration "30" and spinner position
                                    // 1.
                                    slotDurationMinText.setText(helper.formatNumber(response.getData().getMeetingSettings().getSlotDuration().get(0)) + " " + getResources().getString(R.string.minutes_).toLowerCase());
                                    slotDuration = String.valueOf(response.getData().getMeetingSettings().getSlotDuration().get(0));
                                    // The spinner shows the saved duration; picking it again sends nothing.
                                    slotDurationSpinner.setSelection(slotDuration.equalsIgnoreCase("30") ? 1 : 0);
                                }

                            }
                        } else {
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                            helper.showSnackbar(null, response.getMessage());
                        }
                    }
                    // The loading dialog is dismissed after every onSuccess, including a null
                    // response and a non-200 status.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Set only here, after slotDuration and the spinner position reflect the
                    // server's value; a non-200 reply sets it too.
                    spinnerReady = true;
                }
            });
        }
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast. Example: 36dp at density
     * 2.625 gives 94.5 + 0.5 = 95 px; at density 1.5 it gives 54 + 0.5 = 54.5, cut to 54.
     */
    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Sends a busy flag and a slot length to "meeting_settings"; callers fill one and pass "" for
     * the other. On status 200 the message is shown, and the slot container is hidden for "YES"
     * and shown otherwise, so a duration-only update with "" also shows it. Nothing is sent while
     * offline.
     */
    private void updateMeetingSettings(String status, String duration) {
        if (NetworkUtil.isConnected(SlotSettingsActivity.this)) {
            LoadingDialog loadingDialog = new LoadingDialog(SlotSettingsActivity.this, false);
            loadingDialog.setCancelable(false);
            BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
            bodyParameterClass.busy = status;
            bodyParameterClass.slotDuration = duration;
            apiManager.callApi(SlotSettingsActivity.this, "meeting_settings", bodyParameterClass, new ApiCallback() {
                @Override
                public void onError(String msg) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(MainResponse response) {
                    if (response != null) {
                        if (response.getStatus() == 200) {
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                            helper.showSnackbar(viewGroup, response.getMessage());
                            if (status.equalsIgnoreCase("YES")) {
                                slotContainer.setVisibility(View.GONE);
                            } else {
                                slotContainer.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                            helper.showSnackbar(viewGroup, response.getMessage());
                        }
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Requests one page of closed slots from "close_slot_list" with paging on, and merges it into
     * closedSlots. The adapter is created on the first non-empty result and only notified after
     * that. When offline nothing happens, and the progress bar keeps its state.
     */
    private void loadClosedSlots(int page, RecyclerView recyclerView, TextView mClosedSlotLabel, ProgressBar progressBar) {
        if (NetworkUtil.isConnected(SlotSettingsActivity.this)) {
            progressBar.setVisibility(View.VISIBLE);
            BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
            bodyParameterClass.current_page = String.valueOf(page);
            bodyParameterClass.isPaginate = "1";
            apiManager.callApi(SlotSettingsActivity.this, "close_slot_list", bodyParameterClass, new ApiCallback() {
                @Override
                public void onError(String msg) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(MainResponse response) {
                    recyclerView.setVisibility(View.VISIBLE);
                    // Page 0 starts from an empty list, so reopening the dialog does not duplicate
                    // rows. This happens before the status is checked.
                    if (page == 0 && closedSlots != null) {
                        closedSlots.clear();
                    }
                    // Any paging footer left on the adapter is removed before new rows are added.
                    if (closedSlotAdapter != null) {
                        if (closedSlotAdapter.isLoadingAdded) {
                            closedSlotAdapter.removeLoadingFooter();
                        }
                    }
                    if (response != null) {
                        if (response.getStatus() == 200) {
                            if (response.getData() != null) {
                                Data data = response.getData();
                                if (data != null) {
                                    // An empty page adds nothing and leaves isLoading as it was.
                                    if (data.getList() != null && data.getList().size() > 0) {

                                        closedSlots.addAll(data.getList());
                                        if (closedSlotAdapter == null) {
                                            closedSlotAdapter = new ClosedSlotAdapter(SlotSettingsActivity.this, SlotSettingsActivity.this,
                                                    closedSlots, "");
                                            recyclerView.setAdapter(closedSlotAdapter);
                                        } else {
                                            closedSlotAdapter.notifyDataSetChanged();
                                        }
                                        isLoading = false;
                                    }

                                    // Page 0 resets the count, so a reply without totalPages is
                                    // treated as the last page.
                                    if (page == 0) {
                                        totalPages = 0;
                                    }
                                    if (data.getTotalPages() != null) {
                                        totalPages = data.getTotalPages();
                                    }

                                    // Example: with 3 pages and pageIndex 0, pageIndex becomes 1
                                    // and paging continues. Once pageIndex reaches 2, 3 - 1 equals
                                    // it and isLastPage is set. A count of 0 also ends paging.
                                    if (totalPages == 0 || totalPages - 1 == pageIndex) {
                                        isLastPage = true;
                                    } else {
                                        pageIndex = pageIndex + 1;
                                        isLastPage = false;
                                    }
                                }
                            }
                        } else {
                            // Other statuses go to showApiError, with status and message as
                            // strings.
                            helper.showApiError(activity, SlotSettingsActivity.this, response.getStatus() + "", response.getMessage() + "");
                        }

                        // The list and its label are hidden together while nothing is stored. This
                        // includes a failed page-0 reply, since the list was emptied above.
                        if (closedSlots == null || closedSlots.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            mClosedSlotLabel.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            mClosedSlotLabel.setVisibility(View.VISIBLE);
                        }
                    }
                    // The progress bar is hidden after every onSuccess, null response or not.
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Sends the chosen range to "close_slot": meetingDate and meetingStartTime both carry the
     * start milliseconds, along with the end, the current slot length and the slot count. On
     * status 200 with data, the returned slot is copied into a List entry and appended to
     * closedSlots, the panel closes, and the picker returns to the start step. The server message
     * is shown in both the success and failure branches.
     */
    private void closeSlots(String startMillis, String endMillis, String slotCount) {
        if (NetworkUtil.isConnected(SlotSettingsActivity.this)) {
            LoadingDialog loadingDialog = new LoadingDialog(SlotSettingsActivity.this, false);
            loadingDialog.setCancelable(false);
            BodyParameterClass bodyParameterClass = new BodyParameterClass(helper);
            bodyParameterClass.meetingDate = startMillis;
            bodyParameterClass.meetingStartTime = startMillis;
            bodyParameterClass.meetingEndTime = endMillis;
            bodyParameterClass.slotDuration = slotDuration;
            bodyParameterClass.numberOfSlots = slotCount;
            apiManager.callApi(SlotSettingsActivity.this, "close_slot", bodyParameterClass, new ApiCallback() {
                @Override
                public void onError(String msg) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(MainResponse response) {
                    if (response != null) {
                        if (response.getStatus() == 200) {
                            if (response.getData() != null) {
                                // Each missing field becomes "", so the new entry holds text
                                // rather than null; eventId alone is left unset when the reply
                                // lacks it.
                                com.torritra.reponsemodels.List list = new com.torritra.reponsemodels.List();
                                if (response.getData().getUser() != null) {
                                    list.setUser(response.getData().getUser());
                                } else {
                                    list.setUser("");
                                }

                                if (response.getData().getEventId() != null) {
                                    list.setEventId(response.getData().getEventId());
                                }

                                if (response.getData().getMeetingStartTime() != null) {
                                    list.setMeetingStartTime(response.getData().getMeetingStartTime());
                                } else {
                                    list.setMeetingStartTime("");
                                }

                                if (response.getData().getMeetingStartTimeMilli() != null) {
                                    list.setMeetingStartTimeMilli(response.getData().getMeetingStartTimeMilli());
                                } else {
                                    list.setMeetingStartTimeMilli("");
                                }

                                if (response.getData().getMeetingEndTime() != null) {
                                    list.setMeetingEndTime(response.getData().getMeetingEndTime());
                                } else {
                                    list.setMeetingEndTime("");
                                }

                                if (response.getData().getMeetingEndTimeMilli() != null) {
                                    list.setMeetingEndTimeMilli(response.getData().getMeetingEndTimeMilli());
                                } else {
                                    list.setMeetingEndTimeMilli("");
                                }

                                if (response.getData().getMeetingDate() != null) {
                                    list.setMeetingDate(response.getData().getMeetingDate());
                                } else {
                                    list.setMeetingDate("");
                                }

                                if (response.getData().getMeetingDay() != null) {
                                    list.setMeetingDay(response.getData().getMeetingDay());
                                } else {
                                    list.setMeetingDay("");
                                }

                                if (response.getData().getSlotid() != null) {
                                    list.set_id(response.getData().getSlotid());
                                } else {
                                    list.set_id("");
                                }

                                if (response.getData().getCreatedAt() != null) {
                                    list.setCreatedAt(response.getData().getCreatedAt());
                                } else {
                                    list.setCreatedAt("");
                                }

                                if (response.getData().getMessage() != null) {
                                    list.setMessage(response.getData().getMessage());
                                } else {
                                    list.setMessage("");
                                }


                                // The slot count is stored as text through toString.
                                if (response.getData().getNumberOfSlots() != null) {
                                    list.setNumberOfSlots(response.getData().getNumberOfSlots().toString());
                                } else {
                                    list.setNumberOfSlots("");
                                }

                                if (response.getData().getSlotDuration() != null) {
                                    list.setSlotDuration(response.getData().getSlotDuration());
                                } else {
                                    list.setSlotDuration("");
                                }
                                // The entry goes to the end of the list, after the loaded pages.
                                // An adapter is created here if paging never made one.
                                closedSlots.add(list);
                                if (closedSlotAdapter == null) {
                                    closedSlotAdapter = new ClosedSlotAdapter(SlotSettingsActivity.this, SlotSettingsActivity.this,
                                            closedSlots, "");
                                    closedSlotList.setAdapter(closedSlotAdapter);
                                } else {
                                    closedSlotAdapter.notifyDataSetChanged();
                                }
                                isLoading = false;
                                closedSlotAdapter.notifyDataSetChanged();
                                if (closedSlots == null || closedSlots.size() == 0) {
                                    closedSlotList.setVisibility(View.GONE);
                                    // closedSlotsLabel is the dialog's tvClosedSlots; the
                                    // activity layout's copy is closedSlotsHeader.
                                    closedSlotsLabel.setVisibility(View.GONE);
                                } else {
                                    closedSlotList.setVisibility(View.VISIBLE);
                                    closedSlotsLabel.setVisibility(View.VISIBLE);
                                }

                                // Same start-step reset as the dialog's cancel paths, but it runs
                                // only when the reply carries data, so a failed close keeps the
                                // picks for another try.
                                Animation slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                                selectSlotLayout.setAnimation(slideDownAnimation);
                                selectSlotLayout.setVisibility(View.GONE);
                                minute0Text.setEnabled(false);
                                minute15Text.setEnabled(false);
                                minute30Text.setEnabled(false);
                                minute45Text.setEnabled(false);
                                minute60Text.setEnabled(false);
                                minute0Text.setClickable(false);
                                minute15Text.setClickable(false);
                                minute30Text.setClickable(false);
                                minute45Text.setClickable(false);
                                minute60Text.setClickable(false);
                                minute0Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute15Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute30Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute60Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));

                                minute0Text.setBackground(null);
                                minute15Text.setBackground(null);
                                minute30Text.setBackground(null);
                                minute45Text.setBackground(null);
                                minute60Text.setBackground(null);

                                fromDateText.setText(getResources().getString(R.string.from));
                                fromTimeText.setText("");
                                fromTimeText.setVisibility(View.GONE);
                                toDateText.setText(getResources().getString(R.string.to));
                                toTimeText.setText("");
                                toTimeText.setVisibility(View.GONE);

                                isToStep = false;
                                isFromStep = true;

                                fromLabelText.setTextColor(Color.parseColor(primaryColor));
                                fromIndicator.setBackgroundColor(Color.parseColor(primaryColor));
                                toLabelText.setTextColor(getResources().getColor(R.color.textLight));
                                toIndicator.setVisibility(View.GONE);
                                fromIndicator.setVisibility(View.VISIBLE);

                                fromDayIndex = -1;
                                fromHourIndex = -1;
                                fromMinuteIndex = -1;
                                toDayIndex = -1;
                                toHourIndex = -1;
                                toMinuteIndex = -1;
                                fromHour = "";
                                toHour = "";
                                fromDateLabel = "";
                                toDateLabel = "";
                                dateChosen = false;
                                fromChosen = false;
                                timeChosen = false;

                            }
                            // The server message is shown for a 200 reply with or without data.
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                            helper.showSnackbar(viewGroup, response.getMessage());
                        } else {
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                            helper.showSnackbar(null, response.getMessage());
                        }
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * The base context the activity attaches is the one returned by LocaleHelper.setLocale, so
     * resources are looked up through it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    /**
     * Order matters here. The helper and layout come first, hourOptions gets "0" to "23" before
     * any row can be built, and the theme colours are read before initViews parses them.
     * loadUserMeeting runs last because its callback writes into views that initViews binds.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, SlotSettingsActivity.this);
        setContentView(R.layout.activity_slot_settings);
        activity = SlotSettingsActivity.this;

        for (int i = 0; i < 24; i++) {
            hourOptions.add(String.valueOf(i));
        }

        // Registers this instance in the static listener fields; onDestroy removes it.
        dateListener = this;
        slotListener = this;

        apiManager = ApiService2.getInstance(getApplicationContext());
        typeface = helper.getTypeface(Utility.FONT_REGULAR);
        helper.getTypeface(Utility.FONT_MEDIUM);

        primaryColor = helper.getPreference(Utility.THEME_COLOR);
        statusBarColor = helper.getPreference(Utility.STATUS_BAR_COLOR);
        // Same status-bar handling as the dialog, applied to the activity's own window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(Color.parseColor(statusBarColor));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        initViews();

        loadUserMeeting();
    }

    /**
     * Calls LocaleHelper.setLocale on this activity each time it resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.setLocale(this);
    }

    /**
     * Clears the static listener fields only while they still point here, so they stop referring
     * to a destroyed activity without removing a newer instance.
     */
    @Override
    protected void onDestroy() {
        if (dateListener == this) {
            dateListener = null;
        }
        if (slotListener == this) {
            slotListener = null;
        }
        super.onDestroy();
    }

    /**
     * Binds the main screen's views, tints the busy switch, and wires the switch, the spinner and
     * the closed-slot row. closedSlotsHeader is this layout's tvClosedSlots; the dialog's view
     * with that id is bound separately.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.slot_settings_title));
        toolbar.setBackgroundColor(Color.parseColor(primaryColor));
        // The screen's own toolbar serves as the action bar here; showCloseSlotDialog later hands
        // that role to the dialog's toolbar.
        setSupportActionBar(toolbar);

        Drawable closeIcon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.close_icon_white);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(closeIcon);

        // The close icon finishes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        slotDurationText = findViewById(R.id.tvSlotDuration);
        slotDurationMinText = findViewById(R.id.tvSlotDurationMin);
        closedSlotsHeader = findViewById(R.id.tvClosedSlots);
        slotDurationSpinner = findViewById(R.id.spinnerSlotDuration);
        slotDurationRow = findViewById(R.id.rowSlotDuration);
        closedSlotRow = findViewById(R.id.rowClosedSlot);
        slotSwitch = findViewById(R.id.switchSlot);
        slotContainer = findViewById(R.id.linearSlotContainer);
        containerLayout = findViewById(R.id.linearContainer);
        switchRow = findViewById(R.id.tableSwitch);

        // Tint states: the thumb is dark grey when unchecked and the theme colour when checked,
        // while the track keeps textPrimary in both.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int[] thumbColors = new int[]{Color.DKGRAY, Color.parseColor(helper.getPreference(Utility.THEME_COLOR))};
        int[] trackColors = new int[]{
                activity.getResources().getColor(R.color.textPrimary),
                activity.getResources().getColor(R.color.textPrimary)
        };

        Drawable thumbDrawable = DrawableCompat.wrap(slotSwitch.getThumbDrawable());
        DrawableCompat.setTintList(thumbDrawable, new ColorStateList(states, thumbColors));
        Drawable trackDrawable = DrawableCompat.wrap(slotSwitch.getTrackDrawable());
        DrawableCompat.setTintList(trackDrawable, new ColorStateList(states, trackColors));

        slotSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isPressed filters out setChecked calls made in code, such as the one in
                // loadUserMeeting, so only a user's toggle sends "YES" or "NO".
                if (compoundButton.isPressed()) {
                    if (b) {
                        updateMeetingSettings("YES", "");
                    } else {
                        updateMeetingSettings("NO", "");
                    }
                }
            }
        });

        slotDurationText.setTypeface(typeface);
        slotDurationMinText.setTypeface(typeface);
        closedSlotsHeader.setTypeface(typeface);

        ArrayAdapter adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.layout_custom_spinner, slotDurationOptions);
        slotDurationSpinner.setAdapter(adapter);

        // Reset before the listener is attached; only loadUserMeeting's success turns it on.
        spinnerReady = false;
        slotDurationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Sends only after loadUserMeeting has succeeded, and only when the picked
                // position maps to a length other than the stored one: position 0 means "15" and 1
                // means "30". The chosen row's text is replaced with the localized label.
                // slotDuration is updated after the request call, so the next dialog opening shows
                // matching minute options.
                if (spinnerReady && !(i == 0 ? "15" : "30").equalsIgnoreCase(slotDuration)) {
                    TextView durationSelectedText = view.findViewById(R.id.textViewSpinner);
                    if (i == 0) {
                        durationSelectedText.setText(getResources().getString(R.string.fifteen_minutes));
                        durationSelectedText.setTypeface(typeface);
                        updateMeetingSettings("", "15");
                        slotDuration = "15";
                    } else {
                        durationSelectedText.setText(getResources().getString(R.string.thirty_minutes));
                        durationSelectedText.setTypeface(typeface);
                        updateMeetingSettings("", "30");
                        slotDuration = "30";
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The activity's onClick handles this row by its id.
        closedSlotRow.setOnClickListener(this);

    }

    /**
     * Only the closed-slot row is registered here, and its tap opens the picker dialog.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rowClosedSlot) {
            showCloseSlotDialog();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Disables save when the text that just changed is empty, or while the From or To day text
     * still reads "from" or "to" in any letter case; otherwise save is enabled. Only the changed
     * text is checked for emptiness, and the save action checks all four texts again.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (charSequence.toString().length() == 0 || fromDateText.getText().toString().equalsIgnoreCase("FROM") || toDateText.getText().toString().equalsIgnoreCase("To")) {
            saveText.setEnabled(false);
            saveText.setTextColor(Color.parseColor("#F9F9F9"));
        } else {
            saveText.setEnabled(true);
            saveText.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Records a tapped day for the start or the end, then rebuilds the hour row with only the
     * hours the meeting window allows that day, wired to set the start or end hour according to
     * mode. Nothing happens when isDatePicked is false or the date is null. isEndDay is cleared
     * first and set again only by the end-day branch below.
     */
    @Override
    public void onDateSelected(boolean isDatePicked, Date date, int position, String mode) {
        if (isDatePicked && date != null) {
            isEndDay = false;
            dateChosen = true;
            // A new day on either side clears that side's time, so a time picked for the previous
            // day is not kept.
            if (mode.equalsIgnoreCase("FROM")) {
                fromDayIndex = position;
                fromDateLabel = (String) DateFormat.format("dd MMM yyyy", date);
                fromTimeText.setText("");
            } else {
                toTimeText.setText("");
                toDayIndex = position;
                toDateLabel = (String) DateFormat.format("dd MMM yyyy", date);
            }
            // This key is what the branches below and applyMinuteRestrictions compare with the
            // window's day strings.
            selectedDateKey = (String) DateFormat.format("dd/MM/yyyy", date);

            // Offer only the hours that fall inside the meeting window for the chosen day
            hourOptions = new ArrayList<>();
            // startHour and endHour hold the day strings of the window's ends, set in
            // loadUserMeeting. When they are equal the window is a single day, and the hours run
            // from the start hour up to and including the end hour. When the end falls
            // exactly on the hour, that bound is lowered by one first. Example: 9:30 to 17:00
            // offers 9 to 16; 9:30 to 17:45 offers 9 to 17.
            if (startHour.equalsIgnoreCase(endHour)) {
                String startTimeMilliHour = helper.getHourFromMillis(startTimeMilli, helper.getPreference(Utility.TIMEZONE));
                String endTimeMilliHour = helper.getHourFromMillis(endTimeMilli, helper.getPreference(Utility.TIMEZONE));
                String endTimeMilliMin = helper.getMinuteFromMillis(endTimeMilli, helper.getPreference(Utility.TIMEZONE));
                if (endTimeMilliMin.equalsIgnoreCase("0") ||
                        endTimeMilliMin.equalsIgnoreCase("00")) {
                    endTimeMilliHour = String.valueOf(Integer.parseInt(endTimeMilliHour) - 1);
                }

                for (int i = Integer.parseInt(startTimeMilliHour); i <= Integer.parseInt(endTimeMilliHour); i++) {
                    hourOptions.add(String.valueOf(i));
                }
            } else if (selectedDateKey.equalsIgnoreCase(startHour)) {
                String startTimeMilliHour = helper.getHourFromMillis(startTimeMilli, helper.getPreference(Utility.TIMEZONE));
                System.out.println("Something with start hour -- " + startTimeMilliHour);
                for (int i = Integer.parseInt(startTimeMilliHour); i < 24; i++) {
                    hourOptions.add(String.valueOf(i));
                }
                isEndDay = false;
            } else if (selectedDateKey.equalsIgnoreCase(endHour)) {
                isEndDay = true;
                String endTimeMilliHour = helper.getHourFromMillis(endTimeMilli, helper.getPreference(Utility.TIMEZONE));
                System.out.println("Something with end hour -- " + endTimeMilliHour);
                String endTimeMilliMin = helper.getMinuteFromMillis(endTimeMilli, helper.getPreference(Utility.TIMEZONE));
                if (endTimeMilliMin.equalsIgnoreCase("0") ||
                        endTimeMilliMin.equalsIgnoreCase("00")) {
                    endTimeMilliHour = String.valueOf(Integer.parseInt(endTimeMilliHour) - 1);
                }

                for (int i = 0; i <= Integer.parseInt(endTimeMilliHour); i++) {
                    hourOptions.add(String.valueOf(i));
                }
            } else {
                isEndDay = false;
                for (int i = 0; i < 24; i++) {
                    hourOptions.add(String.valueOf(i));
                }
            }

            // The old row is cleared before the new one is built. Views get ids 0 to n-1 by
            // position, so on a start day beginning at 9 the view with id 0 shows hour 9.
            hourRow.removeAllViews();

            hourViews = new TextView[hourOptions.size()];
            for (int i = 0; i < hourOptions.size(); i++) {
                hourViews[i] = new TextView(getApplicationContext());
                hourViews[i].setGravity(Gravity.CENTER);
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                        helper.dpToPx(getApplicationContext(), 36f),
                        helper.dpToPx(getApplicationContext(), 36f));
                layoutParams.setMargins(
                        helper.dpToPx(getApplicationContext(), 0f),
                        0,
                        helper.dpToPx(getApplicationContext(), 20f),
                        0);
                hourViews[i].setTextSize(16f);
                hourViews[i].setId(i);
                hourViews[i].setText(hourOptions.get(i));
                hourViews[i].setLayoutParams(layoutParams);
                hourViews[i].setEnabled(false);
                hourViews[i].setClickable(false);
                hourViews[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
                hourViews[i].setBackground(null);
                // index is this hour's position, captured so the restriction check reads this
                // hour's own label.
                int index = i;
                hourViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mode decides whether the tapped hour becomes the start or the end. The
                        // minute options are re-enabled and darkened, then narrowed by
                        // applyMinuteRestrictions for that hour before the hour is drawn selected.
                        // Other hours lose their highlight unless they are in textLight1.
                        if (mode.equalsIgnoreCase("FROM")) {
                            for (int k = 0; k < hourOptions.size(); k++) {
                                if (hourViews[k].getId() == view.getId()) {
                                    fromHourIndex = k;
                                    fromHour = hourViews[fromHourIndex].getText().toString();
                                    fromChosen = true;

                                    fromTimeText.setText("");

                                    minute0Text.setEnabled(true);
                                    minute15Text.setEnabled(true);
                                    minute30Text.setEnabled(true);
                                    minute45Text.setEnabled(true);
                                    minute60Text.setEnabled(true);

                                    minute0Text.setClickable(true);
                                    minute15Text.setClickable(true);
                                    minute30Text.setClickable(true);
                                    minute45Text.setClickable(true);
                                    minute60Text.setClickable(true);

                                    minute0Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute15Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute30Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute45Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute60Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));

                                    minute0Text.setBackground(null);
                                    minute15Text.setBackground(null);
                                    minute30Text.setBackground(null);
                                    minute45Text.setBackground(null);
                                    minute60Text.setBackground(null);

                                    applyMinuteRestrictions(hourViews[index].getText().toString().trim(), mode, hourViews[index]);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        hourViews[k].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                        hourViews[k].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                                        hourViews[k].getBackground().setColorFilter(
                                                Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
                                    }
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        if (hourViews[k].getCurrentTextColor() != getResources().getColor(R.color.textLight1)) {
                                            hourViews[k].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                                            hourViews[k].setBackground(null);
                                        }
                                    }
                                }
                            }
                        } else {
                            for (int k = 0; k < hourOptions.size(); k++) {
                                if (hourViews[k].getId() == view.getId()) {
                                    toHourIndex = k;
                                    toHour = hourViews[toHourIndex].getText().toString();

                                    toTimeText.setText("");

                                    minute0Text.setEnabled(true);
                                    minute15Text.setEnabled(true);
                                    minute30Text.setEnabled(true);
                                    minute45Text.setEnabled(true);
                                    minute60Text.setEnabled(true);

                                    minute0Text.setClickable(true);
                                    minute15Text.setClickable(true);
                                    minute30Text.setClickable(true);
                                    minute45Text.setClickable(true);
                                    minute60Text.setClickable(true);

                                    minute0Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute15Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute30Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute45Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute60Text.setTextColor(getResources().getColor(R.color.textPrimaryDark));

                                    minute0Text.setBackground(null);
                                    minute15Text.setBackground(null);
                                    minute30Text.setBackground(null);
                                    minute45Text.setBackground(null);
                                    minute60Text.setBackground(null);

                                    applyMinuteRestrictions(hourViews[index].getText().toString().trim(), mode, hourViews[index]);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        hourViews[k].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                        hourViews[k].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                                        hourViews[k].getBackground().setColorFilter(
                                                Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
                                    }
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        if (hourViews[k].getCurrentTextColor() != getResources().getColor(R.color.textLight1)) {
                                            hourViews[k].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                                            hourViews[k].setBackground(null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                if (hourViews[i].getParent() != null) {
                    ((ViewGroup) hourViews[i].getParent()).removeView(hourViews[i]);
                }
                hourRow.addView(hourViews[i]);
            }

            // Each hour is made tappable and dark, and the minute options are greyed and disabled
            // until an hour is tapped. The restriction pass then greys and disables any hour with
            // no usable minute, such as the start hour on the start day when the start lies past
            // :45.
            if (hourViews != null) {
                for (int i = 0; i < hourViews.length; i++) {
                    hourViews[i].setClickable(true);
                    hourViews[i].setEnabled(true);
                    hourViews[i].setTextColor(getResources().getColor(R.color.textPrimaryDark));

                    minute0Text.setEnabled(false);
                    minute15Text.setEnabled(false);
                    minute30Text.setEnabled(false);
                    minute45Text.setEnabled(false);
                    minute60Text.setEnabled(false);

                    minute0Text.setClickable(false);
                    minute15Text.setClickable(false);
                    minute30Text.setClickable(false);
                    minute45Text.setClickable(false);
                    minute60Text.setClickable(false);

                    hourViews[i].setBackground(null);

                    minute0Text.setBackground(null);
                    minute15Text.setBackground(null);
                    minute30Text.setBackground(null);
                    minute45Text.setBackground(null);
                    minute60Text.setBackground(null);

                    minute0Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
                    minute15Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
                    minute30Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
                    minute45Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
                    minute60Text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));

                    // Runs once per hour with that hour's own label. The minute options it touches
                    // are already disabled and light, so only the hour views change visibly.
                    applyMinuteRestrictions(hourViews[i].getText().toString().trim(), mode, hourViews[i]);
                }
            }
        }
    }
}
