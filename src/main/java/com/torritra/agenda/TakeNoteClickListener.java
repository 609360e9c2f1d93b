/*
 * Opens the note dialog for an agenda item from the popup menu. After closing the popup it checks
 * connectivity, then login. For an item with a non-empty id it builds a fresh request body tagged
 * as an agenda note and hands it to the preferences helper's note dialog. Logged-out users are
 * sent to login, and offline users see a snackbar.
 */
package com.torritra.agenda;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torritra.activity.LoginActivity;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.preview.R;

class TakeNoteClickListener implements View.OnClickListener{
    final AgendaMenuClickListener menuListener;
    final PopupWindow popupWindow;

    TakeNoteClickListener(AgendaMenuClickListener menuListener, PopupWindow popupWindow)
    {
        this.menuListener = menuListener;
        this.popupWindow = popupWindow;
    }
    @Override
    public void onClick(View view) {
        // The popup is dismissed first so the menu is gone whichever branch follows.
        popupWindow.dismiss();
        if (NetworkUtil.isConnected(menuListener.adapter.context)){
            if (menuListener.adapter.prefs.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                // Null or empty ids are skipped without a message. The index is the position
                // stored when the menu listener was built.
                if(menuListener.adapter.agendaList.get(menuListener.position).getId()!=null &&
                        !menuListener.adapter.agendaList.get(menuListener.position).getId().equalsIgnoreCase("")){
                    // A new BodyParameterClass is built from prefs instead of reusing the
                    // adapter's shared one, so bookmark and reminder requests cannot overwrite its
                    // fields.
                    BodyParameterClass bodyParams = new BodyParameterClass(menuListener.adapter.prefs);
                    bodyParams.noted_id=""+menuListener.adapter.agendaList.get(menuListener.position).getId();
                    bodyParams.note_type="AGENDA";
                    // The dialog receives the activity, the application context, the stored
                    // position and an empty string as its last argument.
                    menuListener.adapter.prefs.showNoteDialog(menuListener.adapter.activity, menuListener.adapter.context.getApplicationContext(), bodyParams, menuListener.position, "");
                }
            }else {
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
