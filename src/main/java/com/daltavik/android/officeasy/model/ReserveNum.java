/*
 * Holds five int counts, each zero until set.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

public class ReserveNum implements Serializable {
    public int MeetingRoomQty;
    public int EnterpriseServiceQty;
    public int EnterprisePurchaseQty;
    public int OpportunityQty;
    public int ECActivityQty;
}
