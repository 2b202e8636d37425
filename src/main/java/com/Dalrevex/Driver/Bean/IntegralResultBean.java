/*
 * Plain holder of long counters and a result flag, not Serializable.
 */
package com.Dalrevex.Driver.Bean;

public class IntegralResultBean {
    public boolean result;
    public long get;
    public long integral;
    public long count,price,selled,buyed,punish;
}
