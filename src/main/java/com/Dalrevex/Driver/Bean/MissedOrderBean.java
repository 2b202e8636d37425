/*
 * Serializable holder of a result flag and a list of OrderBean entries.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class MissedOrderBean implements Serializable {
    public boolean result;
    public List<OrderBean> order;

}
