/*
 * Serializable holder of a result flag and one string field.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;

public class LocationResultBean implements Serializable {
    public boolean result;
    public String t;
}
