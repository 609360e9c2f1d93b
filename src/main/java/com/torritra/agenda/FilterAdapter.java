/*
 * Binds one row per FilterField: the field's name above a column of checkboxes built from its
 * options. On each bind the row reads the stored choice for its field from FilterRepository and
 * checks only the option that equals it. A click sends the FilterCallback the option, or "" when
 * the click left the box unchecked, along with the field id and the event id read from
 * preferences. The adapter keeps no choice of its own; a row shows the repository's state again
 * only when it is bound again.
 */
package com.torritra.agenda;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.helper.FilterRepository;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.interfaces.FilterCallback;
import com.torritra.models.statecall.offline.FilterField;
import com.torritra.preview.R;
import com.torritra.reponsemodels.FilterData;

import java.util.List;

/**
 * The event's custom attendee filters: one row per field with its options. One option per field
 * can be chosen; tapping the chosen one clears it. The choice goes to the FilterCallback, which
 * stores it, and each row shows what FilterRepository holds for its field.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private FilterCallback callback;
    private Context context;
    private List<FilterField> filters;
    private GeneralHelper helper;
    private ColorStateList checkBoxTint;

    public FilterAdapter(FilterCallback callback, Context context, List<FilterField> filters) {
        this.callback = callback;
        this.context = context;
        this.filters = filters;
        this.helper = new GeneralHelper(context);
        // Built once and shared by every option box. Unchecked boxes are grey. Checked boxes take
        // the stored primary colour, or the same grey when none is stored. Color.parseColor throws
        // IllegalArgumentException on a value it cannot parse, so such a preference makes the
        // constructor throw.
        checkBoxTint = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        Color.parseColor("#BDBDBD"),
                        Color.parseColor(helper.getPreferenceOrDefault(Utility.PRIMARY_COLOR, "#BDBDBD")),
                }
        );
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_field, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        final FilterField field = filters.get(position);
        holder.fieldName.setText(field.getFieldName());

        final String eventId = helper.getPreference(Utility.EVENT_ID);
        // Looked up once per bind, not once per option; "" means the repository holds no choice
        // for this field.
        String selected = selectedOption(field.getId());

        // The option rows are rebuilt on every bind, so a recycled row never keeps another
        // field's options.
        holder.optionsLayout.removeAllViews();
        // A field without options still shows its name above an empty options column.
        if (field.getOptions() == null) {
            return;
        }
        for (final String option : field.getOptions()) {
            AppCompatCheckBox optionBox = new AppCompatCheckBox(holder.itemView.getContext());
            optionBox.setText(option);
            optionBox.setTextColor(context.getResources().getColor(R.color.textPrimary));
            // At most the one option equal to the stored choice starts checked, and the comparison
            // is case-sensitive.
            optionBox.setChecked(option.equals(selected));
            CompoundButtonCompat.setButtonTintList(optionBox, checkBoxTint);
            optionBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled itself when onClick runs, so isChecked is
                    // the new state. For example, tapping an unchecked "Sales" sends "Sales", and
                    // tapping it again sends "" to clear the field.
                    boolean chosen = ((AppCompatCheckBox) v).isChecked();
                    // eventId was read when the row was bound, not when it is clicked.
                    callback.onFilterChanged(chosen ? option : "", field.getId(), eventId);
                }
            });
            holder.optionsLayout.addView(optionBox, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of throwing.
        return filters == null ? 0 : filters.size();
    }

    /**
     * The option stored for the field on the attendee page of the current event, or "".
     */
    private String selectedOption(String fieldId) {
        // Queried on every bind. An entry matches when its type equals the field id, and its id
        // holds the chosen option, so the first matching entry wins and a null id reads as no
        // choice.
        List<FilterData> stored = FilterRepository.getInstance(context).getFilters("ATTENDEE");
        for (FilterData filter : stored) {
            if (filter.getType() != null && filter.getType().equals(fieldId)) {
                return filter.getId() == null ? "" : filter.getId();
            }
        }
        return "";
    }

    /**
     * Holds the field title and the container that onBindViewHolder empties and refills with
     * option checkboxes.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder {

        TextView fieldName;
        LinearLayout optionsLayout;

        FilterViewHolder(View itemView) {
            super(itemView);
            fieldName = itemView.findViewById(R.id.tvFilterFieldName);
            optionsLayout = itemView.findViewById(R.id.linFilterOptions);
        }
    }
}
