/*
 * Serializable holder of a list of DistrictList entries, each carrying only a cname string.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class CompanyListBean implements Serializable {

    public boolean result;

    public List<DistrictList> list;

    public class DistrictList implements Serializable{
        public String cname;
    }
}
