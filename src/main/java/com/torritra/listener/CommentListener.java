/*
 * One callback carrying a list position, wall id, action type and Feed.
 */
package com.torritra.listener;

import com.torritra.reponsemodels.Feed;

public interface CommentListener {
    void onFeedAction(int position, String wallId, String type, Feed feed);
}
