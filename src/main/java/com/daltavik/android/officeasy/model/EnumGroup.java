/*
 * Serializable named group carrying a disabled flag.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 组，用于和{@link EnumValue}联系，用于展示数据
 *
 * @see EnumValue
 */

public class EnumGroup implements Serializable{
    public boolean Disabled;
    public String Name;
}
