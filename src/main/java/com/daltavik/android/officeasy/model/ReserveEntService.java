/*
 * One service booking with contact details, address, remark, an int status and its
 * EntServiceCatetory; From is a double, To a float.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

public class ReserveEntService implements Serializable {

    public String Id;
    public String Name;
    public String MobileNumber;
    public String CompanyName;
    public String  Address;

    public double From;

    public  float To;
    public  String Remark;

    public int Status;

    public EntServiceCatetory Category;
}
