package com.torritra.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.torritra.agora.models.UsersChatList;
import com.torritra.api.ApiCallback2;
import com.torritra.api.StateCallManager;
import com.torritra.interfaces.ChannelListener;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.preview.R;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Breakout-room call screen. Several string fields hold state as fixed literals ("YES",
 * "MODERATED", "ANYONE", tag strings), and the branches below compare against exactly those
 * values.
 */
public class BreakoutRoomConferenceActivity extends AppCompatActivity implements ChannelListener {

    private Activity activity;
    private Context context;
    private GeneralHelper generalHelper;
    private RelativeLayout activeUserLayout;
    private TextView actionButton;
    private ImageView raiseHandIcon;
    private LinearLayout raiseHandLayout;
    private TextView raiseHandText;
    private RelativeLayout timerLayout;
    private LinearLayout audioLayout;
    private String roomId = "", roomId2 = "", roomChannelId = "";
    private RtcEngine rtcEngine;
    private VideoEncoderConfiguration encoderConfig;
    private String allowAvRequests = "NO", audienceMode = "", channelName2 = "", lastCallType = "";
    private Fragment currentFragment = null;
    private DatabaseReference channelDatabaseRef;
    private ChildEventListener firebaseListener;
    private StateCallManager apiClient;
    private long createdAtMilli = 0;
    private RoomCountdownTimer countDownTimer;
    private String handRaiseStatus = "NOT_REQUESTED";
    private List<UsersChatList> chatUsers = new ArrayList<>();
    private HashMap<String, Integer> uidByAccount = new HashMap<>();
    private HashMap<Integer, UsersChatList> uidToChatUser = new HashMap<>();
    private LinearLayout bottomLayout;

    /**
     * Does nothing until rtcEngine exists, so it has to be called again once the engine is
     * created. It asks for 640x360 at 15 fps with adaptive orientation.
     */
    private void configureVideoEncoder() {
        if (rtcEngine != null) {
            encoderConfig = new VideoEncoderConfiguration(
                    VideoEncoderConfiguration.VD_640x360,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    0,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
            rtcEngine.setVideoEncoderConfiguration(encoderConfig);
        }

    }

    private String agoraJoinId = "";
    private String avLimit = "";

    /**
     * The tag set here doubles as the button's state. handleRequestResponse reads it back, for
     * example to check for "LEAVE_AUDIO_VIDEO".
     */
    private void setActionButton(String title, String tag, boolean isClickable, boolean isEnabled, int bgColor, int textColor) {
        actionButton.setText(title);
        actionButton.setTag(tag);
        actionButton.setClickable(isClickable);
        actionButton.setEnabled(isEnabled);
        actionButton.setBackgroundColor(bgColor);
        actionButton.setTextColor(textColor);
    }

    /**
     * Slides the fragment's view out, then waits 300 ms more before removing it. If the fragment
     * has no view, nothing happens and currentFragment is left as it is.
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
                                            // The fragment removed is currentFragment, not the one
                                            // passed in, and only while a fragment tagged "Live
                                            // chat fragment" is registered.
                                            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Cleared even when nothing was removed or the removal threw.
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
     * Sends nothing when offline. A null response and onError are both ignored. Only a status
     * other than "200" reaches the user, as an API error.
     */
    private void updateRoomState(final String roomId, final String roomChannelId, final String endpoint) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            final BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);

            bodyParameterClass.roomId = roomId;
            bodyParameterClass.roomChannelId = roomChannelId;


