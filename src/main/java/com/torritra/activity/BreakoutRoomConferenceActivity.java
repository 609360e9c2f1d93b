package com.torritra.activity;

import android.Manifest;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.torritra.agenda.MembersAdapter;
import com.torritra.agora.models.UsersChatList;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiCallback2;
import com.torritra.api.StateCallManager;
import com.torritra.application.ChatApplication;
import com.torritra.fragment.LiveChatFragment;
import com.torritra.fragment.ParticipantFragment;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.StaggeredVideoViewContainer;
import com.torritra.helper.Utility;
import com.torritra.listener.DialogActionListener;
import com.torritra.listeners.ChannelListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.LiveUserDatum;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.models.statecall.offline.ProfilePictures;
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.screenshare.core.AgoraVideoManager;
import com.torritra.services.ForegroundService;
import common.ui.util.ActivityHelper;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.UserInfo;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

// Runs a breakout room call: tracks the users' audio and video state and manages screen sharing
// and the remote video views.
public class BreakoutRoomConferenceActivity extends AppCompatActivity implements ChannelListener {
    private static final String TAG = BreakoutRoomConferenceActivity.class.getSimpleName();
    // permissions required
    private static final String[] PERMISSIONS = new String[]{
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Set to this activity in onCreate and back to null in onDestroy, so code holding the static
     * reference reaches a ChannelListener only while this screen exists; onMessage is the callback
     * it receives here.
     */
    public static ChannelListener currentInstance;

    /**
     * Both are loaded in initViews. controlsAnimation slides the call controls down and is played
     * when they are hidden; callControlsAnimation slides them up when they are shown.
     */
    private Animation controlsAnimation, callControlsAnimation;
    /**
     * Read only by listenForLayoutChanges, which re-lays out the tile grid only when both this
     * count and localUid are nonzero.
     */
    int joinedUserCount;
    private LinearLayout controlsLayout, avLayout, raiseHandLayout, handsLayout, noUserLayout;
    private LinearLayout headerLayout;
    LinearLayout emptyLayout, bottomLayout2;

    /**
     * noUsersLayout and noUserLayout make up the empty-call state. activeUserLayout holds the one
     * large remote or screen-share view, and timerLayout holds the room countdown.
     */
    private RelativeLayout noUsersLayout, liveChatLayout, timerLayout, activeUserLayout;
    private RelativeLayout videoRoot;
    private ImageView emptyImage, spectatorIcon, raiseHandIcon, newMessageIcon;
    /**
     * Tile grid for every entry of chatUsers. The activity pushes mute, speaking and profile
     * changes into it by uid, with uid 0 standing for the local user.
     */
    private StaggeredVideoViewContainer membersGrid;

    /**
     * Both are the root reference of the same FirebaseDatabase. roomDatabaseRef carries the room
     * child listener, and channelDatabaseRef carries the per-user value listeners under
     * ROOM/<event>/<room>/<account>.
     */
    private DatabaseReference roomDatabaseRef, channelDatabaseRef;
    private ChildEventListener firebaseListener;
    /**
     * userInfoListeners and userInfoRefs share the key built in listenToUserInfo, so onDestroy can
     * look up the reference each listener was added to and detach it.
     */
    private final HashMap<String, ValueEventListener> userInfoListeners = new HashMap<>();
    private final HashMap<String, DatabaseReference> userInfoRefs = new HashMap<>();
    /**
     * Pairs registerReceiver in onResume with unregisterReceiver in onDestroy. Resuming again does
     * not register the receiver a second time, and destroy never unregisters a receiver that was
     * not registered.
     */
    private boolean isLeaveReceiverRegistered = false;

    private Context context;
    private Activity activity;
    Toolbar toolbar;
    /**
     * Created in onCreate. updateRoomState and sendScreenShareAction also create it if it is still
     * null, but raiseHand and handleRequestResponse use it as it is.
     */
    private StateCallManager apiClient;
    int localUid;

    /**
     * Null until initRtcEngine runs after all permissions are granted, and null again after
     * onDestroy; most engine calls below check it for null for that reason.
     */
    private RtcEngine rtcEngine;
    private VideoEncoderConfiguration encoderConfig;

    /**
     * Both are created in initFromBundle. The runnable hides the call controls,
     * postDelayedRunnable schedules it 3 seconds ahead, and a tap on relFakeToClick cancels it
     * first.
     */
    private Handler handler;
    private Runnable delayedRunnable;
    private GeneralHelper generalHelper;
    private TextView participantCountText, liveChatText, nameText, timerText, emptyText, raiseHandText, welcomeText, avRequestText;
    private TextView timeText;
    private TextView raiseHandRequestText;
    private Typeface typeface;

    private ProgressBar progressBar;
    private Realm realm;
    /**
     * Realm row of the signed-in user for this room, looked up by roomId and USER_ID in
     * initFromBundle to restore the raise-hand icon and the A/V button state.
     */
    private LiveUserDatum currentUser;
    /**
     * Started by startCountdown from onCreate and cancelled in onDestroy.
     */
    private RoomCountdownTimer countDownTimer;
    private NestedScrollView scrollView;
    /**
     * Adapter of the members sheet last opened by showMembersSheet, or null when that sheet had no
     * users; refreshMembersSheet notifies it after list changes.
     */
    private MembersAdapter dialogHelper;
    int updatedPosition = -1;
    private RecyclerView attendeeList;
    /**
     * Sizes for the large view, computed once by layoutVideoGrid: maxVisibleUsers and
     * portraitRemainingHeight for portrait, landscapeHeight and landscapeRemainingWidth for
     * landscape. Zero means not yet computed.
     */
    private int portraitRemainingHeight, landscapeHeight, maxVisibleUsers, audioUserCount;
    private int landscapeRemainingWidth;
    private AgoraVideoManager agoraManager;
    /**
     * Filled from intent extras. channelName2 holds roomType, lastCallType holds roomExipryMilli
     * and activeStatus holds channelExipryMilli, and onCreate uses all three for the countdown.
     * allowAvRequests holds the isModerator extra and stays "NO" without it; "YES" turns on the
     * moderator lists and counters. audienceMode holds shareAVPermission and is compared against
     * MODERATED, ANYONE and ATTENDEE.
     */
    private String roomTitle = "", roomId = "", roomChannelId = "", allowAvRequests = "NO", audienceMode = "", channelName2 = "",
            lastCallType = "", activeStatus = "", joinPermission = "";

    /**
     * Non-null while the live chat fragment is shown. Back and the toolbar arrow close it before
     * leaving, and onMessage ignores every message while it is set.
     */
    private Fragment currentFragment = null;
    /**
     * Unmanaged RealmLists used as plain in-memory lists of managed rows. They back the spectator,
     * raised-hand and A/V-request sheets and their counters, and an entry turns invalid when its
     * row is deleted from Realm.
     */
    private RealmList<LiveUserDatum> joinedSpectators = new RealmList<>();
    private RealmList<LiveUserDatum> raisedHandUsers = new RealmList<>();
    private RealmList<LiveUserDatum> avRequestUsers = new RealmList<>();
    /**
     * Lower bound for createdAtInFirebaseMilli in the room query, taken from the apiCurrentMilli
     * extra. attachRoomListener and detachRoomListener must use the same value to address the same
     * query.
     */
    private long createdAtMilli = 0;
    /**
     * Holds the current user's userJoinAs from Realm. A tap on the raise-hand layout calls the
     * server only when it is SPECTATOR and allowAvRequests is not YES.
     */
    private String pendingUser = "";
    /**
     * Local raise-hand toggle: "YES" after a successful ON request, "NO" after OFF or any reset.
     * The click handler sends OFF only for "YES", so the initial NOT_REQUESTED sends ON.
     */
    private String handRaiseStatus = "NOT_REQUESTED";
    /**
     * Ordered tile list passed to the grid. Screen-share entries are inserted at index 0 and
     * others are appended. Its size is compared with avLimit to decide whether the A/V button
     * stays visible.
     */
    private List<UsersChatList> chatUsers = new ArrayList<>();

    /**
     * Holds the same objects as chatUsers, keyed by engine uid with 0 for the local tile. A uid
     * present here means that user already has a tile.
     */
    private HashMap<Integer, UsersChatList> chatUsersById = new HashMap<>();
    /**
     * uidToAccount and uidByAccount are kept as inverse maps by updateUserMaps. uidToChatUser
     * holds per-uid account details built by updateAgoraUserInfo, including users who have no
     * tile.
     */
    public HashMap<Integer, String> uidToAccount = new HashMap<>();
    private HashMap<String, Integer> uidByAccount = new HashMap<>();
    private HashMap<Integer, UsersChatList> uidToChatUser = new HashMap<>();
    /**
     * Set in onConfigurationChanged to whether the new orientation is landscape. It is passed to
     * layoutVideoGrid as its landscape flag and to the grid's setupVideoViews.
     */
    private boolean isConnected = false;

    /**
     * agoraJoinId is this user's join account, and its part before the first underscore identifies
     * the local user in several comparisons. agoraChannelName is set to roomId in initFromBundle.
     * avLimit comes from maximumVideo and is read with Integer.parseInt in several places, so it
     * must hold a number by then, because the empty default throws NumberFormatException.
     */
    private String agoraJoinId = "", agoraToken = "", agoraChannelName = "", avLimit = "",
            activeAVCount = "0";
    /**
     * Number of pending A/V requests when moderating. It is set at the end of initFromBundle and
     * shown when a new spectator joins.
     */
    private int avRequestCount = 0;
    /**
     * The bottom sheet currently or last shown by showMembersSheet. Later list changes pass it on
     * so that refreshMembersSheet can dismiss it when its list empties.
     */
    private BottomSheetDialog membersDialog = null;
    /**
     * True between agoraManager.start and stop in toggleShareScreen; stopping is skipped while it
     * is false.
     */
    private boolean isScreenSharing = false;

    /**
     * The user shown in the large view. It is set to null when that view is torn down, and
     * handleScreenShare recreates it when needed, so removeRemoteView and handleScreenShare check
     * it for null first.
     */
    private UsersChatList activeRemoteUser = new UsersChatList();
    /**
     * True while the large view is visible; refreshVideoLayout then gives the grid only the
     * leftover size instead of the full area.
     */
    private boolean isRemoteViewShown = false;
    /**
     * Every remote uid that has appeared in a volume report. Entries are never removed, so a
     * report with no speakers clears the indicator of each of them.
     */
    private List<Integer> speakingUids = new ArrayList<>();
    /**
     * pendingVideoMute and audioMuteBeforeJoin hold the mute states the engine reports for a uid
     * that has no tile yet. updateUserVideo copies and removes an entry when that tile is created
     * or updated; without this a late tile would lose the earlier state.
     */
    private HashMap<Integer, Boolean> pendingVideoMute = new HashMap<>();
    private HashMap<Integer, Boolean> audioMuteBeforeJoin = new HashMap<>();

    /**
     * Engine callbacks arrive off the main thread, so each one posts its work with runOnUiThread
     * before touching views or the shared maps and lists.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        // Turns each volume report into a per-tile indicator through setUserVideoMuted. A speaker
        // with volume above 5 sets it and any other speaker clears it; for example, volume 6 sets
        // it and 5 clears it. A report with no speakers clears every uid recorded in speakingUids,
        // with the self flag false.
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            BreakoutRoomConferenceActivity.this.runOnUiThread(() -> {
                System.out.println("User id = " + "Speakers" + speakers.length + "  === " + "onAudioVolumeIndication333");
                if (speakers != null && speakers.length > 0) {
                    for (AudioVolumeInfo speaker : speakers) {
                        System.out.println("User id = " + speaker.uid + " volume - " + totalVolume + "  === " + "onAudioVolumeIndication111");
                        System.out.println("User id = " + speaker.uid + " volume - " + totalVolume + "  === " + "onAudioVolumeIndication222");

                        // uid 0 is the local user
                        boolean isSelf = speaker.uid == 0;
                        // Only remote uids are recorded in speakingUids; the local entry, uid 0,
                        // is still passed on below with the self flag set.
                        if (speaker.uid != 0) {
                            if (!speakingUids.contains(speaker.uid)) {
                                speakingUids.add(speaker.uid);
                            }
                        }
                        if (speaker.volume > 5) {
                            setUserVideoMuted(speaker.uid, true, isSelf);
                        } else {
                            setUserVideoMuted(speaker.uid, false, isSelf);
                        }
                    }
                } else {
                    if (speakingUids != null && speakingUids.size() > 0) {
                        for (Integer uid : speakingUids) {
                            setUserVideoMuted(uid, false, false);
                        }
                    }
                }
            });
        }


        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            BreakoutRoomConferenceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("User id = " + " === " + "onConnectionLost");
                }
            });
        }

        @Override
        public void onError(int errorCode) {
            super.onError(errorCode);
            BreakoutRoomConferenceActivity.this.runOnUiThread(() -> System.out.println("User id = " + errorCode + "  === " + "onError"));
        }

        // Handles this device's own registration. The account is cut at the first underscore
        // unless it is a share-screen account, so "abc_2" becomes "abc". Unless uidByAccount
        // already maps that name and it equals ACCOUNT_KEY, the uid is recorded as the local
        // user's, a profile listener is added with uid 0 and the foreground call service is
        // started.
        @Override
        public void onLocalUserRegistered(int uid, String account) {
            super.onLocalUserRegistered(uid, account);
            BreakoutRoomConferenceActivity.this.runOnUiThread(() -> {
                String localAccount = account;
                System.out.println("User id = " + uid + " User account = " + localAccount + "  === " + "onLocalUserRegistered");
                localAccount = localAccount.contains("_") && !localAccount.contains("_share_screen") ? localAccount.split("_")[0] : localAccount;
                boolean isCurrentUser = uidByAccount != null &&
                        uidByAccount.size() > 0 &&
                        uidByAccount.containsKey(localAccount) && localAccount.equalsIgnoreCase(generalHelper.getPreference(Utility.ACCOUNT_KEY));
                if (!isCurrentUser) {
                    updateAgoraUserInfo(uid, localAccount, true);
                    listenToUserInfo(0, localAccount, true, "");
                    startForegroundCall();
                }
            });
        }

        // Tracks a remote microphone. isMuted is true for the offline or muted reasons or a
        // stopped state. The event is used when the state is decoding, or when it is stopped with
        // an offline, muted or unmuted reason. For a tile whose isAudioMute differs, the volume
        // indicator is cleared on mute and setVideoEnabled gets the muted flag. Without a tile,
        // the value waits in audioMuteBeforeJoin for updateUserVideo.
        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            BreakoutRoomConferenceActivity.this.runOnUiThread(() -> {
                // audio state changed from mute <-> unmute
                System.out.println("User id = " + uid + " state = " + state + "  === " + "onRemoteAudioStateChanged555");

                boolean isMuted = reason == Constants.REMOTE_AUDIO_REASON_REMOTE_OFFLINE || reason == Constants.REMOTE_AUDIO_REASON_REMOTE_MUTED || state == Constants.REMOTE_AUDIO_STATE_STOPPED;
                System.out.println("User id = " + uid + " muted = " + isMuted + "  === " + "onRemoteAudioStateChanged");

                if (((state == Constants.REMOTE_AUDIO_STATE_STOPPED || state == Constants.REMOTE_AUDIO_STATE_DECODING) && (reason == Constants.REMOTE_AUDIO_REASON_REMOTE_OFFLINE
                        || reason == Constants.REMOTE_AUDIO_REASON_REMOTE_MUTED || reason == Constants.REMOTE_AUDIO_REASON_REMOTE_UNMUTED)) || (state == Constants.REMOTE_AUDIO_STATE_DECODING)) {
                    if (chatUsersById.size() > 0) {
                        if (chatUsersById.get(uid) != null) {
                            UsersChatList user = chatUsersById.get(uid);
                            if (user != null && user.isAudioMute != isMuted) {
                                System.out.println("User id = " + uid + " muted = " + isMuted + "  === " + "onRemoteAudioStateChanged222");
                                if (isMuted) {
                                    setUserVideoMuted(uid, false, false);
                                }
                                setVideoEnabled(uid, isMuted);
                            }
                        } else {
                            audioMuteBeforeJoin.put(uid, isMuted);
                            System.out.println("Size of audioMuteStackBeforeJoin888 uid= " + uid + " value = " + isMuted);
                        }
                    } else {
                        audioMuteBeforeJoin.put(uid, isMuted);
                        System.out.println("Size of audioMuteStackBeforeJoin777 uid= " + uid + " value = " + isMuted);
                    }
                }
            });
        }

        // Mirrors the audio handler for the camera. isMuted is true for the offline or muted
        // reasons or a stopped state. A tile whose isVideoMute differs is updated through
        // setUserAudioEnabled with that flag, and without a tile the value waits in
        // pendingVideoMute.
        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            BreakoutRoomConferenceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // video state changed from mute <-> unmute
                    boolean isMuted = reason == Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_OFFLINE || reason == Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED
                            || state == Constants.REMOTE_VIDEO_STATE_STOPPED;
                    System.out.println("User id = " + uid + " reason = " + reason + " state = " + state + "  === " + "onRemoteVideoStateChanged333");
                    System.out.println("User id = " + uid + " muted = " + isMuted + "  === " + "onRemoteVideoStateChanged111");

                    if (((state == Constants.REMOTE_VIDEO_STATE_STOPPED || state == Constants.REMOTE_VIDEO_STATE_DECODING) && (reason == Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_OFFLINE
                            || reason == Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED || reason == Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED)) || (state == Constants.REMOTE_VIDEO_STATE_DECODING)) {
                        if (chatUsersById.size() > 0) {
                            if (chatUsersById.get(uid) != null) {
                                UsersChatList user = chatUsersById.get(uid);
                                if (user != null && user.isVideoMute != isMuted) {
                                    System.out.println("User id = " + uid + " muted = " + isMuted + "  === " + "onRemoteVideoStateChanged222");
                                    setUserAudioEnabled(uid, isMuted);
                                }
                            } else {
                                pendingVideoMute.put(uid, isMuted);
                                System.out.println("Size of videoMuteStackBeforeJoin888 uid= " + uid + " value = " + isMuted);
                            }
                        } else {
                            pendingVideoMute.put(uid, isMuted);
                            System.out.println("Size of videoMuteStackBeforeJoin777 uid= " + uid + " value = " + isMuted);
                        }
                    }
                }
            });
        }

        // Main entry point for remote users, because it carries the account name. A share-screen
        // account goes to handleScreenShare and is mapped under its full name. Otherwise the name
        // is cut at the first underscore; if it is neither in uidByAccount nor equal to
        // ACCOUNT_KEY and has no tile, a tile is added and, for a non-empty name, the uid details
        // are recorded. A profile listener then follows for any non-empty name.
        @Override
        public void onUserInfoUpdated(int uid, UserInfo info) {
            super.onUserInfoUpdated(uid, info);
            BreakoutRoomConferenceActivity.this.runOnUiThread(() -> {
                // Get whole string and then get only first string
                String account = info != null && info.userAccount != null ? info.userAccount : "";
                System.out.println("User id = " + uid + " User account = " + account + "  === " + "onUserInfoUpdated");
                // Share-screen names keep their suffix in the maps, so a sharer's normal account
                // and their share map to different uids.
                if (account.split("_") != null && account.contains("_share_screen") && account.split("_")[0] != null) {
                    System.out.println("User screen share added 1");
                    handleScreenShare(uid, account);
                    updateUserMaps(uid, account, "updateUserInfo");
                } else {
                    account = account.contains("_") ? account.split("_")[0] : account;
                    boolean isLocalUser = (uidByAccount != null &&
                            uidByAccount.size() > 0 &&
                            uidByAccount.containsKey(account)) || account.equalsIgnoreCase(generalHelper.getPreference(Utility.ACCOUNT_KEY));
                    if (isLocalUser) {
                        System.out.println("While adding local user = true user acc = " + account);
                    }
                    // A local user, or one already known by uid or by exact account in
                    // uidToChatUser, gets no new tile.
                    if (account != null && !isLocalUser && !isUserInList(uid, account)) {
                        showRemoteView(uid);
                        if (!account.isEmpty()) {
                            updateAgoraUserInfo(uid, account, false);
                        }
                        System.out.println("User id = " + uid + " doesn't exist");
                    } else {
                        System.out.println("User id = " + uid + " does exist");
                    }

                    if (account != null && !account.isEmpty()) {
                        boolean isLocal = account.equalsIgnoreCase(generalHelper.getPreference(Utility.ACCOUNT_KEY));
                        listenToUserInfo(uid, account, isLocal, "");
                    }
                }
            });
        }

        // Only logs. Tiles for remote users are created in onUserInfoUpdated, which also carries
        // the account name needed to look up their profile.
        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            BreakoutRoomConferenceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("User id = " + uid + "  === " + "onUserJoined");
                }
            });
        }

        @Override
        public void onWarning(int warn) {
            super.onWarning(warn);
            BreakoutRoomConferenceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("User id = " + warn + "  === " + "onWarning");
                }
            });
        }
    };

    /**
     * Takes the local user off the call. With an engine, the role becomes audience and the local
     * view is cleared; then the uid 0 tile is removed, the grid is re-measured and the call
     * controls are hidden. With no tiles left, the empty-call layouts come back.
     */
    private void resetCallView() {
        if (rtcEngine != null) {
            setupLocalVideo(false, null, 0);
        }

        // isUserLeft true removes the local tile and its chatUsersById entry, so no surface is
        // needed.
        updateUserVideo(0, null, true, true, "");
        listenForLayoutChanges();

        findViewById(R.id.relFakeToClick).setVisibility(View.GONE);
        controlsLayout.setVisibility(View.GONE);
        findViewById(R.id.linCallControls).startAnimation(controlsAnimation);

        if (membersGrid.getTotalItems() == 0) {
            noUsersLayout.setVisibility(View.VISIBLE);
            noUserLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared scratch fields for listenToUserInfo. firstName holds the first name, thumbPictureUrl the
     * thumbnail picture, originalPictureUrl the original picture and raiseHandStatus the raise-hand status.
     */
    String firstName = "", lastName = "", thumbPictureUrl = "", originalPictureUrl = "", organisationName = "", designation = "", raiseHandStatus = "";

    /**
     * Tears down the large view if it shows myUid, or regardless of uid when caller is
     * "fromLocalScreenShare". It clears the remote canvas, empties the name label, removes the
     * surface (or the container's first child when no surface is stored), collapses the height to
     * 0, clears activeRemoteUser and isRemoteViewShown, and reapplies stream priorities.
     */
    private void removeRemoteView(int myUid, String caller) {
        if (activeRemoteUser != null && (activeRemoteUser.uid == myUid || caller.equalsIgnoreCase("fromLocalScreenShare"))) {
            int uid = activeRemoteUser.uid;
            if (rtcEngine != null) {
                rtcEngine.setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            }

            ((TextView) activeUserLayout.findViewById(R.id.tvAttendeeName)).setText("");
            if (activeRemoteUser.surfaceView != null) {
                removeSurfaceView(activeRemoteUser.surfaceView);
            } else {
                // With no stored surface, the first child is taken as the video view;
                // layoutVideoGrid adds the surface at index 0.
                activeUserLayout.removeViewAt(0);
            }
            activeUserLayout.getLayoutParams().height = 0;

            activeRemoteUser = null;
            isRemoteViewShown = false;
            activeUserLayout.setVisibility(View.GONE);
            updateRemoteUserPriorities();
        }
    }

    int lastSelectedIndex = -1;

    /**
     * Listener for the screen-share service. An error is only logged, and a token about to expire
     * is renewed with a null token argument.
     */
    private final AgoraVideoManager.ScreenShareListener screenShareCallback = new AgoraVideoManager.ScreenShareListener() {
        @Override
        public void onError(int error) {
            Log.e(TAG, "Screen share service error happened: " + error);
        }

        @Override
        public void onTokenWillExpire() {
            Log.d(TAG, "Screen share service token will expire");
            agoraManager.renewToken(null);
        }
    };

    /**
     * Registered in onResume for Utility.broadcastACTION(). Each broadcast asks the server to end
     * screen sharing, and the share stops locally once the server answers 200.
     */
    private BroadcastReceiver screenShareLeaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendScreenShareAction("screen_share_leave");
        }
    };

    /**
     * Sets or clears the raise hand through the "raise_hand" state call. A 200 response switches
     * the icon and label to the filled "lower" state for "ON", or back to the plain state
     * otherwise; it keeps the raise-hand layout visible and hides the A/V button. Any other status
     * shows the API error, and offline only a snackbar is shown.
     */
    private void raiseHand(String roomId, String roomChannelId, String action) {
        if (NetworkUtil.isConnected(context)) {
            BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
            bodyParameterClass.roomId = roomId;
            bodyParameterClass.roomChannelId = roomChannelId;
            bodyParameterClass.action = action;
            apiClient.requestState("raise_hand", bodyParameterClass, new ApiCallback2() {
                @Override
                public void onSuccess(StateCallResponse stateCallResponse) {
                    if (stateCallResponse != null && stateCallResponse.getStatus() != null && stateCallResponse.getStatus().equalsIgnoreCase("200")) {
                        // successful
                        if (action.equalsIgnoreCase("ON")) {
                            raiseHandIcon.setImageResource(R.drawable.room_raise_hand_filled);
                            raiseHandText.setText(activity.getResources().getString(R.string.lower_raise_hand));
                            raiseHandLayout.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                            avRequestText.setVisibility(View.GONE);
                            System.out.println("Something with log 4");
                            raiseHandLayout.setVisibility(View.VISIBLE);
                            handRaiseStatus = "YES";
                        } else {
                            raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));
                            raiseHandText.setText(activity.getResources().getString(R.string.raise_hand));
                            raiseHandLayout.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                            avRequestText.setVisibility(View.GONE);
                            System.out.println("Something with log 5");
                            raiseHandLayout.setVisibility(View.VISIBLE);
                            handRaiseStatus = "NO";
                        }
                    } else if (stateCallResponse != null) {
                        generalHelper.showApiError(activity, context, "" + stateCallResponse.getStatus(), "" + stateCallResponse.getMessage());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // A transport error only makes the icon clickable again.
                    raiseHandIcon.setClickable(true);
                }
            });
        } else {
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            generalHelper.showSnackbar(viewGroup, context.getResources().getString(R.string.internet_err));
        }
    }

