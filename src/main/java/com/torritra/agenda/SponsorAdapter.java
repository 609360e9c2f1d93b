/*
 * Binds a paged sponsor list, shared with its owner, whose last item can be a loading footer
 * instead of a sponsor. addLoadingFooter and removeLoadingFooter add and remove the footer, and
 * getItemViewType treats the last position as the footer only while isLoadingAdded is true.
 * Tapping a row opens SpeakerProfileActivity with that sponsor. Tapping the bookmark calls
 * toggleBookmark, which takes the icon's selected state as the row's current bookmark state.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.activity.LoginActivity;
import com.torritra.activity.SpeakerProfileActivity;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.fragment.SponsorListFragment;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.listeners.BookmarkUpdateListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.offline.Sponsor;
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;

import java.util.List;

/**
 * The sponsor rows of SponsorListFragment: logo, name, category and the bookmark, which the list
 * updates through SponsorListFragment.sectionListener once the backend confirms it. While a page
 * loads, an empty sponsor at the end stands for the loading footer.
 */
public class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.SponsorViewHolder> {

    private static final int ROW = 0;
    private static final int LOADER = 1;

    private final Activity activity;
    private final View rootLayout;
    private final Context context;
    /**
     * The caller's list itself, not a copy: the footer methods add to it and remove from it, so
     * the owner sees the footer item too.
     */
    private final List<Sponsor> sponsors;
    private final GeneralHelper helper;
    /**
     * Must be true exactly while the footer item sits at the end; otherwise getItemViewType binds
     * a footer as a sponsor or a sponsor as a footer.
     */
    public boolean isLoadingAdded = false;

