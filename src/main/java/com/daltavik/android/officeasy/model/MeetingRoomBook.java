/*
 * Serializable booking of one MeetingRoom with cancel and paid flags, and start and end times as
 * longs.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * [会议室预订]返回的预订的信息
 *
 */

public class MeetingRoomBook implements Serializable {
    public MeetingRoom MeetingRoom;
    public boolean IsCancel;
    public boolean IsPaid;
    public long StartAt;
    public long EndAt;
}