    /**
     * && stops at the first missing permission, and checkPermission then requests all three at
     * once with code 22, so the engine is created later from onRequestPermissionsResult. When all
     * are already granted, the engine is created here, synchronously.
     */
    private void checkPermissions() {
        if (
                checkPermission(PERMISSIONS[0], 22)
                        && checkPermission(PERMISSIONS[1], 22)
                        && checkPermission(PERMISSIONS[2], 22)) {
            initRtcEngine();
        }
    }

    /**
     * Makes the local user a broadcaster with a uid 0 tile. The surface is not put on top, so
     * remote surfaces created with setZOrderOnTop(true) draw above it. After the tile is added,
     * the grid is re-measured and the call controls slide in.
     */
    private void showLocalView(String raiseHandStatus) {
        if (noUsersLayout.getVisibility() == View.VISIBLE) {
            noUsersLayout.setVisibility(View.GONE);
            noUserLayout.setVisibility(View.GONE);
        }
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        surface.setZOrderOnTop(false);
        surface.setZOrderMediaOverlay(false);
        if (rtcEngine != null) {
            setupLocalVideo(true, surface, 0);
        }
        updateUserVideo(0, surface, true, false, raiseHandStatus);
        membersGrid.post(() -> scrollView.getHeight());
        listenForLayoutChanges();
        findViewById(R.id.linCallControls).startAnimation(callControlsAnimation);
        findViewById(R.id.relFakeToClick).setVisibility(View.VISIBLE);
        controlsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a tile for a remote uid with a surface drawn above other surfaces, binds it to the
     * engine, and lets the engine fall back to audio only for that stream on a poor downlink.
     * Priorities are recomputed afterwards because the tile order changed.
     */
    private void showRemoteView(int uid) {
        if (noUsersLayout.getVisibility() == View.VISIBLE) {
            noUsersLayout.setVisibility(View.GONE);
            noUserLayout.setVisibility(View.GONE);
        }
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        surface.setZOrderOnTop(true);
        surface.setZOrderMediaOverlay(true);
        if (rtcEngine != null) {
            VideoCanvas videoCanvas = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid);

            rtcEngine.setupRemoteVideo(videoCanvas);
            rtcEngine.setRemoteSubscribeFallbackOption(Constants.STREAM_FALLBACK_OPTION_AUDIO_ONLY);
        }
        updateUserVideo(uid, surface, false, false, "");
        updateRemoteUserPriorities();
    }

    // Shows another user's screen share, or tears down the shown one otherwise
    private void handleScreenShare(int uid, String userAccountName) {
        // A share is shown only for a share-screen account whose part before the first underscore
        // differs from the USER_ID preference, so this user's own share never appears as a remote
        // view. Any other account tears down a shown large view; that teardown clears the canvas
        // of the uid passed in, not the stored one.
        if (userAccountName.contains("_share_screen") && userAccountName.split("_") != null
                && userAccountName.split("_")[0] != null
                && !userAccountName.split("_")[0].equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
            SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
            surface.setZOrderOnTop(true);
            surface.setZOrderMediaOverlay(true);
            if (activeRemoteUser == null) {
                activeRemoteUser = new UsersChatList();
            }
            activeRemoteUser.surfaceView = surface;
            activeRemoteUser.uid = uid;
            activeRemoteUser.isScreenShare = 1;
            activeRemoteUser.userAccountName = userAccountName;

            // The container size is only known after layout, so sizing, binding and showing happen
            // in a one-shot global layout listener that removes itself on its first call.
            // RENDER_MODE_FIT keeps the whole shared screen visible instead of cropping it like
            // the tiles.
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            int height = scrollView.getHeight();
                            int width = scrollView.getWidth();
                            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;


                            layoutVideoGrid(height, width, isLandscape);

                            VideoCanvas videoCanvas = new VideoCanvas(activeRemoteUser.surfaceView, VideoCanvas.RENDER_MODE_FIT, uid);
                            rtcEngine.setupRemoteVideo(videoCanvas);
                            isRemoteViewShown = true;
                            activeUserLayout.setVisibility(View.VISIBLE);
                            updateRemoteUserPriorities();
                            // The label needs the sharer's name, so the profile is read from the
                            // sharer's account with the suffix removed and type "screen share",
                            // which only writes the label.
                            listenToUserInfo(uid, activeRemoteUser.userAccountName.replace("_share_screen", ""), false, "screen share");
                        }
                    }
            );
        } else if (isRemoteViewShown && activeRemoteUser != null) {
            if (rtcEngine != null) {
                // Binding a null view stops the engine from rendering into the surface that is
                // removed next.
                VideoCanvas videoCanvas = new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid);
                rtcEngine.setupRemoteVideo(videoCanvas);
            }
            ((TextView) activeUserLayout.findViewById(R.id.tvAttendeeName)).setText("");
            if (activeRemoteUser.surfaceView != null) {
                removeSurfaceView(activeRemoteUser.surfaceView);
            } else {
                activeUserLayout.removeViewAt(0);
            }
            activeUserLayout.getLayoutParams().height = 0;
            activeRemoteUser = null;
            isRemoteViewShown = false;
            activeUserLayout.setVisibility(View.GONE);
            updateRemoteUserPriorities();
        }
    }

