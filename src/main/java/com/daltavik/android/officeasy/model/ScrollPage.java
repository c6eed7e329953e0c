/*
 * One page entry with an image, title, int OrderTag, deep link and an EnableRedirect flag.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

public class ScrollPage implements Serializable {

    public String Id;
    public Pictrue Image;
    public int OrderTag;
    public boolean EnableRedirect;
    public String DeepLink;
    public String Title;
}
