/*
 * Opens the reminder duration dialog from the popup menu. After dismissing the popup it checks
 * connectivity, then login. It then passes the item's current duration, the holder's current
 * adapter position, the id and the icon to the adapter, which builds the dialog.
 */
package com.torritra.agenda;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.torritra.activity.LoginActivity;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.preview.R;

class ReminderMenuClickListener implements View.OnClickListener{
    final AgendaMenuClickListener menuListener;
    final PopupWindow popupWindow;
    final ImageView reminderIcon;

    ReminderMenuClickListener(AgendaMenuClickListener menuListener, PopupWindow popupWindow, ImageView reminderIcon)
    {
        this.menuListener = menuListener;
        this.popupWindow = popupWindow;
        this.reminderIcon = reminderIcon;
    }

    @Override
    public void onClick(View view) {
        popupWindow.dismiss();
        // Connectivity is checked before login here, so an offline user who is logged out sees the
        // network message rather than the login screen.
        if (NetworkUtil.isConnected(menuListener.adapter.context)){
            if (menuListener.adapter.prefs.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                // A null duration becomes an empty string, so the dialog never receives null.
                String reminderTime="";
                if(menuListener.agenda.getDuration()!=null){
                    reminderTime=menuListener.agenda.getDuration();
                }
                // Uses the holder's live adapter position rather than the position stored when the
                // menu listener was built.
                menuListener.adapter.showReminderDialog(menuListener.adapter.context, reminderTime, menuListener.holder.getAdapterPosition(), menuListener.agenda.getId(), reminderIcon);
            }else {
                // Same login redirect as the other menu actions, tagged with the camefrom extra.
                Intent intent = new Intent(menuListener.adapter.context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("camefrom","HeaderTabSingleFragment");
                menuListener.adapter.context.startActivity(intent);
            }

        }else{
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) menuListener.adapter.activity.findViewById(android.R.id.content)).getChildAt(0);
            menuListener.adapter.prefs.showSnackbar(viewGroup,menuListener.adapter.context.getResources().getString(R.string.internet_err));
        }
    }
}
