/*
 * Serializable wrapper for OEActivity items; the list starts as an empty ArrayList.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 活动列表
 */

public class OEActivities implements Serializable{

    public ArrayList<OEActivity> OEActivities = new ArrayList<OEActivity>();

}
