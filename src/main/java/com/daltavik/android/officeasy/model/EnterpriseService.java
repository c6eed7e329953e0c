/*
 * Serializable node of an enterprise service tree: each item may point to its Parent and hold
 * Children of the same type.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.List;

/**
 * [服务列表]需要用到的类
 */

public class EnterpriseService implements Serializable {

    public String Id;
    public String Name;             //名字
    public Pictrue Icon;
    public String Code;
    /**
     * DisplayOrder and IsRoot are boxed, so they can be null.
     */
    public Integer DisplayOrder;
    public EnterpriseService Parent;
    public List<EnterpriseService> Children;
    public Boolean IsRoot;
}
