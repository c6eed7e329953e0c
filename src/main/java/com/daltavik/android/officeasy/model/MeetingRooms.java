/*
 * Serializable list of MeetingRoom details that starts as an empty ArrayList.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * [会议室列表]返回的数据
 */

public class MeetingRooms implements Serializable{

    public ArrayList<MeetingRoom> MeetingRooms = new ArrayList<>();
}
