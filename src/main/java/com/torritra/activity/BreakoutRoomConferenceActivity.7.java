package com.torritra.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.c_2;
import com.google.firebase.database.e_2;
import com.torritra.agora.models.UsersChatList;
import com.torritra.api.ApiCallback;
import com.torritra.api.StateCallManager;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.listeners.ChannelListener;
import com.torritra.models.statecall.LiveUserDatum;
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.video.engine.AgoraVideoManager;
import io.realm.RealmQuery;
import io.realm.e0;
import io.realm.j0;
import io.realm.q0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for a breakout room call, which also receives channel events through ChannelListener.
 */
public class BreakoutRoomConferenceActivity extends AppCompatActivity implements ChannelListener {

    private Context context;

    private GeneralHelper generalHelper;

    private StateCallManager apiClient;

    private RelativeLayout videoRoot;

    private ImageView micIcon;

    private ImageView raiseHandIcon;

    private TextView raiseHandText;

    private TextView statusText;

    private LinearLayout raiseHandLayout;

    private TextView nameText;

    LinearLayout avLayout;

    private TextView participantCountText;

    LinearLayout bottomLayout2;

    private TextView actionButton;

    private ProgressBar progressBar;

    private RelativeLayout clickOverlay;

    private j0<LiveUserDatum> joinedSpectators = new j0<>();
    private j0<LiveUserDatum> raisedHandUsers = new j0<>();
    private j0<LiveUserDatum> avRequestUsers = new j0<>();

    private LiveUserDatum currentUser;
    private List<UsersChatList> chatUsers = new ArrayList<>();

    private String avLimit = "";
    private String activeAVCount = "0";
    private String pendingUser = "";
    private String allowAvRequests = "NO";
    private String audienceMode = "";
    private String lastCallType = "";
    private String roomId = "";
    private String activeStatus = "";
    private String channelName2 = "";
    private String roomId2 = "";
    private String roomChannelId = "";
    private String joinPermission = "";
    private String channelName3 = "";
    private String pinnedSpeaker = "";


    /**
     * uidToAccount and uidByAccount are kept as mirrors of each other: uid to account name, and
     * account name to uid.
     */
    public HashMap<Integer, String> uidToAccount = new HashMap<>();
    private HashMap<String, Integer> uidByAccount = new HashMap<>();


    private e0 realm;
    private AgoraVideoManager agoraManager;
    private Animation controlsAnimation, callControlsAnimation;
    private int avRequestCount = 0;

    private Activity activity;
    private Handler handler;
    private Runnable delayedRunnable;

    private long createdAtMilli = 0;


    private e_2 databaseReference;

    private a_2 childEventListener;


