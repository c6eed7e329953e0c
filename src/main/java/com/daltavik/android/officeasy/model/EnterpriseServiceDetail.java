/*
 * Serializable detail of one enterprise service: an id, a name and short and full descriptions.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 企业服务的详情
 */

public class EnterpriseServiceDetail implements Serializable{
    public String Id;

    public String Name;             //名字
    public String ShortDescription; //短描述
    public String FullDescription;  //长描述
}
