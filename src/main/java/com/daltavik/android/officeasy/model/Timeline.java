/*
 * Wraps a list of StatusLite posts, null until assigned.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Timeline implements Serializable {
    public ArrayList<StatusLite> Statuses;

}
