// Stand-in for the AMap SDK (map model): a tile layer (the heat map) on the map; remove() takes
// it off the map it was added to.
package com.amap.api.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> layer;
    private final HeatmapTileProvider tileProvider;

    // Made by AMap.addTileOverlay; layer is the map's tile layer list.
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> layer) {
        this.layer = layer;
        this.tileProvider = options.tileProvider;
    }

    public void remove() {
        layer.remove(this);
    }
}
