/*
 * Feeds a ViewPager with one page per picture in the caller's list, plus a loader page while
 * loaderVisible is set. showLoader and hideLoader flip that flag and call notifyDataSetChanged.
 * Because getItemPosition returns POSITION_NONE, the pager then rebuilds every page, so new
 * pictures and the loader appear or disappear at once. Pages are plain Views: instantiateItem
 * inflates and adds them, isViewFromObject compares by identity and destroyItem removes them.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.api.ApiClient;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.offline.ListCustomSection;
import com.torritra.preview.R;

import java.util.List;

/**
 * The pictures of a photo custom section (type 8), one card per page with its name. A tapped card
 * opens the viewer through the listener. While the next page loads, a last page shows a loader.
 */
public class CustomSectionPagerAdapter extends PagerAdapter {

    /**
     * Told which picture was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final OnItemClickListener listener;
    private final Activity activity;
    private final Context context;
    private final List<ListCustomSection> sections;
    private final GeneralHelper helper;
    /**
     * Adds one page after the last picture; getCount and instantiateItem both read it.
     */
    public boolean loaderVisible = false;

    public CustomSectionPagerAdapter(OnItemClickListener listener, Activity activity, Context context, List<ListCustomSection> sections) {
        this.listener = listener;
        this.activity = activity;
        this.context = context;
        this.sections = sections;
        this.helper = new GeneralHelper(context);
    }

    public void showLoader() {
        loaderVisible = true;
        notifyDataSetChanged();
    }

    public void hideLoader() {
        loaderVisible = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With 5 pictures and the loader shown, the count is 6 and position 5 is the loader page.
        return sections.size() + (loaderVisible ? 1 : 0);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page View itself as its key, so comparing identity is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View page;
        // Any position past the end of the list gets the loader page.
        if (position >= sections.size()) {
            page = LayoutInflater.from(activity).inflate(R.layout.layout_bottom_loader, container, false);
            ProgressBar progressBar = page.findViewById(R.id.progressBar);
            // The spinner takes the THEME_COLOR preference, which must be a string that
            // Color.parseColor accepts.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);
        } else {
            page = LayoutInflater.from(activity).inflate(R.layout.item_custom_section_page, container, false);
            ImageView image = page.findViewById(R.id.ivSectionPageImage);
            TextView name = page.findViewById(R.id.tvSectionPageName);
            ListCustomSection section = sections.get(position);
            // The name's HTML is rendered as is, without trimming; a null name shows empty.
            name.setText(section.getName() != null ? Html.fromHtml(section.getName()) : "");
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.section_image_placeholde_wide);
            options.error(R.drawable.section_image_placeholde_wide);
            if (section.getImgFileName() != null && !section.getImgFileName().isEmpty()) {
                // The picture URL is BASE_URL + "custom_image/" + the ORGANISER_ID preference +
                // "/300/" + the file name. Without a file name, the wide placeholder is set
                // directly.
                Glide.with(context).load(ApiClient.BASE_URL + "custom_image/" + helper.getPreference(Utility.ORGANISER_ID) + "/" + 300 + "/" + section.getImgFileName())
                        .apply(options).into(image);
            } else {
                image.setImageResource(R.drawable.section_image_placeholde_wide);
            }
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured when the page is built. Every change rebuilds all
                    // pages, so the captured position stays in step with the list.
                    listener.onItemClick(position);
                }
            });
        }
        // Under the PagerAdapter contract, instantiateItem itself must add the page to the
        // container.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key is the page View returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The list is the fragment's own and grows page by page: rebuild every page.
        return POSITION_NONE;
    }
}
