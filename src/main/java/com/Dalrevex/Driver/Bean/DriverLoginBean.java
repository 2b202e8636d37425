/*
 * Plain, non-serializable holder; the field named TAG is an ordinary instance string, not a
 * constant.
 */
package com.Dalrevex.Driver.Bean;

public class DriverLoginBean {

    public String msg,TAG;
    public int state,time,cntx;
    public boolean result;
}
