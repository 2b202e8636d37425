/*
 * Serializable flat holder of status values: ints, longs, one double and strings, all public and
 * mutable, with no methods. Unset fields keep Java defaults, so strings are null and numbers zero.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class DriverStateBean implements Serializable {
    public int driverid,state,onlinetime,dayrobed,region,type,faceenable,integral,deviceok,returnon,ordersum;
    public String phone,voiceurl,tts, token,f,l, id,dn,serial,vehicleno;
    public String company,msg,licenseid,face;
    public long orgid,punishcount,trid,distance;
    public long servicedate,payuser,invite,gift,serviceuser,meter;
    /**
     * Set to 0 explicitly, which matches the Java default for a long.
     */
    public long ad=0;
    public double yue;
    public long balance;
    public String paymentcode;
    public boolean result;
}
