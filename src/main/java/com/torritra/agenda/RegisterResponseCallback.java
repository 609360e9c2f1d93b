/*
 * Applies the server's reply to a register request to both the stored agenda record and the tapped
 * row's views. A non-empty message is shown as a snackbar whatever the status. After that, a
 * status of 200 with a non-null data status picks one of three branches by the result PENDING,
 * ACCEPTED or REJECTED, compared in any case. Each branch marks the agenda as registered and
 * records the result inside a Realm write, then reshapes the row. PENDING turns the row into a
 * cancel option, ACCEPTED shows confirmation and session controls, and REJECTED hides the status
 * and action areas.
 */
package com.torritra.agenda;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.torritra.helper.Utility;
import com.torritra.preview.R;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.api.ApiCallback;

import io.realm.Realm;

/**
 * Description : This is the response class of that API which call from {@link RegisterClickListener}
 * Register Click Api.
 */
class RegisterResponseCallback implements ApiCallback {
    /**
     * The only source of state used here: the adapter supplies context, activity, utility and
     * realm, the holder supplies the row's views, and the agenda is the record being registered.
     */
    final RegisterClickListener clickListener;

    RegisterResponseCallback(RegisterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(MainResponse mainresponse) {
        // A null reply does nothing at all, not even a snackbar.
        if (mainresponse != null) {
            if (mainresponse.getMessage() != null && !mainresponse.getMessage().isEmpty()) {
                // Anchored to the first child of the activity's content view, the same anchor the
                // click listeners use for their offline message.
                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) clickListener.adapter.activity.findViewById(android.R.id.content)).getChildAt(0);
                clickListener.adapter.utility.showSnackbar(viewGroup, mainresponse.getMessage());
            }
            // Any other status, or a data status outside the three handled values, leaves the
            // record and row unchanged apart from the message above.
            if (mainresponse.getStatus() == 200) {
                if (mainresponse.getData() != null) {
                    if (mainresponse.getData().getStatus() != null) {
                        if (mainresponse.getData().getStatus().equalsIgnoreCase("PENDING")) {
                            // Realm does not allow nested transactions, so a write already open on
                            // the adapter's instance is cancelled before a new one begins, which
                            // discards its uncommitted changes.
                            if (clickListener.adapter.realm.isInTransaction()) {
                                clickListener.adapter.realm.cancelTransaction();
                            }
                            clickListener.adapter.realm.beginTransaction();
                            // A separate default-configuration instance carries the agenda writes,
                            // and it is committed and closed within this branch.
                            Realm realm = Realm.getDefaultInstance();
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                            realm.beginTransaction();
                            clickListener.agenda.setIs_attendee_registration("1");
                            clickListener.agenda.setIs_registered("YES");
                            clickListener.agenda.setRegistration_status("PENDING");
                            realm.commitTransaction();
                            realm.close();
                            String pending = clickListener.adapter.context.getResources().getString(R.string.registration_pending);
                            clickListener.holder.statusText.setText(pending);
                            // Both buttons get the upper-cased cancel label, but the register
                            // button is hidden below and only the cancel button stays visible.
                            clickListener.holder.registerButton.setText(clickListener.adapter.context.getResources().getString(R.string.cancel).toUpperCase());
                            clickListener.holder.cancelButton.setText(clickListener.adapter.context.getResources().getString(R.string.cancel).toUpperCase());
                            clickListener.holder.statusText.setTextColor(clickListener.adapter.context.getResources().getColor(R.color.textLight));
                            clickListener.holder.noStreamLayout.setVisibility(View.GONE);
                            clickListener.holder.statusText.setVisibility(View.VISIBLE);
                            // The theme colour is a stored preference string, so it must be in a
                            // form Color.parseColor accepts, such as "#RRGGBB", or this call
                            // throws.
                            clickListener.holder.registerButton.setTextColor(Color.parseColor(clickListener.adapter.utility.getPreference(Utility.THEME_COLOR)));
                            clickListener.holder.registerButton.setBackgroundColor(Color.WHITE);
                            // Retagging both buttons to "ClickableButCancel" links this reply to
                            // the click listeners: RegisterClickListener now ignores taps, and
                            // CancelClickListener accepts them and opens its confirmation dialog.
                            clickListener.holder.registerButton.setTag("ClickableButCancel");
                            clickListener.holder.cancelButton.setTextColor(Color.parseColor(clickListener.adapter.utility.getPreference(Utility.THEME_COLOR)));
                            clickListener.holder.cancelButton.setTag("ClickableButCancel");
                            // The cast requires the cancel button's background to be a
                            // GradientDrawable. Its fill is set to white, while the register
                            // button's background is replaced with a plain colour.
                            GradientDrawable drawable = (GradientDrawable) clickListener.holder.cancelButton.getBackground();
                            drawable.setColor(Color.WHITE);
                            clickListener.holder.cancelButton.setVisibility(View.VISIBLE);
                            clickListener.holder.registerButton.setVisibility(View.GONE);
                            clickListener.holder.registrationStatusLayout.setVisibility(View.VISIBLE);
                            clickListener.holder.actionButtonsLayout.setVisibility(View.VISIBLE);
                            System.out.println("Something with border - " + 10);
                        } else if (mainresponse.getData().getStatus().equalsIgnoreCase("ACCEPTED")) {
                            // Unlike the PENDING branch, no new transaction is started on the
                            // adapter's instance; only the default instance below receives the
                            // writes.
                            if (clickListener.adapter.realm.isInTransaction()) {
                                clickListener.adapter.realm.cancelTransaction();
                            }

                            Realm realm = Realm.getDefaultInstance();
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                            realm.beginTransaction();

                            clickListener.agenda.setIs_attendee_registration("1");
                            clickListener.agenda.setIs_registered("YES");
                            clickListener.agenda.setRegistration_status("ACCEPTED");
                            // The limit drops by one only for registrations that are not
                            // waitlisted and have a limit other than "0" or "". For example, "25"
                            // becomes "24". A null waitlist flag counts as not waitlisted, and the
                            // limit must parse as an int.
                            if (!"1".equalsIgnoreCase(clickListener.agenda.getIs_waitlist_registration())) {
                                if (clickListener.agenda.getRegistration_limit() != null && !clickListener.agenda.getRegistration_limit().equalsIgnoreCase("0") && !clickListener.agenda.getRegistration_limit().equalsIgnoreCase("")) {
                                    clickListener.agenda.setRegistration_limit(String.valueOf(Integer.parseInt(clickListener.agenda.getRegistration_limit()) - 1));
                                }
                            }
                            realm.commitTransaction();
                            realm.close();

                            // An accepted registration offers no register or cancel action, so
                            // both buttons are hidden and the status text is shown.
                            clickListener.holder.registerButton.setVisibility(View.GONE);
                            clickListener.holder.cancelButton.setVisibility(View.GONE);
                            clickListener.holder.statusText.setVisibility(View.VISIBLE);
                            // Only streamed sessions (is_stream "1") get a session button, chosen
                            // by time; any other session shows the no-stream layout.
                            if (clickListener.agenda.getIs_stream() != null && clickListener.agenda.getIs_stream().equalsIgnoreCase("1")) {
                                // End and start times are epoch-millisecond strings and must parse
                                // as longs. A session whose end is now or later counts as live or
                                // upcoming.
                                if (Long.parseLong(clickListener.agenda.getEndTimeMilli()) >= System.currentTimeMillis()) {
                                    // The button and action area are shown when the session is not
                                    // self-hosted ("0") or has a non-empty stream link; otherwise
                                    // both are hidden, though the tag and text below are still
                                    // set.
                                    if ((clickListener.agenda.getIs_self_hosted() != null && clickListener.agenda.getIs_self_hosted().equalsIgnoreCase("0")) || (clickListener.agenda.getStream_link() != null && !clickListener.agenda.getStream_link().isEmpty())) {
                                        clickListener.holder.sessionButton.setVisibility(View.VISIBLE);
                                        clickListener.holder.actionButtonsLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        clickListener.holder.sessionButton.setVisibility(View.GONE);
                                        clickListener.holder.actionButtonsLayout.setVisibility(View.GONE);
                                    }
                                    clickListener.holder.sessionButton.setTag("JOIN SESSION");
                                    // For example, a start 90,000 ms from now gives milliSec
                                    // 90000. The adapter's timer counts this down in 1,000 ms
                                    // ticks for this button, and the label starts at that
                                    // formatted countdown. A start already passed sets up the join
                                    // button at once.
                                    if (System.currentTimeMillis() < Long.parseLong(clickListener.agenda.getStartTimeMilli())) {
                                        long milliSec = Long.parseLong(clickListener.agenda.getStartTimeMilli()) - System.currentTimeMillis();
                                        clickListener.adapter.new SessionCountDownTimer(milliSec, 1000L, clickListener.holder.sessionButton, clickListener.agenda.getStartTimeMilli(), clickListener.agenda).start();
                                        clickListener.holder.sessionButton.setText(clickListener.adapter.utility.formatCountdown(clickListener.adapter.activity, milliSec));
                                        clickListener.adapter.setUpcomingButtonStyle(clickListener.holder.sessionButton);
                                    } else {
                                        clickListener.adapter.setSessionButton(clickListener.holder.sessionButton, clickListener.agenda, clickListener.adapter.activity.getResources().getString(R.string.join_session));
                                    }
                                } else {
                                    // An ended session can still be watched when it has a
                                    // recording link; without one, the no-stream layout replaces
                                    // the button.
                                    if (clickListener.agenda.getStream_recording_link() != null && !clickListener.agenda.getStream_recording_link().isEmpty()) {
                                        clickListener.holder.sessionButton.setTag("WATCH SESSION");
                                        clickListener.holder.sessionButton.setVisibility(View.VISIBLE);
                                        clickListener.holder.sessionButton.setText(clickListener.adapter.activity.getResources().getString(R.string.watch_session).toUpperCase());
                                        clickListener.adapter.setSessionButton(clickListener.holder.sessionButton, clickListener.agenda, clickListener.adapter.activity.getResources().getString(R.string.watch_session));
                                    } else {
                                        clickListener.holder.noStreamLayout.setVisibility(View.VISIBLE);
                                        clickListener.holder.sessionButton.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                clickListener.holder.noStreamLayout.setVisibility(View.VISIBLE);
                                clickListener.holder.sessionButton.setVisibility(View.GONE);
                            }
                            // Applied in every ACCEPTED case, including the cases where the
                            // session button is hidden.
                            clickListener.holder.sessionButton.setBackgroundColor(Color.parseColor(clickListener.adapter.utility.getPreference(Utility.THEME_COLOR)));
                            clickListener.holder.statusText.setText(clickListener.adapter.context.getResources().getString(R.string.registration_confirmed));
                            clickListener.holder.statusText.setTextColor(clickListener.adapter.context.getResources().getColor(R.color.textLight));
                            clickListener.holder.registrationStatusLayout.setVisibility(View.VISIBLE);
                            System.out.println("Something with border - " + 11);
                        } else if (mainresponse.getData().getStatus().equalsIgnoreCase("REJECTED")) {
                            // Here the adapter's own instance carries the writes, and the view
                            // changes run between its begin and its commit.
                            if (clickListener.adapter.realm.isInTransaction()) {
                                clickListener.adapter.realm.cancelTransaction();
                            }
                            clickListener.adapter.realm.beginTransaction();
                            clickListener.agenda.setIs_attendee_registration("1");
                            clickListener.agenda.setIs_registered("YES");
                            clickListener.agenda.setRegistration_status("REJECTED");
                            // A rejected registration hides the no-stream, status and action
                            // areas, so the row shows none of them.
                            clickListener.holder.noStreamLayout.setVisibility(View.GONE);
                            clickListener.holder.registrationStatusLayout.setVisibility(View.GONE);
                            clickListener.holder.actionButtonsLayout.setVisibility(View.GONE);
                            clickListener.adapter.realm.commitTransaction();
                        }
                    }
                }
            }
        }
    }

    /**
     * A failed register request leaves both the record and the row unchanged.
     */
    @Override
    public void onError(String error) {

    }
}
