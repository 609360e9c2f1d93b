/*
 * Single callback reporting a new bookmark value for an item at a list position.
 */
package com.torritra.listeners;

public interface BookmarkUpdateListener {
    void onBookmarkUpdated(String userType, String listType, int position, String id, String bookmark);
}
