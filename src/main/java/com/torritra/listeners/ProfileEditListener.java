/*
 * Single callback reporting the new value of the field at a position.
 */
package com.torritra.listeners;

public interface ProfileEditListener {
    void onFieldValueChanged(int position, String value);
}
