// Stand-in for the AMap SDK (map model): a line through points on the map. It keeps its points,
// width, colour and textures; remove() takes it off the map it was added to.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> layer;
    private List<LatLng> points;
    private final float width;
    private final int color;
    private final List<BitmapDescriptor> customTextureList;
    private final List<Integer> customTextureIndex;

    // Made by AMap.addPolyline; layer is the map's line list that remove() takes it out of.
    public Polyline(PolylineOptions options, List<Polyline> layer) {
        this.layer = layer;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
        this.customTextureList = options.customTextureList;
        this.customTextureIndex = options.customTextureIndex;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void remove() {
        layer.remove(this);
    }
}
