/*
 * Result of a QR payment request: image string, success flag, pay type and trade number.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class QRPayBean implements Serializable {
    public String img;
    public boolean result;
    public String paytype;
    public String out_trade_no;
}
