/*
 * Serializable enterprise profile: a name, logo and cover image, descriptions, address, location,
 * contact and website.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 *  企业信息
 */

public class OEEnterprise implements Serializable{

    /**
     * id is lowercase while the sibling fields are capitalised.
     */
    public String id;
    public String Name;
    public Pictrue Logo;
    public Pictrue CoverImage;
    public String ShortDescription; //短描述
    public String FullDescription;  //长描述
    public String Address;          //地址
    public String Location;

    public String ContactPerson;//联系人
    public String ContactNumber;//联系人电话

    public String Webstie;      //网站地址
    /**
     * pinyin is private and has no accessor in this class.
     */
    private String pinyin;

}
