/*
 * Serializable page of OrderHistoryItem entries with result and hasnext flags. Each item mixes
 * strings, the coordinates slat and slng, long counters and int codes, all starting at Java
 * defaults.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class OrderHistoryResultBean implements Serializable {
    public boolean result;

    public List<OrderHistoryItem> data;

    public boolean hasnext;

    public class OrderHistoryItem implements Serializable{
        public String serial,sloc,driverid,phone,audiopath;
        public double slat,slng;
        public long period,integral;
        public long orderintegral,rankintegral,operationtype;
        public long state,distanceintegral;
        public int type,rank,eventstate;
    }
}
