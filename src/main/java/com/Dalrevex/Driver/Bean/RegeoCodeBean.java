/*
 * Reverse-geocoding result with area fields such as geometry text, name and ids, plus a list of
 * POIData points, each with a name, a location string and numeric lat/lng.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class RegeoCodeBean implements Serializable {

    public String geo_wkt;
    public String deep;
    public List<POIData> pois;
    public String name;
    public String pid;
    public String id;
    public String ext_path;

    /**
     * Non-static inner class, so an instance made with new needs an enclosing RegeoCodeBean.
     */
    public class POIData implements Serializable{
        public String name;
        public String location;
        public double lat;
        public double lng;
    }


}
