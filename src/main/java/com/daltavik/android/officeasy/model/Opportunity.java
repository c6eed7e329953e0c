package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * From is held as a double, so epoch seconds keep every digit; To stays a float.
 */
public class Opportunity implements Serializable {

    public String Id;
    public String Name;
    public String MobileNumber;
    public String CompanyName;

    public double From;

    public  float To;

    public int Status;

    public ProjectLite Project;
}
