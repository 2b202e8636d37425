/*
 * Plain holder whose state and eventstate start at -1 and result at false.
 */
package com.Dalrevex.Driver.Bean;

public class OrderStateBean {
    public String msg;
    public boolean result = false;
    public long state = -1,eventstate = -1;
}
