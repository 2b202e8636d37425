/*
 * Plain serializable holder for one location fix: the constructor fills every public field, and
 * each getter returns its field unchanged. The fields are public and mutable, so Adcode, District
 * and Pcd can be overwritten after construction. MainService does this when it fills them in from
 * a reverse-geocode result.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

/**
 * 司机当前定位点：坐标、定位时间（epoch 毫秒）、精度、速度、方向，以及逆地理得到的
 * 行政区编码（6 位 adcode）、区县、"省 市 区"（以空格分隔）和 POI、AOI 名称。
 */
public class LocationBean implements Serializable {
    public double Latitude;
    public double Longitude;
    public long Time;
    public float Accuracy;
    public float Speed;
    public float Bearing;
    public String Adcode;
    public String District;
    /**
     * Replaced as a whole by ext_path from the reverse-geocode result when the fix carried no
     * adcode, so its format then follows that response.
     */
    public String Pcd;
    public String POI;
    public String AOI;

    public LocationBean(double latitude, double longitude, long time, float accuracy, float speed, float bearing,
                        String adcode, String district, String pcd, String poi, String aoi) {
        this.Latitude = latitude;
        this.Longitude = longitude;
        this.Time = time;
        this.Accuracy = accuracy;
        this.Speed = speed;
        this.Bearing = bearing;
        this.Adcode = adcode;
        this.District = district;
        this.Pcd = pcd;
        this.POI = poi;
        this.AOI = aoi;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public long getTime() {
        return Time;
    }

    public float getAccuracy() {
        return Accuracy;
    }

    public float getSpeed() {
        return Speed;
    }

    public float getBearing() {
        return Bearing;
    }

    public String getAdcode() {
        return Adcode;
    }

    public String getDistrict() {
        return District;
    }

    public String getPcd() {
        return Pcd;
    }

    public String getPOI() {
        return POI;
    }

    public String getAOI() {
        return AOI;
    }
}
