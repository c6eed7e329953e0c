// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: only what Officeasy calls.
package com.baidu.mapapi.map;

/** A change of the map's status, applied by BaiduMap.setMapStatus. */
public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
