/*
 * One store category; its DisplayOrder is a String, so sorting by it puts "10" before "9".
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

public class StoreCategory implements Serializable {
    public String Id;
    public String Name;
    public String DisplayOrder;
    public String Description;
}
