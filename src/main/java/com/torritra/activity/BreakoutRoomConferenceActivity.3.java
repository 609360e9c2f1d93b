package com.torritra.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.e_2;
import com.torritra.agora.models.UsersChatList;
import com.torritra.api.StateCallManager;
import com.torritra.fragment.ParticipantFragment;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.interfaces.ChannelListener;
import com.torritra.models.statecall.LiveUserDatum;
import com.torritra.models.statecall.offline.ProfilePictures;
import com.torritra.preview.R;
import io.agora.rtc.RtcEngine;
import io.realm.RealmQuery;
import io.realm.e0;
import io.realm.j0;
import io.realm.q0;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for a breakout room call. Room user updates keep the Realm records, the spectator,
 * raised-hand and AV-request lists, and the call views in step.
 */
public class BreakoutRoomConferenceActivity extends AppCompatActivity implements ChannelListener {

    private Context context;
    private Activity activity;
    private e_2 databaseReference;
    private StateCallManager apiClient;
    private GeneralHelper generalHelper;
    private e0 realm;
    private Typeface typeface;

    // define views variable
    private RelativeLayout timerLayout, activeUserLayout;
    LinearLayout bottomLayout, bottomLayout2;
    private LinearLayout headerLayout, raiseHandLayout, audioLayout, handsLayout, controlsLayout;
    private ProgressBar progressBar;
    private TextView nameText, timeText, statusText, participantCountText, raiseHandText, emptyText;
    private TextView actionButton;
    private ImageView raiseHandIcon, micIcon;

