/*
 * Shows a per-row popup menu for an agenda item next to the row's menu button, and dims the window
 * behind it. Each click inflates a new popup and picks its vertical offset from where the button
 * sits on screen. It then draws the bookmark and reminder entries from the item's current flags
 * and the theme colour. The note, reminder and bookmark entries get child listeners that keep a
 * reference back to this object. Through that reference they reach the adapter, view holder, item
 * and position, so these four fields are the state the menu actions draw on.
 */
package com.torritra.agenda;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torritra.helper.Utility;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;

class AgendaMenuClickListener implements View.OnClickListener{
    final AgendaListAdapter adapter;
    final AgendaListAdapter.AgendaViewHolder holder;
    /**
     * Item bound to the row; its isFav and reminder flags decide how the menu entries look when
     * the menu opens.
     */
    final Agenda agenda;
    /**
     * Row index captured when this listener is built; the child listeners use it unchanged to
     * index adapter.agendaList.
     */
    final int position;

    AgendaMenuClickListener(AgendaListAdapter adapter, AgendaListAdapter.AgendaViewHolder holder, Agenda agenda, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.agenda = agenda;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        final PopupWindow popupWindow = new PopupWindow(view.getContext());
        LayoutInflater layoutInflater
                = (LayoutInflater)view.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.layout_pop_up_menu_schedule, null);
        // Focusable, outside-touchable and a transparent background drawable together let a touch
        // outside the popup close it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupView);

        int location[] = new int[2];
        // Window-relative y of the menu button's top edge; it is compared with a screen-height
        // threshold below to choose the offset.
        holder.menuButton.getLocationInWindow(location);
        int positionY = location[1];
        System.out.println("Position Y:"+positionY);

        DisplayMetrics displayMetrics = adapter.context.getResources().getDisplayMetrics();
        boolean tabletSize = adapter.context.getResources().getBoolean(R.bool.isTablet);

        int height;

        // The threshold is a fraction of the screen height: 2.4/3 on tablets, 2.2/3 on phones. For
        // a 1920-pixel-high screen that gives 1536 or 1408.
        if(tabletSize)
            height = (int)(displayMetrics.heightPixels*2.4 / 3);
        else
            height = (int)(displayMetrics.heightPixels*2.2 / 3);

        System.out.println("Height:"+height);

        int finishBottom = 20;
        // Upward shift used when the menu opens downward: the button height less 20. A 48-pixel
        // button lifts the popup 28 pixels so it overlaps the button.
        int yPos = holder.menuButton.getHeight()-finishBottom;
        int menuHeight = popupWindow.getContentView().getMeasuredHeight();
        System.out.println("Menu:"+menuHeight);

        // condition to show menu on whether on top at location or bottom from location
        if(positionY+holder.menuButton.getHeight()>height){
            if(tabletSize){
                popupWindow.showAsDropDown(holder.menuButton, 0, -150);
            }else{
                popupWindow.showAsDropDown(holder.menuButton, 0, -250);
            }
            System.out.println("Open Top");
        }else{
            popupWindow.showAsDropDown(holder.menuButton, 0, -yPos);
            System.out.println("Open Bottom");
        }

        // dim the background
        View container;
        // This runs after showAsDropDown because the popup's wrapper views and their window params
        // exist only once it is shown. Above API 22 the content view's grandparent is taken as the
        // view attached to the window, otherwise its parent. The cast to
        // WindowManager.LayoutParams depends on picking that view.
        if (Build.VERSION.SDK_INT > 22) {
            container = (View) popupWindow.getContentView().getParent().getParent();
        } else {
            container = (View) popupWindow.getContentView().getParent();
        }
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        // Setting FLAG_DIM_BEHIND with dimAmount 0.3 and pushing the params back through
        // updateViewLayout darkens everything behind the popup.
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.3f;
        wm.updateViewLayout(container, p);

        LinearLayout takeNote = popupWindow.getContentView().findViewById(R.id.menuTakeNote);
        LinearLayout reminder = popupWindow.getContentView().findViewById(R.id.menuReminder);
        LinearLayout bookmark = popupWindow.getContentView().findViewById(R.id.menuBookmark);
        ImageView menuBookmark = popupWindow.getContentView().findViewById(R.id.ivBookmark);
        ImageView menuReminder = popupWindow.getContentView().findViewById(R.id.ivReminder);
        TextView tvBookmark = popupWindow.getContentView().findViewById(R.id.tvBookmark);
        TextView tvReminder = popupWindow.getContentView().findViewById(R.id.tvReminder);

        // The bookmark entry is hidden, but its state is still drawn and its listener is still
        // attached below.
        bookmark.setVisibility(View.GONE);

        // A null flag, or any value other than YES (case ignored), is drawn as not bookmarked. The
        // selected state set here is what BookmarkMenuClickListener reads to decide which way to
        // toggle.
        if(agenda.getIsFav()!=null && agenda.getIsFav().equalsIgnoreCase("YES")){
            menuBookmark.setImageDrawable(adapter.context.getResources().getDrawable(R.drawable.bookmark_agenda));
            menuBookmark.setColorFilter(Color.parseColor("#757575"));
            // THEME_COLOR must hold a string that Color.parseColor accepts, or the call throws.
            menuBookmark.setColorFilter(Color.parseColor(adapter.prefs.getPreference(Utility.THEME_COLOR)));
            menuBookmark.setSelected(true);
            tvBookmark.setTextColor(Color.parseColor(
                    adapter.prefs.getPreference(Utility.THEME_COLOR)));
        }else {
            menuBookmark.setSelected(false);
            menuBookmark.setImageDrawable(adapter.context.getResources().getDrawable(R.drawable.bookmark_hollow));
            menuBookmark.setColorFilter(null);
            tvBookmark.setTextColor(adapter.context.getResources().getColor(R.color.textPrimary));
        }
        // The same rule applies to reminders. The icon's selected state mirrors the flag and is
        // then updated by the duration dialog and the error path.
        if(agenda.getReminder()!=null && agenda.getReminder().equalsIgnoreCase("YES")){
            menuReminder.setImageDrawable(adapter.context.getResources().getDrawable(R.drawable.bell_active));
            menuReminder.setColorFilter(Color.parseColor(adapter.prefs.getPreference(Utility.THEME_COLOR)));
            menuReminder.setSelected(true);
            tvReminder.setTextColor(Color.parseColor(
                    adapter.prefs.getPreference(Utility.THEME_COLOR)));
        }else {
            menuReminder.setImageDrawable(adapter.context.getResources().getDrawable(R.drawable.bell_icon));
            menuReminder.setColorFilter(null);
            menuReminder.setSelected(false);
            tvReminder.setTextColor(adapter.context.getResources().getColor(R.color.textPrimary));
        }
        // The note entry shows only when this preference equals 1 (case ignored); getPreference
        // must not return null here.
        if(adapter.prefs.getPreference("attendee_is_note_list_show").equalsIgnoreCase("1")){
            takeNote.setVisibility(View.VISIBLE);
        }else {
            takeNote.setVisibility(View.GONE);
        }
        // Each child listener dismisses this popup first. The icon views are passed on so the
        // children can redraw state without reopening the menu.
        takeNote.setOnClickListener(new TakeNoteClickListener(this,popupWindow));
        reminder.setOnClickListener(new ReminderMenuClickListener(this, popupWindow, menuReminder));
        bookmark.setOnClickListener(new BookmarkMenuClickListener(this, popupWindow, menuBookmark));
    }
}
