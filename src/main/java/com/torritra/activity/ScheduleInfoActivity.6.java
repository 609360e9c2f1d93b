package com.torritra.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.torritra.agenda.ScheduleAdapter;
import com.torritra.agenda.ScheduleDetailAdapter;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiCallback2;
import com.torritra.api.ApiService2;
import com.torritra.api.StateCallManager;
import com.torritra.listener.AgendaClickListener;
import com.torritra.listener.AgendaSortListener;
import com.torritra.listener.BookmarkUpdateListener;
import com.torritra.listener.ChannelListener;
import com.torritra.listener.CommentListener;
import com.torritra.listener.DataRefreshListener;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.models.statecall.offline.SpeakerAgendaModel;
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;

import io.realm.RealmQuery;
import us.zoom.sdk.InMeetingServiceListener;

/**
 * ScheduleInfoActivity - View class for schedule info activity.
 **/
public class ScheduleInfoActivity extends AppCompatActivity implements View.OnClickListener, BookmarkUpdateListener, CommentListener, ChannelListener, AgendaClickListener, AgendaSortListener, InMeetingServiceListener, DataRefreshListener {

    private Agenda agenda;
    private NestedScrollView scrollView;

    private TextView titleText, titleText2, subtitleText, detailText;

    private TextView capacityView, viewAllText;

    private LinearLayout emptyLayout, sponsorLayout, attachmentsLayout;

    private ApiService2 apiService;

    private String agendaId2 = "";

    private Toolbar toolbar;

    private ProgressBar progressBar;

    private boolean hasMorePages = false;

    private int pageNumber = 0;
    private ImageView emptyIcon, backButton, coverImage, bellIcon;
    private StateCallManager agendaService;

    private String locationId = "";

    private ScheduleDetailAdapter detailAdapter;

    private String agendaIdExtra = "";
    private GeneralHelper helper;

    private boolean isRefreshing = false;
    private String timeZone = "";

    private io.realm.e0 realm;

    private RecyclerView attendeeList;

    private boolean commentsLoaded = false;

    public interface AgendaActionListener {
        void onAgendaAction(String actionType, Agenda agenda, String speakerChipId, int position);
    }

    private RatingBar ratingBar;
    private LinearLayout ratingLayout, pollLayout;
    private TextView pollCountText;
    private View ratingDivider;
    private Button joinButton;
    private float lastRating = 0;

    /**
     * The rating bar falls back to lastRating on every failure path, so it only ever shows a value
     * the server confirmed or the one loaded with the agenda.
     */
    public void submitRating(String name, String typeid, String rating) {
        apiService.reset();
        BodyParameterClass bo = new BodyParameterClass(helper);
        bo.user_type = name;
        bo.user_type_id = typeid.trim();
        bo.rating = rating.trim();
        apiService.callApi(this, "user_rating", bo, new ApiCallback() {
            @Override
            public void onResponse(MainResponse response) {

                if (response != null) {

                    if (response.getStatus() == 200 && response.getData() != null && response.getData().getRating() != null) {
                        // The server value is cut to a whole number, so 3.7 shows as 3, and it
                        // becomes the new fallback.
                        ratingBar.setRating(response.getData().getRating().intValue());
                        lastRating = response.getData().getRating().intValue();
                    } else {
                        ratingBar.setRating(lastRating);
                    }


                    // The server message is shown on success and on failure alike, but only when
                    // it is non-empty.
                    if (response.getMessage()!=null && !response.getMessage().equalsIgnoreCase("")){
                        // The message is anchored to the first child of the window content view.
                        ViewGroup rt = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                        helper.showMessage(rt,response.getMessage());
                    }

                } else {
                    ratingBar.setRating(lastRating);
                }
            }

            @Override
            public void onError(String errorMessage) {


                ratingBar.setRating(lastRating);
            }
        });

    }

