package com.torritra.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.torritra.api.ApiService2;
import com.torritra.api.ApiCallback;
import com.torritra.agenda.ActionHelper;
import com.torritra.agenda.CommentAdapter2;
import com.torritra.fragment.ExhibitorsListFragment;
import com.torritra.listeners.BookmarkUpdateListener;
import com.torritra.listeners.AgendaAdapter;
import com.torritra.listeners.AgendaClickListener;
import com.torritra.listeners.AgendaSortListener;
import com.torritra.listeners.ChannelListener;
import com.torritra.listeners.DataRefreshListener;
import com.torritra.listeners.CommentListener;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.ActivityLogHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.models.statecall.offline.Speaker;
import com.torritra.models.statecall.offline.SpeakerAgendaModel;
import com.torritra.models.statecall.offline.SpeakerWithTitle;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Comment;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.ProfilePictures;
import com.torritra.reponsemodels.User;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import us.zoom.sdk.InMeetingServiceListener;

// Agenda detail screen: live comment updates, likes, speaker grouping and loading.
public class ScheduleInfoActivity extends AppCompatActivity implements View.OnClickListener, BookmarkUpdateListener,
        CommentListener, ChannelListener, AgendaClickListener, AgendaSortListener, InMeetingServiceListener, DataRefreshListener {

    private Toolbar toolbar;
    private TextView titleText2, descriptionView, deleteCommentText;
    private ImageView emptyIcon, likeIcon, bookmarkIcon, bellIcon;
    private LinearLayout attachmentsLayout;
    private RecyclerView commentList;
    private Realm realm;

    private RealmResults<SpeakerAgendaModel> agendaSpeakerLinks;
    private RealmList<Speaker> speakers;

    private AppCompatCheckBox checkBox;
    private RatingBar ratingBar;
    private Button postButton, registerButton;
    private TextView likeCountText;
    private AgendaAdapter agendaTracker;
    public static BookmarkUpdateListener bookmarkCallback;

    /**
     * The adapter is built on this same list instance, so every add or remove here has to be
     * followed by a notify call on the UI thread.
     */
    private List<Comment> comments = new ArrayList<>();
    private CommentAdapter2 commentAdapter;
    private boolean commentsLoaded = false;

    private Agenda agenda;
    private String agendaId = "";
    /**
     * Socket comments are accepted only when their feedId equals this value; while it stays empty,
     * no socket comment is ever added.
     */
    private String agendaId2 = "";
    private String accessCode;
    private String cameFrom = "";
    private String agendaIdExtra = "";
    private BodyParameterClass bodyParameters;

    private GeneralHelper helper;
    private ApiService2 apiService;
    private ActivityLogHelper activityLogHelper;

    private ActionHelper actionHelper;

    /**
     * Row index of this agenda in the caller's list, passed back through updateAgenda so the right
     * row refreshes.
     */
    private int position;


    @Override
    public void onSocketResponse(JSONObject data, String event) {

        if (agenda != null) {
            // Socket comment updates are skipped for self-hosted streamed sessions
            boolean isValid;
            // Comment updates are dropped only when is_stream is set and not "0" and
            // is_self_hosted is "1" or "2"; every other combination, including a null is_stream,
            // accepts them. Once is_stream passes, is_self_hosted is read without a null check, so
            // it must be set.
            isValid = !(agenda.getIs_stream() != null && (agenda.getIs_stream() == null || !agenda.getIs_stream().equalsIgnoreCase("0")) && (agenda.getIs_self_hosted().equals("1") || agenda.getIs_self_hosted().equals("2")));

            if (isValid) {
                // Payloads without a "response" object are ignored, as are events whose event_name
                // is missing, because the empty default matches neither branch.
                if (data != null && data.length() != 0 && data.has("response")) {

                    try {
                        JSONObject object = data.getJSONObject("response");
                        String eventName = "";

                        if (object.has("event_name")) {
                            eventName = object.getString("event_name");
                        }

                        if (eventName.equalsIgnoreCase("new_question")) {
                            Comment commentResponse = new Comment();

                            String comment = "";
                            String feedId = "";
                            String id = "";
                            // Fields missing from the payload fall back to these defaults: not
                            // liked and zero likes.
                            String isLiked = "NO";
                            int likeCount = 0;

                            if (object.has("comment")) {
                                comment = object.getString("comment");
                            }
                            if (object.has("feedId")) {
                                feedId = object.getString("feedId");
                            }
                            if (object.has("_id")) {
                                id = object.getString("_id");
                            }
                            if (object.has("isLiked")) {
                                isLiked = object.getString("isLiked");
                            }
                            if (object.has("likes")) {
                                likeCount = object.getInt("likes");
                            }


                            // Filters out comments meant for other agendas sharing the same socket
                            // channel.
                            if (feedId != null && !feedId.isEmpty() && !agendaId2.isEmpty() && agendaId2.equals(feedId)) {

                                commentResponse.setComment(comment);
                                commentResponse.setFeedId(feedId);

                                // The creation time is when this device received the event, not a
                                // server time.
                                commentResponse.setLocalCreatedAt("" + helper.getCurrentTimestamp());

                                commentResponse.setId(id);
                                commentResponse.setIsLiked(isLiked);
                                commentResponse.setLikes(likeCount);

                                User user = new User();
                                String userId = "";
                                String name = "";
                                String lastName = "";
                                String designation = "";
                                String organizationName = "";
                                String thumb = "";
                                String orignal = "";

                                if (object.has("user")) {
                                    JSONObject userObj = object.getJSONObject("user");

                                    if (userObj.has("_id")) {
                                        userId = userObj.getString("_id");
                                    }
                                    if (userObj.has("firstName")) {
                                        name = userObj.getString("firstName");
                                    }
                                    if (userObj.has("lastName")) {
                                        lastName = userObj.getString("lastName");
                                    }
                                    if (userObj.has("designation")) {
                                        designation = userObj.getString("designation");
                                    }
                                    if (userObj.has("organisation_name")) {
                                        organizationName = userObj.getString("organisation_name");
                                    }
                                    if (userObj.has("profilePictures")) {
                                        JSONObject profilePicturesObj = userObj.getJSONObject("profilePictures");
                                        if (profilePicturesObj.has("thumb")) {
                                            thumb = profilePicturesObj.getString("thumb");
                                        }
                                        if (profilePicturesObj.has("orignal")) {
                                            orignal = profilePicturesObj.getString("orignal");
                                        }
                                    }

                                }
                                user.setId(userId);
                                user.setFirstName(name);
                                user.setLastName(lastName);
                                user.setDesignation(designation);
                                user.setOrganisationName(organizationName);

                                ProfilePictures picture = new ProfilePictures();
                                picture.setThumb(thumb);
                                picture.setOrignal(orignal);

                                user.setProfilePictures(picture);

                                commentResponse.setUser(user);

                                // Duplicates are detected by id, ignoring case. A comment already
                                // in the list is left unchanged. A new one goes to index 0, so the
                                // list stays newest first.
                                boolean commentAvailable = false;

                                if (comments != null && comments.size() > 0) {
                                    for (int i = 0; i < comments.size(); i++) {

                                        if (comments.get(i) != null && comments.get(i).getId() != null && id.equalsIgnoreCase(comments.get(i).getId())) {
                                            commentAvailable = true;
                                            break;
                                        }

                                    }

                                    if (!commentAvailable) {
                                        comments.add(0, commentResponse);
                                    }
                                } else {
                                    comments.add(0, commentResponse);
                                }
                                // The list is changed on the calling thread, but the adapter and
                                // views are touched only inside runOnUiThread. If no adapter
                                // exists yet, one is created over the same list.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (commentAdapter != null) {
                                            commentAdapter.notifyDataSetChanged();
                                        } else {
                                            commentAdapter = new CommentAdapter2(ScheduleInfoActivity.this, ScheduleInfoActivity.this, comments, "AGENDA_COMMENT");
                                            commentList.setAdapter(commentAdapter);
                                        }
                                        attachmentsLayout.setVisibility(View.VISIBLE);
                                        commentList.setVisibility(View.VISIBLE);

                                    }
                                });

                            }

                        } else if (eventName.equalsIgnoreCase("delete_agenda_comment")) {
                            // Only the first comment whose id matches commentId is removed. Every
                            // stored comment must have a non-null id here, unlike in the add
                            // branch. The index is copied to finalI before posting, so
                            // notifyItemRemoved gets the removed position.
                            if (object.has("commentId") && !comments.isEmpty()) {
                                for (int i = 0; i < comments.size(); i++) {
                                    if (comments.get(i).getId().equalsIgnoreCase(object.getString("commentId"))) {
                                        comments.remove(i);
                                        int finalI = i;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (commentAdapter != null) {
                                                    commentAdapter.notifyItemRemoved(finalI);
                                                } else {
                                                    commentAdapter = new CommentAdapter2(ScheduleInfoActivity.this, ScheduleInfoActivity.this, comments, "AGENDA_COMMENT");
                                                    commentList.setAdapter(commentAdapter);
                                                }

                                                // The comment section is hidden once the last
                                                // comment is gone.
                                                if (comments.isEmpty()) {
                                                    attachmentsLayout.setVisibility(View.GONE);
                                                    commentList.setVisibility(View.GONE);
                                                } else {
                                                    attachmentsLayout.setVisibility(View.VISIBLE);
                                                    commentList.setVisibility(View.VISIBLE);
                                                }

                                            }
                                        });
                                        break;
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }


    @Override
    public void onLikeUpdated(String action, String feedId, String isLike, String likeCount) {
        // isLike must be non-null. Only "YES", in any case, counts as liked; any other value shows
        // the unliked state.
        if (isLike.equalsIgnoreCase("YES")) {
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.heart_red));
            // -1 is the ARGB int for opaque white, the same value as Color.WHITE.
            likeIcon.setColorFilter(-1);
            likeIcon.setSelected(true);
        } else {
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.heart_grey));
            likeIcon.setColorFilter(-1);
            likeIcon.setSelected(false);
        }

        likeCountText.setText(helper.formatCount(likeCount));
        // The tag keeps the raw count string, while the text shows the formatted count.
        likeCountText.setTag(likeCount);

        // agenda must be non-null whenever agendaTracker is set.
        if (agendaTracker != null) {
            agenda.setLikeCount(likeCount);
            agenda.setIsLiked(isLike);
            agendaTracker.updateAgenda(agenda.getTrackName(), position, "", "", "like", agenda, null);
        }
    }

    @Override
    public void onFeedAction(int pos, String type, String action, String agendaId) {

        if (!action.equalsIgnoreCase("")) {
            if (action.equalsIgnoreCase("AGENDA")) {

            }
        }
    }

    /**
     * Groups speakers by category name, with groups in the order each category first appears.
     * Example: categories A, B, A give groups A:[s1, s3] and B:[s2].
     */
    public List<SpeakerWithTitle> groupSpeakersByCategory(List<Speaker> list) {
        HashMap<String, RealmList<Speaker>> map = new HashMap<>();


        RealmList<SpeakerWithTitle> mapData = new RealmList<>();

        RealmList<Speaker> newList = new RealmList<>();

        for (int i = 0; i < list.size(); i++) {

            if (realm.J())
                realm.g();
            realm.a();
            // Null, empty and "zz" categories are renamed to the localized speakers label. This
            // changes the Speaker in the list itself, so callers see the new name afterwards.
            if (list.get(i).getCategoryName() == null || list.get(i).getCategoryName().isEmpty() || list.get(i).getCategoryName().equals("zz")) {
                list.get(i).setCategoryName(getResources().getString(R.string.speakers));
            }

            if (map.containsKey(list.get(i).getCategoryName())) {

                boolean addedTOPrevious = false;

                for (int j = 0; j < mapData.size(); j++) {

                    if (mapData.get(j).getTitle().equals(list.get(i).getCategoryName())) {
                        mapData.get(j).getSpeakerList().add(list.get(i));
                        addedTOPrevious = true;
                        break;
                    }
                }

                if (!addedTOPrevious) {
                    SpeakerWithTitle speakerWithTitle = new SpeakerWithTitle(list.get(i).getCategoryName(), newList);
                    mapData.add(speakerWithTitle);
                }


            } else {
                newList = new RealmList<>();
                newList.add(list.get(i));
                map.put(list.get(i).getCategoryName(), newList);

                SpeakerWithTitle speakerWithTitle = new SpeakerWithTitle(list.get(i).getCategoryName(), newList);
                mapData.add(speakerWithTitle);
            }

            realm.l();
        }

        System.out.println("map = " + mapData.size());

        return mapData;
    }

    @Override
    public void onCommentEdited(String feedId, String action, int position, Comment comment) {

        // Applies only when the screen was opened from "AGENDA_COMMENT". A position of -1 means no
        // target. Otherwise position must lie within the list, and commentAdapter must already
        // exist.
        if (cameFrom.equalsIgnoreCase("AGENDA_COMMENT")) {

            if (position != -1) {
                if (comments != null && comments.size() > 0) {
                    comments.remove(position);
                    comments.add(position, comment);
                    commentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCommentDeleted(int position, String action, String type, Feed feed) {
        // This only recomputes visibility from the current list; it removes nothing itself.
        if (type.equalsIgnoreCase("comment_delete")) {
            if (comments.isEmpty()) {
                attachmentsLayout.setVisibility(View.GONE);
                commentList.setVisibility(View.GONE);
            } else {
                attachmentsLayout.setVisibility(View.VISIBLE);
                commentList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds speakers from the agenda's speaker links, matched on agenda id and on the event and
     * organizer ids stored in preferences. If agenda or its id is null, agendaSpeakerLinks keeps
     * any earlier result.
     */
    public void loadSpeakers() {
        if (realm.J())
            realm.g();
        realm.a();
        if (agenda != null && agenda.getId() != null) {
            RealmQuery<SpeakerAgendaModel> agendaSpeakerLinkRealmQuery = realm.o0(SpeakerAgendaModel.class);
            agendaSpeakerLinkRealmQuery.n("agenda_id", agenda.getId());
            agendaSpeakerLinkRealmQuery.n("event_id", helper.getPreference(Utility.KEY_EVENT_ID));
            agendaSpeakerLinkRealmQuery.n("organizer_id", helper.getPreference(Utility.KEY_ORGANIZER_ID));
            agendaSpeakerLinks = agendaSpeakerLinkRealmQuery.t();
        }
        realm.l();

        speakers = new RealmList<>();

        if (agendaSpeakerLinks != null && agendaSpeakerLinks.size() > 0) {
            for (int i = 0; i < agendaSpeakerLinks.size(); i++) {
                // Links with a missing agenda id or speaker assign id are skipped.
                if (agendaSpeakerLinks.get(i) != null && agendaSpeakerLinks.get(i).getAgenda_id() != null && !agendaSpeakerLinks.get(i).getAgenda_id().isEmpty() && agendaSpeakerLinks.get(i).getSpeaker_assign_id() != null) {
                    if (realm.J())
                        realm.g();
                    realm.a();
                    System.out.println("Something with agendaID -- " + agendaSpeakerLinks.get(i).getAgenda_id() + " speaker id -- " + agendaSpeakerLinks.get(i).getSpeaker_assign_id());
                    RealmQuery<Speaker> speakerRealmQuery = realm.o0(Speaker.class);
                    speakerRealmQuery.n("assign_id", agendaSpeakerLinks.get(i).getSpeaker_assign_id());
                    speakerRealmQuery.n("event_id", helper.getPreference(Utility.KEY_EVENT_ID));
                    // The speaker field is spelled organiserId while the link field is
                    // organizer_id; each string must match its own model's field name.
                    speakerRealmQuery.n("organiserId", helper.getPreference(Utility.KEY_ORGANIZER_ID));

                    // A link with no matching valid speaker adds nothing. Duplicate links add the
                    // same speaker more than once, and the order follows the link results.
                    Speaker speaker = speakerRealmQuery.v();
                    if (speaker != null && speaker.isValid()) {
                        speakers.add(speaker);
                    }
                    realm.l();
                }
            }
        }
    }

    /**
     * The parameter agendaId shadows the field. The guard below checks the field this.agendaId,
     * while the request sends the parameter.
     */
    public void toggleLike(
            ImageView likeIconReal,
            String agendaId,
            String isLiked,
            Agenda agendaElement,
            TextView likeCount,
            String likeCountReal) {
        if (this.agendaId != null && !this.agendaId.equals("")) {
            BodyParameterClass params = new BodyParameterClass(helper);
            params.feedId = agendaId;
            params.isLike = isLiked;

            // The icon is flipped before the request is sent, and onError reverts it.
            if (likeIconReal.isSelected()) {
                likeIconReal.setImageDrawable(getResources().getDrawable(R.drawable.heart_grey));
                likeIconReal.setColorFilter(-1);
                likeIconReal.setSelected(false);
            } else {
                likeIconReal.setImageDrawable(getResources().getDrawable(R.drawable.heart_red));
                likeIconReal.setColorFilter(-1);
                likeIconReal.setSelected(true);
            }

            // Pending requests are cancelled before the like request is queued, so the like
            // request itself is not among those cancelled.
            apiService.cancelPendingRequests();
            apiService.likeFeed(this, params, new ApiCallback() {
                @Override
                public void onSuccess(MainResponse response) {

                    if (response != null) {
                        if (response.getStatus() == 200) {
                            if (response.getMessage() != null && !response.getMessage().equals("")) {
                                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) ScheduleInfoActivity.this
                                        .findViewById(android.R.id.content)).getChildAt(0);
                                helper.showSnackbar(viewGroup, response.getMessage());
                            }

                            // Listeners receive the isLiked and likeCountReal values sent with the
                            // request, not the server's count. The local agenda takes the server's
                            // isLike but keeps likeCountReal.
                            if (response.getData() != null && response.getData().getIsLike() != null && response.getData().getCount() != null) {
                                if (ExhibitorsListFragment.dataRefreshListener != null) {
                                    ExhibitorsListFragment.dataRefreshListener.onLikeUpdated("like", agendaId, isLiked, likeCountReal);
                                }

                                if (agendaTracker != null) {
                                    if (realm.J())
                                        realm.g();
                                    realm.a();
                                    agendaElement.setIsLiked(response.getData().getIsLike());
                                    agendaElement.setLikeCount(likeCountReal);
                                    realm.l();
                                    agendaTracker.updateAgenda(agendaElement.getTrackName(), position, response.getData().getIsLike(), "", "like", agendaElement, null);
                                }
                            }
                            helper.printLog("Bookmark_response", response.getMessage());
                        } else {
                            helper.handleApiError(
                                    ScheduleInfoActivity.this,
                                    ScheduleInfoActivity.this,
                                    "" + response.getStatus(),
                                    "" + response.getMessage());
                        }
                    }
                    // Clicks are re-enabled on every success path, including a null response.
                    likeIconReal.setClickable(true);
                }

                @Override
                public void onError(String error) {
                    helper.printLog("Bookmark_response_err", "" + error);
                    // Rollback for a failed request. A failed like reverts to unliked and lowers
                    // the count by one unless it is empty or 0, so "5" shows 4. A failed unlike
                    // reverts to liked and raises it, so "9" shows 10. A non-empty likeCountReal
                    // must be numeric, or parseInt throws.
                    if (params.isLike.equals("YES")) {
                        int likeCountTemp = 0;

                        if (realm.J())
                            realm.g();
                        realm.a();
                        agendaElement.setIsLiked("NO");
                        realm.l();
                        if (!likeCountReal.isEmpty() && Integer.parseInt(likeCountReal) != 0) {

                            likeCountTemp = Integer.parseInt(likeCountReal) - 1;
                            if (likeCount != null) {
                                likeCount.setText(String.valueOf(likeCountTemp));
                            }
                        }
                        likeIconReal.setImageResource(R.drawable.heart_grey);
                        likeIconReal.setColorFilter(getResources().getColor(R.color.event_feed_unlike_color));
                        likeIconReal.setSelected(false);

                    } else {
                        String likeCountTemp = "";
                        if (realm.J())
                            realm.g();
                        realm.a();
                        agendaElement.setIsLiked("YES");
                        realm.l();
                        if (!likeCountReal.isEmpty()) {
                            int likeCountTempV = Integer.parseInt(likeCountReal) + 1;
                            likeCountTemp = (Integer.valueOf(likeCountTempV) < 10 ? "0" : "") + likeCountTempV + "";
                            if (likeCount != null) {
                                likeCount.setText(String.valueOf(likeCountTempV));
                            }
                        }
                        likeIconReal.setImageResource(R.drawable.heart_red);
                        // The theme color preference must be a format Color.parseColor accepts,
                        // such as "#RRGGBB", or it throws IllegalArgumentException.
                        likeIconReal.setColorFilter(Color.parseColor(helper.getPreference(Utility.KEY_THEME_COLOR)));
                        likeIconReal.setSelected(true);
                    }
                    likeIconReal.setClickable(true);
                }
            });
        } else
            likeIconReal.setClickable(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here makes resources resolve in the chosen locale, including the speakers label
        // used when grouping.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Callback for an action on an agenda, carrying the action type, the agenda, where the screen
     * was opened from and its row position.
     */
    public interface AgendaActionListener {
        void onAgendaAction(
                String actionType,
                Agenda activeAgenda,
                String cameFrom,
                int position);
    }

}
