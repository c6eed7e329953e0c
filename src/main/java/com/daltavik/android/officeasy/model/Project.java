/*
 * Describes one project with its category, contact details, city and image list; Schema and User
 * hold lists of it.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Project implements Serializable {
    public String Id;
    public int Category;
    public String CategoryName;
    public String Name;
    public String Introduction;
    public String Address;
    public String ContactNumber;
    public CityLite City;
    public ArrayList<Pictrue> Images;
}
