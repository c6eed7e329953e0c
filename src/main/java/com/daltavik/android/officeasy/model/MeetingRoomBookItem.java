/*
 * Serializable line of a room order: a product and its id, a quantity, a unit price and a total
 * fee.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 会议室订单中的一项
 */

public class MeetingRoomBookItem implements Serializable {
    public String Id;
    public String ProductId;
    public MeetingRoomProduct Product;
    public int Quantity;
    public double UnitPrice;
    public double TotalFee;
}
