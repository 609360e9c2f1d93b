package com.torritra.activity;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.torritra.api.ApiService2;
import com.torritra.api.ApiCallback;
import com.torritra.api.StateCallManager;
import com.torritra.agenda.ActionHelper;
import com.torritra.agenda.CommentAdapter2;
import com.torritra.fragment.ScheduleFragment;
import com.torritra.interfaces.AgendaAdapter;
import com.torritra.interfaces.AgendaClickListener;
import com.torritra.interfaces.AgendaSortListener;
import com.torritra.interfaces.BookmarkUpdateListener;
import com.torritra.interfaces.ChannelListener;
import com.torritra.interfaces.DataRefreshListener;
import com.torritra.interfaces.InteractionListener;
import com.torritra.helper.ExpandableGridView;
import com.torritra.helper.FlowLayout;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.ActivityLogHelper;
import com.torritra.helper.expandableText.ExpandableTextView;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.models.statecall.offline.Speaker;
import com.torritra.models.statecall.offline.SpeakerAgendaModel;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Comment;
import com.torritra.reponsemodels.MainResponse;
import io.realm.j0;
import io.realm.q0;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import us.zoom.sdk.InMeetingServiceListener;
import us.zoom.sdk.ZoomSDK;

public class ScheduleInfoActivity extends AppCompatActivity implements View.OnClickListener, BookmarkUpdateListener,
        InteractionListener, ChannelListener, AgendaClickListener, AgendaSortListener, InMeetingServiceListener,
        DataRefreshListener {
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView titleText2, dateText, timeText, locationText;
    private TextView tagHeaderText;
    private ExpandableGridView tagsGrid;
    public FlowLayout tagsFlow;
    private TextView expandableText, pollCountText, likeCountText, locationView, dateView, categoryView, capacityView, viewAllText;
    private TextView ratingCountText, speakerHeaderText, commentCountText, sponsorHeaderText;
    private ExpandableTextView descriptionText;
    private EditText commentInput;
    private TextView postButton, deleteCommentText;
    private ImageView emptyIcon;
    private LinearLayout emptyLayout;
    private AppCompatCheckBox checkBox;
    private Button joinButton, registerButton, closedButton, sendButton;
    private ImageView coverImage, livePollIcon, likeIcon, commentIcon, bookmarkIcon, backIcon, bellIcon;
    private LinearLayout dateLayout, pollLayout, commentsLayout, tagsLayout, actionLayout, attachmentsLayout, actionsLayout, ratingLayout, sponsorLayout;
    private View ratingDivider;
    private RatingBar ratingBar;
    private NestedScrollView scrollView;
    private Typeface regularFont, boldFont;
    private ActionHelper actionHelper;
    private ProgressBar progressBar;
    private BodyParameterClass bodyParameters;
    private ApiService2 apiService;
    private CommentAdapter2 commentAdapter;
    private RecyclerView commentList,speakerList,attendeeList;
    private GeneralHelper helper;
    /**
     * These default to "" rather than null so that string checks against "" can run before any
     * value is assigned.
     */
    private String accessCode, cameFrom = "", eventId = "", screenType = "", attachmentUrl = "", agendaId = "", agendaId2 = "", locationId = "",agendaIdExtra="";
    private Agenda agenda;
    private StateCallManager agendaService;
    private ZoomSDK zoomSdk;
    private int position;
    private List<Comment> comments = new ArrayList<>();
    private boolean hasMorePages = false, isCommentsEnd = false,isReminded = false;
    private ColorStateList checkBoxTint;
    private int pageNumber = 0, commentCount = 0;
    private io.realm.e0 realm;
    private boolean isRefreshing = false, anonymousChecked = false, commentsLoaded = false;
    /**
     * Static listener fields let other classes reach the current instance's callbacks without
     * holding a reference to the activity.
     */
    public static AgendaClickListener agendaCallback;
    public static AgendaSortListener speakerCallback;
    public static ChannelListener channelCallback;

    public interface AgendaActionListener {
        public void onAgendaAction(String trackName, Agenda agenda, String actionType, int pos);
    }

    public static BookmarkUpdateListener bookmarkCallback;
    public static InteractionListener interactionCallback;
    public static DataRefreshListener eventCallback;
    private AgendaAdapter agendaTracker;
    private String agendaId3 = "", accessCodeDummy, timeZone = "", pendingCalendarText, scheduleId = "";
    private j0<Speaker> speakers;
    private q0<SpeakerAgendaModel> agendaSpeakerLinks;
    private ActivityLogHelper activityLogHelper;
    private float lastRating = 0;

    // Opens the calendar app to add the session, or deletes calendar events with the session's title.
    private void updateCalendarEvent(Agenda agenda, String shouldRemind, String reminderMinutes) {
        // Only a case-insensitive "YES" adds a calendar entry. Any other value takes the delete
        // branch, and a null value throws before either branch runs.
        if (shouldRemind.equalsIgnoreCase("YES")) {
            try {
                // Start and end are epoch-millisecond strings. Only ActivityNotFoundException is
                // caught here, so a non-numeric value propagates out of this method.
                long reminderStartTimeMillis = Long.parseLong(agenda.getStartTimeMilli());
                long sessionEndTimeMillis = Long.parseLong(agenda.getEndTimeMilli());
                // The reminder lead time moves the event's begin earlier while its end stays at
                // the session end. For example, start 1,000,000,000 with reminderMinutes "15"
                // gives 900,000 ms and a begin of 999,100,000.
                long reminderStartTimeMin = TimeUnit.MINUTES.toMillis(Long.parseLong(reminderMinutes));
                long removingMinFromStartTime = reminderStartTimeMillis - reminderStartTimeMin;
                System.out.println("Something with reminderStartTimemin - " + reminderStartTimeMin);
                System.out.println("Something with begin - " + reminderStartTimeMillis);
                System.out.println("Something with removingMinFromStartTime - " + removingMinFromStartTime);
                Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setType("vnd.android.cursor.item/event")
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, removingMinFromStartTime)
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, sessionEndTimeMillis)
                        .putExtra(CalendarContract.Events.TITLE, agenda.getName().trim())
                        .putExtra(CalendarContract.Events.DESCRIPTION, String.valueOf(Html.fromHtml(agenda.getDescription().trim())))
                        .putExtra(CalendarContract.Events.RRULE, "FREQ=YEARLY")
                        .putExtra(CalendarContract.Events._ID, agenda.getId())
                        .putExtra(CalendarContract.Events.CALENDAR_ID, 1);
                // ACTION_INSERT only opens a calendar editor for the user to confirm. If no
                // installed app handles it, a toast is shown instead.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getResources().getString(R.string.error_while_adding_event), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Uri e = CalendarContract.Events.CONTENT_URI;
            String[] eventArg = {agenda.getName().trim()};
            // Without WRITE_CALENDAR the removal is skipped silently; no permission request is
            // made here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // This deletes every event whose title equals the trimmed session name, not just the
            // one inserted above.
            getContentResolver().delete(e, CalendarContract.Events.TITLE+" = ?" , eventArg);
        }
    }

    /**
     * A null or empty id does nothing. Otherwise the icon flips before the request is sent, and
     * onError restores it from the stored agenda.
     */
    private void toggleBookmark(String agendaId) {
        if (agendaId != null && !agendaId.equals("")) {
            bodyParameters.agenda_id = agendaId;
            bodyParameters.user_type = "AGENDA_FAV";
            // The icon's selected state is treated as the current bookmark state, so the request
            // always asks for the opposite.
            if (bookmarkIcon.isSelected()) {
                bodyParameters.bookmark = "NO";
                bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_white));
                bookmarkIcon.setColorFilter(Color.WHITE);
                bookmarkIcon.setSelected(false);
            } else {
                bodyParameters.bookmark = "YES";
                bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_agenda));
                bookmarkIcon.setColorFilter(Color.WHITE);
                bookmarkIcon.setSelected(true);
            }
            apiService.reset();
            apiService.updateFavourite(ScheduleInfoActivity.this, bodyParameters, new ApiCallback() {
                @Override
                public void onResponse(MainResponse mainResponse) {
                    // A null response leaves the icon in its toggled state and notifies no one.
                    if (mainResponse != null) {
                        if (mainResponse.getStatus() == 200) {
                            if (mainResponse.getMessage() != null && !mainResponse.getMessage().equals("")) {
                                // The first child of the content root is used as the anchor view
                                // for the message.
                                ViewGroup view = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                                helper.showMessage(view, mainResponse.getMessage());
                                // Other screens are told about the change only when the status is
                                // 200 and the message is non-empty.
                                if (ScheduleFragment.bookmarkCallback != null)
                                    ScheduleFragment.bookmarkCallback.onBookmarkUpdated(bodyParameters.user_type, Utility.LIST_TYPE, position, "" + agendaId, bodyParameters.bookmark);
                                if (FavouriteListingActivity.bookmarkCallback!=null){
                                    FavouriteListingActivity.bookmarkCallback.onBookmarkUpdated(bodyParameters.user_type, Utility.LIST_TYPE, position, "" + agendaId, bodyParameters.bookmark);
                                }
                            }
                            if (!(mainResponse.getData()==null)){
                                if (!(mainResponse.getData().getIsFav()==null)){
                                    // The stored favourite flag and the tracker are updated only
                                    // when the response carries an isFav value and agendaTracker
                                    // is set. The write to agenda happens between the realm calls
                                    // around it.
                                    if (agendaTracker != null){
                                        if (realm.J()){
                                            realm.g();
                                        }
                                        realm.a();
                                        agenda.setIsFav(mainResponse.getData().getIsFav());
                                        realm.l();
                                        agendaTracker.updateAgenda(agenda.getTrackName(), position, mainResponse.getData().getIsFav(), "", "bookmark", agenda,null);
                                    }
                                }
                            }

                                helper.log("Bookmark_response", mainResponse.getMessage());
                        } else {
                            // Status and message are passed as strings, so a null message arrives
                            // as "null".
                            helper.handleApiError(ScheduleInfoActivity.this, ScheduleInfoActivity.this, "" + mainResponse.getStatus(), "" + mainResponse.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    helper.log("Bookmark_response_err", "" + error);
                    // This restores the icon from the last stored value; a case-insensitive "YES"
                    // means bookmarked, and anything else, including null, means not bookmarked.
                    if (agenda.getIsFav() != null && agenda.getIsFav().equalsIgnoreCase("YES")) {
                        bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_agenda));
                        bookmarkIcon.setColorFilter(Color.WHITE);
                        bookmarkIcon.setSelected(true);
                    } else {
                        bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_white));
                        bookmarkIcon.setColorFilter(Color.WHITE);
                        bookmarkIcon.setSelected(false);
                    }
                }
            });
        }
    }

    /**
     * Enabled and clickable are both turned off so the button ignores taps as well as looking
     * disabled.
     */
    private void disableJoinButton() {
        joinButton.setBackgroundColor(getResources().getColor(R.color.disabled_button_color));
        joinButton.setTextColor(Color.BLACK);
        joinButton.setEnabled(false);
        joinButton.setClickable(false);
    }

    private void updateJoinButton() {
        // The theme colour preference must be a string Color.parseColor accepts, such as
        // "#RRGGBB", or this throws IllegalArgumentException.
        joinButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        joinButton.setTextColor(Color.WHITE);
        joinButton.setEnabled(true);
        joinButton.setClickable(true);
        // Button text rules: if the end time is now or later, it reads "join now". If the session
        // has ended or has no end time but has a recording link, it reads "watch now". Otherwise
        // the existing text is kept.
        if (agenda != null && agenda.getEndTimeMilli() != null) {
            // An end time equal to the current time still counts as joinable.
            if (Long.parseLong(agenda.getEndTimeMilli()) >= System.currentTimeMillis())
                joinButton.setText(getResources().getString(R.string.join_now).toUpperCase());
            else if (agenda != null && agenda.getStream_recording_link() != null && !agenda.getStream_recording_link().isEmpty()) {
                joinButton.setText(getResources().getString(R.string.watch_now).toUpperCase());
            }
        } else if (agenda != null && agenda.getStream_recording_link() != null && !agenda.getStream_recording_link().isEmpty()) {
            joinButton.setText(getResources().getString(R.string.watch_now).toUpperCase());
        }
    }

    /**
     * Builds one tag chip in the regular font with a fixed 12sp text size.
     */
    private TextView createTagView(String tagText) {
        TextView textView = new TextView(this);
        textView.setTypeface(regularFont);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setBackground(getResources().getDrawable(R.drawable.attendee_profile_card));
        textView.setTextColor(getResources().getColor(R.color.event_feed_textPrimary));
        textView.setTextSize(12f);
        textView.setText(tagText);
        textView.setGravity(Gravity.CENTER);
        // Padding is deliberately uneven: left 12, top 6, right 10, bottom 8 sdp.
        textView.setPadding((int) getResources().getDimension(R.dimen._12sdp), (int) getResources().getDimension(R.dimen._6sdp), (int) getResources().getDimension(R.dimen._10sdp), (int) getResources().getDimension(R.dimen._8sdp));
        return textView;
    }


}
