/*
 * Serializable holder for a list of ComplainHistoryItem entries plus result and hasnext flags.
 * Only the item type has behavior, a toString that gives a readable one-line form.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class ComplainHistoryResultBean implements Serializable {

    public List<ComplainHistoryItem> data;

    public boolean result,hasnext;

    /**
     * Static nested class, so items exist and serialize without an enclosing result object.
     */
    public static class ComplainHistoryItem implements Serializable {
        public String serial,audiopath,sloc,uuid, msg,mark,operation;
        public long state,period,type,price,verifyperiod=0,integral=0;
        public long ordertype,time;

        /**
         * Prints only some fields: uuid, time, verifyperiod and integral are left out, and a null
         * string shows as 'null' inside the quotes.
         */
        @Override
        public String toString() {
            return "ComplainHistoryItem{" +
                    "serial='" + serial + '\'' +
                    ", state=" + state +
                    ", period=" + period +
                    ", type=" + type +
                    ", ordertype=" + ordertype +
                    ", price=" + price +
                    ", audiopath='" + audiopath + '\'' +
                    ", sloc='" + sloc + '\'' +
                    ", msg='" + msg + '\'' +
                    ", operation='" + operation + '\'' +
                    ", mark='" + mark + '\'' +
                    '}';
        }
    }
}
