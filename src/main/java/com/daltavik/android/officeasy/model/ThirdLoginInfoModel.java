package com.daltavik.android.officeasy.model;

/**
 * Not Serializable, yet User holds a list of these; serializing a User with entries would fail.
 */
public class ThirdLoginInfoModel {

    private String OpenId;
    private String UnionId;
    private String Id;

    public String getOpenId() {
        return OpenId;
    }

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
