/*
 * Serializable page of PayListItem entries with result and hasnext flags. Items keep some values
 * as strings, such as total_amount, total and price, and others as doubles or longs, such as
 * giftprice, balanceprice, chargeprice, balance and gift.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class PayListResultBean implements Serializable {
    public boolean result;

    public List<PayListItem> data;

    public boolean hasnext;

    public class PayListItem implements Serializable{
        public String serial;
        public String trade_no;
        public String total_amount;
        public long balance;
        public String total;
        public String paytype;
        public String description;
        public String body;
        public String out_trade_no;
        public String date;
        public String calltime;
        public String subject;
        public String transaction_id;
        public double giftprice;
        public double balanceprice;
        public long gift;
        public String price;
        public double chargeprice;

        /**
         * hasgift and period are boxed, so they read null rather than 0 when never set; unboxing
         * either into an int or long while it is null throws NullPointerException.
         */
        public Integer hasgift;
        public Long period;
        public String paychannel;
    }
}
