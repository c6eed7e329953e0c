/*
 * One discount type entry: an Integer value, its text and formatted value, disabled and selected
 * flags and an EnumGroup.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

public class StoreDiscountType implements Serializable {
    public Integer Value;
    public String Text;
    public String FormatValue;
    public boolean Disabled;
    public boolean Selected;
    public EnumGroup Group;
}
