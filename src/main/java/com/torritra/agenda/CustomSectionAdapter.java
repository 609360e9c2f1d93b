/*
 * Lists a custom section's items, with a loader row at the end while the next page is fetched. The
 * list belongs to the caller. addLoadingFooter appends an empty ListCustomSection and sets
 * isLoadingAdded, getItemViewType then treats the last position as LOADER, and removeLoadingFooter
 * takes the empty item out again. Only the last position can be the loader, so the footer has to
 * be removed before the next page is appended. Binding chooses between whole logos and cropped
 * pictures, and decides whether to show a description, from sectionTypeId.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.api.ApiClient;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.offline.ListCustomSection;
import com.torritra.preview.R;

import java.util.List;

/**
 * The items of a custom section: with logos (type 2) a logo and a name, in the list types (3, 4
 * and 5) also the item's description. While a page loads, an empty item at the end stands for the
 * loading footer.
 */
public class CustomSectionAdapter extends RecyclerView.Adapter<CustomSectionAdapter.SectionViewHolder> {

    /**
     * These are the view types: ROW for a real item and LOADER for the footer.
     */
    private static final int ROW = 0;
    private static final int LOADER = 1;

    private final Context context;
    private final int sectionTypeId;
    private final List<ListCustomSection> items;
    private final GeneralHelper helper;
    /**
     * True from addLoadingFooter until removeLoadingFooter; getItemViewType reads it.
     */
    public boolean isLoadingAdded = false;

    /**
     * The items of the custom section with logos sectionId, as SponsorListFragment lists them.
     */
    public CustomSectionAdapter(Activity activity, View rootLayout, Context context, List<ListCustomSection> items, int sectionId) {
        this(activity, rootLayout, context, 2, items);
    }

    public CustomSectionAdapter(Activity activity, View rootLayout, Context context, int sectionTypeId, List<ListCustomSection> items) {
        this.context = context;
        this.sectionTypeId = sectionTypeId;
        // Held by reference: the footer and the caller's page loads both change this same list.
        this.items = items;
        this.helper = new GeneralHelper(context);
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The footer is a new ListCustomSection with no id; removeLoadingFooter recognises it by
        // that null id.
        items.add(new ListCustomSection());
        notifyItemInserted(items.size() - 1);
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = items.size() - 1;
        // Removes only when the last item has a null id, so calling without a footer leaves real
        // items alone. On an empty list the position is -1 and nothing happens.
        if (position >= 0 && items.get(position).getId() == null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 real items plus the footer, only position 10 is LOADER, and only while the flag
        // is set.
        return (isLoadingAdded && position == items.size() - 1) ? LOADER : ROW;
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == LOADER ? R.layout.layout_bottom_loader : R.layout.single_layout_custom_section;
        return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
        if (getItemViewType(position) == LOADER) {
            // Tints the spinner with the THEME_COLOR preference, which must be a string that
            // Color.parseColor accepts.
            holder.loadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);
            return;
        }
        ListCustomSection item = items.get(position);
        // Names may hold HTML markup, which Html.fromHtml renders; a null name shows empty.
        holder.nameText.setText(item.getName() != null ? Html.fromHtml(item.getName().trim()) : "");

        // Logos show whole; the list types crop a picture.
        holder.itemImage.setScaleType(sectionTypeId == 2 ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.section_image_placeholde_square);
        options.error(R.drawable.section_image_placeholde_square);
        if (item.getImgFileName() != null && !item.getImgFileName().isEmpty()) {
            // The image URL is BASE_URL + "custom_image/" + the ORGANISER_ID preference + "/300/"
            // + the file name. Without a file name, the placeholder is set directly so a recycled
            // row drops its old picture.
            Glide.with(context).load(ApiClient.BASE_URL + "custom_image/" + helper.getPreference(Utility.ORGANISER_ID) + "/" + 300 + "/" + item.getImgFileName())
                    .apply(options).into(holder.itemImage);
        } else {
            holder.itemImage.setImageResource(R.drawable.section_image_placeholde_square);
        }

        // Type 2 never shows a description. Other types show it as plain text, with the HTML
        // rendered, its styling dropped by toString and the result trimmed. When there is none,
        // the view is hidden so it takes no space.
        if (sectionTypeId != 2 && item.getDescription() != null && !item.getDescription().trim().isEmpty()) {
            holder.descriptionText.setText(Html.fromHtml(item.getDescription().trim()).toString().trim());
            holder.descriptionText.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionText.setText("");
            holder.descriptionText.setVisibility(View.GONE);
        }
    }

    /**
     * Both layouts share this holder, and each bind path reads only the views of its own layout.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImage;
        TextView nameText, descriptionText;
        ProgressBar loadingProgress;

        public SectionViewHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.ivCustomSectionImage);
            nameText = itemView.findViewById(R.id.tvCustomSectionName);
            descriptionText = itemView.findViewById(R.id.tvCustomSectionDescription);
            loadingProgress = itemView.findViewById(R.id.progressBar);
        }
    }
}
