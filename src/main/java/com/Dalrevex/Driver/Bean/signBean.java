/*
 * Signing reply that bundles a result and message with nonce, signature, token URL and other
 * string values, all starting null.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class signBean implements Serializable {
    public boolean result;
    public String msg;
    public String nonce;
    public String sign;
    public String TokenURL;
    public String a;
    public String n;
    public String values;
    public String strb;
    public String nonceurl;
    public String userid;
}
