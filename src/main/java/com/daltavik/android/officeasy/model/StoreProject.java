/*
 * A project form like Project without the category fields, holding its city and image list.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreProject implements Serializable {
    public String Id;
    public String Name;
    public String Address;
    public String ContactNumber;
    public CityLite City;
    public ArrayList<Pictrue> Images;
}
