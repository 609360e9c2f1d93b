package com.torritra.listener;

public interface CommentActionListener {
    // Shows or hides the bar that opens the response screen.
    void setResponseVisible(boolean isVisible);

    // A response written on the response screen, to be posted on the contest.
    void onCommentSubmitted(String comment);
}
