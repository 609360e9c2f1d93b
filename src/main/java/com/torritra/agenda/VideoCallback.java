package com.torritra.agenda;

import com.torritra.api.ApiCallback;
import com.torritra.reponsemodels.MainResponse;

/**
 * Result handler for an item status call made from ExhibitorSponsorAdapter. Errors are ignored.
 */
class VideoCallback implements ApiCallback {

    final ExhibitorSponsorAdapter outer;
    final boolean flag;
    final ExhibitorSponsorAdapter.ItemViewHolder holder;
    private final String itemId;

    @Override
    public void onSuccess(MainResponse response) {
        // Stored status updates only for exhibitor and sponsor pages. The item id is looked up at
        // the holder's position when the request is made.
        if ((outer.pageType.equals("exhibitor")||outer.pageType.equals("sponsor")) && itemId != null)
        outer.dataHelper.updateItemStatus(outer.activity, itemId, flag, outer.pageId, outer.pageName, outer.sectionType, outer.listType, outer.context);
    }

    @Override
    public void onError(String message) {

    }

    VideoCallback(ExhibitorSponsorAdapter u, ExhibitorSponsorAdapter.ItemViewHolder b, boolean flag) {
        outer = u;
        holder = b;
        this.flag = flag;
        int position = b.getAdapterPosition();
        itemId = position >= 0 ? (String) u.itemIds.get(position) : null;
    }
}
