/*
 * Serializable meeting room detail with its devices, bookable products, price, contact, location,
 * size, and start and end times as longs.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * [会议室详情]中获得的会议室的详情
 */

public class MeetingRoom implements Serializable{
    public String Id;
    public Pictrue FrontCover;
    /**
     * Devices and Products start empty rather than null.
     */
    public ArrayList<MeetingRoomDevice> Devices = new ArrayList<>();
    public ArrayList<MeetingRoomProduct> Products = new ArrayList<>();
    public String Remark;
    public String Detail;
    public double UnitPrice;
    public String LinkPhone;
    public String Location;
    public String Name;
    public int Capacity;
    public int Area;
    public long StartTime;
    public long EndTime;

    //会议室的设备
    public class MeetingRoomDevice implements Serializable{
        /**
         * MeetingRoomDevice is a non-static inner class, so each instance keeps a reference to an
         * enclosing MeetingRoom and needs one to be created.
         */
        public String Id;
        public Pictrue Icon;
        public String Name;
    }
}
