// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: only what Officeasy calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

/**
 * A plain map: a solid background with a dot for each marker, placed around the status's target at
 * its zoom. A tap reports the point under it; a drag moves the map when scroll gestures are on. Its
 * children are the map (0), the logo (1), the zoom controls (2) and the scale (3).
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Surface surface;
    private final TextView scale;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!SDKInitializer.isInitialized()) {
            throw new IllegalStateException("SDKInitializer.initialize must be called before a MapView is made");
        }
        surface = new Surface(context);
        addView(surface);
        ImageView logo = new ImageView(context);
        logo.setContentDescription("Baidu");
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        ZoomControls zoom = new ZoomControls(context);
        zoom.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomBy(1);
            }
        });
        zoom.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomBy(-1);
            }
        });
        addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        scale = new TextView(context);
        scale.setTextColor(Color.DKGRAY);
        addView(scale, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        refresh();
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The SDK's map follows its activity's onResume, onPause and onDestroy; this one holds nothing to pause or free. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void showScaleControl(boolean show) {
        scale.setVisibility(show ? VISIBLE : GONE);
    }

    void refresh() {
        // The scale shows the ground distance across 100 pixels.
        scale.setText(Math.round(100 / pixelsPerDegree() * 111320) + " m");
        surface.invalidate();
    }

    private void zoomBy(int step) {
        MapStatus status = map.status;
        map.status = new MapStatus(status.target, Math.max(3, Math.min(21, status.zoom + step)));
        refresh();
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.status.zoom) / 360;
    }

    private class Surface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private float lastX;
        private float lastY;
        private boolean moved;

        Surface(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(236, 232, 222));
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            double ppd = pixelsPerDegree();
            LatLng target = map.status.target;
            float radius = 6 * getResources().getDisplayMetrics().density;
            paint.setColor(Color.rgb(230, 60, 50));
            // Each marker is drawn as the same red dot and its icon is never used, whereas the
            // Baidu SDK draws a marker with the image from its BitmapDescriptor.
            for (MarkerOptions marker : map.markers) {
                if (marker.position != null) {
                    // Latitude maps to pixels linearly, without the Mercator stretch of the SDK's
                    // real map, so points far from the target sit elsewhere than they would on a
                    // Baidu map.
                    float x = (float) (getWidth() / 2 + (marker.position.longitude - target.longitude) * ppd);
                    float y = (float) (getHeight() / 2 - (marker.position.latitude - target.latitude) * ppd);
                    canvas.drawCircle(x, y, radius, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            double ppd = pixelsPerDegree();
            LatLng target = map.status.target;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    if (map.uiSettings.scrollGesturesEnabled && (moved || Math.hypot(dx, dy) > touchSlop)) {
                        moved = true;
                        map.status = new MapStatus(new LatLng(target.latitude + dy / ppd, target.longitude - dx / ppd), map.status.zoom);
                        lastX = event.getX();
                        lastY = event.getY();
                        refresh();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved && map.onMapClickListener != null) {
                        map.onMapClickListener.onMapClick(new LatLng(
                                target.latitude - (event.getY() - getHeight() / 2) / ppd,
                                target.longitude + (event.getX() - getWidth() / 2) / ppd));
                    }
                    return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
