/*
 * Toggles an agenda item's bookmark from the popup menu. It checks login, then connectivity, then
 * that the item has a non-empty id. It then flips the icon and the list item's isFav straight away
 * and sends the new value to the bookmark API through the adapter's shared bodyParams.
 * BookmarkResponseCallback handles the reply.
 */
package com.torritra.agenda;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.torritra.activity.LoginActivity;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.preview.R;

class BookmarkMenuClickListener implements View.OnClickListener{
    final AgendaMenuClickListener menuListener;
    final PopupWindow popupWindow;
    /**
     * Menu icon whose selected state stands for the current bookmark; it is read to choose the new
     * value and flipped before the server answers.
     */
    final ImageView bookmarkIcon;

    BookmarkMenuClickListener(AgendaMenuClickListener menuListener, PopupWindow popupWindow, ImageView bookmarkIcon)
    {
        this.menuListener = menuListener;
        this.popupWindow = popupWindow;
        this.bookmarkIcon = bookmarkIcon;
    }
    @Override
    public void onClick(View view) {
        // The menu is closed before any branch, so every outcome, including the redirect or the
        // error, leaves it closed.
        popupWindow.dismiss();
        if (menuListener.adapter.prefs.getBooleanPreference(Utility.IS_LOGGED_IN)) {
            if (NetworkUtil.isConnected(menuListener.adapter.context)){
                // Items with a null or empty id are ignored without any message.
                if(menuListener.adapter.agendaList.get(menuListener.position).getId()!=null && !menuListener.adapter.agendaList.get(menuListener.position).getId().equals("")){
                    // These values go into the adapter's shared bodyParams, and the callback reads
                    // user_type and bookmark back from there when the reply arrives.
                    menuListener.adapter.bodyParams.agenda_id= ""+menuListener.adapter.agendaList.get(menuListener.position).getId();
                    menuListener.adapter.bodyParams.user_type = "AGENDA";
                    // Selected means currently bookmarked, so it sends NO; otherwise it sends YES.
                    // The icon and list item change before the request, and onError redraws the
                    // icon.
                    if(bookmarkIcon.isSelected()){
                        menuListener.adapter.bodyParams.bookmark = "NO";
                        bookmarkIcon.setImageDrawable(menuListener.adapter.context.getResources().getDrawable(R.drawable.bookmark_hollow));
                        bookmarkIcon.setColorFilter(null);
                        bookmarkIcon.setSelected(false);
                    }else{
                        menuListener.adapter.bodyParams.bookmark = "YES";
                        bookmarkIcon.setImageDrawable(menuListener.adapter.context.getResources().getDrawable(R.drawable.bookmark_agenda));
                        bookmarkIcon.setColorFilter(Color.parseColor("#757575"));
                        bookmarkIcon.setColorFilter(Color.parseColor(menuListener.adapter.prefs.getPreference(Utility.THEME_COLOR)));
                        bookmarkIcon.setSelected(true);
                    }
                    menuListener.adapter.agendaList.get(menuListener.position).setIsFav(menuListener.adapter.bodyParams.bookmark);
                    menuListener.adapter.apiManager.bookmarkUser(menuListener.adapter.activity, menuListener.adapter.bodyParams, new BookmarkResponseCallback(this));
                }
            }else{
                // The snackbar is anchored on the first child of the activity's content frame.
                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) menuListener.adapter.activity.findViewById(android.R.id.content)).getChildAt(0);
                menuListener.adapter.prefs.showSnackbar(viewGroup,menuListener.adapter.context.getResources().getString(R.string.internet_err));
            }
        }else {
            // Logged-out users are sent to login. NEW_TASK lets the adapter's context start the
            // activity even when that context is not an activity.
            Intent intent = new Intent(menuListener.adapter.context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("camefrom","HeaderTabSingleFragment");
            menuListener.adapter.context.startActivity(intent);
        }
    }
}
