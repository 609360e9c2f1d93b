/*
 * Shows exhibitors in a RecyclerView, grouping neighbouring exhibitors of the same category under
 * one header. Each row has a bookmark icon, and tapping a row opens the profile screen. Paging
 * uses a blank Exhibitor that showLoader appends as a placeholder and hideLoader removes again;
 * while loadingMore is true, getItemViewType draws that last row as a progress bar. The
 * package-private fields context, activity, exhibitors, helper, bookmarkApi and bodyParams are
 * used directly by the BookmarkClickListener attached to each bound row's bookmark icon. The list
 * passed in is kept as a reference, so adds and removes here change the caller's list.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.torritra.activity.SpeakerProfileActivity;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.offline.Exhibitor;
import com.torritra.preview.R;

import java.util.List;

public class ExhibitorListAdapter extends RecyclerView.Adapter<ExhibitorListAdapter.ExhibitorViewHolder> {

    public GeneralHelper helper;
    Context context;
    Activity activity;
    /**
     * Entries may be null. While loadingMore is true, the last entry is the placeholder.
     */
    List<Exhibitor> exhibitors;

    ApiService2 bookmarkApi;
    /**
     * One request body reused by every bookmark tap. BookmarkClickListener overwrites its user_id,
     * user_type and bookmark fields each time.
     */
    BodyParameterClass bodyParams;

    public View rootView;

    private Typeface typeface;

    public boolean loadingMore = false;

    public ExhibitorListAdapter(Activity activity, View rootView, Context context, List<Exhibitor> list) {
        this.activity = activity;
        this.context = context;
        this.exhibitors = list;
        this.rootView = rootView;

        this.helper = new GeneralHelper(this.context);
        this.bookmarkApi = ApiService2.getInstance(this.context);
        this.bodyParams = new BodyParameterClass(helper);

        this.typeface = helper.getTypeface(Utility.FONT_REGULAR);
    }

    @Override
    public int getItemCount() {
        return exhibitors == null ? 0 : exhibitors.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always an exhibitor row, so a loader added to an empty list is bound as a
        // blank exhibitor row, not a spinner.
        if (position == 0)
            return 0;

        // For example, with 11 entries and loadingMore true, position 10 is type 1 and positions 0
        // to 9 are type 0.
        return (position == exhibitors.size() - 1 && loadingMore) ? 1 : 0;
    }

    /**
     * Appends a blank Exhibitor as the loader row. Call hideLoader before adding the next page so
     * the placeholder does not stay among real entries.
     */
    public void showLoader() {
        loadingMore = true;
        exhibitors.add(new Exhibitor());
        notifyItemInserted(exhibitors.size() - 1);
    }

    /**
     * Removes the last entry whenever it is non-null, whether or not it is the placeholder. So it
     * must only follow a call to showLoader.
     */
    public void hideLoader() {
        loadingMore = false;

        if (exhibitors != null && exhibitors.size() > 0) {

            int position = exhibitors.size() - 1;

            Exhibitor exhibitor = exhibitors.get(position);

            if (exhibitor != null) {
                exhibitors.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Both view types share ExhibitorViewHolder. Type 0 is inflated without a parent, and type 1
     * with the parent and attachToRoot false. Any other type returns null, but getItemViewType
     * never produces one.
     */
    @NonNull
    @Override
    public ExhibitorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ExhibitorViewHolder holder = null;
        switch (viewType) {
            case 0:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_layout_exhibitor_list, null);
                holder = new ExhibitorViewHolder(v1);
                return holder;
            case 1:
                View v2 = LayoutInflater.from(context).inflate(R.layout.layout_bottom_loader, parent, false);
                holder = new ExhibitorViewHolder(v2);
                return holder;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ExhibitorViewHolder holder, int position) {
        try {
            // Every lookup below uses the holder's current adapter position, not the position
            // argument.
            switch (getItemViewType(holder.getAdapterPosition())) {
                case 0:
                    if (exhibitors.get(holder.getAdapterPosition()) != null) {

                        // An exhibitor whose is_deactive equals 1 keeps its slot but its container
                        // is hidden; the rest of the bind still runs.
                        if (exhibitors.get(holder.getAdapterPosition()).getIs_deactive() != null && exhibitors.get(holder.getAdapterPosition()).getIs_deactive() == 1) {
                            holder.itemContainer.setVisibility(View.GONE);
                        } else {
                            holder.itemContainer.setVisibility(View.VISIBLE);
                        }

                        holder.nameText.setTypeface(typeface);
                        holder.categoryText.setTypeface(typeface);

                        // A header shows only when the category is non-empty and differs, ignoring
                        // case, from the previous entry's category. Null categories and null
                        // entries count as "". For categories [Food, food, Tech, null], headers
                        // show at position 0 ("Food") and position 2 ("Tech") only.
                        if (holder.getAdapterPosition() != 0) {
                            String currentCategory = exhibitors.get(holder.getAdapterPosition()).getCategory() != null ? exhibitors.get(holder.getAdapterPosition()).getCategory() : "";
                            String previousCategory = exhibitors.get(holder.getAdapterPosition() - 1) != null && exhibitors.get(holder.getAdapterPosition() - 1).getCategory() != null ? exhibitors.get(holder.getAdapterPosition() - 1).getCategory() : "";

                            if (currentCategory.equalsIgnoreCase(previousCategory)) {
                                holder.titleLayout.setVisibility(View.GONE);
                                holder.categoryText.setText("");
                            } else if (!currentCategory.isEmpty()) {
                                holder.titleLayout.setVisibility(View.VISIBLE);
                                holder.categoryText.setText(currentCategory);
                            } else {
                                holder.titleLayout.setVisibility(View.GONE);
                                holder.categoryText.setText("");
                            }
                        } else {
                            if (exhibitors.get(holder.getAdapterPosition()).getCategory() != null && !exhibitors.get(holder.getAdapterPosition()).getCategory().isEmpty()) {
                                holder.titleLayout.setVisibility(View.VISIBLE);
                                holder.categoryText.setText(exhibitors.get(holder.getAdapterPosition()).getCategory());
                            } else {
                                holder.titleLayout.setVisibility(View.GONE);
                                holder.categoryText.setText("");
                            }
                        }

                        // When the next entry has the same category, the thin lineView shows;
                        // otherwise dividerBottomView closes the group. If the next entry is the
                        // loader placeholder, its null category counts as "". So the last real
                        // exhibitor gets the bottom divider unless its own category is empty.
                        if (holder.getAdapterPosition() != -1 && holder.getAdapterPosition() != exhibitors.size() - 1) {
                            String currentCategory = exhibitors.get(holder.getAdapterPosition()).getCategory() != null ? exhibitors.get(holder.getAdapterPosition()).getCategory() : "";
                            String nextCategory = exhibitors.get(holder.getAdapterPosition() + 1) != null && exhibitors.get(holder.getAdapterPosition() + 1).getCategory() != null ? exhibitors.get(holder.getAdapterPosition() + 1).getCategory() : "";

                            if (currentCategory.equalsIgnoreCase(nextCategory)) {
                                holder.lineView.setVisibility(View.VISIBLE);
                                holder.dividerBottomView.setVisibility(View.GONE);
                            } else {
                                holder.lineView.setVisibility(View.GONE);
                                holder.dividerBottomView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // For the last entry, the header rule is applied again, with no
                            // previous entry at position 0, and both dividers are hidden.
                            String currentCategory = exhibitors.get(holder.getAdapterPosition()).getCategory() != null ? exhibitors.get(holder.getAdapterPosition()).getCategory() : "";
                            String previousCategory = holder.getAdapterPosition() > 0 && exhibitors.get(holder.getAdapterPosition() - 1) != null && exhibitors.get(holder.getAdapterPosition() - 1).getCategory() != null ? exhibitors.get(holder.getAdapterPosition() - 1).getCategory() : "";

                            if (currentCategory.equalsIgnoreCase(previousCategory)) {
                                holder.titleLayout.setVisibility(View.GONE);
                                holder.categoryText.setText("");
                            } else if (!currentCategory.isEmpty()) {
                                holder.titleLayout.setVisibility(View.VISIBLE);
                                holder.categoryText.setText(currentCategory);
                            } else {
                                holder.titleLayout.setVisibility(View.GONE);
                                holder.categoryText.setText("");
                            }

                            holder.lineView.setVisibility(View.GONE);
                            holder.dividerBottomView.setVisibility(View.GONE);
                        }

                        String imageUrl = "";
                        if (exhibitors.get(holder.getAdapterPosition()).getProfileImg() != null && !exhibitors.get(holder.getAdapterPosition()).getProfileImg().equals("")) {
                            // The URL is made of ApiClient.BASE_URL, "exhibitor/", the stored
                            // event id, "/150/" and the image file name. With no file name, the
                            // URL stays empty.
                            imageUrl = ApiClient.BASE_URL + "exhibitor/" + helper.getPreference(Utility.EVENT_ID) + "/150/" + exhibitors.get(holder.getAdapterPosition()).getProfileImg();
                        }

                        String exhibitorName = "";
                        if (exhibitors.get(holder.getAdapterPosition()).getName() != null && !exhibitors.get(holder.getAdapterPosition()).getName().equals("")) {
                            exhibitorName = exhibitors.get(holder.getAdapterPosition()).getName().trim();
                        }

                        // An isFav of "YES", in any case, shows the filled icon in the theme color
                        // and sets the selected state that BookmarkClickListener reads to decide
                        // what to send. Anything else, including null, shows the hollow grey icon.
                        if (exhibitors.get(holder.getAdapterPosition()).getIsFav() != null && exhibitors.get(holder.getAdapterPosition()).getIsFav().equalsIgnoreCase("YES")) {
                            holder.bookmarkIcon.setSelected(true);
                            holder.bookmarkIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bookmark_filled));
                            holder.bookmarkIcon.setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
                        } else {
                            holder.bookmarkIcon.setSelected(false);
                            holder.bookmarkIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bookmark_hollow));
                            holder.bookmarkIcon.setColorFilter(ContextCompat.getColor(context, R.color.unbookmark));
                        }

                        holder.nameText.setSingleLine();

                        if (!exhibitorName.equals("")) {
                            holder.nameText.setVisibility(View.VISIBLE);
                            holder.nameText.setText(exhibitorName);
                        } else {
                            holder.nameText.setText("");
                            // INVISIBLE rather than GONE keeps the space the name would take.
                            holder.nameText.setVisibility(View.INVISIBLE);
                        }

                        RequestOptions options = new RequestOptions();
                        options.placeholder(R.drawable.exhibitor_placeholder);
                        options.error(R.drawable.exhibitor_placeholder);
                        // SIZE_ORIGINAL makes Glide decode at the image's own size instead of the
                        // view's size. The placeholder drawable shows while loading and on error.
                        options.override(Target.SIZE_ORIGINAL);

                        if (!imageUrl.isEmpty()) {
                            Glide
                                    .with(context)
                                    .asBitmap()
                                    .load(imageUrl)
                                    .apply(options)
                                    .into(holder.exhibitorImage);
                        } else {
                            // With no URL, the placeholder is also loaded through Glide, which
                            // replaces any request still pending on this recycled ImageView.
                            Glide
                                    .with(context)
                                    .asBitmap()
                                    .load(R.drawable.exhibitor_placeholder)
                                    .apply(options)
                                    .into(holder.exhibitorImage);
                        }

                        helper.printLog("ProfileImage", "Profile image = " + imageUrl);

                        // A new listener, tied to this holder, is attached on every bind.
                        holder.bookmarkIcon.setOnClickListener(new BookmarkClickListener(this, holder));

                        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                helper.updateCurrentActivity(activity);

                                Intent exhibitorIntent = new Intent(context, SpeakerProfileActivity.class);
                                // The activity is started from context, so FLAG_ACTIVITY_NEW_TASK
                                // is set for the case where context is not an Activity.
                                exhibitorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                exhibitorIntent.putExtra("cameFrom", "ExhibitorsListFragmentAdapter");
                                // The exhibitor extra comes from the position at bind time, while
                                // the position extra uses the holder's current position. Exhibitor
                                // is passed as a whole object, so it must be Parcelable or
                                // Serializable for putExtra to accept it.
                                exhibitorIntent.putExtra("exhibitor", exhibitors.get(position));
                                exhibitorIntent.putExtra("position", holder.getAdapterPosition());
                                exhibitorIntent.putExtra("type", "exhibitor");

                                context.startActivity(exhibitorIntent);
                            }
                        });
                    } else {
                        // A null entry hides the container, the header and both dividers, leaving
                        // an empty row.
                        holder.itemContainer.setVisibility(View.GONE);
                        holder.lineView.setVisibility(View.GONE);
                        holder.titleLayout.setVisibility(View.GONE);
                        holder.dividerBottomView.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    helper.printLog("loader", "load more");
                    // On the loader row, only the spinner's tint is set.
                    holder.loadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);
                    break;
            }
        } catch (Exception e) {
            // Any exception while binding is printed, and the row stays as far as binding got.
            System.out.println("Something with exception:");
            e.printStackTrace();
        }
    }

    /**
     * One holder type serves both layouts. findViewById returns null for ids the inflated layout
     * does not have, so only the fields found in that layout are non-null. Each branch of the bind
     * touches only the views of its own type.
     */
    public class ExhibitorViewHolder extends RecyclerView.ViewHolder {

        ProgressBar loadingProgress;

        TextView categoryText;

        FrameLayout itemContainer;

        ImageView exhibitorImage, bookmarkIcon;

        TextView nameText;

        LinearLayout infoLayout;

        LinearLayout titleLayout;

        View dividerView, dividerBottomView, lineView;

        public ExhibitorViewHolder(View itemView) {
            super(itemView);

            loadingProgress = (ProgressBar) itemView.findViewById(R.id.progressBar);
            categoryText = (TextView) itemView.findViewById(R.id.tvTitle);

            itemContainer = (FrameLayout) itemView.findViewById(R.id.frmExhibitors);

            titleLayout = (LinearLayout) itemView.findViewById(R.id.linTitle);
            nameText = (TextView) itemView.findViewById(R.id.tvExhibitorName);
            exhibitorImage = (ImageView) itemView.findViewById(R.id.ivExhibitorImage);
            bookmarkIcon = (ImageView) itemView.findViewById(R.id.ivExhibitorBookmark);

            infoLayout = (LinearLayout) itemView.findViewById(R.id.linearExhibitorInfo);

            lineView = itemView.findViewById(R.id.viewLine);
            dividerView = itemView.findViewById(R.id.viewDivider);
            dividerBottomView = itemView.findViewById(R.id.viewDividerBottom);
        }
    }

}
