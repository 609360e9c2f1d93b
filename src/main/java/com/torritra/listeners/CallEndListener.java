package com.torritra.listeners;

public interface CallEndListener {
}
