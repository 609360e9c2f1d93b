/*
 * Shows speaker categories as checkable rows for a filter, with an optional progress footer for
 * paging. The shared categories list holds the rows; while loading is true its last element is a
 * placeholder SpeakerCategory drawn with the loader layout, and showLoadingFooter and
 * hideLoadingFooter add and remove that element. selectedIds is only read, to set each check mark
 * when a row is bound. Each toggle goes to the FilterListener with the category id, so the caller
 * keeps that list in step.
 */
package com.torritra.agenda;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.offline.SpeakerCategory;
import com.torritra.preview.R;

import java.util.List;

/**
 * The speaker categories as filter chips: a category is picked when its id is in selectedIds, and
 * a tap tells the listener, which keeps that list. While a page loads, an empty category at the
 * end stands for the loading footer.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * Told when a category is picked or dropped, by its id.
     */
    public interface FilterListener {
        /**
         * value is the category's id and isSelected its new checked state.
         */
        void onFilterToggled(String value, boolean isSelected);
    }

    private static final int CHIP = 0;
    private static final int LOADER = 1;

    private final FilterListener listener;
    private final Context context;
    private final List<SpeakerCategory> categories;
    private final List<String> selectedIds;
    private final GeneralHelper helper;
    /**
     * True only between showLoadingFooter and hideLoadingFooter; getItemViewType uses it to treat
     * the last row as the footer.
     */
    public boolean loading = false;

    public CategoryAdapter(FilterListener listener, Context context, List<SpeakerCategory> categories, List<String> selectedIds) {
        this.listener = listener;
        this.context = context;
        this.categories = categories;
        this.selectedIds = selectedIds;
        this.helper = new GeneralHelper(context);
    }

    public void showLoadingFooter() {
        loading = true;
        // hideLoadingFooter recognises this element by its null id.
        categories.add(new SpeakerCategory());
        notifyItemInserted(categories.size() - 1);
    }

    public void hideLoadingFooter() {
        loading = false;
        int position = categories.size() - 1;
        // The last element is removed only if it has no id, so a call with no footer in place
        // leaves real categories alone; on an empty list the position is -1 and nothing happens.
        if (position >= 0 && categories.get(position).getId() == null) {
            categories.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With loading set and 5 elements, position 4 is the footer; with loading false every row
        // is a chip.
        return (loading && position == categories.size() - 1) ? LOADER : CHIP;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == LOADER ? R.layout.layout_bottom_loader : R.layout.single_item_speaker_category;
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryViewHolder holder, int position) {
        // Parsed on every bind from the stored theme colour and used both for the spinner and for
        // the check box tint.
        int themeColor = Color.parseColor(helper.getPreference(Utility.THEME_COLOR));
        if (getItemViewType(position) == LOADER) {
            holder.progressBar.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
            return;
        }
        final SpeakerCategory category = categories.get(position);
        // The old listener is cleared before setChecked, so restoring a recycled row's state does
        // not fire a toggle for the wrong category.
        holder.chip.setOnCheckedChangeListener(null);
        holder.chip.setText(category.getCategoryName() != null ? category.getCategoryName() : "");
        // The checked state comes only from selectedIds, so after a scroll a row shows what the
        // listener's list holds.
        holder.chip.setChecked(selectedIds.contains(category.getId()));
        CompoundButtonCompat.setButtonTintList(holder.chip, ColorStateList.valueOf(themeColor));
        String count = category.getSpeakerCount();
        holder.countText.setText(count == null ? "" : helper.localizeDigits(count));
        holder.chip.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton button, boolean isChecked) {
                // category is the one bound here; rebinding the holder replaces this listener.
                listener.onFilterToggled(category.getId(), isChecked);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the row toggles the box, which in turn runs the check listener
                // above.
                holder.chip.toggle();
            }
        });
    }

    /**
     * Serves both layouts. Views absent from the inflated layout come back null from findViewById,
     * and only the views of the row's own type are used.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        CheckBox chip;
        TextView countText;
        ProgressBar progressBar;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            chip = itemView.findViewById(R.id.cbCategory);
            countText = itemView.findViewById(R.id.tvCategoryCount);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
