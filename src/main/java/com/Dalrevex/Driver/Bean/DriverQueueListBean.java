/*
 * Serializable list holder whose DriverQueue entries keep firstperiod and period as boxed Longs,
 * so they can be null, while ordercount is a plain int.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class DriverQueueListBean implements Serializable {
    public boolean result;
    public List<DriverQueue> data;

    public static class DriverQueue{
        public String location, vehicleno, id,name;
        public Long firstperiod;
        public Long period;
        public int ordercount;
    }
}
