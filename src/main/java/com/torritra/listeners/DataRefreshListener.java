/*
 * Single callback reporting a feed's new like state and like count.
 */
package com.torritra.listeners;

public interface DataRefreshListener {
    void onLikeUpdated(String action, String feedId, String isLike, String likeCount);
}
