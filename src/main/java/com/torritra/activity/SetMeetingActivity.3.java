package com.torritra.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.torritra.agenda.DateAdapter;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.Utility;
import com.torritra.preview.R;
import com.torritra.reponsemodels.ScheduleDate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Meeting request screen: the user picks a date from the strip and a minute slot within the chosen
 * hour, and submit is enabled once date, start and end are all chosen.
 */
public class SetMeetingActivity extends AppCompatActivity implements View.OnClickListener,
        DateAdapter.DateSelectListener {

    //minute slots displayed on screen
    private TextView firstSlot;
    private TextView minute15Label;
    private TextView minute30Label;
    private TextView minute45Label;
    private GeneralHelper generalHelper;
    private Button submitButton;
    private String startTimeText;
    private EditText meetingTitleInput;
    private String endTimeText;
    private EditText descriptionInput;
    private LinearLayout busyLayout;
    private TextView monthHeader;
    private ScrollView contentScroll;
    private TextView errorText;
    private TextView errorText2;
    private RecyclerView dateRecycler;
    private String themeColor;
    private Boolean dateChosen;
    private Boolean hasStart;
    private Boolean hasEnd;
    private Boolean endChosen;
    private String firstName;
    //date holder
    private ArrayList<ScheduleDate> scheduleDates;
    private int selectedDateIndex;
    private int selectedSlotIndex;
    private String displayDate;
    private String selectedHour;
    private String endHour;
    private String selectedMinute;
    private int selectedDuration;


    /**
     * Rebuilds the date strip for the range from start to end: keeps today and later, pads to 7
     * days, sets the month header and adapter, or shows the busy layout when nothing is left.
     * pattern is only passed on to the adapter.
     */
    public void populateDates(String pattern, String start, String end) {

        // Cleared first so repeated calls replace the strip instead of appending to it.
        scheduleDates.clear();

        // If start or end is empty, the list stays cleared and neither the adapter nor any layout
        // visibility changes.
        if (!start.isEmpty() && !end.isEmpty()) {

            List<Date> dates = new ArrayList<>();

            TimeZone timeZone = TimeZone.getDefault();
            String eventTime = timeZone.getID();
            // If the helper returns null, dates stays empty. Nothing is kept, and the else branch
            // below shows the busy layout.
            if (generalHelper.getDatesBetween(this, start, end) != null) {
                dates = generalHelper.getDatesBetween(this, start, end);
            }

            List<Date> tabDateList = new ArrayList<>();

            for (int i = 0; i < dates.size(); i++) {

                // Keeps a date if it falls on today by formatted date, or if its timestamp is
                // later than now. The text comparison keeps today even when its timestamp is
                // already past. Earlier days are dropped.
                if (generalHelper.formatDate(dates.get(i)).equalsIgnoreCase(generalHelper.formatDate(new Date())) || dates.get(i).getTime() > generalHelper.getCurrentTimeMillis()) {
                    ScheduleDate scheduleDate = new ScheduleDate();

                    scheduleDate = new ScheduleDate();

                    TimeZone tz = TimeZone.getTimeZone(generalHelper.getPreference(Utility.KEY_TIMEZONE));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dates.get(i).getTime());

                    tabDateList.add(calendar.getTime());
                    scheduleDate.setDateMeeting(calendar.getTime());
                    scheduleDate.setDateSelected("NO");

                    scheduleDates.add(scheduleDate);

                }
            }

            // get missing dates if total dates in range are less than 7
            if (scheduleDates.size() > 0 && scheduleDates.size() < 7) {

                // The strip always shows at least 7 days when any date survives. For example, 3
                // kept dates get 4 extra days appended after the last one.
                int countMissing = 7 - scheduleDates.size();
                long newDate = scheduleDates.get(scheduleDates.size() - 1).getDateMeeting().getTime();

                for (int i = 0; i < countMissing; i++) {
                    // 86400000 ms is 24 * 60 * 60 * 1000, one day. Each padding day is exactly one
                    // day after the previous one, counted from the last date in the list.
                    newDate = newDate + 86400000;
                    ScheduleDate scheduleDate = new ScheduleDate();
                    scheduleDate.setDateMeeting(new Date(newDate));
                    scheduleDate.setDateSelected("NO");
                    scheduleDates.add(scheduleDate);
                }
            }

            if (scheduleDates.size() > 0) {

                // The month name is localized with the stored language code. It is taken from the
                // first date only, so a range spanning two months shows the first month.
                SimpleDateFormat df = new SimpleDateFormat("MMMM", new Locale(generalHelper.getPreference("selected_language_code")));
                String monthText = df.format(scheduleDates.get(0).getDateMeeting());

                // A two-digit year, so the header reads month name, space, apostrophe, year.
                String yearText = (String) DateFormat.format("yy", scheduleDates.get(0).getDateMeeting());
                yearText = generalHelper.formatNumber(yearText);

                monthHeader.setText("" + monthText + " '" + yearText);

                // tabDateList holds only the in-range dates. The padding days added above are only
                // in scheduleDates.
                DateAdapter myDatesAdapter = new DateAdapter(
                        getApplicationContext(),
                        scheduleDates,
                        selectedDateIndex,
                        selectedSlotIndex,
                        pattern,tabDateList);

                dateRecycler.setAdapter(myDatesAdapter);
                // show other layout in no meetings case
            } else {
                // No date is today or later. The form and submit button are hidden and the busy
                // layout shows the error message.
                busyLayout.setVisibility(View.VISIBLE);
                contentScroll.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                errorText2.setText(getResources().getString(R.string.meeting_set_err_msg));
            }

        }

    }

    //task for selecting minute
    public void selectMinute(int omgMinute) {

        // View.setBackground needs API 16. On older versions the highlighting is skipped, but the
        // state and button updates below still run.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (omgMinute == 0) {
                // A slot tagged "clickable" opens the overbooking dialog on tap instead of getting
                // the filled theme-colored circle.
                if (firstSlot.getTag() != null && firstSlot.getTag().toString().equalsIgnoreCase("clickable")) {
                    showOverbookingDialog(firstSlot, "minSelection");
                } else {
                    firstSlot.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                    firstSlot.getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
                }
                // Every other slot is reset: a dotted background if it is tagged "clickable",
                // otherwise no background.
                if (minute15Label.getTag() != null && minute15Label.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute15Label.setBackground(null);
                }
                if (minute30Label.getTag() != null && minute30Label.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute30Label.setBackground(null);
                }
                if (minute45Label.getTag() != null && minute45Label.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute45Label.setBackground(null);
                }

                // Only text that is currently white, which marks the highlighted slot, goes back
                // to the dark color. Any other color is left alone.
                if (minute15Label.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute15Label.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
                if (minute30Label.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute30Label.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
                if (minute45Label.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute45Label.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }

            } else if (omgMinute == 15) {
                if (minute15Label.getTag() != null && minute15Label.getTag().toString().equalsIgnoreCase("clickable")) {
                    showOverbookingDialog(minute15Label, "minSelection");
                } else {
                    minute15Label.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                    minute15Label.getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
                }
                if (firstSlot.getTag() != null && firstSlot.getTag().toString().equalsIgnoreCase("clickable")) {
                    firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    firstSlot.setBackground(null);
                }
                if (minute30Label.getTag() != null && minute30Label.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute30Label.setBackground(null);
                }
                if (minute45Label.getTag() != null && minute45Label.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute45Label.setBackground(null);
                }

                if (firstSlot.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    firstSlot.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
                if (minute30Label.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute30Label.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
                if (minute45Label.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute45Label.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }

            } else if (omgMinute == 30) {
                if (minute30Label.getTag() != null && minute30Label.getTag().toString().equalsIgnoreCase("clickable")) {
                    showOverbookingDialog(minute30Label, "minSelection");
                } else {
                    minute30Label.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                    minute30Label.getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
                }
                if (firstSlot.getTag() != null && firstSlot.getTag().toString().equalsIgnoreCase("clickable")) {
                    firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    firstSlot.setBackground(null);
                }
                if (minute15Label.getTag() != null && minute15Label.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute15Label.setBackground(null);
                }
                if (minute45Label.getTag() != null && minute45Label.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute45Label.setBackground(null);
                }

                if (firstSlot.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    firstSlot.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
                if (minute15Label.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute15Label.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
                if (minute45Label.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute45Label.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }

            } else if (omgMinute == 45) {
                if (minute45Label.getTag() != null && minute45Label.getTag().toString().equalsIgnoreCase("clickable")) {
                    showOverbookingDialog(minute45Label, "minSelection");
                } else {
                    minute45Label.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    minute45Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                    minute45Label.getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
                }
                if (firstSlot.getTag() != null && firstSlot.getTag().toString().equalsIgnoreCase("clickable")) {
                    firstSlot.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    firstSlot.setBackground(null);
                }
                if (minute15Label.getTag() != null && minute15Label.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute15Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute15Label.setBackground(null);
                }
                if (minute30Label.getTag() != null && minute30Label.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute30Label.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                } else {
                    minute30Label.setBackground(null);
                }

                if (firstSlot.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    firstSlot.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
                if (minute15Label.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute15Label.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
                if (minute30Label.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    minute30Label.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textPrimaryDark));
                }
            }
        }

        // Set even when the tapped slot opened the overbooking dialog instead of being
        // highlighted.
        hasEnd = true;
        // 0 becomes "00" so the start time reads like "10:00". 15, 30 and 45 are already two
        // digits.
        selectedMinute = omgMinute == 0 ? "00" : String.valueOf(omgMinute);
        // The submit button turns active only when all four flags are true. These are Boolean
        // objects, so each must be set before this runs, or unboxing throws NullPointerException.
        if (dateChosen && hasStart && hasEnd && endChosen) {
            submitButton.setTextColor(Color.WHITE);
            submitButton.setBackgroundColor(Color.parseColor(themeColor));
            errorText.setVisibility(View.VISIBLE);

            startTimeText = selectedHour + ":" + selectedMinute;
            endHour = selectedHour;
            String minText = "00";
            if (selectedDuration == 15) {
                // With 15 minutes, minutes 00, 15 and 30 stay in the same hour, e.g. "10" at 30
                // gives "10:45". Minute 45 rolls over to the next hour and "00".
                if (!selectedMinute.equalsIgnoreCase("45"))
                    endTimeText = Integer.parseInt(endHour) + ":" + (Integer.parseInt(selectedMinute) + 15);
                else {
                    endHour = String.valueOf(Integer.parseInt(endHour) + 1);
                    if (endHour.length() == 1)
                        endHour = "0" + endHour;
                    // The zero padding added to endHour is dropped by parseInt, so the end hour
                    // has no leading zero. For example "08" at 45 gives endHour "09" and
                    // endTimeText "9:00", while startTimeText stays "08:45".
                    endTimeText = Integer.parseInt(endHour) + ":" + minText;
                }
            } else {
                if (!selectedMinute.equalsIgnoreCase("30"))
                    endTimeText = Integer.parseInt(endHour) + ":" + (Integer.parseInt(selectedMinute) + 30);
                else {
                    endHour = String.valueOf(Integer.parseInt(endHour) + 1);
                    if (endHour.length() == 1)
                        endHour = "0" + endHour;
                    endTimeText = Integer.parseInt(endHour) + ":" + minText;
                }
            }
            System.out.println("Something with final end time -- " + endTimeText);
            // The confirmation text uses the start time and date only; endTimeText is not part of
            // it.
            String dummyText = getResources().getString(R.string.send_meeting_to_msg, firstName, startTimeText, displayDate);
            errorText.setText(dummyText);
            submitButton.setEnabled(true);
        } else {
            errorText.setVisibility(View.INVISIBLE);
            submitButton.setTextColor(getResources().getColor(R.color.textLight1));
            // ARGB with alpha 0x33, about 20% opacity, for the inactive look.
            submitButton.setBackgroundColor(Color.parseColor("#33999999"));
        }

        // The title and description fields become editable after any minute tap, even while submit
        // stays inactive.
        meetingTitleInput.setEnabled(true);
        descriptionInput.setEnabled(true);
        meetingTitleInput.setClickable(true);
        descriptionInput.setClickable(true);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Strings and resources in this screen resolve against the context LocaleHelper returns.
        // This must happen here, before any views are inflated.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


}
