package com.torritra.interfaces;

/**
 * A custom filter field changed: id is the chosen option ("" when cleared), type the field and
 * eventId the event it belongs to.
 */
public interface FilterCallback {
    void onFilterChanged(String id, String type, String eventId);
}
