/*
 * Serializable page of IntegralItem entries with result and hasnext flags; this IntegralItem is
 * its own inner class, separate from the same-named one in IntegralDetailResultBean.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class IntegralMarketResultBean implements Serializable {
    public List<IntegralItem> data;
    public boolean result,hasnext;

    public class IntegralItem implements Serializable {
        public long period;
        public String licenseid,owner,uuid;
        public long orgid,type,price,count,datatype,state;
    }
}
