/*
 * Wraps a list of OEStore under Data, which starts as an empty ArrayList.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OEStores implements Serializable {

    public ArrayList<OEStore> Data = new ArrayList<>();
}
