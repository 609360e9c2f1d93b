package com.torritra.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.torritra.agenda.DateAdapter;
import com.torritra.api.ApiService2;
import com.torritra.api.ApiCallback;
import com.torritra.meeting.MeetingBinding;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.LoadingDialog;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.BusySlot;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.ScheduleDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for requesting a meeting, or rescheduling one when rescheduleFlag is "YES". It also
 * receives clicks and date selections from the DateAdapter.
 */
public class SetMeetingActivity extends AppCompatActivity implements View.OnClickListener, DateAdapter.DateSelectListener {

    private RecyclerView dateRecycler;

    private ScrollView contentScroll;
    private TextView errorText, errorText2;
    private ImageView autoRoomIcon, meetingIcon;
    private Button submitButton;
    private ApiService2 apiClient;
    private GeneralHelper generalHelper;
    private MeetingBinding meetingBinding;
    private String themeColor;
    private EditText descriptionInput;
    private RelativeLayout containerLayout;
    private LinearLayout busyLayout;

    int hourPosition = 0;
    private TextView firstSlot, minute15Label, minute30Label, minute45Label;
    private ArrayList<String> hourOptions = new ArrayList<String>();
    private TableRow hourRow;
    /**
     * selectedDateText and endTime hold the start and end as millisecond strings from
     * user_meeting; startDate and endDate are those values converted to dates in the stored
     * timezone.
     */
    private String meetingTab, selectedDateText, endTime, busyStartTime, busyEndTime, startDate, endDate, allowOverBooking, autoRoomAllocation;
    private int selectedDuration, position;
    private String selectedDayLabel;
    private ArrayList<ScheduleDate> scheduleDates;
    private List<BusySlot> busySlots;
    private String locationLabel;
    private TextInputLayout locationInputLayout;
    private TextView[] hourViews;
    private TableRow[] minuteRows;
    private String rescheduleFlag;