    public SponsorAdapter(Activity activity, View rootLayout, Context context, List<Sponsor> sponsors) {
        this.activity = activity;
        this.rootLayout = rootLayout;
        this.context = context;
        this.sponsors = sponsors;
        this.helper = new GeneralHelper(context);
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The footer is an empty Sponsor, and removeLoadingFooter recognises it by its null id.
        sponsors.add(new Sponsor());
        notifyItemInserted(sponsors.size() - 1);
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = sponsors.size() - 1;
        // The last item is removed only if its id is null, so a call with no footer present, or on
        // an empty list, leaves the list as it is; the flag is cleared either way.
        if (position >= 0 && sponsors.get(position).getId() == null) {
            sponsors.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return sponsors == null ? 0 : sponsors.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position counts as a footer, and only while the flag is set; in a list of
        // 10 with a footer, position 9 is LOADER and 0 to 8 are ROW.
        return (isLoadingAdded && position == sponsors.size() - 1) ? LOADER : ROW;
    }

    @NonNull
    @Override
    public SponsorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One holder class serves both layouts; binding uses only the views that belong to the
        // row's type.
        int layout = viewType == LOADER ? R.layout.layout_bottom_loader : R.layout.single_layout_sponsor;
        return new SponsorViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final SponsorViewHolder holder, int position) {
        if (getItemViewType(position) == LOADER) {
            // The footer has no data to bind, only its spinner, tinted with the theme color.
            holder.loadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);
            return;
        }
        final Sponsor sponsor = sponsors.get(position);
        holder.nameText.setText(sponsor.getName() != null ? sponsor.getName().trim() : "");
        // A null or empty category hides the line with GONE so it takes no space; a recycled row
        // shows it again when its sponsor has one.
        if (sponsor.getCategory() != null && !sponsor.getCategory().isEmpty()) {
            holder.categoryText.setText(sponsor.getCategory());
            holder.categoryText.setVisibility(View.VISIBLE);
        } else {
            holder.categoryText.setVisibility(View.GONE);
        }

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.exhibitor_placeholder);
        options.error(R.drawable.exhibitor_placeholder);
        // With no image name the placeholder is set directly; otherwise the options show the
        // placeholder while the logo loads and again if the load fails.
        if (sponsor.getImgFileName() != null && !sponsor.getImgFileName().isEmpty()) {
            Glide.with(context).load(ApiClient.BASE_URL + "sponsor/" + helper.getPreference(Utility.EVENT_ID) + "/150/" + sponsor.getImgFileName())
                    .apply(options).into(holder.logoImage);
        } else {
            holder.logoImage.setImageResource(R.drawable.exhibitor_placeholder);
        }

        // The stored flag counts as bookmarked only for "YES" in any case; null or any other text
        // shows the hollow icon.
        showBookmark(holder.bookmarkIcon, sponsor.getIsFav() != null && sponsor.getIsFav().equalsIgnoreCase("YES"));
        holder.bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBookmark(holder);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.updateCurrentActivity(activity);
                Intent intent = new Intent(context, SpeakerProfileActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from context, which is required
                // when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("cameFrom", "SponsorListFragmentAdapter");
                // The sponsor and the position are read from the holder when the row is tapped, so
                // they match its current place, not the place it was bound at.
                intent.putExtra("sponsor", sponsors.get(holder.getAdapterPosition()));
                intent.putExtra("position", holder.getAdapterPosition());
                intent.putExtra("type", "sponsor");
                context.startActivity(intent);
            }
        });
    }

    private void showBookmark(ImageView icon, boolean bookmarked) {
        // The selected flag holds the row's bookmark state: toggleBookmark reads it back to decide
        // what to send and what to restore on failure.
        icon.setSelected(bookmarked);
        if (bookmarked) {
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.bookmark_filled));
            // Filled icons take the theme color and hollow ones the unbookmark color.
            icon.setColorFilter(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        } else {
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.bookmark_hollow));
            icon.setColorFilter(ContextCompat.getColor(context, R.color.unbookmark));
        }
    }

    /**
     * Flips the icon at once and asks the backend; the list stores the answer, and a failure puts
     * the icon back.
     */
    private void toggleBookmark(final SponsorViewHolder holder) {
        // A signed-out user is sent to the login screen and nothing is toggled.
        if (!helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("camefrom", "HeaderTabSingleFragment");
            activity.startActivity(intent);
            return;
        }
        if (!NetworkUtil.isConnected(context)) {
            helper.showSnackbar(rootLayout, context.getResources().getString(R.string.internet_err));
            return;
        }
        // The position and sponsor are captured now, and the callback reports this captured
        // position and id even if the list changes before the answer arrives.
        final int position = holder.getAdapterPosition();
        final Sponsor sponsor = sponsors.get(position);
        final boolean wasBookmarked = holder.bookmarkIcon.isSelected();
        // The icon flips before the request so the change shows at once; wasBookmarked keeps the
        // state to restore.
        showBookmark(holder.bookmarkIcon, !wasBookmarked);

        final BodyParameterClass body = new BodyParameterClass(helper);
        body.user_id = sponsor.getId();
        body.user_type = "SPONSOR";
        // The request carries the new state: a bookmarked row sends "NO" and an unbookmarked row
        // sends "YES".
        body.bookmark = wasBookmarked ? "NO" : "YES";
        ApiService2.getInstance(context).bookmarkUser(activity, body, new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                // Only status 200 counts as success; a null response or any other status restores
                // the icon, and only a non-null response produces an error message.
                if (response != null && response.getStatus() != null && response.getStatus() == 200) {
                    helper.showSnackbar(rootLayout, response.getMessage());
                    BookmarkUpdateListener listener = SponsorListFragment.sectionListener;
                    // The list receives the isFav value from the backend, not the state the icon
                    // shows, and only when the response carries it and the fragment has set its
                    // listener; otherwise the icon stays flipped and the list is not updated.
                    if (response.getData() != null && response.getData().getIsFav() != null && listener != null) {
                        listener.onBookmarkUpdated("SPONSER", Utility.LIST_TYPE, position, body.user_id, response.getData().getIsFav());
                    }
                } else {
                    showBookmark(holder.bookmarkIcon, wasBookmarked);
                    if (response != null) {
                        helper.showApiError(activity, context, "" + response.getStatus(), response.getMessage());
                    }
                }
            }

            @Override
            public void onError(String error) {
                // A failed call restores the icon and reports a connection error.
                showBookmark(holder.bookmarkIcon, wasBookmarked);
                helper.showSnackbar(rootLayout, context.getResources().getString(R.string.internet_err));
            }
        });
    }

    public class SponsorViewHolder extends RecyclerView.ViewHolder {
        ImageView logoImage, bookmarkIcon;
        TextView nameText, categoryText;
        ProgressBar loadingProgress;

        public SponsorViewHolder(View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(R.id.ivSponsorLogo);
            bookmarkIcon = itemView.findViewById(R.id.ivSponsorBookmark);
            nameText = itemView.findViewById(R.id.tvSponsorListName);
            categoryText = itemView.findViewById(R.id.tvSponsorCategory);
            loadingProgress = itemView.findViewById(R.id.progressBar);
        }
    }
}
