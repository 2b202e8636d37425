// Stand-in for the AMap SDK's place data, which lives on the maker's servers: a handful of places
// in Qingdao (name, street address, district, district code, coordinates). PoiSearch finds them by
// name within a city; the location client gives the address of the nearest one.
package com.amap.api.services.core;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class Place {
    private static final String PROVINCE = "山东省";
    private static final String CITY = "青岛市";
    // Farther than this from every place, no address is known here (metres).
    private static final float KNOWN_WITHIN = 5000f;

    public static final List<Place> ALL = new ArrayList<>();

    static {
        String[] rows = {
                "青岛市人民政府|香港中路11号|市南区|370202|36.0668|120.3840",
                "音乐广场|澳门路|市南区|370202|36.0598|120.3905",
                "栈桥|太平路12号|市南区|370202|36.0608|120.3196",
                "青岛啤酒博物馆|登州路56号|市北区|370203|36.0820|120.3490",
                "CBD万达广场|延吉路116号|市北区|370203|36.0950|120.3790",
                "石老人海水浴场|香港东路|崂山区|370212|36.0990|120.4700",
                "唐岛湾公园|滨海大道|黄岛区|370211|35.9520|120.1950",
        };
        for (String row : rows) {
            String[] f = row.split("\\|");
            ALL.add(new Place(f[0], f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5])));
        }
    }

    public final String name;
    private final String street;
    private final String district;
    private final String adcode;
    private final LatLonPoint point;

    private Place(String name, String street, String district, String adcode, double lat, double lng) {
        this.name = name;
        this.street = street;
        this.district = district;
        this.adcode = adcode;
        this.point = new LatLonPoint(lat, lng);
    }

    // A city given by name or code: the place's city, or its district.
    public boolean in(String city) {
        return city.equals(CITY) || city.equals(district) || city.equals(adcode) || city.equals(adcode.substring(0, 4) + "00");
    }

    public String address() {
        return PROVINCE + CITY + district + street + "靠近" + name;
    }

    public PoiItem poiItem() {
        PoiItem item = new PoiItem("P" + adcode + ALL.indexOf(this), point, name, street);
        item.adName = district;
        return item;
    }

    // The nearest place, or null if none is within KNOWN_WITHIN.
    public static Place nearest(double lat, double lng) {
        Place best = null;
        float bestDistance = KNOWN_WITHIN;
        float[] d = new float[1];
        for (Place place : ALL) {
            Location.distanceBetween(lat, lng, place.point.getLatitude(), place.point.getLongitude(), d);
            if (d[0] <= bestDistance) {
                best = place;
                bestDistance = d[0];
            }
        }
        return best;
    }
}
