package com.torritra.agenda;

import com.torritra.api.ApiCallback;
import com.torritra.reponsemodels.MainResponse;

/**
 * Result handler for an item status call made from ExhibitorSponsorAdapter. Errors are ignored.
 */
class VideoCallback implements ApiCallback {

    final ExhibitorSponsorAdapter outer;
    final boolean interested;
    final ExhibitorSponsorAdapter.ItemViewHolder holder;
    private final String itemId;

    @Override
    public void onSuccess(MainResponse response) {
        // Stored status updates only for exhibitor and sponsor pages. The item id is looked up at
        // the holder's position when the request is made.
        if ((outer.pageType.equals("exhibitor")||outer.pageType.equals("sponsor")) && itemId != null)
        outer.dataHelper.updateItemStatus(outer.activity, itemId, interested, outer.pageId, outer.pageName, outer.sectionType, outer.listType, outer.context);
    }

    @Override
    public void onError(String message) {

    }

    VideoCallback(ExhibitorSponsorAdapter adapter, ExhibitorSponsorAdapter.ItemViewHolder holder, boolean interested) {
        outer = adapter;
        this.holder = holder;
        this.interested = interested;
        int position = holder.getAdapterPosition();
        itemId = position >= 0 ? adapter.itemIds.get(position) : null;
    }
}
