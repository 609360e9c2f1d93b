/*
 * Pairs a meeting Date with a selected date kept as a string; dateSelected has a setter but no
 * getter, so it can't be read back here.
 */
package com.torritra.reponsemodels;

import java.io.Serializable;
import java.util.Date;

public class ScheduleDate implements Serializable {

    private Date dateMeeting;
    private String dateSelected;

    public Date getDateMeeting() {
        return dateMeeting;
    }

    public void setDateMeeting(Date dateMeeting) {
        this.dateMeeting = dateMeeting;
    }

    public void setDateSelected(String dateSelected) {
        this.dateSelected = dateSelected;
    }
}
