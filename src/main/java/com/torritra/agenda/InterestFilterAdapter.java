/*
 * Shows interest labels as checkboxes, with an optional loading row at index interests.size() that
 * addLoadingFooter and removeLoadingFooter switch on and off. The adapter only reads both lists
 * and never changes them: selectedInterests decides which boxes are checked and whether the limit
 * is reached. A tap works out whether the label is to be added or removed and sends that to
 * FilterSelectionListener; the box shows the change only after selectedInterests changes and the
 * row is bound again. The theme colour is parsed once and tints both the checked boxes and the
 * loading spinner.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.listener.FilterSelectionListener;
import com.torritra.preview.R;

import java.util.List;

/**
 * The pageable interest list of the onboarding interest step. A tap asks the screen to add or
 * remove the interest through FilterSelectionListener; the screen owns the selected list and
 * refreshes this adapter. At most MAX_SELECTED interests can be chosen. While the next page
 * loads, a progress row is shown under the list.
 */
public class InterestFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Checked only when adding an interest; a removal never meets the limit. The number is also
     * put into the snackbar text.
     */
    public static final int MAX_SELECTED = 8;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;

    /**
     * Public and readable by callers; setting it directly skips the insert and remove
     * notifications that the footer methods send.
     */
    public boolean isLoadingAdded = false;

    private Activity activity;
    private Context context;
    private FilterSelectionListener selectionListener;
    private List<String> selectedInterests;
    private List<String> interests;
    private GeneralHelper helper;
    /**
     * Parsed once in the constructor, so a theme colour stored later does not reach this adapter
     * instance.
     */
    private int themeColor;

    public InterestFilterAdapter(Activity activity, Context context, FilterSelectionListener selectionListener,
                                 List<String> selectedInterests, List<String> interests) {
        this.activity = activity;
        this.context = context;
        this.selectionListener = selectionListener;
        this.selectedInterests = selectedInterests;
        this.interests = interests;
        this.helper = new GeneralHelper(context);
        this.themeColor = parseThemeColor();
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 interests and the footer on, positions 0 to 9 are interests and position 10 is
        // the loading row.
        return isLoadingAdded && position == interests.size() ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING) {
            return new LoadingViewHolder(inflater.inflate(R.layout.item_interest_filter_loading, parent, false));
        }
        InterestViewHolder holder = new InterestViewHolder(inflater.inflate(R.layout.item_interest_filter, parent, false));
        // Typeface and tint do not depend on the item, so they are applied once per created holder
        // rather than on every bind.
        holder.interestCheck.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));
        CompoundButtonCompat.setButtonTintList(holder.interestCheck, new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        ContextCompat.getColor(context, R.color.textLight1),
                        themeColor
                }));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).progressBar.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
            return;
        }
        final InterestViewHolder holder = (InterestViewHolder) viewHolder;
        String interest = interests.get(position);
        holder.interestCheck.setText(interest);
        // The click listener never sets the box itself; the box's state comes from
        // selectedInterests on each bind.
        holder.interestCheck.setChecked(isSelected(interest));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens; NO_POSITION, or a position at or
                // past the last interest (the footer), is ignored.
                int picked = holder.getAdapterPosition();
                if (picked == RecyclerView.NO_POSITION || picked >= interests.size()) {
                    return;
                }
                String label = interests.get(picked);
                // select is the opposite of the current state: a selected label asks to be
                // removed, an unselected one to be added.
                boolean select = !isSelected(label);
                // With 8 interests already selected, adding a ninth shows the limit snackbar and
                // the listener is not told; a null selected list skips the limit.
                if (select && selectedInterests != null && selectedInterests.size() >= MAX_SELECTED) {
                    helper.showSnackbar(activity.findViewById(android.R.id.content),
                            context.getResources().getString(R.string.adapter_interest_limit, MAX_SELECTED));
                    return;
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(label, select);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // With a null list the footer is not counted either.
        if (interests == null) {
            return 0;
        }
        return interests.size() + (isLoadingAdded ? 1 : 0);
    }

    /**
     * The flag guard means repeated calls insert only one footer row.
     */
    public void addLoadingFooter() {
        if (!isLoadingAdded) {
            isLoadingAdded = true;
            notifyItemInserted(interests.size());
        }
    }

    /**
     * interests.size() is the footer's index only while the list still holds the old page, so call
     * this before the caller appends new items.
     */
    public void removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false;
            notifyItemRemoved(interests.size());
        }
    }

    private boolean isSelected(String interest) {
        // contains compares with equals, so a match is exact and case-sensitive; a null label is
        // never selected.
        return selectedInterests != null && interest != null && selectedInterests.contains(interest);
    }

    private int parseThemeColor() {
        try {
            // Any failure here, including a missing or malformed stored colour, falls back to the
            // accent colour.
            return Color.parseColor(helper.getPreference(Utility.THEME_COLOR));
        } catch (Exception e) {
            return ContextCompat.getColor(context, R.color.accent);
        }
    }

    /**
     * Holds the checkbox that shows an interest's label and its selected state.
     */
    public static class InterestViewHolder extends RecyclerView.ViewHolder {
        CheckBox interestCheck;

        public InterestViewHolder(View itemView) {
            super(itemView);
            interestCheck = itemView.findViewById(R.id.cbInterest);
        }
    }

    /**
     * Holds the spinner of the footer row, which the bind tints with the theme colour.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pbInterestLoading);
        }
    }
}
