/*
 * One-method callback that receives a sender and a message text.
 */
package com.torritra.interfaces;

public interface ScreenSettings {
    void showMessage(String sender, String message);
}
