/*
 * Serializable holder whose count starts at 1 and channel and btntext at empty strings, while
 * other strings start at null.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class MessagePushBean implements Serializable {
    public long period,uploaded = 0;
    public String dn,serial,checkid,pn, url, channel = "", btntext = "";
    public int type;
    public String msg, phone,vpath,title,date,method,ordertype,bn,reason,uuid;
    public int count = 1;

}
