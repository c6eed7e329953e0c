/*
 * Holds a single Token string; it is not Serializable.
 */
package com.daltavik.android.officeasy.model;

public class QiniuToken {
    public String Token;
}
