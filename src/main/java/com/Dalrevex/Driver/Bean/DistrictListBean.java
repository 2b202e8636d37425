/*
 * Serializable holder of District entries; District is inner, so serializing one also writes its
 * enclosing DistrictListBean.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class DistrictListBean implements Serializable {
    public boolean result;

    public List<District> data;

    public class District implements Serializable{
        public int code,deep;
        public String district,city;
    }
}
