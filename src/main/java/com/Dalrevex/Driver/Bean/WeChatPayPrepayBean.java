/*
 * Prepay parameters for an in-app payment: app and partner ids, prepay id, nonce, timestamp and
 * signature, all held as strings.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class WeChatPayPrepayBean implements Serializable {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
}