    // Confirmation dialog for overbooking the selected slot
    private void showOverbookingDialog(TextView cell, String selection) {
        // The layout sets width and height on the activity window, not on this dialog.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_meeting_overbooking_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button btnOkay = (Button) dialog.findViewById(R.id.btnOkay);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnOkay.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR_KEY)));
        btnCancel.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR_KEY)));
        dialog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel puts the cell back to the dotted look. Only for "hourSelection" does it
                // also lock the minute labels, so they stay unusable until an hour is confirmed.
                cell.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meeting_dotted_background));
                if (selection.equalsIgnoreCase("hourSelection")) {
                    // Only labels tagged "clickable" are touched. Untagged labels keep whatever
                    // state they already have, for both Cancel and Okay.
                    if (firstSlot.getTag() != null && firstSlot.getTag().toString().equalsIgnoreCase("clickable")){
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
                }
                dialog.dismiss();

            }
        });

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Okay applies the selected style: white text on a circle tinted with themeColor.
                // SRC_IN keeps the circle's shape and replaces its colour.
                dialog.dismiss();
                cell.setTextColor(getResources().getColor(R.color.white));
                cell.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                cell.getBackground().setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
                // Confirming re-enables the tagged minute labels that Cancel would have locked.
                if (firstSlot.getTag() != null && firstSlot.getTag().toString().equalsIgnoreCase("clickable")){
                    firstSlot.setClickable(true);
                    firstSlot.setEnabled(true);
                }
                if (minute15Label.getTag() != null && minute15Label.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute15Label.setClickable(true);
                    minute15Label.setEnabled(true);
                }
                if (minute30Label.getTag() != null && minute30Label.getTag().toString().equalsIgnoreCase("clickable")) {
                    minute30Label.setClickable(true);
                    minute30Label.setEnabled(true);
                }
                if ( minute45Label.getTag() != null && minute45Label.getTag().toString().equalsIgnoreCase("clickable")){
                    minute45Label.setClickable(true);
                    minute45Label.setEnabled(true);
                }
            }
        });
    }

    /**
     * Inside this method, endTime is the parameter and hides the field of the same name. With no
     * connection the method does nothing and shows no message.
     */
    private void submitMeeting(String dateDay, String startTime, String endTime, String meetingMessage, String meetingDuration, String selectedTime, String data) {
        if (NetworkUtil.isConnected(this)) {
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
            // A location is sent only when the trimmed input is non-empty. Whitespace-only input
            // leaves meetingLocation unset.
            if (!descriptionInput.getText().toString().trim().isEmpty()) {
                parameterClass.meetingLocation = descriptionInput.getText().toString().trim();
            }
            // rescheduleFlag must be non-null before this runs. The RESCHEDULE status and
            // meetingId are added only for "YES".
            if (rescheduleFlag.equalsIgnoreCase("YES")) {
                parameterClass.status = "RESCHEDULE";
                // locationLabel is sent as the meeting id and is also passed to
                // onMeetingRescheduled.
                parameterClass.meetingId = locationLabel;
            }
            apiClient.request(this, "send_meeting", parameterClass, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse mainResponse) {
                    if (mainResponse != null) {
                        // Only status 200 closes the screen. Any other status shows the server
                        // message and keeps the screen open so the user can retry.
                        if (mainResponse.getStatus() == 200) {
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                            generalHelper.showMessage(null, mainResponse.getMessage());
                            // The binding is told about the reschedule before finish(), using the
                            // same position, locationLabel and meetingTab the screen was opened
                            // with.
                            if (rescheduleFlag.equalsIgnoreCase("YES")) {
                                if (meetingBinding != null) {
                                    meetingBinding.onMeetingRescheduled(position, locationLabel, meetingTab);
                                }
                            }
                            finish();
                        } else {
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                            generalHelper.showMessage(null, mainResponse.getMessage());
                        }
                    }
                    // The loader is dismissed on every path, including a null response. The catch
                    // keeps a failure to dismiss from escaping the callback.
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
    } // Sending the meeting request on the basis of target

    /**
     * Loads the meeting settings and busy state for selectedDayLabel and builds the hour row. It
     * does nothing without a connection.
     */
    private void fetchUserMeeting() {
        if (NetworkUtil.isConnected(this)) {
            LoadingDialog dialog = new LoadingDialog(this, false);
            dialog.setCancelable(false);
            dialog.show();
            BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
            bodyParameterClass.target = selectedDayLabel;
            apiClient.request(this, "user_meeting", bodyParameterClass, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse mainResponse) {
                    if (mainResponse != null) {
                        if (mainResponse.getStatus() == 200) {
                            if (mainResponse.getData() != null) {
                                // can_meet "YES" leads to the busy check; any other value shows
                                // the disabled panel. If busy is null, the layout is left as it
                                // was.
                                if (mainResponse.getData().getCan_meet().equalsIgnoreCase("YES")) {
                                    if (mainResponse.getData().getBusy() != null) {
                                        // A busy user gets the busy panel only. The scroll
                                        // content, submit button and error text are hidden.
                                        if (mainResponse.getData().getBusy().equalsIgnoreCase("YES")) {
                                            busyLayout.setVisibility(View.VISIBLE);
                                            contentScroll.setVisibility(View.GONE);
                                            submitButton.setVisibility(View.GONE);
                                            errorText.setVisibility(View.GONE);
                                        } else {
                                            busyLayout.setVisibility(View.GONE);
                                            submitButton.setVisibility(View.VISIBLE);
                                            errorText.setVisibility(View.VISIBLE);
                                            contentScroll.setVisibility(View.VISIBLE);
                                            // The start and end millis are kept only when present.
                                            // Otherwise the values from an earlier load stay.
                                            if (mainResponse.getData().getStart_time_milli() != null) {
                                                selectedDateText = mainResponse.getData().getStart_time_milli();
                                                startDate = generalHelper.convertMillisToDate(selectedDateText, generalHelper.getPreference(Utility.TIMEZONE_KEY));
                                            }
                                            if (mainResponse.getData().getEnd_time_milli() != null) {
                                                endTime = mainResponse.getData().getEnd_time_milli();
                                                endDate = generalHelper.convertMillisToDate(endTime, generalHelper.getPreference(Utility.TIMEZONE_KEY));
                                            }
                                            System.out.println("Something with state date day -- " + startDate + " and end date day -- " + endDate);
                                            if (mainResponse.getData().getMeetingSettings() != null) {
                                                if (mainResponse.getData().getMeetingSettings().getAttendeeCanAddLocation() != null) {
                                                    // The location field is shown only for a non-empty
                                                    // "YES". Null, empty or any other value hides it.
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

                                                if (mainResponse.getData().getMeetingSettings().getSlotDuration() != null) {
                                                    if (!mainResponse.getData().getMeetingSettings().getSlotDuration().isEmpty()) {
                                                        // Only the first offered slot duration is used. It
                                                        // must be numeric, or parseInt throws
                                                        // NumberFormatException.
                                                        selectedDuration = Integer.parseInt(mainResponse.getData().getMeetingSettings().getSlotDuration().get(0));
                                                    }
                                                }
                                                // A missing setting leaves the field's previous
                                                // value in place; none of these fields is reset
                                                // here.
                                                if (mainResponse.getData().getMeetingSettings().getAllowOverBooking() != null) {
                                                    allowOverBooking = mainResponse.getData().getMeetingSettings().getAllowOverBooking();
                                                }
                                                if (mainResponse.getData().getMeetingSettings().getAutoRoomAllocation() != null) {
                                                    autoRoomAllocation = mainResponse.getData().getMeetingSettings().getAutoRoomAllocation();
                                                }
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
                                            // autoRoomAllocation must already be non-null here.
                                            // This applies when meetingSettings or its
                                            // auto-allocation value is absent.
                                            if (autoRoomAllocation.equalsIgnoreCase("YES")) {
                                                autoRoomIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                autoRoomIcon.setVisibility(View.GONE);
                                            }

                                            // A 15-minute duration shows all four quarter labels.
                                            // Any other value shows only the :00 and :30 labels,
                                            // e.g. 30 gives two slots per hour.
                                            if (selectedDuration == 15) {
                                                firstSlot.setVisibility(View.VISIBLE);
                                                minute15Label.setVisibility(View.VISIBLE);
                                                minute30Label.setVisibility(View.VISIBLE);
                                                minute45Label.setVisibility(View.VISIBLE);
                                            } else {
                                                firstSlot.setVisibility(View.VISIBLE);
                                                minute15Label.setVisibility(View.GONE);
                                                minute30Label.setVisibility(View.VISIBLE);
                                                minute45Label.setVisibility(View.GONE);
                                            }
                                            if (mainResponse.getData().getBusySlots() != null) {
                                                busySlots = mainResponse.getData().getBusySlots();
                                            }
                                            populateDates("SETMEETING", selectedDateText, endTime);
                                            // Both arrays are sized from hourOptions and
                                            // scheduleDates as they stand after populateDates.
                                            // Their length matches those lists at this moment
                                            // only.
                                            hourViews = new TextView[hourOptions.size()];
                                            minuteRows = new TableRow[scheduleDates.size()];
                                            for (int i = 0; i < hourOptions.size(); i++) {
                                                hourViews[i] = new TextView(getApplicationContext());
                                                hourViews[i].setGravity(Gravity.CENTER);
                                                // Each hour cell is a 36dp square with a 20dp right
                                                // margin.
                                                TableRow.LayoutParams params = new TableRow.LayoutParams(generalHelper.dpToPx(getApplicationContext(), 36), generalHelper.dpToPx(getApplicationContext(), 36));
                                                params.setMargins(generalHelper.dpToPx(getApplicationContext(), 0), 0, generalHelper.dpToPx(getApplicationContext(), 20), 0);
                                                hourViews[i].setTextSize(16.0f);
                                                // The view id is the index into hourOptions, so ids
                                                // run from 0 to size-1.
                                                hourViews[i].setId(i);
                                                // A one-character hour is zero-padded, e.g. "9"
                                                // becomes "09"; longer values are shown unchanged.
                                                hourViews[i].setText(generalHelper.formatHour(hourOptions.get(i)).length() == 1 ? "0" + generalHelper.formatHour(hourOptions.get(i)) : generalHelper.formatHour(hourOptions.get(i)));
                                                hourViews[i].setLayoutParams(params);
                                                // Every hour starts disabled, grey and without a
                                                // background. Its click listener is empty.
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
                                                // children already in hourRow.
                                                hourRow.addView(hourViews[i]);
                                            }
                                        }
                                    }
                                } else {
                                    // Meetings are not allowed: show the disabled state
                                    busyLayout.setVisibility(View.VISIBLE);
                                    contentScroll.setVisibility(View.GONE);
                                    submitButton.setVisibility(View.GONE);
                                    errorText.setVisibility(View.GONE);
                                    // The server message is preferred, with meeting_disable as the
                                    // fallback when it is null.
                                    meetingIcon.setImageDrawable(getResources().getDrawable(R.drawable.meeting_disabled));
                                    if (mainResponse.getMessage() != null) {
                                        errorText2.setText(mainResponse.getMessage());
                                    } else {
                                        errorText2.setText(getResources().getString(R.string.meeting_disable));
                                    }
                                }
                            }
                        } else {
                            // On a non-200 status only the server message is shown. No panel
                            // visibility changes.
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                            generalHelper.showMessage(null, mainResponse.getMessage());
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

}
