package com.torritra.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.torritra.agenda.ActionHelper;
import com.torritra.agenda.InterestGridAdapter;
import com.torritra.agenda.ScheduleAdapter;
import com.torritra.agenda.SpeakerTitleAdapter;
import com.torritra.fragment.AgendaListFragment;
import com.torritra.listener.AgendaAdapter;
import com.torritra.listener.AgendaClickListener;
import com.torritra.listener.AgendaSortListener;
import com.torritra.listener.ApiCallback;
import com.torritra.listener.BookmarkUpdateListener;
import com.torritra.listener.ChannelListener;
import com.torritra.listener.CommentListener;
import com.torritra.listener.DataRefreshListener;
import com.torritra.listener.DialogActionListener;
import com.torritra.helper.ExpandableGridView;
import com.torritra.helper.FlowLayout;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.expandableText.ExpandableTextView;
import com.torritra.helper.NetworkUtil;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.models.statecall.offline.Speaker;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Comment;
import com.torritra.reponsemodels.MainResponse;
import io.realm.j0;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import us.zoom.sdk.InMeetingServiceListener;
import us.zoom.sdk.ZoomSDK;

/**
 * Session detail screen. Each button's tag string ("Clickable", "NonClickable",
 * "ClickableButCancel", "UnRegister", "JOIN SESSION", "WATCH SESSION") is the state its click
 * handler acts on, so any branch that shows a button must also set its tag.
 */
