/*
 * Shows a list of event languages to choose from, each row with a flag image, a display name and a
 * radio button tinted with the theme color. The choice is kept as selectedId, a string compared,
 * ignoring case, with each row's radio-button tag, which holds the language id. Each bind that
 * finds the matching row checks it and reports it to the owning ChooseLanguageActivity. Tapping an
 * unchecked row sets selectedId to that row's tag, reports it, and rebinds every row so the check
 * moves. When showLoader is true, the last position is drawn as a progress row instead of a
 * language.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torritra.activity.ChooseLanguageActivity;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.EventLanguage;
import com.torritra.preview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity passed in must be a ChooseLanguageActivity, because both binding and clicks cast it
 * to call onLanguageSelected.
 */
public class ChooseLanguageAdapter extends RecyclerView.Adapter<ChooseLanguageAdapter.LanguageViewHolder> {

    private GeneralHelper helper;
    public boolean showLoader = false;
    private List<EventLanguage> languages = new ArrayList<>();
    /**
     * The id of the chosen language as text. The value "-1" matches rows whose language has no id.
     */
    private String selectedId = "";
    /**
     * The position of the last row bound as checked, or -1 before any such bind. It is used to
     * refresh the old row when the choice changes.
     */
    private int selectedPosition = -1;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private Context context;
    private Activity activity;

    private ColorStateList tintList;

    public ChooseLanguageAdapter(Activity activity, Context context, String selectedId, List<EventLanguage> languageList) {
        this.context = context;
        this.activity = activity;
        this.languages = languageList;
        this.selectedId = selectedId;

        helper = new GeneralHelper(context);

        // A two-state tint: grey when unchecked and the stored theme color when checked. A negated
        // state attribute in a ColorStateList matches views where that state is false.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] {  android.R.attr.state_checked }  // checked
        };

        int[] colors = new int[] {
                Color.parseColor("#BDBDBD"), // Unchecked
                Color.parseColor(helper.getPreference(Utility.THEME_COLOR))  // Checked
        };

