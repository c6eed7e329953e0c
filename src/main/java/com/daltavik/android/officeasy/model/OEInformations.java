/*
 * Serializable wrapper whose Data list of OEInformation entries starts empty.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * [看看]具体需要使用到的类
 */

public class OEInformations implements Serializable{
    public ArrayList<OEInformation> Data = new ArrayList<>();
}
