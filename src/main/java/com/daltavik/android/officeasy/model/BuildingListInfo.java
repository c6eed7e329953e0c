/*
 * Gson fills data from the JSON field of the same name, and getData returns null when the response
 * has no such field.
 */
package com.daltavik.android.officeasy.model;

import java.util.List;

/**
 * 楼宇列表（mini/activity/buildings 的返回）
 */
public class BuildingListInfo {
    private List<BuildingInfo> data;

    public List<BuildingInfo> getData() {
        return data;
    }
}
