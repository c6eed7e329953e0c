/*
 * Serializable list of Payment records not yet invoiced, null until assigned.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * [发票查询]的未开发票列表。
 */

public class NotInvoice implements Serializable {
    public ArrayList<Payment> Payments;
}