// Applies an ADD, CHANGE or REMOVE update of a room user to the stored user lists and the room screen.
private void handleUserChange(Map<String, Object> map, String update) {
    // Each Firebase child event gets its own task. doInBackground only copies the map's values
    // into fields (and, for ADD, into a new LiveUserDatum). Every Realm write and view change runs
    // in onPostExecute on the main thread, where the activity's Realm instance was opened. A null
    // map leaves every field empty, so the lookups below run with an empty userId.
    new AsyncTask() {
        private String avStatus = "";
        private String firstName = "";
        private String lastName = "";
        private String roomChannelId = "";
        private String channelUserToken = "";
        private String orgName = "";
        private Map<String, String> profileImages;
        private String thumbUrl = "";
        private String origUrl = "";
        private String userId = "";
        private String agoraId = "";
        private String roomId = "";
        private String raiseHandStatus = "";
        private String userType = "";
        private String designation = "";
        private String isActive = "";
        private String isScreenShare = "";
        private String isMuteByModerator = "";
        private String isOffAvByModerator = "";
        private String isKickOff = "";
        private String isBan = "";
        private String roomChannelUserId = "";
        private long channelStartTime = 0, channelEndTime = 0, channelTokenTime = 0;
        private String channelUserScreenShareToken = "";
        LiveUserDatum userDatum = new LiveUserDatum();

        @Override
        protected Object doInBackground(Object[] voids) {
            if (map != null) {
                if (map.containsKey("avStatus")) {
                    avStatus = (String) map.get("avStatus");
                }
                if (map.containsKey("firstName")) {
                    firstName = (String) map.get("firstName");
                }
                if (map.containsKey("lastName")) {
                    lastName = (String) map.get("lastName");
                }
                if (map.containsKey("roomChannelId")) {
                    roomChannelId = (String) map.get("roomChannelId");
                }
                if (map.containsKey("organisation_name")) {
                    orgName = (String) map.get("organisation_name");
                }
                if (map.containsKey("profilePictures")) {
                    // The map is cast to Map<String, String>. "thumb" and "orignal" are the keys
                    // read, the same ones listenToUserInfo reads from a user's node.
                    profileImages = (Map<String, String>) map.get("profilePictures");
                    if (profileImages != null && profileImages.containsKey("thumb")) {
                        thumbUrl = profileImages.get("thumb");
                    }
                    if (profileImages != null && profileImages.containsKey("orignal")) {
                        origUrl = profileImages.get("orignal");
                    }
                }
                if (map.containsKey("userId")) {
                    userId = (String) map.get("userId");
                }
                if (map.containsKey("agoraJoinId")) {
                    agoraId = (String) map.get("agoraJoinId");
                }
                if (map.containsKey("roomId")) {
                    roomId = (String) map.get("roomId");
                }
                if (map.containsKey("raiseHandStatus")) {
                    raiseHandStatus = (String) map.get("raiseHandStatus");
                }
                if (map.containsKey("channelUserToken")) {
                    channelUserToken = (String) map.get("channelUserToken");
                }
                if (map.containsKey("channelUserScreenShareToken")) {
                    channelUserScreenShareToken = (String) map.get("channelUserScreenShareToken");
                }
                if (map.containsKey("userJoinAs")) {
                    userType = (String) map.get("userJoinAs");
                }
                if (map.containsKey("designation")) {
                    designation = (String) map.get("designation");
                }
                if (map.containsKey("roomChannelUserId")) {
                    roomChannelUserId = (String) map.get("roomChannelUserId");
                }
                if (map.containsKey("isMuteByModerator")) {
                    isMuteByModerator = (String) map.get("isMuteByModerator");
                }
                if (map.containsKey("isOffAVByModerator")) {
                    isOffAvByModerator = (String) map.get("isOffAVByModerator");
                }
                if (map.containsKey("isKickOff")) {
                    isKickOff = (String) map.get("isKickOff");
                }
                if (map.containsKey("isBan")) {
                    isBan = (String) map.get("isBan");
                }
                // Whole numbers read back from Firebase arrive boxed, and these casts unbox them
                // as long. Only the token expiry below is wrapped, so a value of another type
                // there is printed and leaves channelTokenTime at 0.
                if (map.containsKey("channelStartMilli") && map.get("channelStartMilli") != null) {
                    channelStartTime = (long) map.get("channelStartMilli");
                }
                if (map.containsKey("createdAtInFirebaseMilli") && map.get("createdAtInFirebaseMilli") != null) {
                    long channelAddTime = (long) map.get("createdAtInFirebaseMilli");
                }
                if (map.containsKey("channelExipryMilli") && map.get("channelExipryMilli") != null) {
                    channelEndTime = (long) map.get("channelExipryMilli");
                }
                try {
                    if (map.containsKey("channelUserTokenExpiryMilli") && map.get("channelUserTokenExpiryMilli") != null) {
                        channelTokenTime = (long) map.get("channelUserTokenExpiryMilli");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (map.containsKey("isActive")) {
                    isActive = (String) map.get("isActive");
                }
                if (map.containsKey("isScreenShare")) {
                    isScreenShare = (String) map.get("isScreenShare");
                }

                // Only an ADD builds a full row to insert; CHANGE and REMOVE read the fields and
                // compare them with the row already in Realm.
                if (update.equalsIgnoreCase("ADD")) {
                    userDatum.setAvStatus(avStatus);
                    userDatum.setChannelUserToken(channelUserToken);
                    userDatum.setChannelUserScreenShareToken(channelUserScreenShareToken);
                    userDatum.setChannelUserTokenExpiryMilli(String.valueOf(channelTokenTime));
                    userDatum.setIsActive(isActive);
                    userDatum.setIsScreenShare(isScreenShare);
                    userDatum.setRoomId(roomId);
                    userDatum.setUserId(userId);
                    userDatum.setAgoraJoinId(agoraId);
                    userDatum.setRoomChannelId(roomChannelId);
                    userDatum.setUserJoinAs(userType);
                    userDatum.setRaiseHandStatus(raiseHandStatus);
                    userDatum.setRoomChannelUserId(roomChannelUserId);
                    userDatum.setFirstName(firstName);
                    userDatum.setLastName(lastName);
                    ProfilePictures profilePictures = new ProfilePictures();
                    profilePictures.setOrignal(origUrl);
                    profilePictures.setThumb(thumbUrl);
                    userDatum.setProfilePictures(profilePictures);
                    userDatum.setOrganisationName(orgName);
                    userDatum.setDesignation(designation);
                    userDatum.setChannelStartMilli(String.valueOf(channelStartTime));
                    userDatum.setChannelExipryMilli(String.valueOf(channelEndTime));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // ADD and CHANGE share one path keyed by userId. A user not yet in Realm and not the
            // signed-in user is inserted, and an active spectator goes to the front of
            // joinedSpectators with the count and the open sheet refreshed. A stored user is
            // handled only when isActive is YES: raise-hand changes, then A/V changes, then
            // screen-share sync, then a rebuild of the spectator list. An inactive user loses
            // their tile and any shared screen.
            if (update.equalsIgnoreCase("ADD") || update.equalsIgnoreCase("CHANGE")) {
                RealmQuery<LiveUserDatum> realmQuery = realm.where(LiveUserDatum.class);
                realmQuery.equalTo("userId", userId);
                LiveUserDatum datum = realmQuery.findFirst();
                if (datum == null) {
                    if (!userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                        // Realm refuses to begin a transaction inside another one, so any open
                        // transaction is cancelled, dropping its changes, before each
                        // beginTransaction in this method.
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        realm.beginTransaction();
                        realm.insertOrUpdate(userDatum);
                        realm.commitTransaction();
                        // Moderators also see the A/V request button with the count stored at
                        // setup, tagged so that a tap opens the request list.
                        if (userType.equalsIgnoreCase("SPECTATOR") && isActive.equalsIgnoreCase("YES")) {
                            bottomLayout2.setVisibility(View.VISIBLE);
                            joinedSpectators.add(0, userDatum);
                            participantCountText.setText(generalHelper.formatNumber(String.valueOf(joinedSpectators.size())));
                            refreshMembersSheet("update", joinedSpectators, false, membersDialog);
                            if (allowAvRequests.equalsIgnoreCase("YES")) {
                                avRequestText.setText(getResources().getString(R.string.av_request, generalHelper.formatNumber(String.valueOf(avRequestCount))));
                                avRequestText.setTag("REQUESTED AV");
                            }
                        }
                    }
                } else {
                    if (isActive.equalsIgnoreCase("YES")) {
                        if (datum != null && datum.isValid()) {
                            // Raise-hand transitions run only when the stored status differs from
                            // the incoming one, so a repeated event with the same status changes
                            // nothing here.
                            if (!datum.getRaiseHandStatus().equalsIgnoreCase(raiseHandStatus)) {
                                // A new pending hand copies every incoming field onto the stored
                                // row. Moderators also append it to raisedHandUsers and refresh
                                // the count and the sheet inside the same transaction.
                                if (raiseHandStatus.equalsIgnoreCase("PENDING")) {
                                    if (realm.isInTransaction()) {
                                        realm.cancelTransaction();
                                    }
                                    realm.beginTransaction();
                                    datum.setAvStatus(avStatus);
                                    datum.setRaiseHandStatus(raiseHandStatus);
                                    datum.setChannelUserToken(channelUserToken);
                                    datum.setChannelUserScreenShareToken(channelUserScreenShareToken);
                                    datum.setChannelUserTokenExpiryMilli(String.valueOf(channelTokenTime));
                                    datum.setIsActive(isActive);
                                    datum.setIsScreenShare(isScreenShare);
                                    datum.setRoomId(roomId);
                                    datum.setUserId(userId);
                                    datum.setAgoraJoinId(agoraId);
                                    datum.setRoomChannelId(roomChannelId);
                                    datum.setUserJoinAs(userType);
                                    datum.setRoomChannelUserId(roomChannelUserId);
                                    datum.setFirstName(firstName);
                                    datum.setLastName(lastName);
                                    datum.setOrganisationName(orgName);
                                    datum.setDesignation(designation);
                                    datum.setChannelStartMilli(String.valueOf(channelStartTime));
                                    datum.setChannelExipryMilli(String.valueOf(channelEndTime));
                                    if (allowAvRequests.equalsIgnoreCase("YES")) {
                                        raisedHandUsers.add(datum);
                                        raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatNumber(String.valueOf(raisedHandUsers.size()))));
                                        refreshMembersSheet("update", raisedHandUsers, false, membersDialog);
                                    }
                                    realm.commitTransaction();
                                } else if (raiseHandStatus.equalsIgnoreCase("REJECTED") || raiseHandStatus.equalsIgnoreCase("NOT_REQUESTED")) {
                                    // A rejected or withdrawn hand removes the user's tile without
                                    // clearing caches. When isScreenShare is NO, their
                                    // share-screen tile and large view go too, and the local share
                                    // stops if the account prefix is this user's own ID.
                                    updateUserControls(agoraId, false);
                                    if (isScreenShare.equalsIgnoreCase("NO")) {
                                        System.out.println("Removed from screen share");
                                        updateUserControls(agoraId + "_share_screen", false);
                                        if (isRemoteViewShown && uidByAccount != null && uidByAccount.get(agoraId + "_share_screen") != null) {
                                            int uid = uidByAccount.get(agoraId + "_share_screen");
                                            removeRemoteView(uid, "");
                                        }
                                        if (agoraId != null && agoraId.split("_") != null && agoraId.split("_")[0] != null && agoraId.split("_")[0].equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                            toggleShareScreen("");
                                        }
                                    }
                                    if (realm.isInTransaction()) {
                                        realm.cancelTransaction();
                                    }
                                    realm.beginTransaction();
                                    datum.setRaiseHandStatus(raiseHandStatus);
                                    datum.setAvStatus(avStatus);
                                    realm.commitTransaction();
                                    // For a non-moderator this only affects the user it concerns.
                                    // A rejection shows a denial snackbar and resets the button.
                                    // NOT_REQUESTED resets the button, adds the moderator notice
                                    // when a moderator switched A/V off, and drops the user to
                                    // audience through resetCallView.
                                    if (!allowAvRequests.equalsIgnoreCase("YES")) {
                                        if (userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                            if (raiseHandStatus.equalsIgnoreCase("REJECTED")) {
                                                ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                                generalHelper.showSnackbar(rootView, context.getResources().getString(R.string.your_raise_hand_request_is_deined_by_moderator));
                                                raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));
                                                raiseHandText.setText(activity.getResources().getString(R.string.raise_hand));
                                                raiseHandLayout.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                                                handRaiseStatus = "NO";
                                                avRequestText.setVisibility(View.GONE);
                                                System.out.println("Something with log 2");
                                                raiseHandLayout.setVisibility(View.VISIBLE);
                                                avRequestText.setVisibility(View.GONE);
                                            } else {
                                                raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));
                                                raiseHandText.setText(activity.getResources().getString(R.string.raise_hand));
                                                raiseHandLayout.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                                                handRaiseStatus = "NO";
                                                System.out.println("Something with log 3");
                                                raiseHandLayout.setVisibility(View.VISIBLE);
                                                avRequestText.setVisibility(View.GONE);
                                                if (isOffAvByModerator.equalsIgnoreCase("YES")) {
                                                    ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                                    generalHelper.showSnackbar(rootView, context.getResources().getString(R.string.moderator_off_av));
                                                }
                                                resetCallView();
                                            }
                                        }
                                    } else {
                                        // Moderators rebuild raisedHandUsers from Realm instead of
                                        // removing one entry, so the count matches every pending
                                        // hand in this channel.
                                        if (realm.isInTransaction()) {
                                            realm.cancelTransaction();
                                        }
                                        realm.beginTransaction();
                                        RealmQuery<LiveUserDatum> realmQuery1 = realm.where(LiveUserDatum.class);
                                        realmQuery1.equalTo("roomChannelId", roomChannelId);
                                        realmQuery1.equalTo("raiseHandStatus", "PENDING");
                                        RealmResults<LiveUserDatum> userData = realmQuery1.findAll();
                                        realm.commitTransaction();
                                        if (userData != null && userData.isValid()) {
                                            raisedHandUsers.clear();
                                            raisedHandUsers.addAll(userData);
                                            raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatNumber(String.valueOf(raisedHandUsers.size()))));
                                            refreshMembersSheet("update", raisedHandUsers, false, membersDialog);
                                        } else {
                                            raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatNumber(String.valueOf("00"))));
                                        }
                                    }
                                } else if (raiseHandStatus.equalsIgnoreCase("APPROVED")) {
                                    // An approved hand re-adds the user's tile after a delay
                                    // through handleUserRejoin and stores the new statuses;
                                    // moderators also reload both pending lists. The user it
                                    // concerns becomes a broadcaster with a local tile and the
                                    // leave button.
                                    System.out.println("Came from add user 1");
                                    handleUserRejoin(agoraId);
                                    if (realm.isInTransaction()) {
                                        realm.cancelTransaction();
                                    }
                                    realm.beginTransaction();
                                    datum.setAvStatus(avStatus);
                                    datum.setRaiseHandStatus(raiseHandStatus);
                                    realm.commitTransaction();
                                    if (allowAvRequests.equalsIgnoreCase("YES")) {
                                        if (realm.isInTransaction()) {
                                            realm.cancelTransaction();
                                        }
                                        realm.beginTransaction();
                                        RealmQuery<LiveUserDatum> realmQuery1 = realm.where(LiveUserDatum.class);
                                        realmQuery1.equalTo("roomChannelId", roomChannelId);
                                        realmQuery1.equalTo("raiseHandStatus", "PENDING");
                                        RealmResults<LiveUserDatum> userData = realmQuery1.findAll();
                                        realm.commitTransaction();
                                        if (userData != null && userData.isValid()) {
                                            raisedHandUsers.clear();
                                            raisedHandUsers.addAll(userData);
                                            raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatNumber(String.valueOf(raisedHandUsers.size()))));
                                            refreshMembersSheet("update", raisedHandUsers, false, membersDialog);
                                        } else {
                                            raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatNumber(String.valueOf("00"))));
                                        }
                                        if (realm.isInTransaction()) {
                                            realm.cancelTransaction();
                                        }
                                        realm.beginTransaction();
                                        RealmQuery<LiveUserDatum> realmQuery2 = realm.where(LiveUserDatum.class);
                                        realmQuery2.equalTo("roomChannelId", roomChannelId);
                                        realmQuery2.equalTo("avStatus", "PENDING");
                                        RealmResults<LiveUserDatum> avUserData = realmQuery2.findAll();
                                        realm.commitTransaction();
                                        if (avUserData != null && avUserData.isValid()) {
                                            avRequestUsers.clear();
                                            avRequestUsers.addAll(avUserData);
                                            avRequestText.setText(getResources().getString(R.string.av_request, generalHelper.formatNumber(String.valueOf(avRequestUsers.size()))));
                                            refreshMembersSheet("update", avRequestUsers, false, membersDialog);
                                        } else {
                                            avRequestText.setText(getResources().getString(R.string.av_request, "0"));
                                        }
                                        avRequestText.setTag("REQUESTED AV");
                                    }
                                    if (userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                        showLocalView(raiseHandStatus);
                                        raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));
                                        handRaiseStatus = "NO";
                                        raiseHandLayout.setVisibility(View.GONE);
                                        avRequestText.setVisibility(View.VISIBLE);
                                        setActionButton(getResources().getString(R.string.leave_audio_video), "LEAVE_AUDIO_VIDEO", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), -1);
                                        ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                        generalHelper.showSnackbar(rootView, context.getResources().getString(R.string.raise_hand_status_accepted));
                                    }
                                }
                            }
                            // The raise-hand branches above also write avStatus to the row. When
                            // one of them ran, this test sees no change, and only the ACTIVE case
                            // further down can apply.
                            if (!datum.getAvStatus().equalsIgnoreCase(avStatus)) {
                                // Losing A/V access removes the user's tile and, when they are not
                                // sharing, their share tile and view, stopping the local share if
                                // it is this user's. Moderators reload pending A/V requests. The
                                // user concerned gets a denial snackbar on REJECTED or is moved to
                                // audience otherwise.
                                if (avStatus.equalsIgnoreCase("NOT_REQUESTED") || avStatus.equalsIgnoreCase("REJECTED") || avStatus.equalsIgnoreCase("DEACTIVE")) {
                                    updateUserControls(agoraId, false);
                                    if (isScreenShare.equalsIgnoreCase("NO")) {
                                        System.out.println("Remxoved from screen share");
                                        updateUserControls(agoraId + "_share_screen", false);
                                        if (isRemoteViewShown && uidByAccount != null && uidByAccount.get(agoraId + "_share_screen") != null) {
                                            int uid = uidByAccount.get(agoraId + "_share_screen");
                                            removeRemoteView(uid, "");
                                        }
                                        if (agoraId != null && agoraId.split("_") != null && agoraId.split("_")[0] != null && agoraId.split("_")[0].equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                            toggleShareScreen("");
                                        }
                                    }
                                    if (realm.isInTransaction()) {
                                        realm.cancelTransaction();
                                    }
                                    realm.beginTransaction();
                                    datum.setRaiseHandStatus(raiseHandStatus);
                                    datum.setAvStatus(avStatus);
                                    realm.commitTransaction();
                                    if (allowAvRequests.equalsIgnoreCase("YES")) {
                                        if (realm.isInTransaction()) {
                                            realm.cancelTransaction();
                                        }
                                        realm.beginTransaction();
                                        RealmQuery<LiveUserDatum> realmQuery1 = realm.where(LiveUserDatum.class);
                                        realmQuery1.equalTo("roomChannelId", roomChannelId);
                                        realmQuery1.equalTo("avStatus", "PENDING");
                                        RealmResults<LiveUserDatum> avUserData = realmQuery1.findAll();
                                        realm.commitTransaction();
                                        if (avUserData != null && avUserData.isValid()) {
                                            avRequestUsers.clear();
                                            avRequestUsers.addAll(avUserData);
                                            avRequestText.setText(getResources().getString(R.string.av_request, generalHelper.formatNumber(String.valueOf(avRequestUsers.size()))));
                                            refreshMembersSheet("update", avRequestUsers, false, membersDialog);
                                        } else {
                                            avRequestText.setText(getResources().getString(R.string.av_request, "0"));
                                        }
                                        avRequestText.setTag("REQUESTED AV");
                                    }
                                    if (userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                        raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));
                                        handRaiseStatus = "NO";
                                        if (avStatus.equalsIgnoreCase("REJECTED")) {
                                            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                            generalHelper.showSnackbar(rootView, context.getResources().getString(R.string.your_request_is_deined_by_moderator));
                                        } else {
                                            resetCallView();
                                        }
                                        if (isOffAvByModerator.equalsIgnoreCase("YES") && userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                            generalHelper.showSnackbar(rootView, context.getResources().getString(R.string.moderator_off_av));
                                        }
                                    }
                                } else if (avStatus.equalsIgnoreCase("PENDING")) {
                                    // A new A/V request copies every incoming field; moderators
                                    // append the row to avRequestUsers and update the count inside
                                    // the transaction.
                                    if (realm.isInTransaction()) {
                                        realm.cancelTransaction();
                                    }
                                    realm.beginTransaction();
                                    datum.setRaiseHandStatus(raiseHandStatus);
                                    datum.setAvStatus(avStatus);
                                    datum.setChannelUserToken(channelUserToken);
                                    datum.setChannelUserScreenShareToken(channelUserScreenShareToken);
                                    datum.setChannelUserTokenExpiryMilli(String.valueOf(channelTokenTime));
                                    datum.setIsActive(isActive);
                                    datum.setIsScreenShare(isScreenShare);
                                    datum.setRoomId(roomId);
                                    datum.setUserId(userId);
                                    datum.setAgoraJoinId(agoraId);
                                    datum.setRoomChannelId(roomChannelId);
                                    datum.setUserJoinAs(userType);
                                    datum.setRoomChannelUserId(roomChannelUserId);
                                    datum.setFirstName(firstName);
                                    datum.setLastName(lastName);
                                    datum.setOrganisationName(orgName);
                                    datum.setDesignation(designation);
                                    datum.setChannelStartMilli(String.valueOf(channelStartTime));
                                    datum.setChannelExipryMilli(String.valueOf(channelEndTime));
                                    if (allowAvRequests.equalsIgnoreCase("YES")) {
                                        avRequestUsers.add(datum);
                                        avRequestText.setText(getResources().getString(R.string.av_request, generalHelper.formatNumber(String.valueOf(avRequestUsers.size()))));
                                        avRequestText.setTag("REQUESTED AV");
                                        refreshMembersSheet("update", avRequestUsers, false, membersDialog);
                                    }
                                    realm.commitTransaction();
                                } else if (avStatus.equalsIgnoreCase("ACTIVE")) {
                                    // A newly active user's share is synced. NO removes any share
                                    // tile and view; YES shows another user's share when it is
                                    // mapped and not already in the large view. The user's tile
                                    // comes back after a delay, moderators reload both pending
                                    // lists, and the user concerned becomes a broadcaster with the
                                    // leave button.
                                    if (isScreenShare.equalsIgnoreCase("NO")) {
                                        System.out.println("Removed from screen share");
                                        updateUserControls(agoraId + "_share_screen", false);
                                        if (isRemoteViewShown && uidByAccount != null && uidByAccount.get(agoraId + "_share_screen") != null) {
                                            int uid = uidByAccount.get(agoraId + "_share_screen");
                                            removeRemoteView(uid, "");
                                        }
                                        if (agoraId != null && agoraId.split("_") != null && agoraId.split("_")[0] != null && agoraId.split("_")[0].equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                            toggleShareScreen("");
                                        }
                                    } else if (isScreenShare.equalsIgnoreCase("YES")) {
                                        if (uidByAccount != null && uidByAccount.get(agoraId + "_share_screen") != null) {
                                            int uid = uidByAccount.get(agoraId + "_share_screen");
                                            // Skips rebuilding the large view when it already
                                            // shows this share-screen account.
                                            if (activeRemoteUser == null || (activeRemoteUser != null && activeRemoteUser.userAccountName != null && (!activeRemoteUser.userAccountName.equalsIgnoreCase(agoraId + "_share_screen")))) {
                                                System.out.println("User screen share added 2");
                                                handleScreenShare(uid, agoraId + "_share_screen");
                                            }
                                        }
                                    }
                                    System.out.println("Came from add user 2");
                                    handleUserRejoin(agoraId);
                                    if (realm.isInTransaction()) {
                                        realm.cancelTransaction();
                                    }
                                    realm.beginTransaction();
                                    datum.setAvStatus(avStatus);
                                    datum.setRaiseHandStatus(raiseHandStatus);
                                    realm.commitTransaction();
                                    if (allowAvRequests.equalsIgnoreCase("YES")) {
                                        if (realm.isInTransaction()) {
                                            realm.cancelTransaction();
                                        }
                                        realm.beginTransaction();
                                        RealmQuery<LiveUserDatum> realmQuery2 = realm.where(LiveUserDatum.class);
                                        realmQuery2.equalTo("roomChannelId", roomChannelId);
                                        realmQuery2.equalTo("avStatus", "PENDING");
                                        RealmResults<LiveUserDatum> avUserData = realmQuery2.findAll();
                                        realm.commitTransaction();
                                        if (avUserData != null && avUserData.isValid()) {
                                            avRequestUsers.clear();
                                            avRequestUsers.addAll(avUserData);
                                            avRequestText.setText(getResources().getString(R.string.av_request, generalHelper.formatNumber(String.valueOf(avRequestUsers.size()))));
                                            refreshMembersSheet("update", avRequestUsers, false, membersDialog);
                                        } else {
                                            avRequestText.setText(getResources().getString(R.string.av_request, "0"));
                                        }
                                        avRequestText.setTag("REQUESTED AV");
                                        if (realm.isInTransaction()) {
                                            realm.cancelTransaction();
                                        }
                                        realm.beginTransaction();
                                        RealmQuery<LiveUserDatum> realmQuery1 = realm.where(LiveUserDatum.class);
                                        realmQuery1.equalTo("roomChannelId", roomChannelId);
                                        realmQuery1.equalTo("raiseHandStatus", "PENDING");
                                        RealmResults<LiveUserDatum> userData = realmQuery1.findAll();
                                        realm.commitTransaction();
                                        if (userData != null && userData.isValid()) {
                                            raisedHandUsers.clear();
                                            raisedHandUsers.addAll(userData);
                                            raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatNumber(String.valueOf(raisedHandUsers.size()))));
                                            refreshMembersSheet("update", raisedHandUsers, false, membersDialog);
                                        } else {
                                            raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatNumber(String.valueOf("00"))));
                                        }
                                    }
                                    if (userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                        raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));
                                        handRaiseStatus = "NO";
                                        showLocalView(raiseHandStatus);
                                        raiseHandLayout.setVisibility(View.GONE);
                                        avRequestText.setVisibility(View.VISIBLE);
                                        setActionButton(getResources().getString(R.string.leave_audio_video), "LEAVE_AUDIO_VIDEO", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), -1);
                                    }
                                }
                            } else if (avStatus.equalsIgnoreCase("ACTIVE")) {
                                // avStatus is unchanged and ACTIVE, so only the share state is
                                // synced. A YES for this user with a screen-share token starts
                                // local sharing with that token, after forcing away any large view
                                // of the same account. For other users, the share is shown if its
                                // uid is mapped.
                                if (isScreenShare.equalsIgnoreCase("NO")) {
                                    System.out.println("Removed from screen share");
                                    updateUserControls(agoraId + "_share_screen", false);
                                    if (isRemoteViewShown && uidByAccount != null && uidByAccount.get(agoraId + "_share_screen") != null) {
                                        int uid = uidByAccount.get(agoraId + "_share_screen");
                                        removeRemoteView(uid, "");
                                    }
                                    if (agoraId != null && agoraId.split("_") != null && agoraId.split("_")[0] != null && agoraId.split("_")[0].equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                        toggleShareScreen("");
                                    }
                                } else if (isScreenShare.equalsIgnoreCase("YES")) {
                                    // This is the only place sharing is started, because every
                                    // other toggleShareScreen call passes an empty token.
                                    if ((userId != null && !userId.isEmpty()) && (agoraId != null && agoraId.split("_") != null) && (channelUserScreenShareToken != null && !channelUserScreenShareToken.isEmpty())
                                            && agoraId.split("_") != null && agoraId.split("_")[0] != null && userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                        if (isRemoteViewShown && uidByAccount != null && uidByAccount.get(agoraId + "_share_screen") != null) {
                                            int uid = uidByAccount.get(agoraId + "_share_screen");
                                            removeRemoteView(uid, "fromLocalScreenShare");
                                        }
                                        toggleShareScreen(channelUserScreenShareToken);
                                    } else {
                                        System.out.println("User screen share added 4");
                                        if (uidByAccount != null && uidByAccount.get(agoraId + "_share_screen") != null) {
                                            int uid = uidByAccount.get(agoraId + "_share_screen");
                                            System.out.println("User screen share added 3");
                                            handleScreenShare(uid, agoraId + "_share_screen");
                                        }
                                    }
                                }
                                System.out.println("Came from add user 3");
                                // The user's own tile comes from showLocalView, so only other
                                // users are re-added.
                                if (!userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                    System.out.println("Came from add user 3-");
                                    handleUserRejoin(agoraId);
                                }
                            }
                        }

                        // After any active-user update, the spectator list is rebuilt from Realm
                        // as every spectator in this channel whose avStatus is not ACTIVE,
                        // replacing the incremental changes above.
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        realm.beginTransaction();
                        RealmQuery<LiveUserDatum> spectatorQuery = realm.where(LiveUserDatum.class);
                        spectatorQuery.equalTo("roomChannelId", roomChannelId);
                        spectatorQuery.equalTo("userJoinAs", "SPECTATOR");
                        spectatorQuery.notEqualTo("avStatus", "ACTIVE");
                        RealmResults<LiveUserDatum> userData = spectatorQuery.findAll();
                        if (userData != null && userData.isValid()) {
                            joinedSpectators.clear();
                            joinedSpectators.addAll(userData);
                            participantCountText.setText(generalHelper.formatNumber(String.valueOf(joinedSpectators.size())));
                            refreshMembersSheet("update", joinedSpectators, false, membersDialog);
                        } else {
                            participantCountText.setText(generalHelper.formatNumber(String.valueOf("00")));
                        }
                        realm.commitTransaction();

                        // A moderator mute aimed at this user selects the mic button, mutes and
                        // disables local audio, marks the local tile and reports
                        // "mute_audio_approved" to the server. This repeats on every event for
                        // this user while the flag stays YES.
                        if (isMuteByModerator.equalsIgnoreCase("YES") && userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                            ImageView mic = findViewById(R.id.audioBtn);
                            mic.setSelected(true);
                            mic.setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
                            if (rtcEngine != null) {
                                rtcEngine.muteLocalAudioStream(mic.isSelected());
                                rtcEngine.enableLocalAudio(!mic.isSelected());
                            }
                            setVideoEnabled(0, mic.isSelected());
                            updateRoomState(roomId, roomChannelId, "mute_audio_approved");
                            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                            generalHelper.showSnackbar(rootView, context.getResources().getString(R.string.moderator_mute));
                        }
                    } else {
                        // An inactive user loses their tile, without clearing caches, and any
                        // large share view mapped to their share-screen account.
                        updateUserControls(agoraId, false);
                        if (isRemoteViewShown && uidByAccount != null && uidByAccount.get(agoraId + "_share_screen") != null) {
                            int uid = uidByAccount.get(agoraId + "_share_screen");
                            removeRemoteView(uid, "");
                        }
                    }
                }
            } else if (update.equalsIgnoreCase("REMOVE")) {
                // REMOVE clears the user's tile together with their uid and name caches, and also
                // a share-screen tile when they are not sharing. Only users found in
                // joinedSpectators have their Realm row deleted.
                updateUserControls(agoraId, true);
                if (isScreenShare.equalsIgnoreCase("NO")) {
                    System.out.println("Removed from screen share");
                    updateUserControls(agoraId + "_share_screen", false);
                    if (isRemoteViewShown && uidByAccount != null && uidByAccount.get(agoraId + "_share_screen") != null) {
                        int uid = uidByAccount.get(agoraId + "_share_screen");
                        removeRemoteView(uid, "");
                    }
                }
                if (!userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                    int index = -1;
                    for (int i = 0; i < joinedSpectators.size(); i++) {
                        if (joinedSpectators.get(i) != null && joinedSpectators.get(i).isValid() && userId.equalsIgnoreCase(joinedSpectators.get(i).getUserId())) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        joinedSpectators.remove(index);
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        realm.beginTransaction();
                        RealmQuery<LiveUserDatum> realmQuery = realm.where(LiveUserDatum.class);
                        realmQuery.equalTo("userId", userId);
                        LiveUserDatum datum = realmQuery.findFirst();
                        if (datum != null) {
                            RealmQuery<LiveUserDatum> realmQuery1 = realm.where(LiveUserDatum.class);
                            realmQuery1.equalTo("userId", userId);
                            datum = realmQuery1.findFirst();
                            datum.deleteFromRealm();
                        }
                        realm.commitTransaction();
                    }
                    participantCountText.setText(generalHelper.formatNumber(String.valueOf(joinedSpectators.size())));
                    refreshMembersSheet("update", joinedSpectators, false, membersDialog);
                    if (allowAvRequests.equalsIgnoreCase("YES")) {
                        // The loop stops at the matching user but also drops invalid rows on the
                        // way; i-- keeps the next element from being skipped. For [invalid, B] it
                        // removes index 0, steps back to -1, and then checks B at index 0.
                        for (int i = 0; i < raisedHandUsers.size(); i++) {
                            if (raisedHandUsers.get(i) != null && raisedHandUsers.get(i).isValid()) {
                                if (userId.equalsIgnoreCase(raisedHandUsers.get(i).getUserId())) {
                                    raisedHandUsers.remove(i);
                                    break;
                                }
                            } else {
                                raisedHandUsers.remove(i);
                                i--;
                            }
                        }
                        raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatNumber(String.valueOf(raisedHandUsers.size()))));
                        refreshMembersSheet("update", raisedHandUsers, false, membersDialog);
                        for (int i = 0; i < avRequestUsers.size(); i++) {
                            if (avRequestUsers.get(i) != null && avRequestUsers.get(i).isValid()) {
                                if (userId.equalsIgnoreCase(avRequestUsers.get(i).getUserId())) {
                                    avRequestUsers.remove(i);
                                    break;
                                }
                            } else {
                                avRequestUsers.remove(i);
                                i--;
                            }
                        }
                        avRequestText.setText(getResources().getString(R.string.av_request, generalHelper.formatNumber(String.valueOf(avRequestUsers.size()))));
                        avRequestText.setTag("REQUESTED AV");
                        refreshMembersSheet("update", avRequestUsers, false, membersDialog);
                    }
                }
                // finish only schedules closing, so the moderator, kick and ban notices below
                // still run for the removed user.
                if (userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                    finish();
                }
                if (isOffAvByModerator.equalsIgnoreCase("YES") && userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                    ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    generalHelper.showSnackbar(rootView, context.getResources().getString(R.string.moderator_off_av));
                }
                if (isKickOff.equalsIgnoreCase("YES") && userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                    // When ParticipantFragment's static handler is set, it receives the notice;
                    // otherwise the notice goes to showSnackbar without a root view.
                    if (ParticipantFragment.roomMessageHandler != null) {
                        ParticipantFragment.roomMessageHandler.onRemovedFromRoom(context.getResources().getString(R.string.moderator_kick));
                    } else {
                        ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                        generalHelper.showSnackbar(null, context.getResources().getString(R.string.moderator_kick));
                    }
                }
                if (isBan.equalsIgnoreCase("YES") && userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                    if (ParticipantFragment.roomMessageHandler != null) {
                        ParticipantFragment.roomMessageHandler.onRemovedFromRoom(context.getResources().getString(R.string.moderator_ban));
                    } else {
                        ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                        generalHelper.showSnackbar(null, context.getResources().getString(R.string.moderator_ban));
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground and resets every parsed field to empty
            // or 0, and userDatum to a new row.
            userDatum = new LiveUserDatum();
            avStatus = "";
            firstName = "";
            lastName = "";
            roomChannelId = "";
            orgName = "";
            thumbUrl = "";
            origUrl = "";
            isActive = "";
            isScreenShare = "";
            userId = "";
            agoraId = "";
            roomId = "";
            raiseHandStatus = "";
            channelUserToken = "";
            userType = "";
            designation = "";
            roomChannelUserId = "";
            isMuteByModerator = "";
            isOffAvByModerator = "";
            isKickOff = "";
            isBan = "";
            channelUserScreenShareToken = "";
            channelStartTime = 0L;
            channelEndTime = 0L;
            channelTokenTime = 0L;
            profileImages = new HashMap<>();
            super.onPreExecute();
        }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
}

    /**
     * Camera encoding for the local stream: 640x360 at 15 fps, standard bitrate, orientation
     * following the device. Screen sharing builds its own configuration in toggleShareScreen.
     */
    private void configureVideoEncoder() {
        if (rtcEngine != null) {
            encoderConfig = new VideoEncoderConfiguration(
                    VideoEncoderConfiguration.VD_640x360,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    VideoEncoderConfiguration.STANDARD_BITRATE,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
            rtcEngine.setVideoEncoderConfiguration(encoderConfig);
        }

    }

    /**
     * The tag is the state key that the A/V button's click listener in initFromBundle matches, and
     * several visibility checks compare it with LEAVE_AUDIO_VIDEO. The title is what
     * joinAgoraChannel reads.
     */
    private void setActionButton(String title, String tag, boolean isClickable, boolean isEnabled, int bgColor, int textColor) {
        avRequestText.setText(title);
        avRequestText.setTag(tag);
        avRequestText.setClickable(isClickable);
        avRequestText.setEnabled(isEnabled);
        avRequestText.setBackgroundColor(bgColor);
        avRequestText.setTextColor(textColor);
    }

    /**
     * Slides the chat view out. 300 ms after the animation ends, it removes currentFragment if a
     * fragment tagged "Live chat fragment" exists, then clears currentFragment. An exception from
     * the removal is printed and currentFragment is still cleared, so the chat can be opened
     * again.
     */
    private void dismissChatFragment(final Fragment fragment) {
        if (fragment != null) {
            final View view = fragment.getView();
            if (view != null) {
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_to_bottom);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (getSupportFragmentManager() != null) {
                                        if (getSupportFragmentManager().findFragmentByTag("Live chat fragment") != null) {
                                            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                currentFragment = null;
                            }
                        }, 300);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(anim);
            }
        }
    }

    /**
     * Fire-and-forget state call with the room and channel ids; apiClient is created if missing. A
     * non-200 status shows the API error, a transport error is ignored, and offline nothing is
     * sent.
     */
    private void updateRoomState(final String roomId, final String roomChannelId, final String endpoint) {
        if (NetworkUtil.isConnected(context)) {
            final BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);

            bodyParameterClass.roomId = roomId;
            bodyParameterClass.roomChannelId = roomChannelId;


            if (apiClient == null) {
                apiClient = StateCallManager.getInstance(context);
            }
            apiClient.requestState(endpoint, bodyParameterClass, new ApiCallback2() {
                @Override
                public void onSuccess(StateCallResponse response) {
                    if (response != null) {
                        if (!response.getStatus().equalsIgnoreCase("200")) {
                            generalHelper.showApiError(activity, context, "" + response.getStatus(), "" + response.getMessage());
                            return;
                        }
                    }
                }

                @Override
                public void onError(String error) {
                }
            });
        }
    }

    /**
     * Always sends roomId and roomChannelId. apiClient must already be set, because unlike
     * updateRoomState this method does not create it. An actionType of "REQUEST" means asking to
     * share; any other value is handled as stopping sharing.
     */
    private void handleRequestResponse(String endpoint, String actionType) {
        if (NetworkUtil.isConnected(context)) {
            final BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);

            bodyParameterClass.roomId = roomId;
            bodyParameterClass.roomChannelId = roomChannelId;

            apiClient.requestState(endpoint, bodyParameterClass, new ApiCallback2() {
                @Override
                public void onSuccess(StateCallResponse response) {
                    if (response != null) {
                        if (response.getStatus().equalsIgnoreCase("200")) {
                            // After a successful request, MODERATED shows the raise-hand layout
                            // and a disabled awaiting-approval button, and ANYONE turns the button
                            // into leave. The visibility test reads the old tag: with avLimit "4",
                            // four tiles and tag SHARE AV, the button is hidden and then retagged
                            // as leave while hidden.
                            if (actionType.equalsIgnoreCase("REQUEST")) {
                                if (audienceMode.equalsIgnoreCase("MODERATED")) {
                                    avRequestText.setVisibility(View.GONE);
                                    System.out.println("Something with log 6");
                                    raiseHandLayout.setVisibility(View.VISIBLE);
                                    setActionButton(getResources().getString(R.string.awaiting_approval),
                                            "AWAITING_APPROVAL",
                                            false, false, getResources().getColor(R.color.color_e2e2e2), getResources().getColor(R.color.color_a5a5a5));

                                } else if (audienceMode.equalsIgnoreCase("ANYONE")) {
                                    if (chatUsers.size() == Integer.parseInt(avLimit)) {
                                        if (!avRequestText.getTag().equals("LEAVE_AUDIO_VIDEO")) {
                                            avRequestText.setVisibility(View.GONE);
                                        } else {
                                            avRequestText.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        avRequestText.setVisibility(View.VISIBLE);
                                    }

                                    raiseHandLayout.setVisibility(View.GONE);
                                    setActionButton(getResources().getString(R.string.leave_audio_video),
                                            "LEAVE_AUDIO_VIDEO", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), Color.WHITE);
                                } else {
                                    avRequestText.setTag("");
                                }
                            } else {
                                // After a successful leave, non-moderators get back the button
                                // that matches audienceMode: ask for MODERATED, with the raise
                                // hand reset, or share for ANYONE. Moderators get the share
                                // button, and everyone sees the no-longer-sharing snackbar.
                                if (!allowAvRequests.equalsIgnoreCase("YES")) {
                                    if (audienceMode.equalsIgnoreCase("MODERATED")) {
                                        avRequestText.setVisibility(View.GONE);
                                        System.out.println("Something with log 7");
                                        raiseHandLayout.setVisibility(View.VISIBLE);
                                        raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));
                                        raiseHandText.setText(activity.getResources().getString(R.string.raise_hand));
                                        raiseHandLayout.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                                        handRaiseStatus = "NO";

                                        setActionButton(getResources().getString(R.string.ask_to_share_av),
                                                "ASK AV", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), Color.WHITE);

                                    } else if (audienceMode.equalsIgnoreCase("ANYONE")) {
                                        if (chatUsers.size() == Integer.parseInt(avLimit)) {
                                            if (!avRequestText.getTag().equals("LEAVE_AUDIO_VIDEO")) {
                                                avRequestText.setVisibility(View.GONE);
                                            } else {
                                                avRequestText.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            avRequestText.setVisibility(View.VISIBLE);
                                        }

                                        raiseHandLayout.setVisibility(View.GONE);
                                        setActionButton(getResources().getString(R.string.share_av),
                                                "SHARE AV", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), Color.WHITE);
                                    } else {
                                        avRequestText.setTag("");
                                    }

                                } else {
                                    setActionButton(getResources().getString(R.string.share_av),
                                            "SHARE AV", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), Color.WHITE);
                                }

                                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(
                                        android.R.id.content)).getChildAt(0);
                                generalHelper.showSnackbar(viewGroup, context.getResources().getString(R.string.you_are_no_longer_sharing_audio_video));
                            }
                        } else {
                            generalHelper.showApiError(activity, context, "" + response.getStatus(), "" + response.getMessage());
                            return;
                        }
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    /**
     * endTime is an absolute time in epoch milliseconds. An end 90,000 ms away starts a 90-second
     * timer that ticks each second; an end already past closes the activity at once.
     */
    private void startCountdown(long endTime) {
        timerLayout.setVisibility(View.VISIBLE);
        long milliLeft = endTime - System.currentTimeMillis();
        if (milliLeft > 0) {
            countDownTimer = new RoomCountdownTimer(milliLeft, 1000);
            countDownTimer.start();
        } else {
            finish();
        }
    }

    /**
     * Resets the shared fields first, and again on every update, so values from a previously
     * loaded user do not carry over. One listener is kept per account, uid and type.
     */
    private void listenToUserInfo(int uid, String userAccount, boolean isUserExist, String type) {
        firstName = "";
        lastName = "";
        thumbPictureUrl = "";
        originalPictureUrl = "";
        organisationName = "";
        designation = "";
        raiseHandStatus = "";

        // screen share accounts carry a suffix after the user id
        if (type.equalsIgnoreCase("screen share")) {
            if (userAccount.split("_") != null && userAccount.split("_")[0] != null && !userAccount.split("_")[0].isEmpty()) {
                userAccount = userAccount.split("_")[0];
            } else {
                userAccount = "";
            }
        }

        System.out.println("Something with firebase userid -- " + userAccount + " -- uid -- " + uid);
        final String agoraId = userAccount;
        //add listener
        DatabaseReference userInfoRef = channelDatabaseRef.child("ROOM").child(generalHelper.getPreference(Utility.EVENT_ID))
                .child(roomId).child(userAccount);
        // The key combines the reference path, uid and type, so one account can have separate
        // listeners per uid and for its screen share. A second call with the same key replaces the
        // old listener instead of stacking another.
        String listenerKey = userInfoRef.toString() + "|" + uid + "|" + type;
        if (userInfoListeners.containsKey(listenerKey)) {
            userInfoRef.removeEventListener(userInfoListeners.remove(listenerKey));
        }
        ValueEventListener userInfoListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                System.out.println("Data snapshot agora = " + snapshot);
                Map snapMap = (Map) snapshot.getValue();
                System.out.println("data snapshot value = " + snapshot.getValue() + " ==");
                if (snapshot.getValue() != null) {
                    firstName = lastName = thumbPictureUrl = originalPictureUrl = organisationName = designation = raiseHandStatus = "";
                    if (snapMap != null) {

                        if (snapMap.containsKey("firstName")) {
                            firstName = (String) snapMap.get("firstName");
                        }

                        if (snapMap.containsKey("lastName")) {
                            lastName = (String) snapMap.get("lastName");
                        }

                        if (snapMap.containsKey("profilePictures")) {
                            Map profilePictures = (Map) snapMap.get("profilePictures");
                            if (profilePictures != null && profilePictures.containsKey("thumb")) {
                                thumbPictureUrl = (String) profilePictures.get("thumb");
                            }

                            if (profilePictures != null && profilePictures.containsKey("orignal")) {
                                originalPictureUrl = (String) profilePictures.get("orignal");
                            }
                        }

                        if (snapMap.containsKey("organisation_name")) {
                            organisationName = (String) snapMap.get("organisation_name");
                        }

                        if (snapMap.containsKey("designation")) {
                            designation = (String) snapMap.get("designation");
                        }

                        if (snapMap.containsKey("raiseHandStatus")) {
                            raiseHandStatus = (String) snapMap.get("raiseHandStatus");
                        }
                    }

                    System.out.println("Data snapshot agora user = " + firstName + " " + lastName);

                    // Joins whichever name parts are present: "Ana" and "Lee" give "Ana Lee",
                    // "Ana" and "" give "Ana", and two empty parts give "".
                    String userName = "";
                    if (!firstName.isEmpty() && !lastName.isEmpty()) {
                        userName = firstName + " " + lastName;
                    } else if (!firstName.isEmpty()) {
                        userName = firstName;
                    } else if (!lastName.isEmpty()) {
                        userName = lastName;
                    }

                    if (type.equalsIgnoreCase("screen share")) {
                        TextView textView = activeUserLayout.findViewById(R.id.tvAttendeeName);
                        textView.setText(userName + "'s " + getResources().getString(R.string.screen));
                    } else {
                        // Profile fields go to the tile for uid, and isUserExist is passed on as
                        // the local-user flag.
                        updateUserInfo(uid, isUserExist, userName, organisationName, designation,
                                thumbPictureUrl, originalPictureUrl, raiseHandStatus);
                    }

                } else {
                    // A missing node means the user left the room. If the account maps to a uid
                    // that isUserInList recognises, the tile and the caches for that account are
                    // removed.
                    if (uidByAccount.containsKey(agoraId)) {
                        int userId = uidByAccount.get(agoraId);
                        if (isUserInList(userId, agoraId)) {
                            updateUserControls(agoraId, true);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        // Both maps are written before the listener is added, so onDestroy finds the reference for
        // every listener it detaches.
        userInfoListeners.put(listenerKey, userInfoListener);
        userInfoRefs.put(listenerKey, userInfoRef);
        userInfoRef.addValueEventListener(userInfoListener);
    }

    /**
     * Only children whose createdAtInFirebaseMilli is at least createdAtMilli belong to this
     * query, so older users produce no events. detachRoomListener builds the same query to remove
     * the listener.
     */
    private void attachRoomListener() {
        roomDatabaseRef.child("ROOM").child(generalHelper.getPreference(Utility.EVENT_ID))
                .child(roomId)
                .orderByChild("createdAtInFirebaseMilli")
                .startAt(createdAtMilli)
                .addChildEventListener(firebaseListener);
    }

    /**
     * Schedules the controls-hiding runnable 3000 ms ahead. It does nothing before initFromBundle
     * has created both.
     */
    private void postDelayedRunnable() {
        if (handler != null && delayedRunnable != null) {
            handler.postDelayed(delayedRunnable, 3000);
        }
    }

    /**
     * Runs on the main thread once its AsyncTask completes. It updates chatUsers and uidToChatUser, then calls
     * updateUserMaps once with the account reduced as below.
     */
    private void updateAgoraUserInfo(final int uid, final String account, final boolean isLocalUser) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {

                // For a local registration, the first entry flagged local gets ownUid and the loop
                // stops. Otherwise each pass builds or reuses the uidToChatUser entry for uid and
                // marks it local when its account prefix matches agoraJoinId's. The loop stops at
                // the chatUsers entry with that uid, after renaming it.
                if (chatUsers != null && chatUsers.size() > 0) {
                    for (int i = 0; i < chatUsers.size(); i++) {
                        if (isLocalUser && chatUsers.get(i).isLocalUser) {
                            chatUsers.get(i).ownUid = uid;
                            System.out.println("User id = updated1 own = " + uid + " User account = " + account + "  === onUserInfoUpdated");
                            break;
                        }
                        UsersChatList mChatInfo;
                        if (uidToChatUser != null && uidToChatUser.containsKey(uid)) {
                            mChatInfo = uidToChatUser.get(uid);
                            System.out.println("User exits in map");
                        } else {
                            mChatInfo = new UsersChatList();
                            System.out.println("User not exits in map");
                        }

                        if (account.split("_")[0].equalsIgnoreCase(agoraJoinId.split("_")[0])) {
                            mChatInfo.ownUid = uid;
                            mChatInfo.isLocalUser = true;
                            System.out.println("Own user2 id - " + uid + " local user = " + true + " User account = " + account.split("_")[0] + " agoraJoinId = " + agoraJoinId);
                        } else {
                            mChatInfo.uid = uid;
                            mChatInfo.isLocalUser = false;
                            System.out.println("Own user3 id - " + uid + " local user = " + false + " User account = " + account.split("_")[0] + " agoraJoinId = " + agoraJoinId);
                        }

                        mChatInfo.userAccountName = account.split("_")[0];
                        uidToChatUser.put(uid, mChatInfo);

                        if (chatUsers.get(i).uid == uid) {
                            chatUsers.get(i).userAccountName = account.split("_")[0];
                            System.out.println("User id = updated2  = " + uid + " User account = " + chatUsers.get(i).userAccountName + "  === onUserInfoUpdated");
                            break;
                        }
                    }
                } else {
                    // With no tiles yet, a single entry is built; here the whole account, not its
                    // prefix, is compared with agoraJoinId's prefix.
                    UsersChatList usersChatList = new UsersChatList();
                    if (account.equalsIgnoreCase(agoraJoinId.split("_")[0])) {
                        usersChatList.ownUid = uid;
                        usersChatList.isLocalUser = true;
                        System.out.println("Own user4 id - " + uid + " local user = true User account = " + account);
                    } else {
                        usersChatList.uid = uid;
                        usersChatList.isLocalUser = false;
                        System.out.println("Own user5 id - " + uid + " local user = false User account = " + account);
                    }

                    String userAccount = account;
                    if (userAccount.contains("_") && !userAccount.contains("_share_screen")) {
                        userAccount = account.split("_")[0];
                    }
                    usersChatList.userAccountName = userAccount;
                    uidToChatUser.put(uid, usersChatList);
                }

                // The same cut as in onLocalUserRegistered: "abc_2" becomes "abc", while
                // share-screen names stay whole so they map to their own uid.
                String userAccount = account;
                if (userAccount.contains("_") && !userAccount.contains("_share_screen")) {
                    userAccount = account.split("_")[0];
                }

                updateUserMaps(uid, userAccount, "updateUserInfo");
            }
        }.execute();

    }

    /**
     * The live-broadcasting profile is what lets setupLocalVideo switch between broadcaster and
     * audience roles. A creation failure is rethrown as RuntimeException, ending the activity;
     * otherwise the encoder is configured before joining.
     */
    private void initRtcEngine() {
        try {
            rtcEngine = RtcEngine.create(getBaseContext(), Utility.agoraAppID(), rtcEventHandler);
            rtcEngine.setChannelProfile(io.agora.rtc.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error" + Log.getStackTraceString(e));
        }

        configureVideoEncoder();
        joinAgoraChannel(agoraJoinId, agoraToken, agoraChannelName);
    }

    /**
     * Binds every view field and click handler. initFromBundle and the countdown use these fields,
     * so this must run before them.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(roomTitle);
        activeUserLayout = (RelativeLayout) findViewById(R.id.video_view_container);
        participantCountText = findViewById(R.id.tvLoungSpectators);
        timerLayout = findViewById(R.id.relTimer);
        controlsLayout = findViewById(R.id.allContrls);
        timerText = findViewById(R.id.tvTimer);
        welcomeText = findViewById(R.id.tvWelcomeText);
        spectatorIcon = findViewById(R.id.ivSpectator);
        raiseHandRequestText = findViewById(R.id.tvRaiseHandRequest);
        raiseHandText = findViewById(R.id.tvRaiseHand);
        raiseHandIcon = findViewById(R.id.ivRaiseHandBottom);
        bottomLayout2 = findViewById(R.id.linearSpectator);
        handsLayout = findViewById(R.id.linearRaiseHand);
        raiseHandLayout = findViewById(R.id.linearRaiseHandBottom);
        avRequestText = findViewById(R.id.tvShareAv);
        liveChatText = findViewById(R.id.tvLiveChat);
        noUserLayout = findViewById(R.id.linNoUser);
        newMessageIcon = findViewById(R.id.ivNewMessage);
        liveChatLayout = findViewById(R.id.relLiveChat);
        activeUserLayout.setVisibility(View.GONE);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScroll);
        noUsersLayout = findViewById(R.id.relNoUsers);
        avLayout = findViewById(R.id.linBottomButton);
        emptyImage = findViewById(R.id.imgEmpty);
        emptyText = findViewById(R.id.txtEmpty);
        emptyLayout = findViewById(R.id.lin_no_search_result_found);
        progressBar = findViewById(R.id.progressBar);
        membersGrid = findViewById(R.id.recycleAgoraMembers);
        ImageView shareAvButton = findViewById(R.id.shareVideoBtn);
        shareAvButton.setColorFilter(getResources().getColor(android.R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
        welcomeText.setText(getResources().getString(R.string.welcome_to, roomTitle));
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
        avRequestText.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        raiseHandLayout.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        liveChatText.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        participantCountText.setTextColor(Color.WHITE);
        raiseHandRequestText.setTextColor(Color.WHITE);
        spectatorIcon.setColorFilter(Color.WHITE);
        callControlsAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up_fast);
        controlsAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down_fast);
        // The arrow closes an open chat first and leaves the activity only when no chat is open.
        toolbar.setNavigationOnClickListener(view -> {
            if (currentFragment != null) {
                hideFragment();
            } else {
                finish();
            }
        });
        activeUserLayout.setOnClickListener(view -> {
            triggerFakeClick();
        });
        // The spectator row is disabled while the sheet opens, and ReenableSpectatorClickRunnable
        // is posted 2000 ms later with this activity.
        bottomLayout2.setOnClickListener(v -> {
            bottomLayout2.setClickable(false);
            bottomLayout2.setEnabled(false);
            showMembersSheet(this, this, "SPECTATOR_LIST", allowAvRequests, joinedSpectators, false);

            new Handler().postDelayed(new ReenableSpectatorClickRunnable(this), 2000);
        });
        liveChatLayout.setOnClickListener(view -> {
            if (currentFragment == null) {
                showLiveChat(roomId, roomChannelId, allowAvRequests);
            }
        });
        participantCountText.setTypeface(typeface);
        avRequestText.setTypeface(typeface);
        liveChatText.setTypeface(typeface);
        emptyText.setTypeface(typeface);
        raiseHandRequestText.setTypeface(typeface);
        // Moderators open the raised-hands list. Other users can toggle their own hand only as a
        // SPECTATOR: YES sends OFF, and any other value sends ON.
        raiseHandLayout.setOnClickListener(view -> {
            if (allowAvRequests.equalsIgnoreCase("YES")) {
                showMembersSheet(this, this, "RAISE_HAND_LIST", allowAvRequests, raisedHandUsers, false);
            } else {
                if (pendingUser.equalsIgnoreCase("SPECTATOR")) {
                    if (handRaiseStatus.equalsIgnoreCase("YES")) {
                        raiseHand(roomId, roomChannelId, "OFF");
                    } else {
                        raiseHand(roomId, roomChannelId, "ON");
                    }
                }
            }
        });
    }

    /**
     * The grid is touched only when there are tiles.
     */
    private void setVideoEnabled(int user, boolean enabled) {
        if (chatUsers.size() > 0) {
            membersGrid.setVideoEnabled(user, enabled);
        }
    }

    /**
     * Stops rendering uid, removes its tile (and its caches when showControls is true) and
     * recomputes priorities; isLocal is not used.
     */
    private void showUserVideo(int uid, String account, boolean isLocal, boolean showControls) {
        setupRemoteVideo(uid, false);
        removeChatUser(uid, account, showControls);
        updateRemoteUserPriorities();
    }

    /**
     * Removes the tile for an account. The account is cut as in onLocalUserRegistered, so "abc_2"
     * becomes "abc". Its uid comes from uidByAccount checked against chatUsersById, or else from a
     * scan of chatUsers by name. showControls is passed on as the flag that also clears the uid
     * and name caches.
     */
    private void updateUserControls(String account, boolean showControls) {
        String accountName = "";
        // screen share accounts keep their suffix, others are cut at the first underscore
        if (account.contains("_") && !account.contains("_share_screen")) {
            accountName = account.split("_")[0];
        } else {
            accountName = account;
        }
        int uid = -1;
        boolean found = false;
        boolean locallyJoined = false;
        int prevUid = -1;
        if (uidByAccount != null && uidByAccount.containsKey(accountName)) {
            prevUid = uidByAccount.get(accountName);
        }

        if (prevUid != -1 && chatUsersById != null && chatUsersById.get(prevUid) != null) {
            UsersChatList value = chatUsersById.get(prevUid);

            if (value != null && value.userAccountName != null && value.userAccountName.equalsIgnoreCase(accountName)) {
                found = true;

                if (value.isLocalUser) {
                    uid = value.ownUid;
                    locallyJoined = true;
                } else {
                    uid = value.uid;
                }
            }
        } else if (chatUsers != null && chatUsers.size() > 0) {
            for (UsersChatList value : chatUsers) {
                if (value == null || value.userAccountName == null) {
                    continue;
                }


                if (value.userAccountName.equalsIgnoreCase(accountName)) {
                    found = true;

                    if (value.isLocalUser) {
                        uid = value.ownUid;
                        locallyJoined = true;
                    } else {
                        uid = value.uid;
                    }

                    break;
                }
            }
        }

        // No tile was found by name. If the name still maps to a uid, that uid is removed anyway,
        // but only when the caches are being cleared too.
        if (uid == -1 || !found) {
            if (prevUid > -1 && showControls) {
                showUserVideo(prevUid, accountName, generalHelper.getPreference(Utility.ACCOUNT_KEY).equalsIgnoreCase(accountName), showControls);
            }

            return;
        }

        // The local tile is keyed 0 in chatUsersById. When the mapped uid was above 0, the A/V
        // button is reset to the choice that allowAvRequests and audienceMode permit.
        if (locallyJoined) {
            uid = 0;

            if (prevUid > 0) {
                if (allowAvRequests.equalsIgnoreCase("YES")) {
                    setActionButton(getResources().getString(R.string.share_av), "SHARE AV", true, true,
                            Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), -1);
                } else {
                    if (audienceMode.equalsIgnoreCase("MODERATED")) {
                        avRequestText.setVisibility(View.GONE);
                        System.out.println("Something with log 1");
                        raiseHandLayout.setVisibility(View.VISIBLE);
                        raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));
                        raiseHandText.setText(activity.getResources().getString(R.string.raise_hand));
                        raiseHandLayout.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                        handRaiseStatus = "NO";
                        setActionButton(getResources().getString(R.string.ask_to_share_av), "ASK AV", true, true,
                                Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), -1);
                    } else if (audienceMode.equalsIgnoreCase("ANYONE")) {
                        // With avLimit "4" and four tiles, the button is hidden unless it is
                        // already the leave button.
                        if (chatUsers.size() == Integer.parseInt(avLimit) && !avRequestText.getTag().equals("LEAVE_AUDIO_VIDEO")) {
                            avRequestText.setVisibility(View.GONE);
                        } else {
                            avRequestText.setVisibility(View.VISIBLE);
                        }

                        raiseHandLayout.setVisibility(View.GONE);
                        setActionButton(getResources().getString(R.string.share_av), "SHARE AV", true, true,
                                Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), -1);
                    } else {
                        avRequestText.setTag("");
                    }
                }
            }
        }

        showUserVideo(uid, "", locallyJoined, showControls);
    }

    private void setUserAudioEnabled(int user, boolean enabled) {
        if (chatUsers.size() > 0)
            membersGrid.setUserAudioEnabled(user, enabled);
    }

    private void setUserVideoMuted(int user, boolean enabled, boolean show) {
        if (chatUsers.size() > 0)
            membersGrid.setUserVideoMuted(user, enabled, show);
    }

    /**
     * Must build the same path, order and start value as attachRoomListener, because removal
     * matches the query the listener was added to.
     */
    private void detachRoomListener() {
        roomDatabaseRef.child("ROOM")
                .child(generalHelper.getPreference(Utility.EVENT_ID))
                .child(roomId)
                .orderByChild("createdAtInFirebaseMilli")
                .startAt(createdAtMilli)
                .removeEventListener(firebaseListener);
    }

    /**
     * The keyboard is hidden first and the chat is dismissed 300 ms later.
     */
    public void hideFragment() {
        generalHelper.hideKeyboard(activity);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentFragment != null) {
                    dismissChatFragment(currentFragment);
                }
            }
        }, 300);
    }

    /**
     * A canvas with a null view detaches rendering. showSelf clears the local view and hides the
     * controls; otherwise the view for uid is cleared.
     */
    protected void setupRemoteVideo(int uid, boolean showSelf) {

        if (rtcEngine != null) {
            if (showSelf) {
                controlsLayout.setVisibility(View.GONE);
                rtcEngine.setupLocalVideo(null);
            } else {
                rtcEngine.setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            }
        }
    }

    /**
     * uid-keyed entries are removed only for a uid of 0 or above, and the name-keyed entry only
     * for a non-empty name, so each map is cleaned on its own.
     */
    public void removeUserCache(int uid, String userName) {
        if (uid >= 0) {
            if (uidToChatUser != null && uidToChatUser.containsKey(uid)) {
                uidToChatUser.remove(uid);
            }

            if (uidToAccount != null && uidToAccount.containsKey(uid)) {
                uidToAccount.remove(uid);
            }
        }

        if (userName != null && !userName.isEmpty()) {
            if (uidByAccount != null && uidByAccount.containsKey(userName)) {
                uidByAccount.remove(userName);
            }
        }
    }

    /**
     * Sizes the large view and places the tile grid next to it. In portrait, a height of 1500
     * gives maxVisibleUsers 500 and a view 1000 high at the top, with the grid below. In landscape
     * the second argument is the width: 2100 gives landscapeHeight 700 and a 1400-wide view at the
     * start, with the grid after it. The values are computed once and reused while nonzero.
     */
    public void layoutVideoGrid(int height, int third, boolean landScape) {
        RelativeLayout.LayoutParams videoLayoutParms;

        RelativeLayout.LayoutParams videoGridParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout relVideoGrids = findViewById(R.id.relVideoGrids);
        if (!landScape) {
            // it is portrait mode
            if (maxVisibleUsers == 0 || portraitRemainingHeight == 0) {
                maxVisibleUsers = height / 3;
                portraitRemainingHeight = height - maxVisibleUsers;
            }
            System.out.println("Orientation  = Portrait Total height = " + height + "  third height = " + maxVisibleUsers + "  remaining portion = " + portraitRemainingHeight);
            videoLayoutParms =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, portraitRemainingHeight);
            videoLayoutParms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            activeUserLayout.setLayoutParams(videoLayoutParms);
            if (activeRemoteUser != null && activeRemoteUser.surfaceView != null) {
                // A view can have only one parent, so the surface is detached before it is added
                // again at index 0, where removeRemoteView expects it.
                removeSurfaceView(activeRemoteUser.surfaceView);
                activeUserLayout.addView(activeRemoteUser.surfaceView, 0, activeUserLayout.getLayoutParams());
            }


            videoGridParams.addRule(RelativeLayout.BELOW, R.id.video_view_container);
        } else {
            // it is lanscape

            if (landscapeHeight == 0 || landscapeRemainingWidth == 0) {
                landscapeHeight = third / 3;
                landscapeRemainingWidth = third - landscapeHeight;
            }
            System.out.println("Orientation = lanscape Total height = " + height + "  third height = " + landscapeHeight + "  remaining portion = " + landscapeRemainingWidth);

            videoLayoutParms =
                    new RelativeLayout.LayoutParams(landscapeRemainingWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            videoLayoutParms.addRule(RelativeLayout.ALIGN_PARENT_START);
            activeUserLayout.setLayoutParams(videoLayoutParms);
            if (activeRemoteUser != null && activeRemoteUser.surfaceView != null) {
                removeSurfaceView(activeRemoteUser.surfaceView);
                activeUserLayout.addView(activeRemoteUser.surfaceView, 0, activeUserLayout.getLayoutParams());

            }
            videoGridParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            videoGridParams.addRule(RelativeLayout.END_OF, R.id.video_view_container);
        }
        relVideoGrids.setLayoutParams(videoGridParams);
    }

    /**
     * Ignored while the chat is open. A CHAT_ADD response whose roomId and roomChannelId are
     * non-empty and match this room shows the new-message icon.
     */
    @Override
    public void onMessage(JSONObject message, String channelName) {
        if (currentFragment != null) {
            return;
        }
        if (message == null || message.length() == 0) {
            return;
        }

        if (!message.has("response")) {
            return;
        }

        try {
            JSONObject response = message.getJSONObject("response");
            if (channelName.equalsIgnoreCase("CHAT_ADD")) {
                String incomingChatRoomId = "";
                String incomingRoomChannelId = "";
                if (response.has("roomId")) {
                    incomingChatRoomId = response.getString("roomId");
                }
                if (response.has("roomChannelId")) {
                    incomingRoomChannelId = response.getString("roomChannelId");
                }
                if (!incomingChatRoomId.isEmpty() && !roomId.isEmpty() && roomId.equals(incomingChatRoomId) && !incomingRoomChannelId.isEmpty() && !roomChannelId.isEmpty() && roomChannelId.equals(incomingRoomChannelId)) {
                    setOverlayVisible(true);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One-shot layout listener. After the next layout it reads the scroll view's size and re-lays
     * out the grid only when joinedUserCount and localUid are nonzero, passing those two as the
     * last arguments.
     */
    public void listenForLayoutChanges() {
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int viewHeight = scrollView.getHeight();
                int viewWidth = scrollView.getWidth();
                if (joinedUserCount != 0 && localUid != 0) {
                    refreshVideoLayout(viewWidth, viewHeight, joinedUserCount, localUid);
                }
            }
        });
    }

    /**
     * After 2500 ms, re-adds a tile for another user whose account prefix is mapped to a uid in
     * uidByAccount but has no tile. agoraJoinId is captured at call time and compared by prefix to
     * skip the local user. The new tile takes its account name from uidToAccount, and it gets a
     * profile listener when the name stored in uidToChatUser differs from accountName.
     */
    public void handleUserRejoin(final String accountName) {

        final String joinId = agoraJoinId;
        System.out.println("USer again added " + accountName + " Global join id = " + joinId);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (accountName != null && !accountName.isEmpty() && accountName.split("_")[0] != null) {

                    if (joinId != null && !joinId.isEmpty() && joinId.split("_")[0] != null && !joinId.split("_")[0].equalsIgnoreCase(accountName.split("_")[0])) {

                        final int userUid;

                        if (uidByAccount != null && uidByAccount.containsKey(accountName.split("_")[0]) && uidByAccount.get(accountName.split("_")[0]) != null) {

                            userUid = uidByAccount.get(accountName.split("_")[0]);

                            // An empty account makes isUserInList check only chatUsersById, that
                            // is, whether the uid has a tile.
                            if (!isUserInList(userUid, "")) {

                                System.out.println("USer again added with " + accountName.split("_")[0]);

                                showRemoteView(userUid);

                                if (uidToAccount != null && !uidToAccount.isEmpty() && uidToAccount.containsKey(userUid)) {
                                    updateUserMaps(userUid, uidToAccount.get(userUid), "onUserJoined");
                                }

                                if (uidToChatUser != null && uidToChatUser.containsKey(userUid)) {

                                    UsersChatList chatUser = uidToChatUser.get(userUid);

                                    if (chatUser != null && chatUser.userAccountName != null && !accountName.equalsIgnoreCase(chatUser.userAccountName)) {
                                        listenToUserInfo(userUid, chatUser.userAccountName, false, "");
                                    }
                                }

                            } else {
                                System.out.println("USer again not added with " + accountName.split("_")[0]);
                            }
                        }
                    }
                }
            }
        }, 2500);
    }

    /**
     * Adds, updates or removes the tile for uid. An existing tile first takes any waiting mute
     * states, then is removed (isUserLeft) or gets the new surface. A new tile is created only
     * with a surface and when the user is not leaving; without a waiting video state it starts as
     * video-muted. Afterwards the A/V button visibility is recomputed against avLimit.
     */
    public void updateUserVideo(int uid, SurfaceView surface, boolean isLocalUser, boolean isUserLeft, String raiseHandStatus) {

        UsersChatList userChat = null;

        // For an existing tile, waiting mute states are applied and consumed even when the tile is
        // about to be removed.
        if (chatUsersById != null && chatUsersById.size() > 0 && chatUsersById.get(uid) != null) {
            System.out.println("User id = " + uid + "  --- outside loop");
            userChat = chatUsersById.get(uid);

            if (userChat != null) {

                System.out.println("Size of videoMuteStackBeforeJoin11 = " + pendingVideoMute.size());
                System.out.println("Size of audioMuteStackBeforeJoin11 = " + audioMuteBeforeJoin.size());

                if (pendingVideoMute != null && pendingVideoMute.size() > 0 && pendingVideoMute.get(uid) != null) {
                    userChat.isVideoMute = pendingVideoMute.get(uid);
                    System.out.println("Size of videoMuteStackBeforeJoin uid44 = " + uid + " value = " + pendingVideoMute.get(uid));

                    pendingVideoMute.remove(uid);
                }

                if (audioMuteBeforeJoin != null && audioMuteBeforeJoin.size() > 0 && audioMuteBeforeJoin.get(uid) != null) {
                    userChat.isAudioMute = audioMuteBeforeJoin.get(uid);
                    System.out.println("Size of audioMuteStackBeforeJoin uid44 = " + uid + " value = " + audioMuteBeforeJoin.get(uid));

                    audioMuteBeforeJoin.remove(uid);
                }

                System.out.println("Size of videoMuteStackBeforeJoin22 = " + pendingVideoMute.size());
                System.out.println("Size of audioMuteStackBeforeJoin22 = " + audioMuteBeforeJoin.size());

                int position = chatUsers.indexOf(userChat);

                if (isUserLeft) {
                    if (chatUsers.size() > 0 && chatUsers.get(position) != null) {
                        chatUsers.remove(position);
                        chatUsersById.remove(uid);
                    }
                } else {
                    if (chatUsers.size() > 0 && chatUsers.get(position) != null && surface != null) {
                        chatUsers.get(position).surfaceView = surface;
                        chatUsersById.put(uid, chatUsers.get(position));
                    }
                }
            }

        } else {
            // A missing surface, or a leaving user with no tile, changes nothing here.
            if (!isUserLeft && surface != null) {

                if (chatUsersById.get(uid) != null) {
                    userChat = chatUsersById.get(uid);
                } else {
                    userChat = new UsersChatList();
                }

                userChat.uid = uid;
                userChat.surfaceView = surface;
                userChat.isLocalUser = isLocalUser;

                System.out.println("Size of videoMuteStackBeforeJoin33 = " + pendingVideoMute.size());
                System.out.println("Size of audioMuteStackBeforeJoin33 = " + audioMuteBeforeJoin.size());

                if (pendingVideoMute != null && pendingVideoMute.size() > 0 && pendingVideoMute.get(uid) != null) {
                    userChat.isVideoMute = pendingVideoMute.get(uid);
                    System.out.println("Size of videoMuteStackBeforeJoin uid66 = " + uid + " value = " + pendingVideoMute.get(uid));

                    pendingVideoMute.remove(uid);
                } else {
                    // The tile counts as camera off until the engine reports a video state for
                    // this uid.
                    userChat.isVideoMute = true;
                }

                if (audioMuteBeforeJoin != null && audioMuteBeforeJoin.size() > 0 && audioMuteBeforeJoin.get(uid) != null) {
                    userChat.isAudioMute = audioMuteBeforeJoin.get(uid);
                    System.out.println("Size of audioMuteStackBeforeJoin uid66 = " + uid + " value = " + audioMuteBeforeJoin.get(uid));

                    audioMuteBeforeJoin.remove(uid);
                }

                System.out.println("Size of videoMuteStackBeforeJoin55 = " + pendingVideoMute.size());
                System.out.println("Size of audioMuteStackBeforeJoin55 = " + audioMuteBeforeJoin.size());

                // A name that updateUserMaps already mapped to this uid is copied onto the new
                // tile.
                if (uidToAccount != null && !uidToAccount.isEmpty() && uidToAccount.containsKey(uid) && uidToAccount.get(uid) != null) {
                    userChat.userAccountName = uidToAccount.get(uid);
                }

                // The local tile takes its name, company and pictures from preferences and its
                // account from agoraJoinId's prefix, and the engine's local video follows the
                // video button's selected state.
                if (isLocalUser) {
                    System.out.println("Own user1 id - " + uid + " local user = true");

                    ImageView videoButton = findViewById(R.id.videoBtn);
                    videoButton.setSelected(userChat.isVideoMute);
                    videoButton.setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
                    userChat.userAccountName = agoraJoinId.split("_")[0];

                    userChat.name = generalHelper.getPreference(Utility.FIRST_NAME) + " " + generalHelper.getPreference(Utility.LAST_NAME);
                    userChat.company = generalHelper.getPreference(Utility.ORGANISATION_NAME);
                    userChat.designation = generalHelper.getPreference(Utility.DESIGNATION);
                    userChat.profileThumb = generalHelper.getPreference(Utility.PROFILE_THUMB);
                    userChat.profileOrignal = generalHelper.getPreference(Utility.PROFILE_ORIGINAL);
                    userChat.raiseHandStatus = raiseHandStatus;

                    if (rtcEngine != null) {
                        rtcEngine.muteLocalVideoStream(videoButton.isSelected());
                        rtcEngine.enableLocalVideo(!videoButton.isSelected());
                    }
                }

                // Share-screen tiles go to the front, so they come first in the grid and in the
                // priority pass.
                if (userChat.userAccountName != null && userChat.userAccountName.contains("_share_screen")) {
                    userChat.isScreenShare = 1;
                    chatUsers.add(0, userChat);
                } else {
                    userChat.isScreenShare = 0;
                    chatUsers.add(userChat);
                }

                chatUsersById.put(uid, userChat);
            }
        }

        // With avLimit "4", four tiles hide the button unless it is the leave button; three tiles
        // show it for ANYONE or for the leave button and hide it otherwise.
        if (chatUsers.size() == Integer.parseInt(avLimit)) {
            if (avRequestText.getTag().equals("LEAVE_AUDIO_VIDEO")) {
                avRequestText.setVisibility(View.VISIBLE);
            } else {
                avRequestText.setVisibility(View.GONE);
            }
        } else {
            if (audienceMode.equalsIgnoreCase("ANYONE") || avRequestText.getTag().equals("LEAVE_AUDIO_VIDEO")) {
                avRequestText.setVisibility(View.VISIBLE);
            } else {
                avRequestText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With the large view shown, the grid gets the cached share of the screen: maxVisibleUsers in
     * portrait or landscapeHeight in landscape. Otherwise it gets the full height passed in. left
     * and top are passed on unchanged.
     */
    public void refreshVideoLayout(int width, int height, int left, int top) {

        if (isRemoteViewShown) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                System.out.println("Activity recycler view height = " + maxVisibleUsers);
                membersGrid.setupVideoViews(this, context, chatUsers, chatUsersById, isConnected, maxVisibleUsers, width, left, top, allowAvRequests, isRemoteViewShown);
            } else {
                // Landscape
                System.out.println("Activity recycler view height = " + landscapeHeight);
                membersGrid.setupVideoViews(this, context, chatUsers, chatUsersById, isConnected, landscapeHeight, width, left, top, allowAvRequests, isRemoteViewShown);
            }
        } else {
            System.out.println("Activity recycler view height = " + height);
            membersGrid.setupVideoViews(this, context, chatUsers, chatUsersById, isConnected, height, width, left, top, allowAvRequests, isRemoteViewShown);
        }
    }

    /**
     * Routes taps on the large view to the relFakeToClick handler, which toggles the call
     * controls.
     */
    public void triggerFakeClick() {
        findViewById(R.id.relFakeToClick).performClick();
    }

    /**
     * Replaces the chat container's content. The tag "Live chat fragment" is what
     * dismissChatFragment looks up before removing it.
     */
    public void showLiveChat(String parentInfo, String parentName, String userTags) {

        currentFragment = LiveChatFragment.newInstance(roomTitle, "BreakoutRoomConferenceActivity", parentInfo, parentName, userTags);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_out_from_bottom, R.anim.slide_in_to_bottom);
        fragmentTransaction.replace(R.id.frmLiveChatContainer, currentFragment, "Live chat fragment").commit();
    }

    /**
     * Posted to the UI thread so it can be called from any thread; visibility changes only when it
     * differs.
     */
    public void setOverlayVisible(boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    if (newMessageIcon.getVisibility() == View.GONE) {
                        newMessageIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (newMessageIcon.getVisibility() == View.VISIBLE) {
                        newMessageIcon.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Builds a new sheet on each call, keeping it in membersDialog and its adapter in dialogHelper
     * for refreshMembersSheet. type picks the header. An empty or null list shows the no-attendee
     * view and leaves dialogHelper null. The adapter gets the tile count and the parsed avLimit.
     */
    public void showMembersSheet(Activity activity, Context context, String type, String lastSelectedId, List<LiveUserDatum> liveUsersList, boolean isLiveSession) {

        View view = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_members, null);

        membersDialog = new BottomSheetDialog(context);
        membersDialog.setContentView(view);

        ImageView imgClose = view.findViewById(R.id.imgClose);

        attendeeList = view.findViewById(R.id.relMembers);

        TextView tvHeader = view.findViewById(R.id.tvHeader);
        LinearLayout linearLayout = view.findViewById(R.id.linearNoAttendee);
        LinearLayout lnHeader = view.findViewById(R.id.lnHeader);

        if (type.equalsIgnoreCase("SPECTATOR_LIST")) {
            // Spectators list
            tvHeader.setText(activity.getResources().getString(R.string.people_spectating));
        } else if (type.equalsIgnoreCase("RAISE_HAND_LIST")) {
            // Raised list
            tvHeader.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatNumber(String.valueOf(liveUsersList.size()))));
        } else if (type.equalsIgnoreCase("AV_LIST")) {
            // A/V request list
            tvHeader.setText(activity.getResources().getString(R.string.av_request_title));
        } else if (type.equalsIgnoreCase("SINGLE_USER_THREE_DOT")) {
            // User details
            tvHeader.setText(activity.getResources().getString(R.string.details));
        }

        attendeeList.setLayoutManager(new LinearLayoutManager(context));
        tvHeader.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));

        dialogHelper = null;

        if (liveUsersList != null && !liveUsersList.isEmpty()) {
            attendeeList.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);

            dialogHelper = new MembersAdapter(attendeeList, activity, context, type, lastSelectedId, liveUsersList, isLiveSession, membersDialog, chatUsers.size(), Integer.parseInt(avLimit), lnHeader);
            attendeeList.setAdapter(dialogHelper);

        } else {
            attendeeList.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
        }

        imgClose.setOnClickListener(view1 -> membersDialog.dismiss());

        membersDialog.show();
    }

    /**
     * On Android 8.0 and newer a service that runs in the foreground is started with
     * startForegroundService; older versions use startService. Failures are only printed.
     */
    public void startForegroundCall() {
        try {
            Intent serviceIntent = new Intent(this, ForegroundService.class);
            serviceIntent.putExtra("inputExtra", "OnGoing Call");
            serviceIntent.putExtra("serviceStartedFor", "BreakoutRooms");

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
     * True when uid has a tile, or when a non-empty userAccount equals the name of some
     * uidToChatUser entry exactly; unlike most name comparisons here, this one is case-sensitive.
     * It walks a copy of the map.
     */
    public boolean isUserInList(int uid, String userAccount) {

        if (chatUsersById != null && chatUsersById.size() > 0 && chatUsersById.get(uid) != null) {
            return true;
        } else {
            if (userAccount != null && !userAccount.isEmpty() && uidToChatUser != null && uidToChatUser.size() > 0) {

                HashMap<Integer, UsersChatList> chatUserListCopy = new HashMap<>(uidToChatUser);
                Iterator<Integer> itr = chatUserListCopy.keySet().iterator();

                // Every entry with a user is compared
                while (itr.hasNext()) {
                    int userId = itr.next();

                    if (chatUserListCopy.get(userId) != null) {
                        UsersChatList chatUserDetails = chatUserListCopy.get(userId);

                        if (chatUserDetails != null && chatUserDetails.userAccountName != null && !chatUserDetails.userAccountName.isEmpty() && userAccount != null && !userAccount.isEmpty() && chatUserDetails.userAccountName.equals(userAccount)) {
                            System.out.println("User is if " + chatUserDetails.userAccountName);
                            return true;
                        } else {
                            System.out.println("User is else " + chatUserDetails.userAccountName);
                            continue;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Stops the service started by startForegroundCall; failures are only printed.
     */
    public void stopForegroundCall() {
        try {
            stopService(new Intent(getBaseContext(), ForegroundService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing permission triggers a request for all three in PERMISSIONS with the given code,
     * and false is returned at once, before the user answers.
     */
    public boolean checkPermission(String permission, int permissionCode) {
        Log.i(TAG, "checkSelfPermission " + permission + " " + permissionCode);
        if (ContextCompat.checkSelfPermission(BreakoutRoomConferenceActivity.this,
                permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BreakoutRoomConferenceActivity.this,
                    PERMISSIONS, permissionCode);
            return false;
        }

        return true;
    }

    /**
     * The parent is cast to RelativeLayout, so a surface in any other kind of parent makes the
     * cast throw ClassCastException.
     */
    public void removeSurfaceView(SurfaceView surfaceView) {

        if (surfaceView != null) {

            ViewParent viewParent = surfaceView.getParent();

            if (viewParent != null) {
                // surface already added - remove it
                ((RelativeLayout) viewParent).removeView(surfaceView);
            }
        }
    }

    /**
     * Passes profile data to the grid only when there are tiles.
     */
    public void updateUserInfo(int uid, boolean isLocalUser, String name, String company, String designation, String profileThumb, String profileOriginal, String raiseHandStatus) {
        updatedPosition = -1;

        if (chatUsers != null && chatUsers.size() > 0) {
            if (membersGrid != null) {
                membersGrid.updateUserDetails(isLocalUser, uid, name, company, designation, profileThumb, profileOriginal, raiseHandStatus);
            }
        }

        // The container update may set the position of the tile to refresh
        if (updatedPosition != -1) {
            membersGrid.refreshItem(updatedPosition);
        }
    }

    /**
     * A selected button or an empty token stops sharing, but only while isScreenSharing is true.
     * Otherwise the button is selected and sharing starts with the token under this user's account
     * plus "_share_screen". For example, "" while not sharing changes nothing except the button's
     * clickability, which is restored in every case.
     */
    public void toggleShareScreen(String screenShareToken) {

        ImageView shareScreenButton = findViewById(R.id.shareVideoBtn);

        if (shareScreenButton.isSelected() || screenShareToken.isEmpty()) {
            if (isScreenSharing) {
                shareScreenButton.setSelected(false);
                shareScreenButton.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                agoraManager.stop(getApplicationContext());
                isScreenSharing = false;
            }
        } else {
            shareScreenButton.setSelected(true);
            shareScreenButton.setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);

            boolean hasCutout = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Cutouts can only be queried from Android 9 on, so older devices count as having
                // none.
                DisplayCutout cutout =
                        getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                if (cutout != null) {
                    hasCutout = true;
                }
            }

            // Encoding uses the display's pixel size, so a 1080x2340 display streams at 1080 wide
            // and 2340 high, at 15 fps.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;

            VideoEncoderConfiguration.VideoDimensions videoDimensions = new VideoEncoderConfiguration.VideoDimensions(screenWidth, screenHeight);
            VideoEncoderConfiguration encoderConfigurationScreen = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, VideoEncoderConfiguration.STANDARD_BITRATE, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
            agoraManager.start(getApplicationContext(), Utility.agoraAppID(), screenShareToken, agoraChannelName, agoraJoinId + "_share_screen", 2, encoderConfigurationScreen, hasCutout);
            isScreenSharing = true;
        }

        findViewById(R.id.shareVideoBtn).setClickable(true);
    }

    /**
     * Only type "update" does anything. The sheet adapter is notified, and the given dialog is
     * dismissed when the list is null or empty, or for a live session.
     */
    public void refreshMembersSheet(String type, List<LiveUserDatum> liveUsersList, boolean isLiveSession, BottomSheetDialog membersDialog) {

        if (type.equalsIgnoreCase("update")) {

            // Update members inside the bottom sheet

            if (dialogHelper != null && liveUsersList != null) {
                dialogHelper.notifyDataSetChanged();
            }

            if (liveUsersList != null) {
                if (liveUsersList.isEmpty()) {
                    if (membersDialog != null) {
                        membersDialog.dismiss();
                    }
                }
            } else if (membersDialog != null) {
                membersDialog.dismiss();
            }

            if (isLiveSession) {
                if (membersDialog != null) {
                    membersDialog.dismiss();
                }
            }
        }
    }

    /**
     * Runs on the main thread once its AsyncTask completes. event must not be null, or equals throws.
     * "onUserJoined" only sets the account name on the first chat user with a matching uid. Any
     * other event updates both maps so one name maps to one uid and one uid to one name.
     */
    public void updateUserMaps(int uid, String accountName, String event) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // onUserJoined only renames an existing tile; other events rebuild both maps.
                // Starting from {5:"a"} and {"a":5}, (7,"a") moves "a" to 7 and drops 5, leaving
                // {7:"a"} and {"a":7}. From the same start, (5,"b") renames uid 5 and drops "a",
                // leaving {5:"b"} and {"b":5}.
                if (event.equals("onUserJoined")) {
                    if (chatUsers != null && chatUsers.size() > 0) {
                        UsersChatList usersChatList = chatUsers.stream().filter(u -> u != null && u.uid == uid).findFirst().orElse(null);
                        if (usersChatList != null) {
                            usersChatList.userAccountName = accountName;
                        }
                    }
                } else {
                    System.out.println("User id to update = " + accountName);
                    //Add assuming both empty
                    if (uidToAccount != null && (uidToAccount.isEmpty() && uidByAccount != null && uidByAccount.isEmpty())) {
                        uidToAccount.put(uid, accountName); //uid as key, name as value
                        uidByAccount.put(accountName,uid); //name as key, uid as value
                    } else {
                        if (uidByAccount != null && !uidByAccount.isEmpty()
                                && uidByAccount.containsKey(accountName)) {
                            //update values when duplicate true for account name
                            int previousUid = uidByAccount.get(accountName);
                            uidByAccount.put(accountName, uid);
                            if (uidToAccount != null && !uidToAccount.isEmpty()
                                    && uidToAccount.containsKey(previousUid)) {
                                uidToAccount.remove(previousUid);
                                uidToAccount.put(uid,accountName);
                            }
                        } else {
                            //assumed no old record for the same account name
                            uidByAccount.put(accountName, uid);
                        }
                        if (uidToAccount != null && !uidToAccount.isEmpty()
                                && uidToAccount.containsKey(uid)) {
                            String previousAccountName = uidToAccount.get(uid);
                            uidToAccount.put(uid, accountName);
                            if (uidByAccount != null && !uidByAccount.isEmpty() && uidByAccount.containsKey(previousAccountName)) {
                                uidByAccount.remove(previousAccountName);
                                uidByAccount.put(accountName,uid);
                            }
                        } else {
                            uidToAccount.put(uid, accountName);
                        }
                    }

                }
            }
        }.execute();

    }

    /**
     * Builds the child listener only if none exists; initFromBundle sets it to null first, so each
     * call gets a new one. Added, changed and removed children become ADD, CHANGE and REMOVE
     * updates, and moves are ignored.
     */
    public void setupChildListener() {
        if (firebaseListener == null) {
            firebaseListener = new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    System.out.println("Something with child added - " + dataSnapshot);

                    Map<String, Object> changeResponse = (Map<String, Object>) dataSnapshot.getValue();
                    handleUserChange(changeResponse, "ADD");
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    System.out.println("Something with child changed - " + dataSnapshot);

                    Map<String, Object> changeResponse = (Map<String, Object>) dataSnapshot.getValue();
                    handleUserChange(changeResponse, "CHANGE");
                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                    System.out.println("Something with child removed - " + dataSnapshot);

                    Map<String, Object> changeResponse = (Map<String, Object>) dataSnapshot.getValue();

                    handleUserChange(changeResponse, "REMOVE");
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    System.out.println("Something with child error - " + databaseError.getMessage());

                }
            };
        }

    }

    /**
     * Second stage of setup, run after initViews. It reads the remaining extras, marks the
     * breakout room as joined in preferences, restores the lists and button state from Realm,
     * wires the A/V button and controls, then checks permissions and attaches the room listener.
     * The A/V button's title must be set before checkPermissions, because joining the channel
     * reads it to decide whether to start as a broadcaster.
     */
    public void initFromBundle(Bundle bundle) {


        // roomId is not read from the bundle, so this copies whatever value roomId holds at call
        // time.
        agoraChannelName = roomId;

        if (bundle != null) {

            if (bundle.get("roomChannelId") != null) {
                if (!bundle.getString("roomChannelId").isEmpty()) {
                    roomChannelId = bundle.getString("roomChannelId");
                    if (avLayout.getVisibility() == View.GONE) {
                        avLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (bundle.get("isModerator") != null) {
                if (!bundle.getString("isModerator").isEmpty()) {
                    allowAvRequests = bundle.getString("isModerator");
                }
            }
            if (bundle.get("apiCurrentMilli") != null) {
                if (!bundle.getString("apiCurrentMilli").isEmpty()) {
                    // parseLong throws NumberFormatException for a non-numeric extra.
                    createdAtMilli = Long.parseLong(bundle.getString("apiCurrentMilli"));
                }
            }
            if (bundle.get("token") != null) {
                if (!bundle.getString("token").isEmpty()) {
                    agoraToken = bundle.getString("token");
                }
            }
            if (bundle.get("shareAVPermission") != null) {
                if (!bundle.getString("shareAVPermission").isEmpty()) {
                    audienceMode = bundle.getString("shareAVPermission");
                }
            }
            if (bundle.get("joinPermission") != null) {
                if (!bundle.getString("joinPermission").isEmpty()) {
                    joinPermission = bundle.getString("joinPermission");
                }
            }

            if (bundle.get("activeAVCount") != null) {
                if (!bundle.getString("activeAVCount").isEmpty()) {
                    activeAVCount = bundle.getString("activeAVCount");
                }
            }

        }


        if (realm == null) {
            realm = Realm.getDefaultInstance();

        }

        // Preference flags mark this breakout room as joined and not left, and store its room and
        // channel ids.
        generalHelper.setBooleanPreference(Utility.BREAKOUT_ROOM_LEFT, false);

        generalHelper.setBooleanPreference(Utility.BREAKOUT_ROOM_JOINED, true);
        generalHelper.setPreference(Utility.BREAKOUT_ROOM_ID, roomId);
        generalHelper.setPreference(Utility.BREAKOUT_ROOM_CHANNEL_ID, roomChannelId);


        if (realm.isInTransaction()) {
            realm.cancelTransaction();


        }
        realm.beginTransaction();


        // Spectators of this room and channel who are not broadcasting; the rows are appended
        // without clearing joinedSpectators first.
        RealmQuery<LiveUserDatum> query = realm.where(LiveUserDatum.class);
        query.equalTo("roomChannelId", roomChannelId);
        query.equalTo("roomId", roomId);
        query.equalTo("userJoinAs", "SPECTATOR");
        query.notEqualTo("avStatus", "ACTIVE");

        RealmResults<LiveUserDatum> joinedSpectatorsList = query.findAll();
        realm.commitTransaction();

        if (joinedSpectatorsList != null) {
            if (joinedSpectatorsList.isValid()) {
                joinedSpectators.addAll(joinedSpectatorsList);

            }

        }
        bottomLayout2.setVisibility(View.VISIBLE);

        if (joinedSpectators != null && !joinedSpectators.isEmpty()) {
            participantCountText.setText(generalHelper.formatNumber(String.valueOf(joinedSpectators.size())));

        } else {
            participantCountText.setText(generalHelper.formatNumber("00"));

        }

        if (realm.isInTransaction()) {
            realm.cancelTransaction();


        }
        realm.beginTransaction();

        RealmQuery<LiveUserDatum> query2 = realm.where(LiveUserDatum.class);
        query2.equalTo("roomId", roomId);
        query2.equalTo("userId", generalHelper.getPreference(Utility.USER_ID));
        currentUser = query2.findFirst();
        realm.commitTransaction();

        if (currentUser != null) {
            if (currentUser.isValid()) {

                if (currentUser.getUserJoinAs() != null) {
                    pendingUser = currentUser.getUserJoinAs();
                }


                // Only non-moderators show their own hand state: NOT_REQUESTED or REJECTED give
                // the plain icon, PENDING or ACCEPTED the filled one.
                if (currentUser.getRaiseHandStatus() != null) {
                    if (!allowAvRequests.equalsIgnoreCase("YES")) {

                        if (currentUser.getRaiseHandStatus().equalsIgnoreCase("NOT_REQUESTED") || currentUser.getRaiseHandStatus().equalsIgnoreCase("REJECTED")) {
                            raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));

                        } else if (currentUser.getRaiseHandStatus().equalsIgnoreCase("PENDING") || currentUser.getRaiseHandStatus().equalsIgnoreCase("ACCEPTED")) {
                            raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand_filled));

                        }

                    }

                }


                // The stored avStatus picks the button. Inactive states give share or ask,
                // depending on allowAvRequests and audienceMode; PENDING gives a disabled
                // awaiting-approval button; ACTIVE gives the leave button.
                if (currentUser.getAvStatus() != null) {

                    // The second argument of setActionButton is one of the keys that the click
                    // listener below matches against avRequestText's tag.
                    if (currentUser.getAvStatus().equalsIgnoreCase("NOT_REQUESTED") || currentUser.getAvStatus().equalsIgnoreCase("REJECTED") || currentUser.getAvStatus().equalsIgnoreCase("DEACTIVE")) {

                        if (allowAvRequests.equalsIgnoreCase("YES")) {

                            setActionButton(getResources().getString(R.string.share_av), "SHARE AV", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), -1);
                            raiseHandLayout.setVisibility(View.VISIBLE);
                            avRequestText.setVisibility(View.GONE);
                            System.out.println("Something with log 8");
                        } else {
                            if (audienceMode.equalsIgnoreCase("MODERATED")) {

                                setActionButton(getResources().getString(R.string.ask_to_share_av), "ASK AV", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), -1);
                                System.out.println("Something with log 9");
                                raiseHandLayout.setVisibility(View.VISIBLE);
                                avRequestText.setVisibility(View.GONE);

                            } else if (audienceMode.equalsIgnoreCase("ANYONE")) {

                                raiseHandLayout.setVisibility(View.GONE);

                                // Under ANYONE the button hides when activeAVCount equals avLimit,
                                // for example "3" and "3"; both must be numbers, or parseInt
                                // throws.
                                if (activeAVCount != null && avLimit != null &&
                                        Integer.parseInt(activeAVCount) == Integer.parseInt(avLimit)) {
                                    avRequestText.setVisibility(View.GONE);
                                } else {
                                    avRequestText.setVisibility(View.VISIBLE);
                                }
                                setActionButton(getResources().getString(R.string.share_av), "SHARE AV", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), -1);

                            } else {
                                avRequestText.setTag(""); //no permission case
                            }

                        }
                    } else if (currentUser.getAvStatus().equalsIgnoreCase("PENDING")) {

                        setActionButton(getResources().getString(R.string.awaiting_approval), "AWAITING_APPROVAL", false, false, getResources().getColor(R.color.color_e2e2e2), getResources().getColor(R.color.color_a5a5a5));

                    } else if (currentUser.getAvStatus().equalsIgnoreCase("ACTIVE")) {

                        setActionButton(getResources().getString(R.string.leave_audio_video), "LEAVE_AUDIO_VIDEO", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), -1);

                    }
                }
            }
        }

        // Moderators load the pending raise-hands and A/V requests for this room and channel from
        // Realm. The A/V button shows the request count and is tagged to open the request list.
        if (allowAvRequests.equalsIgnoreCase("YES")) {
            raiseHandRequestText.setVisibility(View.VISIBLE);

            raiseHandIcon.setImageResource(R.drawable.room_raise_hand);

            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.beginTransaction();

            RealmQuery<LiveUserDatum> query3 = realm.where(LiveUserDatum.class);
            query3.equalTo("roomChannelId", roomChannelId);
            query3.equalTo("roomId", roomId);
            query3.equalTo("raiseHandStatus", "PENDING");

            RealmResults<LiveUserDatum> raisedHands = query3.findAll();
            realm.commitTransaction();

            if (raisedHandUsers != null && raisedHandUsers.size() > 0) {
                raisedHandUsers.clear();
            }

            if (raisedHands != null) {

                if (raisedHands.isValid()) {

                    raisedHandUsers.addAll(raisedHands);
                    raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatNumber(String.valueOf(raisedHandUsers.size()))));

                } else {
                    raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatNumber("00")));

                }

            } else {
                raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatNumber("00")));

            }


            if (realm.isInTransaction()) {
                realm.cancelTransaction();

            }
            realm.beginTransaction();
            RealmQuery<LiveUserDatum> query4 = realm.where(LiveUserDatum.class);
            query4.equalTo("roomChannelId", roomChannelId);
            query4.equalTo("roomId", roomId);
            query4.equalTo("avStatus", "PENDING");

            RealmResults<LiveUserDatum> avRequests = query4.findAll();
            realm.commitTransaction();

            if (avRequestUsers != null && avRequestUsers.size() > 0) {
                avRequestUsers.clear();
            }

            if (avRequests != null) {

                if (avRequests.isValid()) {
                    avRequestUsers.addAll(avRequests);
                    setActionButton(getResources().getString(R.string.av_request, generalHelper.formatNumber(String.valueOf(avRequestUsers.size()))), "REQUESTED AV", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), -1);


                } else {
                    avRequestText.setText(getResources().getString(R.string.av_request, "0"));

                }

            } else {
                avRequestText.setText(getResources().getString(R.string.av_request, "0"));

            }

            int cRequests = raisedHandUsers.size();
            avRequestCount = avRequestUsers.size();

        }


        // MODERATED or ATTENDEE shows the raise-hand layout and hides the A/V button; any other or
        // empty audienceMode hides the raise-hand layout.
        if (audienceMode != null && !audienceMode.isEmpty()) {
            if (audienceMode.equalsIgnoreCase("MODERATED") || audienceMode.equalsIgnoreCase("ATTENDEE")) {
                System.out.println("Something with log 10");
                raiseHandLayout.setVisibility(View.VISIBLE);
                avRequestText.setVisibility(View.GONE);
            } else {
                raiseHandLayout.setVisibility(View.GONE);
            }

        } else {
            raiseHandLayout.setVisibility(View.GONE);

        }

        // SHARE AV and ASK AV both send send_request_audio_video, REQUESTED AV opens the request
        // list, and LEAVE_AUDIO_VIDEO sends off_audio_video. AWAITING_APPROVAL and an empty tag do
        // nothing.
        avRequestText.setOnClickListener(view -> {
            if (avRequestText.getTag() != null && avRequestText.getTag().equals("SHARE AV")) {

                handleRequestResponse("send_request_audio_video", "REQUEST");

            } else if (avRequestText.getTag() != null && avRequestText.getTag().equals("REQUESTED AV")) {
                showMembersSheet(this, this, "AV_LIST",
                        allowAvRequests, avRequestUsers,false);

            } else if (avRequestText.getTag() != null && avRequestText.getTag().equals("ASK AV")) {
                handleRequestResponse("send_request_audio_video", "REQUEST");


            } else if (avRequestText.getTag() != null && avRequestText.getTag().equals("LEAVE_AUDIO_VIDEO")) {
                handleRequestResponse("off_audio_video", "LEAVE");

            }

        });


        handler = new Handler();
        delayedRunnable = new Runnable() {
            @Override
            public void run() {

                if (findViewById(R.id.linCallControls).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.linCallControls).setVisibility(View.GONE);
                    findViewById(R.id.linCallControls).startAnimation(controlsAnimation);

                }

            }
        };

        // A tap cancels the pending auto-hide, then either hides visible controls, or shows them
        // and schedules the auto-hide again.
        findViewById(R.id.relFakeToClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(delayedRunnable);

                System.out.println("Click is here");

                if (findViewById(R.id.linCallControls).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.linCallControls).setVisibility(View.GONE);
                    findViewById(R.id.linCallControls).startAnimation(controlsAnimation);

                } else {

                    findViewById(R.id.linCallControls).startAnimation(callControlsAnimation);
                    findViewById(R.id.linCallControls).setVisibility(View.VISIBLE);
                    postDelayedRunnable();
                }


            }
        });

        noUsersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.relFakeToClick).performClick();

            }
        });

        // A HIDDEN join permission removes the spectator row and the raise-hand layout.
        if (joinPermission.equalsIgnoreCase("HIDDEN")) {
            bottomLayout2.setVisibility(View.GONE);

            raiseHandLayout.setVisibility(View.GONE);


        }

        agoraManager = AgoraVideoManager.getInstance();
        agoraManager.setListener(screenShareCallback);
        // With every permission granted, this creates the engine and joins the channel right away;
        // otherwise that happens in onRequestPermissionsResult.
        checkPermissions();

        // A fresh child listener is created and attached to the room query, after which the first
        // auto-hide is scheduled and the progress bar is hidden.
        firebaseListener = null;
        setupChildListener();

        attachRoomListener();

        postDelayedRunnable();
        progressBar.setVisibility(View.GONE);

    }

    /**
     * On a 200 room status the local share is stopped through toggleShareScreen; other statuses
     * show the API error, and transport errors are ignored.
     */
    public void checkRoomStatus() {
        if (NetworkUtil.isConnected(context)) {


            generalHelper.fetchRoomStatus(activity, roomId, roomChannelId, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {
                    if (response != null) {

                        if (response.getStatus() == 200) {

                            toggleShareScreen("");

                        } else {
                            generalHelper.showApiError(activity, context, response.getStatus() + "", response.getMessage() + "");
                        }
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    /**
     * Works only while the controls are visible. A selected button means muted: it turns red, the
     * local stream is muted, local audio capture is disabled, and the local tile is updated
     * through setVideoEnabled.
     */
    public void onAudioMuteClicked(View view) {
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
                rtcEngine.muteLocalAudioStream(iv.isSelected());
                rtcEngine.enableLocalAudio(!iv.isSelected());
            }
            setVideoEnabled(0, iv.isSelected());
        }
    }

    /**
     * Back closes an open chat before leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            dismissChatFragment(currentFragment);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The large view is hidden until the next layout, then resized for the new orientation.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isConnected = (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE);

        if (isRemoteViewShown) {
            activeUserLayout.setVisibility(View.GONE);
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The cached sizes for the new orientation are reused; on the first turn to
                    // landscape they are computed from the current width.
                    layoutVideoGrid(scrollView.getHeight(), scrollView.getWidth(), isConnected);
                    activeUserLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        updateRemoteUserPriorities();
    }

    /**
     * generalHelper is created before super.onCreate and before any use. The extras are read, the
     * window keeps the screen on and draws a themed status bar, the Firebase references are taken,
     * the views are bound, and the countdown starts according to room type.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        generalHelper = new GeneralHelper(getApplicationContext());
        generalHelper.initActivity(this, BreakoutRoomConferenceActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breakout_room_conference);
        activity = BreakoutRoomConferenceActivity.this;
        context = BreakoutRoomConferenceActivity.this;
        realm = Realm.getDefaultInstance();
        typeface = generalHelper.getTypeface(Utility.FONT_REGULAR);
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
                window.setStatusBarColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.get("camefrom") != null && !bundle.getString("camefrom").isEmpty()) {
                String cameFrom = bundle.getString("camefrom");
            }

            if (bundle.get("title") != null && !bundle.getString("title").isEmpty()) {
                roomTitle = bundle.getString("title");
            }

            if (bundle.get("showPopUp") != null && !bundle.getString("showPopUp").isEmpty()) {
                String popUpOpen = bundle.getString("showPopUp");
            }

            // The room id extra is read under the key "roomID". roomId must be set here, before
            // initFromBundle copies it into agoraChannelName and the preferences.
            if (bundle.get("roomID") != null && !bundle.getString("roomID").isEmpty()) {
                roomId = bundle.getString("roomID");
            }

            if (bundle.get("roomType") != null && !bundle.getString("roomType").isEmpty()) {
                channelName2 = bundle.getString("roomType");
            }

            // roomExipryMilli and channelExipryMilli are parsed later with Long.parseLong, so a
            // non-numeric value throws in onCreate.
            if (bundle.get("roomExipryMilli") != null && !bundle.getString("roomExipryMilli").isEmpty()) {
                lastCallType = bundle.getString("roomExipryMilli");
            }

            if (bundle.get("channelExipryMilli") != null && !bundle.getString("channelExipryMilli").isEmpty()) {
                activeStatus = bundle.getString("channelExipryMilli");
            }

            // agoraJoinId and maximumVideo are read only here, so they must be present for the
            // join and for every avLimit comparison.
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

        // A ToolbarLayoutListener receives the extras and runs on the toolbar's layout passes.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ToolbarLayoutListener(bundle));

        long countDownTime = System.currentTimeMillis();

        // MULTIPLE rooms end at channelExipryMilli, or two hours from now (1000*60*60*2 =
        // 7,200,000 ms) when it is missing. SINGLE rooms count down to roomExipryMilli only when
        // it is set, and other room types get no timer.
        if (channelName2.equalsIgnoreCase("MULTIPLE")) {
            // without a channel expiry the room runs for two hours from now
            if (activeStatus == null || activeStatus.trim().equalsIgnoreCase("")) {
                countDownTime = countDownTime + (1000 * 60 * 60 * 2);
            } else {
                countDownTime = Long.parseLong(activeStatus);
            }
            startCountdown(countDownTime);
        } else if (channelName2.equalsIgnoreCase("SINGLE")) {
            if (lastCallType == null || lastCallType.trim().equalsIgnoreCase("")) {

            } else {
                countDownTime = Long.parseLong(lastCallType);
                startCountdown(countDownTime);
            }
        }
    }

    /**
     * Tears down in this order: receiver, timer, every profile listener, foreground service, local
     * video and channel, screen share, a room-status call, the room listener and the grid. The
     * controls are then hidden and the engine is destroyed. The room-status call answers after
     * this returns, and on 200 it calls toggleShareScreen again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        System.out.println("Something with agora destroyyyy");

        if (isLeaveReceiverRegistered) {
            unregisterReceiver(screenShareLeaveReceiver);
            isLeaveReceiverRegistered = false;
        }
        currentInstance = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        for (Map.Entry<String, ValueEventListener> entry : userInfoListeners.entrySet()) {
            userInfoRefs.get(entry.getKey()).removeEventListener(entry.getValue());
        }
        userInfoListeners.clear();
        userInfoRefs.clear();
        stopForegroundCall();

        if (rtcEngine != null) {
            setupLocalVideo(false, null, 0);

            // Leaves the channel.
            rtcEngine.leaveChannel();
        }
        toggleShareScreen("");
        checkRoomStatus();

        if (firebaseListener != null) {
            detachRoomListener();
            firebaseListener = null;
        }

        if (membersGrid != null) {
            membersGrid.release();
        }

        findViewById(R.id.linMuteAudio).setVisibility(View.GONE);
        findViewById(R.id.linMuteVideo).setVisibility(View.GONE);
        findViewById(R.id.linShareVideo).setVisibility(View.GONE);
        findViewById(R.id.linRotateCam).setVisibility(View.GONE);
        findViewById(R.id.linCallControls).setVisibility(View.GONE);
        findViewById(R.id.linCallControls).startAnimation(controlsAnimation);

        try {
            // RtcEngine.destroy is static and releases the engine. toggleShareScreen stops only
            // while isScreenSharing is true, so this second call does nothing after the earlier
            // stop.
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

    /**
     * Sets the application's hasLeftCall flag; the call itself is ended in onDestroy.
     */
    public void onLeaveChannelClicked(View view) {
        ((ChatApplication) getApplicationContext()).hasLeftCall = true;
        finish();
    }

    /**
     * Code 22 is the one checkPermission uses. Only three granted results create the engine;
     * anything else, including a cancelled dialog with no results, closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + grantResults.length + " " + requestCode);

        switch (requestCode) {
            case 22: {
                if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    initRtcEngine();
                } else {
                    finish();
                }
                break;
            }
        }
    }

    /**
     * The receiver stays registered across pause and resume and is unregistered only in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Utility.broadcastACTION());
        if (!isLeaveReceiverRegistered) {
            registerReceiver(screenShareLeaveReceiver, filter);
            isLeaveReceiverRegistered = true;
        }
    }

    /**
     * The button stays unclickable until the server answers. A selected button asks to leave, and
     * an unselected one asks to join. A join only marks sharing unavailable; the share itself
     * starts when handleUserChange sees this user still ACTIVE with isScreenShare YES and a token.
     */
    public void onShareVideoMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        String status = "";
        view.setClickable(false);

        if (iv.isSelected()) {
            status = "screen_share_leave";
        } else {
            status = "screen_share_join";
        }

        sendScreenShareAction(status);
    }

    /**
     * Works only while the controls are visible. A selected button means camera off: the local
     * stream is muted, local video is disabled, the local tile is updated through
     * setUserAudioEnabled, and the flip-camera button is greyed and made unclickable.
     */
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
            if (iv.isSelected()) {
                flipCameraBtn.setClickable(false);
                flipCameraBtn.setColorFilter(Color.parseColor("#A6A6A6"), PorterDuff.Mode.SRC_ATOP);
            } else {
                flipCameraBtn.setClickable(true);
                flipCameraBtn.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Sends actionName as a state call. A failure, offline state or null response makes the share
     * button clickable again. A successful screen_share_join marks sharing unavailable in
     * preferences; a successful screen_share_leave marks it available and stops the local share.
     */
    public void sendScreenShareAction(String actionName) {

        if (NetworkUtil.isConnected(context)) {
            BodyParameterClass bodyParam = new BodyParameterClass(generalHelper);

            bodyParam.roomId = roomId;
            bodyParam.roomChannelId = roomChannelId;

            if (apiClient == null) {
                apiClient = StateCallManager.getInstance(context);
            }

            apiClient.requestState(actionName, bodyParam, new ApiCallback2() {
                @Override
                public void onSuccess(StateCallResponse response) {
                    if (response != null) {
                        if (response.getStatus().equalsIgnoreCase("200")) {
                            if (actionName.equalsIgnoreCase("screen_share_join")) {
                                generalHelper.setBooleanPreference(Utility.SCREEN_SHARE_AVAILABLE, false);
                            } else if (actionName.equalsIgnoreCase("screen_share_leave")) {
                                generalHelper.setBooleanPreference(Utility.SCREEN_SHARE_AVAILABLE, true);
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
            findViewById(R.id.shareVideoBtn).setClickable(true);
        }
    }

    /**
     * Removes the tile for loggedUserId and, when isCalledForRemoveUser is true, its caches, using
     * the tile's account name or else agoraId. The A/V button visibility is then recomputed
     * against avLimit as in updateUserVideo.
     */
    public void removeChatUser(int loggedUserId, String agoraId, boolean isCalledForRemoveUser) {
        if (chatUsersById != null && chatUsersById.size() > 0) {
            UsersChatList removeUser = chatUsersById.get(loggedUserId);

            if (isCalledForRemoveUser && removeUser != null && removeUser.userAccountName != null) {
                removeUserCache(loggedUserId, removeUser.userAccountName);
            } else {
                if (isCalledForRemoveUser && agoraId != null && !agoraId.isEmpty()) {
                    removeUserCache(loggedUserId, agoraId);
                }
            }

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

        if (chatUsers.size() == Integer.parseInt(avLimit)) {
            if (avRequestText.getTag().equals("LEAVE_AUDIO_VIDEO")) {
                avRequestText.setVisibility(View.VISIBLE);
            } else {
                avRequestText.setVisibility(View.GONE);
            }
        } else {
            if (audienceMode.equalsIgnoreCase("ANYONE")
                    || avRequestText.getTag().equals("LEAVE_AUDIO_VIDEO")) {
                avRequestText.setVisibility(View.VISIBLE);
            } else {
                avRequestText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Joins by user account, passing an empty token as null. Volume reports come every 700 ms with
     * smoothing 3. Moderators, and users whose button already reads leave, start as broadcasters
     * with a local tile; others see the empty-call layout. The call buttons are shown even without
     * an engine.
     */
    public void joinAgoraChannel(String agoraUserId, String agoraToken, String agoraChannelName) {
        if (rtcEngine != null) {
            if (agoraToken.isEmpty()) {
                rtcEngine.joinChannelWithUserAccount(null, agoraChannelName, agoraUserId);
            } else {
                System.out.println("Something with firebase agora" + " userId - " + agoraUserId + " loungeTableId - " + agoraChannelName);
                rtcEngine.joinChannelWithUserAccount(agoraToken, agoraChannelName, agoraUserId);
            }

            rtcEngine.enableAudioVolumeIndication(700, 3, false);
            rtcEngine.enableVideo();

            if (allowAvRequests.equalsIgnoreCase("YES") || avRequestText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.leave_audio_video))) {
                showLocalView("NOT_REQUESTED");
            } else {
                noUserLayout.setVisibility(View.VISIBLE);
            }
        }

        findViewById(R.id.linCutCall).setVisibility(View.VISIBLE);
        findViewById(R.id.linMuteAudio).setVisibility(View.VISIBLE);
        findViewById(R.id.linMuteVideo).setVisibility(View.VISIBLE);
        findViewById(R.id.linShareVideo).setVisibility(View.VISIBLE);
        findViewById(R.id.linRotateCam).setVisibility(View.VISIBLE);
    }

    /**
     * The broadcaster role is needed for the local stream to be published, so it is set before the
     * local canvas. Turning video off drops back to audience and clears the local view.
     */
    protected void setupLocalVideo(boolean isShowVideo, SurfaceView surfaceView, int agoraId) {
        if (isShowVideo) {

            if (rtcEngine != null) {
                // broadcaster role
                rtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
                // Initializes the local video view.
                rtcEngine.setupLocalVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, agoraChannelName, agoraId));
            }
        } else {

            if (rtcEngine != null) {
                // audience role
                rtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
                setupRemoteVideo(0, true);
            }
        }
    }

    /**
     * Only the first five tiles are considered, and tiles with uid 0, the local user, are skipped.
     * screenSharing only records that the first remote tile has been handled: for tiles [0, 11,
     * 12], uid 11 gets 50 and uid 12 gets 100.
     */
    public void updateRemoteUserPriorities() {
        listenForLayoutChanges();

        int usersCount = chatUsers.size();
        if (usersCount > 5) {
            usersCount = 5;
        }
        boolean screenSharing = false;

        // the first remote user gets high priority, the others normal priority
        for (int i = 0; i < usersCount; i++) {
            if (membersGrid != null && membersGrid.getUserAt(i) != null) {

                int agorauserId = membersGrid.getUserAt(i).uid;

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

        if (chatUsers == null || (chatUsers.size() == 0)) {
            noUsersLayout.setVisibility(View.VISIBLE);
            noUserLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts down to the room end. On finish, the timer text is cleared and a dialog is shown
     * whose confirm button closes the activity.
     */
    private class RoomCountdownTimer extends CountDownTimer {

        RoomCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            timerText.setVisibility(View.GONE);
            timerText.setText("");
            generalHelper.showPermissionDialog(BreakoutRoomConferenceActivity.this, BreakoutRoomConferenceActivity.this, getResources().getString(R.string.room_time_ended_title), getResources().getString(R.string.room_time_ended_desc), getResources().getString(R.string.ok).toUpperCase(), null, new DialogActionListener() {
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

            if (format.length() > 3) {
                format = generalHelper.formatNumber("999");
                format = format + "+:";
            } else {
                format = generalHelper.formatNumber("" + format);
                if (format.equalsIgnoreCase("00")) {
                    format = "";
                } else {
                    format = format + ":";
                }
            }

            // hours
            String hours = generalHelper.formatNumber(String.valueOf(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                    - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))));

            if (hours != null && hours.equalsIgnoreCase("00")) {
                hours = "";
            } else {
                hours = hours + ":";
            }

            // minutes
            hours = hours + generalHelper.formatNumber(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                    - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)))) + ":";

            // seconds
            hours = hours + generalHelper.formatNumber(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

            format = format + hours;
            timerText.setText(format);
        }
    }
}
