/*
 * Wraps a list of MeetingRoomBook in a field also named Orders, which starts as an empty
 * ArrayList.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Orders implements Serializable {
    public ArrayList<MeetingRoomBook> Orders = new ArrayList<>();
}
