/*
 * Handles the reminder API reply for a duration chosen in the dialog. On status 200 it shows any
 * server message. Within one transaction on the Realm instance passed in, it writes the server's
 * reminder flag and the chosen duration into both the list item and the matching stored Agenda
 * row. It then notifies the schedule and favourites listeners and saves the reminder through the
 * adapter's offline helper. Other statuses go to the API error display, and a failed call redraws
 * the icon from the list item's reminder flag.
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

class ReminderResponseCallback implements ApiCallback{
    final ReminderDurationClickListener durationListener;
    /**
     * Instance opened by ReminderDurationClickListener; it is used here for the write and is not
     * closed in this class.
     */
    final Realm realm;
    /**
     * Duration as sent: 5, 10, 15 or NO.
     */
    final String reminderDuration;

    ReminderResponseCallback(ReminderDurationClickListener durationListener, Realm realm, String reminderDuration)
    {
        this.durationListener = durationListener;
        this.realm = realm;
        this.reminderDuration = reminderDuration;
    }

    @Override
    public void onSuccess(MainResponse response) {
        if (response != null) {
            if(response.getStatus()==200){
                if(response.getMessage()!=null && !response.getMessage().equals("")){
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) durationListener.adapter.activity.findViewById(android.R.id.content)).getChildAt(0);
                    durationListener.adapter.prefs.showSnackbar(viewGroup,response.getMessage());
                }
                // Any open transaction is cancelled, discarding its changes, so that
                // beginTransaction does not throw.
                if(realm.isInTransaction()){
                    realm.cancelTransaction();
                }
                realm.beginTransaction();
                // The list item is updated only when the server sent a reminder flag; otherwise it
                // keeps the values set before the request.
                if(response.getData()!=null && response.getData().getReminder()!=null){
                    durationListener.adapter.agendaList.get(durationListener.position).setReminder(response.getData().getReminder());
                    durationListener.adapter.agendaList.get(durationListener.position).setDuration(reminderDuration);
                }
                RealmQuery<Agenda> realmQuery = realm.where(Agenda.class);
                // Matches on item id plus the current event and organiser ids. If findFirst
                // returns null, the stored row is skipped.
                realmQuery.equalTo("id", durationListener.adapter.agendaList.get(durationListener.position).getId());
                realmQuery.equalTo("eventId", durationListener.adapter.prefs.getPreference(Utility.EVENT_ID));
                realmQuery.equalTo("organiserId", durationListener.adapter.prefs.getPreference(Utility.ORGANISER_ID));
                Agenda updateAgenda = realmQuery.findFirst();
                if(updateAgenda!=null && updateAgenda.isValid() && response.getData()!=null){
                    // The stored row takes the server's reminder, which is null if data came
                    // without one, while the duration always comes from the local choice.
                    updateAgenda.setReminder(response.getData().getReminder());
                    updateAgenda.setDuration(reminderDuration);
                }
                realm.commitTransaction();
                // Position and id come from the duration listener; the bookmark value is read from
                // the shared bodyParams as it stands when the reply arrives.
                BookmarkUpdateListener bookmarkUpdateListener = ScheduleFragment.bookmarkUpdateListener;
                if (bookmarkUpdateListener!=null)
                    bookmarkUpdateListener.onBookmarkUpdated(durationListener.adapter.bodyParams.user_type,Utility.LIST_TYPE,durationListener.position,""+durationListener.agendaId,durationListener.adapter.bodyParams.bookmark);
                BookmarkUpdateListener bookmarkUpdateListener2 = FavouriteListingActivity.bookmarkUpdateListener;
                if (bookmarkUpdateListener2!=null)
                    bookmarkUpdateListener2.onBookmarkUpdated(durationListener.adapter.bodyParams.user_type,Utility.LIST_TYPE,durationListener.position,""+durationListener.agendaId,durationListener.adapter.bodyParams.bookmark);

                durationListener.adapter.prefs.printLog("Bookmark_response",response.getMessage());
                String reminderBool;
                // Any duration other than NO (case ignored) maps to YES. For example, "15" saves
                // YES with 15, and "NO" saves NO with NO.
                if (!reminderDuration.equalsIgnoreCase("NO")) {
                    reminderBool = "YES";
                } else {
                    reminderBool = "NO";
                }
                durationListener.adapter.offlineHelper.saveAgendaReminder(durationListener.adapter.agendaList.get(durationListener.position), reminderBool, reminderDuration);

            }
            else{
                // The non-200 status and the message go to the shared error display as strings.
                durationListener.adapter.prefs.showApiError(durationListener.adapter.activity, durationListener.context,""+response.getStatus(),""+response.getMessage());
            }
        }
    }

    @Override
    public void onError(String error) {
        durationListener.adapter.prefs.printLog("Bookmark_response_err",""+error);
        // The icon follows the list item's reminder flag as it stands now; YES (case ignored)
        // shows the active bell in the theme colour.
        if(durationListener.adapter.agendaList.get(durationListener.position).getReminder()!=null && durationListener.adapter.agendaList.get(durationListener.position).getReminder().equalsIgnoreCase("YES")){
            durationListener.reminderIcon.setImageDrawable(durationListener.context.getResources().getDrawable(R.drawable.bell_active));
            durationListener.reminderIcon.setColorFilter(Color.parseColor(durationListener.adapter.prefs.getPreference(Utility.THEME_COLOR)));
            durationListener.reminderIcon.setSelected(true);
        }else {
            durationListener.reminderIcon.setImageDrawable(durationListener.context.getResources().getDrawable(R.drawable.bell_icon));
            durationListener.reminderIcon.setColorFilter(null);
            durationListener.reminderIcon.setSelected(false);
        }
    }
}
