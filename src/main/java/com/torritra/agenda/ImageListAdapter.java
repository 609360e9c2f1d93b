/*
 * Fills a RecyclerView with one thumbnail per ListCustomSection, plus one loader row at index
 * sections.size() while loaderVisible is true. Glide loads each thumbnail from a URL made of the
 * base URL, the folder, the stored organiser id, a fixed size segment and the section's file name.
 * selectedPosition is the shared state: setSelectedPosition rebinds the old and new rows, and a
 * tap both moves it and passes the tapped index to the static CustomSectionFragment.imageCallback.
 * Nothing reloads on its own; the caller appends sections and toggles the loader.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.api.ApiClient;
import com.torritra.fragment.CustomSectionFragment;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.offline.ListCustomSection;
import com.torritra.preview.R;

import java.util.List;

/**
 * The thumbnails under the image viewer of a custom section ("image_list"); the picture shown is
 * outlined, and a tapped one is shown through CustomSectionFragment.imageCallback. While the next
 * page loads, a loader ends the row.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {

    /**
     * Told which thumbnail was tapped.
     */
    public interface OnImageSelectedListener {
        /**
         * index is the tapped adapter position, which is also its index in sections because the
         * loader row can only follow them.
         */
        void onImageSelected(int index);
    }

    /**
     * IMAGE covers every position inside sections, and LOADER the single position just past its
     * end.
     */
    private static final int IMAGE = 0;
    private static final int LOADER = 1;

    private final Activity activity;
    private final Context context;
    // The server folder of the pictures, e.g. "custom_image".
    private final String folder;
    /**
     * Only "image_list", in any case, turns on the selection outline; with any other type every
     * thumbnail is bound unselected.
     */
    private String listType;
    /**
     * The caller's list, held by reference, so sections the caller appends are seen after the
     * caller notifies the adapter.
     */
    private final List<ListCustomSection> sections;
    private final GeneralHelper helper;
    /**
     * Starts at 0, so the first thumbnail is outlined before any tap.
     */
    private int selectedPosition = 0;
    public boolean loaderVisible = false;

    public ImageListAdapter(Activity activity, Context context, String folder, String listType, List<ListCustomSection> sections) {
        this.activity = activity;
        this.context = context;
        this.folder = folder;
        this.listType = listType;
        this.sections = sections;
        this.helper = new GeneralHelper(context);
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    /**
     * Both rows are notified so the outline moves: going from 2 to 5 rebinds rows 2 and 5.
     */
    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    /**
     * Neither this method nor hideLoader checks the flag, so call it only while the loader is
     * hidden; the count grows by one row at most.
     */
    public void showLoader() {
        loaderVisible = true;
        notifyItemInserted(sections.size());
    }

    /**
     * sections.size() is the loader's index only while sections has not grown, so call this before
     * the caller appends the next page.
     */
    public void hideLoader() {
        loaderVisible = false;
        notifyItemRemoved(sections.size());
    }

    @Override
    public int getItemCount() {
        return sections.size() + (loaderVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 sections and the loader shown, positions 0 to 3 are images and position 4 is the
        // loader.
        return position >= sections.size() ? LOADER : IMAGE;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == LOADER ? R.layout.layout_horizontal_item_loader : R.layout.item_image_thumbnail;
        return new ImageViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, int position) {
        // The loader takes the theme colour when one is stored; otherwise the progress bar keeps
        // its colour from the layout.
        if (getItemViewType(position) == LOADER) {
            String loaderColor = helper.getPreference(Utility.THEME_COLOR);
            if (loaderColor != null && !loaderColor.isEmpty()) {
                holder.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(loaderColor), PorterDuff.Mode.SRC_IN);
            }
            return;
        }
        ListCustomSection section = sections.get(position);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.section_image_placeholde_square);
        options.error(R.drawable.section_image_placeholde_square);
        // A null or empty file name skips Glide and sets the placeholder directly.
        if (section.getImgFileName() != null && !section.getImgFileName().isEmpty()) {
            // With folder "custom_image", organiser id "12" and file "a.jpg", the URL is BASE_URL
            // + "custom_image/12/300/a.jpg".
            Glide.with(context).load(ApiClient.BASE_URL + folder + "/" + helper.getPreference(Utility.ORGANISER_ID) + "/" + 300 + "/" + section.getImgFileName())
                    .apply(options).into(holder.thumbnail);
        } else {
            holder.thumbnail.setImageResource(R.drawable.section_image_placeholde_square);
        }
        // In the image list the picture shown is outlined in the event's colour.
        boolean selected = listType.equalsIgnoreCase("image_list") && position == selectedPosition;
        holder.thumbnail.setSelected(selected);
        // The background is set on every bind, selected or not, so a recycled row does not keep an
        // old outline; with no theme colour stored, even the selected row stays transparent.
        String themeColor = helper.getPreference(Utility.THEME_COLOR);
        boolean hasThemeColor = themeColor != null && !themeColor.isEmpty();
        holder.itemView.setBackgroundColor(selected && hasThemeColor ? Color.parseColor(themeColor) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens rather than taken from the bind, so
                // it stays correct after rows are inserted or removed.
                setSelectedPosition(holder.getAdapterPosition());
                // The outline moves even when no callback is registered.
                if (CustomSectionFragment.imageCallback != null) {
                    CustomSectionFragment.imageCallback.onImageSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Serves both view types: each bind path uses only the field that matches the row's layout.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ProgressBar progressBar;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivThumbnail);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
