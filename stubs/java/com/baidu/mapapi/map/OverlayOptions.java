// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: only what Officeasy calls.
package com.baidu.mapapi.map;

/** Something drawn over the map. */
public abstract class OverlayOptions {
}
