package com.torritra.listeners;

import com.torritra.reponsemodels.Feed;

import java.util.List;

public interface FeedLoadListener {
    // listLoaded is "YES" once the list shown has changed and the screen should show it from the top.
    void onFeedsLoaded(int page, String listLoaded, List<Feed> feedList);
}
