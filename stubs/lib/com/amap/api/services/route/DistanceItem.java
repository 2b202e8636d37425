// Stand-in for the AMap SDK (search): the distance from one origin of a DistanceQuery to its
// destination.
package com.amap.api.services.route;

public class DistanceItem {
    private final float distance;

    DistanceItem(float distance) {
        this.distance = distance;
    }

    // metres
    public float getDistance() {
        return distance;
    }
}
