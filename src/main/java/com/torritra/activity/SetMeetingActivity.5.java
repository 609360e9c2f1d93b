package com.torritra.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import com.torritra.api.ApiService2;
import com.torritra.agenda.DateAdapter;
import com.torritra.fragment.MeetingSlotFragment;
import com.torritra.binding.MeetingBinding;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.LocaleHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Screen for proposing a meeting slot, and the listener that receives date picks from DateAdapter.
 */
public class SetMeetingActivity extends AppCompatActivity implements View.OnClickListener, DateAdapter.DateSelectListener {

    public static DateAdapter.DateSelectListener dateSelectListener;
    private MeetingBinding meetingBinding;
    private GeneralHelper generalHelper;
    private String startTime;
    private EditText editMeetingTitle;
    private String endTime;
    private String themeColor;
    private ApiService2 apiService;
    private ArrayList<String> hourList = new ArrayList<>();
    private Boolean dateSelected;
    private Boolean startTimeSelected;
    private Boolean endTimeSelected;
    private Boolean durationSelected;
    private String targetId;
    private String firstName;
    private int position;
    private String displayDate;
    private int slotDuration;
    private String reschedule;
    private String meetingId;
    private String meetingTab;

    @Override
    public void onClick(View view) {
        if (view.getId() == com.torritra.preview.R.id.btnApply) {
            // convert into timestamp
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd MMMM, yyyy kk:mm");
            // Times are read in the event's time zone from preferences, not the device's, so the
            // same wall-clock slot gives the same timestamp on every phone.
            simpleDateFormat1.setTimeZone(TimeZone.getTimeZone(generalHelper.getPreference(Utility.TIME_ZONE_KEY)));
            try {
                // For example, displayDate "05 March, 2024" and startTime "09:30" are parsed as
                // "05 March, 2024 09:30". The kk hour field runs 1 to 24.
                Date date1 = simpleDateFormat1.parse(displayDate + " " + startTime);
                Date date2 = simpleDateFormat1.parse(displayDate + " " + endTime);
                long l1 = date1.getTime();
                long l2 = date2.getTime();

                // Submits only when date, start, end and duration have all been picked. Otherwise
                // the tap does nothing and shows no message.
                if (dateSelected) {
                    if (startTimeSelected) {
                        if (endTimeSelected) {
                            if (durationSelected) {
                                // l1 is passed as both the date and the start time, because the
                                // start timestamp already carries the selected day.
                                submitMeeting(String.valueOf(l1), String.valueOf(l1), String.valueOf(l2), editMeetingTitle.getText().toString().trim(), String.valueOf(slotDuration), targetId, "1");
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generalHelper = new GeneralHelper(getApplicationContext());
        generalHelper.attach(this, this);
        setContentView(com.torritra.preview.R.layout.activity_meeting);

        // Builds 24 hour labels, "0" through "23".
        for (int i = 0; i < 24; i++) {
            hourList.add(String.valueOf(i));
        }

        // Held in a static field so DateAdapter can report date picks to this screen without a
        // direct reference.
        dateSelectListener = SetMeetingActivity.this;
        // Uses the binding published statically by MeetingSlotFragment, so it reflects that
        // fragment's latest state.
        meetingBinding = MeetingSlotFragment.meetingBinding;

        apiService = ApiService2.getInstance(this);

        themeColor = generalHelper.getPreference(Utility.THEME_COLOR_KEY);

        if (Build.VERSION.SDK_INT >= 16) {
            Window w = SetMeetingActivity.this.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // setStatusBarColor needs Lollipop, hence this inner check. Color.parseColor throws if
            // the stored theme colour is not a valid colour string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.setStatusBarColor(Color.parseColor(themeColor));
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        // With no extras, targetId, meetingId and the other fields stay null and position stays 0.
        if (getIntent().getExtras() != null) {

            if (getIntent().getExtras().containsKey("cameFrom")) {
                getIntent().getExtras().getString("cameFrom");
            }
            if (getIntent().getExtras().containsKey("reschedule")) {
                reschedule = getIntent().getExtras().getString("reschedule");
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

        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so a language change made elsewhere shows up here.
        LocaleHelper.applyLocale(this);
    }

}
