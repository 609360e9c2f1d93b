package com.torritra.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.content.Context;
import android.text.format.DateFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.torritra.api.ApiService2;
import com.torritra.agenda.DateAdapter;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.preview.R;
import com.torritra.reponsemodels.BusySlot;
import com.torritra.reponsemodels.ScheduleDate;
import com.torritra.api.ApiCallback;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.LoadingDialog;
import com.torritra.models.BodyParameterClass;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.helper.LocaleHelper;
import com.torritra.fragment.MeetingSlotFragment;
import com.torritra.binding.MeetingBinding;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.text.ParseException;

/**
 * Handles its own clicks, though onClick reacts only to the Apply button; the hour, minute,
 * toolbar and dialog views each get their own anonymous listeners. It also serves as the
 * date-selection callback, so every state change starts from one of these listeners or from a
 * network callback, all on the main thread.
 */
public class SetMeetingActivity extends AppCompatActivity
        implements View.OnClickListener, DateAdapter.DateSelectListener {

    /**
     * Set to this instance in onCreate and cleared in onDestroy only if it still points here. A
     * newer instance that has already replaced it is left in place. Code outside the activity can
     * reach the current screen's onDateSelected through this field without holding the activity
     * itself.
     */
    public static DateAdapter.DateSelectListener dateSelectListener;

    /**
     * The four minute cells (00, 15, 30 and 45) are single shared views, not one set per hour.
     * Every hour evaluation rewrites their enabled, clickable, color, background and tag state, so
     * what the user sees is whatever the last evaluation left behind. The tag text "clickable"
     * marks a busy quarter that may still be overbooked; selectMinute and showOverbookingDialog
     * read that tag.
     */
    private TextView minute0;
    /**
     * Set in the row build when the window start falls after minute 45 of an hour on the start
     * day, or when quarters 00, 15 and 30 are all busy with 30-minute slots. When it holds, all
     * four minute cells are disabled unless allHourSlotsEnabled also holds.
     */
    private boolean fullHourBlocked;
    private TextView minute15;
    /**
     * Set in the row build when the window starts between minute 16 and 30 of the start hour on
     * the start day. The 00 and 15 cells then keep their click handling but get the light text
     * color and the "clickable" tag.
     */
    private boolean halfHourBlocked;
    private TextView minute30;
    /**
     * Reset for each hour in the row build and set when a busy range that covers a quarter of that
     * hour ends at minute 45. It is read only for the last hour in hourOptions, where it clears a
     * busy 45 quarter so that hour is not treated as fully taken.
     */
    private boolean endsAt45;
    private TextView minute45;
    /**
     * Receives one TextView per hourOptions entry. fetchUserMeeting appends a first, inactive row
     * of 24 cells, and onDateSelected empties the row with removeAllViews before it adds the cells
     * for the chosen day.
     */
    private TableRow rowHour;
    private ImageView ivMeetingRules;
    /**
     * Panel with the meeting rules, shown and hidden by the rules icon in the toolbar.
     */
    private FrameLayout frameLayoutMain;
    private CardView cardMeetingSetting;
    private GeneralHelper generalHelper;
    private Toolbar toolbar;
    private Button btnApply;
    /**
     * Start as "HH:mm" text, built from selectedHour and selectedMinute, for example "09" and "30"
     * give "09:30". On Apply it is joined to displayDate and parsed with the preferred time zone.
     */
    private String meetingStartTime;
    private EditText etMeetingTitle;
    /**
     * End text derived from the start and selectedDuration. Its hour can lose its leading zero,
     * for example "9:30", which the lenient kk:mm parse on Apply still accepts.
     */
    private String meetingEndTime;
    private EditText etMeetingLocation;
    View viewMeetingA;
    WrapContentLinearLayoutManager llm;
    View viewMeetingI;
    View viewMeetingLA;
    View viewMeetingLI;
    TextInputLayout inputMeetingTitle;
    TextInputLayout inputMeetingLocation;
    private Date meetingDate;
    private TextView toolbarTitle;
    private LinearLayout linearEmpty;
    private TextView txtMonth;
    private ScrollView scrollSetMeet;
    private TextView txtSendMeet;
    private ImageView ivMeetingIcon;
    private TextView tvMeetingError;
    private RecyclerView dateRecycler;
    private RelativeLayout containerLayout;
    /**
     * Color string from the THEME_COLOR preference, loaded in onCreate before setupViews runs.
     * Every Color.parseColor call on it throws IllegalArgumentException if the stored text is not
     * a color that parseColor can read.
     */
    private String themeColor;
    /**
     * List position taken from the "position" extra. It is passed back unchanged to
     * meetingBinding.onMeetingRescheduled after a reschedule succeeds.
     */
    int position = 0;
    /**
     * The four flags that gate sending: dateChosen (a day was picked), hasStart (an hour was
     * picked), hasEnd (a minute was picked) and selectedDateProcess (the title is non-empty). The
     * Apply button is colored and the confirmation text shown only while all four hold. They are
     * Boolean objects but are never set to null, so unboxing them in conditions does not throw.
     */
    private Boolean dateChosen;
    private Boolean hasStart;
    private Boolean hasEnd;
    private Boolean selectedDateProcess;
    private String selectedUserId;
    /**
     * Name from the "firstname" extra, used in the toolbar title and in the confirmation text. It
     * starts as "" so the string formats never receive null when the extra is absent.
     */
    private String firstName;
    /**
     * Stays -1 and is handed unchanged to the DateAdapter constructor.
     */
    private int selectedSlotIndex;
    /**
     * From the "meetingTab" extra and passed back with onMeetingRescheduled, together with
     * position and meetingId.
     */
    private String meetingTab;
    /**
     * Day text of the window start, produced by generalHelper.getDateFromMillis with the preferred
     * zone. onDateSelected compares it as text with endDate and with the chosen day written as
     * dd/MM/yyyy to decide which hour range applies.
     */
    private String startDate;
    /**
     * Days shown in the date strip. populateDates clears and refills it on each call, and the same
     * list object is handed to the DateAdapter, so the adapter sees the list as it stands.
     */
    private ArrayList<ScheduleDate> dateList;
    /**
     * Stays -1 and is handed unchanged to the DateAdapter constructor.
     */
    private int dateIdForMeeting;
    private int selectedHourIndex;
    /**
     * The chosen day as "dd MMMM, yyyy" text, for example "05 March, 2024". It appears in the
     * confirmation message and is parsed again on Apply together with the start and end times.
     */
    private String displayDate;
    /**
     * Digits of the tapped hour label after normalizeDigits, so it keeps the label's two-character
     * padding, for example "09". Start and end text are built from it, and Integer.parseInt reads
     * it as a number.
     */
    private String selectedHour;
    /**
     * Working copy of the end hour. It starts from selectedHour and is incremented when a slot
     * runs into the next hour, being re-padded to two characters when it drops to one.
     */
    private String endHour;
    /**
     * One of "00", "15", "30" or "45", set in selectMinute. A zero minute is stored as "00" so the
     * start text always has two minute digits.
     */
    private String selectedMinute;
    /**
     * Slot length in minutes, taken from the first entry of the settings' slot-duration list. It
     * is -1 until the response arrives. 15 takes the quarter-hour paths; any other value takes the
     * half-hour paths, which show only the 00 and 30 cells.
     */
    private int selectedDuration;
    /**
     * Busy ranges as text millis with an isVenueAllocated flag. fetchUserMeeting replaces the list
     * with the server's when one is given, and every call of onDateSelected with auto allocation
     * active appends two ranges for the time outside the allowed hours. Both the tap handler and
     * the row build scan every entry, so the work per hour grows with its size.
     */
    private List<BusySlot> busySlots;
    private boolean isApiCalled;
    private boolean isDateSelected;
    private boolean isTimeSelected;
    private boolean isLocationSelected;
    private boolean isLoading;
    private boolean isRescheduled;
    /**
     * Daily meeting hours from the settings as "HH:mm" text, split on ':'. "" and "0" both count
     * as unset, and each auto-allocation branch needs both bounds set before it uses them.
     */
    private String busyStartTime;
    private String busyEndTime;
    private String filterStartTime;
    private String busyType;
    private String recurringFlag;
    private String rescheduleFlag;
    private String selectedUserProfile;
    /**
     * Only the value "YES" (in any case) lets a busy quarter count as allocated, and only when its
     * range also reports isVenueAllocated "YES"; allocated quarters are the ones offered for
     * overbooking. The default "0" leaves every busy quarter plainly blocked.
     */
    private String allowOverBooking;
    /**
     * Only "YES" turns on the use of busyStartTime and busyEndTime, both to limit the hour range
     * and to add the out-of-hours busy ranges; it also shows the room icon. The default "0" keeps
     * the booking window's own hours.
     */
    private String autoRoomAllocation;
    /**
     * Taken in onCreate from MeetingSlotFragment's static field and therefore possibly null;
     * submitMeeting checks it before calling onMeetingRescheduled.
     */
    private MeetingBinding meetingBinding;
    /**
     * Shared instance from ApiService2.getInstance, used for both requests on this screen.
     */
    private ApiService2 apiService;
    /**
     * Id of the person the meeting is with, from the "targetId" extra. It is sent as target both
     * in the settings request and in the meeting request, and stays null if the extra is absent.
     */
    private String targetId;
    /**
     * Id of an existing meeting, from the "meeting_id" extra. It is used only when rescheduleFlag
     * is "YES".
     */
    private String meetingId;
    private ImageView autoRoomIcon;
    private TableRow[] minuteRows;
    /**
     * selectedDateText and endTime hold the start and end of the booking window as text millis
     * from the settings response; endDate is the day text of endTime. onDateSelected needs
     * selectedDateText and endTime to be set, because it derives hours and minutes from both.
     */
    private String selectedDateText, endTime, endDate;
    /**
     * Hour numbers as unpadded strings. onCreate fills it with "0" to "23" for the first hour row,
     * and onDateSelected replaces it with a new list for the chosen day, for example "9" to "17".
     * Padding to two digits happens only in the labels.
     */
    private ArrayList<String> hourOptions = new ArrayList<String>();
    /**
     * Quarter suffixes for building probe times. Index j here matches switch cases 0 to 3, which
     * set the slot00 to slot45 flags in that order.
     */
    private String[] minuteOptions = new String[]{
            "00",
            "15",
            "30",
            "45"};
    /**
     * One label per hourOptions entry, whose view id is its index. The tap handler compares
     * v.getId() with these ids to find the tapped hour, and it reads this field when the tap
     * happens, so it always sees the array built last.
     */
    private TextView[] hourViews;

    /**
     * True when the chosen day is the window's last day. The tap handler then applies the
     * end-minute rules; otherwise it applies the start-minute rules. The single-day case in
     * onDateSelected does not assign it, so it keeps the value from the previous day, false on a
     * fresh screen.
     */
    private boolean endSelected;
    private boolean isAllDay;
    /**
     * Counts the range-and-quarter probes of the current hour in the row build; it is only
     * printed.
     */
    int hourPosition = 0;

    // Busy state of the 00, 15, 30 and 45 minute slots of an hour
    private boolean slot00Busy;
    private boolean slot15Busy;
    private boolean slot30Busy;
    private boolean slot45Busy;

    // Venue allocated for the busy 00, 15, 30 and 45 minute slots
    private boolean slot00Allocated;
    private boolean slot15Allocated;
    private boolean slot30Allocated;
    private boolean slot45Allocated;

    private boolean allHourSlotsEnabled;
    private boolean extraSlotBlocked;

    // Where the minute of the slot boundary falls within the selected hour
    private boolean minuteAtHour;
    private boolean minuteAt15;
    private boolean minuteBefore30;
    private boolean minuteAt30;
    private boolean minuteBefore45;
    private boolean minuteAt45;
    private boolean minuteAfter45;

    private boolean minuteAtHourAllowed;
    private boolean minuteAt15Allowed;
    private boolean minuteBefore30Allowed;
    private boolean minuteAt30Allowed;
    private boolean minuteBefore45Allowed;
    private boolean minuteAt45Allowed;
    private boolean minuteAfter45Allowed;

    /**
     * Gives the string fields an empty or "0" value and the index fields -1 before any lifecycle
     * call, so the equalsIgnoreCase calls and string formats that follow work without null checks,
     * and -1 stands for "nothing chosen".
     */
    public SetMeetingActivity() {
        Boolean initial = Boolean.FALSE;
        dateChosen = initial;
        hasStart = initial;
        hasEnd = initial;
        selectedDateProcess = initial;
        selectedUserId = "";
        firstName = "";
        selectedSlotIndex = -1;
        meetingTab = "";
        startDate = "";
        dateList = new ArrayList<>();
        dateIdForMeeting = -1;
        selectedHourIndex = -1;
        displayDate = "";
        selectedHour = "";
        endHour = "";
        selectedMinute = "";
        selectedDuration = -1;
        busySlots = new ArrayList<>();
        isApiCalled = false;
        isDateSelected = false;
        isTimeSelected = false;
        isLocationSelected = false;
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        isLoading = false;
        isRescheduled = false;
        busyStartTime = "";
        busyEndTime = "";
        filterStartTime = "";
        busyType = "";
        recurringFlag = "";
        rescheduleFlag = "";
        selectedUserProfile = "";
        // Both settings start at "0", which is not "YES", so overbooking and auto room allocation
        // stay off until the response overrides them.
        allowOverBooking = "0";
        autoRoomAllocation = "0";
    }

    /**
     * Binds the views, colors them with the theme, installs all listeners and then starts the
     * settings request. It needs generalHelper and themeColor, plus firstName for the toolbar
     * title, to be set beforehand, which onCreate does before calling it.
     */
    private void setupViews() {

        toolbar = findViewById(R.id.toolbar_meeting);
        txtMonth = findViewById(R.id.tvMonthInfo);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        txtSendMeet = findViewById(R.id.tvSendMeeting);
        ivMeetingRules = toolbar.findViewById(R.id.ivMeetingRules);
        frameLayoutMain = findViewById(R.id.frameLayoutMain);
        cardMeetingSetting = findViewById(R.id.cardMeetinSeetting);

        // Each tap of the rules icon flips the rules panel between GONE and VISIBLE.
        ivMeetingRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (frameLayoutMain.getVisibility() == View.GONE) {
                    frameLayoutMain.setVisibility(View.VISIBLE);
                } else {
                    frameLayoutMain.setVisibility(View.GONE);
                }


            }
        });

        btnApply = findViewById(R.id.btnApply);
        btnApply.setOnClickListener(this);

        etMeetingTitle = findViewById(R.id.etMeetingTitle);
        etMeetingLocation = findViewById(R.id.etMeetingLocation);
        // Title and location stay disabled here; they are enabled again once a minute is chosen in
        // selectMinute, or by some of the hour-tap branches.
        txtMonth.setTextColor(Color.parseColor(themeColor));
        etMeetingTitle.setEnabled(false);

        etMeetingLocation.setEnabled(false);

        viewMeetingA = findViewById(R.id.viewMeetingActive);
        viewMeetingI = findViewById(R.id.viewMeetingInactive);
        viewMeetingLA = findViewById(R.id.viewMeetingLocationActive);
        viewMeetingLI = findViewById(R.id.viewMeetingLocationInactive);
        inputMeetingTitle = findViewById(R.id.inputMeetingTitle);
        inputMeetingLocation = findViewById(R.id.inputMeetingLocation);

        ivMeetingIcon = findViewById(R.id.ivMeetingIcon);
        autoRoomIcon = findViewById(R.id.ivAutoRoom);
        tvMeetingError = findViewById(R.id.tvMeetingError);
        linearEmpty = findViewById(R.id.linearEmpty);

        scrollSetMeet = findViewById(R.id.scrollSetMeet);

        // Only the active underlines get the theme color, and the text cursor and input layout
        // take the same color; the inactive underlines keep their layout color.
        viewMeetingA.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        generalHelper.setCursorColor(etMeetingTitle, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        generalHelper.setInputLayoutColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)),
                inputMeetingTitle);

        viewMeetingLA.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        generalHelper.setCursorColor(etMeetingLocation, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        generalHelper.setInputLayoutColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)),
                inputMeetingLocation);

        // One animation object is shared by both fields and restarted on whichever underline
        // becomes visible.
        final Animation scale = AnimationUtils.loadAnimation(this, R.anim.scale_text);
        // Focus gain shows the active underline and hides the inactive one; focus loss does the
        // opposite. Each swap plays the scale animation.
        etMeetingTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    viewMeetingI.setVisibility(View.GONE);
                    viewMeetingA.setVisibility(View.VISIBLE);
                    viewMeetingA.startAnimation(scale);
                } else {
                    viewMeetingI.setVisibility(View.VISIBLE);
                    viewMeetingA.setVisibility(View.GONE);
                    viewMeetingI.startAnimation(scale);
                }
            }
        });

        etMeetingLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    viewMeetingLI.setVisibility(View.GONE);
                    viewMeetingLA.setVisibility(View.VISIBLE);
                    viewMeetingLA.startAnimation(scale);
                } else {
                    viewMeetingLI.setVisibility(View.VISIBLE);
                    viewMeetingLA.setVisibility(View.GONE);
                    viewMeetingLI.startAnimation(scale);
                }
            }
        });

        // Re-evaluated on every edit of the title, so typing the first character after date, hour
        // and minute are set is enough to light up Apply and show the confirmation.
        etMeetingTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // selectedDateProcess is true for any non-empty title, including one of spaces
                // only. Enabling the button below and the Apply handler both look at the trimmed
                // title instead.
                String editTitle = etMeetingTitle.getText().toString();
                if (editTitle.equalsIgnoreCase("") || editTitle == null || editTitle.isEmpty()) {
                    selectedDateProcess = false;
                } else {
                    selectedDateProcess = true;
                }

                // With all four flags set, this rebuilds start and end text exactly as
                // selectMinute does, so the values stay current whichever of the two ran last.
                if (dateChosen &&
                        hasStart &&
                        hasEnd &&
                        selectedDateProcess
                ) {
                    btnApply.setTextColor(Color.WHITE);
                    btnApply.setBackgroundColor(Color.parseColor(themeColor));
                    txtSendMeet.setVisibility(View.VISIBLE);

                    // For example, selectedHour "09" and selectedMinute "15" give "09:15".
                    meetingStartTime = selectedHour + ":" + selectedMinute;
                    endHour = selectedHour;

                    // End time is the start time plus the selected duration (15 or 30 minutes)
                    if (selectedDuration == 15) {

                        // Quarter slots that do not start at 45 stay in the same hour: "09:15"
                        // gives 15 + 15 and "9:30", because parseInt drops the hour's zero.
                        // Starting at 45 moves to the next hour: "09:45" gives "10:00", and
                        // "23:45" gives "24:00".
                        if (!selectedMinute.equalsIgnoreCase("45")) {
                            meetingEndTime = Integer.parseInt(endHour) + ":" +
                                    (Integer.parseInt(selectedMinute) + 15);
                        } else {
                            endHour = String.valueOf(Integer.parseInt(endHour) + 1);
                            if (endHour.length() == 1) {
                                endHour = "0" + endHour;
                            }
                            meetingEndTime = Integer.parseInt(endHour) + ":00";
                        }
                    } else {
                        // Half-hour slots starting at 00 stay in the hour: "09:00" gives "9:30".
                        // Only the 00 and 30 cells are visible for half-hour slots, so the minute
                        // here is "00" or "30".
                        if (!selectedMinute.equalsIgnoreCase("30")) {
                            meetingEndTime = Integer.parseInt(endHour) + ":" +
                                    (Integer.parseInt(selectedMinute) + 30);
                        } else {
                            // Starting at 30 moves to the next hour, and this branch keeps
                            // endHour's padding: "08:30" gives "09:00", and "23:30" gives "24:00".
                            endHour = String.valueOf(Integer.parseInt(endHour) + 1);
                            if (endHour.length() == 1) {
                                endHour = "0" + endHour;
                            }
                            meetingEndTime = endHour + ":00";
                        }
                    }

                    System.out.println("Something with meeting date and time - " +
                            (displayDate + " " +
                                    meetingStartTime + " End - " + meetingEndTime));


                    // The message uses firstName, the start time and displayDate; the end time is
                    // not part of it.
                    String timeToSend = getResources().getString(
                            R.string.send_meeting_to_msg,
                            firstName,
                            meetingStartTime,
                            displayDate
                    );

                    txtSendMeet.setText(timeToSend);

                    // The button is colored above for any non-empty title but enabled only for one
                    // that is non-empty after trimming.
                    if (!etMeetingTitle.getText().toString().trim().isEmpty()) {
                        btnApply.setEnabled(true);
                    }

                } else {
                    // When a flag is missing the button is greyed but not disabled here; the
                    // checks in onClick still decide whether anything is sent.
                    txtSendMeet.setVisibility(View.INVISIBLE);
                    btnApply.setTextColor(getResources().getColor(R.color.textLight1));
                    btnApply.setBackgroundColor(Color.parseColor("#33999999"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The toolbar title names the person through the setup_meeting_with_msg format.
        String title = getResources().getString(R.string.setup_meeting_with_msg, firstName);
        toolbarTitle.setText(title);

        toolbar.setBackgroundColor(Color.parseColor(themeColor));
        setSupportActionBar(toolbar);

        // The back arrow is tinted white for the themed toolbar; tapping it closes the screen with
        // the slide_close exit animation.
        Drawable back = getResources().getDrawable(R.drawable.ic_arrow_back);
        back.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, R.anim.slide_close);
            }
        });

        // The location block is shown or hidden later, depending on whether the settings allow
        // attendees to add a location.
        dateRecycler = findViewById(R.id.recycleSelectDate);
        containerLayout = findViewById(R.id.relLocation);

        minute0 = findViewById(R.id.tvMinutes0);
        minute15 = findViewById(R.id.tvMinutes15);
        minute30 = findViewById(R.id.tvMinute30);
        minute45 = findViewById(R.id.tvMinutes45);
        rowHour = findViewById(R.id.rowHour);

        // Labels go through localizeDigits so they match the digits used in the hour labels.
        minute0.setText(generalHelper.localizeDigits("00"));
        minute15.setText(generalHelper.localizeDigits("15"));
        minute30.setText(generalHelper.localizeDigits("30"));
        minute45.setText(generalHelper.localizeDigits("45"));

        // Each cell starts disabled but clickable. A disabled view takes the touch without calling
        // its OnClickListener, so selectMinute runs only for cells that a later step enables.
        minute0.setEnabled(false);
        minute0.setClickable(true);
        minute0.setTextColor(getResources().getColor(R.color.textLight));

        minute15.setEnabled(false);
        minute15.setClickable(true);
        minute15.setTextColor(getResources().getColor(R.color.textLight));

        minute30.setEnabled(false);
        minute30.setClickable(true);
        minute30.setTextColor(getResources().getColor(R.color.textLight));

        minute45.setEnabled(false);
        minute45.setClickable(true);
        minute45.setTextColor(getResources().getColor(R.color.textLight));

        minute0.setBackground(null);
        minute15.setBackground(null);
        minute30.setBackground(null);
        minute45.setBackground(null);

        // A horizontal, non-reversed layout manager makes the date strip scroll sideways.
        llm = new WrapContentLinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false
        );

        dateRecycler.setLayoutManager(llm);

        // Each cell passes its own minute value to selectMinute, which does the highlighting and
        // the time computation.
        minute0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMinute(0);
            }
        });

        minute15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMinute(15);
            }
        });

        minute30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMinute(30);
            }
        });

        minute45.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMinute(45);
            }
        });

        // The request runs last, so every view the response handler touches has already been
        // bound.
        fetchUserMeeting();
    }

    // Confirmation dialog for overbooking the selected slot
    private void showOverbookingDialog(TextView cell, String selection) {
        // Shows a full-screen dialog asking whether to book over a busy slot. cell is the hour or
        // minute view that was tapped, and selection is "hourSelection" or "minSelection", which
        // decides what Cancel undoes. Both buttons take the theme color.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_meeting_overbooking_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button btnOkay = (Button) dialog.findViewById(R.id.btnOkay);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnOkay.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        btnCancel.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        dialog.show();

        // Cancel puts the dotted background back on the cell. For an hour it disables every minute
        // cell tagged "clickable", so only free quarters stay usable. For a minute it clears
        // hasEnd and greys Apply, so a minute has to be chosen again.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cell.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                if (selection.equalsIgnoreCase("hourSelection")) {
                    if (minute0.getTag() != null && minute0.getTag().toString().equalsIgnoreCase("clickable")){
                        minute0.setClickable(false);
                        minute0.setEnabled(false);
                    }
                    if (minute15.getTag() != null && minute15.getTag().toString().equalsIgnoreCase("clickable")) {
                        minute15.setClickable(false);
                        minute15.setEnabled(false);
                    }
                    if (minute30.getTag() != null && minute30.getTag().toString().equalsIgnoreCase("clickable")) {
                        minute30.setClickable(false);
                        minute30.setEnabled(false);
                    }
                    if (minute45.getTag() != null && minute45.getTag().toString().equalsIgnoreCase("clickable")) {
                        minute45.setClickable(false);
                        minute45.setEnabled(false);
                    }
                }
                if (selection.equalsIgnoreCase("minSelection")) {
                    hasEnd = false;
                    btnApply.setEnabled(false);
                    txtSendMeet.setVisibility(View.INVISIBLE);
                    btnApply.setTextColor(getResources().getColor(R.color.textLight1));
                    btnApply.setBackgroundColor(Color.parseColor("#33999999"));
                }
                dialog.dismiss();

            }
        });

        // Okay draws the theme circle on the cell as the selection and enables every minute cell
        // tagged "clickable", which makes the overbookable quarters choosable. The cell's text
        // turns white, and selectMinute treats white text as the old selection on the next pick.
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cell.setTextColor(getResources().getColor(R.color.white));
                cell.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                cell.getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
                if (minute0.getTag() != null && minute0.getTag().toString().equalsIgnoreCase("clickable")){
                    minute0.setClickable(true);
                    minute0.setEnabled(true);
                }
                if (minute15.getTag() != null && minute15.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute15.setClickable(true);
                    minute15.setEnabled(true);
                }
                if (minute30.getTag() != null && minute30.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute30.setClickable(true);
                    minute30.setEnabled(true);
                }
                if ( minute45.getTag() != null && minute45.getTag().toString().equalsIgnoreCase("clickable")){
                    minute45.setClickable(true);
                    minute45.setEnabled(true);
                }
            }
        });
    }

    private void submitMeeting(String dateDay, String startTime, String endTime, String meetingMessage, String meetingDuration, String selectedTime, String data) {
        // Without a connection nothing is sent and no message appears. dateDay, startTime and
        // endTime are millis text; meetingMessage is the title; selectedTime is sent as the
        // target, and data as the slot count.
        if (NetworkUtil.isConnected(this)) {
            // A loader that cannot be cancelled stays up until one of the two callbacks dismisses
            // it.
            LoadingDialog dialog = new LoadingDialog(this, false);
            dialog.show();
            dialog.setCancelable(false);
            BodyParameterClass parameterClass = new BodyParameterClass(generalHelper);
            parameterClass.meetingDate = dateDay;
            parameterClass.meetingStartTime = startTime;
            parameterClass.meetingEndTime = endTime;
            parameterClass.message = meetingMessage;
            parameterClass.slotDuration = meetingDuration;
            parameterClass.target = selectedTime;
            parameterClass.numberOfSlots = data;
            // Location is sent only when it is non-blank after trimming; otherwise the field keeps
            // whatever BodyParameterClass set.
            if (!etMeetingLocation.getText().toString().trim().isEmpty()) {
                parameterClass.meetingLocation = etMeetingLocation.getText().toString().trim();
            }
            // Only a "reschedule" extra equal to "YES" turns the request into a reschedule;
            // rescheduleFlag starts as "" when the extra is absent.
            if (rescheduleFlag.equalsIgnoreCase("YES")) {
                parameterClass.status = "RESCHEDULE";
                // meetingId is sent as the meeting id and is also passed to
                // onMeetingRescheduled.
                parameterClass.meetingId = meetingId;
            }
            // Posted to the "send_meeting" call through the shared ApiService2 instance.
            apiService.callApi(this, "send_meeting", parameterClass, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse mainResponse) {
                    // A null response shows nothing. On status 200 the server message appears in a
                    // snackbar, a reschedule is reported to the binding and the screen finishes.
                    // Any other status shows the message and leaves the screen open, so the user
                    // can change the slot and try again.
                    if (mainResponse != null) {
                        if (mainResponse.getStatus() == 200) {
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                            generalHelper.showSnackbar(null, mainResponse.getMessage());
                            // The binding is told about the reschedule before finish(), using the
                            // same position, meetingId and meetingTab the screen was opened
                            // with.
                            if (rescheduleFlag.equalsIgnoreCase("YES")) {
                                if (meetingBinding != null) {
                                    meetingBinding.onMeetingRescheduled(position, meetingId, meetingTab);
                                }
                            }
                            finish();
                        } else {
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                            generalHelper.showSnackbar(null, mainResponse.getMessage());
                        }
                    }
                    // Both callbacks dismiss the loader. Any exception thrown by the check or the
                    // dismiss, for example once finish() has run, is only printed.
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A failed call only closes the loader; the user sees no message and the selection
                // stays as it was.
                @Override
                public void onError(String message) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    } // Sending the meeting request on the basis of target

    /**
     * Loads the meeting settings and busy state for targetId and builds the hour row. It
     * does nothing without a connection.
     */
    private void fetchUserMeeting() {
        // Without a connection the screen keeps its initial state: cells disabled and no dates in
        // the strip.
        if (NetworkUtil.isConnected(this)) {
            LoadingDialog dialog = new LoadingDialog(this, false);
            dialog.setCancelable(false);
            dialog.show();
            BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
            // The request carries only the target; BodyParameterClass fills in its other fields
            // from generalHelper.
            bodyParameterClass.target = targetId;
            apiService.callApi(this, "user_meeting", bodyParameterClass, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse mainResponse) {
                    // The picker is shown only when can_meet is "YES" and busy is present and not
                    // "YES". A busy value of "YES" shows the empty panel, while a null busy value
                    // changes nothing on screen.
                    if (mainResponse != null) {
                        if (mainResponse.getStatus() == 200) {
                            if (mainResponse.getData() != null) {
                                if (mainResponse.getData().getCan_meet().equalsIgnoreCase("YES")) {
                                    if (mainResponse.getData().getBusy() != null) {
                                        if (mainResponse.getData().getBusy().equalsIgnoreCase("YES")) {
                                            linearEmpty.setVisibility(View.VISIBLE);
                                            scrollSetMeet.setVisibility(View.GONE);
                                            btnApply.setVisibility(View.GONE);
                                            txtSendMeet.setVisibility(View.GONE);
                                        } else {
                                            linearEmpty.setVisibility(View.GONE);
                                            btnApply.setVisibility(View.VISIBLE);
                                            txtSendMeet.setVisibility(View.VISIBLE);
                                            scrollSetMeet.setVisibility(View.VISIBLE);
                                            // These two times bound the booking window; startDate
                                            // and endDate are their day texts in the preferred
                                            // zone, used later to tell the first, last and middle
                                            // days apart.
                                            if (mainResponse.getData().getStart_time_milli() != null) {
                                                selectedDateText = mainResponse.getData().getStart_time_milli();
                                                startDate = generalHelper.getDateFromMillis(selectedDateText, generalHelper.getPreference(Utility.TIMEZONE));
                                            }
                                            if (mainResponse.getData().getEnd_time_milli() != null) {
                                                endTime = mainResponse.getData().getEnd_time_milli();
                                                endDate = generalHelper.getDateFromMillis(endTime, generalHelper.getPreference(Utility.TIMEZONE));
                                            }
                                            System.out.println("Something with state date day -- " + startDate + " and end date day -- " + endDate);
                                            if (mainResponse.getData().getMeetingSettings() != null) {
                                                if (mainResponse.getData().getMeetingSettings().getAttendeeCanAddLocation() != null) {
                                                    if (!mainResponse.getData().getMeetingSettings().getAttendeeCanAddLocation().isEmpty()) {
                                                        if (mainResponse.getData().getMeetingSettings().getAttendeeCanAddLocation().equalsIgnoreCase("YES")) {
                                                            containerLayout.setVisibility(View.VISIBLE);
                                                        } else {
                                                            containerLayout.setVisibility(View.GONE);
                                                        }
                                                    } else {
                                                        containerLayout.setVisibility(View.GONE);
                                                    }
                                                } else {
                                                    containerLayout.setVisibility(View.GONE);
                                                }

                                                // Only the first slot duration in the list is used.
                                                // It must be numeric text, because Integer.parseInt
                                                // throws otherwise.
                                                if (mainResponse.getData().getMeetingSettings().getSlotDuration() != null) {
                                                    if (!mainResponse.getData().getMeetingSettings().getSlotDuration().isEmpty()) {
                                                        selectedDuration = Integer.parseInt(mainResponse.getData().getMeetingSettings().getSlotDuration().get(0));
                                                    }
                                                }
                                                if (mainResponse.getData().getMeetingSettings().getAllowOverBooking() != null) {
                                                    allowOverBooking = mainResponse.getData().getMeetingSettings().getAllowOverBooking();
                                                }
                                                if (mainResponse.getData().getMeetingSettings().getAutoRoomAllocation() != null) {
                                                    autoRoomAllocation = mainResponse.getData().getMeetingSettings().getAutoRoomAllocation();
                                                }
                                                // Empty values are skipped, so busyStartTime and
                                                // busyEndTime keep "" and the auto-allocation
                                                // branches in onDateSelected stay off for that
                                                // bound.
                                                if (mainResponse.getData().getMeetingSettings().getMeetingStartTime() != null) {
                                                    if (!mainResponse.getData().getMeetingSettings().getMeetingStartTime().isEmpty()) {
                                                        busyStartTime = mainResponse.getData().getMeetingSettings().getMeetingStartTime();
                                                    }
                                                }
                                                if (mainResponse.getData().getMeetingSettings().getMeetingEndTime() != null) {
                                                    if (!mainResponse.getData().getMeetingSettings().getMeetingEndTime().isEmpty()) {
                                                        busyEndTime = mainResponse.getData().getMeetingSettings().getMeetingEndTime();
                                                    }
                                                }
                                            }
                                            // The room icon follows the auto-allocation setting.
                                            if (autoRoomAllocation.equalsIgnoreCase("YES")) {
                                                autoRoomIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                autoRoomIcon.setVisibility(View.GONE);
                                            }

                                            // Quarter slots show all four minute cells; any other
                                            // duration shows only 00 and 30.
                                            if (selectedDuration == 15) {
                                                minute0.setVisibility(View.VISIBLE);
                                                minute15.setVisibility(View.VISIBLE);
                                                minute30.setVisibility(View.VISIBLE);
                                                minute45.setVisibility(View.VISIBLE);
                                            } else {
                                                minute0.setVisibility(View.VISIBLE);
                                                minute15.setVisibility(View.GONE);
                                                minute30.setVisibility(View.VISIBLE);
                                                minute45.setVisibility(View.GONE);
                                            }
                                            // The server's list replaces the current one only when
                                            // present; otherwise the list from the constructor,
                                            // empty, stays.
                                            if (mainResponse.getData().getBusySlots() != null) {
                                                busySlots = mainResponse.getData().getBusySlots();
                                            }
                                            // Fills the strip from the window start to the window
                                            // end. The "SETMEETING" pattern is passed on to the
                                            // DateAdapter unchanged.
                                            populateDates("SETMEETING", selectedDateText, endTime);
                                            // Both arrays are sized from hourOptions and
                                            // dateList as they stand after populateDates.
                                            // Their length matches those lists at this moment
                                            // only.
                                            hourViews = new TextView[hourOptions.size()];
                                            minuteRows = new TableRow[dateList.size()];
                                            // hourOptions still holds "0" to "23" from onCreate,
                                            // so this builds 24 inactive cells whose listeners do
                                            // nothing; choosing a date replaces them with live
                                            // cells.
                                            for (int i = 0; i < hourOptions.size(); i++) {
                                                hourViews[i] = new TextView(getApplicationContext());
                                                hourViews[i].setGravity(Gravity.CENTER);
                                                TableRow.LayoutParams params = new TableRow.LayoutParams(generalHelper.dpToPx(getApplicationContext(), 36), generalHelper.dpToPx(getApplicationContext(), 36));
                                                params.setMargins(generalHelper.dpToPx(getApplicationContext(), 0), 0, generalHelper.dpToPx(getApplicationContext(), 20), 0);
                                                hourViews[i].setTextSize(16.0f);
                                                hourViews[i].setId(i);
                                                // Single-character labels get a leading "0", for
                                                // example "7" becomes "07", matching the two-digit
                                                // hour text used in later comparisons.
                                                hourViews[i].setText(generalHelper.localizeDigits(hourOptions.get(i)).length() == 1 ? "0" + generalHelper.localizeDigits(hourOptions.get(i)) : generalHelper.localizeDigits(hourOptions.get(i)));
                                                hourViews[i].setLayoutParams(params);
                                                hourViews[i].setEnabled(false);
                                                hourViews[i].setClickable(false);
                                                hourViews[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
                                                hourViews[i].setBackground(null);
                                                hourViews[i].setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                });
                                                // Cells are appended; this method does not remove
                                                // children already in rowHour.
                                                rowHour.addView(hourViews[i]);
                                            }
                                        }
                                    }
                                } else {
                                    // Meetings are not allowed: show the disabled state
                                    linearEmpty.setVisibility(View.VISIBLE);
                                    scrollSetMeet.setVisibility(View.GONE);
                                    btnApply.setVisibility(View.GONE);
                                    txtSendMeet.setVisibility(View.GONE);
                                    ivMeetingIcon.setImageDrawable(getResources().getDrawable(R.drawable.meeting_disabled));
                                    if (mainResponse.getMessage() != null) {
                                        tvMeetingError.setText(mainResponse.getMessage());
                                    } else {
                                        tvMeetingError.setText(getResources().getString(R.string.meeting_disable));
                                    }
                                }
                            }
                        } else {
                            // A non-200 status shows the server message; the loader is dismissed
                            // below either way.
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                            generalHelper.showSnackbar(null, mainResponse.getMessage());
                        }
                    }
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }  // For getting information related to meeting , schedule slots , days , etc.

    public void populateDates(String pattern, String start, String end) {

        // Rebuilds dateList from the window given as start and end text millis, and installs a new
        // DateAdapter whenever at least one day is left.
        dateList.clear();

        // If start or end is null or empty, the list stays cleared and neither the adapter nor any
        // layout visibility changes.
        if (start != null && end != null && !start.isEmpty() && !end.isEmpty()) {

            List<Date> dates = new ArrayList<>();

            TimeZone timeZone = TimeZone.getDefault();
            String eventTime = timeZone.getID();
            // A null result from getDatesBetween leaves dates empty, which leads to the no-dates
            // panel below.
            if (generalHelper.getDatesBetween(this, start, end) != null) {
                dates = generalHelper.getDatesBetween(this, start, end);
            }

            List<Date> tabDateList = new ArrayList<>();

            for (int i = 0; i < dates.size(); i++) {

                // Keeps days that fall on today by formatDate, or whose time is after the current
                // time. For a window running from yesterday to next week, yesterday is dropped.
                if (generalHelper.formatDate(dates.get(i)).equalsIgnoreCase(generalHelper.formatDate(new Date())) || dates.get(i).getTime() > generalHelper.getCurrentTimeMillis()) {
                    ScheduleDate scheduleDate = new ScheduleDate();

                    scheduleDate = new ScheduleDate();

                    TimeZone tz = TimeZone.getTimeZone(generalHelper.getPreference(Utility.TIMEZONE));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dates.get(i).getTime());

                    // tabDateList collects only these in-range days, separate from the padding
                    // days added next.
                    tabDateList.add(calendar.getTime());
                    scheduleDate.setDateMeeting(calendar.getTime());
                    scheduleDate.setDateSelected("NO");

                    dateList.add(scheduleDate);

                }
            }

            // get missing dates if total dates in range are less than 7
            if (dateList.size() > 0 && dateList.size() < 7) {

                // For example, three days left in range give four padding days, each 86,400,000 ms
                // (24 hours) after the previous one, so the strip always shows at least seven
                // days.
                int countMissing = 7 - dateList.size();
                long newDate = dateList.get(dateList.size() - 1).getDateMeeting().getTime();

                for (int i = 0; i < countMissing; i++) {
                    newDate = newDate + 86400000;
                    ScheduleDate scheduleDate = new ScheduleDate();
                    scheduleDate.setDateMeeting(new Date(newDate));
                    scheduleDate.setDateSelected("NO");
                    dateList.add(scheduleDate);
                }
            }

            if (dateList.size() > 0) {

                // The header reads like "March '24": the month name uses the language-code
                // preference, and the two-digit year passes through formatNumber.
                SimpleDateFormat df = new SimpleDateFormat("MMMM", new Locale(generalHelper.getPreference("selected_language_code")));
                String monthText = df.format(dateList.get(0).getDateMeeting());

                String yearText = (String) DateFormat.format("yy", dateList.get(0).getDateMeeting());
                yearText = generalHelper.formatNumber(yearText);

                txtMonth.setText("" + monthText + " '" + yearText);

                // tabDateList holds only the in-range dates. The padding days added above are only
                // in dateList.
                DateAdapter myDatesAdapter = new DateAdapter(
                        getApplicationContext(),
                        dateList,
                        dateIdForMeeting,
                        selectedSlotIndex,
                        pattern,tabDateList);

                // The adapter is replaced on every call, so any earlier selection shown in the
                // strip is not carried over.
                dateRecycler.setAdapter(myDatesAdapter);
                // show other layout in no meetings case
            } else {
                // No day left means nothing can be booked: the picker, Apply and the confirmation
                // are hidden and meeting_set_err_msg is shown.
                linearEmpty.setVisibility(View.VISIBLE);
                scrollSetMeet.setVisibility(View.GONE);
                btnApply.setVisibility(View.GONE);
                txtSendMeet.setVisibility(View.GONE);
                tvMeetingError.setText(getResources().getString(R.string.meeting_set_err_msg));
            }

        }

    }

    //task for selecting minute
    public void selectMinute(int omgMinute) {

        // Highlights the chosen cell, resets the other three, records selectedMinute and, once
        // date, hour and title are in place, computes the times and enables Apply. The SDK check
        // wraps only the styling; the state updates after it run on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (omgMinute == 0) {
                // A cell tagged "clickable" is a busy quarter that may be overbooked, so it opens
                // the dialog instead of being highlighted; Okay draws the circle. The dialog does
                // not pause this method: hasEnd and the times below are set right away, and Cancel
                // clears hasEnd later.
                if (minute0.getTag() != null && minute0.getTag().toString().equalsIgnoreCase("clickable")) {
                    showOverbookingDialog(minute0, "minSelection");
                } else {
                    minute0.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                    minute0.getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
                }
                // The unchosen cells keep the dotted background if they are overbookable and lose
                // any background otherwise, so at most one cell shows the selection circle.
                if (minute15.getTag() != null && minute15.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute15.setBackground(null);
                }
                if (minute30.getTag() != null && minute30.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute30.setBackground(null);
                }
                if (minute45.getTag() != null && minute45.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute45.setBackground(null);
                }

                // A cell still in white text carries the previous selection, so it goes back to
                // the dark text color.
                if (minute15.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute15.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
                if (minute30.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute30.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
                if (minute45.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute45.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }

            } else if (omgMinute == 15) {
                if (minute15.getTag() != null && minute15.getTag().toString().equalsIgnoreCase("clickable")) {
                    showOverbookingDialog(minute15, "minSelection");
                } else {
                    minute15.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                    minute15.getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
                }
                if (minute0.getTag() != null && minute0.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute0.setBackground(null);
                }
                if (minute30.getTag() != null && minute30.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute30.setBackground(null);
                }
                if (minute45.getTag() != null && minute45.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute45.setBackground(null);
                }

                if (minute0.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute0.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
                if (minute30.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute30.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
                if (minute45.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute45.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }

            } else if (omgMinute == 30) {
                if (minute30.getTag() != null && minute30.getTag().toString().equalsIgnoreCase("clickable")) {
                    showOverbookingDialog(minute30, "minSelection");
                } else {
                    minute30.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                    minute30.getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
                }
                if (minute0.getTag() != null && minute0.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute0.setBackground(null);
                }
                if (minute15.getTag() != null && minute15.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute15.setBackground(null);
                }
                if (minute45.getTag() != null && minute45.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute45.setBackground(null);
                }

                if (minute0.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute0.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
                if (minute15.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute15.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
                if (minute45.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute45.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }

            } else if (omgMinute == 45) {
                if (minute45.getTag() != null && minute45.getTag().toString().equalsIgnoreCase("clickable")) {
                    showOverbookingDialog(minute45, "minSelection");
                } else {
                    minute45.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                    minute45.getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
                }
                if (minute0.getTag() != null && minute0.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute0.setBackground(null);
                }
                if (minute15.getTag() != null && minute15.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute15.setBackground(null);
                }
                if (minute30.getTag() != null && minute30.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute30.setBackground(null);
                }

                if (minute0.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute0.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
                if (minute15.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute15.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
                if (minute30.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute30.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
            }
        }

        // hasEnd is set even while an overbooking dialog is open; Cancel resets it.
        hasEnd = true;
        // For example, 0 becomes "00" and 15 becomes "15", so the start text always has two minute
        // digits.
        selectedMinute = omgMinute == 0 ? "00" : String.valueOf(omgMinute);
        if (dateChosen && hasStart && hasEnd && selectedDateProcess) {
            btnApply.setTextColor(Color.WHITE);
            btnApply.setBackgroundColor(Color.parseColor(themeColor));
            txtSendMeet.setVisibility(View.VISIBLE);

            // For example, hour "10" and minute "15" give the start "10:15".
            meetingStartTime = selectedHour + ":" + selectedMinute;
            endHour = selectedHour;
            String minText = "00";
            if (selectedDuration == 15) {
                if (!selectedMinute.equalsIgnoreCase("45"))
                    meetingEndTime = Integer.parseInt(endHour) + ":" + (Integer.parseInt(selectedMinute) + 15);
                else {
                    endHour = String.valueOf(Integer.parseInt(endHour) + 1);
                    if (endHour.length() == 1)
                        endHour = "0" + endHour;
                    // The zero padding added to endHour is dropped by parseInt, so the end hour
                    // has no leading zero. For example "08" at 45 gives endHour "09" and
                    // meetingEndTime "9:00", while meetingStartTime stays "08:45".
                    meetingEndTime = Integer.parseInt(endHour) + ":" + minText;
                }
            } else {
                // Half-hour slots: "10:00" gives "10:30", and "10:30" moves to the next hour and
                // gives "11:00".
                if (!selectedMinute.equalsIgnoreCase("30"))
                    meetingEndTime = Integer.parseInt(endHour) + ":" + (Integer.parseInt(selectedMinute) + 30);
                else {
                    endHour = String.valueOf(Integer.parseInt(endHour) + 1);
                    if (endHour.length() == 1)
                        endHour = "0" + endHour;
                    meetingEndTime = Integer.parseInt(endHour) + ":" + minText;
                }
            }
            System.out.println("Something with final end time -- " + meetingEndTime);
            // The confirmation text uses the start time and date only; meetingEndTime is not part of
            // it.
            String dummyText = getResources().getString(R.string.send_meeting_to_msg, firstName, meetingStartTime, displayDate);
            txtSendMeet.setText(dummyText);
            // Apply is enabled here without the trimmed-title check the watcher uses; onClick
            // still rejects a blank title.
            btnApply.setEnabled(true);
        } else {
            txtSendMeet.setVisibility(View.INVISIBLE);
            btnApply.setTextColor(getResources().getColor(R.color.textLight1));
            btnApply.setBackgroundColor(Color.parseColor("#33999999"));
        }

        // Choosing a minute unlocks title and location; onDateSelected and each hour tap lock them
        // again.
        etMeetingTitle.setEnabled(true);
        etMeetingLocation.setEnabled(true);
        etMeetingTitle.setClickable(true);
        etMeetingLocation.setClickable(true);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with LocaleHelper.setLocale, so resources and formats follow
        // the chosen app language from the start.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onDateSelected(boolean isAvailable, Date date, int position, String via) {
        // Ignores unavailable days and null dates. Otherwise it resets the whole selection, works
        // out hourOptions for this day, adds the out-of-hours busy ranges, rebuilds the hour row
        // and evaluates each hour. via is only printed, and position is not used.
        if (isAvailable && date != null) {

            // Title, location and Apply are locked until an hour and a minute are chosen on the
            // new day.
            btnApply.setEnabled(false);
            etMeetingTitle.setEnabled(false);
            etMeetingLocation.setEnabled(false);
            etMeetingTitle.setClickable(false);
            etMeetingLocation.setClickable(false);
            // The start values come from selectedDateText and the end values from endTime, each
            // with the zone string generalHelper.getPreference(Utility.TIMEZONE). The hour values are compared with
            // two-digit hour text, and the minute values are parsed as ints, so they must be
            // numeric.
            final String txtSlotStartDate = generalHelper.getDateFromMillis(selectedDateText, new GeneralHelper(SetMeetingActivity.this).getPreference(Utility.TIMEZONE));
            final String txtSlotStartHour = generalHelper.getHourFromMillis(selectedDateText, new GeneralHelper(SetMeetingActivity.this).getPreference(Utility.TIMEZONE));
            final String txtSlotStartMinute = generalHelper.getMinuteFromMillis(selectedDateText, new GeneralHelper(SetMeetingActivity.this).getPreference(Utility.TIMEZONE));
            String txtSlotEndDate = generalHelper.getDateFromMillis(endTime, new GeneralHelper(SetMeetingActivity.this).getPreference(Utility.TIMEZONE));
            String txtSlotEndHour = generalHelper.getHourFromMillis(endTime, new GeneralHelper(SetMeetingActivity.this).getPreference(Utility.TIMEZONE));
            final String txtSlotEndMinute = generalHelper.getMinuteFromMillis(endTime, new GeneralHelper(SetMeetingActivity.this).getPreference(Utility.TIMEZONE));

            // All four minute cells go back to disabled, light and without background, as in
            // setupViews.
            minute0.setEnabled(false);
            minute0.setClickable(true);
            minute0.setTextColor(getResources().getColor(R.color.textLight));

            minute15.setEnabled(false);
            minute15.setClickable(true);
            minute15.setTextColor(getResources().getColor(R.color.textLight));

            minute30.setEnabled(false);
            minute30.setClickable(true);
            minute30.setTextColor(getResources().getColor(R.color.textLight));

            minute45.setEnabled(false);
            minute45.setClickable(true);
            minute45.setTextColor(getResources().getColor(R.color.textLight));

            minute0.setBackground(null);
            minute15.setBackground(null);
            minute30.setBackground(null);
            minute45.setBackground(null);
            meetingDate = date;

            // The header reads "<month> '<yy>". The month name uses the language code from
            // generalHelper.getPreference("selected_language_code"), and the two-digit year passes through
            // generalHelper.localizeDigits.
            String monthName = new SimpleDateFormat("MMMM", new Locale(generalHelper.getPreference("selected_language_code"))).format(date);
            String yearText = (String) DateFormat.format("yy", date);
            yearText = generalHelper.localizeDigits(yearText);
            txtMonth.setText(monthName + " '" + yearText);
            // dateChosen is the only gating flag set here; hasStart and hasEnd are cleared below.
            dateChosen = true;

            // displayDate uses Android's DateFormat with the device locale's month names, for
            // example "05 March, 2024".
            this.displayDate = (String) DateFormat.format("dd MMMM, yyyy", date);

            System.out.println("Something with boolean value - " + this.isAllDay);

            // Any confirmation from the previous day is cleared and Apply greyed until a new hour
            // and minute are chosen.
            txtSendMeet.setText("");
            txtSendMeet.setVisibility(View.INVISIBLE);

            btnApply.setTextColor(getResources().getColor(R.color.textLight1));
            btnApply.setBackgroundColor(Color.parseColor("#33999999"));

            isAllDay = false;

            // Tags from the previous day are cleared so that no cell stays marked overbookable.
            minute0.setTag("");
            minute15.setTag("");
            minute30.setTag("");
            minute45.setTag("");

            hasStart = false;
            hasEnd = false;
            slot00Busy = false;
            slot15Busy = false;
            slot30Busy = false;
            slot45Busy = false;
            minuteAt30 = false;
            minuteAt15 = false;
            minuteBefore30 = false;
            minuteBefore45 = false;
            minuteAt45 = false;
            minuteAfter45 = false;
            minuteAtHour = false;
            fullHourBlocked = false;
            halfHourBlocked = false;
            slot00Allocated = false;
            slot15Allocated = false;
            slot30Allocated = false;
            slot45Allocated = false;
            minuteAt30Allowed = false;
            minuteAt15Allowed = false;
            minuteBefore30Allowed = false;
            minuteBefore45Allowed = false;
            minuteAt45Allowed = false;
            minuteAfter45Allowed = false;
            minuteAtHourAllowed = false;
            allHourSlotsEnabled = false;

            // The chosen day as dd/MM/yyyy text; it is compared with startDate and endDate and
            // used as the day part of every probe time.
            String txtCurrentDate = (String) DateFormat.format("dd/MM/yyyy", date);
            // A new list replaces the one the previous hour row was built from; the tap handlers
            // read the field, so they see this one.
            hourOptions = new ArrayList<String>();

            // Four cases decide the hours: a window inside one day, the chosen day as the window's
            // first day, as its last day, or as a day in between.
            if (startDate.equalsIgnoreCase(endDate)) {      // Both start end date are same
                // With auto allocation and both bounds set, the hours are the overlap of window
                // and meeting hours. Window 08:00 to 17:30 with settings 09:00 to 18:00: start is
                // 9 because 8 < 9, and since 17 < 18 the end is the window's 17:30, so the hours
                // are 9 to 17.
                if (autoRoomAllocation.equalsIgnoreCase("YES") && !busyStartTime.equalsIgnoreCase("") && !busyStartTime.equalsIgnoreCase("0") && !busyEndTime.equalsIgnoreCase("") && !busyEndTime.equalsIgnoreCase("0")) {   // Auto allocation is on

                    int formHour = Integer.parseInt(generalHelper.getHourFromMillis(selectedDateText, generalHelper.getPreference(Utility.TIMEZONE)));
                    int busyStartHour = Integer.parseInt(busyStartTime.split(":")[0]);

                    int formEndHour = Integer.parseInt(generalHelper.getHourFromMillis(endTime, generalHelper.getPreference(Utility.TIMEZONE)));
                    int busyEndHour = Integer.parseInt(busyEndTime.split(":")[0]);

                    String finalStartHour, finalEndHour, finalEndMinute;

                    if (formHour < busyStartHour)
                        finalStartHour = busyStartTime.split(":")[0];
                    else
                        finalStartHour = generalHelper.getHourFromMillis(selectedDateText, generalHelper.getPreference(Utility.TIMEZONE));

                    if (formEndHour < busyEndHour) {
                        finalEndHour = generalHelper.getHourFromMillis(endTime, generalHelper.getPreference(Utility.TIMEZONE));
                        finalEndMinute = generalHelper.getMinuteFromMillis(endTime, generalHelper.getPreference(Utility.TIMEZONE));
                    } else {
                        finalEndHour = busyEndTime.split(":")[0];
                        finalEndMinute = busyEndTime.split(":")[1];
                    }

                    // An end on the hour leaves no time in that hour, so it is dropped: an end of
                    // 17:00 makes 16 the last hour.
                    if (finalEndMinute.equalsIgnoreCase("0") || finalEndMinute.equalsIgnoreCase("00"))
                        finalEndHour = String.valueOf(Integer.parseInt(finalEndHour) - 1);

                    for (int i = Integer.parseInt(finalStartHour); i <= Integer.parseInt(finalEndHour); i++)
                        hourOptions.add(String.valueOf(i));
                } else {
                    // Without allocation, only the window's hours apply: 08:15 to 12:00 gives
                    // hours 8 to 11.
                    String txtSlotStartHourX = generalHelper.getHourFromMillis(selectedDateText, generalHelper.getPreference(Utility.TIMEZONE));
                    String txtSlotEndHourX = generalHelper.getHourFromMillis(endTime, generalHelper.getPreference(Utility.TIMEZONE));
                    String txtSlotEndMinuteX = generalHelper.getMinuteFromMillis(endTime, generalHelper.getPreference(Utility.TIMEZONE));

                    if (txtSlotEndMinuteX.equalsIgnoreCase("0") || txtSlotEndMinuteX.equalsIgnoreCase("00"))
                        txtSlotEndHourX = String.valueOf(Integer.parseInt(txtSlotEndHourX) - 1);

                    for (int i = Integer.parseInt(txtSlotStartHourX); i <= Integer.parseInt(txtSlotEndHourX); i++)
                        hourOptions.add(String.valueOf(i));
                }

            } else if (txtCurrentDate.equalsIgnoreCase(startDate)) {    // Selected date is the start date
                // First day of a longer window with allocation: the start is the later of window
                // start and settings start, and the end is taken from the settings. Settings 09:00
                // to 18:00 with a window starting 14:20 gives hours 14 to 17.
                if (autoRoomAllocation.equalsIgnoreCase("YES") && !busyStartTime.equalsIgnoreCase("") && !busyStartTime.equalsIgnoreCase("0") && !busyEndTime.equalsIgnoreCase("") && !busyEndTime.equalsIgnoreCase("0")) {
                    endSelected = false;
                    int formHour = Integer.parseInt(generalHelper.getHourFromMillis(selectedDateText, generalHelper.getPreference(Utility.TIMEZONE)));
                    int busyStartHour = Integer.parseInt(busyStartTime.split(":")[0]);

                    String finalStartHour, finalEndHour, finalEndMinute;

                    if (formHour < busyStartHour)
                        finalStartHour = busyStartTime.split(":")[0];
                    else
                        finalStartHour = generalHelper.getHourFromMillis(selectedDateText, generalHelper.getPreference(Utility.TIMEZONE));

                    if (autoRoomAllocation.equalsIgnoreCase("YES") && !busyEndTime.equalsIgnoreCase("0")) {
                        finalEndHour = busyEndTime.split(":")[0];
                        finalEndMinute = busyEndTime.split(":")[1];
                    } else {
                        finalEndHour = "24";
                        finalEndMinute = generalHelper.getMinuteFromMillis(endTime, generalHelper.getPreference(Utility.TIMEZONE));
                    }

                    if (finalEndMinute.equalsIgnoreCase("0") || finalEndMinute.equalsIgnoreCase("00"))
                        finalEndHour = String.valueOf(Integer.parseInt(finalEndHour) - 1);
                    System.out.println("Something with start hour -- " + finalStartHour);
                    for (int i = Integer.parseInt(finalStartHour); i <= Integer.parseInt(finalEndHour); i++)
                        hourOptions.add(String.valueOf(i));
                } else {
                    // First day without allocation: from the window's start hour through 23.
                    endSelected = false;
                    String finalStartHour;
                    finalStartHour = generalHelper.getHourFromMillis(selectedDateText, generalHelper.getPreference(Utility.TIMEZONE));
                    System.out.println("Something with start hour -- " + finalStartHour);
                    for (int i = Integer.parseInt(finalStartHour); i < 24; i++)
                        hourOptions.add(String.valueOf(i));
                }


            } else if (txtCurrentDate.equalsIgnoreCase(endDate)) {          // Selected date is the end date
                // Last day with allocation: the start comes from the settings only, and the end is
                // the earlier of window end and settings end.
                if (autoRoomAllocation.equalsIgnoreCase("YES") && !busyStartTime.equalsIgnoreCase("") && !busyStartTime.equalsIgnoreCase("0") && !busyEndTime.equalsIgnoreCase("") && !busyEndTime.equalsIgnoreCase("0")) {
                    int formStartHour = Integer.parseInt(generalHelper.getHourFromMillis(selectedDateText, generalHelper.getPreference(Utility.TIMEZONE)));
                    int busyStartHour = Integer.parseInt(busyStartTime.split(":")[0]);

                    int formEndHour = Integer.parseInt(generalHelper.getHourFromMillis(endTime, generalHelper.getPreference(Utility.TIMEZONE)));
                    int busyEndHour = Integer.parseInt(busyEndTime.split(":")[0]);

                    String finalStartHour, finalEndHour, finalEndMinute;

                    finalStartHour = busyStartTime.split(":")[0];

                    if (formEndHour < busyEndHour) {
                        finalEndHour = generalHelper.getHourFromMillis(endTime, generalHelper.getPreference(Utility.TIMEZONE));
                        finalEndMinute = generalHelper.getMinuteFromMillis(endTime, generalHelper.getPreference(Utility.TIMEZONE));
                    } else {
                        finalEndHour = busyEndTime.split(":")[0];
                        finalEndMinute = busyEndTime.split(":")[1];
                    }

                    if (finalEndMinute.equalsIgnoreCase("0") || finalEndMinute.equalsIgnoreCase("00"))
                        finalEndHour = String.valueOf(Integer.parseInt(finalEndHour) - 1);

                    endSelected = true;

                    System.out.println("Something with end hour -- " + finalEndHour);

                    for (int i = Integer.parseInt(finalStartHour); i <= Integer.parseInt(finalEndHour); i++)
                        hourOptions.add(String.valueOf(i));
                } else {
                    // Last day without allocation: from 0 through the window's end hour, minus one
                    // when the end is on the hour; an end of 11:00 gives hours 0 to 10.
                    String txtSlotEndHourX = generalHelper.getHourFromMillis(endTime, generalHelper.getPreference(Utility.TIMEZONE));
                    String txtSlotEndMinuteX = generalHelper.getMinuteFromMillis(endTime, generalHelper.getPreference(Utility.TIMEZONE));

                    if (txtSlotEndMinuteX.equalsIgnoreCase("0") || txtSlotEndMinuteX.equalsIgnoreCase("00"))
                        txtSlotEndHourX = String.valueOf(Integer.parseInt(txtSlotEndHourX) - 1);

                    endSelected = true;

                    System.out.println("Something with end hour -- " + txtSlotEndHourX);

                    for (int i = 0; i <= Integer.parseInt(txtSlotEndHourX); i++)
                        hourOptions.add(String.valueOf(i));
                }
            } else {
                // A day inside the window uses the settings hours when allocation applies, and all
                // 24 hours otherwise.
                endSelected = false;
                if (autoRoomAllocation.equalsIgnoreCase("YES") && !busyStartTime.equalsIgnoreCase("") && !busyStartTime.equalsIgnoreCase("0") && !busyEndTime.equalsIgnoreCase("") && !busyEndTime.equalsIgnoreCase("0")) {
                    String hourStart = busyStartTime.split(":")[0];
                    String finalEndHour = busyEndTime.split(":")[0];
                    String finalEndMinute = busyEndTime.split(":")[1];

                    if (finalEndMinute.equalsIgnoreCase("0") || finalEndMinute.equalsIgnoreCase("00"))
                        finalEndHour = String.valueOf(Integer.parseInt(finalEndHour) - 1);
                    for (int i = Integer.parseInt(hourStart); i <= Integer.parseInt(finalEndHour); i++)
                        hourOptions.add(String.valueOf(i));
                } else {
                    endSelected = false;
                    for (int i = 0; i < 24; i++)
                        hourOptions.add(String.valueOf(i));
                }
            }

            // Adds two busy ranges on the chosen day for the gaps around the meeting hours, both
            // marked as not venue-allocated. Settings 09:30 to 17:15 add 09:00 to 09:30 and 17:15
            // to 18:00. A start on the hour yields equal bounds and is skipped; the end range
            // always reaches the next full hour.
            if (autoRoomAllocation.equalsIgnoreCase("YES") && !busyStartTime.equalsIgnoreCase("") && !busyStartTime.equalsIgnoreCase("0") && !busyEndTime.equalsIgnoreCase("") && !busyEndTime.equalsIgnoreCase("0")) {
                String formStartHour = busyStartTime.split(":")[0];
                String finalEndHour = busyEndTime.split(":")[0];

                String strSlotStartDateA = txtCurrentDate + " " + formStartHour + ":00";
                String strSlotStartDateB = txtCurrentDate + " " + busyStartTime;
                String strSlotEndDateA = txtCurrentDate + " " + busyEndTime;
                String strSlotEndDateB = txtCurrentDate + " " + (Integer.parseInt(finalEndHour) + 1) + ":00";

                // kk reads hours 1 to 24. Parsing happens in the zone named by
                // generalHelper.getPreference(Utility.TIMEZONE), while the quarter probes further down use
                // formatters with no zone set, which parse in the device default zone.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy kk:mm");
                formatter.setTimeZone(TimeZone.getTimeZone(generalHelper.getPreference(Utility.TIMEZONE)));
                try {

                    Date varStartDateStartDateS = formatter.parse(strSlotStartDateA);
                    Date varStartDateEndDateS = formatter.parse(strSlotStartDateB);
                    Date varEndDateStartDateS = formatter.parse(strSlotEndDateA);
                    Date varEndDateEndDateS = formatter.parse(strSlotEndDateB);

                    long longStartDateSM = varStartDateStartDateS.getTime();
                    long longStartDateEM = varStartDateEndDateS.getTime();
                    long longEndDateSM = varEndDateStartDateS.getTime();
                    long longEndDateEM = varEndDateEndDateS.getTime();

                    System.out.println("Something with meeting middle longStartDateSM - " + longStartDateSM);
                    System.out.println("Something with meeting middle longStartDateEM - " + longStartDateEM);
                    System.out.println("Something with meeting middle longEndDateSM - " + longEndDateSM);
                    System.out.println("Something with meeting middle longEndDateEM - " + longEndDateEM);


                    // The millis are compared as text; equal text means an empty range, which is
                    // not added.
                    if (!String.valueOf(longStartDateSM).equalsIgnoreCase(String.valueOf(longStartDateEM))) {
                        BusySlot busySlot = new BusySlot();
                        busySlot.setMeetingStartTimeMilli(String.valueOf(longStartDateSM));
                        busySlot.setMeetingEndTimeMilli(String.valueOf(longStartDateEM));
                        busySlot.setIsVenueAllocated("NO");
                        busySlots.add(busySlot);
                    }

                    if (!String.valueOf(longEndDateSM).equalsIgnoreCase(String.valueOf(longEndDateEM))) {
                        BusySlot busySlot = new BusySlot();
                        busySlot.setMeetingStartTimeMilli(String.valueOf(longEndDateSM));
                        busySlot.setMeetingEndTimeMilli(String.valueOf(longEndDateEM));
                        busySlot.setIsVenueAllocated("NO");
                        busySlots.add(busySlot);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Cells of the previous day, including the inactive first row, are removed before the
            // new ones are added.
            rowHour.removeAllViews();

            hourViews = new TextView[hourOptions.size()];
            // For each hour: reset the flags, create the label, attach the tap handler, add the
            // label to the row, probe the busy ranges, decide the hour's state and then apply the
            // window's start- or end-minute rules.
            for (int p = 0; p < hourOptions.size(); p++) {
                minuteAt30 = false;
                minuteAt15 = false;
                minuteAt45 = false;
                minuteAfter45 = false;
                minuteAtHour = false;
                minuteBefore30 = false;
                minuteBefore45 = false;
                halfHourBlocked = false;
                fullHourBlocked = false;
                minuteAt30Allowed = false;
                minuteAt15Allowed = false;
                minuteAt45Allowed = false;
                minuteAfter45Allowed = false;
                minuteAtHourAllowed = false;
                minuteBefore30Allowed = false;
                minuteBefore45Allowed = false;
                allHourSlotsEnabled = false;
                slot00Allocated = false;
                slot15Allocated = false;
                slot30Allocated = false;
                slot45Allocated = false;
                allHourSlotsEnabled = false;

                // Views use the application context, so they take the app theme rather than the
                // activity's; colors are set explicitly below.
                hourViews[p] = new TextView(getApplicationContext());
                hourViews[p].setGravity(Gravity.CENTER);
                // Each hour view is square: generalHelper.dpToPx is applied to 36f for both sides and
                // to 20f for the end margin.
                final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(generalHelper.dpToPx(getApplicationContext(), 36f), generalHelper.dpToPx(getApplicationContext(), 36f));
                layoutParams.setMargins(generalHelper.dpToPx(getApplicationContext(), 0f), 0, generalHelper.dpToPx(getApplicationContext(), 20f), 0);
                hourViews[p].setTextSize(16f);
                hourViews[p].setId(p);
                // Labels are zero-padded to two characters after generalHelper.localizeDigits, so "9" shows as
                // "09". The start-hour and end-hour comparisons elsewhere rely on this same
                // padding.
                hourViews[p].setText(generalHelper.localizeDigits(hourOptions.get(p)).length() == 1 ? "0" + generalHelper.localizeDigits(hourOptions.get(p)) : generalHelper.localizeDigits(hourOptions.get(p)));
                hourViews[p].setLayoutParams(layoutParams);
                hourViews[p].setEnabled(false);
                hourViews[p].setClickable(false);
                hourViews[p].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
                hourViews[p].setBackground(null);
                // Final copies let the tap handler capture values fixed at build time, including
                // the window's start and end parts.
                final int finalP = p;
                final String finalTxtSlotStartDate = txtSlotStartDate;
                final String finalTxtSlotStartHour = txtSlotStartHour;
                final String finalTxtSlotEndDate = txtSlotEndDate;
                final String finalTxtSlotEndHour = txtSlotEndHour;
                // On a tap, the handler walks every hour: each gets its flags cleared, the tapped
                // hour is rescanned and sets the minute cells, and the others are restored.
                // endSelected picks between two parallel branches, one applying the window's end
                // minute and one its start minute.
                hourViews[p].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Locked until a minute is picked again for the new hour.
                        btnApply.setEnabled(false);
                        etMeetingTitle.setEnabled(false);
                        etMeetingLocation.setEnabled(false);
                        etMeetingTitle.setClickable(false);
                        etMeetingLocation.setClickable(false);

                        if (endSelected) {
                            for (int i = 0; i < hourOptions.size(); i++) {
                                String hourHolder = generalHelper.normalizeDigits(hourViews[finalP].getText().toString()).length() == 1 ? "0" + generalHelper.normalizeDigits(hourViews[finalP].getText().toString()) : generalHelper.normalizeDigits(hourViews[finalP].getText().toString());

                                minuteAt30 = false;
                                minuteAt15 = false;
                                minuteAt45 = false;
                                minuteAfter45 = false;
                                minuteAtHour = false;
                                minuteBefore30 = false;
                                minuteBefore45 = false;
                                halfHourBlocked = false;
                                fullHourBlocked = false;
                                minuteAt30Allowed = false;
                                minuteAt15Allowed = false;
                                minuteAt45Allowed = false;
                                minuteAfter45Allowed = false;
                                minuteAtHourAllowed = false;
                                minuteBefore30Allowed = false;
                                minuteBefore45Allowed = false;
                                extraSlotBlocked = false;
                                allHourSlotsEnabled = false;
                                slot00Busy = false;
                                slot15Busy = false;
                                slot30Busy = false;
                                slot45Busy = false;
                                fullHourBlocked = false;
                                halfHourBlocked = false;
                                slot00Allocated = false;
                                slot15Allocated = false;
                                slot30Allocated = false;
                                slot45Allocated = false;
                                allHourSlotsEnabled = false;
                                extraSlotBlocked = false;

                                // The busy scan runs only for the index whose hourOptions entry
                                // equals the tapped label's text after generalHelper.normalizeDigits. The flags
                                // were just reset, so for every other index they stay false, and
                                // that hour falls through to the restore branch at the end.
                                if (hourOptions.get(i).equalsIgnoreCase(generalHelper.normalizeDigits(hourViews[finalP].getText().toString()))) {
                                    // Tags are cleared so that only this scan marks cells as
                                    // overbookable.
                                    minute0.setTag("");
                                    minute15.setTag("");
                                    minute30.setTag("");
                                    minute45.setTag("");

                                    // Bounds are inclusive here. A range 10:00 to 10:30 marks the
                                    // 10:00, 10:15 and 10:30 quarters busy, because 10:30 <=
                                    // 10:30.
                                    if (!busySlots.isEmpty()) {
                                        for (int k = 0; k < busySlots.size(); k++) {
                                            for (int j = 0; j < minuteOptions.length; j++) {
                                                final String strSlotStartTimeMilli = busySlots.get(k).getMeetingStartTimeMilli();
                                                final String strSlotEndTimeMilli = busySlots.get(k).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.getPreference(Utility.TIMEZONE);
                                                // Range bounds pass through generalHelper.convertToTimezone with
                                                // the zone string before they are compared with the
                                                // probe time. Long.parseLong throws on a null or
                                                // non-numeric start or end.
                                                final long longSlotStartTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                final long longSlotEndTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotEndTimeMilli), timeZone);
                                                // The probe is the chosen day, this label's
                                                // normalized hour and the quarter, for example
                                                // "05/03/2024 10:15", parsed in the device's default
                                                // zone.
                                                String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + (generalHelper.normalizeDigits(hourViews[i].getText().toString())) + ":" + minuteOptions[j];
                                                String newConDateFormat = "dd/MM/yyyy kk:mm";
                                                SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                                try {
                                                    Date varSlotTime = formatter.parse(strSlotTime);
                                                    long longSlotTime = varSlotTime.getTime();

                                                    // On the window's last day and at its end hour, the
                                                    // end minute is classified. An end of 14:20 sets
                                                    // minuteBefore30 and one of 14:45 sets minuteAt45;
                                                    // minutes 0 to 14 both set minuteAtHour.
                                                    if (finalTxtSlotEndDate.equalsIgnoreCase(txtCurrentDate)) {
                                                        String formHour = generalHelper.normalizeDigits(hourViews[finalP].getText().toString()).length() == 1 ? "0" + generalHelper.normalizeDigits(hourViews[finalP].getText().toString()) : generalHelper.normalizeDigits(hourViews[finalP].getText().toString());

                                                        if (finalTxtSlotEndHour.equalsIgnoreCase(formHour)) {
                                                            int formMinute = Integer.parseInt(txtSlotEndMinute);
                                                            if (formMinute == 0)
                                                                minuteAtHour = true;
                                                            else if (formMinute < 15)
                                                                minuteAtHour = true;
                                                            else if (formMinute == 15) {
                                                                minuteAt15 = true;
                                                            } else if (formMinute < 30) {
                                                                minuteBefore30 = true;
                                                            } else if (formMinute == 30) {
                                                                minuteAt30 = true;
                                                            } else if (formMinute < 45) {
                                                                minuteBefore45 = true;
                                                            } else if (formMinute == 45) {
                                                                minuteAt45 = true;
                                                            } else if (formMinute > 45) {
                                                                minuteAfter45 = true;
                                                            }
                                                        }
                                                    }

                                                    // A range marks the quarter busy, and, with
                                                    // overbooking on, allocated as well when its
                                                    // isVenueAllocated is "YES". Several ranges can set
                                                    // the same quarter, and flags only switch on.
                                                    if (longSlotStartTimeMilli <= longSlotTime && longSlotTime <= longSlotEndTimeMilli) {
                                                        switch (j) {
                                                            case 0:
                                                                slot00Busy = true;
                                                                if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                                    if (busySlots.get(k).getIsVenueAllocated() != null && busySlots.get(k).getIsVenueAllocated().equalsIgnoreCase("YES")) {
                                                                        slot00Allocated = true;
                                                                    }
                                                                }
                                                                break;
                                                            case 1:
                                                                slot15Busy = true;
                                                                if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                                    if (busySlots.get(k).getIsVenueAllocated() != null && busySlots.get(k).getIsVenueAllocated().equalsIgnoreCase("YES")) {
                                                                        slot15Allocated = true;
                                                                    }
                                                                }
                                                                break;
                                                            case 2:
                                                                slot30Busy = true;
                                                                if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                                    if (busySlots.get(k).getIsVenueAllocated() != null && busySlots.get(k).getIsVenueAllocated().equalsIgnoreCase("YES")) {
                                                                        slot30Allocated = true;
                                                                    }
                                                                }
                                                                break;
                                                            case 3:
                                                                slot45Busy = true;
                                                                if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                                    if (busySlots.get(k).getIsVenueAllocated() != null && busySlots.get(k).getIsVenueAllocated().equalsIgnoreCase("YES")) {
                                                                        slot45Allocated = true;
                                                                    }
                                                                }
                                                                break;
                                                        }
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        // With no busy ranges, only the end-minute classification
                                        // runs, once per quarter with the same result each time.
                                        for (int j = 0; j < minuteOptions.length; j++) {
                                            String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + (generalHelper.normalizeDigits(hourViews[i].getText().toString())) + ":" + minuteOptions[j];

                                            String newConDateFormat = "dd/MM/yyyy kk:mm";
                                            SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                            try {
                                                Date varSlotTime = formatter.parse(strSlotTime);
                                                long longSlotTemp = varSlotTime.getTime();

                                                if (finalTxtSlotEndDate.equalsIgnoreCase(txtCurrentDate)) {
                                                    String formHour = generalHelper.normalizeDigits(hourViews[finalP].getText().toString()).length() == 1 ? "0" + generalHelper.normalizeDigits(hourViews[finalP].getText().toString()) : generalHelper.normalizeDigits(hourViews[finalP].getText().toString());

                                                    if (finalTxtSlotEndHour.equalsIgnoreCase(formHour)) {
                                                        int formMinute = Integer.parseInt(txtSlotEndMinute);
                                                        if (formMinute == 0) {
                                                            minuteAtHour = true;
                                                        } else if (formMinute < 15) {
                                                            minuteAtHour = true;
                                                        } else if (formMinute == 15) {
                                                            minuteAt15 = true;
                                                        } else if (formMinute < 30) {
                                                            minuteBefore30 = true;
                                                        } else if (formMinute == 30) {
                                                            minuteAt30 = true;
                                                        } else if (formMinute < 45) {
                                                            minuteBefore45 = true;
                                                        } else if (formMinute == 45) {
                                                            minuteAt45 = true;
                                                        } else if (formMinute > 45) {
                                                            minuteAfter45 = true;
                                                        }

                                                    }
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                // Ids equal indices, so this picks the tapped label. All four
                                // cells start enabled and plain, and the following rules take away
                                // or mark quarters.
                                if (hourViews[i].getId() == v.getId()) {

                                    minute0.setEnabled(true);
                                    minute15.setEnabled(true);
                                    minute30.setEnabled(true);
                                    minute45.setEnabled(true);
                                    minute0.setClickable(true);
                                    minute15.setClickable(true);
                                    minute30.setClickable(true);
                                    minute45.setClickable(true);
                                    minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));

                                    minute0.setBackground(null);
                                    minute15.setBackground(null);
                                    minute30.setBackground(null);
                                    minute45.setBackground(null);

                                    etMeetingTitle.setEnabled(true);
                                    etMeetingLocation.setEnabled(true);

                                    // selectedHour keeps the label text after generalHelper.normalizeDigits, not
                                    // the padded label.
                                    selectedHour = generalHelper.normalizeDigits(hourViews[i].getText().toString());

                                    txtSendMeet.setText("");
                                    txtSendMeet.setVisibility(View.INVISIBLE);

                                    btnApply.setTextColor(getResources().getColor(R.color.textLight1));
                                    btnApply.setBackgroundColor(Color.parseColor("#33999999"));

                                    hasStart = true;
                                    // A new hour needs its minute picked again.
                                    hasEnd = false;

                                    // Quarter slots: quarters that neighbour busy ones are probed
                                    // again inside the quarter (:05, :25, :35, :50) to tell a
                                    // range that only touches the boundary from one that covers
                                    // it. Ranges 09:00 to 10:00 and 10:15 to 10:45 mark 00 and 15
                                    // busy, but 10:05 lies in neither, so 00 becomes free.
                                    if (selectedDuration == 15) {
                                        if (slot00Busy && slot15Busy) {
                                            slot00Busy = false;
                                            slot00Allocated = false;
                                            System.out.println("Something with time 00 ---------- ");
                                            for (int j = 0; j < busySlots.size(); j++) {
                                                final String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                                final String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.getPreference(Utility.TIMEZONE);
                                                final long longSlotStartTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                final long longSlotEndTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotEndTimeMilli), timeZone);
                                                // hourOptions gives the unpadded hour, for example
                                                // "9:05", which kk:mm parses like "09:05".
                                                String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + hourOptions.get(i) + ":05";
                                                System.out.println("Something with time 00 ---------- " + strSlotTime);
                                                String newConDateFormat = "dd/MM/yyyy kk:mm";
                                                SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                                try {
                                                    long longSlotTime = formatter.parse(strSlotTime).getTime();
                                                    if (longSlotStartTimeMilli <= longSlotTime && longSlotTime <= longSlotEndTimeMilli) {
                                                        slot00Busy = true;
                                                        if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                            if (busySlots.get(j).getIsVenueAllocated() != null && busySlots.get(j).getIsVenueAllocated().equalsIgnoreCase("YES"))
                                                                slot00Allocated = true;
                                                        }
                                                    }

                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // A 00 that is still busy is offered for overbooking
                                            // only when both 00 and 15 are allocated; otherwise it
                                            // is greyed and swallows taps. A 00 that is free again
                                            // gets the normal dark text.
                                            if (slot00Busy) {
                                                if (slot00Allocated && slot15Allocated) {
                                                    minute0.setEnabled(true);
                                                    minute0.setClickable(true);
                                                    minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                    minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                    minute0.setTag("clickable");
                                                } else {
                                                    minute0.setEnabled(false);
                                                    minute0.setClickable(true);
                                                    minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                }
                                            } else {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            }
                                        }

                                        // Same test for 15 at :25: ranges 10:00 to 10:15 and 10:30
                                        // to 11:00 both touch 15, but 10:25 lies in neither, so 15
                                        // is freed.
                                        if (slot15Busy && slot30Busy) {
                                            slot15Busy = false;
                                            slot15Allocated = false;
                                            for (int j = 0; j < busySlots.size(); j++) {
                                                final String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                                final String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.getPreference(Utility.TIMEZONE);
                                                final long longSlotStartTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                final long longSlotEndTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotEndTimeMilli), timeZone);
                                                String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + hourOptions.get(i) + ":25";

                                                String newConDateFormat = "dd/MM/yyyy kk:mm";
                                                SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                                try {
                                                    long longSlotTime = formatter.parse(strSlotTime).getTime();
                                                    if (longSlotStartTimeMilli <= longSlotTime && longSlotTime <= longSlotEndTimeMilli) {
                                                        slot15Busy = true;
                                                        if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                            if (busySlots.get(j).getIsVenueAllocated() != null && busySlots.get(j).getIsVenueAllocated().equalsIgnoreCase("YES"))
                                                                slot15Allocated = true;
                                                        }
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            if (slot15Busy) {
                                                if (slot15Allocated) {
                                                    minute15.setEnabled(true);
                                                    minute15.setClickable(true);
                                                    minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                    minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                    minute15.setTag("clickable");
                                                } else {
                                                    minute15.setEnabled(false);
                                                    minute15.setClickable(true);
                                                    minute15.setTextColor(getResources().getColor(R.color.textLight));
                                                }
                                            } else {
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            }


                                        }

                                        // With 15 free and 30 and 45 busy, 30 is offered for
                                        // overbooking only when 30 and 45 are allocated and 15 is
                                        // not; otherwise it is greyed.
                                        if ((!slot15Busy && slot30Busy) && slot45Busy) {

                                            if (!slot15Allocated && slot30Allocated && slot45Allocated) {
                                                minute30.setEnabled(true);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30.setTag("clickable");
                                            } else {
                                                minute30.setEnabled(false);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }

                                        // With 15, 30 and 45 all busy, 30 is probed again at :35
                                        // and marked free, overbookable or greyed in the same way.
                                        if (slot15Busy && slot30Busy && slot45Busy) {
                                            slot30Busy = false;
                                            slot30Allocated = false;

                                            for (int j = 0; j < busySlots.size(); j++) {
                                                final String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                                final String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.getPreference(Utility.TIMEZONE);
                                                final long longSlotStartTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                final long longSlotEndTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotEndTimeMilli), timeZone);
                                                String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + hourOptions.get(i) + ":35";

                                                String newConDateFormat = "dd/MM/yyyy kk:mm";
                                                SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                                try {
                                                    long longSlotTime = formatter.parse(strSlotTime).getTime();
                                                    if (longSlotStartTimeMilli <= longSlotTime && longSlotTime <= longSlotEndTimeMilli) {
                                                        slot30Busy = true;
                                                        if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                            if (busySlots.get(j).getIsVenueAllocated() != null && busySlots.get(j).getIsVenueAllocated().equalsIgnoreCase("YES"))
                                                                slot30Allocated = true;
                                                        }
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            if (slot30Busy) {
                                                if (slot30Allocated) {
                                                    minute30.setEnabled(true);
                                                    minute30.setClickable(true);
                                                    minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                    minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                    minute30.setTag("clickable");
                                                } else {
                                                    minute30.setEnabled(false);
                                                    minute30.setClickable(true);
                                                    minute30.setTextColor(getResources().getColor(R.color.textLight));
                                                }
                                            } else {
                                                minute30.setEnabled(true);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            }
                                        }

                                        if (fullHourBlocked) {
                                            if (allHourSlotsEnabled) {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute0.setTag("clickable");
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15.setTag("clickable");
                                                minute30.setEnabled(true);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30.setTag("clickable");
                                                minute45.setEnabled(true);
                                                minute45.setClickable(true);
                                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute45.setTag("clickable");
                                                etMeetingTitle.setEnabled(true);
                                                etMeetingLocation.setEnabled(true);
                                            } else {
                                                minute0.setEnabled(false);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15.setEnabled(false);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30.setEnabled(false);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textLight));
                                                minute45.setEnabled(false);
                                                minute45.setClickable(false);
                                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        } else if (slot45Busy) {
                                            // When fullHourBlocked is not set, a busy 45 is probed
                                            // again at :50. Free gives a normal cell; busy and
                                            // allocated gives a dotted cell tagged "clickable";
                                            // busy and not allocated disables the cell and its
                                            // click handling.
                                            slot45Busy = false;
                                            slot45Allocated = false;

                                            for (int j = 0; j < busySlots.size(); j++) {
                                                final String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                                final String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.getPreference(Utility.TIMEZONE);
                                                final long longSlotStartTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                final long longSlotEndTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotEndTimeMilli), timeZone);
                                                String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + hourOptions.get(i) + ":50";

                                                String newConDateFormat = "dd/MM/yyyy kk:mm";
                                                SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                                try {
                                                    long longSlotTime = formatter.parse(strSlotTime).getTime();
                                                    if (longSlotStartTimeMilli <= longSlotTime && longSlotTime <= longSlotEndTimeMilli) {
                                                        slot45Busy = true;
                                                        if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                            if (busySlots.get(j).getIsVenueAllocated() != null && busySlots.get(j).getIsVenueAllocated().equalsIgnoreCase("YES"))
                                                                slot45Allocated = true;
                                                        }
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            if (!slot45Busy) {
                                                minute45.setEnabled(true);
                                                minute45.setClickable(true);
                                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            } else if (slot45Allocated) {
                                                minute45.setEnabled(true);
                                                minute45.setClickable(true);
                                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute45.setTag("clickable");
                                            } else {
                                                minute45.setEnabled(false);
                                                minute45.setClickable(false);
                                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                    } else {
                                        // Half-hour slots: cells 00 and 15 are changed together.
                                        // Busy quarters in the first half grey both unless every
                                        // busy quarter checked is allocated, in which case both
                                        // are tagged overbookable.
                                        if (slot00Busy && slot15Busy) {
                                            if (slot00Allocated && slot15Allocated) {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute0.setTag("clickable");
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15.setTag("clickable");
                                            } else {
                                                minute0.setEnabled(false);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15.setEnabled(false);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        if (slot00Busy && slot15Busy && slot30Busy) {
                                            if (slot00Allocated && slot15Allocated && slot30Allocated) {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute0.setTag("clickable");
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15.setTag("clickable");
                                            } else {
                                                minute0.setEnabled(false);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15.setEnabled(false);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        if (slot15Busy && slot30Busy) {
                                            if (slot15Allocated && slot30Allocated) {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute0.setTag("clickable");
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15.setTag("clickable");
                                            } else {
                                                minute0.setEnabled(false);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15.setEnabled(false);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        // The condition reduces to slot45Busy alone, and the inner
                                        // one to slot45Allocated; a busy 45 then decides cells 15
                                        // and 30 together.
                                        if (slot30Busy && slot45Busy || slot45Busy) {
                                            if (slot30Allocated && slot45Allocated || slot45Allocated) {
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15.setTag("clickable");
                                                minute30.setEnabled(true);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30.setTag("clickable");
                                            } else {
                                                minute15.setEnabled(false);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30.setEnabled(false);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        // A window ending in the first quarter of this hour either
                                        // tags all four cells overbookable, with 45 left
                                        // non-clickable, or greys all four, depending on
                                        // minuteAtHourAllowed.
                                        if (minuteAtHour) {
                                            if (minuteAtHourAllowed) {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute0.setTag("clickable");
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15.setTag("clickable");
                                                minute30.setEnabled(true);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30.setTag("clickable");
                                                minute45.setEnabled(true);
                                                minute45.setClickable(false);
                                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute45.setTag("clickable");
                                                etMeetingTitle.setEnabled(true);
                                                etMeetingLocation.setEnabled(true);
                                            } else {
                                                minute0.setEnabled(false);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15.setEnabled(false);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30.setEnabled(false);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textLight));
                                                minute45.setEnabled(false);
                                                minute45.setClickable(false);
                                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                    }

                                    // When all four quarters are busy, 45 is probed again at :50.
                                    // If it stays busy and allocated, the hour is shown dotted and
                                    // the tagged minute cells are disabled until the dialog's
                                    // Okay. The dialog opens only if the hour already had a
                                    // background, as the row build gives to an allocated full
                                    // hour; otherwise this tap only adds the dotted background.
                                    if (slot00Busy && slot15Busy && slot30Busy && slot45Busy) {
                                        slot45Busy = false;
                                        slot45Allocated = false;
                                        for (int j = 0; j < busySlots.size(); j++) {
                                            final String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                            final String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                            String timeZone = generalHelper.getPreference(Utility.TIMEZONE);
                                            final long longSlotStartTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                            final long longSlotEndTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotEndTimeMilli), timeZone);
                                            String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + hourOptions.get(i) + ":50";

                                            String newConDateFormat = "dd/MM/yyyy kk:mm";
                                            SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                            try {
                                                long longSlotTime = formatter.parse(strSlotTime).getTime();
                                                if (longSlotStartTimeMilli <= longSlotTime && longSlotTime <= longSlotEndTimeMilli) {
                                                    slot45Busy = true;
                                                    if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                        if (busySlots.get(j).getIsVenueAllocated() != null && busySlots.get(j).getIsVenueAllocated().equalsIgnoreCase("YES"))
                                                            slot45Allocated = true;
                                                    }
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        if (slot45Busy) {
                                            if (slot45Allocated) {
                                                hourViews[i].setClickable(true);
                                                hourViews[i].setEnabled(true);
                                                hourViews[i].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                if (minute0.getTag() != null && minute0.getTag().toString().equalsIgnoreCase("clickable")) {
                                                    minute0.setClickable(false);
                                                    minute0.setEnabled(false);
                                                }

                                                if (minute15.getTag() != null && minute15.getTag().toString().equalsIgnoreCase("clickable")) {
                                                    minute15.setClickable(false);
                                                    minute15.setEnabled(false);
                                                }

                                                if (minute30.getTag() != null && minute30.getTag().toString().equalsIgnoreCase("clickable")) {
                                                    minute30.setClickable(false);
                                                    minute30.setEnabled(false);
                                                }

                                                if (minute45.getTag() != null && minute45.getTag().toString().equalsIgnoreCase("clickable")) {
                                                    minute45.setClickable(false);
                                                    minute45.setEnabled(false);
                                                }

                                                if (hourViews[i].getBackground() == null) {
                                                    hourViews[i].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                } else {
                                                    hourViews[i].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                    showOverbookingDialog(hourViews[i], "hourSelection");
                                                }
                                            } else {
                                                // Busy and not allocated: the hour and all four
                                                // cells become unusable.
                                                hourViews[i].setClickable(false);
                                                hourViews[i].setEnabled(false);
                                                hourViews[i].setTextColor(getResources().getColor(R.color.textLight));
                                                hourViews[i].setBackground(null);
                                                minute0.setEnabled(false);
                                                minute0.setClickable(false);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15.setEnabled(false);
                                                minute15.setClickable(false);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30.setEnabled(false);
                                                minute30.setClickable(false);
                                                minute30.setTextColor(getResources().getColor(R.color.textLight));
                                                minute45.setEnabled(false);
                                                minute45.setClickable(false);
                                                minute45.setTextColor(getResources().getColor(R.color.textLight));

                                                minute0.setBackground(null);
                                                minute15.setBackground(null);
                                                minute30.setBackground(null);
                                                minute45.setBackground(null);
                                            }
                                        } else {
                                            // 45 is free on the second probe: the hour is restored
                                            // unless it was greyed before.
                                            if (hourViews[i].getCurrentTextColor() != getResources().getColor(R.color.textLight)) {
                                                hourViews[i].setClickable(true);
                                                hourViews[i].setEnabled(true);
                                                hourViews[i].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                hourViews[i].setBackground(null);
                                            }
                                        }
                                        isAllDay = false;
                                    } else {
                                        // An hour that is not fully busy becomes the visible
                                        // selection, with white text on a circle in the theme
                                        // color.
                                        hourViews[i].setClickable(true);
                                        hourViews[i].setEnabled(true);
                                        hourViews[i].setTextColor(getResources().getColor(R.color.white));
                                        hourViews[i].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                                        hourViews[i].getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
                                    }

                                    // A window ending in the first quarter of this hour tags all
                                    // four cells overbookable, draws them dotted and unlocks title
                                    // and location.
                                    if (minuteAtHour) {
                                        if (minuteAtHour) {
                                            minute0.setEnabled(true);
                                            minute0.setClickable(true);
                                            minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute0.setTag("clickable");

                                            minute15.setEnabled(true);
                                            minute15.setClickable(true);
                                            minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute15.setTag("clickable");

                                            minute30.setEnabled(true);
                                            minute30.setClickable(true);
                                            minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute30.setTag("clickable");

                                            minute45.setEnabled(true);
                                            minute45.setClickable(true);
                                            minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute45.setTag("clickable");

                                            etMeetingTitle.setEnabled(true);
                                            etMeetingLocation.setEnabled(true);
                                        } else {
                                            minute0.setEnabled(false);
                                            minute0.setClickable(true);
                                            minute0.setTextColor(getResources().getColor(R.color.textLight));
                                            minute15.setEnabled(false);
                                            minute15.setClickable(true);
                                            minute15.setTextColor(getResources().getColor(R.color.textLight));
                                            minute30.setEnabled(false);
                                            minute30.setClickable(true);
                                            minute30.setTextColor(getResources().getColor(R.color.textLight));
                                            minute45.setEnabled(false);
                                            minute45.setClickable(false);
                                            minute45.setTextColor(getResources().getColor(R.color.textLight));


                                            minute0.setBackground(null);
                                            minute15.setBackground(null);
                                            minute30.setBackground(null);
                                            minute45.setBackground(null);
                                        }
                                    }

                                    // A window ending at :15 gives cells 15, 30 and 45 the dotted,
                                    // tagged look when minuteAt15Allowed holds; otherwise they are
                                    // greyed and 45 stops taking taps.
                                    if (minuteAt15) {
                                        if (minuteAt15Allowed) {
                                            minute15.setEnabled(true);
                                            minute15.setClickable(true);
                                            minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute15.setTag("clickable");

                                            minute30.setEnabled(true);
                                            minute30.setClickable(true);
                                            minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute30.setTag("clickable");

                                            minute45.setEnabled(true);
                                            minute45.setClickable(true);
                                            minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute45.setTag("clickable");

                                            etMeetingTitle.setEnabled(true);
                                            etMeetingLocation.setEnabled(true);
                                        } else {
                                            minute15.setEnabled(false);
                                            minute15.setClickable(true);
                                            minute15.setTextColor(getResources().getColor(R.color.textLight));
                                            minute30.setEnabled(false);
                                            minute30.setClickable(true);
                                            minute30.setTextColor(getResources().getColor(R.color.textLight));
                                            minute45.setEnabled(false);
                                            minute45.setClickable(false);
                                            minute45.setTextColor(getResources().getColor(R.color.textLight));
                                        }
                                    }

                                    // An end between minute 16 and 29 treats 15, 30 and 45 the
                                    // same way, depending on minuteBefore30Allowed.
                                    if (minuteBefore30) {
                                        if (minuteBefore30Allowed) {
                                            minute15.setEnabled(true);
                                            minute15.setClickable(true);
                                            minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute15.setTag("clickable");

                                            minute30.setEnabled(true);
                                            minute30.setClickable(true);
                                            minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute30.setTag("clickable");

                                            minute45.setEnabled(true);
                                            minute45.setClickable(true);
                                            minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute45.setTag("clickable");

                                            etMeetingTitle.setEnabled(true);
                                            etMeetingLocation.setEnabled(true);
                                        } else {
                                            minute15.setEnabled(false);
                                            minute15.setClickable(true);
                                            minute15.setTextColor(getResources().getColor(R.color.textLight));
                                            minute30.setEnabled(false);
                                            minute30.setClickable(true);
                                            minute30.setTextColor(getResources().getColor(R.color.textLight));
                                            minute45.setEnabled(false);
                                            minute45.setClickable(false);
                                            minute45.setTextColor(getResources().getColor(R.color.textLight));
                                        }
                                    }

                                    // An end at :30 affects cells 30 and 45, depending on
                                    // minuteAt30Allowed.
                                    if (minuteAt30) {
                                        if (minuteAt30Allowed) {
                                            minute30.setEnabled(true);
                                            minute30.setClickable(true);
                                            minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute30.setTag("clickable");

                                            minute45.setEnabled(true);
                                            minute45.setClickable(true);
                                            minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute45.setTag("clickable");
                                            etMeetingTitle.setEnabled(true);
                                            etMeetingLocation.setEnabled(true);
                                        } else {
                                            minute30.setEnabled(false);
                                            minute30.setClickable(true);
                                            minute30.setTextColor(getResources().getColor(R.color.textLight));
                                            minute45.setEnabled(false);
                                            minute45.setClickable(false);
                                            minute45.setTextColor(getResources().getColor(R.color.textLight));

                                        }
                                    }
                                    // An end at :45 affects only cell 45.
                                    if (minuteAt45) {
                                        if (minuteAt45Allowed) {
                                            minute45.setEnabled(true);
                                            minute45.setClickable(true);
                                            minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute45.setTag("clickable");
                                            etMeetingTitle.setEnabled(true);
                                            etMeetingLocation.setEnabled(true);
                                        } else {
                                            minute45.setEnabled(false);
                                            minute45.setClickable(false);
                                            minute45.setTextColor(getResources().getColor(R.color.textLight));
                                        }
                                    }
                                    // An end between minute 31 and 44 always makes 30 and 45
                                    // dotted and tagged, and unlocks title and location.
                                    if (minuteBefore45) {
                                        if (minuteBefore45) {
                                            minute30.setEnabled(true);
                                            minute30.setClickable(true);
                                            minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute30.setTag("clickable");

                                            minute45.setEnabled(true);
                                            minute45.setClickable(true);
                                            minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute45.setTag("clickable");
                                            etMeetingTitle.setEnabled(true);
                                            etMeetingLocation.setEnabled(true);
                                        } else {
                                            minute30.setEnabled(false);
                                            minute30.setClickable(true);
                                            minute30.setTextColor(getResources().getColor(R.color.textLight));
                                            minute45.setEnabled(false);
                                            minute45.setClickable(false);
                                            minute45.setTextColor(getResources().getColor(R.color.textLight));
                                        }
                                    }
                                    // An end after minute 45 affects only cell 45, depending on
                                    // minuteAfter45Allowed.
                                    if (minuteAfter45) {
                                        if (minuteAfter45Allowed) {
                                            minute45.setEnabled(true);
                                            minute45.setClickable(true);
                                            minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute45.setTag("clickable");
                                            etMeetingTitle.setEnabled(true);
                                            etMeetingLocation.setEnabled(true);
                                        } else {
                                            minute45.setEnabled(false);
                                            minute45.setClickable(false);
                                            minute45.setTextColor(getResources().getColor(R.color.textLight));
                                        }
                                    }
                                } else if (slot00Busy && slot15Busy && slot30Busy && slot45Busy) {
                                    slot45Busy = false;
                                    slot45Allocated = false;
                                    for (int j = 0; j < busySlots.size(); j++) {
                                        final String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                        final String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                        String timeZone = generalHelper.getPreference(Utility.TIMEZONE);
                                        final long longSlotStartTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                        final long longSlotEndTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotEndTimeMilli), timeZone);
                                        String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + hourOptions.get(i) + ":50";

                                        String newConDateFormat = "dd/MM/yyyy kk:mm";
                                        SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                        try {
                                            long longSlotTime = formatter.parse(strSlotTime).getTime();
                                            if (longSlotStartTimeMilli <= longSlotTime && longSlotTime <= longSlotEndTimeMilli) {
                                                slot45Busy = true;
                                                if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                    if (busySlots.get(j).getIsVenueAllocated() != null && busySlots.get(j).getIsVenueAllocated().equalsIgnoreCase("YES"))
                                                        slot45Allocated = true;
                                                }
                                            }

                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (slot45Busy) {
                                        if (!slot45Allocated) {
                                            hourViews[i].setClickable(false);
                                            hourViews[i].setEnabled(false);
                                            hourViews[i].setTextColor(getResources().getColor(R.color.textLight));

                                            hourViews[i].setBackground(null);
                                            minute0.setBackground(null);
                                            minute15.setBackground(null);
                                            minute30.setBackground(null);
                                            minute45.setBackground(null);
                                            minute0.setEnabled(false);
                                            minute0.setClickable(false);
                                            minute0.setTextColor(getResources().getColor(R.color.textLight));
                                            minute15.setEnabled(false);
                                            minute15.setClickable(false);
                                            minute15.setTextColor(getResources().getColor(R.color.textLight));
                                            minute30.setEnabled(false);
                                            minute30.setClickable(false);
                                            minute30.setTextColor(getResources().getColor(R.color.textLight));
                                            minute45.setEnabled(false);
                                            minute45.setClickable(false);
                                            minute45.setTextColor(getResources().getColor(R.color.textLight));

                                        } else {
                                            hourViews[i].setClickable(true);
                                            hourViews[i].setEnabled(true);
                                            hourViews[i].setTextColor(getResources().getColor(R.color.textPrimaryDark));

                                            hourViews[i].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));

                                        }
                                    } else {
                                        if (hourViews[i].getCurrentTextColor() != getResources().getColor(R.color.textLight)) {
                                            hourViews[i].setClickable(true);
                                            hourViews[i].setEnabled(true);
                                            hourViews[i].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            hourViews[i].setBackground(null);
                                        }
                                    }
                                    isAllDay = false;
                                } else {
                                    // Hours other than the tapped one lose any selection circle:
                                    // hours that are not greyed get dark text and no background,
                                    // while greyed hours stay disabled.
                                    if (hourViews[i].getCurrentTextColor() != getResources().getColor(R.color.textLight)) {
                                        hourViews[i].setClickable(true);
                                        hourViews[i].setEnabled(true);
                                        hourViews[i].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                        hourViews[i].setBackground(null);
                                    }
                                }
                            }
                        } else {

                            // Start-side variant, used when the chosen day is not the window's
                            // last day. It classifies the window's start minute in its start hour
                            // instead of the end minute.
                            for (int i = 0; i < hourOptions.size(); i++) {
                                String hourHolder = generalHelper.normalizeDigits(hourViews[finalP].getText().toString()).length() == 1 ? "0" + generalHelper.normalizeDigits(hourViews[finalP].getText().toString()) : generalHelper.normalizeDigits(hourViews[finalP].getText().toString());

                                slot00Busy = false;
                                slot15Busy = false;
                                slot30Busy = false;
                                slot45Busy = false;
                                fullHourBlocked = false;
                                halfHourBlocked = false;
                                slot00Allocated = false;
                                slot15Allocated = false;
                                slot30Allocated = false;
                                slot45Allocated = false;
                                allHourSlotsEnabled = false;
                                extraSlotBlocked = false;
                                minuteAt30 = false;
                                minuteAt15 = false;
                                minuteAt45 = false;
                                minuteAfter45 = false;
                                minuteAtHour = false;
                                minuteAt30Allowed = false;
                                minuteAt15Allowed = false;
                                minuteAt45Allowed = false;
                                minuteAfter45Allowed = false;
                                minuteAtHourAllowed = false;

                                if (hourOptions.get(i).equalsIgnoreCase(generalHelper.normalizeDigits(hourViews[finalP].getText().toString()))) {
                                    minute0.setTag("");
                                    minute15.setTag("");
                                    minute30.setTag("");
                                    minute45.setTag("");

                                    if (!busySlots.isEmpty()) {
                                        for (int k = 0; k < busySlots.size(); k++) {
                                            for (int j = 0; j < minuteOptions.length; j++) {
                                                String strSlotStartTimeMilli = busySlots.get(k).getMeetingStartTimeMilli();
                                                String strSlotEndTimeMilli = busySlots.get(k).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.getPreference(Utility.TIMEZONE);
                                                final long longSlotStartTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                final long longSlotEndTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotEndTimeMilli), timeZone);
                                                String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + generalHelper.normalizeDigits(hourViews[i].getText().toString()) + ":" + minuteOptions[j];

                                                String newConDateFormat = "dd/MM/yyyy kk:mm";
                                                SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                                try {
                                                    long longSlotTime = formatter.parse(strSlotTime).getTime();
                                                    // Start minutes of 1 to 15 set minuteAt15, 16 to 30
                                                    // set minuteAt30, 31 to 45 set minuteAt45 and
                                                    // anything above sets minuteAfter45; a start on the
                                                    // hour sets nothing. A start at 14:20 in hour 14
                                                    // sets minuteAt30.
                                                    if (finalTxtSlotStartDate.equalsIgnoreCase(txtCurrentDate)) {
                                                        String formHour = generalHelper.normalizeDigits(hourViews[finalP].getText().toString()).length() == 1 ? "0" + generalHelper.normalizeDigits(hourViews[finalP].getText().toString()) : generalHelper.normalizeDigits(hourViews[finalP].getText().toString());
                                                        if (finalTxtSlotStartHour.equalsIgnoreCase(formHour)) {
                                                            int formMinute = Integer.parseInt(txtSlotStartMinute);
                                                            if (formMinute != 0) {
                                                                if (formMinute <= 15) {
                                                                    minuteAt15 = true;
                                                                } else if (formMinute <= 30) {
                                                                    minuteAt30 = true;
                                                                } else if (formMinute <= 45) {
                                                                    minuteAt45 = true;
                                                                } else if (formMinute > 45) {
                                                                    minuteAfter45 = true;
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // Hours of the range bounds, read without a zone
                                                    // argument and used only for the printout.
                                                    String busySlotStartTimeHour = generalHelper.getHourFromMillis(strSlotStartTimeMilli);
                                                    String busySlotEndTimeHour = generalHelper.getHourFromMillis(strSlotEndTimeMilli);

                                                    System.out.println("busySlotStartTimeHour busySlotStartTimeHour -- " + busySlotStartTimeHour);

                                                    if (longSlotStartTimeMilli <= longSlotTime && longSlotTime <= longSlotEndTimeMilli) {
                                                        switch (j) {
                                                            case 0:
                                                                slot00Busy = true;
                                                                if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                                    if (busySlots.get(k).getIsVenueAllocated() != null && busySlots.get(k).getIsVenueAllocated().equalsIgnoreCase("YES")) {
                                                                        slot00Allocated = true;
                                                                    }
                                                                }
                                                                break;
                                                            case 1:
                                                                slot15Busy = true;
                                                                if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                                    if (busySlots.get(k).getIsVenueAllocated() != null && busySlots.get(k).getIsVenueAllocated().equalsIgnoreCase("YES")) {
                                                                        slot15Allocated = true;
                                                                    }
                                                                }
                                                                break;
                                                            case 2:
                                                                slot30Busy = true;
                                                                if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                                    if (busySlots.get(k).getIsVenueAllocated() != null && busySlots.get(k).getIsVenueAllocated().equalsIgnoreCase("YES")) {
                                                                        slot30Allocated = true;
                                                                    }
                                                                }
                                                                break;
                                                            case 3:
                                                                slot45Busy = true;
                                                                if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                                    if (busySlots.get(k).getIsVenueAllocated() != null && busySlots.get(k).getIsVenueAllocated().equalsIgnoreCase("YES")) {
                                                                        slot45Allocated = true;
                                                                    }
                                                                }
                                                                break;
                                                        }
                                                    }

                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                    } else {
                                        // With no busy ranges the classification differs: minutes
                                        // 1 to 15 mark quarters 00 and 15 busy, 16 to 30 set
                                        // minuteAt30, 31 to 45 set minuteAt45, and above 45 sets
                                        // minuteAfter45.
                                        for (int j = 0; j < minuteOptions.length; j++) {

                                            String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + generalHelper.normalizeDigits(hourViews[i].getText().toString()) + ":" + minuteOptions[j];

                                            String newConDateFormat = "dd/MM/yyyy kk:mm";
                                            SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                            try {
                                                long longSlotTime = formatter.parse(strSlotTime).getTime();

                                                if (finalTxtSlotStartDate.equalsIgnoreCase(txtCurrentDate)) {
                                                    String formHour = generalHelper.normalizeDigits(hourViews[finalP].getText().toString()).length() == 1 ? "0" + generalHelper.normalizeDigits(hourViews[finalP].getText().toString()) : generalHelper.normalizeDigits(hourViews[finalP].getText().toString());
                                                    if (finalTxtSlotStartHour.equalsIgnoreCase(formHour)) {
                                                        int formMinute = Integer.parseInt(txtSlotStartMinute);
                                                        if (formMinute != 0) {
                                                            if (formMinute <= 15) {
                                                                slot00Busy = true;
                                                                slot15Busy = true;
                                                            } else if (formMinute > 30) {
                                                                if (formMinute <= 45) {
                                                                    minuteAt45 = true;
                                                                } else if (formMinute > 45) {
                                                                    minuteAfter45 = true;
                                                                }
                                                            } else
                                                                minuteAt30 = true;
                                                        }
                                                    }
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                if (hourViews[i].getId() == v.getId()) {

                                    minute0.setEnabled(true);
                                    minute15.setEnabled(true);
                                    minute30.setEnabled(true);
                                    minute45.setEnabled(true);
                                    minute0.setClickable(true);
                                    minute15.setClickable(true);
                                    minute30.setClickable(true);
                                    minute45.setClickable(true);
                                    minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));

                                    minute0.setBackground(null);
                                    minute15.setBackground(null);
                                    minute30.setBackground(null);
                                    minute45.setBackground(null);

                                    // The label's digits become the hour used for the start text,
                                    // for example "14".
                                    selectedHour = generalHelper.normalizeDigits(hourViews[i].getText().toString());

                                    txtSendMeet.setText("");
                                    txtSendMeet.setVisibility(View.INVISIBLE);

                                    btnApply.setTextColor(SetMeetingActivity.this.getResources().getColor(R.color.textLight1));
                                    btnApply.setBackgroundColor(Color.parseColor("#33999999"));

                                    hasStart = true;
                                    // A new hour needs its minute picked again.
                                    hasEnd = false;

                                    // Same quarter-by-quarter rules as on the end side. A free 00
                                    // quarter after the :05 probe is left untagged, as there.
                                    if (selectedDuration == 15) {
                                        if (slot00Busy && slot15Busy) {
                                            slot00Busy = false;
                                            slot00Allocated = false;
                                            System.out.println("Something with time 00 ---------- ");
                                            for (int j = 0; j < busySlots.size(); j++) {
                                                String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                                String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.getPreference(Utility.TIMEZONE);
                                                long longSlotStartTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                long longSlotEndTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotEndTimeMilli), timeZone);
                                                String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + hourOptions.get(i) + ":05";

                                                String newConDateFormat = "dd/MM/yyyy kk:mm";
                                                SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                                try {
                                                    long longSlotTime = formatter.parse(strSlotTime).getTime();
                                                    if (longSlotStartTimeMilli <= longSlotTime && longSlotTime <= longSlotEndTimeMilli) {
                                                        System.out.println("Something with time 00 ---------- " + strSlotTime);
                                                        slot00Busy = true;
                                                        if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                            if (busySlots.get(j).getIsVenueAllocated() != null && busySlots.get(j).getIsVenueAllocated().equalsIgnoreCase("YES"))
                                                                slot00Allocated = true;
                                                        }
                                                    }

                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // On this side a free 00 also has its tag cleared
                                            // explicitly.
                                            if (slot00Busy) {
                                                if (slot00Allocated && slot15Allocated) {
                                                    minute0.setEnabled(true);
                                                    minute0.setClickable(true);
                                                    minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                    minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                    minute0.setTag("clickable");
                                                } else {
                                                    minute0.setEnabled(false);
                                                    minute0.setClickable(true);
                                                    minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                }
                                            } else {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute0.setTag("");
                                            }
                                        }

                                        if (slot15Busy && slot30Busy) {
                                            slot15Busy = false;
                                            slot15Allocated = false;
                                            for (int j = 0; j < busySlots.size(); j++) {
                                                String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                                String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.getPreference(Utility.TIMEZONE);
                                                long longSlotStartTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                long longSlotEndTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotEndTimeMilli), timeZone);
                                                String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + hourOptions.get(i) + ":25";

                                                String newConDateFormat = "dd/MM/yyyy kk:mm";
                                                SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                                try {
                                                    long longSlotTime = formatter.parse(strSlotTime).getTime();
                                                    if (longSlotStartTimeMilli <= longSlotTime && longSlotTime <= longSlotEndTimeMilli) {
                                                        slot15Busy = true;
                                                        if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                            if (busySlots.get(j).getIsVenueAllocated() != null && busySlots.get(j).getIsVenueAllocated().equalsIgnoreCase("YES"))
                                                                slot15Allocated = true;
                                                        }
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            if (slot15Busy) {
                                                if (slot15Allocated) {
                                                    minute15.setEnabled(true);
                                                    minute15.setClickable(true);
                                                    minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                    minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                    minute15.setTag("clickable");
                                                } else {
                                                    minute15.setEnabled(false);
                                                    minute15.setClickable(true);
                                                    minute15.setTextColor(getResources().getColor(R.color.textLight));
                                                }
                                            } else {
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            }
                                        }

                                        if (!slot15Busy && slot30Busy && slot45Busy) {
                                            if (!slot15Allocated && slot30Allocated && slot45Allocated) {
                                                minute30.setEnabled(true);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30.setTag("clickable");
                                            } else {
                                                minute30.setEnabled(false);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }

                                        if (slot15Busy && slot30Busy && slot45Busy) {
                                            slot30Busy = false;
                                            slot30Allocated = false;

                                            for (int j = 0; j < busySlots.size(); j++) {
                                                String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                                String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.getPreference(Utility.TIMEZONE);
                                                long longSlotStartTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                long longSlotEndTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotEndTimeMilli), timeZone);
                                                String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + hourOptions.get(i) + ":35";

                                                String newConDateFormat = "dd/MM/yyyy kk:mm";
                                                SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                                try {
                                                    long longSlotTime = formatter.parse(strSlotTime).getTime();
                                                    if (longSlotStartTimeMilli <= longSlotTime && longSlotTime <= longSlotEndTimeMilli) {
                                                        slot30Busy = true;
                                                        if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                            if (busySlots.get(j).getIsVenueAllocated() != null && busySlots.get(j).getIsVenueAllocated().equalsIgnoreCase("YES"))
                                                                slot30Allocated = true;
                                                        }
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            if (slot30Busy) {
                                                if (slot30Allocated) {
                                                    minute30.setEnabled(true);
                                                    minute30.setClickable(true);
                                                    minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                    minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                    minute30.setTag("clickable");
                                                } else {
                                                    minute30.setEnabled(false);
                                                    minute30.setClickable(true);
                                                    minute30.setTextColor(getResources().getColor(R.color.textLight));
                                                }
                                            } else {
                                                minute30.setEnabled(true);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            }
                                        }

                                        // A start between minutes 1 and 15 puts quarter 00 before
                                        // the window: it is greyed unless minuteAt15Allowed holds.
                                        if (minuteAt15) {
                                            if (minuteAt15Allowed) {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute0.setTag("clickable");
                                            } else {
                                                minute0.setEnabled(false);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }

                                        // A start between minutes 16 and 30 puts 00 and 15 before
                                        // the window.
                                        if (minuteAt30) {
                                            if (minuteAt30Allowed) {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute0.setTag("clickable");
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15.setTag("clickable");
                                            } else {
                                                minute0.setEnabled(false);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15.setEnabled(false);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }

                                        // A start between minutes 31 and 45 puts 00, 15 and 30
                                        // before the window; when not allowed, 00 also stops
                                        // taking taps.
                                        if (minuteAt45) {
                                            if (minuteAt45Allowed) {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute0.setTag("clickable");
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15.setTag("clickable");
                                                minute30.setEnabled(true);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30.setTag("clickable");
                                            } else {
                                                minute0.setEnabled(false);
                                                minute0.setClickable(false);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15.setEnabled(false);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30.setEnabled(false);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }

                                        // A start after minute 45 leaves only cell 45, shown
                                        // dotted and tagged; without that flag cell 45 is made
                                        // plainly available.
                                        if (minuteAfter45) {
                                            if (minuteAfter45) {
                                                minute45.setEnabled(true);
                                                minute45.setClickable(true);
                                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute45.setTag("clickable");
                                            } else {
                                                minute45.setEnabled(false);
                                                minute45.setClickable(false);
                                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        } else {
                                            minute45.setEnabled(true);
                                            minute45.setClickable(true);
                                            minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                        }

                                        if (fullHourBlocked) {
                                            if (allHourSlotsEnabled) {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute0.setTag("clickable");
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15.setTag("clickable");
                                                minute30.setEnabled(true);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30.setTag("clickable");
                                                minute45.setEnabled(true);
                                                minute45.setClickable(true);
                                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute45.setTag("clickable");
                                            } else {
                                                minute0.setBackground(null);
                                                minute15.setBackground(null);
                                                minute30.setBackground(null);
                                                minute45.setBackground(null);
                                                minute0.setEnabled(false);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15.setEnabled(false);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30.setEnabled(false);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textLight));
                                                minute45.setEnabled(false);
                                                minute45.setClickable(false);
                                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        } else if (slot45Busy) {
                                            // When fullHourBlocked is not set, a busy 45 is probed
                                            // again at :50 and ends up free, disabled or tagged
                                            // overbookable, as on the end side.
                                            slot45Busy = false;
                                            slot45Allocated = false;
                                            for (int j = 0; j < busySlots.size(); j++) {
                                                String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                                String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.getPreference(Utility.TIMEZONE);
                                                long longSlotStartTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                long longSlotEndTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotEndTimeMilli), timeZone);
                                                String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + hourOptions.get(i) + ":50";

                                                String newConDateFormat = "dd/MM/yyyy kk:mm";
                                                SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                                try {
                                                    long longSlotTime = formatter.parse(strSlotTime).getTime();
                                                    if (longSlotStartTimeMilli <= longSlotTime && longSlotTime <= longSlotEndTimeMilli) {
                                                        slot45Busy = true;
                                                        if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                            if (busySlots.get(j).getIsVenueAllocated() != null && busySlots.get(j).getIsVenueAllocated().equalsIgnoreCase("YES"))
                                                                slot45Allocated = true;
                                                        }
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            if (!slot45Busy) {
                                                minute45.setEnabled(true);
                                                minute45.setClickable(true);
                                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            } else if (!slot45Allocated) {
                                                minute45.setEnabled(false);
                                                minute45.setClickable(false);
                                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                                            } else {
                                                minute45.setEnabled(true);
                                                minute45.setClickable(true);
                                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute45.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute45.setTag("clickable");
                                            }
                                        }
                                    } else {
                                        // Half-hour branch with the same pair rules as on the end
                                        // side.
                                        if (slot00Busy && slot15Busy) {
                                            if (slot00Allocated && slot15Allocated) {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute0.setTag("clickable");
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15.setTag("clickable");
                                            } else {
                                                minute0.setEnabled(false);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15.setEnabled(false);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        if (slot00Busy && slot15Busy && slot30Busy) {
                                            if (slot00Allocated && slot15Allocated && slot30Allocated) {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute0.setTag("clickable");
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15.setTag("clickable");
                                            } else {
                                                minute0.setEnabled(false);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15.setEnabled(false);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        if (slot15Busy && slot30Busy) {
                                            if (slot15Allocated && slot30Allocated) {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute0.setTag("clickable");
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15.setTag("clickable");
                                            } else {
                                                minute0.setEnabled(false);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15.setEnabled(false);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        if (slot30Busy && slot45Busy || slot45Busy) {
                                            if (slot30Allocated && slot45Allocated || slot45Allocated) {
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15.setTag("clickable");
                                                minute30.setEnabled(true);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30.setTag("clickable");
                                            } else {
                                                minute15.setEnabled(false);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30.setEnabled(false);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        if (minuteAt15) {
                                            if (minuteAt15Allowed) {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute0.setTag("clickable");
                                            } else {
                                                minute0.setEnabled(false);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        if (minuteAt30) {
                                            if (minuteAt30Allowed) {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute0.setTag("clickable");
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15.setTag("clickable");
                                            } else {
                                                minute0.setEnabled(false);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15.setEnabled(false);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        // A start between minutes 31 and 45 affects cells 00, 15
                                        // and 30, depending on minuteAt45Allowed.
                                        if (minuteAt45) {
                                            if (!minuteAt45Allowed) {
                                                minute0.setEnabled(false);
                                                minute0.setClickable(false);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15.setEnabled(false);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30.setEnabled(false);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textLight));
                                            } else {
                                                minute0.setEnabled(true);
                                                minute0.setClickable(true);
                                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute0.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute0.setTag("clickable");
                                                minute15.setEnabled(true);
                                                minute15.setClickable(true);
                                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15.setTag("clickable");
                                                minute30.setEnabled(true);
                                                minute30.setClickable(true);
                                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30.setTag("clickable");
                                            }
                                        }
                                    }

                                    // Fully busy hour: same second probe at :50 as on the end
                                    // side. Here the dialog opens when the hour already has a
                                    // background, and the minute cells tagged "clickable" are
                                    // disabled until Okay.
                                    if (slot00Busy && slot15Busy && slot30Busy && slot45Busy) {
                                        slot45Busy = false;
                                        slot45Allocated = false;
                                        for (int j = 0; j < busySlots.size(); j++) {
                                            String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                            String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                            String timeZone = generalHelper.getPreference(Utility.TIMEZONE);
                                            long longSlotStartTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                            long longSlotEndTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotEndTimeMilli), timeZone);
                                            String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + hourOptions.get(i) + ":50";

                                            String newConDateFormat = "dd/MM/yyyy kk:mm";
                                            SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                            try {
                                                long longSlotTime = formatter.parse(strSlotTime).getTime();
                                                if (longSlotStartTimeMilli <= longSlotTime && longSlotTime <= longSlotEndTimeMilli) {
                                                    slot45Busy = true;
                                                    if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                        if (busySlots.get(j).getIsVenueAllocated() != null && busySlots.get(j).getIsVenueAllocated().equalsIgnoreCase("YES"))
                                                            slot45Allocated = true;
                                                    }
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        if (slot45Busy) {
                                            if (!slot45Allocated) {
                                                hourViews[i].setClickable(false);
                                                hourViews[i].setEnabled(false);
                                                hourViews[i].setTextColor(getResources().getColor(R.color.textLight));
                                                hourViews[i].setBackground(null);
                                                minute0.setBackground(null);
                                                minute15.setBackground(null);
                                                minute30.setBackground(null);
                                                minute45.setBackground(null);
                                                minute0.setEnabled(false);
                                                minute0.setClickable(false);
                                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15.setEnabled(false);
                                                minute15.setClickable(false);
                                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30.setEnabled(false);
                                                minute30.setClickable(false);
                                                minute30.setTextColor(getResources().getColor(R.color.textLight));
                                                minute45.setEnabled(false);
                                                minute45.setClickable(false);
                                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                                            } else {
                                                hourViews[i].setClickable(true);
                                                hourViews[i].setEnabled(true);
                                                hourViews[i].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                if (minute0.getTag() != null && minute0.getTag().toString().equalsIgnoreCase("clickable")) {
                                                    minute0.setClickable(false);
                                                    minute0.setEnabled(false);
                                                }

                                                if (minute15.getTag() != null && minute15.getTag().toString().equalsIgnoreCase("clickable")) {
                                                    minute15.setClickable(false);
                                                    minute15.setEnabled(false);
                                                }

                                                if (minute30.getTag() != null && minute30.getTag().toString().equalsIgnoreCase("clickable")) {
                                                    minute30.setClickable(false);
                                                    minute30.setEnabled(false);
                                                }

                                                if (minute45.getTag() != null && minute45.getTag().toString().equalsIgnoreCase("clickable")) {
                                                    minute45.setClickable(false);
                                                    minute45.setEnabled(false);
                                                }

                                                if (hourViews[i].getBackground() != null) {
                                                    hourViews[i].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                    showOverbookingDialog(hourViews[i], "hourSelection");
                                                } else {
                                                    hourViews[i].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                }
                                            }
                                        } else {
                                            if (hourViews[i].getCurrentTextColor() != getResources().getColor(R.color.textLight)) {
                                                hourViews[i].setClickable(true);
                                                hourViews[i].setEnabled(true);
                                                hourViews[i].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                hourViews[i].setBackground(null);
                                            }
                                        }
                                        isAllDay = false;
                                    } else {
                                        // Not fully busy: the tapped hour gets the theme circle as
                                        // the selection.
                                        hourViews[i].setClickable(true);
                                        hourViews[i].setEnabled(true);
                                        hourViews[i].setTextColor(getResources().getColor(R.color.white));
                                        hourViews[i].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                                        hourViews[i].getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
                                    }
                                } else if (slot00Busy && slot15Busy && slot30Busy && slot45Busy) {
                                    slot45Busy = false;
                                    slot45Allocated = false;
                                    for (int j = 0; j < busySlots.size(); j++) {
                                        String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                        String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                        String timeZone = generalHelper.getPreference(Utility.TIMEZONE);
                                        long longSlotStartTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                        long longSlotEndTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotEndTimeMilli), timeZone);
                                        String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + hourOptions.get(i) + ":50";

                                        String newConDateFormat = "dd/MM/yyyy kk:mm";
                                        SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                        try {
                                            long longSlotTime = formatter.parse(strSlotTime).getTime();
                                            if (longSlotStartTimeMilli <= longSlotTime && longSlotTime <= longSlotEndTimeMilli) {
                                                slot45Busy = true;
                                                if (allowOverBooking.equalsIgnoreCase("YES")) {
                                                    if (busySlots.get(j).getIsVenueAllocated() != null && busySlots.get(j).getIsVenueAllocated().equalsIgnoreCase("YES"))
                                                        slot45Allocated = true;
                                                }
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (slot45Busy) {
                                        if (!slot45Allocated) {
                                            hourViews[i].setClickable(false);
                                            hourViews[i].setEnabled(false);
                                            hourViews[i].setTextColor(getResources().getColor(R.color.textLight));
                                            hourViews[i].setBackground(null);
                                            minute0.setBackground(null);
                                            minute15.setBackground(null);
                                            minute30.setBackground(null);
                                            minute45.setBackground(null);
                                            minute0.setEnabled(false);
                                            minute0.setClickable(false);
                                            minute0.setTextColor(getResources().getColor(R.color.textLight));
                                            minute15.setEnabled(false);
                                            minute15.setClickable(false);
                                            minute15.setTextColor(getResources().getColor(R.color.textLight));
                                            minute30.setEnabled(false);
                                            minute30.setClickable(false);
                                            minute30.setTextColor(getResources().getColor(R.color.textLight));
                                            minute45.setEnabled(false);
                                            minute45.setClickable(false);
                                            minute45.setTextColor(getResources().getColor(R.color.textLight));
                                        } else {
                                            hourViews[i].setClickable(true);
                                            hourViews[i].setEnabled(true);
                                            hourViews[i].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            hourViews[i].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            if (hourViews[i].getBackground() == null) {
                                                hourViews[i].setBackground(null);
                                            }
                                        }
                                    } else {
                                        if (hourViews[i].getCurrentTextColor() != getResources().getColor(R.color.textLight)) {
                                            hourViews[i].setClickable(true);
                                            hourViews[i].setEnabled(true);
                                            hourViews[i].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            hourViews[i].setBackground(null);
                                        }
                                    }
                                    isAllDay = false;
                                } else {
                                    if (hourViews[i].getCurrentTextColor() != getResources().getColor(R.color.textLight)) {
                                        hourViews[i].setClickable(true);
                                        hourViews[i].setEnabled(true);
                                        hourViews[i].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                        hourViews[i].setBackground(null);
                                    }
                                }
                            }
                        }

                    }
                });


                // Each label joins the row before its state is decided, and tags and flags are
                // cleared so no state carries over from the previous hour.
                rowHour.addView(hourViews[p]);
                minute0.setTag("");
                minute15.setTag("");
                minute30.setTag("");
                minute45.setTag("");

                slot00Busy = false;
                slot15Busy = false;
                slot30Busy = false;
                slot45Busy = false;
                fullHourBlocked = false;
                endsAt45 = false;
                slot00Allocated = false;
                slot15Allocated = false;
                slot30Allocated = false;
                slot45Allocated = false;
                allHourSlotsEnabled = false;
                minuteAt30 = false;
                minuteAt15 = false;
                minuteAt45 = false;
                minuteAfter45 = false;
                minuteAtHour = false;
                minuteAt30Allowed = false;
                minuteAt15Allowed = false;
                minuteAt45Allowed = false;
                minuteAfter45Allowed = false;
                minuteAtHourAllowed = false;


                hourPosition = 0;

                // Bounds are exclusive here, unlike in the tap handler: a range 10:00 to 10:30
                // marks only the 10:15 quarter, and 10:00 to 11:00 marks 15, 30 and 45 but not 00.
                for (int i = 0; i < busySlots.size(); i++) {

                    for (int j = 0; j < minuteOptions.length; j++) {

                        hourPosition++;
                        String strSlotStartTimeMilli = busySlots.get(i).getMeetingStartTimeMilli();
                        String strSlotEndTimeMilli = busySlots.get(i).getMeetingEndTimeMilli();

                        String timeZone = generalHelper.getPreference(Utility.TIMEZONE);
                        final long longSlotStartTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotStartTimeMilli), timeZone);
                        final long longSlotEndTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotEndTimeMilli), timeZone);
                        // The probe text is built from this hour's label after generalHelper.normalizeDigits, in
                        // the same form as in the tap handler.
                        String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + (generalHelper.normalizeDigits(hourViews[p].getText().toString())) + ":" + minuteOptions[j];

                        String newConDateFormat = "dd/MM/yyyy kk:mm";
                        SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                        try {
                            long longSlotTime = formatter.parse(strSlotTime).getTime();

                            if (longSlotStartTimeMilli < longSlotTime && longSlotTime < longSlotEndTimeMilli) {

                                // endsAt45 is set when a range covering a quarter of this hour
                                // gives "45" from generalHelper.getMinuteFromMillis for its end. It is reset per
                                // hour at the top of the loop and read in the last-hour case
                                // further down.
                                if (generalHelper.getMinuteFromMillis(String.valueOf(longSlotEndTimeMilli), generalHelper.getPreference(Utility.TIMEZONE)).equalsIgnoreCase("45")) {
                                    endsAt45 = true;
                                }

                                switch (j) {
                                    case 0:
                                        slot00Busy = true;
                                        if (allowOverBooking.equalsIgnoreCase("YES")) {
                                            if (busySlots.get(i).getIsVenueAllocated() != null && busySlots.get(i).getIsVenueAllocated().equalsIgnoreCase("YES")) {
                                                slot00Allocated = true;
                                            }
                                        }

                                        break;
                                    case 1:
                                        slot15Busy = true;
                                        if (allowOverBooking.equalsIgnoreCase("YES")) {
                                            if (busySlots.get(i).getIsVenueAllocated() != null && busySlots.get(i).getIsVenueAllocated().equalsIgnoreCase("YES")) {
                                                slot15Allocated = true;
                                            }
                                        }

                                        break;
                                    case 2:
                                        slot30Busy = true;
                                        if (allowOverBooking.equalsIgnoreCase("YES")) {
                                            if (busySlots.get(i).getIsVenueAllocated() != null && busySlots.get(i).getIsVenueAllocated().equalsIgnoreCase("YES")) {
                                                slot30Allocated = true;
                                            }
                                        }

                                        break;
                                    case 3:
                                        slot45Busy = true;
                                        if (allowOverBooking.equalsIgnoreCase("YES")) {
                                            if (busySlots.get(i).getIsVenueAllocated() != null && busySlots.get(i).getIsVenueAllocated().equalsIgnoreCase("YES")) {
                                                slot45Allocated = true;
                                            }
                                        }
                                        break;
                                }

                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }


                }

                System.out.println("Something with loop counter - " + hourPosition);

                // All four quarters are busy. Hours before the last are probed again at :50 with
                // inclusive bounds to confirm 45; for the last hour, a range ending at :45 frees
                // quarter 45 instead.
                if (slot00Busy && slot15Busy && slot30Busy && slot45Busy) {
                    if (p < hourOptions.size() - 1) {
                        slot45Busy = false;
                        slot45Allocated = false;
                        for (int i = 0; i < busySlots.size(); i++) {
                            String strSlotStartTimeMilli = busySlots.get(i).getMeetingStartTimeMilli();
                            String strSlotEndTimeMilli = busySlots.get(i).getMeetingEndTimeMilli();

                            String timeZone = generalHelper.getPreference(Utility.TIMEZONE);
                            final long longSlotStartTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotStartTimeMilli), timeZone);
                            final long longSlotEndTimeMilli = generalHelper.convertToTimezone(Long.parseLong(strSlotEndTimeMilli), timeZone);
                            String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + (hourOptions.get(p)) + ":50";

                            String newConDateFormat = "dd/MM/yyyy kk:mm";
                            SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                            try {
                                long longSlotTime = formatter.parse(strSlotTime).getTime();
                                if (longSlotStartTimeMilli <= longSlotTime && longSlotTime <= longSlotEndTimeMilli) {
                                    slot45Busy = true;
                                    if (allowOverBooking.equalsIgnoreCase("YES")) {
                                        if (busySlots.get(i).getIsVenueAllocated() != null && busySlots.get(i).getIsVenueAllocated().equalsIgnoreCase("YES"))
                                            slot45Allocated = true;
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (endsAt45) {
                            slot45Busy = false;
                            slot45Allocated = false;
                        }
                    }

                    // 45 still busy: an allocated hour is shown dotted and stays tappable;
                    // otherwise the hour and all four shared cells are disabled.
                    if (slot45Busy) {
                        if (slot45Allocated) {
                            hourViews[p].setClickable(true);
                            hourViews[p].setEnabled(true);
                            hourViews[p].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            hourViews[p].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                        } else {
                            hourViews[p].setClickable(false);
                            hourViews[p].setEnabled(false);
                            hourViews[p].setTextColor(getResources().getColor(R.color.textLight));
                            hourViews[p].setBackground(null);
                            minute0.setBackground(null);
                            minute15.setBackground(null);
                            minute30.setBackground(null);
                            minute45.setBackground(null);

                            minute0.setEnabled(false);
                            minute0.setClickable(false);
                            minute0.setTextColor(getResources().getColor(R.color.textLight));
                            minute15.setEnabled(false);
                            minute15.setClickable(false);
                            minute15.setTextColor(getResources().getColor(R.color.textLight));
                            minute30.setEnabled(false);
                            minute30.setClickable(false);
                            minute30.setTextColor(getResources().getColor(R.color.textLight));
                            minute45.setEnabled(false);
                            minute45.setClickable(false);
                            minute45.setTextColor(getResources().getColor(R.color.textLight));
                        }

                    } else {
                        // 45 is free: the hour stays available with no background.
                        hourViews[p].setClickable(true);
                        hourViews[p].setEnabled(true);
                        hourViews[p].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                        hourViews[p].setBackground(null);
                    }
                } else {
                    hourViews[p].setClickable(true);
                    hourViews[p].setEnabled(true);
                    hourViews[p].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                    hourViews[p].setBackground(null);
                }

                if (fullHourBlocked) {
                    if (allHourSlotsEnabled) {
                        minute0.setEnabled(true);
                        minute0.setClickable(true);
                        minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                        minute0.setTag("clickable");

                        minute15.setEnabled(true);
                        minute15.setClickable(true);
                        minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                        minute15.setTag("clickable");

                        minute30.setEnabled(true);
                        minute30.setClickable(true);
                        minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                        minute30.setTag("clickable");

                        minute45.setEnabled(true);
                        minute45.setClickable(false);
                        minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                        minute45.setTag("clickable");
                    } else {
                        minute0.setBackground(null);
                        minute15.setBackground(null);
                        minute30.setBackground(null);
                        minute45.setBackground(null);

                        minute0.setEnabled(false);
                        minute0.setClickable(true);
                        minute0.setTextColor(getResources().getColor(R.color.textLight));
                        minute15.setEnabled(false);
                        minute15.setClickable(true);
                        minute15.setTextColor(getResources().getColor(R.color.textLight));
                        minute30.setEnabled(false);
                        minute30.setClickable(true);
                        minute30.setTextColor(getResources().getColor(R.color.textLight));
                        minute45.setEnabled(false);
                        minute45.setClickable(false);
                        minute45.setTextColor(getResources().getColor(R.color.textLight));
                    }
                }

                // Minute classifications are cleared before the window's start or end minute is
                // applied to this hour.
                minuteAt30 = false;
                minuteAt15 = false;
                minuteAt45 = false;
                minuteAfter45 = false;
                minuteAtHour = false;
                minuteBefore30 = false;
                minuteBefore45 = false;
                minuteAt30Allowed = false;
                minuteAt15Allowed = false;
                minuteAt45Allowed = false;
                minuteAfter45Allowed = false;
                minuteAtHourAllowed = false;
                minuteBefore30Allowed = false;
                minuteBefore45Allowed = false;

                // On the window's last day at its end hour, the end minute is classified: 14:20
                // sets minuteBefore30, and 14:00 to 14:14 set minuteAtHour.
                if (endSelected) {
                    if (txtSlotEndDate.equalsIgnoreCase(txtCurrentDate) && txtSlotEndHour.equalsIgnoreCase(generalHelper.normalizeDigits(hourViews[p].getText().toString()).length() == 1 ? "0" + generalHelper.normalizeDigits(hourViews[p].getText().toString()) : generalHelper.normalizeDigits(hourViews[p].getText().toString()))) {
                        int formMinute = Integer.parseInt(txtSlotEndMinute);
                        if (formMinute == 0) {
                            minuteAtHour = true;
                        } else if (formMinute < 15) {
                            minuteAtHour = true;
                        } else if (formMinute == 15) {
                            minuteAt15 = true;
                        } else if (formMinute < 30) {
                            minuteBefore30 = true;
                        } else if (formMinute == 30) {
                            minuteAt30 = true;
                        } else if (formMinute < 45) {
                            minuteBefore45 = true;
                        } else if (formMinute == 45) {
                            minuteAt45 = true;
                        } else if (formMinute > 45) {
                            minuteAfter45 = true;
                        }
                    }

                    System.out.println("Something with camefrom yolo - " + via);

                    // Quarter slots: each classified end minute enables or greys the cells from
                    // that quarter onward, and sets tags without backgrounds.
                    if (selectedDuration == 15) {

                        if (minuteAtHour) {
                            if (minuteAtHourAllowed) {

                                minute0.setEnabled(true);
                                minute0.setClickable(true);
                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute0.setTag("clickable");

                                minute15.setEnabled(true);
                                minute15.setClickable(true);
                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute15.setTag("clickable");

                                minute30.setEnabled(true);
                                minute30.setClickable(true);
                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute30.setTag("clickable");

                                minute45.setEnabled(true);
                                minute45.setClickable(true);
                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45.setTag("clickable");
                            } else {
                                minute0.setBackground(null);
                                minute15.setBackground(null);
                                minute30.setBackground(null);
                                minute45.setBackground(null);

                                minute0.setEnabled(false);
                                minute0.setClickable(true);
                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                minute15.setEnabled(false);
                                minute15.setClickable(true);
                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                minute30.setEnabled(false);
                                minute30.setClickable(true);
                                minute30.setTextColor(getResources().getColor(R.color.textLight));
                                minute45.setEnabled(false);
                                minute45.setClickable(false);
                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        if (minuteAt30) {
                            if (minuteAt30Allowed) {
                                minute30.setEnabled(true);
                                minute30.setClickable(true);
                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute30.setTag("clickable");

                                minute45.setEnabled(true);
                                minute45.setClickable(true);
                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45.setTag("clickable");

                            } else {

                                minute30.setEnabled(false);
                                minute30.setClickable(true);
                                minute30.setTextColor(getResources().getColor(R.color.textLight));

                                minute45.setEnabled(false);
                                minute45.setClickable(false);
                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        if (minuteAt15) {
                            if (minuteAt15Allowed) {

                                minute15.setEnabled(true);
                                minute15.setClickable(true);
                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute15.setTag("clickable");

                            } else {

                                minute15.setEnabled(false);
                                minute15.setClickable(true);
                                minute15.setTextColor(getResources().getColor(R.color.textLight));

                            }
                        }

                        if (minuteAt45) {
                            if (minuteAt45Allowed) {

                                minute45.setEnabled(true);
                                minute45.setClickable(true);
                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45.setTag("clickable");

                            } else {

                                minute45.setEnabled(false);
                                minute45.setClickable(false);
                                minute45.setTextColor(getResources().getColor(R.color.textLight));

                            }
                        }

                        // Every hour except the one whose window ends in its first quarter
                        // continues here, which skips the blanket disable at the end of this
                        // branch.
                        if (!minuteAtHour)
                            continue;

                        // When minuteAtHourAllowed holds, the end hour stays tappable and is drawn
                        // dotted.
                        if (minuteAtHourAllowed) {
                            if (hourViews[p] == null)
                                continue;

                            hourViews[p].setClickable(true);
                            hourViews[p].setEnabled(true);
                            hourViews[p].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            hourViews[p].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                            continue;
                        }

                        if (hourViews[p] == null)
                            continue;

                        // Otherwise the end hour is greyed, and the blanket disable below also
                        // clears the cells.
                        hourViews[p].setClickable(false);
                        hourViews[p].setEnabled(false);
                        hourViews[p].setTextColor(getResources().getColor(R.color.textLight));
                    } else {

                        // Half-hour slots: the same end-minute rules, except that an end at :30
                        // acts on all four cells.
                        if (minuteAtHour) {
                            if (minuteAtHourAllowed) {

                                minute0.setEnabled(true);
                                minute0.setClickable(true);
                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute0.setTag("clickable");

                                minute15.setEnabled(true);
                                minute15.setClickable(true);
                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute15.setTag("clickable");

                                minute30.setEnabled(true);
                                minute30.setClickable(true);
                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute30.setTag("clickable");

                                minute45.setEnabled(true);
                                minute45.setClickable(true);
                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45.setTag("clickable");
                            } else {

                                minute0.setBackground(null);
                                minute15.setBackground(null);
                                minute30.setBackground(null);
                                minute45.setBackground(null);

                                minute0.setEnabled(false);
                                minute0.setClickable(true);
                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                minute15.setEnabled(false);
                                minute15.setClickable(true);
                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                minute30.setEnabled(false);
                                minute30.setClickable(true);
                                minute30.setTextColor(getResources().getColor(R.color.textLight));
                                minute45.setEnabled(false);
                                minute45.setClickable(false);
                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        if (minuteAt30) {
                            if (minuteAt30Allowed) {

                                minute0.setEnabled(true);
                                minute0.setClickable(true);
                                minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute0.setTag("clickable");

                                minute15.setEnabled(true);
                                minute15.setClickable(true);
                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute15.setTag("clickable");

                                minute30.setEnabled(true);
                                minute30.setClickable(true);
                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute30.setTag("clickable");

                                minute45.setEnabled(true);
                                minute45.setClickable(true);
                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45.setTag("clickable");
                            } else {

                                minute0.setBackground(null);
                                minute15.setBackground(null);
                                minute30.setBackground(null);
                                minute45.setBackground(null);

                                minute0.setEnabled(false);
                                minute0.setClickable(true);
                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                minute15.setEnabled(false);
                                minute15.setClickable(true);
                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                minute30.setEnabled(false);
                                minute30.setClickable(true);
                                minute30.setTextColor(getResources().getColor(R.color.textLight));
                                minute45.setEnabled(false);
                                minute45.setClickable(false);
                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        if (minuteAt15) {
                            if (minuteAt15) {

                                minute15.setEnabled(true);
                                minute15.setClickable(true);
                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute15.setTag("clickable");

                                minute30.setEnabled(true);
                                minute30.setClickable(true);
                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute30.setTag("clickable");

                                minute45.setEnabled(true);
                                minute45.setClickable(true);
                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45.setTag("clickable");

                            } else {

                                minute15.setEnabled(false);
                                minute15.setClickable(true);
                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                minute30.setEnabled(false);
                                minute30.setClickable(true);
                                minute30.setTextColor(getResources().getColor(R.color.textLight));
                                minute45.setEnabled(false);
                                minute45.setClickable(false);
                                minute45.setTextColor(getResources().getColor(R.color.textLight));

                            }
                        }

                        // An end between minutes 16 and 29 is handled like an end in the first
                        // quarter for the hour decision below; minuteAtHourAllowed follows
                        // minuteBefore30Allowed.
                        if (minuteBefore30) {
                            minuteAtHour = true;
                            if (minuteBefore30Allowed) {
                                minuteAtHourAllowed = true;

                                minute15.setEnabled(true);
                                minute15.setClickable(true);
                                minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute15.setTag("clickable");

                                minute30.setEnabled(true);
                                minute30.setClickable(true);
                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute30.setTag("clickable");

                                minute45.setEnabled(true);
                                minute45.setClickable(true);
                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45.setTag("clickable");

                            } else {

                                minute15.setEnabled(false);
                                minute15.setClickable(true);
                                minute15.setTextColor(getResources().getColor(R.color.textLight));

                                minute30.setEnabled(false);
                                minute30.setClickable(true);
                                minute30.setTextColor(getResources().getColor(R.color.textLight));

                                minute45.setEnabled(false);
                                minute45.setClickable(false);
                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        if (minuteAt30) {
                            if (minuteAt30Allowed) {
                                minute30.setEnabled(true);
                                minute30.setClickable(true);
                                minute30.setTextColor(getResources().getColor(R.color.transparent));
                                minute30.setTag("clickable");

                                minute45.setEnabled(true);
                                minute45.setClickable(true);
                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45.setTag("clickable");
                            } else {
                                minute30.setEnabled(false);
                                minute30.setClickable(true);
                                minute30.setTextColor(getResources().getColor(R.color.textLight));

                                minute45.setEnabled(false);
                                minute45.setClickable(false);
                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        if (minuteAt45) {
                            if (minuteAt45Allowed) {
                                minute45.setEnabled(true);
                                minute45.setClickable(true);
                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45.setTag("clickable");
                            } else {
                                minute45.setEnabled(false);
                                minute45.setClickable(false);
                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        if (minuteBefore45) {
                            if (minuteBefore45Allowed) {
                                minute30.setEnabled(true);
                                minute30.setClickable(true);
                                minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute30.setTag("clickable");

                                minute45.setEnabled(true);
                                minute45.setClickable(true);
                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45.setTag("clickable");
                            } else {
                                minute30.setEnabled(false);
                                minute30.setClickable(true);
                                minute30.setTextColor(getResources().getColor(R.color.textLight));

                                minute45.setEnabled(false);
                                minute45.setClickable(false);
                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        if (minuteAfter45) {
                            if (minuteAfter45Allowed) {
                                minute45.setEnabled(true);
                                minute45.setClickable(true);
                                minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45.setTag("clickable");
                            } else {
                                minute45.setEnabled(false);
                                minute45.setClickable(false);
                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        // As on the quarter side, only the end hour with an early end goes on to
                        // the greyed state and the blanket disable.
                        if (!minuteAtHour)
                            continue;

                        if (minuteAtHourAllowed) {
                            if (hourViews[p] == null)
                                continue;

                            hourViews[p].setClickable(true);
                            hourViews[p].setEnabled(true);
                            hourViews[p].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            hourViews[p].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                            continue;
                        }

                        if (hourViews[p] == null)
                            continue;

                        hourViews[p].setClickable(false);
                        hourViews[p].setEnabled(false);
                        hourViews[p].setTextColor(getResources().getColor(R.color.textLight));
                    }

                    // Reached only for the end hour whose early end is not allowed: the hour and
                    // all four cells become unusable.
                    hourViews[p].setBackground(null);
                    minute0.setBackground(null);
                    minute15.setBackground(null);
                    minute30.setBackground(null);
                    minute45.setBackground(null);
                    minute0.setEnabled(false);
                    minute0.setClickable(false);
                    minute0.setTextColor(getResources().getColor(R.color.textLight));
                    minute15.setEnabled(false);
                    minute15.setClickable(false);
                    minute15.setTextColor(getResources().getColor(R.color.textLight));
                    minute30.setEnabled(false);
                    minute30.setClickable(false);
                    minute30.setTextColor(getResources().getColor(R.color.textLight));
                    minute45.setEnabled(false);
                    minute45.setClickable(false);
                    minute45.setTextColor(getResources().getColor(R.color.textLight));
                } else {
                    // On the window's start day at its start hour, the start minute blocks the
                    // early quarters: 1 to 15 marks 00 and 15 busy, 16 to 30 sets halfHourBlocked,
                    // 31 to 45 marks 00, 15 and 30 busy, and above 45 sets fullHourBlocked. A
                    // start at 09:40 marks 00, 15 and 30 busy in hour 09.
                    if (txtSlotStartDate.equalsIgnoreCase(txtCurrentDate)) {
                        String formHour;
                        if (generalHelper.normalizeDigits(hourViews[p].getText().toString()).length() == 1) {
                            formHour = "0" + generalHelper.normalizeDigits(hourViews[p].getText().toString());
                        } else {
                            formHour = generalHelper.normalizeDigits(hourViews[p].getText().toString());
                        }
                        if (txtSlotStartHour.equalsIgnoreCase(formHour)) {
                            int formMinute = Integer.parseInt(txtSlotStartMinute);
                            if (formMinute != 0) {
                                if (formMinute <= 15) {
                                    slot00Busy = true;
                                    slot15Busy = true;
                                    fullHourBlocked = false;
                                    halfHourBlocked = false;
                                } else if (formMinute <= 30) {
                                    halfHourBlocked = true;
                                    fullHourBlocked = false;
                                } else if (formMinute > 45) {
                                    if (formMinute > 45) {
                                        fullHourBlocked = true;
                                        halfHourBlocked = false;
                                    }
                                } else {
                                    slot00Busy = true;
                                    slot15Busy = true;
                                    slot30Busy = true;
                                    fullHourBlocked = false;
                                    halfHourBlocked = false;
                                }
                            }
                        }
                    }

                    // With 00 and 15 busy, 00 is tagged overbookable only when both are allocated;
                    // otherwise it is greyed.
                    if (slot00Busy && slot15Busy) {
                        if (slot00Allocated && slot15Allocated) {
                            minute0.setEnabled(true);
                            minute0.setClickable(true);
                            minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute0.setTag("clickable");
                        } else {
                            minute0.setEnabled(false);
                            minute0.setClickable(true);
                            minute0.setTextColor(getResources().getColor(R.color.textLight));
                        }
                    }

                    // With 15 and 30 busy, 15 is treated the same way, depending on whether both
                    // are allocated.
                    if (slot15Busy && slot30Busy) {
                        if (slot15Allocated && slot30Allocated) {
                            minute15.setEnabled(true);
                            minute15.setClickable(true);
                            minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute15.setTag("clickable");
                        } else {
                            minute15.setEnabled(false);
                            minute15.setClickable(true);
                            minute15.setTextColor(getResources().getColor(R.color.textLight));
                        }
                    }

                    // halfHourBlocked leaves 00 and 15 enabled, in light text, and tags them
                    // "clickable" so they open the overbooking dialog.
                    boolean halfBlocked = halfHourBlocked;
                    if (halfBlocked) {
                        if (halfBlocked) {
                            minute0.setEnabled(true);
                            minute0.setClickable(true);
                            minute0.setTextColor(getResources().getColor(R.color.textLight));
                            minute0.setTag("clickable");
                            minute15.setEnabled(true);
                            minute15.setClickable(true);
                            minute15.setTextColor(getResources().getColor(R.color.textLight));
                            minute15.setTag("clickable");
                        } else {
                            minute0.setEnabled(false);
                            minute0.setClickable(true);
                            minute0.setTextColor(getResources().getColor(R.color.textLight));
                            minute15.setEnabled(false);
                            minute15.setClickable(true);
                            minute15.setTextColor(getResources().getColor(R.color.textLight));
                        }
                    }

                    // With 00, 15 and 30 busy, half-hour slots count the whole hour as blocked; 30
                    // is tagged overbookable only when all three are allocated.
                    if (slot00Busy && slot15Busy && slot30Busy) {
                        if (selectedDuration == 30) {
                            fullHourBlocked = true;
                        }
                        if (slot00Allocated && slot15Allocated && slot30Allocated) {
                            minute30.setEnabled(true);
                            minute30.setClickable(true);
                            minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute30.setTag("clickable");
                        } else {
                            minute30.setEnabled(false);
                            minute30.setClickable(true);
                            minute30.setTextColor(getResources().getColor(R.color.textLight));
                        }
                    }

                    // With 30 and 45 busy, 30 is tagged overbookable only when both are allocated.
                    if (slot30Busy && slot45Busy) {
                        if (slot30Allocated && slot45Allocated) {
                            minute30.setEnabled(true);
                            minute30.setClickable(true);
                            minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute30.setTag("clickable");
                        } else {
                            minute30.setEnabled(false);
                            minute30.setClickable(true);
                            minute30.setTextColor(getResources().getColor(R.color.textLight));
                        }
                    }

                    // A blocked hour either gets all four cells tagged and a dotted hour label,
                    // when allHourSlotsEnabled holds, or becomes unusable along with all four
                    // cells. A start at 09:50 disables hour 09.
                    if (fullHourBlocked) {
                        if (allHourSlotsEnabled) {
                            minute0.setEnabled(true);
                            minute0.setClickable(true);
                            minute0.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute0.setTag("clickable");
                            minute15.setEnabled(true);
                            minute15.setClickable(true);
                            minute15.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute15.setTag("clickable");
                            minute30.setEnabled(true);
                            minute30.setClickable(true);
                            minute30.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute30.setTag("clickable");
                            minute45.setEnabled(true);
                            minute45.setClickable(true);
                            minute45.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute45.setTag("clickable");
                            if (hourViews[p] != null) {
                                hourViews[p].setClickable(true);
                                hourViews[p].setEnabled(true);
                                hourViews[p].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                hourViews[p].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                            }
                        } else {
                            minute0.setBackground(null);
                            minute15.setBackground(null);
                            minute30.setBackground(null);
                            minute45.setBackground(null);
                            minute0.setEnabled(false);
                            minute0.setClickable(true);
                            minute0.setTextColor(getResources().getColor(R.color.textLight));
                            minute15.setEnabled(false);
                            minute15.setClickable(true);
                            minute15.setTextColor(getResources().getColor(R.color.textLight));
                            minute30.setEnabled(false);
                            minute30.setClickable(true);
                            minute30.setTextColor(getResources().getColor(R.color.textLight));
                            minute45.setEnabled(false);
                            minute45.setClickable(false);
                            minute45.setTextColor(getResources().getColor(R.color.textLight));
                            if (hourViews[p] != null) {
                                hourViews[p].setClickable(false);
                                hourViews[p].setEnabled(false);
                                hourViews[p].setTextColor(getResources().getColor(R.color.textLight));
                                hourViews[p].setBackground(null);
                                minute0.setBackground(null);
                                minute15.setBackground(null);
                                minute30.setBackground(null);
                                minute45.setBackground(null);
                                minute0.setEnabled(false);
                                minute0.setClickable(false);
                                minute0.setTextColor(getResources().getColor(R.color.textLight));
                                minute15.setEnabled(false);
                                minute15.setClickable(false);
                                minute15.setTextColor(getResources().getColor(R.color.textLight));
                                minute30.setEnabled(false);
                                minute30.setClickable(false);
                                minute30.setTextColor(getResources().getColor(R.color.textLight));
                                minute45.setEnabled(false);
                                minute45.setClickable(false);
                                minute45.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only Apply is routed here, because the other views have their own listeners.
        if (view.getId() == com.torritra.preview.R.id.btnApply) {
            // Apply says what is missing: first a time (date, hour and minute), then a title.
            if (!dateChosen || !hasStart || !hasEnd) {
                generalHelper.showSnackbar(null, getResources().getString(R.string.meeting_time_err_msg));
                return;
            }
            if (etMeetingTitle.getText().toString().trim().isEmpty()) {
                generalHelper.showSnackbar(null, getResources().getString(R.string.meeting_title_err_msg));
                return;
            }
            // convert into timestamp
            SimpleDateFormat slotFormat = new SimpleDateFormat("dd MMMM, yyyy kk:mm");
            // The preferred zone is used, so the chosen wall-clock time is read in the user's
            // selected zone rather than the device's.
            slotFormat.setTimeZone(TimeZone.getTimeZone(generalHelper.getPreference(Utility.TIMEZONE)));
            try {
                // For example, displayDate "05 March, 2024" and meetingStartTime "09:30" are parsed as
                // "05 March, 2024 09:30". The kk hour field runs 1 to 24.
                Date meetingStartDate = slotFormat.parse(displayDate + " " + meetingStartTime);
                Date meetingEndDate = slotFormat.parse(displayDate + " " + meetingEndTime);
                long startMillis = meetingStartDate.getTime();
                long endMillis = meetingEndDate.getTime();
                // An end of 24:00 is read by kk as the start of the same day, so it is moved to
                // the next day.
                if (endMillis <= startMillis) {
                    Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone(generalHelper.getPreference(Utility.TIMEZONE)));
                    endCal.setTime(meetingEndDate);
                    endCal.add(Calendar.DAY_OF_MONTH, 1);
                    endMillis = endCal.getTimeInMillis();
                }

                // The nested checks repeat the guard above. selectedDateProcess already holds once
                // the trimmed title check passed, because the watcher sets it from the same text.
                if (dateChosen) {
                    if (hasStart) {
                        if (hasEnd) {
                            if (selectedDateProcess) {
                                // startMillis is passed as both the date and the start time, because the
                                // start timestamp already carries the selected day.
                                submitMeeting(String.valueOf(startMillis), String.valueOf(startMillis), String.valueOf(endMillis), etMeetingTitle.getText().toString().trim(), String.valueOf(selectedDuration), targetId, "1");
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                // A parse failure sends nothing and only prints the trace.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // generalHelper has to exist before anything reads preferences, and the layout has to be
        // set before setupViews binds views.
        super.onCreate(savedInstanceState);
        generalHelper = new GeneralHelper(getApplicationContext());
        generalHelper.initActivity(this, this);
        setContentView(com.torritra.preview.R.layout.activity_meeting);

        // "0" to "23" serve the inactive hour row built in fetchUserMeeting until a date is
        // chosen.
        for (int i = 0; i < 24; i++) {
            hourOptions.add(String.valueOf(i));
        }

        // Publishes this instance in the static listener field; onDestroy clears it again.
        dateSelectListener = SetMeetingActivity.this;
        // The binding is read once here, so a reschedule reports to whatever the fragment held
        // when this screen opened.
        meetingBinding = MeetingSlotFragment.meetingBinding;

        apiService = ApiService2.getInstance(this);

        // Needed before the status bar color below and before setupViews.
        themeColor = generalHelper.getPreference(Utility.THEME_COLOR);

        // The layout flags let content draw under the system bars; from Lollipop on, the status
        // bar is also painted in the theme color.
        if (Build.VERSION.SDK_INT >= 16) {
            Window w = SetMeetingActivity.this.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.setStatusBarColor(Color.parseColor(themeColor));
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        // Of the extras read here, only reschedule, meeting_id, meetingTab, targetId, firstname
        // and position are stored. A missing key leaves the default: "" for rescheduleFlag,
        // meetingTab and firstName, null for meetingId and targetId, and 0 for position.
        if (getIntent().getExtras() != null) {

            if (getIntent().getExtras().containsKey("cameFrom")) {
                getIntent().getExtras().getString("cameFrom");
            }
            if (getIntent().getExtras().containsKey("reschedule")) {
                rescheduleFlag = getIntent().getExtras().getString("reschedule");
            }
            if (getIntent().getExtras().containsKey("meeting_id")) {
                meetingId = getIntent().getExtras().getString("meeting_id");
            }
            if (getIntent().getExtras().containsKey("meetingTab")) {
                meetingTab = getIntent().getExtras().getString("meetingTab");
            }
            if (getIntent().getExtras().containsKey("targetId")) {
                targetId = getIntent().getExtras().getString("targetId");

            }
            if (getIntent().getExtras().containsKey("name")) {
                getIntent().getExtras().getString("name");
            }
            if (getIntent().getExtras().containsKey("firstname")) {
                firstName = getIntent().getExtras().getString("firstname");
            }
            if (getIntent().getExtras().containsKey("lastname")) {
                getIntent().getExtras().getString("lastname");
            }
            if (getIntent().getExtras().containsKey("designation")) {
                getIntent().getExtras().getString("designation");
            }
            if (getIntent().getExtras().containsKey("organisation")) {
                getIntent().getExtras().getString("organisation");
            }
            if (getIntent().getExtras().containsKey("profileImg")) {
                getIntent().getExtras().getString("profileImg");
            }
            if (getIntent().getExtras().containsKey("profileImgOriginal")) {
                getIntent().getExtras().getString("profileImgOriginal");
            }
            if (getIntent().getExtras().containsKey("position")) {
                position = getIntent().getExtras().getInt("position");
            }
            if (getIntent().getExtras().containsKey("chat_id")) {
                getIntent().getExtras().getString("chat_id");
            }
        }

        // Runs last, because setupViews uses themeColor, firstName and, through fetchUserMeeting,
        // targetId.
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The locale is applied again on each resume, so a language change made while the screen
        // was in the background takes effect.
        LocaleHelper.setLocale(this);
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points to this instance, so it does not keep a
        // destroyed activity reachable and a newer screen's registration survives.
        if (dateSelectListener == this) {
            dateSelectListener = null;
        }
        super.onDestroy();
    }
}
