/*
 * Builds a read-only page from an Exhibitor or a Sponsor passed as a Serializable extra. onCreate
 * copies that object's fields into locals, checking "exhibitor" first so it wins when both extras
 * are present. It then fills the text views through showText, loads the logo with Glide, and
 * attaches a horizontal VideoAdapter and an ExhibitorSponsorAdapter. Each list, together with its
 * heading, is hidden when it has nothing to show.
 */
package com.torritra.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.agenda.ExhibitorSponsorAdapter;
import com.torritra.agenda.VideoAdapter;
import com.torritra.api.ApiClient;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.offline.Exhibitor;
import com.torritra.models.statecall.offline.Product;
import com.torritra.models.statecall.offline.ProductVideo;
import com.torritra.models.statecall.offline.Sponsor;
import com.torritra.models.statecall.offline.WelcomeVideo;
import com.torritra.preview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of an exhibitor ("exhibitor") or a sponsor ("sponsor"), opened from their lists and
 * cards ("cameFrom", "position", "type"): logo, name, category, booth and description, the video
 * strip and the exhibitor's products.
 */
public class SpeakerProfileActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneralHelper helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);
        setContentView(R.layout.activity_speaker_profile);

        // These defaults stay when neither extra is present: an empty page type and id, null
        // texts, no videos and an empty product list.
        String pageType = "";
        String id = "";
        String title = null;
        String category = null;
        String booth = null;
        String description = null;
        // imageUrl stays "" when there is no image name, and that empty value is also passed to
        // VideoAdapter.
        String imageUrl = "";
        List<ProductVideo> productVideos = null;
        List<WelcomeVideo> welcomeVideos = null;
        List<Product> items = new ArrayList<>();
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getSerializableExtra("exhibitor") != null) {
                Exhibitor exhibitor = (Exhibitor) getIntent().getSerializableExtra("exhibitor");
                pageType = "exhibitor";
                id = exhibitor.getId();
                title = exhibitor.getName();
                category = exhibitor.getCategory();
                booth = exhibitor.getBoothNumber();
                description = exhibitor.getDescription();
                if (exhibitor.getProfileImg() != null && !exhibitor.getProfileImg().isEmpty()) {
                    // The URL is the base URL plus "exhibitor/", the event id, "/150/" and the
                    // file name. For example, event "42" and file "logo.png" give BASE_URL +
                    // "exhibitor/42/150/logo.png".
                    imageUrl = ApiClient.BASE_URL + "exhibitor/" + helper.getPreference(Utility.EVENT_ID) + "/150/" + exhibitor.getProfileImg();
                }
                productVideos = exhibitor.getProductVideos();
                welcomeVideos = exhibitor.getWelcomeVideos();
                if (exhibitor.getProductList() != null) {
                    items.addAll(exhibitor.getProductList());
                }
            } else if (getIntent().getSerializableExtra("sponsor") != null) {
                Sponsor sponsor = (Sponsor) getIntent().getSerializableExtra("sponsor");
                pageType = "sponsor";
                id = sponsor.getId();
                title = sponsor.getName();
                category = sponsor.getCategory();
                description = sponsor.getDescription();
                if (sponsor.getImgFileName() != null && !sponsor.getImgFileName().isEmpty()) {
                    imageUrl = ApiClient.BASE_URL + "sponsor/" + helper.getPreference(Utility.EVENT_ID) + "/150/" + sponsor.getImgFileName();
                }
                productVideos = sponsor.getProductVideos();
                welcomeVideos = sponsor.getWelcomeVideos();
            }
        }
        // The fallback title is used for both the toolbar and the page name.
        if (title == null || title.isEmpty()) {
            title = getResources().getString(R.string.speaker_profile);
        }

        helper.setThemedToolbar(this, title);

        ((TextView) findViewById(R.id.tvPageName)).setText(title);
        showText((TextView) findViewById(R.id.tvPageCategory), category);
        showText((TextView) findViewById(R.id.tvPageBooth), booth == null || booth.isEmpty() ? null : getResources().getString(R.string.sections_booth, booth));
        // The description is HTML; fromHtml converts it to plain text so the tags are not
        // displayed.
        showText((TextView) findViewById(R.id.tvPageDescription), description == null ? null : Html.fromHtml(description).toString().trim());

        ImageView logo = findViewById(R.id.ivPageLogo);
        RequestOptions options = new RequestOptions();
        // The placeholder shows while the logo loads and also when loading fails.
        options.placeholder(R.drawable.exhibitor_placeholder);
        options.error(R.drawable.exhibitor_placeholder);
        if (!imageUrl.isEmpty()) {
            Glide.with(this).load(imageUrl).apply(options).into(logo);
        } else {
            logo.setImageResource(R.drawable.exhibitor_placeholder);
        }

        RecyclerView videoList = findViewById(R.id.recyclerPageVideos);
        VideoAdapter videoAdapter = new VideoAdapter(this, this, productVideos, welcomeVideos, pageType, id, imageUrl);
        videoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        videoList.setAdapter(videoAdapter);
        // The video section's visibility comes from the adapter's item count after the adapter is
        // built from both lists, either of which may be null.
        int videoVisibility = videoAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE;
        videoList.setVisibility(videoVisibility);
        findViewById(R.id.tvPageVideosTitle).setVisibility(videoVisibility);

        RecyclerView itemList = findViewById(R.id.recyclerPageItems);
        itemList.setLayoutManager(new LinearLayoutManager(this));
        itemList.setAdapter(new ExhibitorSponsorAdapter(this, this, pageType, id, title, items));
        int itemVisibility = items.isEmpty() ? View.GONE : View.VISIBLE;
        itemList.setVisibility(itemVisibility);
        findViewById(R.id.tvPageItemsTitle).setVisibility(itemVisibility);
    }

    /**
     * A null or blank text hides the view. Otherwise the trimmed text is shown, for example "
     * Gold " shows as "Gold". The view is made visible explicitly, so the result does not depend
     * on the layout's default.
     */
    private static void showText(TextView view, String text) {
        if (text == null || text.trim().isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text.trim());
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
