package com.torritra.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.torritra.agora.models.UsersChatList;
import com.torritra.api.StateCallManager;
import com.torritra.api.ApiCallback2;
import com.torritra.application.ChatApplication;
import com.torritra.interfaces.DialogActionListener;
import com.torritra.interfaces.ChannelListener;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.StaggeredVideoViewContainer;
import com.torritra.helper.Utility;
import com.torritra.helper.NetworkUtil;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.preview.R;
import common.ui.util.ActivityHelper;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.realm.Realm;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Breakout room call screen. It joins a channel on the RTC engine, shows local and remote video,
 * and handles the mute, camera and screen-share controls. It also counts down to the room's
 * expiry.
 */
public class BreakoutRoomConferenceActivity extends AppCompatActivity implements ChannelListener {

    private static final String TAG = BreakoutRoomConferenceActivity.class.getSimpleName();

    private RtcEngine rtcEngine;
    private DatabaseReference roomDatabaseRef, channelDatabaseRef;
    private com.google.firebase.database.a_2 firebaseListener;

    private Realm realm;
    private Typeface typeface;
    private StaggeredVideoViewContainer videoContainer;

    private String roomId = "";
    private String roomId2 = "", roomChannelId = "";
    private String allowAvRequests = "NO";
    private String audienceMode = "";
    private String channelName2 = "", lastCallType = "", activeStatus = "";

    Toolbar toolbar;
    private Fragment currentFragment = null;

    private RelativeLayout activeUserLayout, clickOverlay;
    private LinearLayout controlsLayout, audioLayout;
    private TextView statusText, emptyText, actionButton;

    private GeneralHelper generalHelper;
    private Activity activity;
    private Context context;
    private StateCallManager apiClient;

    //CHAT
    private List<UsersChatList> chatUsers = new ArrayList<>();
    private HashMap<Integer, UsersChatList> chatUsersById = new HashMap<>();
    private boolean isConnected = false;
    private String agoraJoinId = "";
    private String channelName3 = "";
    private String avLimit = "", activeAVCount = "0";
    private Animation controlsAnimation;
    private NestedScrollView scrollView;
    private boolean isRemoteViewShown = false;

