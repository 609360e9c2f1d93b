/*
 * Handles a tap on an exhibitor row's bookmark icon by flipping the icon at once and then sending
 * the new bookmark state to the server through the adapter's bookmarkApi. It reads and writes the
 * adapter's package-private state directly: the exhibitor list, the shared bodyParams object, the
 * helper and both contexts. On a 200 response the exhibitor's stored isFav is updated inside a
 * Realm transaction and the fragment's static bookmark listener is told. On an error the icon is
 * set back to match the stored isFav. Users who are not logged in are sent to the login screen
 * instead, and with no network only a snackbar is shown.
 */
package com.torritra.agenda;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.torritra.activity.LoginActivity;
import com.torritra.api.ApiCallback;
import com.torritra.fragment.ExhibitorsListFragment;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.listeners.BookmarkUpdateListener;
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;

import io.realm.Realm;

/**
 * A new instance is attached on every bind. It holds the adapter and the view holder, and the
 * holder's current adapter position picks the exhibitor to bookmark.
 */
class BookmarkClickListener implements View.OnClickListener {

    final ExhibitorListAdapter adapter;
    final ExhibitorListAdapter.ExhibitorViewHolder holder;

    BookmarkClickListener(ExhibitorListAdapter adapter, ExhibitorListAdapter.ExhibitorViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Connectivity is checked before login, so a tap while offline never opens the login
        // screen.
        if (NetworkUtil.isConnected(adapter.context)) {
            if (adapter.helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
                // A null or empty exhibitor id makes the tap do nothing: the icon does not change
                // and no request is sent.
                if (adapter.exhibitors.get(holder.getAdapterPosition()).getId() != null && !adapter.exhibitors.get(holder.getAdapterPosition()).getId().equals("")) {
                    // bodyParams is one object owned by the adapter and reused by every click.
                    // These fields are overwritten here and read again in the success callback.
                    adapter.bodyParams.user_id = "" + adapter.exhibitors.get(holder.getAdapterPosition()).getId();
                    adapter.bodyParams.user_type = "EXHIBITOR";

                    // The icon's selected state stands for the current bookmark state. A selected
                    // icon sends "No" and shows the hollow grey icon; an unselected one sends
                    // "YES" and shows the filled icon in the theme color. The icon changes before
                    // the request is sent.
                    if (holder.bookmarkIcon.isSelected()) {
                        adapter.bodyParams.bookmark = "No";
                        holder.bookmarkIcon.setColorFilter(ContextCompat.getColor(adapter.context, R.color.unbookmark));
                        holder.bookmarkIcon.setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.bookmark_hollow));
                        holder.bookmarkIcon.setSelected(false);
                    } else {
                        adapter.bodyParams.bookmark = "YES";
                        // Color.parseColor throws IllegalArgumentException if the stored theme
                        // color is not a valid color string.
                        holder.bookmarkIcon.setColorFilter(Color.parseColor(adapter.helper.getPreference(Utility.THEME_COLOR)));
                        holder.bookmarkIcon.setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.bookmark_filled));
                        holder.bookmarkIcon.setSelected(true);
                    }

                    adapter.bookmarkApi.bookmarkUser(adapter.activity, adapter.bodyParams, new ApiCallback() {
                        @Override
                        public void onSuccess(MainResponse mainResponse) {
                            if (mainResponse != null) {
                                if (mainResponse.getStatus() == 200) {
                                    if (mainResponse.getMessage() != null && !mainResponse.getMessage().equals("")) {
                                        // The snackbar is anchored on the first child of the
                                        // activity's content view.
                                        ViewGroup mainGroup = (ViewGroup) ((ViewGroup) adapter.activity.findViewById(android.R.id.content)).getChildAt(0);
                                        adapter.helper.showSnackbar(mainGroup, mainResponse.getMessage());
                                    }

                                    if (mainResponse.getData() != null && mainResponse.getData().getIsFav() != null) {
                                        // Any transaction already open on the default Realm is
                                        // cancelled first, because beginTransaction throws while
                                        // one is in progress.
                                        Realm uiRealm = Realm.getDefaultInstance();
                                        if (uiRealm.isInTransaction()) uiRealm.cancelTransaction();

                                        uiRealm.beginTransaction();

                                        // The holder may have been recycled, or the list may have
                                        // shrunk, while the request ran, so the position is
                                        // bounds-checked before the write. The transaction is
                                        // committed either way.
                                        if (holder.getAdapterPosition() >= 0 && adapter.exhibitors.size() > holder.getAdapterPosition()) {
                                            adapter.exhibitors.get(holder.getAdapterPosition()).setIsFav(mainResponse.getData().getIsFav());
                                        }

                                        uiRealm.commitTransaction();
                                        uiRealm.close();

                                        // A static listener on the fragment, null when none is
                                        // set. It is passed the user type, the list type, the
                                        // position, the id and the bookmark value that was sent.
                                        BookmarkUpdateListener bookmarkUpdateListener = ExhibitorsListFragment.bookmarkUpdateListener;
                                        if (bookmarkUpdateListener != null) {
                                            bookmarkUpdateListener.onBookmarkUpdated(adapter.bodyParams.user_type, Utility.LIST_TYPE, holder.getAdapterPosition(), "" + adapter.bodyParams.user_id, adapter.bodyParams.bookmark);
                                        }
                                    }

                                    adapter.helper.printLog("Bookmark_response", mainResponse.getMessage());
                                } else {
                                    // Any status other than 200 goes to the helper's error
                                    // handler, with the status and message as strings. A null
                                    // response is ignored.
                                    adapter.helper.showApiError(adapter.activity, adapter.context, "" + mainResponse.getStatus(), "" + mainResponse.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            adapter.helper.printLog("Bookmark_response_err", "" + error);

                            // Sets the icon from the stored isFav, which was not updated, and so
                            // undoes the change made before the request.
                            if (!adapter.exhibitors.get(holder.getAdapterPosition()).getIsFav().equalsIgnoreCase("YES")) {
                                holder.bookmarkIcon.setColorFilter(ContextCompat.getColor(adapter.context, R.color.unbookmark));
                                holder.bookmarkIcon.setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.bookmark_hollow));
                                holder.bookmarkIcon.setSelected(false);
                            } else {
                                holder.bookmarkIcon.setColorFilter(Color.parseColor(adapter.helper.getPreference(Utility.THEME_COLOR)));
                                holder.bookmarkIcon.setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.bookmark_filled));
                                holder.bookmarkIcon.setSelected(true);
                            }
                        }
                    });
                }
            } else {
                Intent intent = new Intent(adapter.activity, LoginActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when adapter.context is not
                // an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("camefrom", "HeaderTabSingleFragment");
                adapter.context.startActivity(intent);
            }

        } else {
            ViewGroup mainGroup = (ViewGroup) ((ViewGroup) adapter.activity.findViewById(android.R.id.content)).getChildAt(0);
            adapter.helper.showSnackbar(mainGroup, adapter.context.getResources().getString(R.string.internet_err));
        }
    }
}
