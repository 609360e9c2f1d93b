/*
 * Every piece this callback needs is reached through clickListener.menuListener: the adapter's
 * agendaList, helper and activity, the row holder and the popup's bookmark icon. On success it
 * writes the stored Agenda inside its own Realm transaction on the default instance, which it
 * opens and closes itself. The schedule screen and the favourites screen are told through static
 * listeners, each checked for null, so either may be absent. A non-200 status only shows an API
 * error and leaves the change made on click in place.
 */
package com.torritra.agenda;

import android.graphics.Color;
import android.view.ViewGroup;

import com.torritra.activity.FavouriteListingActivity;
import com.torritra.api.ApiCallback;
import com.torritra.fragment.ScheduleFragment;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * Handles the reply to the bookmark request sent by AgendaBookmarkClickListener. On status 200 it copies
 * the server's isFav into the in-memory list and the matching stored Agenda, then notifies the
 * update listeners. On error it redraws the icon.
 */
class BookmarkCallback implements ApiCallback {
    /**
     * The click listener whose menuListener gives the adapter, row holder, position and agenda,
     * and whose bookmarkIcon is redrawn on error.
     */
    final AgendaBookmarkClickListener clickListener;

    BookmarkCallback(AgendaBookmarkClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(MainResponse AgendaRegisterResponsie) {
        // A null response does nothing, so the icon and the list keep the change made on click.
        if (AgendaRegisterResponsie != null) {
            if (AgendaRegisterResponsie.getStatus() == 200) {
                if (AgendaRegisterResponsie.getMessage() != null && !AgendaRegisterResponsie.getMessage().equals("")) {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) clickListener.menuListener.adapter.activity.findViewById(android.R.id.content)).getChildAt(0);
                    clickListener.menuListener.adapter.helper.showSnackbar(viewGroup, AgendaRegisterResponsie.getMessage());

                }

                // The server's isFav replaces the value set on click; without data or isFav, the
                // clicked value stays.
                if (AgendaRegisterResponsie.getData() != null && AgendaRegisterResponsie.getData().getIsFav() != null) {
                    clickListener.menuListener.adapter.agendaList.get(clickListener.menuListener.position).setIsFav(AgendaRegisterResponsie.getData().getIsFav());
                }

                Realm realm = Realm.getDefaultInstance();
                // Realm throws if a transaction is begun while one is open on this thread, so any
                // open one is cancelled first, losing its uncommitted changes.
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.beginTransaction();

                RealmQuery<Agenda> query = realm.where(Agenda.class);
                // The stored row is matched by agenda id plus the current event and organiser
                // preferences, so the same id under another event is left alone.
                query.equalTo("id", clickListener.menuListener.adapter.agendaList.get(clickListener.menuListener.position).getId());
                query.equalTo("eventId", clickListener.menuListener.adapter.helper.getPreference(Utility.EVENT_ID));
                query.equalTo("organiserId",
                        clickListener.menuListener.adapter.helper.getPreference(Utility.ORGANISER_ID));

                Agenda savedAgenda = query.findFirst();
                // Copies from the list entry, which now holds the server value or the clicked one.
                if (savedAgenda != null && savedAgenda.isValid() && AgendaRegisterResponsie.getData() != null) {
                    savedAgenda.setIsFav(clickListener.menuListener.adapter.agendaList.get(clickListener.menuListener.position).getIsFav());
                }

                realm.commitTransaction();
                // This instance was obtained here, so it is closed here after the commit.
                realm.close();


                if (ScheduleFragment.bookmarkUpdateListener != null) {

                    // Passes the holder's current adapter position and the bookmark value that was
                    // sent, not the server's isFav.
                    ScheduleFragment.bookmarkUpdateListener.onBookmarkUpdated(clickListener.menuListener.adapter.bodyParameters.user_type, Utility.LIST_TYPE, clickListener.menuListener.holder.getAdapterPosition(), clickListener.menuListener.adapter.agendaList.get(clickListener.menuListener.position).getId() + "",
                            clickListener.menuListener.adapter.bodyParameters.bookmark);

                }
                if (FavouriteListingActivity.bookmarkUpdateListener != null) {

                    FavouriteListingActivity.bookmarkUpdateListener.onBookmarkUpdated(clickListener.menuListener.adapter.bodyParameters.user_type, Utility.LIST_TYPE, clickListener.menuListener.holder.getAdapterPosition(), clickListener.menuListener.adapter.agendaList.get(clickListener.menuListener.position).getId() + "",
                            clickListener.menuListener.adapter.bodyParameters.bookmark);

                }

                clickListener.menuListener.adapter.helper.printLog("Bookmark_response", AgendaRegisterResponsie.getMessage());

            } else {
                // Other statuses only show the error; the clicked state is not rolled back.
                clickListener.menuListener.adapter.helper.showApiError(clickListener.menuListener.adapter.activity, clickListener.menuListener.adapter.context, "" + AgendaRegisterResponsie.getStatus(), "" + AgendaRegisterResponsie.getMessage());

            }
        }
    }

    @Override
    public void onError(String errorResponse) {
        clickListener.menuListener.adapter.helper.printLog("Bookmark_response_err", "" + errorResponse);

        // Redraws from menuListener.agenda's isFav: YES in any case gives the filled, themed,
        // selected icon, and anything else gives the hollow one. The list entry changed on click
        // is not touched.
        if (clickListener.menuListener.agenda.getIsFav() != null && clickListener.menuListener.agenda.getIsFav().equalsIgnoreCase("YES")) {
            clickListener.bookmarkIcon.setImageDrawable(clickListener.menuListener.adapter.context.getResources().getDrawable(R.drawable.bookmark_agenda));
            clickListener.bookmarkIcon.setColorFilter(Color.parseColor("#757575"));
            clickListener.bookmarkIcon.setColorFilter(Color.parseColor(clickListener.menuListener.adapter.helper.getPreference(Utility.THEME_COLOR)));
            clickListener.bookmarkIcon.setSelected(true);
        } else {
            clickListener.bookmarkIcon.setSelected(false);
            clickListener.bookmarkIcon.setImageDrawable(clickListener.menuListener.adapter.context.getResources().getDrawable(R.drawable.bookmark_hollow));
            clickListener.bookmarkIcon.setColorFilter(null);
        }
    }
}
