/*
 * Single callback reporting an edited Comment with its feed id, action and position.
 */
package com.torritra.listeners;

import com.torritra.reponsemodels.Comment;

public interface AgendaSortListener {
    void onCommentEdited(String feedId, String action, int position, Comment comment);
}
