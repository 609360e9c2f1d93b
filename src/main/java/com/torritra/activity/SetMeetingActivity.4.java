package com.torritra.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.torritra.agenda.DateAdapter;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.preview.R;
import com.torritra.reponsemodels.BusySlot;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Screen for picking a meeting time on a date. It shows a row of hour labels and four quarter
 * labels (00, 15, 30, 45). Each hour and quarter is judged against busySlots, the slot window and
 * busy window, and the overbooking settings. Busy quarters from venue-allocated ranges can be
 * offered for overbooking, marked with a dotted background and the "clickable" tag.
 */
public class SetMeetingActivity extends AppCompatActivity implements View.OnClickListener, DateAdapter.DateSelectListener {
    /**
     * Hour numbers as plain text without padding ("9", not "09"), in listing order. The list is
     * rebuilt on every date selection and indexed the same way as hourViews.
     */
    private ArrayList<String> hourOptions = new ArrayList<String>();
    private TableRow hourRow;
    private EditText meetingTitleInput;
    private TextView monthHeader;
    private EditText descriptionInput;
    private TextView errorText;
    private Toolbar toolbar;
    /**
     * The quarter minutes probed for each hour. The index order must match the switch cases 0 to 3
     * that set slot00Busy through slot45Busy.
     */
    private String[] minuteOptions = new String[]{
            "00",
            "15",
            "30",
            "45"};
    /**
     * The four quarter labels are shared by every hour, so the hour evaluated or tapped last
     * decides what they show.
     */
    private TextView firstSlot;
    private TextView minute15Label;
    private TextView minute30Label;
    private TextView minute45Label;
    /**
     * Hour labels for the selected date. Each view's id equals its index, which the tap handler
     * uses to find the tapped hour.
     */
    private TextView[] hourViews;

    /**
     * True when the selected date is the window's end date; it switches both the row build and the
     * tap handler to the end-minute rules.
     */
    private boolean endSelected;
    private View overlayView;
    private GeneralHelper generalHelper;
    private boolean fullHourBlocked;
    /**
     * The last date passed to onDateSelected with isAvailable true.
     */
    private Date meetingDate;
    private Button submitButton;

    private String selectedHour;
    /**
     * 15 selects the quarter-by-quarter rules, and 30 also closes an hour with three busy quarters
     * at build time. Any other value uses the run-based rules.
     */
    private int selectedDuration;
    private String displayDate;

    private boolean halfHourBlocked;
    private boolean isAllDay;
    /**
     * Boxed flag, set true once a date has been taken.
     */
    private Boolean dateChosen;
    private String endTime;
    private RelativeLayout containerLayout;
    /**
     * Busy ranges whose start and end are millisecond text; each must parse as a long.
     * onDateSelected appends edge ranges when auto allocation applies, so this list must be
     * mutable.
     */
    private List<BusySlot> busySlots;
    /**
     * "YES" in any case turns on auto allocation. The value must be non-null before a date is
     * selected.
     */
    private String autoRoomAllocation;
    /**
     * "YES" in any case lets allocated busy quarters be raised as allocated and offered for
     * overbooking. Any other value keeps every allocated flag false. The value must be non-null.
     */
    private String allowOverBooking;
    /**
     * Text in "hour:minute" form, where "" or "0" means there is no busy window. It is split on
     * ':', so a value without a colon fails as soon as the minute part is read.
     */
    private String busyStartTime;
    private String busyEndTime;
    /**
     * Compared textually with the selected date in dd/MM/yyyy form.
     */
    private String startDate;
    private String endDate;
    private Boolean hasEnd;
    private String startTimeText;
    private String endTimeText;
    /**
     * Text that Color.parseColor accepts, used to tint the selected hour's circle.
     */
    private String themeColor;
    private String selectedDateText;
    private Boolean hasStart;

