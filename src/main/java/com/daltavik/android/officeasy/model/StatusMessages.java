/*
 * Wraps a list of StatusMessage in a field of the same name, null until assigned.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StatusMessages implements Serializable {
    public ArrayList<StatusMessage> StatusMessages;
}
