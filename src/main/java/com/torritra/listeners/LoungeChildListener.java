package com.torritra.listeners;

import com.google.firebase.database.DataSnapshot;

/**
 * Hears of the lounge's users in the database while a table call is open: a user record added,
 * changed or removed.
 */
public interface LoungeChildListener {
    void onChildAdded(DataSnapshot snapshot);

    void onChildChanged(DataSnapshot snapshot);

    void onChildRemoved(DataSnapshot snapshot);
}