    /**
     * Probe counter for logging, reset for every hour.
     */
    int hourPosition = 0;
    private int selectedIndex;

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
    /**
     * Set while building the row when a range covering a quarter of the hour gives "45" from
     * generalHelper.f0 for its end. On the last listed hour it frees the 45 quarter.
     */
    private boolean endsAt45;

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
     * Runs when a day is picked on the date strip. It rebuilds the hour row for that day and
     * decides, for each hour and for the four shared quarter labels (00, 15, 30, 45), whether they
     * are free, greyed as busy, or offered for overbooking. The inputs are the slot window, the
     * optional busy window and busySlots. The slot window's start values come from
     * selectedDateText and its end values from endTime. The busy window runs from busyStartTime to
     * busyEndTime. Each hour view also gets a tap listener that repeats the quarter checks for the
     * tapped hour.
     */
    @Override
    public void onDateSelected(boolean isAvailable, Date date, int position, String via) {
        // Nothing happens for an unavailable day or a null date; the row and labels keep the
        // previous date's state.
        if (isAvailable && date != null) {

            // The inputs stay locked until an hour is tapped and the rules allow them.
            submitButton.setEnabled(false);
            meetingTitleInput.setEnabled(false);
            descriptionInput.setEnabled(false);
            meetingTitleInput.setClickable(false);
            descriptionInput.setClickable(false);
            // The start values come from selectedDateText and the end values from endTime, each
            // with the zone string generalHelper.q1(Utility.u). The hour values are compared with
            // two-digit hour text, and the minute values are parsed as ints, so they must be
            // numeric.
            final String txtSlotStartDate = generalHelper.e0(selectedDateText, new GeneralHelper(SetMeetingActivity.this).q1(Utility.u));
            final String txtSlotStartHour = generalHelper.g0(selectedDateText, new GeneralHelper(SetMeetingActivity.this).q1(Utility.u));
            final String txtSlotStartMinute = generalHelper.f0(selectedDateText, new GeneralHelper(SetMeetingActivity.this).q1(Utility.u));
            String txtSlotEndDate = generalHelper.e0(endTime, new GeneralHelper(SetMeetingActivity.this).q1(Utility.u));
            String txtSlotEndHour = generalHelper.g0(endTime, new GeneralHelper(SetMeetingActivity.this).q1(Utility.u));
            final String txtSlotEndMinute = generalHelper.f0(endTime, new GeneralHelper(SetMeetingActivity.this).q1(Utility.u));

            // The quarter labels are disabled but clickable. A disabled, clickable view consumes
            // taps without performing a click, so greyed quarters absorb taps instead of passing
            // them through.
            firstSlot.setEnabled(false);
            firstSlot.setClickable(true);
            firstSlot.setTextColor(getResources().getColor(R.color.textLight));

            minute15Label.setEnabled(false);
            minute15Label.setClickable(true);
            minute15Label.setTextColor(getResources().getColor(R.color.textLight));

            minute30Label.setEnabled(false);
            minute30Label.setClickable(true);
            minute30Label.setTextColor(getResources().getColor(R.color.textLight));

            minute45Label.setEnabled(false);
            minute45Label.setClickable(true);
            minute45Label.setTextColor(getResources().getColor(R.color.textLight));

            // Backgrounds are cleared so that no dotted mark from the previous date remains.
            firstSlot.setBackground(null);
            minute15Label.setBackground(null);
            minute30Label.setBackground(null);
            minute45Label.setBackground(null);
            meetingDate = date;

            // The header reads "<month> '<yy>". The month name uses the language code from
            // generalHelper.q1("selected_language_code"), and the two-digit year passes through
            // generalHelper.m.
            String monthName = new SimpleDateFormat("MMMM", new Locale(generalHelper.q1("selected_language_code"))).format(date);
            String yearText = (String) DateFormat.format("yy", date);
            yearText = generalHelper.m(yearText);
            monthHeader.setText(monthName + " '" + yearText);
            dateChosen = true;

            // displayDate takes the "dd MMMM, yyyy" form with the device's default month names.
            this.displayDate = (String) DateFormat.format("dd MMMM, yyyy", date);

            System.out.println("Something with boolean value - " + this.isAllDay);

            errorText.setText("");
            errorText.setVisibility(View.INVISIBLE);

            submitButton.setTextColor(getResources().getColor(R.color.textLight1));
            submitButton.setBackgroundColor(Color.parseColor("#33999999"));

            // isAllDay is cleared after its old value has been logged.
            isAllDay = false;

            firstSlot.setTag("");
            minute15Label.setTag("");
            minute30Label.setTag("");
            minute45Label.setTag("");

            // All flags are cleared so that no hour state carries over from the previous date.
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

            // The format must match the text form of startDate and endDate, because the branch
            // choice compares them as strings.
            String txtCurrentDate = (String) DateFormat.format("dd/MM/yyyy", date);
            // A fresh list is built each time, so hours from the previous date never remain.
            hourOptions = new ArrayList<String>();

            // Branch order matters. When startDate equals endDate, the selected date is not
            // compared at all and the single-day window rules apply. Otherwise the selected date
            // is matched as the start day, the end day, or a day in between. All three strings
            // must use the same dd/MM/yyyy text form, because the match is textual.
            if (startDate.equalsIgnoreCase(endDate)) {      // Both start end date are same
                // Auto allocation applies only when autoRoomAllocation is "YES" in any case and
                // both busy bounds are non-empty and not "0". autoRoomAllocation, busyStartTime
                // and busyEndTime must be non-null, or equalsIgnoreCase throws before any hour is
                // listed.
                if (autoRoomAllocation.equalsIgnoreCase("YES") && !busyStartTime.equalsIgnoreCase("") && !busyStartTime.equalsIgnoreCase("0") && !busyEndTime.equalsIgnoreCase("") && !busyEndTime.equalsIgnoreCase("0")) {   // Auto allocation is on

                    // The listed hours are the overlap of the slot window and the busy window: the
                    // later of the two start hours and the earlier of the two end hours. Example:
                    // formHour 8, formEndHour 18, busyStartTime "10:00" and busyEndTime "16:30"
                    // list hours 10 to 16.
                    int formHour = Integer.parseInt(generalHelper.A0(selectedDateText, generalHelper.q1(Utility.u)));
                    int busyStartHour = Integer.parseInt(busyStartTime.split(":")[0]);

                    int formEndHour = Integer.parseInt(generalHelper.A0(endTime, generalHelper.q1(Utility.u)));
                    int busyEndHour = Integer.parseInt(busyEndTime.split(":")[0]);

                    String finalStartHour, finalEndHour, finalEndMinute;

                    // When formHour equals busyStartHour, the form's own value is kept. It is
                    // parsed again by the loop below, so it must be plain numeric text.
                    if (formHour < busyStartHour)
                        finalStartHour = busyStartTime.split(":")[0];
                    else
                        finalStartHour = generalHelper.A0(selectedDateText, generalHelper.q1(Utility.u));

                    if (formEndHour < busyEndHour) {
                        finalEndHour = generalHelper.A0(endTime, generalHelper.q1(Utility.u));
                        finalEndMinute = generalHelper.f0(endTime, generalHelper.q1(Utility.u));
                    } else {
                        finalEndHour = busyEndTime.split(":")[0];
                        finalEndMinute = busyEndTime.split(":")[1];
                    }

                    // An end minute of "0" or "00" means the window closes on the hour, so that
                    // hour itself is not listed. An end at 17:00 lists up to hour 16, while an end
                    // at 17:30 keeps hour 17.
                    if (finalEndMinute.equalsIgnoreCase("0") || finalEndMinute.equalsIgnoreCase("00"))
                        finalEndHour = String.valueOf(Integer.parseInt(finalEndHour) - 1);

                    // Both loop bounds are inclusive. If the start hour is past the end hour, for
                    // example start 17 and end 16 after the zero-minute step, no hour is listed
                    // and the row stays empty.
                    for (int i = Integer.parseInt(finalStartHour); i <= Integer.parseInt(finalEndHour); i++)
                        hourOptions.add(String.valueOf(i));
                } else {
                    String txtSlotStartHourX = generalHelper.A0(selectedDateText, generalHelper.q1(Utility.u));
                    String txtSlotEndHourX = generalHelper.A0(endTime, generalHelper.q1(Utility.u));
                    String txtSlotEndMinuteX = generalHelper.f0(endTime, generalHelper.q1(Utility.u));

                    // Without auto allocation the same on-the-hour rule applies: the window's end
                    // hour is dropped when its minute is zero.
                    if (txtSlotEndMinuteX.equalsIgnoreCase("0") || txtSlotEndMinuteX.equalsIgnoreCase("00"))
                        txtSlotEndHourX = String.valueOf(Integer.parseInt(txtSlotEndHourX) - 1);

                    for (int i = Integer.parseInt(txtSlotStartHourX); i <= Integer.parseInt(txtSlotEndHourX); i++)
                        hourOptions.add(String.valueOf(i));
                }

            } else if (txtCurrentDate.equalsIgnoreCase(startDate)) {    // Selected date is the start date
                // On the window's start date, listing begins at the later of formHour and the busy
                // start hour and ends at the busy end.
                if (autoRoomAllocation.equalsIgnoreCase("YES") && !busyStartTime.equalsIgnoreCase("") && !busyStartTime.equalsIgnoreCase("0") && !busyEndTime.equalsIgnoreCase("") && !busyEndTime.equalsIgnoreCase("0")) {
                    // endSelected false makes both the row build and the tap handler judge hours
                    // against the window's start minute.
                    endSelected = false;
                    int formHour = Integer.parseInt(generalHelper.A0(selectedDateText, generalHelper.q1(Utility.u)));
                    int busyStartHour = Integer.parseInt(busyStartTime.split(":")[0]);

                    String finalStartHour, finalEndHour, finalEndMinute;

                    if (formHour < busyStartHour)
                        finalStartHour = busyStartTime.split(":")[0];
                    else
                        finalStartHour = generalHelper.A0(selectedDateText, generalHelper.q1(Utility.u));

                    // The end comes from busyEndTime here. Its minute decides, as above, whether
                    // the last hour is listed; for example "18:00" ends the list at 17.
                    if (autoRoomAllocation.equalsIgnoreCase("YES") && !busyEndTime.equalsIgnoreCase("0")) {
                        finalEndHour = busyEndTime.split(":")[0];
                        finalEndMinute = busyEndTime.split(":")[1];
                    } else {
                        finalEndHour = "24";
                        finalEndMinute = generalHelper.f0(endTime, generalHelper.q1(Utility.u));
                    }

                    if (finalEndMinute.equalsIgnoreCase("0") || finalEndMinute.equalsIgnoreCase("00"))
                        finalEndHour = String.valueOf(Integer.parseInt(finalEndHour) - 1);
                    System.out.println("Something with start hour -- " + finalStartHour);
                    for (int i = Integer.parseInt(finalStartHour); i <= Integer.parseInt(finalEndHour); i++)
                        hourOptions.add(String.valueOf(i));
                } else {
                    endSelected = false;
                    String finalStartHour;
                    finalStartHour = generalHelper.A0(selectedDateText, generalHelper.q1(Utility.u));
                    System.out.println("Something with start hour -- " + finalStartHour);
                    // Without auto allocation, the start date lists every hour from the form's
                    // start hour through 23, and the end time plays no part on this day. A start
                    // hour of 14 lists 14 to 23.
                    for (int i = Integer.parseInt(finalStartHour); i < 24; i++)
                        hourOptions.add(String.valueOf(i));
                }


            } else if (txtCurrentDate.equalsIgnoreCase(endDate)) {          // Selected date is the end date
                if (autoRoomAllocation.equalsIgnoreCase("YES") && !busyStartTime.equalsIgnoreCase("") && !busyStartTime.equalsIgnoreCase("0") && !busyEndTime.equalsIgnoreCase("") && !busyEndTime.equalsIgnoreCase("0")) {
                    int formStartHour = Integer.parseInt(generalHelper.A0(selectedDateText, generalHelper.q1(Utility.u)));
                    int busyStartHour = Integer.parseInt(busyStartTime.split(":")[0]);

                    int formEndHour = Integer.parseInt(generalHelper.A0(endTime, generalHelper.q1(Utility.u)));
                    int busyEndHour = Integer.parseInt(busyEndTime.split(":")[0]);

                    String finalStartHour, finalEndHour, finalEndMinute;

                    // On the end date with auto allocation, the list always begins at the busy
                    // start hour, whatever the form's start.
                    finalStartHour = busyStartTime.split(":")[0];

                    if (formEndHour < busyEndHour) {
                        finalEndHour = generalHelper.A0(endTime, generalHelper.q1(Utility.u));
                        finalEndMinute = generalHelper.f0(endTime, generalHelper.q1(Utility.u));
                    } else {
                        finalEndHour = busyEndTime.split(":")[0];
                        finalEndMinute = busyEndTime.split(":")[1];
                    }

                    if (finalEndMinute.equalsIgnoreCase("0") || finalEndMinute.equalsIgnoreCase("00"))
                        finalEndHour = String.valueOf(Integer.parseInt(finalEndHour) - 1);

                    // endSelected true switches both the row build and the tap handler to the
                    // end-minute rules for this day.
                    endSelected = true;

                    System.out.println("Something with end hour -- " + finalEndHour);

                    for (int i = Integer.parseInt(finalStartHour); i <= Integer.parseInt(finalEndHour); i++)
                        hourOptions.add(String.valueOf(i));
                } else {
                    String txtSlotEndHourX = generalHelper.A0(endTime, generalHelper.q1(Utility.u));
                    String txtSlotEndMinuteX = generalHelper.f0(endTime, generalHelper.q1(Utility.u));

                    if (txtSlotEndMinuteX.equalsIgnoreCase("0") || txtSlotEndMinuteX.equalsIgnoreCase("00"))
                        txtSlotEndHourX = String.valueOf(Integer.parseInt(txtSlotEndHourX) - 1);

                    endSelected = true;

                    System.out.println("Something with end hour -- " + txtSlotEndHourX);

                    // Without auto allocation, the end date lists hours from 0 through the
                    // window's end hour, minus one when the end minute is zero. An end at 11:00
                    // lists 0 to 10.
                    for (int i = 0; i <= Integer.parseInt(txtSlotEndHourX); i++)
                        hourOptions.add(String.valueOf(i));
                }
            } else {
                endSelected = false;
                if (autoRoomAllocation.equalsIgnoreCase("YES") && !busyStartTime.equalsIgnoreCase("") && !busyStartTime.equalsIgnoreCase("0") && !busyEndTime.equalsIgnoreCase("") && !busyEndTime.equalsIgnoreCase("0")) {
                    // A day strictly between start and end lists the busy window alone.
                    // busyStartTime "09:15" with busyEndTime "18:00" lists 9 to 17.
                    String hourStart = busyStartTime.split(":")[0];
                    String finalEndHour = busyEndTime.split(":")[0];
                    String finalEndMinute = busyEndTime.split(":")[1];

                    if (finalEndMinute.equalsIgnoreCase("0") || finalEndMinute.equalsIgnoreCase("00"))
                        finalEndHour = String.valueOf(Integer.parseInt(finalEndHour) - 1);
                    for (int i = Integer.parseInt(hourStart); i <= Integer.parseInt(finalEndHour); i++)
                        hourOptions.add(String.valueOf(i));
                } else {
                    endSelected = false;
                    // Without auto allocation, an in-between day lists all 24 hours, 0 to 23.
                    for (int i = 0; i < 24; i++)
                        hourOptions.add(String.valueOf(i));
                }
            }

            // With auto allocation, the partial hours at both edges of the busy window are
            // appended to busySlots. They are added as busy ranges without venue allocation, so
            // the quarter scans grey them like any other busy time. Example: busyStartTime "09:30"
            // and busyEndTime "17:15" add 9:00–9:30 and 17:15–18:00 on the selected date.
            if (autoRoomAllocation.equalsIgnoreCase("YES") && !busyStartTime.equalsIgnoreCase("") && !busyStartTime.equalsIgnoreCase("0") && !busyEndTime.equalsIgnoreCase("") && !busyEndTime.equalsIgnoreCase("0")) {
                String formStartHour = busyStartTime.split(":")[0];
                String finalEndHour = busyEndTime.split(":")[0];

                // Builds the top of the busy start hour, e.g. "09:00" for "09:30". When
                // busyStartTime is already on the hour, the two start strings parse to the same
                // instant and no range is added.
                String strSlotStartDateA = txtCurrentDate + " " + formStartHour + ":00";
                String strSlotStartDateB = txtCurrentDate + " " + busyStartTime;
                String strSlotEndDateA = txtCurrentDate + " " + busyEndTime;
                // Builds the top of the hour after the busy end, computed as the end hour plus
                // one; 17 becomes "18:00".
                String strSlotEndDateB = txtCurrentDate + " " + (Integer.parseInt(finalEndHour) + 1) + ":00";

                // kk reads hours 1 to 24. Parsing happens in the zone named by
                // generalHelper.q1(Utility.u), while the quarter probes further down use
                // formatters with no zone set, which parse in the device default zone.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy kk:mm");
                formatter.setTimeZone(TimeZone.getTimeZone(generalHelper.q1(Utility.u)));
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


                    // Equal millis mean an empty edge range, which is skipped so no zero-length
                    // entry reaches busySlots. The millis are compared as decimal text, which
                    // matches exactly when the longs are equal.
                    if (!String.valueOf(longStartDateSM).equalsIgnoreCase(String.valueOf(longStartDateEM))) {
                        BusySlot busySlot = new BusySlot();
                        busySlot.setMeetingStartTimeMilli(String.valueOf(longStartDateSM));
                        busySlot.setMeetingEndTimeMilli(String.valueOf(longStartDateEM));
                        // "NO" keeps these ranges out of the overbooking path. The allocated flags
                        // are raised only for ranges whose getIsVenueAllocated is "YES".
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
                    // On a parse failure neither edge range is added, and the row is built from
                    // busySlots as it stood.
                    e.printStackTrace();
                }
            }

            // The row is rebuilt from scratch on every date selection. hourViews is replaced to
            // match the new hourOptions size.
            hourRow.removeAllViews();

            hourViews = new TextView[hourOptions.size()];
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

                hourViews[p] = new TextView(getApplicationContext());
                hourViews[p].setGravity(Gravity.CENTER);
                // Each hour view is square: generalHelper.x is applied to 36f for both sides and
                // to 20f for the end margin.
                final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(generalHelper.x(getApplicationContext(), 36f), generalHelper.x(getApplicationContext(), 36f));
                layoutParams.setMargins(generalHelper.x(getApplicationContext(), 0f), 0, generalHelper.x(getApplicationContext(), 20f), 0);
                hourViews[p].setTextSize(16f);
                // The id equals the index into hourViews and hourOptions; the tap handler finds
                // the tapped hour by this id.
                hourViews[p].setId(p);
                // Labels are zero-padded to two characters after generalHelper.m, so "9" shows as
                // "09". The start-hour and end-hour comparisons elsewhere rely on this same
                // padding.
                hourViews[p].setText(generalHelper.m(hourOptions.get(p)).length() == 1 ? "0" + generalHelper.m(hourOptions.get(p)) : generalHelper.m(hourOptions.get(p)));
                hourViews[p].setLayoutParams(layoutParams);
                // Each hour starts grey and disabled. The quarter scan later in this iteration
                // decides its real state.
                hourViews[p].setEnabled(false);
                hourViews[p].setClickable(false);
                hourViews[p].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLight));
                hourViews[p].setBackground(null);
                // These are copies the listener can capture. The listener reads fields such as
                // busySlots, selectedDuration, allowOverBooking and endSelected when the tap
                // happens, so it sees their values at tap time, not at build time.
                final int finalP = p;
                final String finalTxtSlotStartDate = txtSlotStartDate;
                final String finalTxtSlotStartHour = txtSlotStartHour;
                final String finalTxtSlotEndDate = txtSlotEndDate;
                final String finalTxtSlotEndHour = txtSlotEndHour;
                // Tap handler for one hour. It rescans busy ranges for the tapped hour, sets the
                // four quarter labels, and highlights or blocks the hour. It also restores every
                // other hour that is not greyed.
                hourViews[p].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Every tap starts with submit and both inputs locked; the rules below
                        // decide what becomes usable for this hour.
                        submitButton.setEnabled(false);
                        meetingTitleInput.setEnabled(false);
                        descriptionInput.setEnabled(false);
                        meetingTitleInput.setClickable(false);
                        descriptionInput.setClickable(false);