    public void setSponsorButtonListener() {
        viewAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting from the application context rather than the activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(getApplicationContext(), AgendaSponsorByActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("camefrom", "ScheduleInfoActivity");
                // The agenda is read at click time, so it is the one from the latest fetch.
                intent.putExtra("agenda_id", agenda.getId());
                intent.putExtra("title", getResources().getString(R.string.sponsors));
                startActivity(intent);
            }
        });
    }

    /**
     * Loads one agenda by id and refreshes the join button, polls, rating, speakers and sponsors.
     * The capacity text is cleared first because the offline path reuses it for the error text.
     */
    public void fetchAgenda(String id) {


        capacityView.setText("");


        if (NetworkUtil.isConnected(this)) {


            progressBar.setVisibility(View.VISIBLE);
            BodyParameterClass body = new BodyParameterClass(helper);
            body.agenda_id = id;

            // The time zone is sent only when one has been set. Otherwise the field is left at its
            // default.
            if(!timeZone.isEmpty()){
                body.time_zone = timeZone;
            }

            agendaService.callStateApi("agenda_by_id", body, new ApiCallback2() {
                @Override
                public void onResponse(StateCallResponse response) {

                    progressBar.setVisibility(View.GONE);
                    if (response != null) {
                        // The status comes back as a string, so it is compared with "200" as text.
                        if (response.getStatus().equalsIgnoreCase("200")) {
                            if (response.getData() != null) {
                                // Only the first agenda in the list is used. An empty list or a
                                // null first entry leads to the else branch, which still loads
                                // speakers.
                                if (response.getData().getAgenda() != null && response.getData().getAgenda().size() > 0 && response.getData().getAgenda().get(0) != null) {
                                    agenda = response.getData().getAgenda().get(0);

                                    if (realm.J()) {
                                        realm.g();
                                    }

                                    realm.a();
                                    realm.l0(agenda);
                                    realm.l();

                                    if (agenda != null) {

                                        boolean isRegisRequired;

                                        // Because && binds tighter than ||, this is true when no
                                        // attendee registration is set (null or "0"), or when the
                                        // user is registered with "YES" and the status is
                                        // "ACCEPTED". Only then can join or watch controls appear.
                                        if (agenda.getIs_attendee_registration() == null || agenda.getIs_attendee_registration().equalsIgnoreCase("0") || agenda.getIs_registered().equalsIgnoreCase("YES") && agenda.getRegistration_status().equalsIgnoreCase("ACCEPTED")) {
                                            isRegisRequired = true;
                                        } else {
                                            isRegisRequired = false;
                                        }

                                        if (isRegisRequired && agenda.getIs_stream() != null && agenda.getIs_stream().equalsIgnoreCase("1")) {
                                            // Start and end times arrive as strings of epoch
                                            // milliseconds. An end time still ahead of now leads
                                            // to the join path. A past end time leads to the
                                            // recording path, or to the cover image if there is no
                                            // recording.
                                            if (Long.parseLong(agenda.getEndTimeMilli()) >= System.currentTimeMillis()){
                                                // Join is shown when the session is not self-hosted
                                                // ("0") or when a stream link exists.
                                                if ((agenda.getIs_self_hosted() != null && agenda.getIs_self_hosted().equalsIgnoreCase("0")) || (agenda.getStream_link() != null && !agenda.getStream_link().isEmpty())) {
                                                    joinButton.setVisibility(View.VISIBLE);
                                                }else {
                                                    joinButton.setVisibility(View.GONE);

                                                }
                                                // The tag is set even when the button stays hidden,
                                                // so it always names the current action.
                                                joinButton.setTag("JOIN SESSION");
                                            } else {
                                                if (agenda.getStream_recording_link() != null && !agenda.getStream_recording_link().isEmpty()){
                                                    joinButton.setTag("WATCH SESSION");
                                                    joinButton.setVisibility(View.VISIBLE);
                                                    joinButton.setText(getResources().getString(R.string.watch_now).toUpperCase());
                                                    updateJoinButton();
                                                }else {
                                                    coverImage.setVisibility(View.VISIBLE);
                                                    joinButton.setVisibility(View.GONE);
                                                }

                                            }

                                            if (System.currentTimeMillis() < Long.parseLong(agenda.getStartTimeMilli())) {

                                                // For example, a start ten minutes away gives 600000
                                                // ms, counted down in 1000 ms ticks. Join stays
                                                // disabled until the start.
                                                long timeLeft = Long.parseLong(agenda.getStartTimeMilli()) - System.currentTimeMillis();
                                                ScheduleCountdownTimer timer = new ScheduleCountdownTimer(timeLeft, 1000);
                                                timer.start();
                                                disableJoinButton();

                                            } else  updateJoinButton();

                                        } else {
                                            joinButton.setVisibility(View.GONE);
                                        }

                                        // A null or empty count leaves the poll text and layout as
                                        // they were.
                                        if (agenda.getSessionPollCount() != null && !agenda.getSessionPollCount().isEmpty()) {
                                            int pollCount = Integer.parseInt(agenda.getSessionPollCount());
                                            // A count of "3" gives the total_poll string followed
                                            // by " - 3".
                                            pollCountText.setText(getResources().getString(R.string.total_poll) + " - " + pollCount);

                                            // Shown only when the count is above zero and the
                                            // session is not a stream (null or "0"), or its
                                            // self-hosted value is neither "1" nor "2". The
                                            // self-hosted check is reached only for a non-null
                                            // stream value other than "0".
                                            if (pollCount > 0 && (agenda.getIs_stream()==null||(agenda.getIs_stream()!=null && agenda.getIs_stream().equalsIgnoreCase("0")) || (!agenda.getIs_self_hosted().equals("1") && !agenda.getIs_self_hosted().equals("2")))) {
                                                pollLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                pollLayout.setVisibility(View.GONE);
                                            }
                                        }

                                        // Rating appears only when the session allows it (not null
                                        // and not "0") and rating is enabled app-wide.
                                        boolean showRating = agenda.getIs_rating() != null && !agenda.getIs_rating().equalsIgnoreCase("0");


                                        if (helper.getBoolean(Utility.RATING_ENABLED) && showRating) {
                                            ratingDivider.setVisibility(View.VISIBLE);
                                            ratingLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            ratingLayout.setVisibility(View.GONE);
                                            ratingDivider.setVisibility(View.GONE);

                                        }

                                        // A missing rating resets the bar to zero, so an earlier
                                        // session's value does not carry over.
                                        lastRating = agenda.getRating() != null ? agenda.getRating().intValue() : 0;

                                        ratingBar.setRating(lastRating);

                                    }

                                    //DETAILS DATA ADDED TO REALMS FROM HERE
                                    if (agenda != null  && agenda.getSpeakers() != null) {

                                        for (int i = 0; i < agenda.getSpeakers().size(); i++) {

                                            // Speakers with a null entry, or an agenda or assign
                                            // id of null, are skipped.
                                            if (agenda.getSpeakers().get(i) != null && agenda.get_id()!=null && agenda.getSpeakers().get(i).getAssign_id()!=null) {

                                                // The key is the agenda id and the assign id joined
                                                // with no separator. For example, "ab" and "c3" give
                                                // "abc3".
                                                String speakerIdCommaSeperated = agenda.get_id() + agenda.getSpeakers().get(i).getAssign_id() ;

                                                if (realm.J()) {
                                                    realm.g();
                                                }

                                                realm.a();
                                                RealmQuery<SpeakerAgendaModel> speakerAgendaModelRealmQuery = realm.o0(SpeakerAgendaModel.class);
                                                // A row must match the joined id and also the
                                                // current event and organizer, so the same pair
                                                // under another event counts as a different row.
                                                speakerAgendaModelRealmQuery.n("agenda_speaker_id",speakerIdCommaSeperated);
                                                speakerAgendaModelRealmQuery.n("event_id",helper.getString(Utility.EVENT_ID));
                                                speakerAgendaModelRealmQuery.n("organizer_id",helper.getString(Utility.ORGANIZER_ID));

                                                SpeakerAgendaModel speakerAgendaModel= speakerAgendaModelRealmQuery.v();
                                                System.out.println("Something with speakerIdCommaSeperated -- "+speakerIdCommaSeperated);
                                                if(speakerAgendaModel == null || !speakerAgendaModel.isValid()){
                                                    speakerAgendaModel = realm.b0(SpeakerAgendaModel.class, speakerIdCommaSeperated);
                                                }
                                                speakerAgendaModel.setEvent_id(helper.getString(Utility.EVENT_ID));
                                                speakerAgendaModel.setOrganizer_id(helper.getString(Utility.ORGANIZER_ID));
                                                speakerAgendaModel.setAgenda_id(agenda.getId());

                                                speakerAgendaModel.setSpeaker_assign_id(agenda.getSpeakers().get(i).getAssign_id());
                                                realm.l0(speakerAgendaModel);
                                                realm.l();
                                            }
                                        }
                                    }
                                    agendaId2 = agenda.get_id();
                                    // A null map location keeps the previous locationId.
                                    if (agenda.getInteractive_map_location_id() != null) {
                                        locationId = agenda.getInteractive_map_location_id();
                                    }

                                    commentsLoaded = true;



                                    loadSpeakers();

                                    if ((agenda.getSponsors() != null && !agenda.getSponsors().isEmpty()) || (agenda.getExhibitors() != null && !agenda.getExhibitors().isEmpty())) {
                                        sponsorLayout.setVisibility(View.VISIBLE);

                                        // For example, 3 sponsors and 4 exhibitors give 7. That is
                                        // above 5, so "view all" appears.
                                        int sponsorTotal = 0;
                                        if(agenda.getSponsors() != null && agenda.getSponsors().size() > 0) {
                                            sponsorTotal = sponsorTotal + agenda.getSponsors().size();
                                        }

                                        if(agenda.getExhibitors() != null && agenda.getExhibitors().size() > 0) {
                                            sponsorTotal = sponsorTotal + agenda.getExhibitors().size();
                                        }

                                        // Up to five entries are shown inline. The click listener
                                        // is attached only when there are more.
                                        if(sponsorTotal > 5){
                                            viewAllText.setVisibility(View.VISIBLE);
                                            setSponsorButtonListener();
                                        } else viewAllText.setVisibility(View.GONE);

                                        // Exhibitors and sponsors are passed separately, and
                                        // either may be null.
                                        ScheduleAdapter adapter = new ScheduleAdapter(ScheduleInfoActivity.this, ScheduleInfoActivity.this, "ScheduleInfoActivity", agenda.getExhibitors(), agenda.getSponsors(), 0);
                                        attendeeList.setAdapter(adapter);
                                    } else {
                                        sponsorLayout.setVisibility(View.GONE);
                                    }


                                    // Details are filled only when an agenda came back. The else
                                    // branch loads speakers alone.
                                    populateAgendaDetails();

                                } else {
                                    loadSpeakers();
                                }
                            }



                        } else {
                            // Any status other than "200" goes to the shared status error handler.
                            helper.showStatusError(ScheduleInfoActivity.this, ScheduleInfoActivity.this, "" + response.getStatus(), "" + response.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // Network errors only hide the progress bar and log. Nothing is shown to the
                    // user.
                    progressBar.setVisibility(View.GONE);
                    helper.logError("Error comment list",error+" ");
                }
            });
        } else {
            // When offline, the empty state appears only if no valid agenda is already held.
            // Otherwise the current content stays on screen.
            if (agenda == null || !agenda.isValid()){
                emptyIcon.setImageResource(R.drawable.internet);
                capacityView.setText(getResources().getString(R.string.internet_err));
                emptyLayout.setVisibility(View.VISIBLE);
                helper.showMessage(null,getResources().getString(R.string.internet_err));
            }

        }


    }
}
