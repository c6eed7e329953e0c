/*
 * Serializable description of a client company: names, industry, logo image, contact and legal
 * persons, a code, address and source.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 客户公司简单描述类
 */

public class ClientLite implements Serializable {
    public String Id;
    public String ClientTypeName;
    public String Name;
    public String Abbreviation;    //简称
    public String IndustryName;
    public Pictrue ClientLogo;
    public String ContactPerson;
    public String LegalPerson;
    public String UniSocialCode;
    public String Address;
    public String Source;

    /**
     * IndustryId sits beside IndustryName; each is a plain string set on its own.
     */
    public String IndustryId;        //行业ID
}