                        // endSelected picks the rule set. True judges the tapped hour against the
                        // window's end minute and end date; false judges it against the start
                        // minute and start date. Apart from the banding, both halves mirror each
                        // other.
                        if (endSelected) {
                            for (int i = 0; i < hourOptions.size(); i++) {
                                String hourHolder = generalHelper.l(hourViews[finalP].getText().toString()).length() == 1 ? "0" + generalHelper.l(hourViews[finalP].getText().toString()) : generalHelper.l(hourViews[finalP].getText().toString());

                                // The flags are fields shared by all hours and by earlier taps, so
                                // each index starts clean. The scan below only ever sets them
                                // true.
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
                                // equals the tapped label's text after generalHelper.l. The flags
                                // were just reset, so for every other index they stay false, and
                                // that hour falls through to the restore branch at the end.
                                if (hourOptions.get(i).equalsIgnoreCase(generalHelper.l(hourViews[finalP].getText().toString()))) {
                                    // Tags mark labels offered for overbooking. Clearing them
                                    // first keeps a tag from an earlier tap from disabling a label
                                    // in the whole-hour step.
                                    firstSlot.setTag("");
                                    minute15Label.setTag("");
                                    minute30Label.setTag("");
                                    minute45Label.setTag("");

                                    // With no busy ranges, only the end-minute flags are computed
                                    // and every quarter stays free of busy marks.
                                    if (!busySlots.isEmpty()) {
                                        for (int k = 0; k < busySlots.size(); k++) {
                                            for (int j = 0; j < minuteOptions.length; j++) {
                                                final String strSlotStartTimeMilli = busySlots.get(k).getMeetingStartTimeMilli();
                                                final String strSlotEndTimeMilli = busySlots.get(k).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.q1(Utility.u);
                                                // Range bounds pass through generalHelper.C0 with
                                                // the zone string before they are compared with the
                                                // probe time. Long.parseLong throws on a null or
                                                // non-numeric start or end.
                                                final long longSlotStartTimeMilli = generalHelper.C0(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                final long longSlotEndTimeMilli = generalHelper.C0(Long.parseLong(strSlotEndTimeMilli), timeZone);
                                                // The probe text is "<date> <hour>:<quarter>" in
                                                // dd/MM/yyyy kk:mm form; hour 9 and quarter "30"
                                                // give "… 9:30". Single-digit hours parse because
                                                // the hour field is followed by a literal colon. No
                                                // time zone is set on this formatter.
                                                String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + (generalHelper.l(hourViews[i].getText().toString())) + ":" + minuteOptions[j];
                                                String newConDateFormat = "dd/MM/yyyy kk:mm";
                                                SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                                try {
                                                    Date varSlotTime = formatter.parse(strSlotTime);
                                                    long longSlotTime = varSlotTime.getTime();

                                                    // End-minute flags apply only on the window's end
                                                    // date, and only to the hour matching txtSlotEndHour
                                                    // in two-digit form such as "09".
                                                    if (finalTxtSlotEndDate.equalsIgnoreCase(txtCurrentDate)) {
                                                        String formHour = generalHelper.l(hourViews[finalP].getText().toString()).length() == 1 ? "0" + generalHelper.l(hourViews[finalP].getText().toString()) : generalHelper.l(hourViews[finalP].getText().toString());

                                                        if (finalTxtSlotEndHour.equalsIgnoreCase(formHour)) {
                                                            // Uses the same end-minute banding as the row
                                                            // builder. 0 to 14 give minuteAtHour, 15 minuteAt15,
                                                            // 16 to 29 minuteBefore30, 30 minuteAt30, 31 to 44
                                                            // minuteBefore45, 45 minuteAt45, and 46 or above
                                                            // minuteAfter45. It runs once per busy range and
                                                            // quarter, but the result depends only on the tapped
                                                            // hour, not on the range or the quarter.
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

                                                    // Both bounds are inclusive, so a range that only
                                                    // ends on a quarter still marks that quarter. A
                                                    // range from 9:00 to 10:00 marks the 00 slot of hour
                                                    // 10, and one from 10:00 to 10:15 marks both 00 and
                                                    // 15. The duration rules after this scan re-test
                                                    // such quarters at :05, :25, :35 and :50, where a
                                                    // range that merely touches the edge no longer
                                                    // counts.
                                                    if (longSlotStartTimeMilli <= longSlotTime && longSlotTime <= longSlotEndTimeMilli) {
                                                        // j indexes minuteOptions, so cases 0 to 3 stand for
                                                        // the 00, 15, 30 and 45 quarters. Reordering
                                                        // minuteOptions would mislabel every quarter.
                                                        switch (j) {
                                                            case 0:
                                                                slot00Busy = true;
                                                                // A busy quarter counts as allocated only when
                                                                // overbooking is allowed and the range's
                                                                // getIsVenueAllocated is "YES". Otherwise it stays
                                                                // plainly busy and its label greys.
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
                                        // Without busy ranges the loop still runs once per
                                        // quarter, but it only re-derives the end-minute flags,
                                        // and the result does not depend on j.
                                        for (int j = 0; j < minuteOptions.length; j++) {
                                            String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + (generalHelper.l(hourViews[i].getText().toString())) + ":" + minuteOptions[j];

                                            String newConDateFormat = "dd/MM/yyyy kk:mm";
                                            SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                            try {
                                                Date varSlotTime = formatter.parse(strSlotTime);
                                                long longSlotTemp = varSlotTime.getTime();

                                                if (finalTxtSlotEndDate.equalsIgnoreCase(txtCurrentDate)) {
                                                    String formHour = generalHelper.l(hourViews[finalP].getText().toString()).length() == 1 ? "0" + generalHelper.l(hourViews[finalP].getText().toString()) : generalHelper.l(hourViews[finalP].getText().toString());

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

                                // Each view's id was set to its index when the row was built, so
                                // comparing ids finds the tapped hour among hourViews. setId(p)
                                // and this comparison must stay paired; any other id scheme would
                                // match the wrong hour.
                                if (hourViews[i].getId() == v.getId()) {

                                    // The tapped hour starts with all four quarter labels enabled
                                    // and plain. The duration rules below then grey or mark
                                    // individual quarters.
                                    firstSlot.setEnabled(true);
                                    minute15Label.setEnabled(true);
                                    minute30Label.setEnabled(true);
                                    minute45Label.setEnabled(true);
                                    firstSlot.setClickable(true);
                                    minute15Label.setClickable(true);
                                    minute30Label.setClickable(true);
                                    minute45Label.setClickable(true);
                                    firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));

                                    firstSlot.setBackground(null);
                                    minute15Label.setBackground(null);
                                    minute30Label.setBackground(null);
                                    minute45Label.setBackground(null);

                                    // Title and description become editable as soon as an hour is
                                    // tapped. Later rules in this handler disable quarter labels
                                    // but never lock these inputs again.
                                    meetingTitleInput.setEnabled(true);
                                    descriptionInput.setEnabled(true);

                                    // selectedHour keeps the label text after generalHelper.l, not
                                    // the padded label.
                                    selectedHour = generalHelper.l(hourViews[i].getText().toString());

                                    errorText.setText("");
                                    errorText.setVisibility(View.INVISIBLE);

                                    // Submit is shown greyed again on each tap, with a translucent
                                    // grey background.
                                    submitButton.setTextColor(getResources().getColor(R.color.textLight1));
                                    submitButton.setBackgroundColor(Color.parseColor("#33999999"));

                                    // hasStart records that an hour has been picked on this date.
                                    hasStart = true;

                                    // These are the quarter rules for 15-minute meetings: each
                                    // quarter is judged on its own after the boundary re-tests.
                                    // Any other selectedDuration falls to the run-based rules in
                                    // the else branch.
                                    if (selectedDuration == 15) {
                                        // Busy 00 and 15 flags can come from two ranges that only
                                        // touch this hour's quarter edges. The 00 flag and its
                                        // allocation are cleared and rebuilt from a probe at :05.
                                        // Example: ranges 9:00–10:00 and 10:15–10:30 mark 00 and
                                        // 15 of hour 10. Neither range contains 10:05, so the 00
                                        // quarter ends up free.
                                        if (slot00Busy && slot15Busy) {
                                            slot00Busy = false;
                                            slot00Allocated = false;
                                            System.out.println("Something with time 00 ---------- ");
                                            for (int j = 0; j < busySlots.size(); j++) {
                                                final String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                                final String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.q1(Utility.u);
                                                final long longSlotStartTimeMilli = generalHelper.C0(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                final long longSlotEndTimeMilli = generalHelper.C0(Long.parseLong(strSlotEndTimeMilli), timeZone);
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

                                            // After the :05 probe, a busy 00 quarter is offered
                                            // for overbooking only when both 00 and 15 are
                                            // allocated. A busy, unallocated 00 quarter is greyed,
                                            // and a free one is enabled plainly.
                                            if (slot00Busy) {
                                                if (slot00Allocated && slot15Allocated) {
                                                    firstSlot.setEnabled(true);
                                                    firstSlot.setClickable(true);
                                                    firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                    firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                    firstSlot.setTag("clickable");
                                                } else {
                                                    firstSlot.setEnabled(false);
                                                    firstSlot.setClickable(true);
                                                    firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                }
                                            } else {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            }
                                        }

                                        // The same re-test is applied to the 15 slot, probing :25.
                                        // With ranges 10:00–10:15 and 10:30–11:00, the first marks
                                        // 15 through its inclusive end and the second marks 30.
                                        // 10:25 lies in neither range, so the 15 quarter is freed
                                        // and its label enabled.
                                        if (slot15Busy && slot30Busy) {
                                            slot15Busy = false;
                                            slot15Allocated = false;
                                            for (int j = 0; j < busySlots.size(); j++) {
                                                final String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                                final String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.q1(Utility.u);
                                                final long longSlotStartTimeMilli = generalHelper.C0(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                final long longSlotEndTimeMilli = generalHelper.C0(Long.parseLong(strSlotEndTimeMilli), timeZone);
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

                                            // A busy 15 quarter from an allocated range is
                                            // overbookable, so it gets the dotted background and
                                            // the "clickable" tag.
                                            if (slot15Busy) {
                                                if (slot15Allocated) {
                                                    minute15Label.setEnabled(true);
                                                    minute15Label.setClickable(true);
                                                    minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                    minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                    minute15Label.setTag("clickable");
                                                } else {
                                                    minute15Label.setEnabled(false);
                                                    minute15Label.setClickable(true);
                                                    minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                                }
                                            } else {
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            }


                                        }

                                        // The 15 quarter is free but 30 and 45 are busy. The 30
                                        // label is offered for overbooking only when 30 and 45 are
                                        // both allocated and 15 is not. This test sees slot15Busy
                                        // after the :25 re-test, so a 15 quarter freed there can
                                        // bring the hour into this case.
                                        if ((!slot15Busy && slot30Busy) && slot45Busy) {

                                            if (!slot15Allocated && slot30Allocated && slot45Allocated) {
                                                minute30Label.setEnabled(true);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30Label.setTag("clickable");
                                            } else {
                                                minute30Label.setEnabled(false);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }

                                        // When 15, 30 and 45 are all busy, the 30 slot is
                                        // re-tested at :35. This block reads slot15Busy after the
                                        // :25 re-test above, so a 15 quarter freed there keeps
                                        // this block from running.
                                        if (slot15Busy && slot30Busy && slot45Busy) {
                                            slot30Busy = false;
                                            slot30Allocated = false;

                                            for (int j = 0; j < busySlots.size(); j++) {
                                                final String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                                final String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.q1(Utility.u);
                                                final long longSlotStartTimeMilli = generalHelper.C0(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                final long longSlotEndTimeMilli = generalHelper.C0(Long.parseLong(strSlotEndTimeMilli), timeZone);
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
                                                    minute30Label.setEnabled(true);
                                                    minute30Label.setClickable(true);
                                                    minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                    minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                    minute30Label.setTag("clickable");
                                                } else {
                                                    minute30Label.setEnabled(false);
                                                    minute30Label.setClickable(true);
                                                    minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                                }
                                            } else {
                                                minute30Label.setEnabled(true);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            }
                                        }

                                        if (fullHourBlocked) {
                                            if (allHourSlotsEnabled) {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                firstSlot.setTag("clickable");
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15Label.setTag("clickable");
                                                minute30Label.setEnabled(true);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30Label.setTag("clickable");
                                                minute45Label.setEnabled(true);
                                                minute45Label.setClickable(true);
                                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute45Label.setTag("clickable");
                                                meetingTitleInput.setEnabled(true);
                                                descriptionInput.setEnabled(true);
                                            } else {
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30Label.setEnabled(false);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                                minute45Label.setEnabled(false);
                                                minute45Label.setClickable(false);
                                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        } else if (slot45Busy) {
                                            slot45Busy = false;
                                            slot45Allocated = false;

                                            for (int j = 0; j < busySlots.size(); j++) {
                                                final String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                                final String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.q1(Utility.u);
                                                final long longSlotStartTimeMilli = generalHelper.C0(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                final long longSlotEndTimeMilli = generalHelper.C0(Long.parseLong(strSlotEndTimeMilli), timeZone);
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

                                            // A free 45 quarter is enabled plainly, and a busy but
                                            // allocated one is overbookable. A busy, unallocated
                                            // one is greyed and made unclickable.
                                            if (!slot45Busy) {
                                                minute45Label.setEnabled(true);
                                                minute45Label.setClickable(true);
                                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            } else if (slot45Allocated) {
                                                minute45Label.setEnabled(true);
                                                minute45Label.setClickable(true);
                                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute45Label.setTag("clickable");
                                            } else {
                                                minute45Label.setEnabled(false);
                                                minute45Label.setClickable(false);
                                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                    } else {
                                        // For other durations, labels are judged by runs of busy
                                        // quarters rather than one at a time. For example, 00 and
                                        // 15 both busy greys the 00 and 15 labels unless both
                                        // quarters are allocated.
                                        if (slot00Busy && slot15Busy) {
                                            if (slot00Allocated && slot15Allocated) {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                firstSlot.setTag("clickable");
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15Label.setTag("clickable");
                                            } else {
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        // Three busy quarters from 00 need all three allocated
                                        // before the 00 and 15 labels are offered. This block runs
                                        // after the pair test above and overrides it when both
                                        // match.
                                        if (slot00Busy && slot15Busy && slot30Busy) {
                                            if (slot00Allocated && slot15Allocated && slot30Allocated) {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                firstSlot.setTag("clickable");
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15Label.setTag("clickable");
                                            } else {
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        // The 15–30 pair also decides the 00 and 15 labels, and it
                                        // overrides the two tests above when it matches too.
                                        if (slot15Busy && slot30Busy) {
                                            if (slot15Allocated && slot30Allocated) {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                firstSlot.setTag("clickable");
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15Label.setTag("clickable");
                                            } else {
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        // Because && binds before ||, this condition reduces to
                                        // slot45Busy alone, and the next test reduces to
                                        // slot45Allocated alone. slot30Busy and slot30Allocated do
                                        // not change either result. When the 45 quarter is busy,
                                        // it is the 15 and 30 labels that change here, not the 45
                                        // label.
                                        if (slot30Busy && slot45Busy || slot45Busy) {
                                            if (slot30Allocated && slot45Allocated || slot45Allocated) {
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15Label.setTag("clickable");
                                                minute30Label.setEnabled(true);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30Label.setTag("clickable");
                                            } else {
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30Label.setEnabled(false);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        // For an end minute from 0 to 14 on the end hour,
                                        // minuteAtHourAllowed decides the outcome. When it holds,
                                        // all four labels are offered and the inputs enabled;
                                        // otherwise all four labels are greyed.
                                        if (minuteAtHour) {
                                            if (minuteAtHourAllowed) {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                firstSlot.setTag("clickable");
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15Label.setTag("clickable");
                                                minute30Label.setEnabled(true);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30Label.setTag("clickable");
                                                minute45Label.setEnabled(true);
                                                minute45Label.setClickable(false);
                                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute45Label.setTag("clickable");
                                                meetingTitleInput.setEnabled(true);
                                                descriptionInput.setEnabled(true);
                                            } else {
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30Label.setEnabled(false);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                                minute45Label.setEnabled(false);
                                                minute45Label.setClickable(false);
                                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                    }

                                    // All four quarters busy means the hour is covered at every
                                    // quarter mark. The 45 flag is cleared and rebuilt from a
                                    // probe at :50 of the same hour. The hour label is then
                                    // greyed, offered for overbooking, or restored depending on
                                    // that one probe.
                                    if (slot00Busy && slot15Busy && slot30Busy && slot45Busy) {
                                        slot45Busy = false;
                                        slot45Allocated = false;
                                        for (int j = 0; j < busySlots.size(); j++) {
                                            final String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                            final String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                            String timeZone = generalHelper.q1(Utility.u);
                                            final long longSlotStartTimeMilli = generalHelper.C0(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                            final long longSlotEndTimeMilli = generalHelper.C0(Long.parseLong(strSlotEndTimeMilli), timeZone);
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
                                                // Labels tagged "clickable" are the quarters the
                                                // rules above offered for overbooking. When the
                                                // whole hour is allocated, these labels are disabled
                                                // again, so the booking goes through the hour label
                                                // rather than a single quarter. Untagged labels keep
                                                // whatever state the rules gave them.
                                                if (firstSlot.getTag() != null && firstSlot.getTag().toString().equalsIgnoreCase("clickable")) {
                                                    firstSlot.setClickable(false);
                                                    firstSlot.setEnabled(false);
                                                }

                                                if (minute15Label.getTag() != null && minute15Label.getTag().toString().equalsIgnoreCase("clickable")) {
                                                    minute15Label.setClickable(false);
                                                    minute15Label.setEnabled(false);
                                                }

                                                if (minute30Label.getTag() != null && minute30Label.getTag().toString().equalsIgnoreCase("clickable")) {
                                                    minute30Label.setClickable(false);
                                                    minute30Label.setEnabled(false);
                                                }

                                                if (minute45Label.getTag() != null && minute45Label.getTag().toString().equalsIgnoreCase("clickable")) {
                                                    minute45Label.setClickable(false);
                                                    minute45Label.setEnabled(false);
                                                }

                                                // Whether showOverbookingDialog is called depends on
                                                // the tapped hour's current background. If it
                                                // already has one, such as the dotted one set while
                                                // building the row, this tap calls
                                                // showOverbookingDialog. A bare hour only receives
                                                // the dotted background and no call is made. Both
                                                // branches leave the hour with the dotted
                                                // background.
                                                if (hourViews[i].getBackground() == null) {
                                                    hourViews[i].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                } else {
                                                    hourViews[i].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                    // The hour view and the "hourSelection" marker are
                                                    // passed on.
                                                    showOverbookingDialog(hourViews[i], "hourSelection");
                                                }
                                            } else {
                                                hourViews[i].setClickable(false);
                                                hourViews[i].setEnabled(false);
                                                hourViews[i].setTextColor(getResources().getColor(R.color.textLight));
                                                hourViews[i].setBackground(null);
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(false);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(false);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30Label.setEnabled(false);
                                                minute30Label.setClickable(false);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                                minute45Label.setEnabled(false);
                                                minute45Label.setClickable(false);
                                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));

                                                firstSlot.setBackground(null);
                                                minute15Label.setBackground(null);
                                                minute30Label.setBackground(null);
                                                minute45Label.setBackground(null);
                                            }
                                        } else {
                                            // Grey text marks an hour that was blocked when the
                                            // row was built. The tapped hour is restored only if
                                            // its text is not textLight, so a blocked hour stays
                                            // disabled even when its :50 probe comes back free.
                                            // Comparing against a different colour resource would
                                            // break this marker.
                                            if (hourViews[i].getCurrentTextColor() != getResources().getColor(R.color.textLight)) {
                                                hourViews[i].setClickable(true);
                                                hourViews[i].setEnabled(true);
                                                hourViews[i].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                hourViews[i].setBackground(null);
                                            }
                                        }
                                        // isAllDay is cleared whenever the tapped hour was fully
                                        // busy.
                                        isAllDay = false;
                                    } else {
                                        // A tapped hour that is not fully busy becomes the
                                        // selected one, shown as white text on the circle
                                        // drawable.
                                        hourViews[i].setClickable(true);
                                        hourViews[i].setEnabled(true);
                                        hourViews[i].setTextColor(getResources().getColor(R.color.white));
                                        hourViews[i].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                                        // themeColor must be text that Color.parseColor accepts,
                                        // such as "#RRGGBB" or "#AARRGGBB"; anything else throws
                                        // IllegalArgumentException. SRC_IN keeps the circle's
                                        // shape and replaces its colour.
                                        hourViews[i].getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
                                    }

                                    // An end minute from 0 to 14 enables all four labels with
                                    // dotted backgrounds and unlocks the inputs. This overrides
                                    // whatever the busy rules above gave these labels.
                                    if (minuteAtHour) {
                                        if (minuteAtHour) {
                                            firstSlot.setEnabled(true);
                                            firstSlot.setClickable(true);
                                            firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            firstSlot.setTag("clickable");

                                            minute15Label.setEnabled(true);
                                            minute15Label.setClickable(true);
                                            minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute15Label.setTag("clickable");

                                            minute30Label.setEnabled(true);
                                            minute30Label.setClickable(true);
                                            minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute30Label.setTag("clickable");

                                            minute45Label.setEnabled(true);
                                            minute45Label.setClickable(true);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute45Label.setTag("clickable");

                                            meetingTitleInput.setEnabled(true);
                                            descriptionInput.setEnabled(true);
                                        } else {
                                            firstSlot.setEnabled(false);
                                            firstSlot.setClickable(true);
                                            firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                            minute15Label.setEnabled(false);
                                            minute15Label.setClickable(true);
                                            minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                            minute30Label.setEnabled(false);
                                            minute30Label.setClickable(true);
                                            minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                            minute45Label.setEnabled(false);
                                            minute45Label.setClickable(false);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textLight));


                                            firstSlot.setBackground(null);
                                            minute15Label.setBackground(null);
                                            minute30Label.setBackground(null);
                                            minute45Label.setBackground(null);
                                        }
                                    }

                                    // For an end minute of exactly 15, the 15, 30 and 45 labels
                                    // follow minuteAt15Allowed. The 00 label keeps what the
                                    // earlier rules gave it.
                                    if (minuteAt15) {
                                        if (minuteAt15Allowed) {
                                            minute15Label.setEnabled(true);
                                            minute15Label.setClickable(true);
                                            minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute15Label.setTag("clickable");

                                            minute30Label.setEnabled(true);
                                            minute30Label.setClickable(true);
                                            minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute30Label.setTag("clickable");

                                            minute45Label.setEnabled(true);
                                            minute45Label.setClickable(true);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute45Label.setTag("clickable");

                                            meetingTitleInput.setEnabled(true);
                                            descriptionInput.setEnabled(true);
                                        } else {
                                            minute15Label.setEnabled(false);
                                            minute15Label.setClickable(true);
                                            minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                            minute30Label.setEnabled(false);
                                            minute30Label.setClickable(true);
                                            minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                            minute45Label.setEnabled(false);
                                            minute45Label.setClickable(false);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                                        }
                                    }

                                    // For an end minute from 16 to 29, the same three labels as in
                                    // the 15 case change, driven by minuteBefore30Allowed.
                                    if (minuteBefore30) {
                                        if (minuteBefore30Allowed) {
                                            minute15Label.setEnabled(true);
                                            minute15Label.setClickable(true);
                                            minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute15Label.setTag("clickable");

                                            minute30Label.setEnabled(true);
                                            minute30Label.setClickable(true);
                                            minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute30Label.setTag("clickable");

                                            minute45Label.setEnabled(true);
                                            minute45Label.setClickable(true);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute45Label.setTag("clickable");

                                            meetingTitleInput.setEnabled(true);
                                            descriptionInput.setEnabled(true);
                                        } else {
                                            minute15Label.setEnabled(false);
                                            minute15Label.setClickable(true);
                                            minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                            minute30Label.setEnabled(false);
                                            minute30Label.setClickable(true);
                                            minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                            minute45Label.setEnabled(false);
                                            minute45Label.setClickable(false);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                                        }
                                    }

                                    // For an end minute of exactly 30, only the 30 and 45 labels
                                    // change.
                                    if (minuteAt30) {
                                        if (minuteAt30Allowed) {
                                            minute30Label.setEnabled(true);
                                            minute30Label.setClickable(true);
                                            minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute30Label.setTag("clickable");

                                            minute45Label.setEnabled(true);
                                            minute45Label.setClickable(true);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute45Label.setTag("clickable");
                                            meetingTitleInput.setEnabled(true);
                                            descriptionInput.setEnabled(true);
                                        } else {
                                            minute30Label.setEnabled(false);
                                            minute30Label.setClickable(true);
                                            minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                            minute45Label.setEnabled(false);
                                            minute45Label.setClickable(false);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textLight));

                                        }
                                    }
                                    // For an end minute of exactly 45, only the 45 label changes.
                                    if (minuteAt45) {
                                        if (minuteAt45Allowed) {
                                            minute45Label.setEnabled(true);
                                            minute45Label.setClickable(true);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute45Label.setTag("clickable");
                                            meetingTitleInput.setEnabled(true);
                                            descriptionInput.setEnabled(true);
                                        } else {
                                            minute45Label.setEnabled(false);
                                            minute45Label.setClickable(false);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                                        }
                                    }
                                    // An end minute from 31 to 44 always enables the 30 and 45
                                    // labels with dotted backgrounds and unlocks the inputs.
                                    if (minuteBefore45) {
                                        if (minuteBefore45) {
                                            minute30Label.setEnabled(true);
                                            minute30Label.setClickable(true);
                                            minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute30Label.setTag("clickable");

                                            minute45Label.setEnabled(true);
                                            minute45Label.setClickable(true);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute45Label.setTag("clickable");
                                            meetingTitleInput.setEnabled(true);
                                            descriptionInput.setEnabled(true);
                                        } else {
                                            minute30Label.setEnabled(false);
                                            minute30Label.setClickable(true);
                                            minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                            minute45Label.setEnabled(false);
                                            minute45Label.setClickable(false);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                                        }
                                    }
                                    // For an end minute from 46 to 59, only the 45 label changes,
                                    // following minuteAfter45Allowed.
                                    if (minuteAfter45) {
                                        if (minuteAfter45Allowed) {
                                            minute45Label.setEnabled(true);
                                            minute45Label.setClickable(true);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                            minute45Label.setTag("clickable");
                                            meetingTitleInput.setEnabled(true);
                                            descriptionInput.setEnabled(true);
                                        } else {
                                            minute45Label.setEnabled(false);
                                            minute45Label.setClickable(false);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                                        }
                                    }
                                } else if (slot00Busy && slot15Busy && slot30Busy && slot45Busy) {
                                    // This is the same whole-hour decision as for the tapped hour,
                                    // but it gives neither the selection highlight nor the
                                    // overbooking dialog.
                                    slot45Busy = false;
                                    slot45Allocated = false;
                                    for (int j = 0; j < busySlots.size(); j++) {
                                        final String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                        final String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                        String timeZone = generalHelper.q1(Utility.u);
                                        final long longSlotStartTimeMilli = generalHelper.C0(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                        final long longSlotEndTimeMilli = generalHelper.C0(Long.parseLong(strSlotEndTimeMilli), timeZone);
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

                                    // If the 45 quarter is unallocated, the whole hour and all its
                                    // labels are greyed. If it is allocated, the hour stays
                                    // selectable with a dotted background.
                                    if (slot45Busy) {
                                        if (!slot45Allocated) {
                                            hourViews[i].setClickable(false);
                                            hourViews[i].setEnabled(false);
                                            hourViews[i].setTextColor(getResources().getColor(R.color.textLight));

                                            hourViews[i].setBackground(null);
                                            firstSlot.setBackground(null);
                                            minute15Label.setBackground(null);
                                            minute30Label.setBackground(null);
                                            minute45Label.setBackground(null);
                                            firstSlot.setEnabled(false);
                                            firstSlot.setClickable(false);
                                            firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                            minute15Label.setEnabled(false);
                                            minute15Label.setClickable(false);
                                            minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                            minute30Label.setEnabled(false);
                                            minute30Label.setClickable(false);
                                            minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                            minute45Label.setEnabled(false);
                                            minute45Label.setClickable(false);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textLight));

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
                                    // Every hour other than the tapped one passes through here on
                                    // each tap. Restoring the text colour and clearing the
                                    // background removes the themed circle from the previously
                                    // selected hour. Grey, blocked hours are left exactly as they
                                    // were.
                                    if (hourViews[i].getCurrentTextColor() != getResources().getColor(R.color.textLight)) {
                                        hourViews[i].setClickable(true);
                                        hourViews[i].setEnabled(true);
                                        hourViews[i].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                        hourViews[i].setBackground(null);
                                    }
                                }
                            }
                        } else {

                            // Start-side handler. It mirrors the end-side loop but bands the
                            // window's start minute and uses the start date and start hour.
                            for (int i = 0; i < hourOptions.size(); i++) {
                                String hourHolder = generalHelper.l(hourViews[finalP].getText().toString()).length() == 1 ? "0" + generalHelper.l(hourViews[finalP].getText().toString()) : generalHelper.l(hourViews[finalP].getText().toString());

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

                                // Tags are cleared here as on the end side, so stale overbooking
                                // marks cannot reach the whole-hour step.
                                if (hourOptions.get(i).equalsIgnoreCase(generalHelper.l(hourViews[finalP].getText().toString()))) {
                                    firstSlot.setTag("");
                                    minute15Label.setTag("");
                                    minute30Label.setTag("");
                                    minute45Label.setTag("");

                                    if (!busySlots.isEmpty()) {
                                        for (int k = 0; k < busySlots.size(); k++) {
                                            for (int j = 0; j < minuteOptions.length; j++) {
                                                String strSlotStartTimeMilli = busySlots.get(k).getMeetingStartTimeMilli();
                                                String strSlotEndTimeMilli = busySlots.get(k).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.q1(Utility.u);
                                                final long longSlotStartTimeMilli = generalHelper.C0(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                final long longSlotEndTimeMilli = generalHelper.C0(Long.parseLong(strSlotEndTimeMilli), timeZone);
                                                String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + generalHelper.l(hourViews[i].getText().toString()) + ":" + minuteOptions[j];

                                                String newConDateFormat = "dd/MM/yyyy kk:mm";
                                                SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                                try {
                                                    long longSlotTime = formatter.parse(strSlotTime).getTime();
                                                    // Start-minute flags apply only on the window's
                                                    // start date, and only to the hour matching
                                                    // txtSlotStartHour in two-digit form.
                                                    if (finalTxtSlotStartDate.equalsIgnoreCase(txtCurrentDate)) {
                                                        String formHour = generalHelper.l(hourViews[finalP].getText().toString()).length() == 1 ? "0" + generalHelper.l(hourViews[finalP].getText().toString()) : generalHelper.l(hourViews[finalP].getText().toString());
                                                        if (finalTxtSlotStartHour.equalsIgnoreCase(formHour)) {
                                                            // Start-minute banding differs from the end side. 0
                                                            // sets nothing, 1 to 15 give minuteAt15, 16 to 30
                                                            // minuteAt30, 31 to 45 minuteAt45, and 46 or above
                                                            // minuteAfter45. For a window starting at 10:20,
                                                            // tapping hour 10 sets minuteAt30.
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

                                                    String busySlotStartTimeHour = generalHelper.h0(strSlotStartTimeMilli);
                                                    String busySlotEndTimeHour = generalHelper.h0(strSlotEndTimeMilli);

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
                                        // Without busy ranges, the start-hour banding can mark
                                        // quarters busy by itself, so the rules below may still
                                        // grey labels on an otherwise free day.
                                        for (int j = 0; j < minuteOptions.length; j++) {

                                            String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + generalHelper.l(hourViews[i].getText().toString()) + ":" + minuteOptions[j];

                                            String newConDateFormat = "dd/MM/yyyy kk:mm";
                                            SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                                            try {
                                                long longSlotTime = formatter.parse(strSlotTime).getTime();

                                                if (finalTxtSlotStartDate.equalsIgnoreCase(txtCurrentDate)) {
                                                    String formHour = generalHelper.l(hourViews[finalP].getText().toString()).length() == 1 ? "0" + generalHelper.l(hourViews[finalP].getText().toString()) : generalHelper.l(hourViews[finalP].getText().toString());
                                                    if (finalTxtSlotStartHour.equalsIgnoreCase(formHour)) {
                                                        // Without busy ranges, the start minute is banded
                                                        // differently again. 1 to 15 mark the 00 and 15
                                                        // slots busy directly, 16 to 30 set minuteAt30, 31
                                                        // to 45 minuteAt45, and 46 or above minuteAfter45. A
                                                        // start at 10:10 thus closes the 00 and 15 quarters
                                                        // of hour 10 even on a day with no busy ranges.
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

                                    firstSlot.setEnabled(true);
                                    minute15Label.setEnabled(true);
                                    minute30Label.setEnabled(true);
                                    minute45Label.setEnabled(true);
                                    firstSlot.setClickable(true);
                                    minute15Label.setClickable(true);
                                    minute30Label.setClickable(true);
                                    minute45Label.setClickable(true);
                                    firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                    minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));

                                    firstSlot.setBackground(null);
                                    minute15Label.setBackground(null);
                                    minute30Label.setBackground(null);
                                    minute45Label.setBackground(null);

                                    selectedHour = generalHelper.l(hourViews[i].getText().toString());

                                    errorText.setText("");
                                    errorText.setVisibility(View.INVISIBLE);

                                    submitButton.setTextColor(SetMeetingActivity.this.getResources().getColor(R.color.textLight1));
                                    submitButton.setBackgroundColor(Color.parseColor("#33999999"));

                                    hasStart = true;

                                    // Same quarter-by-quarter rules as on the end side, with one
                                    // difference. Here a free 00 quarter after the :05 probe is
                                    // tagged "clickable", so the whole-hour step can later disable
                                    // it.
                                    if (selectedDuration == 15) {
                                        if (slot00Busy && slot15Busy) {
                                            slot00Busy = false;
                                            slot00Allocated = false;
                                            System.out.println("Something with time 00 ---------- ");
                                            for (int j = 0; j < busySlots.size(); j++) {
                                                String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                                String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.q1(Utility.u);
                                                long longSlotStartTimeMilli = generalHelper.C0(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                long longSlotEndTimeMilli = generalHelper.C0(Long.parseLong(strSlotEndTimeMilli), timeZone);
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

                                            if (slot00Busy) {
                                                if (slot00Allocated && slot15Allocated) {
                                                    firstSlot.setEnabled(true);
                                                    firstSlot.setClickable(true);
                                                    firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                    firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                    firstSlot.setTag("clickable");
                                                } else {
                                                    firstSlot.setEnabled(false);
                                                    firstSlot.setClickable(true);
                                                    firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                }
                                            } else {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                firstSlot.setTag("clickable");
                                            }
                                        }

                                        if (slot15Busy && slot30Busy) {
                                            slot15Busy = false;
                                            slot15Allocated = false;
                                            for (int j = 0; j < busySlots.size(); j++) {
                                                String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                                String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.q1(Utility.u);
                                                long longSlotStartTimeMilli = generalHelper.C0(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                long longSlotEndTimeMilli = generalHelper.C0(Long.parseLong(strSlotEndTimeMilli), timeZone);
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
                                                    minute15Label.setEnabled(true);
                                                    minute15Label.setClickable(true);
                                                    minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                    minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                    minute15Label.setTag("clickable");
                                                } else {
                                                    minute15Label.setEnabled(false);
                                                    minute15Label.setClickable(true);
                                                    minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                                }
                                            } else {
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            }
                                        }

                                        if (!slot15Busy && slot30Busy && slot45Busy) {
                                            if (!slot15Allocated && slot30Allocated && slot45Allocated) {
                                                minute30Label.setEnabled(true);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30Label.setTag("clickable");
                                            } else {
                                                minute30Label.setEnabled(false);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }

                                        if (slot15Busy && slot30Busy && slot45Busy) {
                                            slot30Busy = false;
                                            slot30Allocated = false;

                                            for (int j = 0; j < busySlots.size(); j++) {
                                                String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                                String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.q1(Utility.u);
                                                long longSlotStartTimeMilli = generalHelper.C0(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                long longSlotEndTimeMilli = generalHelper.C0(Long.parseLong(strSlotEndTimeMilli), timeZone);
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
                                                    minute30Label.setEnabled(true);
                                                    minute30Label.setClickable(true);
                                                    minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                    minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                    minute30Label.setTag("clickable");
                                                } else {
                                                    minute30Label.setEnabled(false);
                                                    minute30Label.setClickable(true);
                                                    minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                                }
                                            } else {
                                                minute30Label.setEnabled(true);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            }
                                        }

                                        // Start-minute flags close the quarters from the top of
                                        // the hour up to the start. minuteAt15 affects only the 00
                                        // label, minuteAt30 the 00 and 15 labels, and minuteAt45
                                        // the 00, 15 and 30 labels.
                                        if (minuteAt15) {
                                            if (minuteAt15Allowed) {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                firstSlot.setTag("clickable");
                                            } else {
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }

                                        if (minuteAt30) {
                                            if (minuteAt30Allowed) {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                firstSlot.setTag("clickable");
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15Label.setTag("clickable");
                                            } else {
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }

                                        if (minuteAt45) {
                                            if (minuteAt45Allowed) {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                firstSlot.setTag("clickable");
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15Label.setTag("clickable");
                                                minute30Label.setEnabled(true);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30Label.setTag("clickable");
                                            } else {
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(false);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30Label.setEnabled(false);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }

                                        // A start after :45 enables the 45 label with a dotted
                                        // background and the tag.
                                        if (minuteAfter45) {
                                            if (minuteAfter45) {
                                                minute45Label.setEnabled(true);
                                                minute45Label.setClickable(true);
                                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute45Label.setTag("clickable");
                                            } else {
                                                minute45Label.setEnabled(false);
                                                minute45Label.setClickable(false);
                                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        } else {
                                            // For every other start minute the 45 label is plainly
                                            // enabled, and the 45 re-test below can still change
                                            // that.
                                            minute45Label.setEnabled(true);
                                            minute45Label.setClickable(true);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                        }

                                        if (fullHourBlocked) {
                                            if (allHourSlotsEnabled) {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                firstSlot.setTag("clickable");
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15Label.setTag("clickable");
                                                minute30Label.setEnabled(true);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30Label.setTag("clickable");
                                                minute45Label.setEnabled(true);
                                                minute45Label.setClickable(true);
                                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute45Label.setTag("clickable");
                                            } else {
                                                firstSlot.setBackground(null);
                                                minute15Label.setBackground(null);
                                                minute30Label.setBackground(null);
                                                minute45Label.setBackground(null);
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30Label.setEnabled(false);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                                minute45Label.setEnabled(false);
                                                minute45Label.setClickable(false);
                                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        } else if (slot45Busy) {
                                            // The 45 quarter is re-tested at :50, exactly as on
                                            // the end side.
                                            slot45Busy = false;
                                            slot45Allocated = false;
                                            for (int j = 0; j < busySlots.size(); j++) {
                                                String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                                String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                                String timeZone = generalHelper.q1(Utility.u);
                                                long longSlotStartTimeMilli = generalHelper.C0(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                                long longSlotEndTimeMilli = generalHelper.C0(Long.parseLong(strSlotEndTimeMilli), timeZone);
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
                                                minute45Label.setEnabled(true);
                                                minute45Label.setClickable(true);
                                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                            } else if (!slot45Allocated) {
                                                minute45Label.setEnabled(false);
                                                minute45Label.setClickable(false);
                                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                                            } else {
                                                minute45Label.setEnabled(true);
                                                minute45Label.setClickable(true);
                                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute45Label.setTag("clickable");
                                            }
                                        }
                                    } else {
                                        // Same run-based rules for other durations as on the end
                                        // side.
                                        if (slot00Busy && slot15Busy) {
                                            if (slot00Allocated && slot15Allocated) {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                firstSlot.setTag("clickable");
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15Label.setTag("clickable");
                                            } else {
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        if (slot00Busy && slot15Busy && slot30Busy) {
                                            if (slot00Allocated && slot15Allocated && slot30Allocated) {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                firstSlot.setTag("clickable");
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15Label.setTag("clickable");
                                            } else {
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        if (slot15Busy && slot30Busy) {
                                            if (slot15Allocated && slot30Allocated) {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                firstSlot.setTag("clickable");
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15Label.setTag("clickable");
                                            } else {
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        if (slot30Busy && slot45Busy || slot45Busy) {
                                            if (slot30Allocated && slot45Allocated || slot45Allocated) {
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15Label.setTag("clickable");
                                                minute30Label.setEnabled(true);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30Label.setTag("clickable");
                                            } else {
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30Label.setEnabled(false);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        // For other durations, the start-minute flags close the
                                        // quarters before the start, as in the 15-minute rules.
                                        if (minuteAt15) {
                                            if (minuteAt15Allowed) {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                firstSlot.setTag("clickable");
                                            } else {
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        if (minuteAt30) {
                                            if (minuteAt30Allowed) {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                firstSlot.setTag("clickable");
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15Label.setTag("clickable");
                                            } else {
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                            }
                                        }
                                        // A start from 31 to 45 minutes past the hour closes the
                                        // 00, 15 and 30 quarters unless minuteAt45Allowed holds.
                                        if (minuteAt45) {
                                            if (!minuteAt45Allowed) {
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(false);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30Label.setEnabled(false);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                            } else {
                                                firstSlot.setEnabled(true);
                                                firstSlot.setClickable(true);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                firstSlot.setTag("clickable");
                                                minute15Label.setEnabled(true);
                                                minute15Label.setClickable(true);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute15Label.setTag("clickable");
                                                minute30Label.setEnabled(true);
                                                minute30Label.setClickable(true);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                                                minute30Label.setTag("clickable");
                                            }
                                        }
                                    }

                                    // Whole-hour decision after the start-side rules, using the
                                    // same :50 probe as the end side.
                                    if (slot00Busy && slot15Busy && slot30Busy && slot45Busy) {
                                        slot45Busy = false;
                                        slot45Allocated = false;
                                        for (int j = 0; j < busySlots.size(); j++) {
                                            String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                            String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                            String timeZone = generalHelper.q1(Utility.u);
                                            long longSlotStartTimeMilli = generalHelper.C0(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                            long longSlotEndTimeMilli = generalHelper.C0(Long.parseLong(strSlotEndTimeMilli), timeZone);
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
                                                firstSlot.setBackground(null);
                                                minute15Label.setBackground(null);
                                                minute30Label.setBackground(null);
                                                minute45Label.setBackground(null);
                                                firstSlot.setEnabled(false);
                                                firstSlot.setClickable(false);
                                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                                minute15Label.setEnabled(false);
                                                minute15Label.setClickable(false);
                                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                                minute30Label.setEnabled(false);
                                                minute30Label.setClickable(false);
                                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                                minute45Label.setEnabled(false);
                                                minute45Label.setClickable(false);
                                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                                            } else {
                                                hourViews[i].setClickable(true);
                                                hourViews[i].setEnabled(true);
                                                hourViews[i].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                                if (firstSlot.getTag() != null && firstSlot.getTag().toString().equalsIgnoreCase("clickable")) {
                                                    firstSlot.setClickable(false);
                                                    firstSlot.setEnabled(false);
                                                }

                                                if (minute15Label.getTag() != null && minute15Label.getTag().toString().equalsIgnoreCase("clickable")) {
                                                    minute15Label.setClickable(false);
                                                    minute15Label.setEnabled(false);
                                                }

                                                if (minute30Label.getTag() != null && minute30Label.getTag().toString().equalsIgnoreCase("clickable")) {
                                                    minute30Label.setClickable(false);
                                                    minute30Label.setEnabled(false);
                                                }

                                                if (minute45Label.getTag() != null && minute45Label.getTag().toString().equalsIgnoreCase("clickable")) {
                                                    minute45Label.setClickable(false);
                                                    minute45Label.setEnabled(false);
                                                }

                                                // This is the same background test as in the
                                                // end-side handler. An hour already carrying a
                                                // background calls showOverbookingDialog; a bare one
                                                // only gets the dotted background. The tags set
                                                // earlier in this tap decide which quarter labels
                                                // were disabled just above.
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
                                        // Same highlight as on the end side: white text on a
                                        // circle tinted with themeColor.
                                        hourViews[i].setClickable(true);
                                        hourViews[i].setEnabled(true);
                                        hourViews[i].setTextColor(getResources().getColor(R.color.white));
                                        hourViews[i].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                                        hourViews[i].getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
                                    }
                                } else if (slot00Busy && slot15Busy && slot30Busy && slot45Busy) {
                                    // Same whole-hour decision for an index other than the tapped
                                    // one, without the highlight or the dialog.
                                    slot45Busy = false;
                                    slot45Allocated = false;
                                    for (int j = 0; j < busySlots.size(); j++) {
                                        String strSlotStartTimeMilli = busySlots.get(j).getMeetingStartTimeMilli();
                                        String strSlotEndTimeMilli = busySlots.get(j).getMeetingEndTimeMilli();
                                        String timeZone = generalHelper.q1(Utility.u);
                                        long longSlotStartTimeMilli = generalHelper.C0(Long.parseLong(strSlotStartTimeMilli), timeZone);
                                        long longSlotEndTimeMilli = generalHelper.C0(Long.parseLong(strSlotEndTimeMilli), timeZone);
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
                                            firstSlot.setBackground(null);
                                            minute15Label.setBackground(null);
                                            minute30Label.setBackground(null);
                                            minute45Label.setBackground(null);
                                            firstSlot.setEnabled(false);
                                            firstSlot.setClickable(false);
                                            firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                            minute15Label.setEnabled(false);
                                            minute15Label.setClickable(false);
                                            minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                            minute30Label.setEnabled(false);
                                            minute30Label.setClickable(false);
                                            minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                            minute45Label.setEnabled(false);
                                            minute45Label.setClickable(false);
                                            minute45Label.setTextColor(getResources().getColor(R.color.textLight));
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
                                    // Same restore as on the end side. Non-grey hours lose any
                                    // highlight from an earlier tap, and grey ones stay blocked.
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


                // The view is added to the row before its state is decided, and the code below
                // keeps adjusting the same view object.
                hourRow.addView(hourViews[p]);
                // The quarter labels are shared by all hours, so tags and flags are cleared before
                // each hour's scan. What the labels show once the loop ends reflects the last hour
                // processed.
                firstSlot.setTag("");
                minute15Label.setTag("");
                minute30Label.setTag("");
                minute45Label.setTag("");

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


                // hourPosition counts probes for the log line below, one per busy range and
                // quarter; three ranges give 12 for every hour.
                hourPosition = 0;

                for (int i = 0; i < busySlots.size(); i++) {

                    for (int j = 0; j < minuteOptions.length; j++) {

                        hourPosition++;
                        String strSlotStartTimeMilli = busySlots.get(i).getMeetingStartTimeMilli();
                        String strSlotEndTimeMilli = busySlots.get(i).getMeetingEndTimeMilli();

                        String timeZone = generalHelper.q1(Utility.u);
                        final long longSlotStartTimeMilli = generalHelper.C0(Long.parseLong(strSlotStartTimeMilli), timeZone);
                        final long longSlotEndTimeMilli = generalHelper.C0(Long.parseLong(strSlotEndTimeMilli), timeZone);
                        // The probe text is built from this hour's label after generalHelper.l, in
                        // the same form as in the tap handler.
                        String strSlotTime = (String) DateFormat.format("dd/MM/yyyy", date) + " " + (generalHelper.l(hourViews[p].getText().toString())) + ":" + minuteOptions[j];

                        String newConDateFormat = "dd/MM/yyyy kk:mm";
                        // No time zone is set on this formatter, so it parses in the device
                        // default zone.
                        SimpleDateFormat formatter = new SimpleDateFormat(newConDateFormat);
                        try {
                            long longSlotTime = formatter.parse(strSlotTime).getTime();

                            // Bounds here are exclusive, unlike the inclusive tests made when an
                            // hour is tapped. A quarter counts only when its minute lies strictly
                            // inside a range. A range from 10:00 to 11:00 therefore marks the 15,
                            // 30 and 45 slots of hour 10 but not 00, because 10:00 equals the
                            // range start.
                            if (longSlotStartTimeMilli < longSlotTime && longSlotTime < longSlotEndTimeMilli) {

                                // endsAt45 is set when a range covering a quarter of this hour
                                // gives "45" from generalHelper.f0 for its end. It is reset per
                                // hour at the top of the loop and read in the last-hour case
                                // further down.
                                if (generalHelper.f0(String.valueOf(longSlotEndTimeMilli), generalHelper.q1(Utility.u)).equalsIgnoreCase("45")) {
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

                // An hour counts as fully busy only when all four quarter probes hit. Any hour
                // with at least one free quarter is made selectable by the outer else branch,
                // whatever its allocation flags say.
                if (slot00Busy && slot15Busy && slot30Busy && slot45Busy) {
                    // For every hour except the last listed one, the 45 slot is re-tested at :50
                    // of the same hour. The last hour relies on endsAt45 instead. Example: with
                    // hours 9 to 17 listed, hours 9 to 16 take the probe and hour 17 takes the
                    // endsAt45 path.
                    if (p < hourOptions.size() - 1) {
                        slot45Busy = false;
                        slot45Allocated = false;
                        for (int i = 0; i < busySlots.size(); i++) {
                            String strSlotStartTimeMilli = busySlots.get(i).getMeetingStartTimeMilli();
                            String strSlotEndTimeMilli = busySlots.get(i).getMeetingEndTimeMilli();

                            String timeZone = generalHelper.q1(Utility.u);
                            final long longSlotStartTimeMilli = generalHelper.C0(Long.parseLong(strSlotStartTimeMilli), timeZone);
                            final long longSlotEndTimeMilli = generalHelper.C0(Long.parseLong(strSlotEndTimeMilli), timeZone);
                            // This probe uses the hourOptions entry directly, e.g. "9", not the
                            // padded label.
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
                        // On the last listed hour, endsAt45 frees the 45 quarter without a probe.
                        // Otherwise the flags from the scan stand, and the hour stays fully busy.
                        if (endsAt45) {
                            slot45Busy = false;
                            slot45Allocated = false;
                        }
                    }

                    // A fully busy hour stays selectable with a dotted background when allocated,
                    // so it can be overbooked. When unallocated, the hour and its labels are
                    // greyed.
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
                            firstSlot.setBackground(null);
                            minute15Label.setBackground(null);
                            minute30Label.setBackground(null);
                            minute45Label.setBackground(null);

                            firstSlot.setEnabled(false);
                            firstSlot.setClickable(false);
                            firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                            minute15Label.setEnabled(false);
                            minute15Label.setClickable(false);
                            minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                            minute30Label.setEnabled(false);
                            minute30Label.setClickable(false);
                            minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                            minute45Label.setEnabled(false);
                            minute45Label.setClickable(false);
                            minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                        }

                    } else {
                        // The whole hour was busy, but the 45 quarter came back free after the
                        // re-test, so the hour stays selectable.
                        hourViews[p].setClickable(true);
                        hourViews[p].setEnabled(true);
                        hourViews[p].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                        hourViews[p].setBackground(null);
                    }
                } else {
                    // An hour with any free quarter is selectable, regardless of its allocation
                    // flags.
                    hourViews[p].setClickable(true);
                    hourViews[p].setEnabled(true);
                    hourViews[p].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                    hourViews[p].setBackground(null);
                }

                if (fullHourBlocked) {
                    if (allHourSlotsEnabled) {
                        firstSlot.setEnabled(true);
                        firstSlot.setClickable(true);
                        firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                        firstSlot.setTag("clickable");

                        minute15Label.setEnabled(true);
                        minute15Label.setClickable(true);
                        minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                        minute15Label.setTag("clickable");

                        minute30Label.setEnabled(true);
                        minute30Label.setClickable(true);
                        minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                        minute30Label.setTag("clickable");

                        minute45Label.setEnabled(true);
                        minute45Label.setClickable(false);
                        minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                        minute45Label.setTag("clickable");
                    } else {
                        firstSlot.setBackground(null);
                        minute15Label.setBackground(null);
                        minute30Label.setBackground(null);
                        minute45Label.setBackground(null);

                        firstSlot.setEnabled(false);
                        firstSlot.setClickable(true);
                        firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                        minute15Label.setEnabled(false);
                        minute15Label.setClickable(true);
                        minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                        minute30Label.setEnabled(false);
                        minute30Label.setClickable(true);
                        minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                        minute45Label.setEnabled(false);
                        minute45Label.setClickable(false);
                        minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                    }
                }

                // The minute flags are cleared again so that the end-side or start-side banding
                // below starts clean for this hour.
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

                // Row build, end side. Only the hour holding the window's end gets minute flags;
                // every other hour keeps the state the quarter scan gave it.
                if (endSelected) {
                    // The hour is compared in two-digit form, with the label "9" padded to "09".
                    if (txtSlotEndDate.equalsIgnoreCase(txtCurrentDate) && txtSlotEndHour.equalsIgnoreCase(generalHelper.l(hourViews[p].getText().toString()).length() == 1 ? "0" + generalHelper.l(hourViews[p].getText().toString()) : generalHelper.l(hourViews[p].getText().toString()))) {
                        // Bands the end minute for the hour holding the window's end, on the
                        // window's end date. 0 to 14 give minuteAtHour, 15 gives minuteAt15, 16 to
                        // 29 minuteBefore30, and 30 minuteAt30. 31 to 44 give minuteBefore45, 45
                        // gives minuteAt45, and 46 to 59 minuteAfter45. txtSlotEndMinute must be
                        // numeric text, or parseInt throws.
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

                    // The 15-minute rules for the end hour. Each banded minute opens or greys the
                    // labels from that quarter on.
                    if (selectedDuration == 15) {

                        if (minuteAtHour) {
                            if (minuteAtHourAllowed) {

                                firstSlot.setEnabled(true);
                                firstSlot.setClickable(true);
                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                firstSlot.setTag("clickable");

                                minute15Label.setEnabled(true);
                                minute15Label.setClickable(true);
                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute15Label.setTag("clickable");

                                minute30Label.setEnabled(true);
                                minute30Label.setClickable(true);
                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute30Label.setTag("clickable");

                                minute45Label.setEnabled(true);
                                minute45Label.setClickable(true);
                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45Label.setTag("clickable");
                            } else {
                                firstSlot.setBackground(null);
                                minute15Label.setBackground(null);
                                minute30Label.setBackground(null);
                                minute45Label.setBackground(null);

                                firstSlot.setEnabled(false);
                                firstSlot.setClickable(true);
                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                minute15Label.setEnabled(false);
                                minute15Label.setClickable(true);
                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                minute30Label.setEnabled(false);
                                minute30Label.setClickable(true);
                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                minute45Label.setEnabled(false);
                                minute45Label.setClickable(false);
                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        if (minuteAt30) {
                            if (minuteAt30Allowed) {
                                minute30Label.setEnabled(true);
                                minute30Label.setClickable(true);
                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute30Label.setTag("clickable");

                                minute45Label.setEnabled(true);
                                minute45Label.setClickable(true);
                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45Label.setTag("clickable");

                            } else {

                                minute30Label.setEnabled(false);
                                minute30Label.setClickable(true);
                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));

                                minute45Label.setEnabled(false);
                                minute45Label.setClickable(false);
                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        if (minuteAt15) {
                            if (minuteAt15Allowed) {

                                minute15Label.setEnabled(true);
                                minute15Label.setClickable(true);
                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute15Label.setTag("clickable");

                            } else {

                                minute15Label.setEnabled(false);
                                minute15Label.setClickable(true);
                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));

                            }
                        }

                        if (minuteAt45) {
                            if (minuteAt45Allowed) {

                                minute45Label.setEnabled(true);
                                minute45Label.setClickable(true);
                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45Label.setTag("clickable");

                            } else {

                                minute45Label.setEnabled(false);
                                minute45Label.setClickable(false);
                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));

                            }
                        }

                        // Inside this loop, continue moves on to the next hour and skips the
                        // greying block at the end of the loop body. Hours other than the end hour
                        // have no minute flag set, so they leave here and keep the state the
                        // quarter scan gave them.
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
                    } else {

                        // For other durations the same bands apply, except that an end 16 to 29
                        // minutes past is folded into the at-hour case further down.
                        if (minuteAtHour) {
                            if (minuteAtHourAllowed) {

                                firstSlot.setEnabled(true);
                                firstSlot.setClickable(true);
                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                firstSlot.setTag("clickable");

                                minute15Label.setEnabled(true);
                                minute15Label.setClickable(true);
                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute15Label.setTag("clickable");

                                minute30Label.setEnabled(true);
                                minute30Label.setClickable(true);
                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute30Label.setTag("clickable");

                                minute45Label.setEnabled(true);
                                minute45Label.setClickable(true);
                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45Label.setTag("clickable");
                            } else {

                                firstSlot.setBackground(null);
                                minute15Label.setBackground(null);
                                minute30Label.setBackground(null);
                                minute45Label.setBackground(null);

                                firstSlot.setEnabled(false);
                                firstSlot.setClickable(true);
                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                minute15Label.setEnabled(false);
                                minute15Label.setClickable(true);
                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                minute30Label.setEnabled(false);
                                minute30Label.setClickable(true);
                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                minute45Label.setEnabled(false);
                                minute45Label.setClickable(false);
                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        if (minuteAt30) {
                            if (minuteAt30Allowed) {

                                firstSlot.setEnabled(true);
                                firstSlot.setClickable(true);
                                firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                firstSlot.setTag("clickable");

                                minute15Label.setEnabled(true);
                                minute15Label.setClickable(true);
                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute15Label.setTag("clickable");

                                minute30Label.setEnabled(true);
                                minute30Label.setClickable(true);
                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute30Label.setTag("clickable");

                                minute45Label.setEnabled(true);
                                minute45Label.setClickable(true);
                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45Label.setTag("clickable");
                            } else {

                                firstSlot.setBackground(null);
                                minute15Label.setBackground(null);
                                minute30Label.setBackground(null);
                                minute45Label.setBackground(null);

                                firstSlot.setEnabled(false);
                                firstSlot.setClickable(true);
                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                minute15Label.setEnabled(false);
                                minute15Label.setClickable(true);
                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                minute30Label.setEnabled(false);
                                minute30Label.setClickable(true);
                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                minute45Label.setEnabled(false);
                                minute45Label.setClickable(false);
                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        if (minuteAt15) {
                            if (minuteAt15) {

                                minute15Label.setEnabled(true);
                                minute15Label.setClickable(true);
                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute15Label.setTag("clickable");

                                minute30Label.setEnabled(true);
                                minute30Label.setClickable(true);
                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute30Label.setTag("clickable");

                                minute45Label.setEnabled(true);
                                minute45Label.setClickable(true);
                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45Label.setTag("clickable");

                            } else {

                                minute15Label.setEnabled(false);
                                minute15Label.setClickable(true);
                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                minute30Label.setEnabled(false);
                                minute30Label.setClickable(true);
                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                minute45Label.setEnabled(false);
                                minute45Label.setClickable(false);
                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));

                            }
                        }

                        if (minuteBefore30) {
                            // In the general-duration rules, an end minute from 16 to 29 is folded
                            // into the at-hour case. minuteAtHour is forced true, and
                            // minuteAtHourAllowed is set when minuteBefore30Allowed holds. The
                            // continue checks below then treat such an hour like one ending 0 to
                            // 14 minutes past.
                            minuteAtHour = true;
                            if (minuteBefore30Allowed) {
                                minuteAtHourAllowed = true;

                                minute15Label.setEnabled(true);
                                minute15Label.setClickable(true);
                                minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute15Label.setTag("clickable");

                                minute30Label.setEnabled(true);
                                minute30Label.setClickable(true);
                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute30Label.setTag("clickable");

                                minute45Label.setEnabled(true);
                                minute45Label.setClickable(true);
                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45Label.setTag("clickable");

                            } else {

                                minute15Label.setEnabled(false);
                                minute15Label.setClickable(true);
                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));

                                minute30Label.setEnabled(false);
                                minute30Label.setClickable(true);
                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));

                                minute45Label.setEnabled(false);
                                minute45Label.setClickable(false);
                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        if (minuteAt30) {
                            if (minuteAt30Allowed) {
                                minute30Label.setEnabled(true);
                                minute30Label.setClickable(true);
                                minute30Label.setTextColor(getResources().getColor(R.color.transparent));
                                minute30Label.setTag("clickable");

                                minute45Label.setEnabled(true);
                                minute45Label.setClickable(true);
                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45Label.setTag("clickable");
                            } else {
                                minute30Label.setEnabled(false);
                                minute30Label.setClickable(true);
                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));

                                minute45Label.setEnabled(false);
                                minute45Label.setClickable(false);
                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        if (minuteAt45) {
                            if (minuteAt45Allowed) {
                                minute45Label.setEnabled(true);
                                minute45Label.setClickable(true);
                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45Label.setTag("clickable");
                            } else {
                                minute45Label.setEnabled(false);
                                minute45Label.setClickable(false);
                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        if (minuteBefore45) {
                            if (minuteBefore45Allowed) {
                                minute30Label.setEnabled(true);
                                minute30Label.setClickable(true);
                                minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute30Label.setTag("clickable");

                                minute45Label.setEnabled(true);
                                minute45Label.setClickable(true);
                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45Label.setTag("clickable");
                            } else {
                                minute30Label.setEnabled(false);
                                minute30Label.setClickable(true);
                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));

                                minute45Label.setEnabled(false);
                                minute45Label.setClickable(false);
                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

                        if (minuteAfter45) {
                            if (minuteAfter45Allowed) {
                                minute45Label.setEnabled(true);
                                minute45Label.setClickable(true);
                                minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                minute45Label.setTag("clickable");
                            } else {
                                minute45Label.setEnabled(false);
                                minute45Label.setClickable(false);
                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }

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

                    // This block is reached only when the end hour is banded as minuteAtHour
                    // without minuteAtHourAllowed and its view is present. Every other path
                    // through the end-side rules ends in continue. The hour and all four quarter
                    // labels are then greyed and made unclickable.
                    hourViews[p].setBackground(null);
                    firstSlot.setBackground(null);
                    minute15Label.setBackground(null);
                    minute30Label.setBackground(null);
                    minute45Label.setBackground(null);
                    firstSlot.setEnabled(false);
                    firstSlot.setClickable(false);
                    firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                    minute15Label.setEnabled(false);
                    minute15Label.setClickable(false);
                    minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                    minute30Label.setEnabled(false);
                    minute30Label.setClickable(false);
                    minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                    minute45Label.setEnabled(false);
                    minute45Label.setClickable(false);
                    minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                } else {
                    // Row build, start side. The start hour's minute closes the quarters before
                    // the start, but only on the start date and only for the hour equal to
                    // txtSlotStartHour in two-digit form.
                    if (txtSlotStartDate.equalsIgnoreCase(txtCurrentDate)) {
                        String formHour;
                        if (generalHelper.l(hourViews[p].getText().toString()).length() == 1) {
                            formHour = "0" + generalHelper.l(hourViews[p].getText().toString());
                        } else {
                            formHour = generalHelper.l(hourViews[p].getText().toString());
                        }
                        if (txtSlotStartHour.equalsIgnoreCase(formHour)) {
                            int formMinute = Integer.parseInt(txtSlotStartMinute);
                            // Build-time banding for the start hour. 1 to 15 mark 00 and 15 busy,
                            // 16 to 30 set halfHourBlocked, 31 to 45 mark 00, 15 and 30 busy, and
                            // 46 to 59 set fullHourBlocked. Example: a window starting at 10:40
                            // leaves only the 45 quarter of hour 10 open, and one starting at
                            // 10:50 blocks the hour.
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

                    // Busy 00 and 15 quarters, whether from the scan or from the start banding,
                    // grey the 00 label unless both are allocated. The banding sets busy flags
                    // without allocation, so a quarter closed only by the start time stays grey.
                    if (slot00Busy && slot15Busy) {
                        if (slot00Allocated && slot15Allocated) {
                            firstSlot.setEnabled(true);
                            firstSlot.setClickable(true);
                            firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            firstSlot.setTag("clickable");
                        } else {
                            firstSlot.setEnabled(false);
                            firstSlot.setClickable(true);
                            firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                        }
                    }

                    // When 15 and 30 are busy, the 15 label needs both quarters allocated.
                    if (slot15Busy && slot30Busy) {
                        if (slot15Allocated && slot30Allocated) {
                            minute15Label.setEnabled(true);
                            minute15Label.setClickable(true);
                            minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute15Label.setTag("clickable");
                        } else {
                            minute15Label.setEnabled(false);
                            minute15Label.setClickable(true);
                            minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                        }
                    }

                    // halfHourBlocked (a start 16 to 30 minutes past) leaves the 00 and 15 labels
                    // enabled and tagged "clickable" but with grey text.
                    boolean halfBlocked = halfHourBlocked;
                    if (halfBlocked) {
                        if (halfBlocked) {
                            firstSlot.setEnabled(true);
                            firstSlot.setClickable(true);
                            firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                            firstSlot.setTag("clickable");
                            minute15Label.setEnabled(true);
                            minute15Label.setClickable(true);
                            minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                            minute15Label.setTag("clickable");
                        } else {
                            firstSlot.setEnabled(false);
                            firstSlot.setClickable(true);
                            firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                            minute15Label.setEnabled(false);
                            minute15Label.setClickable(true);
                            minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                        }
                    }

                    // With 30-minute meetings, three busy quarters leave just the 45 quarter.
                    // fullHourBlocked is set, so the block below greys the whole hour unless
                    // allHourSlotsEnabled holds. Other durations keep the hour and adjust only the
                    // 30 label.
                    if (slot00Busy && slot15Busy && slot30Busy) {
                        if (selectedDuration == 30) {
                            fullHourBlocked = true;
                        }
                        if (slot00Allocated && slot15Allocated && slot30Allocated) {
                            minute30Label.setEnabled(true);
                            minute30Label.setClickable(true);
                            minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute30Label.setTag("clickable");
                        } else {
                            minute30Label.setEnabled(false);
                            minute30Label.setClickable(true);
                            minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                        }
                    }

                    // When 30 and 45 are busy, the 30 label needs both allocated. This overrides
                    // the three-quarter test above when both match.
                    if (slot30Busy && slot45Busy) {
                        if (slot30Allocated && slot45Allocated) {
                            minute30Label.setEnabled(true);
                            minute30Label.setClickable(true);
                            minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute30Label.setTag("clickable");
                        } else {
                            minute30Label.setEnabled(false);
                            minute30Label.setClickable(true);
                            minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                        }
                    }

                    // fullHourBlocked here comes from the start-minute banding or from the
                    // 30-minute rule above. Without allHourSlotsEnabled, the hour and every
                    // quarter label are greyed. The grey text then marks the hour as blocked for
                    // the tap handler.
                    if (fullHourBlocked) {
                        if (allHourSlotsEnabled) {
                            firstSlot.setEnabled(true);
                            firstSlot.setClickable(true);
                            firstSlot.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            firstSlot.setTag("clickable");
                            minute15Label.setEnabled(true);
                            minute15Label.setClickable(true);
                            minute15Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute15Label.setTag("clickable");
                            minute30Label.setEnabled(true);
                            minute30Label.setClickable(true);
                            minute30Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute30Label.setTag("clickable");
                            minute45Label.setEnabled(true);
                            minute45Label.setClickable(true);
                            minute45Label.setTextColor(getResources().getColor(R.color.textPrimaryDark));
                            minute45Label.setTag("clickable");
                            // With allHourSlotsEnabled, the blocked hour stays selectable with the
                            // dotted background.
                            if (hourViews[p] != null) {
                                hourViews[p].setClickable(true);
                                hourViews[p].setEnabled(true);
                                hourViews[p].setTextColor(getResources().getColor(R.color.textPrimaryDark));
                                hourViews[p].setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                            }
                        } else {
                            firstSlot.setBackground(null);
                            minute15Label.setBackground(null);
                            minute30Label.setBackground(null);
                            minute45Label.setBackground(null);
                            firstSlot.setEnabled(false);
                            firstSlot.setClickable(true);
                            firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                            minute15Label.setEnabled(false);
                            minute15Label.setClickable(true);
                            minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                            minute30Label.setEnabled(false);
                            minute30Label.setClickable(true);
                            minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                            minute45Label.setEnabled(false);
                            minute45Label.setClickable(false);
                            minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                            // Otherwise the hour goes grey, and the tap handler later reads that
                            // grey as blocked.
                            if (hourViews[p] != null) {
                                hourViews[p].setClickable(false);
                                hourViews[p].setEnabled(false);
                                hourViews[p].setTextColor(getResources().getColor(R.color.textLight));
                                hourViews[p].setBackground(null);
                                firstSlot.setBackground(null);
                                minute15Label.setBackground(null);
                                minute30Label.setBackground(null);
                                minute45Label.setBackground(null);
                                firstSlot.setEnabled(false);
                                firstSlot.setClickable(false);
                                firstSlot.setTextColor(getResources().getColor(R.color.textLight));
                                minute15Label.setEnabled(false);
                                minute15Label.setClickable(false);
                                minute15Label.setTextColor(getResources().getColor(R.color.textLight));
                                minute30Label.setEnabled(false);
                                minute30Label.setClickable(false);
                                minute30Label.setTextColor(getResources().getColor(R.color.textLight));
                                minute45Label.setEnabled(false);
                                minute45Label.setClickable(false);
                                minute45Label.setTextColor(getResources().getColor(R.color.textLight));
                            }
                        }
                    }
                }
            }
        }
    }
}
