/*
 * Payment settings: an enable flag with merchant id, app id and notify URL.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class WXPayBean implements Serializable {
    public boolean enable;
    public String mchid;
    public String appid;
    public String notify_url;
}
