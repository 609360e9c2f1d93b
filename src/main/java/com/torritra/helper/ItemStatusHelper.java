package com.torritra.helper;

import android.app.Activity;
import android.content.Context;

import com.torritra.models.statecall.offline.Product;
import com.torritra.preview.R;

import io.realm.Realm;

/**
 * Keeps what the backend confirmed about the items of an exhibitor's or sponsor's page.
 */
public class ItemStatusHelper {

    private final GeneralHelper helper;

    public ItemStatusHelper(Context context) {
        this.helper = new GeneralHelper(context);
    }

    /**
     * Stores the user's interest (status) in an item (a product) of the page pageId, and tells the
     * user on activity, naming the page (pageName). sectionType ("EXHIBITOR" or "SPONSER") and
     * listType say which kind of page and list the item was shown in.
     */
    public void updateItemStatus(Activity activity, String itemId, boolean status, String pageId, String pageName,
                                 String sectionType, String listType, Context context) {
        Realm realm = Realm.getDefaultInstance();
        Product product = realm.where(Product.class).equalTo("id", itemId).findFirst();
        if (product != null) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.beginTransaction();
            product.setIsInterested(status ? "YES" : "NO");
            realm.commitTransaction();
        }
        helper.printLog("item_status", sectionType + " " + pageId + " " + listType + ": " + itemId + " = " + status);
        if (activity != null && !activity.isFinishing() && product != null) {
            helper.showSnackbar(activity.findViewById(android.R.id.content), context.getResources().getString(
                    status ? R.string.sections_item_interest_saved : R.string.sections_item_interest_removed, product.getName(), pageName));
        }
        realm.close();
    }
}
