/*
 * Single callback telling whether an operation succeeded, so selection labels can refresh.
 */
package com.torritra.listeners;

public interface BookmarkListener {
    void refreshSelectionLabels(boolean isSuccess);
}