    private RtcEngine rtcEngine;
    /**
     * allowAvRequests must equal "YES" (any case) before raised hands and AV requests are
     * collected into lists and counted on screen.
     */
    private String roomId = "", roomId2 = "", audienceMode = "", allowAvRequests = "NO";
    private String channelName2 = "", lastCallType = "", activeStatus = "", joinPermission = "";
    /**
     * These lists hold the records shown in the members sheet. Each one is rebuilt or pruned
     * whenever a user update touches it.
     */
    private j0<LiveUserDatum> raisedHandUsers = new j0<>();
    private j0<LiveUserDatum> joinedSpectators = new j0<>(), avRequestUsers = new j0<>();
    /**
     * Maps an account name to its numeric uid. Screen shares use their own "<joinId>_share_screen"
     * account.
     */
    private HashMap<String, Integer> uidByAccount = new HashMap<>();
    private String handRaiseStatus = "NOT_REQUESTED";
    private String agoraJoinId = "";
    private int avRequestCount = 0;
    private BottomSheetDialog membersDialog = null;
    /**
     * Remote share views are removed only while this flag is set.
     */
    private boolean isRemoteViewShown = false;
    /**
     * Compared with a share account to avoid opening the same share view twice.
     */
    private UsersChatList activeRemoteUser = new UsersChatList();

// Applies an ADD, CHANGE or REMOVE update of a room user to the stored user lists and the room screen.
private void handleUserChange(Map<String, Object> map, String update) {
    // The task runs on the thread pool, so tasks for several updates can run at once and their
    // onPostExecute calls can arrive in a different order from the updates. All Realm access and
    // view changes happen in onPostExecute on the main thread. doInBackground only reads the map,
    // so the caller must not change the map after handing it over.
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
        // This field shadows the activity's roomId. Inside this task, roomId is the room id read
        // from the update map (or "" when absent), including in the updateRoomState call below.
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
            // With a null map, every field keeps its onPreExecute default ("" or 0), and
            // onPostExecute still runs with those values.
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
                // Keys are read exactly as spelled here, including "organisation_name", "orignal",
                // "isOffAVByModerator" and "channelExipryMilli". A key spelled any other way
                // leaves its field at the default.
                if (map.containsKey("organisation_name")) {
                    orgName = (String) map.get("organisation_name");
                }
                if (map.containsKey("profilePictures")) {
                    // The value must be a Map of String to String; any other type fails this cast.
                    // Missing "thumb" or "orignal" entries keep the URLs as "".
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
                // A key that is present with a null value would throw when unboxed into a long, so
                // the time keys are also checked for null. The string keys have no such check: a
                // present key with a null value stores null in the field.
                if (map.containsKey("channelStartMilli") && map.get("channelStartMilli") != null) {
                    channelStartTime = (long) map.get("channelStartMilli");
                }
                if (map.containsKey("createdAtInFirebaseMilli") && map.get("createdAtInFirebaseMilli") != null) {
                    long channelAddTime = (long) map.get("createdAtInFirebaseMilli");
                }
                if (map.containsKey("channelExipryMilli") && map.get("channelExipryMilli") != null) {
                    channelEndTime = (long) map.get("channelExipryMilli");
                }
                // Only this read is guarded. A value that is not a Long is logged and leaves
                // channelTokenTime at 0, and parsing continues with isActive and isScreenShare.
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

                // userDatum is filled only for ADD, and it is written to Realm only when no stored
                // record exists for the userId. For CHANGE, onPostExecute works from the parsed
                // fields directly.
                if (update.equalsIgnoreCase("ADD")) {
                    userDatum.setAvStatus(avStatus);
                    userDatum.setChannelUserToken(channelUserToken);
                    userDatum.setChannelUserScreenShareToken(channelUserScreenShareToken);
                    // The time fields are stored as decimal strings. A missing key gives "0", and
                    // 90000 ms gives "90000".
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

            // An ADD for a user whose record is already stored takes the same path as a CHANGE.
            if (update.equalsIgnoreCase("ADD") || update.equalsIgnoreCase("CHANGE")) {
                RealmQuery<LiveUserDatum> realmQuery = realm.o0(LiveUserDatum.class);
                realmQuery.n("userId", userId);
                LiveUserDatum datum = realmQuery.v();
                if (datum == null) {
                    // The local user's own record is never inserted here; only other users are
                    // stored on first sight.
                    if (!userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                        if (realm.J()) {
                            realm.g();
                        }
                        realm.a();
                        realm.l0(userDatum);
                        realm.l();
                        // Only active spectators are counted. A new spectator goes to index 0, so
                        // the newest appears first until the list is rebuilt from Realm further
                        // down.
                        if (userType.equalsIgnoreCase("SPECTATOR") && isActive.equalsIgnoreCase("YES")) {
                            bottomLayout2.setVisibility(View.VISIBLE);
                            joinedSpectators.add(0, userDatum);
                            participantCountText.setText(generalHelper.formatCount(String.valueOf(joinedSpectators.size())));
                            refreshMembersSheet("update", joinedSpectators, false, membersDialog);
                            if (allowAvRequests.equalsIgnoreCase("YES")) {
                                // This label shows the avRequestCount field, while the other
                                // branches in this handler show avRequestUsers.size().
                                actionButton.setText(getResources().getString(R.string.av_request, generalHelper.formatNumber(String.valueOf(avRequestCount))));
                                actionButton.setTag("REQUESTED AV");
                            }
                        }
                    }
                } else {
                    // An inactive user has their controls and any shown screen-share view removed,
                    // and the stored record is left as it is.
                    if (isActive.equalsIgnoreCase("YES")) {
                        if (datum != null && datum.isValid()) {
                            // Raise-hand transitions are handled only when the incoming status
                            // differs from the stored one.
                            if (!datum.getRaiseHandStatus().equalsIgnoreCase(raiseHandStatus)) {
                                // PENDING refreshes every stored field from the update. The user
                                // is added to the raised-hand list only when AV requests are
                                // allowed.
                                if (raiseHandStatus.equalsIgnoreCase("PENDING")) {
                                    if (realm.J()) {
                                        realm.g();
                                    }
                                    realm.a();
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
                                        raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatCount(String.valueOf(raisedHandUsers.size()))));
                                        refreshMembersSheet("update", raisedHandUsers, false, membersDialog);
                                    }
                                    realm.l();
                                } else if (raiseHandStatus.equalsIgnoreCase("REJECTED") || raiseHandStatus.equalsIgnoreCase("NOT_REQUESTED")) {
                                    updateUserControls(agoraId, false);
                                    if (isScreenShare.equalsIgnoreCase("NO")) {
                                        System.out.println("Removed from screen share");
                                        // A user's screen share is keyed by their join id plus
                                        // "_share_screen". For example, join id "42_7" maps to the
                                        // account "42_7_share_screen" in uidByAccount.
                                        updateUserControls(agoraId + "_share_screen", false);
                                        if (isRemoteViewShown && uidByAccount != null && uidByAccount.get(agoraId + "_share_screen") != null) {
                                            int uid = uidByAccount.get(agoraId + "_share_screen");
                                            removeRemoteView(uid, "");
                                        }
                                        // The part of the join id before the first underscore is
                                        // compared with the stored USER_ID. For example, "42_7"
                                        // yields "42", so the local device stops its own share.
                                        if (agoraId != null && agoraId.split("_") != null && agoraId.split("_")[0] != null && agoraId.split("_")[0].equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                            toggleShareScreen("");
                                        }
                                    }
                                    if (realm.J()) {
                                        realm.g();
                                    }
                                    realm.a();
                                    datum.setRaiseHandStatus(raiseHandStatus);
                                    datum.setAvStatus(avStatus);
                                    realm.l();
                                    // When AV requests are not allowed, only the local user's
                                    // raise-hand controls are reset. When they are allowed, the
                                    // raised-hand list is rebuilt from the stored PENDING records
                                    // of this channel.
                                    if (!allowAvRequests.equalsIgnoreCase("YES")) {
                                        if (userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                            if (raiseHandStatus.equalsIgnoreCase("REJECTED")) {
                                                // The first child of android.R.id.content is the
                                                // activity's root layout, which is used as the
                                                // snackbar anchor.
                                                ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                                generalHelper.showSnackBar(rootView, context.getResources().getString(R.string.your_raise_hand_request_is_deined_by_moderator));
                                                raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));
                                                raiseHandText.setText(activity.getResources().getString(R.string.raise_hand));
                                                // THEME_COLOR must hold a colour string that
                                                // Color.parseColor accepts, such as "#1A73E8";
                                                // otherwise parseColor throws
                                                // IllegalArgumentException.
                                                raiseHandLayout.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                                                // The hand state becomes "NO" here, not the field's
                                                // initial "NOT_REQUESTED".
                                                handRaiseStatus = "NO";
                                                actionButton.setVisibility(View.GONE);
                                                System.out.println("Something with log 2");
                                                raiseHandLayout.setVisibility(View.VISIBLE);
                                                actionButton.setVisibility(View.GONE);
                                            } else {
                                                raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));
                                                raiseHandText.setText(activity.getResources().getString(R.string.raise_hand));
                                                raiseHandLayout.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
                                                handRaiseStatus = "NO";
                                                System.out.println("Something with log 3");
                                                raiseHandLayout.setVisibility(View.VISIBLE);
                                                actionButton.setVisibility(View.GONE);
                                                if (isOffAvByModerator.equalsIgnoreCase("YES")) {
                                                    ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                                    generalHelper.showSnackBar(rootView, context.getResources().getString(R.string.moderator_off_av));
                                                }
                                                // A NOT_REQUESTED reset also clears the call view,
                                                // while a REJECTED one only shows the denial.
                                                resetCallView();
                                            }
                                        }
                                    } else {
                                        if (realm.J()) {
                                            realm.g();
                                        }
                                        realm.a();
                                        RealmQuery<LiveUserDatum> realmQuery1 = realm.o0(LiveUserDatum.class);
                                        realmQuery1.n("roomChannelId", roomChannelId);
                                        realmQuery1.n("raiseHandStatus", "PENDING");
                                        q0<LiveUserDatum> userData = realmQuery1.t();
                                        realm.l();
                                        if (userData != null && userData.g()) {
                                            raisedHandUsers.clear();
                                            raisedHandUsers.addAll(userData);
                                            raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatCount(String.valueOf(raisedHandUsers.size()))));
                                            refreshMembersSheet("update", raisedHandUsers, false, membersDialog);
                                        } else {
                                            // With no pending hands, the label is built from
                                            // formatCount("00").
                                            raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatCount(String.valueOf("00"))));
                                        }
                                    }
                                } else if (raiseHandStatus.equalsIgnoreCase("APPROVED")) {
                                    System.out.println("Came from add user 1");
                                    handleUserRejoin(agoraId);
                                    if (realm.J()) {
                                        realm.g();
                                    }
                                    realm.a();
                                    datum.setAvStatus(avStatus);
                                    datum.setRaiseHandStatus(raiseHandStatus);
                                    realm.l();
                                    if (allowAvRequests.equalsIgnoreCase("YES")) {
                                        if (realm.J()) {
                                            realm.g();
                                        }
                                        realm.a();
                                        RealmQuery<LiveUserDatum> realmQuery1 = realm.o0(LiveUserDatum.class);
                                        realmQuery1.n("roomChannelId", roomChannelId);
                                        realmQuery1.n("raiseHandStatus", "PENDING");
                                        q0<LiveUserDatum> userData = realmQuery1.t();
                                        realm.l();
                                        if (userData != null && userData.g()) {
                                            raisedHandUsers.clear();
                                            raisedHandUsers.addAll(userData);
                                            raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatCount(String.valueOf(raisedHandUsers.size()))));
                                            refreshMembersSheet("update", raisedHandUsers, false, membersDialog);
                                        } else {
                                            raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatCount(String.valueOf("00"))));
                                        }
                                        if (realm.J()) {
                                            realm.g();
                                        }
                                        realm.a();
                                        RealmQuery<LiveUserDatum> realmQuery2 = realm.o0(LiveUserDatum.class);
                                        realmQuery2.n("roomChannelId", roomChannelId);
                                        realmQuery2.n("avStatus", "PENDING");
                                        q0<LiveUserDatum> avUserData = realmQuery2.t();
                                        realm.l();
                                        if (avUserData != null && avUserData.g()) {
                                            avRequestUsers.clear();
                                            avRequestUsers.addAll(avUserData);
                                            actionButton.setText(getResources().getString(R.string.av_request, generalHelper.formatNumber(String.valueOf(avRequestUsers.size()))));
                                            refreshMembersSheet("update", avRequestUsers, false, membersDialog);
                                        } else {
                                            // With no pending AV requests, the label shows "0"
                                            // directly, without formatNumber.
                                            actionButton.setText(getResources().getString(R.string.av_request, "0"));
                                        }
                                        actionButton.setTag("REQUESTED AV");
                                    }
                                    if (userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                        showLocalView(raiseHandStatus);
                                        raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));
                                        handRaiseStatus = "NO";
                                        raiseHandLayout.setVisibility(View.GONE);
                                        actionButton.setVisibility(View.VISIBLE);
                                        setActionButton(getResources().getString(R.string.leave_audio_video), "LEAVE_AUDIO_VIDEO", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), -1);
                                        ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                        generalHelper.showSnackBar(rootView, context.getResources().getString(R.string.raise_hand_status_accepted));
                                    }
                                }
                            }
                            // The raise-hand branches above have already written avStatus into
                            // datum, so after any of them this test is false and only the ACTIVE
                            // branch further down can run. The AV transitions here therefore run
                            // only when the raise-hand status was unchanged or held a value none
                            // of those branches handles.
                            if (!datum.getAvStatus().equalsIgnoreCase(avStatus)) {
                                // NOT_REQUESTED, REJECTED and DEACTIVE all end the user's AV in
                                // the same way. Only the local user's message differs.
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
                                    if (realm.J()) {
                                        realm.g();
                                    }
                                    realm.a();
                                    datum.setRaiseHandStatus(raiseHandStatus);
                                    datum.setAvStatus(avStatus);
                                    realm.l();
                                    if (allowAvRequests.equalsIgnoreCase("YES")) {
                                        if (realm.J()) {
                                            realm.g();
                                        }
                                        realm.a();
                                        RealmQuery<LiveUserDatum> realmQuery1 = realm.o0(LiveUserDatum.class);
                                        realmQuery1.n("roomChannelId", roomChannelId);
                                        realmQuery1.n("avStatus", "PENDING");
                                        q0<LiveUserDatum> avUserData = realmQuery1.t();
                                        realm.l();
                                        if (avUserData != null && avUserData.g()) {
                                            avRequestUsers.clear();
                                            avRequestUsers.addAll(avUserData);
                                            actionButton.setText(getResources().getString(R.string.av_request, generalHelper.formatNumber(String.valueOf(avRequestUsers.size()))));
                                            refreshMembersSheet("update", avRequestUsers, false, membersDialog);
                                        } else {
                                            actionButton.setText(getResources().getString(R.string.av_request, "0"));
                                        }
                                        actionButton.setTag("REQUESTED AV");
                                    }
                                    if (userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                        raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));
                                        handRaiseStatus = "NO";
                                        // The local user sees a denial message for REJECTED. For
                                        // the other ending states, the call view is reset instead.
                                        if (avStatus.equalsIgnoreCase("REJECTED")) {
                                            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                            generalHelper.showSnackBar(rootView, context.getResources().getString(R.string.your_request_is_deined_by_moderator));
                                        } else {
                                            resetCallView();
                                        }
                                        if (isOffAvByModerator.equalsIgnoreCase("YES") && userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                                            generalHelper.showSnackBar(rootView, context.getResources().getString(R.string.moderator_off_av));
                                        }
                                    }
                                } else if (avStatus.equalsIgnoreCase("PENDING")) {
                                    if (realm.J()) {
                                        realm.g();
                                    }
                                    realm.a();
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
                                        actionButton.setText(getResources().getString(R.string.av_request, generalHelper.formatNumber(String.valueOf(avRequestUsers.size()))));
                                        actionButton.setTag("REQUESTED AV");
                                        refreshMembersSheet("update", avRequestUsers, false, membersDialog);
                                    }
                                    realm.l();
                                } else if (avStatus.equalsIgnoreCase("ACTIVE")) {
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
                                            // The share view is opened unless it is already the
                                            // active remote view. When activeRemoteUser is set but
                                            // its userAccountName is null, the view is not opened
                                            // either.
                                            if (activeRemoteUser == null || (activeRemoteUser != null && activeRemoteUser.userAccountName != null && (!activeRemoteUser.userAccountName.equalsIgnoreCase(agoraId + "_share_screen")))) {
                                                System.out.println("User screen share added 2");
                                                handleScreenShare(uid, agoraId + "_share_screen");
                                            }
                                        }
                                    }
                                    System.out.println("Came from add user 2");
                                    handleUserRejoin(agoraId);
                                    if (realm.J()) {
                                        realm.g();
                                    }
                                    realm.a();
                                    datum.setAvStatus(avStatus);
                                    datum.setRaiseHandStatus(raiseHandStatus);
                                    realm.l();
                                    if (allowAvRequests.equalsIgnoreCase("YES")) {
                                        if (realm.J()) {
                                            realm.g();
                                        }
                                        realm.a();
                                        RealmQuery<LiveUserDatum> realmQuery2 = realm.o0(LiveUserDatum.class);
                                        realmQuery2.n("roomChannelId", roomChannelId);
                                        realmQuery2.n("avStatus", "PENDING");
                                        q0<LiveUserDatum> avUserData = realmQuery2.t();
                                        realm.l();
                                        if (avUserData != null && avUserData.g()) {
                                            avRequestUsers.clear();
                                            avRequestUsers.addAll(avUserData);
                                            actionButton.setText(getResources().getString(R.string.av_request, generalHelper.formatNumber(String.valueOf(avRequestUsers.size()))));
                                            refreshMembersSheet("update", avRequestUsers, false, membersDialog);
                                        } else {
                                            actionButton.setText(getResources().getString(R.string.av_request, "0"));
                                        }
                                        actionButton.setTag("REQUESTED AV");
                                        if (realm.J()) {
                                            realm.g();
                                        }
                                        realm.a();
                                        RealmQuery<LiveUserDatum> realmQuery1 = realm.o0(LiveUserDatum.class);
                                        realmQuery1.n("roomChannelId", roomChannelId);
                                        realmQuery1.n("raiseHandStatus", "PENDING");
                                        q0<LiveUserDatum> userData = realmQuery1.t();
                                        realm.l();
                                        if (userData != null && userData.g()) {
                                            raisedHandUsers.clear();
                                            raisedHandUsers.addAll(userData);
                                            raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatCount(String.valueOf(raisedHandUsers.size()))));
                                            refreshMembersSheet("update", raisedHandUsers, false, membersDialog);
                                        } else {
                                            raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatCount(String.valueOf("00"))));
                                        }
                                    }
                                    if (userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                        raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));
                                        handRaiseStatus = "NO";
                                        showLocalView(raiseHandStatus);
                                        raiseHandLayout.setVisibility(View.GONE);
                                        actionButton.setVisibility(View.VISIBLE);
                                        setActionButton(getResources().getString(R.string.leave_audio_video), "LEAVE_AUDIO_VIDEO", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), -1);
                                    }
                                }
                            } else if (avStatus.equalsIgnoreCase("ACTIVE")) {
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
                                    // For the local user with a non-empty share token, any remote
                                    // view of their own share is removed before local sharing
                                    // starts with that token. For everyone else, the remote share
                                    // is shown once its uid is known.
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
                                // The local user is never rejoined from this path.
                                if (!userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                                    System.out.println("Came from add user 3-");
                                    handleUserRejoin(agoraId);
                                }
                            }
                        }

                        // After each update of an active, stored user, the spectator list and
                        // count are rebuilt from Realm for this channel. This replaces the
                        // newest-first order set on insert.
                        if (realm.J()) {
                            realm.g();
                        }
                        realm.a();
                        RealmQuery<LiveUserDatum> spectatorQuery = realm.o0(LiveUserDatum.class);
                        spectatorQuery.n("roomChannelId", roomChannelId);
                        spectatorQuery.n("userJoinAs", "SPECTATOR");
                        spectatorQuery.C("avStatus", "ACTIVE");
                        q0<LiveUserDatum> userData = spectatorQuery.t();
                        if (userData != null && userData.g()) {
                            joinedSpectators.clear();
                            joinedSpectators.addAll(userData);
                            participantCountText.setText(generalHelper.formatCount(String.valueOf(joinedSpectators.size())));
                            refreshMembersSheet("update", joinedSpectators, false, membersDialog);
                        } else {
                            participantCountText.setText(generalHelper.formatCount(String.valueOf("00")));
                        }
                        realm.l();

                        // A moderator mute applies only to the local user. The mic is marked
                        // selected and red, and the state is reported to the room using the
                        // update's room id.
                        if (isMuteByModerator.equalsIgnoreCase("YES") && userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                            ImageView mic = findViewById(R.id.audioBtn);
                            mic.setSelected(true);
                            mic.setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
                            if (rtcEngine != null) {
                                // When selected is true, the engine stops sending the local audio
                                // stream and turns off local audio capture.
                                rtcEngine.muteLocalAudioStream(mic.isSelected());
                                rtcEngine.enableLocalAudio(!mic.isSelected());
                            }
                            setVideoEnabled(0, mic.isSelected());
                            updateRoomState(roomId, roomChannelId, "mute_audio_approved");
                            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                            generalHelper.showSnackBar(rootView, context.getResources().getString(R.string.moderator_mute));
                        }
                    } else {
                        updateUserControls(agoraId, false);
                        if (isRemoteViewShown && uidByAccount != null && uidByAccount.get(agoraId + "_share_screen") != null) {
                            int uid = uidByAccount.get(agoraId + "_share_screen");
                            removeRemoteView(uid, "");
                        }
                    }
                }
            } else if (update.equalsIgnoreCase("REMOVE")) {
                // REMOVE turns off the user's controls. A user who is not sharing also loses any
                // shown share view.
                updateUserControls(agoraId, true);
                if (isScreenShare.equalsIgnoreCase("NO")) {
                    System.out.println("Removed from screen share");
                    updateUserControls(agoraId + "_share_screen", false);
                    if (isRemoteViewShown && uidByAccount != null && uidByAccount.get(agoraId + "_share_screen") != null) {
                        int uid = uidByAccount.get(agoraId + "_share_screen");
                        removeRemoteView(uid, "");
                    }
                }
                // For a remote user, the user is dropped from the spectator list and from their
                // stored record. The raised-hand and AV-request lists are pruned only when AV
                // requests are allowed.
                if (!userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                    // Only the first spectator entry with a matching userId is removed; -1 means
                    // the user was not in the list.
                    int index = -1;
                    for (int i = 0; i < joinedSpectators.size(); i++) {
                        if (joinedSpectators.get(i) != null && joinedSpectators.get(i).isValid() && userId.equalsIgnoreCase(joinedSpectators.get(i).getUserId())) {
                            index = i;
                            break;
                        }
                    }
                    // The entry is taken out of joinedSpectators before its record is deleted.
                    // After deleteFromRealm, the same object reports isValid() false, and the
                    // raised-hand and AV-request loops below drop entries in that state.
                    if (index != -1) {
                        joinedSpectators.remove(index);
                        if (realm.J()) {
                            realm.g();
                        }
                        realm.a();
                        RealmQuery<LiveUserDatum> realmQuery = realm.o0(LiveUserDatum.class);
                        realmQuery.n("userId", userId);
                        LiveUserDatum datum = realmQuery.v();
                        if (datum != null) {
                            RealmQuery<LiveUserDatum> realmQuery1 = realm.o0(LiveUserDatum.class);
                            realmQuery1.n("userId", userId);
                            datum = realmQuery1.v();
                            datum.deleteFromRealm();
                        }
                        realm.l();
                    }
                    participantCountText.setText(generalHelper.formatCount(String.valueOf(joinedSpectators.size())));
                    refreshMembersSheet("update", joinedSpectators, false, membersDialog);
                    if (allowAvRequests.equalsIgnoreCase("YES")) {
                        for (int i = 0; i < raisedHandUsers.size(); i++) {
                            // Entries whose record is no longer valid are removed as the loop
                            // goes, along with the first entry matching the user.
                            if (raisedHandUsers.get(i) != null && raisedHandUsers.get(i).isValid()) {
                                if (userId.equalsIgnoreCase(raisedHandUsers.get(i).getUserId())) {
                                    raisedHandUsers.remove(i);
                                    break;
                                }
                            } else {
                                raisedHandUsers.remove(i);
                            }
                        }
                        raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatCount(String.valueOf(raisedHandUsers.size()))));
                        refreshMembersSheet("update", raisedHandUsers, false, membersDialog);
                        for (int i = 0; i < avRequestUsers.size(); i++) {
                            if (avRequestUsers.get(i) != null && avRequestUsers.get(i).isValid()) {
                                if (userId.equalsIgnoreCase(avRequestUsers.get(i).getUserId())) {
                                    avRequestUsers.remove(i);
                                    break;
                                }
                            } else {
                                avRequestUsers.remove(i);
                            }
                        }
                        actionButton.setText(getResources().getString(R.string.av_request, generalHelper.formatNumber(String.valueOf(avRequestUsers.size()))));
                        actionButton.setTag("REQUESTED AV");
                        refreshMembersSheet("update", avRequestUsers, false, membersDialog);
                    }
                }
                // finish() does not return early, so the moderator messages below still run for
                // the local user.
                if (userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                    finish();
                }
                if (isOffAvByModerator.equalsIgnoreCase("YES") && userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                    ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    generalHelper.showSnackBar(rootView, context.getResources().getString(R.string.moderator_off_av));
                }
                if (isKickOff.equalsIgnoreCase("YES") && userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                    // The kick message goes to the participant screen's static handler when one is
                    // set. Otherwise it is shown as a snackbar.
                    if (ParticipantFragment.roomMessageHandler != null) {
                        ParticipantFragment.roomMessageHandler.onRemovedFromRoom(context.getResources().getString(R.string.moderator_kick));
                    } else {
                        ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                        generalHelper.showSnackBar(null, context.getResources().getString(R.string.moderator_kick));
                    }
                }
                if (isBan.equalsIgnoreCase("YES") && userId.equalsIgnoreCase(generalHelper.getPreference(Utility.USER_ID))) {
                    if (ParticipantFragment.roomMessageHandler != null) {
                        ParticipantFragment.roomMessageHandler.onRemovedFromRoom(context.getResources().getString(R.string.moderator_ban));
                    } else {
                        ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                        generalHelper.showSnackBar(null, context.getResources().getString(R.string.moderator_ban));
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // This runs on the main thread before doInBackground. Every field starts at "" or 0,
            // and userDatum starts as a new, empty object, so a key missing from the map never
            // leaves a value from an earlier state.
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
}
