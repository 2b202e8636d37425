/*
 * Serializable search-result holder with a list of PoiItem places; PoiItem is the only part with
 * behavior. PoiItem has a full constructor and a no-arg one, plus getters and setters. Its equals,
 * hashCode and toString all use just Name, Latitude and Longitude, so two items that differ only
 * in ID, ADName or Address count as equal.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class POISearchBean implements Serializable {
    public boolean result;
    public int size;
    public String ai,data;
    public List<PoiItem> poi;

    public static class PoiItem implements Serializable {
        public String Name;
        public double Latitude;
        public double Longitude;
        public String ADName;
        public String Address;
        public String ID;

        /**
         * Takes id first and maps each argument straight onto its field, with no checks.
         */
        public PoiItem(String id, String name, double latitude, double longitude, String adName, String address) {
            this.ID = id;
            this.Name = name;
            this.Latitude = latitude;
            this.Longitude = longitude;
            this.ADName = adName;
            this.Address = address;
        }

        /**
         * Leaves strings null and coordinates at 0.0, so an item can be built empty and then
         * filled through setters or fields.
         */
        public PoiItem() {
        }

        public String getID() {
            return ID;
        }

        public void setID(String id) {
            this.ID = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            this.Name = name;
        }

        public double getLatitude() {
            return Latitude;
        }

        public void setLatitude(double latitude) {
            this.Latitude = latitude;
        }

        public double getLongitude() {
            return Longitude;
        }

        public void setLongitude(double longitude) {
            this.Longitude = longitude;
        }

        public String getADName() {
            return ADName;
        }

        public void setADName(String ADName) {
            this.ADName = ADName;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String address) {
            this.Address = address;
        }

        /**
         * Uses Double.compare rather than ==, so 0.0 and -0.0 differ while NaN equals NaN, and
         * Name is compared null-safely with Objects.equals. The getClass check means an instance
         * of a subclass never equals a plain PoiItem.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PoiItem poiItem = (PoiItem) o;
            return Double.compare(poiItem.Latitude, Latitude) == 0 && Double.compare(poiItem.Longitude, Longitude) == 0 && Objects.equals(Name, poiItem.Name);
        }

        /**
         * Hashes the same three fields that equals compares, so equal items hash alike. Because
         * the fields are public and mutable, changing one after putting an item in a HashSet
         * changes its hash.
         */
        @Override
        public int hashCode() {
            return Objects.hash(Name, Latitude, Longitude);
        }

        /**
         * Shows only Name and coordinates, for example PoiItem{Name='A', Latitude=1.0,
         * Longitude=2.0}.
         */
        @Override
        public String toString() {
            return "PoiItem{" +
                    "Name='" + Name + '\'' +
                    ", Latitude=" + Latitude +
                    ", Longitude=" + Longitude +
                    '}';
        }
    }
}
