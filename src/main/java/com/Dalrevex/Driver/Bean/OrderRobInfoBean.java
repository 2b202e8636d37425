/*
 * Plain holder of strings, longs and coordinates, not Serializable, with no behavior.
 */
package com.Dalrevex.Driver.Bean;

public class OrderRobInfoBean {
    public String licenseid,name,vehicle, phone;
    public long type,period,integral,diff,lastrob,distance,isreturn;
    public double lat,lng;
}
