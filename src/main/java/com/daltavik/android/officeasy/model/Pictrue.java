/*
 * Describes one image; Height and Width are boxed Integer, so they may be null.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

public class Pictrue implements Serializable {
    public String ID;
    public String ImageURL;
    public String ResourceKey;
    public Integer Height;
    public Integer Width;
}
