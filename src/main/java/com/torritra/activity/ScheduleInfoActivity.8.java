package com.torritra.activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.torritra.api.ApiService2;
import com.torritra.api.StateCallManager;
import com.torritra.application.ChatApplication;
import com.torritra.agenda.ActionHelper;
import com.torritra.fragment.ScheduleFragmentHolder;
import com.torritra.fragment.ScheduleListFragment;
import com.torritra.g.BookmarkUpdateListener;
import com.torritra.g.AgendaAdapter;
import com.torritra.g.AgendaSortListener;
import com.torritra.g.DialogActionListener;
import com.torritra.g.DataRefreshListener;
import com.torritra.g.CommentListener;
import com.torritra.g.AgendaClickListener;
import com.torritra.g.ChannelListener;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.ActivityLogHelper;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;

import io.realm.RealmQuery;
import java.util.List;
import us.zoom.sdk.InMeetingAudioController;
import us.zoom.sdk.InMeetingEventHandler;
import us.zoom.sdk.InMeetingServiceListener;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;

public class ScheduleInfoActivity extends AppCompatActivity implements View.OnClickListener, BookmarkUpdateListener,
        CommentListener, ChannelListener, AgendaClickListener, AgendaSortListener, InMeetingServiceListener, DataRefreshListener {

    public interface AgendaActionListener {
        void onAgendaAction(String action, Agenda agenda, String id, int position);
    }

    /**
     * Most string fields start as "" so the equality and isEmpty checks work when an extra is
     * absent. duration and pendingCalendarText start as null.
     */
    private String cameFrom = "", eventId = "", screenType = "", pdfUrl = "", duration, agendaId = "", locationId = "",
            mNotificationAgendaId = "", agendaShortId = "", pendingCalendarText, timeZoneToSendInInfoScreen = "";
    private int position, pageNumber = 0;
    private boolean isRefreshed = false, commentsLoaded = false, isRemindedAlready = false;
    private Toolbar toolbar;
    private TextView likeCountTV;
    private Agenda agendaVO;
    private GeneralHelper generalHelper;
    private StateCallManager stateCallManager;
    private ColorStateList checkBoxTint;
    private ActionHelper actionHelper;
    private ActivityLogHelper activityLogHelper;
    private ImageView likeImage, bookmarkIcon, reminderIcon;
    private io.realm.e0 realm;
    private Button btnJoin;
    private BodyParameterClass bodyParameterClass;
    private ApiService2 apiService2;
    private ZoomSDK zoomSdk;
    private AgendaAdapter agendaAdapter;
    private String eventAccessCode;
    private TextView tvDeleteComment;

    /**
     * These static fields expose this instance to other screens and are set in onCreate. onDestroy
     * clears only bookmarkUpdateListener, so the others keep pointing at the most recent instance.
     */
    public static AgendaSortListener agendaSortListener;
    public static AgendaClickListener agendaClickListener;
    public static BookmarkUpdateListener bookmarkUpdateListener;
    public static CommentListener commentListener;
    public static ChannelListener channelListener;
    public static DataRefreshListener dataRefreshListener;

    @Override
    public void onClick(View view) {

        String timeUtc = "";
        Intent intent;
        switch (view.getId()) {
            case R.id.tvLocation:
                if (NetworkUtil.isConnected(getApplicationContext())) {
                    if (locationId != null && !locationId.equalsIgnoreCase("")) {
                        intent = new Intent(ScheduleInfoActivity.this, InteractiveMapActivity.class);
                        intent.putExtra("map_location_id", locationId);
                        intent.putExtra("cameFrom", "schedule_location");
                        intent.putExtra("title", getResources().getString(R.string.interactive_map));
                        startActivity(intent);
                    }
                } else {
                    // The snackbar is anchored to the first child of the content view.
                    ViewGroup viewGroup1 = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
                    generalHelper.showSnackbar(viewGroup1, getResources().getString(R.string.internet_err));
                }
                break;

            case R.id.ivLikeSchedule:
                if (NetworkUtil.isConnected(ScheduleInfoActivity.this)) {
                    if (generalHelper.getBooleanPreference(Utility.KEY_IS_LOGGED_IN)) {
                        if (agendaVO != null && agendaVO.get_id() != null && !agendaVO.get_id().isEmpty()) {
                            String likedString = "";
                            likeImage.setClickable(false);
                            // The tag holds the raw integer count and the text holds the
                            // formatCount output, so the count is always read from the tag. A
                            // missing or non-numeric tag throws here.
                            int likeCount = Integer.parseInt(likeCountTV.getTag().toString());
                            // Only "YES", ignoring case, counts as liked, and null counts as not
                            // liked. For example, a tag of "5" with isLiked "YES" becomes "4" and
                            // sends "NO". The view is updated before toggleLike runs. The click
                            // lock set above is not released in this method; toggleLike receives
                            // the view.
                            if (agendaVO.getIsLiked() != null && agendaVO.getIsLiked().equalsIgnoreCase("YES")) {
                                likeCount = likeCount - 1;
                                likeCountTV.setTag(String.valueOf(likeCount));
                                likeCountTV.setText(generalHelper.formatCount(String.valueOf(likeCount)));
                                likeImage.setImageResource(R.drawable.heart_grey);
                                likeImage.setColorFilter(getResources().getColor(R.color.white));
                                likedString = "NO";
                            } else {
                                likeCount = likeCount + 1;
                                likeCountTV.setTag(String.valueOf(likeCount));
                                likeCountTV.setText(generalHelper.formatCount(String.valueOf(likeCount)));
                                likeImage.setImageResource(R.drawable.heart_red);
                                likeImage.setColorFilter(getResources().getColor(R.color.white));
                                likedString = "YES";
                            }
                            toggleLike(likeImage, agendaVO.get_id(), likedString, agendaVO, null, String.valueOf(likeCount));
                        }
                    } else {
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("camefrom", "HeaderTabSingleFragment");
                        startActivity(intent);
                    }
                } else {
                    ViewGroup viewGroup1 = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
                    generalHelper.showSnackbar(viewGroup1, getResources().getString(R.string.internet_err));
                }
                break;
            case R.id.tvLikeScheduleCount:
                if (NetworkUtil.isConnected(getApplicationContext())) {
                    // The like list opens only for a parsed count above zero. A null tag is
                    // skipped.
                    if (likeCountTV.getTag() != null && Integer.parseInt(likeCountTV.getTag().toString()) > 0) {
                        if (agendaVO != null && agendaVO.get_id() != null && !agendaVO.get_id().isEmpty()) {
                            intent = new Intent(ScheduleInfoActivity.this, FeedLikeListActivity.class);
                            intent.putExtra("cameFrom", "feedLikeList");
                            intent.putExtra("feedId", agendaVO.get_id());
                            startActivity(intent);
                        }
                    }
                } else {
                    ViewGroup viewGroup2 = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
                    generalHelper.showSnackbar(viewGroup2, getResources().getString(R.string.internet_err));
                }
                break;
            case R.id.ivToolbarTakeNote:
                if (NetworkUtil.isConnected(getApplicationContext())) {
                    if (generalHelper.getBooleanPreference(Utility.KEY_IS_LOGGED_IN)) {
                        if (agendaId != null && !agendaId.equalsIgnoreCase("")) {
                            BodyParameterClass bodyModal = new BodyParameterClass(generalHelper);
                            bodyModal.noted_id = "" + agendaId;
                            bodyModal.note_type = "AGENDA";
                            generalHelper.showTakeNoteDialog(ScheduleInfoActivity.this, getApplicationContext(),
                                    bodyModal, -1, "");
                        }
                    } else {
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("camefrom", "HeaderTabSingleFragment");
                        startActivity(intent);
                    }
                } else {
                    ViewGroup viewGroup2 = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
                    generalHelper.showSnackbar(viewGroup2, getResources().getString(R.string.internet_err));
                }
                break;
            case R.id.ivToolbarBell:

                if (NetworkUtil.isConnected(ScheduleInfoActivity.this)) {
                    if (generalHelper.getBooleanPreference(Utility.KEY_IS_LOGGED_IN)) {
                        // duration is refreshed from agendaVO on each tap and falls back to "".
                        // onRequestPermissionsResult later reads this same field.
                        if (agendaVO != null && agendaVO.getDuration() != null) {
                            duration = agendaVO.getDuration();
                        } else {
                            duration = "";
                        }
                        // An empty agendaId leaves onClick silently, with no snackbar and no
                        // dialog.
                        if (agendaId == null || agendaId.equalsIgnoreCase("")) {
                            return;
                        } else {

                            showReminderDialog(ScheduleInfoActivity.this, duration, position, agendaId);

                        }

                    } else {
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("camefrom", "HeaderTabSingleFragment");
                        startActivity(intent);
                    }
                } else {
                    ViewGroup viewGroup2 = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
                    generalHelper.showSnackbar(viewGroup2, getResources().getString(R.string.internet_err));
                }

                break;

            case R.id.ivToolbarStar:
                if (NetworkUtil.isConnected(ScheduleInfoActivity.this)) {
                    if (generalHelper.getBooleanPreference(Utility.KEY_IS_LOGGED_IN)) {
                        // Unlike the bell action, no empty check on agendaId is made before this
                        // call.
                        toggleBookmark(agendaId);
                    } else {
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("camefrom", "HeaderTabSingleFragment");
                        startActivity(intent);
                    }
                } else {
                    ViewGroup viewGroup2 = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
                    generalHelper.showSnackbar(viewGroup2, getResources().getString(R.string.internet_err));
                }

                break;
            case R.id.tvAttachment:

                try {
                    // This local variable hides the agendaId field. The PDF log is keyed by
                    // agendaVO.getId(), not the "agenda_id" value held in the field.
                    String agendaId = "";
                    if (agendaVO != null && agendaVO.getId() != null) {
                        agendaId = "" + agendaVO.getId();
                    }

                    if (pdfUrl != null && !pdfUrl.equalsIgnoreCase("")) {
                        // The download is logged at most once per agenda, and only when online.
                        // The PDF opens whether or not the log call ran. isRemindedAlready is
                        // reused here as a scratch flag.
                        isRemindedAlready = activityLogHelper.isLogged("SCHEDULE", "" + agendaId,
                                "PDFDOWNLOAD");
                        if (!isRemindedAlready) {
                            if (NetworkUtil.isConnected(getApplicationContext())) {
                                // Despite its name, timeUtc holds the file name taken from pdfUrl.
                                timeUtc = GeneralHelper.getFileNameFromUrl(pdfUrl);
                                generalHelper.logActivity(ScheduleInfoActivity.this, getApplicationContext(), "SCHEDULE",
                                        "" + agendaId, "PDFDOWNLOAD", timeUtc);
                            }
                        }
                        // If no app handles the URL, startActivity throws
                        // ActivityNotFoundException. The catch below only prints it.
                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                        pdfIntent.setData(Uri.parse(pdfUrl));
                        startActivity(pdfIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generalHelper = new GeneralHelper(getApplicationContext());
        generalHelper.initScreen(ScheduleInfoActivity.this, this);
        setContentView(R.layout.activity_schedule_info);
        stateCallManager = StateCallManager.getInstance(getApplicationContext());
        apiService2 = ApiService2.getInstance(getApplicationContext());
        bodyParameterClass = new BodyParameterClass(generalHelper);
        // This field holds the theme colour preference. Color.parseColor throws
        // IllegalArgumentException unless the value is a colour string such as "#RRGGBB".
        eventAccessCode = generalHelper.getPreference(Utility.KEY_THEME_COLOR);
        activityLogHelper = ActivityLogHelper.getInstance(getApplicationContext());
        AgendaActionListener actionListener = ScheduleFragmentHolder.agendaActionListener;
        agendaSortListener = this;
        agendaClickListener = this;
        bookmarkUpdateListener = this;
        commentListener = this;
        channelListener = this;
        agendaAdapter = ScheduleListFragment.agendaAdapter;
        dataRefreshListener = this;
        zoomSdk = ZoomSDK.getInstance();

        ZoomSDKInitParams initParams = new ZoomSDKInitParams();
        initParams.appKey = Utility.zoomAppKey();
        initParams.appSecret = Utility.zoomAppKeySecret();
        initParams.domain = Utility.zoomWebDomain();
        // The initialization result is ignored because both callbacks are empty.
        zoomSdk.initialize(ScheduleInfoActivity.this, new ZoomSDKInitializeListener() {
            @Override
            public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {

            }

            @Override
            public void onZoomAuthIdentityExpired() {

            }
        }, initParams);


        if (Build.VERSION.SDK_INT >= 16) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.parseColor(eventAccessCode));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("agendaData")) {
                agendaVO = getIntent().getExtras().getParcelable("agendaData");

            }
            if (getIntent().getExtras().containsKey("cameFrom")) {
                cameFrom = getIntent().getExtras().getString("cameFrom");
            } else {
                cameFrom = "";
            }
            if (getIntent().getExtras().containsKey("status")) {
                eventId = getIntent().getExtras().getString("status");
            } else {
                eventId = "";
            }
            if (getIntent().getExtras().containsKey("type")) {
                screenType = getIntent().getExtras().getString("type");
            } else {
                screenType = "";
            }
            // Key precedence for the short id: "agendaId" and "id" both set agendaShortId and
            // mNotificationAgendaId, so "id" wins when both are present. "agenda_id_small" is read
            // afterwards and overrides only agendaShortId. For example, extras id="A" and
            // agenda_id_small="B" leave agendaShortId "B" and mNotificationAgendaId "A".
            if (getIntent().getExtras().containsKey("agendaId")) {
                agendaShortId = getIntent().getExtras().getString("agendaId");
                mNotificationAgendaId = agendaShortId;
            }
            if (getIntent().getExtras().containsKey("id")) {
                agendaShortId = getIntent().getExtras().getString("id");
                mNotificationAgendaId = agendaShortId;
            }

            // A missing key sets isRefreshed to true. With no extras at all it keeps its initial
            // false.
            if (getIntent().getExtras().containsKey("show_toolbar_icon")) {
                isRefreshed = getIntent().getExtras().getBoolean("show_toolbar_icon", false);
            } else {
                isRefreshed = true;
            }
            if (getIntent().getExtras().containsKey("position")) {
                position = getIntent().getExtras().getInt("position");
            }
            if (getIntent().getExtras().containsKey("agenda_id")) {
                agendaId = getIntent().getExtras().getString("agenda_id");
            }
            if (getIntent().getExtras().containsKey("agenda_id_small")) {
                agendaShortId = getIntent().getExtras().getString("agenda_id_small");
            }

            // The timezone preference is used only when extras exist but lack the key. With no
            // extras, the field stays "".
            if (getIntent().getExtras().containsKey("timeZoneToSendInInfoScreen")) {
                timeZoneToSendInInfoScreen = getIntent().getExtras().getString("timeZoneToSendInInfoScreen");
            } else {
                timeZoneToSendInInfoScreen = generalHelper.getPreference(Utility.KEY_TIMEZONE);
            }
        }

        realm = io.realm.e0.g0();
        if (realm.J())
            realm.g();
        realm.a();
        Agenda agenda = null;
        // The short id takes priority. The stored record is matched on "id" when agendaShortId is
        // set, otherwise on "_id" from agendaId. Both queries are scoped to the current event and
        // organiser preferences. If the intent held a null string for either id, these isEmpty
        // calls throw.
        if (!agendaShortId.isEmpty()) {
            RealmQuery<Agenda> agendaRealmQuery = realm.o0(Agenda.class);
            agendaRealmQuery.n("id", agendaShortId);
            agendaRealmQuery.n("eventId", generalHelper.getPreference(Utility.KEY_EVENT_ID));
            agendaRealmQuery.n("organiserId", generalHelper.getPreference(Utility.KEY_ORGANISER_ID));

            agenda = agendaRealmQuery.v();
        } else if (!agendaId.isEmpty()) {
            RealmQuery<Agenda> agendaRealmQuery = realm.o0(Agenda.class);
            agendaRealmQuery.n("_id", agendaId);
            agendaRealmQuery.n("eventId", generalHelper.getPreference(Utility.KEY_EVENT_ID));
            agendaRealmQuery.n("organiserId", generalHelper.getPreference(Utility.KEY_ORGANISER_ID));
            agenda = agendaRealmQuery.v();
        }

        // A matching stored record replaces the agendaVO taken from the "agendaData" extra. When
        // nothing matches, the parcelable from the intent is kept.
        if (agenda != null) {
            this.agendaVO = realm.Q(agenda);
        }
        realm.l();
        loadSpeakers();
        // A ColorStateList uses the first matching state. Unchecked boxes are grey #BDBDBD and
        // checked ones take the theme colour.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},  // unchecked
                new int[]{android.R.attr.state_checked}    // checked
        };

        int[] colors = new int[]{
                Color.parseColor("#BDBDBD"),
                Color.parseColor(generalHelper.getPreference(Utility.KEY_THEME_COLOR))
        };

        checkBoxTint = new ColorStateList(states, colors);
        initViews();
        // The VIEW entry is logged once per agenda id, only when online and only when a server _id
        // exists.
        if (agendaVO != null && agendaVO.get_id() != null) {
            if (NetworkUtil.isConnected(getApplicationContext())) {
                isRemindedAlready = activityLogHelper.isLogged("SCHEDULE", "" + agendaVO.getId(),
                        "VIEW");
                if (!isRemindedAlready) {
                    generalHelper.logActivity(ScheduleInfoActivity.this, getApplicationContext(), "SCHEDULE",
                            "" + agendaVO.getId(), "VIEW", "");
                }
            }
        }
        // Details are drawn once from the intent or stored data before any fetch, so the screen is
        // filled at once. The final else branch draws them a second time.
        populateAgendaDetails();
        // Callers that pass only an id trigger a fetch by mNotificationAgendaId, as does screen
        // type "7". The interactive map caller is the exception and uses agendaShortId.
        // commentsLoaded stays false until that fetch path sets it.
        if (cameFrom.equalsIgnoreCase("NotificationScreenPush")
                || cameFrom.equalsIgnoreCase("MySessionListAdapter") ||
                cameFrom.equalsIgnoreCase("InteractiveMapLocationAdatepterInner") || cameFrom.equalsIgnoreCase("LiveSession") ||
                screenType.equalsIgnoreCase("7")) {

            commentsLoaded = false;
            String idToUseInQuery = mNotificationAgendaId;
            if (cameFrom.equalsIgnoreCase("InteractiveMapLocationAdatepterInner")) {
                idToUseInQuery = agendaShortId;
            }

            fetchAgenda(idToUseInQuery);
        } else if (agendaVO != null && agendaVO.getId() != null && !agendaVO.getId().equalsIgnoreCase("") &&
                cameFrom != null && (cameFrom.equalsIgnoreCase("NoteListFragmentAdapter") || cameFrom.equalsIgnoreCase("InteractiveMapLocationAdatepterInner")
                || cameFrom.equalsIgnoreCase("FavouritesAdapter") || cameFrom.equalsIgnoreCase("scheduleList"))) {

            commentsLoaded = false;
            fetchAgenda(agendaVO.getId());


        } else {
            commentsLoaded = true;
            populateAgendaDetails();
        }
    }

    /**
     * The in-meeting callbacks below do nothing, apart from two console prints and the webinar
     * registration handler.
     */
    @Override
    public void onFreeMeetingReminder(boolean isOriginalHost, boolean canUpgrade, boolean isFirstGift) {

    }

    @Override
    public void onMeetingActiveVideo(long userId) {

    }

    @Override
    public void onMeetingCoHostChanged(long userId) {
    }

    @Override
    public void onMeetingFail(int errorCode, int internalErrorCode) {
    }

    @Override
    public void onMeetingHostChanged(long userId) {

    }

    @Override
    public void onMeetingLeaveComplete(long result) {
        System.out.println("Something with onMeetingLeaveComplete - " + result);
    }

    @Override
    public void onMeetingNeedColseOtherMeeting(InMeetingEventHandler inMeetingEventHandler) {

    }

    @Override
    public void onMeetingNeedPasswordOrDisplayName(boolean needPassword, boolean needDisplayName, InMeetingEventHandler inMeetingEventHandler) {

    }

    @Override
    public void onMeetingSecureKeyNotification(byte[] bytes) {

    }

    @Override
    public void onMeetingUserJoin(List<Long> list) {
    }

    @Override
    public void onMeetingUserLeave(List<Long> list) {
        System.out.println("Something with onMeetingUserLeave - " + list);
    }

    @Override
    public void onMeetingUserUpdated(long userId) {

    }

    @Override
    public void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError mobileRTCMicrophoneError) {

    }

    @Override
    public void onMyAudioSourceTypeChanged(int type) {

    }

    @Override
    public void onSilentModeChanged(boolean inSilentMode) {

    }

    @Override
    public void onSinkAllowAttendeeChatNotification(int privilege) {

    }

    @Override
    public void onSinkAttendeeChatPriviledgeChanged(int privilege) {

    }

    @Override
    public void onSpotlightVideoChanged(boolean on) {

    }

    @Override
    public void onUserAudioStatusChanged(long userId) {

    }

    @Override
    public void onUserAudioTypeChanged(long userId) {

    }

    @Override
    public void onUserNetworkQualityChanged(long userId) {

    }

    @Override
    public void onUserVideoStatusChanged(long userId) {

    }

    @Override
    public void onWebinarNeedRegister() {
    }

    /**
     * The registration name is first name, a space, then last name. The email also comes from
     * preferences.
     */
    @Override
    public void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler inMeetingEventHandler) {
        inMeetingEventHandler.setRegisterWebinarInfo(generalHelper.getPreference(Utility.KEY_FIRST_NAME) + " " + generalHelper.getPreference(Utility.KEY_LAST_NAME),
                generalHelper.getPreference(Utility.KEY_EMAIL), false);
    }

    @Override
    public void onHostAskUnMute(long userId) {

    }

    @Override
    public void onHostAskStartVideo(long userId) {

    }

    @Override
    public void onLowOrRaiseHandStatusChanged(long userId, boolean isRaiseHand) {

    }

    /**
     * Before the start time the join button shows the countdown and stays disabled. From the start
     * time on, and again in onFinish, updateJoinButton takes over.
     */
    private class ScheduleCountdownTimer extends CountDownTimer {

         ScheduleCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            System.out.println("Timer time out = " + generalHelper.formatCountdown(ScheduleInfoActivity.this, millisUntilFinished));
            if (agendaVO != null && agendaVO.getStartTimeMilli() != null) {
                // Each tick compares the wall clock with the start time in milliseconds parsed
                // from a string, and a non-numeric value throws. The label shows
                // millisUntilFinished, so it matches the real time to start only when the timer
                // was created with that span.
                if(System.currentTimeMillis()<Long.parseLong(agendaVO.getStartTimeMilli())){
                    System.out.println("Timer time in = " + generalHelper.formatCountdown(ScheduleInfoActivity.this, millisUntilFinished));
                    btnJoin.setText(generalHelper.formatCountdown(ScheduleInfoActivity.this, millisUntilFinished));
                    disableJoinButton();
                }else {
                    System.out.println("Timer time in = " + "finish");
                    updateJoinButton();
                }

            }
        }

        @Override
        public void onFinish() {
            updateJoinButton();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        bookmarkUpdateListener = null;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("cameFrom")) {
                cameFrom = intent.getExtras().getString("cameFrom");
            } else {
                cameFrom = "";
            }
            if (intent.getExtras().containsKey("agendaId")) {
                mNotificationAgendaId = intent.getExtras().getString("agendaId");
            } else {
                mNotificationAgendaId = "";
            }
        }
        System.out.println("This is on new intent - " + cameFrom + "  " + mNotificationAgendaId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A reconnect is attempted only for logged-in users. The "disconnect" and "connect"
        // handlers are passed before socket.A() is called.
        ChatApplication application = (ChatApplication) getApplication();
        f.b.b.e_2 socket = application.getSocket();
        if (!socket.B()) {
            System.out.println("Came here to connect socket - ");
            if (generalHelper.getBooleanPreference(Utility.KEY_IS_LOGGED_IN)) {
                socket.f("disconnect", application.disconnectListener);
                socket.f("connect", application.connectListener);

                socket.A();
            }
        }
        // The locale is reapplied on every resume.
        LocaleHelper.applyLocale(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 123 is handled; other codes do nothing. An empty result array
            // counts as a denial.
            case 123:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    // This relies on agendaVO, pendingCalendarText and duration still holding the
                    // values set before the request.
                    updateCalendarEvent(agendaVO, pendingCalendarText, duration);
                } else {
                    // This local helper hides the field and is built with the activity context.
                    GeneralHelper generalHelper = new GeneralHelper(ScheduleInfoActivity.this);
                    generalHelper.showConfirmDialog(ScheduleInfoActivity.this, this, getResources().getString(R.string.permission),
                            getResources().getString(R.string.calendar_permission_msg), getResources().getString(R.string.settings),
                            getResources().getString(R.string.cancel), new DialogActionListener() {
                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onPositiveClick() {
                                    // On denial, the positive button opens this app's system
                                    // settings page.
                                    Intent intent = new Intent();
                                    intent.setAction(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                }
                break;
        }
    }
}
