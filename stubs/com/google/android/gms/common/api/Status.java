// Stand-in for Google Play services: the status code (and message) of a finished call.
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0;
    public static final int INTERNAL_ERROR = 8;
    public static final int DEVELOPER_ERROR = 10;
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= SUCCESS;
    }

    private String codeName() {
        switch (statusCode) {
            case SUCCESS:
                return "SUCCESS";
            case INTERNAL_ERROR:
                return "INTERNAL_ERROR";
            case DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case SIGN_IN_FAILED:
                return "SIGN_IN_FAILED";
            case SIGN_IN_CANCELLED:
                return "SIGN_IN_CANCELLED";
            default:
                return "unknown status code: " + statusCode;
        }
    }

    @Override
    public String toString() {
        // This stub always prints the code's name, whereas Play services prints the status message
        // in its place when one is set.
        return "Status{statusCode=" + codeName() + ", resolution=null}";
    }
}
