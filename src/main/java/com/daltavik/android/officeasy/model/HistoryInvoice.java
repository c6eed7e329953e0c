/*
 * Serializable wrapper over a list of Invoice records, null until assigned.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 历史发票的类
 */

public class HistoryInvoice implements Serializable {
    public ArrayList<Invoice> Invoices;
}
