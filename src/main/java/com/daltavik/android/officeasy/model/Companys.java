/*
 * Serializable wrapper whose Data list of Company entries starts as an empty ArrayList.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公司列表的类
 */

public class Companys implements Serializable {
    public List<Company> Data = new ArrayList<Company>();
}
