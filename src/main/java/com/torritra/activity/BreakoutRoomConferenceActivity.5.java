package com.torritra.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import com.google.firebase.database.e_2;
import com.torritra.agora.models.UsersChatList;
import com.torritra.listeners.ChannelListener;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.StaggeredVideoViewContainer;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.LiveUserDatum;
import com.torritra.preview.R;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.realm.j0;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Breakout room screen for the video call, participant grid, chat overlay and raise-hand flow. It
 * receives channel messages through ChannelListener.
 */
public class BreakoutRoomConferenceActivity extends AppCompatActivity implements ChannelListener {

    private static final String TAG = BreakoutRoomConferenceActivity.class.getSimpleName();
    private static final String[] PERMISSIONS = new String[]{
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    Toolbar toolbar;
    private RtcEngine rtcEngine;
    private int maxVisibleUsers;
    private StaggeredVideoViewContainer videoContainer;
    private RelativeLayout videoViewLayout;
    private String roomId = "";
    private RelativeLayout clickOverlay, timerLayout, fakeClickLayout;
    private TextView hintText, nameText, countText, actionButton, raiseHandText, raiseHandRequestText, statusText, emptyText, participantCountText;
    private NestedScrollView scrollView;
    private Context context;
    private Activity activity;
    private LinearLayout controlsLayout, handsLayout, audioLayout;
    private LinearLayout bottomLayout, raiseHandLayout;
    LinearLayout bottomLayout2;
    private GeneralHelper generalHelper;
    private Typeface typeface;
    private ImageView backgroundImage;
    private String roomId2 = "", roomChannelId = "";
    /**
     * Compared case-insensitively against YES. NO is the starting value.
     */
    private String allowAvRequests = "NO";
    private String audienceMode = "";
    private Animation controlsAnimation, callControlsAnimation;
    LinearLayout avLayout;
    private ImageView cameraIcon, micIcon, raiseHandIcon;
    private e_2 databaseReference;
    private ProgressBar progressBar;
    private String lastCallType = "";
    private Fragment currentFragment = null;
    private j0<LiveUserDatum> joinedSpectators = new j0<>();
    private j0<LiveUserDatum> raisedHandUsers = new j0<>();
    private com.google.firebase.database.a_2 firebaseListener;
    private long createdAtMilli = 0L;
    private String pendingUser = "";
    /**
     * Starts as NOT_REQUESTED and is set to NO on reset. Only YES counts as raised when the hand
     * is toggled.
     */
    private String handRaiseStatus = "NOT_REQUESTED";
    private List<UsersChatList> chatUsers = new ArrayList<>();
    private HashMap<Integer, UsersChatList> chatUsersById = new HashMap<>();
    public HashMap<Integer, String> uidToAccount = new HashMap<>();
    private HashMap<String, Integer> uidByAccount = new HashMap<>();
    private HashMap<Integer, UsersChatList> uidToChatUser = new HashMap<>();
    /**
     * Zero means not yet computed. layoutVideoGrid fills these once.
     */
    private int portraitRemainingHeight;
    private int landscapeHeight, landscapeRemainingWidth;
    int joinedUserCount, localUid;
    private String agoraJoinId = "";
    private String pinnedSpeaker = "";
    private String channelName3 = "";
    private String avLimit = "";
    private UsersChatList activeRemoteUser = new UsersChatList();

    /**
     * Any engine failure becomes a RuntimeException and ends the screen. The profile and encoder
     * are set before joining.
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
        joinAgoraChannel(agoraJoinId, pinnedSpeaker, channelName3);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(roomId);
        videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_container);
        participantCountText = findViewById(R.id.tvLoungSpectators);
        timerLayout = findViewById(R.id.relTimer);
        controlsLayout = findViewById(R.id.allContrls);
        statusText = findViewById(R.id.tvTimer);
        countText = findViewById(R.id.tvWelcomeText);
        cameraIcon = findViewById(R.id.ivSpectator);
        raiseHandRequestText = findViewById(R.id.tvRaiseHandRequest);
        raiseHandText = findViewById(R.id.tvRaiseHand);
        raiseHandIcon = findViewById(R.id.ivRaiseHandBottom);
        bottomLayout2 = findViewById(R.id.linearSpectator);
        handsLayout = findViewById(R.id.linearRaiseHand);
        raiseHandLayout = findViewById(R.id.linearRaiseHandBottom);
        actionButton = findViewById(R.id.tvShareAv);
        hintText = findViewById(R.id.tvLiveChat);
        audioLayout = findViewById(R.id.linNoUser);
        backgroundImage = findViewById(R.id.ivNewMessage);
        fakeClickLayout = findViewById(R.id.relLiveChat);
        videoViewLayout.setVisibility(View.GONE);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScroll);
        clickOverlay = (RelativeLayout) findViewById(R.id.relNoUsers);
        avLayout = findViewById(R.id.linBottomButton);
        micIcon = findViewById(R.id.imgEmpty);
        emptyText = findViewById(R.id.txtEmpty);
        bottomLayout = findViewById(R.id.lin_no_search_result_found);
        progressBar = findViewById(R.id.progressBar);
        videoContainer = findViewById(R.id.recycleAgoraMembers);
        ImageView shareAvButton = findViewById(R.id.shareVideoBtn);
        shareAvButton.setColorFilter(getResources().getColor(android.R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
        countText.setText(getResources().getString(R.string.welcome_to, roomId));
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
        actionButton.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        raiseHandLayout.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        hintText.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        participantCountText.setTextColor(Color.WHITE);
        raiseHandRequestText.setTextColor(Color.WHITE);
        cameraIcon.setColorFilter(Color.WHITE);
        callControlsAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up_fast);
        controlsAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down_fast);
        // Back closes a shown fragment first and finishes only when none is shown.
        toolbar.setNavigationOnClickListener(view -> {
            if (currentFragment != null) {
                hideFragment();
            } else {
                finish();
            }
        });
        videoViewLayout.setOnClickListener(view -> {
            triggerFakeClick();
        });
        // Clicks are disabled before opening the sheet, so repeated taps cannot open it twice. The
        // posted runnable runs after 2000 ms.
        bottomLayout2.setOnClickListener(v -> {
            bottomLayout2.setClickable(false);
            bottomLayout2.setEnabled(false);
            showMembersSheet(this, this, "SPECTATOR_LIST", allowAvRequests, joinedSpectators, false);

            new Handler().postDelayed(new ReenableSpectatorClickRunnable(this), 2000);
        });
        // Chat opens only when no fragment is already shown.
        fakeClickLayout.setOnClickListener(view -> {
            if (currentFragment == null) {
                showLiveChat(roomId2, roomChannelId, allowAvRequests);
            }
        });
        participantCountText.setTypeface(typeface);
        actionButton.setTypeface(typeface);
        hintText.setTypeface(typeface);
        emptyText.setTypeface(typeface);
        raiseHandRequestText.setTypeface(typeface);
        // With AV requests allowed, the raise-hand list opens. Otherwise only a SPECTATOR toggles:
        // status YES sends OFF, and any other value sends ON.
        raiseHandLayout.setOnClickListener(view -> {
            if (allowAvRequests.equalsIgnoreCase("YES")) {
                showMembersSheet(this, this, "RAISE_HAND_LIST", allowAvRequests, raisedHandUsers, false);
            } else {
                if (pendingUser.equalsIgnoreCase("SPECTATOR")) {
                    if (handRaiseStatus.equalsIgnoreCase("YES")) {
                        raiseHand(roomId2, roomChannelId, "OFF");
                    } else {
                        raiseHand(roomId2, roomChannelId, "ON");
                    }
                }
            }
        });
    }

    /**
     * Calls are dropped while no chat users are known. The same holds for the audio and mute
     * setters below.
     */
    private void setVideoEnabled(int user, boolean enabled) {
        if (chatUsers.size() > 0) {
            videoContainer.setVideoEnabled(user, enabled);
        }
    }

    /**
     * The canvas is bound first, then the view is attached, then priorities are reordered. Binding
     * always goes through the remote path with showSelf false.
     */
    private void showUserVideo(int uid, String account, boolean isLocal, boolean showControls) {
        setupRemoteVideo(uid, false);
        attachUserVideo(uid, account, showControls);
        updateRemoteUserPriorities();
    }


    /**
     * Resolves an account to a uid and shows its video. Names are cut at the first underscore
     * unless they contain "_share_screen": "alice_12" becomes "alice", while "bob_share_screen"
     * stays whole. The uid cache is tried before the chatUsers list.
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

        // When a cached uid exists and has an entry, the list is not scanned even if that entry
        // names another account. In that case found stays false and the method ends in the
        // not-found branch.
        if (prevUid != -1 && chatUsersById != null && chatUsersById.get(prevUid) != null) {
            UsersChatList value = chatUsersById.get(prevUid);

            if (value != null && value.userAccountName != null && value.userAccountName.equalsIgnoreCase(accountName)) {
                found = true;

                // Local entries keep their own uid in ownUid rather than uid.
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

        // For an unresolved account, video is still shown under the cached uid, but only when one
        // was cached and controls are requested. Otherwise nothing changes.
        if (uid == -1 || !found) {
            if (prevUid > -1 && showControls) {
                showUserVideo(prevUid, accountName, generalHelper.getPreference(Utility.USER_ACCOUNT_NAME).equalsIgnoreCase(accountName), showControls);
            }

            return;
        }

        if (locallyJoined) {
            // The local user is always rendered under uid 0, whatever uid it was assigned.
            uid = 0;

            // Button and raise-hand state are reset only when a positive uid was cached for this
            // account.
            if (prevUid > 0) {
                if (allowAvRequests.equalsIgnoreCase("YES")) {
                    updateActionButton(getResources().getString(R.string.share_av), "SHARE AV", true, true,
                            Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), -1);
                } else {
                    if (audienceMode.equalsIgnoreCase("MODERATED")) {
                        actionButton.setVisibility(View.GONE);
                        System.out.println("Something with log 1");
                        raiseHandLayout.setVisibility(View.VISIBLE);
                        raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));
                        raiseHandText.setText(activity.getResources().getString(R.string.raise_hand));
                        raiseHandLayout.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                        handRaiseStatus = "NO";
                        updateActionButton(getResources().getString(R.string.ask_to_share_av), "ASK AV", true, true,
                                Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), -1);
                    } else if (audienceMode.equalsIgnoreCase("ANYONE")) {
                        // The button is hidden when the user count equals the limit (for example
                        // "4" with four users), unless its tag is LEAVE_AUDIO_VIDEO.
                        if (chatUsers.size() == Integer.parseInt(avLimit) && !actionButton.getTag().equals("LEAVE_AUDIO_VIDEO")) {
                            actionButton.setVisibility(View.GONE);
                        } else {
                            actionButton.setVisibility(View.VISIBLE);
                        }

                        raiseHandLayout.setVisibility(View.GONE);
                        updateActionButton(getResources().getString(R.string.share_av), "SHARE AV", true, true,
                                Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), -1);
                    } else {
                        // Modes other than MODERATED and ANYONE only clear the tag and leave
                        // visibility as it was.
                        actionButton.setTag("");
                    }
                }
            }
        }

        showUserVideo(uid, "", locallyJoined, showControls);
    }

    private void setUserAudioEnabled(int user, boolean enabled) {
        if (chatUsers.size() > 0)
            videoContainer.setUserAudioEnabled(user, enabled);
    }

    private void setUserVideoMuted(int user, boolean enabled, boolean show) {
        if (chatUsers.size() > 0)
            videoContainer.setUserVideoMuted(user, enabled, show);
    }

    private void saveCreatedAtTimestamp() {
        databaseReference.u("ROOM")
                .u(generalHelper.getPreference(Utility.EVENT_ID))
                .u(roomId2)
                .h("createdAtInFirebaseMilli")
                .m(createdAtMilli)
                .j(firebaseListener);
    }

    public void hideFragment() {
        generalHelper.hideKeyboard(activity);

        // The keyboard is hidden first and the fragment is dismissed 300 ms later. currentFragment
        // is re-checked at run time, since it may be cleared during the delay.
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
     * showSelf hides the controls and clears the local canvas. Otherwise a canvas with no view is
     * bound for uid in hidden mode, which crops to fill.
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
     * A negative uid skips the uid-keyed maps, and a null or empty name skips the account map.
     * chatUsers and chatUsersById are left as they are.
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
     * Portrait gives the top video two thirds of height, with the grid below. For example, height
     * 1800 splits into 600 and 1200. Landscape gives it two thirds of third as width, with the
     * grid to its end. For example, 2400 splits into 800 and 1600.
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
            videoViewLayout.setLayoutParams(videoLayoutParms);
            if (activeRemoteUser != null && activeRemoteUser.surfaceView != null) {
                // The surface is detached before re-adding, because addView throws if the child
                // still has a parent. Index 0 keeps it beneath other children.
                removeSurfaceView(activeRemoteUser.surfaceView);
                videoViewLayout.addView(activeRemoteUser.surfaceView, 0, videoViewLayout.getLayoutParams());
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
            videoViewLayout.setLayoutParams(videoLayoutParms);
            if (activeRemoteUser != null && activeRemoteUser.surfaceView != null) {
                removeSurfaceView(activeRemoteUser.surfaceView);
                videoViewLayout.addView(activeRemoteUser.surfaceView, 0, videoViewLayout.getLayoutParams());

            }
            videoGridParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            videoGridParams.addRule(RelativeLayout.END_OF, R.id.video_view_container);
        }
        relVideoGrids.setLayoutParams(videoGridParams);
    }

    /**
     * Messages are ignored while a fragment is shown, when empty, or when they lack "response".
     * Only CHAT_ADD acts.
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
                // The overlay shows only when both the room id and the channel id are non-empty
                // and equal the current ones. Any other room's chat is ignored.
                if (!incomingChatRoomId.isEmpty() && !roomId2.isEmpty() && roomId2.equals(incomingChatRoomId) && !incomingRoomChannelId.isEmpty() && !roomChannelId.isEmpty() && roomChannelId.equals(incomingRoomChannelId)) {
                    setOverlayVisible(true);

                }
            }
        } catch (JSONException e) {
            // A malformed payload is logged and dropped.
            e.printStackTrace();
        }
    }

    /**
     * The listener removes itself, so it runs on the first layout pass only. It refreshes only
     * when both joinedUserCount and localUid are non-zero, so a pass before joining does nothing.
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
}
