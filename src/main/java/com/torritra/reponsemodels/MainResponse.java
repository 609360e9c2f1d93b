/*
 * Holds a status code, a message, a moderation flag kept as a string, and a nested Data object,
 * all read-only through getters.
 */
package com.torritra.reponsemodels;

import java.io.Serializable;

public class MainResponse implements Serializable {

    private Integer status;
    private String message;
    private String is_moderated;
    private Data data;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getIs_moderated() {
        return is_moderated;
    }

    public Data getData() {
        return data;
    }
}
