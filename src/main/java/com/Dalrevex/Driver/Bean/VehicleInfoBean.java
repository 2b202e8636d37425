/*
 * Vehicle lookup reply: result and message, owner and company text, and numeric state, check,
 * period, baofei and ocr fields.
 */
package com.Dalrevex.Driver.Bean;

public class VehicleInfoBean {
    public boolean result;
    public String msg;
    public String owner;
    public int state;
    public long check;
    public long period;
    public String companyname;

    public long baofei;
    public int ocr;
}
