/*
 * Handles taps on an agenda row's register button. With a connection and a logged-in user, a
 * button tagged "Clickable" sends the "agenda_register" action for the agenda's id, and
 * RegisterResponseCallback updates the row from the reply. Offline shows a snackbar on the first
 * child of the content view, and a logged-out user is sent to LoginActivity.
 */
package com.torritra.agenda;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.torritra.activity.LoginActivity;
import com.torritra.helper.Utility;
import com.torritra.helper.NetworkUtil;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;

/**
 * Description : AgendaViewHolder's Register Button ClickListener.
 */
class RegisterClickListener implements View.OnClickListener {
    final AgendaListAdapter adapter;
    final AgendaListAdapter.AgendaViewHolder holder;
    final Agenda agenda;


    RegisterClickListener(AgendaListAdapter adapter, AgendaListAdapter.AgendaViewHolder holder, Agenda agenda) {
        this.adapter = adapter;
        this.holder = holder;
        this.agenda = agenda;
    }

    @Override
    public void onClick(View view) {
        if (NetworkUtil.isConnected(adapter.context)) {
            if (adapter.utility.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                // After a PENDING reply retags the register button "ClickableButCancel", further
                // taps on it stop here.
                if (!holder.registerButton.getTag().toString().equalsIgnoreCase("Clickable"))
                    return;
                adapter.utility.performAgendaAction(adapter.activity, agenda.getId(), "agenda_register", new RegisterResponseCallback(this));
            } else {
                Intent intent = new Intent(adapter.context, LoginActivity.class);
                intent.putExtra("camefrom", "HeaderTabSingleFragment");
                adapter.activity.startActivity(intent);
            }
        } else {
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) adapter.activity.findViewById(android.R.id.content)).getChildAt(0);
            adapter.utility.showSnackbar(viewGroup, adapter.context.getResources().getString(R.string.internet_err));
        }
    }
}
