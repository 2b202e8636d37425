/*
 * Plain holder of two public fields, not Serializable, with no behavior.
 */
package com.Dalrevex.Driver.Bean;

public class MainActivityInfoBean {
    public long integral;
    public boolean result;
}
