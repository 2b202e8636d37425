/*
 * Serializable holder of DriverReturn entries and two flags. In each entry firstperiod is a
 * primitive long defaulting to 0, while period is a boxed Long that may be null.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class DriverReturnListBean implements Serializable {
    public boolean result;
    public List<DriverReturn> list;
    public boolean region;
    public static class DriverReturn{
        public String vehicleno,name, id;
        public long firstperiod;
        public Long period;
        public int ordercount;
    }
}
