/*
 * Plain string fields of one pushed message; none has a default, and the class does not implement
 * Serializable.
 */
package com.Dalrevex.Driver.Bean;

public class PushMessageBean {
    public String method;
    public String phone;
    public String pn;
    public String serial;
    public String dn;
    public String msg;
    public String checkid;
    public String vpath;
    public String bn;

    public String ordertype;
}
