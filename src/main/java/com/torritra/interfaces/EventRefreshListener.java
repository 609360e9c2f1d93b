/*
 * One-method callback that receives an updated flag and a URL string.
 */
package com.torritra.interfaces;

public interface EventRefreshListener {
    void onEventUpdated(boolean isUpdated, String url);
}
