package com.torritra.helper.scrolling;

/**
 * Direction of the last scroll of an ObservableScrollView: UP when the content moves up (the
 * page scrolls down), DOWN for the reverse, STOP when a touch ended without moving it.
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
