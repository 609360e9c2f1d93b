package com.torritra.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.torritra.listeners.BookmarkUpdateListener;

/**
 * The list of bookmarked sessions. The agenda row menus and the profile screens tell it when a
 * bookmark changed.
 */
public class FavouriteListingActivity extends AppCompatActivity {

    public static BookmarkUpdateListener bookmarkUpdateListener;
}
