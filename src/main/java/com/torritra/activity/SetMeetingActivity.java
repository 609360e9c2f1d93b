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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.torritra.api.ApiService2;
import com.torritra.agenda.DateAdapter;
import com.torritra.databinding.MeetingBinding;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.preview.R;
import com.torritra.reponsemodels.BusySlot;
import com.torritra.reponsemodels.ScheduleDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for setting up a meeting with another user: pick a date, an hour and a quarter-hour
 * minute, enter a title, then apply. Implements DateAdapter.DateSelectListener so the date strip
 * can report the chosen day.
 */
public class SetMeetingActivity extends AppCompatActivity
        implements View.OnClickListener, DateAdapter.DateSelectListener {

    /**
     * Static, so it is shared by every instance of this screen and lives beyond any one of them.
     */
    public static DateAdapter.DateSelectListener sharedSlotListener;

    private boolean isMinuteSelected;
    private boolean isMinuteChanged;
    private TextView[] minuteViews;
    private boolean isIcon1Visible;
    private TableRow[] hourRows;
    private boolean isIcon2Visible;
    private TextView minute0;
    private boolean fullHourBlocked;
    private TextView minute15;
    private boolean halfHourBlocked;
    private TextView minute30;
    private boolean endsAt45;
    private TextView minute45;
    private boolean isHostAlways;
    private TableRow rowHour;
    private boolean isEndHourSelected;
    private boolean isEndMinuteSelected;
    private boolean isDurationSelected;
    private ImageView ivMeetingRules;
    private FrameLayout frameLayoutMain;
    private CardView cardMeetingSetting;
    private MeetingBinding binding;
    private boolean isHostSelected;
    private boolean isGuestChanged;
    private boolean isDurationDataNull;
    private boolean enabled;
    private boolean isHostSelectedOnce;
    private boolean titleBackActive;
    private GeneralHelper generalHelper;
    private boolean locationBackActive;
    private Toolbar toolbar;
    private boolean timeBackActive;
    private boolean durationBackActive;
    private Button btnApply;
    private String meetingStartTime;
    private EditText etMeetingTitle;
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
    private boolean extraSlotFlag;
    private String themeColor;
    private boolean isSlotAvailable;
    private ApiService2 api;
    private boolean isSlotBooked;
    int position = 0;
    /**
     * The four quarter-hour choices, in the same order as the minute0, minute15, minute30 and
     * minute45 views.
     */
    String[] minutes = {"00", "15", "30", "45"};
    ArrayList<String> hours = new ArrayList<>();
    private Boolean dateChosen;
    private Boolean hasStart;
    private Boolean hasEnd;
    private Boolean selectedDateProcess;
    private String selectedUserId;
    private String firstName;
    private int selectedSlotIndex;
    private String meetingTab;
    private String startDate;
    private ArrayList<ScheduleDate> dateList;
    private int dateIdForMeeting;
    private int selectedHourIndex;
    private String meetingDateFormat;
    private String selectedHour;
    private String endHour;
    private String selectedMinute;
    private int selectedDuration;
    private List<BusySlot> busySlots;
    private boolean isApiCalled;
    private boolean isDateSelected;
    private boolean isTimeSelected;
    private boolean isLocationSelected;
    private boolean isLoading;
    private boolean isRescheduled;
    private String busyStartTime;
    private String busyEndTime;
    private String filterStartTime;
    private String busyType;
    private String recurringFlag;
    private String rescheduleFlag;
    private String selectedUserProfile;
    private String allowOverBooking;
    private String autoRoomAllocation;

    /**
     * -1 in the index, id and duration fields means nothing has been chosen yet. Empty strings
     * mean not yet loaded. The booking and room flags start as "0".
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
        meetingDateFormat = "";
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
        allowOverBooking = "0";
        autoRoomAllocation = "0";
    }

    /**
     * Needs themeColor, generalHelper and firstName set first. Color.parseColor throws on a null
     * or unparseable color string.
     */
    private void setupViews() {

        toolbar = findViewById(R.id.toolbar_meeting);
        txtMonth = findViewById(R.id.tvMonthInfo);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        txtSendMeet = findViewById(R.id.tvSendMeeting);
        ivMeetingRules = toolbar.findViewById(R.id.ivMeetingRules);
        frameLayoutMain = findViewById(R.id.frameLayoutMain);
        cardMeetingSetting = findViewById(R.id.cardMeetinSeetting);

        ivMeetingRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap on the rules icon shows or hides the rules panel.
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
        txtMonth.setTextColor(Color.parseColor(themeColor));
        // Title and location start disabled and accept no input until enabled.
        etMeetingTitle.setEnabled(false);

        etMeetingLocation.setEnabled(false);

        viewMeetingA = findViewById(R.id.viewMeetingActive);
        viewMeetingI = findViewById(R.id.viewMeetingInactive);
        viewMeetingLA = findViewById(R.id.viewMeetingLocationActive);
        viewMeetingLI = findViewById(R.id.viewMeetingLocationInactive);
        inputMeetingTitle = findViewById(R.id.inputMeetingTitle);
        inputMeetingLocation = findViewById(R.id.inputMeetingLocation);

        ivMeetingIcon = findViewById(R.id.ivMeetingIcon);
        tvMeetingError = findViewById(R.id.tvMeetingError);
        linearEmpty = findViewById(R.id.linearEmpty);

        scrollSetMeet = findViewById(R.id.scrollSetMeet);

        viewMeetingA.setBackgroundColor(Color.parseColor(generalHelper.q1(Utility.y)));
        generalHelper.P1(etMeetingTitle, Color.parseColor(generalHelper.q1(Utility.y)));
        generalHelper.Q1(Color.parseColor(generalHelper.q1(Utility.y)),
                inputMeetingTitle);

        viewMeetingLA.setBackgroundColor(Color.parseColor(generalHelper.q1(Utility.y)));
        generalHelper.P1(etMeetingLocation, Color.parseColor(generalHelper.q1(Utility.y)));
        generalHelper.Q1(Color.parseColor(generalHelper.q1(Utility.y)),
                inputMeetingLocation);

        // Both fields share one animation instance. It plays on whichever underline becomes
        // visible.
        final Animation scale = AnimationUtils.loadAnimation(this, R.anim.scale_text);
        etMeetingTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On focus the active underline replaces the inactive one, and on blur they swap
                // back. Exactly one of the pair is visible at a time.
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

        etMeetingTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // selectedDateProcess records only whether the title is non-empty. Apply needs it
                // together with the date, start and end flags.
                String editTitle = etMeetingTitle.getText().toString();
                if (editTitle.equalsIgnoreCase("") || editTitle == null || editTitle.isEmpty()) {
                    selectedDateProcess = false;
                } else {
                    selectedDateProcess = true;
                }

                // All four flags must be true to build the times and colour the Apply button. If
                // any one is false, the button goes back to the inactive look.
                if (dateChosen &&
                        hasStart &&
                        hasEnd &&
                        selectedDateProcess
                ) {
                    btnApply.setTextColor(Color.WHITE);
                    btnApply.setBackgroundColor(Color.parseColor(themeColor));
                    txtSendMeet.setVisibility(View.VISIBLE);

                    meetingStartTime = selectedHour + ":" + selectedMinute;
                    endHour = selectedHour;

                    // End time is the start time plus the selected duration (15 or 30 minutes)
                    if (selectedDuration == 15) {

                        // The minute is used as a number, so 10:15 gives "10:30". parseInt also
                        // drops the zero pad on the hour, so 09:00 gives "9:15".
                        if (!selectedMinute.equalsIgnoreCase("45")) {
                            meetingEndTime = Integer.parseInt(endHour) + ":" +
                                    (Integer.parseInt(selectedMinute) + 15);
                        } else {
                            // Only :45 rolls over to the next hour. For example, 10:45 gives hour
                            // "11" and an end of "11:00". The hour is re-padded to two digits
                            // here.
                            endHour = String.valueOf(Integer.parseInt(endHour) + 1);
                            if (endHour.length() == 1) {
                                endHour = "0" + endHour;
                            }
                            // parseInt strips the pad again, so 08:45 gives "9:00".
                            meetingEndTime = Integer.parseInt(endHour) + ":00";
                        }
                    } else {
                        // Any duration other than 15 takes this branch and adds 30 minutes. For
                        // example, 10:00 gives "10:30".
                        if (!selectedMinute.equalsIgnoreCase("30")) {
                            meetingEndTime = Integer.parseInt(endHour) + ":" +
                                    (Integer.parseInt(selectedMinute) + 30);
                        } else {
                            endHour = String.valueOf(Integer.parseInt(endHour) + 1);
                            if (endHour.length() == 1) {
                                endHour = "0" + endHour;
                            }
                            // Here the padded endHour string is used as is, so 08:30 gives
                            // "09:00".
                            meetingEndTime = endHour + ":00";
                        }
                    }

                    System.out.println("Something with meeting date and time - " +
                            (meetingDateFormat + " " +
                                    meetingStartTime + " End - " + meetingEndTime));


                    // The confirmation text shows only the start time and the date, not the end
                    // time.
                    String timeToSend = getResources().getString(
                            R.string.send_meeting_to_msg,
                            firstName,
                            meetingStartTime,
                            meetingDateFormat
                    );

                    txtSendMeet.setText(timeToSend);

                    // A title of only spaces passes the non-empty check above and colours the
                    // button, but it does not enable the button here.
                    if (!etMeetingTitle.getText().toString().trim().isEmpty()) {
                        btnApply.setEnabled(true);
                    }

                } else {
                    txtSendMeet.setVisibility(View.INVISIBLE);
                    btnApply.setTextColor(getResources().getColor(R.color.textLight1));
                    // In this ARGB literal, the leading 33 is the alpha, giving a translucent grey
                    // for the inactive state.
                    btnApply.setBackgroundColor(Color.parseColor("#33999999"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        String title = getResources().getString(R.string.setup_meeting_with_msg, firstName);
        toolbarTitle.setText(title);

        toolbar.setBackgroundColor(Color.parseColor(themeColor));
        // This must run before getSupportActionBar(), which returns null until a toolbar is
        // installed as the action bar.
        setSupportActionBar(toolbar);

        Drawable back = getResources().getDrawable(R.drawable.ic_arrow_back);
        back.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish(). The 0 means no enter animation, and the closing
                // screen uses slide_close.
                overridePendingTransition(0, R.anim.slide_close);
            }
        });

        dateRecycler = findViewById(R.id.recycleSelectDate);
        containerLayout = findViewById(R.id.relLocation);

        minute0 = findViewById(R.id.tvMinutes0);
        minute15 = findViewById(R.id.tvMinutes15);
        minute30 = findViewById(R.id.tvMinute30);
        minute45 = findViewById(R.id.tvMinutes45);
        rowHour = findViewById(R.id.rowHour);

        minute0.setText(generalHelper.m("00"));
        minute15.setText(generalHelper.m("15"));
        minute30.setText(generalHelper.m("30"));
        minute45.setText(generalHelper.m("45"));

        // A disabled view does not deliver clicks, so the listeners below act only once a minute
        // view has been enabled.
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

        // No background means no minute is shown as selected.
        minute0.setBackground(null);
        minute15.setBackground(null);
        minute30.setBackground(null);
        minute45.setBackground(null);

        // The dates are laid out as one horizontal, non-reversed strip.
        llm = new WrapContentLinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false
        );

        dateRecycler.setLayoutManager(llm);

        // Each minute view passes its numeric minute (0, 15, 30 or 45) to selectMinute.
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

        // Called last, so every view and listener above is bound before the fetch starts.
        fetchUserMeeting();
    }



}
