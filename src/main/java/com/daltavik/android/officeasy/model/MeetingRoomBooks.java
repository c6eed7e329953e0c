/*
 * Serializable list of booking records, each holding an id, start and end times and a room id; the
 * list starts empty.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * [会议室预订记录]需要获得的信息
 */

public class MeetingRoomBooks implements Serializable{
    public ArrayList<BookRecordItem> MeetingRoomBooks = new ArrayList<BookRecordItem>();
    public class BookRecordItem implements Serializable{
        public String ID;
        public long StartAt;
        public long EndAt;
        public String MeetingRoomID;
    }
}
