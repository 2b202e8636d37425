/*
 * Serializable order holder with no methods. Many strings and ints start at explicit values, such
 * as empty strings and zeros, while phone, longs, from, to, ac, err and ordertype start null.
 */
package com.Dalrevex.Driver.Bean;

import com.alibaba.fastjson2.JSONObject;

import java.io.Serializable;

public class OrderBean implements Serializable {
    public String phone, longs, from, to, virtualphone = "", subsid = "", poolkey = "",
            ac,err,serial ="", vpath = "", end = "", black = "",base64 = "",remark = "",best = "";
    public long time, timeout,sendcount=0,dis=0;
    public int wait,r=0,rank=0,sum=0,play=0,event=0,isreturn=0,bad=0,resend=0,isassign=0;
    public boolean result, isShowed = false;
    /**
     * Each instance gets its own fastjson2 JSONObject, so distance starts non-null on a fresh
     * bean.
     */
    public JSONObject distance = new JSONObject();
    public double lat,lng;
    public String ordertype;
}
