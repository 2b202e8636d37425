/*
 * Serializable holder of three lists, of TrackItem, EventItem and RobItem, plus a result flag. All
 * three item types are inner classes, so each one carries a reference to its enclosing bean.
 * TrackItem adds bearing and speed to the period, poi and coordinates that EventItem also has.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class OrderHistoryDetailBean implements Serializable {
    public List<TrackItem> track;
    public List<EventItem> event;
    public List<RobItem> roblist;
    public boolean result;

    public class RobItem implements Serializable{
        public double lat,lng;
        public String id,vehicleno;
    }

    public class EventItem implements Serializable{
        public long period;
        public int event;
        public String poi;
        public double lat,lng;
    }

    public class TrackItem implements Serializable{
        public long period;
        public String poi;
        public double lat,lng;
        public double bearing,speed;
    }
}
