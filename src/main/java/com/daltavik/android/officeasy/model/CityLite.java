/*
 * Serializable city summary with an id, a name, a city code and an integer display order.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 城市的简单类
 *
 */

public class CityLite implements Serializable {
    public String Id;
    public String Name;
    public String Code; //城市的代码
    public int DisplayOrder;
}
