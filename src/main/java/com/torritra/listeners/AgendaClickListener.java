/*
 * Single callback updating the note on a target at a list position.
 */
package com.torritra.listeners;

public interface AgendaClickListener {
    void updateNote(int position, String targetId, String targetType, String note);
}
