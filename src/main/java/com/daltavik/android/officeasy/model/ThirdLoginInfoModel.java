/*
 * Holds the ids of one third-party login behind getters and setters.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * Serializable, as User holds a list of these and is itself serialized.
 */
public class ThirdLoginInfoModel implements Serializable {

    private String OpenId;
    private String UnionId;
    private String Id;

    public String getOpenId() {
        return OpenId;
    }

    /**
     * The parameter has the field's name, so this. is needed to reach the field; setId avoids that
     * with a lowercase parameter.
     */
    public void setOpenId(String OpenId) {
        this.OpenId = OpenId;
    }

    public String getUnionId() {
        return UnionId;
    }

    public void setUnionId(String UnionId) {
        this.UnionId = UnionId;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

}
