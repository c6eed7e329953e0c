/*
 * Wraps a list of Opportunity under Data; the list is null until assigned.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.List;

public class Opportunities implements Serializable {

    public List<Opportunity> Data;


}
