/*
 * Serializable wrapper whose Data list of AED entries starts empty rather than null.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AEDs implements Serializable {
    public List<AED> Data = new ArrayList<AED>();
}
