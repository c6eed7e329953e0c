/*
 * Serializable summary of an activity: id, name, cover image, a numeric creation time and the
 * admin user who created it.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 看看和活动内容
 *
 */

public class ActivityLite implements Serializable {
    public String Id;
    public String Name;
    public Pictrue CoverImage;
    public double CreatedAt;
    public AdminUser CreatedBy;

    //活动的创建者
    public class AdminUser implements Serializable{
        public Pictrue Avatar;
        public String Id;
        public String UserName;
    }
}
