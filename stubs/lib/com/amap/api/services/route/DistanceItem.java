// Stand-in for the AMap SDK (search): the distance from one origin of a DistanceQuery to its
// destination.
package com.amap.api.services.route;

public class DistanceItem {
    private final int originId;
    private final float distance;
    private final float duration;

    DistanceItem(int originId, float distance, float duration) {
        this.originId = originId;
        this.distance = distance;
        this.duration = duration;
    }

    // 1-based position of the origin in the query
    public int getOriginId() {
        return originId;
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