public class ScheduleInfoActivity extends AppCompatActivity implements View.OnClickListener, BookmarkUpdateListener, CommentListener,
        ChannelListener, AgendaClickListener, AgendaSortListener, InMeetingServiceListener, DataRefreshListener {

    private GeneralHelper helper;
    private ZoomSDK zoomSdk;
    private ActionHelper actionHelper;
    private AgendaAdapter agendaTracker;
    private RecyclerView attendeeList, speakerList;
    private Toolbar toolbar;
    private ImageView bookmarkIcon, likeIcon, bellIcon, backButton, backIcon, coverImage;
    private TextView dateText, timeText, tagsTitle, titleText2, viewAllText, locationText, attachmentText, locationView, capacityView, categoryView, pollCountText;
    private ExpandableTextView descriptionText;
    private LinearLayout dateLayout, sponsorLayout, actionLayout, pollLayout, tagsLayout;
    private ExpandableGridView tagsGrid;
    public FlowLayout tagsFlow;
    private Button registerButton, joinButton, closedButton;
    private j0<Speaker> speakers;
    private String extraValue;
    private String cameFrom = "", eventId = "", screenType = "", attachmentUrl = "", agendaId = "", agendaId2 = "", agendaIdExtra = "";
    private NestedScrollView scrollView;
    private Agenda agenda = null;
    private io.realm.e0 realm;
    private EditText commentInput;
    private Button postButton;
    private AppCompatCheckBox anonymousCheckBox;
    private LinearLayout commentsLayout, ratingLayout;
    private TextView likeCountText;
    private View ratingDivider;
    private RatingBar ratingBar;
    /**
     * Comments loaded so far, accumulated page by page.
     */
    private List<Comment> comments = new ArrayList<>();
    /**
     * isLoading blocks overlapping page requests; isCommentsEnd stops paging once no more pages
     * remain.
     */
    private boolean isLoading = false, isCommentsEnd = false;
    private ProgressBar progressBar;
    /**
     * pageNumber and lastCommentId together form the paging cursor passed to loadComments.
     * position is the agenda's index in the calling list, passed back to listeners.
     */
    private int pageNumber = 0, position;
    /**
     * commentsLoaded gates every later comment reload and scroll paging.
     */
    private boolean isRefreshing = false, anonymousChecked = false, commentsLoaded = false;
    private String timeZone = "", lastCommentId = "";
    /**
     * The rating last shown, as a whole number.
     */
    private float lastRating = 0;

    /**
     * Receives register and unregister results so the agenda list can update the row at position.
     */
    public interface AgendaActionListener {
        void onAgendaAction(String eventId, Agenda agenda, String action, int position);
    }

    // Fills the screen from the selected agenda and wires up the session actions.
    private void populateAgendaDetails() {
        String startTimeStr, endTimeStr, startDateStr;
        // Only these entry points, or screen type "7", fill the details. Other callers still get
        // the poll, comment and listener wiring below.
        if (cameFrom.equalsIgnoreCase("scheduleList") || cameFrom.equalsIgnoreCase("NoteListFragmentAdapter")
                || cameFrom.equalsIgnoreCase("InteractiveMapLocationAdatepterInner")
                || cameFrom.equalsIgnoreCase("FavouritesAdapter") || (cameFrom.equalsIgnoreCase("LiveSession")) || cameFrom.equalsIgnoreCase("NotificationScreenPush")
                || cameFrom.equalsIgnoreCase("MySessionListAdapter") || screenType.equalsIgnoreCase("7")) {
            if (agenda != null ) {
                // getId() is the id sent to the register API. get_id() keys comment loading and
                // posting.
                agendaId = agenda.getId();
                agendaId2 = agenda.get_id();

                // Order matters here: for "ja" the default locale is switched to English only
                // around the time and date formatting. The block below restores the selected
                // language, so anything formatted between the two calls uses English.
                if (helper.getPref("selected_language_code").equalsIgnoreCase("ja")) {
                    Locale locale = new Locale("en"); // en locale code
                    Locale.setDefault(locale);
                }
                // Both times present and non-empty gives "START - END" in upper case. Start only,
                // with the end null (not merely empty), gives just the start. An empty end with a
                // present start falls through to the blank text.
                if (agenda.getStartTimeMilli() != null && agenda.getEndTimeMilli() != null && !agenda.getStartTimeMilli().isEmpty() && !agenda.getEndTimeMilli().isEmpty()) {
                    startTimeStr = agenda.getStartTimeMilli().trim();
                    endTimeStr = agenda.getEndTimeMilli().trim();
                    startTimeStr = helper.formatTime(startTimeStr, timeZone);
                    endTimeStr = helper.formatTime(endTimeStr, timeZone);
                    timeText.setText(startTimeStr.toUpperCase() + " - " + endTimeStr.toUpperCase());
                } else if (agenda.getStartTimeMilli() != null && agenda.getEndTimeMilli() == null) {
                    startTimeStr = agenda.getStartTimeMilli();
                    startTimeStr = helper.formatTime(startTimeStr, timeZone);
                    timeText.setText(startTimeStr.toUpperCase());
                } else {
                    timeText.setText("");
                }

                // The date comes from the start millis only, so a session with no start shows no
                // date even if it has an end.
                if (agenda.getStartTimeMilli() != null && !agenda.getStartTimeMilli().isEmpty()) {
                    startDateStr = agenda.getStartTimeMilli();
                    startDateStr = helper.formatDate(startDateStr, timeZone);
                    dateText.setText(startDateStr.toUpperCase());
                } else {
                    dateText.setText("");
                }

                // This restores the selected language after formatting. It must stay after every
                // formatTime/formatDate call above.
                if (helper.getPref("selected_language_code").equalsIgnoreCase("ja")) {
                    Locale locale = new Locale(helper.getPref("selected_language_code"));
                    Locale.setDefault(locale);
                }

                if (agenda.getName() != null && !agenda.getName().isEmpty()) {
                    titleText2.setText(agenda.getName().trim());
                    titleText2.setVisibility(View.VISIBLE);
                } else {
                    titleText2.setVisibility(View.GONE);
                }

                if (agenda.getLocation() != null && !agenda.getLocation().isEmpty()) {
                    locationText.setText(agenda.getLocation());
                    locationText.setVisibility(View.VISIBLE);
                } else {
                    locationText.setVisibility(View.GONE);
                }

                if (agenda.getRealFileName() != null && !agenda.getRealFileName().isEmpty()) {
                    attachmentText.setText(agenda.getRealFileName());
                    attachmentText.setVisibility(View.VISIBLE);
                } else {
                    attachmentText.setVisibility(View.GONE);
                }

                dateLayout.setVisibility(View.VISIBLE);

                if (agenda.getFileName() != null && !agenda.getFileName().isEmpty()) {
                    // The attachment URL is the file base, the event path pref, "/" and the file
                    // name. An empty attachmentUrl means there is no file.
                    attachmentUrl = Utility.FILE_BASE_URL + helper.getPref(Utility.PREF_EVENT_PATH) + "/" + agenda.getFileName();
                } else {
                    attachmentUrl = "";
                }

                if (agenda.getDescription() != null && !agenda.getDescription().isEmpty()) {
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    // Html.fromHtml parses the description and String.valueOf keeps only its text,
                    // so markup and links are dropped from what is shown.
                    descriptionText.setText(String.valueOf(Html
                            .fromHtml(agenda.getDescription())));
                    descriptionText.setVisibility(View.VISIBLE);
                } else {
                    descriptionText.setVisibility(View.GONE);
                }

                // Rating shows only for logged-in users when the flag is present and not "0"; any
                // other value, such as "1", enables it.
                boolean isRating = agenda.getIs_rating() != null && !agenda.getIs_rating().equalsIgnoreCase("0");
                if (helper.getPrefFlag(Utility.IS_LOGGED_IN) && isRating) {
                    ratingDivider.setVisibility(View.VISIBLE);
                    ratingLayout.setVisibility(View.VISIBLE);
                } else {
                    ratingLayout.setVisibility(View.GONE);
                    ratingDivider.setVisibility(View.GONE);
                }

                // The rating is truncated to a whole star: 3.7 shows as 3.
                lastRating = (agenda.getRating() != null) ? agenda.getRating().intValue() : 0;
                ratingBar.setRating(lastRating);

                if (speakers != null && !speakers.isEmpty()) {
                    //Speakers
                    actionHelper = new ActionHelper(ScheduleInfoActivity.this, "ScheduleInfoActivity", agenda.getSpeakers(), timeZone);
                    // The singular label is used only for exactly one speaker; the view is hidden
                    // either way.
                    categoryView.setText((speakers.size() == 1) ? getResources().getString(R.string.speaker_caps) : getResources().getString(R.string.speakers_caps));
                    categoryView.setVisibility(View.GONE);
                    speakerList.setVisibility(View.VISIBLE);

                    //Group Speakers by title
                    j0<Speaker> groupSpeaker = speakers;

                    // Sort by category, speakers without one go last
                    Collections.sort(groupSpeaker, new Comparator() {
                        public int compare(Object p1, Object p2) {
                            if (realm.J()) {
                                realm.g();
                            }
                            realm.a();
                            // Blank or missing categories are stored as "zz" so that the trimmed,
                            // case-insensitive comparison puts them after named categories, for
                            // example "Keynote" before "zz". The change is written to the speaker
                            // objects, not just used for comparison.
                            if (((Speaker) p1).getCategoryName() == null || ((Speaker) p1).getCategoryName().trim().equals("")) {
                                ((Speaker) p1).setCategoryName("zz");
                            }
                            if (((Speaker) p2).getCategoryName() == null || ((Speaker) p2).getCategoryName().trim().equals("")) {
                                ((Speaker) p2).setCategoryName("zz");
                            }
                            realm.l();
                            return ((Speaker) p1).getCategoryName().trim().compareToIgnoreCase(((Speaker) p2).getCategoryName().trim());
                        }
                    });

                    // Grouping runs on the sorted list, so speakers with the same category are
                    // adjacent when grouped.
                    SpeakerTitleAdapter titleAdapter = new SpeakerTitleAdapter(ScheduleInfoActivity.this, groupSpeakersByCategory(groupSpeaker), timeZone);
                    speakerList.setAdapter(titleAdapter);

                } else {
                    categoryView.setVisibility(View.GONE);
                    speakerList.setVisibility(View.GONE);
                }

                if ((agenda.getSponsors() != null && !agenda.getSponsors().isEmpty()) || (agenda.getExhibitors() != null && !agenda.getExhibitors().isEmpty())) {
                    sponsorLayout.setVisibility(View.VISIBLE);
                    int count = 0;
                    if (agenda.getSponsors() != null && agenda.getSponsors().size() > 0) {
                        count = count + agenda.getSponsors().size();
                    }
                    if (agenda.getExhibitors() != null && agenda.getExhibitors().size() > 0) {
                        count = count + agenda.getExhibitors().size();
                    }
                    // "View all" appears only above five entries in total. For example, 3 sponsors
                    // plus 3 exhibitors gives 6 and shows it; 2 plus 3 gives 5 and hides it.
                    if (count > 5) {
                        viewAllText.setVisibility(View.VISIBLE);
                        setSponsorButtonListener();
                    } else {
                        viewAllText.setVisibility(View.GONE);
                    }

                    ScheduleAdapter sponsorAdapter = new ScheduleAdapter(ScheduleInfoActivity.this,this,
                            "ScheduleInfoActivity", agenda.getExhibitors(), agenda.getSponsors(), 0);
                    attendeeList.setAdapter(sponsorAdapter);
                } else {
                    sponsorLayout.setVisibility(View.GONE);
                }

                // Reminder, bookmark and like states compare case-insensitively with "YES".
                // Anything else, including null, shows the inactive icon. The selected flag
                // mirrors the icon.
                if (agenda.getReminder() != null && agenda.getReminder().equalsIgnoreCase("YES")) {
                    bellIcon.setImageDrawable(getResources().getDrawable(R.drawable.bell_active));
                    bellIcon.setColorFilter(Color.WHITE);
                    bellIcon.setSelected(true);
                } else {
                    bellIcon.setImageDrawable(getResources().getDrawable(R.drawable.bell_white));
                    bellIcon.setColorFilter(Color.WHITE);
                    bellIcon.setSelected(false);
                }

                //Like Details
                if (agenda.getLikeCount() != null && !agenda.getLikeCount().isEmpty()) {
                    likeCountText.setText(helper.formatCount(agenda.getLikeCount()));
                    likeCountText.setTag(agenda.getLikeCount());
                } else {
                    likeCountText.setText(helper.formatCount("0"));
                    likeCountText.setTag(0);
                }

                //Bookmark

                if (agenda.getIsFav() != null && agenda.getIsFav().equalsIgnoreCase("YES")) {
                    bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_agenda));
                    bookmarkIcon.setColorFilter(Color.WHITE);
                    bookmarkIcon.setSelected(true);
                } else {
                    bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_white));
                    bookmarkIcon.setColorFilter(Color.WHITE);
                    bookmarkIcon.setSelected(false);
                }

                if (agenda.getIsLiked() != null && agenda.getIsLiked().equalsIgnoreCase("YES")) {
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.heart_red));
                    likeIcon.setColorFilter(Color.WHITE);
                    likeIcon.setSelected(true);
                } else {
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.heart_grey));
                    likeIcon.setColorFilter(Color.WHITE);
                    likeIcon.setSelected(false);
                }


                if (agenda.getTags() != null && !agenda.getTags().isEmpty()) {
                    // Commas and the spaces around them separate tags: "AI , Cloud,Data" gives
                    // [AI, Cloud, Data]. A string of only commas splits to an empty list and takes
                    // the else branch.
                    List<String> interestArr = Arrays.asList(
                            agenda.getTags().split("\\s*,\\s*")
                    );
                    if (interestArr != null && !interestArr.isEmpty()) {
                        InterestGridAdapter attendeesTagAdapter = new InterestGridAdapter(ScheduleInfoActivity.this, interestArr);
                        tagsGrid.setAdapter(attendeesTagAdapter);
                        // The grid gets an adapter but stays hidden; the flow layout is what
                        // displays the tags.
                        tagsGrid.setVisibility(View.GONE);
                        tagsLayout.setVisibility(View.VISIBLE);
                        tagsFlow.setVisibility(View.VISIBLE);
                        // Old chips are cleared first so that repopulating does not duplicate
                        // tags.
                        tagsFlow.removeAllViews();
                        for (int i = 0; i < interestArr.size(); i++) {
                            String item = interestArr.get(i);
                            tagsFlow.addView(createTagView(item));
                        }


                    } else {
                        tagsFlow.setVisibility(View.GONE);
                        tagsGrid.setVisibility(View.GONE);
                        tagsLayout.setVisibility(View.GONE);
                    }

                } else {
                    tagsFlow.setVisibility(View.GONE);
                    tagsLayout.setVisibility(View.GONE);
                    tagsGrid.setVisibility(View.GONE);

                }

                // A session with attendee registration enabled keeps the action row visible and
                // skips the join setup here. The registration block below handles join for
                // accepted registrations.
                if (agenda.getIs_attendee_registration() != null && !agenda.getIs_attendee_registration().equalsIgnoreCase("0")) {

                    actionLayout.setVisibility(View.VISIBLE);

                } else {

                    if (agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("1")) {
                        // With is_stream "1", both end and start millis must be numeric strings;
                        // Long.parseLong throws on null or empty. An end time equal to now still
                        // counts as joinable.
                        if (Long.parseLong(agenda.getEndTimeMilli()) >= System.currentTimeMillis()) {
                            // Join is shown for a session that is not self-hosted ("0") or for one
                            // that has a stream link. The tag is set to "JOIN SESSION" either way,
                            // even when the button stays hidden.
                            if ((agenda.getIs_self_hosted() != null && agenda.getIs_self_hosted().equalsIgnoreCase("0")) || (!(agenda.getStream_link() == null) && !agenda.getStream_link().isEmpty())) {
                                joinButton.setVisibility(View.VISIBLE);
                            } else {
                                joinButton.setVisibility(View.GONE);
                            }
                            joinButton.setTag("JOIN SESSION");

                        } else {
                            // After the session has ended, only a recording link keeps the button
                            // visible, now tagged "WATCH SESSION". Without one, the cover image is
                            // shown instead.
                            if (!(agenda.getStream_recording_link() == null) && !agenda.getStream_recording_link().isEmpty()) {
                                joinButton.setTag("WATCH SESSION");
                                joinButton.setVisibility(View.VISIBLE);
                                joinButton.setText(getResources().getString(R.string.watch_now).toUpperCase());
                                updateJoinButton();
                            } else {
                                coverImage.setVisibility(View.VISIBLE);
                                joinButton.setVisibility(View.GONE);
                            }
                        }

                        // get remaining millis
                        if (System.currentTimeMillis() < Long.parseLong(agenda.getStartTimeMilli())) {
                            long millis = Long.parseLong(agenda.getStartTimeMilli()) - System.currentTimeMillis();
                            new ScheduleCountdownTimer((millis), 1000).start();
                            disableJoinButton();
                        } else {
                            updateJoinButton();
                        }
                    } else {
                        joinButton.setVisibility(View.GONE);
                    }
                    actionLayout.setVisibility(View.GONE);
                }

                // The registration state is computed after the join setup, so its branches can
                // overwrite the action row, cover image and join button set above.
                long currentTimeInMillis = helper.getServerTime();
                if (agenda.getRegistration_start_time_milli() != null &&
                        !agenda.getRegistration_start_time_milli().isEmpty() &&
                        agenda.getRegistration_end_time_milli() != null &&
                        !agenda.getRegistration_end_time_milli().isEmpty()) {

                    // Both registration bounds must parse as epoch milliseconds once they are
                    // non-empty; a non-numeric value throws here.
                    long regStartTime = Long.parseLong(agenda.getRegistration_start_time_milli());
                    long regEndTime = Long.parseLong(agenda.getRegistration_end_time_milli());

                    // The registration window is judged against helper.getServerTime(), while the
                    // join and watch checks further down use the device clock. A server time
                    // exactly equal to regEndTime matches none of the three branches, so the
                    // registration views keep whatever state they already had.
                    if (currentTimeInMillis < regStartTime) {
                        // Registration not started yet
                        if (agenda.getIs_registered() == null || agenda.getIs_registered().isEmpty() ||
                                !agenda.getIs_registered().equalsIgnoreCase("YES")) {
                            // Before the window opens, an unregistered user sees a greyed Register
                            // button tagged "NonClickable" with the starting-soon label.
                            locationView.setText(getResources().getString(R.string.starting_soon));
                            locationView.setVisibility(View.VISIBLE);
                            coverImage.setVisibility(View.GONE);
                            locationView.setVisibility(View.VISIBLE);
                            registerButton.setVisibility(View.GONE);
                            closedButton.setVisibility(View.VISIBLE);
                            ((GradientDrawable) closedButton.getBackground()).setColor(getResources().getColor(R.color.btn_register_disable));
                            closedButton.setText(getResources().getString(R.string.register));
                            closedButton.setTextColor(getResources().getColor(R.color.textColor38));
                            closedButton.setTag("NonClickable");
                        } else if (agenda.getRegistration_status().equalsIgnoreCase("PENDING")) {
                            String pendingRegistartion = getResources().getString(R.string.registration_pending);
                            locationView.setText(pendingRegistartion);
                            locationView.setTextColor(getResources().getColor(R.color.textLight));
                            locationView.setVisibility(View.VISIBLE);
                            closedButton.setTextColor(Color.parseColor(helper.getPref(Utility.PREF_THEME_COLOR)));
                            closedButton.setTag("ClickableButCancel");
                            closedButton.setText(getResources().getString(R.string.cancel_cap));
                            ((GradientDrawable) closedButton.getBackground()).setColor(Color.WHITE);
                            registerButton.setVisibility(View.GONE);
                            closedButton.setVisibility(View.VISIBLE);
                            actionLayout.setVisibility(View.VISIBLE);
                            coverImage.setVisibility(View.GONE);
                        } else if (agenda.getRegistration_status().equalsIgnoreCase("ACCEPTED")) {
                            // Accepted: unregistering is offered only when is_let_unregister is
                            // "1". The button is still styled and tagged "UnRegister", so showing
                            // it later is enough to enable it.
                            locationView.setText(getResources().getString(R.string.confirmed));
                            locationView.setVisibility(View.GONE);
                            locationView.setTextColor(getResources().getColor(R.color.textLight));
                            if (agenda.getIs_let_unregister() != null && agenda.getIs_let_unregister().equalsIgnoreCase("1")) {
                                registerButton.setVisibility(View.VISIBLE);
                            } else {
                                registerButton.setVisibility(View.GONE);
                            }
                            locationView.setVisibility(View.VISIBLE);
                            coverImage.setVisibility(View.VISIBLE);
                            registerButton.setTextColor(getResources().getColor(R.color.white));
                            registerButton.setBackgroundColor(Color.parseColor(helper.getPref(Utility.PREF_THEME_COLOR)));
                            actionLayout.setVisibility(View.VISIBLE);
                            registerButton.setText(getResources().getString(R.string.session_unregister));
                            registerButton.setTag("UnRegister");
                            closedButton.setVisibility(View.GONE);

                            if (agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("1")) {
                                if (Long.parseLong(agenda.getEndTimeMilli()) >= System.currentTimeMillis()) {
                                    if ((agenda.getIs_self_hosted() != null && agenda.getIs_self_hosted().equalsIgnoreCase("0")) || (!(agenda.getStream_link() == null) && !agenda.getStream_link().isEmpty())) {
                                        joinButton.setVisibility(View.VISIBLE);
                                    } else {
                                        joinButton.setVisibility(View.GONE);
                                    }
                                    joinButton.setTag("JOIN SESSION");

                                } else {
                                    if (!(agenda.getStream_recording_link() == null) && !agenda.getStream_recording_link().isEmpty()) {
                                        joinButton.setTag("WATCH SESSION");
                                        joinButton.setVisibility(View.VISIBLE);
                                        joinButton.setText(getResources().getString(R.string.watch_now).toUpperCase());
                                        updateJoinButton();
                                    } else {
                                        coverImage.setVisibility(View.VISIBLE);
                                        joinButton.setVisibility(View.GONE);
                                    }
                                }

                                // get remaining millis
                                if (System.currentTimeMillis() < Long.parseLong(agenda.getStartTimeMilli())) {
                                    long millis = Long.parseLong(agenda.getStartTimeMilli()) - System.currentTimeMillis();
                                    new ScheduleCountdownTimer((millis), 1000).start();
                                    disableJoinButton();
                                } else {
                                    updateJoinButton();
                                }
                            } else {
                                joinButton.setVisibility(View.GONE);
                            }

                        } else if (agenda.getRegistration_status().equalsIgnoreCase("REJECTED")) {
                            locationView.setText("");
                            locationView.setTextColor(getResources().getColor(R.color.textLight));
                            locationView.setVisibility(View.VISIBLE);
                            coverImage.setVisibility(View.GONE);
                            locationView.setVisibility(View.GONE);
                            registerButton.setVisibility(View.GONE);
                            closedButton.setVisibility(View.GONE);
                            actionLayout.setVisibility(View.GONE);
                        }
                    } else if (currentTimeInMillis < regEndTime) {
                        // Registration is Open
                        if (agenda.getIs_registered() == null || agenda.getIs_registered().isEmpty() ||
                                !agenda.getIs_registered().equalsIgnoreCase("YES")) {
                            // When waitlist registration is "1", the seat limit is not consulted
                            // at all and Register is always offered.
                            if (agenda.getIs_waitlist_registration() != null && agenda.getIs_waitlist_registration().equalsIgnoreCase("1")) {
                                locationView.setText("");
                                locationView.setTextColor(getResources().getColor(R.color.textLight));
                                locationView.setVisibility(View.GONE);
                                registerButton.setText(getResources().getString(R.string.register));
                                registerButton.setTextColor(getResources().getColor(R.color.white));
                                registerButton.setBackgroundColor(Color.parseColor(helper.getPref(Utility.PREF_THEME_COLOR)));
                                registerButton.setTag("Clickable");
                                closedButton.setVisibility(View.GONE);
                                registerButton.setVisibility(View.VISIBLE);
                            } else {
                                // Seat messaging follows the remaining limit. "0" closes
                                // registration unless waitlisting after the limit is "1". Values 1
                                // to 14 show "hurry N seat(s) left" in red, with the singular form
                                // only for exactly 1. 15 and above show the generic limited-seats
                                // text. Null or empty shows a plain Register button.
                                if (agenda.getRegistration_limit() != null && !agenda.getRegistration_limit().equalsIgnoreCase("")) {
                                    // The limit must be an integer string once non-empty;
                                    // Integer.valueOf throws on anything else. For example, "3"
                                    // shows the hurry text with 3 and the plural seats string.
                                    if (Integer.valueOf(agenda.getRegistration_limit()) == 0) {
                                        if (agenda.getIs_waitlist_after_limit() != null && agenda.getIs_waitlist_after_limit().equalsIgnoreCase("1")) {
                                            locationView.setText("");
                                            locationView.setTextColor(getResources().getColor(R.color.textLight));
                                            locationView.setVisibility(View.VISIBLE);
                                            registerButton.setText(getResources().getString(R.string.register));
                                            registerButton.setTextColor(getResources().getColor(R.color.white));
                                            registerButton.setBackgroundColor(Color.parseColor(helper.getPref(Utility.PREF_THEME_COLOR)));
                                            registerButton.setTag("Clickable");
                                            closedButton.setVisibility(View.GONE);
                                            registerButton.setVisibility(View.VISIBLE);
                                        } else {
                                            locationView.setText(getResources().getString(R.string.no_seats_left));
                                            locationView.setTextColor(getResources().getColor(R.color.textLight));
                                            locationView.setVisibility(View.VISIBLE);
                                            registerButton.setText(getResources().getString(R.string.register));
                                            closedButton.setText(getResources().getString(R.string.register));
                                            closedButton.setVisibility(View.VISIBLE);
                                            registerButton.setVisibility(View.GONE);
                                            ((GradientDrawable) closedButton.getBackground()).setColor(getResources().getColor(R.color.btn_register_disable));
                                            closedButton.setTextColor(getResources().getColor(R.color.textColor38));
                                            closedButton.setTag("NonClickable");
                                        }
                                    } else if (Integer.valueOf(agenda.getRegistration_limit()) < 15) {
                                        if (Integer.valueOf(agenda.getRegistration_limit()) == 1) {
                                            locationView.setText(getResources().getString(R.string.hurry) + " " + agenda.getRegistration_limit() + " " + getResources().getString(R.string.seat_left));
                                        } else {
                                            locationView.setText(getResources().getString(R.string.hurry) + " " + agenda.getRegistration_limit() + " " + getResources().getString(R.string.seats_left));
                                        }
                                        locationView.setVisibility(View.VISIBLE);
                                        registerButton.setText(getResources().getString(R.string.register));
                                        registerButton.setTextColor(getResources().getColor(R.color.white));
                                        registerButton.setBackgroundColor(Color.parseColor(helper.getPref(Utility.PREF_THEME_COLOR)));
                                        registerButton.setTag("Clickable");
                                        registerButton.setVisibility(View.VISIBLE);
                                        closedButton.setVisibility(View.GONE);
                                        locationView.setTextColor(Color.RED);
                                    } else {
                                        locationView.setText(getResources().getString(R.string.hurry_limited_seats));
                                        locationView.setTextColor(getResources().getColor(R.color.textLight));
                                        locationView.setVisibility(View.VISIBLE);
                                        registerButton.setText(getResources().getString(R.string.register));
                                        registerButton.setTextColor(getResources().getColor(R.color.white));
                                        registerButton.setBackgroundColor(Color.parseColor(helper.getPref(Utility.PREF_THEME_COLOR)));
                                        registerButton.setTag("Clickable");
                                        closedButton.setVisibility(View.GONE);
                                        registerButton.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    locationView.setText("");
                                    locationView.setTextColor(getResources().getColor(R.color.textLight));
                                    locationView.setVisibility(View.VISIBLE);
                                    registerButton.setText(getResources().getString(R.string.register));
                                    registerButton.setTextColor(getResources().getColor(R.color.white));
                                    registerButton.setBackgroundColor(Color.parseColor(helper.getPref(Utility.PREF_THEME_COLOR)));
                                    registerButton.setTag("Clickable");
                                    closedButton.setVisibility(View.GONE);
                                    registerButton.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (agenda.getRegistration_status().equalsIgnoreCase("PENDING")) {
                            String pendingRegistartion = getResources().getString(R.string.registration_pending);
                            locationView.setText(pendingRegistartion);
                            locationView.setTextColor(getResources().getColor(R.color.textLight));
                            locationView.setVisibility(View.VISIBLE);
                            closedButton.setTextColor(Color.parseColor(helper.getPref(Utility.PREF_THEME_COLOR)));
                            closedButton.setTag("ClickableButCancel");
                            closedButton.setText(getResources().getString(R.string.cancel_cap));
                            ((GradientDrawable) closedButton.getBackground()).setColor(Color.WHITE);
                            registerButton.setVisibility(View.GONE);
                            closedButton.setVisibility(View.VISIBLE);
                            actionLayout.setVisibility(View.VISIBLE);
                            coverImage.setVisibility(View.GONE);
                        } else if (agenda.getRegistration_status().equalsIgnoreCase("ACCEPTED")) {
                            locationView.setText(getResources().getString(R.string.confirmed));
                            locationView.setVisibility(View.GONE);
                            locationView.setTextColor(getResources().getColor(R.color.textLight));
                            if (agenda.getIs_let_unregister() != null && agenda.getIs_let_unregister().equalsIgnoreCase("1")) {
                                registerButton.setVisibility(View.VISIBLE);
                            } else {
                                registerButton.setVisibility(View.GONE);
                            }
                            locationView.setVisibility(View.VISIBLE);
                            coverImage.setVisibility(View.VISIBLE);
                            registerButton.setTextColor(getResources().getColor(R.color.white));
                            registerButton.setBackgroundColor(Color.parseColor(helper.getPref(Utility.PREF_THEME_COLOR)));
                            actionLayout.setVisibility(View.VISIBLE);
                            registerButton.setText(getResources().getString(R.string.session_unregister));
                            registerButton.setTag("UnRegister");
                            closedButton.setVisibility(View.GONE);

                            if (agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("1")) {
                                if (Long.parseLong(agenda.getEndTimeMilli()) >= System.currentTimeMillis()) {
                                    if ((agenda.getIs_self_hosted() != null && agenda.getIs_self_hosted().equalsIgnoreCase("0")) || (!(agenda.getStream_link() == null) && !agenda.getStream_link().isEmpty())) {
                                        joinButton.setVisibility(View.VISIBLE);
                                    } else {
                                        joinButton.setVisibility(View.GONE);
                                    }
                                    joinButton.setTag("JOIN SESSION");

                                } else {
                                    if (!(agenda.getStream_recording_link() == null) && !agenda.getStream_recording_link().isEmpty()) {
                                        joinButton.setTag("WATCH SESSION");
                                        joinButton.setVisibility(View.VISIBLE);
                                        joinButton.setText(getResources().getString(R.string.watch_now).toUpperCase());
                                        updateJoinButton();
                                    } else {
                                        coverImage.setVisibility(View.VISIBLE);
                                        joinButton.setVisibility(View.GONE);
                                    }
                                }

                                // get remaining millis
                                if (System.currentTimeMillis() < Long.parseLong(agenda.getStartTimeMilli())) {
                                    long millis = Long.parseLong(agenda.getStartTimeMilli()) - System.currentTimeMillis();
                                    new ScheduleCountdownTimer((millis), 1000).start();
                                    disableJoinButton();
                                } else {
                                    updateJoinButton();
                                }
                            } else {
                                joinButton.setVisibility(View.GONE);
                            }

                        } else if (agenda.getRegistration_status().equalsIgnoreCase("REJECTED")) {
                            locationView.setText("");
                            locationView.setTextColor(getResources().getColor(R.color.textLight));
                            locationView.setVisibility(View.VISIBLE);
                            coverImage.setVisibility(View.GONE);
                            locationView.setVisibility(View.GONE);
                            registerButton.setVisibility(View.GONE);
                            closedButton.setVisibility(View.GONE);
                            actionLayout.setVisibility(View.GONE);
                        }
                    } else if (currentTimeInMillis > regEndTime) {
                        //Registration expired
                        if (agenda.getIs_registered() == null || agenda.getIs_registered().isEmpty() ||
                                !agenda.getIs_registered().equalsIgnoreCase("YES")) {
                            // After the window closes, an unregistered user sees the same greyed
                            // "NonClickable" Register button, with the closed label.
                            locationView.setText(getResources().getString(R.string.closed));
                            locationView.setVisibility(View.VISIBLE);
                            coverImage.setVisibility(View.GONE);
                            locationView.setVisibility(View.VISIBLE);
                            closedButton.setVisibility(View.VISIBLE);
                            ((GradientDrawable) closedButton.getBackground()).setColor(getResources().getColor(R.color.btn_register_disable));
                            registerButton.setVisibility(View.GONE);
                            closedButton.setText(getResources().getString(R.string.register));
                            closedButton.setTextColor(getResources().getColor(R.color.textColor38));
                            closedButton.setTag("NonClickable");
                        } else if (agenda.getRegistration_status().equalsIgnoreCase("PENDING")) {
                            String pendingRegistartion = getResources().getString(R.string.registration_pending);
                            locationView.setText(pendingRegistartion);
                            locationView.setTextColor(getResources().getColor(R.color.textLight));
                            locationView.setVisibility(View.VISIBLE);
                            closedButton.setTextColor(Color.parseColor(helper.getPref(Utility.PREF_THEME_COLOR)));
                            closedButton.setTag("ClickableButCancel");
                            closedButton.setText(getResources().getString(R.string.cancel_cap));
                            ((GradientDrawable) closedButton.getBackground()).setColor(Color.WHITE);
                            registerButton.setVisibility(View.GONE);
                            closedButton.setVisibility(View.VISIBLE);
                            actionLayout.setVisibility(View.VISIBLE);
                            coverImage.setVisibility(View.GONE);
                        } else if (agenda.getRegistration_status().equalsIgnoreCase("ACCEPTED")) {
                            locationView.setText(getResources().getString(R.string.confirmed));
                            locationView.setVisibility(View.GONE);
                            locationView.setTextColor(getResources().getColor(R.color.textLight));
                            if (agenda.getIs_let_unregister() != null && agenda.getIs_let_unregister().equalsIgnoreCase("1")) {
                                registerButton.setVisibility(View.VISIBLE);
                            } else {
                                registerButton.setVisibility(View.GONE);
                            }
                            locationView.setVisibility(View.VISIBLE);
                            coverImage.setVisibility(View.VISIBLE);
                            registerButton.setTextColor(getResources().getColor(R.color.white));
                            registerButton.setBackgroundColor(Color.parseColor(helper.getPref(Utility.PREF_THEME_COLOR)));
                            actionLayout.setVisibility(View.VISIBLE);
                            registerButton.setText(getResources().getString(R.string.session_unregister));
                            registerButton.setTag("UnRegister");

                            if (agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("1")) {
                                if (Long.parseLong(agenda.getEndTimeMilli()) >= System.currentTimeMillis()) {
                                    if ((agenda.getIs_self_hosted() != null && agenda.getIs_self_hosted().equalsIgnoreCase("0")) || (!(agenda.getStream_link() == null) && !agenda.getStream_link().isEmpty())) {
                                        joinButton.setVisibility(View.VISIBLE);
                                    } else {
                                        joinButton.setVisibility(View.GONE);
                                    }
                                    joinButton.setTag("JOIN SESSION");

                                } else {
                                    if (!(agenda.getStream_recording_link() == null) && !agenda.getStream_recording_link().isEmpty()) {
                                        joinButton.setTag("WATCH SESSION");
                                        joinButton.setVisibility(View.VISIBLE);
                                        joinButton.setText(getResources().getString(R.string.watch_now).toUpperCase());
                                        updateJoinButton();
                                    } else {
                                        coverImage.setVisibility(View.VISIBLE);
                                        joinButton.setVisibility(View.GONE);
                                    }
                                }

                                // get remaining millis
                                if (System.currentTimeMillis() < Long.parseLong(agenda.getStartTimeMilli())) {
                                    long millis = Long.parseLong(agenda.getStartTimeMilli()) - System.currentTimeMillis();
                                    new ScheduleCountdownTimer((millis), 1000).start();
                                    disableJoinButton();
                                } else {
                                    updateJoinButton();
                                }
                            } else {
                                joinButton.setVisibility(View.GONE);
                            }

                        } else if (agenda.getRegistration_status().equalsIgnoreCase("REJECTED")) {
                            locationView.setText("");
                            locationView.setTextColor(getResources().getColor(R.color.textLight));
                            locationView.setVisibility(View.VISIBLE);
                            coverImage.setVisibility(View.GONE);
                            locationView.setVisibility(View.GONE);
                            registerButton.setVisibility(View.GONE);
                            closedButton.setVisibility(View.GONE);
                            actionLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Without both registration bounds, the session is treated as closed. The
                    // closed button is styled but hidden, so no register action is reachable.
                    locationView.setText(getResources().getString(R.string.closed));
                    locationView.setVisibility(View.VISIBLE);
                    closedButton.setVisibility(View.GONE);
                    ((GradientDrawable) closedButton.getBackground()).setColor(getResources().getColor(R.color.btn_register_disable));
                    registerButton.setVisibility(View.GONE);
                    closedButton.setText(getResources().getString(R.string.register));
                    locationView.setVisibility(View.VISIBLE);
                    coverImage.setVisibility(View.GONE);
                    closedButton.setTextColor(getResources().getColor(R.color.textColor38));
                    closedButton.setTag("NonClickable");
                }

                // The sponsor views are looked up here if they are not yet bound, and the theme
                // colour is applied to "view all". The sponsor section is then filled again by the
                // same count rule as above.
                if (sponsorLayout == null) {
                    sponsorLayout = findViewById(R.id.linSponsorBy);
                    attendeeList = findViewById(R.id.rvAgendaSponsor);
                    viewAllText = findViewById(R.id.tvViewAll);
                    viewAllText.setTextColor(Color.parseColor(helper.getPref(Utility.PREF_THEME_COLOR)));
                }

                if ((agenda.getSponsors() != null && !agenda.getSponsors().isEmpty()) || (agenda.getExhibitors() != null && !agenda.getExhibitors().isEmpty())) {

                    sponsorLayout.setVisibility(View.VISIBLE);
                    int count = 0;
                    if (agenda.getSponsors() != null && agenda.getSponsors().size() > 0) {
                        count = count + agenda.getSponsors().size();
                    }
                    if (agenda.getExhibitors() != null && agenda.getExhibitors().size() > 0) {
                        count = count + agenda.getExhibitors().size();
                    }
                    if (count > 5) {
                        viewAllText.setVisibility(View.VISIBLE);
                        setSponsorButtonListener();
                    } else {
                        viewAllText.setVisibility(View.GONE);
                    }

                    ScheduleAdapter sponsorAdapter = new ScheduleAdapter(ScheduleInfoActivity.this,this,
                            "ScheduleInfoActivity",
                            agenda.getExhibitors(), agenda.getSponsors(), 0);
                    attendeeList.setAdapter(sponsorAdapter);
                } else {
                    sponsorLayout.setVisibility(View.GONE);
                }
            }
        }

        if (agenda != null && agenda.getSessionPollCount() != null && !agenda.getSessionPollCount().isEmpty()) {
            int pollCount = Integer.parseInt(agenda.getSessionPollCount());
            pollCountText.setText(getResources().getString(R.string.total_poll) + " - " + pollCount);
            // The poll count must be an integer string. Polls show when the count is above 0 and
            // the session is not a stream ("0" or null), or it is hosted as neither "1" nor "2".
            // When is_stream is set and not "0", is_self_hosted must be non-null.
            if (pollCount > 0 && (agenda.getIs_stream() == null || (agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("0")) || !(agenda.getIs_self_hosted().equals("1") || agenda.getIs_self_hosted().equals("2")))) {
                pollLayout.setVisibility(View.VISIBLE);
            } else {
                pollLayout.setVisibility(View.GONE);
            }
        }

        if (!helper.getPref("agenda_functionality").equalsIgnoreCase("NO")) {
            if (agenda != null && agenda.getIsShowQuestion() != null && agenda.getIsShowQuestion().equalsIgnoreCase("1")) {
                // The same stream and hosting rule as polls decides the question section. The
                // "agenda_functionality" pref set to "NO" hides it regardless.
                if (agenda.getIs_stream() == null || (agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("0")) || !(agenda.getIs_self_hosted().equals("1") || agenda.getIs_self_hosted().equals("2"))) {
                    commentsLayout.setVisibility(View.VISIBLE);
                } else {
                    commentsLayout.setVisibility(View.GONE);
                }
            } else {
                commentsLayout.setVisibility(View.GONE);
            }

        } else {
            commentsLayout.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(this);
        attachmentText.setOnClickListener(this);
        bookmarkIcon.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        likeCountText.setOnClickListener(this);
        bellIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        locationText.setOnClickListener(this);
        scrollView.setVisibility(View.VISIBLE);

        // Comments are reloaded from the current page and cursor only after a first load has
        // happened and when a comment id (agendaId2, from get_id()) exists.
        if (helper.getPrefFlag(Utility.IS_LOGGED_IN) && commentsLoaded) {
            if (agendaId2 != null && !agendaId2.equalsIgnoreCase("") && agenda != null) {
                loadComments(String.valueOf(pageNumber), lastCommentId);
            }
        }
        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.fullScroll(View.FOCUS_DOWN);
                commentInput.requestFocus();
            }
        });
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isConnected(ScheduleInfoActivity.this)) {
                    if (helper.getPrefFlag(Utility.IS_LOGGED_IN)) {

                        // Blank or whitespace-only text, after sanitizing, posts nothing.
                        if (helper.sanitizeInput(commentInput.getText().toString()).trim().equalsIgnoreCase("")) {
                            return;
                        }
                    } else {

                        // A logged-out user can post only with anonymous checked; otherwise they
                        // are sent to login and the text is kept.
                        if (anonymousChecked) {
                            if (helper.sanitizeInput(commentInput.getText().toString()).trim().equalsIgnoreCase("")) {
                                return;
                            }
                        } else {
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("camefrom", "HeaderTabSingleFragment");
                            startActivity(i);
                            return;
                        }
                    }
                    // The button is disabled before the request so that a second tap cannot post
                    // the same comment twice.
                    postButton.setClickable(false);
                    postComment(agendaId2, helper.sanitizeInput(commentInput.getText().toString()).trim());
                } else {
                    // Snackbars attach to the first child of the content view.
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup, getResources().getString(R.string.internet_err));
                }
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // This fires once the scroll reaches the bottom while moving down. For
                    // example, with content 3000 px tall in a 1200 px viewport, it triggers at
                    // scrollY >= 1800.
                    if (scrollY >= v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()
                            && scrollY > oldScrollY) {

                        if (!isCommentsEnd && !isLoading) {
                            // Paged comment loading runs only for logged-in users, after the first
                            // load, and only for sessions that are not streams.
                            if (helper.getPrefFlag(Utility.IS_LOGGED_IN) && commentsLoaded && agenda != null && (agenda.getIs_stream() == null || (agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("0")))) {
                                // isLoading is set before the 500 ms delay so that further scroll
                                // events in that window cannot queue a second page load. Paging
                                // stops once isCommentsEnd is true.
                                isLoading = true;
                                progressBar.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadComments(String.valueOf(pageNumber), lastCommentId);
                                    }
                                }, 500);
                            }

                        }

                    }
                }

            }
        });
        closedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NetworkUtil.isConnected(ScheduleInfoActivity.this)) {
                    if (helper.getPrefFlag(Utility.IS_LOGGED_IN)) {

                        // Only the "ClickableButCancel" tag acts. A "NonClickable" closed button
                        // ignores taps from a logged-in user, but still sends a logged-out user to
                        // login.
                        if (closedButton.getTag().toString().equalsIgnoreCase("ClickableButCancel")) {
                            helper.showConfirmDialog(ScheduleInfoActivity.this, ScheduleInfoActivity.this,
                                    getResources().getString(R.string.session_cancel_title),
                                    getResources().getString(R.string.session_cancel_message),
                                    getResources().getString(R.string.yes),
                                    getResources().getString(R.string.no),
                                    new DialogActionListener() {
                                        @Override
                                        public void onConfirm() {
                                            unregisterAgenda(closedButton, agenda, locationView, actionLayout, position);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        }
                    } else {
                        Intent i = new Intent(ScheduleInfoActivity.this, LoginActivity.class);
                        i.putExtra("camefrom", "HeaderTabSingleFragment");
                        startActivity(i);
                    }

                } else {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup, getResources().getString(R.string.internet_err));
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtil.isConnected(ScheduleInfoActivity.this)) {
                    if (helper.getPrefFlag(Utility.IS_LOGGED_IN)) {
                        // The tag chooses the action. "Clickable" calls the register API with
                        // getId(). "ClickableButCancel" and "UnRegister" both confirm first, then
                        // unregister with the same arguments. Any other tag does nothing.
                        if (registerButton.getTag().toString().equalsIgnoreCase("Clickable")) {

                            helper.callApi(ScheduleInfoActivity.this, agenda.getId(), "agenda_register", new ApiCallback() {
                                @Override
                                public void onSuccess(MainResponse response) {
                                    if (response != null) {
                                        if (response.getMessage() != null && !response.getMessage().isEmpty()) {
                                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                                            helper.showSnackbar(viewGroup, response.getMessage());
                                        }

                                        // Listeners and tracking are notified for any HTTP_OK
                                        // response carrying data, even when its status is null or
                                        // is none of PENDING, ACCEPTED or REJECTED.
                                        if (response.getStatus() == HttpURLConnection.HTTP_OK && (response.getData() != null)) {
                                            if (response.getData().getStatus() != null) {

                                                // Each returned status is written to the agenda
                                                // between realm.a() and realm.l(), then the buttons
                                                // are restyled to match. A later repopulate then
                                                // reaches the same branch for the stored status.
                                                if (response.getData().getStatus().equalsIgnoreCase("PENDING")) {
                                                    if (realm.J()) {
                                                        realm.g();
                                                    }
                                                    realm.a();
                                                    agenda.setIs_attendee_registration("1");
                                                    agenda.setIs_registered("YES");
                                                    agenda.setRegistration_status("PENDING");
                                                    realm.l();
                                                    String pendingRegistartion = getResources().getString(R.string.registration_pending);
                                                    locationView.setText(pendingRegistartion);
                                                    registerButton.setText(getResources().getString(R.string.cancel_cap));
                                                    closedButton.setText(getResources().getString(R.string.cancel_cap));
                                                    locationView.setTextColor(getResources().getColor(R.color.textLight));
                                                    coverImage.setVisibility(View.GONE);
                                                    locationView.setVisibility(View.VISIBLE);
                                                    registerButton.setTextColor(Color.parseColor(helper.getPref(Utility.PREF_THEME_COLOR)));
                                                    registerButton.setBackgroundColor(Color.WHITE);
                                                    // Both buttons get the "ClickableButCancel" tag, so
                                                    // a tap on either opens the cancel dialog. Only the
                                                    // closed button is left visible.
                                                    registerButton.setTag("ClickableButCancel");
                                                    closedButton.setTextColor(Color.parseColor(helper.getPref(Utility.PREF_THEME_COLOR)));
                                                    closedButton.setTag("ClickableButCancel");
                                                    ((GradientDrawable) closedButton.getBackground()).setColor(Color.WHITE);
                                                    closedButton.setVisibility(View.VISIBLE);
                                                    registerButton.setVisibility(View.GONE);
                                                    actionLayout.setVisibility(View.VISIBLE);
                                                } else if (response.getData().getStatus().equalsIgnoreCase("ACCEPTED")) {

                                                    if (realm.J()) {
                                                        realm.g();
                                                    }
                                                    realm.a();
                                                    agenda.setIs_attendee_registration("1");
                                                    agenda.setIs_registered("YES");
                                                    agenda.setRegistration_status("ACCEPTED");

                                                    // One seat fewer is left after a confirmed registration
                                                    if (agenda.getIs_waitlist_registration().equalsIgnoreCase("1") || agenda.getRegistration_limit() == null || agenda.getRegistration_limit().equalsIgnoreCase("0") || agenda.getRegistration_limit().equalsIgnoreCase("")
                                                    ) {

                                                    } else {
                                                        agenda.setRegistration_limit(String.valueOf(Integer.valueOf(agenda.getRegistration_limit() )- 1));
                                                    }
                                                    realm.l();
                                                    locationView.setText(getResources().getString(R.string.confirmed));
                                                    locationView.setVisibility(View.GONE);
                                                    locationView.setTextColor(getResources().getColor(R.color.textLight));
                                                    if (agenda.getIs_let_unregister() != null && agenda.getIs_let_unregister().equalsIgnoreCase("1")) {
                                                        registerButton.setVisibility(View.VISIBLE);
                                                    } else {
                                                        registerButton.setVisibility(View.GONE);
                                                    }
                                                    locationView.setVisibility(View.VISIBLE);
                                                    coverImage.setVisibility(View.VISIBLE);
                                                    registerButton.setTextColor(getResources().getColor(R.color.white));
                                                    registerButton.setBackgroundColor(Color.parseColor(helper.getPref(Utility.PREF_THEME_COLOR)));
                                                    actionLayout.setVisibility(View.VISIBLE);
                                                    registerButton.setText(getResources().getString(R.string.session_unregister));
                                                    registerButton.setTag("UnRegister");

                                                    if (agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("1")) {
                                                        if (Long.parseLong(agenda.getEndTimeMilli()) >= System.currentTimeMillis()) {
                                                            if ((agenda.getIs_self_hosted() != null && agenda.getIs_self_hosted().equalsIgnoreCase("0")) || (!(agenda.getStream_link() == null) && !agenda.getStream_link().isEmpty())) {
                                                                joinButton.setVisibility(View.VISIBLE);
                                                            } else {
                                                                joinButton.setVisibility(View.GONE);
                                                            }
                                                            joinButton.setTag("JOIN SESSION");

                                                        } else {
                                                            if (!(agenda.getStream_recording_link() == null) && !agenda.getStream_recording_link().isEmpty()) {
                                                                joinButton.setTag("WATCH SESSION");
                                                                joinButton.setVisibility(View.VISIBLE);
                                                                joinButton.setText(getResources().getString(R.string.watch_now).toUpperCase());
                                                                updateJoinButton();
                                                            } else {
                                                                coverImage.setVisibility(View.VISIBLE);
                                                                joinButton.setVisibility(View.GONE);
                                                            }
                                                        }

                                                        // get remaining millis
                                                        if (System.currentTimeMillis() < Long.parseLong(agenda.getStartTimeMilli())) {
                                                            long millis = Long.parseLong(agenda.getStartTimeMilli()) - System.currentTimeMillis();
                                                            new ScheduleCountdownTimer((millis), 1000).start();
                                                            disableJoinButton();
                                                        } else {
                                                            updateJoinButton();
                                                        }
                                                    } else {
                                                        joinButton.setVisibility(View.GONE);
                                                    }

                                                } else if (response.getData().getStatus().equalsIgnoreCase("REJECTED")) {

                                                    if (realm.J()) {
                                                        realm.g();
                                                    }
                                                    realm.a();
                                                    agenda.setIs_attendee_registration("1");
                                                    agenda.setIs_registered("YES");
                                                    agenda.setRegistration_status("REJECTED");
                                                    realm.l();
                                                    coverImage.setVisibility(View.GONE);
                                                    actionLayout.setVisibility(View.GONE);
                                                }

                                            }
                                            // This is a static listener on the list fragment. It
                                            // is checked for null because the list may not be
                                            // alive when this screen was opened from elsewhere.
                                            if (AgendaListFragment.actionListener != null) {
                                                AgendaListFragment.actionListener.onAgendaAction(eventId, agenda, "register", position);
                                            }

                                            if (agendaTracker != null) {
                                                agendaTracker.trackAgendaAction(agenda.getTrackName(), position, "", "", "register", agenda, null);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(String error) { }
                            });

                        } else if (registerButton.getTag().toString().equalsIgnoreCase("ClickableButCancel")) {
                            helper.showConfirmDialog(ScheduleInfoActivity.this, ScheduleInfoActivity.this,
                                    getResources().getString(R.string.session_cancel_title),
                                    getResources().getString(R.string.session_cancel_message),
                                    getResources().getString(R.string.ok),
                                    getResources().getString(R.string.cancel),
                                    new DialogActionListener() {
                                        @Override
                                        public void onConfirm() {
                                            unregisterAgenda(registerButton, agenda, locationView, actionLayout, position);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        } else if (registerButton.getTag().toString().equalsIgnoreCase("UnRegister")) {

                            helper.showConfirmDialog(ScheduleInfoActivity.this, ScheduleInfoActivity.this,
                                    getResources().getString(R.string.session_unregister_title),
                                    getResources().getString(R.string.session_unregister_message),
                                    getResources().getString(R.string.session_unregister),
                                    getResources().getString(R.string.cancel),
                                    new DialogActionListener() {
                                        @Override
                                        public void onConfirm() {
                                            unregisterAgenda(registerButton, agenda, locationView, actionLayout, position);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        }

                    } else {
                        Intent i = new Intent(ScheduleInfoActivity.this, LoginActivity.class);
                        i.putExtra("camefrom", "HeaderTabSingleFragment");
                        startActivity(i);
                    }
                } else {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    helper.showSnackbar(viewGroup, getResources().getString(R.string.internet_err));
                }

            }});
    }

}
