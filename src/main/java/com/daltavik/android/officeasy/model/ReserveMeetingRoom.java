package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * From and To are times in seconds, held as doubles; Status is a plain int code.
 */
public class ReserveMeetingRoom implements Serializable {

    public String Id;
    public String Name;
    public String MobileNumber;
    public String CompanyName;
    public MeetingRoomLite MeetingRoom;

    public double From;

    public  double To;

    public int Status;
}
