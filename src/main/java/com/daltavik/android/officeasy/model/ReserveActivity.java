/*
 * Holds one activity booking: contact details, the ActivityLite, a time span, a budget, a capacity
 * and an int status.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * Budget, From and To are doubles.
 */
public class ReserveActivity implements Serializable {

    public String Id;
    public String Name;
    public String MobileNumber;
    public String CompanyName;
    public ActivityLite Activity;

    public double From;

    public  double To;
    public  double Budget;
    public  int Capacity;

    public int Status;
}
