/*
 * Handles the confirm tap in the reminder dialog. It turns the checked radio button into a
 * duration, then redraws the bell and updates the list entry at once. It sends the request through
 * apiService.setAgendaReminder with a ReminderCallback that gets the same Realm instance and
 * duration. The dialog is dismissed on every path, whether or not anything is sent.
 */
package com.torritra.agenda;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.torritra.helper.Utility;
import com.torritra.helper.NetworkUtil;
import com.torritra.preview.R;

import io.realm.Realm;

/**
 * position indexes adapter.agendaList, reminderIcon is the popup's bell, and agendaId is sent as
 * agenda_id.
 */
class ReminderDialogListener implements View.OnClickListener {
    final AgendaAdapter adapter;
    final RadioButton fiveMinRadio;
    final RadioButton tenMinRadio;
    final RadioButton fifteenMinRadio;
    final Context context;
    final String agendaId;
    final ImageView reminderIcon;
    final int position;
    final Dialog dialog;

    ReminderDialogListener(AgendaAdapter adapter, RadioButton fiveMinRadio, RadioButton tenMinRadio, RadioButton fifteenMinRadio, Context context, String agendaId, ImageView reminderIcon, int position, Dialog dialog) {
        this.adapter = adapter;
        this.fiveMinRadio = fiveMinRadio;
        this.tenMinRadio = tenMinRadio;
        this.fifteenMinRadio = fifteenMinRadio;
        this.context = context;
        this.agendaId = agendaId;
        this.reminderIcon = reminderIcon;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String duration = "";
        // The first checked button wins, in 5, 10, 15 order; with none checked the duration is NO,
        // which clears the reminder. Checking only fifteenMinRadio gives 15.
        if (fiveMinRadio.isChecked()) {
            duration = "5";
        } else if (tenMinRadio.isChecked()) {
            duration = "10";
        } else if (fifteenMinRadio.isChecked()) {
            duration = "15";
        } else {
            duration = "NO";
        }

        // When logged out, offline or without an id, nothing is sent and no message shows; the
        // dialog just closes.
        if (adapter.helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
            if (NetworkUtil.isConnected(context)) {
                if (agendaId != null && !agendaId.equals("")) {


                    // These fields go into the adapter's bodyParameters, which the bookmark flow
                    // shares; bookmark is left as it was.
                    adapter.bodyParameters.agenda_id = agendaId;
                    adapter.bodyParameters.duration = duration;
                    adapter.bodyParameters.user_type = "AGENDA";

                    if (duration.equalsIgnoreCase("NO")) {
                        reminderIcon.setColorFilter(null);
                        reminderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.bell_icon));
                        reminderIcon.setSelected(false);

                    } else {
                        reminderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.bell_active));
                        reminderIcon.setColorFilter(Color.parseColor(adapter.helper.getPreference(Utility.THEME_COLOR)));
                        reminderIcon.setSelected(true);
                    }

                    // List writes run in a transaction on the default instance, cancelling any
                    // open one first; the instance is then handed to ReminderCallback.
                    Realm realm = Realm.getDefaultInstance();
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    realm.beginTransaction();

                    adapter.agendaList.get(position).setDuration(duration);
                    // Any chosen duration sets the reminder to YES; only NO clears it.
                    if (duration.equalsIgnoreCase("NO")) {
                        adapter.agendaList.get(position).setReminder("NO");
                    } else {
                        adapter.agendaList.get(position).setReminder("YES");
                    }

                    realm.commitTransaction();

                    adapter.apiService.setAgendaReminder(adapter.activity, adapter.bodyParameters, new ReminderCallback(ReminderDialogListener.this, realm, duration));
                }
            }
        }
        dialog.dismiss();


    }
}
