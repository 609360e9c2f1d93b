/*
 * A filter entry holding an id, a type, a page type and an event id; only id and type can be read
 * back through getters.
 */
package com.torritra.reponsemodels;

import java.io.Serializable;

public class FilterData implements Serializable {

    private String id;
    private String type;
    private String pageType;
    private String eventId;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
