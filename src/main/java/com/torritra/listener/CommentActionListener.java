package com.torritra.listener;

public interface CommentActionListener {
}
