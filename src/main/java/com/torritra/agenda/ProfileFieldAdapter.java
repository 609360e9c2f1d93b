/*
 * Rows are bound from a shared list of UserProfileField objects that this adapter edits in place.
 * The text watchers write each change into the field and revalidate it, while focus loss, the date
 * picker and file uploads route a final value through report, to the screen's static listener or
 * into the field here. validate keeps fieldErrors in step with every field from construction on,
 * and touchedFields decides which of those complaints showError displays. Each holder's binding
 * flag stops setText during a bind from counting as user input, and dependencyMessage disables
 * state and city rows until the fields they wait for hold values.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.activity.DropDownItemSelectionActivity;
import com.torritra.activity.EditProfilePersonalInfo;
import com.torritra.activity.OnBoardingActivity;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.listeners.ProfileEditListener;
import com.torritra.preview.R;
import com.torritra.reponsemodels.UserProfileField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The editable profile form of onboarding ("onboarding") and of the personal info screen
 * ("EditProfile"), one row per field. Typed values go straight into the field and are reported
 * to the screen's ProfileEditListener when the input loses focus (the phone row reports its code).
 * Drop-down rows open DropDownItemSelectionActivity, date rows a date picker, file rows the
 * screen's camera/gallery/file picker with an ImageSourceCallback. fieldErrors holds, by field,
 * the complaint about its current value; the screens send it along so nothing is saved with one.
 */
public class ProfileFieldAdapter extends RecyclerView.Adapter<ProfileFieldAdapter.FieldViewHolder> {

    /**
     * This value is also handed to the drop-down screen as cameFrom, and it picks the listener in
     * currentListener.
     */
    public static final String FROM_ONBOARDING = "onboarding";
    public static final String FROM_EDIT_PROFILE = "EditProfile";

    // Field types, as the profile's fieldType gives them.
    public static final String FIELD_TEXT = "text";
    public static final String FIELD_TEXTAREA = "textarea";
    public static final String FIELD_NUMBER = "number";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_URL = "url";
    public static final String FIELD_DROPDOWN = "dropdown";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_FILE = "file";

    // Default field ids with their own handling.
    public static final String PHONE_FIELD_ID = "4";
    public static final String COUNTRY_FIELD_ID = "9";
    public static final String STATE_FIELD_ID = "10";
    public static final String CITY_FIELD_ID = "11";

    /**
     * The picker's start date and the stored text both use this pattern with Locale.US, so stored
     * dates keep Western digits whatever the device locale.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * The screen calls this once its upload finishes. A null or empty URL is ignored, and the
     * given name is shown in place of the one taken from the URL.
     */
    public interface ImageSourceCallback {
        void onFileUploaded(String fileName, String fileUrl);
    }

    /**
     * Keyed by keyOf and filled for every non-null field at construction, so a form holds
     * complaints before any row is shown.
     */
    public HashMap<String, String> fieldErrors = new HashMap<>();

