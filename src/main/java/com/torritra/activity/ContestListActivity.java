/*
 * Lists the event's contests, fetched through the "contest_list" call each time the screen
 * resumes. onCreate only binds the toolbar and the views. loadContests clears the list and refills
 * it from the response, and addRow adds one tappable row per contest with a status line from
 * statusOf. A tap opens ContestResponseActivity for contests of type "RESPONSE" and
 * ContestFeedPostActivity for any other type, passing the contest's id, name and start and end
 * millis. The empty text carries the no-connection, no-contests and call-failure messages.
 */
package com.torritra.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torritra.api.ApiCallback;
import com.torritra.api.ApiService2;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.ContestInfo;
import com.torritra.reponsemodels.MainResponse;

/**
 * The event's contests, opened from the side panel. A contest whose attendees post entries opens
 * its entries; one whose attendees respond with comments opens the contest with its responses.
 */
public class ContestListActivity extends AppCompatActivity {

    /**
     * Kept after onCreate because loadContests, statusOf and the error path in the callback all
     * need it.
     */
    private GeneralHelper helper;
    private LinearLayout listLayout;
    private ProgressBar progressBar;
    private TextView emptyText;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);
        setContentView(R.layout.activity_contest_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(helper.getPreferenceOrDefault(Utility.THEME_COLOR, "#1E88E5")));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.contests));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listLayout = findViewById(R.id.linContestList);
        progressBar = findViewById(R.id.pbContestList);
        emptyText = findViewById(R.id.tvContestListEmpty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the statuses and the list after the user comes back
        // from a contest screen.
        loadContests();
    }

    private void loadContests() {
        // Offline returns before the request, so the progress bar stays hidden and any rows from
        // an earlier load stay on screen beside the message.
        if (!NetworkUtil.isConnected(this)) {
            emptyText.setText(getResources().getString(R.string.internet_err));
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        ApiService2.getInstance(this).callApi(this, "contest_list", new BodyParameterClass(helper), new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                progressBar.setVisibility(View.GONE);
                // Rows are cleared only once a response arrives, so old rows remain during the
                // request and repeated resumes never stack duplicates.
                listLayout.removeAllViews();
                // Rows are added only for status 200 with a contest list present; any other reply
                // shows the API error and leaves the list empty.
                if (response.getStatus() != null && response.getStatus() == 200 && response.getData() != null
                        && response.getData().getContests() != null) {
                    for (ContestInfo contest : response.getData().getContests()) {
                        addRow(contest);
                    }
                } else {
                    helper.showApiError(ContestListActivity.this, ContestListActivity.this, "" + response.getStatus(), response.getMessage());
                }
                // Runs after both branches, so a failed reply also ends with the no-contests text.
                // It is shown only when no row was added.
                emptyText.setText(getResources().getString(R.string.no_contests));
                emptyText.setVisibility(listLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String error) {
                // A transport error replaces the text but does not clear the list, so rows from an
                // earlier load remain.
                progressBar.setVisibility(View.GONE);
                emptyText.setText(error);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }

    private void addRow(final ContestInfo contest) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_contest, listLayout, false);
        TextView nameText = row.findViewById(R.id.tvContestName);
        TextView titleText = row.findViewById(R.id.tvContestTitle);
        TextView statusText = row.findViewById(R.id.tvContestStatus);
        nameText.setText(contest.getContestName());
        // The title can carry HTML markup, which is rendered; a null title shows as empty.
        titleText.setText(contest.getTitle() == null ? "" : Html.fromHtml(contest.getTitle()));
        statusText.setText(statusOf(contest));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is compared ignoring case, and a null or any other type opens the
                // entries screen.
                Class<?> screen = "RESPONSE".equalsIgnoreCase(contest.getContestType())
                        ? ContestResponseActivity.class : ContestFeedPostActivity.class;
                Intent intent = new Intent(ContestListActivity.this, screen);
                intent.putExtra("contestId", contest.getId());
                intent.putExtra("contest_name", contest.getContestName());
                // The start and end values are passed on as the same numeric strings that statusOf
                // parses.
                intent.putExtra("start_milli", contest.getStartMili());
                intent.putExtra("end_milli", contest.getEndMili());
                startActivity(intent);
            }
        });
        listLayout.addView(row);
    }

    /**
     * Start and end are epoch-millisecond strings, and Long.parseLong throws if either is null or
     * not a number. The checks run in order: a start the helper reports as future gives "starts
     * at" with the formatted start, and an end it reports as passed gives "ended on" with the
     * formatted end. Otherwise the helper's time-left text up to the end is used.
     */
    private String statusOf(ContestInfo contest) {
        long start = Long.parseLong(contest.getStartMili());
        long end = Long.parseLong(contest.getEndMili());
        if (helper.isInFuture(start)) {
            return getResources().getString(R.string.starts_at) + " " + helper.formatMillis(contest.getStartMili(), helper.getPreference(Utility.DATE_FORMAT));
        }
        if (helper.hasTimePassed(end)) {
            return getResources().getString(R.string.ended_on) + " " + helper.formatMillis(contest.getEndMili(), helper.getPreference(Utility.DATE_FORMAT));
        }
        return helper.getTimeLeftText(this, end, true);
    }
}
