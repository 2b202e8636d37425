package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable list of NearByDriverBean entries; the static entry type stands alone, and its three
 * Long fields are boxed, so they may be null.
 */
public class NearByDriverListBean implements Serializable {
    public boolean result;
    public List<NearByDriverBean> list;

    public static class NearByDriverBean implements Serializable {
        public String vehicleno,phone,loc;
        public Long lastperiod,workstate,robstate;
    }
}
