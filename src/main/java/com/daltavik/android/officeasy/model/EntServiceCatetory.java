/*
 * Serializable enterprise service category with an id, a name, short and full descriptions and its
 * parent's name.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 企业服务分类
 */

public class EntServiceCatetory implements Serializable{

    public String Id;
    public String Name;             //名字
    public String ShortDescription; //短描述
    public String FullDescription;  //长描述
    public String ParentName;
}
