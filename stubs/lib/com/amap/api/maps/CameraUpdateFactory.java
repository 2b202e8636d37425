// Stand-in for the AMap SDK (maps): makes camera updates (centre, zoom, bounds, bearing).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, Projection.clampZoom(zoom), current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(position.target, Projection.clampZoom(position.zoom), position.tilt, position.bearing);
            }
        };
    }

    public static CameraUpdate changeBearing(final float bearing) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.target, current.zoom, current.tilt, bearing);
            }
        };
    }

    // Fits the bounds into the map with the same padding on every side.
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    // Fits the bounds into the map less the given left, right, top and bottom padding (pixels),
    // north up.
    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int paddingLeft, final int paddingRight,
                                                   final int paddingTop, final int paddingBottom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                double west = Projection.lngToX(bounds.southwest.longitude);
                double east = Projection.lngToX(bounds.northeast.longitude);
                double north = Projection.latToY(bounds.northeast.latitude);
                double south = Projection.latToY(bounds.southwest.latitude);
                double spanX = east - west;
                double spanY = south - north;
                int availableX = Math.max(1, width - paddingLeft - paddingRight);
                int availableY = Math.max(1, height - paddingTop - paddingBottom);
                float zoom;
                if (spanX <= 0 && spanY <= 0) {
                    zoom = current.zoom;
                } else {
                    double zoomX = spanX > 0 ? log2(availableX / (spanX * Projection.TILE_SIZE)) : Projection.MAX_ZOOM;
                    double zoomY = spanY > 0 ? log2(availableY / (spanY * Projection.TILE_SIZE)) : Projection.MAX_ZOOM;
                    zoom = Projection.clampZoom((float) Math.min(zoomX, zoomY));
                }
                // The box's centre, moved so that the padded area (not the whole map) is centred on it.
                double world = Projection.worldSize(zoom);
                double centreX = (west + east) / 2 - ((paddingLeft - paddingRight) / 2.0) / world;
                double centreY = (north + south) / 2 - ((paddingTop - paddingBottom) / 2.0) / world;
                return new CameraPosition(new LatLng(Projection.yToLat(centreY), Projection.xToLng(centreX)), zoom, 0, 0);
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
