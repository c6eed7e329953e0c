/*
 * Wraps a list of ReserveEntPurchase under Data, null until assigned.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.List;

public class ReserveEntPurchases implements Serializable {

    public List<ReserveEntPurchase> Data;

}
