/*
 * Reply holding a code string, which is empty by default, and a result flag.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class YZMBean implements Serializable {
    public String yzm = "";
    public boolean result;
}
