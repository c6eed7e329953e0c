// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: only what Officeasy calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The state of a MapView: its status, markers, gesture settings and click listener. */
public final class BaiduMap {
    private final MapView view;
    MapStatus status = new MapStatus.Builder().build();
    final List<MarkerOptions> markers = new ArrayList<>();
    final UiSettings uiSettings = new UiSettings();
    OnMapClickListener onMapClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
        view.refresh();
    }

    /**
     * Only markers are kept. The SDK also draws other kinds of overlay.
     */
    public void addOverlay(OverlayOptions options) {
        if (options instanceof MarkerOptions) {
            markers.add((MarkerOptions) options);
            view.refresh();
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi mapPoi);
    }
}
