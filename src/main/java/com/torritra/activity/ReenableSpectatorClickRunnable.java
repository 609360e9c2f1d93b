package com.torritra.activity;

/**
 * Lets the breakout room's spectator count open the members sheet again, a while after a tap opened
 * it.
 */
public class ReenableSpectatorClickRunnable implements Runnable {

    private final BreakoutRoomConferenceActivity activity;

    public ReenableSpectatorClickRunnable(BreakoutRoomConferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.bottomLayout2.setClickable(true);
        activity.bottomLayout2.setEnabled(true);
    }
}
