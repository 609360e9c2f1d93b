package com.torritra.listeners;

/**
 * Ends the open call screen; isCallDisconnected tells whether the table is still to be left on the
 * server as the screen closes.
 */
public interface CallEndListener {
    void finishCall(boolean isCallDisconnected);
}
