// Stand-in for the AMap SDK (search): the arithmetic the route and distance searches share.
// There is no road network here, so a leg is the straight line between its ends, its length the
// great-circle distance and its time that length at an assumed town driving speed.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

final class Straight {
    // 30 km/h in metres per second
    static final double DRIVING_SPEED_MPS = 30000.0 / 3600.0;
    private static final double EARTH_RADIUS_M = 6371000.0;

    private Straight() {
    }

    static float distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h))));
    }

    static float duration(float metres) {
        return (float) (metres / DRIVING_SPEED_MPS);
    }
}
