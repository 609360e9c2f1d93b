/*
 * Holds meeting options as plain strings, and slot durations as a list of strings, so callers must
 * parse them; with only getters, nothing here changes them.
 */
package com.torritra.reponsemodels;

import java.io.Serializable;
import java.util.List;

public class MeetingSettings implements Serializable {

    private String attendeeCanAddLocation;
    /**
     * Nothing here copies the list, so the getter hands out the very list this field holds.
     */
    private List<String> slotDuration;
    private String allowOverBooking;
    private String autoRoomAllocation;
    private String meetingStartTime;
    private String meetingEndTime;

    public String getAttendeeCanAddLocation() {
        return attendeeCanAddLocation;
    }

    public List<String> getSlotDuration() {
        return slotDuration;
    }

    public String getAllowOverBooking() {
        return allowOverBooking;
    }

    public String getAutoRoomAllocation() {
        return autoRoomAllocation;
    }

    public String getMeetingStartTime() {
        return meetingStartTime;
    }

    public String getMeetingEndTime() {
        return meetingEndTime;
    }
}
