/*
 * Carries out a confirmed cancel for the row held by CancelClickListener, reading that listener's
 * adapter, agenda and holder only when the answer comes. It sends the "agenda_unregister" action
 * through the adapter's prefs. On a 200 status it shows the message, marks the stored agenda as
 * not registered inside a Realm transaction and rebinds the row's registration views. Any other
 * status goes to the API error display, a transport error is only logged, and declining does
 * nothing.
 */
package com.torritra.agenda;

import android.view.ViewGroup;

import com.torritra.api.ApiCallback;
import com.torritra.listener.DialogActionListener;
import com.torritra.reponsemodels.MainResponse;

/**
 * The answer to "cancel this registration?" from CancelClickListener. On yes the registration is
 * cancelled; once the backend agrees, the stored session and the row show it as not registered.
 */
class CancelConfirmListener implements DialogActionListener {
    /**
     * Shared with the click that opened the dialog, so the same agenda and row holder are acted
     * on.
     */
    final CancelClickListener clickListener;

    CancelConfirmListener(CancelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onConfirm() {
        final AgendaListAdapter adapter = clickListener.adapter;
        adapter.prefs.performAgendaAction(adapter.activity, clickListener.agenda.getId(), "agenda_unregister", new ApiCallback() {
            @Override
            public void onSuccess(MainResponse response) {
                // A null response is dropped without any message to the user.
                if (response == null) {
                    return;
                }
                if (response.getStatus() != null && response.getStatus() == 200) {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) adapter.activity.findViewById(android.R.id.content)).getChildAt(0);
                    adapter.prefs.showSnackbar(viewGroup, response.getMessage());
                    // beginTransaction fails on a Realm that is already in a transaction, so any
                    // open one is discarded first.
                    if (adapter.realm.isInTransaction()) {
                        adapter.realm.cancelTransaction();
                    }
                    adapter.realm.beginTransaction();
                    clickListener.agenda.setIs_registered("NO");
                    clickListener.agenda.setRegistration_status("");
                    adapter.realm.commitTransaction();
                    // Rebinding after the commit makes the row read the new "NO" state and empty
                    // registration status.
                    adapter.bindRegistration(clickListener.holder, clickListener.agenda);
                } else {
                    adapter.prefs.showApiError(adapter.activity, adapter.context, "" + response.getStatus(), "" + response.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                adapter.prefs.printLog("Cancel_response_err", "" + error);
            }
        });
    }

    @Override
    public void onCancel() {
    }
}
