/*
 * Plain holder of public fields, not Serializable, with no behavior.
 */
package com.Dalrevex.Driver.Bean;

public class ContactUsBean {
    public boolean result;
    public String msg;
    public String phone,wechat;
}
