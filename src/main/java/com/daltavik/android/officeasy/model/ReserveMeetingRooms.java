/*
 * Wraps a list of ReserveMeetingRoom under Data, null until assigned.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.List;

public class ReserveMeetingRooms implements Serializable {

    public List<ReserveMeetingRoom> Data;




}
