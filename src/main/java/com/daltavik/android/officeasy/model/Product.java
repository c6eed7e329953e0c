/*
 * Describes one shop product with its image, two float prices, item number, detail link and unit.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 商品
 */
public class Product implements Serializable {

    public String Id;
    public String Title;
    public Pictrue ItemImage;
    public float PromotionPrice; //优惠后价格
    public float MarketPrice;//市场价格
    public String ItemNum; //商品编号
    public String DetailURL; //商品详情地址
    public String Unit;// 单位
}
