/*
 * Serializable home screen plugin. HomePageIcon matches entries by Id and DeepLink, treats Code
 * "More" specially, and reads DisplayOrder.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

public class OEPlugin implements Serializable{

    public String Id;
    public String Name;         //名字
    public String Type;
    public Pictrue Icon;
    public String Code;
    public int DisplayOrder;    //排序
    public String DeepLink;     //链接
    public boolean IsAccessAnonymously; //是否可以匿名使用
}
