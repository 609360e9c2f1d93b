package com.torritra.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.torritra.agenda.MembersAdapter;
import com.torritra.agora.models.UsersChatList;
import com.torritra.fragment.LiveChatFragment;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.StaggeredVideoViewContainer;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.LiveUserDatum;
import com.torritra.preview.R;
import com.torritra.rtc.manager.AgoraVideoManager;
import com.torritra.services.ForegroundService;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BreakoutRoomConferenceActivity extends AppCompatActivity implements com.torritra.listeners.ChannelListener {

    private final static String TAG = BreakoutRoomConferenceActivity.class.getSimpleName();

    private final static String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Context context;
    private AgoraVideoManager agoraManager;
    private RtcEngine rtcEngine;
    private String roomId = "";
    private String allowAvRequests = "NO";
    private GeneralHelper generalHelper;
    private RecyclerView attendeeList;
    private ImageView backgroundImage;
    private TextView actionButton, hintText;
    private String audienceMode = "";
    private String lastCallType = "";
    private StaggeredVideoViewContainer videoContainer;

    private Fragment currentFragment = null;
    private List<UsersChatList> chatUsers = new ArrayList<>();
    private HashMap<Integer, UsersChatList> chatUsersById = new HashMap<>();
    public HashMap<Integer, String> uidToAccount = new HashMap<>();

    /**
     * Keyed by the account name's part before the first "_", with the engine uid as value.
     */
    private HashMap<String, Integer> uidByAccount = new HashMap<>();
    private HashMap<Integer, UsersChatList> uidToChatUser = new HashMap<>();
    private boolean isConnected = false;
    private String agoraJoinId = "";
    private String channelName3 = "";
    private String avLimit = "";
    private String activeAVCount = "0";
    private BottomSheetDialog membersDialog = null;
    private boolean isScreenSharing = false;
    private boolean isRemoteViewShown = false;
    private int maxVisibleUsers = 0;
    private int landscapeHeight = 0;

    /**
     * States for uids that have no tile yet. They are used up by updateUserVideo when the tile is
     * created.
     */
    private HashMap<Integer, Boolean> pendingVideoMute = new HashMap<>();
    private HashMap<Integer, Boolean> audioMuteBeforeJoin = new HashMap<>();

    private MembersAdapter dialogHelper;

    int updatedPosition = -1;

    public void handleUserRejoin(final String accountName) {

        // The join id is copied now, so the delayed check compares against the id held when this
        // was called, not when it runs.
        final String joinId = agoraJoinId;
        System.out.println("USer again added " + accountName + " Global join id = " + joinId);

        // Runs 2.5 s later on the calling thread's looper. Until then the uid maps may still be
        // filling in, and nothing is done if the uid is unknown by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (accountName != null && !accountName.isEmpty() && accountName.split("_")[0] != null) {

                    // Accounts are compared only by the part before the first "_" and without
                    // regard to case, so a rejoin of this device's own account (including its
                    // "_share_screen" stream) is ignored.
                    if (joinId != null && !joinId.isEmpty() && joinId.split("_")[0] != null && !joinId.split("_")[0].equalsIgnoreCase(accountName.split("_")[0])) {

                        final int userUid;

                        if (uidByAccount != null && uidByAccount.containsKey(accountName.split("_")[0]) && uidByAccount.get(accountName.split("_")[0]) != null) {

                            userUid = uidByAccount.get(accountName.split("_")[0]);

                            // Only re-shows a user who has no tile by uid. An existing tile is
                            // left alone, so repeated rejoin events do not duplicate it.
                            if (!isUserInList(userUid, "")) {

                                System.out.println("USer again added with " + accountName.split("_")[0]);

                                showRemoteView(userUid);

                                if (uidToAccount != null && !uidToAccount.isEmpty() && uidToAccount.containsKey(userUid)) {
                                    updateUserMaps(userUid, uidToAccount.get(userUid), "onUserJoined");
                                }

                                if (uidToChatUser != null && uidToChatUser.containsKey(userUid)) {

                                    UsersChatList chatUser = uidToChatUser.get(userUid);

                                    // Fetches details again only when the stored account name
                                    // differs from the one that rejoined.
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

    public void updateUserVideo(int uid, SurfaceView surface, boolean isLocalUser, boolean isUserLeft, String raiseHandStatus) {

        UsersChatList userChat = null;

        if (chatUsersById != null && chatUsersById.size() > 0 && chatUsersById.get(uid) != null) {
            System.out.println("User id = " + uid + "  --- outside loop");
            userChat = chatUsersById.get(uid);

            if (userChat != null) {

                System.out.println("Size of videoMuteStackBeforeJoin11 = " + pendingVideoMute.size());
                System.out.println("Size of audioMuteStackBeforeJoin11 = " + audioMuteBeforeJoin.size());

                // Mute states that arrived before this user had a tile are applied once and then
                // removed, so a later call cannot apply a stale value.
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

                // Relies on chatUsers and chatUsersById holding the same objects, so indexOf finds
                // the entry just looked up by uid.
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
                    userChat.isVideoMute = true;
                }

                if (audioMuteBeforeJoin != null && audioMuteBeforeJoin.size() > 0 && audioMuteBeforeJoin.get(uid) != null) {
                    userChat.isAudioMute = audioMuteBeforeJoin.get(uid);
                    System.out.println("Size of audioMuteStackBeforeJoin uid66 = " + uid + " value = " + audioMuteBeforeJoin.get(uid));

                    audioMuteBeforeJoin.remove(uid);
                }

                System.out.println("Size of videoMuteStackBeforeJoin55 = " + pendingVideoMute.size());
                System.out.println("Size of audioMuteStackBeforeJoin55 = " + audioMuteBeforeJoin.size());

                if (uidToAccount != null && !uidToAccount.isEmpty() && uidToAccount.containsKey(uid) && uidToAccount.get(uid) != null) {
                    userChat.userAccountName = uidToAccount.get(uid);
                }

                if (isLocalUser) {
                    System.out.println("Own user1 id - " + uid + " local user = true");

                    ImageView muteButton = findViewById(R.id.videoBtn);
                    muteButton.setSelected(userChat.isVideoMute);
                    muteButton.setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
                    // The local user's account name is the part of the join id before the first
                    // "_", the same key uidByAccount uses.
                    userChat.userAccountName = agoraJoinId.split("_")[0];

                    userChat.name = generalHelper.getPreference(Utility.KEY_FIRST_NAME) + " " + generalHelper.getPreference(Utility.KEY_LAST_NAME);
                    userChat.company = generalHelper.getPreference(Utility.KEY_COMPANY);
                    userChat.designation = generalHelper.getPreference(Utility.KEY_DESIGNATION);
                    userChat.profileThumb = generalHelper.getPreference(Utility.KEY_PROFILE_THUMB);
                    userChat.profileOrignal = generalHelper.getPreference(Utility.KEY_PROFILE_ORIGINAL);
                    userChat.raiseHandStatus = raiseHandStatus;

                    if (rtcEngine != null) {
                        // The button's selected state drives both calls, so a muted button also
                        // turns the local camera off, not just the outgoing stream.
                        rtcEngine.muteLocalVideoStream(muteButton.isSelected());
                        rtcEngine.enableLocalVideo(!muteButton.isSelected());
                    }
                }

                // A screen-share stream, joined under "<joinId>_share_screen" by
                // toggleShareScreen, always goes to the front of the list. Other users are
                // appended.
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

        // avLimit must hold an integer by now. parseInt throws on the empty default. At the limit
        // the button stays only for a user who can leave A/V. Below it, "ANYONE" audience mode
        // also shows it.
        if (chatUsers.size() == Integer.parseInt(avLimit)) {
            if (actionButton.getTag().equals("LEAVE_AUDIO_VIDEO")) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        } else {
            if (audienceMode.equalsIgnoreCase("ANYONE") || actionButton.getTag().equals("LEAVE_AUDIO_VIDEO")) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    public void refreshVideoLayout(int width, int height, int left, int top) {

        // When the remote view is shown, the height argument is replaced by maxVisibleUsers in
        // portrait or landscapeHeight in landscape.
        if (isRemoteViewShown) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                System.out.println("Activity recycler view height = " + maxVisibleUsers);
                videoContainer.setupVideoViews(this, context, chatUsers, chatUsersById, isConnected, maxVisibleUsers, width, left, top, allowAvRequests, isRemoteViewShown);
            } else {
                // Landscape
                System.out.println("Activity recycler view height = " + landscapeHeight);
                videoContainer.setupVideoViews(this, context, chatUsers, chatUsersById, isConnected, landscapeHeight, width, left, top, allowAvRequests, isRemoteViewShown);
            }
        } else {
            System.out.println("Activity recycler view height = " + height);
            videoContainer.setupVideoViews(this, context, chatUsers, chatUsersById, isConnected, height, width, left, top, allowAvRequests, isRemoteViewShown);
        }
    }

    public void triggerFakeClick() {
        findViewById(R.id.relFakeToClick).performClick();
    }

    public void showLiveChat(String parentInfo, String parentName, String userTags) {

        // The tag is fixed, so each call replaces the chat fragment in the same container rather
        // than stacking another one.
        currentFragment = LiveChatFragment.newInstance(roomId, "BreakoutRoomConferenceActivity", parentInfo, parentName, userTags);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_out_from_bottom, R.anim.slide_in_to_bottom);
        fragmentTransaction.replace(R.id.frmLiveChatContainer, currentFragment, "Live chat fragment").commit();
    }

    public void setOverlayVisible(boolean visible) {
        // Posted to the UI thread so callers off the main thread can use it. Only GONE and VISIBLE
        // are switched. An INVISIBLE overlay is left as it is.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    if (backgroundImage.getVisibility() == View.GONE) {
                        backgroundImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (backgroundImage.getVisibility() == View.VISIBLE) {
                        backgroundImage.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void showMembersSheet(Activity activity, Context context, String type, String lastSelectedId, List<LiveUserDatum> liveUsersList, boolean isLiveSession) {

        View view = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_members, null);

        // Each call builds a new dialog and replaces the field. A dialog shown earlier is not
        // dismissed here.
        membersDialog = new BottomSheetDialog(context);
        membersDialog.setContentView(view);

        ImageView imgClose = view.findViewById(R.id.imgClose);

        attendeeList = view.findViewById(R.id.relMembers);

        TextView tvHeader = view.findViewById(R.id.tvHeader);
        LinearLayout linearLayout = view.findViewById(R.id.linearNoAttendee);
        LinearLayout lnHeader = view.findViewById(R.id.lnHeader);

        // For any other type the header keeps the text from the layout.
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
        // The stored theme colour must be a string parseColor accepts, or this throws
        // IllegalArgumentException.
        tvHeader.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.KEY_THEME_COLOR)));

        // Cleared so refreshMembersSheet never notifies an adapter from an earlier sheet when this
        // list is empty.
        dialogHelper = null;

        if (liveUsersList != null && !liveUsersList.isEmpty()) {
            attendeeList.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);

            // The adapter gets the current tile count and the A/V limit. avLimit must parse here
            // as well.
            dialogHelper = new MembersAdapter(attendeeList, activity, context, type, lastSelectedId, liveUsersList, isLiveSession, membersDialog, chatUsers.size(), Integer.parseInt(avLimit), lnHeader);
            attendeeList.setAdapter(dialogHelper);

        } else {
            attendeeList.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
        }

        imgClose.setOnClickListener(view1 -> membersDialog.dismiss());

        membersDialog.show();
    }

    public void startForegroundCall() {
        try {
            Intent serviceIntent = new Intent(this, ForegroundService.class);
            serviceIntent.putExtra("inputExtra", "OnGoing Call");
            serviceIntent.putExtra("serviceStartedFor", "BreakoutRooms");

            // From API 26 a background-started service must use startForegroundService and then
            // call startForeground quickly. Failures are only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isUserInList(int uid, String userAccount) {

        // A uid match wins. The account name is checked only when the uid has no tile.
        if (chatUsersById != null && chatUsersById.size() > 0 && chatUsersById.get(uid) != null) {
            return true;
        } else {
            if (userAccount != null && !userAccount.isEmpty() && uidToChatUser != null && uidToChatUser.size() > 0) {

                // Iterates over a copy, so changes to uidToChatUser during the loop cannot throw
                // ConcurrentModificationException.
                HashMap<Integer, UsersChatList> chatUserListCopy = new HashMap<>(uidToChatUser);
                Iterator<Integer> itr = chatUserListCopy.keySet().iterator();

                // Only the first entry with a user is compared
                while (itr.hasNext()) {
                    int userId = itr.next();

                    if (chatUserListCopy.get(userId) != null) {
                        UsersChatList chatUserDetails = chatUserListCopy.get(userId);

                        if (chatUserDetails != null && chatUserDetails.userAccountName != null && !chatUserDetails.userAccountName.isEmpty() && userAccount != null && !userAccount.isEmpty() && chatUserDetails.userAccountName.equals(userAccount)) {
                            System.out.println("User is if " + chatUserDetails.userAccountName);
                            return true;
                        } else {
                            System.out.println("User is else " + chatUserDetails.userAccountName);
                            break;
                        }
                    }
                }
            }
        }

        return false;
    }

    public void stopForegroundCall() {
        try {
            stopService(new Intent(getBaseContext(), ForegroundService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkPermission(String permission, int permissionCode) {
        Log.i(TAG, "checkSelfPermission " + permission + " " + permissionCode);
        if (ContextCompat.checkSelfPermission(BreakoutRoomConferenceActivity.this,
                permission) != PackageManager.PERMISSION_GRANTED) {
            // Asks for every permission in PERMISSIONS, not just the one checked. The answer
            // arrives later in onRequestPermissionsResult with permissionCode.
            ActivityCompat.requestPermissions(BreakoutRoomConferenceActivity.this,
                    PERMISSIONS, permissionCode);
            // False means a request was started, not that it was refused.
            return false;
        }

        return true;
    }

    public void removeSurfaceView(SurfaceView surfaceView) {

        if (surfaceView != null) {

            // A view with a parent cannot be added to another layout, so it is detached first. The
            // parent is expected to be a RelativeLayout, and the cast throws otherwise.
            ViewParent viewParent = surfaceView.getParent();

            if (viewParent != null) {
                // surface already added - remove it
                ((RelativeLayout) viewParent).removeView(surfaceView);
            }
        }
    }

    public void updateUserInfo(int uid, boolean isLocalUser, String name, String company, String designation, String profileThumb, String profileOriginal, String raiseHandStatus) {
        // Reset first so a position left over from an earlier call is never refreshed.
        updatedPosition = -1;

        if (chatUsers != null && chatUsers.size() > 0) {
            if (videoContainer != null) {
                videoContainer.updateUserDetails(isLocalUser, uid, name, company, designation, profileThumb, profileOriginal, raiseHandStatus);
            }
        }

        // The container update may set the position of the tile to refresh
        if (updatedPosition != -1) {
            videoContainer.refreshItem(updatedPosition);
        }
    }

    public void toggleShareScreen(String channelName) {

        ImageView shattingView = findViewById(R.id.shareVideoBtn);

        // Pressing while selected, or passing an empty channel, stops sharing. That happens only
        // if a share is running, so a stop without a share changes nothing.
        if (shattingView.isSelected() || channelName.isEmpty()) {
            if (isScreenSharing) {
                shattingView.setSelected(false);
                shattingView.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                agoraManager.stopScreenShare(getApplicationContext());
                isScreenSharing = false;
            }
        } else {
            shattingView.setSelected(true);
            shattingView.setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);

            boolean hasCutout = false;
            // Display cutouts are reported only from API 28. Older devices are treated as having
            // none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout cutout =
                        getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                if (cutout != null) {
                    hasCutout = true;
                }
            }

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;

            // The share is encoded at the full display size in pixels, at 15 fps and in adaptive
            // orientation. The 0 bitrate is the SDK's standard-bitrate value.
            VideoEncoderConfiguration.VideoDimensions videoDimensions = new VideoEncoderConfiguration.VideoDimensions(screenWidth, screenHeight);
            VideoEncoderConfiguration encoderConfigurationScreen = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
            // The "_share_screen" suffix is what updateUserVideo uses to mark the stream as a
            // screen share and list it first.
            agoraManager.startScreenShare(getApplicationContext(), Utility.agoraAppID(), channelName, channelName3, agoraJoinId + "_share_screen", 2, encoderConfigurationScreen, hasCutout);
            isScreenSharing = true;
        }

        // The button is made clickable again on both paths.
        findViewById(R.id.shareVideoBtn).setClickable(true);
    }

    /**
     * The membersDialog parameter hides the field of the same name, so only the dialog passed in
     * is dismissed.
     */
    public void refreshMembersSheet(String type, List<LiveUserDatum> liveUsersList, boolean isLiveSession, BottomSheetDialog membersDialog) {

        // Only "update" does anything. The sheet is dismissed when the list is null or empty, or
        // during a live session.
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

}
