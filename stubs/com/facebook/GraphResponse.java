// Stand-in for Facebook's SDK: the answer to a GraphRequest, a JSON object or an error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final GraphRequest request;
    private final JSONObject graphObject;
    private final int statusCode;
    private final int errorCode;
    private final String errorType;
    private final String errorMessage;

    GraphResponse(GraphRequest request, JSONObject graphObject) {
        this.request = request;
        this.graphObject = graphObject;
        this.statusCode = 200;
        this.errorCode = -1;
        this.errorType = null;
        this.errorMessage = null;
    }

    /**
     * The error details are stored but no accessor returns them, unlike the SDK's response, whose
     * getError() hands the error to callers.
     */
    GraphResponse(GraphRequest request, int statusCode, int errorCode, String errorType, String errorMessage) {
        this.request = request;
        this.graphObject = null;
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public final JSONObject getJSONObject() {
        return graphObject;
    }

    public final GraphRequest getRequest() {
        return request;
    }

    @Override
    public String toString() {
        String error = errorMessage == null ? "null" : "{HttpStatus: " + statusCode + ", errorCode: " + errorCode
                + ", errorType: " + errorType + ", errorMessage: " + errorMessage + "}";
        return "{Response:  responseCode: " + statusCode + ", graphObject: " + graphObject + ", error: " + error + "}";
    }
}
