package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * Budget is a double while From and To are floats.
 */
public class ReserveActivity implements Serializable {

    public String Id;
    public String Name;
    public String MobileNumber;
    public String CompanyName;
    public ActivityLite Activity;

    public float From;

    public  float To;
    public  double Budget;
    public  int Capacity;

    public int Status;
}
