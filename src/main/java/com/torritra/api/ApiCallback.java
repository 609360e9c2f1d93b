package com.torritra.api;

import com.torritra.reponsemodels.MainResponse;

/**
 * Result of a request sent through ApiService2, delivered on the main thread.
 */
public interface ApiCallback {
    /**
     * The parsed reply. Its status field carries the server's own code, so a reply with a status
     * other than 200 arrives here too.
     */
    void onSuccess(MainResponse response);

    /**
     * The request failed or the reply could not be read.
     */
    void onError(String error);
}
