// Stand-in for the AMap SDK (search): one leg of a DrivePath, with its line, length and time.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep {
    private final List<LatLonPoint> polyline;
    private final float distance;
    private final float duration;

    DriveStep(List<LatLonPoint> polyline, float distance, float duration) {
        this.polyline = polyline;
        this.distance = distance;
        this.duration = duration;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    // metres
    public float getDistance() {
        return distance;
    }

    // seconds
    public float getDuration() {
        return duration;
    }
}
