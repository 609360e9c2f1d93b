/*
 * Handles the bookmark API reply for one menu action. On status 200 it shows any server message
 * and takes the server's isFav into the in-memory list. It copies that value onto the matching
 * stored Agenda row in Realm and tells the schedule and favourites screens through their static
 * listeners. Other statuses go to the shared API error display, and a failed call redraws the
 * bookmark icon from the item's flag.
 */
package com.torritra.agenda;

import android.graphics.Color;
import android.view.ViewGroup;

import com.torritra.activity.FavouriteListingActivity;
import com.torritra.api.ApiCallback;
import com.torritra.fragment.ScheduleFragment;
import com.torritra.helper.Utility;
import com.torritra.listeners.BookmarkUpdateListener;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;

import io.realm.Realm;
import io.realm.RealmQuery;

class BookmarkResponseCallback implements ApiCallback{
    final BookmarkMenuClickListener bookmarkMenu;

    BookmarkResponseCallback(BookmarkMenuClickListener bookmarkMenu)
    {
        this.bookmarkMenu = bookmarkMenu;
    }
    @Override
    public void onSuccess(MainResponse response) {
        // A null response is dropped without feedback, and the icon stays as it was flipped.
        if (response != null) {
            if (response.getStatus() == 200) {
                if(response.getMessage()!=null && !response.getMessage().equals("")){
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) bookmarkMenu.menuListener.adapter.activity.findViewById(android.R.id.content)).getChildAt(0);
                    bookmarkMenu.menuListener.adapter.prefs.showSnackbar(viewGroup,response.getMessage());
                }
                // The server's isFav overrides the value set before the request; if the reply has
                // no data, that earlier value stays.
                if(response.getData()!=null && response.getData().getIsFav()!=null){
                    bookmarkMenu.menuListener.adapter.agendaList.get(bookmarkMenu.menuListener.position).setIsFav(response.getData().getIsFav());
                }
                Realm realm = Realm.getDefaultInstance();
                // Any transaction left open on this thread is cancelled, discarding its changes,
                // so that beginTransaction does not throw for nesting.
                if(realm.isInTransaction()){
                    realm.cancelTransaction();
                }
                realm.beginTransaction();
                // The stored row is matched on item id plus the current event and organiser ids
                // from preferences, so copies under other events are untouched. findFirst returns
                // null if nothing matches.
                RealmQuery<Agenda> realmQuery = realm.where(Agenda.class);
                realmQuery.equalTo("id",bookmarkMenu.menuListener.adapter.agendaList.get(bookmarkMenu.menuListener.position).getId());
                realmQuery.equalTo("eventId", bookmarkMenu.menuListener.adapter.prefs.getPreference(Utility.EVENT_ID));
                realmQuery.equalTo("organiserId", bookmarkMenu.menuListener.adapter.prefs.getPreference(Utility.ORGANISER_ID));
                Agenda updateAgenda = realmQuery.findFirst();
                // The stored row changes only when data was present. It takes the list item's
                // value, which is the server's isFav if one was sent and otherwise the value sent.
                if(updateAgenda!=null && updateAgenda.isValid() && response.getData()!=null){
                    updateAgenda.setIsFav(bookmarkMenu.menuListener.adapter.agendaList.get(bookmarkMenu.menuListener.position).getIsFav());
                }
                realm.commitTransaction();
                // This Realm instance is opened and closed within this method.
                realm.close();
                // Both listeners are static fields and each is skipped if null. Each gets the
                // type, the list type, the holder's current adapter position, the id and the
                // bookmark value from the shared bodyParams.
                BookmarkUpdateListener bookmarkUpdateListener = ScheduleFragment.bookmarkUpdateListener;
                if (bookmarkUpdateListener!=null)
                    bookmarkUpdateListener.onBookmarkUpdated(bookmarkMenu.menuListener.adapter.bodyParams.user_type,Utility.LIST_TYPE,bookmarkMenu.menuListener.holder.getAdapterPosition(),""+bookmarkMenu.menuListener.adapter.agendaList.get(bookmarkMenu.menuListener.position).getId(),bookmarkMenu.menuListener.adapter.bodyParams.bookmark);
                BookmarkUpdateListener bookmarkUpdateListener2 = FavouriteListingActivity.bookmarkUpdateListener;
                if (bookmarkUpdateListener2!=null)
                    bookmarkUpdateListener2.onBookmarkUpdated(bookmarkMenu.menuListener.adapter.bodyParams.user_type,Utility.LIST_TYPE,bookmarkMenu.menuListener.holder.getAdapterPosition(),""+bookmarkMenu.menuListener.adapter.agendaList.get(bookmarkMenu.menuListener.position).getId(),bookmarkMenu.menuListener.adapter.bodyParams.bookmark);
                bookmarkMenu.menuListener.adapter.prefs.printLog("Bookmark_response",response.getMessage());
            }
            else{
                // Status and message are converted to strings, so a null message arrives as
                // "null".
                bookmarkMenu.menuListener.adapter.prefs.showApiError(bookmarkMenu.menuListener.adapter.activity, bookmarkMenu.menuListener.adapter.context,""+response.getStatus(),""+response.getMessage());
            }
        }
    }

    @Override
    public void onError(String error) {
        bookmarkMenu.menuListener.adapter.prefs.printLog("Bookmark_response_err",""+error);
        // Redraws the icon from the bound agenda's isFav as it stands now; YES (case ignored)
        // means bookmarked.
        if(bookmarkMenu.menuListener.agenda.getIsFav()!=null && bookmarkMenu.menuListener.agenda.getIsFav().equalsIgnoreCase("YES")){
            bookmarkMenu.bookmarkIcon.setImageDrawable(bookmarkMenu.menuListener.adapter.context.getResources().getDrawable(R.drawable.bookmark_agenda));
            bookmarkMenu.bookmarkIcon.setColorFilter(Color.parseColor("#757575"));
            bookmarkMenu.bookmarkIcon.setColorFilter(Color.parseColor(bookmarkMenu.menuListener.adapter.prefs.getPreference(Utility.THEME_COLOR)));
            bookmarkMenu.bookmarkIcon.setSelected(true);
        }else {
            bookmarkMenu.bookmarkIcon.setSelected(false);
            bookmarkMenu.bookmarkIcon.setImageDrawable(bookmarkMenu.menuListener.adapter.context.getResources().getDrawable(R.drawable.bookmark_hollow));
            bookmarkMenu.bookmarkIcon.setColorFilter(null);
        }
    }
}
