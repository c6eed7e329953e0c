/*
 * Holds a time label, a price and a selected flag; it is not Serializable.
 */
package com.daltavik.android.officeasy.model;

public class RoomTableItem {
    public String time = "";
    public double price ;
    public boolean selected = false;
}
