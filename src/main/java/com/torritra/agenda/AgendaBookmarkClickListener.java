/*
 * Handles a tap on the bookmark entry of an agenda row's popup menu. It closes the popup, sends a
 * logged-out user to the login screen and shows a snackbar when offline. Otherwise it flips the
 * bookmark icon and the row's isFav before the server answers. The request goes through
 * apiService.bookmarkUser with the adapter's shared bodyParameters, and BookmarkCallback receives
 * this listener so it can reach the same row and icon.
 */
package com.torritra.agenda;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.torritra.activity.LoginActivity;
import com.torritra.helper.Utility;
import com.torritra.helper.NetworkUtil;
import com.torritra.preview.R;

/**
 * menuListener supplies the adapter, row holder and list position; bookmarkIcon is the popup's
 * icon, and its selected flag holds the state to toggle.
 */
class AgendaBookmarkClickListener implements View.OnClickListener {
    final AgendaMenuListener menuListener;
    final PopupWindow popupWindow;
    final ImageView bookmarkIcon;

    AgendaBookmarkClickListener(AgendaMenuListener menuListener, PopupWindow popupWindow, ImageView bookmarkIcon) {
        this.menuListener = menuListener;
        this.popupWindow = popupWindow;
        this.bookmarkIcon = bookmarkIcon;
    }

    @Override
    public void onClick(View v) {

        // Dismissed first so the popup closes on every branch, including when the id is empty.
        popupWindow.dismiss();
        if (menuListener.adapter.helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {

            if (NetworkUtil.isConnected(menuListener.adapter.context)) {
                if (menuListener.adapter.agendaList.get(menuListener.position).getId() != null && !menuListener.adapter.agendaList.get(menuListener.position).getId().equals("")) {

                    // bodyParameters is one object on the adapter that the reminder flow also
                    // fills, so each field needed here is set right before sending.
                    menuListener.adapter.bodyParameters.agenda_id = menuListener.adapter.agendaList.get(menuListener.position).getId() + "";
                    menuListener.adapter.bodyParameters.user_type = "AGENDA";

                    // A selected icon means bookmarked: it becomes hollow and sends NO; otherwise
                    // it becomes filled and themed and sends YES.
                    if (bookmarkIcon.isSelected()) {

                        menuListener.adapter.bodyParameters.bookmark = "NO";

                        bookmarkIcon.setImageDrawable(menuListener.adapter.context.getResources().getDrawable(R.drawable.bookmark_hollow));
                        bookmarkIcon.setColorFilter(null);
                        bookmarkIcon.setSelected(false);

                    } else {

                        menuListener.adapter.bodyParameters.bookmark = "YES";

                        bookmarkIcon.setImageDrawable(menuListener.adapter.context.getResources().getDrawable(R.drawable.bookmark_agenda));
                        bookmarkIcon.setColorFilter(Color.parseColor("#757575"));
                        bookmarkIcon.setColorFilter(Color.parseColor(menuListener.adapter.helper.getPreference(Utility.THEME_COLOR)));
                        bookmarkIcon.setSelected(true);

                    }

                    // The list entry changes now; BookmarkCallback overwrites it with the server's
                    // isFav on status 200.
                    menuListener.adapter.agendaList.get(menuListener.position).setIsFav(menuListener.adapter.bodyParameters.bookmark);
                    menuListener.adapter.apiService.bookmarkUser(menuListener.adapter.activity, menuListener.adapter.bodyParameters, new BookmarkCallback(AgendaBookmarkClickListener.this));

                }

            } else {
                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) menuListener.adapter.activity.findViewById(android.R.id.content)).getChildAt(0);
                menuListener.adapter.helper.showSnackbar(viewGroup, menuListener.adapter.context.getResources().getString(R.string.internet_err));

            }
        } else {

            Intent i = new Intent(menuListener.adapter.context, LoginActivity.class);
            // NEW_TASK lets the start work even when the adapter's context is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("camefrom", "HeaderTabSingleFragment");
            menuListener.adapter.context.startActivity(i);
        }
    }
}
