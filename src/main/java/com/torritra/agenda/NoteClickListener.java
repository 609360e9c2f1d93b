/*
 * Handles the note entry of an agenda row's popup. It closes the popup, shows a snackbar when
 * offline, sends a logged-out user to login, and otherwise opens the helper's note dialog for the
 * row's agenda id.
 */
package com.torritra.agenda;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torritra.activity.LoginActivity;
import com.torritra.helper.Utility;
import com.torritra.helper.NetworkUtil;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;

class NoteClickListener implements View.OnClickListener {
    final AgendaMenuListener menuListener;
    final PopupWindow popupWindow;

    NoteClickListener(AgendaMenuListener menuListener, PopupWindow popupWindow) {
        this.menuListener = menuListener;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        // Network is checked before login here, so an offline logged-out user sees the snackbar,
        // not the login screen.
        if (NetworkUtil.isConnected(menuListener.adapter.context)) {
            if (menuListener.adapter.helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                // A null or empty id does nothing beyond closing the popup.
                if (menuListener.adapter.agendaList.get(menuListener.position).getId() != null && !menuListener.adapter.agendaList.get(menuListener.position).getId().equalsIgnoreCase("")) {
                    // A fresh parameter object, so note fields do not mix with the adapter's
                    // shared bodyParameters.
                    BodyParameterClass b = new BodyParameterClass(menuListener.adapter.helper);
                    b.noted_id = menuListener.adapter.agendaList.get(menuListener.position).getId() + "";
                    b.note_type = "AGENDA";
                    menuListener.adapter.helper.showNoteDialog(menuListener.adapter.activity, menuListener.adapter.context.getApplicationContext(), b, menuListener.position, "");

                }
            } else {
                Intent i = new Intent(menuListener.adapter.context, LoginActivity.class);
                // NEW_TASK lets the start work from a context that is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("camefrom", "HeaderTabSingleFragment");
                menuListener.adapter.context.startActivity(i);
            }
        } else {
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) menuListener.adapter.activity.findViewById(android.R.id.content)).getChildAt(0);
            menuListener.adapter.helper.showSnackbar(viewGroup, menuListener.adapter.context.getResources().getString(R.string.internet_err));

        }

    }
}
