// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: only what Officeasy calls.
package com.baidu.mapapi.map;

/** A named place on the map. The plain map shows none, so none is ever tapped. */
public final class MapPoi {
}
