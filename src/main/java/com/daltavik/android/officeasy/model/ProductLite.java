/*
 * A short product form with a cover Pictrue and a float Price; ReserveEntPurchase and ProductLites
 * hold it.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

public class ProductLite implements Serializable {
    public String Id;
    public String Name;
    public String ShortDescription;
    public String FullDescription;
    public Pictrue FrontCover;
    public float Price;
    public String UnitTypeName;
    public int DisplayOrder;
}
