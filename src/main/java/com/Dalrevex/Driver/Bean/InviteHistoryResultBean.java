/*
 * Serializable page of InviteHistoryItem entries plus result and hasnext flags; items are inner,
 * so each keeps a reference to its enclosing bean.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class InviteHistoryResultBean implements Serializable {

    public List<InviteHistoryItem> data;

    public boolean result,hasnext;

    public class InviteHistoryItem implements Serializable{
        public long period;
        public String phone,licenseid,vehicleno,drivername,serial;
        public int state;
    }
}
