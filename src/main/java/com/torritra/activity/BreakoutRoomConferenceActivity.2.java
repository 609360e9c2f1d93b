package com.torritra.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import com.google.firebase.database.e_2;
import com.torritra.agora.models.UsersChatList;
import com.torritra.api.ApiCallback2;
import com.torritra.api.StateCallManager;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.StaggeredVideoViewContainer;
import com.torritra.helper.Utility;
import com.torritra.listeners.ChannelListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.preview.R;
import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class BreakoutRoomConferenceActivity extends AppCompatActivity implements ChannelListener {
    // permissions required
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String roomId = "";
    private StateCallManager apiClient;
    private GeneralHelper generalHelper;
    private Activity activity;
    private Context context;
    private String audienceMode = "";
    private String lastCallType = "";

    private TextView actionButton;

    private RelativeLayout clickOverlay;
    private LinearLayout controlsLayout;

    private RtcEngine rtcEngine;
    private NestedScrollView scrollView;
    private LinearLayout audioLayout;
    private StaggeredVideoViewContainer videoContainer;

    private ImageView raiseHandIcon;
    private TextView raiseHandText;
    private LinearLayout raiseHandLayout;

    private Animation callControlsAnimation;
    private ImageView micIcon;

    private String handRaiseStatus = "NOT_REQUESTED";

    private e_2 databaseReference;

    private TextView hintText;
    private RelativeLayout activeUserLayout;

    private UsersChatList activeRemoteUser = new UsersChatList();

    private boolean isRemoteViewShown = false;

    private void raiseHand(String roomId, String roomChannelId, String action) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
            bodyParameterClass.roomId = roomId;
            bodyParameterClass.roomChannelId = roomChannelId;
            bodyParameterClass.action = action;
            apiClient.requestState("raise_hand", bodyParameterClass, new ApiCallback2() {
                @Override
                public void onResponse(StateCallResponse stateCallResponse) {
                    // The status is compared as the text "200". Any other status, or a null one,
                    // goes to the error dialog.
                    if (stateCallResponse != null && stateCallResponse.getStatus() != null && stateCallResponse.getStatus().equalsIgnoreCase("200")) {
                        // successful
                        if (action.equalsIgnoreCase("ON")) {
                            raiseHandIcon.setImageResource(R.drawable.room_raise_hand_filled);
                            raiseHandText.setText(activity.getResources().getString(R.string.lower_raise_hand));
                            raiseHandLayout.setBackgroundColor(Color.parseColor(generalHelper.getThemeColor(Utility.KEY_THEME_COLOR)));
                            actionButton.setVisibility(View.GONE);
                            System.out.println("Something with log 4");
                            raiseHandLayout.setVisibility(View.VISIBLE);
                            handRaiseStatus = "YES";
                        } else {
                            raiseHandIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.room_raise_hand));
                            raiseHandText.setText(activity.getResources().getString(R.string.raise_hand));
                            raiseHandLayout.setBackgroundColor(Color.parseColor(generalHelper.getThemeColor(Utility.KEY_THEME_COLOR)));
                            actionButton.setVisibility(View.GONE);
                            System.out.println("Something with log 5");
                            raiseHandLayout.setVisibility(View.VISIBLE);
                            handRaiseStatus = "NO";
                        }
                    } else {
                        generalHelper.showErrorDialog(activity, context, "" + stateCallResponse.getStatus(), "" + stateCallResponse.getMessage());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // On failure, only the icon is made clickable again. The hand state and its
                    // labels stay as they were.
                    raiseHandIcon.setClickable(true);
                }
            });
        } else {
            // Offline, no request is sent and a snackbar is shown on the first child of the
            // content view.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            generalHelper.showSnackbar(viewGroup, context.getResources().getString(R.string.internet_err));
        }
    }

    private void checkPermissions() {
        // The && stops at the first permission not granted. The engine starts only when all three
        // are granted, and each check uses request code 22.
        if (
                checkPermission(PERMISSIONS[0], 22)
                        && checkPermission(PERMISSIONS[1], 22)
                        && checkPermission(PERMISSIONS[2], 22)) {
            initRtcEngine();
        }
    }


    private void showLocalView(String raiseHandStatus) {
        // The overlay and audio layout are hidden once the first video tile appears.
        if (clickOverlay.getVisibility() == View.VISIBLE) {
            clickOverlay.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
        }
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        surface.setZOrderOnTop(false);
        surface.setZOrderMediaOverlay(false);
        // Without an engine, the tile is still added to the grid, but no video is bound to it.
        if (rtcEngine != null) {
            setupLocalVideo(true, surface, 0);
        }
        // uid 0 keys the local user's tile.
        updateUserVideo(0, surface, true, false, raiseHandStatus);
        videoContainer.post(() -> scrollView.getHeight());
        listenForLayoutChanges();
        findViewById(R.id.linCallControls).startAnimation(callControlsAnimation);
        findViewById(R.id.relFakeToClick).setVisibility(View.VISIBLE);
        controlsLayout.setVisibility(View.VISIBLE);
    }


    private void showRemoteView(int uid) {
        if (clickOverlay.getVisibility() == View.VISIBLE) {
            clickOverlay.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
        }
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        // Remote surfaces draw on top as media overlays, while the local surface stays underneath.
        surface.setZOrderOnTop(true);
        surface.setZOrderMediaOverlay(true);
        if (rtcEngine != null) {
            VideoCanvas videoCanvas = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid);

            rtcEngine.setupRemoteVideo(videoCanvas);
            // Under a poor downlink, the remote stream drops to audio only instead of stalling
            // video.
            rtcEngine.setRemoteSubscribeFallbackOption(Constants.STREAM_FALLBACK_OPTION_AUDIO_ONLY);
        }
        updateUserVideo(uid, surface, false, false, "");
        updateRemoteUserPriorities();
    }

    // Shows another user's screen share, or tears down the shown one otherwise
    private void handleScreenShare(int uid, String userAccountName) {
        // Screen-share accounts contain "_share_screen", and the text before the first "_" is
        // compared with the user id, so the user's own share is never shown here. For example,
        // "42_share_screen" gives the prefix "42".
        if (userAccountName.contains("_share_screen") && userAccountName.split("_") != null
                && userAccountName.split("_")[0] != null
                && !userAccountName.split("_")[0].equalsIgnoreCase(generalHelper.getThemeColor(Utility.KEY_USER_ID))) {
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

            // The scroll view may not have its real size yet, so the grid is laid out on the next
            // layout pass. The listener removes itself first, so it runs once per share.
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            int height = scrollView.getHeight();
                            int width = scrollView.getWidth();
                            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;


                            layoutVideoGrid(height, width, isLandscape);

                            // FIT shows the whole shared screen without cropping, unlike the
                            // HIDDEN mode used for camera tiles.
                            VideoCanvas videoCanvas = new VideoCanvas(activeRemoteUser.surfaceView, VideoCanvas.RENDER_MODE_FIT, uid);
                            rtcEngine.setupRemoteVideo(videoCanvas);
                            isRemoteViewShown = true;
                            activeUserLayout.setVisibility(View.VISIBLE);
                            updateRemoteUserPriorities();
                            // Dropping the suffix leaves the sharer's own account name for the
                            // user lookup.
                            listenToUserInfo(uid, activeRemoteUser.userAccountName.replace("_share_screen", ""), false, "screen share");
                        }
                    }
            );
        } else if (isRemoteViewShown && activeRemoteUser != null) {
            if (rtcEngine != null) {
                // A null view unbinds this uid's remote video from the engine.
                VideoCanvas videoCanvas = new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid);
                rtcEngine.setupRemoteVideo(videoCanvas);
            }
            ((TextView) activeUserLayout.findViewById(R.id.tvAttendeeName)).setText("");
            if (activeRemoteUser.surfaceView != null) {
                removeSurfaceView(activeRemoteUser.surfaceView);
            } else {
                // With no recorded surface, the first child of the active-user layout is removed
                // instead.
                activeUserLayout.removeViewAt(0);
            }
            activeUserLayout.getLayoutParams().height = 0;
            // Nulling here is why the share branch recreates activeRemoteUser before filling it.
            activeRemoteUser = null;
            isRemoteViewShown = false;
            activeUserLayout.setVisibility(View.GONE);
            updateRemoteUserPriorities();
        }
    }
}
