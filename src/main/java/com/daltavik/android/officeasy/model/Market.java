/*
 * Serializable list of ShopProducts entries, each a shop with its products; null until assigned.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 店铺及其商品列表
 */

public class Market implements Serializable {

    public ArrayList<ShopProducts> ShopAndProducts;
}
