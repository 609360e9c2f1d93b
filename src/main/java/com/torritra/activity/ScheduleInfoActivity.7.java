package com.torritra.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiService2;
import com.torritra.application.ChatApplication;
import com.torritra.agenda.ActionHelper;
import com.torritra.agenda.CommentAdapter2;
import com.torritra.listeners.AgendaAdapter;
import com.torritra.listeners.AgendaSortListener;
import com.torritra.listeners.BookmarkUpdateListener;
import com.torritra.listeners.ChannelListener;
import com.torritra.listeners.AgendaClickListener;
import com.torritra.listeners.DataRefreshListener;
import com.torritra.listeners.CommentListener;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.NetworkUtil;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;
import us.zoom.sdk.InMeetingChatMessage;
import us.zoom.sdk.InMeetingServiceListener;

/**
 * This screen shows one agenda session. It handles the reminder dialog, the comment sort sheet and
 * back navigation, and receives the listener callbacks it implements.
 */
public class ScheduleInfoActivity extends AppCompatActivity implements View.OnClickListener,
        BookmarkUpdateListener, CommentListener, ChannelListener,
        AgendaClickListener, AgendaSortListener, InMeetingServiceListener, DataRefreshListener {

    private String accessCode;
    private Agenda agenda;
    private CommentAdapter2 commentAdapter;
    private BodyParameterClass bodyParameters;
    private ColorStateList checkBoxTint;

    private GeneralHelper helper;
    private Typeface regularFont;
    private Typeface boldFont;
    private Toolbar toolbar;

    private TextView titleText2;
    private TextView deleteCommentText;
    private ImageView bellIcon;
    private EditText commentInput;
    private Button postButton;

    private NestedScrollView scrollView;
    private int pageNumber = 0;
    private int commentCount = 0;
    // Sort order of the comments: "1" recent first, "2" most liked, "" none
    private String lastCommentId = "";
    private String filterText = "";
    private boolean isLoading = false;

    private io.realm.e0 realm;
    private boolean isCommentsEnd = false;

    private ApiService2 apiService;
    private boolean hasMorePages = false;
    private AgendaAdapter agendaTracker;
    private Button registerButton;
    private Button closedButton;
    private ActionHelper actionHelper;


    public interface AgendaActionListener {
        void onAgendaAction(String action, Agenda agenda, String meetingUrl, int position);
    }

    public void showReminderDialog(Context context, String reminderTime, int position, String agendaId) {
        // The start time is epoch milliseconds held as a string. A session that has already
        // started gets a message and no dialog.
        if (Long.parseLong(agenda.getStartTimeMilli()) < System.currentTimeMillis()) {
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            helper.showMessage(viewGroup, getResources().getString(R.string.session_reminder_error_msg));
            return;
        }

        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.alert_set_reminder);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView dialogTitle = alertDialog.findViewById(R.id.tvAlertTitle);
        Button btnOkay = alertDialog.findViewById(R.id.btnOkay);
        Button btnCancel = alertDialog.findViewById(R.id.btnCancel);
        RadioButton rb5Mins = alertDialog.findViewById(R.id.radio5Min);
        RadioButton rb10Mins = alertDialog.findViewById(R.id.radio10Min);
        RadioButton rb15Mins = alertDialog.findViewById(R.id.radio15Min);
        RadioButton rbNone = alertDialog.findViewById(R.id.radioNone);

        rb5Mins.setTypeface(regularFont);
        rb10Mins.setTypeface(regularFont);
        rb15Mins.setTypeface(regularFont);
        rbNone.setTypeface(regularFont);

        registerButton.setTypeface(boldFont);
        closedButton.setTypeface(boldFont);

        CompoundButtonCompat.setButtonTintList(rb5Mins, checkBoxTint);
        CompoundButtonCompat.setButtonTintList(rb10Mins, checkBoxTint);
        CompoundButtonCompat.setButtonTintList(rb15Mins, checkBoxTint);
        CompoundButtonCompat.setButtonTintList(rbNone, checkBoxTint);

        // The match ignores case and only knows "5", "10" and "15". Any other value, including
        // "NO", opens with every minute option unchecked, and None is also never preselected.
        if (reminderTime.equalsIgnoreCase("5")) {
            rb5Mins.setChecked(true);
            rb10Mins.setChecked(false);
            rb15Mins.setChecked(false);
        } else if (reminderTime.equalsIgnoreCase("10")) {
            rb5Mins.setChecked(false);
            rb10Mins.setChecked(true);
            rb15Mins.setChecked(false);
        } else if (reminderTime.equalsIgnoreCase("15")) {
            rb5Mins.setChecked(false);
            rb10Mins.setChecked(false);
            rb15Mins.setChecked(true);
        } else {
            rb5Mins.setChecked(false);
            rb10Mins.setChecked(false);
            rb15Mins.setChecked(false);
        }

        rbNone.setChecked(false);
        dialogTitle.setTypeface(boldFont);
        btnOkay.setTypeface(boldFont);
        btnCancel.setTypeface(boldFont);
        // Both buttons take the theme color stored in preferences, which is parsed the same way as
        // in the sort sheet.
        btnOkay.setTextColor(Color.parseColor(helper.getStringPreference(Utility.KEY_THEME_COLOR)));
        btnCancel.setTextColor(Color.parseColor(helper.getStringPreference(Utility.KEY_THEME_COLOR)));

        alertDialog.show();

        btnCancel.setOnClickListener(v -> alertDialog.dismiss());

        btnOkay.setOnClickListener(v -> {
            // "NO" is sent as the duration whenever no minute option is checked, which covers
            // choosing None and confirming with nothing selected.
            String selectedTime = "NO";

            if (rb5Mins.isChecked()) {
                selectedTime = "5";
            } else if (rb10Mins.isChecked()) {
                selectedTime = "10";
            } else if (rb15Mins.isChecked()) {
                selectedTime = "15";
            }

            // When logged out or offline, the dialog just closes. No request is made and the bell
            // is left as it was.
            if (helper.getBooleanPreference(Utility.KEY_IS_LOGGED_IN) && NetworkUtil.isNetworkAvailable(context)) {
                // A null or empty agendaId also skips the request silently.
                if (agendaId != null && !agendaId.equals("")) {
                    // bodyParameters is a shared field, so these three values overwrite whatever
                    // an earlier request left there.
                    bodyParameters.agenda_id = agendaId;
                    bodyParameters.duration = selectedTime;
                    bodyParameters.user_type = "AGENDA_REMINDER";

                    // This is an effectively final copy, so the anonymous callback below can read
                    // the choice.
                    final String finalTime = selectedTime;
                    // The bell is updated before the server replies. onError puts it back from
                    // agenda.getReminder(), so that field must still hold the old state until a
                    // 200 arrives.
                    if (finalTime.equalsIgnoreCase("NO")) {
                        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
                        bellIcon.setColorFilter(-1);
                        bellIcon.setImageDrawable(getResources().getDrawable(R.drawable.bell_white));
                        bellIcon.setSelected(true);
                    } else {
                        bellIcon.setSelected(true);
                        bellIcon.setColorFilter(-1);
                        bellIcon.setImageDrawable(getResources().getDrawable(R.drawable.bell_active));
                    }

                    apiService.saveAgendaReminder(this, bodyParameters, new ApiCallback() {
                        @Override
                        public void onSuccess(MainResponse mainResponse) {
                            // A null response is ignored. Any status other than 200 goes to the
                            // shared error handler.
                            if (mainResponse != null) {
                                if (mainResponse.getStatus() == 200) {
                                    if (mainResponse.getMessage() != null && !mainResponse.getMessage().equals("")) {
                                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                                        helper.showMessage(viewGroup, mainResponse.getMessage());
                                    }

                                    // The local agenda is written only when the reply carries a
                                    // reminder value. The calendar update below still runs for
                                    // every 200.
                                    if (mainResponse.getData() != null && mainResponse.getData().getReminder() != null) {
                                        if (realm.J()) {
                                            realm.g();
                                        }
                                        realm.a();
                                        agenda.setReminder(mainResponse.getData().getReminder());
                                        agenda.setDuration(finalTime);
                                        realm.l();

                                        if (agendaTracker != null) {
                                            agendaTracker.updateReminder(agenda.getTrackName(), position, mainResponse.getData().getReminder(), finalTime, "reminder", agenda, null);
                                        }
                                    }

                                    // The calendar sees "YES" for any minute choice and "NO" only
                                    // when no reminder was chosen.
                                    String reminderStatus = finalTime.equalsIgnoreCase("NO") ? "NO" : "YES";
                                    updateCalendarEvent(agenda, reminderStatus, finalTime);
                                    helper.logMessage("Bookmark_response", mainResponse.getMessage());
                                } else {
                                    helper.handleErrorResponse(ScheduleInfoActivity.this, ScheduleInfoActivity.this, mainResponse.getStatus() + "", mainResponse.getMessage() + "");
                                }
                            }
                        }

                        @Override
                        public void onError(String body) {
                            helper.logMessage("Bookmark_response_err", body + "");

                            // Only a stored reminder of "YES", in any case, restores the active
                            // bell. A null or any other value shows the inactive one.
                            if (agenda.getReminder() != null && agenda.getReminder().equalsIgnoreCase("YES")) {
                                bellIcon.setImageDrawable(getResources().getDrawable(R.drawable.bell_active));
                                bellIcon.setColorFilter(-1);
                                bellIcon.setSelected(true);
                            } else {
                                bellIcon.setImageDrawable(getResources().getDrawable(R.drawable.bell_white));
                                bellIcon.setColorFilter(null);
                                bellIcon.setSelected(false);
                            }
                        }
                    });
                }
            }

            // The dialog closes right after the request is sent, so the callbacks above run after
            // it is gone.
            alertDialog.dismiss();
        });
    }

    public void showSortOptions() {
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_agenda_sort, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(ScheduleInfoActivity.this);
        bottomSheetDialog.setContentView(bottomSheetView);

        TextView tvHeader = bottomSheetView.findViewById(R.id.tvHeader);
        CheckBox cbMostLiked = bottomSheetView.findViewById(R.id.rdMostLiked);
        CheckBox cbRecentFirst = bottomSheetView.findViewById(R.id.rdRecentFirst);

        cbRecentFirst.setText(getResources().getString(R.string.recent));

        // Unchecked boxes are tinted grey and checked boxes use the theme color. That preference
        // must be a string Color.parseColor accepts, such as "#RRGGBB".
        ColorStateList collectCheckbox = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{Color.parseColor("#C8C8C8"),
                        Color.parseColor(helper.getStringPreference(Utility.KEY_THEME_COLOR))});

        tvHeader.setTextColor(Color.parseColor(helper.getStringPreference(Utility.KEY_THEME_COLOR)));
        CompoundButtonCompat.setButtonTintList(cbMostLiked, collectCheckbox);
        CompoundButtonCompat.setButtonTintList(cbRecentFirst, collectCheckbox);

        // The boxes start from the current sort. "1" checks recent first, "2" checks most liked,
        // and "" leaves both unchecked.
        if (lastCommentId.equalsIgnoreCase("1")) {
            cbRecentFirst.setChecked(true);
            cbMostLiked.setChecked(false);
        } else {
            cbRecentFirst.setChecked(false);
        }

        if (lastCommentId.equalsIgnoreCase("2")) {
            cbMostLiked.setChecked(true);
            cbRecentFirst.setChecked(false);
        } else {
            cbMostLiked.setChecked(false);
        }

        // The isPressed check limits this to user taps. The setChecked calls above and in the
        // other box's listener also fire this listener, and without the check, unchecking the
        // other box would clear lastCommentId and start a second reload.
        cbRecentFirst.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                // A failed dismiss is only logged, so the sort change and reload still go ahead.
                try {
                    bottomSheetDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Paging and the adapter are reset before the reload, so comments are fetched
                // again from page 0 under the new order instead of being appended to the old list.
                pageNumber = 0;
                hasMorePages = false;
                isCommentsEnd = false;
                commentCount = 0;
                commentAdapter = null;

                if (isChecked) {
                    lastCommentId = "1";
                    cbMostLiked.setChecked(false);
                } else {
                    lastCommentId = "";
                }
                loadComments(String.valueOf(pageNumber), lastCommentId);
            }
        });

        // Same guard as the recent-first box. The two boxes act as one exclusive choice, and
        // unchecking the active box returns the sort to "" rather than to the other order.
        cbMostLiked.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                try {
                    bottomSheetDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pageNumber = 0;
                hasMorePages = false;
                isCommentsEnd = false;
                commentCount = 0;
                commentAdapter = null;

                if (isChecked) {
                    lastCommentId = "2";
                    cbRecentFirst.setChecked(false);
                } else {
                    lastCommentId = "";
                }
                loadComments(String.valueOf(pageNumber), lastCommentId);
            }
        });

        bottomSheetDialog.show();
    }

    @Override
    public void onActiveSpeakerVideoUserChanged(long l) {
    }

    @Override
    public void onActiveVideoUserChanged(long l) {
    }

    @Override
    public void onChatMessageReceived(InMeetingChatMessage inMeetingChatMessage) {
    }

    @Override
    public void onBackPressed() {
        ChatApplication chatApplication = (ChatApplication) getApplication();
        String className = ScheduleInfoActivity.class.getName();
        // Opened as the root of the task: go back to the main screen instead of leaving the app
        if (chatApplication.getRootActivity(className).equalsIgnoreCase(className)) {
            finishAffinity();
            startActivity(new Intent(this, MainActivityWithSidePanel.class));
        } else {
            super.onBackPressed();
        }
    }
}
