/*
 * Gson target for the nested province, city and district lists; fields are filled by reflection
 * from JSON keys matching their names.
 */
package com.Dalrevex.Driver.Utils.DatePicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区数据中的一个省（assets/citylist.json，Gson 解析）。
 * 没有下辖区县的城市，其 district 为空列表，由城市本身充当区县。
 */
public class JsonBean {

    private String name;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public List<CityBean> getCity() {
        // A missing key leaves the field null; a fresh empty list is returned instead and is not
        // stored, so adding to it does not change the bean.
        return city == null ? new ArrayList<CityBean>() : city;
    }

    public static class CityBean {
        private String name;
        private String code;
        private List<DistrictBean> district;

        public String getName() {
            return name;
        }

        /**
         * 6 位行政区划代码
         */
        public String getCode() {
            return code;
        }

        public List<DistrictBean> getDistrict() {
            return district == null ? new ArrayList<DistrictBean>() : district;
        }
    }

    public static class DistrictBean {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        /**
         * 6 位行政区划代码
         */
        public String getCode() {
            return code;
        }
    }
}
