/*
 * Describes one store as public fields, including its logo and cover Pictrue images.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

public class OEStore implements Serializable {
    public String Id;
    public String Name;
    public String ShortDescription;
    public String FullDescription;
    public String Address;
    public String Location;
    public String LogoId;
    /**
     * DiscountType and DisplayOrder are boxed Long, so either may be null, and unboxing a null
     * throws NullPointerException.
     */
    public Long DiscountType;
    public String DiscountTypeName;
    public String CategoryId;
    public String CategoryName;
    public Long DisplayOrder;
    public String ContactPerson;
    public String ContactNumber;
    public String SupportDelivery;
    public String Announcement;
    public Pictrue Logo;
    public Pictrue CoverImage;
}
