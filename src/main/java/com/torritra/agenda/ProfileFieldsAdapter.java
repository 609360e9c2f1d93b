/*
 * Builds a read-only list of profile fields from the given field list and binds each kept field as
 * a label and a value row. The constructor filters the fields once. The filter and the row text
 * both come from valueOf, so a field is shown exactly when its displayed text is non-empty.
 * bindValue is static and takes everything it needs as arguments, and it chooses between plain
 * text and a tappable file name by the field type.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.preview.R;
import com.torritra.reponsemodels.UserProfileField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The signed-in user's own profile fields, read only: one label and value per field that has a
 * value. The fields the profile header already shows (first and last name, about, designation,
 * organisation) are left out. A phone shows with its code; a file shows its name and opens on a
 * tap.
 */
public class ProfileFieldsAdapter extends RecyclerView.Adapter<ProfileFieldsAdapter.FieldViewHolder> {

    /**
     * Default field ids whose fields the constructor drops; List.contains compares exact strings,
     * so only an identical id is excluded and a null id never matches.
     */
    static final List<String> HEADER_FIELD_IDS = Arrays.asList("1", "2", "6", "7", "8");

    private Activity activity;
    private Context context;
    /**
     * Filled only in the constructor and not changed afterwards, so positions and getItemCount
     * stay fixed for the adapter's life.
     */
    private List<UserProfileField> shownFields = new ArrayList<>();
    private GeneralHelper helper;

    public ProfileFieldsAdapter(Activity activity, Context context, List<UserProfileField> fields) {
        this.activity = activity;
        this.context = context;
        this.helper = new GeneralHelper(context);
        // A null list leaves the adapter empty instead of failing.
        if (fields != null) {
            for (UserProfileField field : fields) {
                // A field is kept only if it is non-null, its default id is not a header id, and
                // valueOf gives non-empty text; a phone field with code "+91" and a blank value
                // gives "" and is dropped, because the code is prefixed only to a non-empty
                // number.
                if (field != null && !HEADER_FIELD_IDS.contains(field.getDefaultFieldId())
                        && !valueOf(field.getDefaultFieldId(), field.getPhoneCode(), field.getFieldValue()).isEmpty()) {
                    shownFields.add(field);
                }
            }
        }
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_fields, parent, false);
        FieldViewHolder holder = new FieldViewHolder(view);
        // Fonts are set once per created holder because they are the same on every row; binding
        // changes only text, color and click handling.
        holder.labelText.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));
        holder.valueText.setTypeface(helper.getTypeface(Utility.FONT_MEDIUM));
        return holder;
    }

    @Override
    public void onBindViewHolder(FieldViewHolder holder, int position) {
        UserProfileField field = shownFields.get(position);
        // A null name shows as an empty label instead of throwing on trim.
        holder.labelText.setText(field.getFieldName() == null ? "" : field.getFieldName().trim());
        bindValue(activity, context, helper, holder.valueText, field.getFieldType(), field.getDefaultFieldId(),
                field.getPhoneCode(), field.getFieldValue());
    }

    @Override
    public int getItemCount() {
        return shownFields.size();
    }

    /**
     * The text a field shows: "+91 98765 43210" for the phone field, the trimmed value otherwise.
     */
    static String valueOf(String defaultFieldId, String phoneCode, String value) {
        String shown = value == null ? "" : value.trim();
        // The code is prefixed only for the phone field, only when the trimmed value is non-empty
        // and the code is not blank; with code " +44 " and value " 7700 " the result is "+44
        // 7700", while other fields return just the trimmed value.
        if (ProfileFieldAdapter.PHONE_FIELD_ID.equals(defaultFieldId) && !shown.isEmpty()
                && phoneCode != null && !phoneCode.trim().isEmpty()) {
            shown = phoneCode.trim() + " " + shown;
        }
        return shown;
    }

    // Shared with CustomFieldsAdapter: a file value is shown by its name and opens on a tap.
    static void bindValue(final Activity activity, Context context, final GeneralHelper helper, TextView valueText,
                          String fieldType, String defaultFieldId, String phoneCode, String value) {
        final String shown = valueOf(defaultFieldId, phoneCode, value);
        // The type is trimmed and lower-cased with Locale.ROOT before the comparison, so spacing
        // and case differences are removed the same way on every device locale; a null type is
        // treated as not a file.
        boolean isFile = fieldType != null && ProfileFieldAdapter.FIELD_FILE.equals(fieldType.trim().toLowerCase(Locale.ROOT));
        if (isFile) {
            // The row shows only the name taken from the URL, while the tap below opens the full
            // shown string as a URI.
            valueText.setText(GeneralHelper.getFileNameFromUrl(shown));
            valueText.setTextColor(ContextCompat.getColor(context, R.color.accent));
            valueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shown)));
                    } catch (ActivityNotFoundException e) {
                        helper.showSnackbar(activity.findViewById(android.R.id.content), activity.getString(R.string.helper_no_app));
                    }
                }
            });
        } else {
            // Each property the file branch sets must be reset here, because views are recycled: a
            // row that last held a file would otherwise keep the accent color and its click
            // listener.
            valueText.setText(shown);
            valueText.setTextColor(ContextCompat.getColor(context, R.color.textPrimaryDark));
            // Setting a listener earlier marked the view clickable, and clearing the listener does
            // not undo that, so clickable is cleared as well.
            valueText.setOnClickListener(null);
            valueText.setClickable(false);
        }
    }

    public static class FieldViewHolder extends RecyclerView.ViewHolder {
        TextView labelText;
        TextView valueText;

        public FieldViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tvProfileFieldLabel);
            valueText = itemView.findViewById(R.id.tvProfileFieldValue);
        }
    }
}
