/*
 * Shows the people who liked one post. onCreate reads "title" and "feedId", sets up the toolbar
 * and sends one "feed_like_list" request with the feed id added to the common body. Each person
 * returned becomes one inflated TextView row holding the first and last name. The empty text shows
 * when no row was added or the call failed. The list is fetched once per creation, with no reload
 * on resume.
 */
package com.torritra.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;
import com.torritra.reponsemodels.LikedBy;
import com.torritra.reponsemodels.MainResponse;

/**
 * The people who liked a contest or one of its entries ("feedId"), under "title" or "Likes".
 */
public class FeedLikeListActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final because the API callback uses it for the error dialog.
        final GeneralHelper helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);
        setContentView(R.layout.activity_feed_like_list);

        Bundle extras = getIntent().getExtras();
        // Without extras the title falls back to the likes string and an empty feedId is still
        // sent.
        String title = extras != null ? extras.getString("title", "") : "";
        String feedId = extras != null ? extras.getString("feedId", "") : "";

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(helper.getPreferenceOrDefault(Utility.THEME_COLOR, "#1E88E5")));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title.isEmpty() ? getResources().getString(R.string.likes) : title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final LinearLayout listLayout = findViewById(R.id.linLikeList);
        final ProgressBar progressBar = findViewById(R.id.pbLikeList);
        final TextView emptyText = findViewById(R.id.tvLikeListEmpty);
        BodyParameterClass body = new BodyParameterClass(helper);
        // The body carries the helper's common parameters plus this feed id.
        body.feedId = feedId;
        ApiService2.getInstance(this).callApi(this, "feed_like_list", body, new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                // The progress bar is hidden on both the success and the error path.
                progressBar.setVisibility(View.GONE);
                // Rows are added only for status 200 with a liked-by list present; any other reply
                // shows the API error instead.
                if (response.getStatus() != null && response.getStatus() == 200 && response.getData() != null
                        && response.getData().getLikedBy() != null) {
                    for (LikedBy person : response.getData().getLikedBy()) {
                        // The item_like layout's root is cast to TextView, so each row is that one
                        // view.
                        TextView row = (TextView) LayoutInflater.from(FeedLikeListActivity.this).inflate(R.layout.item_like, listLayout, false);
                        // Null name parts become empty and trim drops the spare space, so a first
                        // name "A" with no last name shows "A".
                        row.setText(((person.getFirstName() == null ? "" : person.getFirstName()) + " "
                                + (person.getLastName() == null ? "" : person.getLastName())).trim());
                        listLayout.addView(row);
                    }
                } else {
                    helper.showApiError(FeedLikeListActivity.this, FeedLikeListActivity.this, "" + response.getStatus(), response.getMessage());
                }
                // Shown when no row was added, whether the list came back empty or the reply was
                // an error.
                emptyText.setVisibility(listLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                // A transport error replaces the empty text with the error message.
                emptyText.setText(error);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }
}
