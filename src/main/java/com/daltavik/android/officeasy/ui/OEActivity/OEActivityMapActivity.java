/*
 * Shows where an activity takes place on a Baidu map, with its address above the map. The address
 * comes from the serialized OEActivity extra, and the point comes from the "lat" and "lng" string
 * extras. The map is centred on that point at zoom 17, and a marker is placed on it. The MapView's
 * resume, pause and destroy calls follow the activity's own.
 */
package com.daltavik.android.officeasy.ui.OEActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.OEActivity;

/**
 * 活动地点：the activity's place on a full map, from the "lng" and "lat" strings cut from its
 * Location by OEActivityActivity.
 */
public class OEActivityMapActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK is initialized with the application context before setContentView, because
        // the MapView in the layout is created during inflation.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_oeactivity_map);

        // The "OEActivity" extra is required here, because its Address1 is read straight away.
        OEActivity oeActivity = (OEActivity) getIntent().getSerializableExtra("OEActivity");
        ((TextView) findViewById(R.id.title_name_tv)).setText("活动地点");
        ((TextView) findViewById(R.id.oeactivity_map_address)).setText(oeActivity.Address1);
        ((ImageButton) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both extras are decimal strings parsed with Double.valueOf. LatLng takes latitude first,
        // so "lat" goes before "lng".
        LatLng latLng = new LatLng(Double.valueOf(getIntent().getStringExtra("lat")), Double.valueOf(getIntent().getStringExtra("lng")));
        BaiduMap baiduMap = ((MapView) findViewById(R.id.oeactivity_map_bmapview)).getMap();
        // Zoom 17 is a close street-level view centred on the point.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(17).build()));
        // A single marker with the icon_gcoding image is placed at the same point the map is
        // centred on.
        baiduMap.addOverlay(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MapView) findViewById(R.id.oeactivity_map_bmapview)).onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MapView) findViewById(R.id.oeactivity_map_bmapview)).onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((MapView) findViewById(R.id.oeactivity_map_bmapview)).onDestroy();
    }
}
