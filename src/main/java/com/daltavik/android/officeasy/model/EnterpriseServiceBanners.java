/*
 * Serializable banner for browsing enterprise services; OrderTag and EnableRedirect are boxed and
 * may be null.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 浏览企业服务，上部banners类
 */

public class EnterpriseServiceBanners implements Serializable{


    public String Id;
    public String Title;        //标题
    public Pictrue Image;       //图片
    public String DeepLink;     //链接
    public Integer OrderTag;

    public Boolean EnableRedirect;  //是否启用跳转

}
