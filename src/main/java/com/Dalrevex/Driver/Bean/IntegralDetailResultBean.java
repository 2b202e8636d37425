/*
 * Serializable page holder: a list of IntegralItem entries plus result and hasnext flags. Each
 * item pairs long numbers with one string type.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class IntegralDetailResultBean implements Serializable {
    public boolean result;
    public List<IntegralItem> data;
    public boolean hasnext;

    public class IntegralItem implements Serializable {
        public long period;
        public long balance;
        public String type;
        public long integral;
    }
}
