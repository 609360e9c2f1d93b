package com.torritra.listeners;

public interface LoungeChildListener {
}
