/*
 * Serializable wrapper holding the Companys list of ClientLite entries, null until assigned.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 客户公司列表
 */

public class ClientLites implements Serializable {
    public ArrayList<ClientLite> Companys;
}
