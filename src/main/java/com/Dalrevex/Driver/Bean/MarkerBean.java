/*
 * Pairs a map SDK Marker with a NearByDriverBean in one object; no logic ties the two together.
 */
package com.Dalrevex.Driver.Bean;

import com.amap.api.maps.model.Marker;

public class MarkerBean {
    public Marker marker;
    public NearByDriverListBean.NearByDriverBean bean;
}
