/*
 * Describes one store as OEStore does but with other types: a Boolean SupportDelivery, an int
 * DiscountType and an Integer DisplayOrder.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

public class Store implements Serializable {
    public String Id;
    public String Name;
    public String ShortDescription;
    public String FullDescription;
    public String Address;
    public String LogoId;
    public Pictrue Logo;
    public String CategoryId;
    public String CategoryName;
    public String ContactPerson;
    public String ContactNumber;
    public String Announcement;

    /**
     * The boxed Boolean and Integer may be null, while the int DiscountType defaults to zero.
     */
    public Boolean SupportDelivery;
    public int DiscountType;
    public String DiscountTypeName;
    public Integer DisplayOrder;
}
