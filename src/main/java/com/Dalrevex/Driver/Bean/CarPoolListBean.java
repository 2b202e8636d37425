/*
 * Serializable holder of a list of CarPoolList entries and a result flag, with no behavior.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class CarPoolListBean implements Serializable {
    public List<CarPoolList> poollist;

    public boolean result;

    public class CarPoolList implements Serializable {
        public String p, d, n, c;
        public List<String> l;
        public long t, s;
        /**
         * Starts at -1, unlike the other numbers here, which start at 0.
         */
        public long index = -1;
        public long time = 0;
    }
}
