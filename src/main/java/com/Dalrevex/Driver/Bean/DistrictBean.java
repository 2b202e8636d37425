/*
 * Holds two lists: DistrictList is an inner class that needs an enclosing DistrictBean, while
 * OrgList is static and stands alone.
 */
package com.Dalrevex.Driver.Bean;

import java.util.List;

public class DistrictBean {
    public boolean result;

    public List<DistrictList> list;
    public List<OrgList> org;

    public class DistrictList{
        public int code;
        public String area;
    }

    public static class OrgList{
        public long id;
        public String name,type;
        public int ocr;
    }
}
