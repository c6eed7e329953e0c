/*
 * Serializable short form of a meeting room: a name, capacity, address, area and cover image.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * [会议室]取得精简的会议室列表
 *
 */

public class MeetingRoomLite implements Serializable {

    public String Id;
    public String Name;
    public int Capacity;
    public String Address;
    public int Area;
    public Pictrue CoverImage;
}
