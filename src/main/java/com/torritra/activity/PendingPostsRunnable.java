/*
 * Delayed task from FeedResponseCallback that adds the owner's locally stored pending posts to the
 * feed, only after a page 0 response and only while the contest's end time has not passed.
 */
package com.torritra.activity;

class PendingPostsRunnable implements Runnable {
    final FeedResponseCallback callback;

    PendingPostsRunnable(FeedResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Pending posts are only shown while the contest has not ended
        if ((callback.owner.endMilli != null && !callback.owner.endMilli.equalsIgnoreCase("")) ? !callback.owner.generalHelper.hasTimePassed(Long.valueOf(callback.owner.endMilli)) : true) {
            if (callback.page == 0) {
                callback.owner.addPendingPosts();
            }
        }
    }
}
