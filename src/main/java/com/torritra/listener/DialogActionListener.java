/*
 * Pair of no-argument callbacks, one to confirm and one to cancel.
 */
package com.torritra.listener;

public interface DialogActionListener {
    void onConfirm();

    void onCancel();
}
