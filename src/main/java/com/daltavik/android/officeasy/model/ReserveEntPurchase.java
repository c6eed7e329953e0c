/*
 * One purchase booking of a ProductLite; From is a double but To a float, and the boxed Qty may be
 * null.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

public class ReserveEntPurchase implements Serializable {

    public String Id;
    public String Name;
    public String UnitTypeName;
    public String MobileNumber;
    public String CompanyName;
    public ProductLite  Product;

    public double From;

    public  float To;
    public  Integer Qty;

    public int Status;
}
