/*
 * Holds only an Id string, and unlike most of these models it is not Serializable.
 */
package com.daltavik.android.officeasy.model;

public class OrderId {
    public String Id;
}
