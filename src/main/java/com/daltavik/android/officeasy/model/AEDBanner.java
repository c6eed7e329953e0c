/*
 * Serializable banner with a title, a deep link, an order tag and a redirect flag kept as strings,
 * plus an image.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

public class AEDBanner implements Serializable {

    public String Id;
    public String Title;
    public String DeepLink;
    public String OrderTag;
    public String EnableRedirect;
    public Pictrue Image;
}
