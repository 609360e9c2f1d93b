/*
 * Shows a searchable list of strings in which one value can be picked. Each row position maps
 * through shownIndices to an index in items. The Filter rebuilds that mapping and then publishes
 * it, and each tap reads the mapping again at the moment of the tap. The chosen value lives only
 * in the static DropDownItemSelectionActivity.selectedValue, so ticks are recomputed from it on
 * every bind. The noResultLayout and doneButton views are refreshed on construction, after each
 * filter and after each tap, and either view may be null.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.activity.DropDownItemSelectionActivity;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.preview.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The values of DropDownItemSelectionActivity, narrowed by its search box. A tap stores the value
 * in DropDownItemSelectionActivity.selectedValue, which the screen's Done button reports; the row
 * holding that value (or its id, when the caller seeded the selection with an id) is ticked.
 * Done can be pressed once a value is chosen, and the empty view shows when the search matches
 * nothing.
 */
public class DropDownAdapter extends RecyclerView.Adapter<DropDownAdapter.DropDownViewHolder> implements Filterable {

    private Activity activity;
    private Context context;
    private LinearLayout noResultLayout;
    private Button doneButton;
    private List<String> items;
    /**
     * Parallel to items by index and may be shorter; isSelected checks the bounds before reading
     * it.
     */
    private List<String> itemIds;
    /**
     * Indices into items of the rows shown for the current search.
     */
    private List<Integer> shownIndices = new ArrayList<>();
    private GeneralHelper helper;
    /**
     * Resolved once in the constructor and reused for the tick tint and the selected text colour.
     */
    private int themeColor;

    public DropDownAdapter(Activity activity, Context context, LinearLayout noResultLayout, Button doneButton,
                           ArrayList<String> items, ArrayList<String> itemIds, String cameFrom) {
        this.activity = activity;
        this.context = context;
        this.noResultLayout = noResultLayout;
        this.doneButton = doneButton;
        // Null lists become empty ones so size(), get() and the filter loop need no null checks
        // later.
        this.items = items != null ? items : new ArrayList<String>();
        this.itemIds = itemIds != null ? itemIds : new ArrayList<String>();
        this.helper = new GeneralHelper(context);
        // Color.parseColor throws on a missing or malformed preference, and the broad catch sends
        // both cases to the accent colour.
        try {
            this.themeColor = Color.parseColor(helper.getPreference(Utility.THEME_COLOR));
        } catch (Exception e) {
            this.themeColor = ContextCompat.getColor(context, R.color.accent);
        }
        // Starts with every row shown in order, e.g. three items give shownIndices [0, 1, 2].
        for (int i = 0; i < this.items.size(); i++) {
            shownIndices.add(i);
        }
        // Sets both views before any search or tap, so an empty list shows the no-result view at
        // once and Done starts disabled unless a value is already stored.
        updateEmptyView();
        updateDoneButton();
    }

    @Override
    public DropDownViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drop_down, parent, false);
        DropDownViewHolder holder = new DropDownViewHolder(view);
        // The typeface and tint are the same for every row, so they are set once per holder rather
        // than on each bind.
        holder.valueText.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));
        holder.checkIcon.setColorFilter(themeColor);
        return holder;
    }

    @Override
    public void onBindViewHolder(final DropDownViewHolder holder, int position) {
        // Position counts filtered rows. With ["Apple", "Pear", "Grape"] and query "ap",
        // shownIndices is [0, 2], so position 1 shows "Grape".
        int index = shownIndices.get(position);
        holder.valueText.setText(items.get(index));
        boolean selected = isSelected(index);
        holder.checkIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.valueText.setTextColor(selected ? themeColor : ContextCompat.getColor(context, R.color.textPrimaryDark));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, because filtering may have moved the
                // row since it was bound; NO_POSITION means the row is leaving the list.
                int picked = holder.getAdapterPosition();
                if (picked == RecyclerView.NO_POSITION) {
                    return;
                }
                // Stores the display text, even when the selection was first seeded with an id.
                DropDownItemSelectionActivity.selectedValue = items.get(shownIndices.get(picked));
                // A full rebind is needed because the previously ticked row can be anywhere, and
                // only a rebind clears its tick.
                notifyDataSetChanged();
                updateDoneButton();
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownIndices.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes empty. The query and each item are lower-cased in the
                // same locale, so "APP" matches "apple".
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                List<Integer> matches = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    String item = items.get(i);
                    // An empty query keeps every row, including null items; a non-empty query
                    // skips null items.
                    if (query.isEmpty() || (item != null && item.toLowerCase(Locale.getDefault()).contains(query))) {
                        matches.add(i);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the new index list; filtering never changes the selection, so the Done
                // button is left as it is.
                shownIndices = results.values != null ? (List<Integer>) results.values : new ArrayList<Integer>();
                notifyDataSetChanged();
                updateEmptyView();
            }
        };
    }

    private boolean isSelected(int index) {
        String selected = DropDownItemSelectionActivity.selectedValue;
        if (selected == null || selected.isEmpty()) {
            return false;
        }
        // Matches the value first and then the id at the same index, both ignoring case. For
        // example, a seeded "7" ticks the row whose itemIds entry is "7".
        if (selected.equalsIgnoreCase(items.get(index))) {
            return true;
        }
        return index < itemIds.size() && selected.equalsIgnoreCase(itemIds.get(index));
    }

    private void updateEmptyView() {
        if (noResultLayout != null) {
            noResultLayout.setVisibility(shownIndices.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void updateDoneButton() {
        if (doneButton != null) {
            String selected = DropDownItemSelectionActivity.selectedValue;
            boolean hasSelection = selected != null && !selected.isEmpty();
            doneButton.setEnabled(hasSelection);
            // A disabled Done button is drawn at half opacity.
            doneButton.setAlpha(hasSelection ? 1f : 0.5f);
        }
    }

    public static class DropDownViewHolder extends RecyclerView.ViewHolder {
        TextView valueText;
        ImageView checkIcon;

        public DropDownViewHolder(View itemView) {
            super(itemView);
            valueText = itemView.findViewById(R.id.tvDropDownValue);
            checkIcon = itemView.findViewById(R.id.ivDropDownCheck);
        }
    }
}
