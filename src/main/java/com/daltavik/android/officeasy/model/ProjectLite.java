/*
 * A short project form with one cover image in place of a list; Opportunity refers to it.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

public class ProjectLite implements Serializable {
    public String Id;
    public String Name;
    public String Address;
    public String ContactNumber;
    public Pictrue CoverImage;
    public CityLite City;
}
