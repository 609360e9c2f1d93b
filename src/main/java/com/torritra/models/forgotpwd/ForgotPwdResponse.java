/*
 * Holds the reply to a forgotten-password request as six private strings. No setter or constructor
 * sets them, so only reflection, such as a JSON parser, fills them, and any key missing from the
 * reply leaves its field null.
 */
package com.torritra.models.forgotpwd;

import java.io.Serializable;

public class ForgotPwdResponse implements Serializable {

    private String status;
    private String message;
    private String flag;
    private String title;
    private String link;
    private String buttonTitle;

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
}
