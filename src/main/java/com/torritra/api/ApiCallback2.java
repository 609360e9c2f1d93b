package com.torritra.api;

import com.torritra.models.statecall.StateCallResponse;

/**
 * Result of a state request sent through StateCallManager, delivered on the main thread.
 */
public interface ApiCallback2 {
    void onSuccess(StateCallResponse response);

    void onError(String error);
}
