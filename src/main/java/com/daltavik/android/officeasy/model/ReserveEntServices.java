/*
 * Wraps a list of ReserveEntService under Data, null until assigned.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.List;

public class ReserveEntServices implements Serializable {

    public List<ReserveEntService> Data;

}