    /**
     * Runs on an AsyncTask background thread. event must not be null, or equals throws.
     * "onUserJoined" only sets the account name on the first chat user with a matching uid. Any
     * other event updates both maps so one name maps to one uid and one uid to one name.
     */
    public void updateUserMaps(int uid, String accountName, String event) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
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
                        // Example: "x" held uid 5 and now arrives with uid 9. uidByAccount becomes
                        // x→9, and uidToAccount drops 5 and gets 9→x.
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
                        // Example: uid 9 held "old" and now arrives as "new". uidToAccount becomes
                        // 9→new, and uidByAccount drops "old" and gets new→9.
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
                return null;
            }
        }.execute();

    }

    /**
     * Builds the listener only once. initFromBundle sets it to null first, so each call there gets
     * a fresh one.
     */
    public void setupChildListener() {
        if (childEventListener == null) {
            childEventListener = new a_2() {
                @Override
                public void c(@NonNull b_2 dataSnapshot, @Nullable String s) {
                    System.out.println("Something with child added - " + dataSnapshot);

                    // The snapshot value must be a map, or this cast throws.
                    Map<String, Object> changeResponse = (Map<String, Object>) dataSnapshot.c();
                    handleUserChange(changeResponse, "ADD");
                }

                @Override
                public void b(@NonNull b_2 dataSnapshot, @Nullable String s) {
                    System.out.println("Something with child changed - " + dataSnapshot);

                    Map<String, Object> changeResponse = (Map<String, Object>) dataSnapshot.c();
                    handleUserChange(changeResponse, "CHANGE");
                }

                // Events arriving on this callback are ignored.
                @Override
                public void d(@NonNull b_2 dataSnapshot, @Nullable String s) {

                }

                @Override
                public void e(@NonNull b_2 dataSnapshot) {
                    System.out.println("Something with child removed - " + dataSnapshot);

                    Map<String, Object> changeResponse = (Map<String, Object>) dataSnapshot.c();

                    handleUserChange(changeResponse, "REMOVE");
                }

                @Override
                public void a(@NonNull c_2 databaseError) {
                    System.out.println("Something with child error - " + databaseError.g());

                }
            };
        }

    }

    /**
     * Each bundle key overrides its default only when present and non-empty. Every value is read
     * as a String.
     */
    public void initFromBundle(Bundle bundle) {


        // roomId2 is not read from the bundle, so this copies whatever value roomId2 holds at call
        // time.
        channelName3 = roomId2;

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
                    // The "isModerator" value lands in allowAvRequests. "YES" sends the rest of
                    // this method down the moderator path.
                    allowAvRequests = bundle.getString("isModerator");
                }
            }
            if (bundle.get("apiCurrentMilli") != null) {
                if (!bundle.getString("apiCurrentMilli").isEmpty()) {
                    // Throws NumberFormatException if "apiCurrentMilli" is not a number.
                    createdAtMilli = Long.parseLong(bundle.getString("apiCurrentMilli"));
                }
            }
            if (bundle.get("token") != null) {
                if (!bundle.getString("token").isEmpty()) {
                    pinnedSpeaker = bundle.getString("token");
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
            realm = e0.g0();

        }

        // Records the room as joined and not left, with its ids, before the local queries run.
        generalHelper.setBooleanPreference(Utility.BREAKOUT_ROOM_LEFT, false);

        generalHelper.setBooleanPreference(Utility.BREAKOUT_ROOM_JOINED, true);
        generalHelper.setStringPreference(Utility.BREAKOUT_ROOM_ID, roomId2);
        generalHelper.setStringPreference(Utility.BREAKOUT_ROOM_CHANNEL_ID, roomChannelId);


        if (realm.J()) {
            realm.g();


        }
        realm.a();


        RealmQuery<LiveUserDatum> query = realm.o0(LiveUserDatum.class);
        query.n("roomChannelId", roomChannelId);
        query.n("roomId", roomId2);
        query.n("userJoinAs", "SPECTATOR");
        query.C("avStatus", "ACTIVE");

        q0<LiveUserDatum> joinedSpectatorsList = query.t();
        realm.l();

        if (joinedSpectatorsList != null) {
            if (joinedSpectatorsList.g()) {
                // Unlike the raised-hand and AV-request lists below, this list is not cleared
                // first, so a repeated call appends to it.
                joinedSpectators.addAll(joinedSpectatorsList);

            }

        }
        bottomLayout2.setVisibility(View.VISIBLE);

        if (joinedSpectators != null && !joinedSpectators.isEmpty()) {
            // With no spectators the count shows formatCount("00").
            participantCountText.setText(generalHelper.formatCount(String.valueOf(joinedSpectators.size())));

        } else {
            participantCountText.setText(generalHelper.formatCount("00"));

        }

        if (realm.J()) {
            realm.g();


        }
        realm.a();

        RealmQuery<LiveUserDatum> query2 = realm.o0(LiveUserDatum.class);
        query2.n("roomId", roomId2);
        query2.n("userId", generalHelper.getStringPreference(Utility.USER_ID));
        currentUser = query2.v();
        realm.l();

        if (currentUser != null) {
            if (currentUser.isValid()) {

                if (currentUser.getUserJoinAs() != null) {
                    pendingUser = currentUser.getUserJoinAs();
                }


                if (currentUser.getRaiseHandStatus() != null) {
                    // The raise-hand icon is set here only for non-moderators. NOT_REQUESTED or
                    // REJECTED shows the outline icon, and PENDING or ACCEPTED shows the filled
                    // one.
                    if (!allowAvRequests.equalsIgnoreCase("YES")) {

                        if (currentUser.getRaiseHandStatus().equalsIgnoreCase("NOT_REQUESTED") || currentUser.getRaiseHandStatus().equalsIgnoreCase("REJECTED")) {
                            raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));

                        } else if (currentUser.getRaiseHandStatus().equalsIgnoreCase("PENDING") || currentUser.getRaiseHandStatus().equalsIgnoreCase("ACCEPTED")) {
                            raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand_filled));

                        }

                    }

                }


                if (currentUser.getAvStatus() != null) {

                    // The second argument of setActionButton is one of the keys that the click
                    // listener below matches against actionButton's tag.
                    if (currentUser.getAvStatus().equalsIgnoreCase("NOT_REQUESTED") || currentUser.getAvStatus().equalsIgnoreCase("REJECTED") || currentUser.getAvStatus().equalsIgnoreCase("DEACTIVE")) {

                        if (allowAvRequests.equalsIgnoreCase("YES")) {

                            setActionButton(getResources().getString(R.string.share_av), "SHARE AV", true, true, Color.parseColor(generalHelper.getStringPreference(Utility.THEME_COLOR)), -1);
                            raiseHandLayout.setVisibility(View.VISIBLE);
                            actionButton.setVisibility(View.GONE);
                            System.out.println("Something with log 8");
                        } else {
                            if (audienceMode.equalsIgnoreCase("MODERATED")) {

                                setActionButton(getResources().getString(R.string.ask_to_share_av), "ASK AV", true, true, Color.parseColor(generalHelper.getStringPreference(Utility.THEME_COLOR)), -1);
                                System.out.println("Something with log 9");
                                raiseHandLayout.setVisibility(View.VISIBLE);
                                actionButton.setVisibility(View.GONE);

                            } else if (audienceMode.equalsIgnoreCase("ANYONE")) {

                                raiseHandLayout.setVisibility(View.GONE);

                                // Both strings must parse as integers, or parseInt throws. The
                                // button is hidden once the active AV count reaches the limit.
                                if (activeAVCount != null && avLimit != null &&
                                        Integer.parseInt(activeAVCount) == Integer.parseInt(avLimit)) {
                                    actionButton.setVisibility(View.GONE);
                                } else {
                                    actionButton.setVisibility(View.VISIBLE);
                                }
                                setActionButton(getResources().getString(R.string.share_av), "SHARE AV", true, true, Color.parseColor(generalHelper.getStringPreference(Utility.THEME_COLOR)), -1);

                            } else {
                                // No listener branch matches an empty tag, so clicks do nothing.
                                actionButton.setTag(""); //no permission case
                            }

                        }
                    } else if (currentUser.getAvStatus().equalsIgnoreCase("PENDING")) {

                        // A pending request shows a grey, non-clickable button.
                        setActionButton(getResources().getString(R.string.awaiting_approval), "AWAITING_APPROVAL", false, false, getResources().getColor(R.color.color_e2e2e2), getResources().getColor(R.color.color_a5a5a5));

                    } else if (currentUser.getAvStatus().equalsIgnoreCase("ACTIVE")) {

                        setActionButton(getResources().getString(R.string.leave_audio_video), "LEAVE_AUDIO_VIDEO", true, true, Color.parseColor(generalHelper.getStringPreference(Utility.THEME_COLOR)), -1);

                    }
                }
            }
        }

        // Moderator path: both lists are rebuilt from the local store, so repeated calls do not
        // double-count.
        if (allowAvRequests.equalsIgnoreCase("YES")) {
            nameText.setVisibility(View.VISIBLE);

            raiseHandIcon.setImageResource(R.drawable.room_raise_hand);

            if (realm.J()) {
                realm.g();
            }
            realm.a();

            RealmQuery<LiveUserDatum> query3 = realm.o0(LiveUserDatum.class);
            query3.n("roomChannelId", roomChannelId);
            query3.n("roomId", roomId2);
            query3.n("raiseHandStatus", "PENDING");

            q0<LiveUserDatum> raisedHands = query3.t();
            realm.l();

            if (raisedHandUsers != null && raisedHandUsers.size() > 0) {
                raisedHandUsers.clear();
            }

            if (raisedHands != null) {

                if (raisedHands.g()) {

                    raisedHandUsers.addAll(raisedHands);
                    // The raised-hand count falls back to "00" when nothing is pending.
                    raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatCount(String.valueOf(raisedHandUsers.size()))));

                } else {
                    raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatCount("00")));

                }

            } else {
                raiseHandText.setText(activity.getResources().getString(R.string.raised_hands, generalHelper.formatCount("00")));

            }


            if (realm.J()) {
                realm.g();

            }
            realm.a();
            RealmQuery<LiveUserDatum> query4 = realm.o0(LiveUserDatum.class);
            query4.n("roomChannelId", roomChannelId);
            query4.n("roomId", roomId2);
            query4.n("avStatus", "PENDING");

            q0<LiveUserDatum> avRequests = query4.t();
            realm.l();

            if (avRequestUsers != null && avRequestUsers.size() > 0) {
                avRequestUsers.clear();
            }

            if (avRequests != null) {

                if (avRequests.g()) {
                    avRequestUsers.addAll(avRequests);
                    // The button shows the pending AV request count. With none, only the text
                    // changes to "0" and the tag is left as it was.
                    setActionButton(getResources().getString(R.string.av_request, generalHelper.formatNumber(String.valueOf(avRequestUsers.size()))), "REQUESTED AV", true, true, Color.parseColor(generalHelper.getStringPreference(Utility.THEME_COLOR)), -1);


                } else {
                    actionButton.setText(getResources().getString(R.string.av_request, "0"));

                }

            } else {
                actionButton.setText(getResources().getString(R.string.av_request, "0"));

            }

            int cRequests = raisedHandUsers.size();
            avRequestCount = avRequestUsers.size();

        }


        // This runs after the AV-status block, so for MODERATED or ATTENDEE it overrides the
        // visibility set there.
        if (audienceMode != null && !audienceMode.isEmpty()) {
            if (audienceMode.equalsIgnoreCase("MODERATED") || audienceMode.equalsIgnoreCase("ATTENDEE")) {
                System.out.println("Something with log 10");
                raiseHandLayout.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
            } else {
                raiseHandLayout.setVisibility(View.GONE);
            }

        } else {
            raiseHandLayout.setVisibility(View.GONE);

        }

        // "SHARE AV" and "ASK AV" send the same request. "REQUESTED AV" opens the members sheet
        // with the pending AV users.
        actionButton.setOnClickListener(view -> {
            if (actionButton.getTag() != null && actionButton.getTag().equals("SHARE AV")) {

                handleRequestResponse("send_request_audio_video", "REQUEST");

            } else if (actionButton.getTag() != null && actionButton.getTag().equals("REQUESTED AV")) {
                showMembersSheet(this, this, "AV_LIST",
                        allowAvRequests, avRequestUsers,false);

            } else if (actionButton.getTag() != null && actionButton.getTag().equals("ASK AV")) {
                handleRequestResponse("send_request_audio_video", "REQUEST");


            } else if (actionButton.getTag() != null && actionButton.getTag().equals("LEAVE_AUDIO_VIDEO")) {
                handleRequestResponse("off_audio_video", "LEAVE");

            }

        });


        // delayedRunnable hides the call controls when it fires after postDelayedRunnable.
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

        findViewById(R.id.relFakeToClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels a pending auto-hide so it cannot fire right after a manual toggle.
                handler.removeCallbacks(delayedRunnable);

                System.out.println("Click is here");

                if (findViewById(R.id.linCallControls).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.linCallControls).setVisibility(View.GONE);
                    findViewById(R.id.linCallControls).startAnimation(controlsAnimation);

                } else {

                    // On show, the animation starts before the view becomes visible. On hide,
                    // visibility changes first.
                    findViewById(R.id.linCallControls).startAnimation(callControlsAnimation);
                    findViewById(R.id.linCallControls).setVisibility(View.VISIBLE);
                    // Each time the controls are shown, the auto-hide is scheduled again.
                    postDelayedRunnable();
                }


            }
        });

        clickOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards taps so the overlay and relFakeToClick share one toggle.
                findViewById(R.id.relFakeToClick).performClick();

            }
        });

        // Runs after all earlier visibility settings, so HIDDEN always ends with the bottom bar
        // and raise-hand layout gone.
        if (joinPermission.equalsIgnoreCase("HIDDEN")) {
            bottomLayout2.setVisibility(View.GONE);

            raiseHandLayout.setVisibility(View.GONE);


        }

        agoraManager = AgoraVideoManager.getInstance();
        agoraManager.setCallback(screenShareCallback);
        checkPermissions();

        // Clearing the field forces setupChildListener to build a new listener instead of reusing
        // the old one.
        childEventListener = null;
        setupChildListener();

        attachRoomListener();

        postDelayedRunnable();
        progressBar.setVisibility(View.GONE);

    }


    /**
     * Does nothing without a network connection. A 200 response calls toggleShareScreen(""), and
     * any other status shows the API error. A null response and onError are both ignored.
     */
    public void checkRoomStatus() {
        if (NetworkUtil.isNetworkAvailable(context)) {


            generalHelper.fetchRoomStatus(activity, roomId2, roomChannelId, new ApiCallback() {
                @Override
                public void onResponse(MainResponse response) {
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


}
