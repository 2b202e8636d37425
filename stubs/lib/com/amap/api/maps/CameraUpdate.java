// Stand-in for the AMap SDK (maps): a change of the camera, made by CameraUpdateFactory and
// applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    // The camera after this update, given the camera before it and the map's size in pixels.
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
