/*
 * Lists an exhibitor's or sponsor's products with an image, a name and an interest toggle. The
 * constructor fixes the page identity, derives the section label and copies the product ids in row
 * order. Binding builds the image URL from the page type and id, and reflects the item's stored
 * interest. A tap on the toggle first checks login and connectivity, then repaints the button and
 * sends the request with the new state. The request's callback receives this adapter, the holder
 * and the requested state.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.activity.LoginActivity;
import com.torritra.api.ApiClient;
import com.torritra.api.ApiService2;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.ItemStatusHelper;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.offline.Product;
import com.torritra.preview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The items (products) on an exhibitor's or sponsor's page, each with the user's interest in it.
 * Tapping "Interested" flips it at once and sends the item status call ("product_interest"),
 * whose answer VideoCallback keeps through dataHelper.
 */
public class ExhibitorSponsorAdapter extends RecyclerView.Adapter<ExhibitorSponsorAdapter.ItemViewHolder> {

    final Activity activity;
    final Context context;
    // "exhibitor" or "sponsor"
    final String pageType;
    final String pageId;
    final String pageName;
    // The page type as the activity log names it: "EXHIBITOR" or "SPONSER".
    final String sectionType;
    /**
     * Copied from Utility.LIST_TYPE when the adapter is built.
     */
    final String listType;
    final ItemStatusHelper dataHelper;
    // The items' ids, by row.
    final List<String> itemIds = new ArrayList<>();
    private final List<Product> items;
    private final GeneralHelper helper;
    private final ApiService2 apiService;

    public ExhibitorSponsorAdapter(Activity activity, Context context, String pageType, String pageId, String pageName, List<Product> items) {
        this.activity = activity;
        this.context = context;
        this.pageType = pageType;
        this.pageId = pageId;
        this.pageName = pageName;
        // Any page type other than "exhibitor" (ignoring case) is labelled as a sponsor.
        this.sectionType = pageType.equalsIgnoreCase("exhibitor") ? "EXHIBITOR" : "SPONSER";
        this.listType = Utility.LIST_TYPE;
        this.items = items;
        // Ids are copied once here, so they follow the list's order at construction time.
        for (Product item : items) {
            itemIds.add(item.getId());
        }
        this.dataHelper = new ItemStatusHelper(context);
        this.helper = new GeneralHelper(context);
        // Shared service instance; the interest call goes through it.
        this.apiService = ApiService2.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.single_layout_exhibitor_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        Product item = items.get(position);
        // A null name is shown as blank text so a recycled row does not keep the previous
        // product's name.
        holder.nameText.setText(item.getName() != null ? item.getName() : "");
        RequestOptions options = new RequestOptions();
        // The same drawable serves as both placeholder and error image.
        options.placeholder(R.drawable.exhibitor_placeholder);
        options.error(R.drawable.exhibitor_placeholder);
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            // For example, pageType "sponsor", pageId "12" and image "a.png" load BASE_URL +
            // "sponsor/products/12/400/a.png".
            Glide.with(context).load(ApiClient.BASE_URL + pageType + "/products/" + pageId + "/" + 400 + "/" + item.getImage())
                    .apply(options).into(holder.itemImage);
        } else {
            // Set explicitly so a recycled row without an image does not show another product's
            // picture.
            holder.itemImage.setImageResource(R.drawable.exhibitor_placeholder);
        }
        // Only "YES", ignoring case, counts as interested; null or any other value shows the
        // button unselected.
        showInterest(holder, item.getIsInterested() != null && item.getIsInterested().equalsIgnoreCase("YES"));

        holder.interestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out user is sent to the login screen with a "camefrom" extra, and the
                // button stays as it was.
                if (!helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("camefrom", "HeaderTabSingleFragment");
                    activity.startActivity(intent);
                    return;
                }
                // Offline taps show a snackbar and change nothing.
                if (!NetworkUtil.isConnected(context)) {
                    helper.showSnackbar(activity.findViewById(android.R.id.content), context.getResources().getString(R.string.internet_err));
                    return;
                }
                // The new state flips the button's selected flag, which showInterest keeps in step
                // with the colours, and is drawn before the request is sent.
                boolean interested = !holder.interestButton.isSelected();
                showInterest(holder, interested);
                BodyParameterClass body = new BodyParameterClass(helper);
                // The page id and its section label go in the user fields, and the product id goes
                // in id.
                body.user_id = pageId;
                body.user_type = sectionType;
                // The product id is read by the row's current adapter position from itemIds, which
                // mirrors items row by row.
                body.id = itemIds.get(holder.getAdapterPosition());
                body.status = interested ? "YES" : "NO";
                apiService.callApi(activity, "product_interest", body, new VideoCallback(ExhibitorSponsorAdapter.this, holder, interested));
            }
        });
    }

    /**
     * The selected flag, the background and the text colour change together. Interested buttons
     * are filled with the theme colour and use white text; others are transparent with
     * theme-coloured text.
     */
    private void showInterest(ItemViewHolder holder, boolean interested) {
        holder.interestButton.setSelected(interested);
        if (interested) {
            holder.interestButton.setBackgroundColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
            holder.interestButton.setTextColor(Color.WHITE);
        } else {
            holder.interestButton.setBackgroundColor(Color.TRANSPARENT);
            holder.interestButton.setTextColor(Color.parseColor(helper.getPreference(Utility.THEME_COLOR)));
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImage;
        TextView nameText, interestButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.ivItemImage);
            nameText = itemView.findViewById(R.id.tvItemName);
            interestButton = itemView.findViewById(R.id.btnItemInterest);
        }
    }
}
