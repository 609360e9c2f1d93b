package com.torritra.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.e_2;
import com.torritra.agora.models.UsersChatList;
import com.torritra.agenda.MembersAdapter;
import com.torritra.api.StateCallManager;
import com.torritra.rtc.screenshare.AgoraVideoManager;
import com.torritra.interfaces.ChannelListener;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.StaggeredVideoViewContainer;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.LiveUserDatum;
import com.torritra.preview.R;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.UserInfo;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.realm.e0;
import io.realm.j0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Runs a breakout room call: tracks the users' audio and video state and manages screen sharing
// and the remote video views.
public class BreakoutRoomConferenceActivity extends AppCompatActivity implements ChannelListener {
    private static final String TAG = BreakoutRoomConferenceActivity.class.getSimpleName();
    private static final String[] PERMISSIONS = new String[]{
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    public static ChannelListener currentInstance;

    private Animation controlsAnimation, callControlsAnimation;
    int joinedUserCount;
    private LinearLayout controlsLayout, avLayout, raiseHandLayout, handsLayout, audioLayout;
    LinearLayout bottomLayout, bottomLayout2;

    private RelativeLayout clickOverlay, fakeClickLayout, timerLayout, activeUserLayout;
    private ImageView micIcon, cameraIcon, raiseHandIcon, backgroundImage;
    private StaggeredVideoViewContainer videoContainer;

    private e_2 roomDatabaseRef, channelDatabaseRef;
    private com.google.firebase.database.a_2 firebaseListener;

    private Context context;
    private Activity activity;
    Toolbar toolbar;
    private StateCallManager apiClient;
    int localUid;

    private RtcEngine rtcEngine;
    private VideoEncoderConfiguration encoderConfig;

    private Handler handler;
    private Runnable delayedRunnable;
    private GeneralHelper generalHelper;
    private TextView participantCountText, hintText, nameText, statusText, emptyText, raiseHandText, countText, actionButton;
    private Typeface typeface;

    private ProgressBar progressBar;
    private e0 realm;
    private LiveUserDatum currentUser;
    private RoomCountdownTimer countDownTimer;
    private NestedScrollView scrollView;
    private MembersAdapter dialogHelper;
    private RecyclerView attendeeList;
    private int portraitRemainingHeight, landscapeHeight, maxVisibleUsers, audioUserCount;
    private AgoraVideoManager agoraManager;
    private String roomId = "", roomId2 = "", roomChannelId = "", allowAvRequests = "NO", audienceMode = "", channelName2 = "",
            lastCallType = "", activeStatus = "", joinPermission = "";

    private Fragment currentFragment = null;
    private j0<LiveUserDatum> joinedSpectators = new j0<>();
    private j0<LiveUserDatum> raisedHandUsers = new j0<>();
    private j0<LiveUserDatum> avRequestUsers = new j0<>();
    private long createdAtMilli = 0;
    private String pendingUser = "";
    private String handRaiseStatus = "NOT_REQUESTED";
    private List<UsersChatList> chatUsers = new ArrayList<>();

    private HashMap<Integer, UsersChatList> chatUsersById = new HashMap<>();
    public HashMap<Integer, String> uidToAccount = new HashMap<>();
    /**
     * Reverse of uidToAccount, keyed by the account with any underscore suffix removed.
     */
    private HashMap<String, Integer> uidByAccount = new HashMap<>();
    private HashMap<Integer, UsersChatList> uidToChatUser = new HashMap<>();
    private boolean isConnected = false;

    private String agoraJoinId = "", pinnedSpeaker = "", channelName3 = "", avLimit = "",
            activeAVCount = "0";
    private int avRequestCount = 0;
    private BottomSheetDialog membersDialog = null;
    private boolean isScreenSharing = false;

    private UsersChatList activeRemoteUser = new UsersChatList();
    private boolean isRemoteViewShown = false;
    /**
     * Uids whose audio is currently or was previously above the volume threshold, excluding the
     * local user.
     */
    private List<Integer> speakingUids = new ArrayList<>();
    /**
     * Video mute flags for uids that reported a state before they appeared in chatUsersById.
     */
    private HashMap<Integer, Boolean> pendingVideoMute = new HashMap<>();
    /**
     * Audio mute flags for uids that reported a state before they appeared in chatUsersById.
     */
    private HashMap<Integer, Boolean> audioMuteBeforeJoin = new HashMap<>();

    /**
     * Every callback hands its work to runOnUiThread, so the maps and views below are only touched
     * on the main thread.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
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
                        // The local user (uid 0) is never added to speakingUids, so the
                        // empty-speakers reset below never covers it.
                        if (speaker.uid != 0) {
                            if (!speakingUids.contains(speaker.uid)) {
                                speakingUids.add(speaker.uid);
                            }
                        }
                        // The threshold is strict: a volume of 5 is treated as quiet and 6 as
                        // speaking.
                        if (speaker.volume > 5) {
                            setUserVideoMuted(speaker.uid, true, isSelf);
                        } else {
                            setUserVideoMuted(speaker.uid, false, isSelf);
                        }
                    }
                } else {
                    // With no speakers reported, every uid ever recorded is reset. The list is not
                    // cleared here, so it keeps every distinct remote speaker seen.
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

        @Override
        public void onLocalUserRegistered(int uid, String account) {
            super.onLocalUserRegistered(uid, account);
            BreakoutRoomConferenceActivity.this.runOnUiThread(() -> {
                String localAccount = account;
                System.out.println("User id = " + uid + " User account = " + localAccount + "  === " + "onLocalUserRegistered");
                // "123_abc" becomes "123". Accounts containing "_share_screen" are kept whole.
                localAccount = localAccount.contains("_") && !localAccount.contains("_share_screen") ? localAccount.split("_")[0] : localAccount;
                // This needs both conditions: the account is already mapped and it equals the
                // stored account. Setup below is skipped only in that case.
                boolean isCurrentUser = uidByAccount != null &&
                        uidByAccount.size() > 0 &&
                        uidByAccount.containsKey(localAccount) && localAccount.equalsIgnoreCase(generalHelper.getStoredValue(Utility.ACCOUNT_KEY));
                if (!isCurrentUser) {
                    updateAgoraUserInfo(uid, localAccount, true);
                    // uid 0 is passed here rather than the registered uid.
                    listenToUserInfo(0, localAccount, true, "");
                    startForegroundCall();
                }
            });
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            BreakoutRoomConferenceActivity.this.runOnUiThread(() -> {
                // audio state changed from mute <-> unmute
                System.out.println("User id = " + uid + " state = " + state + "  === " + "onRemoteAudioStateChanged555");

                // Muted when the reason is 7 or 5, or the state is 0. State 2 with reason 6
                // therefore counts as unmuted.
                boolean isMuted = reason == 7 || reason == 5 || state == 0;
                System.out.println("User id = " + uid + " muted = " + isMuted + "  === " + "onRemoteAudioStateChanged");

                // Only state 2, or state 0 with reason 5, 6 or 7, is acted on. All other state and
                // reason pairs are logged and dropped.
                if (((state == 0 || state == 2) && (reason == 7
                        || reason == 5 || reason == 6)) || (state == 2)) {
                    // A uid not yet in chatUsersById gets its mute flag parked in
                    // audioMuteBeforeJoin. A later event for the same uid overwrites it.
                    if (chatUsersById.size() > 0) {
                        if (chatUsersById.get(uid) != null) {
                            UsersChatList user = chatUsersById.get(uid);
                            // Nothing happens when the stored isAudioMute already matches, so
                            // repeated events with the same result are ignored.
                            if (user != null && user.isAudioMute != isMuted) {
                                System.out.println("User id = " + uid + " muted = " + isMuted + "  === " + "onRemoteAudioStateChanged222");
                                // On a mute, setUserVideoMuted(uid, false, false) runs first. This
                                // is the same call the volume handler makes for a quiet speaker,
                                // so it runs before setVideoEnabled.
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

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            BreakoutRoomConferenceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // video state changed from mute <-> unmute
                    boolean isMuted = reason == 7 || reason == 5
                            || state == 0;
                    System.out.println("User id = " + uid + " reason = " + reason + " state = " + state + "  === " + "onRemoteVideoStateChanged333");
                    System.out.println("User id = " + uid + " muted = " + isMuted + "  === " + "onRemoteVideoStateChanged111");

                    // Same filter as the audio handler. Only state 2, or state 0 with reason 5, 6
                    // or 7, gets past it.
                    if (((state == 0 || state == 2) && (reason == 7
                            || reason == 5 || reason == 6)) || (state == 2)) {
                        // Unknown uids are parked in pendingVideoMute, and the latest value per
                        // uid wins.
                        if (chatUsersById.size() > 0) {
                            if (chatUsersById.get(uid) != null) {
                                UsersChatList user = chatUsersById.get(uid);
                                // The change is applied only when it differs from the stored
                                // isVideoMute.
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

        @Override
        public void onUserInfoUpdated(int uid, UserInfo info) {
            super.onUserInfoUpdated(uid, info);
            BreakoutRoomConferenceActivity.this.runOnUiThread(() -> {
                // Get whole string and then get only first string
                String account = info != null && info.userAccount != null ? info.userAccount : "";
                System.out.println("User id = " + uid + " User account = " + account + "  === " + "onUserInfoUpdated");
                // Screen-share accounts are handled with the full account string, before any
                // underscore stripping.
                if (account.split("_") != null && account.contains("_share_screen") && account.split("_")[0] != null) {
                    System.out.println("User screen share added 1");
                    handleScreenShare(uid, account);
                    updateUserMaps(uid, account, "updateUserInfo");
                } else {
                    // Only the part before the first underscore is kept: "42_web" becomes "42".
                    account = account.contains("_") ? account.split("_")[0] : account;
                    // Unlike the check in onLocalUserRegistered, either condition alone marks the
                    // account as local.
                    boolean isLocalUser = (uidByAccount != null &&
                            uidByAccount.size() > 0 &&
                            uidByAccount.containsKey(account)) || account.equalsIgnoreCase(generalHelper.getStoredValue(Utility.ACCOUNT_KEY));
                    if (isLocalUser) {
                        System.out.println("While adding local user = true user acc = " + account);
                    }
                    // A remote view is shown only for a new, non-local user. A null UserInfo
                    // yields an empty account, which still shows the view but skips
                    // updateAgoraUserInfo.
                    if (account != null && !isLocalUser && !isUserInList(uid, account)) {
                        showRemoteView(uid);
                        if (!account.isEmpty()) {
                            updateAgoraUserInfo(uid, account, false);
                        }
                        System.out.println("User id = " + uid + " doesn't exist");
                    } else {
                        System.out.println("User id = " + uid + " does exist");
                    }

                    // The user-info listener is attached for every non-empty account, including
                    // the local one and users already in the list.
                    if (account != null && !account.isEmpty()) {
                        boolean isLocal = account.equalsIgnoreCase(generalHelper.getStoredValue(Utility.ACCOUNT_KEY));
                        listenToUserInfo(uid, account, isLocal, "");
                    }
                }
            });
        }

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

    private void resetCallView() {
        // The local video is reset only once the engine exists. The view and layout resets below
        // run either way.
        if (rtcEngine != null) {
            setupLocalVideo(false, null, 0);
        }

        updateUserVideo(0, null, true, true, "");
        listenForLayoutChanges();

        findViewById(R.id.relFakeToClick).setVisibility(View.GONE);
        controlsLayout.setVisibility(View.GONE);
        findViewById(R.id.linCallControls).startAnimation(controlsAnimation);

        // When no video tiles remain, the overlay and the audio layout are brought back.
        if (videoContainer.getTotalItems() == 0) {
            clickOverlay.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.VISIBLE);
        }
    }

    String channelName = "", lastName = "", callerName = "", callerRole = "", organisationName = "", designation = "", lastEventInfo = "";

    private void removeRemoteView(int myUid, String caller) {
        // Runs when the uid matches the shown remote user, or for the "fromLocalScreenShare"
        // caller whatever the uid. Once activeRemoteUser is null, later calls do nothing.
        if (activeRemoteUser != null && (activeRemoteUser.uid == myUid || caller.equalsIgnoreCase("fromLocalScreenShare"))) {
            int uid = activeRemoteUser.uid;
            if (rtcEngine != null) {
                // Passing a null view detaches rendering for that uid before its view is removed.
                rtcEngine.setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            }

            ((TextView) activeUserLayout.findViewById(R.id.tvAttendeeName)).setText("");
            if (activeRemoteUser.surfaceView != null) {
                removeSurfaceView(activeRemoteUser.surfaceView);
            } else {
                // Without a tracked SurfaceView, the first child is assumed to be the video view.
                activeUserLayout.removeViewAt(0);
            }
            // Height 0 collapses the slot so it takes no space while hidden.
            activeUserLayout.getLayoutParams().height = 0;

            activeRemoteUser = null;
            isRemoteViewShown = false;
            activeUserLayout.setVisibility(View.GONE);
            updateRemoteUserPriorities();
        }
    }

    int lastSelectedIndex = -1;

    private final AgoraVideoManager.ScreenShareCallback screenShareCallback = new AgoraVideoManager.ScreenShareCallback() {
        @Override
        public void onError(int error) {
            Log.e(TAG, "Screen share service error happened: " + error);
        }

        @Override
        public void onTokenWillExpire() {
            Log.d(TAG, "Screen share service token will expire");
            // The token is renewed on the expiry warning, before it lapses.
            agoraManager.renewToken(null);
        }
    };

    private BroadcastReceiver screenShareLeaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast this receiver is registered for is turned into a "screen_share_leave"
            // action.
            sendScreenShareAction("screen_share_leave");
        }
    };
}
