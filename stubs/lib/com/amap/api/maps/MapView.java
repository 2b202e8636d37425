// Stand-in for the AMap SDK (maps): the map view. It shows a plain background (dark for the night
// type) and hands touches and lifecycle calls to its AMap, which keeps the map's state.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final int DAY_BACKGROUND = 0xFFEDE9E1;
    private static final int NIGHT_BACKGROUND = 0xFF1E2433;
    private static final String STATE_CAMERA = "com.amap.api.maps.MapView.camera";

    private AMap map;
    private boolean resumed;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        BitmapDescriptorFactory.setContext(context);
        setBackgroundColor(DAY_BACKGROUND);
        setClickable(true);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            double[] saved = savedInstanceState.getDoubleArray(STATE_CAMERA);
            if (saved != null && saved.length == 5) {
                getMap().restoreCamera(new CameraPosition(new LatLng(saved[0], saved[1]),
                        (float) saved[2], (float) saved[3], (float) saved[4]));
            }
        }
    }

    public void onResume() {
        // Only records the state, unlike AMap's MapView, which resumes drawing the map here.
        resumed = true;
    }

    public void onPause() {
        // Only records the state, unlike AMap's MapView, which pauses drawing the map here.
        resumed = false;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null && outState != null) {
            CameraPosition camera = map.getCameraPosition();
            outState.putDoubleArray(STATE_CAMERA, new double[]{camera.target.latitude, camera.target.longitude,
                    camera.zoom, camera.tilt, camera.bearing});
        }
    }

    public void onDestroy() {
        resumed = false;
        if (map != null) {
            map.destroy();
        }
    }

    void showMapType(int type) {
        // Any type other than night gets the day colour, so satellite and the other map types look
        // like the normal map, unlike AMap, which draws different imagery for each type.
        setBackgroundColor(type == AMap.MAP_TYPE_NIGHT ? NIGHT_BACKGROUND : DAY_BACKGROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getMap().onTouchEvent(event);
        return true;
    }
}
