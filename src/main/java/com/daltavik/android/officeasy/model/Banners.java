/*
 * Serializable wrapper around a list of ScrollPage banners; the list is null until assigned.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Banners implements Serializable {
    public ArrayList<ScrollPage> Banners;
}
