/*
 * Carries a batch of order-grab candidates together with the requesting driver's position. The
 * outer object holds the method, licence and serial strings plus start coordinates and location
 * text. roblist holds one UnionSysOrderRob per order. Both classes are Serializable, so the whole
 * list travels with the outer object.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class PrepareRobBean implements Serializable {
    public String method;
    public String licenseid;
    public String serial;
    public List<UnionSysOrderRob> roblist;
    public double slng;
    public double slat;
    public String sloc;

    /**
     * Non-static inner class, so an instance made with new needs an enclosing PrepareRobBean.
     */
    public class UnionSysOrderRob implements Serializable{
        public String serial;
        public long type;
        public String phone;
        public Long payuser;
        public Long period;
        public Long firstperiod;
        public Long orderprice;
        public Long chargeoff;
        public Long balance;
        public Long integral;
        public String pphone;
        public String command;
        public String drivername;
        public Long ordercount;
        public Long region;
        public Long outregionperiod;
        public String vehicleno;
        public Long orgid;
        public Long isreturn;
        public Long robperiod;
        public String id;
        public String aoi;
        public String district;
        public String poi;
        public long pordersum;
        public Double lat;
        public Double lng;
        public long keepwatch;
        public double dis;
        public long distance;
        /**
         * The trailing fields are declared with zero or empty-string defaults instead of null.
         */
        public long giveup=0;
        public String poid="";
        public String poiname="";
        public Double poilng=0.0;
        public Double poilat=0.0;
        public double poil=0;
    }

}
