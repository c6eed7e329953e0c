/*
 * Wraps a list of ProductLite under Data, which starts as an empty ArrayList.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductLites implements Serializable {

    public ArrayList<ProductLite> Data = new ArrayList<>();
}