            if (apiClient == null) {
                apiClient = StateCallManager.getInstance(context);
            }
            apiClient.requestState(endpoint, bodyParameterClass, new ApiCallback2() {
                @Override
                public void onResponse(StateCallResponse response) {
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
     * Always sends roomId2 and roomChannelId. apiClient must already be set, because unlike
     * updateRoomState this method does not create it. An actionType of "REQUEST" means asking to
     * share; any other value is handled as stopping sharing.
     */
    private void handleRequestResponse(String endpoint, String actionType) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            final BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);

            bodyParameterClass.roomId = roomId2;
            bodyParameterClass.roomChannelId = roomChannelId;

            apiClient.requestState(endpoint, bodyParameterClass, new ApiCallback2() {
                @Override
                public void onResponse(StateCallResponse response) {
                    if (response != null) {
                        if (response.getStatus().equalsIgnoreCase("200")) {
                            if (actionType.equalsIgnoreCase("REQUEST")) {
                                if (audienceMode.equalsIgnoreCase("MODERATED")) {
                                    actionButton.setVisibility(View.GONE);
                                    System.out.println("Something with log 6");
                                    raiseHandLayout.setVisibility(View.VISIBLE);
                                    setActionButton(getResources().getString(R.string.awaiting_approval),
                                            "AWAITING_APPROVAL",
                                            false, false, getResources().getColor(R.color.color_e2e2e2), getResources().getColor(R.color.color_a5a5a5));

                                } else if (audienceMode.equalsIgnoreCase("ANYONE")) {
                                    // avLimit must hold an integer string, or parseInt throws.
                                    // When the user count equals the limit, the button stays
                                    // visible only for someone already sharing. The tag checked is
                                    // the one from before this response, since setActionButton
                                    // overwrites it just below.
                                    if (chatUsers.size() == Integer.parseInt(avLimit)) {
                                        if (!actionButton.getTag().equals("LEAVE_AUDIO_VIDEO")) {
                                            actionButton.setVisibility(View.GONE);
                                        } else {
                                            actionButton.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        actionButton.setVisibility(View.VISIBLE);
                                    }

                                    raiseHandLayout.setVisibility(View.GONE);
                                    // The THEME_COLOR_KEY preference must be a colour string that
                                    // Color.parseColor accepts, such as "#RRGGBB". Otherwise it
                                    // throws.
                                    setActionButton(getResources().getString(R.string.leave_audio_video),
                                            "LEAVE_AUDIO_VIDEO", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR_KEY)), Color.WHITE);
                                } else {
                                    // An audience mode other than MODERATED or ANYONE only clears
                                    // the tag, so the button keeps its previous text and look.
                                    actionButton.setTag("");
                                }
                            } else {
                                // Stopping sharing puts the entry controls back. When requests are
                                // not allowed, the mode decides between raise hand and direct
                                // sharing. When they are allowed, the button always offers "SHARE
                                // AV".
                                if (!allowAvRequests.equalsIgnoreCase("YES")) {
                                    if (audienceMode.equalsIgnoreCase("MODERATED")) {
                                        actionButton.setVisibility(View.GONE);
                                        System.out.println("Something with log 7");
                                        raiseHandLayout.setVisibility(View.VISIBLE);
                                        raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));
                                        raiseHandText.setText(activity.getResources().getString(R.string.raise_hand));
                                        raiseHandLayout.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR_KEY)));
                                        handRaiseStatus = "NO";

                                        setActionButton(getResources().getString(R.string.ask_to_share_av),
                                                "ASK AV", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR_KEY)), Color.WHITE);

                                    } else if (audienceMode.equalsIgnoreCase("ANYONE")) {
                                        if (chatUsers.size() == Integer.parseInt(avLimit)) {
                                            if (!actionButton.getTag().equals("LEAVE_AUDIO_VIDEO")) {
                                                actionButton.setVisibility(View.GONE);
                                            } else {
                                                actionButton.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            actionButton.setVisibility(View.VISIBLE);
                                        }

                                        raiseHandLayout.setVisibility(View.GONE);
                                        setActionButton(getResources().getString(R.string.share_av),
                                                "SHARE AV", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR_KEY)), Color.WHITE);
                                    } else {
                                        actionButton.setTag("");
                                    }

                                } else {
                                    setActionButton(getResources().getString(R.string.share_av),
                                            "SHARE AV", true, true, Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR_KEY)), Color.WHITE);
                                }

                                // The first child of the content view is used as the snackbar
                                // anchor. The snackbar is shown on every successful non-REQUEST
                                // response.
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
     * The timer layout is shown before the check. If the end time has already passed, the activity
     * finishes at once. For example, an endTime 90 000 ms ahead starts a 90 000 ms countdown that
     * ticks every 1 000 ms.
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
     * Shared scratch fields for listenToUserInfo. channelName holds the first name, callerName the
     * thumbnail picture, callerRole the original picture and lastEventInfo the raise-hand status.
     */
    String channelName = "", lastName = "", callerName = "", callerRole = "", organisationName = "",
            designation = "", lastEventInfo = "";

    /**
     * Resets the shared fields first so values from a previously loaded user do not carry over.
     * Listeners for different users still write the same fields.
     */
    private void listenToUserInfo(int uid, String userAccount, boolean isUserExist, String type) {
        channelName = "";
        lastName = "";
        callerName = "";
        callerRole = "";
        organisationName = "";
        designation = "";
        lastEventInfo = "";

        // screen share accounts carry a suffix after the user id
        if (type.equalsIgnoreCase("screen share")) {
            // Only the part before the first "_" is kept, so "42_share_screen" becomes "42". An
            // account that starts with "_" gives an empty first part and is cleared to "".
            if (userAccount.split("_") != null && userAccount.split("_")[0] != null && !userAccount.split("_")[0].isEmpty()) {
                userAccount = userAccount.split("_")[0];
            } else {
                userAccount = "";
            }
        }

        System.out.println("Something with firebase userid -- " + userAccount + " -- uid -- " + uid);
        final String agoraId = userAccount;
        //add listener
        channelDatabaseRef.u("ROOM").u(generalHelper.getPreference(Utility.EVENT_ID_KEY))
                .u(roomId2).u(userAccount).c(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                System.out.println("Data snapshot agora = " + snapshot);
                Map snapMap = (Map) snapshot.c();
                System.out.println("data snapshot value = " + snapshot.c() + " ==");
                // Only this branch reads the profile. In the else branch, the controls of an
                // account already mapped to a uid in the list are refreshed instead.
                if (snapshot.c() != null) {
                    if (snapMap != null) {

                        if (snapMap.containsKey("firstName")) {
                            channelName = (String) snapMap.get("firstName");
                        }

                        if (snapMap.containsKey("lastName")) {
                            lastName = (String) snapMap.get("lastName");
                        }

                        if (snapMap.containsKey("profilePictures")) {
                            Map hashMap1 = (Map) snapMap.get("profilePictures");
                            if (hashMap1 != null && hashMap1.containsKey("thumb")) {
                                callerName = (String) hashMap1.get("thumb");
                            }

                            if (hashMap1 != null && hashMap1.containsKey("orignal")) {
                                callerRole = (String) hashMap1.get("orignal");
                            }
                        }

                        if (snapMap.containsKey("organisation_name")) {
                            organisationName = (String) snapMap.get("organisation_name");
                        }

                        if (snapMap.containsKey("designation")) {
                            designation = (String) snapMap.get("designation");
                        }

                        if (snapMap.containsKey("raiseHandStatus")) {
                            lastEventInfo = (String) snapMap.get("raiseHandStatus");
                        }
                    }

                    System.out.println("Data snapshot agora user = " + channelName + " " + lastName);

                    // The name is built from whichever parts exist. "Ada" and "Lee" give "Ada
                    // Lee", a single part stands alone, and with neither the name is "".
                    String userName = "";
                    if (!channelName.isEmpty() && !lastName.isEmpty()) {
                        userName = channelName + " " + lastName;
                    } else if (!channelName.isEmpty()) {
                        userName = channelName;
                    } else if (!lastName.isEmpty()) {
                        userName = lastName;
                    }

                    // For a screen share only the name label changes, for example "Ada Lee's "
                    // followed by the screen string. The video layout is left untouched.
                    if (type.equalsIgnoreCase("screen share")) {
                        TextView textView = activeUserLayout.findViewById(R.id.tvAttendeeName);
                        textView.setText(userName + "'s " + getResources().getString(R.string.screen));
                    } else {
                        updateVideoLayout(uid, isUserExist, userName, organisationName, designation,
                                callerName, callerRole, lastEventInfo);
                    }

                } else {
                    if (uidByAccount.containsKey(agoraId)) {
                        // The containsKey check above is what keeps this unboxing from hitting a
                        // missing key.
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
        });
    }

    private DatabaseReference database;

    private void attachRoomListener() {
        database.u("ROOM").u(generalHelper.getPreference(Utility.EVENT_ID_KEY))
                .u(roomId2)
                .h("createdAtInFirebaseMilli")
                .m(createdAtMilli)
                .a(firebaseListener);
    }

    private Handler handler;
    private Runnable delayedRunnable;

    /**
     * Runs only when both handler and runnable exist. Each call queues another run 3 000 ms later,
     * and runs already queued are not removed.
     */
    private void postDelayedRunnable() {
        if (handler != null && delayedRunnable != null) {
            handler.postDelayed(delayedRunnable, 3000);
        }
    }

    /**
     * Runs on a background AsyncTask. It updates chatUsers and uidToChatUser, then calls
     * updateUserMaps once with the account reduced as below.
     */
    private void updateAgoraUserInfo(final int uid, final String account, final boolean isLocalUser) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {

                if (chatUsers != null && chatUsers.size() > 0) {
                    for (int i = 0; i < chatUsers.size(); i++) {
                        // For the local user, the first entry marked local takes the uid as ownUid
                        // and the loop stops without touching the map.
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

                        // Accounts are compared by their part before the first "_". With
                        // agoraJoinId "42_x", the account "42_7" counts as local.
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

                        // The loop stops at the list entry whose remote uid matches. Entries
                        // passed over on the way still rewrite the map entry for this uid on each
                        // pass.
                        if (chatUsers.get(i).uid == uid) {
                            chatUsers.get(i).userAccountName = account.split("_")[0];
                            System.out.println("User id = updated2  = " + uid + " User account = " + chatUsers.get(i).userAccountName + "  === onUserInfoUpdated");
                            break;
                        }
                    }
                } else {
                    UsersChatList usersChatList = new UsersChatList();
                    // With an empty list, the whole account is compared with agoraJoinId's prefix,
                    // so "42_7" does not match "42" here.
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
                    // Accounts containing "_share_screen" keep their full name, while other
                    // underscored accounts are cut to the prefix: "42_7" becomes "42". In the loop
                    // above, by contrast, userAccountName always takes the prefix.
                    if (userAccount.contains("_") && !userAccount.contains("_share_screen")) {
                        userAccount = account.split("_")[0];
                    }
                    usersChatList.userAccountName = userAccount;
                    uidToChatUser.put(uid, usersChatList);
                }

                String userAccount = account;
                if (userAccount.contains("_") && !userAccount.contains("_share_screen")) {
                    userAccount = account.split("_")[0];
                }

                updateUserMaps(uid, userAccount, "updateUserInfo");
                return null;
            }
        }.execute();

    }
}
