/*
 * Wraps the reply to login or sign-up: status, message and four more strings at the top level, and
 * the user record in data. data stays null when the reply carries none, so callers check it before
 * reading from it.
 */
package com.torritra.models.loginAndSignup;

import java.io.Serializable;

public class LoginAndSignupResponse implements Serializable {

    private String status;
    private String message;
    private String flag;
    private String title;
    private String link;
    private String buttonTitle;
    private Data data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getFlag() {
        return flag;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public Data getData() {
        return data;
    }
}
