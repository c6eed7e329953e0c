/*
 * Serializable option of an enum value: display text, an integer value, flags, a group name and a
 * formatted value; the boxed fields may be null.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * item。每个枚举值中，对应多个item。
 * @see EnumValue
 */

public class EnumItem implements Serializable {
    public String Text;
    public Integer Value;
    public Boolean Disabled;
    public Boolean Selected;
    public String Group;//分组
    public String FormatValue;
}
