/*
 * Applies the server's answer to a reminder request sent by ReminderDialogListener, reaching the
 * adapter, list position, agenda id and bell icon through that listener. The Realm it gets is the
 * instance the dialog listener opened, and it runs a second transaction on it. On status 200 it
 * copies the returned reminder and the chosen duration into the list entry and the stored Agenda.
 * It then calls the same update listeners that bookmarks use. On error it redraws the bell from
 * the list entry.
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

class ReminderCallback implements ApiCallback {
    /**
     * duration is the value that was sent: 5, 10, 15 or NO.
     */
    final ReminderDialogListener dialogListener;
    final Realm realm;
    final String duration;

    ReminderCallback(ReminderDialogListener dialogListener, Realm realm, String duration) {
        this.dialogListener = dialogListener;
        this.realm = realm;
        this.duration = duration;
    }

    @Override
    public void onSuccess(MainResponse response) {
        if (response != null) {
            if (response.getStatus() == 200) {
                if (response.getMessage() != null && !response.getMessage().equals("")) {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) dialogListener.adapter.activity.findViewById(android.R.id.content)).getChildAt(0);
                    dialogListener.adapter.helper.showSnackbar(viewGroup, response.getMessage());

                }

                // An open transaction on this instance is cancelled so beginTransaction does not
                // throw.
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.beginTransaction();

                // The list entry changes only when the server returned a reminder; the duration is
                // stored with it.
                if (response.getData() != null && response.getData().getReminder() != null) {
                    dialogListener.adapter.agendaList.get(dialogListener.position).setReminder(response.getData().getReminder());
                    dialogListener.adapter.agendaList.get(dialogListener.position).setDuration(duration);
                }

                RealmQuery<Agenda> query = realm.where(Agenda.class);
                // Same key as the bookmark callback: agenda id plus the current event and
                // organiser preferences.
                query.equalTo("id", dialogListener.adapter.agendaList.get(dialogListener.position).getId());
                query.equalTo("eventId", dialogListener.adapter.helper.getPreference(Utility.EVENT_ID));
                query.equalTo("organiserId",
                        dialogListener.adapter.helper.getPreference(Utility.ORGANISER_ID));

                Agenda savedAgenda = query.findFirst();
                if (savedAgenda != null && savedAgenda.isValid() && response.getData() != null) {

                    savedAgenda.setReminder(response.getData().getReminder());
                    savedAgenda.setDuration(duration);
                }

                realm.commitTransaction();

                if (ScheduleFragment.bookmarkUpdateListener != null) {

                    // Passes the dialog's position and agenda id. user_type and bookmark come from
                    // the shared bodyParameters, so bookmark holds whatever was last set there.
                    ScheduleFragment.bookmarkUpdateListener.onBookmarkUpdated(dialogListener.adapter.bodyParameters.user_type, Utility.LIST_TYPE, dialogListener.position, dialogListener.agendaId + "",
                            dialogListener.adapter.bodyParameters.bookmark);

                }

                if (FavouriteListingActivity.bookmarkUpdateListener != null) {

                    FavouriteListingActivity.bookmarkUpdateListener.onBookmarkUpdated(dialogListener.adapter.bodyParameters.user_type, Utility.LIST_TYPE, dialogListener.position, dialogListener.agendaId + "",
                            dialogListener.adapter.bodyParameters.bookmark);

                }

                dialogListener.adapter.helper.printLog("Bookmark_response", response.getMessage());

                duration.equalsIgnoreCase("NO");
            } else {
                // Other statuses only show the error; the state set in the dialog stays.
                dialogListener.adapter.helper.showApiError(dialogListener.adapter.activity, dialogListener.context, "" + response.getStatus(), "" + response.getMessage());

            }
        }
    }

    @Override
    public void onError(String errorResponse) {
        dialogListener.adapter.helper.printLog("Bookmark_response_err", "" + errorResponse);

        // Reads the list entry, which ReminderDialogListener set before sending. It draws the
        // active themed bell for YES in any case and the plain one otherwise.
        if (dialogListener.adapter.agendaList.get(dialogListener.position).getReminder() != null && dialogListener.adapter.agendaList.get(dialogListener.position).getReminder().equalsIgnoreCase("YES")) {
            dialogListener.reminderIcon.setImageDrawable(dialogListener.context.getResources().getDrawable(R.drawable.bell_active));
            dialogListener.reminderIcon.setColorFilter(Color.parseColor(dialogListener.adapter.helper.getPreference(Utility.THEME_COLOR)));
            dialogListener.reminderIcon.setSelected(true);
        } else {
            dialogListener.reminderIcon.setImageDrawable(dialogListener.context.getResources().getDrawable(R.drawable.bell_icon));
            dialogListener.reminderIcon.setColorFilter(null);
            dialogListener.reminderIcon.setSelected(false);
        }
    }
}
