/*
 * Holds one event's settings as a Realm-persisted, Java-serializable record: its name, time zone,
 * start and end times, address, coordinates and description, all exposed through read-only
 * getters.
 */
package com.torritra.models.statecall;

import io.realm.RealmObject;

import java.io.Serializable;

public class EventSetting extends RealmObject implements Serializable {

    private String name;
    private String timezoneName;
    private String startTimeMilli;
    private String endTimeMilli;
    private String address;
    /**
     * Boxed, so latitude and longitude may be null when absent, and unboxing either into a double
     * without a null check throws.
     */
    private Double lat;
    private Double lng;
    private String description;

    public String getName() {
        return name;
    }

    public String getTimezoneName() {
        return timezoneName;
    }

    public String getStartTimeMilli() {
        return startTimeMilli;
    }

    public String getEndTimeMilli() {
        return endTimeMilli;
    }

    public String getAddress() {
        return address;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getDescription() {
        return description;
    }
}
