/*
 * Single callback reporting a label and whether it is now selected.
 */
package com.torritra.listener;

public interface FilterSelectionListener {
    void onSelectionChanged(String label, boolean isSelected);
}
