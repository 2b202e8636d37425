/*
 * Non-serializable holder of a list of DeviceInfo entries, each with one string.
 */
package com.Dalrevex.Driver.Bean;

import java.util.List;

public class DeviceInfoBean {
    public boolean result;

    public List<DeviceInfo> list;

    public class DeviceInfo{
        public String info;
    }
}
