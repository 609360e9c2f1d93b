/*
 * Single callback passing the new profile image URL as a string.
 */
package com.torritra.listener;

public interface DrawerListener {
    void onProfileUpdated(String profileImageUrl);
}
