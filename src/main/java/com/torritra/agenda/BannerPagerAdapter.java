/*
 * Pages the event's banner images for a ViewPager. Each page is a fresh full-size ImageView made
 * in instantiateItem; it is added to the container and returned as the page's key, so
 * isViewFromObject only compares identity and destroyItem removes that same view. A banner with a
 * file name is fetched with Glide from the server's event_banner folder for the stored event id,
 * with the placeholder shown while loading and on failure. A banner without a file name gets the
 * placeholder directly.
 */
package com.torritra.agenda;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.api.ApiClient;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.EventBanner;
import com.torritra.preview.R;

import java.util.List;

/**
 * The event info's banners, one page each, loaded from the event's banner folder.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<EventBanner> banners;
    private final GeneralHelper helper;

    public BannerPagerAdapter(Context context, List<EventBanner> banners) {
        this.context = context;
        this.banners = banners;
        this.helper = new GeneralHelper(context);
    }

    @Override
    public int getCount() {
        // A null list counts as no pages rather than failing.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the ImageView itself as the page object, so identity is the
        // whole test.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView bannerImage = new ImageView(context);
        bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bannerImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.placeholder_event_info_banner);
        options.error(R.drawable.placeholder_event_info_banner);

        // The URL is BASE_URL, then "event_banner/", the stored event id, "/" and the file name;
        // for event id 12 and file a.jpg it ends in "event_banner/12/a.jpg".
        String fileName = banners.get(position).getImgFileName();
        if (fileName != null && !fileName.isEmpty()) {
            Glide.with(context)
                    .load(ApiClient.BASE_URL + "event_banner/" + helper.getPreference(Utility.EVENT_ID) + "/" + fileName)
                    .apply(options)
                    .into(bannerImage);
        } else {
            bannerImage.setImageResource(R.drawable.placeholder_event_info_banner);
        }
        container.addView(bannerImage);
        return bannerImage;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the ImageView returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }
}
