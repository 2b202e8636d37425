/*
 * Serializable holder of int counters and two strings; all ints start at 0 and both strings at
 * null.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class DriverBalanceBean implements Serializable {
    public int balance;
    public int gift;
    public int serviceuser;
    public int payuser;
    public int isresopen;
    public String alipay,wxpay;

    public boolean result;

    public int chargeoff;
}
