/*
 * Filters another attendee's stored profile fields once, in the constructor, and binds each kept
 * field as a label and a value. ProfileFieldsAdapter's static members decide which ids are header
 * fields (HEADER_FIELD_IDS), how a value becomes text (valueOf) and how it is drawn (bindValue).
 * Because the filter and the row use the same helpers, they agree on what counts as empty. The
 * list passed in is not kept, so later changes to it never show.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.offline.UserProfileField;
import com.torritra.preview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Another attendee's profile fields (the stored copy), read only: the fields the attendee shows
 * to others and that have a value, apart from those the profile header already shows. A field
 * without an isShowToOthers flag is shown; any flag other than "YES" hides it.
 */
public class CustomFieldsAdapter extends RecyclerView.Adapter<CustomFieldsAdapter.FieldViewHolder> {

    private Activity activity;
    private Context context;
    /**
     * Filled only in the constructor; nothing else in the adapter changes it.
     */
    private List<UserProfileField> shownFields = new ArrayList<>();
    private GeneralHelper helper;

    public CustomFieldsAdapter(Activity activity, Context context, List<UserProfileField> fields) {
        this.activity = activity;
        this.context = context;
        this.helper = new GeneralHelper(context);
        // A null list gives an adapter with no rows.
        if (fields != null) {
            for (UserProfileField field : fields) {
                // Null entries and fields whose default id is a header id are dropped before any
                // other check.
                if (field == null || ProfileFieldsAdapter.HEADER_FIELD_IDS.contains(field.getDefaultFieldId())) {
                    continue;
                }
                // The flag is compared with equalsIgnoreCase, so "yes" in any case counts as
                // shown.
                if (field.getIsShowToOthers() != null && !field.getIsShowToOthers().equalsIgnoreCase("YES")) {
                    continue;
                }
                // A field is kept only if valueOf, given its id, phone code and raw value, returns
                // non-empty text. These are the same inputs bindValue receives later.
                if (!ProfileFieldsAdapter.valueOf(field.getDefaultFieldId(), field.getPhoneCode(), field.getFieldValue()).isEmpty()) {
                    shownFields.add(field);
                }
            }
        }
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_fields, parent, false);
        FieldViewHolder holder = new FieldViewHolder(view);
        // Fonts are set once per inflated holder rather than on each bind.
        holder.labelText.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));
        holder.valueText.setTypeface(helper.getTypeface(Utility.FONT_MEDIUM));
        return holder;
    }

    @Override
    public void onBindViewHolder(FieldViewHolder holder, int position) {
        UserProfileField field = shownFields.get(position);
        holder.labelText.setText(field.getFieldName() == null ? "" : field.getFieldName().trim());
        ProfileFieldsAdapter.bindValue(activity, context, helper, holder.valueText, field.getFieldType(),
                field.getDefaultFieldId(), field.getPhoneCode(), field.getFieldValue());
    }

    @Override
    public int getItemCount() {
        return shownFields.size();
    }

    public static class FieldViewHolder extends RecyclerView.ViewHolder {
        TextView labelText;
        TextView valueText;

        public FieldViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tvCustomFieldLabel);
            valueText = itemView.findViewById(R.id.tvCustomFieldValue);
        }
    }
}
