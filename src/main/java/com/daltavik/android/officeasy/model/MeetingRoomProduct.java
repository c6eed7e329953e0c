/*
 * Serializable product offered with a meeting room: a name, unit price, measure unit and remark.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * [会议室详情]中获得的会议室详情中，对应的产品
 */

public class MeetingRoomProduct implements Serializable {
    public String Id;
    public String Name;
    public double UnitPrice;
    public String MeasureUnit;
    public String Remark;
}
