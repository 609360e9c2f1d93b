// Stand-in for Google Play services: the outcome of connecting a GoogleApiClient.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int DEVELOPER_ERROR = 10;

    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    @Override
    public String toString() {
        // Codes other than SUCCESS and DEVELOPER_ERROR print as unknown here, though Play services
        // names its other known codes.
        return "ConnectionResult{statusCode=" + (errorCode == SUCCESS ? "SUCCESS" : errorCode == DEVELOPER_ERROR ? "DEVELOPER_ERROR" : "UNKNOWN_ERROR_CODE(" + errorCode + ")")
                + ", resolution=null, message=" + errorMessage + "}";
    }
}
