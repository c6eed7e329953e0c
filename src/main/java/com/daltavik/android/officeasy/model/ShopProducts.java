/*
 * Pairs one Shop with its list of Product, which is null until assigned.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 店铺所有商品
 */

public class ShopProducts implements Serializable {

    public Shop Shop;
    public ArrayList<Product> Products;
}
