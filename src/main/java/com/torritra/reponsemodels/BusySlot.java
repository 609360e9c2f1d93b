/*
 * One busy time interval: its start and end in milliseconds, both held as strings, plus a
 * venue-allocation flag string, each with a plain getter and setter.
 */
package com.torritra.reponsemodels;

import java.io.Serializable;

public class BusySlot implements Serializable {

    /**
     * Times are text, so parse them with Long.parseLong before comparing. A missing key leaves
     * null, and parsing null throws NumberFormatException.
     */
    private String meetingStartTimeMilli;
    private String meetingEndTimeMilli;
    private String isVenueAllocated;

    public String getMeetingStartTimeMilli() {
        return meetingStartTimeMilli;
    }

    public void setMeetingStartTimeMilli(String meetingStartTimeMilli) {
        this.meetingStartTimeMilli = meetingStartTimeMilli;
    }

    public String getMeetingEndTimeMilli() {
        return meetingEndTimeMilli;
    }

    public void setMeetingEndTimeMilli(String meetingEndTimeMilli) {
        this.meetingEndTimeMilli = meetingEndTimeMilli;
    }

    public String getIsVenueAllocated() {
        return isVenueAllocated;
    }

    public void setIsVenueAllocated(String isVenueAllocated) {
        this.isVenueAllocated = isVenueAllocated;
    }
}
