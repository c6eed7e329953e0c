/*
 * Serializable named enum holding its list of EnumItem options, null until assigned.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.List;

/**
 * 枚举的值。在其中对应所有item。枚举中，可能需要有分组，则对应有组类，但是组类不在当前类中定义。
 *
 * @see EnumGroup
 * @see EnumItem
 */
public class EnumValue implements Serializable {
    public String Name;
    public List<EnumItem> Items;
}
