/*
 * Describes one shop by id, name, logo Pictrue and detail link; ShopProducts holds it.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 店铺
 */

public class Shop implements Serializable {
    public String Id;
    public String Name;
    public Pictrue Logo;
    public String DetailURL;
}
