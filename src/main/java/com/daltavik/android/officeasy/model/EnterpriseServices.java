/*
 * Serializable list of EnterpriseService items; the constructor starts Data as an empty ArrayList.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 企业服务列表
 */

public class EnterpriseServices implements Serializable{
    public List<EnterpriseService> Data;
    public EnterpriseServices() {
        Data = new ArrayList<EnterpriseService>();
    }
}
