/*
 * Shows a feed post's detail screen. It builds the action-bar menu from the post's owner and type,
 * sends menu picks to the delete, pin, report and share handlers, and reapplies the locale each
 * time the screen resumes. A nested background task loads poll results and attaches them to the
 * Feed. It then redraws the poll on the main thread and passes the updated Feed to every
 * registered feed listener. The menu code calls methods on ownerId, contestTitle and generalHelper
 * directly, so these are expected to be assigned before the menu is created.
 */
package com.torritra.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.torritra.fragment.FeedFilterFragment;
import com.torritra.fragment.feed.AllFeedFragment;
import com.torritra.fragment.feed.FeedHomeFragment;
import com.torritra.listener.CommentListener;
import com.torritra.listener.ActivityCallback;
import com.torritra.helper.CircularImageView;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.TwoLevelCircularProgressBar;
import com.torritra.helper.Utility;
import com.torritra.helper.LocaleHelper;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.PollResult;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryFeedPostInfoActivity extends AppCompatActivity implements ActivityCallback, CommentListener {

    private RadioGroup pollRadioGroup;
    private LinearLayout pollOptionsLayout;
    private Activity activity;
    private View bottomDivider;
    /**
     * Read by PollResultLoader.onPostExecute and passed to the option renderers, so it must
     * reflect the user's vote before the loader finishes.
     */
    boolean hasVoted=false;
    private String postType="";
    private int pageIndex;
    private String commentDraft="";
    private String feedKey, ownerId;
    private String feedId;
    private TwoLevelCircularProgressBar outerProgressBar;
    private CircularImageView profileImage;
    private TextView commentCountText;
    private String contestTitle;
    private GeneralHelper generalHelper;
    private boolean actionInProgress;
    private String entryId;
    private String pollStatusText;
    private TextView descriptionText2;
    private TextView dateText;



    /**
     * Returning false suppresses the whole menu. Report and pin are always hidden here. A post
     * passes the first check if the current user owns it or if it is a VIDEO post. For example,
     * another user's VIDEO post gets share and delete, while the owner's TEXT post gets delete
     * only.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feed_detail, menu);

        MenuItem d = menu.findItem(R.id.action_delete);
        MenuItem r = menu.findItem(R.id.action_report);
        MenuItem pn = menu.findItem(R.id.action_pin_post);
        MenuItem shareBtn = menu.findItem(R.id.action_share);

        r.setVisible(false);
        pn.setVisible(false);

        if (ownerId.equalsIgnoreCase(generalHelper.getPreference(Utility.KEY_USER_ID))||postType.equalsIgnoreCase("VIDEO")){
            if(postType.equalsIgnoreCase("VIDEO")){
                shareBtn.setVisible(true);
            }else {
                shareBtn.setVisible(false);
            }

            // Once the contest title reads ENDED, no menu is shown at all, even for the owner.
            if (contestTitle.equalsIgnoreCase("ENDED")) {
                return false;
            }
            d.setVisible(true);
        }else {
            return false;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown ids do nothing, and every branch still falls through to the superclass result.
        switch (item.getItemId()){
            case R.id.action_delete:
                showDeleteDialog();
                break;

            case R.id.action_pin_post:
                pinPost(feedId, feedKey);
                break;

            case R.id.action_report:
                showReportDialog();
                break;

            case R.id.action_share:
                shareFeed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so the LocaleHelper setting is applied each
        // time the screen comes back to the foreground.
        LocaleHelper.applyLocale(this);
    }

    /**
     * The execute arguments are ignored. All inputs come from the constructor, and the position is
     * only forwarded to the renderers and listeners.
     */
    class PollResultLoader extends AsyncTask<String, String, String> {

        private String baseUrl;
        private String authToken;
        private String eventId;
        private Feed feed;
        private int position;

        public PollResultLoader(String baseUrl, String authToken, String eventId, Feed feed, int position) {
            this.baseUrl = baseUrl;
            this.authToken = authToken;
            this.eventId = eventId;
            this.feed = feed;
            this.position = position;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread. An empty response skips parsing and is still handed on to
            // onPostExecute.
            String response = postPollVote(baseUrl, authToken, eventId);
            if (!response.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(response);

                    if (json.has("status")) {
                        json.getString("status");
                        // The status is compared as the text "200". Any other value leaves the
                        // feed's poll results as they were.
                        if (json.getString("status").equalsIgnoreCase("200")) {
                            if (json.has("data")) {
                                JSONObject data = json.getJSONObject("data");

                                // Keep only the results of options this feed actually has
                                List<PollResult> pollResults = new ArrayList<>();
                                // Each of the feed's own option ids is looked up as a key in data.
                                // For example, options A, B and C against data holding A and C
                                // give two results in option order. Extra keys in data are
                                // ignored. If nothing matches, an empty list replaces any earlier
                                // results.
                                for (int i = 0; i < feed.getOption().size(); i++) {
                                    if (data.has(feed.getOption().get(i).getId())) {
                                        PollResult pollResult = new PollResult();
                                        pollResult.setId(feed.getOption().get(i).getId());
                                        pollResult.setValue(data.getString(feed.getOption().get(i).getId()));
                                        pollResults.add(pollResult);
                                    }
                                }

                                feed.setPollResult(pollResults);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, and the poll is still redrawn afterwards
                    // with whatever results the feed already held.
                    e.printStackTrace();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // Only RADIO polls use the radio group. Every other poll type uses the linear layout,
            // so exactly one of the two views is visible.
            if (feed.getPollType().equalsIgnoreCase("RADIO")) {
                pollOptionsLayout.setVisibility(View.GONE);
                pollRadioGroup.setVisibility(View.VISIBLE);
                showPollOptions(feed, pollRadioGroup, hasVoted, position);


            } else {
                pollOptionsLayout.setVisibility(View.VISIBLE);
                pollRadioGroup.setVisibility(View.GONE);
                addPollOptions(feed, pollOptionsLayout, hasVoted, position);
            }
            // These listeners are static on the fragments and stay null when no screen has
            // registered them. Each registered listener gets the same position and Feed.
            if (FeedHomeFragment.feedUpdateListener!=null){
                FeedHomeFragment.feedUpdateListener.onFeedUpdated(position,feed);
            }

            if (AllFeedFragment.feedUpdateListener!=null){
                AllFeedFragment.feedUpdateListener.onFeedUpdated(position,feed);
            }

            // Every filter item that has a listener is notified, so all filtered lists update the
            // same entry.
            if (FeedFilterFragment.feedItems != null && FeedFilterFragment.feedItems.size() > 0) {
                for (int i = 0; i < FeedFilterFragment.feedItems.size(); i++) {
                    if (FeedFilterFragment.feedItems.get(i).feedUpdateListener != null) {
                        FeedFilterFragment.feedItems.get(i).feedUpdateListener.onFeedUpdated(position, feed);
                    }
                }
            }
        }
    }

}
