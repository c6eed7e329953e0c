/*
 * Wraps a list of StoreCategory in a lowercase field named elements, null until assigned.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreCategorys implements Serializable {
    public ArrayList<StoreCategory> elements;
}
