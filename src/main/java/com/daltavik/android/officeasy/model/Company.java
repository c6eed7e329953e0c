package com.daltavik.android.officeasy.model;

import android.support.annotation.NonNull;

import com.daltavik.android.officeasy.util.StringFormatUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 公司信息的类
 */

public class Company implements Serializable,Comparable<Company> {
    public String Id;
    public String Name;
    public Pictrue Logo;
    public Pictrue CoverImage;
    public String ShortDescription;
    public String FullDescription;
    public String Address;
    public String WebSite;
    public String ContactPerson;
    public String ContactPhone;
    public String LogoId;

    public List<DistinctCompanyBuilding> CompanyBuildings;

    /**
     * Return the pinyin of the company name.
     *
     * @return the pinyin of the company name.
     */
    public String getPinyin() {
        return StringFormatUtil.getPingYin(Name);
    }

    /**
     * Return the uppercase first letter of the name.
     * @return the uppercase first letter of the name.
     */
    public String getFirstLetter(){
        return getPinyin().substring(0,1).toUpperCase();
    }

    /**
     * Orders companies by pinyin, ignoring case, so lists sort alphabetically by the pinyin of
     * Name.
     */
    @Override
    public int compareTo(@NonNull Company o) {
        return this.getPinyin().compareToIgnoreCase(o.getPinyin());
    }
}
