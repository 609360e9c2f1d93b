package com.torritra.models.statecall;

import io.realm.RealmObject;

import java.io.Serializable;

/**
 * One section of the event's menu: its name, its kind ("EVENT_INFO", "SPONSORS", "CUSTOM" ...),
 * the type id of a sponsor or custom section and the id of a custom section.
 */
public class EventSection extends RealmObject implements Serializable {

    private String id;
    private String name;
    private String type;
    private String sectionTypeId;
    private String customSectionId;
    private Integer position;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSectionTypeId() {
        return sectionTypeId;
    }

    public String getCustomSectionId() {
        return customSectionId;
    }

    public Integer getPosition() {
        return position;
    }
}
