/*
 * Serializable link between one company and one building, with ids, names, addresses and a display
 * order.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 公司和建筑信息
 */

public class DistinctCompanyBuilding implements Serializable {
    public String Id;
    public String CompanyId;
    public String CompanyName;
    public String BuildingId;
    public String BuildingName;
    public String Address;
    public String FullAddress;
    public String DisplayOrder;
    /**
     * Starts as a fixed uuid string unless a caller replaces it.
     */
    public String WeizhuUUID = "a3697350-929a-f808-f97e-c6b9f499059b";
}
