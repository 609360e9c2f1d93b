package com.torritra.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.torritra.agenda.ActionHelper;
import com.torritra.agenda.CommentAdapter2;
import com.torritra.api.ApiService2;
import com.torritra.api.ApiCallback;
import com.torritra.fragment.AgendaListFragment;
import com.torritra.listeners.BookmarkUpdateListener;
import com.torritra.listeners.AgendaAdapter;
import com.torritra.listeners.AgendaSortListener;
import com.torritra.listeners.ChannelListener;
import com.torritra.listeners.AgendaClickListener;
import com.torritra.listeners.CommentListener;
import com.torritra.listeners.DataRefreshListener;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.expandableText.ExpandableTextView;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.ZoomJoiner;
import com.torritra.helper.LoadingDialog;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.models.statecall.offline.Speaker;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Comment;
import com.torritra.reponsemodels.Data;
import com.torritra.reponsemodels.MainResponse;
import io.realm.Realm;
import io.realm.j0;
import java.util.ArrayList;
import java.util.List;

import us.zoom.sdk.InMeetingAnnotationController;
import us.zoom.sdk.InMeetingService;
import us.zoom.sdk.InMeetingServiceListener;
import us.zoom.sdk.ZoomSDK;

public class ScheduleInfoActivity extends AppCompatActivity implements View.OnClickListener, BookmarkUpdateListener,
        CommentListener, ChannelListener, AgendaClickListener, AgendaSortListener, InMeetingServiceListener, DataRefreshListener {

  private String eventId = "";
  private ImageView coverImage;
  private ApiService2 apiService;
  private ImageView bellIcon;
  private GeneralHelper helper;
  private String agendaId2 = "";
  private String agendaIdExtra = "";
  private Agenda agenda;
  private ActionHelper actionHelper;
  // Speaker List for update fav details -----
  private j0<Speaker> speakers;
  private TextView deleteCommentText;
  private ExpandableTextView descriptionText;
  private CommentAdapter2 commentAdapter;
  private LinearLayout attachmentsLayout;
  private RecyclerView commentList;
  private EditText commentInput;
  private List<Comment> comments = new ArrayList<>();
  private Button postButton;
  private boolean isCommentsEnd = false;
  private int pageNumber = 0;
  private int commentCount = 0;
  private boolean anonymousChecked = false;
  private boolean commentsLoaded = false;
  private Button registerButton, joinButton, closedButton;
  private TextView titleText2;
  private String accessCode;
  private AgendaAdapter agendaTracker;
  private Toolbar toolbar;
  private ProgressBar progressBar;
  private Realm realm;
  private boolean hasMorePages = false;

  /**
   * Requests the session join URL and starts the meeting with its "tk" query value as the token.
   * Offline, nothing happens and no dialog is shown.
   */
  private void fetchJoinUrl(String webinarId) {
    if (NetworkUtil.isNetworkAvailable(ScheduleInfoActivity.this)) {
      BodyParameterClass bpc = new BodyParameterClass(helper);
      bpc.webinar_id = webinarId;
      LoadingDialog loadingDialog = new LoadingDialog(this, false);
      // A failure to show the dialog is swallowed so the request still goes out.
      try {
        loadingDialog.show();
        loadingDialog.setCancelable(false);
      } catch (Exception e) {

      }
      String url = "get_session_join_url";
      apiService.callApi(this, url, bpc, new ApiCallback() {
        @Override
        public void onSuccess(MainResponse response) {
          // zak stays empty if the response, its data or the join URL is missing. For a join URL
          // ending in "?tk=abc", zak is "abc". Uri.getQueryParameter returns null when "tk" is
          // absent, so the token passed on may be null.
          String zak = "";
          if (response != null && response.getData() != null && response.getData().getJoin_url() != null) {
            Uri uri = Uri.parse(response.getData().getJoin_url());
            zak = uri.getQueryParameter("tk");
          }
          startZoomMeeting(webinarId, zak);
          loadingDialog.dismiss();
        }

        @Override
        public void onError(String error) {
          // The meeting is still started on error, with an empty token.
          loadingDialog.dismiss();
          startZoomMeeting(webinarId, "");
        }
      });
    }
  }

  /**
   * currentPage is a decimal page number as a string, and "0" means the first page. sort must not
   * be null; an empty sort leaves bpc.sort unset.
   */
  private void loadComments(String currentPage, String sort) {
    boolean bool = false;

    // Comments are not loaded for streamed sessions that are self-hosted
    if (agenda != null && agenda.getIs_stream() != null && ((agenda.getIs_stream() == null || !agenda.getIs_stream().equalsIgnoreCase("0")) && (agenda.getIs_self_hosted().equals("1") || agenda.getIs_self_hosted().equals("2")))
    ) {
      bool = true;
    }

    if (!bool) {
      if (NetworkUtil.isNetworkAvailable(ScheduleInfoActivity.this)) {
        BodyParameterClass bpc = new BodyParameterClass(helper);
        bpc.feedId = agendaId2;
        bpc.current_page = currentPage;
        if (!sort.isEmpty()) {
          bpc.sort = sort;
        }
        // Both callbacks hide this again.
        progressBar.setVisibility(View.VISIBLE);
        String url = "paginate_comment";
        apiService.callApi(ScheduleInfoActivity.this, url, bpc, new ApiCallback() {
          @Override
          public void onSuccess(MainResponse response) {
            progressBar.setVisibility(View.GONE);
            // The loading footer is removed before any new rows are added.
            if (commentAdapter != null && commentAdapter.isLoading) {
              commentAdapter.removeLoading();
            }
            // Page "0" replaces the list instead of appending to it.
            if (currentPage.equalsIgnoreCase("0")) {
              if (comments != null) {
                comments.clear();
              }

            }
            if (response != null) {
              if (response.getStatus() == 200) {
                if (response.getData() != null) {
                  Data data = response.getData();
                  if (data != null) {
                    if (data.getUserRole() != null && !data.getUserRole().equalsIgnoreCase("")) {
                      helper.setPreference(Utility.USER_ROLE, data.getUserRole());
                    }

                    if (data.getComments() != null && data.getComments().size() > 0) {
                      comments.addAll(data.getComments());

                      if (commentAdapter == null) {
                        commentAdapter = new CommentAdapter2(ScheduleInfoActivity.this, ScheduleInfoActivity.this, comments, "AGENDA_COMMENT");
                        commentList.setAdapter(commentAdapter);
                      } else {
                        commentAdapter.notifyItemRangeInserted(commentAdapter.getItemCount() - 1, comments.size());
                      }

                      hasMorePages = false;
                    }
                    // parseInt throws if currentPage is not numeric.
                    if (Integer.parseInt(currentPage) == 0) {
                      commentCount = 0;
                    }
                    // commentCount holds the total page count from the response, not a number of
                    // comments.
                    if (data.getTotalPages() != null) {
                      commentCount = data.getTotalPages();
                    }
                    // With 3 total pages, pageNumber 2 marks the end and pageNumber 0 moves on to
                    // 1. Zero total pages ends paging at once.
                    if (commentCount == 0 || (commentCount - 1) == pageNumber) {
                      isCommentsEnd = true;
                    } else {
                      pageNumber = pageNumber + 1;
                    }
                  }

                }

              } else {
                helper.showApiError(ScheduleInfoActivity.this, ScheduleInfoActivity.this, "" + response.getStatus(), "" + response.getMessage());
              }
            }
            // Visibility follows the list contents after every response, including non-200
            // statuses.
            if (comments.isEmpty()) {
              attachmentsLayout.setVisibility(View.GONE);
              commentList.setVisibility(View.GONE);
            } else {
              commentList.setVisibility(View.VISIBLE);
              attachmentsLayout.setVisibility(View.VISIBLE);
            }
          }

          @Override
          public void onError(String error) {
            progressBar.setVisibility(View.GONE);
            helper.printLog("Error comment list", "" + error + " ");
            if (comments.isEmpty()) {
              attachmentsLayout.setVisibility(View.GONE);
            } else {
              attachmentsLayout.setVisibility(View.VISIBLE);
            }
            if (commentAdapter != null && commentAdapter.isLoading) {
              commentAdapter.removeLoading();
            }
          }
        });
      }
    }
  }

  private void postComment(String feedId, String comment) {

    if (NetworkUtil.isNetworkAvailable(ScheduleInfoActivity.this)) {
      BodyParameterClass bpc = new BodyParameterClass(helper);
      bpc.feedId = feedId;
      bpc.comment = comment;
      // The server expects "YES" or "NO" here, not a boolean.
      bpc.is_anonymous = anonymousChecked ? "YES" : "NO";
      String url = "create_commnent";
      apiService.callApi(ScheduleInfoActivity.this, url, bpc, new ApiCallback() {
        @Override
        public void onSuccess(MainResponse response) {
          // Both callbacks make the post button clickable again.
          postButton.setClickable(true);
          if (response != null) {
            if (response.getStatus() == 200) {
              if (comments != null || comments.size() > 0) {
                attachmentsLayout.setVisibility(View.VISIBLE);
                commentList.setVisibility(View.VISIBLE);
              }
              commentInput.setText("");
              commentInput.requestFocus();
              if (response.getMessage() != null && !response.getMessage().equalsIgnoreCase("")) {
                ViewGroup viewGroup = findViewById(android.R.id.content);
                helper.showSnackbar(viewGroup, response.getMessage().trim());
              }

            } else {
              // The input is cleared even when the status is not 200.
              commentInput.setText("");
              commentInput.requestFocus();
              helper.showApiError(ScheduleInfoActivity.this, ScheduleInfoActivity.this, "" + response.getStatus(), "" + response.getMessage());
            }
          }
        }

        @Override
        public void onError(String error) {
          postButton.setClickable(true);
        }
      });
    } else {
      // Offline, only a snackbar is shown, and the post button's clickability is left unchanged.
      ViewGroup viewGroup = findViewById(android.R.id.content);
      helper.showSnackbar(viewGroup, getResources().getString(R.string.internet_err));
    }
  }

  /**
   * Each call adds this activity as an in-meeting listener again and sets the annotation tool to a
   * blue pen before joining. The display name is the stored first and last name joined by a space.
   * The join result code is only printed.
   */
  private void startZoomMeeting(String meetingid, String token) {
    ZoomSDK zoomSDK = ZoomSDK.getInstance();
    InMeetingService inMeetingService = zoomSDK.getInMeetingService();
    inMeetingService.addListener(this);
    InMeetingAnnotationController annotationController = inMeetingService.getInMeetingAnnotationController();
    annotationController.startAnnotation();
    annotationController.setToolType(InMeetingAnnotationController.AnnotationToolType.ANNO_TOOL_TYPE_PEN);
    annotationController.setToolColor(Color.BLUE);
    ZoomJoiner zj = ZoomJoiner.getInstance();
    int s = zj.joinMeeting(ScheduleInfoActivity.this, meetingid, token, helper.getPreference(Utility.FIRST_NAME) + " " + helper.getPreference(Utility.LAST_NAME));
    System.out.println("Something with zoom join meeting - " + s);
  }

  private void unregisterAgenda(Button button, Agenda agenda, TextView statusText, LinearLayout statusLayout, int position) {

    // Only the "ClickableButCancel" and "UnRegister" tags, compared case-insensitively, trigger
    // the request; any other tag does nothing. The tag must be non-null.
    if (button.getTag().toString().equalsIgnoreCase("ClickableButCancel") || button.getTag().toString().equalsIgnoreCase("UnRegister")) {
      helper.performAgendaAction(ScheduleInfoActivity.this, agenda.getId(), "agenda_unregister", new com.torritra.listeners.ApiCallback() {
        @Override
        public void onSuccess(MainResponse response) {
          if (response != null) {
            if (response.getMessage() != null && !response.getMessage().isEmpty()) {
              ViewGroup layout = (ViewGroup) findViewById(android.R.id.content);
              // The snackbar is anchored to the first child of the content view, not to the
              // content view itself.
              ViewGroup viewGroup = (ViewGroup) layout.getChildAt(0);
              helper.showSnackbar(viewGroup, response.getMessage());
            }
            if (response.getStatus() != null && response.getStatus() == 200) {
              // Calling beginTransaction on a Realm that is already in a transaction throws, so an
              // open one is cancelled first.
              if (realm.isInTransaction()) {
                realm.cancelTransaction();
              }
              realm.beginTransaction();
              // For a registration that is not a waitlist one, unregistering frees a seat, so a
              // limit of "14" becomes "15". An empty limit is left as it is.
              if (!agenda.getIs_waitlist_registration().equalsIgnoreCase("1") && agenda.getRegistration_limit() != null && !agenda.getRegistration_limit().equalsIgnoreCase("")) {
                agenda.setRegistration_limit("" + (Integer.parseInt(agenda.getRegistration_limit()) + 1));
                joinButton.setVisibility(View.GONE);
              }
              agenda.setIs_registered("NO");
              agenda.setRegistration_status("");
              realm.commitTransaction();
              long milliSeconds = helper.getCurrentTimeMillis();
              // The registration window is read from millisecond strings, and the start is
              // inclusive. A time exactly equal to the end matches none of the branches, so the
              // views stay as they are.
              if (agenda.getRegistration_start_time_milli() != null && !agenda.getRegistration_start_time_milli().isEmpty()
                      && agenda.getRegistration_end_time_milli() != null && !agenda.getRegistration_end_time_milli().isEmpty()) {
                long startSeconds = Long.parseLong(agenda.getRegistration_start_time_milli());
                long endSeconds = Long.parseLong(agenda.getRegistration_end_time_milli());
                if (milliSeconds >= startSeconds && milliSeconds < endSeconds) {
                  button.setVisibility(View.GONE);
                  registerButton.setVisibility(View.VISIBLE);
                  registerButton.setText(getResources().getString(R.string.register));
                  registerButton.setVisibility(View.VISIBLE);
                  registerButton.setTextColor(getResources().getColor(R.color.white));
                  registerButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.PRIMARY_COLOR)));
                  registerButton.setTag("Clickable");
                  if (!agenda.getRegistration_limit().equalsIgnoreCase("")) {
                    // With 15 or more seats left, a generic notice is shown. With exactly 1 seat,
                    // the singular text is shown in red; with 2 to 14, the plural text is shown in
                    // red.
                    if (Integer.valueOf(agenda.getRegistration_limit()) >= 15) {
                      statusText.setText(getResources().getString(R.string.hurry_limited_seats));
                      statusText.setTextColor(getResources().getColor(R.color.textLight));

                    } else {
                      if (Integer.valueOf(agenda.getRegistration_limit()) == 1) {
                        statusText.setText(getResources().getString(R.string.hurry) + " " + helper.formatNumber("" + agenda.getRegistration_limit()) + " " + getResources().getString(R.string.seat_left));
                        statusText.setTextColor(Color.RED);
                      } else {
                        statusText.setText(getResources().getString(R.string.hurry) + " " + helper.formatNumber("" + agenda.getRegistration_limit()) + " " + getResources().getString(R.string.seats_left));
                        statusText.setTextColor(Color.RED);
                      }
                    }
                  } else {
                    statusText.setText("");
                    statusText.setVisibility(View.GONE);
                  }
                  coverImage.setVisibility(View.GONE);
                } else if (milliSeconds < startSeconds) {
                  button.setVisibility(View.GONE);
                  registerButton.setVisibility(View.GONE);
                  coverImage.setVisibility(View.GONE);
                  statusText.setText(getResources().getString(R.string.starting_soon));
                  statusText.setVisibility(View.VISIBLE);
                  coverImage.setVisibility(View.GONE);
                  registerButton.setVisibility(View.GONE);
                  closedButton.setVisibility(View.VISIBLE);
                  // The closed button's background must be a GradientDrawable, or this cast
                  // throws.
                  GradientDrawable drawable = (GradientDrawable) closedButton.getBackground();
                  drawable.setColor(getResources().getColor(R.color.btn_register_disable));
                  closedButton.setText(getResources().getString(R.string.register));
                  closedButton.setTextColor(getResources().getColor(R.color.textColor38));
                  closedButton.setTag("NonClickable");

                } else if (milliSeconds > endSeconds) {
                  button.setVisibility(View.GONE);
                  registerButton.setVisibility(View.GONE);
                  coverImage.setVisibility(View.GONE);
                  statusText.setText(getResources().getString(R.string.closed));
                  statusText.setVisibility(View.VISIBLE);
                  coverImage.setVisibility(View.GONE);
                  closedButton.setVisibility(View.VISIBLE);
                  GradientDrawable drawable = (GradientDrawable) closedButton.getBackground();
                  drawable.setColor(getResources().getColor(R.color.btn_register_disable));
                  registerButton.setVisibility(View.GONE);
                  closedButton.setText(getResources().getString(R.string.register));
                  closedButton.setTextColor(getResources().getColor(R.color.textColor38));
                  closedButton.setTag("NonClickable");

                }
              } else {
                button.setVisibility(View.GONE);
                registerButton.setVisibility(View.VISIBLE);
              }

              // Listeners are told only after a 200 status and the local Realm update, and both
              // receive the action "register".
              AgendaActionListener listener = AgendaListFragment.agendaActionListener;
              if (listener != null) {
                listener.onAgendaAction(eventId, agenda, "register", position);
              }
              if (agendaTracker != null) {
                agendaTracker.onAgendaChanged(agenda.getTrackName(), position, "",
                        "", "register", agenda, null);
              }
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
   * Lets other screens react to a change made to an agenda at a given list position.
   */
  public interface AgendaActionListener {
    void onAgendaAction(String eventId, Agenda agenda, String action, int position);
  }

  @Override
  public void updateFavourite(String id, String name, int position, String sessionId, String updateFavourite) {
    // A negative position is ignored.
    if (position > -1) {
      // This uses its own default Realm instance, not the realm field.
      Realm realm1 = Realm.getDefaultInstance();
      if (realm1.isInTransaction()) {
        realm1.cancelTransaction();
      }
      realm1.beginTransaction();
      // The transaction is committed even if no speaker id matches sessionId. The id match is
      // case-insensitive.
      if (agenda != null && speakers != null) {
        for (int i = 0; i < speakers.size(); i++) {
          if (speakers.get(i) != null && speakers.get(i).getId() != null && speakers.get(i).getId().toString().equalsIgnoreCase(sessionId)) {
            speakers.get(position).setIsFav(updateFavourite);
            // A single-item refresh is used only when position is the last item.
            if (actionHelper != null && actionHelper.getItemCount() == position + 1) {
              actionHelper.notifyItemChanged(position);
            } else {
              actionHelper.notifyDataSetChanged();
            }
            break;
          }
        }
      }

      realm1.commitTransaction();
    }
  }

}
