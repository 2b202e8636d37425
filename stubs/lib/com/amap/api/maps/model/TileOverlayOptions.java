// Stand-in for the AMap SDK (map model): the settings of a new tile layer (its provider).
package com.amap.api.maps.model;

public final class TileOverlayOptions {
    HeatmapTileProvider tileProvider;

    public TileOverlayOptions tileProvider(HeatmapTileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}
