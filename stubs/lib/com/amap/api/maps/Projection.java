// Stand-in for the AMap SDK (maps): the Web-Mercator arithmetic between coordinates and map
// pixels (a 256-pixel world at zoom 0) that the camera and touch handling use.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    static final int TILE_SIZE = 256;
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * Ignores camera.tilt and maps as if looking straight down, unlike the real map, whose screen
     * projection follows the camera's tilt.
     */
    public Point toScreenLocation(LatLng point) {
        double world = worldSize(camera.zoom);
        double dx = (lngToX(point.longitude) - lngToX(camera.target.longitude)) * world;
        double dy = (latToY(point.latitude) - latToY(camera.target.latitude)) * world;
        double angle = Math.toRadians(-camera.bearing);
        double rx = dx * Math.cos(angle) - dy * Math.sin(angle);
        double ry = dx * Math.sin(angle) + dy * Math.cos(angle);
        return new Point((int) Math.round(width / 2.0 + rx), (int) Math.round(height / 2.0 + ry));
    }

    public LatLng fromScreenLocation(Point point) {
        double rx = point.x - width / 2.0;
        double ry = point.y - height / 2.0;
        double angle = Math.toRadians(camera.bearing);
        double dx = rx * Math.cos(angle) - ry * Math.sin(angle);
        double dy = rx * Math.sin(angle) + ry * Math.cos(angle);
        double world = worldSize(camera.zoom);
        return new LatLng(yToLat(latToY(camera.target.latitude) + dy / world),
                xToLng(lngToX(camera.target.longitude) + dx / world));
    }

    static double worldSize(float zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    static double lngToX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double xToLng(double x) {
        return x * 360.0 - 180.0;
    }

    static double latToY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double yToLat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