        tintList = new ColorStateList(states, colors);
    }

    @Override
    public int getItemCount() {
        helper.printLog("filter_size", languages.size() + "  ");
        return languages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the loader. For example, with 6 languages and showLoader true, position 5 is
        // drawn as the progress row and its language is not shown.
        return (position == languages.size() - 1 && showLoader) ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        // Any exception while binding is logged, including a failed cast or a bad theme color, and
        // leaves the row partly bound.
        try {
            switch (getItemViewType(position)) {
                case 1:
                    if (languages.get(position) != null) {
                        holder.container.setVisibility(View.VISIBLE);

                        String name = "", nativeName = "";

                        if (languages.get(position).getName() != null && !languages.get(position).getName().isEmpty()) {
                            name = languages.get(position).getName();
                        }

                        if (languages.get(position).getNativeName() != null && !languages.get(position).getNativeName().isEmpty()) {
                            nativeName = languages.get(position).getNativeName();
                        }

                        // Both names present and different (ignoring case) give "name
                        // (nativeName)": "German" and "Deutsch" give "German (Deutsch)". Names
                        // that match ignoring case show only name. If one name is missing the
                        // other is used, and if both are missing the text is empty. Either name is
                        // parsed as HTML.
                        if (name.isEmpty() || nativeName.isEmpty()) {
                            if (name.isEmpty()) {
                                if (!nativeName.isEmpty()) {
                                    holder.nameText.setText(Html.fromHtml(nativeName));
                                } else {
                                    holder.nameText.setText("");
                                }
                            } else {
                                holder.nameText.setText(Html.fromHtml(name));
                            }
                        } else if (!name.equalsIgnoreCase(nativeName)) {
                            holder.nameText.setText(Html.fromHtml(name + " (" + nativeName + ")"));
                        } else {
                            holder.nameText.setText(Html.fromHtml(name));
                        }

                        CompoundButtonCompat.setButtonTintList(holder.radioButton, tintList);

                        // The tag carries the language id so the click handler can read it back. A
                        // null id becomes "-1".
                        if (languages.get(position).getId() != null) {
                            holder.radioButton.setTag("" + languages.get(position).getId());
                        } else {
                            holder.radioButton.setTag("-1");
                        }

                        // This runs on every bind of the selected row. So onLanguageSelected is
                        // called again whenever that row is rebound or scrolled back into view,
                        // not only after a tap.
                        if (holder.radioButton.getTag().toString().equalsIgnoreCase(selectedId)) {
                            holder.radioButton.setChecked(true);

                            selectedPosition = position;

                            ((ChooseLanguageActivity) activity).onLanguageSelected(selectedId, position);
                        } else {
                            holder.radioButton.setChecked(false);
                        }

                        if (languages.get(position).getImgFileNamePng() != null && !languages.get(position).getImgFileNamePng().isEmpty()) {

                            String flagUrl = Utility.FLAG_IMAGE_BASE_URL + languages.get(position).getImgFileNamePng();

                            Glide.with(context).load(flagUrl).into(holder.flagImage);
                        } else {
                            // Resource 0 clears any flag left on a recycled row.
                            holder.flagImage.setImageResource(0);
                        }
                    } else {
                        // A null entry keeps its slot but is hidden, and its tag is emptied.
                        holder.container.setVisibility(View.GONE);
                        holder.nameText.setText("");
                        holder.radioButton.setTag("");
                    }

                    // The listener is set after setChecked, so the check changes made during this
                    // bind reach whatever listener the recycled button already had. When checked,
                    // the button is tinted with the theme color. Below API 21 the compat helper is
                    // used, because setButtonTintList is not available there.
                    holder.radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if(isChecked) {
                                if(Build.VERSION.SDK_INT < 21) {
                                    CompoundButtonCompat.setButtonTintList(compoundButton, ColorStateList.valueOf(Color.parseColor(helper.getPreference(Utility.THEME_COLOR))));//Set the color
                                } else {
                                    compoundButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor(helper.getPreference(Utility.THEME_COLOR))));//Set the color
                                }
                            }
                        }
                    });

                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            helper.printLog("clicking", "click works");

                            // Tapping the row that is already checked does nothing.
                            if (!holder.radioButton.isChecked()) {
                                selectedId = holder.radioButton.getTag().toString();

                                ((ChooseLanguageActivity) activity).onLanguageSelected(selectedId, holder.getAdapterPosition());

                                if (selectedPosition != -1) {
                                    notifyItemChanged(selectedPosition);
                                }

                                // Rebinding every row checks the newly chosen row, through the
                                // selectedId match above, and unchecks the previous one.
                                notifyDataSetChanged();
                            }
                        }
                    });
                    break;
                case 2:
                    // On the loader row the spinner is tinted with the theme color using SRC_IN.
                    holder.loadingProgress.setVisibility(View.VISIBLE);
                    holder.loadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);
                    break;
            }
        } catch (Exception e) {
            helper.printLog("Error_", "" + e.getMessage());
        }
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LanguageViewHolder holder = null;
        switch (viewType) {
            case 1:
                // Inflated without a parent, unlike the loader layout below, which uses the parent
                // with attachToRoot false.
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_choose_language, null);
                holder = new LanguageViewHolder(v1, viewType);
                return holder;
            case 2:
                View v2 = LayoutInflater.from(context).inflate(R.layout.layout_bottom_loader, parent, false);
                holder = new LanguageViewHolder(v2, viewType);
                return holder;
        }
        // Reached only for view types other than 1 and 2, which getItemViewType never returns;
        // null is returned then.
        return holder;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private ImageView flagImage;
        private RadioButton radioButton;
        private LinearLayout container;
        private ProgressBar loadingProgress;

        public LanguageViewHolder(View itemView, int viewType) {
            super(itemView);

            // Each new holder replaces the adapter's helper and typefaces with ones built from the
            // item view's context. The name typeface is set once here, not on every bind.
            helper = new GeneralHelper(itemView.getContext());
            regularTypeface = helper.getTypeface(Utility.FONT_REGULAR);
            boldTypeface = helper.getTypeface(Utility.BOLD_FONT);

            switch (viewType) {
                case 1:
                    flagImage = (ImageView) itemView.findViewById(R.id.imgFlag);
                    radioButton = (RadioButton) itemView.findViewById(R.id.rbFilterName);
                    nameText = (TextView) itemView.findViewById(R.id.tvFilterName);
                    container = (LinearLayout) itemView.findViewById(R.id.linearContainer);

                    if (nameText != null) {
                        nameText.setTypeface(regularTypeface);
                    }
                    break;
                case 2:
                    loadingProgress = (ProgressBar) itemView.findViewById(R.id.progressBar);
                    break;
            }

        }
    }
}
