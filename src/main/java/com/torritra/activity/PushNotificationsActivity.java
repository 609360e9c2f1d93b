/*
 * Shows one of three notification-preference screens: push, SMS or email. The "cameFrom" intent
 * extra picks the screen, which rows are visible, the toolbar title and the notificationType sent
 * with every request. A checked box means that notification is enabled, and each change is copied
 * into one shared BodyParameterClass as "YES" or "NO". The master switch works the other way
 * round: toggling it rewrites every relevant box and saves at once, while a single box only shows
 * the save bar. Startup runs in this order: onCreate reads the extra, initViews hides every row,
 * showRelevantSettings seeds defaults, and loadSettings overwrites them from "get_settings".
 * saveSettings posts the shared body to "update_settings".
 */
package com.torritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.CompoundButtonCompat;

import com.torritra.api.ApiService2;
import com.torritra.api.ApiCallback;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.LoadingDialog;
import com.torritra.helper.LocaleHelper;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Data;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.Setting;

/**
 * One onCheckedChanged handler serves the master switch and all eight checkboxes; it tells them
 * apart by view id.
 */
public class PushNotificationsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private Context context;
    private Activity activity;
    private ApiService2 apiManager;
    private GeneralHelper generalHelper;
    private LoadingDialog loadingDialog;

    private int statusBarColor;
    /**
     * Compared case-insensitively with "pushnotification", "smsnotification" and
     * "emailnotification"; the empty default matches none of them, so every type-specific branch
     * is skipped.
     */
    private String cameFrom = "";
    private Typeface titleTypeface, buttonTypeface;

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private TextView titleView,emptyText;
    private Button saveButton;
    private ImageView emptyImage;
    private LinearLayout noSearchResultLayout,saveLayout;
    private ScrollView scrollView;
    /**
     * Checked means every notification of the current type is off, which is the inverse of the
     * checkboxes below.
     */
    public Switch notificationSwitch;
    /**
     * Each box, when checked, means its notification is enabled; its state is copied into the
     * matching bodyParameters field as "YES" or "NO".
     */
    public CheckBox pollCheckBox,newActivityCheckBox,organizerCheckBox, meetingCheckBox, chatCheckBox,profileViewCheckBox,businessCardCheckBox;
    public CheckBox postCheckBox;
    private RelativeLayout pollLayout,postLayout,newActivityLayout,organizerLayout,meetingsLayout,messagesLayout,meetingReminderLayout,scheduleReminderLayout,eventReminderLayout,profileViewsLayout,businessCardsLayout;

    private TextView meetingTitleView,messageTitleView;

    /**
     * Applied to every checkbox: grey when unchecked, theme colour when checked.
     */
    private ColorStateList tintList;
    /**
     * The single request body shared by the checkbox handler, loadSettings, setAllChecked and
     * showRelevantSettings, and posted as a whole by saveSettings, so it always holds the latest
     * state of every field.
     */
    BodyParameterClass bodyParameters;
    /**
     * Set when the server reports at least one setting disabled; loadSettings uses it to decide
     * whether the master switch must be recomputed.
     */
    private boolean settingChanged=false;

    /**
     * Reveals a collapsed view by animating its height from zero up to its natural height; it is
     * used for the save bar.
     */
    public static void expand(final View v) {



        // Measures at the parent's exact width with unbounded height, which gives the height the
        // view wants once shown; it needs the parent to be laid out already so getWidth is not
        // zero.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Height is set to zero before the view becomes visible so that it does not flash at full
        // size for one frame.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height goes back to WRAP_CONTENT rather than the measured
                // pixels, so later content changes can still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration is one millisecond per dp of height: a 120 px bar at density 2.0 is 60 dp, so
        // it animates over 60 ms.
        animation.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(animation);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from LocaleHelper so that resources resolve in
        // the chosen language from the first inflation.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user presses are handled. setChecked calls made from code (loadSettings,
        // setAllChecked, syncMasterSwitch) also fire this listener, but the view isn't pressed
        // then, so they are ignored and don't cascade into more saves.
        if(buttonView.isPressed()) {
            switch (buttonView.getId()) {
                // The master switch: setAllChecked rewrites every relevant box and saves at once.
                case R.id.swtchNotification:
                   setAllChecked(isChecked);
                   // The save bar is hidden because setAllChecked has already saved, so there is
                   // nothing left for the user to confirm.
                   saveLayout.setVisibility(View.GONE);
                    break;

                // Each checkbox case follows the same pattern: store the new value, recompute the
                // master switch, then show the save bar so the user can commit the change.
                case R.id.checkAdminPollConducted:
                    if(isChecked){
                        bodyParameters.newPoll="YES";
                    }else{
                        bodyParameters.newPoll="NO";
                    }
                    // When the user unchecks the last enabled box, this turns the master switch
                    // on. Its own listener call is ignored because the switch isn't pressed.
                    syncMasterSwitch();
                    // The visibility check stops expand from running again from zero height while
                    // the bar is already showing.
                    if(saveLayout.getVisibility()==View.GONE){
                        expand(saveLayout);
                    }
                    break;
                case R.id.checkAdminPostConducted:
                    if(isChecked){
                        bodyParameters.newPost="YES";
                    }else{
                        bodyParameters.newPost="NO";
                    }
                    syncMasterSwitch();
                    if(saveLayout.getVisibility()==View.GONE){
                        expand(saveLayout);
                    }
                    break;
                case R.id.checkBusinessCard:
                    if(isChecked){
                        bodyParameters.businessCard="YES";
                    }else{
                        bodyParameters.businessCard="NO";
                    }
                    syncMasterSwitch();
                    if(saveLayout.getVisibility()==View.GONE){
                        expand(saveLayout);
                    }
                    break;
                case R.id.checkNewActivity:

                    if(isChecked){
                        bodyParameters.newPostActivity="YES";
                    }else{
                        bodyParameters.newPostActivity="NO";
                    }
                    syncMasterSwitch();
                    if(saveLayout.getVisibility()==View.GONE){
                        expand(saveLayout);
                    }
                    break;
                case R.id.checkOrganizerNotification:

                    if(isChecked){
                        bodyParameters.pushFromOrganiser="YES";
                    }else{
                        bodyParameters.pushFromOrganiser="NO";
                    }
                    syncMasterSwitch();
                    if(saveLayout.getVisibility()==View.GONE){
                        expand(saveLayout);
                    }
                    break;
                case R.id.checkMeetingRequest:

                    if(isChecked){
                        bodyParameters.newMeeting="YES";
                    }else{
                        bodyParameters.newMeeting="NO";
                    }
                    syncMasterSwitch();
                    if(saveLayout.getVisibility()==View.GONE){
                        expand(saveLayout);
                    }
                    break;
                case R.id.checkChatNotification:

                    if(isChecked){
                        bodyParameters.newChat="YES";
                    }else{
                        bodyParameters.newChat="NO";
                    }
                    syncMasterSwitch();
                    if(saveLayout.getVisibility()==View.GONE){
                        expand(saveLayout);
                    }
                    break;
                case R.id.checkProfileView:

                    if(isChecked){
                        bodyParameters.newProfileView="YES";
                    }else{
                        bodyParameters.newProfileView="NO";
                    }
                    syncMasterSwitch();
                    if(saveLayout.getVisibility()==View.GONE){
                        expand(saveLayout);
                    }
                    break;
            }
        }
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = getApplicationContext();
        generalHelper = new GeneralHelper(context);
        generalHelper.initActivity(this,PushNotificationsActivity.this);
        setContentView(R.layout.activity_push_notification);
        apiManager = ApiService2.getInstance(context);

        // Color.parseColor throws IllegalArgumentException if the stored theme preference isn't a
        // valid colour string, so this preference must be set before the screen opens.
        statusBarColor = Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR));
        buttonTypeface=generalHelper.getTypeface(Utility.BUTTON_FONT);
        // cameFrom must be read before initViews, because the title, the visible rows and the
        // request type all depend on it.
        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            if (extras.get("cameFrom") != null) {
                cameFrom = extras.getString("cameFrom", "");
            }
        }

        // ColorStateList uses the first state spec that matches, so the unchecked spec comes first
        // and the checked spec gets the theme colour.
        tintList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                },
                new int[]{
                        Color.parseColor("#BDBDBD"),
                        Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)),

                }
        );
        // Draws the layout behind the status bar. On API 21 and up it also clears translucency and
        // paints the status bar in the theme colour.
        if (Build.VERSION.SDK_INT >= 16) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= 21) {
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.setStatusBarColor(statusBarColor);
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        // Runs last because initViews uses statusBarColor, buttonTypeface, tintList and cameFrom,
        // which are all prepared above.
        initViews();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Applies the saved locale again on each resume, so a language change made on another
        // screen takes effect here.
        LocaleHelper.setLocale(this);
    }

    // the master switch is on when every notification of the current type is off
    public void syncMasterSwitch() {
        // Each type looks only at its own boxes: push at all eight, SMS at the meeting box only,
        // email at meeting, chat and profile view. For example, on the email screen with meeting
        // off and chat on, one box is checked, so the switch is set unchecked.
        if(cameFrom.equalsIgnoreCase("pushnotification")) {
            if (pollCheckBox.isChecked()|| postCheckBox.isChecked()||businessCardCheckBox.isChecked()||newActivityCheckBox.isChecked() ||organizerCheckBox.isChecked()||meetingCheckBox.isChecked()||chatCheckBox.isChecked()||profileViewCheckBox.isChecked()) {
                if (notificationSwitch.isChecked()) {
                    notificationSwitch.setChecked(false);
                }
            }else{
                if(!notificationSwitch.isChecked()) {
                    notificationSwitch.setChecked(true);
                }
            }
        }else if(cameFrom.equalsIgnoreCase("smsnotification")) {
            if (meetingCheckBox.isChecked()) {
                if (notificationSwitch.isChecked()) {
                    notificationSwitch.setChecked(false);
                }
            }else{
                if(!notificationSwitch.isChecked()) {
                    notificationSwitch.setChecked(true);
                }
            }
        }
        else if(cameFrom.equalsIgnoreCase("emailnotification")) {
            if (meetingCheckBox.isChecked()|| chatCheckBox.isChecked()||profileViewCheckBox.isChecked()) {
                if (notificationSwitch.isChecked()) {
                    notificationSwitch.setChecked(false);
                }

            }else{
                if(!notificationSwitch.isChecked()) {
                    notificationSwitch.setChecked(true);
                }
            }
        }


    }

    /**
     * Fetches the stored preferences for the current type and reflects them in the checkboxes and
     * the request body; the screen stays behind a progress bar until a callback arrives.
     */
    public void loadSettings() {
        emptyText.setText("");
        // When offline, no request is made and the empty-state layout with the internet error is
        // shown in place of the settings.
        if (NetworkUtil.isConnected(context)) {
            noSearchResultLayout.setVisibility(View.GONE);

            // Any failure to show the dialog is only logged, so loading goes on without it.
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            progressBar.setVisibility(View.VISIBLE);
            BodyParameterClass requestParameters = new BodyParameterClass(generalHelper);

            // Maps the screen to the server's type value; an unrecognised cameFrom leaves
            // notificationType at whatever BodyParameterClass sets by default.
            if(cameFrom.equalsIgnoreCase("pushnotification")){
                requestParameters.notificationType="DESKTOP";
            }else      if(cameFrom.equalsIgnoreCase("smsnotification")){
                requestParameters.notificationType="SMS";
            }else      if(cameFrom.equalsIgnoreCase("emailnotification")){
                requestParameters.notificationType="EMAIL";
            }

            // The request is asynchronous. The defaults seeded by showRelevantSettings stay in the
            // UI until onSuccess replaces them.
            apiManager.callApi(this, "get_settings",
                    requestParameters,
                    new ApiCallback() {
                        @Override
                        public void onSuccess(final MainResponse mainResponse) {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // A null response changes no boxes, but the progress bar is still
                            // hidden and the settings shown below.
                            if (mainResponse != null) {
                                if (mainResponse.getStatus() == 200) {
                                    if (mainResponse.getData() != null) {
                                        System.out.println("Something with forgot pwd response - " + mainResponse.getStatus());
                                        Data data = mainResponse.getData();
                                        // Only the first settings entry is used; a null or empty
                                        // list leaves the boxes and body at the defaults from
                                        // showRelevantSettings.
                                        if(data.getSettings()!=null&&data.getSettings().size()>0&&data.getSettings().get(0)!=null) {
                                            // Only an explicit false disables a setting; null
                                            // counts as enabled. For example, getNewPoll()
                                            // returning false gives an unchecked box and "NO",
                                            // while null gives a checked box and "YES". The same
                                            // rule applies to each field below.
                                            if (data.getSettings().get(0).getNewPoll() != null && !data.getSettings().get(0).getNewPoll()) {
                                                settingChanged = true;

                                                pollCheckBox.setChecked(false);
                                                bodyParameters.newPoll = "NO";
                                            } else {
                                                pollCheckBox.setChecked(true);
                                                bodyParameters.newPoll = "YES";
                                            }
                                            if (data.getSettings().get(0).getNewPost() != null && !data.getSettings().get(0).getNewPost()) {
                                                settingChanged = true;

                                                postCheckBox.setChecked(false);
                                                bodyParameters.newPost = "NO";
                                            } else {
                                                postCheckBox.setChecked(true);
                                                bodyParameters.newPost = "YES";
                                            }
                                            if (data.getSettings().get(0).getBusinessCard() != null && !data.getSettings().get(0).getBusinessCard()) {
                                                settingChanged = true;

                                                businessCardCheckBox.setChecked(false);
                                                bodyParameters.businessCard = "NO";
                                            } else {
                                                businessCardCheckBox.setChecked(true);
                                                bodyParameters.businessCard = "YES";
                                            }
                                            if (data.getSettings().get(0).getNewPostActivity() != null && !data.getSettings().get(0).getNewPostActivity()) {
                                                settingChanged = true;

                                                newActivityCheckBox.setChecked(false);
                                                bodyParameters.newPostActivity = "NO";
                                            } else {
                                                newActivityCheckBox.setChecked(true);
                                                bodyParameters.newPostActivity = "YES";
                                            }
                                            if (data.getSettings().get(0).getPushFromOrganiser() != null && !data.getSettings().get(0).getPushFromOrganiser()) {
                                                settingChanged = true;

                                                organizerCheckBox.setChecked(false);
                                                bodyParameters.pushFromOrganiser = "NO";
                                            } else {
                                                organizerCheckBox.setChecked(true);
                                                bodyParameters.pushFromOrganiser = "YES";
                                            }

                                            if (data.getSettings().get(0).getNewMeeting() != null && !data.getSettings().get(0).getNewMeeting()) {
                                                settingChanged = true;

                                                meetingCheckBox.setChecked(false);
                                                bodyParameters.newMeeting = "NO";
                                            } else {
                                                meetingCheckBox.setChecked(true);
                                                bodyParameters.newMeeting = "YES";
                                            }
                                            if (data.getSettings().get(0).getNewChat() != null && !data.getSettings().get(0).getNewChat()) {
                                                settingChanged = true;

                                                chatCheckBox.setChecked(false);
                                                bodyParameters.newChat = "NO";
                                            } else {
                                                chatCheckBox.setChecked(true);
                                                bodyParameters.newChat = "YES";
                                            }
                                            if (data.getSettings().get(0).getNewProfileView() != null && !data.getSettings().get(0).getNewProfileView()) {
                                                settingChanged = true;

                                                profileViewCheckBox.setChecked(false);
                                                bodyParameters.newProfileView = "NO";
                                            } else {
                                                profileViewCheckBox.setChecked(true);
                                                bodyParameters.newProfileView = "YES";
                                            }
                                            // When every field is enabled, no box is off and the
                                            // switch stays unchecked as set in initViews, which
                                            // already matches the rule in syncMasterSwitch, so no
                                            // sync is needed.
                                            if (settingChanged) {
                                                syncMasterSwitch();

                                            }
                                        }
                                    }


                                } else {
                                    // A non-200 status changes no boxes and reports the status and
                                    // message through the helper.
                                    generalHelper.showApiError(activity, context, "" + mainResponse.getStatus(), "" + mainResponse.getMessage());
                                }
                            }
                            // Runs for every response, including null and error statuses, so the
                            // spinner never stays up once the server replies.
                            progressBar.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(String message) {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // On a transport error the boxes keep their seeded defaults, which are
                            // shown as if loaded.
                            progressBar.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            // Nothing was shown in this branch; the dismiss is only a guard and any failure is
            // only logged.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            emptyText.setText(getResources().getString(R.string.internet_err));
            emptyImage.setImageResource(R.drawable.internet);
            noSearchResultLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            // The first child of the content frame is the inflated layout root, which is used as
            // the snackbar anchor.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity
                    .findViewById(android.R.id.content)).getChildAt(0);
            generalHelper.showSnackbar(viewGroup, getResources().getString(R.string.internet_err));
        }
    }

    /**
     * Looks up and styles the views, hides every preference row, then shows only the rows for
     * cameFrom and starts loading. It depends on fields set earlier in onCreate.
     */
    public void initViews() {
        // A non-cancellable dialog keeps the user from changing boxes while a load or save is in
        // flight.
        loadingDialog = new LoadingDialog(context, false);
        loadingDialog.setCancelable(false);

        titleTypeface = generalHelper.getTypeface(Utility.TITLE_FONT);


        toolbar = findViewById(R.id.toolbar);


        noSearchResultLayout = findViewById(R.id.lin_no_search_result_found);
        emptyText=findViewById(R.id.txtEmpty);
        emptyImage=findViewById(R.id.imgEmpty);

        progressBar = findViewById(R.id.progressBar);
        // Tints the spinner with the theme colour; SRC_IN keeps the drawable's shape and replaces
        // its colours.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);

        titleView = (TextView) findViewById(R.id.toolbar_title);
        saveButton=findViewById(R.id.btnSave);
        saveLayout=findViewById(R.id.linSave);
        scrollView=findViewById(com.torritra.preview.R.id.scrollView);
        // An unrecognised cameFrom leaves whatever title the layout defines.
        if(cameFrom.equalsIgnoreCase("pushnotification")){
            titleView.setText(getResources().getString(R.string.push_notifications));
        }else if(cameFrom.equalsIgnoreCase("smsnotification")){
            titleView.setText(getResources().getString(R.string.sms_notifications));
        }else if(cameFrom.equalsIgnoreCase("emailnotification")){
            titleView.setText(getResources().getString(R.string.email_notifications));
        }
        titleView.setTypeface(titleTypeface);

        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(statusBarColor);
        saveButton.setBackgroundColor(statusBarColor);
        saveButton.setTypeface(buttonTypeface);
        // The back arrow is tinted white to show on the theme-coloured toolbar; tapping it closes
        // the screen with a slide-out animation.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.still, R.anim.slide_close);
            }
        });
        // The save bar starts collapsed and only expands after the user changes a box.
        saveLayout.setVisibility(View.GONE);

        // Created before showRelevantSettings and before any listener is attached, because both
        // write into it.
        bodyParameters=new BodyParameterClass(generalHelper);
        notificationSwitch = findViewById(R.id.swtchNotification);


        messageTitleView=findViewById(R.id.tvMessageNoticationTitle);
        meetingTitleView=findViewById(R.id.tvMeetingNoticationTitle);
        pollCheckBox=findViewById(R.id.checkAdminPollConducted);
        postCheckBox=findViewById(R.id.checkAdminPostConducted);
        newActivityCheckBox=findViewById(R.id.checkNewActivity);
        organizerCheckBox=findViewById(R.id.checkOrganizerNotification);
        meetingCheckBox=findViewById(R.id.checkMeetingRequest);
        chatCheckBox=findViewById(R.id.checkChatNotification);
        profileViewCheckBox=findViewById(R.id.checkProfileView);
        businessCardCheckBox=findViewById(R.id.checkBusinessCard);

        pollLayout=findViewById(R.id.relAdminPollConducted);
        postLayout=findViewById(R.id.relAdminPostConducted);
        newActivityLayout=findViewById(R.id.relNewActivityOnMyPost);
        organizerLayout=findViewById(R.id.relOrganizerNotificaion);
        meetingsLayout=findViewById(R.id.relMeetingsNotificaion);
        messagesLayout=findViewById(R.id.relMessagesNotificaion);
        meetingReminderLayout=findViewById(R.id.relMeetingReminder);
        scheduleReminderLayout=findViewById(R.id.relScheduleReminder);
        eventReminderLayout=findViewById(R.id.relEventReminder);
        profileViewsLayout=findViewById(R.id.relProfileViews);
        businessCardsLayout=findViewById(R.id.relBusinesCards);

        // Every row starts hidden and showRelevantSettings reveals the ones for the current type;
        // the three reminder rows are never revealed by the code here.
        pollLayout.setVisibility(View.GONE);
        postLayout.setVisibility(View.GONE);
        newActivityLayout.setVisibility(View.GONE);
        organizerLayout.setVisibility(View.GONE);
        meetingsLayout.setVisibility(View.GONE);
        messagesLayout.setVisibility(View.GONE);
        meetingReminderLayout.setVisibility(View.GONE);
        scheduleReminderLayout.setVisibility(View.GONE);
        eventReminderLayout.setVisibility(View.GONE);
        profileViewsLayout.setVisibility(View.GONE);
        businessCardsLayout.setVisibility(View.GONE);



        // The switch is set before the listener is attached, so this initial value doesn't trigger
        // setAllChecked and a save.
        notificationSwitch.setChecked(false);
        notificationSwitch.setOnCheckedChangeListener(this);
        pollCheckBox.setOnCheckedChangeListener(this);
        postCheckBox.setOnCheckedChangeListener(this);
        businessCardCheckBox.setOnCheckedChangeListener(this);
        newActivityCheckBox.setOnCheckedChangeListener(this);
        organizerCheckBox.setOnCheckedChangeListener(this);
        meetingCheckBox.setOnCheckedChangeListener(this);
        chatCheckBox.setOnCheckedChangeListener(this);
        profileViewCheckBox.setOnCheckedChangeListener(this);
        CompoundButtonCompat.setButtonTintList(pollCheckBox, tintList);
        CompoundButtonCompat.setButtonTintList(businessCardCheckBox, tintList);
        CompoundButtonCompat.setButtonTintList(postCheckBox, tintList);
        CompoundButtonCompat.setButtonTintList(newActivityCheckBox, tintList);
        CompoundButtonCompat.setButtonTintList(organizerCheckBox, tintList);
        CompoundButtonCompat.setButtonTintList(meetingCheckBox, tintList);
        CompoundButtonCompat.setButtonTintList(chatCheckBox, tintList);
        CompoundButtonCompat.setButtonTintList(profileViewCheckBox, tintList);
       //this function will only show the views relevant to the current notification type
        showRelevantSettings();
        // Called after showRelevantSettings so that the server values overwrite the "YES" defaults
        // it seeds, rather than the other way round.
        loadSettings();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar is collapsed first so it can be expanded again by the next change.
                saveLayout.setVisibility(View.GONE);
                saveSettings();
            }
        });



    }
    // turning the master switch on turns every notification of the current type off
    public void setAllChecked(boolean check){
        // false, meaning the master switch was turned off, enables every box of the current type;
        // true disables them all. The box states and body fields are set together so the UI and
        // the request agree.
        if(!check){
             if(cameFrom.equalsIgnoreCase("pushnotification")){
                pollCheckBox.setChecked(true);
                postCheckBox.setChecked(true);
                businessCardCheckBox.setChecked(true);
                newActivityCheckBox.setChecked(true);
                organizerCheckBox.setChecked(true);
                meetingCheckBox.setChecked(true);
                chatCheckBox.setChecked(true);
                profileViewCheckBox.setChecked(true);
                bodyParameters.newPoll="YES";
                bodyParameters.newPost="YES";
                bodyParameters.newPostActivity="YES";
                bodyParameters.pushFromOrganiser="YES";
                bodyParameters.newMeeting="YES";
                bodyParameters.newChat="YES";
                bodyParameters.newProfileView="YES";
                bodyParameters.businessCard="YES";
            }else      if(cameFrom.equalsIgnoreCase("smsnotification")){
                meetingCheckBox.setChecked(true);
                bodyParameters.newMeeting="YES";
            }else      if(cameFrom.equalsIgnoreCase("emailnotification")){
                meetingCheckBox.setChecked(true);
                chatCheckBox.setChecked(true);
                profileViewCheckBox.setChecked(true);
                bodyParameters.newMeeting="YES";
                 bodyParameters.newChat="YES";
                 bodyParameters.newProfileView="YES";
   }
        }else{
            if(cameFrom.equalsIgnoreCase("pushnotification")){
                pollCheckBox.setChecked(false);
                postCheckBox.setChecked(false);
                businessCardCheckBox.setChecked(false);

                newActivityCheckBox.setChecked(false);
                organizerCheckBox.setChecked(false);
                meetingCheckBox.setChecked(false);
                chatCheckBox.setChecked(false);
                profileViewCheckBox.setChecked(false);
                bodyParameters.newPoll="NO";
                bodyParameters.newPost="NO";
                bodyParameters.newPostActivity="NO";
                bodyParameters.pushFromOrganiser="NO";
                bodyParameters.newMeeting="NO";
                bodyParameters.newChat="NO";
                bodyParameters.newProfileView="NO";
                bodyParameters.businessCard="NO";
            }else      if(cameFrom.equalsIgnoreCase("smsnotification")){
                meetingCheckBox.setChecked(false);
                bodyParameters.newMeeting="NO";

            }else      if(cameFrom.equalsIgnoreCase("emailnotification")){
                meetingCheckBox.setChecked(false);
                chatCheckBox.setChecked(false);
                profileViewCheckBox.setChecked(false);
                bodyParameters.newMeeting="NO";
                bodyParameters.newChat="NO";
                bodyParameters.newProfileView="NO";


            }
        }

        // Saves at once without the save bar. An unrecognised cameFrom changes nothing above but
        // still sends the request.
        saveSettings();
    }
    /**
     * Shows the rows that belong to the current type and seeds their body fields as "YES", which
     * is the same default loadSettings uses for missing server values. SMS shows only the meeting
     * row, email shows meeting, messages and profile views, and push shows eight rows.
     */
    public void showRelevantSettings(){
        if(cameFrom.equalsIgnoreCase("pushnotification")) {
            bodyParameters.newPoll="YES";
            bodyParameters.newPost="YES";
            bodyParameters.newPostActivity="YES";
            bodyParameters.pushFromOrganiser="YES";
            bodyParameters.newMeeting="YES";
            bodyParameters.newChat="YES";
            bodyParameters.newProfileView="YES";
            bodyParameters.businessCard="YES";
            pollLayout.setVisibility(View.VISIBLE);
            postLayout.setVisibility(View.VISIBLE);
            newActivityLayout.setVisibility(View.VISIBLE);
            organizerLayout.setVisibility(View.VISIBLE);
            meetingsLayout.setVisibility(View.VISIBLE);
            messagesLayout.setVisibility(View.VISIBLE);
            profileViewsLayout.setVisibility(View.VISIBLE);
            businessCardsLayout.setVisibility(View.VISIBLE);


        }else if(cameFrom.equalsIgnoreCase("smsnotification")) {
            bodyParameters.newMeeting="YES";

            meetingsLayout.setVisibility(View.VISIBLE);
        }else if(cameFrom.equalsIgnoreCase("emailnotification")) {
            meetingsLayout.setVisibility(View.VISIBLE);
            messagesLayout.setVisibility(View.VISIBLE);
            profileViewsLayout.setVisibility(View.VISIBLE);
            bodyParameters.newMeeting="YES";
            bodyParameters.newChat="YES";
            bodyParameters.newProfileView="YES";
        }

    }
    public void saveSettings() {
        // Offline, nothing is sent and only a snackbar is shown; any pending change stays only in
        // bodyParameters.
        if (NetworkUtil.isConnected(context)) {


            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            progressBar.setVisibility(View.VISIBLE);

            // The type is written into the shared body just before sending, because loadSettings
            // uses a separate request object.
            if(cameFrom.equalsIgnoreCase("pushnotification")){
                bodyParameters.notificationType="DESKTOP";
            }else      if(cameFrom.equalsIgnoreCase("smsnotification")){
                bodyParameters.notificationType="SMS";
            }else      if(cameFrom.equalsIgnoreCase("emailnotification")){
                bodyParameters.notificationType="EMAIL";
            }

            // Sends every field currently in bodyParameters, including ones not visible for this
            // type.
            apiManager.callApi(this,"update_settings",
                    bodyParameters,
                    new ApiCallback() {
                        @Override
                        public void onSuccess(final MainResponse mainResponse) {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            if (mainResponse != null) {
                                if (mainResponse.getStatus() == 200) {
                                    // The server's message is shown only when it is not empty; a
                                    // successful save with no message gives no feedback apart from
                                    // the spinner closing.
                                    if (mainResponse.getMessage() != null && !mainResponse.getMessage().equalsIgnoreCase("")) {
                                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity
                                                .findViewById(android.R.id.content)).getChildAt(0);
                                        generalHelper.showSnackbar(viewGroup, mainResponse.getMessage());
                                    }

                                } else {
                                    // Non-200 statuses are reported through the helper with this
                                    // activity as the context.
                                    generalHelper.showApiError(activity, PushNotificationsActivity.this, "" + mainResponse.getStatus(), "" + mainResponse.getMessage());
                                }
                            }
                            progressBar.setVisibility(View.GONE);

                        }

                        @Override
                        public void onError(String message) {
                            // On a transport error the spinner and dialog close, and no message is
                            // shown to the user.
                            progressBar.setVisibility(View.GONE);
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } else {
            // No dialog or spinner was shown on this path, so the snackbar is the only feedback.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity
                    .findViewById(android.R.id.content)).getChildAt(0);
            generalHelper.showSnackbar(viewGroup, context.getResources().getString(R.string.internet_err));
        }
    }
}
