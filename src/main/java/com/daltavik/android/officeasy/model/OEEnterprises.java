/*
 * Serializable wrapper whose Data list of OEEnterprise entries starts as an empty ArrayList.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 企业列表的类
 */

public class OEEnterprises implements Serializable{

    public ArrayList<OEEnterprise> Data = new ArrayList<OEEnterprise>();

}
