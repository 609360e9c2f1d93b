package com.torritra.listeners;

public interface FeedActionListener {
}