    /**
     * Sends a screen-share leave request when the broadcast arrives. It is registered in onResume
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver screenShareLeaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendScreenShareAction("screen_share_leave");
        }
    };

    public static ChannelListener currentInstance;

    public void onAudioMuteClicked(View view) {
        // Taps are ignored while the call controls are hidden.
        if (controlsLayout.getVisibility() == View.VISIBLE) {
            ImageView iv = (ImageView) view;
            // Selected means muted. The icon turns red, and the stream is both muted and disabled.
            if (iv.isSelected()) {
                iv.setSelected(false);
                iv.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            } else {
                iv.setSelected(true);
                iv.setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
            }

            if (rtcEngine != null) {
                rtcEngine.muteLocalAudioStream(iv.isSelected());
                rtcEngine.enableLocalAudio(!iv.isSelected());
            }
            setVideoEnabled(0, iv.isSelected());
        }
    }

    @Override
    public void onBackPressed() {
        // An open chat fragment is closed first, so Back does not leave the call.
        if (currentFragment != null) {
            dismissChatFragment(currentFragment);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // isConnected holds whether the screen is in landscape here, and layoutVideoGrid receives
        // it as that flag.
        isConnected = (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE);

        if (isRemoteViewShown) {
            // The grid is hidden until the next layout pass. Until then the scroll view still
            // reports the size from the old orientation.
            activeUserLayout.setVisibility(View.GONE);
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so the grid is re-laid once per configuration
                    // change.
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    layoutVideoGrid(scrollView.getHeight(), scrollView.getWidth(), isConnected);
                    activeUserLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        updateRemoteUserPriorities();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        generalHelper = new GeneralHelper(getApplicationContext());
        // The theme is applied before super.onCreate and setContentView, so the inflated views
        // pick it up.
        generalHelper.applyTheme(this, BreakoutRoomConferenceActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breakout_room_conference);
        activity = BreakoutRoomConferenceActivity.this;
        context = BreakoutRoomConferenceActivity.this;
        realm = Realm.getDefaultInstance();
        typeface = generalHelper.getTypeface(Utility.FONT_PATH);
        // Static handle to the live activity. It is set here and cleared in onDestroy.
        currentInstance = BreakoutRoomConferenceActivity.this;

        if (apiClient == null) {
            apiClient = StateCallManager.getInstance(context);
        }

        if (Build.VERSION.SDK_INT >= 16) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // set status bar color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Color.parseColor throws IllegalArgumentException if the stored theme colour is
                // not a valid colour string.
                window.setStatusBarColor(Color.parseColor(generalHelper.getStringPreference(Utility.THEME_COLOR)));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Each extra overrides its default only when it is present and non-empty.
            if (bundle.get("camefrom") != null && !bundle.getString("camefrom").isEmpty()) {
                String cameFrom = bundle.getString("camefrom");
            }

            if (bundle.get("title") != null && !bundle.getString("title").isEmpty()) {
                roomId = bundle.getString("title");
            }

            if (bundle.get("showPopUp") != null && !bundle.getString("showPopUp").isEmpty()) {
                String popUpOpen = bundle.getString("showPopUp");
            }

            if (bundle.get("roomID") != null && !bundle.getString("roomID").isEmpty()) {
                roomId2 = bundle.getString("roomID");
            }

            if (bundle.get("roomType") != null && !bundle.getString("roomType").isEmpty()) {
                channelName2 = bundle.getString("roomType");
            }

            if (bundle.get("roomExipryMilli") != null && !bundle.getString("roomExipryMilli").isEmpty()) {
                lastCallType = bundle.getString("roomExipryMilli");
            }

            if (bundle.get("channelExipryMilli") != null && !bundle.getString("channelExipryMilli").isEmpty()) {
                activeStatus = bundle.getString("channelExipryMilli");
            }

            if (bundle.get("agoraJoinId") != null && !bundle.getString("agoraJoinId").isEmpty()) {
                agoraJoinId = bundle.getString("agoraJoinId");
            }

            if (bundle.get("maximumVideo") != null && !bundle.getString("maximumVideo").isEmpty()) {
                avLimit = bundle.getString("maximumVideo");
            }

            if (bundle.get("activeAVCount") != null && !bundle.getString("activeAVCount").isEmpty()) {
                activeAVCount = bundle.getString("activeAVCount");
            }
        }

        ActivityHelper.init(activity);
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        roomDatabaseRef = db.getReference();
        channelDatabaseRef = db.getReference();

        initViews();
        emptyText.setText("");

        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ToolbarLayoutListener(bundle));

        long countDownTime = System.currentTimeMillis();

        // The "roomType" extra decides how the countdown is set up. "MULTIPLE" reads the
        // "channelExipryMilli" extra, held in activeStatus. "SINGLE" reads the "roomExipryMilli"
        // extra, held in lastCallType.
        if (channelName2.equalsIgnoreCase("MULTIPLE")) {
            // without a channel expiry the room runs for two hours from now
            if (activeStatus == null || activeStatus.trim().equalsIgnoreCase("")) {
                // 1000 * 60 * 60 * 2 = 7,200,000 ms. It is added to the current epoch time, so
                // startCountdown receives an absolute time, and the parsed expiries are passed in
                // the same form.
                countDownTime = countDownTime + (1000 * 60 * 60 * 2);
            } else {
                // Long.parseLong throws NumberFormatException if the extra is not a plain integer.
                countDownTime = Long.parseLong(activeStatus);
            }
            startCountdown(countDownTime);
        } else if (channelName2.equalsIgnoreCase("SINGLE")) {
            // A "SINGLE" room with no expiry starts no countdown at all.
            if (lastCallType == null || lastCallType.trim().equalsIgnoreCase("")) {

            } else {
                countDownTime = Long.parseLong(lastCallType);
                startCountdown(countDownTime);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        System.out.println("Something with agora destroyyyy");

        unregisterReceiver(screenShareLeaveReceiver);
        currentInstance = null;
        stopForegroundCall();

        if (rtcEngine != null) {
            // Switches to the audience role before leaving the channel and before the engine is
            // destroyed.
            setupLocalVideo(false, null, 0);

            // Leaves the channel.
            rtcEngine.leaveChannel();
        }
        toggleShareScreen("");
        checkRoomStatus();

        if (firebaseListener != null) {
            saveCreatedAtTimestamp();
            firebaseListener = null;
        }

        if (videoContainer != null) {
            videoContainer.release();
        }

        findViewById(R.id.linMuteAudio).setVisibility(View.GONE);
        findViewById(R.id.linMuteVideo).setVisibility(View.GONE);
        findViewById(R.id.linShareVideo).setVisibility(View.GONE);
        findViewById(R.id.linRotateCam).setVisibility(View.GONE);
        findViewById(R.id.linCallControls).setVisibility(View.GONE);
        findViewById(R.id.linCallControls).startAnimation(controlsAnimation);

        try {
            // rtcEngine is nulled after the engine is destroyed, so later calls fall into the null
            // checks.
            RtcEngine.destroy();
            if (rtcEngine != null) {
                rtcEngine = null;
            }
            toggleShareScreen("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFlipCameraClicked(View view) {
        if (controlsLayout.getVisibility() == View.VISIBLE) {
            if (rtcEngine != null) {
                rtcEngine.switchCamera();
            }
        }
    }

    public void onLeaveChannelClicked(View view) {
        ((ChatApplication) getApplicationContext()).hasLeftCall = true;
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + grantResults[0] + " " + requestCode);

        switch (requestCode) {
            case 22: {
                // Request 22 expects three results and needs all three granted. Any denial closes
                // the activity.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    initRtcEngine();
                } else {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Utility.broadcastACTION());
        registerReceiver(screenShareLeaveReceiver, filter);
    }

    public void onShareVideoMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        String status = "";
        // The button stays disabled until the request fails or is refused. A successful response
        // does not re-enable it here.
        view.setClickable(false);

        // Selected means sharing is active, so a tap sends a leave request.
        if (iv.isSelected()) {
            status = "screen_share_leave";
        } else {
            status = "screen_share_join";
        }

        sendScreenShareAction(status);
    }

    public void onVideoMuteClicked(View view) {
        if (controlsLayout.getVisibility() == View.VISIBLE) {
            ImageView iv = (ImageView) view;
            if (iv.isSelected()) {
                iv.setSelected(false);
                iv.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            } else {
                iv.setSelected(true);
                iv.setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
            }

            if (rtcEngine != null) {
                rtcEngine.muteLocalVideoStream(iv.isSelected());
                rtcEngine.enableLocalVideo(!iv.isSelected());
            }
            setUserAudioEnabled(0, iv.isSelected());

            ImageView flipCameraBtn = (ImageView) findViewById(R.id.flipCameraBtn);
            // The camera flip control is greyed out and not clickable while local video is off.
            if (iv.isSelected()) {
                flipCameraBtn.setClickable(false);
                flipCameraBtn.setColorFilter(Color.parseColor("#A6A6A6"), PorterDuff.Mode.SRC_ATOP);
            } else {
                flipCameraBtn.setClickable(true);
                flipCameraBtn.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public void sendScreenShareAction(String actionName) {

        if (NetworkUtil.isNetworkAvailable(context)) {
            BodyParameterClass bodyParam = new BodyParameterClass(generalHelper);

            bodyParam.roomId = roomId2;
            bodyParam.roomChannelId = roomChannelId;

            if (apiClient == null) {
                apiClient = StateCallManager.getInstance(context);
            }

            apiClient.requestState(actionName, bodyParam, new ApiCallback2() {
                @Override
                public void onSuccess(StateCallResponse response) {
                    if (response != null) {
                        // The status is compared as the string "200".
                        if (response.getStatus().equalsIgnoreCase("200")) {
                            if (actionName.equalsIgnoreCase("screen_share_join")) {
                                // SCREEN_SHARE_AVAILABLE is cleared after a successful join and
                                // set again after a successful leave.
                                generalHelper.putBooleanPreference(Utility.SCREEN_SHARE_AVAILABLE, false);
                            } else if (actionName.equalsIgnoreCase("screen_share_leave")) {
                                generalHelper.putBooleanPreference(Utility.SCREEN_SHARE_AVAILABLE, true);
                                toggleShareScreen("");
                            }
                        } else {
                            findViewById(R.id.shareVideoBtn).setClickable(true);
                            generalHelper.showApiError(activity, context, "" + response.getStatus(), "" + response.getMessage());
                        }
                    } else {
                        findViewById(R.id.shareVideoBtn).setClickable(true);
                    }
                }

                @Override
                public void onError(String errorBody) {
                    findViewById(R.id.shareVideoBtn).setClickable(true);
                }
            });
        } else {
            // Without a network no request is sent, and the button is simply re-enabled.
            findViewById(R.id.shareVideoBtn).setClickable(true);
        }
    }

    public void removeChatUser(int loggedUserId, String agoraId, boolean isCalledForRemoveUser) {
        if (chatUsersById != null && chatUsersById.size() > 0) {
            UsersChatList removeUser = chatUsersById.get(loggedUserId);

            // The cache entry is removed under the stored account name when one is known, and
            // otherwise under the given agoraId.
            if (isCalledForRemoveUser && removeUser != null && removeUser.userAccountName != null) {
                removeUserCache(loggedUserId, removeUser.userAccountName);
            } else {
                if (isCalledForRemoveUser && agoraId != null && !agoraId.isEmpty()) {
                    removeUserCache(loggedUserId, agoraId);
                }
            }

            // chatUsers and chatUsersById are kept in step: a user is removed from both or from
            // neither.
            if (removeUser != null) {
                int removeUserIndex = chatUsers.indexOf(removeUser);
                if (chatUsers.size() > removeUserIndex) {
                    chatUsers.remove(removeUserIndex);
                    chatUsersById.remove(loggedUserId);
                }
            }
        } else {
            if (isCalledForRemoveUser && agoraId != null && !agoraId.isEmpty()) {
                removeUserCache(loggedUserId, agoraId);
            }
        }

        // avLimit must hold an integer here, or parseInt throws. Its default is the empty string,
        // and it only changes when the "maximumVideo" extra is present.
        if (chatUsers.size() == Integer.parseInt(avLimit)) {
            // At the limit, the button stays only for users already on audio/video, whose tag
            // offers to leave. Below the limit, anyone sees it when audienceMode is "ANYONE".
            if (actionButton.getTag().equals("LEAVE_AUDIO_VIDEO")) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        } else {
            if (audienceMode.equalsIgnoreCase("ANYONE")
                    || actionButton.getTag().equals("LEAVE_AUDIO_VIDEO")) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    public void joinAgoraChannel(String agoraUserId, String agoraToken, String agoraChannelName) {
        if (rtcEngine != null) {
            // An empty token is passed to the engine as null.
            if (agoraToken.isEmpty()) {
                rtcEngine.joinChannelWithUserAccount(null, agoraChannelName, agoraUserId);
            } else {
                System.out.println("Something with firebase agora" + " userId - " + agoraUserId + " loungeTableId - " + agoraChannelName);
                rtcEngine.joinChannelWithUserAccount(agoraToken, agoraChannelName, agoraUserId);
            }

            // Volume reports arrive every 700 ms with a smoothing factor of 3.
            rtcEngine.enableAudioVolumeIndication(700, 3, false);
            rtcEngine.enableVideo();

            // The local preview is shown only when AV requests are allowed or the user already
            // holds audio/video. Otherwise only the audio layout appears.
            if (allowAvRequests.equalsIgnoreCase("YES") || actionButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.leave_audio_video))) {
                showLocalView("NOT_REQUESTED");
            } else {
                audioLayout.setVisibility(View.VISIBLE);
            }
        }

        findViewById(R.id.linCutCall).setVisibility(View.VISIBLE);
        findViewById(R.id.linMuteAudio).setVisibility(View.VISIBLE);
        findViewById(R.id.linMuteVideo).setVisibility(View.VISIBLE);
        findViewById(R.id.linShareVideo).setVisibility(View.VISIBLE);
        findViewById(R.id.linRotateCam).setVisibility(View.VISIBLE);
    }

    protected void setupLocalVideo(boolean isShowVideo, SurfaceView surfaceView, int agoraId) {
        if (isShowVideo) {

            if (rtcEngine != null) {
                // broadcaster role
                rtcEngine.setClientRole(1);
                // Initializes the local video view.
                rtcEngine.setupLocalVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, channelName3, agoraId));
            }
        } else {

            if (rtcEngine != null) {
                // audience role
                rtcEngine.setClientRole(2);
                setupRemoteVideo(0, true);
            }
        }
    }

    public void updateRemoteUserPriorities() {
        listenForLayoutChanges();

        int usersCount = chatUsers.size();
        if (usersCount > 5) {
            usersCount = 5;
        }
        boolean screenSharing = false;

        // the first remote user gets high priority, the others normal priority
        for (int i = 0; i < usersCount; i++) {
            if (videoContainer != null && videoContainer.getUserAt(i) != null) {

                int agorauserId = videoContainer.getUserAt(i).uid;

                if (agorauserId != 0) {

                    if (!screenSharing) {

                        if (rtcEngine != null) {
                            rtcEngine.setRemoteUserPriority(agorauserId, 50);
                        }

                        screenSharing = true;
                    } else {

                        if (rtcEngine != null) {
                            rtcEngine.setRemoteUserPriority(agorauserId, 100);
                        }
                    }
                }
            }
        }

        // With no remote users left, the overlay and the audio layout are shown instead of the
        // video grid.
        if (chatUsers == null || (chatUsers.size() == 0)) {
            clickOverlay.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.VISIBLE);
        }
    }

    private class RoomCountdownTimer extends CountDownTimer {

        RoomCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            statusText.setVisibility(View.GONE);
            statusText.setText("");
            // Only confirming the dialog closes the activity. Cancelling leaves the user in the
            // room.
            generalHelper.showAlertDialog(BreakoutRoomConferenceActivity.this, BreakoutRoomConferenceActivity.this, getResources().getString(R.string.room_time_ended_title), getResources().getString(R.string.room_time_ended_desc), getResources().getString(R.string.ok).toUpperCase(), null, new DialogActionListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    finish();
                }
            });
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String format = "";

            format += "" + TimeUnit.MILLISECONDS.toDays(millisUntilFinished);

            // A day count longer than three digits, 1000 or more, is shown as the fixed "999+:"
            // prefix.
            if (format.length() > 3) {
                format = generalHelper.formatDigits("999");
                format = format + "+:";
            } else {
                format = generalHelper.formatDigits("" + format);
                // The days part is dropped entirely when formatDigits returns "00".
                if (format.equalsIgnoreCase("00")) {
                    format = "";
                } else {
                    format = format + ":";
                }
            }

            // hours
            String hours = generalHelper.formatDigits(String.valueOf(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                    - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))));

            // Hours are dropped when they format to "00". Minutes and seconds are always shown.
            if (hours != null && hours.equalsIgnoreCase("00")) {
                hours = "";
            } else {
                hours = hours + ":";
            }

            // minutes
            hours = hours + generalHelper.formatDigits(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                    - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)))) + ":";

            // seconds
            hours = hours + generalHelper.formatDigits(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

            format = format + hours;
            statusText.setText(format);
        }
    }
}
