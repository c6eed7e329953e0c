/*
 * Serializable information post with a title, content, a double creation time, a creator and a
 * cover image.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * [看看]中获得的关于当前看看的信息
 *
 */

public class OEInformation implements Serializable {

    public String Title;
    public String Content;
    public double CreatedAt;
    public Creator CreatedBy;
    public Pictrue CoverImage;

    /**
     * Non-static inner class, so each Creator needs an enclosing OEInformation.
     */
    public class Creator implements Serializable{
        public Pictrue Avatar;
        public String Id;
        public String UserName;
    }
}
