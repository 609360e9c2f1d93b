/*
 * Confirms the reminder dialog for one agenda item. It maps the checked radio button to a
 * duration. If the user is logged in, online and the id is non-empty, it updates the icon and the
 * list item's reminder fields. It then sends the duration to the reminder API with
 * ReminderResponseCallback, handing on the open Realm instance. The dialog closes on every path.
 */
package com.torritra.agenda;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.preview.R;

import io.realm.Realm;

class ReminderDurationClickListener implements View.OnClickListener{
    final AgendaListAdapter adapter;
    final RadioButton rbreminder5min;
    final RadioButton rbreminder10min;
    final RadioButton rbreminder15min;
    final Context context;
    final String agendaId;
    final ImageView reminderIcon;
    /**
     * Index into adapter.agendaList for the item being changed; the response callback uses it too.
     */
    final int position;
    final Dialog dialog;

    ReminderDurationClickListener(AgendaListAdapter adapter, RadioButton rbreminder5min, RadioButton rbreminder10min, RadioButton rbreminder15min, Context context, String agendaId, ImageView reminderIcon, int position, Dialog dialog)
    {
        this.adapter = adapter;
        this.rbreminder5min = rbreminder5min;
        this.rbreminder10min = rbreminder10min;
        this.rbreminder15min = rbreminder15min;
        this.context = context;
        this.agendaId = agendaId;
        this.reminderIcon = reminderIcon;
        this.position = position;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        String reminderDuration ;
        // The first checked button wins: 5, 10 or 15 minutes, otherwise NO, which turns the
        // reminder off.
        if(rbreminder5min.isChecked()){
            reminderDuration = "5";
        }else if(rbreminder10min.isChecked()){
            reminderDuration = "10";
        }else if(rbreminder15min.isChecked()){
            reminderDuration = "15";
        }else {
            reminderDuration = "NO";
        }
        // If login, connectivity or a non-empty id is missing, the update is skipped without a
        // message, but the dialog still closes.
        if(adapter.prefs.getBooleanPreference(Utility.IS_LOGGED_IN)){
            if(NetworkUtil.isConnected(context)){
                if(agendaId != null && !agendaId.equals("")){
                    // These values go into the adapter's shared bodyParams, which the callback
                    // later reads for user_type.
                    adapter.bodyParams.agenda_id = agendaId;
                    adapter.bodyParams.duration = reminderDuration;
                    adapter.bodyParams.user_type = "AGENDA";
                    if (reminderDuration.equalsIgnoreCase("NO")) {
                        // reminder turned off
                        reminderIcon.setColorFilter(null);
                        reminderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.bell_icon));
                        reminderIcon.setSelected(false);
                    } else {
                        //reminder turned on
                        reminderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.bell_active));
                        reminderIcon.setColorFilter(Color.parseColor(adapter.prefs.getPreference(Utility.THEME_COLOR)));
                        reminderIcon.setSelected(true);
                    }
                    // The list item's setters run inside a write transaction, as Realm requires
                    // for managed objects. Any open transaction is cancelled first so that
                    // beginTransaction does not throw.
                    Realm realm = Realm.getDefaultInstance();
                    if(realm.isInTransaction()){
                        realm.cancelTransaction();
                    }
                    realm.beginTransaction();
                    // The reminder flag follows the duration: NO gives NO, and any minute value
                    // gives YES, so "10" gives YES.
                    adapter.agendaList.get(position).setDuration(reminderDuration);
                    if (reminderDuration.equalsIgnoreCase("NO")) {
                        adapter.agendaList.get(position).setReminder("NO");
                    } else {
                        adapter.agendaList.get(position).setReminder("YES");
                    }
                    realm.commitTransaction();
                    // The same Realm instance goes to the callback, which opens another
                    // transaction on it when the reply arrives; it is not closed here.
                    adapter.apiManager.setAgendaReminder(adapter.activity, adapter.bodyParams, new ReminderResponseCallback(this,realm,reminderDuration));
                }
            }
        }
        dialog.dismiss();
    }
}
