// Stand-in for the AMap SDK (map model): a text label at a point on the map. It keeps its text
// and position; remove() takes it off the map it was added to.
package com.amap.api.maps.model;

import java.util.List;

public final class Text {
    private final List<Text> layer;
    private LatLng position;
    private String text;
    private final int fontSize;
    private final int fontColor;
    private final int backgroundColor;

    // Made by AMap.addText; layer is the map's label list that remove() takes it out of.
    public Text(TextOptions options, List<Text> layer) {
        this.layer = layer;
        this.position = options.position;
        this.text = options.text;
        this.fontSize = options.fontSize;
        this.fontColor = options.fontColor;
        this.backgroundColor = options.backgroundColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
        layer.remove(this);
    }
}
