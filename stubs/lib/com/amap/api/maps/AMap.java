// Stand-in for the AMap SDK (maps): the map controller behind a MapView. It draws nothing; it
// keeps the markers, lines, labels and tile layers added to it, the camera (moved at once or
// animated on the main looper), the map type, the UI settings and the listeners. Touches on the
// view pan the camera, a long press reports the point or starts dragging a draggable marker.
// With my-location enabled it is fed by a location client at the style's interval.
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.autonavi.amap.mapcore.IPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_NIGHT = 3;

    private static final long DEFAULT_ANIMATION_MS = 250;
    private static final long FRAME_MS = 16;
    private static final int MARKER_HIT_PX = 48;
    private static final double EARTH_CIRCUMFERENCE_M = 40075016.686;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<Text> texts = new CopyOnWriteArrayList<>();
    private final List<TileOverlay> tileOverlays = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final GestureDetector gestureDetector;

    // Tian'anmen at city zoom until the app moves the camera.
    private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.39747), 10f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private AMapLocationClient myLocationClient;
    private Location myLocation;

    private OnCameraChangeListener onCameraChangeListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMapTouchListener onMapTouchListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    private Runnable cameraStep;
    private CancelableCallback cameraCallback;
    private boolean panning;
    private Marker draggedMarker;

    AMap(MapView view) {
        this.view = view;
        this.gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                panBy(distanceX, distanceY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPressAt(e.getX(), e.getY());
            }
        }, handler);
    }

    // ---- overlays ----

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public final Text addText(TextOptions options) {
        Text text = new Text(options, texts);
        texts.add(text);
        return text;
    }

    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, tileOverlays);
        tileOverlays.add(overlay);
        return overlay;
    }

    // The markers now on the map, in the order they were added.
    public List<Marker> getMapScreenMarkers() {
        // Returns every marker added and not yet removed, including those outside the view, unlike
        // AMap, whose getMapScreenMarkers lists only the markers within the visible screen area.
        return new ArrayList<>(markers);
    }

    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    // ---- camera ----

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        cancelCameraAnimation();
        camera = update.apply(camera, mapWidth(), mapHeight());
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
            onCameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    // Moves the camera to the update's position over durationMs on the main looper; the callback
    // hears onFinish at the end or onCancel if another camera change comes first.
    public final void animateCamera(final CameraUpdate update, final long durationMs, final CancelableCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    animateCamera(update, durationMs, callback);
                }
            });
            return;
        }
        cancelCameraAnimation();
        final CameraPosition from = camera;
        final CameraPosition to = update.apply(camera, mapWidth(), mapHeight());
        final long start = SystemClock.uptimeMillis();
        final long duration = Math.max(0, durationMs);
        cameraCallback = callback;
        cameraStep = new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                if (elapsed >= duration) {
                    camera = to;
                    cameraStep = null;
                    CancelableCallback done = cameraCallback;
                    cameraCallback = null;
                    if (onCameraChangeListener != null) {
                        onCameraChangeListener.onCameraChange(camera);
                        onCameraChangeListener.onCameraChangeFinish(camera);
                    }
                    if (done != null) {
                        done.onFinish();
                    }
                    return;
                }
                camera = between(from, to, (float) elapsed / duration);
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(camera);
                }
                handler.postDelayed(this, FRAME_MS);
            }
        };
        handler.post(cameraStep);
    }

    private void cancelCameraAnimation() {
        if (cameraStep != null) {
            handler.removeCallbacks(cameraStep);
            cameraStep = null;
            CancelableCallback cancelled = cameraCallback;
            cameraCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
    }

    private static CameraPosition between(CameraPosition from, CameraPosition to, float f) {
        double lat = from.target.latitude + (to.target.latitude - from.target.latitude) * f;
        double lng = from.target.longitude + (to.target.longitude - from.target.longitude) * f;
        float turn = ((to.bearing - from.bearing) % 360 + 540) % 360 - 180;
        float bearing = ((from.bearing + turn * f) % 360 + 360) % 360;
        return new CameraPosition(new LatLng(lat, lng), from.zoom + (to.zoom - from.zoom) * f,
                from.tilt + (to.tilt - from.tilt) * f, bearing);
    }

    public Projection getProjection() {
        return new Projection(camera, mapWidth(), mapHeight());
    }

    // Metres shown by one screen pixel at the camera's centre.
    public float getScalePerPixel() {
        return (float) (EARTH_CIRCUMFERENCE_M * Math.cos(Math.toRadians(camera.target.latitude)) / Projection.worldSize(camera.zoom));
    }

    // The camera centre in world pixels of zoom level 20.
    public void getP20MapCenter(IPoint point) {
        double world = Projection.worldSize(20);
        point.x = (int) Math.round(Projection.lngToX(camera.target.longitude) * world);
        point.y = (int) Math.round(Projection.latToY(camera.target.latitude) * world);
    }

    private int mapWidth() {
        int width = view.getWidth();
        return width > 0 ? width : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int mapHeight() {
        int height = view.getHeight();
        return height > 0 ? height : view.getResources().getDisplayMetrics().heightPixels;
    }

    // ---- map state ----

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        mapType = type;
        view.showMapType(type);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setTrafficEnabled(boolean enabled) {
        // Only stores the flag and draws nothing, unlike AMap, which shows its live traffic layer
        // when this is enabled.
        trafficEnabled = enabled;
    }

    // ---- my location ----

    public final void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        if (myLocationEnabled) {
            stopMyLocation();
            startMyLocation();
        }
    }

    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (enabled) {
            startMyLocation();
        } else {
            stopMyLocation();
        }
    }

    public final Location getMyLocation() {
        return myLocation;
    }

    private void startMyLocation() {
        try {
            myLocationClient = new AMapLocationClient(view.getContext());
        } catch (Exception e) {
            myLocationClient = null;
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(myLocationStyle.getInterval());
        myLocationClient.setLocationOption(option);
        myLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // A failed fix is dropped here, so the my-location listener never hears it and
                // getMyLocation keeps the last good fix, unlike AMap, which still calls
                // onMyLocationChange and puts the error code in the location's extras.
                if (location.getErrorCode() != 0) {
                    return;
                }
                myLocation = location;
                if (onMyLocationChangeListener != null) {
                    onMyLocationChangeListener.onMyLocationChange(location);
                }
            }
        });
        myLocationClient.startLocation();
    }

    private void stopMyLocation() {
        if (myLocationClient != null) {
            myLocationClient.onDestroy();
            myLocationClient = null;
        }
    }

    // ---- listeners ----

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public final void setOnMapTouchListener(OnMapTouchListener listener) {
        onMapTouchListener = listener;
    }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    // ---- touch, from MapView ----

    void onTouchEvent(MotionEvent event) {
        if (onMapTouchListener != null) {
            onMapTouchListener.onTouch(event);
        }
        int action = event.getActionMasked();
        if (draggedMarker != null) {
            Marker marker = draggedMarker;
            if (action == MotionEvent.ACTION_MOVE) {
                marker.setPosition(getProjection().fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
                if (onMarkerDragListener != null) {
                    onMarkerDragListener.onMarkerDrag(marker);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                draggedMarker = null;
                if (onMarkerDragListener != null) {
                    onMarkerDragListener.onMarkerDragEnd(marker);
                }
            }
            return;
        }
        gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && panning) {
            panning = false;
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChangeFinish(camera);
            }
        }
    }

    private void panBy(float dx, float dy) {
        cancelCameraAnimation();
        Projection projection = getProjection();
        Point centre = projection.toScreenLocation(camera.target);
        LatLng target = projection.fromScreenLocation(new Point(Math.round(centre.x + dx), Math.round(centre.y + dy)));
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        panning = true;
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
    }

    private void longPressAt(float x, float y) {
        Projection projection = getProjection();
        Marker nearest = null;
        double best = MARKER_HIT_PX;
        for (Marker marker : markers) {
            if (!marker.isDraggable() || marker.getPosition() == null) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            double d = Math.hypot(p.x - x, p.y - y);
            if (d <= best) {
                best = d;
                nearest = marker;
            }
        }
        if (nearest != null) {
            draggedMarker = nearest;
            if (onMarkerDragListener != null) {
                onMarkerDragListener.onMarkerDragStart(nearest);
            }
        } else if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    // ---- lifecycle, from MapView ----

    void destroy() {
        setMyLocationEnabled(false);
        cancelCameraAnimation();
        handler.removeCallbacksAndMessages(null);
    }

    void restoreCamera(CameraPosition position) {
        camera = position;
    }
}
