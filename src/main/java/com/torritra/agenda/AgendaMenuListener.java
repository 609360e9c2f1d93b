/*
 * Opens the popup menu for one agenda row when its menu anchor is tapped. It places the popup
 * above or below the anchor depending on where the anchor sits on screen, and dims the window
 * behind it. It then draws the bookmark and reminder entries from the row's Agenda state, shows
 * the note entry only when a stored preference allows it, and wires each entry to its own
 * listener. Those listeners get this object and read the adapter, holder, agenda and position from
 * it, so one AgendaMenuListener is the shared context for a single row's menu.
 */
package com.torritra.agenda;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torritra.helper.Utility;
import com.torritra.models.statecall.offline.Agenda;
import com.torritra.preview.R;

/**
 * position indexes adapter.agendaList for the child listeners; holder gives the row's menuAnchor
 * and its current adapter position.
 */
class AgendaMenuListener implements View.OnClickListener {
    final AgendaAdapter adapter;
    final AgendaAdapter.AgendaViewHolder holder;
    final Agenda agenda;
    final int position;

    AgendaMenuListener(AgendaAdapter adapter, AgendaAdapter.AgendaViewHolder holder, Agenda agenda, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.agenda = agenda;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        PopupWindow popupWindow = new PopupWindow(v.getContext());
        LayoutInflater layoutInflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.layout_pop_up_menu_schedule, null); // inflating the view with the custom layout we created

        // Focusable and outside-touchable with a transparent background, so a tap outside the
        // popup closes it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(layout);

        int[] p = new int[2];

        // getLocationInWindow fills p with x and y, so topY is the anchor's top edge in window
        // pixels.
        holder.menuAnchor.getLocationInWindow(p);
        int topY = p[1];
        System.out.println("Position Y:" + topY);

        DisplayMetrics displayMetrics = adapter.context.getResources().getDisplayMetrics();
        boolean isTablet = adapter.context.getResources().getBoolean(R.bool.isTablet);
        int deviceHeight = displayMetrics.heightPixels;
        double ratio = isTablet ? 2.4 : 2.2;
        double ratio2 = 3;
        // heightMax is a line at 2.2/3 of the screen height on phones and 2.4/3 on tablets; a 1920
        // px phone gives 1920 * 2.2 / 3 = 1408.
        int heightMax = (int) (deviceHeight * ratio / ratio2);
        System.out.println("Height:" + heightMax);
        int margin = holder.menuAnchor.getHeight() - 20;
        int distance = topY + holder.menuAnchor.getHeight();
        int menuHeight = popupWindow.getContentView().getMeasuredHeight();
        System.out.println("Menu:" + menuHeight);
        // distance is the anchor's bottom edge. Past heightMax the popup is lifted by a fixed 250
        // px on phones or 150 px on tablets so it opens over the row. Otherwise it is lifted by
        // the anchor height minus 20, so for a 60 px anchor its top sits 20 px below the anchor's
        // top.
        if (distance > heightMax) {
            popupWindow.showAsDropDown(holder.menuAnchor, 0, isTablet ? -150 : -250);
            System.out.println("Open Top");
        } else {
            popupWindow.showAsDropDown(holder.menuAnchor, 0, -margin);
            System.out.println("Open Bottom");
        }

        // The window's root view is the content's grandparent above API 22 and its parent
        // otherwise; its layout params carry the window flags.
        View container;
        if (Build.VERSION.SDK_INT > 22) {
            container = (View) popupWindow.getContentView().getParent().getParent();
        } else {
            container = (View) popupWindow.getContentView().getParent();
        }
        // Runs after showAsDropDown, once the popup window exists; FLAG_DIM_BEHIND with dimAmount
        // 0.3 darkens the screen behind it.
        WindowManager wm = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) container.getLayoutParams();
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.3f;
        wm.updateViewLayout(container, layoutParams);

        LinearLayout menuTakeNote = (LinearLayout) popupWindow.getContentView().findViewById(R.id.menuTakeNote);
        LinearLayout menuReminder = (LinearLayout) popupWindow.getContentView().findViewById(R.id.menuReminder);
        LinearLayout menuBookmark = (LinearLayout) popupWindow.getContentView().findViewById(R.id.menuBookmark);

        ImageView ivBookmark = (ImageView) popupWindow.getContentView().findViewById(R.id.ivBookmark);
        ImageView ivReminder = (ImageView) popupWindow.getContentView().findViewById(R.id.ivReminder);

        TextView tvBookmark = (TextView) popupWindow.getContentView().findViewById(R.id.tvBookmark);
        TextView tvReminder = (TextView) popupWindow.getContentView().findViewById(R.id.tvReminder);

        menuBookmark.setVisibility(View.GONE);

        // isFav of YES in any case draws the filled themed icon and marks it selected; null or any
        // other value gives the hollow unselected one. AgendaBookmarkClickListener toggles from
        // this selected flag.
        if (agenda.getIsFav() != null && agenda.getIsFav().equalsIgnoreCase("YES")) {
            ivBookmark.setImageDrawable(adapter.context.getResources().getDrawable(R.drawable.bookmark_agenda));
            ivBookmark.setColorFilter(Color.parseColor("#757575"));
            ivBookmark.setColorFilter(Color.parseColor(adapter.helper.getPreference(Utility.THEME_COLOR)));
            ivBookmark.setSelected(true);
            tvBookmark.setTextColor(Color.parseColor(adapter.helper.getPreference(Utility.THEME_COLOR)));
        } else {
            ivBookmark.setSelected(false);
            ivBookmark.setImageDrawable(adapter.context.getResources().getDrawable(R.drawable.bookmark_hollow));
            ivBookmark.setColorFilter(null);
            tvBookmark.setTextColor(adapter.context.getResources().getColor(R.color.textPrimary));
        }

        // Reminder uses the same YES rule to choose between the active and the plain bell.
        if (agenda.getReminder() != null && agenda.getReminder().equalsIgnoreCase("YES")) {
            ivReminder.setImageDrawable(adapter.context.getResources().getDrawable(R.drawable.bell_active));
            ivReminder.setColorFilter(Color.parseColor(adapter.helper.getPreference(Utility.THEME_COLOR)));
            ivReminder.setSelected(true);
            tvReminder.setTextColor(Color.parseColor(adapter.helper.getPreference(Utility.THEME_COLOR)));
        } else {
            ivReminder.setImageDrawable(adapter.context.getResources().getDrawable(R.drawable.bell_icon));
            ivReminder.setColorFilter(null);
            ivReminder.setSelected(false);
            tvReminder.setTextColor(adapter.context.getResources().getColor(R.color.textPrimary));
        }

        // The note entry shows only when the stored preference equals 1, ignoring case.
        if (adapter.helper.getPreference("attendee_is_note_list_show").equalsIgnoreCase("1")) {
            menuTakeNote.setVisibility(View.VISIBLE);
        } else {
            menuTakeNote.setVisibility(View.GONE);
        }

        // Each entry listener gets this object and the popup, so it can dismiss the menu and reach
        // the row.
        menuTakeNote.setOnClickListener(new NoteClickListener(AgendaMenuListener.this, popupWindow));

        menuReminder.setOnClickListener(new ReminderClickListener(AgendaMenuListener.this, popupWindow, ivReminder));

        menuBookmark.setOnClickListener(new AgendaBookmarkClickListener(AgendaMenuListener.this, popupWindow, ivBookmark));

    }
}
