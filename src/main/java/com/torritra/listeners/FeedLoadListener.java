package com.torritra.listeners;

public interface FeedLoadListener {
}
