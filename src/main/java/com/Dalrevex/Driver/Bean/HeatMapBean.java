/*
 * Non-serializable holder of HeatMapItem entries, each carrying a single string.
 */
package com.Dalrevex.Driver.Bean;

import java.util.List;

public class HeatMapBean {
    public boolean result;
    public List<HeatMapItem> data;

    public class HeatMapItem{
        public String l;
    }
}
