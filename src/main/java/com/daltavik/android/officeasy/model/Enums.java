/*
 * Serializable container of EnumValue entries; the Enums list starts as an empty ArrayList.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于组织多个enumValue的类。
 *
 * @see EnumValue
 */

public class Enums implements Serializable{
    public List<EnumValue> Enums = new ArrayList<EnumValue>();
}
