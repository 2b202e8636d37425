// Stand-in for the AMap SDK (search): the distance and route searches' arithmetic. There is no road
// network here, so a distance is the great-circle length of the straight line between its ends.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

final class Straight {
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
}
