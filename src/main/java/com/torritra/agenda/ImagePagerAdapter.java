/*
 * Supplies ViewPager pages, each inflated from item_image_pager with an image and a two-level
 * circular progress ring. Each public constructor sets one of two lists, either plain file names
 * or ListCustomSection entries; when sections is set it decides both getCount and getImageUrl. For
 * each page, getImageUrl turns the entry into a full URL according to cameFrom, and ImageDisplayer
 * loads it with the shared RequestOptions. A page with no file name hides its ring and shows the
 * placeholder.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.api.ApiClient;
import com.torritra.application.ImageDisplayer;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.TwoLevelCircularProgressBar;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.offline.ListCustomSection;
import com.torritra.preview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of zoomable images: the image files of a feed post or an exhibitor's products (by file
 * name), or the images of the custom sections. cameFrom tells where the files live on the server.
 */
public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Passed on to ImageDisplayer together with context for every page.
     */
    private Activity activity;
    private Context context;
    /**
     * Never null after construction: a null cameFrom becomes "", which leads to the feed URL.
     */
    private String cameFrom;
    private List<String> imageNames;
    private List<ListCustomSection> sections;
    private GeneralHelper helper;
    private RequestOptions requestOptions;

    /**
     * The two overloads differ only in their list type, so a bare null list argument does not
     * compile as ambiguous.
     */
    public ImagePagerAdapter(Activity activity, Context context, String cameFrom, ArrayList<String> imageNames) {
        this(activity, context, cameFrom);
        this.imageNames = imageNames;
    }

    public ImagePagerAdapter(Activity activity, Context context, String cameFrom, List<ListCustomSection> sections) {
        this(activity, context, cameFrom);
        this.sections = sections;
    }

    private ImagePagerAdapter(Activity activity, Context context, String cameFrom) {
        this.activity = activity;
        // A null context falls back to the activity, and the helper is built from whichever one is
        // used.
        this.context = context != null ? context : activity;
        this.cameFrom = cameFrom == null ? "" : cameFrom;
        this.helper = new GeneralHelper(this.context);
        // One RequestOptions is reused by every page: a failed load shows the square placeholder,
        // and loads are requested at high priority.
        this.requestOptions = new RequestOptions()
                .error(R.drawable.section_image_placeholde_square)
                .priority(Priority.HIGH);
    }

    @Override
    public int getCount() {
        if (sections != null) {
            return sections.size();
        }
        // With neither list set the pager has no pages.
        return imageNames == null ? 0 : imageNames.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_image_pager, container, false);
        ImageView imageView = page.findViewById(R.id.imagePagerImage);
        TwoLevelCircularProgressBar progressBar = page.findViewById(R.id.imagePagerProgress);
        // Both ring levels are set before the load starts: the first to 0, the second to 100.
        progressBar.setProgressValue(0);
        progressBar.setProgressValue2(100);
        try {
            progressBar.setProgressColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        } catch (IllegalArgumentException e) {
            // No theme colour stored yet: the ring keeps its default colour.
        }
        String url = getImageUrl(position);
        if (url.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.section_image_placeholde_square);
        } else {
            new ImageDisplayer(imageView, progressBar).display(url, requestOptions, activity, context);
        }
        // The page view is both added to the container and returned as the key, which
        // isViewFromObject matches by identity and destroyItem removes.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The lists are the callers' own and change under the adapter: rebuild every page.
        return POSITION_NONE;
    }

    /**
     * The full URL of the image on page position, or "" when it has no file name. A name that is
     * already a URL is used as it is.
     */
    private String getImageUrl(int position) {
        String name;
        if (sections != null) {
            // A position past the end of the list gives no name, so it shows the placeholder
            // instead of throwing.
            ListCustomSection section = position < sections.size() ? sections.get(position) : null;
            name = section == null ? null : section.getImgFileName();
        } else {
            name = imageNames != null && position < imageNames.size() ? imageNames.get(position) : null;
        }
        if (name == null || name.trim().isEmpty()) {
            return "";
        }
        // An absolute http or https name is returned before cameFrom is looked at.
        if (name.startsWith("http://") || name.startsWith("https://")) {
            return name;
        }
        // cameFrom is matched ignoring case. With exhibitor folder "f1" and name "p.png", the URL
        // is BASE_URL + "exhibitor/products/f1/400/p.png"; custom_image uses the organiser id and
        // size 300 instead.
        if (cameFrom.equalsIgnoreCase("exhibitorProfile")) {
            return ApiClient.BASE_URL + "exhibitor/products/" + helper.getPreference(Utility.EXHIBITOR_FOLDER) + "/" + 400 + "/" + name;
        }
        if (cameFrom.equalsIgnoreCase("custom_image")) {
            return ApiClient.BASE_URL + "custom_image/" + helper.getPreference(Utility.ORGANISER_ID) + "/" + 300 + "/" + name;
        }
        // Any other cameFrom, "" included, builds a feed URL with no size segment: BASE_URL +
        // "feed/" + feed folder + "/" + name.
        return ApiClient.BASE_URL + "feed/" + helper.getPreference(Utility.FEED_FOLDER) + "/" + name;
    }
}
