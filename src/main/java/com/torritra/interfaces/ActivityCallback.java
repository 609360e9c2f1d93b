/*
 * One-method callback that receives a method name and a JSON response.
 */
package com.torritra.interfaces;

import org.json.JSONObject;

public interface ActivityCallback {
    void onApiResponse(String methodName, JSONObject response);
}
