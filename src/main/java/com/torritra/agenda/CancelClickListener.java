/*
 * Handles taps on an agenda row's cancel button by passing three checks in order: a live network,
 * a stored logged-in flag and the button's tag. Offline shows a snackbar, and a logged-out user is
 * sent to LoginActivity with a "camefrom" extra. Only a button tagged "ClickableButCancel" (any
 * case) opens a yes/no confirmation dialog. The answer goes to a CancelConfirmListener, which is
 * given this listener and through it the adapter, row holder and agenda.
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
 * Description : AgendaViewHolder's Cancel Button ClickListener.
 */
class CancelClickListener implements View.OnClickListener {
    /**
     * Package-visible so the confirmation listener built in onClick can reach the adapter, the
     * row's views and the agenda.
     */
    final AgendaListAdapter adapter;
    final AgendaListAdapter.AgendaViewHolder holder;
    final Agenda agenda;

    CancelClickListener(AgendaListAdapter adapter, AgendaListAdapter.AgendaViewHolder holder, Agenda agenda) {
        this.adapter = adapter;
        this.holder = holder;
        this.agenda = agenda;
    }

    @Override
    public void onClick(View view) {
        if (NetworkUtil.isConnected(adapter.context)) {
            if (adapter.utility.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                // RegisterResponseCallback sets this tag after a PENDING reply; any other tag
                // ignores the tap, and a null tag would throw on toString.
                if (!holder.cancelButton.getTag().toString().equalsIgnoreCase("ClickableButCancel"))
                    return;
                adapter.utility.showPermissionDialog(adapter.activity, adapter.context, adapter.activity.getResources().getString(R.string.session_cancel_title), adapter.activity.getResources().getString(R.string.session_cancel_message),
                        adapter.activity.getResources().getString(R.string.yes), adapter.activity.getResources().getString(R.string.no),
                        new CancelConfirmListener(this));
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