    private Activity activity;
    private Fragment fragment;
    private Context context;
    private String from;
    private List<UserProfileField> fields;
    /**
     * When non-empty, findByDefaultId searches this list instead of fields; a null or empty list
     * falls back to fields.
     */
    private ArrayList<UserProfileField> originalFields;
    private GeneralHelper helper;
    /**
     * Fields the user has changed on this form; their complaints are shown under the row. The
     * others are still listed in fieldErrors but not shown until touched.
     */
    private Set<String> touchedFields = new HashSet<>();
    /**
     * Upload names keyed like fieldErrors; they take precedence over the name derived from the
     * stored URL.
     */
    private HashMap<String, String> uploadedNames = new HashMap<>();
    /**
     * Queues deferred focus-loss reports on the main thread; see reportIfChanged.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProfileFieldAdapter(Activity activity, Fragment fragment, Context context, String from,
                               List<UserProfileField> fields, ArrayList<UserProfileField> originalFields) {
        this.activity = activity;
        this.fragment = fragment;
        this.context = context;
        this.from = from == null ? "" : from;
        this.fields = fields;
        this.originalFields = originalFields;
        this.helper = new GeneralHelper(context);
        // Validating here lets fieldErrors list problems in rows that are never scrolled into
        // view.
        if (fields != null) {
            for (UserProfileField field : fields) {
                if (field != null) {
                    validate(field);
                }
            }
        }
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_field, parent, false);
        final FieldViewHolder holder = new FieldViewHolder(view);
        holder.labelText.setTypeface(helper.getTypeface(Utility.FONT_MEDIUM));
        holder.valueEdit.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));
        holder.phoneCodeEdit.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));
        holder.phoneNumberEdit.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));
        holder.selectText.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));
        holder.fileNameText.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));

        // Watchers are added once per holder, not per bind. They find the field through the
        // holder's current position, so a recycled row writes into the field it now shows.
        holder.valueEdit.addTextChangedListener(new InputWatcher(holder) {
            @Override
            void onInput(UserProfileField field, String text) {
                field.setFieldValue(text);
            }
        });
        // The phone number and the code land in separate properties of the same field.
        holder.phoneNumberEdit.addTextChangedListener(new InputWatcher(holder) {
            @Override
            void onInput(UserProfileField field, String text) {
                field.setFieldValue(text);
            }
        });
        holder.phoneCodeEdit.addTextChangedListener(new InputWatcher(holder) {
            @Override
            void onInput(UserProfileField field, String text) {
                field.setPhoneCode(text);
            }
        });

        // Focus loss is where typed text is reported. The phone number box has no focus listener,
        // so for the phone row only a change of code reaches report, which is what report's phone
        // case stores.
        holder.valueEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The comparison is against the value at bind time, not the field, because the
                    // watcher has already written the text into the field. Bound "Sales" and typed
                    // "Sales " trim equal, so nothing is reported.
                    reportIfChanged(holder, holder.valueEdit.getText().toString().trim(), holder.boundValue);
                }
            }
        });
        holder.phoneCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    reportIfChanged(holder, holder.phoneCodeEdit.getText().toString().trim(), holder.boundCode);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final FieldViewHolder holder, int position) {
        final UserProfileField field = fields.get(position);
        String label = labelOf(field);
        String type = typeOf(field);
        String value = field.getFieldValue() == null ? "" : field.getFieldValue();

        // While binding is true, the setText calls below fire the watchers, which return early.
        // Programmatic text is therefore neither written back nor marks the field touched.
        holder.binding = true;
        holder.labelText.setText(isMandatory(field) ? label + " *" : label);
        // All four input kinds start hidden and only the matching one is shown, since a recycled
        // holder may have shown another kind.
        holder.valueEdit.setVisibility(View.GONE);
        holder.phoneLayout.setVisibility(View.GONE);
        holder.selectText.setVisibility(View.GONE);
        holder.fileLayout.setVisibility(View.GONE);
        // Kept trimmed, like the text reportIfChanged compares them with.
        holder.boundValue = value.trim();
        holder.boundCode = field.getPhoneCode() == null ? "" : field.getPhoneCode().trim();

        // Null means the row can be filled; otherwise the message serves as the hint and the
        // snackbar text.
        final String blockedMessage = dependencyMessage(field);
        boolean enabled = blockedMessage == null;

        // The phone row is chosen by default field id before fieldType is read, so its type does
        // not matter.
        if (PHONE_FIELD_ID.equals(field.getDefaultFieldId())) {
            holder.phoneLayout.setVisibility(View.VISIBLE);
            holder.phoneCodeEdit.setText(holder.boundCode);
            holder.phoneNumberEdit.setText(value);
            holder.phoneNumberEdit.setHint(label);
            holder.phoneCodeEdit.setEnabled(enabled);
            holder.phoneNumberEdit.setEnabled(enabled);
        } else if (FIELD_DROPDOWN.equals(type) || FIELD_DATE.equals(type)) {
            holder.selectText.setVisibility(View.VISIBLE);
            if (!value.trim().isEmpty()) {
                holder.selectText.setText(value.trim());
            } else {
                holder.selectText.setText("");
                // An empty enabled row with label "Industry" hints select_your followed by "
                // industry"; a waiting row hints its dependency message.
                holder.selectText.setHint(enabled ? context.getString(R.string.select_your) + " " + label.toLowerCase(Locale.getDefault()) : blockedMessage);
            }
            holder.selectText.setEnabled(enabled);
            holder.selectText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The live adapter position and the field's type are read at click time, not
                    // the bound ones, since rows can move after binding. A detached row gives
                    // NO_POSITION and is ignored.
                    int picked = holder.getAdapterPosition();
                    if (picked == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (blockedMessage != null) {
                        helper.showSnackbar(activity.findViewById(android.R.id.content), blockedMessage);
                    } else if (FIELD_DATE.equals(typeOf(fields.get(picked)))) {
                        pickDate(picked);
                    } else {
                        openDropDown(picked);
                    }
                }
            });
        } else if (FIELD_FILE.equals(type)) {
            holder.fileLayout.setVisibility(View.VISIBLE);
            // A name from an upload in this session wins. Otherwise the name comes from the stored
            // URL, and an empty result shows adapter_no_file.
            String shownName = uploadedNames.get(keyOf(field));
            if (shownName == null || shownName.isEmpty()) {
                shownName = GeneralHelper.getFileNameFromUrl(value.trim());
            }
            holder.fileNameText.setText(shownName.isEmpty() ? context.getString(R.string.adapter_no_file) : shownName);
            holder.uploadButton.setEnabled(enabled);
            holder.uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int picked = holder.getAdapterPosition();
                    if (picked != RecyclerView.NO_POSITION) {
                        chooseFileSource(picked);
                    }
                }
            });
        } else {
            holder.valueEdit.setVisibility(View.VISIBLE);
            holder.valueEdit.setInputType(inputTypeOf(field, type));
            if (FIELD_TEXTAREA.equals(type)) {
                // Line limits are set on every bind so a recycled textarea holder does not keep
                // three lines on a single-line field.
                holder.valueEdit.setMinLines(3);
                holder.valueEdit.setMaxLines(6);
            } else {
                holder.valueEdit.setMinLines(1);
                holder.valueEdit.setMaxLines(1);
            }
            holder.valueEdit.setText(value);
            holder.valueEdit.setHint(enabled ? label : blockedMessage);
            holder.valueEdit.setEnabled(enabled);
        }
        holder.binding = false;

        // Revalidating on each bind picks up values the screen stored before rebinding; the
        // complaint still shows only for touched fields.
        validate(field);
        showError(holder, field);
    }

    @Override
    public int getItemCount() {
        return fields == null ? 0 : fields.size();
    }

    /**
     * Blank and null options are dropped and the rest trimmed. With none left a snackbar appears
     * and no screen opens.
     */
    private void openDropDown(int position) {
        UserProfileField field = fields.get(position);
        ArrayList<String> options = new ArrayList<>();
        if (field.getOptions() != null) {
            for (String option : field.getOptions()) {
                if (option != null && !option.trim().isEmpty()) {
                    options.add(option.trim());
                }
            }
        }
        if (options.isEmpty()) {
            helper.showSnackbar(activity.findViewById(android.R.id.content), context.getString(R.string.adapter_no_options));
            return;
        }
        Intent intent = new Intent(activity, DropDownItemSelectionActivity.class);
        intent.putExtra("items", options);
        intent.putExtra("position", position);
        intent.putExtra("selectedItem", field.getFieldValue() == null ? "" : field.getFieldValue().trim());
        intent.putExtra("screen", labelOf(field));
        intent.putExtra("cameFrom", from);
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    private void pickDate(final int position) {
        // The stored value is parsed with the same pattern used to write a picked day, so a date
        // saved by this picker reopens on that day.
        final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        Calendar calendar = Calendar.getInstance();
        String current = fields.get(position).getFieldValue();
        if (current != null && !current.trim().isEmpty()) {
            try {
                calendar.setTime(format.parse(current.trim()));
            } catch (ParseException e) {
                // An unreadable stored date starts the picker on today.
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // Only year, month and day reach the stored text. Month is zero-based in both
                // DatePicker and Calendar, so it passes through unchanged.
                picked.set(year, month, dayOfMonth, 0, 0, 0);
                // Touching before report means the rebind that follows shows the row's complaint,
                // if any.
                markTouched(fields.get(position));
                report(position, format.format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void chooseFileSource(final int position) {
        // Indexed by the dialog's which, in the same order as labels, so the first item sends
        // "CAMERA".
        final String[] sources = {"CAMERA", "GALLERY", "FILE"};
        String[] labels = {
                context.getString(R.string.profile_take_photo),
                context.getString(R.string.profile_select_photo),
                context.getString(R.string.adapter_choose_file)
        };
        new AlertDialog.Builder(activity)
                .setTitle(labelOf(fields.get(position)))
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestFile(position, sources[which]);
                    }
                })
                .show();
    }

    private void requestFile(final int position, String source) {
        final UserProfileField field = fields.get(position);
        ImageSourceCallback callback = new ImageSourceCallback() {
            @Override
            public void onFileUploaded(String fileName, String fileUrl) {
                if (fileUrl == null || fileUrl.isEmpty()) {
                    return;
                }
                // The row is looked up again when the upload returns, since the list may have
                // changed while the picker was open. A field indexOf no longer finds is dropped.
                int current = fields.indexOf(field);
                if (current == -1) {
                    return;
                }
                uploadedNames.put(keyOf(field), fileName == null ? "" : fileName);
                markTouched(field);
                report(current, fileUrl);
            }
        };
        // Only these two screens can supply a file; under any other activity the choice does
        // nothing.
        if (activity instanceof OnBoardingActivity) {
            ((OnBoardingActivity) activity).showImagePickerOption(callback, source);
        } else if (activity instanceof EditProfilePersonalInfo) {
            ((EditProfilePersonalInfo) activity).chooseImageSource(callback, source);
        }
    }

    private void reportIfChanged(final FieldViewHolder holder, final String text, String boundText) {
        final int position = holder.getAdapterPosition();
        // Unchanged text, or a holder no longer attached to the adapter, reports nothing.
        if (position == RecyclerView.NO_POSITION || text.equals(boundText)) {
            return;
        }
        // Focus can leave while the list lays out, when no change may be announced: report after.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable uses the position captured at focus loss, so it is checked against
                // the count again when it finally runs.
                if (position < getItemCount()) {
                    report(position, text);
                }
            }
        });
    }

    /**
     * Hands a new value to the screen, which stores it (the phone field's as its code) and
     * rebinds the row. Without a listening screen it is stored here.
     */
    private void report(int position, String value) {
        ProfileEditListener listener = currentListener();
        if (listener != null) {
            listener.onFieldValueChanged(position, value);
        } else {
            UserProfileField field = fields.get(position);
            // With no listener, a phone row's reported value is stored as its code, since only the
            // code box reports.
            if (PHONE_FIELD_ID.equals(field.getDefaultFieldId())) {
                field.setPhoneCode(value);
            } else {
                field.setFieldValue(value);
            }
            // The rebind revalidates the field and refreshes its error line.
            notifyItemChanged(position);
        }
    }

    /**
     * Only FROM_ONBOARDING, ignoring case, picks OnBoardingActivity's static listener; any other
     * origin, including an empty one, uses EditProfilePersonalInfo's. A null result sends report
     * down its local path.
     */
    private ProfileEditListener currentListener() {
        if (FROM_ONBOARDING.equalsIgnoreCase(from)) {
            return OnBoardingActivity.fieldChangeListener;
        }
        return EditProfilePersonalInfo.imageSourceListener;
    }

    /**
     * State waits for a country, city for a state (or for a country where the form has no state).
     * Returns the hint to show while the row waits, or null when it can be filled.
     */
    private String dependencyMessage(UserProfileField field) {
        String defaultId = field.getDefaultFieldId();
        if (STATE_FIELD_ID.equals(defaultId)) {
            UserProfileField country = findByDefaultId(COUNTRY_FIELD_ID);
            // A form without a country field never blocks the state; only a present but blank
            // country does.
            if (country != null && isEmpty(country.getFieldValue())) {
                return context.getString(R.string.select_country_msg);
            }
        } else if (CITY_FIELD_ID.equals(defaultId)) {
            UserProfileField state = findByDefaultId(STATE_FIELD_ID);
            // When a state field exists it alone decides, even if the country is blank. The
            // country is consulted only on forms without a state field.
            if (state != null) {
                if (isEmpty(state.getFieldValue())) {
                    return context.getString(R.string.adapter_select_state_first);
                }
            } else {
                UserProfileField country = findByDefaultId(COUNTRY_FIELD_ID);
                if (country != null && isEmpty(country.getFieldValue())) {
                    return context.getString(R.string.select_country_msg);
                }
            }
        }
        return null;
    }

    private UserProfileField findByDefaultId(String defaultId) {
        // Returns the first match and skips null entries.
        List<UserProfileField> all = originalFields != null && !originalFields.isEmpty() ? originalFields : fields;
        for (UserProfileField field : all) {
            if (field != null && defaultId.equals(field.getDefaultFieldId())) {
                return field;
            }
        }
        return null;
    }

    private void validate(UserProfileField field) {
        String label = labelOf(field);
        String type = typeOf(field);
        String value = field.getFieldValue() == null ? "" : field.getFieldValue().trim();
        String error = null;
        // Checks run in order: a blank number (an error only if mandatory), then the format, then
        // a missing code, so a blank optional number passes without a code. The pattern takes 4 to
        // 15 digits or spaces: "98 76" passes and "12-34" fails.
        if (PHONE_FIELD_ID.equals(field.getDefaultFieldId())) {
            String code = field.getPhoneCode() == null ? "" : field.getPhoneCode().trim();
            if (value.isEmpty()) {
                if (isMandatory(field)) {
                    error = context.getString(R.string.adapter_field_required, label);
                }
            } else if (!value.matches("[0-9 ]{4,15}")) {
                error = context.getString(R.string.adapter_field_invalid, label);
            } else if (code.isEmpty()) {
                error = context.getString(R.string.country_code_blank_signup_msg);
            }
        } else if (value.isEmpty()) {
            if (isMandatory(field)) {
                // Picked rows get the "select" wording and typed rows the "required" wording.
                boolean picked = FIELD_DROPDOWN.equals(type) || FIELD_DATE.equals(type) || FIELD_FILE.equals(type);
                error = context.getString(picked ? R.string.adapter_field_select_required : R.string.adapter_field_required, label);
            }
        } else if (FIELD_EMAIL.equals(type) && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            error = context.getString(R.string.adapter_field_invalid, label);
        } else if (FIELD_URL.equals(type) && !Patterns.WEB_URL.matcher(value).matches()) {
            error = context.getString(R.string.adapter_field_invalid, label);
        } else if (FIELD_NUMBER.equals(type) && !value.matches("[-+]?[0-9]+([.,][0-9]+)?")) {
            error = context.getString(R.string.adapter_field_invalid, label);
        }
        // One complaint per field is kept, and a valid value removes the key.
        if (error == null) {
            fieldErrors.remove(keyOf(field));
        } else {
            fieldErrors.put(keyOf(field), error);
        }
    }

    private void showError(FieldViewHolder holder, UserProfileField field) {
        String error = fieldErrors.get(keyOf(field));
        if (error != null && touchedFields.contains(keyOf(field))) {
            holder.errorText.setText(error);
            holder.errorText.setVisibility(View.VISIBLE);
        } else {
            holder.errorText.setVisibility(View.GONE);
        }
    }

    private void markTouched(UserProfileField field) {
        touchedFields.add(keyOf(field));
        // Besides the adapter's own set, the flag is written on the field itself.
        field.setIsEditedByUser("YES");
    }

    private int inputTypeOf(UserProfileField field, String type) {
        switch (type) {
            case FIELD_EMAIL:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case FIELD_URL:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            case FIELD_NUMBER:
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
            case FIELD_TEXTAREA:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            default:
                String defaultId = field.getDefaultFieldId();
                // Only text-like types reach this check, so a number field with default id "1"
                // keeps its numeric keyboard.
                if ("1".equals(defaultId) || "2".equals(defaultId)) {
                    return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                }
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
    }

    /**
     * Falls back to the position when the id is null or empty; a field at position 3 without an id
     * gives "position:3".
     */
    private String keyOf(UserProfileField field) {
        if (field.getId() != null && !field.getId().isEmpty()) {
            return field.getId();
        }
        return "position:" + field.getPosition();
    }

    private static String labelOf(UserProfileField field) {
        return field.getFieldName() == null ? "" : field.getFieldName().trim();
    }

    private static String typeOf(UserProfileField field) {
        // A null fieldType counts as text. Otherwise it is trimmed and lower-cased with
        // Locale.ROOT, so " DropDown " matches FIELD_DROPDOWN under any device locale.
        return field.getFieldType() == null ? FIELD_TEXT : field.getFieldType().trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isMandatory(UserProfileField field) {
        // Only "YES" in any case marks a field mandatory; null or any other value leaves it
        // optional.
        return "YES".equalsIgnoreCase(field.getIsMandatory());
    }

    private static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty.
        return text == null || text.trim().isEmpty();
    }

    /**
     * Writes what the user types into the field of the row it is bound to, and checks it again.
     */
    private abstract class InputWatcher implements TextWatcher {
        private final FieldViewHolder holder;

        InputWatcher(FieldViewHolder holder) {
            this.holder = holder;
        }

        abstract void onInput(UserProfileField field, String text);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int position = holder.getAdapterPosition();
            // Changes made during a bind, from a detached holder, or past the end of the list are
            // ignored.
            if (holder.binding || position == RecyclerView.NO_POSITION || position >= getItemCount()) {
                return;
            }
            UserProfileField field = fields.get(position);
            // The field is written before being marked and validated, so the shown complaint
            // reflects the new text.
            onInput(field, s.toString());
            markTouched(field);
            validate(field);
            showError(holder, field);
        }
    }

    public static class FieldViewHolder extends RecyclerView.ViewHolder {
        TextView labelText;
        EditText valueEdit;
        LinearLayout phoneLayout;
        EditText phoneCodeEdit;
        EditText phoneNumberEdit;
        TextView selectText;
        LinearLayout fileLayout;
        TextView fileNameText;
        Button uploadButton;
        TextView errorText;
        /**
         * True only inside onBindViewHolder, where the watchers must ignore programmatic text.
         */
        boolean binding;
        /**
         * The trimmed value from the last bind, which focus loss compares against.
         */
        String boundValue = "";
        String boundCode = "";

        public FieldViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tvFieldLabel);
            valueEdit = itemView.findViewById(R.id.etFieldValue);
            phoneLayout = itemView.findViewById(R.id.linFieldPhone);
            phoneCodeEdit = itemView.findViewById(R.id.etFieldPhoneCode);
            phoneNumberEdit = itemView.findViewById(R.id.etFieldPhoneNumber);
            selectText = itemView.findViewById(R.id.tvFieldSelect);
            fileLayout = itemView.findViewById(R.id.linFieldFile);
            fileNameText = itemView.findViewById(R.id.tvFieldFileName);
            uploadButton = itemView.findViewById(R.id.btnFieldUpload);
            errorText = itemView.findViewById(R.id.tvFieldError);
        }
    }
}
