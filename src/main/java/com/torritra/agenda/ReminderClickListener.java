/*
 * Handles the reminder entry of an agenda row's popup. It closes the popup, shows a snackbar when
 * offline, sends a logged-out user to login, and otherwise opens the adapter's reminder dialog for
 * the row.
 */
package com.torritra.agenda;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.torritra.activity.LoginActivity;
import com.torritra.helper.Utility;
import com.torritra.helper.NetworkUtil;
import com.torritra.preview.R;

class ReminderClickListener implements View.OnClickListener {
    final AgendaMenuListener menuListener;
    final PopupWindow popupWindow;
    final ImageView reminderIcon;

    ReminderClickListener(AgendaMenuListener menuListener, PopupWindow popupWindow, ImageView reminderIcon) {
        this.menuListener = menuListener;
        this.popupWindow = popupWindow;
        this.reminderIcon = reminderIcon;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        if (NetworkUtil.isConnected(menuListener.adapter.context)) {
            if (menuListener.adapter.helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {

                String duration = "";
                // A null duration becomes an empty string, so the dialog always gets a non-null
                // value.
                if (menuListener.agenda.getDuration() != null)
                    duration = menuListener.agenda.getDuration();

                // Passes the holder's current adapter position rather than the stored
                // menuListener.position, plus the bell icon so the dialog can redraw it.
                menuListener.adapter.showReminderDialog(menuListener.adapter.context, duration, menuListener.holder.getAdapterPosition(), menuListener.agenda.getId(), reminderIcon);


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
