// Stand-in for the AMap SDK (map model): the settings a new text label starts with.
package com.amap.api.maps.model;

public final class TextOptions {
    LatLng position;
    String text;
    int fontSize = 20;
    int fontColor = 0xFF000000;
    int backgroundColor = 0xFFFFFFFF;

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions backgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }
}
