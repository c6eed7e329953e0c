// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: only what Officeasy calls.
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
