package com.torritra.agora.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import app.sdk.core.ActivityInitializer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.torritra.agora.controls.GridVideoViewContainer;
import com.torritra.agora.models.UsersChatList;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.application.ChatApplication;
import com.torritra.fragment.LoungeFragment;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.listeners.CallEndListener;
import com.torritra.listener.DialogActionListener;
import com.torritra.listeners.LoungeChildListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.screenshare.core.AgoraVideoManager;
import com.torritra.services.ForegroundService;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.UserInfo;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own CallEndListener and LoungeChildListener. onCreate stores this instance in the
 * two static fields below so other code can end the call or deliver table records, and onDestroy
 * clears them.
 */
public class AgoraCallingActivity extends AppCompatActivity implements CallEndListener, LoungeChildListener {
    /**
     * Points at the running activity between onCreate and onDestroy and is null at other times, so
     * callers must check it before use.
     */
    public static LoungeChildListener chatChildListener = null;
    /**
     * Read by onCallDisconnected. While it is set, ending goes through finishCall, which respects
     * an open meeting-ended dialog; when it is null the activity finishes directly.
     */
    public static CallEndListener callEndListener = null;

    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] as the microphone and
     * grantResults[1] as the camera, and checkPermission requests both together.
     */
    private final static String[] requiredPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };
    /**
     * Inverse of accountToUid. updateUserAccountMapping keeps the two maps paired, so a uid maps
     * to one account and that account maps back to the same uid.
     */
    public HashMap<Integer, String> uidToAccount = new HashMap<>();
    private final static String logTag = AgoraCallingActivity.class.getSimpleName();
    private RtcEngine rtcEngine;
    private VideoEncoderConfiguration encoderConfig;
    private AgoraVideoManager screenShareService;
    private Activity hostActivity;
    private CallTimer callTimer;
    private Context appContext;
    private TextView timerText;
    private Handler uiHandler;
    private Runnable hideControlsTask;
    private NestedScrollView nestedScrollView;
    private RelativeLayout videoViewContainer;
    private RelativeLayout defaultAvatarLayout;
    private GridVideoViewContainer gridContainer;
    private AlertDialog endDialog;

    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    /**
     * Wall-clock start of the countdown in milliseconds. CallTimer.onTick subtracts it from the
     * current time to decide when the meeting count is sent.
     */
    private long callStartTime = 0;
    /**
     * Guards the meeting-count request so onTick sends it once. updateMeetingCount sets it back to
     * false on failure, when offline, or for a non-host role, which lets a later tick try again.
     */
    private boolean meetingCountUpdated = false;
    /**
     * True while this device's own screen share service is running. toggleScreenShare sets and
     * clears it, and stopScreenShareIfActive clears it.
     */
    private boolean screenSharing = false;

    private HashMap<String, Integer> accountToUid = new HashMap<>();

    private String currentUserId = "";
    private String agoraJoinId = "";
    private String channelUserId = "";
    private String loungeChannelId = "";
    private String loungeTableId = "";
    private String joinToken = "";
    /**
     * Expiry as epoch milliseconds in string form. The default "0" makes the remaining time
     * negative in onCreate, so the activity finishes at once; a non-numeric value makes
     * Long.parseLong throw.
     */
    private String callExpireTime = "0";
    private String callSource = "";
    private String callSourceId = "";
    private String userType = "";
    private int tablePosition = -1;
    /**
     * "NO" lets this device request a screen share. Any other value, set from the intent or from
     * onChildAdded, makes the share actions show a snackbar instead.
     */
    private String screenShareFlag = "NO";

    /**
     * Tracks the route chosen by onSwitchSpeakerClicked. It starts at the default route, so the
     * first tap selects the speakerphone.
     */
    private volatile int audioRoute = Constants.AUDIO_ROUTE_DEFAULT;

    /**
     * Grid order of participants. Each entry is the same object stored in usersByUid under its
     * uid, so edits through either collection show in both.
     */
    private List<UsersChatList> visibleUsers = new ArrayList<>();
    private HashMap<Integer, UsersChatList> usersByUid = new HashMap<>();
    /**
     * Account bookkeeping built by registerUserAccount and keyed by uid. isUserInChannel searches
     * its account names when usersByUid has no entry for a uid.
     */
    private HashMap<Integer, UsersChatList> joinedUsers = new HashMap<>();
    private boolean isLandscape = false;
    /**
     * Remote uids that have appeared in a volume report. Entries are added and not removed, so an
     * empty report clears the speaking mark on every uid seen so far.
     */
    private List<Integer> speakingUids = new ArrayList<>();
    /**
     * Video mute states reported before the user has a grid entry. registerUserView applies the
     * entry and removes it when that uid is registered.
     */
    private HashMap<Integer, Boolean> pendingVideoMute = new HashMap<>();
    private ApiService2 apiService;
    /**
     * Split sizes for the share layout. layoutVideoGrid computes them the first time each
     * orientation is laid out and then reuses them; refreshGridLayout passes thirdHeight as the
     * grid height in portrait while a share is shown.
     */
    private int thirdHeight, remainingHeight, thirdWidth, remainingWidth;
    /**
     * Holds the remote share's surface and uid. It is set to null when the pane is torn down, and
     * addScreenShareView creates a new one when needed.
     */
    private UsersChatList screenShareUser = new UsersChatList();
    /**
     * True while the remote share pane is shown; refreshGridLayout and onConfigurationChanged
     * choose their layouts from it.
     */
    private boolean screenShareActive = false;
    private GeneralHelper helper;
    private DatabaseReference databaseRoot;
    /**
     * Keeps onResume from registering shareLeaveReceiver again on each resume. onDestroy
     * unregisters without checking it and swallows the IllegalArgumentException thrown when
     * nothing was registered.
     */
    private boolean leaveReceiverRegistered = false;
    /**
     * Uses the same keys as profileRefs, so onDestroy can look up the reference for each listener
     * and detach it.
     */
    private final HashMap<String, ValueEventListener> profileListeners = new HashMap<>();
    private final HashMap<String, DatabaseReference> profileRefs = new HashMap<>();

    /**
     * The event handler of Agora RTC SDK
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        // Receives volume reports in which uid 0 is the local user and every other uid is remote.
        // A volume above 5 marks the speaker as talking and anything else clears the mark: volume
        // 12 on uid 44 highlights uid 44, and volume 3 clears it.
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            runOnUiThread(() -> {

                System.out.println("User id = " + "Speakers" + speakers.length + "  === " + "onAudioVolumeIndication333");

                // An empty report means nobody is speaking, so every remembered remote uid is
                // cleared. The local mark is not touched here.
                if (speakers != null && speakers.length > 0) {
                    boolean isLocal = false;
                    for (AudioVolumeInfo speaker : speakers) {
                        System.out.println("User id = " + speaker.uid + " volume - " + totalVolume + "  === " + "onAudioVolumeIndication111");
                        System.out.println("User id = " + speaker.uid + " volume - " + totalVolume + "  === " + "onAudioVolumeIndication222");
                        if (speaker.uid != 0) {
                            isLocal = false;
                            if (!speakingUids.contains(speaker.uid)) {
                                speakingUids.add(speaker.uid);
                            }

                        } else {
                            isLocal = true;
                        }
                        if (speaker.volume > 5) {
                            updateSpeakingState(speaker.uid, true, isLocal);
                        } else {
                            updateSpeakingState(speaker.uid, false, isLocal);
                        }

                    }
                } else {
                    if (speakingUids != null && speakingUids.size() > 0) {
                        for (int uid : speakingUids) {
                            updateSpeakingState(uid, false, false);
                        }
                    }
                }
            });
        }

        // Only logs; nothing in the call state changes here.
        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("User id =  === onConnectionLost");
                }
            });
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            runOnUiThread(() -> {
                System.out.println("User id = " + err + "  === " + "onError");
            });
        }

        // Fires when the local account is registered with the engine. An account such as "u7_abc"
        // is cut to "u7" unless it is a share account. When that name is already mapped and equals
        // the stored user id, nothing more happens. Otherwise the local entry gets its uid, the
        // user's own profile is loaded with uid 0, and the foreground service starts.
        @Override
        public void onLocalUserRegistered(int uid, String account) {
            super.onLocalUserRegistered(uid, account);
            runOnUiThread(() -> {
                System.out.println("User id = " + uid + " User account = " + account + "  === " + "onLocalUserRegistered");
                String loginUserName = "";
                if (account.contains("_") && !account.contains("_share_screen")) {
                    loginUserName = account.split("_")[0];
                } else {
                    loginUserName = account;
                }

                boolean isLocalUser = false;

                if (accountToUid != null && accountToUid.size() > 0 && accountToUid.containsKey(loginUserName) && loginUserName.equalsIgnoreCase(helper.getPreference(Utility.USER_ID))) {
                    isLocalUser = true;
                }

                if (!isLocalUser) {
                    registerUserAccount(uid, loginUserName, true);

                    loadUserProfileFromFirebase(0, loginUserName, true, "");
                    startForegroundCallService();

                }

            });
        }

        // Forwards a remote microphone change to the grid only when it differs from that user's
        // cached isAudioMute. The condition passes for a stopped stream whose reason is offline,
        // muted or unmuted, and for any decoding state: stopped with reason muted gives muted
        // true, and decoding with reason unmuted gives false. Users without an entry in usersByUid
        // are skipped, and no pending state is kept for them as it is for video.
        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            runOnUiThread(() -> {
                // reason 5 = remote muted, 7 = remote offline; state 0 = stopped, 2 = decoding
                boolean muted = reason == Constants.REMOTE_AUDIO_REASON_REMOTE_OFFLINE || reason == Constants.REMOTE_AUDIO_REASON_REMOTE_MUTED || state == Constants.REMOTE_AUDIO_STATE_STOPPED;
                System.out.println("User id = " + uid + " muted = " + muted + "  === " + "onRemoteAudioStateChanged");
                if (((state == Constants.REMOTE_AUDIO_STATE_STOPPED || state == Constants.REMOTE_AUDIO_STATE_DECODING) && (reason == Constants.REMOTE_AUDIO_REASON_REMOTE_OFFLINE || reason == Constants.REMOTE_AUDIO_REASON_REMOTE_MUTED || reason == Constants.REMOTE_AUDIO_REASON_REMOTE_UNMUTED)) || state == Constants.REMOTE_AUDIO_STATE_DECODING) {
                    if (usersByUid.size() > 0) {
                        UsersChatList usersChatList = usersByUid.get(uid);
                        if (usersChatList != null && usersChatList.isAudioMute != muted) {
                            System.out.println("User id = " + uid + " muted = " + muted + "  === " + "onRemoteAudioStateChanged222");
                            updateRemoteAudioMute(uid, muted);
                        }
                    }
                }

            });
        }

        // Uses the same filter as the audio case, but a state for a uid with no grid entry yet is
        // kept in pendingVideoMute so registerUserView can apply it once the user appears. Any
        // video state change, filtered or not, hides the default avatar layout.
        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // reason 5 = remote muted, 7 = remote offline; state 0 = stopped, 2 = decoding
                    boolean muted = reason == Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_OFFLINE || reason == Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED || state == Constants.REMOTE_VIDEO_STATE_STOPPED;
                    defaultAvatarLayout.setVisibility(View.GONE);

                    System.out.println("User id = " + uid + " reason = " + reason + " state = " + state + "  === " + "onRemoteVideoStateChanged333");

                    System.out.println("User id = " + uid + " muted = " + muted + "  === " + "onRemoteVideoStateChanged111");
                    if (((state == Constants.REMOTE_VIDEO_STATE_STOPPED || state == Constants.REMOTE_VIDEO_STATE_DECODING) && (reason == Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_OFFLINE || reason == Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED || reason == Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED)) || state == Constants.REMOTE_VIDEO_STATE_DECODING) {
                        if (usersByUid.size() > 0) {
                            if (usersByUid.get(uid) != null) {
                                UsersChatList usersChatList = usersByUid.get(uid);
                                if (usersChatList != null && usersChatList.isVideoMute != muted) {
                                    System.out.println("User id = " + uid + " muted = " + muted + "  === " + "onRemoteVideoStateChanged222");
                                    updateRemoteVideoMute(uid, muted);
                                }
                            } else {
                                pendingVideoMute.put(uid, muted);
                                System.out.println("Size of videoMuteStackBeforeJoin888 uid= " + uid + " value = " + muted);
                            }
                        } else {
                            pendingVideoMute.put(uid, muted);
                            System.out.println("Size of videoMuteStackBeforeJoin777 uid= " + uid + " value = " + muted);
                        }
                    }

                }
            });
        }

        // Main path for adding a remote participant, since the engine reports the account name
        // here. Share accounts, those containing "_share_screen", open the share pane and are
        // mapped under their full name. Other accounts are cut to the part before the first
        // underscore, given a surface and registered when not yet known, and then have their
        // profile loaded.
        @Override
        public void onUserInfoUpdated(int uid, UserInfo userInfo) {
            super.onUserInfoUpdated(uid, userInfo);
            runOnUiThread(() -> {

                String userAccountName = "";
                if (userInfo != null && userInfo.userAccount != null) {
                    userAccountName = userInfo.userAccount;
                }


                if (userAccountName.split("_") != null && userAccountName.contains("_share_screen") && userAccountName.split("_")[0] != null) {
                    System.out.println("User screen share added 1");
                    addScreenShareView(uid, userAccountName);
                    updateUserAccountMapping(uid, userAccountName, "updateUserInfo");
                } else {
                    if (userAccountName.contains("_")) {
                        userAccountName = userAccountName.split("_")[0];
                    }
                    boolean isLocalUser = false;

                    // Because && binds tighter than ||, the name counts as local either when
                    // accountToUid already holds it or when it equals the stored user id; in both
                    // cases no new surface is created.
                    if (accountToUid != null && accountToUid.size() > 0 && accountToUid.containsKey(userAccountName) || userAccountName.equalsIgnoreCase(helper.getPreference(Utility.USER_ID))) {
                        isLocalUser = true;
                        System.out.println("While adding local user = true user acc = " + userAccountName);
                    }

                    // isUserInChannel checks the uid first and then the account name, so a user
                    // who comes back with a new uid under an account still held in joinedUsers is
                    // not given a second surface.
                    if (userAccountName != null && !isLocalUser && !isUserInChannel(uid, userAccountName)) {
                        addRemoteVideoView(uid);
                        if (!userAccountName.isEmpty()) {
                            registerUserAccount(uid, userAccountName, false);
                        }
                        System.out.println("User id = " + uid + " doesn't exist");
                    } else {
                        System.out.println("User id = " + uid + " does exist");
                    }
                    // The profile is loaded even for users already shown, which refreshes their
                    // name and photo. isOwnUser compares with the stored user id only, unlike the
                    // wider local test above.
                    if (userAccountName != null && !userAccountName.isEmpty()) {

                        boolean isOwnUser = false;

                        if (userAccountName.equalsIgnoreCase(helper.getPreference(Utility.USER_ID))) {
                            isOwnUser = true;
                        }

                        loadUserProfileFromFirebase(uid, userAccountName, isOwnUser, "");
                    }
                }


            });

        }

        // Only hides the placeholder; the grid entry is created later in onUserInfoUpdated, once
        // the account name is known.
        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("User id = " + uid + "  === " + "onUserJoined");
                    defaultAvatarLayout.setVisibility(View.GONE);
                }
            });
        }

        // Warnings other than the one handled below are only logged.
        @Override
        public void onWarning(int warn) {
            super.onWarning(warn);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // warning 107 ends the call with a notice
                    if (107 == warn) {
                        onCallDisconnected(true);
                    }
                    System.out.println("User id = " + warn + "  === " + "onWarning");
                }
            });
        }
    };

    /**
     * Scratch fields shared by every profile lookup. Each Firebase callback overwrites them before
     * use, so they hold only the values of the most recent callback.
     */
    String firstName = "", lastName = "", thumbUrl = "", originalUrl = "", organisationName = "",
            designation = "";
    /**
     * Reset to -1 at the start of updateUserProfileImage; refreshItem runs only if it holds
     * another index after the grid update.
     */
    int pendingGridIndex = -1;


    /**
     * uid 0 addresses the local tile, as passed by onAudioMuteClicked; nothing happens while the
     * grid has no users.
     */
    private void updateRemoteAudioMute(int uid, boolean muted) {
        if (visibleUsers.size() > 0) {
            gridContainer.updateAudioMute(uid, muted);
        }
    }

    /**
     * Drops the user from the grid and the maps, then gives the remaining remote users fresh
     * priorities.
     */
    private void handleUserOffline(int uid, String account) {
        removeUser(uid, account);
        updateVideoPriorities();

        long currentTime = System.currentTimeMillis();
        long callEndTime = Long.parseLong(callExpireTime);
    }

    /**
     * Same rule as the audio version: uid 0 is the local tile, and an empty grid is skipped.
     */
    private void updateRemoteVideoMute(int uid, boolean muted) {
        if (visibleUsers.size() > 0) {
            gridContainer.updateVideoMute(uid, muted);
        }
    }

    /**
     * isLocal tells the grid that the report came from a volume entry with uid 0.
     */
    private void updateSpeakingState(int uid, boolean isSpeaking, boolean isLocal) {
        if (visibleUsers.size() > 0) {
            gridContainer.setSpeaking(uid, isSpeaking, isLocal);
        }
    }

    /**
     * Tears down the remote share pane when uid matches the shown share, or when called with
     * "fromLocalScreenShare", which handleFirebaseUserChange uses before this device starts its
     * own share. The engine binding is cleared with a null view and the surface is detached, or
     * child 0 is removed when no surface is stored. The pane then collapses to zero height and the
     * grid is laid out again. With screenShareUser null the call does nothing.
     */
    private void removeScreenShareView(int uid, String from) {
        if (screenShareUser != null && (screenShareUser.uid == uid || from.equalsIgnoreCase("fromLocalScreenShare"))) {
            int finalUid = screenShareUser.uid;
            if (rtcEngine != null) {
                rtcEngine.setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, finalUid));
            }
            ((TextView) videoViewContainer.findViewById(R.id.tvAttendeeName)).setText("");
            if (screenShareUser.surfaceView != null) {
                detachSurfaceView(screenShareUser.surfaceView);
            } else {
                videoViewContainer.removeViewAt(0);
            }

            videoViewContainer.getLayoutParams().height = 0;
            screenShareUser = null;
            screenShareActive = false;
            videoViewContainer.setVisibility(View.GONE);
            defaultAvatarLayout.setVisibility(View.GONE);
            refreshGridLayout();
        }

    }


    /**
     * The local surface keeps normal z-order while remote surfaces are put on top, so overlapping
     * remote views draw above it. It is bound and previewed only when an engine exists, but it is
     * always registered in the grid as uid 0.
     */
    private void setupLocalPreview(SurfaceView currentView) {
        currentView.setZOrderOnTop(false);
        currentView.setZOrderMediaOverlay(false);

        if (rtcEngine != null) {
            toggleLocalPreview(true, currentView, 0);
        }
        registerUserView(0, currentView, true);
        refreshGridLayout();
    }

    /**
     * Each remote user gets its own renderer, bound to its uid in hidden mode, which crops to fill
     * the view. The fallback option lets the SDK drop that stream to audio only on a poor network.
     * Registration and a deferred grid rebuild follow.
     */
    private void addRemoteVideoView(int uid) {

        SurfaceView currentView = RtcEngine.CreateRendererView(getApplicationContext());
        if (currentView != null) {
            currentView.setZOrderOnTop(true);
            currentView.setZOrderMediaOverlay(true);
            // Add to the remote container
            if (rtcEngine != null) {
                VideoCanvas remoteVideoCanvas = new VideoCanvas(currentView, VideoCanvas.RENDER_MODE_HIDDEN,
                        uid);
                rtcEngine.setupRemoteVideo(remoteVideoCanvas);
                // subscription fallback option 2
                rtcEngine.setRemoteSubscribeFallbackOption(Constants.STREAM_FALLBACK_OPTION_AUDIO_ONLY);
            }

            registerUserView(uid, currentView, false);
            refreshGridLayout();
        }
    }

    /**
     * Opens the pane only for a share account whose part before the first underscore differs from
     * currentUserId. The surface is placed and bound after the next layout pass, when the scroll
     * view has a real size. FIT mode shows the whole shared screen without cropping, and the
     * sharer's name is loaded under the "screen share" source so it fills the pane label.
     */
    private void addScreenShareView(int uid, String userAccountName) {
        if (userAccountName.contains("_share_screen") && userAccountName.split("_") != null && userAccountName.split("_")[0] != null && !userAccountName.split("_")[0].equalsIgnoreCase(currentUserId)) {
            SurfaceView currentView = RtcEngine.CreateRendererView(getApplicationContext());
            currentView.setZOrderOnTop(true);
            currentView.setZOrderMediaOverlay(true);

            if (screenShareUser == null) {
                screenShareUser = new UsersChatList();
            }
            screenShareUser.surfaceView = currentView;
            screenShareUser.uid = uid;
            screenShareUser.isScreenShare = 1;
            screenShareUser.userAccountName = userAccountName;
            nestedScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    nestedScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int recyclerViewHeight = nestedScrollView.getHeight();
                    int recyclerViewWidth = nestedScrollView.getWidth();
                    boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                    layoutVideoGrid(recyclerViewHeight, recyclerViewWidth, isLandscape);

                    rtcEngine.setupRemoteVideo(new VideoCanvas(screenShareUser.surfaceView, VideoCanvas.RENDER_MODE_FIT, uid));
                    screenShareActive = true;
                    videoViewContainer.setVisibility(View.VISIBLE);
                    defaultAvatarLayout.getVisibility();
                    updateVideoPriorities();

                    loadUserProfileFromFirebase(uid, screenShareUser.userAccountName.replace("_share_screen", ""), false, "screen share");
                }
            });
        } else {
            // Any other account closes a pane that is already open, using the same steps as
            // removeScreenShareView but with the uid passed in.
            if (screenShareActive && screenShareUser != null) {
                if (rtcEngine != null) {
                    rtcEngine.setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                }
                ((TextView) videoViewContainer.findViewById(R.id.tvAttendeeName)).setText("");
                if (screenShareUser.surfaceView != null) {
                    detachSurfaceView(screenShareUser.surfaceView);
                } else {
                    videoViewContainer.removeViewAt(0);
                }

                videoViewContainer.getLayoutParams().height = 0;
                screenShareUser = null;
                screenShareActive = false;
                videoViewContainer.setVisibility(View.GONE);
                defaultAvatarLayout.setVisibility(View.GONE);
                refreshGridLayout();
            }

        }

    }

    /**
     * Sets the communication profile with a 640x360, 15 fps, standard-bitrate camera stream whose
     * orientation follows the device. toggleScreenShare builds its own configuration for the share
     * service.
     */
    private void configureVideoEncoder() {
        if (rtcEngine != null) {
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
            rtcEngine.enableVideo();
            encoderConfig = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    VideoEncoderConfiguration.STANDARD_BITRATE,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
            rtcEngine.setVideoEncoderConfiguration(encoderConfig);
        }
    }

    /**
     * Callers that can run while a hide is pending remove hideControlsTask first, as the overlay
     * click handler does, so only one hide is queued.
     */
    private void scheduleHideControls() {
        uiHandler.postDelayed(hideControlsTask, 3000L);

    }


    /**
     * The engine must exist before the encoder settings and the join, which is why
     * configureVideoEncoder and joinAgoraChannel follow creation. A creation failure is logged and
     * rethrown unchecked, so the activity crashes rather than showing a call without an engine.
     */
    private void initAgoraEngine() {
        try {
            rtcEngine = RtcEngine.create(getBaseContext(), Utility.agoraAppID(), rtcEventHandler);
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtc sdk init fatal error" + Log.getStackTraceString(e));
        }

        configureVideoEncoder();
        joinAgoraChannel(agoraJoinId, joinToken, loungeTableId);
    }

    /**
     * Ignored while the meeting-ended dialog is open, so that dialog's OK button remains the way
     * out. Otherwise the argument is stored as callLeaveApiOnExit, which leaveAgoraChannel reads
     * during onDestroy to decide whether to call the leave API.
     */
    @Override
    public void finishCall(boolean isCallDisconnected) {
        boolean isDialogShowing = false;
        if (endDialog != null && endDialog.isShowing()) {
            isDialogShowing = true;
        }

        if (!isDialogShowing) {
            ((ChatApplication) getApplicationContext()).callLeaveApiOnExit = isCallDisconnected;
            finish();
            System.out.println("Something here finish 6");
        }

    }

    /**
     * Wraps the base context so resources use the app's chosen locale from the start.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);

        setContentView(R.layout.agora_activity_main);
        hostActivity = this;
        appContext = getApplicationContext();
        // Both static listeners point here until onDestroy. The leave flag defaults to true so an
        // ordinary exit tells the server the user left.
        callEndListener = this;
        chatChildListener = this;
        ((ChatApplication) getApplicationContext()).callLeaveApiOnExit = true;

        helper.setBooleanPreference(Utility.LOUNGE_CALL_FLAG, false);
        callStartTime = 0;
        meetingCountUpdated = false;
        Bundle extras = getIntent().getExtras();
        // Each extra is copied only when present and non-empty, so missing keys keep the defaults
        // declared on the fields.
        if (extras != null) {

            if (extras.get("userId") != null && !extras.getString("userId", "").isEmpty()) {
                currentUserId = extras.getString("userId", "");
            }

            if (extras.get("tablePosition") != null) {
                tablePosition = extras.getInt("tablePosition", -1);
            }

            if (extras.get("loungeAgoraJoinId") != null && !extras.getString("loungeAgoraJoinId", "").isEmpty()) {
                agoraJoinId = extras.getString("loungeAgoraJoinId", "");
            }

            if (extras.get("loungeChannelUserId") != null && !extras.getString("loungeChannelUserId", "").isEmpty()) {
                channelUserId = extras.getString("loungeChannelUserId", "");
            }

            if (extras.get("tableId") != null && !extras.getString("tableId", "").isEmpty()) {
                loungeTableId = extras.getString("tableId", "");
            }

            if (extras.get("channelId") != null && !extras.getString("channelId", "").isEmpty()) {
                loungeChannelId = extras.getString("channelId", "");
            }

            if (extras.get("token") != null && !extras.getString("token", "").isEmpty()) {
                joinToken = extras.getString("token", "");
            }

            if (extras.get("timeToExpireCall") != null && !extras.getString("timeToExpireCall", "").isEmpty()) {
                callExpireTime = extras.getString("timeToExpireCall", "0");
                System.out.println("Time to expire meeting = " + callExpireTime);
            }

            if (extras.get("from") != null && !extras.getString("from", "").isEmpty()) {
                callSource = extras.getString("from", "");
            }

            if (extras.get("sourceId") != null && !extras.getString("sourceId", "").isEmpty()) {
                callSourceId = extras.getString("sourceId", "");
            }

            if (extras.get("userType") != null && !extras.getString("userType", "").isEmpty()) {
                userType = extras.getString("userType", "");
            }

            if (extras.get("isScreenShareIntent") != null && !extras.getString("isScreenShareIntent", "").isEmpty()) {
                screenShareFlag = extras.getString("isScreenShareIntent", "NO");
            }
        }
        System.out.println("Something with isScreenShareIntent - " + screenShareFlag);
        ActivityInitializer.init(hostActivity);


        databaseRoot = FirebaseDatabase.getInstance().getReference();

        videoViewContainer = (RelativeLayout) findViewById(R.id.video_view_container);
        defaultAvatarLayout = (RelativeLayout) findViewById(R.id.default_avatar);
        videoViewContainer.setVisibility(View.GONE);

        // Draws behind the status bar with a transparent bar and keeps the screen on for the
        // length of the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        if (getResources().getBoolean(R.bool.is_right_to_left)) {
            findViewById(R.id.relTimer).setBackground(getResources().getDrawable(R.drawable.rounded_gradient_2));
        } else {
            findViewById(R.id.relTimer).setBackground(getResources().getDrawable(R.drawable.rounded_gradient));
        }


        gridContainer = findViewById(R.id.mGridVideoViewContainer);
        nestedScrollView = findViewById(R.id.nestedScroll);

        ImageView videoBtn = findViewById(R.id.shareVideoBtn);



        videoBtn.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        gridContainer.setHasFixedSize(true);

        slideUpAnimation = AnimationUtils.loadAnimation(appContext, R.anim.slide_up_fast);
        slideDownAnimation = AnimationUtils.loadAnimation(appContext, R.anim.slide_down_fast);

        // The share manager is a shared instance; setting the listener here routes its errors and
        // token warnings to this activity.
        screenShareService = AgoraVideoManager.getInstance();
        screenShareService.setListener(screenShareListener);

        timerText = findViewById(R.id.txtTimer);
        // The remaining time decides whether the call starts. An expiry 600,000 ms ahead starts a
        // ten-minute timer that ticks each second, while an expiry now or in the past finishes the
        // activity. The engine starts here only if both permissions are already granted; otherwise
        // the permission result starts it later.
        long currentTime = System.currentTimeMillis();
        long callEndTime = Long.parseLong(callExpireTime);

        long millisUntilFinished = callEndTime - currentTime;

        if (millisUntilFinished > 0) {
            callTimer = new CallTimer(millisUntilFinished, 1000);
            callStartTime = System.currentTimeMillis();
            callTimer.start();
            if (checkPermission(requiredPermissions[0], 22) && checkPermission(requiredPermissions[1], 22)) {
                initAgoraEngine();
            }

        } else {
            System.out.println("Something here finish 2");
            finish();
        }
        // Created after the timer starts; hideControlsTask and the click handlers below post to
        // it.
        uiHandler = new Handler();


        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.linCallControls).setVisibility(View.GONE);
                findViewById(R.id.linCallControls).startAnimation(slideDownAnimation);
            }
        };

        // A tap cancels any pending auto-hide first. Hiding is immediate, while showing schedules
        // a new hide 3 seconds later.
        findViewById(R.id.relFakeToClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uiHandler.removeCallbacks(hideControlsTask);
                System.out.println("Click is here");
                if (findViewById(R.id.linCallControls).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.linCallControls).setVisibility(View.GONE);
                    findViewById(R.id.linCallControls).startAnimation(slideDownAnimation);
                } else {
                    findViewById(R.id.linCallControls).startAnimation(slideUpAnimation);
                    findViewById(R.id.linCallControls).setVisibility(View.VISIBLE);

                    scheduleHideControls();
                }
            }
        });


        // Taps on the share pane are routed to the same show and hide toggle.
        videoViewContainer.setOnClickListener(view -> {
            simulateControlsTap();
        });

        // The controls start visible and hide on their own after 3 seconds unless the user taps.
        scheduleHideControls();
    }

    /**
     * Triggers the click handler of relFakeToClick so other tap sources share its show and hide
     * logic.
     */
    public void simulateControlsTap() {
        findViewById(R.id.relFakeToClick).performClick();
    }

    /**
     * Started when the local account is registered. Android O and later require
     * startForegroundService for a service that will run in the foreground. Failures are printed
     * and the call continues without the service.
     */
    public void startForegroundCallService() {
        try {
            Intent serviceIntent = new Intent(this, ForegroundService.class);
            serviceIntent.putExtra("inputExtra", "OnGoing Call");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onDestroy; an exception is printed and ignored.
     */
    public void stopForegroundCallService() {
        try {
            Intent serviceIntent = new Intent(getBaseContext(), ForegroundService.class);
            stopService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A view can have only one parent, so a surface must be detached before it is added to another
     * container. The parent is cast to RelativeLayout, and a surface with no parent is left alone.
     */
    public void detachSurfaceView(SurfaceView surfaceView) {
        if (surfaceView != null) {
            ViewParent parent = surfaceView.getParent();
            if (parent != null) {
                ((RelativeLayout) parent).removeView(surfaceView);
            }
        }
    }

    /**
     * The order here is: drop the broadcast receiver, stop and report any local share, stop the
     * foreground service, cancel the timer, clear the static and profile listeners, leave the
     * channel, then tell LoungeFragment the call closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("Something with agora destroyyyy");
        if (shareLeaveReceiver != null) {
            try {
                unregisterReceiver(shareLeaveReceiver);
            } catch (IllegalArgumentException x) {
                // ignore
            }
        }
        stopScreenShareIfActive();
        stopForegroundCallService();
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
        if (callEndListener != null) {
            callEndListener = null;
        }
        if (chatChildListener != null) {
            chatChildListener = null;
        }
        // Each listener is removed from the reference it was added to, found under the same key in
        // profileRefs.
        for (Map.Entry<String, ValueEventListener> entry : profileListeners.entrySet()) {
            profileRefs.get(entry.getKey()).removeEventListener(entry.getValue());
        }
        profileListeners.clear();
        profileRefs.clear();

        // Runs only while an engine exists. leaveAgoraChannel also calls the leave API when
        // callLeaveApiOnExit is still true.
        if (rtcEngine != null) {
            leaveAgoraChannel();
        }


        if (LoungeFragment.callCloseCallback != null) {
            System.out.println("Something here finish 3");
            LoungeFragment.callCloseCallback.onClose();
        }


    }

    /**
     * Stops this device's share and reports the leave to the server; without an active local share
     * it does nothing.
     */
    private void stopScreenShareIfActive() {
        if (screenSharing) {
            screenShareService.stop(getApplicationContext());
            screenSharing = false;
            postScreenShareAction("lounge_screen_share_leave");
        }
    }

    /**
     * Flips between speakerphone and earpiece. From the default route the first tap enables the
     * speaker, and the next disables it and records the earpiece. The tracked route changes only
     * while an engine exists.
     */
    public void onSwitchSpeakerClicked(View view) {
        if (rtcEngine != null) {
            boolean useSpeaker = !(audioRoute == Constants.AUDIO_ROUTE_SPEAKERPHONE);
            rtcEngine.setEnableSpeakerphone(useSpeaker);
            audioRoute = useSpeaker ? Constants.AUDIO_ROUTE_SPEAKERPHONE : Constants.AUDIO_ROUTE_EARPIECE;
        }
    }

    /**
     * Has no effect before the engine is created or after it is destroyed.
     */
    public void onFlipCameraClicked(View view) {
        // Switch camera
        if (rtcEngine != null) {
            rtcEngine.switchCamera();
        }
    }

    /**
     * Single-method callback for being told that the call screen has closed; onDestroy calls
     * onClose on LoungeFragment.callCloseCallback when it is set.
     */
    public interface CallCloseCallback {
        void onClose();
    }

    /**
     * The button's selected state means the camera is off. Selecting it both stops sending video
     * and disables the local camera, and the local tile (uid 0) shows muted video. While the
     * camera is off, the flip button gets a different tint and cannot be clicked.
     */
    public void onVideoMuteClicked(View view) {
        ImageView videoBtn = (ImageView) view;
        if (videoBtn.isSelected()) {

            videoBtn.setSelected(false);
            videoBtn.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        } else {

            videoBtn.setSelected(true);
            videoBtn.setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
        }

        if (rtcEngine != null) {
            rtcEngine.muteLocalVideoStream(videoBtn.isSelected());
            rtcEngine.enableLocalVideo(!videoBtn.isSelected());
        }

        updateRemoteVideoMute(0, videoBtn.isSelected());

        ImageView flipCameraBtn = findViewById(R.id.flipCameraBtn);

        int color;
        if (videoBtn.isSelected()) {
            flipCameraBtn.setClickable(false);
            color = Color.parseColor("#A6A6A6");
        } else {
            flipCameraBtn.setClickable(true);
            color = getResources().getColor(android.R.color.white);
        }

        flipCameraBtn.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);


    }

    /**
     * Same pattern for the microphone: selected means muted, the stream is muted and local capture
     * is disabled, and the local tile is updated through uid 0.
     */
    public void onAudioMuteClicked(View view) {
        ImageView audioBtn = (ImageView) view;
        if (audioBtn.isSelected()) {
            audioBtn.setSelected(false);
            audioBtn.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        } else {
            audioBtn.setSelected(true);
            audioBtn.setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
        }

        if (rtcEngine != null) {
            rtcEngine.muteLocalAudioStream(audioBtn.isSelected());
            rtcEngine.enableLocalAudio(!audioBtn.isSelected());
        }

        updateRemoteAudioMute(0, audioBtn.isSelected());
    }



    /**
     * Only asks the server to start or stop. The share itself starts when a Firebase table record
     * with a share token reaches handleFirebaseUserChange. The button stays unclickable until
     * toggleScreenShare or a failed request enables it again.
     */
    public void onShareVideoMuteClicked(View view) {
        if (screenShareFlag.equalsIgnoreCase("NO")) {
            ImageView videoBtn = (ImageView) view;
            view.setClickable(false);
            String action = "lounge_screen_share_join_v2";
            if (videoBtn.isSelected()) {
                action = "lounge_screen_share_leave";
            }
            postScreenShareAction(action);
        } else {
            ViewGroup vg = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
            helper.showSnackbar(vg, appContext.getResources().getString(R.string.screen_share_single_device_error));
        }

    }

    /**
     * Posts the given action with the channel, the stored channel user id and the stored join id.
     * A 200 reply to the join action clears SCREEN_SHARE_ENABLED. A 200 reply to the leave action
     * sets it and stops the local share service through toggleScreenShare with an empty token.
     * Errors and a missing network make the share button clickable again.
     */
    public void postScreenShareAction(String action) {
        if (screenShareFlag.equalsIgnoreCase("NO")) {
            if (NetworkUtil.isConnected(appContext)) {
                BodyParameterClass bpc = new BodyParameterClass(helper);
                bpc.loungeChannelId = loungeChannelId;
                bpc.loungeChannelUserId = helper.getPreference(Utility.LOUNGE_CHANNEL_USER_ID);
                bpc.agoraJoinId = helper.getPreference(Utility.AGORA_JOIN_ID);
                if (apiService == null) {
                    apiService = ApiService2.getInstance(appContext);
                }
                apiService.callApi(hostActivity, action, bpc, new ApiCallback() {
                    @Override
                    public void onSuccess(MainResponse result) {
                        if (result != null) {
                            if (result.getStatus() == 200) {
                                if (action.equalsIgnoreCase("lounge_screen_share_join_v2")) {
                                    helper.setBooleanPreference(Utility.SCREEN_SHARE_ENABLED, false);
                                } else if (action.equalsIgnoreCase("lounge_screen_share_leave")) {
                                    helper.setBooleanPreference(Utility.SCREEN_SHARE_ENABLED, true);
                                    toggleScreenShare("");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        findViewById(R.id.shareVideoBtn).setClickable(true);
                    }
                });
            } else {
                findViewById(R.id.shareVideoBtn).setClickable(true);
            }
        } else {
            ViewGroup vg = (ViewGroup) ((ViewGroup) hostActivity.findViewById(android.R.id.content)).getChildAt(0);
            helper.showSnackbar(vg, appContext.getResources().getString(R.string.screen_share_single_device_error));
        }


    }

    /**
     * Does required actions when user click on leave button
     *
     * @param view - the leave button
     */
    public void onLeaveChannelClicked(View view) {
        ((ChatApplication) getApplicationContext()).callLeaveApiOnExit = true;
        System.out.println("Something here finish 1");
        // Finishing leads to onDestroy, where the true flag makes leaveAgoraChannel call the leave
        // API.
        finish();
    }

    /**
     * Does required actions while onResume lifecycle state of the activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.setLocale(this);
        // Registered at most once per instance thanks to leaveReceiverRegistered, even though
        // onResume runs on every return to the screen.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Utility.broadcastACTION());
        if (!leaveReceiverRegistered) {
            registerReceiver(shareLeaveReceiver, filter);
            leaveReceiverRegistered = true;
        }
    }

    /**
     * Does required actions while onStop lifecycle state of the activity
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * With enable true, the local camera is bound to the view for the table's channel and the
     * preview starts. With false, only the preview stops, so a null view is accepted. Without an
     * engine nothing happens.
     */
    protected void toggleLocalPreview(boolean enable, SurfaceView currentView, int videoDimensionType) {
        if (enable) {
            if (rtcEngine != null) {
                rtcEngine.setupLocalVideo(new VideoCanvas(currentView, VideoCanvas.RENDER_MODE_HIDDEN, loungeTableId, videoDimensionType));
                rtcEngine.startPreview();
            }
        } else {
            if (rtcEngine != null) {
                rtcEngine.stopPreview();
            }
        }
    }

    /**
     * A uid already in usersByUid counts as present. Otherwise the account is compared,
     * case-sensitively, with the names in a copy of joinedUsers. If uid 12 is absent but account
     * "u7" is stored for uid 9, the result is true; a null or empty account gives false.
     */
    public boolean isUserInChannel(int uid, String account) {
        boolean isExist = false;
        if (usersByUid != null && usersByUid.size() > 0 && usersByUid.get(uid) != null) {
            isExist = true;
        } else {
            if (account != null && !account.isEmpty()) {
                if (joinedUsers != null && joinedUsers.size() > 0) {
                    // Iterating a copy keeps the loop unaffected by changes made to joinedUsers
                    // during the search.
                    HashMap<Integer, UsersChatList> map = new HashMap<>(joinedUsers);

                    for (int key : map.keySet()) {
                        if (map.get(key) != null) {
                            UsersChatList chatList = map.get(key);
                            if (chatList != null && chatList.userAccountName != null && !chatList.userAccountName.isEmpty() && !account.isEmpty() && chatList.userAccountName.equals(account)) {
                                isExist = true;
                                System.out.println("User is if " + chatList.userAccountName);
                                break;
                            } else {
                                System.out.println("User is else " + chatList.userAccountName);
                            }
                        }
                    }
                }
            }

        }
        return isExist;
    }


    /**
     * An empty token joins with a null token; otherwise the given token is used. Joining by
     * account string is what lets other participants learn this user's name through
     * onUserInfoUpdated. Volume reports are then enabled every 700 ms with a smoothing factor of
     * 3, and the local preview is set up. The call buttons are shown even when no engine exists.
     */
    public void joinAgoraChannel(String userAccount, String accountToken, String tableId) {
        if (rtcEngine != null) {
            if (accountToken.isEmpty()) {
                rtcEngine.joinChannelWithUserAccount(null, tableId, userAccount);
            } else {
                System.out.println("Something with firebase agora userId - " + userAccount + " loungeTableId - " + tableId);
                rtcEngine.joinChannelWithUserAccount(accountToken, tableId, userAccount);
            }
            rtcEngine.enableAudioVolumeIndication(700, 3, false);
            rtcEngine.enableVideo();
            SurfaceView currentView = RtcEngine.CreateRendererView(getApplicationContext());
            setupLocalPreview(currentView);

        }

        findViewById(R.id.linCutCall).setVisibility(View.VISIBLE);
        findViewById(R.id.linMuteAudio).setVisibility(View.VISIBLE);
        findViewById(R.id.linMuteVideo).setVisibility(View.VISIBLE);
        findViewById(R.id.linShareVideo).setVisibility(View.VISIBLE);
        findViewById(R.id.linRotateCam).setVisibility(View.VISIBLE);


    }

    /**
     * Stops the preview, leaves the channel and, when callLeaveApiOnExit is true, calls the leave
     * API. The exhibitor and sponsor sources use the variant that also sends callSourceId, and
     * every other source uses the plain table leave; replies are ignored. The grid and controls
     * are then cleared and the engine destroyed, after which toggleScreenShare with an empty token
     * stops a running local share.
     */
    public void leaveAgoraChannel() {
        if (rtcEngine != null) {

            toggleLocalPreview(false, null, 0);
            rtcEngine.leaveChannel();
            System.out.print("User id = " + "leaving channel");
            if (((ChatApplication) getApplicationContext()).callLeaveApiOnExit) {
                if (!callSource.equals("exhibitor") && !callSource.equals("sponsor")) {
                    helper.leaveLoungeTable(hostActivity, loungeChannelId, channelUserId, agoraJoinId, new ApiCallback() {
                        @Override
                        public void onSuccess(MainResponse result) {

                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                } else {
                    helper.leaveExhibitorLoungeTable(hostActivity, loungeChannelId, channelUserId, agoraJoinId, callSourceId, new ApiCallback() {
                        @Override
                        public void onSuccess(MainResponse result) {

                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                }
            }
        }

        if (gridContainer != null) {
            gridContainer.clearViews();
        }

        findViewById(R.id.linCutCall).setVisibility(View.GONE);
        findViewById(R.id.linMuteAudio).setVisibility(View.GONE);
        findViewById(R.id.linMuteVideo).setVisibility(View.GONE);
        findViewById(R.id.linShareVideo).setVisibility(View.GONE);
        findViewById(R.id.linRotateCam).setVisibility(View.GONE);
        findViewById(R.id.linCallControls).setVisibility(View.GONE);
        findViewById(R.id.linCallControls).startAnimation(slideDownAnimation);

        try {
            RtcEngine.destroy();
            if (rtcEngine != null) {
                rtcEngine = null;
            }

            toggleScreenShare("");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same local teardown as leaveAgoraChannel but without the leave API, then sends a
     * share leave request if this device was sharing. With singleButton true, the user confirms a
     * notice first. While callEndListener is set, both paths end through finishCall(false), which
     * stores callLeaveApiOnExit as false. Nothing happens if the engine is already null.
     */
    public void onCallDisconnected(boolean singleButton) {
        if (rtcEngine != null) {
            toggleLocalPreview(false, null, 0);
            rtcEngine.leaveChannel();
            if (gridContainer != null) {
                gridContainer.clearViews();
            }

            findViewById(R.id.linCutCall).setVisibility(View.GONE);
            findViewById(R.id.linMuteAudio).setVisibility(View.GONE);
            findViewById(R.id.linMuteVideo).setVisibility(View.GONE);
            findViewById(R.id.linShareVideo).setVisibility(View.GONE);
            findViewById(R.id.linRotateCam).setVisibility(View.GONE);
            findViewById(R.id.linCallControls).setVisibility(View.GONE);
            findViewById(R.id.linCallControls).startAnimation(slideDownAnimation);

            RtcEngine.destroy();
            if (rtcEngine != null) {
                rtcEngine = null;
            }


            if (screenSharing) {
                postScreenShareAction("lounge_screen_share_leave");
            }

            if (singleButton) {
                helper.showPermissionDialog(AgoraCallingActivity.this, this, getResources().getString(R.string.warning), getResources().getString(R.string.video_call_disconnected_warning_msg), getResources().getString(R.string.ok).toUpperCase(), "", new DialogActionListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        if (AgoraCallingActivity.callEndListener != null) {
                            AgoraCallingActivity.callEndListener.finishCall(false);
                        } else {
                            ((ChatApplication) getApplicationContext()).callLeaveApiOnExit = false;
                            finish();
                            System.out.println("Something here finish 7");
                        }
                    }
                });
            } else {
                if (AgoraCallingActivity.callEndListener != null) {
                    AgoraCallingActivity.callEndListener.finishCall(false);
                } else {
                    ((ChatApplication) getApplicationContext()).callLeaveApiOnExit = false;
                    finish();
                    System.out.println("Something here finish 8");
                }
            }

        }
    }

    /**
     * Only an exhibitor or sponsor host whose userType matches the source reports the meeting
     * count, sending the channel and table ids. For any other role, when offline, or on an error,
     * the guard flag is reset, so each later tick calls this again.
     */
    public void updateMeetingCount() {
        if (((callSource.equals("exhibitor") && userType != null && userType.equals("EXHIBITOR")) || (callSource.equals("sponsor") && userType != null && userType.equals("SPONSOR")))) {
            if (NetworkUtil.isConnected(getApplicationContext())) {
                BodyParameterClass bpc = new BodyParameterClass(helper);

                bpc.loungeChannelId = loungeChannelId;
                bpc.loungeTableId = loungeTableId;

                if (apiService == null) {
                    apiService = ApiService2.getInstance(appContext);
                }
                apiService.callApi(hostActivity, "update_lounge_meeting_count", bpc, new ApiCallback() {
                    @Override
                    public void onSuccess(MainResponse result) {
                        System.out.println("update_lounge_meeting_count success");
                    }

                    @Override
                    public void onError(String error) {
                        System.out.println("update_lounge_meeting_count error");
                        meetingCountUpdated = false;
                    }
                });

            } else {
                meetingCountUpdated = false;
            }
        } else {
            meetingCountUpdated = false;
        }

    }

    /**
     * Request code 22 is the one checkPermission uses. Both results must be granted for the engine
     * to start; a denial only logs, leaving the screen with its timer but no call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(logTag, "onRequestPermissionsResult " + grantResults.length + " " + requestCode);

        if (requestCode == 22) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                initAgoraEngine();
            } else {
                Log.i(logTag, "Need permissions " + Manifest.permission.RECORD_AUDIO + "/" + Manifest.permission.CAMERA);
            }
        }
    }

    /**
     * Returns true when the permission is held. Otherwise it requests both call permissions at
     * once and returns false. In onCreate the && stops at the first missing permission, which is
     * enough because the single request covers both.
     */
    public boolean checkPermission(String permission, int requestCode) {
        Log.i(logTag, "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, requiredPermissions, requestCode);
            return false;
        }

        return true;
    }

    /**
     * Splits the scroll view between the share pane and the grid. In portrait the pane takes the
     * top two thirds and the grid sits below: for a 1200 px height, thirdHeight is 400 and the
     * pane 800. In landscape the pane takes two thirds of the width on the start side and the grid
     * the rest on the end side. Cached sizes are computed only while zero, so later size changes
     * in the same orientation keep the first values. screenShareUser must be non-null here, since
     * its surface is added to the pane.
     */
    public void layoutVideoGrid(int recyclerViewHeight, int recyclerViewWidth, boolean isLandscape) {
        RelativeLayout frameLayout = findViewById(R.id.relVideoGrids);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (!isLandscape) {
            if (thirdHeight == 0 || remainingHeight == 0) {
                thirdHeight = recyclerViewHeight / 3; // Divide recycler view height into thirds
                remainingHeight = recyclerViewHeight - thirdHeight;
            }

            System.out.println("Orientation  = Portrait" + " Total height = " + recyclerViewHeight + "  third height = " + thirdHeight + "  remaining portion = " + remainingHeight);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, remainingHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            videoViewContainer.setLayoutParams(layoutParams);
            // The surface is detached first because addView fails for a view that already has a
            // parent. It is then inserted at index 0, the position removeScreenShareView clears
            // when no surface is stored.
            if (screenShareUser != null && screenShareUser.surfaceView != null) {
                detachSurfaceView(screenShareUser.surfaceView);
            }
            videoViewContainer.addView(screenShareUser.surfaceView, 0, videoViewContainer.getLayoutParams());

            params.addRule(RelativeLayout.BELOW, R.id.video_view_container);

        } else {

            if (thirdWidth == 0 || remainingWidth == 0) {
                thirdWidth = recyclerViewWidth / 3; // Divide recycler view width into thirds
                remainingWidth = recyclerViewWidth - thirdWidth;
            }

            System.out.println("Orientation = lanscape" + " Total height = " + recyclerViewHeight + "  third width = " + thirdWidth + "  remaining portion = " + remainingWidth);


            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(remainingWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            videoViewContainer.setLayoutParams(layoutParams);
            if (screenShareUser != null && screenShareUser.surfaceView != null) {
                detachSurfaceView(screenShareUser.surfaceView);
            }
            videoViewContainer.addView(screenShareUser.surfaceView, 0, videoViewContainer.getLayoutParams());

            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.END_OF, R.id.video_view_container);


        }


        frameLayout.setLayoutParams(params);


    }

    /**
     * Rebuilds the grid after the next layout pass so the scroll view reports real sizes; the
     * listener removes itself, so it runs once per call. With a share shown in portrait the grid
     * gets only thirdHeight; with a share in landscape, or without a share, it gets the full
     * scroll view height.
     */
    public void refreshGridLayout() {
        nestedScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                nestedScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int recyclerViewHeight = nestedScrollView.getHeight();
                int recyclerViewWidth = nestedScrollView.getWidth();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    isLandscape = false;
                } else {
                    isLandscape = true;
                }


                PrintStream out;
                StringBuilder logBuilder;
                if (screenShareActive) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                        System.out.println("Activity recycler view height = " + thirdHeight);
                        gridContainer.setupGrid(AgoraCallingActivity.this, appContext, visibleUsers, usersByUid, isLandscape, thirdHeight, recyclerViewWidth, screenShareActive);
                        return;
                    } else {
                        out = System.out;
                        logBuilder = new StringBuilder();
                        logBuilder.append("Activity recycler view height = ");
                        logBuilder.append(thirdWidth);
                    }
                } else {
                    out = System.out;
                    logBuilder = new StringBuilder();
                    logBuilder.append("Activity recycler view height = ");
                    logBuilder.append(recyclerViewHeight);
                }

                out.println(logBuilder.toString());
                gridContainer.setupGrid(AgoraCallingActivity.this, appContext, visibleUsers, usersByUid, isLandscape, recyclerViewHeight, recyclerViewWidth, screenShareActive);
            }
        });

    }

    /**
     * Only the first five grid items are checked. In the SDK, 50 is the high priority and 100 the
     * normal one, so items [local 0, A, B] give A 50 and B 100. The grid rebuild requested here is
     * deferred to the next layout pass, so priorities use the items present now.
     */
    public void updateVideoPriorities() {
        refreshGridLayout();
        boolean isPriorityUpdated = false;
        int activeUsersCount = visibleUsers.size();
        if (activeUsersCount > 5) {
            activeUsersCount = 5;
        }

        for (int i = 0; i < activeUsersCount; i++) {
            if (gridContainer != null && gridContainer.getItem(i) != null && gridContainer.getItem(i).uid != 0) {
                // the first remote user gets priority 50, the rest 100
                if (!isPriorityUpdated) {
                    if (rtcEngine != null) {
                        rtcEngine.setRemoteUserPriority(gridContainer.getItem(i).uid, 50);
                    }
                    isPriorityUpdated = true;
                } else {
                    if (rtcEngine != null) {
                        rtcEngine.setRemoteUserPriority(gridContainer.getItem(i).uid, 100);
                    }
                }
            }
        }

    }

    /**
     * Attaches a surface to a participant. A known uid gets any pending video mute applied and the
     * new surface stored on its visibleUsers entry. A new uid gets a fresh entry, which is
     * appended to visibleUsers and stored in usersByUid.
     */
    public void registerUserView(int uid, SurfaceView surfaceView, boolean isLocalUser) {
        UsersChatList chatListByUid = null;
        if (usersByUid.size() > 0 && usersByUid.get(uid) != null) {
            System.out.println("User id = " + uid + "  --- " + "outside loop");
            chatListByUid = usersByUid.get(uid);
            if (chatListByUid != null) {
                System.out.println("Size of videoMuteStackBeforeJoin11 = " + pendingVideoMute.size());
                if (pendingVideoMute != null && pendingVideoMute.size() > 0 && pendingVideoMute.get(uid) != null) {
                    chatListByUid.isVideoMute = pendingVideoMute.get(uid);
                    System.out.println("Size of videoMuteStackBeforeJoin uid44 = " + uid + " value = " + String.valueOf(pendingVideoMute.get(uid)));
                    pendingVideoMute.remove(uid);
                }
                System.out.println("Size of videoMuteStackBeforeJoin22 = " + pendingVideoMute.size());
                int index = visibleUsers.indexOf(chatListByUid);
                if (visibleUsers.size() > 0 && visibleUsers.get(index) != null) {
                    visibleUsers.get(index).surfaceView = surfaceView;
                    usersByUid.put(uid, visibleUsers.get(index));
                }
            }
        } else {
            if (usersByUid.get(uid) != null) {
                chatListByUid = usersByUid.get(uid);
            } else {
                chatListByUid = new UsersChatList();
            }

            chatListByUid.uid = uid;
            chatListByUid.surfaceView = surfaceView;
            chatListByUid.isLocalUser = isLocalUser;
            System.out.println("Size of videoMuteStackBeforeJoin33 = " + pendingVideoMute.size());
            if (pendingVideoMute != null && pendingVideoMute.size() > 0 && pendingVideoMute.get(uid) != null) {
                chatListByUid.isVideoMute = pendingVideoMute.get(uid);
                System.out.println("Size of videoMuteStackBeforeJoin uid66 = " + uid + " value = " + String.valueOf(pendingVideoMute.get(uid)));
                pendingVideoMute.remove(uid);
            } else {
                // Without a pending state, a new entry starts with video muted.
                chatListByUid.isVideoMute = true;
            }
            System.out.println("Size of videoMuteStackBeforeJoin55 = " + pendingVideoMute.size());

            // The local entry takes its name, company, designation and photos from stored
            // preferences, and the camera follows the entry's mute state. With no pending entry
            // for uid 0, the video button is selected and the local camera starts disabled.
            if (isLocalUser) {
                System.out.println("Own user1 id - " + uid + " local user = true");
                ImageView btnMuteVideo = findViewById(R.id.videoBtn);
                btnMuteVideo.setSelected(chatListByUid.isVideoMute);
                btnMuteVideo.setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
                chatListByUid.userAccountName = agoraJoinId;
                chatListByUid.name = helper.getPreference(Utility.FIRST_NAME) + " " + helper.getPreference(Utility.LAST_NAME);
                chatListByUid.company = helper.getPreference(Utility.ORGANISATION_NAME);
                chatListByUid.designation = helper.getPreference(Utility.DESIGNATION);
                chatListByUid.profileThumb = helper.getPreference(Utility.PROFILE_THUMB);
                chatListByUid.profileOrignal = helper.getPreference(Utility.PROFILE_ORIGINAL);

                if (rtcEngine != null) {
                    rtcEngine.muteLocalVideoStream(btnMuteVideo.isSelected());
                    rtcEngine.enableLocalVideo(!btnMuteVideo.isSelected());
                }
            }
            visibleUsers.add(chatListByUid);
            usersByUid.put(uid, chatListByUid);
        }
    }

    /**
     * Adds user account with user id
     *
     * @param uid - agora user id of the account
     */
    private void registerUserAccount(int uid, String userAccountName, boolean isLocal) {

        // The work is posted to the UI thread, where it writes to visibleUsers, joinedUsers and
        // both account maps.
        new AsyncTask<Object, Integer, Object>() {

            @Override
            protected Object doInBackground(Object... objects) {
                runOnUiThread(() -> {

                if (visibleUsers != null && visibleUsers.size() > 0) {
                    for (int i = 0; i < visibleUsers.size(); i++) {

                        // For a local registration, the loop stops at the first local entry and
                        // stores the uid as its ownUid. Entries before it, and every entry for a
                        // remote registration, go through the branch below.
                        if (isLocal && visibleUsers.get(i).isLocalUser) {

                            visibleUsers.get(i).ownUid = uid;
                            System.out.println("User id = updated own = " + uid + " User account = " + userAccountName + "  === " + "onUserInfoUpdated");

                            break;
                        } else {
                            UsersChatList joinedUsersChatList = null;
                            if (joinedUsers != null && joinedUsers.containsKey(uid)) {
                                joinedUsersChatList = joinedUsers.get(uid);
                                System.out.println("User exits in map");
                            } else {
                                joinedUsersChatList = new UsersChatList();
                                System.out.println("User not exits in map");
                            }
                            // Matching uses the part before the first underscore: account "u7_a"
                            // with join id "u7_b" is the local user and sets ownUid, and anything
                            // else sets uid. The joinedUsers entry is rewritten on each pass. The
                            // loop stops at the grid entry whose uid matches, which also takes the
                            // short account name.
                            if (userAccountName.split("_")[0].equalsIgnoreCase(agoraJoinId.split("_")[0])) {
                                joinedUsersChatList.ownUid = uid;
                                joinedUsersChatList.isLocalUser = true;
                                System.out.println("Own user2 id - " + uid + " local user = " + true + " User account = " + userAccountName.split("_")[0] + " agoraJoinId = " + agoraJoinId);
                            } else {
                                joinedUsersChatList.uid = uid;
                                joinedUsersChatList.isLocalUser = false;
                                System.out.println("Own user3 id - " + uid + " local user = " + false + " User account = " + userAccountName.split("_")[0] + " agoraJoinId = " + agoraJoinId);
                            }
                            joinedUsersChatList.userAccountName = userAccountName.split("_")[0];
                            joinedUsers.put(uid, joinedUsersChatList);
                            if (visibleUsers.get(i).uid == uid) {

                                visibleUsers.get(i).userAccountName = userAccountName.split("_")[0];
                                System.out.println("User id = updated2  = " + uid + " User account = " + visibleUsers.get(i).userAccountName + "  === " + "onUserInfoUpdated");
                                break;
                            }
                        }
                    }
                } else {
                    // With an empty grid, the whole account, not its prefix, is compared with the
                    // join id's prefix, and share accounts keep their full name.
                    UsersChatList joinedUsersChatList = new UsersChatList();

                    if (userAccountName.equalsIgnoreCase(agoraJoinId.split("_")[0])) {
                        joinedUsersChatList.ownUid = uid;
                        joinedUsersChatList.isLocalUser = true;
                        System.out.println("Own user4 id - " + uid + " local user = true User account = " + userAccountName);
                    } else {
                        joinedUsersChatList.uid = uid;
                        joinedUsersChatList.isLocalUser = false;
                        System.out.println("Own user5 id - " + uid + " local user = false User account = " + userAccountName);
                    }
                    joinedUsersChatList.userAccountName = userAccountName.contains("_") && !userAccountName.contains("_share_screen") ? userAccountName.split("_")[0] : userAccountName;
                    joinedUsers.put(uid, joinedUsersChatList);
                }

                // Both paths end by mapping the uid to the short name, or to the full name for
                // share accounts.
                String accountName = userAccountName.contains("_") && !userAccountName.contains("_share_screen") ? userAccountName.split("_")[0] : userAccountName;
                updateUserAccountMapping(uid, accountName, "updateUserInfo");
                });
                return null;
            }
        }.execute();
    }

    /**
     * Keeps accountToUid and uidToAccount inverse. Starting from {a:5} and {5:a}, mapping uid 9 to
     * a moves a to 9, drops uid 5, and ends with {a:9} and {9:a}. Mapping uid 5 to b instead adds
     * b, finds uid 5's old account a, removes it, and ends with {b:5} and {5:b}. The
     * "onUserJoined" source only renames the matching grid entry.
     */
    public void updateUserAccountMapping(int uid, String userAccountName, String from) {
        if (!from.equals("onUserJoined")) {

            if (uidToAccount != null && uidToAccount.isEmpty() && accountToUid != null && accountToUid.isEmpty()) {
                uidToAccount.put(uid, userAccountName);
                accountToUid.put(userAccountName, uid);
            } else {
                if (accountToUid != null && !accountToUid.isEmpty() && accountToUid.containsKey(userAccountName)) {
                    int oldUid = accountToUid.get(userAccountName);
                    accountToUid.put(userAccountName, uid);
                    if (uidToAccount != null && !uidToAccount.isEmpty() && uidToAccount.containsKey(oldUid)) {
                        uidToAccount.remove(oldUid);
                        uidToAccount.put(uid, userAccountName);
                    }
                } else {
                    accountToUid.put(userAccountName, uid);
                }

                if (uidToAccount != null && !uidToAccount.isEmpty() && uidToAccount.containsKey(uid)) {
                    String oldUserAccount = uidToAccount.get(uid);
                    uidToAccount.put(uid, userAccountName);
                    if (accountToUid != null && !accountToUid.isEmpty() && accountToUid.containsKey(oldUserAccount)) {
                        accountToUid.remove(oldUserAccount);
                    }
                    accountToUid.put(userAccountName, uid);
                } else {
                    uidToAccount.put(uid, userAccountName);
                }
            }
        } else {
            if (visibleUsers != null && visibleUsers.size() > 0) {
                for (UsersChatList user : visibleUsers) {
                    if (user != null && user.uid == uid) {
                        user.userAccountName = userAccountName;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Negative uids leave the uid-keyed maps untouched, and a null or empty account leaves
     * accountToUid untouched.
     */
    public void clearUserMaps(int uid, String userAccount) {
        if (uid >= 0) {
            if (joinedUsers != null && joinedUsers.containsKey(uid)) {
                joinedUsers.remove(uid);
            }
        }
        if (uid >= 0) {
            if (uidToAccount != null && uidToAccount.containsKey(uid)) {
                uidToAccount.remove(uid);
            }
        }
        if (userAccount != null && !userAccount.isEmpty()) {
            if (accountToUid != null && accountToUid.containsKey(userAccount)) {
                accountToUid.remove(userAccount);
            }
        }
    }

    /**
     * With an entry for uid, the maps are cleared under the entry's account, or under the given
     * account only when it equals the stored user id, and the entry is dropped from the grid
     * collections. Without an entry, the maps are cleared from the arguments when uid is not
     * negative and the account is non-empty. An empty usersByUid makes this do nothing.
     */
    public void removeUser(int uid, String userAccount) {
        if (usersByUid != null && usersByUid.size() > 0) {
            UsersChatList outUser = usersByUid.get(uid);
            if (outUser != null) {
                int position = visibleUsers.indexOf(outUser);
                String removedAcoount = "";
                if (outUser.userAccountName != null) {
                    removedAcoount = outUser.userAccountName;
                    clearUserMaps(uid, removedAcoount);
                } else if (userAccount != null && !userAccount.isEmpty() && helper.getPreference(Utility.USER_ID).equalsIgnoreCase(userAccount)) {
                    removedAcoount = userAccount;
                    clearUserMaps(uid, removedAcoount);
                }
                visibleUsers.remove(position);
                usersByUid.remove(uid);
            } else {
                if (uid > -1 && userAccount != null && !userAccount.isEmpty()) {
                    clearUserMaps(uid, userAccount);
                }
            }
        }
    }

    private void loadUserProfileFromFirebase(int uid, String userAccountName, boolean isLocalUser, String from) {
        // These fields are shared by every lookup. They are cleared here and again when each
        // lookup returns, then filled from that lookup's record.
        firstName = "";
        lastName = "";
        thumbUrl = "";
        originalUrl = "";
        organisationName = "";
        designation = "";
        System.out.println("Firebase image update called = " + userAccountName + "   is local = " + isLocalUser);

        // The record key is the account part before the first underscore, so "u7_share_screen" and
        // "u7" read the same record; a null or empty prefix leaves the key empty.
        String finalUserAccountName = "";
        if (userAccountName != null && userAccountName.split("_") != null && userAccountName.split("_")[0] != null && !userAccountName.split("_")[0].isEmpty()) {
            finalUserAccountName = userAccountName.split("_")[0];
        }
        boolean finalIsLocalUser = isLocalUser;
        // addValueEventListener calls this on attach and on every later change. Names and photos
        // therefore follow edits to the record until the listener is replaced or removed in
        // onDestroy.
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                System.out.println("Data snapshot agora = " + dataSnapshot);
                firstName = lastName = thumbUrl = originalUrl = organisationName = designation = "";
                Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();

                if (map != null) {
                    if (map.containsKey("firstName")) {
                        firstName = (String) map.get("firstName");
                    }

                    if (map.containsKey("lastName")) {
                        lastName = (String) map.get("lastName");
                    }

                    if (map.containsKey("profilePictures")) {
                        Map<String, Object> imageMap = (Map<String, Object>) map.get("profilePictures");
                        if (imageMap != null && imageMap.containsKey("thumb")) {
                            thumbUrl = (String) imageMap.get("thumb");
                        }
                        if (imageMap != null && imageMap.containsKey("orignal")) {
                            originalUrl = (String) imageMap.get("orignal");
                        }
                    }

                    if (map.containsKey("organisation_name")) {
                        organisationName = (String) map.get("organisation_name");
                    }

                    if (map.containsKey("designation")) {
                        designation = (String) map.get("designation");
                    }

                }

                System.out.println("Data snapshot agora user = " + firstName + " " + lastName);

                // The name is the first and last name joined by a space, or whichever one is
                // present, or empty.
                String name = "";

                if (!firstName.isEmpty() && !lastName.isEmpty()) {
                    name = firstName + " " + lastName;
                } else if (!firstName.isEmpty() && lastName.isEmpty()) {
                    name = firstName;
                } else if (firstName.isEmpty() && !lastName.isEmpty()) {
                    name = lastName;
                }


                // The screen share source writes "<name>'s <screen text>" into the pane label and
                // loads the sharer's photo with Glide. With a stored photo, the placeholder loads
                // as its thumbnail; with neither URL, nothing is loaded. Other sources update the
                // matching grid tile.
                if (from.equalsIgnoreCase("screen share")) {
                    ((TextView) videoViewContainer.findViewById(R.id.tvAttendeeName)).setText(name + "'s " + getResources().getString(R.string.screen));

                    ImageView profileImage = videoViewContainer.findViewById(R.id.ivAttendeeProfile);
                    ((ImageView) videoViewContainer.findViewById(R.id.imgMuteVideoIcon)).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    String tag = "", smallImageUrl = "";
                    if (name != null && !name.trim().equals("")) {
                        if (helper.isLetter("" + name.trim().charAt(0))) {
                            tag = helper.getPlaceholderImageUrl(ApiClient.BASE_URL, ("" + name.trim().charAt(0)).toUpperCase(), true);
                        } else {
                            tag = helper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
                        }
                    } else {
                        tag = helper.getPlaceholderImageUrl(ApiClient.BASE_URL, "", false);
                    }
                    if (originalUrl != null && !originalUrl.equals("")) {
                        smallImageUrl = ApiClient.BASE_URL + "profile/" + originalUrl;
                    }
                    RequestBuilder<Bitmap> requestBuilder = null;
                    if (!tag.isEmpty()) {
                        if (!smallImageUrl.isEmpty()) {
                            if (hostActivity == null) {
                                return;
                            } else {
                                requestBuilder = Glide.with(hostActivity).asBitmap().load(smallImageUrl).thumbnail(Glide.with(hostActivity).asBitmap().load(tag));
                            }
                        } else {
                            if (hostActivity == null) {
                                return;
                            } else {
                                requestBuilder = Glide.with(hostActivity).asBitmap().load(tag).thumbnail(Glide.with(hostActivity).asBitmap().load(tag));
                            }

                        }
                    } else if (!smallImageUrl.isEmpty()) {
                        if (hostActivity == null) {
                            return;
                        } else {
                            requestBuilder = Glide.with(hostActivity).asBitmap().load(smallImageUrl);
                        }

                    } else {
                        return;
                    }

                    requestBuilder.into(profileImage);

                } else {
                    updateUserProfileImage(uid, finalIsLocalUser, name, organisationName, designation, thumbUrl, originalUrl);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                System.out.println("Data snapshot agora error= " + databaseError.getMessage());
            }
        };

        // Records live under LOUNGE, then EXHIBITOR, SPONSOR or ATTENDEE depending on the call
        // source, then the stored lounge node key, then the account key.
        DatabaseReference dbRef = null;
        if (callSource.equals("exhibitor")) {
            dbRef = databaseRoot.child("LOUNGE");
            dbRef = dbRef.child("EXHIBITOR");
            dbRef = dbRef.child(helper.getPreference(Utility.LOUNGE_NODE_KEY));
        } else if (callSource.equals("sponsor")) {
            dbRef = databaseRoot.child("LOUNGE");
            dbRef = dbRef.child("SPONSOR");
            dbRef = dbRef.child(helper.getPreference(Utility.LOUNGE_NODE_KEY));
        } else {
            dbRef = databaseRoot.child("LOUNGE");
            dbRef = dbRef.child("ATTENDEE");
            dbRef = dbRef.child(helper.getPreference(Utility.LOUNGE_NODE_KEY));
        }

        dbRef = dbRef.child(finalUserAccountName);
        // One listener is kept per record, uid and view; a new lookup replaces the one before.
        String listenerKey = dbRef.toString() + "|" + uid + "|" + from;
        // A lookup for uid 12 from the grid and one for uid 12 from "screen share" use different
        // keys, so both listeners stay attached.
        if (profileListeners.containsKey(listenerKey)) {
            dbRef.removeEventListener(profileListeners.remove(listenerKey));
        }
        profileListeners.put(listenerKey, listener);
        profileRefs.put(listenerKey, dbRef);
        dbRef.addValueEventListener(listener);

    }

    /**
     * Passes the profile to the grid only when the grid has users.
     */
    public void updateUserProfileImage(int uid, boolean isLocalUser, String name, String company, String designation, String thumbUrl, String originalUrl) {
        pendingGridIndex = -1;
        if (visibleUsers != null && visibleUsers.size() > 0 && gridContainer != null) {
            System.out.println("Update image = " + originalUrl);
            gridContainer.updateUserProfile(isLocalUser, uid, name, company, designation, thumbUrl, originalUrl);
        }
        if (pendingGridIndex != -1) {
            gridContainer.refreshItem(pendingGridIndex);
        }
    }

    /**
     * Starts a share only when the button is not selected and a token is present. The share
     * service gets the table channel, the account agoraJoinId + "_share_screen", an encoder sized
     * to the full display in pixels, and whether the display has a cutout. Any other call stops a
     * running share, and in every case the share button becomes clickable again.
     */
    public void toggleScreenShare(String token) {
        ImageView screenShareBtn = findViewById(R.id.shareVideoBtn);
        if (!screenShareBtn.isSelected() && !token.isEmpty()) {

            screenShareBtn.setSelected(true);
            screenShareBtn.setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);

            boolean isCutout = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                isCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;
            VideoEncoderConfiguration.VideoDimensions customVideoDimensions = new VideoEncoderConfiguration.VideoDimensions(screenWidth, screenHeight);
            VideoEncoderConfiguration customVideoEncoderConfiguration = new VideoEncoderConfiguration(
                    customVideoDimensions,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    VideoEncoderConfiguration.STANDARD_BITRATE,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
            screenShareService.start(getApplicationContext(), Utility.agoraAppID(), token, loungeTableId, agoraJoinId + "_share_screen", 2, customVideoEncoderConfiguration, isCutout);

            screenSharing = true;
        } else {
            if (screenSharing) {

                screenShareBtn.setSelected(false);
                screenShareBtn.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                screenShareService.stop(getApplicationContext());
                screenSharing = false;
            }
        }
        findViewById(R.id.shareVideoBtn).setClickable(true);
    }

    /**
     * Event listener when Agora service throws an error or the network token
     * will expire
     */
    private final AgoraVideoManager.ScreenShareListener screenShareListener = new AgoraVideoManager.ScreenShareListener() {
        // Errors are only logged; the share button and screenSharing are not changed.
        @Override
        public void onError(int code) {
            Log.e(logTag, "Screen share service error happened: " + code);
        }

        @Override
        public void onTokenWillExpire() {
            Log.d(logTag, "Screen share service token will expire");
            screenShareService.renewToken(null);
        }
    };

    /**
     * Leaves the screen share when the broadcast is received
     */
    private BroadcastReceiver shareLeaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A 200 reply to this leave request stops the local share through toggleScreenShare.
            postScreenShareAction("lounge_screen_share_leave");
        }
    };


    /**
     * Lays out the share pane again after rotation: it is hidden, placed for the new orientation
     * after the next layout pass, then shown. The first rotation into an orientation computes that
     * orientation's cached split. Priorities and the grid are refreshed in every case.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (screenShareActive) {
            videoViewContainer.setVisibility(View.GONE);
            nestedScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    nestedScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int recyclerViewHeight = nestedScrollView.getHeight();
                    int recyclerViewWidth = nestedScrollView.getWidth();
                    layoutVideoGrid(recyclerViewHeight, recyclerViewWidth, isLandscape);

                    videoViewContainer.setVisibility(View.VISIBLE);

                }
            });

        }
        updateVideoPriorities();
    }

    /**
     * Counts down to the call's expiry, updating the timer text on each tick and sending the
     * meeting count once two minutes have passed.
     */
    private class CallTimer extends CountDownTimer {

        CallTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        /**
         * For a matching exhibitor or sponsor host, the table leave goes through LoungeFragment
         * and callLeaveApiOnExit is cleared before leaveAgoraChannel, so that host skips the leave
         * API there. Other users leave with the flag as it stands. The dialog is kept in endDialog
         * so finishCall ignores requests while it is open; its OK button finishes the activity.
         */
        @Override
        public void onFinish() {
            timerText.setVisibility(View.GONE);
            timerText.setText("");

            if (((callSource.equals("exhibitor") && userType != null && userType.equals("EXHIBITOR")) || (callSource.equals("sponsor") && userType != null && userType.equals("SPONSOR")))) {
                sendTableLeave();
                ((ChatApplication) getApplicationContext()).callLeaveApiOnExit = false;
            }

            stopScreenShareIfActive();
            leaveAgoraChannel();
            // meeting has finished
            endDialog = showConfirmDialog(AgoraCallingActivity.this, AgoraCallingActivity.this, getResources().getString(R.string.meeting_ended_title), getResources().getString(R.string.meeting_has_ended_desc), getResources().getString(R.string.ok).toUpperCase(), null, new DialogActionListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    System.out.println("Something here finish 5");
                    finish();
                }
            });

        }

        /**
         * Minutes elapsed since the start wrap every hour because of % 60; 125 s gives 2 and
         * triggers the count. The text is hours within the day, minutes and seconds: 3,725,000 ms
         * left gives 1, 2 and 5, each passed through formatNumber, and the hours part is left out
         * when formatNumber returns "00".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            int minutes = (int) ((System.currentTimeMillis() - callStartTime) / (1000 * 60) % 60);
            if (minutes >= 2 && !meetingCountUpdated) {
                meetingCountUpdated = true;
                updateMeetingCount();
                System.out.println("Minutes khatam = " + minutes);

            }

            timerText.setVisibility(View.VISIBLE);

            String days = "" + TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
            String daysHours = "";
            String daysMinute = "";
            String hours = helper.formatNumber(String.valueOf(TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))));
            if (hours != null && hours.equalsIgnoreCase("00")) {
                daysHours = "";
            } else daysHours = hours + ":";

            daysMinute = helper.formatNumber(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)))) + ":";

            String seconds = helper.formatNumber(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

            timerText.setText(daysHours + daysMinute + seconds);
        }
    }

    /**
     * Builds a dialog that the user cannot cancel. Each button appears only when its label is
     * non-empty and calls the listener before closing. The dialog is shown only when the activity
     * is not finishing, and then both buttons are tinted with THEME_COLOR, which must be a string
     * Color.parseColor accepts. The dialog is returned even when it is not shown.
     */
    public AlertDialog showConfirmDialog(Activity activity, Context appContext, String title, String message, String positive, String negative, final DialogActionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Set the alert dialog title and message
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setMessage(message).setCancelable(false);


        // Display a positive button on alert dialog
        if (positive != null && !positive.isEmpty()) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    listener.onConfirm();
                    dialog.cancel();
                }
            });
        }


        if (negative != null && !negative.isEmpty()) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    listener.onCancel();
                    dialog.cancel();
                }
            });
        }

        AlertDialog alertDialog = builder.create();

        // Show the alert dialog
        if (!activity.isFinishing()) {
            if (alertDialog != null) {
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
            }
        }
        return alertDialog;
    }

    /**
     * Only a table position from the intent other than -1 is reported, and only while
     * LoungeFragment has a table leave listener.
     */
    public void sendTableLeave() {
        if (tablePosition > -1) {
            if (LoungeFragment.tableLeaveListener != null) {
                LoungeFragment.tableLeaveListener.onTableLeave(tablePosition, loungeChannelId, channelUserId, agoraJoinId, callSourceId);
            }
        }

    }

    /**
     * Only the user's own record can make screenShareFlag something other than "NO". A record for
     * user u7 with isScreenShare "YES" sets it to "YES" when u7 is the stored user id, and a
     * record for anyone else that has this key sets it back to "NO".
     */
    @Override
    public void onChildAdded(DataSnapshot snapshot) {
        System.out.println("Something with child Add - " + snapshot);
        Map<String, Object> map = (Map<String, Object>) snapshot.getValue();
        if (map != null) {
            String userId = "";
            if (map.containsKey("userId")) {
                userId = (String) map.get("userId");
            }
            if (map.containsKey("isScreenShare")) {
                screenShareFlag = userId.equalsIgnoreCase(helper.getPreference(Utility.USER_ID)) ? (String) map.get("isScreenShare") : "NO";
            }

        }

    }

    @Override
    public void onChildChanged(DataSnapshot snapshot) {
        System.out.println("Something with child changed - " + snapshot);
        Map<String, Object> map = (Map<String, Object>) snapshot.getValue();
        // Changed records go through the same handler as removed ones; the change type picks the
        // branch.
        handleFirebaseUserChange(map, "CHANGE");
    }

    @Override
    public void onChildRemoved(DataSnapshot snapshot) {
        System.out.println("Something with child removed - " + snapshot);
        Map<String, Object> map = (Map<String, Object>) snapshot.getValue();
        handleFirebaseUserChange(map, "REMOVE");
    }

    /**
     * Reads the record's fields on a background thread and acts on the UI thread in onPostExecute;
     * records for another table or channel are ignored. The task's agoraJoinId field holds the
     * record's join id and shadows the activity field, which is reached as
     * AgoraCallingActivity.this.agoraJoinId.
     */
    public void handleFirebaseUserChange(Map<String, Object> map, String changeType) {
        AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
            private String loungeChannelUserId = "", chatTableId = "", chatChannelId = "", isActive = "", userId = "", agoraJoinId = "", isScreenShare = "", channelUserScreenShareToken = "";
            private long channelUserExhibitorId = 0, channelUserSponsorId = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(String... strings) {
                if (map != null) {
                    if (map.containsKey("loungeChannelUserId")) {
                        loungeChannelUserId = (String) map.get("loungeChannelUserId");
                    }
                    if (map.containsKey("isActive")) {
                        isActive = (String) map.get("isActive");
                    }
                    if (map.containsKey("loungeChannelId")) {
                        chatChannelId = (String) map.get("loungeChannelId");
                    }
                    if (map.containsKey("loungeTableId")) {
                        chatTableId = (String) map.get("loungeTableId");
                    }

                    if (map.containsKey("userId")) {
                        userId = (String) map.get("userId");
                    }

                    if (map.containsKey("agoraJoinId")) {
                        agoraJoinId = (String) map.get("agoraJoinId");
                    }

                    if (map.containsKey("channelUserExhibitorId")) {
                        channelUserExhibitorId = (long) map.get("channelUserExhibitorId");
                    }
                    if (map.containsKey("channelUserSponsorId")) {
                        channelUserSponsorId = (long) map.get("channelUserSponsorId");
                    }
                    if (map.containsKey("isScreenShare")) {
                        isScreenShare = (String) map.get("isScreenShare");
                    }
                    System.out.println("Something with isScreenShareIntent Firebase - " + screenShareFlag);
                    if (map.containsKey("channelUserScreenShareToken")) {
                        channelUserScreenShareToken = (String) map.get("channelUserScreenShareToken");
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (chatTableId != null && chatTableId.equalsIgnoreCase(loungeTableId)) {
                    if (chatChannelId != null && chatChannelId.equalsIgnoreCase(loungeChannelId)) {
                        // For an active sharing record that belongs to this device's join id and
                        // user and carries a token, any shown copy of this share is removed and
                        // the local share starts. Otherwise the sharer's pane opens, provided the
                        // engine has already reported the share account's uid.
                        if (changeType.equalsIgnoreCase("CHANGE") && isActive != null && isActive.equalsIgnoreCase("YES") && isScreenShare != null && isScreenShare.equals("YES")) {
                            if (agoraJoinId != null && channelUserScreenShareToken != null && !channelUserScreenShareToken.isEmpty() && agoraJoinId.equalsIgnoreCase(AgoraCallingActivity.this.agoraJoinId) && userId.equalsIgnoreCase(helper.getPreference(Utility.USER_ID))) {
                                if (screenShareActive && accountToUid != null && accountToUid.get(agoraJoinId + "_share_screen") != null) {
                                    int uid = accountToUid.get(agoraJoinId + "_share_screen");
                                    removeScreenShareView(uid, "fromLocalScreenShare");
                                }
                                toggleScreenShare(channelUserScreenShareToken);
                            } else {
                                System.out.println("User screen share added 4");
                                if (accountToUid != null && accountToUid.get(agoraJoinId + "_share_screen") != null) {
                                    int uid = accountToUid.get(agoraJoinId + "_share_screen");
                                    System.out.println("User screen share added 3");
                                    defaultAvatarLayout.setVisibility(View.VISIBLE);
                                    addScreenShareView(uid, agoraJoinId + "_share_screen");
                                }
                            }

                        } else if (isActive != null && !isActive.equalsIgnoreCase("YES")) {
                            // An inactive record removes that user and closes the share pane if it
                            // shows their share. The local share stops when the record is this
                            // device's own.
                            String userAccount = agoraJoinId != null && agoraJoinId.split("_") != null && agoraJoinId.split("_")[0] != null ? agoraJoinId.split("_")[0] : "";
                            if (accountToUid != null && accountToUid.get(userAccount) != null) {
                                int uid = accountToUid.get(userAccount);
                                System.out.println("User id = " + uid + "  === " +
                                        "onUserOffline");
                                handleUserOffline(uid, userAccount);
                            }

                            if (screenShareActive && accountToUid != null && accountToUid.get(agoraJoinId + "_share_screen") != null) {
                                int uid = accountToUid.get(agoraJoinId + "_share_screen");
                                removeScreenShareView(uid, "");
                            }
                            if (agoraJoinId != null && agoraJoinId.equalsIgnoreCase(AgoraCallingActivity.this.agoraJoinId)) {
                                toggleScreenShare("");
                            }

                        } else {
                            // an active user that is not sharing only goes offline on removal
                            if (!changeType.equalsIgnoreCase("CHANGE")) {
                                String userAccount = agoraJoinId != null && agoraJoinId.split("_") != null && agoraJoinId.split("_")[0] != null ? agoraJoinId.split("_")[0] : "";
                                if (accountToUid != null && accountToUid.get(userAccount) != null) {
                                    int uid = accountToUid.get(userAccount);
                                    System.out.println("User id = " + uid + "  === " +
                                            "onUserOffline");
                                    handleUserOffline(uid, userAccount);
                                }
                            }

                            // In both the change and removal cases, a pane showing this user's
                            // share is closed, and a record with this device's join id stops the
                            // local share.
                            if (screenShareActive && accountToUid != null && accountToUid.get(agoraJoinId + "_share_screen") != null) {
                                int uid = accountToUid.get(agoraJoinId + "_share_screen");
                                removeScreenShareView(uid, "");
                            }

                            if (agoraJoinId != null && agoraJoinId.equalsIgnoreCase(AgoraCallingActivity.this.agoraJoinId)) {
                                toggleScreenShare("");
                            }
                        }
                    }
                }
            }
        };
        asyncTask.execute();


    }

}
