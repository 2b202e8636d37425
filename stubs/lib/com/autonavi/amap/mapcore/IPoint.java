// Stand-in for the AMap SDK (map core): an integer point; AMap.getP20MapCenter fills it with the
// map centre in zoom-20 world pixels.
package com.autonavi.amap.mapcore;

public class IPoint {
    public int x;
    public int y;
}
