/*
 * Serializable holder of public fields with no behavior; all three strings start null.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class AliPayBean implements Serializable {
    public boolean enable;
    public String partner,seller_id,notify_url;
}
