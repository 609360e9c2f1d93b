/*
 * Builds a feed post's poll as a radio group with a percentage bar for each option, records a vote
 * when the user taps an option, and deletes the post after the user confirms. showPollOptions
 * rebuilds the RadioGroup from the Feed's options, selected options and poll results. A tap
 * updates the feed's hit counts, selection and vote label on the spot, then hands the vote to
 * PollVoteTask on the thread-pool executor. postPollVote sends a blocking OkHttp form POST and
 * returns the raw body. showDeleteDialog leads to deletePost, which deactivates the post, notifies
 * a listener and closes the screen.
 */
package com.torritra.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.api.ApiCallback;
import com.torritra.interfaces.CommentListener;
import com.torritra.interfaces.ActivityCallback;
import com.torritra.interfaces.ScreenSettings;
import com.torritra.helper.CircularImageView;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.ProgressBarAnimation;
import com.torritra.helper.TwoLevelCircularProgressBar;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.Option;
import com.torritra.reponsemodels.PollResult;
import com.torritra.reponsemodels.SelectedOption;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryFeedPostInfoActivity extends AppCompatActivity implements ActivityCallback, CommentListener {

    /**
     * Its text starts with the running vote total as the first space-separated token, for example
     * "12 votes . <status>"; the option listener parses that token and writes the label back in
     * the same form.
     */
    private TextView tvVoteCount;
    private ImageView image;
    private OkHttpClient httpClient;
    private Activity activity;
    private Context context;
    private boolean actionInProgress;
    private ProgressBar progressBar;
    private ApiService2 apiService;
    private TwoLevelCircularProgressBar tlcpbImageProgressBar;
    private GeneralHelper generalHelper;
    private TwoLevelCircularProgressBar tlcpbOuterProgressBar;
    private TextView likeCount;
    private View bottomDivider;
    private CircularImageView profileImageView;
    private TextView dateTextView;
    private TextView likedByTextView;
    private TextView organizationTextView;
    private Feed feed;
    /**
     * Local variables with the same name in showPollOptions hide this field, so those checks never
     * read or write it.
     */
    boolean hasVoted = false;
    private String cameFromScreen = "";
    private String contestTitle = "";
    /**
     * Stays -1 unless something sets it; deletePost passes it to the post listener so that side
     * can find the deleted item.
     */
    private int position = -1;
    private String caption = "";
    /**
     * The id that the confirm button in showDeleteDialog sends to deletePost.
     */
    private String feedId;
    private String attendeeName;
    private String entryId;
    private String commentDraft;
    /**
     * Appended after " . " each time the listener rewrites the vote count label.
     */
    private String pollStatusText;

    /**
     * Clears rgPollFeedInfo and adds one row per option: a radio button on top and a bar with a
     * percentage label below it. It returns at once if feed or its option list is null, but
     * getSelectedOptions and getPollResult are walked without null checks. showResultOnly, or a
     * "vote_functionality" preference of "NO", disables voting and always shows results; pos is
     * passed through to PollVoteTask.
     */
    private void showPollOptions(Feed feed, RadioGroup rgPollFeedInfo, boolean showResultOnly, final int pos) {

        if (feed == null || feed.getOption() == null) {
            return;
        }

        // Holds the rows in the same order as the options, so index i, radio id i and array slot i
        // all refer to one option; the click listener looks rows up through this list.
        List<LinearLayout> children = new ArrayList<>();
        LinearLayout.LayoutParams linearLayoutParamsFeed = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams linearLayoutParamsLLPoll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        RadioGroup.LayoutParams radioGroupFeed = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // One params object is shared by every radio button, giving each a 3dp margin above and
        // below.
        radioGroupFeed.setMargins(0, generalHelper.dpToPx(context, 3), 0, generalHelper.dpToPx(context, 3));

        // Zero width with weight 1 makes the bar take whatever row width the fixed 35dp percentage
        // label leaves free.
        LinearLayout.LayoutParams weightParams =
                new LinearLayout.LayoutParams(0, generalHelper.dpToPx(context, 5), 1f);
        weightParams.setMargins(0, 0, generalHelper.dpToPx(context, 8), 0);


        // These three arrays run parallel to the option list and are final so the click listener
        // can reach every option's views, not just its own.
        final RadioButton rbPollOptions[] = new RadioButton[feed.getOption().size()];
        final TextView tvHits[] = new TextView[feed.getOption().size()];
        final ProgressBar pbHits[] = new ProgressBar[feed.getOption().size()];

        // Maps each option id to its "YES"/"NO" value. If an id appears twice, the later entry
        // replaces the earlier one.
        JSONObject selected_options = new JSONObject();
        for (int pollOption = 0; pollOption < feed.getSelectedOptions().size(); pollOption++) {
            try {
                selected_options.put(feed.getSelectedOptions().get(pollOption).getId(),
                        feed.getSelectedOptions().get(pollOption).getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Maps each option id to its percentage string, which is read below for the label text and
        // the bar length.
        JSONObject pollResult = new JSONObject();
        for (int pollOption = 0; pollOption < feed.getPollResult().size(); pollOption++) {
            try {

                pollResult.put(feed.getPollResult().get(pollOption).getId(),
                        feed.getPollResult().get(pollOption).getValue());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Clearing first keeps a rebuild from stacking a second copy of the rows under the first.
        rgPollFeedInfo.removeAllViews();
        for (int i = 0; i < feed.getOption().size(); i++) {

            final LinearLayout childLayout = new LinearLayout(context);
            childLayout.setOrientation(LinearLayout.VERTICAL);
            childLayout.setPadding(generalHelper.dpToPx(context, 11), 0, 0, 0);
            childLayout.setLayoutParams(linearLayoutParamsFeed);


            final LinearLayout linearLayoutPoll = new LinearLayout(context);
            linearLayoutPoll.setGravity(Gravity.CENTER);
            // This params object is shared across rows, so each pass sets the same margins again
            // on the same instance.
            linearLayoutParamsLLPoll.setMargins(generalHelper.dpToPx(context, 5), 0, generalHelper.dpToPx(context, 16), generalHelper.dpToPx(context, 8));
            linearLayoutPoll.setLayoutParams(linearLayoutParamsLLPoll);
            linearLayoutPoll.setOrientation(LinearLayout.HORIZONTAL);

            tvHits[i] = new TextView(context);
            tvHits[i].setTextSize(12);
            tvHits[i].setGravity(Gravity.CENTER);
            tvHits[i].setTextColor(context.getResources().getColor(R.color.colorPrimary));
            tvHits[i].setSingleLine();
            tvHits[i].setWidth(generalHelper.dpToPx(context, 35));
            // Placeholder text, replaced below when results exist for this option.
            tvHits[i].setText("0.00%");

            pbHits[i] = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            pbHits[i].setLayoutParams(weightParams);
            // The progress drawable is swapped only from API 16 and the tint only from API 21, so
            // older devices keep the default look.
            if (Build.VERSION.SDK_INT >= 16)
                pbHits[i].setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_deselected));

            if (Build.VERSION.SDK_INT >= 21) {
                pbHits[i].setProgressTintList(ColorStateList.valueOf(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR))));
            }

            tvHits[i].setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));

            linearLayoutPoll.addView(pbHits[i]);
            linearLayoutPoll.addView(tvHits[i]);

            rbPollOptions[i] = new RadioButton(context);

            // A null or empty title shows as "Others".
            if (feed.getOption().get(i).getTitle() != null && !feed.getOption().get(i).getTitle().isEmpty())
                rbPollOptions[i].setText(feed.getOption().get(i).getTitle());
            else
                rbPollOptions[i].setText("Others");

            rbPollOptions[i].setTextSize(16.0f);
            rbPollOptions[i].setLayoutParams(radioGroupFeed);

            ColorStateList colorStateList1;
            // A single enabled-state entry, so the radio indicator always takes the theme color.
            colorStateList1 = new ColorStateList(
                    new int[][]{

                            new int[]{android.R.attr.state_enabled}, //enabled

                    },
                    new int[]{

                            Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR))

                    }
            );

            if (Build.VERSION.SDK_INT >= 21) {
                rbPollOptions[i].setButtonTintList(colorStateList1);//set the color tint list
            }
            rbPollOptions[i].setTextColor(activity.getResources().getColor(R.color.textPrimary1));
            // The view id is the option's index, and the listener uses it to index rbPollOptions,
            // pbHits and children; the tag carries the option's server id for the selection list
            // and the vote request.
            rbPollOptions[i].setId(i);
            rbPollOptions[i].setTag(feed.getOption().get(i).getId());
            final int optionIndex = i;
            rbPollOptions[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Only real taps pass this check. The setChecked calls made while rebuilding
                    // or resetting buttons also fire this listener, and without the check each of
                    // them would send another vote.
                    if (!buttonView.isPressed()) return;

                    List<SelectedOption> selectedOptions = new ArrayList<>();

                    // Counts are raised only when the feed had no "YES" selection before this tap,
                    // so moving an existing vote to another option leaves hits and the total
                    // unchanged.
                    boolean hasVoted = false;
                    for (int k = 0; k < feed.getSelectedOptions().size(); k++) {
                        if (feed.getSelectedOptions().get(k).getValue().equalsIgnoreCase("YES")) {
                            hasVoted = true;
                            break;
                        }
                    }

                    if (!hasVoted) {


                        if (feed.getOption() != null && feed.getOption().size() > 0)
                            for (int ii = 0; ii < feed.getOption().size(); ii++) {

                                if (feed.getOption().get(ii) != null
                                        && (feed.getOption().get(ii).getId()).equalsIgnoreCase(feed.getOption().get(optionIndex).getId())) {
                                    // Hits are stored as a string, so the value is parsed, raised
                                    // and written back; "4" becomes "5".
                                    feed.getOption().get(ii).setHits("" + (Integer.valueOf(feed.getOption().get(ii).getHits()) + 1));

                                    // Worked example: a label of "12 votes . <status>" yields the
                                    // token "12", so the label becomes 13 followed by the wording
                                    // and pollStatusText.
                                    String votesStr = tvVoteCount.getText().toString();
                                    String votesCount = votesStr.split(" ")[0];
                                    int totalVotes = Integer.valueOf(votesCount);

                                    votesCount = "" + (totalVotes + 1);

                                    // Picks the R.string.vote or R.string.votes wording from a
                                    // test on this option's updated hit count, not on the total.
                                    if (Integer.valueOf(feed.getOption().get(ii).getHits()) + 1 == 1)
                                        tvVoteCount.setText(votesCount + " " + getResources().getString(R.string.vote) + " . " + pollStatusText);
                                    else
                                        tvVoteCount.setText(votesCount + " " + getResources().getString(R.string.votes) + " . " + pollStatusText);
                                }

                            }

                    }

                    // Unchecks every button, shows each row's result bar (child index 1), resets
                    // row backgrounds to white, and rebuilds the selection with "YES" only for the
                    // tapped button's tag and "NO" for all others.
                    for (int j = 0; j < feed.getOption().size(); j++) {
                        if (rbPollOptions[j] != null) {
                            rbPollOptions[j].setChecked(false);

                            // Child 1 is the bar layout added after the radio button below, so
                            // results become visible for every option once a vote is cast.
                            children.get(j).getChildAt(1).setVisibility(View.VISIBLE);
                            children.get(j).setBackgroundColor(Color.WHITE);
                        }

                        SelectedOption selectedOption = new SelectedOption();

                        if ((feed.getOption().get(j).getId()).equalsIgnoreCase(buttonView.getTag().toString())) {
                            selectedOption.setId(feed.getOption().get(j).getId());
                            selectedOption.setValue("YES");
                        } else {
                            selectedOption.setId(feed.getOption().get(j).getId());
                            selectedOption.setValue("NO");
                        }

                        selectedOptions.add(selectedOption);
                    }

                    // Replacing the selection means later hasVoted scans find a "YES", so a second
                    // tap does not add to the counts again.
                    feed.setSelectedOptions(selectedOptions);


                    // The reset loop above unchecked the tapped button too, so it is checked again
                    // here and its row and bar are highlighted.
                    if (isChecked) {
                        rbPollOptions[buttonView.getId()].setChecked(true);
                        children.get(buttonView.getId()).setBackgroundColor(Color.parseColor(generalHelper.getColorWithAlpha("27")));
                        pbHits[buttonView.getId()].setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_selected));
                    } else {
                        rbPollOptions[buttonView.getId()].setChecked(false);
                        pbHits[buttonView.getId()].setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_deselected));
                    }

                    String selectedPollOptionId = rbPollOptions[buttonView.getId()].getTag().toString();

                    // call api to update values
                    if (feed != null && feed.getId() != null)
                        new PollVoteTask("RADIO", feed.getId(), selectedPollOptionId, feed, pos).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                }
            });


            // Order matters: the radio is child 0 and the bar layout child 1, which the listener
            // depends on.
            childLayout.addView(rbPollOptions[i]);
            childLayout.addView(linearLayoutPoll);


            rgPollFeedInfo.addView(childLayout);
            // Appended in the same order as the radio ids, so children.get(id) returns that
            // option's row.
            children.add(childLayout);

            // Result-only mode hides the radio indicator with a transparent drawable and disables
            // the button, leaving a plain label above a visible bar.
            if (showResultOnly || generalHelper.getPreference("vote_functionality").equalsIgnoreCase("NO")) {
                linearLayoutPoll.setVisibility(View.VISIBLE);
                rbPollOptions[i].setPadding(generalHelper.dpToPx(context, 8), generalHelper.dpToPx(context, 0), generalHelper.dpToPx(context, 0), generalHelper.dpToPx(context, 0));
                rbPollOptions[i].setButtonDrawable(android.R.color.transparent);

                rbPollOptions[i].setEnabled(false);
                rbPollOptions[i].setClickable(false);
            } else {

                rbPollOptions[i].setPadding(generalHelper.dpToPx(context, 10), generalHelper.dpToPx(context, 10), generalHelper.dpToPx(context, 16), generalHelper.dpToPx(context, 9));

                rbPollOptions[i].setEnabled(true);
                rbPollOptions[i].setClickable(true);

                boolean hasVoted = false;

                for (int k = 0; k < feed.getSelectedOptions().size(); k++) {
                    if (feed.getSelectedOptions().get(k).getValue().equalsIgnoreCase("YES")) {
                        hasVoted = true;
                        break;
                    }
                }

                if (hasVoted) {
                    linearLayoutPoll.setVisibility(View.VISIBLE);
                } else {
                    // results stay visible to the poll's own author before voting
                    String userId = "";
                    // userId stays "" if the feed, its user or the user id is missing or empty,
                    // and then it is compared with the stored USER_ID.
                    if (feed != null)
                        if (feed.getUserId() != null)
                            if (feed.getUserId().getId() != null)
                                if (!feed.getUserId().getId().equals(""))
                                    userId = feed.getUserId().getId();

                    if (!userId.equals(generalHelper.getPreference(Utility.USER_ID))) {
                        linearLayoutPoll.setVisibility(View.GONE);
                    } else {
                        linearLayoutPoll.setVisibility(View.VISIBLE);
                    }

                }
            }
            try {

                // Restores the checked state and highlight from the saved selection. These
                // setChecked calls are not presses, so they send no vote.
                if (selected_options.length() != 0) {

                    if (selected_options.has(feed.getOption().get(i).getId())) {

                        if (selected_options.getString(feed.getOption().get(i).getId()).equalsIgnoreCase("YES")) {
                            rbPollOptions[i].setChecked(true);
                            children.get(rbPollOptions[i].getId()).setBackgroundColor(
                                    Color.parseColor(generalHelper.getColorWithAlpha("27")));
                        } else {
                            children.get(rbPollOptions[i].getId()).setBackgroundColor(context.getResources().getColor(R.color.white));
                            rbPollOptions[i].setChecked(false);
                        }
                    } else {
                        children.get(rbPollOptions[i].getId()).setBackgroundColor(context.getResources().getColor(R.color.white));
                        rbPollOptions[i].setChecked(false);
                    }
                } else {

                    children.get(rbPollOptions[i].getId()).setBackgroundColor(context.getResources().getColor(R.color.white));
                    rbPollOptions[i].setChecked(false);
                }


                // An option that has a result gets its label and an animated bar; an option with
                // no result, or an empty result map, shows "0.00%" and a bar animated to 0.
                if (pollResult.length() != 0) {
                    if (pollResult.has(feed.getOption().get(i).getId())) {

                        // Longer values are cut to four characters before "%" is added: "33.333"
                        // shows as "33.3%", and the bar animates over 1000ms from 0 to
                        // Math.round(33.333) = 33.
                        if (pollResult.getString(feed.getOption().get(i).getId()).length() > 4) {
                            tvHits[i].setText(pollResult.getString(feed.getOption().get(i).getId()).substring(0, 4) + "%");
                            float num = Float.parseFloat(pollResult.getString(feed.getOption().get(i).getId()));

                            int intVal = Math.round(num);
                            if (intVal != 0) {
                                ProgressBarAnimation anim = new ProgressBarAnimation(pbHits[i], 0, Math.round(Float.parseFloat(pollResult.getString(feed.getOption().get(i).getId()))));
                                anim.setDuration(1000);
                                pbHits[i].startAnimation(anim);
                            } else {
                                ProgressBarAnimation anim = new ProgressBarAnimation(pbHits[i], 0, 0);
                                pbHits[i].startAnimation(anim);
                                anim.setDuration(1000);
                                pbHits[i].startAnimation(anim);
                            }
                        } else {
                            // Short values are shown as they are: "50" shows as "50%", and the bar
                            // runs to 50.
                            tvHits[i].setText(pollResult.getString(feed.getOption().get(i).getId()) + "%");
                            float num = Float.parseFloat(pollResult.getString(feed.getOption().get(i).getId()));

                            int intVal = Math.round(num);
                            if (intVal != 0) {
                                ProgressBarAnimation anim = new ProgressBarAnimation(pbHits[i], 0, Math.round(Float.parseFloat(pollResult.getString(feed.getOption().get(i).getId()))));
                                anim.setDuration(1000);
                                pbHits[i].startAnimation(anim);

                            } else {
                                ProgressBarAnimation anim = new ProgressBarAnimation(pbHits[i], 0, 0);
                                anim.setDuration(1000);
                                pbHits[i].startAnimation(anim);

                            }
                        }
                    } else {
                        ProgressBarAnimation anim = new ProgressBarAnimation(pbHits[i], 0, 0);
                        tvHits[i].setText("0.00%");
                        anim.setDuration(1000);
                        pbHits[i].startAnimation(anim);
                    }
                } else {

                    ProgressBarAnimation anim = new ProgressBarAnimation(pbHits[i], 0, 0);
                    tvHits[i].setText("0.00%");
                    anim.setDuration(1000);
                    pbHits[i].startAnimation(anim);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Shows a full-screen confirmation dialog. Delete sends the feedId field to deletePost and
     * then closes the dialog; Cancel only closes it.
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_delete_post);
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own views are drawn over
        // the screen.
        dialog.getWindow().
                setBackgroundDrawable(
                        new ColorDrawable(0));

        dialog.show();

        TextView tvAlertTitle = (TextView) dialog.findViewById(R.id.tvAlertTitle);

        TextView tvAlertInfo = (TextView) dialog.findViewById(R.id.tvAlertInfo);

        Button btnCancelDelete = (Button) dialog.findViewById(R.id.btnCancelDelete);

        Button btnDeletePost = (Button) dialog.findViewById(R.id.btnDeletePost);
        btnDeletePost.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        btnCancelDelete.setTextColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        btnDeletePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePost(feedId);
                dialog.dismiss();
            }
        });

        btnCancelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }


    /**
     * Sends the request only when a network connection is present; offline, nothing happens and
     * nothing is shown. The post is deactivated by sending deactivate "YES" rather than a separate
     * delete call.
     */
    private void deletePost(String feedId) {
        if (NetworkUtil.isConnected(activity)) {

            BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
            bodyParameterClass.feedId = feedId;
            bodyParameterClass.deactivate = "YES";
            apiService.callApi(activity, "delete_contest_feed", bodyParameterClass, new ApiCallback() {

                @Override
                public void onResponse(MainResponse response) {
                    // A null response is ignored. Status 200 notifies the listener, closes the
                    // screen and later shows the server message; any other status goes to
                    // showApiError with the status and message.
                    if (response != null) {
                        if (response.getStatus() == 200) {

                            // The listener is a static field on ContestFeedPostActivity, so it is
                            // notified only if that screen set it; it receives the post's position
                            // and the "delete" action.
                            if (ContestFeedPostActivity.postCreatedListener != null)
                                ContestFeedPostActivity.postCreatedListener.onFeedAction(position, "", "delete", feed);

                            // The message is posted 500ms after finish(), through the static
                            // screenSettings on MainActivityWithSidePanel, and is skipped if that
                            // field is null.
                            finish();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ScreenSettings screenSettings = MainActivityWithSidePanel.screenSettings;
                                    if (screenSettings != null)
                                        screenSettings.showMessage("generalHelper", "" + response.getMessage());
                                }
                            },500);
                        } else
                            generalHelper.showApiError(activity, context, "" + response.getStatus(), "" + response.getMessage());
                    }
                }

                @Override
                public void onError(String response) {

                }
            });
        }
    }

    /**
     * Sends a form POST with the poll type, feed id, option id and the session and device fields
     * from BodyParameterClass, then returns the response body as a string. execute() blocks, so it
     * must not run on the main thread. Any exception, during building or the call, is logged and
     * the result stays "".
     */
    private String postPollVote(String pollType, String feedId, String pollOptionId) {

        String result = "";
        BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
        try {

            FormBody formBody = new FormBody.Builder()
                    .add("pollType", pollType)
                    .add("feedId", feedId)
                    .add("optionId", pollOptionId)
                    .add("event_id", bodyParameterClass.event_id).add("organiser_id", bodyParameterClass.organiser_id)
                    .add("api_key", bodyParameterClass.api_key).add("access_token", bodyParameterClass.access_token)
                    .add("device_token", bodyParameterClass.device_token).add("device_type", bodyParameterClass.device_type)
                    .add("device_name", bodyParameterClass.device_name)
                    .add("app_version", bodyParameterClass.app_version)
                    .add("ip", bodyParameterClass.ip).add("lat", bodyParameterClass.lat)
                    .add("lng", bodyParameterClass.lng)
                    .add("current_time_stamp", bodyParameterClass.current_time_stamp)
                    .build();
            Request request = new Request.Builder()
                    .url(ApiClient.POLL_VOTE_URL)
                    .post(formBody)
                    .build();
            try {
                Response response = httpClient.newCall(request).execute();
                // Reads the whole body into memory; if the call throws an IOException, result
                // stays empty.
                result = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
